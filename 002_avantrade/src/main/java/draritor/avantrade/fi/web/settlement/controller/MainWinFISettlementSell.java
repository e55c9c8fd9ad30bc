/*
 * Gives the base main window the FI settlement page to create and, through getArgs, the sell
 * composer to apply to it; the buy window uses the same page with its own composer.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Main window of the FI sell settlement list: the page "zul.fiSettlement" with the list composer
 * "class.FISettlementSellComposer" (the settle confirm pages go back to the same pair).
 */
public class MainWinFISettlementSell extends AbstractMainWindowFIAuthorizeAndSettle {

	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		// A new map on each call, so entries added by one page never carry over to the next.
		args.put("composer", ResourceHelper.getFiResource("class.FISettlementSellComposer"));
		return args;
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiSettlement");
	}
}
