/*
 * Drives the user status report screen. Both date pickers start at today's date with the time
 * removed, and a report name and date parameters are produced only while both dates are filled.
 */
package draritor.avantrade.foundation.web.report.administration;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;

public class FoundationUserStatusReportComposer extends CommonReportComposer {

    private static final long serialVersionUID = 7564825398128702555L;

    private DateboxRefined dtbDateFrom;
    private DateboxRefined dtbDateTo;

    /**
     * A fixed pattern for the report parameters, independent of the display format set on the
     * pickers: a four-digit year, then two-digit month and day, joined by hyphens.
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

    /**
     * get report name
     */
    public String getReportName() {
        // Only the presence of both dates is tested; nothing checks that the start date is not
        // after the end date.
        if (dtbDateFrom.getValue() != null && dtbDateTo.getValue() != null) {
            return ResourceHelper.getFoundationResource("report.user_status");
        } else {
            return null;
        }
    }

    /**
     * get report parameter
     */
    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();
        // Both keys are set together or not at all, which matches the null report name when either
        // date is empty.
        if (dtbDateFrom.getValue() != null && dtbDateTo.getValue() != null) {
            param.put("p_date_begin", sdf.format(dtbDateFrom.getValue()));
            param.put("p_date_end", sdf.format(dtbDateTo.getValue()));
        }
        return param;
    }

}
