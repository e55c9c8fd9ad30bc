/*
 * Main window for the create-user page; it names both the create page and the class of the
 * confirmation composer, each resolved through ResourceHelper from a foundation resource key.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * {@code MainWinFoundationUserCreate} adalah main composer halaman tambah User
 * 
 */
public class MainWinFoundationUserCreate extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 1L;

	/**
	 * Resolves to the name of the confirmation composer class, not to a page.
	 */
	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper
				.getFoundationResource("class.FoundationUserCreateConfirmComposer"); //$NON-NLS-1$
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationUserCreate"); //$NON-NLS-1$
	}

}
