/*
 * Sets up the outgoing stamp duty fee settlement flow for its parent main-window class by
 * returning resource keys. The product step and the start page both use the per-date screen, and
 * the detail step uses the detail screen.
 */
package draritor.avantrade.ut.web.stampdutyfeesettlement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

public class StampDutyFeeSettlementOutgoingMainComposer extends AbstractMainWindowAuthorizeAndSettle {

	private static final long serialVersionUID = -8192017432883963555L;
	
	@Override
	protected String initiatePerBranchComposer() {
		// Returning null leaves this step without a composer; the per-date screen is used as the
		// product step instead.
		return null;
	}

	@Override
	protected String initiateperProductComposer() {
		return ResourceHelper.getUtResource("class.StampDutyFeeSettlementOutgoingPerDate");
	}

	@Override
	protected String initiatedetailComposer() {
		return ResourceHelper.getUtResource("class.StampDutyFeeSettlementOutgoingPerDetail");
	}

	@Override
	protected String initiatePerConfirmComposer() {
		return null;
	}
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utStampDutyFeeSettlementOutgoingPerDate");
	}

}
