/*
 * Directs the AbstractMainWindowApproval base to the lead customer approval page, whose path is
 * resolved by key through ResourceHelper's foundation resources.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFundationLeadCustomerApproval extends AbstractMainWindowApproval {
    private static final long serialVersionUID = -2935885031868398415L;

    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getFoundationResource("zul.foundationLeadCustomerApproval");
    }
}
