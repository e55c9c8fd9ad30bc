/*
 * Drives a settlement status report screen. The transaction date defaults to today, and the
 * transaction type and settlement status listboxes hold description strings only, with no item
 * values. getReportParameter turns the chosen labels back into codes by comparing them
 * case-insensitively with the same descriptions, so the list contents and that mapping must stay
 * in step. The branch id is not picked on screen but resolved from the authenticated principal's
 * context id. Clicking view runs doValidate first and forwards to the inherited handler only when
 * the date is not in the future.
 */
package draritor.avantrade.fi.web.report.settlementstatus.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class FISettlementStatusReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = -1094432380197818967L;
	/**
	 * Pattern for the p_trx_date string comes from the resource bundle and is independent of the
	 * display format set on the datebox.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getFiResource("report.date.param.format"));
	private DateboxRefined dtTransactionDate;	
	private Listbox cmbTransactionType;
	private Listbox cmbSettlementStatus;
	private Label errDateGreaterThanSystemDate;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
		this.loadTrxType();
		this.loadSettlStatus();
	}
	
	private void loadTrxType() throws DraritorException{
		// Labels go in fixed order: buy, sell, coupon, maturity. Since no value is set, the label
		// text is the only thing getReportParameter can read back.
		List<String> trxTypeList = new ArrayList<String>();		
		trxTypeList.add(TrxType.BUY.getDescription());
		trxTypeList.add(TrxType.SELL.getDescription());
		trxTypeList.add(TrxType.COUPON.getDescription());
		trxTypeList.add(TrxType.MATURITY.getDescription());
		for(int i = 0; i < trxTypeList.size(); i ++){
			Listitem listitem = new Listitem();
			listitem.setLabel(trxTypeList.get(i));			
			listitem.setParent(cmbTransactionType);
		}
	}
	
	private void loadSettlStatus() throws DraritorException{
		// Eight statuses are listed, each labelled with its getValue string, which
		// getReportParameter later matches to choose the status code.
		List<String> settlStatusList = new ArrayList<String>();		
		settlStatusList.add(SettlementStatus.Submitted.getValue());
		settlStatusList.add(SettlementStatus.Settled.getValue());
		settlStatusList.add(SettlementStatus.HoldAmount.getValue());
		settlStatusList.add(SettlementStatus.Cancelled.getValue());
		settlStatusList.add(SettlementStatus.Failed.getValue());
		settlStatusList.add(SettlementStatus.Generated.getValue());
		settlStatusList.add(SettlementStatus.Posted.getValue());
		settlStatusList.add(SettlementStatus.Blocked.getValue());
		for(int i = 0; i < settlStatusList.size(); i ++){
			Listitem listitem = new Listitem();
			listitem.setLabel(settlStatusList.get(i));			
			listitem.setParent(cmbSettlementStatus);
		}
	}
	
	/**
	 * Returns null when no transaction date is set, matching getReportParameter, which returns an
	 * empty map in that case.
	 */
	public String getReportName() {
		if(dtTransactionDate.getValue() != null) {
			return ResourceHelper.getFiResource("report.fi_settlement_status");
		}
		else {
			return null;
		}
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		// Without a date no parameters are produced at all, not even the branch id.
		if(dtTransactionDate.getValue() != null) {
			param.put("p_trx_date", sdf.format(dtTransactionDate.getValue()));
			
			// Type and status filters are optional and their keys are omitted when nothing is
			// selected; a label matching none of the four descriptions would also leave p_trx_type
			// absent.
			if(ComponentValidation.isSelected(cmbTransactionType)){
				if(cmbTransactionType.getSelectedItem().getLabel().equalsIgnoreCase(TrxType.BUY.getDescription())){
					param.put("p_trx_type", TrxType.BUY.getCode());
				}				
				else if(cmbTransactionType.getSelectedItem().getLabel().equalsIgnoreCase(TrxType.SELL.getDescription())){
					param.put("p_trx_type", TrxType.SELL.getCode());
				}
				else if(cmbTransactionType.getSelectedItem().getLabel().equalsIgnoreCase(TrxType.COUPON.getDescription())){
					param.put("p_trx_type", TrxType.COUPON.getCode());
				}
				else if(cmbTransactionType.getSelectedItem().getLabel().equalsIgnoreCase(TrxType.MATURITY.getDescription())){
					param.put("p_trx_type", TrxType.MATURITY.getCode());
				}
			}
			
			if(ComponentValidation.isSelected(cmbSettlementStatus)){
				if(cmbSettlementStatus.getSelectedItem().getLabel().equalsIgnoreCase(SettlementStatus.Submitted.getValue())){
					param.put("p_setl_status", SettlementStatus.Submitted.getCode());
				}				
				else if(cmbSettlementStatus.getSelectedItem().getLabel().equalsIgnoreCase(SettlementStatus.Settled.getValue())){
					param.put("p_setl_status", SettlementStatus.Settled.getCode());
				}
				else if(cmbSettlementStatus.getSelectedItem().getLabel().equalsIgnoreCase(SettlementStatus.HoldAmount.getValue())){
					param.put("p_setl_status", SettlementStatus.HoldAmount.getCode());
				}
				else if(cmbSettlementStatus.getSelectedItem().getLabel().equalsIgnoreCase(SettlementStatus.Cancelled.getValue())){
					param.put("p_setl_status", SettlementStatus.Cancelled.getCode());
				}
				else if(cmbSettlementStatus.getSelectedItem().getLabel().equalsIgnoreCase(SettlementStatus.Failed.getValue())){
					param.put("p_setl_status", SettlementStatus.Failed.getCode());
				}
				else if(cmbSettlementStatus.getSelectedItem().getLabel().equalsIgnoreCase(SettlementStatus.Generated.getValue())){
					param.put("p_setl_status", SettlementStatus.Generated.getCode());
				}
				else if(cmbSettlementStatus.getSelectedItem().getLabel().equalsIgnoreCase(SettlementStatus.Posted.getValue())){
					param.put("p_setl_status", SettlementStatus.Posted.getCode());
				}
				else{
					param.put("p_setl_status", SettlementStatus.Blocked.getCode());
				}
			}
			
			// The branch comes from the logged-in principal's context id, not from the screen; a
			// found branch contributes its own branch id, converted to a string.
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			try {
				Branch bc = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				// If no branch is found, or the lookup throws DraritorException, the context id
				// itself is sent as p_branch_id.
				if(bc != null) 
					param.put("p_branch_id", bc.getBranchId().toString());
				else
					param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());						
			} catch (DraritorException e) {				
				param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
			}
		}
		return param;
	}

	private boolean doValidate() {
		boolean flag = true;
		// The error label is hidden before each check so that a corrected date clears an earlier
		// message.
		errDateGreaterThanSystemDate.setVisible(false);
		
		Date systemDate = new Date();
		// The datebox holds midnight, so today passes against the current time; at 09:30 today,
		// today's date compares lower and passes, and tomorrow's compares higher and fails.
		if( (dtTransactionDate.getValue() != null) && (dtTransactionDate.getValue().compareTo(systemDate) > 0)) {
			errDateGreaterThanSystemDate.setVisible(true);
			flag = false;
		}	
		
		return flag;
	}
	
	@Override
	public void onClick$btnView(Event e) {
		if(doValidate()){
			super.onClick$btnView(e);
		}
	}
}
