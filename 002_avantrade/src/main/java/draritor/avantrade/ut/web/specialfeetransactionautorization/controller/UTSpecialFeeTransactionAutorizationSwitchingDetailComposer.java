/*
 * Detail page for switching special-fee authorization, with Back, Authorize and Reject buttons.
 * doAfterCompose registers the window with the main window as its detail window. Each handler only
 * navigates, and none calls an engine. Authorize and Reject both open the notify page with the
 * same title and create-page path, but differ in message, 'button' value and handed-over composer.
 */
package draritor.avantrade.ut.web.specialfeetransactionautorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class UTSpecialFeeTransactionAutorizationSwitchingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 2898146454244855074L;

    /**
     * Its parent must be an AbstractMainWindowAuthorizeAndSettle, or the cast in doAfterCompose
     * fails.
     */
    private Window winUTsftaSwitchingDetail;
    
    private AbstractMainWindowAuthorizeAndSettle parent;
    
	private static final String UT = "ut";  
	
	private static final String REJECT = "reject";  
	
	private static final String AUTHORIZE = "authorize";  
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowAuthorizeAndSettle) winUTsftaSwitchingDetail.getParent();
		parent.setWinDetail(winUTsftaSwitchingDetail);
	}
	/**
	 * Returns to the product list window registered with the main window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPerProduct(),
				winUTsftaSwitchingDetail);
	}

	/**
	 * Authorize marks the navigation with 'button' set to authorize and passes the per-product
	 * composer.
	 */
	public void onClick$btnAutorize(Event e) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("new", CommonFns.getLabel("btn.common.createnew"));
		arg.put("zul", parent.getCreateZul());
		arg.put("title", CommonFns.getLabel("lbl.ut.specialfeetransactionauthorization.switching.notify.title"));
		arg.put("Notification", CommonFns.getLabel("lbl.ut.specialfeetransactionauthorization.switching.authorizeconfirm"));
		arg.put("button", AUTHORIZE);
		arg.put("composer", parent.getPerProductComposer());
		navigateTo(ResourceBundle.getBundle(UT).getString(
				"zul.utSpecialFeeTransactionAutorizationNotify"), arg,
				winUTsftaSwitchingDetail);
	}
	/**
	 * Reject marks the navigation with 'button' set to reject and passes the confirm composer.
	 */
	public void onClick$btnReject(Event e) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("new", CommonFns.getLabel("btn.common.createnew"));
		arg.put("zul", parent.getCreateZul());
		arg.put("title", CommonFns.getLabel("lbl.ut.specialfeetransactionauthorization.switching.notify.title"));
		arg.put("Notification", CommonFns.getLabel("lbl.ut.specialfeetransactionauthorization.switching.rejectconfirm"));
		arg.put("button", REJECT);
		arg.put("composer", parent.getPerConfirmComposer());
		navigateTo(ResourceBundle.getBundle(UT).getString(
				"zul.utSpecialFeeTransactionAutorizationNotify"), arg,
				winUTsftaSwitchingDetail);
	}
}
