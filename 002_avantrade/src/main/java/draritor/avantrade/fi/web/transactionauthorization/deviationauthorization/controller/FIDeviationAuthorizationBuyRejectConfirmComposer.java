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

/**
 * Controller class FI Deviation Authorization Confirm for buy transaction.
 * 
 * 
 */

public class FIDeviationAuthorizationBuyRejectConfirmComposer extends CommonComposer {


	private static final long serialVersionUID = 1891332408291498173L;

	private Window winFIDeviationAuthorizationConfirm;
	private AbstractMainWindowFIAuthorizeAndSettle parent;

	/**
	 * Called by the ZK framework after the window has been composed.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);	
		
		// The window must be nested directly inside an AbstractMainWindowFIAuthorizeAndSettle.
		// Back navigation and the notify arguments rely on it.
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIDeviationAuthorizationConfirm
				.getParent();
		
	}

	/**
	 *@param event onClick event of btnBack
	 */
	public void onClick$btnBack(Event event) {
		// Returns to the detail window registered on the parent.
		backTo(parent.getWinDetail(), winFIDeviationAuthorizationConfirm);
	}

	/**
	 * @return true if approval success. Otherwise, false.
	 */
	public boolean doApprove() {
		return true;
	}

	/**
	 *@param event onClick event of btnConfirm
	 */
	public void onClick$btnConfirm(Event event) {
		

		// The "new" entry carries the back-button label. "zul" and "title" come from the parent
		// and label resources.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("new", CommonFns.getLabel("btn.common.back"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns
				.getLabel("lbl.fi.deviationauthorization.notify"));
		// doApprove picks between the success and failure notifications. Both lead to the same
		// notify page.
		if (doApprove()) {
			args.put("Notification", CommonFns
					.getLabel("lbl.fi.deviationauthorization.reject.successnotify"));

		} else {
			args.put("Notification", CommonFns
					.getLabel("lbl.fi.deviationauthorization.reject.failnotify"));

		}
		navigateTo(ResourceHelper.getFiResource("zul.fiDeviationAuthorizationNotify"), args,
				winFIDeviationAuthorizationConfirm);

	}
}
