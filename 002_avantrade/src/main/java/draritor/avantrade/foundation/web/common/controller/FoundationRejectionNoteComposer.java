/*
 * Backs a rejection-note dialog. Cancel just closes the window. Submit, when the note is not
 * empty, first stores its text on the parent component as the attribute newRejectionNote and then
 * closes the window.
 */
package draritor.avantrade.foundation.web.common.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationRejectionNoteComposer extends CommonComposer{

	private static final long serialVersionUID = 1L;
	
	private Window winRejectionNote;
	private Label errRejectionNoteEmpty;
	private Textbox txtRejectionNote;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
	}
	
	public void onClick$btnCancel(Event e){
		winRejectionNote.detach();
		winRejectionNote.setParent(null);
	}
	
	public void onClick$btnSubmit(Event e){
		if(!ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)){
			String rejectionNote = txtRejectionNote.getValue();
			// The parent is read before detach, since detaching removes the window from it.
			winRejectionNote.getParent().setAttribute("newRejectionNote", rejectionNote);
			winRejectionNote.detach();
			winRejectionNote.setParent(null);
		}
	}
}
