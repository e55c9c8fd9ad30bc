/*
 * Main window for rejected adjustments; the only hook it overrides names the AdjustmentRejected
 * page as the first page to create.
 */
package draritor.avantrade.ut.web.adjustment.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class AdjustmentMainRejectedComposer extends AbstractMainWindowRejected{

	private static final long serialVersionUID = 1L;
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.AdjustmentRejected");
	}
	                             
}
