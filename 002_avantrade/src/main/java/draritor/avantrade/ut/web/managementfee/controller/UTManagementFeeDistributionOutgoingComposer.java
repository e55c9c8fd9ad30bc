/*
 * Lists the current user's pending management-fee distribution transactions from the AVM engine,
 * one grid row per investment manager. doAfterCompose registers this window with the parent
 * approval window, resolves the user name, installs the row renderer and loads the grouped model.
 * getListAvmGroup deserializes each AVM record into fee details, stamps them with the record's
 * transaction data and groups them by manager id. The renderer turns each group into a manager
 * link plus submitter and date labels. Clicking the link opens the product page with that group's
 * details, the submitter name and the date as arguments.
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

public class UTManagementFeeDistributionOutgoingComposer extends CommonComposer {

    private static final Logger log = LogManager.getLogger(UTManagementFeeDistributionOutgoingComposer.class);

    /**
     * ZUL resource key of the page the manager link opens; it is resolved through
     * ResourceHelper.getUtResource rather than used as a path.
     */
    private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.utManagementFeeDistributionOutgoingProduct";
    /**
     * The product page reads listFeeDtl, submitterName and submitDate under these same strings, so
     * changing one side alone breaks the hand-off.
     */
    private static final String ARGS_LIST_FEE_DTL = "listFeeDtl";
    private static final String ARGS_INV_MANAGER = "invManager";
    private static final String ARGS_SUBMITTER_NAME = "submitterName";
    private static final String ARGS_SUBMIT_DATE = "submitDate";

    /**
     * Approval main window hosting this page; it keeps the summary window so the product page's
     * Back button can return here.
     */
    private AbstractMainWindowApproval parent;

    private Window winUTManagementFeeDistributionOutgoing;

    private Grid grid;

    /**
     * Set once in doAfterCompose before the model is assigned, and shown as the submitter on every
     * row.
     */
    private String userName;

    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // The composed window must sit directly inside an AbstractMainWindowApproval, otherwise
        // this cast fails.
        parent = (AbstractMainWindowApproval) winUTManagementFeeDistributionOutgoing.getParent();
        // The product page's Back button navigates to the window registered here.
        parent.setWinSummary(winUTManagementFeeDistributionOutgoing);

        UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

        UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
        this.userName = userEngine.loadUser(userId).getUserName();

        // The renderer is installed before the model is set, so the first rendering already uses
        // it.
        grid.setRowRenderer(createGridRowRenderer());

        ListModel modelList = new ListModelList(getListAvmGroup(userId));
        grid.setModel(modelList);
    }

    private SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public void render(Row row, Object data) throws Exception {
                ManagementFeeAVMGroup feeAVMGroup = (ManagementFeeAVMGroup) data;
                List<ManagementFeeDtl> listFeeDtl = feeAVMGroup.getListFeeDtl();

                // The group key is the manager id's string form from getListAvmGroup, parsed back
                // here to look up the manager.
                UUID invManagerId = UUID.fromString(feeAVMGroup.getKeyGroup());

                // Takes the earliest submit time among the group's details; nullsLast orders
                // missing times after real ones, so a detail without a time does not win over one
                // that has it. Example: 10:05 and 09:30 give 09:30.
                Date lastDate = listFeeDtl.stream().map(ManagementFeeDtl::getAvmSubmitTime)
                        .min(Comparator.nullsLast(Comparator.naturalOrder())).orElse(null);
                // When no date is found, the empty string is shown and also passed on to the
                // product page.
                String submitDate = lastDate != null ? dateTimeFormat.format(lastDate) : "";

                createInvManagerLink(invManagerId, userName, submitDate, listFeeDtl).setParent(row);
                new Label(userName).setParent(row);
                new Label(submitDate).setParent(row);
            }
        };
    }

    private A createInvManagerLink(UUID invManagerId, final String submitterName, final String submitDate,
            List<ManagementFeeDtl> listFeeDtl) throws DraritorException {
        // The engine is fetched on every call, so each rendered row triggers its own manager load.
        InvestmentManagerEngine investmentManagerEngine = (InvestmentManagerEngine) ContextHelper
                .getApplicationContext().getBean("invEngine");
        InvestmentManager invManager = investmentManagerEngine.loadInvestmentManagerdetail(invManagerId);

        A link = new A(invManager.getFullName());
        // The listener captures the loaded manager and this group's detail list, so the product
        // page receives exactly the clicked row's details.
        link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
            private static final long serialVersionUID = -8718639355249690807L;

            @Override
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals(Events.ON_CLICK)) {
                    navigateTo(ResourceHelper.getUtResource(ZUL_OUTGOING_DETAIL_PAGE_NAME),
                            getArgs(invManager, submitterName, submitDate, listFeeDtl),
                            winUTManagementFeeDistributionOutgoing);
                }
            }
        });

        return link;
    }

    private Map<String, Object> getArgs(InvestmentManager invManager, String submitterName, String submitDate,
            List<ManagementFeeDtl> listFeeDtl) {
        Map<String, Object> args = new HashMap<>();
        args.put(ARGS_INV_MANAGER, invManager.getFullName());
        args.put(ARGS_LIST_FEE_DTL, listFeeDtl);
        args.put(ARGS_SUBMITTER_NAME, submitterName);
        args.put(ARGS_SUBMIT_DATE, submitDate);

        return args;
    }

    /**
     * Get List tranaction from AVM Transaction and before further processing
     * execute group tranasction by investment manager id
     * 
     * @param userId
     * @return List data that grouped by investment manager id
     * @throws DraritorException
     */
    private List<ManagementFeeAVMGroup> getListAvmGroup(UUID userId) throws DraritorException {
        // Each pending CREATE_MANAGEMENT_FEE_DISTRIBUTION record for this user holds a serialized
        // list of fee details.
        AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
        List<AVMApplicationData> resultList = avmEngine.getPendingTransactions(userId,
                TransactionType.CREATE_MANAGEMENT_FEE_DISTRIBUTION.getCode());
        // flatMap merges details from all records before grouping, so one manager's details from
        // several records land in a single row; groupingBy rejects a null manager id and collects
        // into a HashMap, so row order is not defined.
        return resultList.stream().flatMap(avmData -> getValueFromAvmData(avmData).stream())
                .collect(Collectors.groupingBy(ManagementFeeDtl::getInvManagerId, Collectors.toList())).entrySet()
                .stream().map(entry -> {
                    // The empty list given here is replaced at once by the grouped details.
                    ManagementFeeAVMGroup avmGroup = new ManagementFeeAVMGroup(entry.getKey().toString(),
                            new ArrayList<>());
                    avmGroup.setListFeeDtl(entry.getValue());
                    return avmGroup;
                }).collect(Collectors.toList());
    }

    private List<ManagementFeeDtl> getValueFromAvmData(AVMApplicationData avmData) {
        // A null result yields an empty list, so that record contributes no rows.
        Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
        if (serializedData != null) {
            // This cast checks only for ArrayList; the element type is not checked here.
            List<ManagementFeeDtl> listFeeDtl = (ArrayList<ManagementFeeDtl>) serializedData;
            // The stamped submit time is what the summary row's date is computed from.
            listFeeDtl.forEach(feeDtl -> {
                feeDtl.setAvmTrxId(avmData.getAvmTrxId());
                feeDtl.setAvmSubmitTime(avmData.getSubmitTime());
                feeDtl.setAvmActionTime(avmData.getActionTime());
            });
            return listFeeDtl;
        } else {
            return new ArrayList<>();
        }

    }
}
