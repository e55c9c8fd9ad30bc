/*
 * Lists the current user's rejected NAV upload requests and lets them resubmit one or cancel
 * several. init loads the rejected AVM records of type CREATE_UT_UPLOAD_NAV for the signed-in user
 * and binds them to the grid. The renderer deserializes each record and only fills in rows whose
 * data is a UTTransactionUploadGroup, adding a checkbox, the file name, the size and a resubmit
 * link. The row checkboxes and the select-all box keep each other in step. A confirmed delete
 * cancels every ticked row through the upload engine and then calls init again to reload. The
 * row-walking methods expect the first child of each row to be a Checkbox.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

@SuppressWarnings("serial")
public class UTNAVFileRejectedComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private Window winUTNAVFileRejected;
	private AbstractMainWindowRejected parent;

	private Checkbox chkSelectAllUpload;
	private Grid gridUploadResult;
	private ListModelList modelListUpload;
	/**
	 * Looked up once when the class loads and shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);
	private Label errCommonError;
	/**
	 * Shown when delete is pressed while no row is ticked.
	 */
	private Label msgNoCheckedCreate;

	private static final String Action = "Action";
	private static final String Delete = "Delete";

	private static final Logger logger = LogManager
			.getLogger(UTNAVFileRejectedComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winUTNAVFileRejected.getParent();
		// Registers this window with the parent as its rejected-list window.
		parent.setWinRejectedList(winUTNAVFileRejected);
		init();
	}

	/**
	 * Sets the renderer, then the model, so new rows are rendered by it. On DraritorException the
	 * error is only logged and the grid keeps its previous model. Runs after compose and again
	 * after each delete.
	 */
	private void init() {
		try {
			gridUploadResult.setRowRenderer(createGridRowRenderer());

			UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
					.getUserId();
			int trxType = TransactionType.CREATE_UT_UPLOAD_NAV.getCode();
			List<AVMApplicationData> resultListUpload = avmEngine
					.getRejectedTransactions(userId, trxType);
			logger.info("rejected nav list: " + resultListUpload.size());

			modelListUpload = new ListModelList(
					resultListUpload);
			gridUploadResult.setModel(modelListUpload);
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2133256062568961031L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (AVMApplicationData) data);
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			private void renderDataRow(final Row row, final AVMApplicationData avmData) {
				Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
				// Records of any other type produce a row with no cells and no value.
				if (serializedData instanceof UTTransactionUploadGroup) {
					// The record is stored on the row so confirmDialogDoYes can read it back when
					// cancelling.
					row.setValue(avmData);
					final UTTransactionUploadGroup uploadGroup = (UTTransactionUploadGroup) serializedData;
					Checkbox chk = new Checkbox();
					chk.setParent(row);
					chk.addEventListener("onCheck",
							new SerializableEventListener() {
								private static final long serialVersionUID = 2510069075783191939L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									// After any row tick changes, select-all is checked only when
									// every row is ticked.
									if (event.getName().equals("onCheck")) {
										List<Row> rows = gridUploadResult.getRows().getChildren();
										chkSelectAllUpload.setChecked(doCheckAll(rows));
									}
								}

							});

					new Label(uploadGroup.getTrxNAVUpload().getFileName()).setParent(row);
					new Label(
							String.valueOf(uploadGroup.getTrxNAVUpload().getSize()))
							.setParent(row);
					A resubmit = new A("Resubmit NAV");
					resubmit.setParent(row);

					resubmit.addEventListener("onClick",
							new SerializableEventListener() {
								@Override
								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals("onClick")) {
										Map<String, Object> args = new HashMap<String, Object>();
										// The resubmit window receives the parent's resubmit
										// window, the AVM record and the NAV upload of this row.
										args.put("composer", parent.getWinResubmit());
										args.put("avmData", avmData);
		                                args.put("uploadNav", uploadGroup.getTrxNAVUpload());
		                                
										
										// The detail page path comes from the "ut" resource
										// bundle.
										navigateTo(
												ResourceBundle.getBundle("ut")
														.getString(
																"zul.utUploadNAVFileRejectedDetail"),
												args,
												winUTNAVFileRejected);
									}
								}
							});
				}
			}

		};
	}

	/**
	 * Opens the cancel confirmation only when at least one row is ticked, and otherwise shows
	 * msgNoCheckedCreate.
	 */
	public void onClick$btnDeleteUpload(Event e) {
		errCommonError.setVisible(false);
		List<Row> listRows = gridUploadResult.getRows().getChildren();
		if (doValidate(listRows)) {
			HashMap<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Delete);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		} else {
			msgNoCheckedCreate.setVisible(true);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The action comes from the map built in onClick$btnDeleteUpload. Only Delete is handled.
		String action = args.get(Action).toString();
		try {
			if (action.equals(Delete)) {
				List<Row> listRows = gridUploadResult.getRows().getChildren();
				UTTransactionUploadEngine engine = (UTTransactionUploadEngine) ContextHelper
						.getApplicationContext().getBean(
								"UTTransactionUploadEngine");
				// Each ticked upload is cancelled on its own. A DraritorException on one is logged
				// and the rest continue, with a dialog shown per result.
				for (int i = 0; i < listRows.size(); i++) {
					Row row = listRows.get(i);
					Checkbox chk = (Checkbox) row.getFirstChild();

					if (chk.isChecked()) {
						// Reads back the record stored on the row by the renderer and deserializes
						// it for the engine call and the messages.
						AVMApplicationData avmData = (AVMApplicationData) row
								.getValue();
						UTTransactionUploadGroup uploadGroup = (UTTransactionUploadGroup) Serialization
								.deserializedObject(avmData
										.getSerializedData());

						try {
							ReturnCode returnCode = engine
									.cancelUploadNAV(avmData, uploadGroup);
							if (!returnCode.isError()) {
								// The success message names the command of the record's
								// transaction type, "NAV" and the file name.
								showInformationDialog(CommonFns.getLabel(
										"msg.common.cancelsuccess",
										new Object[] {
												TransactionType
														.getCommandDescription(avmData
																.getTrxType()),
												"NAV",
												uploadGroup.getTrxNAVUpload().getFileName() }));
							} else
								showErrorDialog(MessageHelper.getMessage(
										returnCode.getCode(),
										new Object[] { "NAV", uploadGroup.getTrxNAVUpload().getFileName() }));
						} catch (DraritorException e1) {
							logger.error(e1.getMessage(), e1);
						}
					}
				}
				// Select-all is cleared and the list reloaded, so the results of the cancellations
				// show in the grid.
				chkSelectAllUpload.setChecked(false);
				init();
			}
		} catch (Exception e) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", CommonFns.getLabel("msg.common.systemerror"));
			map.put("Notification", e.getMessage());
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), map,
					winUTNAVFileRejected);

		}
	}

	/**
	 * Returns true as soon as any row is ticked. An empty grid returns false.
	 */
	public boolean doValidate(List<Row> rows) {
		boolean checked = false;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if (checkbox.isChecked())
				checked = true;
		}
		return checked;
	}

	/**
	 * Returns true only if every row is ticked, so an empty grid returns true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if (!checkbox.isChecked()) {
				checked = false;
			}
		}
		return checked;
	}

	public void onCheck$chkSelectAllUpload(Event e) {
		setCheckBox(chkSelectAllUpload, gridUploadResult);
	}

	@SuppressWarnings("unchecked")
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		boolean state = checkbox.isChecked();
		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			Checkbox chk = (Checkbox) row.getFirstChild();
			chk.setChecked(state);
		}
	}

}
