/*
 * Lists the current user's rejected create-settlement-redeem-dividend transactions from the AVM
 * engine and lets the user cancel selected ones. Each row deserializes its stored payload and
 * renders only Transaction payloads, placing a checkbox first followed by transaction number,
 * remarks, last approver and action time. Select-all handling, validation and cancellation all
 * read the checkbox as each row's first child. The delete button requires at least one checked row
 * and opens a confirm dialog tagged Action=Create. The confirm handler then cancels each checked
 * row, clears select-all and reloads the grid.
 */
package draritor.avantrade.ut.web.dividendExRedemp.controller.approval;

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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class DividendExRedempRejectedComposer extends CommonComposer {
	private static final long serialVersionUID = 31273821738L;
	private final static Logger log = LogManager.getLogger(DividendExRedempRejectedComposer.class);
	private AbstractMainWindowRejected parent;
	private Window winUTDividendRejected;
	private Label errCommonError;
	private Label msgNoChecked;
	private Checkbox chkSelectAllCreate;
	private static final String MODULE_NAME = "Transaction";
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private Grid gridUTSettlementRedemptionResubmit;
	private ListModelList modelList;
	private static final String Action = "Action";
	private static final String Create = "Create";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		log.debug("doAfterCompose");
		// The enclosing component must be an AbstractMainWindowRejected; the parent is told which
		// window holds the rejected list.
		parent = (AbstractMainWindowRejected) winUTDividendRejected.getParent();
		parent.setWinRejectedList(winUTDividendRejected);
		
		// The renderer is attached before refreshGrid sets the model, so the first load already
		// renders through it.
		gridUTSettlementRedemptionResubmit.setRowRenderer(getRowRenderer());
		refreshGrid();
	}
	
	/**
	 * A null or empty result gives an empty grid; on DraritorException the error is only logged and
	 * the grid keeps its previous model.
	 */
	private void refreshGrid() {
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_SETTLEMENT_REDEEM_DIVIDEND.getCode());
			// A fresh model replaces the old one on every refresh, so rows cancelled since the
			// last load disappear.
			modelList = new ListModelList();
			if(resultList!=null && resultList.size()>0){
				modelList.addAll(resultList);
			}
			gridUTSettlementRedemptionResubmit.setModel(modelList);
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
		}
	}
	
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -4152463682435052578L;
			
			public void render(final Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData)data);
			}
			
			private void renderRow(final Row row, AVMApplicationData data) throws Exception{
				// A payload that is not a Transaction leaves the row with no children and no
				// value, so getFirstChild returns null and every checkbox loop skips it through
				// its null check.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if(serializedData instanceof Transaction) {
					// The AVM record is kept on the row so confirmDialogDoYes can read it back for
					// cancellation.
					row.setValue(data);
					Transaction transaction = (Transaction)serializedData;
					String rejectorName = transaction.getLastApprovedBy();
					Checkbox chk = new Checkbox();
					chk.setParent(row);
					
					
					
					chk.addEventListener("onCheck", new SerializableEventListener() {
						private static final long serialVersionUID = -4733643137826899648L;
						
						@Override
						public void onEvent(Event event) throws Exception {
							if (event.getName().equals("onCheck")){
								List<Row> rows = gridUTSettlementRedemptionResubmit.getRows().getChildren();
								// Keeps select-all in step with the rows: with 3 rendered rows and
								// 2 checked, doCheckAll returns false and select-all is cleared;
								// checking the third sets it.
								if(doCheckAll(rows)) {
									chkSelectAllCreate.setChecked(true);
								}
								else chkSelectAllCreate.setChecked(false);
							}
							
						}
					});
					
					new Label(transaction.getTrxNo()).setParent(row);
					new Label(data.getRemarks()).setParent(row);
					new Label(rejectorName).setParent(row);
					new Label(sdf.format(data.getActionTime())).setParent(row);
				}
			}
		};
	}
	
	/**
	 * Returns true unless some row checkbox is unchecked, so an empty grid or one with only
	 * childless rows counts as all checked. A first child that is not a Checkbox would throw on
	 * the cast.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for(Row row:rows){
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if(checkbox != null && !checkbox.isChecked())
				checked=false;
		}
		return checked;
	}

	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAllCreate, gridUTSettlementRedemptionResubmit);
	}
	
	public void onClick$btnDeleteCreate(Event event){
		// Any error label from an earlier cancel attempt is hidden before the new attempt.
		errCommonError.setVisible(false);
		List<Row> listRows = gridUTSettlementRedemptionResubmit.getRows().getChildren();
		if(doValidate(listRows)){	
			HashMap<String, Object> arg = new HashMap<String, Object>();
			// The Action entry with value Create selects the cancel branch in confirmDialogDoYes.
			arg.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		}
		else msgNoChecked.setVisible(true);
	}

	/**
	 * Copies the select-all box's current state onto every row checkbox, skipping rows without
	 * children.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		boolean state = checkbox.isChecked();
		for(int i=0;i<rows;i++){
			Row row = listRows.get(i);
			Checkbox chk = (Checkbox)row.getFirstChild();
			if(chk != null)
				chk.setChecked(state);
		}
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {		
		// Reads back the Action entry put in the map by onClick$btnDeleteCreate; a map without it
		// would throw on toString.
		String action = args.get(Action).toString();
		List<Row> listRows = gridUTSettlementRedemptionResubmit.getRows().getChildren();
		if (action.equals(Create)) {
			// Each checked row is cancelled on its own call and reports its own dialog; a
			// DraritorException on one row shows the error label and the loop goes on with the next.
			for(int i=0;i<listRows.size();i++){
				Row row = listRows.get(i);
				Checkbox chk = (Checkbox)row.getFirstChild();
				if(chk != null && chk.isChecked()){
					// The transaction engine bean is looked up once for each checked row.
					TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
					AVMApplicationData avmData = (AVMApplicationData)row.getValue();
					Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
					try {
						ReturnCode returnCode = transactionEngine.cancelTransaction(avmData);
						// A non-error return code shows a success dialog naming the command,
						// module and transaction number; an error code is turned into its message
						// with module and transaction number.
						if(!returnCode.isError()){
							showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess",
									new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, transaction.getTrxNo()}));
						}
						else 
							showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] {MODULE_NAME, transaction.getTrxNo()}));
					} catch (DraritorException e) {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[0]));
					}
				}
			}
			// Select-all is reset and the grid reloaded from the engine after all checked rows are
			// processed, including rows that failed.
			chkSelectAllCreate.setChecked(false);
			refreshGrid();
		}
	}
	
	/**
	 * Returns true as soon as any row checkbox is checked, and false for an empty grid; it keeps
	 * scanning to the end either way.
	 */
	public boolean doValidate(List<Row> rows) {
		boolean checked = false;
		for(Row row:rows){
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if(checkbox != null && checkbox.isChecked())
				checked=true;
		}
		return checked;
	}
}
