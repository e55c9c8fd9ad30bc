/*
 * Main window for creating banks. It reads both the create page and the confirm composer class
 * name directly from the "foundation" resource bundle.
 */
package draritor.avantrade.foundation.web.bank.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;

import java.util.ResourceBundle;

public class MainWinBankCreate extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 1L;
	private static final String FOUNDATION = "foundation";
	
	@Override
	protected String initiateConfirmComposer() {
		return ResourceBundle.getBundle(FOUNDATION).getString("class.BankCreateConfirmComposer");
	}
	
	@Override
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(FOUNDATION).getString("zul.bankCreate");
	}
	
}
