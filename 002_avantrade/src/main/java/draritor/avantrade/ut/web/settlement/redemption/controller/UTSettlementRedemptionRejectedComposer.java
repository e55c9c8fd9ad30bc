/*
 * Lists the current user's rejected redemption-settlement create requests and lets the user cancel
 * the ones they select. On compose it registers its window with the parent, installs the row
 * renderer and loads rows through refreshGrid. refreshGrid asks the AVM engine for rejected
 * CREATE_REDEEM_UT_SETTLEMENT requests entered by the logged-in user. Every rendered row starts
 * with a checkbox. doCheckAll, setCheckBox, doValidate and confirmDialogDoYes all depend on that,
 * since each casts the row's first child to Checkbox. The header checkbox and the row checkboxes
 * are kept in step. Delete asks for confirmation, and confirmDialogDoYes then cancels each checked
 * request through the transaction engine and reloads the grid.
 */
package draritor.avantrade.ut.web.settlement.redemption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTSettlementRedemptionRejectedComposer  extends CommonComposer {
	
	private static final long serialVersionUID = -6603144159078678954L;
	private static final Logger log = LogManager.getLogger(UTSettlementRedemptionRejectedComposer.class);

	private AbstractMainWindowRejected parent;
	private Window winUTSettlementRedemptionRejected; 
	private Label errCommonError;
	private Label msgNoChecked;
	private Checkbox chkSelectAllCreate;
	private static final String MODULE_NAME = "Transaction";
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private Grid gridUTSettlementRedemptionResubmit;
	@SuppressWarnings("rawtypes")
	private ListModelList modelList;
	/**
	 * The key and value mark the confirm dialog's purpose. confirmDialogDoYes acts only when
	 * Action maps to Create.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		log.debug("doAfterCompose");
		parent = (AbstractMainWindowRejected) winUTSettlementRedemptionRejected.getParent();

	    parent.setWinRejectedList(winUTSettlementRedemptionRejected);
		gridUTSettlementRedemptionResubmit.setRowRenderer(getRowRenderer());
		refreshGrid();
	}

	@SuppressWarnings("unchecked")
	private void refreshGrid() {
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			// The lookup is limited to requests entered by the authenticated user.
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_REDEEM_UT_SETTLEMENT.getCode());
			modelList = new ListModelList();
			if (resultList != null && resultList.size() > 0)
				modelList.addAll(resultList);
			gridUTSettlementRedemptionResubmit.setModel(modelList);
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
		}
	}
	
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -4152463682435052578L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			// Adds cells only when the deserialized payload is a Transaction. Any other payload
			// leaves the row with no cells.
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Transaction) {
					// Stores the AVM record on the row so that confirmDialogDoYes can read it back
					// when cancelling.
					row.setValue(data);
					Transaction transaction = (Transaction) serializedData;
					// The "rejected by" column is filled from the transaction's last-approved-by
					// value.
					final String rejectorName = transaction.getLastApprovedBy();
					final Checkbox chk = new Checkbox();
					// The checkbox must be the row's first child, because the other methods read
					// it with getFirstChild.
					chk.setParent(row);		
					chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
						private static final long serialVersionUID = -4733643137826899648L;
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CHECK)) {
								List<Row> rows = gridUTSettlementRedemptionResubmit.getRows().getChildren();
		                		// After each tick, the header checkbox shows whether every row is
		                		// now checked.
		                		if (doCheckAll(rows)) {
		                			chkSelectAllCreate.setChecked(true);		                			
		                		}
		                			
		                		else
		                			chkSelectAllCreate.setChecked(false);		
							}
						}
					});
					// After the checkbox come the transaction number, the rejection remarks, the
					// rejector and the action time, formatted as date-time.
					new Label(transaction.getTrxNo()).setParent(row);
					new Label(data.getRemarks()).setParent(row);
					new Label(rejectorName).setParent(row);
					new Label(sdf.format(data.getActionTime())).setParent(row);
				}
			}
		};
	}

    /**
     * Returns true when every row's checkbox is ticked. It also returns true for an empty list.
     */
    private boolean doCheckAll(List<Row> rows) {
    	boolean checked = true;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if (!checkbox.isChecked())
        		checked = false;
		}
		return checked;
	}
    
    public void onClick$chkSelectAllCreate(Event e) {
    	setCheckBox(chkSelectAllCreate, gridUTSettlementRedemptionResubmit);
    }
    
    /**
     * Copies the header checkbox's state to the checkbox of every row.
     */
    private void setCheckBox(Checkbox checkbox, Grid grid){
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		Row row;
		Checkbox chk;
		boolean state = checkbox.isChecked();

		for (int i = 0; i < rows; i++) {
			row = listRows.get(i);
	        chk = (Checkbox) row.getFirstChild();
	        chk.setChecked(state);
		}
	}
    
    public void onClick$btnDeleteCreate(Event e) {
		// Clears any earlier inline error. If at least one row is checked, it opens the
		// confirmation with Action set to Create; otherwise it shows the no-selection message.
		errCommonError.setVisible(false);
		List<Row> listRows = gridUTSettlementRedemptionResubmit.getRows().getChildren();
		if (doValidate(listRows)) {
			HashMap<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		} else
			msgNoChecked.setVisible(true);
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The args must hold the Action key, otherwise toString on null throws.
		String action = args.get(Action).toString();

		List<Row> listRows = gridUTSettlementRedemptionResubmit.getRows().getChildren();

		if (action.equals(Create)) {
			for (int i=0;i<listRows.size();i++) {
				Row row = listRows.get(i);
				Checkbox chk = (Checkbox) row.getFirstChild();
				if (chk.isChecked()) {
					TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
					Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
					try {
						// Each checked row is cancelled on its own and shows its own success or
						// error dialog. A DraritorException goes to the inline label, and the loop
						// continues with the remaining rows.
						ReturnCode returnCode = transactionEngine.cancelTransaction(avmData);
						if (!returnCode.isError()) {
							showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] {
									TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, transaction.getTrxNo() }));
						} else {
							showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, transaction.getTrxNo() }));
						}
					}catch (DraritorException ex) {
						// A thrown DraritorException is shown inline and scrolled into view instead
						// of in a dialog.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(ex.getCode(), new Object[] {}));
					}
				}			
			}
			
			// After the loop the header checkbox is cleared and the grid reloaded, so the rows
			// that were cancelled drop out.
			chkSelectAllCreate.setChecked(false);
			refreshGrid();
		}
	}
    
    /**
     * Returns true if any row is checked, and false for an empty list or when nothing is checked.
     */
    public boolean doValidate(List<Row> rows){
    	boolean checked = false;

		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if (checkbox.isChecked())
				checked = true;
		}

		return checked;
	}	
}
