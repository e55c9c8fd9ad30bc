/*
 * Main window for buy coupon authorization. It starts on the same coupon-authorization zul as
 * MainWinFICouponAuthorizationSell. getArgs differs from the sell window only in giving the buy
 * composer's class resource and the buy type label.
 */
package draritor.avantrade.fi.web.couponauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;

public class MainWinFICouponAuthorizationBuy extends AbstractMainWindowFIAuthorizeAndSettle {

	private static final long serialVersionUID = -5430761820317009395L;
	
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer", ResourceHelper.getFiResource("class.FICouponAuthorizationBuyComposer"));
		args.put("type", CommonFns.getLabel("lbl.fi.couponauthorization.buy"));
		return args;
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiCouponAuthorization");
	}

}
