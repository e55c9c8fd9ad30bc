/*
 * Search-style window opened under an AbstractMainWindowSearch parent, with results held in a new
 * ListModelList. On compose it saves the parent's current search window and registers itself in
 * its place, so the back button can restore the earlier one.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.infinity.web.ui.SerializableRowRenderer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationRPQConfirmSubmissionComposer extends CommonSearchComposer {


	private static final long serialVersionUID = -6832994789597985174L;
	/* Parent */
	private Window winRPQConfirmSubmission;
	private AbstractMainWindowSearch parent;
	private Window winPreviousSearch;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winRPQConfirmSubmission.getParent();
		// Registers this window as the parent's search window. btnBack returns to the search
		// window that was registered before.
		winPreviousSearch = parent.getWinSearch();
		parent.setWinSearch(winRPQConfirmSubmission);
		// A fresh empty model is created here, so any earlier list in modelList is replaced.
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	@Override
	protected void search() {

	}

	public void onClick$btnBack(Event event) {
		// Goes to the window saved in doAfterCompose, because parent.getWinSearch() now points at
		// this window.
		backTo(winPreviousSearch, winRPQConfirmSubmission);
	}

	// Method to create rows of grid Search Result
	protected SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3114854864371096659L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Custodian) data);
			}

			private void renderDataRow(Row row, Custodian custodian) {

			}
		};
	}

	public void onClick$btnConfirm(Event event) {

	}

	public void onClick$btnClose(Event event) {

	}

}
