/*
 * Shows the rejected fee distribution details for one investment manager, one row per rejected
 * approval transaction, and lets the user cancel selected transactions. The details arrive in arg
 * from the rejected list page, and getListAvmGroup regroups them by transaction id for the grid
 * model. The renderer adds a checkbox to each row and records it with its group in
 * checkListAllData, which select-all, getCheckedValue and the cancel flow all share. Cancelling
 * goes through onClick$btnCancel, then a confirmation dialog, then confirmDialogDoYes, which calls
 * the fee engine and ends on the notification page.
 */
package draritor.avantrade.ut.web.managementfee.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.ut.model.constant.ManagementFeeType;
import draritor.avantrade.ut.model.domain.ManagementFeeAVMGroup;
import draritor.avantrade.ut.model.domain.ManagementFeeDtl;
import draritor.avantrade.ut.model.engine.ManagementFeeEngine;
import draritor.avantrade.ut.web.util.CheckBoxValueWrapper;
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.model.domain.Credential;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * This is composer class for zul utManagementFeeDistributionRejectedProduct in the rejected list menu.
 *
 */
public class UTManagementFeeDistributionRejectedProductComposer extends CommonComposer {

    private static final Logger log = LogManager.getLogger(UTManagementFeeDistributionRejectedProductComposer.class);

    /**
     * Resource key for the resubmit page that createProductLink opens.
     */
    private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.utManagementFeeDistributionResubmit";
    private static final String ARGS_INV_MANAGER = "invManager";
    private static final String ARGS_LIST_FEE_DTL = "listFeeDtl";
    private static final String ARGS_SUBMITTER_NAME = "submitterName";
    private static final String ARGS_SUBMIT_DATE = "submitDate";
    /**
     * Argument keys for the fee column headings; getArgs fills them with labels chosen by fee
     * type.
     */
    private static final String ARGS_COL_FEE_AVT = "colFeeAvtLabel";
    private static final String ARGS_COL_FEE_MI = "colFeeMILabel";
    private static final String ARGS_COL_FEE_EXECUTED = "colFeeExecutedLabel";
    /**
     * Key under which the notification page receives the success or failure message.
     */
    private static final String ARGS_NOTIFICATION = "Notification";
    /** Action argument key */
    private static final String ARGS_ACTION = "ACTION";
    /**
     * Stored under ARGS_ACTION to mark a confirmation as a cancel request; confirmDialogDoYes
     * calls the engine only for this value.
     */
    private static final String ARGS_CANCEL = "CANCEL";
    private static final String MSG_CANCEL_NOTIFICATION = "lbl.ut.managementfee.distribution.cancel.notification";
    private static final String MSG_CANCEL_SUCCESS = "msg.ut.managementfee.distribution.cancel.success";
    private static final String MSG_CANCEL_FAILED = "msg.ut.managementfee.distribution.cancel.failed";

    private AbstractMainWindowRejected parent;
    private Window winUTManagementFeeDistributionRejectedProduct;
    private Grid grid;
    private Checkbox chkSelectAll;
    private Label errEmptySelectedCancel;

    /**
     * Holds one entry per rendered row, pairing its checkbox with its transaction group. The
     * renderer fills it, and select-all and getCheckedValue read it.
     */
    private List<CheckBoxValueWrapper<ManagementFeeAVMGroup>> checkListAllData = new ArrayList<>();

    @Override
    public void doAfterCompose(Component comp) throws Exception {

        super.doAfterCompose(comp);

        parent = (AbstractMainWindowRejected) winUTManagementFeeDistributionRejectedProduct.getParent();
        // Registered as the parent's resubmit window, while the back button returns to the
        // parent's rejected list window.
        parent.setWinResubmit(winUTManagementFeeDistributionRejectedProduct);

        grid.setRowRenderer(createGridRowRenderer());

        @SuppressWarnings("unchecked")
        ListModelList lstModel = new ListModelList(getListAvmGroup());
        grid.setModel(lstModel);
    }

    protected SerializableRowRenderer createGridRowRenderer() {

        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 3543102066774887215L;

            @Override
            public void render(Row row, Object data) throws Exception {

                ManagementFeeAVMGroup feeAVMGroup = (ManagementFeeAVMGroup) data;

                // Investment Manager Column
                String invManagerName = (arg.get(ARGS_INV_MANAGER) != null) ? String.valueOf(arg.get(ARGS_INV_MANAGER))
                    : "";

                Checkbox checkbox = new Checkbox();
                checkbox.setParent(row);
                // Unchecking any row clears select-all so it does not stay checked while a row is
                // off; checking a row never sets it.
                checkbox.addEventListener(Events.ON_CHECK, (SerializableEventListener & Serializable) event -> {
                    final Checkbox cb = (Checkbox) event.getTarget();
                    if (!cb.isChecked()) {
                        chkSelectAll.setChecked(false);
                    }
                });

                // Recorded at render time, because getCheckedValue finds selections only through
                // this list.
                checkListAllData.add(new CheckBoxValueWrapper<>(checkbox, feeAVMGroup));

                new Label(invManagerName).setParent(row);

                // Product Column
                ManagementFeeDtl feeDtl = null;
                // The first detail stands for the whole transaction in the product, remarks,
                // submitter and action time cells. With no details, the row has only the checkbox
                // and name cells.
                if (feeAVMGroup.getListFeeDtl() != null && !feeAVMGroup.getListFeeDtl().isEmpty()) {
                    feeDtl = feeAVMGroup.getListFeeDtl().get(0);
                }

                if (feeDtl != null) {
                    new Label(feeDtl.getProductName()).setParent(row);
                    final String remarks = (feeDtl.getAvmRemarks() != null) ? feeDtl.getAvmRemarks() : "";
                    new Label(remarks).setParent(row);
                    // The credential is looked up by the submitter id stamped on the detail, and a
                    // missing credential shows an empty name.
                    Credential rejectCredential = getCredentialManager().getCredential(feeDtl.getAvmSubmitterId());
                    new Label(rejectCredential != null ? rejectCredential.getCredentialName() : "").setParent(row);
                    // Formats the action time with the shared date-time pattern; a null time gives
                    // an empty cell.
                    new Label(feeDtl.getAvmActionTime() != null
                        ? new SimpleDateFormat(FormatterUtil.getDateTimeFormat()).format(feeDtl.getAvmActionTime()) : "")
                            .setParent(row);
                }
            }
        };
    }

    /**
     * Builds a link that opens the resubmit page with the given details, plus the submitter name
     * and date read from the page arguments; missing ones are passed as null.
     */
    private A createProductLink(String productName, List<ManagementFeeDtl> listFeeDtl) throws DraritorException {

        String submitterName =
            (arg.get(ARGS_SUBMITTER_NAME) != null) ? String.valueOf(arg.get(ARGS_SUBMITTER_NAME)) : null;
        String submitDate = (arg.get(ARGS_SUBMIT_DATE) != null) ? String.valueOf(arg.get(ARGS_SUBMIT_DATE)) : null;
        A link = new A(productName);
        link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

            private static final long serialVersionUID = -8718639355249690807L;

            @Override
            public void onEvent(Event arg0) throws Exception {

                String eventName = arg0.getName();
                if (eventName.equals(Events.ON_CLICK)) {
                    navigateTo(ResourceHelper.getUtResource(ZUL_RESUBMIT_PAGE_NAME),
                        getArgs(submitterName, submitDate, listFeeDtl), winUTManagementFeeDistributionRejectedProduct);
                }
            }
        });

        return link;
    }

    @SuppressWarnings("unchecked")
    private List<ManagementFeeAVMGroup> getListAvmGroup() {

        // arg must hold the detail list under listFeeDtl; a missing list throws
        // NullPointerException at stream().
        List<ManagementFeeDtl> listFeeDtl = (List<ManagementFeeDtl>) arg.get(ARGS_LIST_FEE_DTL);
        // Groups by the transaction id stamped on each detail, so each row is one rejected
        // transaction. Example: details with ids T1, T1, T2 give two groups, of two and one.
        // groupingBy rejects a null id, and the HashMap result leaves row order unspecified.
        return listFeeDtl.stream().collect(Collectors.groupingBy(ManagementFeeDtl::getAvmTrxId, Collectors.toList()))
            .entrySet().stream().map(entry -> {
                // Only the details are set here; the submitter id is not set, unlike the list
                // page's groups.
                ManagementFeeAVMGroup avmGroup = new ManagementFeeAVMGroup(entry.getKey().toString(), new ArrayList<>());
                avmGroup.setListFeeDtl(entry.getValue());
                return avmGroup;
            }).collect(Collectors.toList());
    }

    /**
     * Builds the resubmit page arguments. Column labels follow the fee type of the first detail,
     * and a null or empty list adds no labels.
     */
    private Map<String, Object> getArgs(String submitterName, String submitDate, List<ManagementFeeDtl> listFeeDtl) {

        Map<String, Object> args = new HashMap<>();
        args.put(ARGS_LIST_FEE_DTL, listFeeDtl);
        args.put(ARGS_SUBMITTER_NAME, submitterName);
        args.put(ARGS_SUBMIT_DATE, submitDate);

        if (listFeeDtl != null && !listFeeDtl.isEmpty()) {

            // Only the first detail's fee type is checked, and it applies to all details. Example:
            // a first detail with the upfront code selects the three upfront labels.
            short feeType = listFeeDtl.get(0).getFeeType();

            if (ManagementFeeType.UPFRONT_FEE.getCode() == feeType) {
                args.put(ARGS_COL_FEE_AVT, CommonFns.getLabel("lbl.ut.managementfee.upfrontfeeavt"));
                args.put(ARGS_COL_FEE_MI, CommonFns.getLabel("lbl.ut.managementfee.upfrontfeemi"));
                args.put(ARGS_COL_FEE_EXECUTED, CommonFns.getLabel("lbl.ut.managementfee.executeupfrontfee"));
            } else if (ManagementFeeType.SWITCHING_FEE.getCode() == feeType) {
                args.put(ARGS_COL_FEE_AVT, CommonFns.getLabel("lbl.ut.managementfee.switchingfeeavt"));
                args.put(ARGS_COL_FEE_MI, CommonFns.getLabel("lbl.ut.managementfee.switchingfeemi"));
                args.put(ARGS_COL_FEE_EXECUTED, CommonFns.getLabel("lbl.ut.managementfee.executeswitchingfee"));
            } else {
                args.put(ARGS_COL_FEE_AVT, CommonFns.getLabel("lbl.ut.managementfee.managementfeeavt"));
                args.put(ARGS_COL_FEE_MI, CommonFns.getLabel("lbl.ut.managementfee.managementfeemi"));
                args.put(ARGS_COL_FEE_EXECUTED, CommonFns.getLabel("lbl.ut.managementfee.executemanagementfee"));
            }
        }
        return args;
    }

    /**
     * Reads checkbox state at call time, so the result reflects the rows checked at that moment.
     */
    private ArrayList<ManagementFeeAVMGroup> getCheckedValue() {

        return checkListAllData.stream().filter(chkWrapper -> chkWrapper.getCheckbox().isChecked())
            .map(CheckBoxValueWrapper::getValue).collect(Collectors.toCollection(ArrayList::new));
    }

    public void onCheck$chkSelectAll(Event e) {
        for (CheckBoxValueWrapper<ManagementFeeAVMGroup> chkWrapper : checkListAllData) {
            // Copies the select-all state to every recorded row checkbox, checking or clearing
            // them all.
            chkWrapper.getCheckbox().setChecked(chkSelectAll.isChecked());
        }
    }

    public void onClick$btnBack() {
        // Returns to the window the parent keeps as its rejected list, passing this window as the
        // one being left.
        backTo(parent.getWinRejectedList(), winUTManagementFeeDistributionRejectedProduct);
    }

    /**
     * On click btnCancel.
     */
    public void onClick$btnCancel() {

        // Hidden first so that an earlier empty-selection error disappears once a row is chosen.
        errEmptySelectedCancel.setVisible(false);
        List<ManagementFeeAVMGroup> selectedList = getCheckedValue();

        // Validate empty list
        if (selectedList.isEmpty()) {
            errEmptySelectedCancel.setVisible(true);
        } else {
            Map<String, Object> map = new HashMap<>();
            // The action tag comes back in args to confirmDialogDoYes, which dispatches on it.
            map.put(ARGS_ACTION, ARGS_CANCEL);
            showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
        }
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
        Map<String, Object> params = new HashMap<>();
        // The notification page receives the parent's create page as its zul, along with a title
        // and a message.
        params.put("zul", parent.getCreateZul());
        params.put("title", CommonFns.getLabel(MSG_CANCEL_NOTIFICATION));

        final String action = (String) args.get(ARGS_ACTION);

        if (ARGS_CANCEL.equals(action)) {
            try {
                // The selection is read again here rather than carried over from
                // onClick$btnCancel, so it uses the boxes checked when the user confirms.
                ReturnCode result = getEngine().cancelDistributionFee(getCheckedValue());
                params.put(ARGS_NOTIFICATION,
                    CommonFns.getLabel((result.isError()) ? MSG_CANCEL_FAILED : MSG_CANCEL_SUCCESS));
            } catch (Exception ex) {
                log.error("Failed to cancel distribution fee : {}", ex.getMessage(), ex);
                // String.valueOf turns a null exception message into the text null, so the
                // concatenation still works.
                params.put(ARGS_NOTIFICATION,
                    CommonFns.getLabel(MSG_CANCEL_FAILED).concat(" : ").concat(String.valueOf(ex.getMessage())));
            }
        }

        // Reached after success, failure or exception alike, and also for an action other than
        // cancel, which then carries no notification message.
        navigateTo(ResourceHelper.getUtResource("zul.Notify"), params,
            winUTManagementFeeDistributionRejectedProduct);

    }

    /**
     * Formats with the default locale's number format, which groups digits and keeps at most three
     * fraction digits. For example, 1234.56789 gives 1,234.568 in an English locale, and null
     * gives an empty string.
     */
    private String getBigDecimalAsString(BigDecimal value) {

        if (value != null) {
            NumberFormat numberFormat = NumberFormat.getInstance();
            return numberFormat.format(value);
        }
        return "";
    }

    private CredentialManager getCredentialManager() {

        // Looked up by bean name on each call.
        return (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
    }
    
    private ManagementFeeEngine getEngine() {
        return (ManagementFeeEngine) ContextHelper.getApplicationContext().getBean("ManagementFeeEngine");
    }

}
