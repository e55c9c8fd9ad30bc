/*
 * Drives the success window shown after a redemption: it registers itself as the enclosing main
 * window's confirm window and, on Back, returns to that window's create screen.
 */
package draritor.avantrade.ut.web.utredemption.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class UTRedemptionSuccessComposer extends CommonComposer {
	private static final long	serialVersionUID	= 1L;
	private Window winUTRedemptionSuccess;
	private AbstractMainWindowCreate parent;
	
	@Override
	public void doAfterCompose(Component c) throws Exception  {
		super.doAfterCompose(c);
		// The window's parent must be a MainWinUTRedemptionComposer or the cast fails.
		parent = (MainWinUTRedemptionComposer) winUTRedemptionSuccess.getParent();
		parent.setWinConfirm(winUTRedemptionSuccess);
	}
	
	public void onClick$btnBack(Event e) {
			MainWinUTRedemptionComposer parent = (MainWinUTRedemptionComposer) winUTRedemptionSuccess
					.getParent();
			backTo(parent.getWinCreate(), winUTRedemptionSuccess);
	}

}
