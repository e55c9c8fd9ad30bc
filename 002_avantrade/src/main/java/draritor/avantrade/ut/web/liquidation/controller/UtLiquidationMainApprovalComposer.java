package draritor.avantrade.ut.web.liquidation.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * The controller class for the Main Approval Window of UT Product Liquidation Approval 
 */
public class UtLiquidationMainApprovalComposer extends AbstractMainWindowApproval {
	
	private static final long serialVersionUID = 520226246228287094L;

	/** Default constructor */
	public UtLiquidationMainApprovalComposer() {
	}
	
	/**
	 * Page loaded into this main window. The detail composer also passes it as "zul" to the notify
	 * page.
	 */
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.LiquidationApproval");
	}
}
