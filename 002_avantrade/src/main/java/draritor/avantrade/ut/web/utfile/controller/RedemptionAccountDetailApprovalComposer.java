/*
 * Shows a redemption-account upload that is waiting for approval and lets the checker approve or
 * reject it. doAfterCompose fills the grid from the "redmAcctDatas" argument, one row per list of
 * four strings, and registers this window as the parent's detail window so Back can return to the
 * summary. The Approve and Reject buttons only open a confirmation. The real work runs in
 * confirmDialogDoYes, which reads the chosen action from the confirm map, deserializes the pending
 * group from the "AVMData" argument and calls the upload engine. On success it moves to the notify
 * page, and any engine error code or DraritorException is shown in errCommonError instead.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Redmption Account Upload file with maker checker procedure<br>
 * Detail Approval<br>
 * Redemption Account Upload file
 */
public class RedemptionAccountDetailApprovalComposer extends CommonComposer {

	private static final Logger logger = LogManager
			.getLogger(RedemptionAccountApprovalComposer.class);
	private static final long serialVersionUID = 1L;

	private UserEngine userEngine;

	/**
	 * Parent approval window; it holds the summary window to go back to and the create zul that is
	 * put into the notify arguments.
	 */
	private AbstractMainWindowApproval parent;
	private Window winRedemptionAccountDetailApproval;
	private Grid grdRegisterRedemptionAccount;
	/**
	 * Holds the redemption-account rows passed in by the caller; each element is a List whose
	 * first four items are rendered.
	 */
	private ListModelList redmAccountModel;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;

	private static final String ENGINE_ID = "UTTransactionUploadEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "UT Upload File";

	/**
	 * Key and values of the map handed to showConfirmDialog; confirmDialogDoYes reads the Action
	 * entry to choose the approve or reject branch.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	private static final String REDM_ACC = "Redemption Account";
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The detail window must sit inside an AbstractMainWindowApproval or this cast throws;
		// registering it lets the parent know which detail window is open.
		parent = (AbstractMainWindowApproval) winRedemptionAccountDetailApproval
				.getParent();
		parent.setWinDetail(winRedemptionAccountDetailApproval);
		
		grdRegisterRedemptionAccount
				.setRowRenderer(createRegisteredRedemptionAccountRowRenderer());
		// The caller passes an array of lists, and each array element becomes one grid row drawn
		// by the renderer set just above.
		List<Object>[] redmAcctDatas = (List<Object>[]) arg.get("redmAcctDatas");
		redmAccountModel = new ListModelList(redmAcctDatas);
		grdRegisterRedemptionAccount.setModel(redmAccountModel);
	}
	
	private SerializableRowRenderer createRegisteredRedemptionAccountRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 8880158953699673181L;

			@SuppressWarnings("unchecked")
			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (List<Object>) data);
			}

			// Writes the first four items as labels in column order; each item must be a String or
			// the cast throws, and a list shorter than four throws IndexOutOfBoundsException.
			private void renderRow(Row row, List<Object> data) throws Exception {

				new Label((String)data.get(0)).setParent(row);
				new Label((String)data.get(1)).setParent(row);
				new Label((String)data.get(2)).setParent(row);
				new Label((String)data.get(3)).setParent(row);

			}
			
		};
	}

	public void onClick$btnBack(Event e) {
		// Goes back to the summary window that the parent holds.
		backTo(parent.getWinSummary(), winRedemptionAccountDetailApproval);
	}

	public void onClick$btnApprove(Event e) throws DraritorException {
		// Hides any error left by an earlier attempt before asking for confirmation again.
		errCommonError.setVisible(false);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		// Approval needs no note, so it goes straight to confirmation; the empty-string argument
		// fills the label's placeholder.
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation",
				new Object[] { "" }), map);
	}

	public boolean doValidate() {
		boolean flag = true;

		// isEmptyTextbox returns true for an empty note, which makes validation fail;
		// errRejectionNoteEmpty is passed along for reporting the empty note.
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty))
			flag = false;

		return flag;
	}

	public void onClick$btnReject(Event e) throws DraritorException {
		errCommonError.setVisible(false);

		// Rejection requires a note; without one no confirmation opens and nothing reaches the
		// engine.
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// A map without an Action entry leaves action null, and the equals call then throws
		// NullPointerException.
		String action = (String) args.get(Action);

		if (action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			// Arguments for the notify page, namely the parent's create zul and a title; a
			// Notification entry is added only on success.
			args2.put("zul", parent.getCreateZul());
			args2.put("title",
					CommonFns.getLabel("lbl.ut.uploadredmacc.title.approvalnotify"));

			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			// Without AVMData in the window arguments the confirmation ends silently, with no
			// engine call and no message.
			if (avmData != null) {
				try {

					UTTransactionUploadGroup applicationData = (UTTransactionUploadGroup) Serialization
							.deserializedObject(avmData.getSerializedData());
					
					UTTransactionUploadEngine engine = (UTTransactionUploadEngine) ContextHelper
							.getApplicationContext().getBean(
									ENGINE_ID);
					// check account duplicate
					int duplicate = engine.checkDuplicateRedAcc(applicationData.getRedemptionAccountUpload().getFileUploadId());
					// A positive count means duplicates exist and authorization is skipped
					// entirely; for example, 3 puts 3 into the failure message.
					if(duplicate > 0){
						logger.info("account duplicate");
						
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(CommonFns.getLabel(
								"msg.ut.redaccauthorization.redacc.failed",new Object[]{ duplicate } ));
					}else{

						// Reached only when there are no duplicates; the engine receives the whole
						// AVM record rather than the deserialized group.
						ReturnCode returnCode = engine.authorizeTransactionUpload(
								Module.REDEMPTION_ACCOUNT, avmData);
						if (!returnCode.isError()) {
							
							logger.info("success authorize redm acct");
							
							args2.put(
									"Notification",
									CommonFns.getLabel(
											"msg.common.approvesuccess",
											new Object[] {
													TransactionType.getCommandDescription(
															avmData.getTrxType()),
															MODULE_NAME,
															" " }));
							// The user leaves this window for the notify page only on success; on
							// failure they stay here with errCommonError shown.
							navigateTo(ResourceHelper.getUtResource("zul.Notify"),
									args2, winRedemptionAccountDetailApproval);
						} else {
							logger.info("failed authorize redm acct");
							
							errCommonError.setVisible(true);
							Clients.scrollIntoView(errCommonError);
							
							// The engine's return code chooses the message text, and the module
							// name is its parameter.
							errCommonError.setValue(MessageHelper.getMessage(
									returnCode.getCode(),
									new Object[] { MODULE_NAME }));
						}
					}
				} catch (DraritorException e1) {
					// Deserialization and engine failures end here; the exception's code chooses
					// the message, which gets no parameters.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(
							e1.getCode(), new Object[] {}));
				}
			}
		} else if (action.equals(Reject)) {
			// Reject follows the approve branch but skips the duplicate check, and it passes the
			// typed rejection note and the deserialized group to the engine.
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title",
					CommonFns.getLabel("lbl.ut.uploadredmacc.title.approvalnotify"));

			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			if (avmData != null) {
				try {
					UTTransactionUploadGroup utTransactionUploadGroup = (UTTransactionUploadGroup) Serialization
							.deserializedObject(avmData.getSerializedData());
					UTTransactionUploadEngine engine = (UTTransactionUploadEngine) ContextHelper
							.getApplicationContext().getBean(
									ENGINE_ID);

					ReturnCode returnCode = engine
							.rejectTransactionUpload(avmData, Module.REDEMPTION_ACCOUNT,
									txtRejectionNote.getValue(), utTransactionUploadGroup);
					if (!returnCode.isError()) {
						args2.put(
								"Notification",
								CommonFns.getLabel(
										"msg.common.rejectsuccess",
										new Object[] {
												TransactionType.getCommandDescription(
														avmData.getTrxType()),
														MODULE_NAME, " " })
								);
						navigateTo(ResourceHelper.getUtResource("zul.Notify"), args2,
								winRedemptionAccountDetailApproval);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(
								returnCode.getCode(),
								new Object[] { MODULE_NAME }));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(
							e.getCode(), new Object[] {}));
				}
			}
		}
	}

}
