/*
 * Supplies the bond issuer approval page to the generic approval window by resolving a key from
 * the fi resources.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIBondIssuerApproval extends AbstractMainWindowApproval{

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiBondIssuerApproval");
	}

}
