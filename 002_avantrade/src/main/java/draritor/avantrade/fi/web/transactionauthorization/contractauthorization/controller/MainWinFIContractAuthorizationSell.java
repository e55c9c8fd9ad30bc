/*
 * Main window for sell contract authorization, matching the buy window except that getArgs names
 * the sell composer resource and the sell type label.
 */
package draritor.avantrade.fi.web.transactionauthorization.contractauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;

public class MainWinFIContractAuthorizationSell extends
		AbstractMainWindowFIAuthorizeAndSettle {

	private static final long serialVersionUID = -5430761820317009395L;

	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer", ResourceHelper.getFiResource("class.FIContractAuthorizationSellComposer"));
		args.put("type", CommonFns.getLabel("lbl.fi.contractauthorization.sell"));
		return args;
	}

	/**
	 * Returns the same zul.fiContractAuthorization resource as the buy window, so buy and sell
	 * share one start page.
	 */
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiContractAuthorization");
	}

}
