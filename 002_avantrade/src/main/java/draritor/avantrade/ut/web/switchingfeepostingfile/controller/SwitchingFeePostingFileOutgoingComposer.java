/*
 * Lists the logged-in user's pending switching-fee posting-file transactions as a grid of summary
 * rows, each of which opens a detail page. doAfterCompose fetches the pending transactions for the
 * current user and the CREATE_SWITCHING_FEE_POSTING_FILE type. It groups them first by formatted
 * submit time and then by investment manager, and binds one ManagementFeePostingFileGroup per pair
 * to the grid. The row renderer and the link listener share the composer's date format, userName
 * and window fields. Clicking a manager link navigates to the detail page with that group's
 * posting files as arguments.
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

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class SwitchingFeePostingFileOutgoingComposer extends CommonComposer {

	private static final Logger log = LogManager.getLogger(SwitchingFeePostingFileOutgoingComposer.class);
	private static final long serialVersionUID = 1L;

	private AbstractMainWindowApproval parent;

	private Window winUTSwitchingFeePostingFileOutgoing;

	private Grid grid;

	private ListModelList modelList;
	
	private UUID userId;
	
	private int trxType;
	
	private String userName;

	public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";
	public static final String ARGS_INV_MANAGER = "invManager";
	public static final String ARGS_SUBMITTER_NAME = "submitterName";
	public static final String ARGS_SUBMIT_DATE = "submitDate";

	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.utSwitchingFeePostingFileOutgoingDetail";

	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private static final UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
	/**
	 * Used both to build the time-grouping keys and to print submit dates, so rows group at
	 * exactly the precision that is displayed.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit inside an AbstractMainWindowApproval, or this cast throws.
		// Registering it as the summary window lets the detail page's Back button return here.
		this.parent = (AbstractMainWindowApproval) this.winUTSwitchingFeePostingFileOutgoing.getParent();
		this.parent.setWinSummary(this.winUTSwitchingFeePostingFileOutgoing);

		this.grid.setRowRenderer(this.getRowRenderer());

		this.userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		// Every row shows this name as the submitter; it is not read from the transaction data.
		this.userName = userEngine.loadUser(userId).getUserName();

		this.trxType = TransactionType.CREATE_SWITCHING_FEE_POSTING_FILE.getCode();

		// group pending transactions by formatted submit time, then by investment manager
		List<AVMApplicationData> resultList = avmEngine.getPendingTransactions(userId, trxType);
		// The key is a one-element list holding the formatted time, so transactions whose times
		// format to the same string (for example two submitted within the same displayed minute)
		// fall into one group. groupingBy guarantees no order, so groups are not sorted by time.
		List<ManagementFeeAVMGroup> postingFileGroups = resultList
				.stream()
				.collect(Collectors.groupingBy(applicationData -> Arrays.asList(format.format(applicationData.getSubmitTime())), Collectors.toList()))
				.entrySet()
				.stream()
				.map(entry -> {
					List<String> keys = entry.getKey();
					return new ManagementFeeAVMGroup(keys.get(0), entry.getValue());
				})
				.collect(Collectors.toList());

		log.info("postingFileGroups length: " + postingFileGroups.size());

		List<ManagementFeePostingFileGroup> feePostingFileGroups = new ArrayList<ManagementFeePostingFileGroup>();
		for(ManagementFeeAVMGroup postingFile : postingFileGroups) {
			List<ManagementFeePostingFile> postingFiles = new ArrayList<>();
			for(AVMApplicationData data : postingFile.getData()) {
				// Each AVM record carries its posting file in serialized form. The cast throws
				// ClassCastException if the payload is not a ManagementFeePostingFile.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				ManagementFeePostingFile mgtFeePostingFile = (ManagementFeePostingFile) serializedData;
				postingFiles.add(mgtFeePostingFile);
			}

			// One time group can hold several managers; for example, three files at the same
			// formatted time from two managers yield two grid rows.
			Map<UUID, List<ManagementFeePostingFile>> groupedByInvManager = postingFiles.stream().collect(Collectors.groupingBy(ManagementFeePostingFile::getInvManagerId));
			log.info("groupByInvManager length: " + groupedByInvManager.size());

			for(Map.Entry<UUID, List<ManagementFeePostingFile>> postFile : groupedByInvManager.entrySet()) {
				// Every manager group in this time group takes the first record's submit time as
				// its action time. Those times already share the same formatted value, so the
				// displayed date is the same.
				ManagementFeePostingFileGroup postingFileGroup = new ManagementFeePostingFileGroup(postingFile.getData().get(0).getSubmitTime(), postFile.getKey(), postFile.getValue());
				feePostingFileGroups.add(postingFileGroup);
			}
		}

		// The grid renders each element through getRowRenderer, so the model must hold only
		// ManagementFeePostingFileGroup objects.
		this.modelList = new ListModelList(feePostingFileGroups);
		this.grid.setModel(modelList);
	}

	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3098607365439897888L;

			@Override
			public void render(Row row, Object data) throws Exception {
				// Forwards to the outer instance so rendering can use its format, userName and
				// window fields.
				SwitchingFeePostingFileOutgoingComposer.this.renderRow(row, (ManagementFeePostingFileGroup)data);
			}
		};
	}

	private void renderRow(Row row, ManagementFeePostingFileGroup data) throws DraritorException {
		log.info("invManagerId: " + data.getInvManagerId());
		log.info("actionTime: " + data.getActionTime());
		// The engine bean and the investment manager are looked up again for every row rendered.
		InvestmentManagerEngine investmentManagerEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");
		InvestmentManager invManager =  investmentManagerEngine.loadInvestmentManagerdetail(data.getInvManagerId());
		String submitDate = format.format(data.getActionTime());

		// Cell order is manager link, submitter name, submit date; it must match the grid's
		// columns.
		this.createDataLink(invManager, this.userName, submitDate, data.getData()).setParent(row);
    new Label(this.userName).setParent(row);
		new Label(submitDate).setParent(row);
	}

	private A createDataLink(InvestmentManager invManager, String submitterName, String submitDate, List<ManagementFeePostingFile> data) throws DraritorException {
		A link = new A(invManager.getFullName());
		// The listener captures the group's arguments at render time, so a click always opens the
		// detail for that row's group.
		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = -699523662940894080L;
			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				// Any other event name reaching this listener is ignored.
				if (eventName.equals("onClick")) {
					SwitchingFeePostingFileOutgoingComposer.this.navigateTo(ResourceHelper.getUtResource(SwitchingFeePostingFileOutgoingComposer.ZUL_OUTGOING_DETAIL_PAGE_NAME),
																SwitchingFeePostingFileOutgoingComposer.this.getArgs(invManager, submitterName, submitDate, data),
																SwitchingFeePostingFileOutgoingComposer.this.winUTSwitchingFeePostingFileOutgoing);
				}
			}
		});
		return link;
	}

	/**
	 * The keys must match what the detail page reads.
	 * SwitchingFeePostingFileOutgoingDetailComposer reads the posting-file list under the same
	 * "lstPostingFile" string.
	 */
	private Map<String, Object> getArgs(InvestmentManager investmentManager, String submitterName, String submitDate, List<ManagementFeePostingFile> data) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put(ARGS_INV_MANAGER, investmentManager.getFullName());
		args.put(ARGS_LST_POSTING_FILE, data);
		args.put(ARGS_SUBMITTER_NAME, submitterName);
		args.put(ARGS_SUBMIT_DATE, submitDate);

		return args;
	}
}
