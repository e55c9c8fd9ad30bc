/*
 * Lists the current user's rejected subscription transactions and lets them cancel selected ones
 * or open a rejected-detail page. refreshGrid fetches AVM entries from AVMEngine, and the renderer
 * draws a row only for entries whose deserialized payload is a Transaction. Each drawn row stores
 * its entry as the row value and gets a checkbox, a transaction-number link, remarks, submitter
 * and action time. Row checkboxes keep chkSelectAllCreate in step, and the select-all box pushes
 * its state down to every row. Cancelling goes through doValidate, a confirmation dialog tagged
 * with Action=Create, and confirmDialogDoYes, which cancels each checked row and then reloads the
 * grid.
 */
package draritor.avantrade.ut.web.transaction.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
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

public class UTTransactionSubscriptionRejectedComposer extends CommonComposer {

	private static final long serialVersionUID = -5913334179416317414L;
	private Window winUTSubscriptionTransactionRejected;
	private MainWinUTTransactionSubscriptionRejected parent;
	private Label msgNoChecked;
	/**
	 * Date-time pattern used only for each entry's action time column.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private static Logger log = LogManager
			.getLogger(UTTransactionSubscriptionRejectedComposer.class);
	private Label errCommonError;
	private Checkbox chkSelectAllCreate;
	private static final String MODULE_NAME = "Transaction";
	private Grid gridResult;
	private ListModelList modelList;
	
	/**
	 * Key and value put into the confirm dialog's args so confirmDialogDoYes can tell which action
	 * was confirmed; Create is the only value used here.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (MainWinUTTransactionSubscriptionRejected) winUTSubscriptionTransactionRejected.getParent();
		parent.setWinRejectedList(winUTSubscriptionTransactionRejected);
		
		log.debug("doAfterCompose");
		// The renderer is set before the first refresh so the initial model is drawn with it.
		gridResult.setRowRenderer(getRowRenderer());
		refreshGrid();
	}	
	
	/**
	 * Rebuilds the model from scratch. A null or empty result gives an empty grid. On
	 * DraritorException the error is only logged, and the earlier model stays in place.
	 */
	private void refreshGrid() { 
		 try { 
			 AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			 
			 UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			 // Queries only entries for the logged-in user as inputter and for the
			 // create-subscribe transaction type.
			 List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(
					 inputterId, TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode());
			 
			 modelList = new ListModelList(); 
			 if (resultList != null && resultList.size() > 0) { 
				 modelList.addAll(resultList); 
			 } 
			 
			 gridResult.setModel(modelList); 
		 } catch (DraritorException ex) { 
			 log.error(ex.getMessage(), ex); 
		 } 
	}
	

	
	/**
	 * Clears any previous common error first. If no row is checked, msgNoChecked is shown instead
	 * of the dialog.
	 */
	public void onClick$btnDeleteCreate(Event e){
		errCommonError.setVisible(false);
		List<Row> listRows = gridResult.getRows().getChildren();
		
		if (doValidate(listRows)) {
			HashMap<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		} else {
			msgNoChecked.setVisible(true);
		}		
	}
	
	/**
	 * For each checked row, cancels the stored AVM entry and reports per row. A success opens an
	 * information dialog, an error return code opens an error dialog, and a DraritorException
	 * shows errCommonError and scrolls it into view. A failure on one row does not stop the loop,
	 * so later checked rows are still tried. Afterwards select-all is cleared and the grid is
	 * reloaded from the engine.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = args.get(Action).toString();
		
		List<Row> listRows = gridResult.getRows().getChildren();
		
		if (action.equals(Create)) {
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				// Relies on the renderer adding the checkbox as each row's first child.
				Checkbox chk = (Checkbox) row.getFirstChild();
				if (chk.isChecked()) {
					TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
							.getApplicationContext().getBean("UTTransactionEngine");
					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
					// The payload is deserialized only to get the transaction number for the
					// messages; the cancel call itself takes the AVM entry.
					Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
					try {
						ReturnCode returnCode = transactionEngine.cancelTransaction(avmData);
						if (!returnCode.isError()) {
							showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] {
									TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, 
									transaction.getTrxNo() }));
							
						}else {
		 	                showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), 
		 	                        new Object[] {MODULE_NAME, transaction.getTrxNo()}));
		 	               }	
					} catch (DraritorException e1) {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
					}
				}
			}
			this.chkSelectAllCreate.setChecked(false);
			refreshGrid();
		}
	}
	
	/**
	 * Returns true only if every row's checkbox is checked; it scans all rows without stopping
	 * early, and an empty row list gives true.
	 */
	private boolean doCheckAll(List<Row> rows){
		boolean checked = true;
		for(Row row : rows){
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if(!checkbox.isChecked()){
				checked = false;
			}
		}
		return checked;
	}
	
	public void onClick$chkSelectAllCreate(Event e){
		setCheckBox(this.chkSelectAllCreate, this.gridResult);
	}
	
	/**
	 * Copies the given checkbox's current state onto the first-child checkbox of every row in the
	 * grid.
	 */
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
	
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -6542371068697459547L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, final AVMApplicationData data) throws Exception {
				// Entries whose payload is not a Transaction are left as empty rows with no value
				// and no cells.
				final Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				
				if (serializedData instanceof Transaction) {
					// Stores the AVM entry on the row so confirmDialogDoYes can read it back with
					// getValue.
					row.setValue(data);
				
					final Transaction transaction = (Transaction) serializedData; 
					String submitterName = transaction.getCreatedBy();
					
					ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
							.getApplicationContext()
							.getBean("ReferenceLookupEngine");
					
					// The customer is looked up at render time, but the risk profile score is
					// looked up only when the link is clicked.
					final Customer customer = refEngine.getCustomerById(transaction.getCustomerId());
					
					Checkbox chk = new Checkbox();
					chk.setParent(row);
					chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {

						private static final long serialVersionUID = -2063857422594179117L;

						@Override
						public void onEvent(Event event) throws Exception {
							if (event.getName().equals(Events.ON_CHECK)) {
								List<Row> rows = gridResult.getRows().getChildren();
								// After each tick the select-all box is set to whether all rows
								// are now checked. With three rows, unticking one turns select-all
								// off, and ticking it again turns select-all back on.
								if (doCheckAll(rows)) {
									chkSelectAllCreate.setChecked(true);
								} else {
									chkSelectAllCreate.setChecked(false);
								}
							}						
						}
					});
					
					A code = new A(transaction.getTrxNo());
					code.setParent(row);
					code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
	
						private static final long serialVersionUID = -1116345993287091287L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
	
							if (eventName.equals(Events.ON_CLICK)) {
								CredentialManager cManager = (CredentialManager) ContextHelper
										.getApplicationContext()
										.getBean("CredentialManager");
								
								Map<String, Object> args = new HashMap<String, Object>();
								args.put("AVMData", data);
								args.put("rejectionNote", data.getRemarks());
								args.put("transaction", transaction);
								args.put("trxID", transaction.getTrxId());
								args.put("customerID", transaction.getCustomerId());
								args.put("lblCustomerRiskProfile", 
										refEngine.getScoreById(customer.getRiskProfileId()).getScoreName());
								
								// The rejectBy label is the credential name of the entry's
								// submitter id, resolved through CredentialManager at click time.
								String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
								args.put("rejectBy", rejectedBy);
								
								navigateTo(
										ResourceHelper.getUtResource("zul.utTransactionSubscriptionDetailRejected"),
										args,
										winUTSubscriptionTransactionRejected);
							}
						}
					});
	
					new Label(data.getRemarks()).setParent(row);
					// The submitter column shows the transaction's createdBy value, not the AVM
					// submitter used for rejectBy.
					new Label(submitterName).setParent(row);
					new Label(sdf.format(data.getActionTime())).setParent(row);
				}
			}
		};
    }
	
	/**
	 * Returns true if at least one row's checkbox is checked; an empty row list gives false, so
	 * the confirm dialog never opens for an empty grid.
	 */
	public boolean doValidate(List<Row> rows){
		boolean checked = false;
		for(Row row : rows){
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if(checkbox.isChecked()){
				checked = true;
			}
		}
		return checked;
	}
	
}
