/*
 * Confirmation step of the sell deviation authorization: it registers its window with the parent
 * authorize-and-settle window, and Back returns to the parent's detail window. Confirm builds a
 * notification map and navigates to the deviation-authorization notify page.
 */
package draritor.avantrade.fi.web.transactionauthorization.deviationauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

@SuppressWarnings("unchecked")
public class FIDeviationAuthorizationSellApproveConfirmComposer extends
		CommonComposer {
	private static final long serialVersionUID = 1891332408291498173L;
	private Window winFIDeviationAuthorizationConfirm;
	private AbstractMainWindowFIAuthorizeAndSettle parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIDeviationAuthorizationConfirm
				.getParent();
		// Registers this window so the parent can reach the confirm step.
		parent.setWinConfirm(winFIDeviationAuthorizationConfirm);
	}

	public void onClick$btnBack(Event event) {
		backTo(parent.getWinDetail(), winFIDeviationAuthorizationConfirm);
	}

	/**
	 * Approve Transaction (method)
	 */
	public boolean doApprove() {
		return true;
	}
	/**
	 * Event handler for button confirm
	 * 
	 * @param event
	 */
	public void onClick$btnConfirm(Event event) {
		Map<String, Object> args = new HashMap<String, Object>();
		// The "new" entry carries the Back button label for the notify page.
		args.put("new", CommonFns.getLabel("btn.common.back"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns
				.getLabel("lbl.fi.deviationauthorization.notify"));
		if (doApprove()) {
			args.put("Notification", CommonFns
					.getLabel("lbl.fi.deviationauthorization.approve.successnotify"));
		} else {
			args.put("Notification", CommonFns
					.getLabel("lbl.fi.deviationauthorization.approve.failnotify"));
		}
		navigateTo(ResourceHelper.getFiResource("zul.fiDeviationAuthorizationNotify"), args,
				winFIDeviationAuthorizationConfirm);
	}

}
