/*
 * ZK composer for a report form filtered by transaction date, CIF and customer name. After
 * composition the date box defaults to today with the time removed. getReportName gives the report
 * name and getReportParameter builds the parameter map. Both depend on a date being chosen.
 */
package draritor.avantrade.sinvest.web.report.sinvestsftpcreation.controller;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Textbox;

public class SinvestSftpCreationReportComposer extends CommonReportComposer {
	
	private Textbox txtCif;
	private Textbox txtCustName;
	private DateboxRefined dtTransactionDate;
	/**
	 * The pattern comes from the resource bundle; it formats the chosen date into p_reg_date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
	}
	
	public String getReportName() {
		// With no date chosen, no report name is returned.
		if(dtTransactionDate.getValue() != null)
			return ResourceHelper.getUtResource("report.sinvest_sid_registration_report");
		
		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		// The date format, the formatted date and the user's branch context id are added together,
		// and only when a date is chosen.
		if(dtTransactionDate.getValue() != null){
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("p_reg_date", sdf.format(dtTransactionDate.getValue()));
			param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		}
		
		// CIF and customer name are added whenever they are non-null, whether or not a date is
		// set.
		if(txtCif.getValue() != null){
			param.put("p_cif", txtCif.getValue());
		}
		
		if(txtCustName.getValue() != null) {
			param.put("p_cust_name",txtCustName.getValue());
		}
		
		
		return param;
	}

}
