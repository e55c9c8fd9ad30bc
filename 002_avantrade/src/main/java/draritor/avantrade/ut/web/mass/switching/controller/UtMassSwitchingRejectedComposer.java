/*
 * Lists the logged-in user's rejected mass switching requests and lets the user cancel the checked
 * ones. On compose the window registers itself with its parent rejected window, installs a row
 * renderer and loads the grid. Each rendered row starts with a checkbox, and the select-all box
 * and the row boxes are kept in step by reading the first child of every row. The delete button
 * asks for confirmation, and a yes answer cancels each checked row through the mass switching
 * engine and then reloads the grid.
 */
package draritor.avantrade.ut.web.mass.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.OrderMassSwitching;
import draritor.avantrade.ut.model.engine.MassSwitchingEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UtMassSwitchingRejectedComposer extends CommonComposer{

	private static final long serialVersionUID = 1L;

	private AbstractMainWindowRejected parent;
	private Window mainUTWinMassSwitchingRejected;

	private Grid grdMassSwitching;

	private Label errEmptyCreateSelected;

	/**
	 * Replaced by a new model on each refresh.
	 */
	private SimpleListModel massSwitchingModel;

	private static final String ENGINE_ID = "MassSwitchingEngine";

	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	private Checkbox chkSelectAllCreate;

	/**
	 * Key and value put into the confirm dialog arguments; confirmDialogDoYes runs the cancel only
	 * when the action it reads back equals Create.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";


	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowRejected) mainUTWinMassSwitchingRejected.getParent();
		parent.setWinRejectedList(mainUTWinMassSwitchingRejected);

		grdMassSwitching.setRowRenderer(getRowRenderer());
		refreshGrid();

	}

	@SuppressWarnings("unchecked")
	private void refreshGrid() throws Exception {
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

		List<AVMApplicationData> resultList;

		resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_UT_MASS_SWITCHING.getCode());

		massSwitchingModel = new SimpleListModel(resultList);
		grdMassSwitching.setModel(massSwitchingModel);

		chkSelectAllCreate.setChecked(false);
	}

	private SerializableRowRenderer getRowRenderer(){

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 6593563023559719425L;

			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			// Only data that deserializes to an OrderMassSwitching gets a row value and cells; the
			// credential name of the submitter id is shown after the remarks.
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (!(serializedData instanceof OrderMassSwitching)) return;

				// The row value carries the AVM data that createDeleteData later passes to the
				// engine.
				row.setValue(data);

				OrderMassSwitching orderMassSwitching = (OrderMassSwitching) serializedData;

				String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();

				// This checkbox must stay the first child of the row, because doCheckAll,
				// setCheckBox, checkSelectedItem and createDeleteData all read the first child as
				// the selection box.
				Checkbox chk = new Checkbox();
				chk.addEventListener("onCheck", new SerializableEventListener() {

					private static final long serialVersionUID = -1790165979450836909L;

					@Override
					public void onEvent(Event event) throws Exception {
						// After each row check, the select-all box is set to whether every row in
						// the grid is now checked.
						if(event.getName().equals("onCheck")) {
							List<Row> rows = grdMassSwitching.getRows().getChildren();
							if (doCheckAll(rows))
								chkSelectAllCreate.setChecked(true);
							else
								chkSelectAllCreate.setChecked(false);
						}
					}
				});
				chk.setParent(row);

				new Label(orderMassSwitching.getProductIdNameFrom()).setParent(row);
				new Label(orderMassSwitching.getProductIdNameTo()).setParent(row);
				new Label(data.getRemarks()).setParent(row);
				new Label(rejectedBy).setParent(row);
				// The action time is formatted with the date-time pattern held in format.
				new Label(format.format(data.getActionTime())).setParent(row);
				// The AVM transaction id is added as a hidden last cell.
				Label lbl = new Label(data.getAvmTrxId().toString());
				lbl.setParent(row);
				lbl.setVisible(false);
			}
		};
	}

	/**
	 * Returns true only when the first child of every row is checked; an empty row list gives
	 * true.
	 */
	private boolean doCheckAll(List<Row> rows) {

		boolean checked = true;

		for (Row row : rows) {
			Checkbox checkbox= (Checkbox) row.getFirstChild();
			if(!checkbox.isChecked()){
				checked=false;
			}
		}
		return checked;
	}

	public void onCheck$chkSelectAllCreate(Event e){
		setCheckBox(chkSelectAllCreate,grdMassSwitching);
	}

	/**
	 * Copies the select-all state to the first-child checkbox of every row, so all rows become
	 * checked or all become cleared.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		List<Row> listRows=grid.getRows().getChildren();
		int rows = listRows.size();
		boolean state=checkbox.isChecked();

		for (int i = 0; i < rows; i++) {
			Row row=listRows.get(i);
			Checkbox chk = (Checkbox) row.getFirstChild();
			chk.setChecked(state);
		}
	}

	/**
	 * Hides the error label and returns true at the first checked row. When no row is checked,
	 * including an empty grid, it shows the label and returns false. Rows whose first child is not
	 * a Checkbox are skipped.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		errLabel.setVisible(false);

		List<Row> rows = grid.getRows().getChildren();

		for (Row row : rows) {
			Component comp = row.getFirstChild();
			if (comp instanceof Checkbox) {
				Checkbox checkbox = (Checkbox)comp;
				if (checkbox.isChecked()) {
					return true;
				}
			}
		}
		errLabel.setVisible(true);
		return false;
	}

	/**
	 * Cancels the checked rows one at a time and opens a notification for each. A DraritorException
	 * on one row is reported and the loop goes on with the next row.
	 */
	private void createDeleteData(Grid grid) {
		MassSwitchingEngine massSwitchingEngine = (MassSwitchingEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		List<Row> listRows = grid.getRows().getChildren();
		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);

			Checkbox chk = (Checkbox) row.getFirstChild();
			if (chk.isChecked()) {
				AVMApplicationData avmData = (AVMApplicationData) row.getValue();
				
				try {
					ReturnCode returnCode = massSwitchingEngine.cancelMassSwitching(avmData);

					// The notification for a completed call carries the parent's create page, and
					// its text depends on whether the return code reports an error.
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("zul", parent.getCreateZul());
					args.put("title", CommonFns.getLabel("lbl.ut.massswitching.notify"));

					if (!returnCode.isError()) {
						args.put("Notification", CommonFns.getLabel("msg.ut.massswitching.cancel"));
					} else {
						args.put("Notification", CommonFns.getLabel("msg.ut.massswitching.cancel.notcomplete"));
					}
					navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, mainUTWinMassSwitchingRejected);
				} catch (DraritorException e1) {
					// The error notification has no zul entry and takes its text from the
					// exception's code.
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("title", CommonFns.getLabel("msg.common.systemerror"));
					args.put("Notification", MessageHelper.getMessage(e1.getCode()));
					navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, mainUTWinMassSwitchingRejected);
				}
			}
		}
	}

	public void onClick$btnDeleteCreate(Event e) throws Exception {
		// Nothing is confirmed unless at least one row is checked; otherwise the error label is
		// shown.
		if (checkSelectedItem(grdMassSwitching, errEmptyCreateSelected)) {
			HashMap<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The args must carry the Action key, as set in onClick$btnDeleteCreate. Any exception
		// from cancelling or reloading is shown as a system error notification with its message.
		String action = args.get(Action).toString();
		try {
			if(action.equals(Create)){
				createDeleteData(grdMassSwitching);
				// Reloading after the cancels rebuilds the grid from the engine and clears the
				// select-all box.
				refreshGrid();
			}
		} catch (Exception e) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", CommonFns.getLabel("msg.common.systemerror"));
			map.put("Notification", e.getMessage());
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), map, mainUTWinMassSwitchingRejected);
		}
	}
}
