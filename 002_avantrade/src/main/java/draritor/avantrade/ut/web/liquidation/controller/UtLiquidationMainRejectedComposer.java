/*
 * Supplies the rejected-window base class with the resource path of the UT liquidation rejected
 * page through initiateCreateZul.
 */
package draritor.avantrade.ut.web.liquidation.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class UtLiquidationMainRejectedComposer extends AbstractMainWindowRejected {

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.LiquidationRejected");
	}
}
