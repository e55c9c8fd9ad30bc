/*
 * Uses the same approval base class as the approval window but returns the lead customer outgoing
 * page, resolved by key through ResourceHelper's foundation resources.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFundationLeadCustomerOutgoing extends AbstractMainWindowApproval {
    private static final long serialVersionUID = 67630751925036348L;

    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getFoundationResource("zul.foundationLeadCustomerOutgoing");
    }
}
