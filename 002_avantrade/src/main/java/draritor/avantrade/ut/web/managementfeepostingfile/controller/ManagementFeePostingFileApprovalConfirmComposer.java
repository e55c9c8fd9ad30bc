/*
 * Shows the confirmation page for approving or rejecting a batch of posting files. It reads the
 * action and the file list from the navigation arguments, then lists each file's period, product
 * and amounts. On confirm it calls the posting file engine to authorize or reject the whole list
 * at once. Every outcome, including an exception, leads to the notification page, which receives
 * the parent's create page, a title and a success or failure message. Back returns to the parent's
 * detail window.
 */
package draritor.avantrade.ut.web.managementfeepostingfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.MonthShort;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.model.engine.ManagementFeePostingFileEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

/**
 * winUTManagementFeePostingFileApprovalConfirm and grid are not assigned here;
 * super.doAfterCompose must fill them before use.
 */
public class ManagementFeePostingFileApprovalConfirmComposer extends CommonComposer {

	private static final Logger log = LogManager.getLogger(ManagementFeePostingFileApprovalComposer.class);

	private static final long serialVersionUID = 1L;

	private AbstractMainWindowApproval parent;

	/** The winUTManagementFeePostingFileApprovalConfirm. */
	private Window winUTManagementFeePostingFileApprovalConfirm;

	/** The grid. */
	private Grid grid;

	private SimpleListModel lstModel;

	/** The action. */
	private String ACTION = "";

	/** The AUTHORIZE. */
	private static final String AUTHORIZE = "AUTHORIZE";

	/** The REJECT. */
	private static final String REJECT = "REJECT";

	/**
	 * Same key value as the one the approval composer uses when opening the detail page.
	 */
	public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";

	private List<ManagementFeePostingFile> lstPostingFile;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = ((AbstractMainWindowApproval) winUTManagementFeePostingFileApprovalConfirm.getParent());
		parent.setWinConfirm(winUTManagementFeePostingFileApprovalConfirm);
		// arg is the navigation argument map passed in by whichever page opened this window.
		ACTION = (String) arg.get("ACTION");
		grid.setRowRenderer(createGridRowRenderer());

		// This one list backs the grid and is also handed to the engine, so authorize and reject
		// act on exactly the rows shown.
		lstPostingFile = (List) arg.get(ARGS_LST_POSTING_FILE);
		lstModel = new SimpleListModel(lstPostingFile);
		grid.setModel(lstModel);
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 3543102066774887215L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ManagementFeePostingFile) data);
			}

			private void renderDataRow(Row row, ManagementFeePostingFile data) throws DraritorException {

				// The month code is taken from index 2–3 of beginDateRange and mapped through
				// MonthShort.fromCode; the year is index 4–7. The string therefore needs at least
				// eight characters, or substring throws.
				String period = data.getBeginDateRange().substring(2, 4);
				new Label(MonthShort.fromCode(period).getValue()).setParent(row);
				String year = data.getBeginDateRange().substring(4, 8);
				new Label(year).setParent(row);
				new Label(data.getProductName()).setParent(row);
				// Null amounts render as empty cells via getBigDecimalAsString.
				new Label(getBigDecimalAsString(data.getFeeAmountLcy())).setParent(row);
				new Label(getBigDecimalAsString(data.getExchangeRate())).setParent(row);
				new Label(getBigDecimalAsString(data.getFeeAmountIdr())).setParent(row);
				new Label(getBigDecimalAsString(data.getTaxAmount())).setParent(row);
			}
		};
	}

	public void onClick$btnBack() {
		// Returns to the detail window the parent holds, closing this confirmation window.
		backTo(parent.getWinDetail(), winUTManagementFeePostingFileApprovalConfirm);
	}

	/**
	 * On either action the notification page replaces this window, with the message chosen by
	 * ReturnCode.isError, or the failure message when the action throws.
	 */
	public void onClick$btnConfirm(Event e) throws Exception {
		ReturnCode returnCode = null;
		if (AUTHORIZE.equals(ACTION)) {
			Map<String, Object> args = new HashMap<String, Object>();
			// "zul" names the page the notification links back to; here that is the parent's
			// create page.
			args.put("zul", parent.getCreateZul());
			String title = CommonFns.getLabel("lbl.ut.managementfee.postingfile.approval.notification.approve");
			args.put("title", title);
			// An exception is logged and the failure notification opens.
			try {
				returnCode = doAuthorize();
				if (!returnCode.isError()) {
					args.put("Notification", CommonFns.getLabel("msg.ut.managementfee.postingfile.approval.approve.success"));
				} else {
					args.put("Notification", CommonFns.getLabel("msg.ut.managementfee.postingfile.approval.approve.fail"));
				}
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTManagementFeePostingFileApprovalConfirm);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				args.put("Notification", CommonFns.getLabel("msg.ut.managementfee.postingfile.approval.approve.fail"));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTManagementFeePostingFileApprovalConfirm);
			}

		} else if (REJECT.equals(ACTION)) {
			Map<String, Object> args = new HashMap<String, Object>();
			// The reject branch mirrors the authorize branch, using reject labels and calling
			// doReject.
			args.put("zul", parent.getCreateZul());
			String title = CommonFns.getLabel("lbl.ut.managementfee.postingfile.approval.notification.reject");
			args.put("title", title);
			try {
				returnCode = doReject();
				if (!returnCode.isError()) {
					args.put("Notification", CommonFns.getLabel("msg.ut.managementfee.postingfile.approval.reject.success"));
				} else {
					args.put("Notification", CommonFns.getLabel("msg.ut.managementfee.postingfile.approval.reject.fail"));
				}
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTManagementFeePostingFileApprovalConfirm);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				args.put("Notification", CommonFns.getLabel("msg.ut.managementfee.postingfile.approval.reject.fail"));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTManagementFeePostingFileApprovalConfirm);
			}
		}
	}

	/**
	 * Passes the whole list with the create-posting-file transaction type, the same type the
	 * approval composer used to load the pending records.
	 */
	private ReturnCode doAuthorize() throws DraritorException {
		ManagementFeePostingFileEngine postingFileEngine = (ManagementFeePostingFileEngine) ContextHelper
				.getApplicationContext().getBean("managementFeePostingFileEngine");
		ReturnCode result = postingFileEngine.authorizeManagementFeePostingFile(lstPostingFile,
				TransactionType.CREATE_MANAGEMENT_FEE_POSTING_FILE, Module.MANAGEMENT_FEE_POSTING_FILE);
		return result;
	}

	private ReturnCode doReject() throws DraritorException {
		ManagementFeePostingFileEngine postingFileEngine = (ManagementFeePostingFileEngine) ContextHelper
				.getApplicationContext().getBean("managementFeePostingFileEngine");
		// Rejection notes come from the "rejectionNotes" argument. If it is absent, toString
		// throws NullPointerException, which the caller's catch turns into the reject failure
		// notification.
		ReturnCode result = postingFileEngine.rejectManagementFeePostingFile(lstPostingFile,
				TransactionType.CREATE_MANAGEMENT_FEE_POSTING_FILE, Module.MANAGEMENT_FEE_POSTING_FILE, arg.get("rejectionNotes").toString());
		return result;

	}
	
	/**
	 * Uses the default-locale NumberFormat, which adds grouping and keeps at most three fraction
	 * digits. For example, 1234567.5 becomes "1,234,567.5" in an English locale. A null value
	 * gives "".
	 */
	private String getBigDecimalAsString(BigDecimal value) {
		if(value != null) {
			NumberFormat numberFormat = NumberFormat.getInstance();
			return numberFormat.format(value);
		}
		return "";
	}

}
