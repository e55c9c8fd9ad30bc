/*
 * Backs the redemption success page, which is shown inside the main redemption window. On compose
 * it registers its own window as the parent's confirm window; the back button returns to the
 * parent's create window. The parent is cast to MainWinUTRedemptionComposer, so any other parent
 * fails with a ClassCastException.
 */
package draritor.avantrade.ut.web.transaction.redemption.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class UTRedemptionSuccessComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winUTRedemptionSuccess;

	private AbstractMainWindowCreate parent;

	@Override
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);

		parent = (MainWinUTRedemptionComposer) winUTRedemptionSuccess.getParent();
		parent.setWinConfirm(winUTRedemptionSuccess);

	}

	public void onClick$btnBack(Event e) {
		MainWinUTRedemptionComposer parent = (MainWinUTRedemptionComposer) winUTRedemptionSuccess.getParent();
		backTo(parent.getWinCreate(), winUTRedemptionSuccess);
	}
}
