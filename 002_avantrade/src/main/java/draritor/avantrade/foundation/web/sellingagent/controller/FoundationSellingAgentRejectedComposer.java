/*
 * Lists the logged-in user's rejected selling-agent create, update and delete transactions in
 * three grids, and lets the user cancel ticked rows or reopen a create or update on a resubmit
 * page. refreshGrid fetches the rejected transactions of all three types from the AVM engine and
 * splits them by type into one list model per grid. Each grid's row renderer then builds the row:
 * a checkbox, a link or label with the code, and the rejection details. A cancel button first
 * checks that some row is ticked, then asks for confirmation with an Action marker in the dialog
 * args. confirmDialogDoYes reads that marker back, cancels the ticked rows of the matching grid
 * and reloads all three grids.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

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
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SellingAgentContact;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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

/**
 * None of the component fields are assigned in this class; they are filled in by
 * super.doAfterCompose, and they must be set before doAfterCompose uses them.
 */
public class FoundationSellingAgentRejectedComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	/**
	 * The enclosing main window, which is told about this window through setWinRejectedList.
	 */
	private AbstractMainWindowRejected parent;
	private Window winFoundationSellingAgentRejected;
	private Grid grdSellingAgentCreate;
	private Grid grdSellingAgentEdit;
	private Grid grdSellingAgentDelete;
	private Checkbox chkSelectAllCreate;
	private Checkbox chkSelectAllEdit;
	private Checkbox chkSelectAllDelete;
	/**
	 * The list models are replaced on every refreshGrid call, never updated in place.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	private Label errEmptyCreateSelected;
	private Label errEmptyEditSelected;
	private Label errEmptyDeleteSelected;

	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.foundationSellingAgentResubmit";
	private static final String ENGINE_ID = "sellingAgentEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "SellingAgent";
	/**
	 * Formats the action time shown in each row, using the date-time pattern that FormatterUtil
	 * gives when this composer is built.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());

	/**
	 * The key and three values passed through the confirmation dialog args, so that
	 * confirmDialogDoYes knows which grid the user confirmed for.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	private static final String Update = "Update";
	private static final String Delete = "Delete";

	private static final Logger log = LogManager.getLogger(FoundationSellingAgentRejectedComposer.class);
	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";

	/**
	 * Hides the error label first, then returns true at the first row whose first child is a
	 * ticked checkbox. Only when no row is ticked, including an empty grid, does it show the label
	 * and return false. Example: with three rows and only the second ticked, it returns true and
	 * the label stays hidden.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		errLabel.setVisible(false);
		List<Row> rows = grid.getRows().getChildren();
		for (Row row : rows) {
			Component comp = row.getFirstChild();
			if (comp instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) comp;
				if (checkbox.isChecked()) {
					return true;
				}
			}
		}
		errLabel.setVisible(true);
		return false;
	}

	// Cancels every checked rejected transaction in the given grid
	private void createDeleteData(Grid grid) {

		// Each ticked row is handled on its own, so one cancel failing does not stop the others.
		// Each success shows its own information dialog, so cancelling three rows shows three
		// dialogs.
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		SellingAgentEngine engine = (SellingAgentEngine) ContextHelper
				.getApplicationContext().getBean(ENGINE_ID);

		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				if (chk.isChecked()) {
					// The renderer stored the AVMApplicationData as the row value, and it removed
					// rows whose payload is not a SellingAgent, so this cast and the SellingAgent
					// cast below hold for rendered rows.
					AVMApplicationData avmData = (AVMApplicationData) row
							.getValue();
					Object serializedData = Serialization
							.deserializedObject(avmData.getSerializedData());
					SellingAgent sellingagent = (SellingAgent) serializedData;
					try {
						// A returned error code is turned into a message filled with the module
						// name and the agent code. It is not thrown.
						ReturnCode returnCode = engine.cancelSellingAgent(avmData);
						
						if (!returnCode.isError()) {
							showInformationDialog(CommonFns.getLabel(
									"msg.common.cancelsuccess", 
									new Object[] {
											TransactionType
													.getCommandDescription(avmData
															.getTrxType()),
											MODULE_NAME,
											sellingagent
													.getSellingAgentCode() }));
						} else {
							showErrorDialog(MessageHelper.getMessage(returnCode.getCode(),
									new Object[] { MODULE_NAME,
									sellingagent.getSellingAgentCode() }));
						}
						
					} catch (DraritorException e1) {
						// A thrown engine exception opens the notify page with a system-error
						// title and the message for the exception's code, then the loop goes on to
						// the next row.
						Map<String, Object> args = new HashMap<String, Object>();
						args.put("title", CommonFns
								.getLabel("msg.common.systemerror"));
						args.put("Notification", MessageHelper.getMessage(e1
								.getCode(), new Object[] {}));
						navigateTo(ResourceHelper
								.getFoundationResource("zul.notify"), args,
								winFoundationSellingAgentRejected);
					}
				}
			}
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The args must carry the Action key set by one of the cancel buttons. An action matching
		// none of the three cancels nothing but still reloads the grids.
		String action = (String) args.get(Action);
		if (action.equals(Create)) {
			createDeleteData(grdSellingAgentCreate);
		} else if (action.equals(Update)) {
			createDeleteData(grdSellingAgentEdit);
		} else if (action.equals(Delete)) {
			createDeleteData(grdSellingAgentDelete);
		}

		// Reloading after cancelling drops the cancelled transactions from the grids. If the
		// reload fails, the failure is only logged and the grids keep their old models.
		try {
			refreshGrid();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Only asks for confirmation when at least one create row is ticked. Otherwise
	 * checkSelectedItem shows the create error label. The edit and delete handlers below follow
	 * the same pattern with their own grid, label and action.
	 */
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		if (checkSelectedItem(grdSellingAgentCreate, errEmptyCreateSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Create);
			showConfirmDialog(CommonFns
					.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	public void onClick$btnDeleteEdit(Event e) throws Exception {
		if (checkSelectedItem(grdSellingAgentEdit, errEmptyEditSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Update);
			showConfirmDialog(CommonFns
					.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	public void onClick$btnDeleteDelete(Event e) throws Exception {
		if (checkSelectedItem(grdSellingAgentDelete, errEmptyDeleteSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Delete);
			showConfirmDialog(CommonFns
					.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The super call must run first because it supplies the window and grids used below. The
		// window's parent must be an AbstractMainWindowRejected, or the cast fails.
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winFoundationSellingAgentRejected
				.getParent();
		parent.setWinRejectedList(winFoundationSellingAgentRejected);

		// Each grid gets its own renderer bound to its own select-all checkbox, so ticking a row
		// only updates that grid's select-all box.
		grdSellingAgentCreate.setRowRenderer(this
				.getRowRenderer(this.chkSelectAllCreate));
		grdSellingAgentEdit.setRowRenderer(this
				.getRowRenderer(this.chkSelectAllEdit));
		grdSellingAgentDelete.setRowRenderer(this
				.getRowRenderer(this.chkSelectAllDelete));

		// Loads the three grids for the first time.
		refreshGrid();
	}

	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(this.chkSelectAllCreate, this.grdSellingAgentCreate);
	}

	public void onClick$chkSelectAllEdit(Event e) {
		setCheckBox(this.chkSelectAllEdit, this.grdSellingAgentEdit);
	}

	public void onClick$chkSelectAllDelete(Event e) {
		setCheckBox(this.chkSelectAllDelete, this.grdSellingAgentDelete);
	}

	/**
	 * Copies the select-all box's new state into the first-column checkbox of every row. Rows
	 * whose first child is not a checkbox are skipped.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid) {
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
	 * Returns true only when every row checkbox is ticked. Rows without a checkbox are ignored,
	 * and an empty list gives true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;

		for (Row row : rows) {
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if (!checkbox.isChecked()) {
					checked = false;
				}
			}
		}

		return checked;
	}

	private void refreshGrid() throws Exception {
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

		// Only transactions entered by the authenticated user are listed.
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(
				inputterId,
				TransactionType.CREATE_SELLING_AGENT.getCode());
		// The list returned for create transactions is extended in place, so it must allow addAll.
		resultList.addAll(avmEngine.getRejectedTransactions(inputterId,
				TransactionType.UPDATE_SELLING_AGENT.getCode()));
		resultList.addAll(avmEngine.getRejectedTransactions(inputterId,
				TransactionType.DELETE_SELLING_AGENT.getCode()));

		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();

		// A transaction goes to the list for its type only if its payload deserializes to a
		// SellingAgent. Any other payload, or a type code matching none of the three, is left out.
		for (AVMApplicationData data : resultList) {
			int tType = data.getTrxType();
			if (tType == TransactionType.CREATE_SELLING_AGENT.getCode()) {
				if (Serialization.deserializedObject(data
						.getSerializedData()) instanceof SellingAgent) {
					createList.add(data);
				}
			} else if (tType == TransactionType.UPDATE_SELLING_AGENT.getCode()) {
				if (Serialization.deserializedObject(data
						.getSerializedData()) instanceof SellingAgent) {
					editList.add(data);
				}
			} else if (tType == TransactionType.DELETE_SELLING_AGENT.getCode()) {
				if (Serialization.deserializedObject(data
						.getSerializedData()) instanceof SellingAgent) {
					deleteList.add(data);
				}
			}
		}

		this.createModel = new SimpleListModel(createList);
		this.editModel = new SimpleListModel(editList);
		this.deleteModel = new SimpleListModel(deleteList);

		// Setting a new model makes each grid draw its rows again through the renderer set in
		// doAfterCompose.
		this.grdSellingAgentCreate.setModel(createModel);
		this.grdSellingAgentEdit.setModel(editModel);
		this.grdSellingAgentDelete.setModel(deleteModel);
	}

	/**
	 * Builds the map that the resubmit page is opened with. Address, contacts, accounts and
	 * rejection data come from the deserialized SellingAgent and the AVM record.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		SellingAgent sellingagent = (SellingAgent) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("sellingagentCode", sellingagent.getSellingAgentCode());
		args.put("fullName", sellingagent.getFullName());
		args.put("displayName", sellingagent.getDisplayName());
		args.put("sellingagentCodeSwift", sellingagent.getSellingAgentCodeSwift());
		args.put("sellingagentCodeSx", sellingagent.getSellingAgentCodeSx());
		args.put("sellingagentCodeCb", sellingagent.getSellingAgentCodeCb());
		args.put("taxIdentificationNo", sellingagent.getTaxIdNo());
		args.put("addrLine1", sellingagent.getSellingAgentAddress().getLine1());
		args.put("addrLine2", sellingagent.getSellingAgentAddress().getLine2());
		args.put("addrLine3", sellingagent.getSellingAgentAddress().getLine3());
		args.put("addrLine4", sellingagent.getSellingAgentAddress().getLine4());
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
		// The country code and short name both come from the reference lookup of the stored
		// country code.
		Country country = referenceLookupEngine.getCountryByCode(sellingagent
				.getSellingAgentAddress().getCountry());
		args.put("countryValue", country.getCountryCode());
		args.put("addrCountry", country.getShortName());
		
		// Province and city are optional. When either is null, both its value and label are passed
		// as empty strings and no lookup is made.
		String stateValue = "";
		String stateLabel = "";
		if (sellingagent.getSellingAgentAddress().getProvince() != null) {
			State state = referenceLookupEngine.getStateByCode(sellingagent
					.getSellingAgentAddress().getProvince());
			stateValue = state.getStateCode();
			stateLabel = state.getStateName();
		}
		args.put("stateValue", stateValue);
		args.put("addrProvince", stateLabel);

		String cityValue = "";
		String cityLabel = "";
		if (sellingagent.getSellingAgentAddress().getCity() != null) {
			City city = referenceLookupEngine.getCityByCode(sellingagent
					.getSellingAgentAddress().getCity());
			cityValue = city.getCityCode();
			cityLabel = city.getCityName();
		}
		args.put("cityValue", cityValue);
		args.put("addrCity", cityLabel);
		
		
		args.put("phoneNo", sellingagent.getSellingAgentAddress().getPhoneNo());
		args.put("addrFaxNo", sellingagent.getSellingAgentAddress().getFaxNo());
		args.put("addrPostalCode", sellingagent.getSellingAgentAddress().getPostalCode());

		// With two or more contacts, only the first two are used. Index 0 is the primary contact
		// if its type is PRIMARY_CONTACT; otherwise index 1 is taken as primary. Example: for
		// [secondary, primary], primaryContact is get(1) and secondContact is get(0).
		if(sellingagent.getSellingAgentContacts().size() > 1)
		{
			SellingAgentContact primaryContact = null;
			SellingAgentContact secondContact = null;
			if(sellingagent.getSellingAgentContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode())
			{
				primaryContact = sellingagent.getSellingAgentContacts().get(0);
				secondContact = sellingagent.getSellingAgentContacts().get(1);
			}
			else
			{
				primaryContact = sellingagent.getSellingAgentContacts().get(1);
				secondContact = sellingagent.getSellingAgentContacts().get(0);
			}
			
			args.put("primaryContactName", primaryContact.getFirstName());
			args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
			args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
			args.put("primaryContactEmail", primaryContact.getEmailAddress());
			
			// Second-contact fields are passed only when that contact's delete status is No.
			// Otherwise the resubmit page gets no second-contact keys.
			if(secondContact.getDeleteStatus().shortValue() == BooleanStatus.No.getCode())
			{
				args.put("secondContactName", secondContact.getFirstName());
				args.put("secondOfficePhone", secondContact.getOfficePhoneNo());
				args.put("secondMobilePhone", secondContact.getMobilePhoneNo());
				args.put("secondContactEmail", secondContact.getEmailAddress());
			}
		}
		else
		{
			// With a single contact, it is treated as primary whatever its type. At least one
			// contact must be present, or get(0) throws.
			SellingAgentContact primaryContact = sellingagent.getSellingAgentContacts().get(0);
			args.put("primaryContactName", primaryContact.getFirstName());
			args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
			args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
			args.put("primaryContactEmail", primaryContact.getEmailAddress());
		}

		args.put("sellingagentId", sellingagent.getSellingAgentId());
		args.put("cashAccountList", sellingagent.getCashAccounts());
		args.put("settlementTo", sellingagent.getSettlementTo());
		
		// The original AVM record goes along so the resubmit page can act on this transaction, and
		// the rejection remarks are shown as the note.
		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());

		// The code field is editable only when resubmitting a create. For updates the code stays
		// locked.
		if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_SELLING_AGENT) {
			args.put("codedisabled", false);
		} else {
			args.put("codedisabled", true);
		}

		return args;
	}

	/**
	 * Returns a renderer that captures the given select-all checkbox, so the onCheck listener of
	 * each row can update it.
	 */
	private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll) {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -9143209380178854659L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception {

				renderRow(arg0, (AVMApplicationData) arg1);

			}

			private void renderRow(final Row row, AVMApplicationData data)
					throws Exception {
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());

				// Rows whose payload is not a SellingAgent are detached from the grid rather than
				// drawn.
				if (serializedData instanceof SellingAgent) {
					// The stored value is what createDeleteData reads back when cancelling.
					row.setValue(data);
					final SellingAgent sellingagent = (SellingAgent) serializedData;
					CredentialManager cManager = (CredentialManager) ContextHelper
							.getApplicationContext().getBean("CredentialManager");
					// The name shown in the rejected-by column is the credential name looked up
					// from the transaction's submitter id.
					String rejectedBy = cManager.getCredential(
							data.getSubmitterId()).getCredentialName();

					// The args are built at render time, so the link opens the resubmit page with
					// the data as it was when the row was drawn.
					Map<String, Object> args = getArgs(data);
					if (args != null) {
						args.put("rejectBy", rejectedBy);

						// The checkbox is appended before any label, which makes it the row's
						// first child. checkSelectedItem, setCheckBox, doCheckAll and
						// createDeleteData all find it through getFirstChild.
						Checkbox chk = new Checkbox();
						chk.setParent(row);
						// Keep the "select all" checkbox in sync with the row checkboxes
						chk.addEventListener("onCheck",
								new SerializableEventListener() {

									private static final long serialVersionUID = -7749900736972775839L;

									@Override
									public void onEvent(Event event)
											throws Exception {
										if (event.getName().equals("onCheck")) {
											// The row's parent is the grid's Rows component, and
											// that component's parent is the Grid.
											Grid grid = (Grid) row.getParent()
													.getParent();
											List<Row> rows = grid.getRows()
													.getChildren();

											if (doCheckAll(rows)) {
												chkSelectAll.setChecked(true);
											} else {
												chkSelectAll.setChecked(false);
											}
										}
									}
								});

						// Deletions cannot be resubmitted, so they show plain text instead of a link
						if(TransactionType.fromInt(data.getTrxType()) != TransactionType.DELETE_SELLING_AGENT)
							createDataLink(sellingagent, ZUL_RESUBMIT_PAGE_NAME,
									args).setParent(row);
						else
							new Label(sellingagent.getSellingAgentCode()).setParent(row);
						// After the checkbox and code, the columns run: rejection remarks,
						// rejected-by name, formatted action time, then the AVM transaction id in
						// a hidden label.
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime()))
								.setParent(row);
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}

				} else {
					row.setParent(null);
				}
			}

		};
	}

	/**
	 * The link text is the agent code. A click opens the named page with the args captured when
	 * the link was made, under the rejected-list window.
	 */
	private A createDataLink(final SellingAgent sellingagent,
			final String zulName, final Map<String, Object> args) {
		A link = new A(sellingagent.getSellingAgentCode());
		link.addEventListener("onClick", new SerializableEventListener() {

			private static final long serialVersionUID = -2469257895544041612L;

			@Override
			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();
				if (eventName.equals("onClick")) {
					navigateTo(ResourceHelper.getFoundationResource(zulName),
							args, winFoundationSellingAgentRejected);
				}
			}

		});

		return link;
	}
}
