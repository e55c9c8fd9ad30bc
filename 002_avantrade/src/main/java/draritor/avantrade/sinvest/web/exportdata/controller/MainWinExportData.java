package draritor.avantrade.sinvest.web.exportdata.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;

/**
 * Create-style main window for exporting data. Both the confirm composer class and the create page
 * are looked up by key in Sinvest resources.
 */
public class MainWinExportData extends AbstractMainWindowCreate{

	private static final long serialVersionUID = -8676559242071137692L;

	/**
	 * initiate confirm composer class path
	 * @return string value of confirm composer class path
	 */
	protected String initiateConfirmComposer() {
		return SinvestResourceHelper.getSinvestResource("class.SinvestExportDataCreateConfirmComposer");
	}

	/**
	 * initiate create zul path
	 * @return string value of zul path
	 */
	protected String initiateCreateZul() {		
		return SinvestResourceHelper.getSinvestResource("zul.exportData");
	}

}
