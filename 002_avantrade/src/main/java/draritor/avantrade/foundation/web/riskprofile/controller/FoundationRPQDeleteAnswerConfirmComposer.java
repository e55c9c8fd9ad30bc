/*
 * Yes removes the answer passed in arg from the caller's answer list and closes the dialog; No
 * only closes it.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

public class FoundationRPQDeleteAnswerConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 320770995958632679L;
	// component window
	private Window winRPQDeleteAnswerConfirm;

	// event button yes
	@SuppressWarnings("unchecked")
	public void onClick$btnYes(Event event) {
		// The list is the caller's own model, so removing the answer here also removes it from any
		// grid bound to that model; if the answer is not in the list, nothing is removed.
		ListModelList listModelList = (ListModelList)arg.get("answerModelList");
		listModelList.remove(arg.get("answer"));
		winRPQDeleteAnswerConfirm.onClose();
	}

	// event button no
	public void onClick$btnNo(Event event) {
		winRPQDeleteAnswerConfirm.onClose();
	}

}
