/*
 * Main window for the user approval page; its only addition to AbstractMainWindowApproval is the
 * page it names, resolved through ResourceHelper from the zul.foundationUserApproval key.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * {@code MainWinFoundationUserApproval} adalah main composer halaman approval
 * User
 * 
 */
public class MainWinFoundationUserApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper
				.getFoundationResource("zul.foundationUserApproval"); //$NON-NLS-1$
	}
}
