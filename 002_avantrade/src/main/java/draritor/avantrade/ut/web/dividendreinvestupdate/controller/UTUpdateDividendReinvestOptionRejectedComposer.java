/*
 * Lists the current user's rejected update-reinvest-option transactions. Each row carries a
 * selection checkbox and a CIF link to a resubmit page. The delete flow runs btnDeleteUpdate, then
 * checkSelectedItem, the confirmation dialog, confirmDialogDoYes, createDeleteData, and finally
 * refreshGrid. createDeleteData cancels each checked transaction through
 * UpdateDividendReinvestEngine, and refreshGrid reloads the list. The renderer stores each
 * AVMApplicationData as the row value and adds the checkbox as the row's first child. The
 * selection helpers and the delete loop find rows by that layout. The select-all box and the
 * per-row boxes keep each other in step.
 */
package draritor.avantrade.ut.web.dividendreinvestupdate.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.ReinvestSetupGroup;
import draritor.avantrade.ut.model.engine.UpdateDividendReinvestEngine;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UTUpdateDividendReinvestOptionRejectedComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;

	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.UTUpdateDividendReinvestedOptionResubmit";
	/**
	 * Inserted into the success and error messages shown for each cancelled row.
	 */
	private static final String MODULE_NAME = "Update Dividend Reinvested Option";

	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());
	/**
	 * Used for the action time shown in each row.
	 */
	private Logger logger = LogManager.getLogger(UTUpdateDividendReinvestOptionRejectedComposer.class);
	
	private MainWinUTUpdateDividendReinvestOptionRejected parent;

	private Window winUTUDRORejected;
	private Grid grdDividendReinvestUpdate;
	private Checkbox chkSelectAll;

	private Label errNoneSelected;
	private Label errCommonError;

	/**
	 * Hides the error label first, then returns true at the first checked row box. If there are
	 * none, including an empty grid, it shows the label and returns false.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		errLabel.setVisible(false);
		// The checkbox is the first child of each row because the renderer adds it before any
		// other cell.
		List<Row> rows = grid.getRows().getChildren();
		for (Row row : rows) {
			Component comp = row.getFirstChild();
			if (comp instanceof Checkbox) {
				Checkbox chkBox = (Checkbox) comp;
				if (chkBox.isChecked()) {
					return true;
				}
			}
		}
		errLabel.setVisible(true);
		return false;
	}

	/**
	 * Copies the select-all box's current state onto every row checkbox.
	 */
	private void setCheckBox(Checkbox chkBox, Grid grid) {
		List<Row> rows = grid.getRows().getChildren();
		boolean state = chkBox.isChecked();
		for (Row row : rows) {
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				chk.setChecked(state);
			}
		}
	}

	public void onClick$chkSelectAll(Event e) {
		setCheckBox(chkSelectAll, grdDividendReinvestUpdate);
	}

	/**
	 * Only validates the selection and asks for confirmation with an empty map; the cancellation
	 * itself runs in confirmDialogDoYes.
	 */
	public void onClick$btnDeleteUpdate(Event e) throws Exception {
		errCommonError.setVisible(false);
		if (checkSelectedItem(grdDividendReinvestUpdate, errNoneSelected)) {
				Map<String, Object> map = new HashMap<String, Object>();
				showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	/**
	 * A DraritorException is shown as the message for its code; any other exception shows its raw
	 * message. Either way the label is scrolled into view.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		try {
			createDeleteData();
			// The grid is reloaded from getRejectedTransactions only when createDeleteData returns
			// without throwing.
			refreshGrid();
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(ex.getCode()));
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(ex.getMessage());
		}
	}
	
	/**
	 * Each checked row is cancelled on its own, and each result opens its own dialog. A
	 * DraritorException on one row is shown in the error label, and the loop goes on to the next row.
	 */
	private void createDeleteData() throws DraritorException{
		UpdateDividendReinvestEngine udrEngine = (UpdateDividendReinvestEngine) ContextHelper
				.getApplicationContext().getBean("updateDividendReinvestEngine");
		AVMApplicationData data;
		Checkbox chk;
		ReinvestSetupGroup group;
		ReturnCode result;
		// Each checked row's value is the AVMApplicationData the renderer stored with
		// row.setValue.
		List<Row> rows = grdDividendReinvestUpdate.getRows().getChildren();
		for (Row row : rows) {
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				chk = (Checkbox) child;
				if (chk.isChecked()) {
					data = (AVMApplicationData) row.getValue();
					// Deserialization runs outside the inner try, so a failure here leaves the
					// loop and reaches confirmDialogDoYes.
					group = (ReinvestSetupGroup) Serialization.deserializedObject(data.getSerializedData());
					try{
						result = udrEngine.cancelReinvestSetups(data);
						// On success the message gets the command description for the transaction
						// type, the module name and the customer CIF.
						if (!result.isError()) {
							showInformationDialog(CommonFns
									.getLabel(
											"msg.common.cancelsuccess",
											new Object[] {
													TransactionType
															.getCommandDescription(data
																	.getTrxType()),
													MODULE_NAME, group.getCustomerCIF() }));
						} else {
							// An error result is looked up by its return code, with the module
							// name and CIF as message arguments.
							showErrorDialog(MessageHelper.getMessage(
									result.getCode(),
									new Object[] { MODULE_NAME, group.getCustomerCIF() }));
						}					
					}catch (DraritorException ex) {
						logger.error(ex.getMessage(), ex);
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(ex.getCode()));
					}					
				}
			}
		}		
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinUTUpdateDividendReinvestOptionRejected) winUTUDRORejected
				.getParent();
		// Registers this window as the rejected list on the enclosing main window, which must be a
		// MainWinUTUpdateDividendReinvestOptionRejected.
		parent.setWinRejectedList(winUTUDRORejected);
		// The renderer must be set before refreshGrid installs the model.
		grdDividendReinvestUpdate.setRowRenderer(createGridRowRenderer());
		refreshGrid();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void refreshGrid() throws Exception {
		try {
			UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
					.getUserId();
			int trxType = TransactionType.UPDATE_REINVEST_OPTION.getCode();
			AVMEngine engine = ContextHelper.getBean(AVMEngine.class);
			List<AVMApplicationData> datas = engine.getRejectedTransactions(
					userId, trxType);
			SimpleListModel modelList = new SimpleListModel(datas);
			grdDividendReinvestUpdate.setModel(modelList);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		}
	}

	/**
	 * Returns true only when every row checkbox is checked. Rows without a checkbox are ignored,
	 * and an empty list gives true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				if (!chk.isChecked()) {
					checked = false;
				}
			}
		}

		return checked;
	}

	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1L;

			public void render(final Row row, final Object data)
					throws Exception {
				renderDataRow(row, (AVMApplicationData) data);
			}

			private void renderDataRow(Row row, AVMApplicationData data)
					throws Exception {
				Object serialized = Serialization.deserializedObject(data.getSerializedData());
				// Rows whose payload is not a ReinvestSetupGroup get no value and no checkbox, so
				// selection and delete skip them.
				if (serialized instanceof ReinvestSetupGroup) {
					row.setValue(data);
					ReinvestSetupGroup group = (ReinvestSetupGroup) serialized;
					final Map<String, Object> args = getArgs(data);

					// The name shown as the rejector is looked up from the transaction's submitter
					// id; it is also passed to the resubmit page.
					CredentialManager manager = (CredentialManager) ContextHelper
							.getApplicationContext().getBean("CredentialManager");
					final String rejectedBy = manager.getCredential(
							data.getSubmitterId()).getCredentialName();
					args.put("lblRejector", rejectedBy);
					// Added first so row.getFirstChild() finds it in every selection helper.
					final Checkbox chk = new Checkbox();
					chk.setParent(row);
					chk.addEventListener("onCheck",
							new SerializableEventListener() {
								private static final long serialVersionUID = 1L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									if (event.getName().equals("onCheck")) {
										// A row's parent is the Rows component, whose parent is
										// the grid.
										Grid grid = (Grid) row.getParent()
												.getParent();
										List<Row> rows = grid.getRows()
												.getChildren();

										// The select-all box turns on only when every row box is
										// checked, and off as soon as any is cleared.
										if (doCheckAll(rows)) {
											chkSelectAll.setChecked(true);
										} else {
											chkSelectAll.setChecked(false);
										}
									}
								}
							});

					A code = new A(group.getCustomerCIF());
					code.addEventListener("onClick",
							new SerializableEventListener() {
							private static final long serialVersionUID = 1L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									if (event.getName().equals("onClick")) {
										navigateTo(
												ResourceHelper
														.getUtResource(ZUL_RESUBMIT_PAGE_NAME),
												args, winUTUDRORejected);
									}
								}
							});
					code.setParent(row);
					new Label(data.getRemarks()).setParent(row);
					new Label(rejectedBy).setParent(row);
					// Shows the action time, in contrast to the outgoing list, which shows the
					// submit time.
					new Label(format.format(data.getActionTime())).setParent(row);
				}
			}
		};
	}

	/**
	 * Builds the arguments the resubmit page reads: header labels, the group, the AVM data and the
	 * rejection remarks; the renderer adds "lblRejector".
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		Object serialized = Serialization.deserializedObject(data
				.getSerializedData());
		ReinvestSetupGroup group = (ReinvestSetupGroup) serialized;

		Map<String, Object> args = new HashMap<String, Object>();

		args.put("lblCustomerName", group.getCustomerName());
		args.put("lblCustomerCIF", group.getCustomerCIF());
		args.put("reinvestSetupGroup", group);
		args.put("AVMData", data);
		args.put("lblRejectionNote", data.getRemarks());

		return args;
	}

}
