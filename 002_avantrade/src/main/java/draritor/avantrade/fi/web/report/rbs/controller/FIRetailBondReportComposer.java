/*
 * Takes a begin and end date and sends them, with a branch id, as parameters for the retail bond
 * service report. Both getReportName and getReportParameter require both dates, returning null or
 * an empty map otherwise. Apart from those null checks, the dates are not validated before
 * viewing.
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

public class FIRetailBondReportComposer extends CommonReportComposer{
	private static final long serialVersionUID = 7564825398128702555L;
	/**
	 * The parameter date pattern is read from the FI resource bundle rather than written inline.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat(ResourceHelper.getFiResource("report.date.param.format"));
	private DateboxRefined dtbBeginDate;
	private DateboxRefined dtbEndDate;
	
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		dtbBeginDate.setFormat(FormatterUtil.getDateFormat());
		// Both dates start as today at midnight, so the report can be viewed at once.
		dtbBeginDate.setValue(DateUtil.getDateOnly(new Date()));
		dtbEndDate.setFormat(FormatterUtil.getDateFormat());
		dtbEndDate.setValue(DateUtil.getDateOnly(new Date()));
	}
	
	public String getReportName() {
		if(dtbBeginDate.getValue()!=null && dtbEndDate.getValue()!=null){
			return ResourceHelper.getFiResource("report.fi_rbs_retail_bond_service");
		}
		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param=new HashMap<String, Object>();
		if(dtbBeginDate.getValue()!=null && dtbEndDate.getValue()!=null){
			param.put("p_date_begin", sdf.format(dtbBeginDate.getValue()));
			param.put("p_date_end", sdf.format(dtbEndDate.getValue()));
			// A found branch supplies its affiliate branch id, and values are passed unconverted
			// rather than as strings. A null branch or a DraritorException falls back to the
			// principal's context id.
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			try {
				Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if(branch!=null){
					param.put("p_branch_id", branch.getAffiliateBranchId());
				}else{
					param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				}
			} catch (DraritorException e) {
				param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			}
		}
		return param;
	}
	
}
