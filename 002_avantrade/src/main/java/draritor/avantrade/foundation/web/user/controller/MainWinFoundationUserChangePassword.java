/*
 * Main window for the change-password page; it names its page through ResourceHelper's
 * zul.foundationUserChangePassword key and holds a window reference for other code to set and
 * read.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

public class MainWinFoundationUserChangePassword extends AbstractMainWindow {

	private static final long serialVersionUID = 1L;

	public Window getWinChangePassword() {
		return winChangePassword;
	}

	public void setWinChangePassword(Window winChangePassword) {
		this.winChangePassword = winChangePassword;
	}

	/**
	 * Starts as null, and only the setter changes it.
	 */
	private Window winChangePassword = null;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper
				.getFoundationResource("zul.foundationUserChangePassword"); //$NON-NLS-1$
	}
}
