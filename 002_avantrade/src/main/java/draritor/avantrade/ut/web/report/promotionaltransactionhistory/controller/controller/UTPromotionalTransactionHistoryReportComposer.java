/*
 * Drives the promotional transaction history report screen. It defaults both transaction dates to
 * today, reads the application type from system parameters once at compose time, and builds report
 * parameters from customer CIF, customer name, the date range and the logged-in user's context.
 * The report name is fixed, so no input is validated before a report is requested. Each text or
 * date filter is sent only when its value is non-null.
 */
package draritor.avantrade.ut.web.report.promotionaltransactionhistory.controller.controller;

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

public class UTPromotionalTransactionHistoryReportComposer extends CommonReportComposer {
	private static final long serialVersionUID = -1994830574339216834L;

	/**
	 * Read once in doAfterCompose and reused for every report request, so a change to the system
	 * parameter is seen only when the screen is composed again.
	 */
	private short appType;
	private Textbox txtCustomerCif;
	private Textbox txtCustomerName;
	private DateboxRefined dtTransactionDateFrom;
	private DateboxRefined dtTransactionDateTo;
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		dtTransactionDateFrom.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDateFrom.setValue(DateUtil.getDateOnly(new Date()));

		dtTransactionDateTo.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDateTo.setValue(DateUtil.getDateOnly(new Date()));
		
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
		// Short.valueOf throws NumberFormatException when the parameter value is not a whole
		// number in short range, and that aborts composition.
		appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
	}

	public String getReportName() {
		return ResourceHelper.getUtResource("report.ut_promotional_transaction_history");
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<>();
		
		if (txtCustomerCif.getValue() != null) {
	        param.put("p_cif", txtCustomerCif.getValue());
	    }
	    if (txtCustomerName.getValue() != null) {
	        param.put("p_cust_name", txtCustomerName.getValue());
	    }
	    if (dtTransactionDateFrom.getValue() != null){
	        param.put("p_trx_date_from", sdf.format(dtTransactionDateFrom.getValue()));
	    }
	    if (dtTransactionDateTo.getValue() != null){
	        param.put("p_trx_date_to", sdf.format(dtTransactionDateTo.getValue()));
	    }
	    // The branch filter always comes from the authenticated principal's context id, not from
	    // any field on the screen.
	    param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
	    param.put("p_dateformat", FormatterUtil.getDateFormat());
	    // Goes into the map as a boxed Short.
	    param.put("appType", appType);
	    
	    return param;
	}
}
