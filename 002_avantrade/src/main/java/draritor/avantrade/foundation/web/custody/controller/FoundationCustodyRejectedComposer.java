/*
 * Lists the logged-in user's rejected custodian transactions in three ZK grids (create, update,
 * delete) and lets the user cancel checked rows or reopen a rejected create or update for
 * resubmission. doAfterCompose registers this window with its enclosing window, gives each grid a
 * row renderer tied to its own select-all checkbox, and calls refreshGrid, which loads the
 * rejected transactions from AVMEngine and splits them by type into one model per grid. The
 * renderer builds each row's checkbox, custody-code link or label and detail labels, and the link
 * carries the map built by getArgs to the resubmit page. A cancel button checks its grid for a
 * selection and opens a confirm dialog whose args name the action, so that confirmDialogDoYes can
 * run createDeleteData on the matching grid and then reload all three grids.
 */
package draritor.avantrade.foundation.web.custody.controller;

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
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.CustodianContact;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.CustodianEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationCustodyRejectedComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	/**
	 * Enclosing window, cast in doAfterCompose; this window is registered with it as its rejected
	 * list.
	 */
	private AbstractMainWindowRejected parent;
	private Window winFoundationCustodyRejected;
	private Grid grdCustodyCreate;
	private Grid grdCustodyEdit;
	private Grid grdCustodyDelete;
	private Checkbox chkSelectAllCreate;
	private Checkbox chkSelectAllEdit;
	private Checkbox chkSelectAllDelete;
	/**
	 * The three models are replaced on every refreshGrid call, not updated in place.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	private Label errEmptyCreateSelected;
	private Label errEmptyEditSelected;
	private Label errEmptyDeleteSelected;
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.foundationCustodyResubmit";
	private static final String ENGINE_ID = "custodianEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Custody";
	/**
	 * Instance-level formatter used only by the row renderer for the rejected-date column.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	/**
	 * Key of the args map passed through the confirm dialog; its value (Create, Update or Delete)
	 * picks the grid in confirmDialogDoYes.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	private static final String Update = "Update";
	private static final String Delete = "Delete";
	private static final Logger log = LogManager.getLogger(FoundationCustodyRejectedComposer.class);
	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";

	/**
	 * Returns true if at least one row of the grid is checked; otherwise shows
	 * the error label and returns false.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		// Hiding the label first keeps an error from an earlier empty selection from staying on
		// screen once a row is checked.
		errLabel.setVisible(false);
		// Only each row's first child is tested, because the renderer attaches the row checkbox
		// before any other component.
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

	/**
	 * Cancels, through CustodianEngine, the AVM transaction of every checked row in the given
	 * grid, showing one dialog per row; each row is handled on its own, so several checked rows
	 * give several dialogs.
	 */
	private void createDeleteData(Grid grid) {
		List<Row> listRows = grid.getRows().getChildren();
		CustodianEngine engine = (CustodianEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				if (chk.isChecked()) {
					// The row value was set by the renderer; the payload is deserialized only to
					// get the custody code for the messages.
					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
					Custodian custodian = (Custodian) Serialization.deserializedObject(avmData.getSerializedData());
					try {
						// cancel data
						ReturnCode returnCode = engine.cancelCustodian(avmData);
						if (!returnCode.isError()) {
							showInformationDialog(
									CommonFns.getLabel("msg.common.cancelsuccess",
											new Object[] {
													TransactionType
															.getCommandDescription(avmData
																	.getTrxType()),
													MODULE_NAME,
													custodian.getCustodyCode() }));
						} else {
							// A returned error code is turned into a message with the module name
							// and custody code, and the loop goes on to the next checked row.
							showErrorDialog(MessageHelper.getMessage(returnCode
									.getCode(),
									new Object[] { MODULE_NAME,
											custodian.getCustodyCode() }));
						}

					} catch (DraritorException e) {
						// An engine exception opens the notify page with a system-error title and
						// the message for the exception's code, and the loop still continues with
						// the remaining rows.
						Map<String, Object> args = new HashMap<>();
						args.put("title", CommonFns.getLabel("msg.common.systemerror"));
						args.put("Notification", MessageHelper.getMessage(e.getCode(),
								new Object[] {}));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
								args, winFoundationCustodyRejected);
					}
				}
			}
		}
	}

	/**
	 * Called when the user confirms a cancel; the Action value placed by the cancel button selects
	 * which grid's checked rows are cancelled.
	 */
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);
		if (action.equals(Create)) {
			createDeleteData(grdCustodyCreate);
		} else if (action.equals(Update)) {
			createDeleteData(grdCustodyEdit);
		} else if (action.equals(Delete)) {
			createDeleteData(grdCustodyDelete);
		}
		// Grids are reloaded after cancelling so cancelled transactions leave the lists; a failed
		// reload is only logged, so the confirm handling finishes normally.
		try {
			refreshGrid();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Each of the three cancel buttons validates only its own grid and tags the dialog args with
	 * its action; nothing is cancelled until confirmDialogDoYes runs.
	 */
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		if (checkSelectedItem(grdCustodyCreate, errEmptyCreateSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Create);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	public void onClick$btnDeleteEdit(Event e) throws Exception {
		if (checkSelectedItem(grdCustodyEdit, errEmptyEditSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Update);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	public void onClick$btnDeleteDelete(Event e) throws Exception {
		if (checkSelectedItem(grdCustodyDelete, errEmptyDeleteSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Delete);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit directly inside an AbstractMainWindowRejected, otherwise this cast
		// throws ClassCastException.
		parent = (AbstractMainWindowRejected) winFoundationCustodyRejected.getParent();
		parent.setWinRejectedList(winFoundationCustodyRejected);

		// Each renderer captures its own select-all checkbox so row check events update the right
		// header box.
		grdCustodyCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));
		grdCustodyEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));
		grdCustodyDelete.setRowRenderer(getRowRenderer(chkSelectAllDelete));
		// Renderers are set before refreshGrid assigns the models, so the first rendering already
		// uses them.
		refreshGrid();
	}

	/**
	 * Clicking a select-all box copies its new state to every row checkbox of its grid.
	 */
	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAllCreate, grdCustodyCreate);
	}

	public void onClick$chkSelectAllEdit(Event e) {
		setCheckBox(chkSelectAllEdit, grdCustodyEdit);
	}

	public void onClick$chkSelectAllDelete(Event e) {
		setCheckBox(chkSelectAllDelete, grdCustodyDelete);
	}

	/**
	 * Applies the header checkbox's current state to the first-child checkbox of each rendered
	 * row; rows without one are skipped.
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
	 * Returns true unless some row checkbox is unchecked; rows without a checkbox are ignored, and
	 * an empty list gives true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if (checkbox.isChecked() == false) {
					checked = false;
				}
			}
		}
		return checked;
	}

	/**
	 * Fetches the user's rejected create, update and delete custody transactions, joins them into
	 * one list, then partitions by transaction type; an entry whose payload does not deserialize
	 * to a Custodian goes to no grid.
	 */
	private void refreshGrid() throws Exception {
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(
				inputterId, TransactionType.CREATE_CUSTODY.getCode());
		resultList.addAll(avmEngine.getRejectedTransactions(inputterId,
				TransactionType.UPDATE_CUSTODY.getCode()));
		resultList.addAll(avmEngine.getRejectedTransactions(inputterId,
				TransactionType.DELETE_CUSTODY.getCode()));
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
		for (AVMApplicationData data : resultList) {
			int tType = data.getTrxType();
			if (tType == TransactionType.CREATE_CUSTODY.getCode()
					&& Serialization.deserializedObject(data.getSerializedData()) instanceof Custodian) {
				createList.add(data);
			} else if (tType == TransactionType.UPDATE_CUSTODY.getCode()
					&& Serialization.deserializedObject(data.getSerializedData()) instanceof Custodian) {
				editList.add(data);
			} else if (tType == TransactionType.DELETE_CUSTODY.getCode()
					&& Serialization.deserializedObject(data.getSerializedData()) instanceof Custodian) {
				deleteList.add(data);
			}
		}
		// New models make the grids re-render every row through the renderers set in
		// doAfterCompose.
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);

		grdCustodyCreate.setModel(createModel);
		grdCustodyEdit.setModel(editModel);
		grdCustodyDelete.setModel(deleteModel);

	}

	/**
	 * Flattens the rejected Custodian into a string-keyed map for the resubmit page, resolving
	 * country, state and city codes through ReferenceLookupEngine to both a code and a display
	 * name.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		Custodian custodian = (Custodian) serializedData;
		Map<String, Object> args = new HashMap<>();
		args.put("custodyCode", custodian.getCustodyCode());
		args.put("fullName", custodian.getFullName());
		args.put("displayName", custodian.getDisplayName());
		args.put("custodyCodeSwift", custodian.getCustodyCodeSwift());
		args.put("custodyCodeSx", custodian.getCustodyCodeSx());
		args.put("custodyCodeCb", custodian.getCustodyCodeCb());
		args.put("taxIdentificationNo", custodian.getTaxIdNo());
		args.put("addrLine1", custodian.getCustodianAddress().getLine1());
		args.put("addrLine2", custodian.getCustodianAddress().getLine2());
		args.put("addrLine3", custodian.getCustodianAddress().getLine3());
		args.put("addrLine4", custodian.getCustodianAddress().getLine4());
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
		Country country = referenceLookupEngine.getCountryByCode(custodian.getCustodianAddress().getCountry());
		args.put("countryValue", country.getCountryCode());
		args.put("addrCountry", country.getShortName());
		// State and city fall back to empty strings when the address has no code or the lookup
		// returns null.
		String stateValue = "";
		String stateLabel = "";
		if (custodian.getCustodianAddress().getProvince() != null) {
			State state = referenceLookupEngine.getStateByCode(custodian.getCustodianAddress().getProvince());
			if (state != null) {
				stateValue = state.getStateCode();
				stateLabel = state.getStateName();
			}
		}
		args.put("stateValue", stateValue);
		args.put("addrProvince", stateLabel);
		String cityValue = "";
		String cityLabel = "";
		if (custodian.getCustodianAddress().getCity() != null) {
			City city = referenceLookupEngine.getCityByCode(custodian.getCustodianAddress().getCity());
			if (city != null) {
				cityValue = city.getCityCode();
				cityLabel = city.getCityName();
			}
		}
		args.put("cityValue", cityValue);
		args.put("addrCity", cityLabel);
		args.put("phoneNo", custodian.getCustodianAddress().getPhoneNo());
		args.put("addrFaxNo", custodian.getCustodianAddress().getFaxNo());
		args.put("addrPostalCode", custodian.getCustodianAddress()
				.getPostalCode());
		// With two or more contacts only the first two are used: index 0 is primary if its type is
		// PRIMARY_CONTACT, otherwise index 1 is; for [secondary, primary] the primary is index 1
		// and the secondary index 0.
		if (custodian.getCustodianContacts().size() > 1) {
			CustodianContact primaryContact = null;
			CustodianContact secondContact = null;
			if (custodian.getCustodianContacts().get(0).getContactType() == ContactType.PRIMARY_CONTACT
					.getCode()) {
				primaryContact = custodian.getCustodianContacts().get(0);
				secondContact = custodian.getCustodianContacts().get(1);
			} else {
				primaryContact = custodian.getCustodianContacts().get(1);
				secondContact = custodian.getCustodianContacts().get(0);
			}

			args.put("primaryContactName", primaryContact.getFirstName());
			args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
			args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
			args.put("primaryContactEmail", primaryContact.getEmailAddress());
			// Second-contact fields are added only when its delete status equals
			// BooleanStatus.No's code, so a deleted second contact leaves those keys absent.
			if (secondContact.getDeleteStatus() == BooleanStatus.No.getCode()) {
				args.put("secondContactName", secondContact.getFirstName());
				args.put("secondOfficePhone", secondContact.getOfficePhoneNo());
				args.put("secondMobilePhone", secondContact.getMobilePhoneNo());
				args.put("secondContactEmail", secondContact.getEmailAddress());
			}

		} else {
			// With a single contact it is taken as primary whatever its contact type.
			CustodianContact primaryContact = custodian.getCustodianContacts()
					.get(0);
			args.put("primaryContactName", primaryContact.getFirstName());
			args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
			args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
			args.put("primaryContactEmail", primaryContact.getEmailAddress());
		}

		args.put("custodianId", custodian.getCustodyId());
		// The original AVM record and its remarks travel with the form so the resubmit page has
		// the rejected transaction and its note.
		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		// Only a rejected create leaves the custody code editable; for any other type codedisabled
		// is true.
		if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_CUSTODY) {
			args.put("codedisabled", false);
		} else {
			args.put("codedisabled", true);
		}
		return args;
	}

	/**
	 * Builds a renderer bound to one grid's select-all checkbox; each rendered row gets its own
	 * check listener.
	 */
	private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll) {
		SerializableRowRenderer renderer = new SerializableRowRenderer() {
			private static final long serialVersionUID = -9143209380178854659L;

			@Override
			public void render(Row targetRow, Object value) throws Exception {
				renderRow(targetRow, (AVMApplicationData) value);
			}

			private void renderRow(final Row row, AVMApplicationData data)
					throws Exception {
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				// Rows whose payload is not a Custodian are detached at the else branch instead of
				// being rendered.
				if (serializedData instanceof Custodian) {
					// Storing the AVM record as row value is what lets createDeleteData read it
					// back for cancellation.
					row.setValue(data);
					Custodian custodian = (Custodian) serializedData;
					CredentialManager cManager = (CredentialManager) ContextHelper
							.getApplicationContext().getBean("CredentialManager");
					// The name shown as rejected-by comes from the credential of the transaction's
					// submitter id.
					String rejectedBy = cManager
							.getCredential(data.getSubmitterId())
							.getCredentialName();

					Map<String, Object> args = getArgs(data);
					if (args != null) {
						args.put("rejectBy", rejectedBy);

						// The checkbox must be the row's first child: checkSelectedItem,
						// setCheckBox, doCheckAll and createDeleteData all read getFirstChild.
						Checkbox chk = new Checkbox();
						chk.setParent(row);
						chk.addEventListener(Events.ON_CHECK,
								new SerializableEventListener() {
									private static final long serialVersionUID = -7749900736972775839L;

									@Override
									public void onEvent(Event event)
											throws Exception {
										if (event.getName().equals(
												Events.ON_CHECK)) {
											// The row's parent is the grid's Rows component, whose
											// parent is the Grid itself.
											Grid grid = (Grid) row.getParent()
													.getParent();
											List<Row> rows = grid.getRows()
													.getChildren();
											// After any row check, the header box is checked only
											// if every row checkbox in this grid is checked.
											if (doCheckAll(rows)) {
												chkSelectAll.setChecked(true);
											} else {
												chkSelectAll.setChecked(false);
											}
										}
									}
								});
						// Delete transactions get a plain custody-code label, so only create and
						// update rows can be reopened.
						if (TransactionType.fromInt(data.getTrxType()) != TransactionType.DELETE_CUSTODY) {
							A link = createDataLink(custodian, ZUL_RESUBMIT_PAGE_NAME, args);
							link.setParent(row);
						} else {
							Label lblCustodyCode = new Label(custodian.getCustodyCode());
							lblCustodyCode.setParent(row);
						}
						// Columns after the checkbox are: custody code, rejection note,
						// rejected-by, rejected date, and a hidden transaction id.
						Label lblRejectNote = new Label(data.getRemarks());
						lblRejectNote.setParent(row);

						Label lblRejectedBy = new Label(rejectedBy);
						lblRejectedBy.setParent(row);

						Label lblRejectedDate = new Label(format.format(data
								.getActionTime()));
						lblRejectedDate.setParent(row);
						// The transaction id is kept in the row but hidden.
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				} else {
					row.setParent(null);
				}
			}
		};
		return renderer;
	}

	/**
	 * The link shows the custody code and opens the given page with the args map captured at
	 * render time, so it reflects the data as of the last refresh.
	 */
	private A createDataLink(Custodian custodian, final String zulName,
			final Map<String, Object> args) {
		A link = new A(custodian.getCustodyCode());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -2469257895544041612L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFoundationResource(zulName),
							args, winFoundationCustodyRejected);
				}
			}
		});
		return link;
	}
}
