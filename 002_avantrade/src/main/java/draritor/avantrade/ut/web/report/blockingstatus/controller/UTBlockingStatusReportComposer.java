/*
 * Builds the parameters for the blocking status report from a transaction date picker and an
 * optional Success/Failed list. On compose, the date defaults to today and the status list is
 * filled with its two labels. The application type is read once from a system parameter into
 * appType. Both getReportName and getReportParameter depend on the date: with no date, the name is
 * null and the parameter map stays empty.
 */
package draritor.avantrade.ut.web.report.blockingstatus.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class UTBlockingStatusReportComposer extends CommonReportComposer {

    /**
     * An auto generated serial UID.
     */
    private static final long serialVersionUID = -1094432380197818967L;

    /**
     * The pattern comes from the report.date.param.format resource and turns the picked date into
     * the string sent as p_trx_date, separate from p_dateformat, which carries the display format.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

    private DateboxRefined dtTransactionDate;

    private Listbox cmbBlockingStatus;

    private short appType;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        
        dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
        // DateUtil.getDateOnly drops the time part, so the default is today at midnight.
        dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
        
   loadStatus();
   
   ReferenceLookupEngine referenceLookupEngine =
           (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
   // Short.valueOf parses the parameter, so a value that is not a number within short range throws
   // NumberFormatException and compose fails.
   appType =
           Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
   
    }

    /**
     * Items get labels only and no value, because getReportParameter matches the selected label
     * text; the labels here and there must stay identical.
     */
    private void loadStatus() throws DraritorException {
        List<String> trxTypeList = new ArrayList<String>();
        trxTypeList.add("Success");
        trxTypeList.add("Failed");
        
        for (int i = 0; i < trxTypeList.size(); i++) {
            Listitem listitem = new Listitem();

            listitem.setLabel(trxTypeList.get(i));
            listitem.setParent(cmbBlockingStatus);
        }

    }

    public String getReportName() {
        if (dtTransactionDate.getValue() != null) {
            return ResourceHelper.getUtResource("report.ut_blocking_status");
        }
        return null;
    }

    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();

        if (dtTransactionDate.getValue() != null) {
            param.put("p_trx_date", sdf.format(dtTransactionDate.getValue()));

            // With nothing selected, p_blocking_status is left out; a selected label other than
            // the two known ones also adds nothing.
            if (ComponentValidation.isSelected(cmbBlockingStatus)) {
                // Each label maps to a fixed code string, and the match ignores case.
                if(cmbBlockingStatus.getSelectedItem().getLabel().equalsIgnoreCase("Success")){
                    param.put("p_blocking_status", "0000");
                }else if(cmbBlockingStatus.getSelectedItem().getLabel().equalsIgnoreCase("Failed")){
                    param.put("p_blocking_status", "----");
                }
            }
            param.put("p_dateformat", FormatterUtil.getDateFormat());
            // The branch id comes from the logged-in principal's context id, not from the screen.
            param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
            param.put("appType", appType);
          }

        return param;
    }

}
