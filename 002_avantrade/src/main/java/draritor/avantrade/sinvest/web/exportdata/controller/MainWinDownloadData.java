package draritor.avantrade.sinvest.web.exportdata.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;

/**
 * Create-style main window for downloading data. Both the confirm composer class and the create
 * page are looked up by key in Sinvest resources.
 */
public class MainWinDownloadData extends AbstractMainWindowCreate{

	private static final long serialVersionUID = -1507578965347235595L;
	
	/**
	 * initiate confirm composer class path
	 * @return string value of confirm composer class path
	 */
	protected String initiateConfirmComposer() {
		return SinvestResourceHelper.getSinvestResource("class.SinvestDownloadDataComposer");
	}

	/**
	 * initiate create zul path
	 * @return string value of zul path
	 */
	protected String initiateCreateZul() {
		return SinvestResourceHelper.getSinvestResource("zul.downloadData");
	}

}
