/*
 * Shows one investment manager's pending fee details grouped by product, one row per product with
 * its total distributed fee. It reads listFeeDtl, submitterName and submitDate from the arguments
 * set by the summary page and registers itself as the parent's detail window. Each group renders
 * as a product link plus a total. Clicking a link opens the detail page with that product's
 * details and column header labels chosen by fee type, and Back returns to the summary window.
 */
package draritor.avantrade.ut.web.managementfee.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.ut.model.constant.ManagementFeeType;
import draritor.avantrade.ut.model.domain.ManagementFeeAVMGroup;
import draritor.avantrade.ut.model.domain.ManagementFeeDtl;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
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

public class UTManagementFeeDistributionOutgoingProductComposer extends CommonComposer {

    private static final Logger log = LogManager.getLogger(UTManagementFeeDistributionOutgoingProductComposer.class);

    /**
     * Resource key of the detail page that the product link opens.
     */
    private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.utManagementFeeDistributionOutgoingDetail";
    private static final String ARGS_LIST_FEE_DTL = "listFeeDtl";
    private static final String ARGS_SUBMITTER_NAME = "submitterName";
    private static final String ARGS_SUBMIT_DATE = "submitDate";
    /**
     * Header label keys for the detail page; they are filled only when the product's detail list
     * is non-empty.
     */
    private static final String ARGS_COL_FEE_AVT = "colFeeAvtLabel";
    private static final String ARGS_COL_FEE_MI = "colFeeMILabel";
    private static final String ARGS_COL_FEE_EXECUTED = "colFeeExecutedLabel";

    private AbstractMainWindowApproval parent;

    private Window winUTManagementFeeDistributionOutgoingProduct;
    private Grid grid;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        parent = (AbstractMainWindowApproval) winUTManagementFeeDistributionOutgoingProduct.getParent();
        // The detail page's Back button navigates to the window registered here.
        parent.setWinDetail(winUTManagementFeeDistributionOutgoingProduct);

        grid.setRowRenderer(createGridRowRenderer());

        // The model is built from the arguments at compose time, so a missing listFeeDtl fails in
        // getListAvmGroup.
        ListModelList lstModel = new ListModelList(getListAvmGroup());
        grid.setModel(lstModel);
    }

    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 3543102066774887215L;

            @Override
            public void render(Row row, Object data) throws Exception {
                ManagementFeeAVMGroup feeAVMGroup = (ManagementFeeAVMGroup) data;

                // Here the group key is the product name itself, used directly as the link text.
                String productName = feeAVMGroup.getKeyGroup();
                List<ManagementFeeDtl> listFeeDtl = feeAVMGroup.getListFeeDtl();

                // Sums distributed amounts from zero, skipping nulls: 100, null and 50.5 give
                // 150.5, and a group with no amounts shows 0.
                BigDecimal totalExecutedFee = listFeeDtl.stream().map(ManagementFeeDtl::getDistFeeAmount)
                        .filter(Objects::nonNull)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);

                createProductLink(productName, listFeeDtl).setParent(row);
                new Label(getBigDecimalAsString(totalExecutedFee)).setParent(row);
            }
        };
    }

    private A createProductLink(String productName, List<ManagementFeeDtl> listFeeDtl) throws DraritorException {
        // Forwarded unchanged from this page's arguments; a missing value stays null instead of
        // becoming the text "null".
        final String submitterName = arg.get(ARGS_SUBMITTER_NAME) != null
                ? String.valueOf(arg.get(ARGS_SUBMITTER_NAME))
                : null;
        final String submitDate = arg.get(ARGS_SUBMIT_DATE) != null ? String.valueOf(arg.get(ARGS_SUBMIT_DATE))
                : null;

        A link = new A(productName);
        // The listener captures this product's detail list, so the detail page shows only that
        // product's entries.
        link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
            private static final long serialVersionUID = -8718639355249690807L;

            @Override
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals(Events.ON_CLICK)) {
                    navigateTo(ResourceHelper.getUtResource(ZUL_OUTGOING_DETAIL_PAGE_NAME),
                            getArgs(submitterName, submitDate, listFeeDtl), winUTManagementFeeDistributionOutgoingProduct);
                }
            }
        });

        return link;
    }

    private List<ManagementFeeAVMGroup> getListAvmGroup() {
        List<ManagementFeeDtl> listFeeDtl = (List<ManagementFeeDtl>) arg.get(ARGS_LIST_FEE_DTL);

        // Grouping rejects a null product name and collects into a HashMap, so product rows have
        // no defined order.
        return listFeeDtl.stream()
                .collect(Collectors.groupingBy(ManagementFeeDtl::getProductName, Collectors.toList())).entrySet()
                .stream().map(entry -> {
                    // The placeholder list is replaced right away by the grouped details.
                    ManagementFeeAVMGroup avmGroup = new ManagementFeeAVMGroup(entry.getKey(), new ArrayList<>());
                    avmGroup.setListFeeDtl(entry.getValue());
                    return avmGroup;
                }).collect(Collectors.toList());
    }

    private Map<String, Object> getArgs(String submitterName, String submitDate, List<ManagementFeeDtl> listFeeDtl) {
        Map<String, Object> args = new HashMap<>();
        args.put(ARGS_LIST_FEE_DTL, listFeeDtl);
        args.put(ARGS_SUBMITTER_NAME, submitterName);
        args.put(ARGS_SUBMIT_DATE, submitDate);

        if (listFeeDtl != null && !listFeeDtl.isEmpty()) {
            // Only the first detail's fee type decides the header labels for the whole list.
            short feeType = listFeeDtl.get(0).getFeeType();
            // Upfront and switching fees get their own labels; any other code falls back to the
            // management fee labels.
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

    public void onClick$btnBack() {
        // Targets the summary window that UTManagementFeeDistributionOutgoingComposer registered
        // through setWinSummary.
        backTo(parent.getWinSummary(), winUTManagementFeeDistributionOutgoingProduct);
    }

    private String getBigDecimalAsString(BigDecimal value) {
        if (value != null) {
            // Default-locale formatting, as on the detail page; null gives an empty label.
            NumberFormat numberFormat = NumberFormat.getInstance();
            return numberFormat.format(value);
        } else {
            return "";
        }
    }
}
