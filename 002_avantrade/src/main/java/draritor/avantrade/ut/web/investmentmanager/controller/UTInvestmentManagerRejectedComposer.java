/*
 * Shows the signed-in user's rejected investment manager transactions in three grids (create, edit
 * and delete) and lets the user either open a rejected create or edit for resubmission or cancel
 * selected rows. doAfterCompose registers the window with its parent, gives each grid a row
 * renderer tied to that grid's select-all checkbox, and loads each grid from the rejected
 * transactions of its transaction type. A cancel button first checks that a row is selected, then
 * opens a confirm dialog whose "Action" argument tells confirmDialogDoYes which grid to cancel
 * from. After cancelling, the same grid is reloaded and its select-all box is cleared. Row
 * checkboxes and the select-all checkbox keep each other in step through click and check
 * listeners.
 */
package draritor.avantrade.ut.web.investmentmanager.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Classification;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.InvmgrContact;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UTInvestmentManagerRejectedComposer extends CommonComposer {
	
	private static final long serialVersionUID = -1256821190108630885L;

	private AbstractMainWindowRejected parent;
	private Window winUTInvestmentManagerRejected;
	private Grid grdInvestmentManagerCreate;
	private Grid grdInvestmentManagerEdit;
	private Grid grdInvestmentManagerDelete;
	private Checkbox chkSelectAllCreate;
	private Checkbox chkSelectAllEdit;
	private Checkbox chkSelectAllDelete;
	private Label errEmptyCreateSelected;
	private Label errEmptyEditSelected;
	private Label errEmptyDeleteSelected;
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.utInvestmentManagerResubmit";
	private static final String ENGINE_ID = "invEngine";
	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Investment Manager";
	
	/**
	 * Formats each row's action time in the renderer, using the pattern from
	 * FormatterUtil.getDateTimeFormat().
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
//	Confirm Message
	private static final String Action = "Action";
	/**
	 * These values go under the "Action" key in the confirm-dialog arguments, and
	 * confirmDialogDoYes compares against them to pick the grid.
	 */
	private static final String Create = "Create";
	private static final String Edit = "Edit";
	private static final String Delete = "Delete";
	/**
	 * Each select-all click copies that checkbox's new state to every row of its own grid.
	 */
	public void onClick$chkSelectAllCreate(Event e){
		setCheckBox(chkSelectAllCreate, grdInvestmentManagerCreate);
	}

	public void onClick$chkSelectAllEdit(Event e){
		setCheckBox(chkSelectAllEdit, grdInvestmentManagerEdit);
	}
	
	public void onClick$chkSelectAllDelete(Event e){
		setCheckBox(chkSelectAllDelete, grdInvestmentManagerDelete);
	}
	
	/**
	 * Relies on the renderer having made a Checkbox the first child of every row; any other first
	 * child fails the cast.
	 */
	private void setCheckBox(Checkbox checkbox,Grid grid){
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		boolean state = checkbox.isChecked();
		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			Checkbox chk = (Checkbox) row.getFirstChild();
			chk.setChecked(state);
		}
	}
	
	/**
	 * Returns true only when every row's first-child checkbox is checked, so an empty row list
	 * also gives true; the renderer's check listener uses this to set the select-all box.
	 */
	private boolean doCheckAll(List<Row> rows){
		boolean ischecked = true;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox)row.getFirstChild();
			if(checkbox.isChecked() ==false){
				ischecked = false;
			}
		}
		return ischecked;
	}
	
	/**
	 * validasi data tidak boleh kosong
	 * @param grid
	 * @param errLabel
	 * @return
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		// Hides the error first so that an earlier error clears once a row is selected.
		errLabel.setVisible(false);
		
		List<Row> rows = grid.getRows().getChildren();
		for (Row row : rows) {
			Component comp = row.getFirstChild();
			// The instanceof test skips rows whose first child is not a checkbox instead of
			// failing on them.
			if(comp instanceof Checkbox) {
				Checkbox checkbox = (Checkbox)comp;
				if (checkbox.isChecked()) {
					return true;
				}
			}
		}
		
		// Reached only when no row is checked, including when the grid has no rows.
		errLabel.setVisible(true);
		
		return false;
	}
	
	/**
	 * reject hapus data
	 * @param grid
	 */
	private void createDeleteData(Grid grid) {
		// Cancels each checked row on its own through the engine and shows one dialog per row, so
		// two checked rows give two dialogs. A DraritorException on one row opens the common
		// notify page and the loop goes on to the next row.
		InvestmentManagerEngine invEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		List<Row> listRows = grid.getRows().getChildren();
		
		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Checkbox chk = (Checkbox) row.getFirstChild();
			
			if(chk.isChecked()) {
				// The renderer stored the AVMApplicationData as the row value; the deserialized
				// InvestmentManager supplies only the code shown in the messages.
				AVMApplicationData avmData = (AVMApplicationData) row.getValue();
				InvestmentManager investmentManager =(InvestmentManager) Serialization.deserializedObject(avmData.getSerializedData());
				
				try {
					ReturnCode returnCode = invEngine.cancelInvestmentManager(avmData);
					if(!returnCode.isError()){
						showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess",
								new Object[] {
										TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME,
										investmentManager.getInvManagerCode()
								}));
					}else{
						showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] {
								MODULE_NAME,
								investmentManager.getInvManagerCode()
						}));
					}
				} catch (DraritorException e1) {
					Map<String, Object> argError = new HashMap<String, Object>();
					argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
					argError.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[]{}));
					navigateTo(ResourceHelper.getUtResource("zul.commonNotify"),argError,winUTInvestmentManagerRejected);
				}
			}
		}
	}
	
	/**
	 * Onclick Button Delete Create
	 * @param e
	 * @throws Exception
	 */
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		// Asks for confirmation only when at least one row is checked; otherwise checkSelectedItem
		// shows the grid's error label.
		if (checkSelectedItem(grdInvestmentManagerCreate, errEmptyCreateSelected)) {
			HashMap<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action,Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"),arg);
		}
	}
	
	/**
	 * Onclick Button Delete Edit
	 * @param e
	 * @throws Exception
	 */
	public void onClick$btnDeleteEdit(Event e) throws Exception{
		if (checkSelectedItem(grdInvestmentManagerEdit, errEmptyEditSelected)) {
			HashMap<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action,Edit);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"),arg);
		}
	}

	/**
	 * Onclick Button Delete Delete
	 * @param e
	 * @throws Exception
	 */
	public void onClick$btnDeleteDelete(Event e) throws Exception {
		if (checkSelectedItem(grdInvestmentManagerDelete, errEmptyDeleteSelected)) {
			HashMap<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action,Delete);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"),arg);
		}
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// Each branch cancels the checked rows, reloads the grid so the cancelled rows drop out,
		// and clears select-all, because the rebuilt rows start unchecked.
		String action = args.get(Action).toString();
		try {
			if (action.equals(Create)) {
				createDeleteData(grdInvestmentManagerCreate);
				refreshGridInvestmentManager(TransactionType.CREATE_INVESTMENT_MANAGER,grdInvestmentManagerCreate,createModel);
				chkSelectAllCreate.setChecked(false);
			}else if (action.equals(Edit)) {
				createDeleteData(grdInvestmentManagerEdit);
				refreshGridInvestmentManager(TransactionType.UPDATE_INVESTMENT_MANAGER,grdInvestmentManagerEdit,editModel);
				chkSelectAllEdit.setChecked(false);
			}else if (action.equals(Delete)) {
				createDeleteData(grdInvestmentManagerDelete);
				refreshGridInvestmentManager(TransactionType.DELETE_INVESTMENT_MANAGER,grdInvestmentManagerDelete,deleteModel);
				chkSelectAllDelete.setChecked(false);
			}
		} catch (Exception e) {
			// Any exception from cancelling or reloading opens the "zul.Notify" page with the
			// exception message as the notification text.
			Map<String, Object> map = new HashMap<String, Object>();
			
			map.put("title", CommonFns.getLabel("msg.common.systemerror"));
			map.put("Notification", e.getMessage());
			
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), map, winUTInvestmentManagerRejected);
		}
	}
		
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs the base composition first, because the window, grid and checkbox fields are read
		// straight after it.
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowRejected; this window is registered
		// with it as the rejected list.
		parent = (AbstractMainWindowRejected) winUTInvestmentManagerRejected.getParent();
		parent.setWinRejectedList(winUTInvestmentManagerRejected);
		
		// Renderers are set before the grids get their models, so every row is built with its
		// checkbox linked to the matching select-all box.
		grdInvestmentManagerCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));
		grdInvestmentManagerEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));
		grdInvestmentManagerDelete.setRowRenderer(getRowRenderer(chkSelectAllDelete));
		
		refreshGridInvestmentManager(TransactionType.CREATE_INVESTMENT_MANAGER,grdInvestmentManagerCreate,createModel);
		refreshGridInvestmentManager(TransactionType.UPDATE_INVESTMENT_MANAGER,grdInvestmentManagerEdit,editModel);
		refreshGridInvestmentManager(TransactionType.DELETE_INVESTMENT_MANAGER,grdInvestmentManagerDelete,deleteModel);
	}
	
	/**
	 * Fetches rejected transactions for the authenticated user's id and the type's code, copies
	 * them into a new list and sets a new SimpleListModel on the grid. The new model is assigned
	 * only to the grid and the local parameter, so the model fields passed in are left as they
	 * were.
	 */
	private void refreshGridInvestmentManager(TransactionType transactionType, Grid grid, SimpleListModel listModel) throws Exception {		
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, transactionType.getCode());
		
		List<AVMApplicationData> list = new ArrayList<AVMApplicationData>();
		for(AVMApplicationData data : resultList){
			list.add(data);
		}
		listModel = new SimpleListModel(list);
		grid.setModel(listModel);
	}
	
	/**
	 * menyiapkan argumen untuk halaman resubmit investment manager
	 * @param data
	 * @return
	 * @throws DraritorException
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		
		// Builds the arguments for the resubmit page. Each key is a component id on that page, and
		// the values come from the InvestmentManager deserialized from the transaction.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		InvestmentManager investmentManager = (InvestmentManager) serializedData;
		
		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("txtCode", investmentManager.getInvManagerCode());
				
		// Any classification code other than Bank's is sent as NonBank. The enum constant itself
		// is passed here, while the show-fee entry below passes only a code.
		if(investmentManager.getClassification().shortValue() == Classification.Bank.getCode()){
			args.put("rgrClassification", Classification.Bank);
		}else{
			args.put("rgrClassification", Classification.NonBank);
		}
		
		// Any show-fee value other than Yes's code is sent as No's code.
		if(investmentManager.getShowFee().shortValue() == BooleanStatus.Yes.getCode()){
			args.put("rgrShowFee", BooleanStatus.Yes.getCode());
		}else{
			args.put("rgrShowFee", BooleanStatus.No.getCode());
		}
		
		args.put("txtFullName", investmentManager.getFullName());
		args.put("txtDisplayName", investmentManager.getDisplayName());
		args.put("txtIssuerRegulatoryCode", investmentManager.getIssuerRegulatoryCode());
		args.put("txtAddrLine1", investmentManager.getAddress().getLine1());
		args.put("txtAddrLine2", investmentManager.getAddress().getLine2());
		args.put("txtAddrLine3", investmentManager.getAddress().getLine3());
		args.put("txtAddrLine4", investmentManager.getAddress().getLine4());
		args.put("txtPhoneNo", investmentManager.getAddress().getPhoneNo());
		args.put("txtFaxNo", investmentManager.getAddress().getFaxNo());
		// The stored country code is looked up so the page receives the country's short name
		// instead of the code.
		Country country = referenceLookupEngine.getCountryByCode(investmentManager.getAddress().getCountry());
		args.put("cmbAddrCountry", country.getShortName());
		args.put("cmbAddrProvince", investmentManager.getAddress().getProvince());
		args.put("cmbAddrCity", investmentManager.getAddress().getCity());
		args.put("txtAddrPostalCode", investmentManager.getAddress().getPostalCode());
		
		// With two or more contacts only the first two are used: the first is primary when its
		// type is PRIMARY_CONTACT, otherwise the second is. With a single contact, that contact
		// fills the primary fields whatever its type, and an empty list makes get(0) throw.
		if(investmentManager.getInvmgrContacts().size() > 1){
			InvmgrContact primaryContact = null;
			InvmgrContact secondaryContact = null;
			if(investmentManager.getInvmgrContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()){
				primaryContact = investmentManager.getInvmgrContacts().get(0);
				secondaryContact = investmentManager.getInvmgrContacts().get(1);
			}else{
				primaryContact = investmentManager.getInvmgrContacts().get(1);
				secondaryContact = investmentManager.getInvmgrContacts().get(0);
			}
			args.put("txtPrimaryContactName", primaryContact.getFirstName());
			args.put("txtPrimaryContactOfficePhone", primaryContact.getOfficePhoneNo());
			args.put("txtPrimaryContactMobilePhone", primaryContact.getMobilePhoneNo());
			args.put("txtPrimaryContactEmail", primaryContact.getEmailAddress());
			
			// Secondary contact fields are filled only when the secondary contact's delete status
			// is not Yes, so the resubmit form leaves them blank otherwise.
			if(secondaryContact.getDeleteStatus().shortValue() != BooleanStatus.Yes.getCode()){
				args.put("txtSecondContactName", secondaryContact.getFirstName());
				args.put("txtSecondContactOfficePhone", secondaryContact.getOfficePhoneNo());
				args.put("txtSecondContactMobilePhone", secondaryContact.getMobilePhoneNo());
				args.put("txtSecondContactEmail", secondaryContact.getEmailAddress());
			}
		}else{
			args.put("txtPrimaryContactName", investmentManager.getInvmgrContacts().get(0).getFirstName());
			args.put("txtPrimaryContactOfficePhone", investmentManager.getInvmgrContacts().get(0).getOfficePhoneNo());
			args.put("txtPrimaryContactMobilePhone", investmentManager.getInvmgrContacts().get(0).getMobilePhoneNo());
			args.put("txtPrimaryContactEmail", investmentManager.getInvmgrContacts().get(0).getEmailAddress());
		}
		
		args.put("txtInvMgrId", investmentManager.getInvManagerId());
		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		// The code field on the resubmit page stays editable only for rejected create
		// transactions; for edits it is disabled.
		if(TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_INVESTMENT_MANAGER){
			args.put("codedisabled", false);
		}else{
			args.put("codedisabled", true);
		}
		
		return args;
	}
	
	/**
	 * rendering data masing-masing grid
	 * @param chkSelectAll
	 * @return
	 */
	private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll){
		// Each grid gets its own renderer, which captures that grid's select-all checkbox for its
		// row listeners.
		SerializableRowRenderer serializableRowRenderer = new SerializableRowRenderer(){

			private static final long serialVersionUID = 2242355297836825011L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData)arg1);
			}
			
			private void renderRow(final Row row,AVMApplicationData data) throws Exception{
				// Data that does not deserialize to an InvestmentManager produces a row with no
				// cells and no row value.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if(serializedData instanceof InvestmentManager){
					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
					// The row value is what createDeleteData later reads to cancel the
					// transaction.
					row.setValue(data);
					InvestmentManager investmentManager = (InvestmentManager) serializedData;
				
					// The name shown and passed as "rejectBy" is the credential name looked up by
					// the transaction's submitter id.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					
					Map<String, Object> args = getArgs(data);
					if(args != null){
						args.put("rejectBy", rejectedBy);
						
						// The checkbox has to be the row's first child, because setCheckBox,
						// doCheckAll, checkSelectedItem and createDeleteData all read
						// getFirstChild.
						Checkbox chk = new Checkbox();
						chk.setParent(row);
						
						chk.addEventListener("onCheck", new SerializableEventListener(){
							
							private static final long serialVersionUID = 4294586355888758457L;

							@Override
							public void onEvent(Event event)
									throws Exception {
								if(event.getName().equals("onCheck")){
									// Walks from the row up to its Rows container and then to the
									// Grid, so every row in the same grid is rechecked after each
									// check change.
									Grid grid = (Grid) row.getParent().getParent();
									List<Row> rows = grid.getRows().getChildren();
									if(doCheckAll(rows)){
										chkSelectAll.setChecked(true);
									}else{
										chkSelectAll.setChecked(false);
									}
								}
							}
						});
						
						// Rejected deletes show the code as a plain label because they have no
						// resubmit link; creates and edits get a link to the resubmit page.
						if(TransactionType.fromInt(data.getTrxType()) != TransactionType.DELETE_INVESTMENT_MANAGER){
							createDataLink(investmentManager,ZUL_RESUBMIT_PAGE_NAME,args).setParent(row);
						}else{
							(new Label(investmentManager.getInvManagerCode())).setParent(row);
						}
						(new Label(data.getRemarks())).setParent(row);
						(new Label(rejectedBy)).setParent(row);
						(new Label(format.format(data.getActionTime()))).setParent(row);
						
						// Holds the transaction id as a hidden cell at the end of the row.
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				}
			}
		};
		
		return serializableRowRenderer;
	}
	
	/**
	 * onClick Link untuk navigasi data saat link diklik
	 * @param investmentManager
	 * @param zulName
	 * @param args
	 * @return
	 */
	private A createDataLink(InvestmentManager investmentManager, String zulName, Map<String, Object> args) {
		// The link text is the manager code, and a click navigates to the named page with the
		// arguments built when the row was rendered, inside this window.
		A link = new A(investmentManager.getInvManagerCode());
		link.addEventListener("onClick", new SerializableEventListener() {
			
			private static final long serialVersionUID = 7386230324590242744L;

			@Override
			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();
				if(eventName.equals("onClick")){
					navigateTo(ResourceHelper.getUtResource(zulName), args, winUTInvestmentManagerRejected);
				}
			}
		});
		
		return link;
	}
}
