/*
 * Shows the logged-in user's rejected upload subscription file transactions in a grid, where each
 * row has a checkbox, the file name, the subscription count and a resubmit link. init loads the
 * rejected AVM records and sets them as the grid model. The renderer stores each
 * AVMApplicationData on its Row, so the delete confirmation can read it back from checked rows.
 * The checkbox helpers treat each row's first child as its checkbox, so rendering has to add the
 * checkbox first. After a delete confirmation, every checked row is cancelled one at a time, the
 * select-all box is cleared, and init reloads the grid.
 */
package draritor.avantrade.ut.web.utfile.controller;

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
import draritor.avantrade.ut.model.domain.UploadSubscriptionFile;
import draritor.avantrade.ut.model.engine.UploadSubscriptionFileEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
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

public class UTUploadSubscriptionFileRejectedComposer extends
		CommonComposer {

	private static final Logger logger = LogManager
			.getLogger(UTUploadSubscriptionFileRejectedComposer.class);
	
	private static final long serialVersionUID = 1L;

	private Window winUTUploadSubscriptionFileRejected;
	private AbstractMainWindowRejected parent;

	/**
	 * A new model replaces this one on each init, including the reload after a delete.
	 */
	private ListModelList modelListUpload;

	/**
	 * The engine is static, fetched once when the class is initialised, and shared by all
	 * instances.
	 */
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);

	/****************** ZK Component *************************/
	private Label errCommonError;
	/**
	 * Shown when the delete button is clicked with no row checked.
	 */
	private Label msgNoCheckedCreate;
	private Checkbox chkSelectAllUpload;
	private Grid gridUploadResult;

	/**
	 * Action is the confirmation-map key, and Delete is the only value confirmDialogDoYes acts on.
	 */
	private static final String Action = "Action";
	private static final String Delete = "Delete";

	/**
	 * The pattern comes from FormatterUtil; getArgs uses it for trxDate.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);

		// The parent has to be an AbstractMainWindowRejected; this window is registered with it as
		// the rejected list.
		this.parent = (AbstractMainWindowRejected) winUTUploadSubscriptionFileRejected
				.getParent();
		this.parent.setWinRejectedList(winUTUploadSubscriptionFileRejected);
		// init runs after the parent is set, and again after each delete confirmation.
		init();
	}

	private void init() {
		try {
			// The renderer is set before the model so the rows built from it use this renderer.
			gridUploadResult.setRowRenderer(createGridRowRenderer());

			UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
					.getUserId();
			int trxType = TransactionType.CREATE_UPLOAD_SUBSCRIPTION_FILE
					.getCode();

			// Only records rejected for this user with the create-upload transaction type are
			// returned.
			List<AVMApplicationData> resultListUpload = avmEngine
					.getRejectedTransactions(userId, trxType);

			logger.info("rejected upload subscription list: "
					+ resultListUpload.size());

			modelListUpload = new ListModelList(resultListUpload);
			gridUploadResult.setModel(modelListUpload);
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/*
	 * To populate the Grid data of upload result.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (AVMApplicationData) data);
			}

			private void renderDataRow(Row row,
					final AVMApplicationData avmData) throws DraritorException {

				final Object serializedData = Serialization
						.deserializedObject(avmData.getSerializedData());

				// transaction
				if (serializedData instanceof UploadSubscriptionFile) {

					// The record is stored on the row so confirmDialogDoYes can find the
					// transaction behind a checked box.
					row.setValue(avmData);

					UploadSubscriptionFile uploadSubscriptionFile = (UploadSubscriptionFile) serializedData;

					Checkbox chk;

					// The checkbox must stay the row's first child, since doValidate, doCheckAll,
					// setCheckBox and the delete loop all read getFirstChild as the checkbox.
					chk = new Checkbox();
					chk.setParent(row);

					chk.addEventListener("onCheck",
							new SerializableEventListener() {

								@Override
								public void onEvent(Event event)
										throws Exception {

									String eventName = event.getName();
									if (eventName.equals("onCheck")) {

										// Every change to a row checkbox recomputes select-all.
										// For example, with 3 rows and 2 checked it is false, and
										// checking the third sets it to true.
										List<Row> rows = (List<Row>) gridUploadResult
												.getRows()
												.getChildren();

										chkSelectAllUpload
												.setChecked(doCheckAll(rows));

									}

								}

							});

					new Label(uploadSubscriptionFile.getFileName())
							.setParent(row);
					// The subscription count is shown as text through String.valueOf.
					new Label(String.valueOf(uploadSubscriptionFile
							.getSubscriptionCount())).setParent(row);

					A resubmit;

					resubmit = new A("Resubmit Upload Subscription");
					resubmit.setParent(row);
					resubmit.addEventListener("onClick",
							new SerializableEventListener() {

								@Override
								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals("onClick")) {

										// The detail page key is read straight from the "ut"
										// resource bundle. getArgs runs at click time and
										// deserializes the payload again.
										navigateTo(
												ResourceBundle
														.getBundle("ut")
														.getString(
																"zul.utUploadSubscriptionFileFileRejectedDetail"),
												getArgs(avmData),
												winUTUploadSubscriptionFileRejected);
									}
								}
							});

				}

			}

		};

	}

	/**
	 * Builds the same map as the approval summary's getArgs and adds the record's remarks as
	 * rejectionNote.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException {

		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		UploadSubscriptionFile uploadSubscriptionFile = (UploadSubscriptionFile) serializedData;

		// Parameter
		Map<String, Object> args = new HashMap<String, Object>();

		if (uploadSubscriptionFile != null) {

			args.put("uploadSubscriptionFileId",
					uploadSubscriptionFile.getUploadSubscriptionFileId());
			args.put("fileName", uploadSubscriptionFile.getFileName());

			if (uploadSubscriptionFile != null) {

				args.put("txtUploadSubscriptionFile",
						uploadSubscriptionFile.getFileName());
				args.put("subscriptionCount",
						uploadSubscriptionFile.getSubscriptionCount());

			}

			args.put("submitterName", uploadSubscriptionFile.getCreatedBy());
		}

		args.put("AVMData", data);
		args.put("title",
				CommonFns.getLabel("lbl.ut.uploadnav.title.approval"));
		args.put("trxDate", format.format(data.getActionTime()));
		// The rejection note comes from the AVM record's remarks, not from the deserialized file.
		args.put("rejectionNote", data.getRemarks());

		return args;
	}

	/*
	 * confirm dialog for delete action.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// toString is used, so the value has to be non-null; onClick$btnDeleteUpload always sets
		// it.
		String action = args.get(Action).toString();
		try {
			if (action.equals(Delete)) {

				// Rows are read from the grid's components rather than the model, so only rows
				// that have been rendered count.
				List<Row> listRows = (List<Row>) gridUploadResult
						.getRows().getChildren();

				UploadSubscriptionFileEngine uploadSubscriptionFileEngine = (UploadSubscriptionFileEngine) ContextHelper
						.getApplicationContext().getBean(
								"UploadSubscriptionFileEngine");

				// Each checked row is cancelled separately and gets its own dialog. For example,
				// with two checked rows where one succeeds and one returns an error code, an
				// information dialog and an error dialog both appear.
				for (int i = 0; i < listRows.size(); i++) {

					Row row = listRows.get(i);
					Checkbox chk = (Checkbox) row.getFirstChild();

					if (chk.isChecked()) {
						AVMApplicationData avmData = (AVMApplicationData) row.getValue();
						// This deserialization sits outside the inner try, so its
						// DraritorException reaches the outer catch and ends on the system-error
						// notify page.
						UploadSubscriptionFile uploadSubscriptionFile = (UploadSubscriptionFile) Serialization
								.deserializedObject(avmData
										.getSerializedData());

						try {

							ReturnCode returnCode = uploadSubscriptionFileEngine
									.cancelUploadSubscriptionFile(avmData,
											uploadSubscriptionFile);

							if (!returnCode.isError()) {
								showInformationDialog(CommonFns
										.getLabel(
												"msg.common.cancelsuccess",
												new Object[] {
														TransactionType
																.getCommandDescription(avmData
																		.getTrxType()),
														"Upload Subscription File",
														uploadSubscriptionFile
																.getFileName() }));
							} else {
								// The error message is filled with the module name and the row's
								// file name.
								showErrorDialog(MessageHelper
										.getMessage(
												returnCode.getCode(),
												new Object[] {
														"Upload Subscription File",
														uploadSubscriptionFile
																.getFileName() }));
							}

						} catch (DraritorException e) {
							// A thrown DraritorException on a row is only logged; the user sees no
							// dialog for that row.
							logger.error(e.getMessage(), e);
						}
					}
				}
				// Clearing select-all and calling init rebuilds the grid from the engine's current
				// rejected list.
				chkSelectAllUpload.setChecked(false);

				init();

			}
		} catch (Exception e) {

			// Any exception that escapes the loop replaces this window with the notify page, using
			// a system-error title and the exception's message.
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("title",
					CommonFns.getLabel("msg.common.systemerror"));

			map.put("Notification", e.getMessage());

			navigateTo(
					ResourceHelper.getUtResource("zul.Notify"),
					map, winUTUploadSubscriptionFileRejected);
		}
	}

	/*
	 * button delete to cancel transaction
	 */
	public void onClick$btnDeleteUpload(Event e) {
		errCommonError.setVisible(false);

		List<Row> listRows = (List<Row>) gridUploadResult
				.getRows().getChildren();
		// The confirmation only appears when at least one row is checked.
		if (doValidate(listRows)) {

			HashMap<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Delete);
			this.showConfirmDialog(
					CommonFns.getLabel("msg.common.cancelconfirmation"), arg);

		} else {
			msgNoCheckedCreate.setVisible(true);
		}
	}

	/*
	 * validate grid checkbox
	 */
	public boolean doValidate(List<Row> rows) {

		// Returns true if any row is checked, and false for an empty grid.
		boolean checked = false;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();

			if (checkbox.isChecked()) {
				checked = true;
			}
		}
		return checked;
	}

	/*
	 * Check all checkbox
	 */
	public void onCheck$chkSelectAllUpload(Event e) {
		setCheckBox(chkSelectAllUpload, gridUploadResult);
	}

	private void setCheckBox(Checkbox checkbox, Grid grid) {

		List<Row> listRows = (List<Row>) grid.getRows()
				.getChildren();
		int rows = listRows.size();
		// Every row checkbox is set to the select-all box's new state. For example, unticking it
		// clears all rows.
		boolean state = checkbox.isChecked();

		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			Checkbox chk = (Checkbox) row.getFirstChild();

			chk.setChecked(state);
		}

	}

	/*
	 * Whether every row checkbox is checked
	 */
	private boolean doCheckAll(List<Row> rows) {
		// Returns true only when no row is unchecked, so an empty grid also gives true.
		boolean checked = true;
		for (Row row : rows) {

			Checkbox checkbox = (Checkbox) row.getFirstChild();

			if (!checkbox.isChecked()) {
				checked = false;
			}

		}
		return checked;
	}

}
