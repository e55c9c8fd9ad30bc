/*
 * Gives the inherited create-style main window its cooling-off create page and confirm composer
 * class, both resolved by key through ResourceHelper.getUtResource.
 */
package draritor.avantrade.ut.web.transaction.coolingoff.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.Map;

public class MainWinUTCoolingOffComposer extends AbstractMainWindowCreate {
	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTCoolingOffConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utCoolingOffCreate");
	}

	/**
	 * Returns null rather than an empty map, so this hook supplies no extra arguments.
	 */
	@Override
	public Map<String, Object> getArgs() {
		return null;
	}

}
