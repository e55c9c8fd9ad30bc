/*
 * Drives a transaction history report for one customer CIF over a date range. doAfterCompose
 * defaults both dates to today. getReportName and getReportParameter need both dates set and
 * otherwise return null or an empty map. onClick$btnView runs doValidate, which can show three
 * separate error labels, and forwards to the inherited handler only when none of them applies.
 */
package draritor.avantrade.fi.web.report.transaction.controller;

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
import org.zkoss.zul.Textbox;

public class FIHistoryReportComposer extends CommonReportComposer {
	
	private static final long serialVersionUID = 7564825398128702555L;
	
	private Textbox txtCustomerCif;
	private DateboxRefined dtbBeginDate;
	private DateboxRefined dtbEndDate;
	private Label errFromDateGreaterThanSystemDate;
	private Label errToDateGreaterThanSystemDate;
	private Label errFromDateGreaterThanToDate;
	/**
	 * A fixed pattern of year, month and day joined by hyphens, used for both ends of the range.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	@SuppressWarnings("deprecation")
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		// Both date boxes get the same display format and start on today's date, so the default
		// range covers a single day.
		super.doAfterCompose(comp);
		dtbBeginDate.setFormat(FormatterUtil.getDateFormat());
		dtbBeginDate.setValue(DateUtil.getDateOnly(new Date()));
		dtbEndDate.setFormat(FormatterUtil.getDateFormat());
		dtbEndDate.setValue(DateUtil.getDateOnly(new Date()));
	}
	
	public String getReportName() {
		if(dtbBeginDate.getValue() != null && dtbEndDate.getValue() != null){
			return ResourceHelper.getFiResource("report.fi_transaction_history");				
		}else{
			return null;
		}
	}
	
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		if(dtbBeginDate.getValue() != null && dtbEndDate.getValue() != null){
			
			param.put("p_date_from", sdf.format(dtbBeginDate.getValue()));
			param.put("p_date_to", sdf.format(dtbEndDate.getValue()));
			// The CIF text is passed as entered, including an empty string when the box is blank.
			param.put("p_cif", txtCustomerCif.getValue());
			
			// p_branch_id is the principal's branch id, or the context id when no branch is found
			// or the lookup throws DraritorException; both are put as strings.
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
		}
		
		return param;
	}
	
	/**
	 * All three labels are hidden first, so only errors from this run show. The from-after-to
	 * check sits in an else branch and runs only when the begin date is not after now; a future
	 * begin date therefore shows only the from-date error, even if it is also after the end date.
	 * With begin on the 10th, end on the 5th and today the 20th, only the range error shows. The
	 * end date is checked against now on its own, and a blank date skips its checks.
	 */
	private boolean doValidate(){
		boolean flag = true;
		
		errFromDateGreaterThanSystemDate.setVisible(false);
		errToDateGreaterThanSystemDate.setVisible(false);
		errFromDateGreaterThanToDate.setVisible(false);
		
		Date systemDate = new Date();
		
		
		if(dtbBeginDate.getValue() != null){
			if(dtbBeginDate.getValue().compareTo(systemDate) > 0){
				errFromDateGreaterThanSystemDate.setVisible(true);
				flag = false;
			}else if(dtbBeginDate.getValue() != null && dtbEndDate.getValue() != null && dtbBeginDate.getValue().compareTo(dtbEndDate.getValue()) > 0){
				errFromDateGreaterThanToDate.setVisible(true);
				flag = false;
			}
		}
		
		if(dtbEndDate.getValue() != null){
			if(dtbEndDate.getValue().compareTo(systemDate) > 0){
				errToDateGreaterThanSystemDate.setVisible(true);
				flag = false;
			}
		}
		
		return flag;
	}
	
	/**
	 * Forwards to the inherited view action only when every check passes.
	 */
	@Override
	public void onClick$btnView(Event e){
		if(doValidate()){
			super.onClick$btnView(e);
		}
	}
}
