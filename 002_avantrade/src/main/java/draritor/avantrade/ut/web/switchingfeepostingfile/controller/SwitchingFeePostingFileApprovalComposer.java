/*
 * Builds the summary grid of switching-fee posting files waiting for the signed-in user's
 * approval. On compose it fetches that approver's pending application data for the
 * create-switching-fee transaction type and groups it by submitter and formatted action time. It
 * then deserializes each item into a posting file and regroups each batch by investment manager,
 * so one grid row is one submitter, time and manager bundle. Each row's manager link opens the
 * detail page, passing the bundle's posting files and display strings as arguments. The window is
 * registered as the parent's summary window, which the detail composer's Back handler reads.
 */
package draritor.avantrade.ut.web.switchingfeepostingfile.controller;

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

public class SwitchingFeePostingFileApprovalComposer extends CommonComposer {

	private static final Logger log = LogManager.getLogger(SwitchingFeePostingFileApprovalComposer.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Main approval window containing this page, cast from the window's parent in doAfterCompose.
	 */
	private AbstractMainWindowApproval parent;
	private Window winUTSwitchingFeePostingFileApproval;
	private Grid grid;
	private ListModelList modelList;

	private UUID approverId;
	private int trxType;

	private static final String ZUL_APPROVAL_DETAIL_PAGE_NAME = "zul.utSwitchingFeePostingFileApprovalDetail";

	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

	/**
	 * Used for both the grouping key and the displayed submit date, so grouping is only as fine as
	 * the format: two actions whose times format to the same string fall into one batch.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	/**
	 * Argument keys for the detail page; their strings match the detail composer's ARGS_
	 * constants, so "invManager" here is read there as the manager name.
	 */
	public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";
	public static final String ARGS_INV_MANAGER = "invManager";
	public static final String ARGS_SUBMITTER_NAME = "submitterName";
	public static final String ARGS_SUBMIT_DATE = "submitDate";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast throws ClassCastException unless the enclosing component is an
		// AbstractMainWindowApproval.
		parent = (AbstractMainWindowApproval) winUTSwitchingFeePostingFileApproval.getParent();
		parent.setWinSummary(winUTSwitchingFeePostingFileApproval);

		// Renderer is set before the model is attached, so rows are drawn with it.
		grid.setRowRenderer(getRowRenderer());

		approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		trxType = TransactionType.CREATE_SWITCHING_FEE_POSTING_FILE.getCode();

		List<AVMApplicationData> resultList = new ArrayList<AVMApplicationData>();
		// Copied into a fresh ArrayList so the stream below works on a local list.
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));

		// The key is a two-element list of submitter id text and formatted time; lists compare by
		// content, so equal pairs share a batch. Example: submitter U at times formatting to "A",
		// "A" and "B" yields two batches of sizes 2 and 1. groupingBy uses a HashMap, so batch
		// order is not defined.
		List<ManagementFeeAVMGroup> postingFileGroups = resultList.stream()
				.collect(Collectors.groupingBy(
						applicationData -> Arrays.asList(applicationData.getSubmitterId().toString(),
								format.format(applicationData.getActionTime())),
						Collectors.toList()))
				.entrySet().stream().map(entry -> {
					List<String> keys = entry.getKey();
					return new ManagementFeeAVMGroup(keys.get(0), keys.get(1), entry.getValue());
				}).collect(Collectors.toList());

		log.info("postingFileGroups length: " + postingFileGroups.size());

		List<ManagementFeePostingFileGroup> feePostingFileGroups = new ArrayList<>();

		for (ManagementFeeAVMGroup postingFile : postingFileGroups) {

			List<ManagementFeePostingFile> postingFiles = new ArrayList<>();
			for (AVMApplicationData data : postingFile.getData()) {
				// Each payload must deserialize to a ManagementFeePostingFile, or the cast below
				// throws ClassCastException.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());

				ManagementFeePostingFile mgtFeePostingFile = (ManagementFeePostingFile) serializedData;
				postingFiles.add(mgtFeePostingFile);

			}

			// Splits one batch by investment manager; groupingBy throws NullPointerException for a
			// file whose manager id is null.
			Map<UUID, List<ManagementFeePostingFile>> groupedByInvManager = postingFiles.stream()
					.collect(Collectors.groupingBy(ManagementFeePostingFile::getInvManagerId));

			log.info("groupByInvManager length: " + groupedByInvManager.size());

			for (Map.Entry<UUID, List<ManagementFeePostingFile>> postFile : groupedByInvManager.entrySet()) {
				// Submitter and action time come from the batch's first item. All items share the
				// submitter and formatted time, but their raw times may differ within the format's
				// precision.
				ManagementFeePostingFileGroup postingFileGroup = new ManagementFeePostingFileGroup(
						postingFile.getData().get(0).getSubmitterId(),
						postingFile.getData().get(0).getActionTime(),
						postFile.getKey(),
						postFile.getValue());

				feePostingFileGroups.add(postingFileGroup);
			}

		}
		// An empty pending list gives an empty grid.
		modelList = new ListModelList(feePostingFileGroups);
		grid.setModel(modelList);

	}

	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -4976316580650936892L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (ManagementFeePostingFileGroup) data);
			}

			private void renderRow(Row row, ManagementFeePostingFileGroup data) throws DraritorException {

				// The manager and user engines are fetched by bean name, and both loads run once
				// for every rendered row.
				InvestmentManagerEngine investmentManagerEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext()
						.getBean("invEngine");
				UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
				InvestmentManager invManager = investmentManagerEngine
						.loadInvestmentManagerdetail(data.getInvManagerId());

				String submitterName = userEngine.loadUser(data.getSubmitterId()).getUserName();
				String submitDate = format.format(data.getActionTime());
				// Cells are added in order: manager link, submitter name, submit date.
				createDataLink(invManager, submitterName, submitDate, data.getData()).setParent(row);
				new Label(submitterName).setParent(row);
				new Label(submitDate).setParent(row);
			}
		};
	}

	/**
	 * Link text is the manager's full name. The listener captures the strings and the file list,
	 * so a click uses the values of the moment the row was rendered.
	 */
	private A createDataLink(InvestmentManager invManager, String submitterName, String submitDate,
			List<ManagementFeePostingFile> data) throws DraritorException {
		A link = new A(invManager.getFullName());

		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = -9131246550459775861L;

			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				// Guards on the event name so only a click triggers navigation.
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getUtResource(ZUL_APPROVAL_DETAIL_PAGE_NAME),
							getArgs(invManager, submitterName, submitDate, data), winUTSwitchingFeePostingFileApproval);
				}
			}
		});
		return link;
	}

	/**
	 * Puts the manager's full name, not the InvestmentManager object, under the manager key.
	 */
	private Map<String, Object> getArgs(InvestmentManager investmentManager, String submitterName, String submitDate,
			List<ManagementFeePostingFile> data) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put(ARGS_INV_MANAGER, investmentManager.getFullName());
		args.put(ARGS_LST_POSTING_FILE, data);
		log.info("data length: " + data.size());
		args.put(ARGS_SUBMITTER_NAME, submitterName);
		args.put(ARGS_SUBMIT_DATE, submitDate);
		return args;
	}

}
