/*
 * Builds parameters for the transaction history report over a date range, with optional CIF and
 * customer name filters. doAfterCompose sets both range dates to today and reads the application
 * type from the system parameters once, keeping it in appType. Both dates must be set: otherwise
 * getReportName returns null and getReportParameter returns an empty map. Each date is sent as
 * text formatted with sdf, together with the display pattern, the branch context id and appType.
 */
package draritor.avantrade.ut.web.report.transactionhistory.controller;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Textbox;

public class  UTTransactionHistoryReportComposer extends CommonReportComposer{
	
	private static final long serialVersionUID = -1994830574339216834L;
	
	/**
	 * Set once in doAfterCompose and sent unchanged as the "appType" parameter on every report
	 * request.
	 */
	private short appType;
		
	private  Textbox txtCustomerCif;
	private  Textbox txtCustomerName;
	private  DateboxRefined dtTransactionDateFrom;
	private  DateboxRefined dtTransactionDateTo;
	
	/**
	 * This pattern comes from the "report.date.param.format" resource and writes both range dates.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		
		dtTransactionDateFrom.setFormat(FormatterUtil.getDateFormat());
		// Both dates start at today, so the default range is a single day.
		dtTransactionDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		dtTransactionDateTo.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDateTo.setValue(DateUtil.getDateOnly(new Date()));
		
		ReferenceLookupEngine referenceLookupEngine = 
				   (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// The parameter value is parsed as a short, so "2" becomes 2. A non-numeric value throws
		// NumberFormatException and stops the screen's setup.
		appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
	}

	public String getReportName() {
		if(dtTransactionDateFrom.getValue()!= null && dtTransactionDateTo.getValue()!=null)
			return ResourceHelper.getUtResource("report.ut_transaction_history");
		else
			return null;
	}
	
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		// Both ends are required. If either is empty, the map comes back empty, in step with
		// getReportName.
		if(dtTransactionDateFrom.getValue()!= null&&dtTransactionDateTo.getValue()!=null){
			if(txtCustomerCif.getValue() != null){
				param.put("p_cif",txtCustomerCif.getValue());
			}
			if(txtCustomerName.getValue() != null){
				// The customer name is sent under p_cif_name as typed, with no wildcards added.
				param.put("p_cif_name",txtCustomerName.getValue());
			}
			param.put("p_trx_date_from",sdf.format(dtTransactionDateFrom.getValue()));
			param.put("p_trx_date_to", sdf.format(dtTransactionDateTo.getValue()));
			param.put("p_branch_id",SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			param.put("p_dateformat",FormatterUtil.getDateFormat());
			// appType is autoboxed to Short when it is put into the map.
			param.put("appType", appType);
		}
		return param;
	}
}
