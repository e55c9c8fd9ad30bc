/*
 * Main window for the rejected users page; beyond AbstractMainWindowRejected it adds only its page
 * name, resolved from the zul.foundationUserRejected key.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * {@code MainWinFoundationUserRejected} adalah main composer halaman Rejected
 * User
 * 
 */
public class MainWinFoundationUserRejected extends AbstractMainWindowRejected {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper
				.getFoundationResource("zul.foundationUserRejected"); //$NON-NLS-1$
	}
}
