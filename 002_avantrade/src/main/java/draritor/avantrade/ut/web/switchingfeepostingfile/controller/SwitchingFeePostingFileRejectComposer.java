/*
 * Lists the logged-in user's rejected switching fee posting file transactions, one grid row per
 * submitter, action time and product. From each row the user can open that group on the resubmit
 * page, or check several groups and cancel every posting file in them. doAfterCompose registers
 * the window with its parent and installs the row renderer before loading the grid. Each rendered
 * row adds a checkbox wrapper to groupPostingFiles, which select-all, getCheckedValue and the
 * cancel flow read. Deleting goes through a confirmation dialog whose yes branch cancels the files
 * and then reloads the grid.
 */
package draritor.avantrade.ut.web.switchingfeepostingfile.controller;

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

public class SwitchingFeePostingFileRejectComposer extends CommonComposer {

	private static final long serialVersionUID = 7596887207588601303L;
	private static final Logger logger = LogManager.getLogger(SwitchingFeePostingFileRejectComposer.class);
	
	/**
	 * Containing main window; it stores this window as the rejected list so the resubmit page can
	 * return to it.
	 */
	private AbstractMainWindowRejected parent;
	private Window winUTSwitchingFeePostingFileRejected;
	private Grid grid;
	private Checkbox chkSelectAll;
	private SimpleListModel lstModel;
	private Label errEmptySelected;
	
	private static final String ZUL_RESUBMIT_PAGE_NAME			= "zul.utSwitchingFeePostingFileResubmit";
	private static final String ARGS_LST_POSTING_FILE			= "lstPostingFile";
	public static final String ARGS_INV_MANAGER					= "invManager";
	public static final String ARGS_REJECTOR_NAME				= "rejectorName";
	public static final String ARGS_REJECT_DATE					= "rejectionDate";
	
	private static final String ACTION = "action";
	private static final String DELETE = "delete";
	
	private static final String MODULE_NAME						= "Switching Fee Posting File";
	
	/**
	 * One wrapper per rendered row, in render order. renderRow appends to it and refreshGrid
	 * empties it, so it matches the rows of the current model.
	 */
	List<CheckBoxValueWrapper<ManagementFeePostingFileGroup>> groupPostingFiles = new ArrayList<>();
	InvestmentManagerEngine investmentManagerEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");
	ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
	/**
	 * Used both for the grouping key and for the displayed reject date, so records whose action
	 * times format to the same text fall into one group.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());


	/**
	 * The renderer must be set before refreshGrid assigns the model, or the first rows would not
	 * be drawn by renderRow.
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winUTSwitchingFeePostingFileRejected.getParent();
		parent.setWinRejectedList(winUTSwitchingFeePostingFileRejected);

		grid.setRowRenderer(getRowRenderer());

		refreshGrid();
	}
	
	/**
	 * Groups twice: first by submitter and formatted action time, then by product inside each
	 * group. For example, five rejected records from one submitter at the same formatted time,
	 * three for one product and two for another, give two rows. On DraritorException the error is
	 * logged and the grid keeps its previous model.
	 */
	private void refreshGrid() {
		// Fetches only transactions of the create switching fee posting file type for which the
		// authenticated user is the inputter.
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		try {
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_SWITCHING_FEE_POSTING_FILE.getCode());
			// Group rejected transactions by submitter and action time
			List<ManagementFeeAVMGroup> postingFileGroups = resultList.stream()
			        .collect(Collectors.groupingBy(data -> Arrays.asList(data.getSubmitterId().toString(), format.format((data.getActionTime()))), Collectors.toList()))
			        .entrySet().stream()
			        .map(entry -> {
			            // Key is a two-element list: the submitter id as text, then the formatted
			            // action time.
			            List<String> keys = entry.getKey();
			            return new ManagementFeeAVMGroup(keys.get(0), keys.get(1), entry.getValue());
			        }).collect(Collectors.toList());
			logger.info("postingFileGroups length: " + postingFileGroups.size());
			List<ManagementFeePostingFileGroup> feePostingFileGroups = new ArrayList<>();
			for (ManagementFeeAVMGroup postingFile : postingFileGroups) {
				List<ManagementFeePostingFile> postingFiles = new ArrayList<>();
				for (AVMApplicationData data : postingFile.getData()) {
					// Each payload must deserialize to a ManagementFeePostingFile; any other type
					// makes the cast throw ClassCastException, which the DraritorException handler
					// below does not catch.
					Object serializedData = Serialization.deserializedObject(data.getSerializedData());
					ManagementFeePostingFile mgtFeePostingFile = (ManagementFeePostingFile)serializedData;
					postingFiles.add(mgtFeePostingFile);
				}
				Map<UUID, List<ManagementFeePostingFile>> groupedByProductId = postingFiles.stream().collect(Collectors.groupingBy(ManagementFeePostingFile::getProductId));
				logger.info("groupByInvManager length: " + groupedByProductId.size());
				for(Map.Entry<UUID, List<ManagementFeePostingFile>> postFile : groupedByProductId.entrySet()) {
					// Submitter, action time and remarks come from the first AVM record of the
					// outer group. The investment manager comes from the first file of the product
					// group, so the row shows that one manager for every file in the group.
					ManagementFeePostingFileGroup postingFileGroup = new ManagementFeePostingFileGroup(postingFile.getData().get(0).getSubmitterId(), postingFile.getData().get(0).getActionTime(), 
							postFile.getValue().get(0).getInvManagerId(), postFile.getKey(), postingFile.getData().get(0).getRemarks(), postFile.getValue());
					feePostingFileGroups.add(postingFileGroup);
				}
			}
			// Cleared before the new model is set, because setting the model re-renders the rows
			// and renderRow adds fresh wrappers.
			groupPostingFiles.clear();
			lstModel = new SimpleListModel(feePostingFileGroups);
			grid.setModel(lstModel);
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Reads chkSelectAll's current state and copies it onto the row checkboxes by walking the grid
	 * rows, not the wrapper list.
	 */
	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAll, grid);
	}

	/**
	 * Only a row whose first child is a Checkbox is changed; renderRow attaches the checkbox
	 * first, so each data row qualifies.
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

			private static final long serialVersionUID = -3145139709699492734L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (ManagementFeePostingFileGroup) arg1);
			}

			// Makes one manager lookup, one product lookup and one credential lookup for each
			// rendered row. Children are attached in column order: checkbox, manager link, product
			// name, remark, rejector name and reject date.
			private void renderRow(Row row, ManagementFeePostingFileGroup data) throws Exception {
				final CredentialManager credentialManager = (CredentialManager) ContextHelper.getApplicationContext()
						.getBean("CredentialManager");
				row.setValue(data);
				InvestmentManager invManager = investmentManagerEngine.loadInvestmentManagerdetail(data.getInvManagerId());
				Product product = productEngine.loadProductDetail(data.getProductId());
				String rejectorName = credentialManager.getCredential(data.getSubmitterId()).getCredentialName();
				String rejectDate = format.format(data.getActionTime());
				String rejectNote = data.getRemarks();
				
				Checkbox chk = new Checkbox();
				chk.setParent(row);
				groupPostingFiles.add(new CheckBoxValueWrapper<ManagementFeePostingFileGroup>(chk, data));
				
				// Unchecking a row clears select-all. Checking every row by hand does not set it
				// again.
				chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
					
					@Override
					public void onEvent(Event event) throws Exception {
						Checkbox chk = (Checkbox) event.getTarget();
						if (!chk.isChecked()) {
							chkSelectAll.setChecked(false);
						}
					}
				});
				
				// The link carries only this group's files, so the resubmit page opens with just
				// this product's posting files.
				createDataLink(invManager, rejectorName, rejectDate, rejectNote, data.getData()).setParent(row);
				new Label(product.getProductName()).setParent(row);
				new Label(rejectNote).setParent(row);
				new Label(rejectorName).setParent(row);
				new Label(rejectDate).setParent(row);
			}

		};
	}
	
	/**
	 * The posting file, manager, rejector and date keys match the constants the resubmit composer
	 * reads. The rejection note and title keys are plain literals.
	 */
	private Map<String, Object> getArgs(String investmentManager, String rejectorName, String rejectDate, String rejectNote, List<ManagementFeePostingFile> data) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put(ARGS_LST_POSTING_FILE, data);
		args.put(ARGS_INV_MANAGER, investmentManager);
		args.put(ARGS_REJECTOR_NAME, rejectorName);
		args.put(ARGS_REJECT_DATE, rejectDate);
		args.put("rejectionNote", rejectNote);
		args.put("title", CommonFns.getLabel("lbl.menu.backoffice.switchingfee.postingfile.title.resubmit"));
		return args;
	}

	/**
	 * Sets every tracked wrapper's checkbox to the select-all state, including wrappers from rows
	 * rendered earlier for the current model.
	 */
	public void onCheck$chkSelectAll(Event e) {
		for (CheckBoxValueWrapper<ManagementFeePostingFileGroup> chkWrapper : groupPostingFiles) {
			chkWrapper.getCheckbox().setChecked(chkSelectAll.isChecked());
		}
	}

	/**
	 * Returns the groups whose checkbox is ticked, in render order. It returns an empty list when
	 * nothing is checked.
	 */
	private ArrayList<ManagementFeePostingFileGroup> getCheckedValue() {
		ArrayList<ManagementFeePostingFileGroup> postingFiles = new ArrayList<>();
		for (CheckBoxValueWrapper<ManagementFeePostingFileGroup> chkWrapper : groupPostingFiles) {
			if (chkWrapper.getCheckbox().isChecked()) {
				postingFiles.add(chkWrapper.getValue());
			}
		} 

		return postingFiles;
	}
	
	/**
	 * The link text is the investment manager's full name. A click builds the resubmit arguments
	 * from the values captured here when the row was rendered.
	 */
	private A createDataLink(final InvestmentManager invManager, final String rejectorName, final String rejectDate, final String rejectionNote, final List<ManagementFeePostingFile> data) throws DraritorException {
		A link = new A(invManager.getFullName());

		link.addEventListener("onClick", new SerializableEventListener() {

			private static final long serialVersionUID = -654894846988195671L;

			@Override
			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();

				// The event name is checked even though the listener is only registered for
				// onClick.
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(
							ResourceHelper.getUtResource(ZUL_RESUBMIT_PAGE_NAME),
							getArgs(invManager.getFullName(), rejectorName, rejectDate, rejectionNote, data),
							winUTSwitchingFeePostingFileRejected);
				}
			}
		});

		return link;
	}

	/**
	 * With nothing checked, this only shows the error label. Otherwise the action map is handed to
	 * the confirmation dialog and comes back to confirmDialogDoYes.
	 */
	public void onClick$btnDelete(Event e) throws Exception{
		List<ManagementFeePostingFileGroup> groupPostingFiles = getCheckedValue();
		if(groupPostingFiles.isEmpty()){
			errEmptySelected.setVisible(true);
		}else{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(ACTION, DELETE);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(ACTION);

		if (action.equals(DELETE)) {
			createDeleteData();
			chkSelectAll.setChecked(false);
		}
		refreshGrid();
	}
	
	/**
	 * Cancels each posting file of every checked group one at a time. A product name is added per
	 * file, so a product appears once for each of its files. If a DraritorException is thrown, files
	 * cancelled before it stay cancelled and the notify page is shown.
	 */
	private void createDeleteData(){
		try{
			ManagementFeePostingFileEngine postingFileEngine = (ManagementFeePostingFileEngine) ContextHelper.getApplicationContext().getBean("managementFeePostingFileEngine");
			List<ManagementFeePostingFileGroup> groups = getCheckedValue();
			List<String> products = new ArrayList<>();
			
			// Keeps the latest code until a file fails, then keeps that first error. For example,
			// success, error E, success leaves E.
			ReturnCode returnCode = null;
			for(ManagementFeePostingFileGroup group : groups){
				for(ManagementFeePostingFile postingFile : group.getData()) {
					ReturnCode code = postingFileEngine.cancelManagementFeePostingFile(postingFile, TransactionType.CREATE_SWITCHING_FEE_POSTING_FILE, Module.SWITCHING_FEE_POSTING_FILE);
					if (returnCode == null || !returnCode.isError()) {
						returnCode = code;
					}
					Product product = productEngine.loadProductDetail(postingFile.getProductId());
					products.add(product.getProductName());
				}
			}
			
			// The whole product name list goes in as one message argument, so it is formatted with
			// its toString, such as [A, A, B].
			if (!returnCode.isError()) {
				showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] {
						TransactionType.getCommandDescription(TransactionType.CREATE_SWITCHING_FEE_POSTING_FILE.getCode()), MODULE_NAME, products }));
			} else {
				showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, products }));
			}
			
		}catch(DraritorException e){
			
			// The notify page shows a system error title and the message looked up from the
			// exception's code.
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winUTSwitchingFeePostingFileRejected);
		}
	}
}
