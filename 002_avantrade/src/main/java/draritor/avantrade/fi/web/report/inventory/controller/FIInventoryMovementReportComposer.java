/*
 * Drives the inventory movement report form. It starts both date boxes at today in the display
 * format from FormatterUtil. Clicking view runs the date checks and calls the inherited view
 * action only when they pass. getReportParameter formats the dates with a pattern read from the FI
 * resources when the composer is built. It always puts the date keys and the branch key into the
 * map, using null for an empty date.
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

public class FIInventoryMovementReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 7564825398128702555L;

	/**
	 * The pattern is read once in the constructor from the resource key report.date.param.format.
	 * A changed resource affects only composers created afterwards.
	 */
	private SimpleDateFormat sdf;
	
	private DateboxRefined dtbDateFrom;
	private DateboxRefined dtbDateTo;
	
	private Label					 errFromDateGreaterThanSystemDate;
	private Label					 errToDateGreaterThanSystemDate;
	private Label 					 errFromDateGreaterThanToDate;
	

	public FIInventoryMovementReportComposer() {
		super();
		sdf = new SimpleDateFormat(ResourceHelper.getFiResource("report.date.param.format"));
	}
	

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		dtbDateFrom.setFormat(FormatterUtil.getDateFormat());
		dtbDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		
		dtbDateTo.setFormat(FormatterUtil.getDateFormat());
		dtbDateTo.setValue(DateUtil.getDateOnly(new Date()));
	}

	public String getReportName() {
		return ResourceHelper.getFiResource("report.fi_inventory_movement");
	}


	@Override
	public Map<String, Object> getReportParameter() {
		// All three keys are always present in the returned map. A date key holds null when its
		// box is empty, and the branch key may hold the raw context id.
		Map<String, Object> param = new HashMap<String, Object>();
		
		// An empty datebox is passed as a null parameter.
		param.put("p_date_from", dtbDateFrom.getValue() != null ? sdf.format(dtbDateFrom.getValue()) : null);
		param.put("p_date_to", dtbDateTo.getValue() != null ? sdf.format(dtbDateTo.getValue()) : null);
		
		// The engine is fetched by bean name on every call, so each report request performs a
		// fresh lookup.
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		try {
			// p_branch_id is the affiliate branch id. If the lookup gives null or throws
			// DraritorException, the raw context id is used.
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
	 * The from-date first fails if it is later than now; only otherwise is it compared with the
	 * to-date. The to-date is checked separately. For example, from tomorrow and to today shows
	 * one error, while from today and to tomorrow shows only the to-date error.
	 */
	private boolean doValidate(){
		boolean flag = true;
		
		errFromDateGreaterThanSystemDate.setVisible(false);
		errToDateGreaterThanSystemDate.setVisible(false);
		errFromDateGreaterThanToDate.setVisible(false);
		
		// This is the current instant including its time, so any value not later than this moment
		// passes.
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
