/*
 * Drives the approval preview of pending balance reconciliation records. On compose it registers
 * its window with the approval main window. It then deserializes each AVMApplicationData in the
 * AVMData argument into a BalanceReconciliationExt and shows them in a grid whose renderer marks
 * each row as matched or as needing an adjustment. Approve and Reject each open a confirmation
 * dialog tagged with an Action value. confirmDialogDoYes then calls the reconciliation engine bean
 * to authorize or reject the same AVMData list, and either navigates to the notify page or shows
 * the error in errCommonError.
 */
package draritor.avantrade.ut.web.balancereconciliation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.AdjustmentType;
import draritor.avantrade.ut.model.domain.BalanceReconciliationExt;
import draritor.avantrade.ut.model.engine.BalanceReconciliationEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTBalanceReconciliationApprovalDetailPreviewComposer extends
	CommonComposer {

    private static final long serialVersionUID = 1L;
    private Window winUTBalanceReconciliationApprovalDetailPreview;
    /**
     * Typed as the base approval window but assigned the
     * UTBalanceReconciliationApprovalMainComposer that contains this window; it supplies the page
     * path handed to the notify page and the detail window used by Back.
     */
    private AbstractMainWindowApproval parent;
    private Div divFileResult;
    private Grid grdFileResult;
    private ListModelList balRecModelList;
    private Textbox txtRejectionNote;
    private Label errRejectionNoteEmpty;
    private Label errCommonError;
    /**
     * Spring bean name looked up on every approve or reject; the confirm composer looks up the
     * engine under the same name.
     */
    private static final String ENGINE_ID = "UTBalanceReconciliationEngine";
    private static final String AVM_DATA = "AVMData";
    private static final String MODULE_NAME = "Balance Reconciliation";
    /**
     * Key and its two values stored in the confirm dialog map; confirmDialogDoYes reads this key
     * to choose the approve or reject branch.
     */
    private static final String Action = "Action";
    private static final String Approve = "Approve";
    private static final String Reject = "Reject";
    /**
     * Formats balance dates in the grid as eight digits, year then month then day.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    private static final Logger logger = LogManager.getLogger(UTBalanceReconciliationApprovalDetailPreviewComposer.class);
    /**
     * Row number shown in the first grid column; the renderer adds one for each row it renders,
     * starting from 1.
     */
    private int no;
    private static final String MATCH = "Match";
    private static final String NOT_MATCH = "Not Match";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
	super.doAfterCompose(comp);
	// The cast requires this window's direct parent to be the approval main window; registering
	// the window there lets the main window hold it as the edit detail window.
	parent = (UTBalanceReconciliationApprovalMainComposer) winUTBalanceReconciliationApprovalDetailPreview
		.getParent();
	parent.setWinEditDetail(winUTBalanceReconciliationApprovalDetailPreview);

	// The renderer is installed before the model is attached, so the rows built when setModel runs
	// go through it.
	grdFileResult.setRowRenderer(getFileResultRowRenderer());
	no = 1;
	// AVMData must be present here: getListBalanceReconcileFromAVM iterates over the list
	// directly.
	List<AVMApplicationData> avmData = (List<AVMApplicationData>) arg
		.get(AVM_DATA);
	List<BalanceReconciliationExt> listBalRecExt = getListBalanceReconcileFromAVM(avmData);
	logger.info("listBalRecExt : " + listBalRecExt);
	balRecModelList = new ListModelList(listBalRecExt);

	grdFileResult.setModel(balRecModelList);
	grdFileResult.setParent(divFileResult);

    }

    private SerializableRowRenderer getFileResultRowRenderer() {
	return new SerializableRowRenderer() {

	    private static final long serialVersionUID = -823487652845980089L;

	    public void render(Row row, Object data) throws Exception {
		renderRow(row, (BalanceReconciliationExt) data);
	    }

	    // Adds fourteen cells per row: number, date, nine record fields, then adjustment type,
	    // reconciliation amount and status. Both branches add exactly three trailing cells, so
	    // columns stay aligned.
	    private void renderRow(Row row, BalanceReconciliationExt balExt) {
		new Label((no++) + "").setParent(row);
		new Label(sdf.format(balExt.getBalanceDate())).setParent(row);
		new Label(balExt.getCifBank()).setParent(row);
		new Label(balExt.getCustomerName()).setParent(row);
		new Label(balExt.getInvAccountNo()).setParent(row);
		new Label(balExt.getProductName()).setParent(row);
		new Label(balExt.getTrxBranchName()).setParent(row);
		new Label(balExt.getFundCode()).setParent(row);
		new Label(balExt.getFundName()).setParent(row);
		new Label(balExt.getCurrentUnit().toString()).setParent(row);
		new Label(balExt.getOutstandingUnitSinvest().toString())
			.setParent(row);
		// matched when account, product and unit balance all agree
		if (balExt.getInvFundUnitAccount().equals(
			balExt.getInvestorFundUnitAccNo())
			&& balExt.getIssuerProductCode().equals(
				balExt.getFundCode())
			&& balExt.getCurrentUnit().compareTo(
				balExt.getOutstandingUnitSinvest()) == 0) {
		    // A matched row leaves adjustment type and amount blank; for example, equal accounts,
		    // equal product codes and units 150 against 150 give blank, blank, Match.
		    new Label("").setParent(row);
		    new Label("").setParent(row);
		    new Label(MATCH).setParent(row);
		} else {
		    // Any adjustment type code other than ADJ_UP's, including an unrecognised one, is
		    // shown with the ADJ_DOWN label.
		    if (balExt.getAdjustmentType().equals(
			    AdjustmentType.ADJ_UP.getCode())) {
			new Label(AdjustmentType.ADJ_UP.getLabel())
				.setParent(row);
		    } else {
			new Label(AdjustmentType.ADJ_DOWN.getLabel())
				.setParent(row);
		    }
		    new Label(balExt.getBalanceReconciliation().toString())
			    .setParent(row);
		    new Label(NOT_MATCH).setParent(row);
		}

	    }
	};
    }

    /**
     * Approval does not check the rejection note; it only hides an earlier error and asks for
     * confirmation with an empty message argument.
     */
    public void onClick$btnApprove(Event e) throws DraritorException {
	errCommonError.setVisible(false);
	Map<String, Object> map = new HashMap<String, Object>();
	map.put(Action, Approve);
	showConfirmDialog(
		CommonFns.getLabel("msg.common.approveconfirmation",
			new Object[] { "" }), map);
    }

    /**
     * Returns false when the rejection note is empty; errRejectionNoteEmpty is passed to the check
     * as the label tied to that case.
     */
    public boolean doValidate() {
	boolean flag = true;

	if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
		errRejectionNoteEmpty)) {
	    flag = false;
	}

	return flag;
    }

    public void onClick$btnReject(Event e) throws DraritorException {
	errCommonError.setVisible(false);
	// The dialog opens only when the note passes validation; otherwise nothing is submitted.
	if (doValidate()) {
	    Map<String, Object> map = new HashMap<String, Object>();
	    map.put(Action, Reject);
	    showConfirmDialog(
		    CommonFns.getLabel("msg.common.rejectconfirmation"), map);
	}
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
	String action = (String) args.get(Action);

	if (action.equals(Approve)) {
	    Map<String, Object> args2 = new HashMap<String, Object>();

	    args2.put("zul", parent.getCreateZul());
	    args2.put(
		    "title",
		    CommonFns
			    .getLabel("lbl.menu.backoffice.balancereconciliation.titleapprovalnotify"));

	    List<AVMApplicationData> avmData = (List<AVMApplicationData>) arg
		    .get(AVM_DATA);

	    if (avmData != null) {
		try {

		    // The engine is fetched from the application context on each confirmation rather than
		    // held in a field.
		    BalanceReconciliationEngine engine = (BalanceReconciliationEngine) ContextHelper
			    .getApplicationContext()
			    .getBean(ENGINE_ID);
		    // Authorizes the same serialized records whose deserialized form is shown in the grid.
		    ReturnCode returnCode = engine.authorizeBalanceReconciliation(
			    Module.UT_BALANCE_RECONCILIATION, avmData);

		    if (!returnCode.isError()) {
			// The success text uses the command description of the first record's trxType, so the
			// list must be non-empty here; the message names a single type for the whole batch.
			args2.put(
				"Notification",
				CommonFns
					.getLabel(
						"msg.common.approvesuccess",
						new Object[] {
							TransactionType
								.getCommandDescription(avmData
									.get(0)
									.getTrxType()),
							MODULE_NAME, " " }));

			navigateTo(ResourceHelper.getUtResource("zul.Notify"),
				args2,
				winUTBalanceReconciliationApprovalDetailPreview);
		    } else {
			// Engine errors are formatted with the module name. Thrown DraritorException codes are
			// formatted with no arguments.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper
				.getMessage(returnCode.getCode(),
					new Object[] { MODULE_NAME }));
		    }
		} catch (DraritorException e) {

		    errCommonError.setVisible(true);
		    Clients.scrollIntoView(errCommonError);
		    errCommonError.setValue(MessageHelper.getMessage(
			    e.getCode(), new Object[] {}));
		}

	    }

	} else if (action.equals(Reject)) {

	    Map<String, Object> args3 = new HashMap<String, Object>();

	    args3.put("zul", parent.getCreateZul());
	    args3.put(
		    "title",
		    CommonFns
			    .getLabel("lbl.menu.backoffice.balancereconciliation.titlerejectnotify"));

	    List<AVMApplicationData> avmData = (List<AVMApplicationData>) arg
		    .get(AVM_DATA);

	    if (avmData != null) {
		try {

		    BalanceReconciliationEngine engine = (BalanceReconciliationEngine) ContextHelper
			    .getApplicationContext()
			    .getBean(ENGINE_ID);

		    // Rejection passes the note text; the argument order differs from
		    // authorizeBalanceReconciliation, with the list first and the module second.
		    ReturnCode returnCode = engine.rejectBalanceReconciliation(
			    avmData, Module.UT_BALANCE_RECONCILIATION,
			    txtRejectionNote.getValue());

		    if (!returnCode.isError()) {
			args3.put(
				"Notification",
				CommonFns
					.getLabel(
						"msg.common.rejectsuccess",
						new Object[] {
							TransactionType
								.getCommandDescription(avmData
									.get(0)
									.getTrxType()),
							MODULE_NAME, " " }));

			navigateTo(ResourceHelper.getUtResource("zul.Notify"),
				args3,
				winUTBalanceReconciliationApprovalDetailPreview);
		    } else {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper
				.getMessage(returnCode.getCode(),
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

    public void onClick$btnBack(Event e) {
	backTo(parent.getWinDetail(),
		winUTBalanceReconciliationApprovalDetailPreview);
    }

    /**
     * Each payload must deserialize to a BalanceReconciliationExt, or the cast throws
     * ClassCastException. Input order is kept, so grid rows follow the AVMData order.
     */
    private List<BalanceReconciliationExt> getListBalanceReconcileFromAVM(
	    List<AVMApplicationData> data) {

	List<BalanceReconciliationExt> listBalanceRecon = new ArrayList<BalanceReconciliationExt>();
	for (AVMApplicationData balanceRecon : data) {
	    Object serializedData = Serialization.deserializedObject(balanceRecon
		    .getSerializedData());

	    BalanceReconciliationExt balanceReconciliationExt = (BalanceReconciliationExt) serializedData;

	    listBalanceRecon.add(balanceReconciliationExt);
	}
	return listBalanceRecon;
    }

}
