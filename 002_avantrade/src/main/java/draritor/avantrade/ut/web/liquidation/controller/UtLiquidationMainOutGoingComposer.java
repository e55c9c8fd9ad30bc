package draritor.avantrade.ut.web.liquidation.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * The controller class for the Main OutGoing Window of UT Product Liquidation Approval 
 */
public class UtLiquidationMainOutGoingComposer extends AbstractMainWindowApproval {
	
	/** Default constructor */
	public UtLiquidationMainOutGoingComposer() {
	}
	
	/**
	 * Page loaded into this main window for requests the user submitted.
	 */
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.LiquidationOutGoing");
	}
}
