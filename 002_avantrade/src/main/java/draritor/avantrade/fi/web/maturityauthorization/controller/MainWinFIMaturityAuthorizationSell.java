/*
 * Sell variant of the authorize-and-settle main window: its create ZUL is the shared maturity
 * authorization page, and getArgs supplies the sell list composer class and the sell type label.
 */
package draritor.avantrade.fi.web.maturityauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;

public class MainWinFIMaturityAuthorizationSell extends AbstractMainWindowFIAuthorizeAndSettle {
	
	private static final long serialVersionUID = -5430761820317009395L;
	
	/**
	 * Has the same keys as the buy main window; the composer entry points to
	 * FIMaturityAuthorizationSellComposer, the list composer that registers itself as this
	 * window's parent window.
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer",
				ResourceHelper.getFiResource("class.FIMaturityAuthorizationSellComposer"));
		args.put("type", CommonFns.getLabel("lbl.fi.maturityauthorization.sell"));
		
		return args;
	}
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiMaturityAuthorization");
	}
	
}
