/*
 * Supplies the rejected main window with its page path, read from the foundation resources under
 * key zul.foundationCustomerCorporateRejected through ResourceHelper.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCustomerCorporateRejected extends AbstractMainWindowRejected{

	private static final long serialVersionUID = -8057887807525483404L;

	@Override
	protected String initiateCreateZul() {
		return 
				ResourceHelper.getFoundationResource("zul.foundationCustomerCorporateRejected");
	}

}
