/*
 * Parent window for creating a mass switch. Its only supplied setting is the create page path; the
 * subscription, redemption and switching confirm hooks return null.
 */
package draritor.avantrade.ut.web.mass.switching.controller;

import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.util.ResourceHelper;

public class UTMassSwitchingMainCreateComposer extends AbstractMainWindowTransaction{
	private static final long serialVersionUID = 1L;
	
	@Override
	protected String initiateSubConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateRedConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateSwiConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.MassSwitchingCreate");
	}
	
}
