/*
 * Composer for a screen whose setup is left to the base composer and whose OK submit takes no
 * action.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class UTProductTabCreateNotifyComposer extends CommonComposer {

	private static final long serialVersionUID = 6017239347574903159L;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
	}
	/**
	 * A submit on btnOk lands here and does nothing.
	 */
	public void onSubmit$btnOk(Event e){
		
	}
}
