/*
 * Shows the current user's rejected upfront fee posting file transactions as a ZK grid and lets
 * them be cancelled or opened for resubmission. refreshGrid fetches the rejected AVM entries and
 * groups them by submitter and formatted action time. It then deserializes each entry into a
 * posting file and splits each group by product, giving one grid row per submitter, time and
 * product. The row renderer adds a checkbox, tracked in groupPostingFiles, and a link that opens
 * the resubmit page with that row's files. The delete button asks for confirmation, and
 * confirmDialogDoYes cancels every file of the checked rows and reloads the grid.
 */
package draritor.avantrade.ut.web.upfrontfeepostingfile.controller;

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

public class UpfrontFeePostingFileRejectComposer extends CommonComposer {

	private static final long serialVersionUID = 217537279564174097L;
	private static final Logger logger = LogManager.getLogger(UpfrontFeePostingFileRejectComposer.class);

	private AbstractMainWindowRejected parent;
	private Window winUTUpfrontFeePostingFileRejected;
	private Grid grid;
	private Checkbox chkSelectAll;
	/**
	 * Wraps the row groups built by the latest refreshGrid; a new model replaces it on every
	 * refresh.
	 */
	private SimpleListModel lstModel;
	private Label errEmptySelected;

	private final static String ZUL_RESUBMIT_PAGE_NAME = "zul.utUpfrontFeePostingFileResubmit";

	private static final String ARGS_LST_POSTING_FILE = "lstPostingFile";
	public static final String ARGS_INV_MANAGER = "invManager";
	public static final String ARGS_REJECTOR_NAME = "rejectorName";
	public static final String ARGS_REJECT_DATE = "rejectionDate";
	private static final String ACTION = "action";
	private static final String DELETE = "delete";
	private static final String MODULE_NAME = "Upfront Fee Posting File";

	/**
	 * One wrapper per rendered row, pairing its checkbox with its group; the renderer fills it,
	 * refreshGrid empties it, and select-all and getCheckedValue read it.
	 */
	List<CheckBoxValueWrapper<ManagementFeePostingFileGroup>> groupPostingFiles;
	InvestmentManagerEngine investmentManagerEngine;
	ProductEngine productEngine;
	/**
	 * Shared by grouping and display: entries whose action times format to the same text fall into
	 * one group, and the same text is shown as the reject date.
	 */
	private SimpleDateFormat format;

	public UpfrontFeePostingFileRejectComposer() {
		super();
		groupPostingFiles = new ArrayList<CheckBoxValueWrapper<ManagementFeePostingFileGroup>>();
		investmentManagerEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext()
				.getBean("invEngine");
		productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The enclosing window must be an AbstractMainWindowRejected; registering this window
		// there lets the resubmit page's back button return to it.
		parent = (AbstractMainWindowRejected) winUTUpfrontFeePostingFileRejected.getParent();
		parent.setWinRejectedList(winUTUpfrontFeePostingFileRejected);
		// The renderer is installed before refreshGrid sets the model, so the first rows are
		// already drawn by it.
		grid.setRowRenderer(getRowRenderer());
		refreshGrid();

	}

	private void refreshGrid() {
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		// Load the rejected transactions of the current user
        try {
		// Only entries of the upfront fee posting file transaction type that belong to the
		// logged-in user's id are loaded.
		List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_UPFRONT_FEE_POSTING_FILE.getCode());
		    
			// Group the data by submitter and action time using Java Streams
			List<ManagementFeeAVMGroup> postingFileGroups = resultList.stream()
					.collect(Collectors.groupingBy(
							applicationData -> Arrays.asList(applicationData.getSubmitterId().toString(),
									format.format(applicationData.getActionTime())),
							Collectors.toList())).entrySet().stream()
					.map(entry -> {
						// Index 0 is the submitter id text and index 1 the formatted time, in the
						// order the key list was built; the grouping map is a HashMap, so group
						// order does not follow time.
						List<String> keys = entry.getKey();
						return new ManagementFeeAVMGroup(keys.get(0), keys.get(1), entry.getValue());
					})
					.collect(Collectors.toList());

		    // Process the grouped data
		    logger.info("postingFileGroups length: " + postingFileGroups.size());
		    // Each submitter/time group is split again by product, e.g. three entries for products
		    // P1, P1 and P2 give two rows, one holding two files.
		    List<ManagementFeePostingFileGroup> feePostingFileGroups = new ArrayList<ManagementFeePostingFileGroup>(); 
		    for (ManagementFeeAVMGroup postingFile: postingFileGroups) {
		    	List<ManagementFeePostingFile> postingFiles = new ArrayList<ManagementFeePostingFile>();
		    	for (AVMApplicationData data : postingFile.getData()) {
		    		// The serialized payload of each AVM entry is read back and cast to a posting
		    		// file.
		    		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		    		ManagementFeePostingFile mgtFeePostingFile = (ManagementFeePostingFile) serializedData;
		    		postingFiles.add(mgtFeePostingFile);
				}
		    	Map<UUID, List<ManagementFeePostingFile>> groupedByProductId = postingFiles.stream()
		                .collect(Collectors.groupingBy(ManagementFeePostingFile::getProductId));
		    	
		    	logger.info("groupByInvManager length: " + groupedByProductId.size());
		    	for (Map.Entry<UUID, List<ManagementFeePostingFile>> postFile : groupedByProductId.entrySet()) {
			    	
			    	// Submitter, action time and remarks come from the first AVM entry of the
			    	// submitter/time group, so every product row split from it shows the same
			    	// remark; the investment manager comes from the product's first file.
			    	ManagementFeePostingFileGroup postingFileGroup = new ManagementFeePostingFileGroup(postingFile.getData().get(0).getSubmitterId(),
		    	    		postingFile.getData().get(0).getActionTime(),
		    	    		postFile.getValue().get(0).getInvManagerId(), postFile.getKey(), 
		    	    		postingFile.getData().get(0).getRemarks(), postFile.getValue());
		    	    
			    	feePostingFileGroups.add(postingFileGroup);
		    	}
			}
		    
		    lstModel = new SimpleListModel(feePostingFileGroups);
		    
		    // Emptied before the new model is set because rendering adds a fresh wrapper per row;
		    // stale wrappers would still be counted by getCheckedValue.
		    groupPostingFiles.clear();
		    grid.setModel(lstModel);
        } catch (DraritorException ex) {
            // On a DraritorException the grid keeps whatever model it had before.
            logger.error(ex.getMessage(), ex);
        }

	}

	/**
	 * Copies chkSelectAll's state onto each row's leading checkbox by walking the grid's rows, not
	 * the wrapper list used by onCheck$chkSelectAll.
	 */
	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAll, grid);
	}

	/**
	 * Method that will set all checkbox component in specified grid
	 * 
	 * @param checkbox - checkbox
	 * @param grid     - grid that will set all checkbox
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		// Get All Rows from Grid Object
		List<Row> listRows = grid.getRows().getChildren();
		// Total Number of Rows from Grid Object
		int rows = listRows.size();
		// Get the State of Checked
		boolean state = checkbox.isChecked();

		// Loop thru each listRows and find Checkbox in each Column 0
		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			// The renderer adds the checkbox before any other cell, so it is each row's first
			// child.
			Component child = row.getFirstChild();
			// If child is instanceOf CheckBox then
			if (child instanceof Checkbox) {
				Checkbox chk = ((Checkbox) child);
				chk.setChecked(state);
			}
		}
	}

	private SerializableRowRenderer getRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -7124603734593504191L;

			@Override
			public void render(Row row, Object data) throws Exception {

				renderRow(row, (ManagementFeePostingFileGroup) data);
			}

			private void renderRow(Row row, ManagementFeePostingFileGroup data) throws Exception {
				// Every rendered row fetches this bean and then loads its investment manager,
				// product and credential separately.
				CredentialManager credentialManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");

				row.setValue(data);

				InvestmentManager invManager = investmentManagerEngine.loadInvestmentManagerdetail(data.getInvManagerId());
				Product product = productEngine.loadProductDetail(data.getProductId());
				// The name shown as rejector is the credential name for the group's submitter id.
				String rejectorName = credentialManager.getCredential(data.getSubmitterId()).getCredentialName();
				String rejectDate = format.format(data.getActionTime());
				String rejectNote = data.getRemarks();
				Checkbox chk = new Checkbox();
				chk.setParent(row);
				// Registering the wrapper here is what makes this row visible to select-all and to
				// getCheckedValue.
				groupPostingFiles.add(new CheckBoxValueWrapper<ManagementFeePostingFileGroup>(chk, data));
				chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {

					@Override
					public void onEvent(Event event) throws Exception {
						Checkbox chk = (Checkbox) event.getTarget();
						if (!chk.isChecked()) {
							// Unchecking any row clears select-all; checking a row never sets it
							// back.
							chkSelectAll.setChecked(false);
						}
					}
				});
				
				// Cells after the checkbox are: investment manager link, product name, remark,
				// rejector name and reject date.
				createDataLink(invManager, rejectorName, rejectDate, rejectNote, data.getData()).setParent(row);
				new Label(product.getProductName()).setParent(row);
				new Label(rejectNote).setParent(row);
				new Label(rejectorName).setParent(row);
				new Label(rejectDate).setParent(row);
			}

		};
	}

	/**
	 * Builds the arguments for the resubmit page; the first four keys match the ARGS_ constants
	 * that UpfrontFeePostingFileResubmitComposer reads, and the posting files list is the row
	 * group's own list.
	 */
	private Map<String, Object> getArgs(String investmentManager, String rejectorName, String rejectDate,
			String rejectNote, List<ManagementFeePostingFile> data) {
		Map<String, Object> args = new HashMap<String, Object>();

		args.put(ARGS_LST_POSTING_FILE, data);
		args.put(ARGS_INV_MANAGER, investmentManager);
		args.put(ARGS_REJECTOR_NAME, rejectorName);
		args.put(ARGS_REJECT_DATE, rejectDate);
		args.put("rejectionNote", rejectNote);
		args.put("title", CommonFns.getLabel("lbl.menu.backoffice.upfrontfee.postingfile.title.resubmit"));
		return args;
	}

	/**
	 * Sets every tracked row checkbox to the select-all state.
	 */
	public void onCheck$chkSelectAll(Event e) {
		for (CheckBoxValueWrapper<ManagementFeePostingFileGroup> chkWrapper : groupPostingFiles) {
			chkWrapper.getCheckbox().setChecked(chkSelectAll.isChecked());
		}
	}

	/**
	 * Returns the groups whose checkboxes are ticked now, in render order.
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

	private A createDataLink(InvestmentManager invManager,
			String rejectorName, String rejectDate, String rejectionNote, List<ManagementFeePostingFile> data) throws DraritorException {
		// The link text is the investment manager's full name, and the listener keeps this row's
		// values for the resubmit page.
		final A link = new A(invManager.getFullName());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = 5928364588384090971L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();

				if (eventName.equals(Events.ON_CLICK)) {
					
					// Opens the resubmit page with this row's posting files, passing this window
					// as the one being left.
					navigateTo(ResourceHelper.getUtResource(ZUL_RESUBMIT_PAGE_NAME),
							getArgs(invManager.getFullName(), rejectorName, rejectDate, rejectionNote, data), //data is the  reject list of AVM 
							winUTUpfrontFeePostingFileRejected);
				}

			}
		});

		return link;
	}

	/**
	 * The local list shadows the field; with nothing checked only the error label appears,
	 * otherwise a confirm dialog is opened carrying action=delete.
	 */
	public void onClick$btnDelete(Event e) throws Exception {
		List<ManagementFeePostingFileGroup> groupPostingFiles = getCheckedValue();
		
		if (groupPostingFiles.isEmpty()) {
			errEmptySelected.setVisible(true);
		} else {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put(ACTION, DELETE);

			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The action value is the one put in the map by onClick$btnDelete.
		String action = (String) args.get(ACTION);

		if (action.equals(DELETE)) {
			createDeleteData();
			chkSelectAll.setChecked(false);
		}

		// The grid is reloaded from the AVM engine after the confirmed action.
		refreshGrid();
	}

	private void createDeleteData() 
	{
		try 
		{
			ManagementFeePostingFileEngine postingFileEngine = (ManagementFeePostingFileEngine)ContextHelper.getApplicationContext().getBean("managementFeePostingFileEngine");
			// Selection is read again from the checkboxes at confirm time, not from the earlier
			// button click.
			List<ManagementFeePostingFileGroup> groups = getCheckedValue();
			List<String> products = new ArrayList<>();
			ReturnCode returnCode = null;
			for (ManagementFeePostingFileGroup group : groups) {
				for (ManagementFeePostingFile postingFile : group.getData()) {
					// Each posting file of each checked group is cancelled separately under the
					// upfront fee transaction type and module.
					ReturnCode code = postingFileEngine.cancelManagementFeePostingFile(postingFile,
							TransactionType.CREATE_UPFRONT_FEE_POSTING_FILE,
							Module.UPFRONT_FEE_POSTING_FILE);
					if (returnCode == null || !returnCode.isError()) {
						returnCode = code;
					}
					
					Product product = productEngine.loadProductDetail(postingFile.getProductId());
					// One product name is added per file, so a group with two files of the same
					// product lists that name twice; names are added whether or not the cancel
					// failed.
					products.add(product.getProductName());
				}
			}
			
			// The first failed cancel, if any, decides which dialog appears; otherwise the last return code does.
			if (!returnCode.isError()) 
	        {
	        	// The success message gets the command description, the module name and the
	        	// collected product names.
	        	showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] {TransactionType.getCommandDescription(TransactionType.CREATE_UPFRONT_FEE_POSTING_FILE.getCode()), MODULE_NAME, products}));
	        }
	        else
	        {
	        	// The error text is looked up by the kept return code's code, with the module name
	        	// and product names as parameters.
	        	showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] {MODULE_NAME, products}));
	        }
			
		} catch (DraritorException e1) {
			// A DraritorException from any cancel or product lookup ends the loop, and the remaining
			// files are not processed. The user is sent to the notify page instead.
			Map<String, Object> args = new HashMap<String, Object>();
			// The notify page gets a system error title and the message looked up by the
			// exception's code.
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winUTUpfrontFeePostingFileRejected);
		}
		
	}
}
