/*
 * Approval main window for unit trust balance reconciliation; its one override supplies the
 * approval page path, which child windows read back through getCreateZul.
 */
package draritor.avantrade.ut.web.balancereconciliation.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class UTBalanceReconciliationApprovalMainComposer extends
	AbstractMainWindowApproval {

    private static final long serialVersionUID = 1L;

    @Override
    protected String initiateCreateZul() {
	return ResourceHelper.getUtResource("zul.utBalanceReconciliationApproval");
    }

}
