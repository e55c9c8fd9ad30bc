/*
 * Drives the sell detail window, from which the user authorizes or rejects. After composition it
 * registers itself as the parent's detail window, which both confirm composers use for their back
 * buttons. Its own back button returns to the list window registered by
 * FICouponAuthorizationSellComposer. Authorize and reject both open the same confirm zul with a
 * map built here. The two maps differ only in the title label and in a composer resource key
 * matching the authorize or reject confirm composer's class name.
 */
package draritor.avantrade.fi.web.couponauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FICouponAuthorizationSellDetailComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1891332408291498173L;
	
	private Window winFICouponAuthorizationSellDetail;

	private AbstractMainWindowFIAuthorizeAndSettle parent;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires this window to sit directly inside an
		// AbstractMainWindowFIAuthorizeAndSettle, and super.doAfterCompose must have wired the
		// window first.
		parent = (AbstractMainWindowFIAuthorizeAndSettle)winFICouponAuthorizationSellDetail.getParent();
		parent.setWinDetail(winFICouponAuthorizationSellDetail);
	}
	
	public void onClick$btnBack(Event event) {
		// getWinParent returns the list window that FICouponAuthorizationSellComposer stored with
		// setWinParent.
		backTo(parent.getWinParent(), winFICouponAuthorizationSellDetail);
	}
	
	public boolean doAuthorize()
	{
		return true;
	}
	
	public boolean doReject()
	{
		return true;
	}
	
	/**
	 * The title and composer entries are what distinguish an authorize confirmation from a reject
	 * one, since both open the same confirm zul.
	 */
	public Map<String, Object> getAuthorizeArgs() {
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("title", CommonFns.getLabel("lbl.fi.couponauthorization.sell.authorizeconfirm"));
		args.put("composer", ResourceHelper.getFiResource("class.FICouponAuthorizationSellAuthorizeConfirmComposer"));
	

		//to be filled from db temp
		args.put("lblNormalPrice", "<Taken From Db>");
		args.put("lblCustomerPrice", "<Taken From Db>");
		args.put("lblInventoryWhenTransaction", "<Taken From Db>");
		args.put("lblContractNo", "<Taken From Db>");
		args.put("lblSecurityCode", "<Taken From Db>");
		args.put("lblSecurityName", "<Taken From Db>");
		args.put("lblCurrency", "<Taken From Db>");
		args.put("lblCouponDate", "<Taken From Db>");
		args.put("lblCouponRate", "<Taken From Db>");
		args.put("lblBasisType", "<Taken From Db>");
		args.put("lblFaceValue", "<Taken From Db>");
		return args;
	}
	
	/**
	 * Same label keys as getAuthorizeArgs; only title and composer differ, so any change to the
	 * label entries has to be made in both maps.
	 */
	public Map<String, Object> getRejectArgs() {
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("title", CommonFns.getLabel("lbl.fi.couponauthorization.sell.rejectconfirm"));
		args.put("composer", ResourceHelper.getFiResource("class.FICouponAuthorizationSellRejectConfirmComposer"));
		
		//to be filled from db temp
		args.put("lblNormalPrice", "<Taken From Db>");
		args.put("lblCustomerPrice", "<Taken From Db>");
		args.put("lblInventoryWhenTransaction", "<Taken From Db>");
		args.put("lblContractNo", "<Taken From Db>");
		args.put("lblSecurityCode", "<Taken From Db>");
		args.put("lblSecurityName", "<Taken From Db>");
		args.put("lblCurrency", "<Taken From Db>");
		args.put("lblCouponDate", "<Taken From Db>");
		args.put("lblCouponRate", "<Taken From Db>");
		args.put("lblBasisType", "<Taken From Db>");
		args.put("lblFaceValue", "<Taken From Db>");
		return args;
	}
	
	public void onClick$btnAuthorize(Event event) {
		// The confirm zul is shared with reject; the map from getAuthorizeArgs alone decides which
		// title and composer resource the window receives.
		navigateTo(ResourceHelper.getFiResource("zul.fiCouponAuthorizationConfirm"), getAuthorizeArgs(), winFICouponAuthorizationSellDetail);
	}
	
	public void onClick$btnReject(Event event) {
		// Same zul as authorize, switched to the reject path only through the map from
		// getRejectArgs.
		navigateTo(ResourceHelper.getFiResource("zul.fiCouponAuthorizationConfirm"), getRejectArgs(), winFICouponAuthorizationSellDetail);
	}
}
