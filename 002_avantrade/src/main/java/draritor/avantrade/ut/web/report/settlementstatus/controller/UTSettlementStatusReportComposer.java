/*
 * Controls a settlement status report screen: the user chooses to filter by transaction or process
 * date, sets a date range defaulting to today, and may narrow by transaction type, settlement
 * status, process status and branch. Transaction type and settlement status items carry only
 * display text, so getReportParameter maps the selected label back to a code by case-insensitive
 * comparison; process status and branch items carry their codes as values and pass straight
 * through. The application type is read once from a system parameter during composition and added
 * to every non-empty parameter map.
 */
package draritor.avantrade.ut.web.report.settlementstatus.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;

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
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;

/**
 * 
 * Class UTSettlementStatusReportComposer untuk melakukan control pada report Settlement Status.
 * 
 *
 */
public class UTSettlementStatusReportComposer extends CommonReportComposer{
	
	private static final long serialVersionUID = -1094432380197818967L;
	/**
	 * Formats the start and end dates for the parameter map; no date order check is made in this
	 * class.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
	private Radiogroup rgrFilterBy;
	private DateboxRefined dtTransactionDateStart;
	private DateboxRefined dtTransactionDateEnd;
	private Listbox cmbTransactionType;
	private Listbox cmbSettlementStatus;
	private Listbox cmbProcessStatus;
	private Listbox cmbBranch;
	/**
	 * Set once in doAfterCompose from the APPLICATION_TYPE system parameter and passed unchanged
	 * as "appType".
	 */
	private short appType;
	private static final Logger log = LogManager.getLogger(UTSettlementStatusReportComposer.class);
	
	/**
	 * loadFilterBy runs first so the radio group has a selection before anything reads it; appType
	 * is set before the lists load and before any parameter map is built.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		loadFilterBy();
		
		dtTransactionDateStart.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDateStart.setValue(DateUtil.getDateOnly(new Date()));
		
		dtTransactionDateEnd.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDateEnd.setValue(DateUtil.getDateOnly(new Date()));
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Short.valueOf throws NumberFormatException if the parameter value is not a decimal
		// number within short range, which ends composition before any of the four lists is
		// loaded.
		appType 	= Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		
		loadTrxType();
		loadSettlStatus();
		loadProcessStatus();
		loadBranch();
		
	}

	/**
	 * Creates exactly two radios whose values, "trx_date" and "pro_date", become p_filter_by.
	 * Selecting the first gives rgrFilterBy a selected item from the start, which getReportName
	 * and getReportParameter dereference without a null check.
	 */
	private void loadFilterBy() {
		Radio trx = new Radio();
		trx.setValue("trx_date");
		trx.setLabel("Transaction Date");
		trx.setParent(rgrFilterBy);
		
		Radio pro = new Radio();
		pro.setValue("pro_date");
		pro.setLabel("Process Date");
		pro.setParent(rgrFilterBy);
		
		trx.setSelected(true);
	}
	
	/**
	 * Limits the branch list to those returned for the principal's context id, each labelled by
	 * name and valued by branch code.
	 */
	private void loadBranch() throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		UUID id_user = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
		List<Branch> branchList = engineRef.getBranchesByIdUser(id_user);
		
		for(Branch branch : branchList)
		{
			Listitem listitem = new Listitem();
			listitem.setLabel(branch.getBranchName());
			listitem.setValue(branch.getBranchCode());
			listitem.setParent(cmbBranch);
		}
	}

	/**
	 * Items get a label, the type's description, but no value; the label is the only link back to
	 * the code, so these six descriptions must stay in step with the comparisons in
	 * getReportParameter.
	 */
	private void loadTrxType() throws DraritorException {
		
		List<String> trxTypeList = new ArrayList<String>();
		trxTypeList.add(TrxType.SUBSCRIPTION.getDescription());
		trxTypeList.add(TrxType.RSP.getDescription());
		trxTypeList.add(TrxType.REDEMPTION.getDescription());
		trxTypeList.add(TrxType.REDEEMED_DIVIDEND.getDescription());
		trxTypeList.add(TrxType.DISBURSEMENT.getDescription());
		trxTypeList.add(TrxType.MATURITY.getDescription());
		
		for(int i=0; i < trxTypeList.size();i++)
		{
			Listitem listitem = new Listitem();
			listitem.setLabel(trxTypeList.get(i));
			listitem.setParent(cmbTransactionType);
		}
	}
	
	/**
	 * Eight statuses are listed by display value with no item value; getReportParameter converts
	 * the chosen label back to a code.
	 */
	private void loadSettlStatus() throws DraritorException {
		
		List<String> settlStatusList = new ArrayList<String>();
		settlStatusList.add(SettlementStatus.Submitted.getValue());
		settlStatusList.add(SettlementStatus.Settled.getValue());
		settlStatusList.add(SettlementStatus.HoldAmount.getValue());
		settlStatusList.add(SettlementStatus.Cancelled.getValue());
		settlStatusList.add(SettlementStatus.Failed.getValue());
		settlStatusList.add(SettlementStatus.Generated.getValue());
		settlStatusList.add(SettlementStatus.Posted.getValue());
		settlStatusList.add(SettlementStatus.Blocked.getValue());
		
		for(int i=0; i < settlStatusList.size();i++)
		{
			Listitem listitem = new Listitem();
			listitem.setLabel(settlStatusList.get(i));
			listitem.setParent(cmbSettlementStatus);
		}
		
	}
	
	/**
	 * Only PRE_SETTLEMENT and PENDING_SETTLEMENT are offered; each item's value holds the status
	 * code, so no label mapping is needed later.
	 */
	private void loadProcessStatus() throws DraritorException {
		
		List<ProcessStatus> processStatusList = new ArrayList<ProcessStatus>();
		processStatusList.add(ProcessStatus.PRE_SETTLEMENT);
		processStatusList.add(ProcessStatus.PENDING_SETTLEMENT);
		
		for(int i=0; i < processStatusList.size();i++)
		{
			Listitem listitem = new Listitem();
			listitem.setValue(processStatusList.get(i).getCode());
			listitem.setLabel(processStatusList.get(i).getValue());
			listitem.setParent(cmbProcessStatus);
		}
	}
	
	/**
	 * Requires a filter value and both dates; whether start precedes end is not checked.
	 */
	public String getReportName() {
		if(rgrFilterBy.getSelectedItem().getValue() != null && dtTransactionDateStart.getValue() != null
				&& dtTransactionDateEnd.getValue() != null)
		{
			return ResourceHelper.getUtResource("report.ut_settlement_status");
		}else{
			return null;
		}
	}

	/**
	 * When the filter value or either date is missing, the map stays empty and that empty map is
	 * still logged and returned.
	 */
	@Override
	public Map<String, Object> getReportParameter() {
		
		Map<String, Object> param = new HashMap<String, Object>();
		if(rgrFilterBy.getSelectedItem().getValue() != null && dtTransactionDateStart.getValue() != null
				&& dtTransactionDateEnd.getValue() != null)
		{
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("p_filter_by", rgrFilterBy.getSelectedItem().getValue());
			// These keys keep the p_trx_date_ names whichever date type p_filter_by selects.
			param.put("p_trx_date_start", sdf.format(dtTransactionDateStart.getValue()));
			param.put("p_trx_date_end", sdf.format(dtTransactionDateEnd.getValue()));
			if(ComponentValidation.isSelected(cmbTransactionType))
			{
				// Matching is case-insensitive on the label; a label matching none of the six
				// descriptions leaves p_trx_type out. For example, picking the item labelled
				// TrxType.RSP.getDescription() puts TrxType.RSP.getCode().
				if(cmbTransactionType.getSelectedItem().getLabel().equalsIgnoreCase(TrxType.SUBSCRIPTION.getDescription()))
				{
					param.put("p_trx_type", TrxType.SUBSCRIPTION.getCode());
				}
				else if(cmbTransactionType.getSelectedItem().getLabel().equalsIgnoreCase(TrxType.RSP.getDescription()))
				{
					param.put("p_trx_type", TrxType.RSP.getCode());
				}
				else if(cmbTransactionType.getSelectedItem().getLabel().equalsIgnoreCase(TrxType.REDEMPTION.getDescription()))
				{
					param.put("p_trx_type", TrxType.REDEMPTION.getCode());
				}
				else if(cmbTransactionType.getSelectedItem().getLabel().equalsIgnoreCase(TrxType.DISBURSEMENT.getDescription()))
				{
					param.put("p_trx_type", TrxType.DISBURSEMENT.getCode());
				}
				else if(cmbTransactionType.getSelectedItem().getLabel().equalsIgnoreCase(TrxType.MATURITY.getDescription()))
				{
					param.put("p_trx_type", TrxType.MATURITY.getCode());
				}
				else if(cmbTransactionType.getSelectedItem().getLabel().equalsIgnoreCase(TrxType.REDEEMED_DIVIDEND.getDescription()))
				{
					param.put("p_trx_type", TrxType.REDEEMED_DIVIDEND.getCode());
				}
			}
			if(ComponentValidation.isSelected(cmbSettlementStatus))
			{
				// Unlike the transaction type chain, the final else gives Blocked's code to any
				// label not matched above, so p_setl_status is always present once a status is
				// selected.
				if(cmbSettlementStatus.getSelectedItem().getLabel().equalsIgnoreCase(SettlementStatus.Submitted.getValue()))
				{
					param.put("p_setl_status", SettlementStatus.Submitted.getCode());
				}
				else if(cmbSettlementStatus.getSelectedItem().getLabel().equalsIgnoreCase(SettlementStatus.Settled.getValue()))
				{
					param.put("p_setl_status", SettlementStatus.Settled.getCode());
				}
				else if(cmbSettlementStatus.getSelectedItem().getLabel().equalsIgnoreCase(SettlementStatus.HoldAmount.getValue()))
				{
					param.put("p_setl_status", SettlementStatus.HoldAmount.getCode());
				}
				else if(cmbSettlementStatus.getSelectedItem().getLabel().equalsIgnoreCase(SettlementStatus.Cancelled.getValue()))
				{
					param.put("p_setl_status", SettlementStatus.Cancelled.getCode());
				}
				else if(cmbSettlementStatus.getSelectedItem().getLabel().equalsIgnoreCase(SettlementStatus.Failed.getValue()))
				{
					param.put("p_setl_status", SettlementStatus.Failed.getCode());
				}
				else if(cmbSettlementStatus.getSelectedItem().getLabel().equalsIgnoreCase(SettlementStatus.Generated.getValue()))
				{
					param.put("p_setl_status", SettlementStatus.Generated.getCode());
				}
				else if(cmbSettlementStatus.getSelectedItem().getLabel().equalsIgnoreCase(SettlementStatus.Posted.getValue()))
				{
					param.put("p_setl_status", SettlementStatus.Posted.getCode());
				}
				else
				{
					param.put("p_setl_status", SettlementStatus.Blocked.getCode());
				}
			}
			if(ComponentValidation.isSelected(cmbProcessStatus))
			{
				param.put("p_process_status", cmbProcessStatus.getSelectedItem().getValue());
			}
			if(ComponentValidation.isSelected(cmbBranch))
			{
				param.put("p_branch_code", cmbBranch.getSelectedItem().getValue());
			}
			
			// Carries the principal's context id, the same value loadBranch uses to fetch the
			// branch list, whatever branch is chosen in cmbBranch.
			param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			param.put("appType", appType);
		}
		
		// Logs the finished map at debug level, including the empty map produced when a required
		// field is missing.
		log.debug(param);
		
		return param;
	}
	
	
}
