/*
 * Lists the logged-in user's rejected security-price create transactions in a grid, and lets the
 * user cancel ticked ones or open one for resubmission. doAfterCompose registers this window with
 * its parent, installs the row renderer and loads the grid through refreshGrid. Each rendered row
 * keeps its AVMApplicationData as the row value, a checkbox as its first child, and a price-date
 * link that opens the resubmit page with the map from getArgs. Deleting takes two steps: the
 * button checks that some row is ticked and asks for confirmation, and the yes-answer cancels each
 * ticked row through the price engine and then reloads the grid.
 */
package draritor.avantrade.fi.web.securityprice.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.SecurityPriceGroup;
import draritor.avantrade.fi.model.engine.PriceEngine;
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

public class SecurityPriceRejectedComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private AbstractMainWindowRejected parent;
	private Window winSecurityPriceRejected;
	private Grid grdSecurityPriceUpdate;
	private Checkbox chkSelectAllCreate;
	private Label errCommonError;
	private SimpleListModel updateModel;
	private Label errEmptyCreateSelected;
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.fiSecurityPriceResubmit";
	private static final String ENGINE_ID = "PriceEngine";

	private static final String AVM_DATA = "AVMData";

	private static final String MODULE_NAME = "Security Price";

	/**
	 * One date-time formatter, built from the pattern FormatterUtil supplies, formats every price
	 * date and rejection time this composer shows or passes on.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil
			.getDateTimeFormat());

	/**
	 * Returns true at the first row whose first child is a ticked checkbox. Otherwise it shows
	 * errLabel and returns false, so an empty grid gives false. The label is hidden first, so an
	 * old error disappears once a selection exists.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		errLabel.setVisible(false);

		/** Initialize Grid Component **/
		List<Row> rows = grid.getRows().getChildren();

		/** find and check selected item checkbox **/
		for (Row row : rows) {

			/** get cell item in corresponding row **/
			Component comp = row.getFirstChild();

			/** check cell type **/
			if (comp instanceof Checkbox) {

				/** get cell component object **/
				Checkbox checkbox = (Checkbox) comp;

				/** check cell isChecked **/
				if (checkbox.isChecked()) {
					return true;
				}
			}
		}
		/** inform error visible **/
		errLabel.setVisible(true);

		/** not found selected following **/
		return false;
	}

	/**
	 * Event on selectAll Checkbox
	 * 
	 * @param e
	 */
	public void onClick$chkSelectAllCreate(Event e) {

		/** apply the select-all state to every row **/
		setCheckBox(chkSelectAllCreate, grdSecurityPriceUpdate);
	}

	/**
	 * Copies the select-all box's current state onto the first-child checkbox of every row. Rows
	 * without such a checkbox are left as they are.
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
	 * Cancels the rejected transactions selected in the grid.
	 * 
	 * @param grid
	 * @throws DraritorException
	 */
	private void createDeleteData(Grid grid) throws DraritorException {

		/** Initialize Engine **/
		PriceEngine engine = (PriceEngine) ContextHelper.getApplicationContext()
				.getBean(ENGINE_ID);

		// Hidden before the loop so that only failures from this run are shown.
		errCommonError.setVisible(false);
		List<Row> listRows = grid.getRows().getChildren();
		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				if (chk.isChecked()) {
					// renderRow sets the row value to the AVMApplicationData, and only rows
					// holding a SecurityPriceGroup get a checkbox, so both casts match for any
					// ticked row.
					AVMApplicationData avmData = (AVMApplicationData) row
							.getValue();
					SecurityPriceGroup price = (SecurityPriceGroup) Serialization
							.deserializedObject(avmData.getSerializedData());

					// Rows are cancelled one at a time. Each success opens its own information
					// dialog, so three successful rows give three dialogs. A DraritorException on
					// one row is reported and the loop goes on to the next ticked row.
					try {
						/** cancel the rejected transaction **/
						ReturnCode returnCode = engine.cancelPrice(avmData);
						/** return code message **/
						if (!returnCode.isError()) {
							showInformationDialog(CommonFns.getLabel(
									"msg.common.cancelsuccess", new Object[] {
											TransactionType
													.getCommandDescription(avmData
															.getTrxType()),
											MODULE_NAME,
											format.format(price
													.getPriceDate()) }));
						} else {
							/** show error **/
							showErrorDialog(MessageHelper.getMessage(returnCode
									.getCode(), new Object[] { MODULE_NAME,
									format.format(price.getPriceDate()) }));
						}
					} catch (DraritorException e) {
						// The label holds one message, so when several rows fail, only the last
						// failure remains visible.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(e
								.getCode(), new Object[] {}));
					}
				}
			}
		}
	}

	/**
	 * Event on Delete Button
	 * 
	 * @param e
	 * @throws Exception
	 */
	public void onClick$btnDeleteUpdate(Event e) throws Exception {

		/** check selected item on create grid **/
		if (checkSelectedItem(grdSecurityPriceUpdate, errEmptyCreateSelected)) {

			/** Confirm Dialog **/
			showConfirmDialog(CommonFns
					.getLabel("msg.common.cancelconfirmation"),
					new HashMap<String, Object>());

		}
	}

	/**
	 * Runs when the user accepts the cancel confirmation; the map passed from the delete button is
	 * empty and is not read. Any exception, including one from the reload, ends up as text in the
	 * common error label.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		try {
			/* Cancel selected transactions */
			createDeleteData(grdSecurityPriceUpdate);

			// Reloading from the AVM engine makes the grid show the engine's current set of
			// rejected transactions after the cancellations.
			refreshGrid();
		} catch (Exception e) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(e.getMessage());
		}
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The rejected window must sit directly inside an AbstractMainWindowRejected, or this cast
		// fails. Registering it lets the resubmit page's Back button return here through
		// parent.getWinRejectedList().
		parent = (AbstractMainWindowRejected) winSecurityPriceRejected
				.getParent();

		parent.setWinRejectedList(winSecurityPriceRejected);

		// The renderer receives the select-all checkbox so that each row tick can update it.
		grdSecurityPriceUpdate.setRowRenderer(getRowRenderer(chkSelectAllCreate));
		refreshGrid();
	}

	/**
	 * Asks the AVM engine for rejected CREATE_FI_SECURITY_PRICE transactions of the current user's
	 * id. It copies them into a new list and replaces the grid model, which re-renders every row.
	 */
	private void refreshGrid() throws Exception {

		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

		/** Get Login Inputter Id **/
		UUID inputterId = SecurityContextHelper
				.getAuthenticatedPrincipal().getUserId();

		List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(
				inputterId, TransactionType.CREATE_FI_SECURITY_PRICE.getCode());

		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		for (AVMApplicationData data : resultList) {
			createList.add(data);
		}

		updateModel = new SimpleListModel(createList);
		grdSecurityPriceUpdate.setModel(updateModel);
	}

	/**
	 * Builds the map the resubmit page reads from arg: the formatted price date, the AVM data
	 * under AVM_DATA and the remarks as rejectionNote. renderRow adds rejectBy afterwards.
	 * Deserialization errors surface as DraritorException.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		SecurityPriceGroup price = (SecurityPriceGroup) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("priceDate", format.format(price.getPriceDate()));
		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		return args;
	}

	/**
	 * True when no row has an unticked first-child checkbox. Rows without a checkbox are ignored,
	 * so an empty grid gives true.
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

	private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll) {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7059183933960249093L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws Exception {
				CredentialManager cManager = (CredentialManager) ContextHelper
						.getApplicationContext().getBean("CredentialManager");
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				// Rows whose data is not a SecurityPriceGroup get no value and no children, so the
				// selection and cancel loops skip them.
				if (serializedData instanceof SecurityPriceGroup) {

					row.setValue(data);
					SecurityPriceGroup price = (SecurityPriceGroup) serializedData;

					// The rejecter name shown is the credential name for the transaction's
					// submitter id.
					String rejectedBy = cManager.getCredential(
							data.getSubmitterId()).getCredentialName();

					Map<String, Object> args = getArgs(data);

					if (args != null)
					{
						args.put("rejectBy", rejectedBy);

						// The checkbox must be the row's first child, because checkSelectedItem,
						// setCheckBox, createDeleteData and doCheckAll all read getFirstChild.
						Checkbox chk = new Checkbox();
						chk.setParent(row);
						// After each tick, the listener recomputes select-all: ticking the last
						// unticked row sets it, and unticking any row clears it.
						chk.addEventListener("onCheck", new SerializableEventListener(){

							private static final long serialVersionUID = 3319410696327004568L;

							@Override
							public void onEvent(Event event) throws Exception {
								/**event on check **/
								if (event.getName().equals("onCheck"))
								{
									/** initialize Grid **/
									List<Row> rows = grdSecurityPriceUpdate.getRows().getChildren();

									/** sync the select-all checkbox with the rows **/
									if (doCheckAll(rows)){
										chkSelectAll.setChecked(true);
									}
									else{
										chkSelectAll.setChecked(false);
									}
								}
							}

						});

						// The link captures the same args map, so the rejectBy entry added above
						// reaches the resubmit page.
						createDataLink(price, ZUL_RESUBMIT_PAGE_NAME, args)
								.setParent(row);

						new Label(data.getRemarks()).setParent(row);
						/* Rejected By <By> */
						new Label(rejectedBy).setParent(row);

						/* Rejected Date <Date> */
						new Label(format.format(data.getActionTime()))
								.setParent(row);

						// A hidden cell carries the AVM transaction id; nothing in this file reads
						// it.
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				}
			}
		};
	}

	/**
	 * The link text is the formatted price date. A click navigates from the rejected window to the
	 * FI page named by zulName, passing args as they were when the row was rendered.
	 */
	private A createDataLink(SecurityPriceGroup price, final String zulName,
			final Map<String, Object> args) {
		A link = new A(format.format(price.getPriceDate()));

		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = 9096258870003756160L;

			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();

				if (eventName.equals("onClick")) {
					navigateTo(ResourceHelper.getFiResource(zulName), args,
							winSecurityPriceRejected);
				}
			}
		});
		return link;
	}
}
