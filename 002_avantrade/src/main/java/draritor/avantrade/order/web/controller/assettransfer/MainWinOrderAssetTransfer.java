/*
 * Main search window for asset-transfer orders. Create opens the investment-account search page,
 * and it supplies no edit or delete confirmation composer, returning null for both.
 */
package draritor.avantrade.order.web.controller.assettransfer;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinOrderAssetTransfer extends AbstractMainWindowSearch {
    private static final long serialVersionUID = 1732217979281497611L;

    protected String initiateCreateZul() {
        return ResourceHelper.getOrderResource("zul.searchInvestmentAccount");
    }

    protected String initiateConfirmEditComposer() {
        return null;
    }

    protected String initiateConfirmDeleteComposer() {
        return null;
    }

}
