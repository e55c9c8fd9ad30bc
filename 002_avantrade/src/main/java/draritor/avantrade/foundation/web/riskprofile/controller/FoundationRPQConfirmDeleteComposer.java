/*
 * Confirmation dialog whose yes and no buttons each only close winRPQDeleteAnswerConfirm, so
 * neither choice changes any data in this class.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FoundationRPQConfirmDeleteComposer extends CommonComposer {

	private static final long serialVersionUID = 320770995958632679L;
	// component window
	private Window winRPQDeleteAnswerConfirm;

	// event button yes
	public void onClick$btnYes(Event event) {
		winRPQDeleteAnswerConfirm.onClose();
	}

	// event button no
	public void onClick$btnNo(Event event) {
		winRPQDeleteAnswerConfirm.onClose();
	}

}
