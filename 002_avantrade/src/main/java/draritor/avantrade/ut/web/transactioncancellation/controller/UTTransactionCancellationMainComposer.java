/*
 * Configures the main window from which transaction cancellations are searched and started. Its
 * initial page is the cancellation search page, and it supplies null for the redemption,
 * subscription and switching confirmation composers.
 */
package draritor.avantrade.ut.web.transactioncancellation.controller;

import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

public class UTTransactionCancellationMainComposer extends AbstractMainWindowTransaction {
    private static final long serialVersionUID = 1L;
    Window winUTTransactionCancellationMain;

    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getUtResource("zul.utTransactionCancellationSearch");
    }

    @Override
    protected String initiateRedConfirmComposer() {
        // This flow returns null for every per-type confirmation composer; the detail composer
        // navigates straight to the cancellation confirmation page.
        return null;
    }

    @Override
    protected String initiateSubConfirmComposer() {
        return null;
    }

    @Override
    protected String initiateSwiConfirmComposer() {
        return null;
    }

}
