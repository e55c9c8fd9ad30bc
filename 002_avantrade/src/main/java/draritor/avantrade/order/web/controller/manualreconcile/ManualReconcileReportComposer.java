/*
 * Manual reconcile status report filter: getReportName checks that a reconcile status, a
 * transaction date and a product category are all chosen, shows or hides the error label, and
 * picks the FI or UT report resource. getReportParameter adds localized status and transaction
 * type labels plus the chosen status and date to the base parameters.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.api.Label;

public class ManualReconcileReportComposer extends CommonReportComposer {

    private static final long serialVersionUID = -9133486162091315708L;

    private Listbox reconcileStatus;
    private Datebox transactionDate;
    private Listbox productCategory;
    private Label errorMessage;

    /**
     * Returns null in two cases. If any filter is empty, the error label is shown. If all are
     * filled but the category is neither "FI" nor "UT", the error label is hidden and null is
     * still returned. Example: status set, date set, category "UT" gives the UT report resource.
     */
    public String getReportName() {
        if (!StringUtil.isNullStr(ManualReconcileUiUtils.stringFromListboxSelection(reconcileStatus))
                && transactionDate != null && transactionDate.getValue() != null
                && !StringUtil.isNullStr(ManualReconcileUiUtils.stringFromListboxSelection(productCategory))) {
            errorMessage.setVisible(false);
            if ("FI".equals(ManualReconcileUiUtils.stringFromListboxSelection(productCategory))) {
                return ResourceHelper.getOrderResource("report.order.manualreconcile.status.fi");
            } else if ("UT".equals(ManualReconcileUiUtils.stringFromListboxSelection(productCategory))) {
                return ResourceHelper.getOrderResource("report.order.manualreconcile.status.ut");
            }
        } else
            errorMessage.setVisible(true);
        return null;
    }

    @Override
    public Map<String, Object> getReportParameter() {
        // The base class may return null, in which case a new map is used so the puts below always
        // have a target.
        Map<String, Object> reportParameter = super.getReportParameter();
        if (reportParameter == null) {
            reportParameter = new HashMap<>();
        }
        reportParameter.put("STATUS_APPROVED", CommonFns.getLabel("lbl.order.manualreconcile.status.approved"));
        reportParameter.put("STATUS_REJECTED", CommonFns.getLabel("lbl.order.manualreconcile.status.rejected"));
        reportParameter.put("STATUS_PENDING", CommonFns.getLabel("lbl.order.manualreconcile.status.pending"));
        reportParameter.put("STATUS_ORIGINAL", CommonFns.getLabel("lbl.order.manualreconcile.status.notreconciled"));
        reportParameter.put("TYPE_BUY", CommonFns.getLabel("lbl.order.manualreconcile.transactiontype.buy"));
        reportParameter.put("TYPE_SELL", CommonFns.getLabel("lbl.order.manualreconcile.transactiontype.sell"));
        reportParameter.put("TYPE_COUPON", CommonFns.getLabel("lbl.order.manualreconcile.transactiontype.coupon"));
        reportParameter.put("TYPE_MATURITY", CommonFns.getLabel("lbl.order.manualreconcile.transactiontype.maturity"));
        reportParameter.put("TYPE_SUBSCRIPTION", CommonFns.getLabel("lbl.order.manualreconcile.transactiontype.subscription"));
        reportParameter.put("TYPE_REDEMPTION", CommonFns.getLabel("lbl.order.manualreconcile.transactiontype.redemption"));
        // Switching out and switching in share one label key, and the cash dividend type uses the
        // redeemed-dividend label.
        reportParameter.put("TYPE_SWITCHING_OUT", CommonFns.getLabel("lbl.order.manualreconcile.transactiontype.switching"));
        reportParameter.put("TYPE_SWITCHING_IN", CommonFns.getLabel("lbl.order.manualreconcile.transactiontype.switching"));
        reportParameter.put("TYPE_CASH_DIVIDEND", CommonFns.getLabel("lbl.order.manualreconcile.transactiontype.redeemeddividend"));
        reportParameter.put("TYPE_DISBURSEMENT", CommonFns.getLabel("lbl.order.manualreconcile.transactiontype.disbursement"));
        // Only the status selection and the transaction date are added here; the date is formatted
        // with birtDateFrom, and the product category only selects the report.
        reportParameter.put("MANUAL_RECONCILE_STATUS", ManualReconcileUiUtils.stringFromListboxSelection(reconcileStatus));
        reportParameter.put("TRANSACTION_DATE", FormatterUtil.birtDateFrom(transactionDate.getValue()));
        return reportParameter;
    }

}
