/*
 * Main window for sell coupon authorization. getArgs names FICouponAuthorizationSellComposer's
 * class resource and the sell type label. That composer casts its window's parent to
 * AbstractMainWindowFIAuthorizeAndSettle, which this class is, and registers its list, detail and
 * confirm windows here.
 */
package draritor.avantrade.fi.web.couponauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;

public class MainWinFICouponAuthorizationSell extends AbstractMainWindowFIAuthorizeAndSettle {

	private static final long serialVersionUID = -5430761820317009395L;
	
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer", ResourceHelper.getFiResource("class.FICouponAuthorizationSellComposer"));
		args.put("type", CommonFns.getLabel("lbl.fi.couponauthorization.sell"));
		return args;
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiCouponAuthorization");
	}

}
