/*
 * Shows a read-only confirmation of the fee and tax tiers of an FI product, filling four grids
 * (custodian fee, buying fee, selling fee and withholding tax) from lists passed in the ZK arg
 * map. On compose it registers its window with the parent main window as the confirm window, drops
 * the last tier of each list and binds a row renderer and model to each grid. Cancel hands control
 * back to the parent's edit window.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.FeeTier;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationFeeAndTaxFICreateConfirmComposer extends
        CommonComposer {

    private static final long serialVersionUID = 1L;

    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

    /**
     * Both formats are built per instance from FI resource patterns: nomFormat for bounds and
     * amounts, rateFormat for percentages.
     */
    private final NumberFormat nomFormat = new DecimalFormat(
            ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

    private final NumberFormat rateFormat = new DecimalFormat(
            ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

    private Window winFeeAndTaxFiCreateComfirm;

    private AbstractMainWindowSearch parent;

    private Grid grdCustodianFee;
    private Grid grdBuyingFee;
    private Grid grdSellingFee;
    private Grid grdWithHoldingTax;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // The window's parent must be an AbstractMainWindowSearch, because the cast fails
        // otherwise and btnCancel relies on it.
        parent = (AbstractMainWindowSearch) winFeeAndTaxFiCreateComfirm
                .getParent();
        parent.setWinConfirm(winFeeAndTaxFiCreateComfirm);
        
        List<FeeTier> custodianFeeTier = (List<FeeTier>) arg.get("custodianFeeTier");
        // remove acts on the list object taken from arg, so the caller's list loses its last tier
        // too. Each of the four lists must hold at least one entry, since remove(size()-1) on an
        // empty list throws IndexOutOfBoundsException.
        custodianFeeTier.remove(custodianFeeTier.size()-1);
        ListModelList custodianFeeTierModel = new ListModelList(custodianFeeTier);
        grdCustodianFee.setRowRenderer(createGridRowRenderer());
        grdCustodianFee.setModel(custodianFeeTierModel);
        
        List<FeeTier> buyingFeeTier = (List<FeeTier>) arg.get("buyingFeeTier");
        buyingFeeTier.remove(buyingFeeTier.size()-1);
        ListModelList buyingFeeTierModel = new ListModelList(buyingFeeTier);
        grdBuyingFee.setRowRenderer(createGridRowRenderer());
        grdBuyingFee.setModel(buyingFeeTierModel);
        
        List<FeeTier> sellingFeeTier = (List<FeeTier>) arg.get("sellingFeeTier");
        sellingFeeTier.remove(sellingFeeTier.size()-1);
        ListModelList sellingFeeTierModel = new ListModelList(sellingFeeTier);
        grdSellingFee.setRowRenderer(createGridRowRenderer());
        grdSellingFee.setModel(sellingFeeTierModel);
        
        List<FeeTier> holdingTaxTier = (List<FeeTier>) arg.get("holdingTaxTier");
        holdingTaxTier.remove(holdingTaxTier.size()-1);
        ListModelList holdingTaxTierModel = new ListModelList(holdingTaxTier);
        grdWithHoldingTax.setRowRenderer(createGridRowRenderer());
        grdWithHoldingTax.setModel(holdingTaxTierModel);
    }
    
    /**
     * Renders three cells per tier: the upper bound, then the rate or a dash, then a dash or the
     * fixed amount, depending on the calculation type.
     */
    private SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 1L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (FeeTier) data);
            }

            private void renderDataRow(Row row, FeeTier feeTier) {

                new Label(nomFormat.format(feeTier.getUpperBoundAmount()))
                        .setParent(row);

                // Percentage tiers show feeRate multiplied by BondsConstant.ONE_HUNDREDS in the
                // percent format, with a dash in the amount column.
                if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE
                        .getCode()) {
                    new Label(
                            rateFormat.format(feeTier
                                    .getFeeRate()
                                    .multiply(
                                            BondsConstant.ONE_HUNDREDS)))
                            .setParent(row);
                    new Label("-").setParent(row);
                } else if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT
                        .getCode()) {
                    // Amount tiers show a dash for the rate and the fixed fee amount in the
                    // nominal format; a tier of any other calculation type gets only the upper
                    // bound cell.
                    new Label("-").setParent(row);
                    new Label(nomFormat.format(feeTier
                            .getFeeAmount())).setParent(row);
                }
            }
        };
    }

    public void onClick$btnConfirm(Event e) {

    }

    public void onClick$btnCancel(Event e) {
        // Returns to the edit window held by the parent, handing this confirm window to backTo.
        backTo(parent.getWinEdit(), winFeeAndTaxFiCreateComfirm);
    }

}
