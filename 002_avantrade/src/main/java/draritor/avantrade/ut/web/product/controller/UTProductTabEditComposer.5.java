package draritor.avantrade.ut.web.product.controller;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.ut.model.domain.ProductQuota;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;

public class UTProductTabEditComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface,
        UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface,
        UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface,
        UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface,
        UTBranchQuotaEditCallerInterface, UTProductAddCashAccountInterface, UTProductEditCashAccountInterface {

    /*
     * Builds product quota records from the grid rows; the second cell of each row
     * holds an hbox of labels carrying the quota values.
     */
    private List<ProductQuota> getQuotaArgs(Grid grid) {
        List<ProductQuota> listQuota = new ArrayList<ProductQuota>();
        // With no rows component the result is an empty list, never null.
        if (grid.getRows() != null) {
            List<Row> quotaRows = grid.getRows().getChildren();
            ProductQuota productQuota = null;
            for (Row row : quotaRows) {
                productQuota = new ProductQuota();
                // Cells and labels are read by position, so reordering the row's children or the
                // hbox's labels changes which value lands in which field; a non-Hbox second cell
                // fails the cast.
                Hbox hbox = (Hbox) row.getChildren().get(1);
                Label lblProductQuotaId = (Label) hbox.getChildren().get(0);
                Label lblProductQuotaLevel = (Label) hbox.getChildren().get(1);
                Label lblProductQuotaBranchId = (Label) hbox.getChildren().get(2);
                // The label at index 3 is not read; indexes 4 to 9 must stay in this order.
                Label lblSubscriptionQuotaAmount = (Label) hbox.getChildren().get(4);
                Label lblRedemptionQuotaUnit = (Label) hbox.getChildren().get(5);
                Label lblRedemptionQuotaAmount = (Label) hbox.getChildren().get(6);
                Label lblUsedSubscriptionQuotaAmount = (Label) hbox.getChildren().get(7);
                Label lblUsedRedemptionQuotaUnit = (Label) hbox.getChildren().get(8);
                Label lblUsedRedemptionQuotaAmount = (Label) hbox.getChildren().get(9);

                // A malformed id throws IllegalArgumentException; the level must parse as a short.
                productQuota.setProductQuotaId(UUID.fromString(lblProductQuotaId.getValue()));
                productQuota.setQuotaLevel(new Short(lblProductQuotaLevel.getValue()));
                productQuota.setBranchId(UUID.fromString(lblProductQuotaBranchId.getValue()));
                // Used amounts are parsed without a blank check, so an empty or non-numeric label
                // throws NumberFormatException and aborts the whole list.
                productQuota.setCurrSubsAmount(new BigDecimal(lblUsedSubscriptionQuotaAmount.getValue()));
                productQuota.setCurrRedmUnit(new BigDecimal(lblUsedRedemptionQuotaUnit.getValue()));
                productQuota.setCurrRedmAmount(new BigDecimal(lblUsedRedemptionQuotaAmount.getValue()));
                // Quota limits may be blank: an empty or null label becomes a null limit rather
                // than zero.
                if (null != lblSubscriptionQuotaAmount.getValue() && !lblSubscriptionQuotaAmount.getValue().isEmpty()) {
                    productQuota.setSubsQuotaAmount(new BigDecimal(lblSubscriptionQuotaAmount.getValue()));
                } else {
                    productQuota.setSubsQuotaAmount(null);
                }
                if (null != lblRedemptionQuotaUnit.getValue() && !lblRedemptionQuotaUnit.getValue().isEmpty()) {
                    productQuota.setRedmQuotaUnit(new BigDecimal(lblRedemptionQuotaUnit.getValue()));
                } else {
                    productQuota.setRedmQuotaUnit(null);
                }
                if (null != lblRedemptionQuotaAmount.getValue() && !lblRedemptionQuotaAmount.getValue().isEmpty()) {
                    productQuota.setRedmQuotaAmount(new BigDecimal(lblRedemptionQuotaAmount.getValue()));
                } else {
                    productQuota.setRedmQuotaAmount(null);
                }
                listQuota.add(productQuota);
            }
        }

        return listQuota;
    }
}
