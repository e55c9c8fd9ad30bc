/*
 * Main window for buy contract authorization. getArgs gives a fresh two-entry map naming the buy
 * composer resource and the buy type label, and initiateCreateZul gives the path of the start
 * page.
 */
package draritor.avantrade.fi.web.transactionauthorization.contractauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;

public class MainWinFIContractAuthorizationBuy extends
		AbstractMainWindowFIAuthorizeAndSettle {
	
	private static final long serialVersionUID = -5430761820317009395L;

	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer", ResourceHelper.getFiResource("class.FIContractAuthorizationBuyComposer"));
		args.put("type", CommonFns.getLabel("lbl.fi.contractauthorization.buy"));
		return args;
	}

	/**
	 * This is the same page the sell window returns; the composer and type args are what make this
	 * window the buy variant.
	 */
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiContractAuthorization");
	}

}
