/*
 * Yes removes the question passed in arg from the caller's question list and closes the dialog; No
 * only closes it.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

public class FoundationRPQDeleteQuestionConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 320770995958632679L;
	// component window
	private Window winRPQDeleteQuestionConfirm;

	// event button yes
	@SuppressWarnings("unchecked")
	public void onClick$btnYes(Event event) {
		ListModelList questionModelList = (ListModelList)arg.get("questionModelList");
		// The remaining questions keep their existing seq values; only the list entry is removed,
		// and a question that is not in the list leaves the list unchanged.
		questionModelList.remove(arg.get("question"));
		winRPQDeleteQuestionConfirm.onClose();
	}

	// event button no
	public void onClick$btnNo(Event event) {
		winRPQDeleteQuestionConfirm.onClose();
	}

}
