/*
 * Configures the main window for approving transaction cancellations. It gives the
 * authorise-transaction base class the resource keys for its page and for its per-product, detail
 * and confirmation composer class names, all resolved through ResourceHelper's unit-trust
 * resources.
 */
package draritor.avantrade.ut.web.transactioncancellation.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeTransaction;
import draritor.avantrade.common.util.ResourceHelper;

public class UTTransactionCancellationMainApprovalComposer extends
        AbstractMainWindowAuthorizeTransaction {

    private static final long serialVersionUID = 1L;

    @Override
    protected String initiateCreateZul() {
        // Page first shown inside this main window.
        return ResourceHelper.getUtResource("zul.utTransactionCancellationApproval");
    }

    @Override
    protected String initiateperProductComposer() {
        return ResourceHelper.getUtResource("class.UTTransactionCancellationApprovalComposer");
    }

    @Override
    protected String initiatedetailComposer() {
        return ResourceHelper.getUtResource("class.UTTransactionCancellationApprovalDetailComposer");
    }

    @Override
    protected String initiatePerConfirmComposer() {
        return ResourceHelper
                .getUtResource("class.UTTransactionCancellationApprovalConfirmationComposer");
    }

}
