/*
 * Shows a list of management fee posting files awaiting approval in a grid with one checkbox per
 * row, and lets the approver authorize or reject the checked ones. doAfterCompose reads the list
 * and the submitter details from the window arguments and binds the list to the grid, whose
 * renderer builds each row and records its checkbox in lstCheckbox. The Approve and Reject buttons
 * copy the checked records into their own list and open a confirmation dialog tagged with an
 * ACTION value. confirmDialogDoYes reads that tag, sends the saved list to the posting file
 * engine, and navigates to a notification page with a success or fail message. The window must sit
 * directly inside an approval main window, which supplies the summary window for Back and the zul
 * passed to the notification page.
 */
package draritor.avantrade.ut.web.managementfeepostingfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.MonthShort;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.model.engine.ManagementFeePostingFileEngine;
import draritor.avantrade.ut.web.util.CheckBoxValueWrapper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class ManagementFeePostingFileApprovalDetailComposer extends CommonComposer
{
	private static final Logger log = LogManager.getLogger(ManagementFeePostingFileApprovalDetailComposer.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Enclosing approval window, used for the summary window on Back and for the zul passed to the
	 * notification page.
	 */
	private AbstractMainWindowApproval parent;
	private Window winUTManagementFeePostingFileApprovalDetail;
	private Grid grid;
	private Checkbox chkAll;
	private Textbox txtRejectionNote;
	private Label errCheckEmpty;
	private Label errRejectionNoteEmpty;

	private ListModelList lstModel;
	/**
	 * Key under which the approve and reject handlers store AUTHORIZE or REJECT in the dialog
	 * args; confirmDialogDoYes reads it back to choose the action.
	 */
	private final static String ACTION = "ACTION";
	private final static String AUTHORIZE = "AUTHORIZE";
	private final static String REJECT = "REJECT";
	public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";
	public static final String ARGS_INV_MANAGER_NAME = "invManager";
	public static final String ARGS_SUBMITTER_NAME = "submitterName";
	public static final String ARGS_SUBMIT_DATE = "submitDate";
	private static final String ZUL_APPROVAL_CONFIRMATION_PAGE = "zul.utManagementFeePostingFileApprovalConfirm";

	/**
	 * One wrapper per rendered row, pairing the row's checkbox with its posting file. The
	 * select-all box and getCheckedValue both walk this list, so only rows the grid has rendered
	 * can be checked or submitted.
	 */
	private List<CheckBoxValueWrapper<ManagementFeePostingFile>> lstCheckbox = new ArrayList<>();
	/**
	 * Snapshots of the checked records, taken when Approve or Reject is clicked. They are kept in
	 * fields so the confirmation callback can send them later.
	 */
	ArrayList<ManagementFeePostingFile> lstAuthorizePostingFile;
	ArrayList<ManagementFeePostingFile> lstRejectPostingFile;
	List<ManagementFeePostingFile> lstPostingFile;
	String invManagerName;
	String submitterName;
	String submitDate;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires this window to be a direct child of an approval main window.
		// Registering it as the detail window lets that parent switch between summary and detail.
		parent = (AbstractMainWindowApproval) winUTManagementFeePostingFileApprovalDetail.getParent();
		parent.setWinDetail(winUTManagementFeePostingFileApprovalDetail);

		invManagerName = (String) arg.get(ARGS_INV_MANAGER_NAME);
		submitterName = (String) arg.get(ARGS_SUBMITTER_NAME);
		submitDate = (String) arg.get(ARGS_SUBMIT_DATE);

		// The renderer is set before the model, so every row is built by renderDataRow when the
		// model is attached.
		grid.setRowRenderer(createGridRowRenderer());
		lstPostingFile = (List<ManagementFeePostingFile>) arg.get(ARGS_LST_POSTING_FILE);
		// If the list argument is missing, this line throws a NullPointerException before the grid
		// gets a model.
		log.info("data length: "+lstPostingFile.size());
		lstModel = new ListModelList(lstPostingFile);
		grid.setModel(lstModel);
	}

	protected SerializableRowRenderer createGridRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = 3543102066774887215L;
			@Override	
			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (ManagementFeePostingFile) data);
			}

			private void renderDataRow(Row row, ManagementFeePostingFile data) throws DraritorException
			{
				Checkbox chk = new Checkbox();
				chk.setParent(row);
				// Each rendered row adds its wrapper here. The list keeps render order, which is
				// the order getCheckedValue returns.
				lstCheckbox.add(new CheckBoxValueWrapper<ManagementFeePostingFile>(chk, data));
				// Unchecking any single row also clears the select-all box. Checking a row leaves
				// the select-all box unchanged.
				chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
					@Override
					public void onEvent(Event event) throws Exception {
						Checkbox chk = (Checkbox) event.getTarget();
						if (!chk.isChecked()) {
							chkAll.setChecked(false);
						}
					}
				});

				// The begin date string needs at least eight characters: characters 2-3 are the
				// month code and 4-7 the year. For "01032024" the month code is "03" and the year
				// is "2024".
				String period = data.getBeginDateRange().substring(2,4);
				new Label(MonthShort.fromCode(period).getValue()).setParent(row);
				log.info("period: "+MonthShort.fromCode(period).getValue());
				String year = data.getBeginDateRange().substring(4,8);
				new Label(year).setParent(row);
				log.info("year: "+year);
				new Label(data.getProductName()).setParent(row);
				log.info("product name: "+data.getProductName());
				// Amounts go through getBigDecimalAsString, so a null value shows as an empty
				// cell.
				new Label(getBigDecimalAsString(data.getFeeAmountLcy())).setParent(row);
				log.info("Amount LCY: "+data.getFeeAmountLcy());
				new Label(getBigDecimalAsString(data.getExchangeRate())).setParent(row);
				log.info("exchange rate: "+data.getExchangeRate());
				new Label(getBigDecimalAsString(data.getFeeAmountIdr())).setParent(row);
				log.info("fee amount IDR: "+data.getFeeAmountIdr());
				new Label(getBigDecimalAsString(data.getTaxAmount())).setParent(row);
				log.info("tax amount: "+data.getTaxAmount());
			}
		};
	}

	public void onClick$btnBack() {
		backTo(parent.getWinSummary(), winUTManagementFeePostingFileApprovalDetail);
	}

	public void onClick$btnApprove(Event e) throws DraritorException
	{
		// With nothing checked, only the error label is shown and no dialog opens.
		if (getCheckedValue().isEmpty()) {
			errCheckEmpty.setVisible(true);
		} else {
			Map<String, Object> args = new HashMap<String, Object>();
			if(lstAuthorizePostingFile!=null && !lstAuthorizePostingFile.isEmpty()) {
				// Empties the list left by an earlier click before a fresh list of the current
				// selection replaces it.
				lstAuthorizePostingFile.clear();
			}
			lstAuthorizePostingFile = getCheckedValue();
			args.put(ACTION, AUTHORIZE);
			// confirmDialogDoYes receives these args and reads ACTION to choose authorization.
			showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),args);
		}
	}

	public void onClick$btnReject(Event e) throws DraritorException
	{
		if (getCheckedValue().isEmpty()) {
			errCheckEmpty.setVisible(true);
		} else if (doValidate()) {
			Map<String, Object> args = new HashMap<String, Object>();
			if(lstRejectPostingFile!=null && !lstRejectPostingFile.isEmpty()) {
				lstRejectPostingFile.clear();
			}
			lstRejectPostingFile = getCheckedValue();
			args.put(ACTION, REJECT);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"),args);
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String)args.get(ACTION);

		Map<String,Object> params = new HashMap<String, Object>();
		params.put("zul", parent.getCreateZul());	

		ReturnCode returnCode  = null;
		if (AUTHORIZE.equals(action)) {
			params.put("zul", parent.getCreateZul());
			params.put("title"
					,CommonFns.getLabel("lbl.ut.managementfee.postingfile.approval.notification.approve"));
			try {
				returnCode = doAuthorize();
				if (!returnCode.isError()) {
					params.put("Notification", CommonFns.getLabel("msg.ut.managementfee.postingfile.approval.approve.success"));
				} else {
					params.put("Notification", CommonFns.getLabel("msg.ut.managementfee.postingfile.approval.approve.fail"));
				}
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), params, winUTManagementFeePostingFileApprovalDetail);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				params.put("Notification", CommonFns.getLabel("msg.ut.managementfee.postingfile.approval.approve.fail"));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), params, winUTManagementFeePostingFileApprovalDetail);
			} 
		} else if (REJECT.equals(action)) {
			params.put("zul", parent.getCreateZul());
			params.put("title"
					,CommonFns.getLabel("lbl.ut.managementfee.postingfile.approval.notification.reject"));
			try {
				returnCode = doReject();
				if (!returnCode.isError()) {
					params.put("Notification", CommonFns.getLabel("msg.ut.managementfee.postingfile.approval.reject.success"));
				} else {
					params.put("Notification", CommonFns.getLabel("msg.ut.managementfee.postingfile.approval.reject.fail"));
				}
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), params, winUTManagementFeePostingFileApprovalDetail);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				params.put("Notification", CommonFns.getLabel("msg.ut.managementfee.postingfile.approval.reject.fail"));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), params, winUTManagementFeePostingFileApprovalDetail);
			}
		}
	}

	/**
	 * Looks up the engine bean from the application context on each call. It authorizes the list
	 * captured by onClick$btnApprove, always under the management fee transaction type and module.
	 */
	private ReturnCode doAuthorize() throws DraritorException {
		ManagementFeePostingFileEngine postingFileEngine =
				(ManagementFeePostingFileEngine) ContextHelper.getApplicationContext().getBean("managementFeePostingFileEngine");
		ReturnCode result = postingFileEngine.authorizeManagementFeePostingFile(lstAuthorizePostingFile,
				TransactionType.CREATE_MANAGEMENT_FEE_POSTING_FILE, Module.MANAGEMENT_FEE_POSTING_FILE);
		return result;
	}

	private ReturnCode doReject() throws DraritorException {
		ManagementFeePostingFileEngine postingFileEngine =
				(ManagementFeePostingFileEngine) ContextHelper.getApplicationContext().getBean("managementFeePostingFileEngine");
		// The rejection note text is passed as typed, together with the list captured by
		// onClick$btnReject.
		ReturnCode result = postingFileEngine.rejectManagementFeePostingFile(lstRejectPostingFile,
				TransactionType.CREATE_MANAGEMENT_FEE_POSTING_FILE, Module.MANAGEMENT_FEE_POSTING_FILE,
				txtRejectionNote.getValue());
		return result;
	}

	/**
	 * Copies the select-all state onto every rendered row checkbox, so unchecking it clears all
	 * rows.
	 */
	public void onCheck$chkAll(Event e){
		for (CheckBoxValueWrapper<ManagementFeePostingFile> chkWrapper : lstCheckbox) {
			chkWrapper.getCheckbox().setChecked(chkAll.isChecked());
		}
	}

	/**
	 * Returns a new list on each call, holding the records of checked rows in render order. The
	 * list is empty if no row is checked.
	 */
	private ArrayList<ManagementFeePostingFile> getCheckedValue() {
		ArrayList<ManagementFeePostingFile> lstTransfer = new ArrayList<ManagementFeePostingFile>();

		for (CheckBoxValueWrapper<ManagementFeePostingFile> chkWrapper : lstCheckbox) {
			if (chkWrapper.getCheckbox().isChecked()) {
				lstTransfer.add(chkWrapper.getValue());
			}
		}
		return lstTransfer;
	}

	public boolean doValidate() {
		boolean flag = true;

		// The helper gets the error label along with the textbox. A true result means the note is
		// empty and makes validation fail.
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty))
			flag = false;

		return flag;
	}
	/**
	 * Formats with the default locale's number format, which groups digits and keeps at most three
	 * fraction digits. For example, 1234.5678 shows as 1,234.568 in an English locale; null gives
	 * an empty string.
	 */
	private String getBigDecimalAsString (BigDecimal value) {
		if (value != null){
			NumberFormat numberFormat = NumberFormat.getInstance();
			return numberFormat.format(value);
		} else {
			return "";
		}
	}
}
