/*
 * Lists the signed-in user's rejected counter-party transactions in three grids, one each for
 * create, update and delete, and lets the user cancel the checked ones or reopen one for
 * resubmission. doAfterCompose installs a row renderer on each grid and then loads each grid from
 * AVMEngine's rejected transactions for that user and transaction type. The renderer always adds a
 * checkbox as a row's first cell, and the selection helpers and the cancel loop read that cell.
 * Each cancel button checks that something is selected and opens a confirmation carrying an Action
 * value. confirmDialogDoYes maps that value back to its grid, cancels the checked rows through
 * CounterPartyEngine, reloads the grid and clears its select-all box.
 */
package draritor.avantrade.fi.web.counterparty.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.CounterPartyContact;
import draritor.avantrade.fi.model.engine.CounterPartyEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FICounterPartyRejectedComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	/**
	 * Set from the window's parent in doAfterCompose, which also hands it this window as its
	 * rejected-list window.
	 */
	private AbstractMainWindowRejected parent;

	private Window winFoundationCounterPartyRejected;
	private Grid grdCounterPartyCreate;
	private Grid grdCounterPartyEdit;
	private Grid grdCounterPartyDelete;
	private Checkbox chkSelectAllCreate;
	private Checkbox chkSelectAllEdit;
	private Checkbox chkSelectAllDelete;

	private Label errCommonError;
	private Label errEmptyCreateSelected;
	private Label errEmptyEditSelected;
	private Label errEmptyDeleteSelected;

	/**
	 * Passed to refreshGridCounterParty, which builds a new SimpleListModel for the grid each time
	 * it runs.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;

	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.fiCounterPartyResubmit";
	private static final String ENGINE_ID = "countPartyEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Counter Party";

	/**
	 * Date-time pattern from FormatterUtil, used to render each row's action time column.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());
	/**
	 * Key and values for the confirmation dialog's argument map; each cancel button stores its
	 * value under Action, and confirmDialogDoYes compares it with equals to choose which grid to
	 * process.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	private static final String Edit = "Edit";
	private static final String Delete = "Delete";

	/**
	 * Hides the error label first, then returns true at the first row whose first cell is a
	 * checked checkbox. If no row qualifies, including an empty grid, the label is shown and false
	 * is returned, so the caller opens no confirmation.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		errLabel.setVisible(false);

		List<Row> rows = grid.getRows().getChildren();

		Iterator<Row> iterator = rows.iterator();
		Row row;
		Component comp;

		while (iterator.hasNext()) {
			row = iterator.next();
			comp = row.getFirstChild();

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

	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(this.chkSelectAllCreate, this.grdCounterPartyCreate);
	}

	public void onClick$chkSelectAllEdit(Event e) {
		setCheckBox(this.chkSelectAllEdit, this.grdCounterPartyEdit);
	}

	public void onClick$chkSelectAllDelete(Event e) {
		setCheckBox(this.chkSelectAllDelete, this.grdCounterPartyDelete);
	}

	/**
	 * Copies the select-all box's current state onto the checkbox in the first cell of every row.
	 * Rows whose first child is not a checkbox are skipped.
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
	 * Cancels each checked row's rejected transaction one at a time and shows a dialog per row. A
	 * DraritorException on one row shows the common error and the loop goes on with the remaining
	 * rows.
	 */
	private void createDeleteData(Grid grid) {
		// The engine bean is fetched by name once per call and used for every checked row.
		CounterPartyEngine engine = (CounterPartyEngine) ContextHelper
				.getApplicationContext().getBean(ENGINE_ID);
		// Cleared here so that only a failure in this run leaves the common error shown.
		this.errCommonError.setVisible(false);

		List<Row> listRows = grid.getRows().getChildren();

		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();

			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;

				if ((chk != null) && (chk.isChecked())) {
					// The row value is the AVMApplicationData that renderRow stored with setValue;
					// its serialized payload is decoded again to get the counter-party code used
					// in the messages.
					AVMApplicationData avmData = ((AVMApplicationData) row
							.getValue());

					CounterParty counterParty = (CounterParty) Serialization
							.deserializedObject(avmData.getSerializedData());

					try {

						ReturnCode returnCode = engine
								.cancelCounterParty(avmData);

						// A non-error code shows a success dialog naming the command description
						// of the transaction type, the module name and the code. An error code is
						// turned into a message by MessageHelper with the module name and code as
						// arguments.
						if (!returnCode.isError()) {
							showInformationDialog(CommonFns
									.getLabel(
											"msg.common.cancelsuccess",
											new Object[] {
													TransactionType
															.getCommandDescription(avmData
																	.getTrxType()),
													MODULE_NAME,
													counterParty
															.getCounterPartyCode() }));
						} else {
							showErrorDialog(MessageHelper.getMessage(
									returnCode.getCode(), new Object[] {
											MODULE_NAME,
											counterParty.getCounterPartyCode() }));
						}
					} catch (DraritorException ex) {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(CommonFns.getLabel("msg.common.systemerror"));
					}
				}
			}
		}
	}

	/**
	 * Create, Edit and Delete buttons follow the same pattern: they validate their own grid
	 * against their own empty-selection label, then ask for confirmation, passing only the Action
	 * value so the grid can be recovered when the user answers yes.
	 */
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		if (checkSelectedItem(this.grdCounterPartyCreate,
				this.errEmptyCreateSelected)) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Create);

			showConfirmDialog(CommonFns
					.getLabel("msg.common.cancelconfirmation"),
					arg);
		}
	}

	public void onClick$btnDeleteEdit(Event e) throws Exception {
		if (checkSelectedItem(this.grdCounterPartyEdit,
				this.errEmptyEditSelected)) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Edit);

			showConfirmDialog(CommonFns
					.getLabel("msg.common.cancelconfirmation"),
					arg);
		}
	}

	public void onClick$btnDeleteDelete(Event e) throws Exception {
		if (checkSelectedItem(this.grdCounterPartyDelete,
				this.errEmptyDeleteSelected)) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Delete);

			showConfirmDialog(CommonFns
					.getLabel("msg.common.cancelconfirmation"),
					arg);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The Action value was set by one of the cancel buttons; an unknown value matches no
		// branch and nothing happens.
		String action = args.get(Action).toString();

		try {

			// Order within each branch: cancel the checked rows, reload the grid from AVMEngine so
			// cancelled transactions drop out, then uncheck select-all because the rebuilt rows
			// start unchecked.
			if (action.equals(Create)) {
				createDeleteData(grdCounterPartyCreate);
				refreshGridCounterParty(
						TransactionType.CREATE_COUNTER_PARTY,
						this.grdCounterPartyCreate, this.createModel);

				this.chkSelectAllCreate.setChecked(false);
			} else if (action.equals(Edit)) {
				createDeleteData(this.grdCounterPartyEdit);
				refreshGridCounterParty(
						TransactionType.UPDATE_COUNTER_PARTY,
						this.grdCounterPartyEdit, this.editModel);

				this.chkSelectAllEdit.setChecked(false);
			} else if (action.equals(Delete)) {
				createDeleteData(this.grdCounterPartyDelete);
				refreshGridCounterParty(
						TransactionType.DELETE_COUNTER_PARTY,
						this.grdCounterPartyDelete, this.deleteModel);
				this.chkSelectAllDelete.setChecked(false);
			}
		} catch (Exception e) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", CommonFns.getLabel("msg.common.systemerror"));
			map.put("Notification", e.getMessage());

			navigateTo(ResourceHelper.getFiResource("zul.Notify"), map,
					winFoundationCounterPartyRejected);
		}

	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The window's parent is cast to AbstractMainWindowRejected, so this composer expects to
		// be placed inside such a window.
		this.parent = (AbstractMainWindowRejected) this.winFoundationCounterPartyRejected
				.getParent();
		this.parent.setWinRejectedList(this.winFoundationCounterPartyRejected);

		// Each renderer is bound to its own select-all box so that row checkbox events update the
		// matching header. The renderers are installed before the models are loaded below.
		this.grdCounterPartyCreate.setRowRenderer(getRowRenderer(
				this.chkSelectAllCreate));

		this.grdCounterPartyEdit.setRowRenderer(getRowRenderer(
				this.chkSelectAllEdit));

		this.grdCounterPartyDelete.setRowRenderer(getRowRenderer(
				this.chkSelectAllDelete));

		refreshGridCounterParty(TransactionType.CREATE_COUNTER_PARTY,
				this.grdCounterPartyCreate, this.createModel);
		refreshGridCounterParty(TransactionType.UPDATE_COUNTER_PARTY,
				this.grdCounterPartyEdit, this.editModel);
		refreshGridCounterParty(TransactionType.DELETE_COUNTER_PARTY,
				this.grdCounterPartyDelete, this.deleteModel);

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void refreshGridCounterParty(TransactionType transactionType,
			Grid grid, SimpleListModel listModel) throws Exception {

		// Fetches the rejected transactions entered by the authenticated user for one transaction
		// type code, copies them into a new list and sets a new SimpleListModel on the grid. An
		// empty result gives an empty grid.
		AVMEngine avmEngine = ContextHelper
				.getBean(AVMEngine.class);

		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();

		List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(
				inputterId, transactionType.getCode());

		List<AVMApplicationData> list = new ArrayList<AVMApplicationData>();

		for (AVMApplicationData data : resultList) {

			list.add(data);
		}
		listModel = new SimpleListModel(list);
		grid.setModel(listModel);

	}

	/**
	 * Builds the argument map for the resubmit page from the decoded CounterParty. Address fields
	 * are added only when an address exists.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getArgs(AVMApplicationData data) {

		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());

		CounterParty counterParty = (CounterParty) serializedData;

		Map<String, Object> args = new HashMap<String, Object>();

		args.put("txtCounterPartyCode", counterParty.getCounterPartyCode());
		args.put("txtFullName", counterParty.getCounterPartyName());
		args.put("txtDisplayName", counterParty.getDisplayName());
		args.put("txtSWIFTCode", counterParty.getExternalCode1());
		args.put("txtJSXCode", counterParty.getExternalCode2());
		args.put("txtBICode", counterParty.getExternalCode3());
		args.put("txtNPWP", counterParty.getTaxIdNo());

		if (counterParty.getCounterPartyAddress() != null) {
			args.put("txtAddrLine1", counterParty.getCounterPartyAddress()
					.getLine1());
			args.put("txtAddrLine2", counterParty.getCounterPartyAddress()
					.getLine2());
			args.put("txtAddrLine3", counterParty.getCounterPartyAddress()
					.getLine3());
			args.put("txtAddrLine4", counterParty.getCounterPartyAddress()
					.getLine4());
			args.put("txtPhoneNo", counterParty.getCounterPartyAddress()
					.getPhoneNo());
			args.put("txtFaxNo", counterParty.getCounterPartyAddress()
					.getFaxNo());
			args.put("cmbAddrCityValue", counterParty.getCounterPartyAddress()
					.getCity());
			args.put("txtAddrPostalCode", counterParty.getCounterPartyAddress()
					.getPostalCode());
			args.put("cmbAddrProvinceValue", counterParty
					.getCounterPartyAddress().getProvince());
			args.put("cmbAddrCountryValue", counterParty
					.getCounterPartyAddress().getCountry());

		}

		CounterPartyContact primaryContact = null;
		CounterPartyContact secondaryContact = null;

		// With more than one contact, the first contact is primary if its type code equals
		// PRIMARY_CONTACT, otherwise the second one is; the other becomes secondary. Contacts
		// beyond index 1 are not read.
		if (counterParty.getCounterPartyContacts().size() > 1) {

			if (counterParty.getCounterPartyContacts().get(0).getContactType()
					.shortValue() == ContactType.PRIMARY_CONTACT.getCode()) {

				primaryContact = counterParty.getCounterPartyContacts().get(0);
				secondaryContact = counterParty.getCounterPartyContacts()
						.get(1);
			} else {
				primaryContact = counterParty.getCounterPartyContacts().get(1);
				secondaryContact = counterParty.getCounterPartyContacts()
						.get(0);

			}

			args.put("txtPrimaryContactName", primaryContact.getFirstName());
			args.put("txtPrimaryContactOfficePhone",
					primaryContact.getOfficePhoneNo());
			args.put("txtPrimaryContactMobilePhone",
					primaryContact.getMobilePhoneNo());
			args.put("txtPrimaryContactEmail", primaryContact.getEmailAddress());

			// Secondary contact fields are sent only when its delete status equals
			// BooleanStatus.No, so a deleted secondary contact leaves those keys absent.
			if (secondaryContact.getDeleteStatus().shortValue() == BooleanStatus.No
					.getCode()) {
				args.put("txtSecondContactName",
						secondaryContact.getFirstName());
				args.put("txtSecondContactOfficePhone",
						secondaryContact.getOfficePhoneNo());
				args.put("txtSecondContactMobilePhone",
						secondaryContact.getMobilePhoneNo());
				args.put("txtSecondContactEmail",
						secondaryContact.getEmailAddress());
			}

		} else {
			args.put("txtPrimaryContactName", counterParty
					.getCounterPartyContacts().get(0).getFirstName());
			args.put("txtPrimaryContactOfficePhone", counterParty
					.getCounterPartyContacts().get(0).getOfficePhoneNo());
			args.put("txtPrimaryContactMobilePhone", counterParty
					.getCounterPartyContacts().get(0).getMobilePhoneNo());
			args.put("txtPrimaryContactEmail", counterParty
					.getCounterPartyContacts().get(0).getEmailAddress());
		}

		args.put("counterPartyId", counterParty.getCounterPartyId());

		// The original transaction, its rejection remarks and codedisabled travel with the form
		// fields. codedisabled is false only when the transaction type is CREATE_COUNTER_PARTY.
		args.put(AVM_DATA, data);

		args.put("rejectionNote", data.getRemarks());

		if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_COUNTER_PARTY) {
			args.put("codedisabled", false);
		} else {
			args.put("codedisabled", true);
		}

		return args;
	}

	/**
	 * Returns false if any row's first-cell checkbox is unchecked. An empty list, or rows without
	 * checkboxes, returns true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;

		Iterator<Row> iterator = rows.iterator();

		Row row;

		Component child;

		while (iterator.hasNext()) {
			row = iterator.next();
			child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if (!checkbox.isChecked())
					checked = false;

			}
		}
		return checked;
	}

	private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll) {

			return new SerializableRowRenderer() {

				private static final long serialVersionUID = 4844273896056648609L;

				public void render(Row row, Object data) throws Exception {
					renderRow(row, (AVMApplicationData) data);
				}

				// Only payloads that decode to a CounterParty produce cells; any other payload
				// leaves the row empty and without a value.
				private void renderRow(final Row row, AVMApplicationData data)
						throws Exception {

					CredentialManager cManager = (CredentialManager) ContextHelper
							.getApplicationContext().getBean("CredentialManager");

					Object serializedData = Serialization
							.deserializedObject(data.getSerializedData());

					if (serializedData instanceof CounterParty) {
						row.setValue(data);

						CounterParty counterParty = (CounterParty) serializedData;

						// The "rejected by" name is the credential name looked up from the
						// transaction's submitter id.
						String rejectedBy = cManager.getCredential(
								data.getSubmitterId()).getCredentialName();

						Map<String, Object> args = getArgs(data);

						if (args != null) {

							args.put("rejectBy", rejectedBy);

							// The checkbox is added first so it is the row's first child, which
							// the selection and cancel code rely on.
							Checkbox chk = new Checkbox();

							chk.setParent(row);
							chk.addEventListener(Events.ON_CHECK,
									new SerializableEventListener() {

										private static final long serialVersionUID = -4724503191464308157L;

										@Override
										public void onEvent(Event event)
												throws Exception {

											if (event.getName().equals(
													Events.ON_CHECK)) {

												// The row's grandparent is the grid. After each
												// check change the select-all box is set to true
												// only when every row is checked, e.g. 3 of 3
												// checked sets it, 2 of 3 clears it.
												Grid grid = (Grid) row
														.getParent().getParent();

												List<Row> rows = grid.getRows()
														.getChildren();

												if (doCheckAll(rows)) {
													chkSelectAll.setChecked(true);
												} else {
													chkSelectAll
															.setChecked(false);
												}

											}

										}
									});

							// Create and update rows show the code as a link that opens the
							// resubmit page; delete rows show it as plain text, so they can only
							// be cancelled.
							if (TransactionType.fromInt(data.getTrxType()) != TransactionType.DELETE_COUNTER_PARTY) {

								A link = createDataLink(counterParty,
										ZUL_RESUBMIT_PAGE_NAME, args);
								link.setParent(row);
							} else {
								final Label label = new Label(
										counterParty.getCounterPartyCode());
								label.setParent(row);
							}

							// The remaining cells, in order: rejection remarks, rejected-by name,
							// formatted action time and a hidden label holding the transaction id.
							final Label label3 = new Label(data.getRemarks());
							label3.setParent(row);

							final Label label4 = new Label(rejectedBy);
							label4.setParent(row);

							final Label label5 = new Label(format.format(data
									.getActionTime()));
							label5.setParent(row);

							final Label lbl = new Label(data.getAvmTrxId()
									.toString());
							lbl.setParent(row);
							lbl.setVisible(false);

						}
					}
				}
			};
	}

	/**
	 * The link label is the counter-party code. Clicking hides all three empty-selection errors,
	 * then navigates to the named page with the prebuilt args, targeting this window.
	 */
	private A createDataLink(CounterParty counterParty, String zulName,
			Map<String, Object> args) {
		A link = new A(counterParty.getCounterPartyCode());

		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = -2573695509635211405L;

			@Override
			public void onEvent(Event event) throws Exception {
				errEmptyCreateSelected.setVisible(false);
				errEmptyEditSelected.setVisible(false);
				errEmptyDeleteSelected.setVisible(false);

				String eventName = event.getName();

				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFiResource(zulName), args,
							winFoundationCounterPartyRejected);
				}
			}
		});

		return link;
	}

}
