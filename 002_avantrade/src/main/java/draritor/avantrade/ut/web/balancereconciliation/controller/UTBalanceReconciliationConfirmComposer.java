/*
 * Shows the balance reconciliation records prepared earlier for a last check, then submits them.
 * The list arrives in the listBalanceReconciliationExt argument and is rendered with the same
 * match and adjustment layout as the approval preview. The list is read from arg again on confirm.
 * Confirming generates an order number and submits the list to the engine as a create transaction.
 * On success it opens the notify page with a message that includes that number; errors appear in
 * errCommonError. The window must sit directly inside UTBalanceReconciliationMainComposer, which
 * it registers with and returns to.
 */
package draritor.avantrade.ut.web.balancereconciliation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.ut.model.constant.AdjustmentType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.BalanceReconciliationExt;
import draritor.avantrade.ut.model.engine.BalanceReconciliationEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Controller for Balance Reconciliation Confirm
 * 
 */

public class UTBalanceReconciliationConfirmComposer extends CommonGridComposer {

    private static final long serialVersionUID = -3714888776869225322L;

    private Window winBalanceReconciliationConfirm;

    private UTBalanceReconciliationMainComposer parent;

    private Label errCommonError;

    private static final Logger LOGGER = Logger
	    .getLogger(UTBalanceReconciliationConfirmComposer.class);

    /**
     * Row number for the first column; it is set to 1 at the end of doAfterCompose and increases
     * by one for each row rendered.
     */
    private int no;

    private ListModelList balReconsiliationModelList;
    /**
     * The pattern is read from the UT resource key date.format when the composer is created.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(
	    ResourceHelper.getUtResource("date.format"));

    private static final String MATCH = "Match";
    private static final String NOT_MATCH = "Not Match";

    /**
     * Set by doSubmitBalanceReconciliation so onClick$btnConfirm can put the generated order
     * number into the success message.
     */
    private String trxNoOrder;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
	super.doAfterCompose(comp);

	parent = (UTBalanceReconciliationMainComposer) winBalanceReconciliationConfirm
		.getParent();
	parent.setWinConfirm(winBalanceReconciliationConfirm);

	List<BalanceReconciliationExt> listBalanceReconciliationExt = (List) arg
		.get("listBalanceReconciliationExt");
	balReconsiliationModelList = new ListModelList(
		listBalanceReconciliationExt);
	gridResult.setModel(balReconsiliationModelList);
	gridResult.setRowRenderer(createGridRowRenderer());
	no = 1;
    }

    /**
     * The order number is generated before submission, so the generator is called even when the
     * engine then returns an error. The number is always drawn for the ADJUSTMENT_UP transaction
     * type code.
     */
    private ReturnCode doSubmitBalanceReconciliation() throws DraritorException {
	BalanceReconciliationEngine balanceReconciliationEngine = (BalanceReconciliationEngine) ContextHelper
		.getApplicationContext().getBean("UTBalanceReconciliationEngine");
	
	ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper
		.getApplicationContext().getBean("UTTransactionNoGenerator");

	List<BalanceReconciliationExt> listBalanceReconciliationExt = (List) arg
		.get("listBalanceReconciliationExt");

	trxNoOrder = refNoGen.generateOrderNo(TrxType.ADJUSTMENT_UP.getCode());
	ReturnCode result = balanceReconciliationEngine
		.submitBalanceReconciliation(
			TransactionType.CREATE_BALANCE_RECONCILIATION,
			listBalanceReconciliationExt);
	return result;
    }

    /**
     * Catches any exception, not only DraritorException, then logs it and shows its message.
     * Failures in the bean lookups, the numbering or the engine therefore all end on this page. On
     * success the engine's return code is formatted with the module name as the first argument and
     * trxNoOrder as the second.
     */
    public void onClick$btnConfirm(Event e) {
	errCommonError.setVisible(false);

	Map<String, Object> args = new HashMap<String, Object>();
	args.put("zul", parent.getCreateZul());
	args.put("title", CommonFns.getLabel(
		"lbl.menu.backoffice.balancereconciliation.titleconfirm"));
	try {

	    ReturnCode result = doSubmitBalanceReconciliation();

	    if (!result.isError()) {
		args.put(
			"Notification",
			MessageHelper
				.getMessage(
					result.getCode(),
					new Object[] { "Balance Reconciliation",
						trxNoOrder }));

		navigateTo(
			ResourceHelper
				.getUtResource("zul.utBalanceReconciliationNotify"),
			args, winBalanceReconciliationConfirm);
		LOGGER.debug("Balance Reconciliation success");
	    } else {
		errCommonError.setVisible(true);
		// On failure the text comes from the whole ReturnCode, unlike the success branch, which
		// formats the code with explicit arguments.
		errCommonError.setValue(MessageHelper.getMessage(result));
		LOGGER.debug("Balance Reconciliation failed");
	    }
	} catch (Exception ex) {
	    LOGGER.error(ex.getMessage(), ex);
	    errCommonError.setVisible(true);
	    errCommonError.setValue(ex.getMessage());
	}

    }

    public void onClick$btnBack(Event e) {
	// Returns to the search window held by the parent main window.
	backTo(parent.getWinSearch(), winBalanceReconciliationConfirm);
    }

    protected SerializableRowRenderer createGridRowRenderer() {
	return new SerializableRowRenderer() {

	    private static final long serialVersionUID = -5144593273241124518L;

	    public void render(Row row, Object data) throws Exception {
		renderDataRow(row, (BalanceReconciliationExt) data);
	    }

	    // Same fourteen-cell layout as the approval preview: eleven leading cells, then adjustment
	    // type, amount and status, with exactly three trailing cells in each branch.
	    private void renderDataRow(Row row, BalanceReconciliationExt balExt)
		    throws DraritorException {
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
		    new Label("").setParent(row);
		    new Label("").setParent(row);
		    new Label(MATCH).setParent(row);
		} else {
		    // Every code other than ADJ_UP's is displayed with the ADJ_DOWN label.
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

}
