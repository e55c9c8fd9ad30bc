/*
 * Main window for the user search page, a window of the kind that the reset and view dialogs cast
 * their parent to. It names the search page and the composer classes that confirm edits and
 * deletes, each resolved through ResourceHelper from a foundation resource key.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * {@code MainWinFoundationUserSearch} adalah main composer halaman cari User
 * 
 */
public class MainWinFoundationUserSearch extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateConfirmDeleteComposer() {
		return ResourceHelper
				.getFoundationResource("class.FoundationUserDeleteConfirmComposer"); //$NON-NLS-1$
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceHelper
				.getFoundationResource("class.FoundationUserEditConfirmComposer"); //$NON-NLS-1$
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper
				.getFoundationResource("zul.foundationUserSearch"); //$NON-NLS-1$
	}
}
