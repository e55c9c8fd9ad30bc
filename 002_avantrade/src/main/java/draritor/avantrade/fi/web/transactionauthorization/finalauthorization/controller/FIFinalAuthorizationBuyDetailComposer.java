/*
 * Controls the detail window of a buy booking, which is reached from the buy list and leads to
 * either the authorize or the reject confirm window. doAfterCompose registers this window on the
 * enclosing AbstractMainWindowFIAuthorizeAndSettle with setWinDetail, so the confirm windows' Back
 * button can return here. Back here returns to the window the list registered with setWinParent.
 * Authorize and Reject both open the same confirm page. The argument maps they pass differ only in
 * the title and in the composer entry, which names the confirm composer resource to use.
 */
package draritor.avantrade.fi.web.transactionauthorization.finalauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FIFinalAuthorizationBuyDetailComposer extends CommonComposer{
	private static final long serialVersionUID = 1891332408291498173L;

	private Window winFIFinalAuthorizationBuyDetail;
	/**
	 * The enclosing main window, cast in doAfterCompose; it also holds the list and confirm
	 * windows that the sibling composers register.
	 */
	private AbstractMainWindowFIAuthorizeAndSettle parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIFinalAuthorizationBuyDetail
		.getParent();
		parent
		.setWinDetail(winFIFinalAuthorizationBuyDetail);
	}

	public void onClick$btnBack(Event event) {
		backTo(parent.getWinParent(), winFIFinalAuthorizationBuyDetail);
	}
	
	public boolean doAuthorize(){
		return true;
	}
	
	public boolean doReject(){
		return true;
	}

	/**
	 * Builds the map passed to the confirm page for authorizing: a localized title, the resource
	 * key for the buy authorize-confirm composer, and one entry per lbl* field shown on the
	 * confirm window. Each call builds a new map, so every navigation gets its own copy and
	 * changes to one never reach another.
	 */
	public Map<String, Object> getAuthorizeArgs(){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("title",CommonFns.getLabel("lbl.fi.finalauthorization.buy.authorizeconfirm"));
		args.put("composer",ResourceHelper.getFiResource("class.FIFinalAuthorizationBuyAuthorizeConfirmComposer"));
		
		args.put("lblNormalPrice","<Taken From Db>");
		args.put("lblCustomerPrice","<Taken From Db>");
		args.put("lblInventoryWhenTransaction","<Taken From Db>");
		
		args.put("lblBookingNo","<Taken From Db>");
		args.put("lblSecurityCode","<Taken From Db>");
		args.put("lblSecurityName","<Taken From Db>");
		args.put("lblCurrency","<Taken From Db>");
		args.put("lblCounterParty","<Taken From Db>");
		args.put("lblIssuedDate","<Taken From Db>");
		
		args.put("lblMaturityDate","<Taken From Db>");
		args.put("lblLastCouponDate","<Taken From Db>");
		args.put("lblNextCouponDate","<Taken From Db>");
		args.put("lblCouponRate","<Taken From Db>");
		args.put("lblBasisType","<Taken From Db>");
		args.put("lblTradeDate","<Taken From Db>");
		
		args.put("lblSettlementDate","<Taken From Db>");
		args.put("lblFaceValue","<Taken From Db>");
		args.put("lblProceedCleanPrice","<Taken From Db>");
		args.put("lblAccruedInterest","<Taken From Db>");
		args.put("lblAccruedDays","<Taken From Db>");
		args.put("lblSubscriptionFee","<Taken From Db>");
		
		args.put("lblTotalProceed","<Taken From Db>");
		args.put("lblYtm","<Taken From Db>");
		args.put("lblSourceOfFund","<Taken From Db>");
		
		return args;
	}
	/**
	 * Has the same shape as getAuthorizeArgs, with the same lbl* keys one for one. Only the title
	 * label and the composer resource key differ; here the key points to the reject-confirm
	 * composer.
	 */
	public Map<String, Object> getRejectArgs(){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("title",CommonFns.getLabel("lbl.fi.finalauthorization.buy.rejectconfirm"));
		args.put("composer",ResourceHelper.getFiResource("class.FIFinalAuthorizationBuyRejectConfirmComposer"));
	
		args.put("lblNormalPrice","<Taken From Db>");
		args.put("lblCustomerPrice","<Taken From Db>");
		args.put("lblInventoryWhenTransaction","<Taken From Db>");
		
		args.put("lblBookingNo","<Taken From Db>");
		args.put("lblSecurityCode","<Taken From Db>");
		args.put("lblSecurityName","<Taken From Db>");
		args.put("lblCurrency","<Taken From Db>");
		args.put("lblCounterParty","<Taken From Db>");
		args.put("lblIssuedDate","<Taken From Db>");
		
		args.put("lblMaturityDate","<Taken From Db>");
		args.put("lblLastCouponDate","<Taken From Db>");
		args.put("lblNextCouponDate","<Taken From Db>");
		args.put("lblCouponRate","<Taken From Db>");
		args.put("lblBasisType","<Taken From Db>");
		args.put("lblTradeDate","<Taken From Db>");
		
		args.put("lblSettlementDate","<Taken From Db>");
		args.put("lblFaceValue","<Taken From Db>");
		args.put("lblProceedCleanPrice","<Taken From Db>");
		args.put("lblAccruedInterest","<Taken From Db>");
		args.put("lblAccruedDays","<Taken From Db>");
		args.put("lblSubscriptionFee","<Taken From Db>");
		
		args.put("lblTotalProceed","<Taken From Db>");
		args.put("lblYtm","<Taken From Db>");
		args.put("lblSourceOfFund","<Taken From Db>");
		
		return args;
	}
	
	/**
	 * Navigation is relative to this detail window, which the confirm window's Back button
	 * restores through parent.getWinDetail().
	 */
	public void onClick$btnAuthorize(Event event){
		navigateTo(ResourceHelper.getFiResource("zul.fiFinalAuthorizationConfirm"),getAuthorizeArgs(), winFIFinalAuthorizationBuyDetail);
	}
	
	public void onClick$btnReject(Event event){
		navigateTo(ResourceHelper.getFiResource("zul.fiFinalAuthorizationConfirm"),getRejectArgs(),winFIFinalAuthorizationBuyDetail);
	}
	
	
}
