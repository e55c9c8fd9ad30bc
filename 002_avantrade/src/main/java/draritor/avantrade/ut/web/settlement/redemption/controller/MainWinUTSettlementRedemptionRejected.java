/*
 * Names the page for the rejected redemption settlement window through a UT resource key; all
 * other behaviour comes from `AbstractMainWindowRejected`.
 */
package draritor.avantrade.ut.web.settlement.redemption.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTSettlementRedemptionRejected extends AbstractMainWindowRejected
{
	private static final long serialVersionUID = 3691226284353347469L;

	@Override
	protected String initiateCreateZul() 
	{
		return ResourceHelper.getUtResource("zul.utSettlementRedemptionRejected");
	}

}
