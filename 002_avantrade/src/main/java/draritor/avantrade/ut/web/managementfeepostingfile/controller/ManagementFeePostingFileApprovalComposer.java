/*
 * Builds the approval list for the signed-in user. It loads that user's pending approval records
 * for the create-posting-file transaction type and groups them by submitter and formatted submit
 * time. It then deserializes each record into a posting file and splits each group again by
 * investment manager, giving one grid row per group. Each row shows a link with the manager's
 * name, the submitter and the date. Clicking the link opens the detail page with that row's files
 * and display strings. One date format instance is used both for grouping and for rendering, so
 * the displayed date equals the group key.
 */
package draritor.avantrade.ut.web.managementfeepostingfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.ManagementFeeAVMGroup;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFileGroup;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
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
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * winUTManagementFeePostingFileApproval and grid are never assigned in this class, so
 * super.doAfterCompose must fill them before they are used.
 */
public class ManagementFeePostingFileApprovalComposer extends CommonComposer {

	private static final Logger log = LogManager.getLogger(ManagementFeePostingFileApprovalComposer.class);

	private static final long serialVersionUID = 1L;

	private AbstractMainWindowApproval parent;

	/** The winUTManagementFeePostingFileApproval. */
	private Window winUTManagementFeePostingFileApproval;

	/** The grid. */
	private Grid grid;

	private ListModelList modelList;

	private UUID approverId;

	private int trxType;

	private static final String ZUL_APPROVAL_DETAIL_PAGE_NAME = "zul.utManagementFeePostingFileApprovalDetail";

	/**
	 * Resolved once, when the class is initialized, and shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

	/**
	 * Used as part of the grouping key and for the shown date, so both use the same pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	/**
	 * These are the argument keys for the detail page. ARGS_LST_POSTING_FILE has the same value as
	 * the key the confirm composer reads.
	 */
	public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";

	public static final String ARGS_INV_MANAGER = "invManager";

	public static final String ARGS_SUBMITTER_NAME = "submitterName";

	public static final String ARGS_SUBMIT_DATE = "submitDate";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit directly inside an AbstractMainWindowApproval; otherwise this cast
		// throws ClassCastException.
		parent = ((AbstractMainWindowApproval) winUTManagementFeePostingFileApproval.getParent());
		parent.setWinSummary(winUTManagementFeePostingFileApproval);
		grid.setRowRenderer(getRowRenderer());

		// Together, approverId and trxType decide which pending approvals are loaded below.
		approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		trxType = TransactionType.CREATE_MANAGEMENT_FEE_POSTING_FILE.getCode();

		List<AVMApplicationData> resultList = new ArrayList<>();

		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));

		// group pending approvals by submitter and submit time
		List<ManagementFeeAVMGroup> postingFileGroups = resultList.stream()
				.collect(Collectors.groupingBy(
						applicationData -> Arrays.asList(applicationData.getSubmitterId().toString(),
								format.format(applicationData.getActionTime())),
						Collectors.toList()))
				.entrySet().stream().map(entry -> {
					// The key is the list [submitter id string, action time formatted with the
					// shared pattern]. Records whose times format alike fall into one group.
					// Because groupingBy defaults to a HashMap, group order follows map iteration,
					// not time.
					List<String> keys = entry.getKey();
					return new ManagementFeeAVMGroup(keys.get(0), keys.get(1), entry.getValue());
				}).collect(Collectors.toList());

		log.info("postingFileGroups length: " + postingFileGroups.size());

		List<ManagementFeePostingFileGroup> feePostingFileGroups = new ArrayList<>();

		// The cast after deserialization throws ClassCastException if a record holds anything
		// other than a ManagementFeePostingFile.
		for (ManagementFeeAVMGroup postingFile : postingFileGroups) {
			List<ManagementFeePostingFile> postingFiles = new ArrayList<>();
			for (AVMApplicationData data : postingFile.getData()) {

				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				ManagementFeePostingFile mgtFeePostingFile = (ManagementFeePostingFile) serializedData;

				postingFiles.add(mgtFeePostingFile);

			}
			// Second split, by manager. For example, a group whose five files belong to managers
			// A, A, B, C, C yields three rows, holding two, one and two files.
			Map<UUID, List<ManagementFeePostingFile>> groupedByInvManager = postingFiles.stream()
					.collect(Collectors.groupingBy(ManagementFeePostingFile::getInvManagerId));

			log.info("groupByInvManager length: " + groupedByInvManager.size());

			for (Map.Entry<UUID, List<ManagementFeePostingFile>> postFile : groupedByInvManager.entrySet()) {

				// Submitter id and raw action time come from the group's first record. All records
				// in the group share that id and formatted time.
				ManagementFeePostingFileGroup postingFileGroup = new ManagementFeePostingFileGroup(
						postingFile.getData().get(0).getSubmitterId(), postingFile.getData().get(0).getActionTime(),
						postFile.getKey(), postFile.getValue());
				feePostingFileGroups.add(postingFileGroup);
			}
		}

		// Each ManagementFeePostingFileGroup becomes one grid row, drawn by the renderer set
		// earlier.
		modelList = new ListModelList(feePostingFileGroups);
		grid.setModel(modelList);

	}

	/**
	 * Adds three cells per row in this order: manager link, submitter name, submit date.
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1400468251869970694L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (ManagementFeePostingFileGroup) data);
			}

			private void renderRow(Row row, ManagementFeePostingFileGroup data) throws DraritorException {

				// Both beans are looked up by name on every row render, so each row costs one
				// manager load and one user load.
				InvestmentManagerEngine investmentManagerEngine = (InvestmentManagerEngine) ContextHelper
						.getApplicationContext().getBean("invEngine");

				UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");

				InvestmentManager invManager = investmentManagerEngine.loadInvestmentManagerdetail(data.getInvManagerId());

				String submitterName = userEngine.loadUser(data.getSubmitterId()).getUserName();

				// Formatted with the same pattern as the grouping key, so this string equals the
				// key the row was grouped under.
				String submitDate = format.format(data.getActionTime());

				createDataLink(invManager, submitterName, submitDate, data.getData()).setParent(row);

				new Label(submitterName).setParent(row);
				new Label(submitDate).setParent(row);

			}
		};
	}

	/**
	 * The listener captures this row's arguments, so clicking opens the detail page for exactly
	 * that row's file list.
	 */
	private A createDataLink(InvestmentManager invManager, String submitterName, String submitDate,
			List<ManagementFeePostingFile> data) throws DraritorException {
		A link = new A(invManager
				.getFullName());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = -8718639355249690807L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getUtResource(ZUL_APPROVAL_DETAIL_PAGE_NAME), getArgs(invManager, submitterName, submitDate, data),
							winUTManagementFeePostingFileApproval);
				}
			}
		});
		return link;
	}

	/**
	 * The manager is passed by full name only, not by id. The file list is stored as the same list
	 * object the row holds.
	 */
	private Map<String, Object> getArgs(InvestmentManager investmentManager, String submitterName, String submitDate,
			List<ManagementFeePostingFile> data) throws DraritorException {

		Map<String, Object> args = new HashMap<>();
		args.put(ARGS_INV_MANAGER, investmentManager.getFullName());
		args.put(ARGS_LST_POSTING_FILE, data);
		log.info("data length: "+data.size());
		args.put(ARGS_SUBMITTER_NAME, submitterName);
		args.put(ARGS_SUBMIT_DATE, submitDate);
		return args;
	}


}
