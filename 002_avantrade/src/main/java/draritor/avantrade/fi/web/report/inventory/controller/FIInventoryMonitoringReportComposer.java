/*
 * Drives the inventory monitoring report form. It starts both date boxes at today and shows them
 * in the display format from FormatterUtil. The report parameters use their own fixed
 * year-month-day pattern. Clicking view runs the date checks first and calls the inherited view
 * action only when they pass. getReportParameter always builds a map, even when the dates are
 * empty, and takes the branch parameter from the signed-in principal.
 */
package draritor.avantrade.fi.web.report.inventory.controller;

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

public class FIInventoryMonitoringReportComposer extends CommonReportComposer {

	private static final long		serialVersionUID	= 7564825398128702555L;

	private DateboxRefined			dtbDateFrom;
	private DateboxRefined			dtbDateTo;
	
	private Label					 errFromDateGreaterThanSystemDate;
	private Label					 errToDateGreaterThanSystemDate;
	private Label 					 errFromDateGreaterThanToDate;
	
	/**
	 * The pattern is fixed here, so the display format set in doAfterCompose never changes the
	 * date text sent to the report.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		dtbDateFrom.setFormat(FormatterUtil.getDateFormat());
		dtbDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		
		dtbDateTo.setFormat(FormatterUtil.getDateFormat());
		dtbDateTo.setValue(DateUtil.getDateOnly(new Date()));
	}

	public String getReportName() {
		return ResourceHelper.getFiResource("report.fi_inventory_monitoring");
	}

	@Override
	public Map<String, Object> getReportParameter() {
		// Every call puts all three keys into the map, so the report always receives p_date_from,
		// p_date_to and p_branch_id, even when their values are null.
		Map<String, Object> param = new HashMap<String, Object>();
		
		// An empty datebox is passed to the report as a null parameter.
		param.put("p_date_from", dtbDateFrom.getValue() != null ? sdf.format(dtbDateFrom.getValue()) : null);
		param.put("p_date_to", dtbDateTo.getValue() != null ? sdf.format(dtbDateTo.getValue()) : null);
		
		// The lookup engine is fetched from the application context by bean name on every call,
		// not kept in a field.
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		try {
			// Here p_branch_id holds the affiliate branch id, not the branch's own id. On a null
			// result or DraritorException, the context id object itself is used, not its string form.
			Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			if (branch != null) {
				param.put("p_branch_id", branch.getAffiliateBranchId());
			} else {
				param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			}
		} catch (DraritorException e) {
			param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		}
		
		return param;
	}
	
	
	/**
	 * The from-date checks exclude each other, and the to-date check runs independently. For
	 * example, from tomorrow and to today flags only the from-date; from today and to yesterday
	 * flags only from-after-to. Any failed check makes the result false.
	 */
	private boolean doValidate(){
		boolean flag = true;
		
		errFromDateGreaterThanSystemDate.setVisible(false);
		errToDateGreaterThanSystemDate.setVisible(false);
		errFromDateGreaterThanToDate.setVisible(false);
		
		// The check compares against the current instant with its time, so only values later than
		// this moment are rejected.
		Date systemDate = new Date();
		
		if (dtbDateFrom.getValue() != null && dtbDateFrom.getValue().compareTo(systemDate) > 0) {
			errFromDateGreaterThanSystemDate.setVisible(true);
			flag = false;
		} else if (dtbDateFrom.getValue() != null && dtbDateTo.getValue() != null && dtbDateFrom.getValue().compareTo(dtbDateTo.getValue()) > 0) {
			errFromDateGreaterThanToDate.setVisible(true);
			flag = false;
		}
		
		if (dtbDateTo.getValue() != null && dtbDateTo.getValue().compareTo(systemDate) > 0 ) {
			errToDateGreaterThanSystemDate.setVisible(true);
			flag = false;
		}
		
		return flag;
	}
	
	
	@Override
	public void onClick$btnView(Event e) {
		if (doValidate()){
			super.onClick$btnView(e);
		}
	}
}
