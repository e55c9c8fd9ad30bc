/*
 * Drives the detail step for a buy contract awaiting authorization. On compose it registers its
 * window with the FI authorize-and-settle parent as the detail window, which both buy confirm
 * composers return to on Back. Its own Back returns to the list window the parent holds. Booked
 * and Reject open the same confirm page, zul.fiContractAuthorizationConfirm, and differ only in
 * the argument map: the title label and the composer resource key decide which confirm composer
 * runs that page.
 */
package draritor.avantrade.fi.web.transactionauthorization.contractauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FIContractAuthorizationBuyDetailComposer extends CommonComposer{
	private static final long serialVersionUID = 1891332408291498173L;
	private Window winFIContractAuthorizationBuyDetail;
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIContractAuthorizationBuyDetail.getParent();
		parent.setWinDetail(winFIContractAuthorizationBuyDetail);
	}
	
	//back button is pushed
	public void onClick$btnBack(Event event) {
		backTo(parent.getWinParent(), winFIContractAuthorizationBuyDetail);
	}
	
	public boolean doBooked() {
		return true;
	}
	
	public boolean doReject() {
		return true;
	}
	
	/**
	 * Builds the argument map for the booked confirmation. The title comes from the bookedconfirm
	 * label, and composer holds the resource entry for
	 * FIContractAuthorizationBuyBookedConfirmComposer. Each of the 24 lbl keys that follow gets
	 * the same literal text, whichever contract was opened.
	 */
	public Map<String, Object> getBookedArgs() {
		Map<String, Object> args = new HashMap<>();
		args.put("title", CommonFns.getLabel("lbl.fi.contractauthorization.buy.bookedconfirm"));
		args.put("composer", ResourceHelper.getFiResource("class.FIContractAuthorizationBuyBookedConfirmComposer"));
		
		args.put("lblNormalPrice", "<Taken From Db>");
		args.put("lblCustomerPrice", "<Taken From Db>");
		args.put("lblInventoryWhenTransaction", "<Taken From Db>");
		args.put("lblBookingNo", "<Taken From Db>");
		args.put("lblSecurityCode", "<Taken From Db>");
		args.put("lblSecurityName", "<Taken From Db>");
		args.put("lblCurrency", "<Taken From Db>");
		args.put("lblCounterParty", "<Taken From Db>");
		args.put("lblIssuedDate", "<Taken From Db>");
		args.put("lblMaturityDate", "<Taken From Db>");
		args.put("lblLastCouponDate", "<Taken From Db>");
		args.put("lblNextCouponDate", "<Taken From Db>");
		args.put("lblCouponRate", "<Taken From Db>");
		args.put("lblBasisType", "<Taken From Db>");
		args.put("lblTradeDate", "<Taken From Db>");
		args.put("lblSettlementDate", "<Taken From Db>");
		args.put("lblFaceValue", "<Taken From Db>");
		args.put("lblProceedCleanPrice", "<Taken From Db>");
		args.put("lblAccruedInterest", "<Taken From Db>");
		args.put("lblAccruedDays", "<Taken From Db>");
		args.put("lblSubscriptionFee", "<Taken From Db>");
		args.put("lblTotalProceed", "<Taken From Db>");
		args.put("lblYtm", "<Taken From Db>");
		args.put("lblSourceOfFund", "<Taken From Db>");
		
		return args;
	}
	
	/**
	 * Mirrors getBookedArgs with the same 24 lbl keys and values. Only title (the rejectconfirm
	 * label) and composer (the reject confirm composer's resource entry) differ, so a key added to
	 * one map belongs in the other to keep both confirm screens showing the same fields.
	 */
	public Map<String, Object> getRejectArgs() {
		Map<String, Object> args = new HashMap<>();
		args.put("title", CommonFns.getLabel("lbl.fi.contractauthorization.buy.rejectconfirm"));
		args.put("composer", ResourceHelper.getFiResource("class.FIContractAuthorizationBuyRejectConfirmComposer"));
		
		args.put("lblNormalPrice", "<Taken From Db>");
		args.put("lblCustomerPrice", "<Taken From Db>");
		args.put("lblInventoryWhenTransaction", "<Taken From Db>");
		args.put("lblBookingNo", "<Taken From Db>");
		args.put("lblSecurityCode", "<Taken From Db>");
		args.put("lblSecurityName", "<Taken From Db>");
		args.put("lblCurrency", "<Taken From Db>");
		args.put("lblCounterParty", "<Taken From Db>");
		args.put("lblIssuedDate", "<Taken From Db>");
		args.put("lblMaturityDate", "<Taken From Db>");
		args.put("lblLastCouponDate", "<Taken From Db>");
		args.put("lblNextCouponDate", "<Taken From Db>");
		args.put("lblCouponRate", "<Taken From Db>");
		args.put("lblBasisType", "<Taken From Db>");
		args.put("lblTradeDate", "<Taken From Db>");
		args.put("lblSettlementDate", "<Taken From Db>");
		args.put("lblFaceValue", "<Taken From Db>");
		args.put("lblProceedCleanPrice", "<Taken From Db>");
		args.put("lblAccruedInterest", "<Taken From Db>");
		args.put("lblAccruedDays", "<Taken From Db>");
		args.put("lblSubscriptionFee", "<Taken From Db>");
		args.put("lblTotalProceed", "<Taken From Db>");
		args.put("lblYtm", "<Taken From Db>");
		args.put("lblSourceOfFund", "<Taken From Db>");
		
		return args;
	}
	
	public void onClick$btnBooked(Event event) {
		// Navigates away from the detail window; the confirm composer later returns here through
		// parent.getWinDetail().
		navigateTo(ResourceHelper.getFiResource("zul.fiContractAuthorizationConfirm"), getBookedArgs(), winFIContractAuthorizationBuyDetail);
	}
	
	public void onClick$btnReject(Event event) {
		// Opens the same page as the booked path; getRejectArgs switches the confirm page's title
		// and composer.
		navigateTo(ResourceHelper.getFiResource("zul.fiContractAuthorizationConfirm"), getRejectArgs(), winFIContractAuthorizationBuyDetail);
	}
}
