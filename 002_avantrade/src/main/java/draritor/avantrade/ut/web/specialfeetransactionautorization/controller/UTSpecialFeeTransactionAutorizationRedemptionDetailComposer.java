/*
 * Detail window for one special-fee redemption authorization. doAfterCompose registers it as the
 * parent's detail window, and Back returns to the parent's per-product window. Authorize and
 * Reject both open the shared notify page with the same title, create-new label and create page.
 * They differ in the notification text, the "button" value, and the composer passed to the page.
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

public class UTSpecialFeeTransactionAutorizationRedemptionDetailComposer extends CommonComposer
{

	private static final long				serialVersionUID	= -5357352004681902118L;
	private Window							winUTsftaRedemptionDetail;
	private AbstractMainWindowAuthorizeAndSettle	parent;
	private static final String				UT					= "ut";
	private static final String				REJECT				= "reject";
	private static final String				AUTHORIZE			= "authorize";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowAuthorizeAndSettle) winUTsftaRedemptionDetail.getParent();
		// Registration lets the parent track this window as its current detail window.
		parent.setWinDetail(winUTsftaRedemptionDetail);
	}
	
	public void onClick$btnBack(Event e){
		backTo(parent.getWinPerProduct(), winUTsftaRedemptionDetail);
	}
	
	public void onClick$btnAutorize(Event e){
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("new", CommonFns.getLabel("btn.common.createnew"));
		arg.put("zul", parent.getCreateZul());
		arg.put("title", CommonFns.getLabel("lbl.ut.specialfeetransactionauthorization.redemption.notify.title"));
		arg.put("Notification", CommonFns.getLabel("lbl.ut.specialfeetransactionauthorization.redemption.authorizeconfirm"));
		// The "button" value tells the notify page which action was chosen: authorize here, reject
		// in onClick$btnReject.
		arg.put("button", AUTHORIZE);
		// Authorize hands the notify page the per-product composer, while reject hands it the
		// per-confirm composer.
		arg.put("composer", parent.getPerProductComposer());
		navigateTo(ResourceBundle.getBundle(UT).getString("zul.utSpecialFeeTransactionAutorizationNotify"), arg, winUTsftaRedemptionDetail);
	}
	
	public void onClick$btnReject(Event e){
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("new", CommonFns.getLabel("btn.common.createnew"));
		arg.put("zul", parent.getCreateZul());
		arg.put("title", CommonFns.getLabel("lbl.ut.specialfeetransactionauthorization.redemption.notify.title"));
		arg.put("Notification", CommonFns.getLabel("lbl.ut.specialfeetransactionauthorization.redemption.rejectconfirm"));
		arg.put("button", REJECT);
		arg.put("composer", parent.getPerConfirmComposer());
		navigateTo(ResourceBundle.getBundle(UT).getString("zul.utSpecialFeeTransactionAutorizationNotify"), arg, winUTsftaRedemptionDetail);
	}
	
	
}
