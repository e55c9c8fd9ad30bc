/*
 * Drives the detail step of the sell contract authorization flow. After composition it registers
 * its window with the enclosing main window, so later pages can return to it. The Booked and
 * Reject buttons both open the shared confirm page. Each passes a map whose title and composer
 * entries decide which confirm composer runs, plus the same 24 label entries. Back returns to the
 * main window's stored parent window.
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

public class FIContractAuthorizationSellDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1891332408291498173L;
	
	private Window winFIContractAuthorizationSellDetail;
	/**
	 * The enclosing main window, set in doAfterCompose; every button handler reads it, so none of
	 * them may run before composition finishes.
	 */
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	
	@SuppressWarnings("unused")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// This must come first, because winFIContractAuthorizationSellDetail is read on the next
		// line and is not assigned anywhere else in this class.
		super.doAfterCompose(comp);
		// The window's parent has to be an AbstractMainWindowFIAuthorizeAndSettle, or this cast
		// throws ClassCastException and composition fails.
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIContractAuthorizationSellDetail.getParent();
		// Registering here is what lets a confirm composer's Back button come back to this window
		// through parent.getWinDetail().
		parent.setWinDetail(winFIContractAuthorizationSellDetail);
	}
	
	public boolean doBooked(){
		return true;
	}
	
	public boolean doReject(){
		return true;
	}
	
	public void onClick$btnBack(Event event){
		// Hands backTo the main window's stored parent window as the target and this detail window
		// as the one being left.
		backTo(parent.getWinParent(), winFIContractAuthorizationSellDetail);
	}
		
	/**
	 * Builds a new map on each call with 26 entries. Title and composer select the booked confirm
	 * label and the booked confirm composer resource. The 24 lbl entries are each set to the same
	 * literal text.
	 */
	public Map<String, Object> getBookedArgs(){
		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("title", CommonFns.getLabel("lbl.fi.contractauthorization.sell.bookedconfirm"));
		args.put("composer", ResourceHelper.getFiResource("class.FIContractAuthorizationSellBookedConfirmComposer"));
		
		args.put("lblNormalPrice","<Taken From Db>");
		args.put("lblCustomerPrice", "<Taken From Db>");
		args.put("lblInventoryWhenTransaction","<Taken From Db>");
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
	 * Holds the same 24 lbl entries as getBookedArgs; only title and composer differ, naming the
	 * reject confirm label and the reject confirm composer resource.
	 */
	public Map<String, Object> getRejectArgs(){
		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("title", CommonFns.getLabel("lbl.fi.contractauthorization.sell.rejectconfirm"));
		args.put("composer", ResourceHelper.getFiResource("class.FIContractAuthorizationSellRejectConfirmComposer"));
		
		args.put("lblNormalPrice","<Taken From Db>");
		args.put("lblCustomerPrice", "<Taken From Db>");
		args.put("lblInventoryWhenTransaction","<Taken From Db>");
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
	
	public void onClick$btnBooked(Event event){
		// Booked and Reject both open zul.fiContractAuthorizationConfirm, so the args map, and
		// within it the title and composer entries, is the only difference between the two
		// navigations.
		navigateTo(ResourceHelper.getFiResource("zul.fiContractAuthorizationConfirm"), this.getBookedArgs(), this.winFIContractAuthorizationSellDetail);
	}
	
	public void onClick$btnReject(Event event){
		navigateTo(ResourceHelper.getFiResource("zul.fiContractAuthorizationConfirm"), this.getRejectArgs(), this.winFIContractAuthorizationSellDetail);
	}

}
