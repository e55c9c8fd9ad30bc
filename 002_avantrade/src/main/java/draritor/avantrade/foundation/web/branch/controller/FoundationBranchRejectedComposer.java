/*
 * Lists the current user's rejected branch create, update and delete transactions in three grids,
 * and lets the user cancel selected ones or open a resubmit page. doAfterCompose registers this
 * window with its parent, gives each grid a row renderer and calls refreshGrid, which fetches the
 * rejected transactions, keeps those whose serialized data is a Branch and sets one list model per
 * grid. The renderer puts a checkbox first in every row, and the select-all, selection-check and
 * cancel code all read that first child. A cancel button shows a confirm dialog tagged with an
 * Action value; confirmDialogDoYes then cancels the checked rows of the matching grid and
 * refreshes all three grids.
 */
package draritor.avantrade.foundation.web.branch.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.BranchContact;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.api.manager.DomainManager;
import draritor.entity.model.domain.Domain;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

/**
 * Controller for the rejected-branch window; its grid, checkbox and label fields are filled from
 * the page's components with matching ids before doAfterCompose runs.
 */
public class FoundationBranchRejectedComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	// parent window
	private AbstractMainWindowRejected parent;

	// Controller windows
	private Window winFoundationBranchRejected;
	
	// grid utama AVM
	private Grid grdBranchCreate;
	private Grid grdBranchEdit;
	private Grid grdBranchDelete;

	// error label
	private Label errCommonError;
	
	// check box
	private Checkbox chkSelectAllCreate;

	private Checkbox chkSelectAllEdit;

	private Checkbox chkSelectAllDelete;
	
	// label
	private Label errEmptyCreateSelected;

	private Label errEmptyEditSelected;

	private Label errEmptyDeleteSelected;
	
	// list model
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;

	// const
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.foundationBranchResubmit";
	/**
	 * Bean name of the BranchEngine, looked up in the application context by createDeleteData and
	 * getArgs.
	 */
	private static final String ENGINE_ID = "branchEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Branch";
	/**
	 * Bean name of the ReferenceLookupEngine, which getArgs uses to turn stored codes into display
	 * names.
	 */
	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";

	/**
	 * Pattern comes from FormatterUtil; the renderer uses it to format each row's action time
	 * column.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	/**
	 * Action is the key of the map handed to showConfirmDialog, and Create, Update and Delete are
	 * its values; confirmDialogDoYes compares them with equals to choose the grid.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	private static final String Update = "Update";
	private static final String Delete = "Delete";

	private static final Logger log = LogManager.getLogger(FoundationBranchRejectedComposer.class);

	
	/* 
	 * 
	 * checkbox action
	 * 
	 * 
	 */
	
	public void onClick$chkSelectAllCreate(Event e) {
		// Copies the select-all state onto the row checkboxes of the matching grid.
		setCheckBox(chkSelectAllCreate,grdBranchCreate);
	}

	public void onClick$chkSelectAllEdit(Event e) {
		setCheckBox(chkSelectAllEdit,grdBranchEdit);
	}

	public void onClick$chkSelectAllDelete(Event e) {
		setCheckBox(chkSelectAllDelete,grdBranchDelete);
	}
	
	@SuppressWarnings("unchecked")
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		// Only each row's first child is checked; a row whose first child is not a Checkbox is
		// left unchanged.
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
	
	@SuppressWarnings("unchecked")
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		// Hides the warning first so an earlier empty-selection warning clears; the method returns
		// true at the first checked row. With three rows and none checked, the label becomes
		// visible and the result is false.
		errLabel.setVisible(false);

		List<Row> rows = grid.getRows().getChildren();

		for (Row row : rows) {
			Component comp = row.getFirstChild();

			if (comp instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) comp;

				if (checkbox.isChecked())
					return true;
			}
		}

		errLabel.setVisible(true);
		return false;
	}
	
	/**
	 * Cancels each checked rejected transaction one at a time and shows a dialog for each. A
	 * DraritorException on one row shows the common error label, and the loop goes on with the
	 * remaining rows.
	 */
	@SuppressWarnings("unchecked")
	private void createDeleteData(Grid grid) {
		// Hidden at the start of each run, then shown again by any row whose cancel throws
		// DraritorException.
		errCommonError.setVisible(false);

		List<Row> listRows = grid.getRows().getChildren();
		BranchEngine engine = (BranchEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);

		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();

			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;

				if (chk.isChecked()) {
					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
					// Deserialized before the engine call so the branch code is available for both
					// the success and the error message.
					Branch branch = (Branch) Serialization.deserializedObject(avmData.getSerializedData());

					try {
						// A non-error ReturnCode shows a success dialog naming the command, module
						// and branch code; an error code is turned into text by MessageHelper with
						// the module and branch code.
						ReturnCode returnCode = engine.cancelBranch(avmData);

						if (!returnCode.isError()) {
							showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] { 
									TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, branch.getBranchCode() }));
						} else {
							showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, branch.getBranchCode() }));
						}

					} catch (DraritorException e) {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(CommonFns.getLabel("msg.common.systemerror"));
					}

				}

			}

		}

	}
	
	/**
	 * Receives the map that was given to showConfirmDialog. The Action value picks the grid whose
	 * checked rows are cancelled, then that grid's select-all box is cleared. A failure in
	 * refreshGrid is only logged, so the handler still returns normally.
	 */
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);

		if (action.equals(Create)) {
			createDeleteData(grdBranchCreate);
			chkSelectAllCreate.setChecked(false);
		} else if (action.equals(Update)) {
			createDeleteData(grdBranchEdit);
			chkSelectAllEdit.setChecked(false);
		} else if (action.equals(Delete)) {
			createDeleteData(grdBranchDelete);
			chkSelectAllDelete.setChecked(false);
		}

		try {
			refreshGrid();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

	}
	
	/**
	 * Each cancel button opens the confirmation only when its grid has at least one checked row;
	 * otherwise checkSelectedItem shows that grid's empty-selection label.
	 */
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		if (checkSelectedItem(grdBranchCreate, errEmptyCreateSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	public void onClick$btnDeleteEdit(Event e) throws Exception {
		if (checkSelectedItem(grdBranchEdit, errEmptyEditSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Update);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	public void onClick$btnDeleteDelete(Event e) throws Exception {
		if (checkSelectedItem(grdBranchDelete, errEmptyDeleteSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Delete);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}
	
	/**
	 * The cast requires the window's parent to be an AbstractMainWindowRejected. Each grid gets
	 * its own renderer, and the renderers are set before refreshGrid assigns the models.
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winFoundationBranchRejected.getParent();
		parent.setWinRejectedList(winFoundationBranchRejected);
		grdBranchCreate.setRowRenderer(getRowRenderer());
		grdBranchEdit.setRowRenderer(getRowRenderer());
		grdBranchDelete.setRowRenderer(getRowRenderer());
		
		refreshGrid();
	}
	
	@SuppressWarnings("unchecked")
	private void refreshGrid() throws Exception {
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		// The authenticated user's id limits the fetch to transactions that this user entered.
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
		
		// The three fetches are appended to the list returned by the first call and then split
		// again by transaction type below.
		List resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_BRANCH.getCode());
		resultList.addAll(avmEngine.getRejectedTransactions(inputterId, TransactionType.UPDATE_BRANCH.getCode()));
		resultList.addAll(avmEngine.getRejectedTransactions(inputterId, TransactionType.DELETE_BRANCH.getCode()));

		for(Iterator iter = resultList.iterator(); iter.hasNext();){
			AVMApplicationData data = (AVMApplicationData)iter.next();
			
			int tType = data.getTrxType();
			if (tType == TransactionType.CREATE_BRANCH.getCode()) {
				// An entry is kept only if its serialized data deserializes to a Branch, so every
				// grid row carries a Branch payload.
				if(Serialization.deserializedObject(data.getSerializedData()) instanceof Branch)
					createList.add(data);
			} else if (tType == TransactionType.UPDATE_BRANCH.getCode()) {
				if(Serialization.deserializedObject(data.getSerializedData()) instanceof Branch)
					editList.add(data);
			} else if (tType == TransactionType.DELETE_BRANCH.getCode()) {
				if(Serialization.deserializedObject(data.getSerializedData()) instanceof Branch)
					deleteList.add(data);
			}
		}

		// New models on every refresh replace the old rows, so the grids re-render and row
		// checkboxes start unchecked.
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);

		grdBranchCreate.setModel(createModel);
		grdBranchEdit.setModel(editModel);
		grdBranchDelete.setModel(deleteModel);
	}
	
	/**
	 * Builds the argument map that the resubmit page receives through the branch-code link. When
	 * the deserialized branch is null, only the AVM data, rejection note, submitter id and
	 * codedisabled are set.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws Exception {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Branch branch = (Branch) serializedData;

		Map<String, Object> args = new HashMap<String, Object>();

		if(branch != null){
			
			// header
			args.put("branchCode", branch.getBranchCode());
			args.put("branchName", branch.getBranchName());
			
			DomainManager dm = ContextHelper.getBean(DomainManager.class);
			// The branch class id is resolved to a domain, and the domain name is used as the
			// lookup code; the class name and id are put only when that lookup finds a value.
			Domain domain = dm.getDomain(branch.getBranchClass());
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
					.getBean(REFERENCE_LOOKUP_ENGINE_ID);
			LookupDetail branchClass = referenceLookupEngine.getLookupByCode(domain.getDomainName());
			if (branchClass != null) {
				args.put("branchClassName", branchClass.getLookupValue());
				args.put("branchClassId", branch.getBranchClass());
			}

			BranchEngine engine = (BranchEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
			// When the affiliate branch cannot be loaded, the affiliate name falls back to "-"
			// while its id is still passed on.
			Branch branchAffiliate = engine.loadBranchDetail(branch.getAffiliateBranchId());
			if (branchAffiliate != null)
				args.put("branchAffiliateName", branchAffiliate.getBranchName());
			else
				args.put("branchAffiliateName", "-");
			args.put("branchAffiliateId", branch.getAffiliateBranchId());
			args.put("remarks", branch.getRemarks());
			args.put("branchAperd", branch.getIsAperd());
			// The mapping keys are set only when a mapping id exists and the mapped branch loads.
			if (branch.getBranchMappingId() != null) {
				Branch branchMapping = engine.loadBranchDetail(branch.getBranchMappingId());
				if (branchMapping != null) {
					args.put("branchMapping", branchMapping);
					args.put("branchCodeMapping", branchMapping.getBranchCode());
					args.put("branchNameMapping", branchMapping.getBranchName());
				}
			}

			// address
			if (branch.getBranchAddress() != null) {
				args.put("addrLine1", branch.getBranchAddress().getLine1());
				args.put("addrLine2", branch.getBranchAddress().getLine2());
				args.put("addrLine3", branch.getBranchAddress().getLine3());
				args.put("addrLine4", branch.getBranchAddress().getLine4());
				Country country = referenceLookupEngine.getCountryByCode(branch.getBranchAddress().getCountry());

				if (country != null) {
					args.put("countryValue", country.getCountryCode());
					args.put("addrCountry", country.getShortName());
				}

				// State and city default to empty strings, so their keys are always present when
				// an address exists, even without a province or city or when a lookup returns
				// null.
				String stateValue = "";
				String stateLabel = "";
				if (branch.getBranchAddress().getProvince() != null) {
					State state = referenceLookupEngine.getStateByCode(branch.getBranchAddress().getProvince());
					if (state != null) {
						stateValue = state.getStateCode();
						stateLabel = state.getStateName();
					}
				}
				args.put("stateLabel", stateLabel);
				args.put("stateValue", stateValue);
				args.put("addrProvince", stateLabel);

				String cityValue = "";
				String cityLabel = "";
				if (branch.getBranchAddress().getCity() != null) {
					City city = referenceLookupEngine.getCityByCode(branch.getBranchAddress().getCity());
					if (city != null) {
						cityValue = city.getCityCode();
						cityLabel = city.getCityName();
					}
				}
				args.put("cityValue", cityValue);
				args.put("addrCity", cityLabel);
				args.put("addrPostalCode", branch.getBranchAddress().getPostalCode());
				args.put("phoneNo", branch.getBranchAddress().getPhoneNo());
				args.put("addrFaxNo", branch.getBranchAddress().getFaxNo());
			}
			// end address

			// contact
			if (branch.getBranchContacts().size() > 1) {
				BranchContact primaryContact = null;
				BranchContact secondContact = null;
				if (branch.getBranchContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()) {
					primaryContact = branch.getBranchContacts().get(0);
					secondContact = branch.getBranchContacts().get(1);
				} else {
					primaryContact = branch.getBranchContacts().get(1);
					secondContact = branch.getBranchContacts().get(0);
				}

				args.put("primaryContactName", primaryContact.getFirstName());
				args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("primaryContactEmail", primaryContact.getEmailAddress());

				// The second contact is shown only when its delete status equals the
				// BooleanStatus.No code.
				if (secondContact.getDeleteStatus().shortValue() == BooleanStatus.No.getCode()) {
					args.put("secondContactName", secondContact.getFirstName());
					args.put("secondOfficePhone", secondContact.getOfficePhoneNo());
					args.put("secondMobilePhone", secondContact.getMobilePhoneNo());
					args.put("secondContactEmail", secondContact.getEmailAddress());
				}
			} else {
				// With a single contact, that contact is shown as primary whatever its type is.
				BranchContact primaryContact = branch.getBranchContacts().get(0);
				args.put("primaryContactName", primaryContact.getFirstName());
				args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("primaryContactEmail", primaryContact.getEmailAddress());
			}

			args.put("branchId", branch.getBranchId());
		}

		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		// Holds the submitter id; the renderer adds the credential name under the separate key
		// rejectBy.
		args.put("rejectedBy", data.getSubmitterId());

		// The branch code is editable on the resubmit page only for a rejected create; updates and
		// deletes keep it disabled.
		if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_BRANCH) {
			args.put("codedisabled", false);
		} else {
			args.put("codedisabled", true);
		}

		return args;
	}
	
	/**
	 * Builds a renderer that turns one AVMApplicationData into a row of cells, or drops the row
	 * when the data is not a Branch.
	 */
	private SerializableRowRenderer getRowRenderer() {

		// render function
		SerializableRowRenderer renderer = new SerializableRowRenderer() {
			private static final long serialVersionUID = 1181529851037767210L;

			public void render(Row targetRow, Object value) throws Exception {
				renderRow(targetRow, (AVMApplicationData) value);
			}

			private void renderRow(Row row, final AVMApplicationData data) throws Exception {

				// Deserialized again for each row; the AVM data is stored as the row value, and
				// createDeleteData reads it back from there.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());

				if (serializedData instanceof Branch) {
					row.setValue(data);
					Branch branch = (Branch) serializedData;

					// get credential by id
					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean(
							"CredentialManager");
					// Looks up the rejecter's display name from the submitter id through the
					// CredentialManager bean.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();

					Map<String, Object> args = getArgs(data);

					if (args != null) {
						args.put("rejectBy", rejectedBy);

						// The checkbox must be the row's first child, because setCheckBox,
						// checkSelectedItem, doCheckAll and createDeleteData all read
						// getFirstChild.
						Checkbox chk = new Checkbox();
						chk.setParent(row);
						// After each check or uncheck, the listener recomputes the select-all box
						// of the grid for this row's transaction type. With three rows and two
						// checked, select-all is cleared; checking the third row sets it.
						chk.addEventListener("onCheck", new SerializableEventListener() {
							private static final long serialVersionUID = 2510069075783191939L;

							
							@SuppressWarnings("unchecked")
							public void onEvent(Event event) throws Exception {
								if (event.getName().equals("onCheck")) {
									if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_BRANCH) {
											List<Row> rows = grdBranchCreate.getRows().getChildren();
											if(doCheckAll(rows)){
												chkSelectAllCreate.setChecked(true);
											}
											else{
												chkSelectAllCreate.setChecked(false);
											}
										} else if (TransactionType.fromInt(data.getTrxType()) == TransactionType.UPDATE_BRANCH) {
											List<Row> rows = grdBranchEdit.getRows().getChildren();
											if(doCheckAll(rows)){
												chkSelectAllEdit.setChecked(true);
											}
											else {
												chkSelectAllEdit.setChecked(false);
											}
										} else if (TransactionType.fromInt(data.getTrxType()) == TransactionType.DELETE_BRANCH) {
											List<Row> rows = grdBranchDelete.getRows().getChildren();
											if(doCheckAll(rows)){
												chkSelectAllDelete.setChecked(true);
											}
											else {
												chkSelectAllDelete.setChecked(false);
									}
								}
							}
						}});
						// Rejected deletes show a plain branch-code label, so they cannot be
						// resubmitted; create and update rows get a link to the resubmit page.
						if (TransactionType.fromInt(data.getTrxType()) != TransactionType.DELETE_BRANCH) {
							createDataLink(branch, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						} else {
							new Label(branch.getBranchCode()).setParent(row);
						}
						// Cell order after the checkbox is remarks, rejecter name, formatted
						// action time and a hidden transaction id.
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime())).setParent(row);
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}

				} else {
					// Detaches a row whose data is not a Branch; refreshGrid already filters such
					// entries before they reach the model.
					row.setParent(null);
					row = null;
				}

			}

		};

		return renderer;
	}
	
	/**
	 * Casts every row's first child to Checkbox and returns true only if all of them are checked;
	 * an empty row list gives true.
	 */
	private boolean doCheckAll(List<Row> rows){
		boolean checked = true;
		for(Row row : rows){
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if(!checkbox.isChecked()) checked = false;
		}
		return checked;
	}

	/**
	 * Creates a link whose text is the branch code; a click navigates to the foundation resource
	 * resolved from zulName, passing the prepared args and this window.
	 */
	private A createDataLink(final Branch branch, final String zulName, final Map<String, Object> args) {
		A link = new A(branch.getBranchCode());

		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = 4675906100546175333L;

			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();

				if (eventName.equals("onClick")) {
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winFoundationBranchRejected);
				}
			}
		});

		return link;
	}
}
