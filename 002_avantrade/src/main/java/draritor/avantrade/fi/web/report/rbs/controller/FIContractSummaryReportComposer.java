/*
 * Collects a begin and end date, checks them against the current time and against each other, and
 * passes them with the user's branch id as report parameters. onClick$btnView runs doValidate
 * first and hands over to the base class only when it returns true; otherwise the matching error
 * labels are left showing. getReportName and getReportParameter both require both dates, so they
 * return null or an empty map when either date is missing.
 */
package draritor.avantrade.fi.web.report.rbs.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;

public class FIContractSummaryReportComposer extends CommonReportComposer{
	private static final long serialVersionUID = 7564825398128702555L;
	/**
	 * The parameter date pattern comes from the FI resource bundle and is separate from the
	 * display format set in doAfterCompose.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat(ResourceHelper.getFiResource("report.date.param.format"));
	private DateboxRefined dtbBeginDate;
	private DateboxRefined dtbEndDate;
	
	private Label errFromDateGreaterThanSystemDate;
	private Label errToDateGreaterThanSystemDate;
	private Label errFromDateGreaterThanToDate;
	
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		dtbBeginDate.setFormat(FormatterUtil.getDateFormat());
		// Both dates default to today at midnight, so they pass the future-date checks: midnight
		// is earlier than the current time, so compareTo is negative.
		dtbBeginDate.setValue(DateUtil.getDateOnly(new Date()));
		dtbEndDate.setFormat(FormatterUtil.getDateFormat());
		dtbEndDate.setValue(DateUtil.getDateOnly(new Date()));
	}
	
	public String getReportName() {
		if(dtbBeginDate.getValue()!=null && dtbEndDate.getValue()!=null){
			return ResourceHelper.getFiResource("report.fi_rbs_contract_summary");
		}
		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param=new HashMap<String, Object>();
		if(dtbBeginDate.getValue()!=null && dtbEndDate.getValue()!=null){
			param.put("p_date_begin", sdf.format(dtbBeginDate.getValue()));
			param.put("p_date_end", sdf.format(dtbEndDate.getValue()));
			// A found branch supplies its own id as a string. When the lookup returns null or
			// throws DraritorException, the context id string is used instead, so p_branch_id is
			// always set once both dates exist.
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			try {
				Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if(branch!=null){
					param.put("p_branch_id", branch.getBranchId().toString());
				}else{
					param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
				}
			} catch (DraritorException e) {
				param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
			}
		}
		return param;
	}
	
	private boolean doValidate(){
		boolean flag = true;
		// All three labels are hidden first, so errors from an earlier click disappear once the
		// user corrects the dates.
		errFromDateGreaterThanSystemDate.setVisible(false);
		errToDateGreaterThanSystemDate.setVisible(false);
		errFromDateGreaterThanToDate.setVisible(false);
		Date systemDate = new Date();
		if(dtbBeginDate.getValue()!=null){
			// A begin date later than now shows only that error; the begin-versus-end check runs
			// only when the begin date is not in the future.
			if(dtbBeginDate.getValue().compareTo(systemDate)>0){
				errFromDateGreaterThanSystemDate.setVisible(true);
				flag=false;
			}else{
				if(dtbBeginDate.getValue()!=null && dtbEndDate.getValue()!=null){
					// For example, begin two days ago and end yesterday gives a negative compareTo
					// and passes; swapping them gives a positive result and shows the label.
					if(dtbBeginDate.getValue().compareTo(dtbEndDate.getValue())>0){
						errFromDateGreaterThanToDate.setVisible(true);
						flag=false;
					}
				}
			}
		}
		// This check is independent of the begin checks, so two labels can show at once. An empty
		// date skips its checks and leaves flag true.
		if(dtbEndDate.getValue()!=null){
			if(dtbEndDate.getValue().compareTo(systemDate)>0){
				errToDateGreaterThanSystemDate.setVisible(true);
				flag=false;
			}
		}
		return flag;
	}
	
	@Override
	public void onClick$btnView(Event e){
		if(doValidate()){
			super.onClick$btnView(e);
		}
	}
	
}
