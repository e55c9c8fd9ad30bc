/*
 * Controls a popup for entering a rejection note. Cancel removes the popup from the page. Submit
 * acts only when ComponentValidation finds the note textbox non-empty. It then opens the notify
 * page with the sales reject label and title, attached to the popup's parent window.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationSalesRejectionNoteComposer extends CommonComposer {

	private static final long serialVersionUID = 2795850174206824483L;
	
	/* ZK Attributes */
	private Window winCommonSalesRejectionNote;
	
	private Label errRejectionNoteEmpty;
	
	private Textbox txtRejectionNote;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
	}

	public void onClick$btnCancel(Event e) {
			// Detaching the window with setParent(null) closes the popup.
			winCommonSalesRejectionNote.setParent(null);
	}
	
	public void onClick$btnSubmit(Event e) {
		if (!ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put("Notification", CommonFns.getLabel("lbl.sales.salesrejectnotify"));
			arg.put("title", CommonFns.getLabel("lbl.sales.salesapprovenotifytitle"));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), arg, winCommonSalesRejectionNote.getParent());
		}
	}

}
