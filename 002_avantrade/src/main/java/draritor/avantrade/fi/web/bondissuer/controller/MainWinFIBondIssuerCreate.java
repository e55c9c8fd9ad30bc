/*
 * Configures the generic create window for bond issuers with two values looked up in the fi
 * resources: the create page and the composer class used for the confirm step.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIBondIssuerCreate extends AbstractMainWindowCreate{

	private static final long serialVersionUID = -771036836348860941L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getFiResource("class.FIBondIssuerCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiBondIssuerCreate");	
	}

}
