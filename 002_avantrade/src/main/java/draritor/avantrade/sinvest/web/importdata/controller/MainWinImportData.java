/*
 * Supplies AbstractMainWindowCreate with two Sinvest resource values: the create page, looked up
 * under zul.importData, and a confirm composer class name, looked up under
 * class.SinvestImportDataSearchConfirmComposer.
 */
package draritor.avantrade.sinvest.web.importdata.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;

public class MainWinImportData extends AbstractMainWindowCreate{

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return SinvestResourceHelper.getSinvestResource("zul.importData");
	}

	@Override
	protected String initiateConfirmComposer() {
		return SinvestResourceHelper.getSinvestResource("class.SinvestImportDataSearchConfirmComposer");
	}

}
