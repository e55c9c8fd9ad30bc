/*
 * Main window for the outgoing user list; it is built on the same approval base as the approval
 * page but names its own page, from the zul.foundationUserOutGoing key.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * {@code MainWinFoundationUserOutGoing} adalah main composer halaman out going
 * User
 * 
 */
public class MainWinFoundationUserOutGoing extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper
				.getFoundationResource("zul.foundationUserOutGoing"); //$NON-NLS-1$
	}
}
