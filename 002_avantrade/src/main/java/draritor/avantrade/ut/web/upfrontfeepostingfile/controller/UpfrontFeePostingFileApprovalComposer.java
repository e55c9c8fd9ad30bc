/*
 * Lists upfront fee posting files awaiting the current user's approval, with one row per
 * submission and investment manager. On compose it registers its window as the summary window of
 * the approval main window and loads this approver's pending AVM records of the create-upfront-fee
 * type. It groups those records by submitter and formatted action time, deserializes each group's
 * posting files, and splits them again by investment manager. Each row resolves the manager and
 * submitter names and shows a manager link, which opens the detail page with that row's files.
 */
package draritor.avantrade.ut.web.upfrontfeepostingfile.controller;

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

public class UpfrontFeePostingFileApprovalComposer extends CommonComposer {

	private static final Logger log = LogManager.getLogger(UpfrontFeePostingFileApprovalComposer.class);
	private static final long serialVersionUID = 1L;

	// windows detail and summary
	private AbstractMainWindowApproval parent;
	private Window winUTUpfrontFeePostingFileApproval;

	// grid result
	private Grid grid;
	private ListModelList modelList;
	private UUID approverId;
	private int trxType;

	private static final String ZUL_APPROVAL_DETAIL_PAGE_NAME = "zul.utUpfrontFeePostingFileApprovalDetail";

	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * A single formatter serves both the grouping key and the submit-date column, so both use the
	 * same date-time pattern. Records whose action times format to the same text are therefore
	 * grouped together.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	/**
	 * These are the public argument keys under which getArgs passes values to the detail page.
	 */
	public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";
	public static final String ARGS_INV_MANAGER = "invManager";

	public static final String ARGS_SUBMITTER_NAME = "submitterName";
	public static final String ARGS_SUBMIT_DATE = "submitDate";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowApproval) winUTUpfrontFeePostingFileApproval.getParent();
		parent.setWinSummary(winUTUpfrontFeePostingFileApproval);

		grid.setRowRenderer(getRowRenderer());

		approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		trxType = TransactionType.CREATE_UPFRONT_FEE_POSTING_FILE.getCode();

		List<AVMApplicationData> resultList = new ArrayList<>();
		List<AVMApplicationData> dataList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		resultList.addAll(dataList);

		// The grouping key is the pair [submitter id, formatted action time]. For example, two
		// records by one submitter at the same formatted time land in one group, while the same
		// submitter at a later formatted time forms another group. Each map entry becomes a group
		// holding its key strings and records, and group order follows map iteration, which
		// groupingBy does not fix.
		List<ManagementFeeAVMGroup> postingFileGroups = resultList.stream()
				.collect(Collectors.groupingBy(
						applicationData -> Arrays.asList(applicationData.getSubmitterId().toString(), format.format(applicationData.getActionTime())),
						Collectors.toList()))
				.entrySet()
				.stream()
				.map(entry -> {
					List<String> keys = entry.getKey();
					return new ManagementFeeAVMGroup(keys.get(0), keys.get(1), entry.getValue());
				})
				.collect(Collectors.toList());

		log.info("postingFileGroups length: " + postingFileGroups.size());

		List<ManagementFeePostingFileGroup> feePostingFileGroups = new ArrayList<>();

		for (ManagementFeeAVMGroup postingFile : postingFileGroups) {
			List<ManagementFeePostingFile> postingFiles = new ArrayList<>();

			for (AVMApplicationData data : postingFile.getData()) {

				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				// Each payload is cast to a posting file; a payload of any other type throws
				// ClassCastException here and compose fails.
				ManagementFeePostingFile mgtFeePostingFile = (ManagementFeePostingFile) serializedData;
				postingFiles.add(mgtFeePostingFile);

			}

			// Splits one submission by investment manager id. groupingBy throws
			// NullPointerException if any file yields a null manager id.
			Map<UUID, List<ManagementFeePostingFile>> groupedByInvManager = postingFiles.stream()
					.collect(Collectors.groupingBy(ManagementFeePostingFile::getInvManagerId));
			
			log.info("groupByInvManager length: " + groupedByInvManager.size());
			
			for (Map.Entry<UUID, List<ManagementFeePostingFile>> postFile : groupedByInvManager.entrySet()) {
				// Submitter and action time come from the first AVM record of the outer group.
				// Groups built by groupingBy are never empty, so get(0) always exists. For
				// example, a submission of five files across two managers yields two rows with the
				// same submitter and time.
				ManagementFeePostingFileGroup postingFileGroup = new ManagementFeePostingFileGroup(postingFile.getData().get(0).getSubmitterId(),
						postingFile.getData().get(0).getActionTime(),	postFile.getKey(), postFile.getValue());

				feePostingFileGroups.add(postingFileGroup);
			}


		}
		
		// The model holds one entry for each submission and manager pair, and each entry renders
		// as one grid row.
		modelList = new ListModelList(feePostingFileGroups);
		grid.setModel(modelList);
	}

	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7095780975446639093L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (ManagementFeePostingFileGroup) data);
			}

			// For every rendered row it looks up both engine beans and loads the manager and the
			// submitter user. It then adds three cells in this order: manager link, submitter
			// name, formatted submit date.
			private void renderRow(Row row, ManagementFeePostingFileGroup data) throws DraritorException {
				InvestmentManagerEngine investmentManagerEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext()
						.getBean("invEngine");
				UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
				InvestmentManager invManager = investmentManagerEngine.loadInvestmentManagerdetail(data.getInvManagerId());

				String submitterName = userEngine.loadUser(data.getSubmitterId()).getUserName();
				String submitDate = format.format(data.getActionTime());
				createDataLink(invManager, submitterName, submitDate,
						data.getData()).setParent(row);
				new Label(submitterName).setParent(row);
				new Label(submitDate).setParent(row);
			}
		};
	}

	/**
	 * Builds a link labelled with the manager's full name. Its listener captures the manager, the
	 * names and the file list, so a click navigates from the summary window to the detail page
	 * with them.
	 */
	private A createDataLink(InvestmentManager invManager, String submitterName, String submitDate,
			List<ManagementFeePostingFile> data) throws DraritorException {

		A link = new A(invManager.getFullName());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = 2340422829813248869L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getUtResource(ZUL_APPROVAL_DETAIL_PAGE_NAME),
							getArgs(invManager, submitterName, submitDate, data),
							winUTUpfrontFeePostingFileApproval);
				}
			}
		});
		return link;
	}

	/**
	 * Packs the manager's full name, that row's posting files, the submitter name and the
	 * formatted submit date under the public ARGS_ keys.
	 */
	private Map<String, Object> getArgs(InvestmentManager investmentManager, String submitterName,
			String submitDate, List<ManagementFeePostingFile> data) throws DraritorException {
		Map<String, Object> args = new HashMap<>();
		args.put(ARGS_INV_MANAGER, investmentManager.getFullName());
		args.put(ARGS_LST_POSTING_FILE, data);
		log.info("data length: " + data.size());
		args.put(ARGS_SUBMITTER_NAME, submitterName);
		args.put(ARGS_SUBMIT_DATE, submitDate);
		return args;
	}
}
