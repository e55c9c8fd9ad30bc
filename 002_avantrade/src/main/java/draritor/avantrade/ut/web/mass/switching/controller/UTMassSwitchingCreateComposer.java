/*
 * Drives the first step of a mass switch: the user picks a source product and a target product,
 * sees the source's total outstanding units, and submits. Picking the source loads its holdings
 * list and a summary record. It also builds a unit number pattern from the product's decimals, and
 * blocks submit when the source has no outstanding record. Submit runs the holiday and
 * same-product checks, then hands the gathered values to the confirm page through getArg. The
 * window registers itself with its parent so the confirm page can come back to it.
 */
package draritor.avantrade.ut.web.mass.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.MassSwitching;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.MassSwitchingEngine;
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
import org.zkoss.zul.Button;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTMassSwitchingCreateComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private static final Logger log = LogManager.getLogger(UTMassSwitchingMainCreateComposer.class);
	private Window winUTMassSwitchingCreate;
	private AbstractMainWindowTransaction parent;
	private Listbox cmbProductNameFrom;
	private Listbox cmbProductNameTo;
	private Decimalbox dcbOutstanding;
	private Textbox txtDate;
	private Label errProductFrom;
	private Label errProductFromHoliday;
	private Label errProductTo;
	private Label errSameProductName;
	private Label errProductToHoliday;
	private Label errOutstandingZero;
	private Button btnSubmit;
	private Product productFrom;
	private Product productTo;
	/**
	 * Holdings of the source product, replaced on each source selection and passed unchanged to
	 * the confirm page, which builds one switch-out and one switch-in transaction per entry.
	 */
	private List<MassSwitching> listMassSwitching = new ArrayList<>();
	/**
	 * Summary record for the source product; when the engine returns none, this existing object is
	 * kept and only its total outstanding is set to zero, so its other fields stay as they were.
	 */
	private MassSwitching massSwitching = new MassSwitching();
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private Date appDate;
	/**
	 * Number pattern built from the source product's unit decimals; it stays null until a source
	 * product is selected, and the confirm page formats the total with it.
	 */
	StringBuilder formatUnit;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registering this window with the parent is what lets the confirm page's Back button
		// return here.
		parent = (AbstractMainWindowTransaction)winUTMassSwitchingCreate.getParent();
		parent.setWinTransaction(winUTMassSwitchingCreate);
		// The time part is dropped so the holiday checks and the stamped switching date use the
		// calendar day only.
		appDate = DateUtil.getDateOnly(new Date());
		txtDate.setValue(format.format(appDate));
		loadProductCode();
	}
	
	/**
	 * Both lists are filled from one product query, and each item carries the Product object so
	 * the selection handlers can read it back. Two loops are needed because a ZK component can
	 * have only one parent, so the same Listitem cannot sit in both lists.
	 */
	public void loadProductCode() throws DraritorException {
		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		List<Product> productList = utEngineRef.getProducts();
		for(Product product : productList) {
			Listitem listitem = new Listitem();
			listitem.setValue(product);
			listitem.setLabel(product.getProductName());
			listitem.setParent(cmbProductNameFrom);
		}
		for(Product product : productList) {
			Listitem listitem = new Listitem();
			listitem.setValue(product);
			listitem.setLabel(product.getProductName());
			listitem.setParent(cmbProductNameTo);
		}
	}
	
	/**
	 * Gathers every value the confirm page reads from its arg map. It expects both products to be
	 * selected, which doValidate checks before submit calls this.
	 */
	public Map<String, Object> getArg() throws Exception {
		Map<String, Object> args = new HashMap<>();
		args.put("productNameFrom", productFrom.getProductName());
		args.put("totalOutstanding", dcbOutstanding.getValue());
		args.put("productNameTo", productTo.getProductName());
		args.put("massSwitchingDate", txtDate.getValue().toString());
		args.put("appDate", appDate);
		args.put("listMassSwitching", listMassSwitching);
		args.put("productFrom", productFrom);
		args.put("productTo", productTo);
		args.put("formatUnit", formatUnit);
		args.put("massSwitching", massSwitching);
		
		return args;
	}
	
	/**
	 * Sets each error label visible or hidden without stopping at the first failure, so all
	 * current errors show together. When a holiday lookup throws, the error is only logged and
	 * that check leaves the flag unchanged.
	 */
	public boolean doValidate() {
		boolean flag = true;
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
		//Product From
		if(ComponentValidation.isEmptyCombobox(cmbProductNameFrom, errProductFrom)) {
			flag = false;
		}
		else {
			try {
				// The holiday check uses today's date and the product's type, not the product
				// itself.
				if (businessUtil.isHoliday(appDate, productFrom.getProductType())) {
					errProductFromHoliday.setVisible(true);
					flag = false;
				}
				else {
					errProductFromHoliday.setVisible(false);
				}
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}
		}
		//Product To
		if(ComponentValidation.isEmptyCombobox(cmbProductNameTo, errProductTo)) {
			flag = false;
		}
		else {
			try {
				if (businessUtil.isHoliday(appDate, productTo.getProductType())) {
					errProductToHoliday.setVisible(true);
					flag = false;
				}
				else {
					errProductToHoliday.setVisible(false);
				}
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}
		}
		//Source and target product must differ
		if (productFrom != null && productTo != null) {
			if (productFrom.getProductId().equals(productTo.getProductId())) {
				errSameProductName.setVisible(true);
				flag = false;
			}
			else {
				errSameProductName.setVisible(false);
			}
		}
	
		return flag;
	}
	
	public void onClick$btnSubmit(Event e) {
		// Navigation only happens when every check passed; a failure in building the arguments or
		// navigating is logged and the user stays on this page.
		if(doValidate()) {
			try {
				navigateTo(ResourceHelper.getUtResource("zul.massSwitchingCreateConfirm"), getArg(), this.winUTMassSwitchingCreate);
			} catch (Exception e1) {
				log.error(e1.getMessage(), e1);
			}
		}
	}
	
	public void onSelect$cmbProductNameFrom(Event e) throws DraritorException {
		if (cmbProductNameFrom.getSelectedIndex() != -1) {
			//validation outstanding && button submit
			boolean flag = false;
			errOutstandingZero.setVisible(flag);
			btnSubmit.setDisabled(flag);
			productFrom = (Product) cmbProductNameFrom.getSelectedItem().getValue();

			MassSwitchingEngine massSwitchingEngine = (MassSwitchingEngine) ContextHelper.getApplicationContext().getBean("MassSwitchingEngine");
			// This holdings list is what the confirm page turns into transactions.
			listMassSwitching = massSwitchingEngine.listOutstandingUnitFromMaxBalanceDate(productFrom.getProductId());
			
			if (massSwitchingEngine.getOutstandingUnitFromMaxBalanceDate(productFrom.getProductId()) != null ) {
				massSwitching = massSwitchingEngine.getOutstandingUnitFromMaxBalanceDate(productFrom.getProductId());
			}else {
				// No outstanding record: the total shows as zero and submit is blocked at the end
				// of this handler.
				flag = true;
				massSwitching.setTotalOutstanding(BigDecimal.ZERO); 
			}

			// Each selection stamps a new id and today's date on the summary record, including a
			// record just fetched from the engine.
			massSwitching.setMassSwitchingId(UUID.randomUUID());
			massSwitching.setMassSwitchingDate(appDate);

			//format unit
			TransactionEngine transactionEngine = (TransactionEngine)ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
			// The product is reloaded by id, and the reloaded object's unit decimal and rounding
			// settings drive the pattern below.
			productFrom = transactionEngine.getProductById(productFrom.getProductId());
			
			// For example, a unit decimal of 4 gives "#,##0.0000", and a unit decimal of 0 leaves
			// "#,##0".
			formatUnit = new StringBuilder("#,##0");
			if(productFrom.getUnitDecimal().shortValue() > 0) {
				formatUnit.append(".");
				for(int i = 0; i < productFrom.getUnitDecimal().shortValue(); i++) {
					formatUnit.append("0");
				}
			}
			// The product's rounding code is mapped to an int rounding mode for the decimal box.
			int roundingUnit = FormatterUtil.getIntRoundingMode(productFrom.getUnitRounding());
			dcbOutstanding.setRoundingMode(roundingUnit);
			dcbOutstanding.setFormat(formatUnit.toString());
			dcbOutstanding.setValue(massSwitching.getTotalOutstanding());
			// This runs after the value is set, so a zero total still shows, with the error and a
			// disabled submit.
			if(flag){
				errOutstandingZero.setVisible(flag);
				btnSubmit.setDisabled(flag);
			}
		}
	}
	
	public void onSelect$cmbProductNameTo(Event e) throws DraritorException {
		if (cmbProductNameTo.getSelectedIndex() != -1) {
			productTo = (Product) cmbProductNameTo.getSelectedItem().getValue();
			TransactionEngine transactionEngine = (TransactionEngine)ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
			productTo = transactionEngine.getProductById(productTo.getProductId());
		}
	}
}
