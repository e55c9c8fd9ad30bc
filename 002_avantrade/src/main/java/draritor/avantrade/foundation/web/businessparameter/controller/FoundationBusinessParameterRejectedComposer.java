/*
 * Lists the signed-in user's rejected business parameter transactions in two grids, creates and
 * updates, each loaded from AVMEngine through refreshGridBusinessParameter. Each rendered row
 * starts with a selection checkbox, followed by a link to the resubmit page, the rejection
 * remarks, the credential name for the submitter id, the action time and a hidden transaction id.
 * Select-all and per-row checkboxes are kept in step in both directions. Cancelling takes two
 * steps: a delete button checks that a row is ticked and opens a confirm dialog tagged Create or
 * Update, then confirmDialogDoYes cancels the ticked rows and reloads that grid.
 */
package draritor.avantrade.foundation.web.businessparameter.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.LookupEngine;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationBusinessParameterRejectedComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager
			.getLogger(FoundationBusinessParameterRejectedComposer.class);

	/**
	 * Obtained by casting the window's parent in doAfterCompose, where the window registers itself
	 * as the rejected list.
	 */
	private AbstractMainWindowRejected parent;

	private Window winBusinessParameterRejected;

	private Grid grdBusinessParameterCreate;

	private Grid grdBusinessParameterEdit;

	private Checkbox chkSelectAllCreate;

	private Checkbox chkSelectAllEdit;

	/**
	 * Shown by checkSelectedItem when the create grid's delete button is pressed with nothing
	 * ticked. errEmptyEditSelected plays the same role for the edit grid.
	 */
	private Label errEmptyCreateSelected;

	private Label errEmptyEditSelected;

	/**
	 * Shows the message for a DraritorException raised while cancelling a row. Later rows still
	 * run and can overwrite it.
	 */
	private Label errCommonError;

	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.businessParameterResubmit";

	private static final String ENGINE_ID = "lookupEngine";

	/**
	 * Key under which the raw AVMApplicationData travels to the resubmit page.
	 */
	private static final String AVM_DATA = "AVMData";

	private static final String MODULE_NAME = "Business Parameter";

	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());

	private SimpleListModel createModel;
	private SimpleListModel editModel;

	/**
	 * Key and values of the confirm-dialog map. The value picks which grid confirmDialogDoYes acts
	 * on.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	private static final String Update = "Update";

	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAllCreate, grdBusinessParameterCreate);
	}

	public void onClick$chkSelectAllEdit(Event e) {
		setCheckBox(chkSelectAllEdit, grdBusinessParameterEdit);
	}

	/**
	 * Copies the select-all state to every row whose first child is a Checkbox. The renderer makes
	 * the row checkbox the first child, and rows without one are skipped.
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
	 * Returns true at the first ticked row. The error label is hidden first and shown again only
	 * when no row is ticked, an empty grid included, so a later valid click clears an old error.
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

	/**
	 * Cancels each checked row on its own, showing one dialog per row. A DraritorException on one row
	 * only sets the common error label, and the loop carries on with the remaining rows. The label
	 * is hidden at the start so it reflects this run only.
	 */
	private void createDeleteData(Grid grid) {
		errCommonError.setVisible(false);
		List<Row> listRows = grid.getRows().getChildren();
		LookupEngine lookupEngine = (LookupEngine) ContextHelper
				.getApplicationContext().getBean(ENGINE_ID);
		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				if (chk.isChecked()) {
					// The renderer set this row value, and only rows rendered from a LookupDetail
					// payload carry a checkbox, so only those can reach here.
					AVMApplicationData avmData = (AVMApplicationData) row.getValue();

					LookupDetail lookupDetail = (LookupDetail) Serialization
							.deserializedObject(avmData.getSerializedData());

					try {
						ReturnCode returnCode = lookupEngine
								.cancelLookup(avmData);

						// On success the dialog shows the transaction type's command description,
						// the module name and the lookup code. An error return code is turned into
						// a message that carries the module name and the lookup code.
						if (!returnCode.isError()) {
							showInformationDialog(CommonFns.getLabel(
									"msg.common.cancelsuccess",
									new Object[] {
											TransactionType
													.getCommandDescription(avmData
															.getTrxType()),
											MODULE_NAME,
											lookupDetail.getLookupCode() }));
						} else {
							showErrorDialog(MessageHelper
									.getMessage(
											returnCode.getCode(),
											new Object[] { MODULE_NAME,
													lookupDetail.getLookupCode() }));
						}
					} catch (DraritorException ex) {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(
								ex.getCode(), new Object[] {}));
					}
				}
			}
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {

		// The action is the Create or Update value that the matching delete button put in the map.
		String action = (String) args.get(Action);

		if (action.equals(Create)) {
			createDeleteData(grdBusinessParameterCreate);

			// The grid is reloaded from AVMEngine after cancelling, and select-all is cleared
			// because the freshly rendered checkboxes start unticked.
			refreshGridBusinessParameter(
					TransactionType.CREATE_BUSINESS_PARAMETER,
					grdBusinessParameterCreate, createModel);

			chkSelectAllCreate.setChecked(false);

		} else if (action.equals(Update)) {
			createDeleteData(grdBusinessParameterEdit);

			refreshGridBusinessParameter(
					TransactionType.UPDATE_BUSINESS_PARAMETER,
					grdBusinessParameterEdit, editModel);

			chkSelectAllEdit.setChecked(false);
		}
	}

	public void onClick$btnDeleteCreate(Event e) {
		if (checkSelectedItem(grdBusinessParameterCreate,
				errEmptyCreateSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	public void onClick$btnDeleteEdit(Event e) {
		if (checkSelectedItem(grdBusinessParameterEdit, errEmptyEditSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Update);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowRejected) winBusinessParameterRejected
				.getParent();
		parent.setWinRejectedList(winBusinessParameterRejected);

		// Each grid's renderer is bound to its own select-all checkbox, which the row checkboxes
		// update on every check.
		grdBusinessParameterCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));
		grdBusinessParameterEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));

		refreshGridBusinessParameter(TransactionType.CREATE_BUSINESS_PARAMETER, grdBusinessParameterCreate, createModel);

		refreshGridBusinessParameter(TransactionType.UPDATE_BUSINESS_PARAMETER, grdBusinessParameterEdit, editModel);
	}

	@SuppressWarnings("unchecked")
	private void refreshGridBusinessParameter(TransactionType transactionType,
			Grid grid, SimpleListModel listModel) {

		// Any failure while loading is logged, and the grid keeps its previous model.
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal()
					.getUserId();
			List<AVMApplicationData> resultList = avmEngine
					.getRejectedTransactions(inputterId,
							transactionType.getCode());

			List<AVMApplicationData> list = new ArrayList<AVMApplicationData>();

			for (AVMApplicationData data : resultList) {
				list.add(data);
			}

			listModel = new SimpleListModel(list);
			grid.setModel(listModel);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Builds the resubmit page's arguments: the header id as category with its description as
	 * categoryLabel, the lookup fields, the deserialized LookupDetail itself, the raw transaction
	 * under AVM_DATA and the rejection remarks.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException {
		Object serializedData = Serialization
				.deserializedObject(data.getSerializedData());
		LookupDetail lookupDetail = (LookupDetail) serializedData;

		Map<String, Object> args = new HashMap<String, Object>();
		if (lookupDetail != null) {
			LookupEngine lookupEngine = (LookupEngine) ContextHelper
					.getApplicationContext().getBean(ENGINE_ID);
			args.put("category", lookupDetail.getLookupHdrId());
			args.put("categoryLabel", lookupEngine
					.loadLookupHeaderById(lookupDetail.getLookupHdrId())
					.getDescription());
			args.put("key", lookupDetail.getLookupCode());
			args.put("value", lookupDetail.getLookupValue());
			args.put("description", lookupDetail.getDescription());
			args.put("lookupDetailId", lookupDetail.getLookupDtlId());
			
			args.put("lookupdDetailDb", lookupDetail);
			args.put("lookupDetailId", lookupDetail.getLookupDtlId());
		}
		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		// codedisabled is false only for create transactions, so any other type, updates included,
		// passes true.
		if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_BUSINESS_PARAMETER) {
			args.put("codedisabled", false);
		} else {
			args.put("codedisabled", true);
		}
		return args;
	}

	/**
	 * Returns true unless some row has an unticked first-child checkbox, so an empty list or rows
	 * without checkboxes also give true. For example, three rows with one unticked give false.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Component child = row.getFirstChild();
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

			private static final long serialVersionUID = 155520738127455590L;

			@Override
			public void render(Row row, Object item) throws Exception {
				renderRow(row, (AVMApplicationData) item);
			}

			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				if (serializedData instanceof LookupDetail) {
					// Storing the transaction on the row lets createDeleteData read it back when
					// cancelling.
					row.setValue(data);
					LookupDetail lookupDetail = (LookupDetail) serializedData;
					CredentialManager cManager = (CredentialManager)ContextHelper.getApplicationContext().getBean("CredentialManager");
					// The credential name is looked up by the transaction's submitter id. It goes
					// into args as rejectBy and is also shown in the row.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					Map<String, Object> args = getArgs(data);
					if(null!=args)
					{
						args.put("rejectBy", rejectedBy);
						// The checkbox is created first so it is the row's first child, which
						// every selection helper in this class reads.
						Checkbox chk = new Checkbox();
						chk.setParent(row);
						chk.addEventListener("onCheck",
								new SerializableEventListener() {

									private static final long serialVersionUID = -6493332698129458278L;

									@Override
									public void onEvent(Event event)
											throws Exception {
										if (event.getName().equals("onCheck")) {
											// Walks up from the row through its Rows container to
											// the Grid, so one listener works in either grid.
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
						
						// The link captures the args map, rejectBy included, as it stands when the
						// row renders.
						createDataLink(lookupDetail, ZUL_RESUBMIT_PAGE_NAME,
								args).setParent(row);
						
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime()))
								.setParent(row);
						// The transaction id is kept in a hidden label at the end of the row.
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				}
			}
		};
	}

	/**
	 * The lookup code is the link text, and a click navigates away from the rejected window to the
	 * given page with the captured args.
	 */
	private A createDataLink(final LookupDetail lookupDetail,
			final String zulName, final Map<String, Object> args) {
		A link = new A(lookupDetail.getLookupCode());
		link.addEventListener("onClick", new SerializableEventListener() {

			private static final long serialVersionUID = -3359847513695385515L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					navigateTo(ResourceHelper.getFoundationResource(zulName),
							args, winBusinessParameterRejected);
				}
			}
		});
		return link;
	}
}
