/*
 * Supplies the approval main window with its page path, read from the foundation resources under
 * key zul.foundationCustomerCorporateApproval through ResourceHelper.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCustomerCorporateApproval extends AbstractMainWindowApproval{

	private static final long serialVersionUID = -8569717103572427609L;

	@Override
	protected String initiateCreateZul() {
		return
				ResourceHelper.getFoundationResource("zul.foundationCustomerCorporateApproval");
	}
}
