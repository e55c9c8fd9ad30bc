/*
 * Lists the current user's rejected bond issuer transactions in three ZK grids (create, update,
 * delete) and lets the user cancel them or open a create or update row for resubmission.
 * doAfterCompose installs a row renderer per grid and fills each grid from the AVM engine. The
 * renderer puts a checkbox first in every row, and the select-all, selection-check and cancel
 * logic all find it through getFirstChild. A cancel button asks for confirmation first, with an
 * "Action" tag in the dialog arguments. confirmDialogDoYes reads that tag back to choose which
 * grid to cancel from and which grids to reload.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.BndisrContact;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.engine.BondIssuerEngine;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FIBondIssuerRejectedComposer extends CommonComposer{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Main window that hosts this list; set in doAfterCompose, where this window registers itself
	 * with it.
	 */
	private AbstractMainWindowRejected parent;		
	
	// Window
	private Window winFiBondIssuerRejected;
	
	//Grid
	private Grid grdBondIssuerCreate;
	private Grid grdBondIssuerEdit;
	private Grid grdBondIssuerDelete;
	
	//Checkbox
	private Checkbox chkSelectAllCreate;
	private Checkbox chkSelectAllEdit;
	private Checkbox chkSelectAllDelete;
	
	//Label
	private Label errCommonError;
	private Label errEmptyCreateSelected;
	private Label errEmptyEditSelected;
	private Label errEmptyDeleteSelected;
	
	/**
	 * The grid refresh builds a fresh model into its own parameter, so these fields only serve as
	 * arguments to it.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.fiBondIssuerResubmit";
	private static final String ENGINE_ID = "bondIssuerEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Fixed Income";
	/**
	 * Formats each row's action time using the application's date-time pattern; one instance per
	 * composer.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	/**
	 * Key and values placed in the confirmation dialog arguments, so confirmDialogDoYes can tell
	 * which cancel button started the dialog.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	private static final String Edit = "Edit";
	private static final String Delete = "Delete";
	
	/**
	 * Returns true as soon as any row's leading checkbox is checked. The error label is hidden
	 * first and shown only when nothing is selected, including an empty grid.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel)
	{
		errLabel.setVisible(false);
		List<Row> rows = grid.getRows().getChildren();
		for (Row row : rows) {
			Component comp = row.getFirstChild();
			if(comp instanceof Checkbox)
			{
				Checkbox checkbox = (Checkbox)comp;
				if(checkbox.isChecked())
				{
					return true;
				}				
				
			}
		}
		errLabel.setVisible(true);
		return false;		
		
	}	
	
	/**
	 * Each select-all handler pushes its checkbox state onto the row checkboxes of its own grid.
	 */
	public void onClick$chkSelectAllCreate(Event e){
		setCheckBox(chkSelectAllCreate, grdBondIssuerCreate);		
	}
	
	public void onClick$chkSelectAllEdit(Event e){
		setCheckBox(chkSelectAllEdit, grdBondIssuerEdit);
	}
	
	public void onClick$chkSelectAllDelete(Event e){
		setCheckBox(chkSelectAllDelete, grdBondIssuerDelete);	
	
	}		

	/**
	 * Copies the select-all checkbox state to the first-child checkbox of every row, so a click on
	 * it checks or clears the whole grid.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid)
	{
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		boolean state = checkbox.isChecked();
		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);	
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				chk.setChecked(state);
			}
		}
	}
	
	/**
	 * Cancels each checked row's transaction one at a time. It takes the AVM data that the
	 * renderer stored in the row value and deserializes the bond issuer only to build the
	 * messages. Each row gets its own success or error dialog. A DraritorException shows the
	 * common error label, and the loop then moves on to the remaining rows.
	 */
	private void createDeleteData(Grid grid)
	{
		BondIssuerEngine engine = (BondIssuerEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		
		errCommonError.setVisible(false);			
		
		List<Row> listRows = grid.getRows().getChildren();
		for (int i = 0; i < listRows.size(); i++) 
		{
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) 
			{
				Checkbox chk = (Checkbox) child;
				if (chk.isChecked()) 
				{
					// Row value is set by renderRow; a checkbox only exists on rows whose data
					// deserialized to a BondIssuer.
					AVMApplicationData avmData = (AVMApplicationData)row.getValue();
					BondIssuer bondIssuer = (BondIssuer)Serialization.deserializedObject(avmData.getSerializedData());
					try {
						ReturnCode returnCode = engine.cancelBondIssuer(avmData);							
						if(!returnCode.isError())
						{
							showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME, bondIssuer.getBondIssuerCode()}));
							
						}
						else{
							showErrorDialog(MessageHelper.getMessage(returnCode.getCode(),new Object[]{MODULE_NAME, bondIssuer.getBondIssuerCode()}));						
						}
					} catch (DraritorException e1) {												
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(CommonFns.getLabel("msg.common.systemerror"));
					}												
				}
			}
		}		
		
	}
	
	/**
	 * The three cancel buttons run no action directly: they check that something is selected, then
	 * open a confirmation whose "Action" tag names the grid.
	 */
	public void onClick$btnDeleteCreate(Event e) throws Exception
	{
		if(checkSelectedItem(grdBondIssuerCreate, errEmptyCreateSelected))
		{
			Map<String,Object> arg = new HashMap<String, Object>();
			arg.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"),arg);
		}
	}
	
	public void onClick$btnDeleteEdit(Event e) throws Exception
	{
		if(checkSelectedItem(grdBondIssuerEdit, errEmptyEditSelected))
		{
			Map<String,Object> arg = new HashMap<String, Object>();
			arg.put(Action, Edit);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"),arg);
		}
	}
	
	public void onClick$btnDeleteDelete(Event e) throws Exception
	{
		if(checkSelectedItem(grdBondIssuerDelete, errEmptyDeleteSelected))
		{
			Map<String,Object> arg = new HashMap<String, Object>();
			arg.put(Action, Delete);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"),arg);
		}
	}
	
	/**
	 * Runs after the user confirms a cancel. A Create action reloads only the create grid, while
	 * Edit and Delete reload all three. Any exception, including one from a refresh, sends the
	 * user to the notification page with the exception message.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String,Object> args) 
	{
		String action = args.get(Action).toString();
		
		try
		{				
			if(action.equals(Create))
			{			
				createDeleteData(grdBondIssuerCreate);
				refreshGridBondIssuer(TransactionType.CREATE_BOND_ISSUER, grdBondIssuerCreate, createModel);
			}
			else if(action.equals(Edit))
			{
				createDeleteData(grdBondIssuerEdit);
				refreshGridBondIssuer(TransactionType.CREATE_BOND_ISSUER, grdBondIssuerCreate, createModel);
				refreshGridBondIssuer(TransactionType.UPDATE_BOND_ISSUER, grdBondIssuerEdit, editModel);
				refreshGridBondIssuer(TransactionType.DELETE_BOND_ISSUER, grdBondIssuerDelete, deleteModel);
				
			}
			else if(action.equals(Delete))
			{
				createDeleteData(grdBondIssuerDelete);
				refreshGridBondIssuer(TransactionType.CREATE_BOND_ISSUER, grdBondIssuerCreate, createModel);
				refreshGridBondIssuer(TransactionType.UPDATE_BOND_ISSUER, grdBondIssuerEdit, editModel);
				refreshGridBondIssuer(TransactionType.DELETE_BOND_ISSUER, grdBondIssuerDelete, deleteModel);	
			}
		}
		catch(Exception e)
		{
			Map<String, Object> map = new HashMap<String,Object>();
			map.put("title", CommonFns.getLabel("msg.common.systemerror"));
			map.put("Notification", e.getMessage());
			navigateTo(ResourceHelper.getFiResource("zul.Notify"), map, winFiBondIssuerRejected);					
		}				
		
	}	
	
	/**
	 * Renderers are set before the models, so every row built from the first load already has its
	 * checkbox and links.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The composed window must sit directly inside an AbstractMainWindowRejected; otherwise
		// this cast throws.
		parent = (AbstractMainWindowRejected)winFiBondIssuerRejected.getParent();
		parent.setWinRejectedList(winFiBondIssuerRejected);
		
		grdBondIssuerCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));		
		grdBondIssuerEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));			
		grdBondIssuerDelete.setRowRenderer(getRowRenderer(chkSelectAllDelete));
		
		refreshGridBondIssuer(TransactionType.CREATE_BOND_ISSUER, grdBondIssuerCreate, createModel);
		refreshGridBondIssuer(TransactionType.UPDATE_BOND_ISSUER, grdBondIssuerEdit, editModel);
		refreshGridBondIssuer(TransactionType.DELETE_BOND_ISSUER, grdBondIssuerDelete, deleteModel);
		
	}
	
	/**
	 * Fetches rejected transactions of the given type for the authenticated user and binds them to
	 * the grid. The list is copied into a new ArrayList, and the model is a new SimpleListModel
	 * built from that copy. Assigning the model makes the grid re-render every row through its
	 * renderer.
	 */
	@SuppressWarnings("unchecked")
	private void refreshGridBondIssuer(TransactionType transactionType, Grid grid, SimpleListModel listModel)throws Exception 
	{
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId,(transactionType.getCode()));
		List<AVMApplicationData> list = new ArrayList<AVMApplicationData>();
		for (AVMApplicationData data : resultList) 
		{
			list.add(data);					
		}
		listModel = new SimpleListModel(list);			
		grid.setModel(listModel);
	}
	
	/**
	 * Flattens a deserialized bond issuer into the argument map for the resubmit page. This covers
	 * its codes, the three external codes, address fields, contacts, the original AVM data and the
	 * rejection remark.
	 */
	private Map<String,Object> getArgs(AVMApplicationData data){
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		BondIssuer bondIssuer = (BondIssuer) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("bondIssuerCode", bondIssuer.getBondIssuerCode());
		args.put("issuerClass", bondIssuer.getBondIssuerClass());
		args.put("bondIssuerName", bondIssuer.getBondIssuerName());
		args.put("clearStreamNumber", bondIssuer.getExternalCode1());
		args.put("euroclearNumber", bondIssuer.getExternalCode2());
		args.put("other", bondIssuer.getExternalCode3());
		args.put("address1", bondIssuer.getBndisrAddress().getLine1());
		args.put("address2", bondIssuer.getBndisrAddress().getLine2());
		args.put("address3", bondIssuer.getBndisrAddress().getLine3());
		args.put("address4", bondIssuer.getBndisrAddress().getLine4());
		args.put("telephone", bondIssuer.getBndisrAddress().getPhoneNo());
		args.put("faxNo", bondIssuer.getBndisrAddress().getFaxNo());
		args.put("country", bondIssuer.getBndisrAddress().getCountry());
		args.put("state", bondIssuer.getBndisrAddress().getProvince());
		args.put("city", bondIssuer.getBndisrAddress().getCity());
		args.put("postalCode", bondIssuer.getBndisrAddress().getPostalCode());
		
		// With two or more contacts, only the first two are used. Index 0 is primary if its type
		// code equals PRIMARY_CONTACT, otherwise index 1 is treated as primary. For example, types
		// [secondary, primary] map index 1 to primary and index 0 to secondary.
		if(bondIssuer.getBndisrContacts().size() > 1)
		{
			BndisrContact primaryContact = null;
			BndisrContact secondaryContact = null;
			
			if(bondIssuer.getBndisrContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode())
			{
				primaryContact = bondIssuer.getBndisrContacts().get(0);
				secondaryContact = bondIssuer.getBndisrContacts().get(1);
			}
			else
			{
				primaryContact = bondIssuer.getBndisrContacts().get(1);
				secondaryContact = bondIssuer.getBndisrContacts().get(0);
			}

			args.put("primaryContactName", primaryContact.getFirstName());
			args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
			args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
			args.put("primaryEmailAddress", primaryContact.getEmailAddress());
			args.put("secondaryContactName", secondaryContact.getFirstName());
			args.put("secondaryOfficePhone", secondaryContact.getOfficePhoneNo());
			args.put("secondaryMobilePhone", secondaryContact.getMobilePhoneNo());
			args.put("secondaryEmailAddress", secondaryContact.getEmailAddress());
		}
		else
		{
			// Single-contact case: index 0 becomes the primary contact and no secondary keys are
			// set, so the bond issuer needs at least one contact.
			args.put("primaryContactName", bondIssuer.getBndisrContacts().get(0).getFirstName());
			args.put("primaryOfficePhone", bondIssuer.getBndisrContacts().get(0).getOfficePhoneNo());
			args.put("primaryMobilePhone", bondIssuer.getBndisrContacts().get(0).getMobilePhoneNo());
			args.put("primaryEmailAddress", bondIssuer.getBndisrContacts().get(0).getEmailAddress());
		}
		
		args.put("bondIssuerId", bondIssuer.getBondIssuerId());
		args.put(AVM_DATA, data);
		args.put("rejectionNote",data.getRemarks());
		// Only a rejected create leaves the issuer code editable on the resubmit page; for update
		// and delete rejections the code is locked.
		if(TransactionType.fromInt(data.getTrxType())== TransactionType.CREATE_BOND_ISSUER)
		{
			args.put("codedisabled",false);
		}
		else
		{
			args.put("codedisabled",true);
		}
		return args;
	}

	/**
	 * True only if every row checkbox is checked, so one unchecked row clears select-all. Rows
	 * without a leading checkbox are ignored, and an empty row list yields true.
	 */
	private boolean doCheckAll(List<Row> rows){
		boolean checked =true;
		for (Row row : rows) {
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if(!checkbox.isChecked()){
					checked= false;
				}
			}
		}
		return checked;
	}
	
	/**
	 * Each grid gets its own renderer tied to its select-all checkbox, so row clicks update the
	 * correct header checkbox.
	 */
	private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll)
	{
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 5934744559237841908L;
			
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData)data);
			}
			
			// Builds the row cells in a fixed order: checkbox, code, remark, rejecter name, action
			// time, then the hidden transaction id. Data that does not deserialize to a BondIssuer
			// leaves the row empty and without a value.
			private void renderRow(final Row row, AVMApplicationData data) throws Exception
			{
				CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
				
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				
				if(serializedData instanceof BondIssuer)
				{
					row.setValue(data);
					BondIssuer bondIssuer = (BondIssuer)serializedData;
					// The name shown as rejecter is looked up from the transaction's submitter id
					// through the credential manager.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();	
					Map<String,Object> args = getArgs(data);
					
					if(args != null)
					{
						args.put("rejectBy",rejectedBy);
						
						// Must be the row's first child; the select-all, selection-check and
						// cancel code only inspect getFirstChild.
						Checkbox chk = new Checkbox();						
						chk.setParent(row);
						chk.addEventListener("onCheck", new SerializableEventListener() {
			
							private static final long serialVersionUID = -5294351013088620556L;
			
							@Override
							public void onEvent(Event event) throws Exception 
							{
								String eventName = event.getName();
								if(eventName.equals("onCheck"))
								{	
									// A row's parent is the grid's Rows container, whose parent is
									// the Grid itself.
									Grid grid = (Grid)row.getParent().getParent();
									List<Row> rows = grid.getRows().getChildren();
									if(doCheckAll(rows))
									{
										chkSelectAll.setChecked(true);
									}
									else
									{
										chkSelectAll.setChecked(false);
									}
									
								}
							}
			
						});
						
						// Rejected deletes get a plain label instead of a link, so only create and
						// update rejections can be opened for resubmission.
						if(TransactionType.fromInt(data.getTrxType()) != TransactionType.DELETE_BOND_ISSUER)
						{
							createDataLink(bondIssuer, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						}
						else
						{
							new Label(bondIssuer.getBondIssuerCode()).setParent(row);
						}											
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime())).setParent(row);						
						// Transaction id is kept in the row but hidden from view.
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				}
			}
		};
		return rowRenderer;
	}
	
	/**
	 * Makes the issuer code a link. Clicking it clears all three empty-selection errors and opens
	 * the given page with the prepared arguments, inside this window.
	 */
	private A createDataLink(BondIssuer bondIssuer,final String zulName,final Map<String,Object> args)
	{			
		A link = new A(bondIssuer.getBondIssuerCode());
		
		link.addEventListener("onClick", new SerializableEventListener() {
	
			private static final long serialVersionUID = -3515746529615751486L;
	
			@Override
			public void onEvent(Event event) throws Exception 
			{
				errEmptyCreateSelected.setVisible(false);
				errEmptyEditSelected.setVisible(false);
				errEmptyDeleteSelected.setVisible(false);
				String eventName = event.getName();
				if(eventName.equals("onClick"))
				{						
					navigateTo(ResourceHelper.getFiResource(zulName), args, winFiBondIssuerRejected);
				}
			}
		});	
		return link;
	}

}
