/*
 * Configures the main window for special-fee subscription authorization by returning resource keys
 * from the UT bundle for its per-product, detail and confirm composers and for the create page.
 * Only the per-branch composer is null. getArgs hands the per-product composer class to child
 * windows under the key "composer".
 */
package draritor.avantrade.ut.web.specialfeetransactionautorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class MainWinUTSpecialFeeTransactionAutorizationSubscriptionComposer extends AbstractMainWindowAuthorizeAndSettle{

	private static final long serialVersionUID = 3170824912801279436L;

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
		return ResourceHelper.getUtResource("class.UTSpecialFeeTransactionAutorizationSubscriptionConfirmComposer");
	}

	@Override
	protected String initiatedetailComposer()
	{
		return ResourceHelper.getUtResource("class.UTSpecialFeeTransactionAutorizationSubscriptionDetailComposer");
	}

	@Override
	protected String initiateperProductComposer()
	{
		return ResourceHelper.getUtResource("class.UTSpecialFeeTransactionAutorizationSubscriptionComposer");
	}

	@Override
	protected String initiateCreateZul()
	{
		return ResourceHelper.getUtResource("zul.utSpecialFeeTransactionAutorizationSubscription");
	}

}
