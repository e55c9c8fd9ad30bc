/*
 * Backs a customer activity report form with a date range and optional customer CIF and name.
 * After composition both date boxes get the application date format and a default value. The two
 * getters then read the form to supply a report name and a parameter map. Both getters act only
 * when both dates are filled; otherwise the name is null and the map is empty. The branch
 * parameter comes from the logged-in principal's context id, looked up as a branch.
 */
package draritor.avantrade.fi.web.report.customer.controller;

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
import org.zkoss.zul.Textbox;

public class FICustomerActivityReportComposer extends CommonReportComposer{

	private static final long serialVersionUID = 7564825398128702555L;
	private DateboxRefined dtbDateFrom;
	private DateboxRefined dtbDateTo;
	private Textbox txtCustomerCif;
	private Textbox txtCustomerName;

	/**
	 * Formats dates for the report as hyphenated year-month-day digits, whatever display format
	 * the date boxes use; it is kept per instance because SimpleDateFormat holds mutable state.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		// The base composition runs first because the date boxes are dereferenced right after it
		// and must already be set.
		super.doAfterCompose(comp);
		dtbDateFrom.setFormat(FormatterUtil.getDateFormat());
		// Both boxes get the same value, the current time passed through DateUtil.getDateOnly, so
		// an untouched form covers a single day.
		dtbDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		dtbDateTo.setFormat(FormatterUtil.getDateFormat());
		dtbDateTo.setValue(DateUtil.getDateOnly(new Date()));
	
	}	
	
	public String getReportName() {
		// Null is returned when either date is cleared, the same condition under which
		// getReportParameter yields an empty map.
		if(dtbDateFrom.getValue()!=null && dtbDateTo.getValue()!=null){
			return ResourceHelper.getFiResource("report.fi_customer_activity_report");	
		}else{
			return null;
		}
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String,Object> param = new HashMap<String, Object>();
		if(dtbDateFrom.getValue()!=null && dtbDateTo.getValue()!=null){
			// CIF and name are passed as typed, empty text included; no filtering on them happens
			// here.
			param.put("p_cif", txtCustomerCif.getValue());
			param.put("p_customer_name", txtCustomerName.getValue());
			param.put("p_date_from", sdf.format(dtbDateFrom.getValue()));
			param.put("p_date_to", sdf.format(dtbDateTo.getValue()));
			
			// The engine is fetched from the application context on every call rather than held in
			// a field.
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			Branch branch;
			// p_branch_id is always set in this block: the looked-up branch's id when one is
			// found, otherwise the principal's context id, whether the lookup returned null or
			// threw DraritorException.
			try {
				branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if(branch!=null){					
					// The branch's own id is used here, unlike the balance reports, which prefer
					// the affiliate branch id.
					param.put("p_branch_id",branch.getBranchId().toString());
				}else{
					param.put("p_branch_id",SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
				}
			} catch (DraritorException e) {
				param.put("p_branch_id",SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
			}
		}
		
		return param;
	}

}
