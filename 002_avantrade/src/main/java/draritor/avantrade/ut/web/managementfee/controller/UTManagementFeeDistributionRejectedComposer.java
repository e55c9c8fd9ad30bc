/*
 * Lists the current user's rejected management fee distribution requests, one grid row per
 * investment manager, and opens a product-level detail page when a manager link is clicked.
 * doAfterCompose registers the window with its parent, resolves the user name, installs the row
 * renderer and loads the model. getListAvmGroup fetches rejected approval records, and
 * getValueFromAvmData turns each record into fee details stamped with that record's metadata. The
 * details are then grouped by investment manager id. The renderer draws each group, and getArgs
 * packs the group's details for the detail page, whose composer reads the same argument keys.
 */
package draritor.avantrade.ut.web.managementfee.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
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

/**
 * This is composer class for UT Management fee for zul
 * utManagementFeeDistributionRejected in rejected list menu.
 */
public class UTManagementFeeDistributionRejectedComposer extends CommonComposer {

    private static final Logger log = LogManager.getLogger(UTManagementFeeDistributionRejectedComposer.class);

    /**
     * Resource key, resolved through ResourceHelper.getUtResource, for the detail page opened from
     * each manager link.
     */
    private static final String ZUL_REJECTED_DETAIL_PAGE_NAME = "zul.utManagementFeeDistributionRejectedProduct";

    /**
     * These argument keys are shared with the detail page's composer, which reads arg under the
     * same names; renaming one side alone leaves that value null there.
     */
    private static final String ARGS_LIST_FEE_DTL = "listFeeDtl";
    private static final String ARGS_INV_MANAGER = "invManager";
    private static final String ARGS_SUBMITTER_NAME = "submitterName";
    private static final String ARGS_SUBMIT_DATE = "submitDate";

    /**
     * Parent window
     */

    private AbstractMainWindowRejected parent;

    /**
     * Main rejected window
     */
    private Window winUTManagementFeeDistributionRejected;
    private Grid grid;

    private String userName;

    /**
     * Formats the submit date of every rendered row, using the pattern FormatterUtil gives when
     * this composer is built.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

    @Override
    public void doAfterCompose(Component comp) throws Exception {

        super.doAfterCompose(comp);

        // Register the parent window
        parent = (AbstractMainWindowRejected) winUTManagementFeeDistributionRejected.getParent();
        // The parent keeps this window so that a page returning through getWinRejectedList, as the
        // product page's back button does, comes back here.
        parent.setWinRejectedList(winUTManagementFeeDistributionRejected);

        UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
        // Resolved once here; the renderer shows this name as the submitter on every row and
        // passes it on to the detail page.
        userName = userEngine.loadUser(userId).getUserName();

        grid.setRowRenderer(createGridRowRenderer());
        // Each list element is a ManagementFeeAVMGroup, the type the renderer casts each row's
        // data to.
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
                // The group key is the investment manager id as a string, so parsing it back gives
                // the id used to load the manager.
                UUID invManagerId = UUID.fromString(feeAVMGroup.getKeyGroup());

                // Takes the earliest submit time in the group. Nulls sort last, so they count only
                // when every time is null. Example: 09:30, 10:00 and null give 09:30, while all
                // null gives null and an empty date cell.
                Date lastDate = listFeeDtl.stream().map(ManagementFeeDtl::getAvmSubmitTime)
                    .min(Comparator.nullsLast(Comparator.naturalOrder())).orElse(null);

                String submitDate = (lastDate != null) ? dateTimeFormat.format(lastDate) : "";

                // Investment Manager Link
                createInvManagerLink(invManagerId, userName, submitDate, listFeeDtl).setParent(row);

                // Submitter name
                new Label(userName).setParent(row);

                // Submit date
                new Label(submitDate).setParent(row);
            }
        };
    }

    private A createInvManagerLink(UUID invManagerId, String submitterName, String submitDate,
            List<ManagementFeeDtl> listFeeDtl) throws DraritorException {

        // Runs once per rendered row, so each row loads its own manager through the engine.
        InvestmentManagerEngine investmentManagerEngine =
            (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");
        InvestmentManager invManager = investmentManagerEngine.loadInvestmentManagerdetail(invManagerId);

        A link = new A(invManager.getFullName());
        link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

            private static final long serialVersionUID = -8718639355249690807L;

            @Override
            public void onEvent(Event arg0) throws Exception {

                String eventName = arg0.getName();
                if (eventName.equals(Events.ON_CLICK)) {
                    // The detail page receives this group's details and the manager's full name,
                    // not the manager id.
                    navigateTo(ResourceHelper.getUtResource(ZUL_REJECTED_DETAIL_PAGE_NAME),
                        getArgs(invManager, submitterName, submitDate, listFeeDtl), winUTManagementFeeDistributionRejected);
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

    private List<ManagementFeeAVMGroup> getListAvmGroup(UUID userId) throws DraritorException {

        AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
        // Only rejected transactions of the create-distribution type for this user id are fetched.
        List<AVMApplicationData> resultList =
            avmEngine.getRejectedTransactions(userId, TransactionType.CREATE_MANAGEMENT_FEE_DISTRIBUTION.getCode());
        // A rejected record may hold several details, and flatMap joins them into one stream
        // before grouping. groupingBy throws NullPointerException on a null key, so each detail
        // needs an investment manager id. The grouping map is a HashMap, so row order follows its
        // iteration, not the order of the records.
        return resultList.stream().flatMap(avmData -> getValueFromAvmData(avmData).stream())
            .collect(Collectors.groupingBy(ManagementFeeDtl::getInvManagerId, Collectors.toList())).entrySet().stream()
            .map(entry -> {
                ManagementFeeAVMGroup avmGroup = new ManagementFeeAVMGroup(entry.getKey().toString(), new ArrayList<>());
                avmGroup.setListFeeDtl(entry.getValue());
                // The submitter id comes from the first detail only; groupingBy never yields empty
                // groups, so this stream never takes the null branch.
                avmGroup.setSubmitterId(
                    !entry.getValue().isEmpty() ? entry.getValue().get(0).getAvmSubmitterId().toString() : null);
                return avmGroup;
            }).collect(Collectors.toList());
    }

    private List<ManagementFeeDtl> getValueFromAvmData(AVMApplicationData avmData) {

        // A null result gives an empty list, which flatMap simply skips.
        Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
        if (serializedData != null) {
            @SuppressWarnings("unchecked")
            List<ManagementFeeDtl> listFeeDtl = (ArrayList<ManagementFeeDtl>) serializedData;
            // Each detail gets a copy of the record's transaction id, times, submitter and
            // remarks. The renderer reads the submit time, and the detail page groups by the
            // transaction id.
            listFeeDtl.forEach(feeDtl -> {
                feeDtl.setAvmTrxId(avmData.getAvmTrxId());
                feeDtl.setAvmSubmitTime(avmData.getSubmitTime());
                feeDtl.setAvmActionTime(avmData.getActionTime());
                feeDtl.setAvmSubmitterId(avmData.getSubmitterId());
                feeDtl.setAvmRemarks(avmData.getRemarks());
            });
            return listFeeDtl;
        }
        return new ArrayList<>();
    }
}
