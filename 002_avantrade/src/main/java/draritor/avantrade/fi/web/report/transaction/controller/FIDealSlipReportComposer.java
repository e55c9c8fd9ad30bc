/*
 * Drives the deal slip report screen for one date, optionally narrowed by contract number and
 * product. The buy/sell choice never becomes a parameter; instead getReportName uses the radio's
 * position to choose between two report resources. doAfterCompose fills the product list and radio
 * group, then sets today's date as the default. onClick$btnView forwards to the inherited handler
 * only when doValidate accepts the date.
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

public class FIDealSlipReportComposer extends CommonReportComposer{
	
	private static final long serialVersionUID = 7564825398128702555L;
	private Radiogroup rgrCategoryBy;
	private Textbox txtContractNo;
	private Listbox cmbProductCode;
	private DateboxRefined dtbDate;
	private Label errDateGreaterThanSystemDate;
	/**
	 * A fixed pattern, not a resource key: four-digit year, two-digit month and two-digit day,
	 * joined by hyphens.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Fills the lists before setting the date format and default, so a DraritorException from the
	 * lookup propagates before the date box is touched.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		loadProductCode();
		loadCategoryBy();
		dtbDate.setFormat(FormatterUtil.getDateFormat());
		dtbDate.setValue(DateUtil.getDateOnly(new Date()));
	}
	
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
	 * Values are the numeric TrxType codes as strings, unlike the other screens here, which store
	 * the names; nothing in this class reads them back, because getReportName goes by index. Buy
	 * is added first, so it is index 0 and preselected.
	 */
	private void loadCategoryBy(){
		Radio buy = new Radio();
		buy.setValue(Short.toString(TrxType.BUY.getCode()));
		buy.setLabel(TrxType.BUY.getDescription());
		buy.setParent(rgrCategoryBy);
		Radio sell = new Radio();
		sell.setValue(Short.toString(TrxType.SELL.getCode()));
		sell.setLabel(TrxType.SELL.getDescription());
		sell.setParent(rgrCategoryBy);
		buy.setSelected(true);
	}
	
	/**
	 * Index 0 is the Buy radio added first in loadCategoryBy, so any other selection, here only
	 * Sell, picks the sell slip. A null result means no date has been chosen.
	 */
	public String getReportName() {
		if(dtbDate.getValue() != null){
			if(rgrCategoryBy.getSelectedIndex() == 0){
				return ResourceHelper.getFiResource("report.fi_transaction_deal_slip_buy");				
			}else{
				return ResourceHelper.getFiResource("report.fi_transaction_deal_slip_sell");
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Returns an empty map when the date is blank. p_contract_no is the raw textbox text, so an
	 * empty box sends an empty string. p_branch_id is the principal's branch id, or the context id
	 * when no branch is found or the lookup throws; both are put as strings.
	 */
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		if(dtbDate.getValue() != null){
			
			param.put("p_contract_no", txtContractNo.getText());
			param.put("p_date", sdf.format(dtbDate.getValue()));
			
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			try {
				Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if(branch != null){
					param.put("p_branch_id", branch.getBranchId().toString());
				}else{
					param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
				}
			} catch (DraritorException e) {
				param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
			}
			
			// The product code is put as the item's value, without toString, and is left out when
			// nothing is selected.
			if(ComponentValidation.isSelected(cmbProductCode)){
				param.put("p_product_code", cmbProductCode.getSelectedItem().getValue());
			}
		}
		return param;
	}
	
	/**
	 * Clears the error label, then rejects only a date later than the current instant; today's
	 * date at midnight passes, and so does a blank date.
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
