/*
 * Supplies the rejected-list page for bond issuers by resolving the "zul.fiBondIssuerRejected" key
 * from the fi resources.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinBondIssuerRejected extends AbstractMainWindowRejected {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiBondIssuerRejected");	
	}

}
