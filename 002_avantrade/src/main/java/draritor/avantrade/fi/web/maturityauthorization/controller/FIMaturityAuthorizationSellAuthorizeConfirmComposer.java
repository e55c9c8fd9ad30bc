/*
 * Runs the confirmation step of maturity authorization. doAfterCompose registers this window with
 * its parent as the confirm window, Back returns to the parent's detail window, and Confirm opens
 * the notification page. The message shown there depends on the result of doAuthorize, and the
 * notification page also receives the parent's create page and a back-button label.
 */
package draritor.avantrade.fi.web.maturityauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

/**
 * Composer untuk halaman konfirmasi Pencairan/Maturity Otorisasi
 */
public class FIMaturityAuthorizationSellAuthorizeConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 1891332408291498173L;

	private Window winFIMaturityAuthorizationConfirm;

	private AbstractMainWindowFIAuthorizeAndSettle parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast throws ClassCastException if the window's parent is not an
		// AbstractMainWindowFIAuthorizeAndSettle.
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIMaturityAuthorizationConfirm.getParent();
		parent.setWinConfirm(winFIMaturityAuthorizationConfirm);
	}

	public void onClick$btnBack(Event event) {
		backTo(parent.getWinDetail(), winFIMaturityAuthorizationConfirm);
	}

	public boolean doAuthorize() {
		return true;
	}

	public void onClick$btnConfirm(Event event) {
		// Arguments for the notification page: the back-button label, the parent's create page,
		// the title and, set below, the outcome message.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("new", CommonFns.getLabel("btn.common.back"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.maturityauthorization.notify"));

		if (doAuthorize()) {
			args.put("Notification", CommonFns.getLabel("lbl.fi.maturityauthorization.authorize.successnotify"));
		} else {
			args.put("Notification", CommonFns.getLabel("lbl.fi.maturityauthorization.authorize.failnotify"));
		}

		navigateTo(ResourceHelper.getFiResource("zul.fiMaturityAuthorizationNotify"), args, winFIMaturityAuthorizationConfirm);
	}
}
