/*
 * Lists the balance reconciliations waiting for approval by the logged-in user, one grid row per
 * submission batch. doAfterCompose fetches pending AVM records of the
 * CREATE_BALANCE_RECONCILIATION type for this approver and groups them by submitter and formatted
 * action time. The row renderer turns each group into a file-name link plus submitter and date
 * labels. Clicking the link navigates to the approval detail page. The whole group is passed
 * along, so the detail page acts on every record in the batch.
 */
package draritor.avantrade.ut.web.balancereconciliation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.BalanceReconciliationExt;
import draritor.avantrade.ut.model.domain.ManagementFeeAVMGroup;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UTBalanceReconciliationApprovalComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private AbstractMainWindowApproval parent;
	private Window winBalanceReconciliationApproval;
	private Grid grdBalanceReconciliation;
	private SimpleListModel balanceReconciliationModel;
	
	private static final String ZUL_APPROVAL_DETAIL_PAGE_NAME = "zul.utBalanceReconciliationApprovalDetail";
	/**
	 * Resolved once, when the class is initialised, and shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * Used both to display dates and to build the grouping key. Two records from one submitter
	 * whose action times format to the same date-time text therefore land in one group.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
		
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winBalanceReconciliationApproval.getParent();
		// Registers this window as the parent's summary window; the detail page's back button
		// returns to it.
		parent.setWinSummary(winBalanceReconciliationApproval);
		grdBalanceReconciliation.setRowRenderer(getRowRenderer());
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_BALANCE_RECONCILIATION.getCode();
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		List<ManagementFeeAVMGroup> listBalanceReconGroup = getListBalanceReconcileGroup(resultList);
		balanceReconciliationModel = new SimpleListModel(listBalanceReconGroup);
		grdBalanceReconciliation.setModel(balanceReconciliationModel);
	}
	
	/**
	 * Builds the detail page arguments from the first record of a group only. invCount is the
	 * group size, and "AVMData" carries the full list. If the first record does not deserialize to
	 * a BalanceReconciliationExt, the map comes back empty.
	 */
	private Map<String, Object> getArgs(List<AVMApplicationData> data) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		// Requires a non-empty list. Groups produced by groupingBy always hold at least one
		// record.
		Object serializedData = Serialization.deserializedObject(data.get(0).getSerializedData());
		if (serializedData instanceof BalanceReconciliationExt) {
			BalanceReconciliationExt balanceReconciliationExt = (BalanceReconciliationExt) serializedData;
			args.put("balanceReconciliationExt", balanceReconciliationExt);
			args.put("invCount", data.size());
			args.put("fileName", balanceReconciliationExt.getFileName());
			args.put("submitterName", balanceReconciliationExt.getCreatedBy());
			args.put("submitedDate", balanceReconciliationExt.getCreatedDate());
			args.put("AVMData", data);
		}
		return args;
	}
	
	private A createDataLink(BalanceReconciliationExt balanceReconciliation, final String zulName,
			final Map<String, Object> args)
			throws DraritorException {
		// The args map is built when the row is rendered and captured by the listener, so the
		// click uses the group as it was at render time.
		A link = new A(balanceReconciliation.getFileName());
		link.addEventListener(
				"onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -8718639355249690807L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							navigateTo(ResourceHelper.getUtResource(zulName), args,
									winBalanceReconciliationApproval);
						}
					}
			
		});
		return link;
	}
	
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1400468251869970694L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (ManagementFeeAVMGroup) data);
			}

			private void renderRow(Row row, ManagementFeeAVMGroup data) throws DraritorException {
				// Only the first record of the group decides the row's content; the other records
				// in the group are not inspected here.
				Object serializedData = Serialization.deserializedObject(data.getData().get(0).getSerializedData());
				if (serializedData instanceof BalanceReconciliationExt) {
					BalanceReconciliationExt balanceReconciliation = (BalanceReconciliationExt) serializedData;
					createDataLink(balanceReconciliation, ZUL_APPROVAL_DETAIL_PAGE_NAME, getArgs(data.getData())).setParent(row);
					new Label(balanceReconciliation.getCreatedBy()).setParent(row);
					new Label(format.format(balanceReconciliation.getCreatedDate())).setParent(row);
				} else {
					// Detaches the row when the first record is not a balance reconciliation, so
					// that group shows no row.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
	private List<ManagementFeeAVMGroup> getListBalanceReconcileGroup(List<AVMApplicationData> avmData) {
		// The grouping key is the list [submitterId as text, formatted action time]. For example,
		// three records from one submitter sharing one formatted time become one group of size 3.
		// The groups come out of a HashMap's entry set, so the grid order is not fixed.
		List<ManagementFeeAVMGroup> avmBalanceReconcile = avmData.stream().collect(Collectors.groupingBy(applicationData -> 
									Arrays.asList(applicationData.getSubmitterId().toString(), format.format(applicationData.getActionTime())), 
			                   				Collectors.toList()))
	                				.entrySet()
	                				.stream()
	                				.map(entry -> {
	                					List<String> keys = entry.getKey(); 
	                					// keys.get(0) is the submitter id text and keys.get(1) the
	                					// formatted time, in the order the key list was built.
	                					return new ManagementFeeAVMGroup(keys.get(0), keys.get(1), entry.getValue()); 
	                				})
	                				.collect(Collectors.toList());
		return avmBalanceReconcile;
		
	}

}
