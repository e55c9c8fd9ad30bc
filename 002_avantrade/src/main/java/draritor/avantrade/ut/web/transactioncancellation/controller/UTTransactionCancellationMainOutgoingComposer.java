/*
 * Configures the main window that lists the current user's outgoing cancellation requests by
 * giving the approval base class the resource key of the outgoing list page.
 */
package draritor.avantrade.ut.web.transactioncancellation.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

public class UTTransactionCancellationMainOutgoingComposer extends AbstractMainWindowApproval {
    private static final long serialVersionUID = 1L;
    Window winUTTransactionCancellationMainOutgoing;

    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getUtResource("zul.utTransactionCancellationOutgoing");
    }
}
