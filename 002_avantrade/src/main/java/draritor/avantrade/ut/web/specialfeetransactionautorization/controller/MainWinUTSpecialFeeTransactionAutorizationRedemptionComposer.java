/*
 * Configures the main window for special-fee redemption authorization by returning resource keys
 * from the UT bundle for its detail composer, per-product composer and create page. The per-branch
 * and per-confirm composers are null. getArgs passes the per-product composer class under the key
 * "composer", which a child window can use.
 */
package draritor.avantrade.ut.web.specialfeetransactionautorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class MainWinUTSpecialFeeTransactionAutorizationRedemptionComposer extends AbstractMainWindowAuthorizeAndSettle
{
	private static final long serialVersionUID = 5281334568850162192L;
	
	public Map<String, Object> getArgs()
	{
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer", initiateperProductComposer());
		return args;
	}

	@Override
	protected String initiatePerBranchComposer()
	{
		return null;
	}

	@Override
	protected String initiatePerConfirmComposer()
	{
		return null;
	}

	@Override
	protected String initiatedetailComposer()
	{
		return ResourceHelper.getUtResource("class.UTSpecialFeeTransactionAutorizationRedemptionDetailComposer");
	}

	@Override
	protected String initiateperProductComposer()
	{
		return ResourceHelper.getUtResource("class.UTSpecialFeeTransactionAutorizationRedemptionComposer");
	}

	@Override
	protected String initiateCreateZul()
	{
		return ResourceHelper.getUtResource("zul.utSpecialFeeTransactionAutorizationRedemption");
	}
}
