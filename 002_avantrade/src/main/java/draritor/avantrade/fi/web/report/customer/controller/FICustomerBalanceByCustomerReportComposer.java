/*
 * Backs a customer balance report form keyed on one date plus optional customer CIF and name.
 * After composition the date box gets the application date format and a default value. The report
 * name and the parameter map are produced only while that date is set; otherwise they are null and
 * an empty map. The branch parameter prefers the affiliate branch of the principal's context
 * branch.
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

public class FICustomerBalanceByCustomerReportComposer extends CommonReportComposer {
	
	private static final long serialVersionUID = 7564825398128702555L;
	
	private Textbox txtCustomerCif;
	private Textbox txtCustomerName;
	/**
	 * Only one date is taken, and the report receives it as p_date_from with no end date.
	 */
	private DateboxRefined dtbDateFrom;

	/**
	 * Report-side format, hyphenated year-month-day, separate from the display format set on the
	 * date box.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		// The base composition must run first because the date box is used right after it.
		super.doAfterCompose(comp);
		dtbDateFrom.setFormat(FormatterUtil.getDateFormat());
		dtbDateFrom.setValue(DateUtil.getDateOnly(new Date()));
	}	
	
	public String getReportName() {
		if(dtbDateFrom.getValue()!=null){
			return ResourceHelper.getFiResource("report.fi_customer_balance_by_customer");	
		}else{
			return null;
		}
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String,Object> param = new HashMap<String, Object>();
		// Parameters are filled only when the date is set; otherwise callers get an empty map.
		if(dtbDateFrom.getValue()!=null){
			param.put("p_cif", txtCustomerCif.getValue());
			param.put("p_customer_name", txtCustomerName.getValue());
			param.put("p_date_from", sdf.format(dtbDateFrom.getValue()));
			
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			Branch branch;
			try {
				// The affiliate branch id is used when the branch exists and has one. The
				// principal's context id is used when the affiliate id is null, the branch is
				// null, or the lookup throws DraritorException. For example, context id 12 with an
				// affiliate of 7 gives "7", and with no affiliate it gives "12".
				branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if(branch!=null){
					if(branch.getAffiliateBranchId()!=null){
						param.put("p_branch_id",branch.getAffiliateBranchId().toString());
					}else{
						param.put("p_branch_id",SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
					}	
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
