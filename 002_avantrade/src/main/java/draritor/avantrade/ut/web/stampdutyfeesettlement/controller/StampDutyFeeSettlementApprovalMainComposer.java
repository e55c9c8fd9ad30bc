/*
 * Gives the main authorize-and-settle window its settings for each step of the stamp duty fee
 * settlement approval. Each setting is read from the "ut" resource bundle: the per-date page zul
 * and the per-date, per-detail and confirm composer class names.
 */
package draritor.avantrade.ut.web.stampdutyfeesettlement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;

import java.util.ResourceBundle;

public class StampDutyFeeSettlementApprovalMainComposer extends AbstractMainWindowAuthorizeAndSettle{	
	private static final long serialVersionUID = 1L;
	private static final String UT = "ut";
	
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(UT).getString("zul.utStampDutyFeeSettlementApprovalPerDate");
	}
	
	protected String initiatePerBranchComposer() {
	  return ResourceBundle.getBundle(UT).getString("class.StampDutyFeeSettlementApprovalPerDate");
	 }
	
	protected String initiatedetailComposer() {
		return ResourceBundle.getBundle(UT).getString("class.StampDutyFeeSettlementApprovalPerDetail");
	}

	protected String initiateperProductComposer() {
		// Returns an empty string instead of reading a bundle key, so no per-product entry is
		// looked up.
		return "";
	}

	protected String initiatePerConfirmComposer() {
		return ResourceBundle.getBundle(UT).getString("class.StampDutyFeeSettlementApprovalConfirm");
	}
}
