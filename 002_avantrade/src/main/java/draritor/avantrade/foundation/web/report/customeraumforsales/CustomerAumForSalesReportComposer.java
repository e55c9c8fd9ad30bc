/*
 * Runs the customer AUM for sales report screen. A search button opens the shared branch code
 * lookup with this composer as its caller. The lookup hands the chosen Branch back through
 * doAfterSelectBranch, which copies its code into txtBranchCode. The report date defaults to today
 * without time and alone decides whether a report name is given; CIF or SID and branch code are
 * optional filters.
 */
package draritor.avantrade.foundation.web.report.customeraumforsales;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.web.customer.controller.FoundationSearchBranchCodeCallerInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Div;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class CustomerAumForSalesReportComposer extends CommonReportComposer implements FoundationSearchBranchCodeCallerInterface {

    private Window winCustomerAumForSalesReport;
    private Div divCustomerAumForSalesReport;
    private Textbox txtBranchCode;
    private Textbox txtCifOrSid;
    private DateboxRefined dtbDate;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    private static final Logger logger = LogManager.getLogger(CustomerAumForSalesReportComposer.class);

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        dtbDate.setFormat(FormatterUtil.getDateFormat());
        dtbDate.setValue(DateUtil.getDateOnly(new Date()));
    }

    public void onClick$btnSearchBranchCode(Event e) {
        final Map<String, Object> args = new HashMap<String, Object>();
        // An empty Branch goes to the lookup together with the args map naming this composer as
        // caller, which is how the lookup can reach doAfterSelectBranch.
        final Branch branch = new Branch();
        args.put("caller", this);
        Search.searchBranchCode(divCustomerAumForSalesReport, args, branch);
    }

    /**
     * Set branch data to component
     * 
     * @param branch
     */
    @Override
    public void doAfterSelectBranch(final Branch branch) {
        // A branch without an id is ignored, leaving whatever code was already in the box.
        if (branch.getBranchId() != null) {
            txtBranchCode.setValue(branch.getBranchCode());
        }
    }

    /**
     * get report name
     */
    public String getReportName() {
        if (dtbDate.getValue() != null ) {
            return ResourceHelper.getFoundationResource("report.customer_aum_for_sales");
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
        // Empty boxes are left out of the map, so the report receives no key for them rather than
        // an empty string.
        if (!txtCifOrSid.getValue().isEmpty()) {
            param.put("p_cif_or_sid", txtCifOrSid.getValue());
        }
        if (dtbDate.getValue() != null) {
            // Formatted as a four-digit year, month and day joined by hyphens, whatever display
            // format the picker uses.
            param.put("p_date", sdf.format(dtbDate.getValue()));
        }
        // The box text is sent as it stands, whether the branch lookup filled it or not.
        if (!txtBranchCode.getValue().isEmpty()) {
            param.put("p_branch_code", txtBranchCode.getValue());
        }
        return param;
    }

}
