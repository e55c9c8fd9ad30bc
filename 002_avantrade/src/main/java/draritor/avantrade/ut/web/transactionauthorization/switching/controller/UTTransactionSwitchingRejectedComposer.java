/*
 * Lists the current user's rejected UT switching transactions in a ZK grid and lets the user open
 * one for resubmission or cancel several at once. doAfterCompose registers the window with its
 * parent, loads the rejected items through AVMEngine and installs a row renderer. The renderer
 * deserializes each item into a Switching and builds the argument map for the resubmit page with
 * getArgs. Each row starts with a checkbox that stays in sync with the select-all box. Cancelling
 * shows a confirmation dialog first, then cancels every checked row through the transaction engine
 * and reloads the grid.
 */
package draritor.avantrade.ut.web.transactionauthorization.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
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

public class UTTransactionSwitchingRejectedComposer extends CommonComposer {

	private static final long serialVersionUID = -6924596023596878143L;

	/**
	 * Containing window, cast in doAfterCompose; a parent of any other type throws
	 * ClassCastException there.
	 */
	private AbstractMainWindowRejected parent;
	
	private Label msgNoChecked;

	private Window winUTSwitchingTransactionRejected;
	
	private ListModelList modelList;
	
	private Grid grdSwitchingCreate;
	
	private Checkbox chkSelectAllCreate;
	
	private Label errCommonError;

	private static final String MODULE_NAME = "Transaction";
	
	private static final String ZUL_RESUBMIT_PAGE_NAME	= "zul.UTSwitchingTransactionResubmit";
	
	/**
	 * One formatter per composer instance, used only to format each row's action time.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	private static final Logger logger = LogManager.getLogger(UTTransactionSwitchingRejectedComposer.class);

	/**
	 * Key and value put into the confirmation dialog arguments by onClick$btnDeleteCreate and
	 * matched again in confirmDialogDoYes.
	 */
	private static final String Action="Action";

	private static final String Create="Create";

	/**
	 * Application mode read from a system parameter; it decides which extra entries getArgs adds
	 * for each row.
	 */
	private short appType;
	
	
	/**
	 * Copies the select-all state onto every row's checkbox.
	 */
	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAllCreate, grdSwitchingCreate);
	}

	@SuppressWarnings("unused")
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		// Each row's first child must be the Checkbox that renderRow adds first, or the cast below
		// throws ClassCastException.
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		
		boolean state = checkbox.isChecked();
		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			Checkbox chk = (Checkbox)row.getFirstChild();
			chk.setChecked(state);
			
		}
	}
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent is told which window shows the rejected list before any rows are loaded.
		parent = (AbstractMainWindowRejected) winUTSwitchingTransactionRejected.getParent();
		parent.setWinRejectedList(winUTSwitchingTransactionRejected);
		refreshGrid();
		grdSwitchingCreate.setRowRenderer(getRowRenderer());
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Short.valueOf throws NumberFormatException if the parameter value is not numeric.
		SysParam sysParamAppType = referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		// If the value matches neither the selling-agent code nor the custodian code, appType
		// keeps its field default of 0.
		if(Short.valueOf(sysParamAppType.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()){
			appType = ApplicationType.SELLINGAGENT.getCode();
		}else if(Short.valueOf(sysParamAppType.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()){
			appType = ApplicationType.CUSTODIAN.getCode();
		}
	}

	/**
	 * Builds a new model on every call, so rows cancelled in confirmDialogDoYes drop out after a
	 * reload. A null or empty result gives an empty grid. On DraritorException only a log entry is
	 * written and the grid keeps its previous model.
	 */
	private void refreshGrid() {
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			// Only rejected items of the create-switching type that the signed-in user entered are
			// returned.
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId,TransactionType.CREATE_SWITCHING_UT_TRANSACTION.getCode());
			modelList = new ListModelList();
			if (resultList != null && resultList.size() > 0) {
				modelList.addAll(resultList);
			}
			grdSwitchingCreate.setModel(modelList);
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException{
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		TransactionEngine transactionEngine	=  (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Switching switching = (Switching)serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		if(switching != null){
			args.put("customerID", switching.getSwitchingOut().getCustomerId());
			args.put("invAccountID", switching.getSwitchingOut().getInvAccountId());
			// Selling-agent mode passes branch and sales ids, codes and names, while custodian
			// mode passes the SellingAgent object itself.
			if(appType == ApplicationType.SELLINGAGENT.getCode()){
				args.put("trxBranchID", switching.getSwitchingOut().getTrxBranchId());
				Branch branch = referenceLookupEngine.getBranchById(switching.getSwitchingOut().getTrxBranchId());
				args.put("branchCode", branch.getBranchCode());
				args.put("branchName", branch.getBranchName());
				args.put("salesID", switching.getSwitchingOut().getSalesId());
				args.put("salesBranchID", switching.getSwitchingOut().getSalesBranchId());
				Sales sales = referenceLookupEngine.getSalesById(switching.getSwitchingOut().getSalesId());
				args.put("salesCode", sales.getSalesCode());
				args.put("salesName", sales.getSalesName());
			}else if(appType == ApplicationType.CUSTODIAN.getCode()){
				SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
				SellingAgent sa = saEngine.getSellingAgentById(switching.getSwitchingOut().getSellingAgentId());
				args.put("sellingAgent", sa);
			}
			Customer customer = utReferenceLookupEngine.getCustomerById(switching.getSwitchingOut().getCustomerId());
			args.put("customerCIF", customer.getCifBank());
			// Personal customers show their first name only; all other customer types show the
			// company name.
			if(customer.getCustomerType().shortValue() == CustomerType.PERSONAL.getCode()){
				args.put("customerName", customer.getFirstName());
			}else{
				args.put("customerName", customer.getCompanyName());
			}
			InvestmentAccount invAccount  = referenceLookupEngine.loadInvestmentAccount(switching.getSwitchingOut().getInvAccountId());
			args.put("investmentAccountNo", invAccount.getInvAccountNo());
			InvestmentAccountExt investmentAccountExt = transactionEngine.getInvestmentAccountExt(switching.getSwitchingOut().getCustomerId(), switching.getSwitchingOut().getInvAccountId());
			args.put("investmentAccountCurrency", investmentAccountExt.getCurrencyCode());
			args.put("transactionDate", switching.getSwitchingOut().getTrxDate());
			// A null referral info is replaced by an empty string, so the key is always present.
			if(switching.getSwitchingOut().getReferralInfo() != null) {
				args.put("referralInfo", switching.getSwitchingOut().getReferralInfo());
			} else {
				args.put("referralInfo", "");
			}
			List<TransactionDocument> trxDocs = switching.getSwitchingOut().getTransactionDocuments();
			args.put("trxDocs", trxDocs);
			UUID productId = switching.getSwitchingOut().getProductId();
			logger.debug("product Id Rejected="+productId);
			args.put("productId", productId);
		}
		args.put("AVMData", data);
		args.put("rejectionNote", data.getRemarks());
		args.put("appType", appType);
		// codedisabled is false only for the create-switching type; because refreshGrid asks for
		// that type only, grid rows normally get false.
		if(TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_SWITCHING_UT_TRANSACTION){
			args.put("codedisabled", false);
		}else{
			args.put("codedisabled", true);
		}
		return args;
	}
	
	
	private SerializableRowRenderer getRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5335157658766181180L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception {
				// The grid model holds AVMApplicationData items, as refreshGrid builds it, so the
				// cast matches what is loaded.
				renderRow(arg0,(AVMApplicationData) arg1);
			}

			// Column order is checkbox, transaction-number link, remarks, rejected-by name, action
			// time, then a hidden AVM transaction id. The row value is set to the AVM item so that
			// confirmDialogDoYes can read it back from the row.
			private void renderRow(Row row , AVMApplicationData data) throws Exception {
				CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				row.setValue(data);
				Switching switching = (Switching)serializedData;
				// The name shown as rejected-by is the credential name of the item's submitter id.
				String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
				Map<String, Object> args = getArgs(data);
				// getArgs always returns a new map or throws, so every rendered row gets its
				// checkbox as first child, which setCheckBox, doCheckAll and doValidate depend on.
				if(args != null){
					args.put("rejectBy", rejectedBy);
					args.put("rejectionNote" , data.getRemarks());
					Checkbox chk = new Checkbox();
					chk.setParent(row);
					chk.addEventListener("onCheck", new SerializableEventListener(){

						private static final long serialVersionUID = 7603229956404475521L;

						@Override
						public void onEvent(Event event) throws Exception {
							// After each toggle, select-all is set to whether every row is now
							// checked. With three rows, checking the last unchecked one sets it
							// true, and unchecking any one sets it false.
							if(event.getName().equals("onCheck")){
								List<Row> rows = grdSwitchingCreate.getRows().getChildren();	
								if (doCheckAll(rows)){
									chkSelectAllCreate.setChecked(true);
								}else{
									chkSelectAllCreate.setChecked(false);
								}
							}
						}
					});
					createDataLink(switching,ZUL_RESUBMIT_PAGE_NAME , args).setParent(row);
					new Label(data.getRemarks()).setParent(row);
					logger.debug("dataRemark="+data.getRemarks());
					new Label(rejectedBy).setParent(row);
					logger.debug("rejectedBy="+rejectedBy);
					new Label(format.format(data.getActionTime())).setParent(row);
					Label lbl = new Label(data.getAvmTrxId().toString());
					lbl.setParent(row);
					lbl.setVisible(false);
				}
			}
		};
	}
	
	/**
	 * Adds the Switching to the same args map that the click listener captures, so the resubmit
	 * page receives it together with getArgs' entries. The link text is the switching-out
	 * transaction number.
	 */
	private A createDataLink(Switching switching, String zulName , final Map<String, Object> args) throws DraritorException{
		String trxNo = switching.getSwitchingOut().getTrxNo();
		args.put("switching", switching);
		A link = new A(trxNo);
		logger.debug("trx Id create data link = "+trxNo);
		link.addEventListener("onClick", new SerializableEventListener(){
			
			private static final long serialVersionUID = -6737898253941336315L;

			@Override
			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();
				if(eventName.equals(Events.ON_CLICK)){
						// The resubmit page is opened with this window passed as the window to
						// navigate from.
						navigateTo(ResourceHelper.getUtResource(zulName), args, winUTSwitchingTransactionRejected);
				}
			}
		});
		return link;
	}
	
	/**
	 * Returns true only when every row's checkbox is checked; an empty row list also gives true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox)row.getFirstChild();
			if(!checkbox.isChecked()){
				checked = false;
			}
		}
		return checked;
	}
	
	public void onClick$btnDeleteCreate(Event e) throws Exception{
		// Any error left from an earlier cancel is hidden before the new attempt.
		errCommonError.setVisible(false);
		List<Row> listRows = grdSwitchingCreate.getRows().getChildren();
		// Nothing is cancelled unless at least one row is checked; otherwise the no-selection
		// message is shown and no dialog opens.
		if(doValidate(listRows)){
			HashMap<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		}else{
			msgNoChecked.setVisible(true);
		}
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// args must carry the Action key, or toString on the missing value throws
		// NullPointerException.
		String action = args.get(Action).toString();
		List<Row> listRows = grdSwitchingCreate.getRows().getChildren();
		if(action.equals(Create)){
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
			// Each checked row is cancelled on its own, so one dialog can open per checked row. A
			// failure on one row does not stop the loop.
			for(int i = 0; i < listRows.size(); i++){
				Row row = listRows.get(i);
				Checkbox chk = (Checkbox)row.getFirstChild();
				if(chk.isChecked()){
					AVMApplicationData avmData = (AVMApplicationData)row.getValue();
					Switching switching  = (Switching) Serialization.deserializedObject(avmData.getSerializedData());
					try{
						ReturnCode returnCode = transactionEngine.cancelTransaction(avmData);
						// A non-error return code gives a success message naming the command, the
						// module and the transaction number; an error code is turned into a
						// message with the module and transaction number.
						if(!returnCode.isError()){
							showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME,switching.getSwitchingOut().getTrxNo()}));
						}else{
							showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[]{MODULE_NAME,switching.getSwitchingOut().getTrxNo()}));
						}
					} catch (DraritorException e1) {
						// A thrown DraritorException shows the inline error label, scrolls it into
						// view and fills it with the message for the exception code.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(e1.getCode(),new Object[] {}));
					}
				}
			}
			// Select-all is cleared and the grid is reloaded only after every checked row has been
			// processed.
			chkSelectAllCreate.setChecked(false);
			refreshGrid();
		}
	}
	
	/**
	 * Returns true when at least one row's checkbox is checked; an empty row list gives false.
	 */
	public boolean doValidate(List<Row> rows){
		boolean checked = false;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox)row.getFirstChild();
			if(checkbox.isChecked()){
				checked = true;
			}
		}
		return checked;
	}
	
}
