/*
 * Configures the main dividend settlement window by naming, through UT resource keys, the composer
 * class for each step of the authorize-and-settle flow (per branch, per product, detail and
 * confirm) and the page path used for creation. Its startup arguments open the per-product
 * composer first.
 */
package draritor.avantrade.ut.web.dividendExRedemp.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class MainWinDividendSettlement extends AbstractMainWindowAuthorizeAndSettle {
	private static final long serialVersionUID = 71812398L;
	
	@Override
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer", initiateperProductComposer());
		return args;
	}
	
	@Override
	protected String initiatePerBranchComposer() {
		return ResourceHelper.getUtResource("class.DividendExRedempBranchComposer");
	}

	@Override
	protected String initiatedetailComposer() {
		return ResourceHelper.getUtResource("class.DividendExRedempDividendDetailComposer");
	}

	@Override
	protected String initiateperProductComposer(){
		return ResourceHelper.getUtResource("class.DividendExRedempGetPerProductComposer");
	}
	
	@Override
	protected String initiateCreateZul(){
		return ResourceHelper.getUtResource("zul.winDividendPerProduct");
	}
	
	@Override
	protected String initiatePerConfirmComposer(){
		return ResourceHelper.getUtResource("class.DividendExRedempConfirmComposer");
	}
	
}
