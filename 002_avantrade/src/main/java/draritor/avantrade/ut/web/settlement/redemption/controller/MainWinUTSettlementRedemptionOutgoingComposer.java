/*
 * Configures the outgoing redemption settlement authorization window with its page and the
 * redemption per-product and detail composer names, all read from UT resource keys. The
 * sub-detail, sub-per-product and both confirm hooks return null instead.
 */
package draritor.avantrade.ut.web.settlement.redemption.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTSettlementRedemptionOutgoingComposer extends AbstractMainWindowSettlementAuthorization
{
    private static final long serialVersionUID = -2794161887043955985L;

	@Override
	protected String initiateSubDetailComposer() 
	{
		// Null is returned here and from the other sub and confirm hooks, so only the redemption
		// per-product and detail settings are given.
		return null;
	}

	@Override
	protected String initiateSubPerProductComposer() 
	{
		return null;
	}

	@Override
	protected String initiateCreateZul() 
	{
		return ResourceHelper.getUtResource("zul.utSettlementRedemptionOutgoing");
	}

	@Override
	protected String initiateRedPerProductComposer() 
	{
		return ResourceHelper.getUtResource("class.UTSettlementRedemptionOutgoingProductComposer");
	}

	@Override
	protected String initiateRedPerConfirmComposer() 
	{
		return null;
	}

	@Override
	protected String initiateRedDetailComposer()
	{
		return ResourceHelper.getUtResource("class.UTSettlementRedemptionOutgoingDetailComposer");
	}

	@Override
	protected String initiateSubPerConfirmComposer() 
	{
		return null;
	}
    
}
