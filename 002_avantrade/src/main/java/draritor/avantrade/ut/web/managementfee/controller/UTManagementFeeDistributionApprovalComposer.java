/*
 * Shows the signed-in approver's pending management fee distribution approvals grouped by
 * investment manager, one grid row per manager. doAfterCompose loads the approver, installs the
 * row renderer and builds the model through getListAvmGroup, which deserializes each AVM record
 * into fee details, stamps them with the record's AVM data and groups them by manager id. Each
 * rendered row holds a link with the manager's full name, the submitter name and a date. Clicking
 * the link navigates to the detail page with that group's fee details.
 */
package draritor.avantrade.ut.web.managementfee.controller;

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
import draritor.avantrade.ut.model.domain.ManagementFeeDtl;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
import org.zkoss.zul.ListModel;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTManagementFeeDistributionApprovalComposer extends CommonComposer {

	private static final Logger log = LogManager.getLogger(UTManagementFeeDistributionApprovalComposer.class);
	
	private static final String ZUL_APPROVAL_DETAIL_PAGE_NAME = "zul.utManagementFeeDistributionApprovalProduct";
	private static final String ARGS_LIST_FEE_DTL = "listFeeDtl";
	private static final String ARGS_INV_MANAGER = "invManager";
	private static final String ARGS_SUBMITTER_NAME = "submitterName";
	private static final String ARGS_SUBMIT_DATE = "submitDate";
	
	private AbstractMainWindowApproval parent;
	private Window winUTManagementFeeDistributionApproval;
	private Grid grid;
	/**
	 * User name of the signed-in approver, loaded once in doAfterCompose.
	 */
	private String approverName;
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winUTManagementFeeDistributionApproval.getParent();
        parent.setWinSummary(winUTManagementFeeDistributionApproval);
        
        // Get approver name.
        UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
        this.approverName = userEngine.loadUser(approverId).getUserName();
        
        // Set before the model is assigned so rows are rendered by createGridRowRenderer.
        grid.setRowRenderer(createGridRowRenderer());
        
        ListModel modelList = new ListModelList(getListAvmGroup(approverId));
        grid.setModel(modelList);
	}
	
	private SerializableRowRenderer createGridRowRenderer() {
		
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1L;

			@Override
			public void render(Row row, Object data) throws Exception {
				
				ManagementFeeAVMGroup feeAVMGroup = (ManagementFeeAVMGroup) data;
				List<ManagementFeeDtl> listFeeDtl = feeAVMGroup.getListFeeDtl();
				// The group key is the manager id stored as a string, so it is parsed back to a
				// UUID for the manager lookup.
				UUID invManagerId = UUID.fromString(feeAVMGroup.getKeyGroup());
				// Picks the earliest action time among the group's details, with nulls ordered
				// last; for 10:00, null and 09:00 it yields 09:00. An empty list gives null, which
				// becomes an empty date string.
				Date lastDate = listFeeDtl.stream()
						.map(ManagementFeeDtl::getAvmActionTime)
						.min(Comparator.nullsLast(Comparator.naturalOrder()))
						.orElse(null);
				String submitDate = !Objects.isNull(lastDate) ? dateTimeFormat.format(lastDate) : "";
				// The group's submitter id is the one getListAvmGroup took from its first fee
				// detail.
				String submitterName = getSubmitterName(UUID.fromString(feeAVMGroup.getSubmitterId()));
				
				createInvManagerLink(invManagerId, submitterName, submitDate, listFeeDtl).setParent(row);
				new Label(submitterName).setParent(row);
				new Label(submitDate).setParent(row);
			}
			
		};
	}
	
	private A createInvManagerLink(UUID invManagerId, String submitterName, String submitDate, List<ManagementFeeDtl> listFeeDtl) throws DraritorException {
		
		InvestmentManagerEngine investmentManagerEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");
		InvestmentManager invManager = investmentManagerEngine.loadInvestmentManagerdetail(invManagerId);
		
		A link = new A(invManager.getFullName());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			
			private static final long serialVersionUID = -8718639355249690807L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getUtResource(ZUL_APPROVAL_DETAIL_PAGE_NAME), 
							getArgs(invManager, submitterName, submitDate, listFeeDtl), 
							winUTManagementFeeDistributionApproval);
				}
			}
		});
		
		return link;
	}
	
	private Map<String, Object> getArgs(InvestmentManager invManager, String submitterName, String submitDate, List<ManagementFeeDtl> listFeeDtl) {
		
		Map<String, Object> args = new HashMap<>();
		args.put(ARGS_INV_MANAGER, invManager.getFullName());
		args.put(ARGS_LIST_FEE_DTL, listFeeDtl);
		args.put(ARGS_SUBMITTER_NAME, submitterName);
		args.put(ARGS_SUBMIT_DATE, submitDate);
		
		return args;
	}
	
	private String getSubmitterName(UUID submitterId) {
		
		try {
			UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
			return userEngine.loadUser(submitterId).getUserName();
		} catch(DraritorException e) {
			log.error("Failed to get submitter user name {} : {}", submitterId, e.getMessage(), e);
			return Objects.nonNull(submitterId) ? submitterId.toString() : "";
		}		
	}

	private List<ManagementFeeAVMGroup> getListAvmGroup(UUID approverId) throws DraritorException {
		
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, TransactionType.CREATE_MANAGEMENT_FEE_DISTRIBUTION.getCode());
		
		// Get AVM group by investment manager.
		return resultList.stream().flatMap(avmData -> getValueFromAvmData(avmData).stream())
			.collect(Collectors.groupingBy(ManagementFeeDtl::getInvManagerId, Collectors.toList()))
			.entrySet()
			.stream()
			.map(entry -> {
				ManagementFeeAVMGroup avmGroup = new ManagementFeeAVMGroup(entry.getKey().toString(), new ArrayList<>());
				avmGroup.setListFeeDtl(entry.getValue());
				// Every group from groupingBy holds at least one detail, so the submitter comes
				// from the first detail; other records in the same group with other submitters are
				// not shown.
				avmGroup.setSubmitterId(!entry.getValue().isEmpty() ? 
						entry.getValue().get(0).getAvmSubmitterId().toString() : null);
				return avmGroup;
			})
			.collect(Collectors.toList());
	}

	private List<ManagementFeeDtl> getValueFromAvmData(AVMApplicationData avmData) {
		
		Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
        if (!Objects.isNull(serializedData)) {
        	@SuppressWarnings("unchecked")
        	List<ManagementFeeDtl> listFeeDtl = (ArrayList<ManagementFeeDtl>) serializedData;
        	// Add transaction number, submit / action time and submitter to list of fee detail
        	listFeeDtl.forEach(feeDtl -> {
        		feeDtl.setAvmTrxId(avmData.getAvmTrxId());
        		feeDtl.setAvmSubmitTime(avmData.getSubmitTime());
        		feeDtl.setAvmActionTime(avmData.getActionTime());
        		feeDtl.setAvmSubmitterId(avmData.getSubmitterId());
        	});
        	return listFeeDtl;
        }

        // A record whose serialized data deserializes to null is logged and yields an empty list,
        // so it adds no details to any group.
        log.warn("Load empty avm serialized data : {}", avmData);
		return new ArrayList<>();
	}
	
}
