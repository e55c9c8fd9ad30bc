/*
 * Drives the report of transactions rejected by a supervisor. After composition the date defaults
 * to today, and the product list and Buy/Sell radios are filled. getReportName returns a single
 * template whenever a date is set. getReportParameter maps the date, optional product, transaction
 * type and branch into parameters, and returns an empty map when the date is empty. The View click
 * is left to the base composer, with no date check of its own.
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
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;

/**
 * Rejected Transaction SPV Report Composer for FI Module
 * 
 */
public class FIRejectedTransactionSPVReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 7564825398128702555L;
	/**
	 * The pattern comes from the resource key report.date.param.format, so the p_date text follows
	 * configuration rather than a fixed layout.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			ResourceHelper.getFiResource("report.date.param.format"));
	private Radiogroup rgrCategoryBy;
	private Listbox cmbProductCode;
	private DateboxRefined dtbDate;
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		this.dtbDate.setFormat(FormatterUtil.getDateFormat());
		this.dtbDate.setValue(DateUtil.getDateOnly(new Date()));
		
		// Products load before the radios, so if listing products throws, doAfterCompose exits
		// before any radio is created.
		this.loadProductCode();
		this.loadCategoryBy();
		
	}
	
	private void loadCategoryBy() {
	    Radio buy= new Radio();
	    // Radio values here are the constant's toString text, not its numeric code;
	    // getReportParameter compares against that text to map back to the code.
	    buy.setValue(TrxType.BUY.toString());
	    buy.setLabel(TrxType.BUY.getDescription());
	    buy.setParent(this.rgrCategoryBy);
	    Radio sell= new Radio();
	    sell.setValue(TrxType.SELL.toString());
	    sell.setLabel(TrxType.SELL.getDescription());
	    sell.setParent(this.rgrCategoryBy);
	
	  //Set default as Buy
		buy.setSelected(true);
	}

	/**
	 * Adds one item per product, labelled by name and valued by code.
	 */
	private void loadProductCode() throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		List<Product> productList = fiReferenceLookupEngine.listProduct();
		for (Product product : productList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(this.cmbProductCode);
		}
	}
	
	public String getReportName() {
		if (this.dtbDate.getValue() != null) {
			// The category does not change the template here; it is sent as p_trx_type instead.
			return ResourceHelper
					.getFiResource("report.fi_transaction_rejected_transaction_by_supervisor");
		} else {
			return null;
		}
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();

		if (this.dtbDate.getValue() != null) {
			param.put("p_date", sdf.format(this.dtbDate.getValue()));

			if (ComponentValidation.isSelected(this.cmbProductCode)) {
				// The product code is converted to a String before it is stored.
				param.put("p_product_code", this.cmbProductCode.getSelectedItem().getValue().toString());
			}
			
			// Buy is selected by default in loadCategoryBy, so one of the two branches normally
			// matches and p_trx_type carries the numeric code. If neither matches, the key is
			// omitted.
			if(TrxType.BUY.toString().equals(rgrCategoryBy.getSelectedItem().getValue())){
				param.put("p_trx_type", TrxType.BUY.getCode());
			}else if(TrxType.SELL.toString().equals(rgrCategoryBy.getSelectedItem().getValue())){
				param.put("p_trx_type", TrxType.SELL.getCode());
			}

			 ReferenceLookupEngine engineRef= 
			 (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			try {
				Branch branch= engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if(branch!= null) {
					// Unlike the other composers, this sends the branch's affiliate branch id as
					// the raw object rather than text. The fallback is the principal's context id,
					// also not converted to text.
					param.put("p_branch_id", branch.getAffiliateBranchId()); 
				}
				else {
					param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				}
			} catch (DraritorException e) {
				param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			}
			
		}

		return param;
	}

}
