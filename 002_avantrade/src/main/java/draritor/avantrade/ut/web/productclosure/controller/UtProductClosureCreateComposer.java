/*
 * Drives the product-closure entry page. On compose it shows today's date and fills the product
 * list from the reference lookup engine. Picking a product loads that product's outstanding
 * closure rows and total, builds a unit display format from its decimal settings, and shows the
 * total. Submit checks that a product is chosen and that the date is not a holiday for its product
 * type. It then packs the selection, rows, closure object, format and fee structure id into a map
 * and opens the confirm page. The state set in onSelect is what getArg later reads, so a selection
 * must come before submit.
 */
package draritor.avantrade.ut.web.productclosure.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductClosure;
import draritor.avantrade.ut.model.engine.ProductClosureEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UtProductClosureCreateComposer extends CommonComposer{

	private static final long serialVersionUID = 1L;
	private static final Logger log = LogManager.getLogger(UtProductClosureCreateComposer.class);
	
	private Window winUtProductClosureCreate;
	private AbstractMainWindowTransaction parent;

	private Listbox cmbProduct;
	private Decimalbox dcbOutstanding;
	private Textbox txtDate;
	private Label errProduct;
	private Label errProductHoliday;
	
	private Product product;
	private List<ProductClosure> listProductClosure = new ArrayList<ProductClosure>();
	private ProductClosure productClosure = new ProductClosure();
	 
	/**
	 * Built from the configured date pattern; it is used only to render appDate into the date text
	 * box.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Set once at compose time and reused as the closure date, the holiday-check date and the
	 * fee-structure lookup date.
	 */
	private Date appDate;
	
	/**
	 * Stays null until a product is selected; the same builder object is handed to the confirm
	 * page, which formats the total with it.
	 */
	StringBuilder formatUnit;
	
	private static final Logger logger = LogManager.getLogger(UtProductClosureCreateComposer.class);
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The enclosing window must be an AbstractMainWindowTransaction, or the cast fails;
		// registering this window lets the confirm page's Back return to it.
		parent = (AbstractMainWindowTransaction) winUtProductClosureCreate.getParent();
		parent.setWinTransaction(winUtProductClosureCreate);

		appDate = new Date();
		txtDate.setValue(format.format(appDate));
		
		loadProductCode();
	}
	
	/**
	 * Each item carries the whole Product as its value so onSelect can read it back from the
	 * selected item.
	 */
	private void loadProductCode() throws DraritorException {
		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("UTReferenceLookupEngine");
		List<Product> productList = utEngineRef.getProducts();
		for (Product product : productList) {
			Listitem listitem = new Listitem();
			listitem.setValue(product);
			listitem.setLabel(product.getProductName());
			listitem.setParent(cmbProduct);
		}
	}
	
	/**
	 * Every key put here is read by the confirm composer from its arg map. A lookup failure is
	 * logged and rethrown to the caller. When no fee structure is found, the id entry is null.
	 */
	public Map<String, Object> getArg() throws Exception {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("productId", product.getProductId());
		args.put("productName", product.getProductName());
		args.put("totalOutstanding", dcbOutstanding.getValue());
		// The textbox text is passed, not appDate itself; the confirm page takes its dates from
		// the productClosure object instead.
		args.put("productClosureDate", txtDate.getValue().toString());
		args.put("listProductClosure", listProductClosure);
		args.put("productClosure", productClosure);
		args.put("formatUnit", formatUnit);
		UUID feeStructureId = null;
		FeeStructure feeStructure = new FeeStructure();
		try {
			feeStructure = transactionEngine.getFeeStructureIdByProduct(product.getProductId(), appDate);
			if(feeStructure != null) {
				feeStructureId = feeStructure.getFeeStructureId();
			}
		}catch (DraritorException e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
		
		// Passed as a string, or null, and parsed back into a UUID on the confirm page.
		args.put("feeStructureId", feeStructureId != null ? feeStructureId.toString() : null);
		return args;
	}
	
	/**
	 * Returns false when no product is chosen or the date is a holiday for the product's type. A
	 * failing holiday lookup is only logged, so it does not on its own set the result to false.
	 */
	public boolean doValidate() {
		boolean flag = true;
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
		if(ComponentValidation.isEmptyCombobox(cmbProduct, errProduct)) {
			flag = false;
		}else {
			try {
				if(businessUtil.isHoliday(appDate, product.getProductType())){
					// The holiday label is shown or hidden on every check, so its state follows
					// the latest validation.
					errProductHoliday.setVisible(true);
					flag = false;
				}else {
					errProductHoliday.setVisible(false);
				}
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}
		}
		return flag;
	}
	
	/**
	 * Any failure while building the args or navigating is logged, and the user stays on this
	 * page.
	 */
	public void onClick$btnSubmit(Event e) {
		if (doValidate()) {
			try {
				navigateTo(ResourceHelper.getUtResource("zul.productClosureCreateConfirm"), getArg(), winUtProductClosureCreate);
			} catch (Exception e1) {
				log.error(e1.getMessage(), e1);
			}
		}
	}
	
	public void onSelect$cmbProduct(Event e) throws DraritorException {
		// An index of -1 means nothing is selected, and nothing is loaded.
		if(cmbProduct.getSelectedIndex() != -1) {
			product = (Product) cmbProduct.getSelectedItem().getValue();
			
			ProductClosureEngine productClosureEngine = (ProductClosureEngine) ContextHelper.getApplicationContext()
					.getBean("ProductClosureEngine");
			// Each row in this list becomes one redemption transaction on the confirm page.
			listProductClosure = productClosureEngine.listOutstandingUnitFromMaxBalanceDate(product.getProductId());
			if(productClosureEngine.getOutstandingUnitFromMaxBalanceDate(product.getProductId()) != null) {
				productClosure = productClosureEngine.getOutstandingUnitFromMaxBalanceDate(product.getProductId());
			}else {
				productClosure.setTotalOutstanding(BigDecimal.ZERO);
			}
			// A new closure id is drawn on every selection, so re-picking a product gives a
			// different id.
			productClosure.setProductClosureId(UUID.randomUUID());
			productClosure.setProductClosureDate(appDate);
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			// Reloads the product by id so its unit decimal and rounding settings are available
			// below.
			product = transactionEngine.getProductById(product.getProductId());
			// Example: a unit decimal of 4 gives "#,##0.0000"; a unit decimal of 0 leaves "#,##0",
			// with no decimal point.
			formatUnit = new StringBuilder("#,##0");
			if (product.getUnitDecimal()
					.shortValue() > 0) {
				formatUnit.append(".");
				for (int i = 0; i < product.getUnitDecimal()
						.shortValue(); i++) {
					formatUnit.append("0");
				}
			}
			
			// Maps the product's unit rounding setting to the int rounding mode the Decimalbox
			// takes.
			int roundingUnit = FormatterUtil.getIntRoundingMode(product.getUnitRounding());
			dcbOutstanding.setRoundingMode(roundingUnit);
			dcbOutstanding.setFormat(formatUnit.toString());
			dcbOutstanding.setValue(productClosure.getTotalOutstanding());
		}
	}

}
