/*
 * Lists the logged-in user's rejected management-fee posting-file transactions. From this list the
 * user can open one group for resubmission or cancel the groups they check. refreshGrid groups the
 * rejected AVM records by submitter and formatted action time, deserializes each record into a
 * posting file, then splits each group again by product id, so each grid row is one submitter,
 * time and product group. The row renderer adds one checkbox per row and records it in
 * groupPostingFiles, which the select-all, delete and getCheckedValue paths read. Delete opens a
 * confirmation dialog, and its yes callback cancels the files and reloads the grid.
 */
package draritor.avantrade.ut.web.managementfeepostingfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.ManagementFeeAVMGroup;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFileGroup;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;
import draritor.avantrade.ut.model.engine.ManagementFeePostingFileEngine;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.web.util.CheckBoxValueWrapper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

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

public class ManagementFeePostingFileRejectComposer extends CommonComposer {

	private static final long serialVersionUID = 6892112083202167425L;
	private static final Logger logger = LogManager.getLogger(ManagementFeePostingFileRejectComposer.class);

	/**
	 * Host window that this composer registers itself with as the rejected list, so other pages
	 * under the same host can find it.
	 */
	private AbstractMainWindowRejected parent;
	private Window winUTManagementFeePostingFileRejected;
	private Grid grid;
	private Checkbox chkSelectAll;
	private SimpleListModel lstModel;
	private Label errEmptySelected;

	/**
	 * Key the resubmit page path is looked up by through ResourceHelper.getUtResource when a
	 * manager link is clicked.
	 */
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.utManagementFeePostingFileResubmit";
	private static final String ARGS_LST_POSTING_FILE = "lstPostingFile";
	/**
	 * These three keys are the same strings the resubmit composer uses to read its arguments, so
	 * the two classes must stay in step.
	 */
	public static final String ARGS_INV_MANAGER = "invManager";
	public static final String ARGS_REJECTOR_NAME = "rejectorName";
	public static final String ARGS_REJECT_DATE = "rejectionDate";
	/**
	 * The ACTION entry in the confirmation arguments tells confirmDialogDoYes which action the
	 * user confirmed.
	 */
	private static final String ACTION = "action";
	private static final String DELETE = "delete";

	private static final String MODULE_NAME = "Management Fee Posting File";

	/**
	 * Holds one checkbox/group pair per rendered row, in render order; refreshGrid empties it and
	 * rendering fills it again.
	 */
	List<CheckBoxValueWrapper<ManagementFeePostingFileGroup>> groupPostingFiles = new ArrayList<CheckBoxValueWrapper<ManagementFeePostingFileGroup>>();
	InvestmentManagerEngine investmentManagerEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext()
			.getBean("invEngine");

	ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext()
			.getBean("utProductEngine");

	/**
	 * Used both for the grouping key and for the displayed date, so records whose action times
	 * format to the same string fall into one group.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winUTManagementFeePostingFileRejected.getParent();
		parent.setWinRejectedList(winUTManagementFeePostingFileRejected);

		// The renderer is set before refreshGrid installs a model, so the first rows are drawn
		// with it.
		grid.setRowRenderer(getRowRenderer());

		refreshGrid();
	}

	private void refreshGrid() {
		// Only transactions whose inputter is the authenticated user and whose type is
		// create-management-fee-posting-file are fetched.
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		try {
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId,
					TransactionType.CREATE_MANAGEMENT_FEE_POSTING_FILE.getCode());

			// group rejected transactions by submitter and formatted action time
			List<ManagementFeeAVMGroup> postingFileGroups = resultList.stream()
					.collect(Collectors.groupingBy(applicationData -> Arrays.asList(applicationData.getSubmitterId().toString(), format.format(applicationData.getActionTime())),
							Collectors.toList()))
					.entrySet().stream().map(entry -> {
						// Index 0 of the key is the submitter id as a string and index 1 is the
						// formatted action time, matching the order in the groupingBy key.
						List<String> keys = entry.getKey();
						return new ManagementFeeAVMGroup(keys.get(0), keys.get(1), entry.getValue());
					}).collect(Collectors.toList());

			logger.info("postingFileGroups length: " + postingFileGroups.size());
			List<ManagementFeePostingFileGroup> feePostingFileGroups = new ArrayList<ManagementFeePostingFileGroup>();

			for (ManagementFeeAVMGroup postingFile : postingFileGroups) {
				List<ManagementFeePostingFile> postingFiles = new ArrayList<ManagementFeePostingFile>();
				for (AVMApplicationData data : postingFile.getData()) {
					// Each AVM record's serialized payload is cast to a single
					// ManagementFeePostingFile.
					Object serializedData = Serialization.deserializedObject(data.getSerializedData());
					ManagementFeePostingFile mgtFeePostingFile = (ManagementFeePostingFile) serializedData;
					postingFiles.add(mgtFeePostingFile);
				}

				// Example: an AVM group holding files for products P1, P1 and P2 becomes two rows,
				// one with two files and one with a single file.
				Map<UUID, List<ManagementFeePostingFile>> groupedByProductId = postingFiles.stream()
						.collect(Collectors.groupingBy(ManagementFeePostingFile::getProductId));

				logger.info("groupByInvManager length: " + groupedByProductId.size());

				for (Map.Entry<UUID, List<ManagementFeePostingFile>> postFile : groupedByProductId.entrySet()) {
					// Submitter, action time and remarks come from the first AVM record of the
					// outer group; the investment manager id comes from the first file of the
					// product bucket.
					ManagementFeePostingFileGroup postingFileGroup = new ManagementFeePostingFileGroup(postingFile.getData().get(0).getSubmitterId(), postingFile.getData().get(0).getActionTime(), postFile.getValue().get(0).getInvManagerId(),
							postFile.getKey(), postingFile.getData().get(0).getRemarks(), postFile.getValue());

					feePostingFileGroups.add(postingFileGroup);
				}
			}

			// The wrapper list is emptied before the new model renders, otherwise getCheckedValue
			// would still see checkboxes of rows that are gone.
			groupPostingFiles.clear();
			lstModel = new SimpleListModel(feePostingFileGroups);
			grid.setModel(lstModel);
		} catch (DraritorException ex) {
			// On failure the grid keeps its previous model and the error is only logged.
			logger.error(ex.getMessage(), ex);
		}
	}

	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAll, grid);
	}

	/**
	 * Copies the given checkbox's state to each row whose first child is a Checkbox. The renderer
	 * always adds the checkbox first, so this reaches every rendered row.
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

	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 6726479754372989382L;

			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (ManagementFeePostingFileGroup) arg1);
			}

			// Builds the row in column order: checkbox, investment-manager link, product name,
			// remarks, rejector name, date. It loads the manager, the product and the credential
			// for every row it renders.
			private void renderRow(Row row, ManagementFeePostingFileGroup data) throws Exception {
				CredentialManager credentialManager = (CredentialManager) ContextHelper.getApplicationContext()
						.getBean("CredentialManager");

				row.setValue(data);

				InvestmentManager invManager = investmentManagerEngine.loadInvestmentManagerdetail(data.getInvManagerId());

				Product product = productEngine.loadProductDetail(data.getProductId());

				// The name shown as rejector is the credential name looked up from the group's
				// submitter id.
				String rejectorName = credentialManager.getCredential(data.getSubmitterId()).getCredentialName();
				String rejectDate = format.format(data.getActionTime());
				String rejectNote = data.getRemarks();

				Checkbox chk = new Checkbox();
				chk.setParent(row);
				groupPostingFiles.add(new CheckBoxValueWrapper<ManagementFeePostingFileGroup>(chk, data));

				// Unchecking any row clears the select-all box; checking a row never sets it, even
				// when all rows end up checked.
				chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
					@Override
					public void onEvent(Event event) throws Exception {
						Checkbox chk = (Checkbox) event.getTarget();
						if (!chk.isChecked()) {
							chkSelectAll.setChecked(false);
						}
					}
				});

				// setParent order fixes the column order, so it must match the grid's column
				// headers.
				createDataLink(invManager, rejectorName, rejectDate, rejectNote, data.getData()).setParent(row);
				new Label(product.getProductName()).setParent(row);
				new Label(rejectNote).setParent(row);
				new Label(rejectorName).setParent(row);
				new Label(rejectDate).setParent(row);
			}
		};
	}

	/**
	 * Keys for list, manager, rejector and date match the resubmit composer's constants;
	 * rejectionNote and title are passed as literal keys.
	 */
	private Map<String, Object> getArgs(String investmentManager, String rejectorName, String rejectDate, String rejectNote,
			List<ManagementFeePostingFile> data) {

		Map<String, Object> args = new HashMap<String, Object>();

		args.put(ARGS_LST_POSTING_FILE, data);
		args.put(ARGS_INV_MANAGER, investmentManager);
		args.put(ARGS_REJECTOR_NAME, rejectorName);
		args.put(ARGS_REJECT_DATE, rejectDate);
		args.put("rejectionNote", rejectNote);
		args.put("title", CommonFns.getLabel("lbl.menu.backoffice.managementfee.postingfile.title.resubmit"));
		return args;
	}

	/**
	 * Works through the wrapper list rather than the grid rows, so it touches exactly the
	 * checkboxes the renderer registered.
	 */
	public void onCheck$chkSelectAll(Event e) {
		for (CheckBoxValueWrapper<ManagementFeePostingFileGroup> chkWrapper : groupPostingFiles) {
			chkWrapper.getCheckbox().setChecked(chkSelectAll.isChecked());
		}
	}

	/**
	 * Returns the checked groups in the order their rows were rendered; the result is empty when
	 * nothing is checked.
	 */
	private ArrayList<ManagementFeePostingFileGroup> getCheckedValue() {
		ArrayList<ManagementFeePostingFileGroup> postingFiles = new ArrayList<ManagementFeePostingFileGroup>();
		for (CheckBoxValueWrapper<ManagementFeePostingFileGroup> chkWrapper : groupPostingFiles) {
			if (chkWrapper.getCheckbox().isChecked()) {
				postingFiles.add(chkWrapper.getValue());
			}
		}
		return postingFiles;
	}

	/**
	 * The link text is the manager's full name. Clicking it opens the resubmit page with this
	 * group's files and header strings, captured when the row was rendered.
	 */
	private A createDataLink(InvestmentManager invManager, String rejectorName, String rejectDate, String rejectionNote, List<ManagementFeePostingFile> data) throws DraritorException {
		final A link = new A(invManager.getFullName());

		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -8718639355249690807L;

			@Override
			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getUtResource(ZUL_RESUBMIT_PAGE_NAME), getArgs(invManager.getFullName(), rejectorName, rejectDate, rejectionNote, data),
							winUTManagementFeePostingFileRejected);
				}
			}
		});
		return link;
	}

	public void onClick$btnDelete(Event e) throws Exception {
		// This local list shadows the field of the same name and holds only the checked groups.
		List<ManagementFeePostingFileGroup> groupPostingFiles = getCheckedValue();

		if (groupPostingFiles.isEmpty()) {
			errEmptySelected.setVisible(true);
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(ACTION, DELETE);
			// The map carries ACTION=DELETE back to confirmDialogDoYes once the user accepts.
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(ACTION);

		// After a delete the select-all box is cleared; refreshGrid then runs whatever the action
		// was, so the list reflects the cancellations.
		if (action.equals(DELETE)) {
			createDeleteData();
			chkSelectAll.setChecked(false);
		}

		refreshGrid();
	}

	/**
	 * Cancels every posting file inside every checked group, one engine call per file. It collects
	 * one product name per file, so a group of three files lists its product three times.
	 */
	private void createDeleteData() {

		try {
			ManagementFeePostingFileEngine postingFileEngine = (ManagementFeePostingFileEngine) ContextHelper.getApplicationContext()
					.getBean("managementFeePostingFileEngine");

			List<ManagementFeePostingFileGroup> groups = getCheckedValue();

			List<String> products = new ArrayList<String>();
			ReturnCode returnCode = null;
			for (ManagementFeePostingFileGroup group : groups) {
				for (ManagementFeePostingFile postingFile : group.getData()) {
					ReturnCode code = postingFileEngine.cancelManagementFeePostingFile(postingFile, TransactionType.CREATE_MANAGEMENT_FEE_POSTING_FILE, Module.MANAGEMENT_FEE_POSTING_FILE);
					// Example with codes ok, error, ok: returnCode becomes ok, then error, and
					// stays error for the third call.
					if (returnCode == null || !returnCode.isError()) {
						returnCode = code;
					}

					Product product = productEngine.loadProductDetail(postingFile.getProductId());
					products.add(product.getProductName());
				}
			}

			// The first failed cancel call, if any, decides which dialog is shown; otherwise the last return code does.
			if (!returnCode.isError()) {
				// The success message receives the command description, the module name and the
				// collected product-name list as its three arguments.
				showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] { TransactionType.getCommandDescription(TransactionType.CREATE_MANAGEMENT_FEE_POSTING_FILE.getCode()), MODULE_NAME, products }));
			} else {
				showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, products }));
			}

		} catch (DraritorException e1) {
			// Any DraritorException thrown while cancelling or loading products skips both dialogs
			// and opens the notify page with a system-error title and the exception code's
			// message.
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winUTManagementFeePostingFileRejected);
		}
	}
}
