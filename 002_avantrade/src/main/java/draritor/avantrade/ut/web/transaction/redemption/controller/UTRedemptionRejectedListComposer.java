/*
 * Lists the create-redeem unit trust transactions rejected for the logged-in inputter and lets the
 * user tick rows and cancel them. doAfterCompose registers the window with its host, sets the row
 * renderer, then loads the grid. The renderer deserializes each AVM record into a checkbox, a
 * detail link, remarks, creator and action time. The delete button requires at least one tick
 * before showing a confirm dialog. confirmDialogDoYes then cancels each ticked row through
 * UTTransactionEngine and reloads. Every method that reads ticks takes the checkbox as each row's
 * first child.
 */
package draritor.avantrade.ut.web.transaction.redemption.controller;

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
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionEngine;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Composer for Redemption Rejection Transaction List.
 * 
 */

public class UTRedemptionRejectedListComposer extends CommonComposer {

	private static final long serialVersionUID = -8375020098131506133L;
	private static final Logger log = LogManager.getLogger(UTRedemptionRejectedListComposer.class);
	
	private AbstractMainWindowRejected parent;
	
	private Window winUTRedemptionRejected;
	
	private Label errCommonError;
	private Label msgNoChecked;
	private Checkbox chkSelectAllCreate;
	
	/**
	 * A resource key, resolved to the actual page only when a link is clicked.
	 */
	private static final String zulName = "zul.utRedemptionRejectedDetail";

	private static final String MODULE_NAME = "Transaction";
	private static final String AVM_DATA = "AVMData";
	/**
	 * Formats the action time column using the application's date-time pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	private Grid grdUTRedemptionCreate;
	private ListModelList redemptionCreateModelList;
	
	
	/**
	 * Action is the key and Create the value placed in the confirm dialog args; confirmDialogDoYes
	 * acts only when it gets back Create.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		log.debug("doAfterCompose");
		
		// retrieve reference to parent main window as host for this page
		parent = (AbstractMainWindowRejected) winUTRedemptionRejected.getParent();
		parent.setWinRejectedList(winUTRedemptionRejected);
		
		// The renderer is set before the first load so the initial model renders with it.
		grdUTRedemptionCreate.setRowRenderer(getRowRenderer());
		refreshGrid();
	}

	/**
	 * Lists the create-redeem transactions rejected for the logged-in user as inputter. A fresh
	 * model is set each time so all rows render again. On DraritorException the error is logged and
	 * the grid keeps its previous model.
	 */
	private void refreshGrid(){
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode());
			redemptionCreateModelList = new ListModelList();			
			
			// A null or empty result still sets an empty model, which clears the grid.
			if(resultList != null && resultList.size()>0){
				redemptionCreateModelList.addAll(resultList);
			}
			
			grdUTRedemptionCreate.setModel(redemptionCreateModelList);
		} catch (DraritorException ex){
			log.error(ex.getMessage(), ex);
		}
	}
	
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -1059170218784293150L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row,(AVMApplicationData)data);
			}

			private void renderRow (Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				
				// Payloads that are not a Transaction are skipped: the row gets no checkbox and no
				// cells.
				if(serializedData instanceof Transaction){
					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
					// The AVM record is kept on the row so confirmDialogDoYes can read it back for
					// cancellation.
					row.setValue(data);
					Transaction transaction = (Transaction) serializedData;
					String submitterName = transaction.getCreatedBy();
					
					Map<String, Object> args = new HashMap<String, Object>();
					args.put(AVM_DATA, data);
					args.put("rejectionNote", data.getRemarks());					
					args.put("customerID", transaction.getCustomerId());
					args.put("invAccountID", transaction.getInvAccountId());
					
					// The rejecter's name comes from the credential of the AVM record's submitter
					// id, while the submitter column shows the transaction's creator.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					args.put("rejectBy", rejectedBy);
					
					Checkbox chk = new Checkbox();
					// The checkbox is added first on purpose, because doCheckAll, setCheckBox,
					// doValidate and confirmDialogDoYes all read getFirstChild.
					chk.setParent(row);
					chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
						
						private static final long serialVersionUID = 5453407703851245292L;

						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CHECK)) {
								// After each tick, the select-all box mirrors the whole grid; for
								// example, 3 rows with 2 ticked leave it unchecked.
								List<Row> rows = grdUTRedemptionCreate.getRows().getChildren();
								if (doCheckAll(rows)) {
									chkSelectAllCreate.setChecked(true);
								} else {
									chkSelectAllCreate.setChecked(false);
								}
							}
						}
					});
					
					A link = createDataLink(transaction,zulName,args);
					link.setParent(row);
					new Label(data.getRemarks()).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(sdf.format(data.getActionTime())).setParent(row);
				}
			}
		};
	}
	
	/**
	 * To check if all checkbox are checked
	 */
	private boolean doCheckAll(List<Row> rows) {
		// Starts true, so an empty row list counts as all checked.
		boolean checked = true;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox)row.getFirstChild();
			if (!checkbox.isChecked()) {
				checked = false;
			}
		}
		return checked;
	}
	
	private A createDataLink(Transaction transaction, String zulName, Map<String, Object> args){
		// The link text is the transaction number. Each link captures its own row's args, so a
		// click opens the detail page for that rejection.
		A link = new A(transaction.getTrxNo());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = 3833310393359883782L;
			
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getUtResource(zulName), args, winUTRedemptionRejected);
				}
			}
		});
		return link;
	}
	
	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAllCreate, grdUTRedemptionCreate);
	}
	
	/**
	 * To set check or uncheck all checkbox component
	 * @param checkbox
	 * @param grid
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid){
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		// The select-all box's state is copied onto every row's checkbox.
		boolean state = checkbox.isChecked();

		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			Checkbox chk = (Checkbox) row.getFirstChild();
			chk.setChecked(state);
		}
	}
	
	public void onClick$btnDeleteCreate(Event e) {
		// Make label error common to be invisible
		errCommonError.setVisible(false);
		List<Row> listRows = grdUTRedemptionCreate.getRows().getChildren();
		// Without any ticked row, only msgNoChecked is shown and no confirm dialog opens.
		if (doValidate(listRows)) {
			HashMap<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		} else {
			msgNoChecked.setVisible(true);
		}
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = args.get(Action).toString();
		TransactionEngine transactionEngine;
		AVMApplicationData avmData;
		Transaction transaction;
		
		List<Row> listRows = grdUTRedemptionCreate.getRows().getChildren();
		if (action.equals(Create)) {
			// Each ticked row is cancelled on its own, with one dialog per row. A failure shows a
			// message and the loop moves on to the next row, so earlier cancellations stay in
			// effect.
			for (int i=0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Checkbox chk = (Checkbox) row.getFirstChild();
				
				if (chk.isChecked()) {
					transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
					avmData = (AVMApplicationData)row.getValue();
					transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
					
					try {
						ReturnCode returnCode = transactionEngine.cancelTransaction(avmData);
						if (!returnCode.isError()) {
							showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] { 
									TransactionType.getCommandDescription(avmData.getTrxType()),
									MODULE_NAME, transaction.getTrxNo() }));
						} else {
							showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[]{ MODULE_NAME, transaction.getTrxNo() }));
						}
					} catch (DraritorException ex){
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						// The exception's code is mapped to a message on the shared error label,
						// which is then scrolled into view.
						errCommonError.setValue(MessageHelper.getMessage(ex.getCode(), new Object[0]));
					}
				}
			}
			// Select-all is cleared and the list reloaded from the engine, so the grid shows the
			// state after the cancellations.
			chkSelectAllCreate.setChecked(false);
			refreshGrid();
		}
	}
	
	/**
	 * To check whether any checkbox is checked
	 * @param rows
	 * @return
	 */
	public boolean doValidate(List<Row> rows) {
		// Starts false, so an empty grid fails validation.
		boolean checked = false;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox)row.getFirstChild();
			if (checkbox.isChecked()) {
				checked = true;
			}
		}
		return checked;
	}
	
}
