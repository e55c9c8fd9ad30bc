/*
 * Drives the letter-of-confirmation report screen. After the page is composed it fills a Buy/Sell
 * radio group and a product list and defaults the date to today; the View click then validates the
 * date and hands off to the base composer. The chosen radio picks which of two report templates
 * getReportName returns, while getReportParameter turns the contract number, date, product and the
 * user's branch into named report parameters. Both depend on a date being set: with no date the
 * name is null and the parameter map is empty.
 */
package draritor.avantrade.fi.web.report.transaction.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;

/**
 * Letter of Confirmation Report composer for FI Module
 * 
 */
public class FILetterOfConfirmationReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 7564825398128702555L;
	private Radiogroup rgrCategoryBy;
	private Textbox txtContractNo;
	private Listbox cmbProductCode;
	private DateboxRefined dtbDate;
	private Label errDateGreaterThanSystemDate;
	/**
	 * Formats p_date as a four-digit year, two-digit month and two-digit day joined by hyphens,
	 * whatever display format the date box uses.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The base composition runs before the radio group, list box and date box are touched, so
		// these fields must be usable once it returns.
		super.doAfterCompose(comp);
		this.loadCategoryBy();
		this.loadProductCode();
		
		this.dtbDate.setFormat(FormatterUtil.getDateFormat());
		// The date-only value is midnight today, which doValidate's comparison with the current
		// time accepts.
		this.dtbDate.setValue(DateUtil.getDateOnly(new Date()));
		
		
	}

	/**
	 * Adds one list item per product, showing the name and carrying the code that
	 * getReportParameter sends as p_product_code.
	 */
	private void loadProductCode() throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("FIReferenceLookupEngine");
		List<Product> productList = fiReferenceLookupEngine.listProduct();
		for (Product product : productList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(this.cmbProductCode);
		}
	}

	/**
	 * Buy is appended before Sell, so Buy sits at index 0, the index getReportName tests.
	 */
	private void loadCategoryBy() {
		    Radio buy= new Radio();
		    buy.setValue(Short.toString(TrxType.BUY.getCode()));
		    buy.setLabel(TrxType.BUY.getDescription());
		    buy.setParent(this.rgrCategoryBy);
		    Radio sell= new Radio();
		    sell.setValue(Short.toString(TrxType.SELL.getCode()));
		    sell.setLabel(TrxType.SELL.getDescription());
		    sell.setParent(this.rgrCategoryBy);

		  //Set default as Buy
			buy.setSelected(true);
	}

	public String getReportName() {
		if(this.dtbDate.getValue() != null){
				// Any index other than 0 yields the Sell template, including -1 when nothing is
				// selected.
				if(this.rgrCategoryBy.getSelectedIndex() == 0){
					return ResourceHelper.getFiResource("report.fi_transaction_letter_of_confirmation_buy");
				}else{
					return ResourceHelper.getFiResource("report.fi_transaction_letter_of_confirmation_sell");
				}
		}else{
			return null;
		}
	}


	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		if (this.dtbDate.getValue() != null) {
			param.put("p_contract_no", this.txtContractNo.getText());
			// The category is not passed as a parameter; it only chooses the template in
			// getReportName.
			param.put("p_date", sdf.format(this.dtbDate.getValue()));
			
			ReferenceLookupEngine engineRef= 
					(ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			try {
				// The branch id comes from the looked-up branch. When the lookup returns null or
				// throws, the principal's context id is sent instead, so p_branch_id is always set
				// as a string.
				Branch branch= engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if(branch!= null) {
					param.put("p_branch_id", branch.getBranchId().toString()); 
				}
				else {
					param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
				}
			} catch (DraritorException e) {
				param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
			}
				
			
			// When no product is chosen, p_product_code is left out of the map entirely.
			if (ComponentValidation.isSelected(this.cmbProductCode)) {
				param.put("p_product_code", this.cmbProductCode.getSelectedItem().getValue());
			}
		
		}
		return param;
	}
	
	private boolean doValidate() {
		boolean flag = true;
		// Hiding the label first stops an error from a previous click from staying visible after
		// the date is corrected.
		this.errDateGreaterThanSystemDate.setVisible(false);

		Date systemDate = new Date();

		if (this.dtbDate.getValue() != null) {
			// A null date passes this check, and getReportName then returns null. Today's date at
			// midnight compares below now and passes, while any later day fails.
			if (this.dtbDate.getValue().compareTo(systemDate) > 0) {
				this.errDateGreaterThanSystemDate.setVisible(true);
				flag = false;
			}
		}

		return flag;
	}
	
	@Override
	public void onClick$btnView(Event e) {
		// On failure the base View handling is skipped and only the error label shows.
		if (this.doValidate()) {
			super.onClick$btnView(e);
		}		
	}
}
