/*
 * Drives a report screen for cancelled bookings on one date, filtered by product and by buy/sell
 * type. doAfterCompose sets today's date as the default and fills the product list and the radio
 * group. getReportName and getReportParameter read those widgets and give null or an empty map
 * while the date is blank. onClick$btnView forwards to the inherited handler only after doValidate
 * confirms the date is not in the future. The branch parameter here uses the branch's affiliate id
 * rather than its branch id.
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

public class FIBookingCancelReportComposer extends CommonReportComposer{

	private static final long serialVersionUID = 7564825398128702555L;
	
	private Radiogroup rgrCategoryBy;
	private Listbox cmbProductCode;
	private DateboxRefined dtbDate;
	private Label errDateGreaterThanSystemDate;
	/**
	 * The pattern comes from the FI resource key report.date.param.format and shapes the p_date
	 * string.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getFiResource("report.date.param.format"));
	
	
	/**
	 * Calls super first, then sets the display format and today's date as the default before
	 * filling the lists; a DraritorException from the lookup propagates out.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		dtbDate.setFormat(FormatterUtil.getDateFormat());
		dtbDate.setValue(DateUtil.getDateOnly(new Date()));
		loadProductCode();
		loadCategoryBy();
	}
	
	/**
	 * Radio values hold the TrxType names so getReportParameter can match them back to codes; Buy
	 * starts selected.
	 */
	private void loadCategoryBy(){
		Radio buy = new Radio();
		buy.setValue(TrxType.BUY.toString());
		buy.setLabel(TrxType.BUY.getDescription());
		buy.setParent(rgrCategoryBy);
		Radio sell = new Radio();
		sell.setValue(TrxType.SELL.toString());
		sell.setLabel(TrxType.SELL.getDescription());
		sell.setParent(rgrCategoryBy);
		buy.setSelected(true);
	}
	
	/**
	 * Items are labelled with the product name and valued with the product code; that value is
	 * what p_product_code carries.
	 */
	private void loadProductCode() throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		List<Product> productList = fiReferenceLookupEngine.listProduct();
		for(Product product : productList){
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductCode);
		}
	}

	
	/**
	 * A null result signals that no date has been chosen.
	 */
	public String getReportName() {
		if(dtbDate.getValue() != null){
			return ResourceHelper.getFiResource("report.fi_transaction_cancel_booking");				
		}else{
			return null;
		}
	}


	/**
	 * Returns an empty map when the date is blank. p_trx_type gets the numeric TrxType code that
	 * matches the selected radio name, and p_product_code is added only when a product is
	 * selected.
	 */
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		if(dtbDate.getValue() != null){
			
			param.put("p_date", sdf.format(dtbDate.getValue()));
			
			if(ComponentValidation.isSelected(cmbProductCode)){
				param.put("p_product_code", cmbProductCode.getSelectedItem().getValue().toString());
			}
			
			if(TrxType.BUY.toString().equals(rgrCategoryBy.getSelectedItem().getValue())){
				param.put("p_trx_type", TrxType.BUY.getCode());
			}else if(TrxType.SELL.toString().equals(rgrCategoryBy.getSelectedItem().getValue())){
				param.put("p_trx_type", TrxType.SELL.getCode());
			}
			
			// p_branch_id takes the affiliate branch id of the principal's branch. It falls back
			// to the principal's context id when no branch is found or the lookup throws. These
			// values go in without toString, so the map holds whatever types those getters return.
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			try {
				Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if(branch != null){
					param.put("p_branch_id", branch.getAffiliateBranchId());	
				} else {
					param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());	
				}
			} catch (DraritorException e) {
				param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());	
			}
		}
		
		return param;
	}
	
	/**
	 * Clears the error label, then fails only when the date is later than the current instant;
	 * today's date at midnight passes, and so does a blank date.
	 */
	private boolean doValidate(){
		boolean flag = true;
		
		errDateGreaterThanSystemDate.setVisible(false);
		
		
		Date systemDate = new Date();
		
		
		if(dtbDate.getValue() != null){
			if(dtbDate.getValue().compareTo(systemDate) > 0){
				errDateGreaterThanSystemDate.setVisible(true);
				flag = false;
			}
		}
		
		return flag;
	}
	
	/**
	 * The inherited view action runs only when validation succeeds.
	 */
	@Override
	public void onClick$btnView(Event e){
		if(doValidate()){
			super.onClick$btnView(e);
		}
	}

}
