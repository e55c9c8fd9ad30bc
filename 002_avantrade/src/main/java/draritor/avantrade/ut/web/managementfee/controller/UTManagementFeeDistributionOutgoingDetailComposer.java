/*
 * Shows one product's fee details as grid rows, comparing the system fee, the MI fee and the
 * distributed fee of each entry. doAfterCompose registers this window as the parent's edit-detail
 * window, installs the renderer and loads the listFeeDtl argument passed by the product page. The
 * Back button returns to the product window.
 */
package draritor.avantrade.ut.web.managementfee.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.ut.model.constant.ManagementFeeType;
import draritor.avantrade.ut.model.domain.ManagementFeeDtl;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTManagementFeeDistributionOutgoingDetailComposer extends CommonComposer {

    private static final Logger log = LogManager.getLogger(UTManagementFeeDistributionOutgoingDetailComposer.class);

    private static final String ARGS_LIST_FEE_DTL = "listFeeDtl";

    private AbstractMainWindowApproval parent;

    private Window winUTManagementFeeDistributionOutgoingDetail;

    private Grid grid;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // The same parent also holds the product window that Back returns to.
        parent = (AbstractMainWindowApproval) winUTManagementFeeDistributionOutgoingDetail.getParent();
        parent.setWinEditDetail(winUTManagementFeeDistributionOutgoingDetail);

        grid.setRowRenderer(createGridRowRenderer());

        // Supplied by the product page link; it holds only the clicked product's details.
        List<ManagementFeeDtl> listFeeDtl = (List<ManagementFeeDtl>) arg.get(ARGS_LIST_FEE_DTL);
        ListModelList lstModel = new ListModelList(listFeeDtl);
        grid.setModel(lstModel);
    }

    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 3543102066774887215L;

            @Override
            public void render(Row row, Object data) throws Exception {
                ManagementFeeDtl feeDtl = (ManagementFeeDtl) data;
                // The short fee type code is mapped to its enum so the row can show the type's
                // label.
                ManagementFeeType feeType = ManagementFeeType.valueOf(feeDtl.getFeeType());

                // Created per row with the date-only pattern, unlike the date-time pattern of the
                // summary page.
                SimpleDateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());

                new Label(dateFormat.format(feeDtl.getFeeDate())).setParent(row);
                new Label(CommonFns.getLabel(feeType.getLabel())).setParent(row);
                new Label(getBigDecimalAsString(feeDtl.getOutstandingUnit())).setParent(row);
                new Label(getBigDecimalAsString(feeDtl.getTotalAum())).setParent(row);
                new Label(getBigDecimalAsString(feeDtl.getFeeAmount())).setParent(row);
                new Label(getBigDecimalAsString(feeDtl.getMiFeeAmount())).setParent(row);

                // Amounts are compared by value, so 10.0 and 10.00 count as matched.
                boolean isFeeMatch = feeDtl.getFeeAmount() != null && feeDtl.getMiFeeAmount() != null
                        && feeDtl.getFeeAmount().compareTo(feeDtl.getMiFeeAmount()) == 0;

                // When fee and MI differ, the column shows "no" if the distributed fee equals the
                // fee, "yes" if it equals the MI fee, and blank otherwise. Example: fee 100, MI
                // 90, distributed 90 gives "yes"; distributed 100 gives "no".
                if (isFeeMatch) {
                    new Label("").setParent(row);
                } else if (feeDtl.getFeeAmount() != null && feeDtl.getDistFeeAmount() != null
                        && feeDtl.getFeeAmount().compareTo(feeDtl.getDistFeeAmount()) == 0) {
                    new Label(CommonFns.getLabel("lbl.common.no")).setParent(row);
                } else if (feeDtl.getMiFeeAmount() != null && feeDtl.getDistFeeAmount() != null
                        && feeDtl.getMiFeeAmount().compareTo(feeDtl.getDistFeeAmount()) == 0) {
                    new Label(CommonFns.getLabel("lbl.common.yes")).setParent(row);
                } else {
                    new Label("").setParent(row);
                }

                new Label(getBigDecimalAsString(feeDtl.getDistFeeAmount())).setParent(row);

                // The status depends only on fee versus MI; a missing amount on either side counts
                // as unmatched.
                new Label(isFeeMatch ? CommonFns.getLabel("lbl.common.match")
                        : CommonFns.getLabel("lbl.common.unmatch")).setParent(row);
            }
        };
    }

    public void onClick$btnBack() {
        // Targets the window the product composer registered through setWinDetail.
        backTo(parent.getWinDetail(), winUTManagementFeeDistributionOutgoingDetail);
    }

    private String getBigDecimalAsString(BigDecimal value) {
        if (value != null) {
            // The default-locale NumberFormat rounds to three fraction digits, so 1234.5678 shows
            // as 1,234.568 in a US locale; null gives an empty label.
            NumberFormat numberFormat = NumberFormat.getInstance();
            return numberFormat.format(value);
        } else {
            return "";
        }
    }
}
