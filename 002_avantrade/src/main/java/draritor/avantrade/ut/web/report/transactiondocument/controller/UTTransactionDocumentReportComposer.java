/*
 * Drives a transaction-document report screen with only a transaction date range. doAfterCompose
 * sets both date boxes to today. getReportName returns the report name whenever both dates are
 * set. getReportParameter sends the two dates with the principal's context id and the display
 * format.
 */
package draritor.avantrade.ut.web.report.transactiondocument.controller;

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

/**
 * Komposer untuk laporan Dokumen Transaksi.
 * 
 */
public class UTTransactionDocumentReportComposer extends CommonReportComposer {

    private static final long serialVersionUID = -1994830574339216834L;

    private DateboxRefined dtTransactionDateFrom;
    private DateboxRefined dtTransactionDateTo;
    /**
     * Pattern comes from report.date.param.format and formats only the two parameter dates.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        dtTransactionDateFrom.setFormat(FormatterUtil.getDateFormat());
        this.dtTransactionDateFrom.setValue(DateUtil.getDateOnly(new java.util.Date()));
        dtTransactionDateTo.setFormat(FormatterUtil.getDateFormat());
        this.dtTransactionDateTo.setValue(DateUtil.getDateOnly(new java.util.Date()));
    }

    public String getReportName() {
        // No order or future-date check is made, so a to-date earlier than the from-date still
        // yields the report name.
        if (dtTransactionDateFrom.getValue() != null && dtTransactionDateTo.getValue() != null) {
            return ResourceHelper.getUtResource("report.ut_transaction_document");
        }
        return null;
    }

    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();
        // Either empty date leaves the map empty. The keys here use the p_trx_ prefix rather than
        // dateFrom and dateTo.
        if (dtTransactionDateFrom.getValue() != null && dtTransactionDateTo.getValue() != null) {
            param.put("p_trx_date_from", sdf.format(dtTransactionDateFrom.getValue()));
            param.put("p_trx_date_to", sdf.format(dtTransactionDateTo.getValue()));
            param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
            param.put("p_dateformat", FormatterUtil.getDateFormat());
        }

        return param;
    }
    
}
