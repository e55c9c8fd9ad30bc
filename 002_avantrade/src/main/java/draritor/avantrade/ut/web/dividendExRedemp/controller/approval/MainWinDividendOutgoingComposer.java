/*
 * Configures the inherited settlement-authorization main window for outgoing dividend redemption.
 * It names the redemption detail and per-product composers and the create page from UT resources.
 * The redemption confirm hook and all subscription hooks return empty strings, and getArgs passes
 * the per-product composer name with the approval title label.
 */
package draritor.avantrade.ut.web.dividendExRedemp.controller.approval;

import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;

public class MainWinDividendOutgoingComposer extends AbstractMainWindowSettlementAuthorization  {
	private static final long serialVersionUID = 8512783173L;
	
	@Override
	protected String initiateRedDetailComposer() {
		return ResourceHelper.getUtResource("class.DividendExRedempOutgoingDividendDetail");
	}
	
	@Override
	protected String initiateRedPerConfirmComposer() {
		// This window defines no redemption confirm step, so the hook returns an empty string.
		return "";
	}
	
	@Override
	protected String initiateRedPerProductComposer() {
		return ResourceHelper.getUtResource("class.DividendExRedempOutgoingPerProductComposer");
	}
	
	@Override
	protected String initiateSubDetailComposer() {
		return "";
	}
	
	@Override
	protected String initiateSubPerConfirmComposer() {
		return "";
	}
	
	@Override
	protected String initiateSubPerProductComposer() {
		return "";
	}
	
	@Override
	protected String initiateCreateZul(){
		return ResourceHelper.getUtResource("zul.winDividendPerProduct");
	}

	@Override
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer", initiateRedPerProductComposer());
		args.put("title", CommonFns.getLabel("lbl.menu.backoffice.redemp.ex.title.approval"));
		return args;
	}
}
