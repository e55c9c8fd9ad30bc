package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.ut.model.constant.CoolingOfPriceType;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Window;

/*
 * Composer for the unit trust product edit tab.
 */
public class UTProductTabEditComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface,
    UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface, UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface, UTProductAddCashAccountInterface, UTProductEditCashAccountInterface
{

    private Radiogroup rgrTaxApplied;

    private Decimalbox txtTaxRate;

    private Radiogroup rgrStandingInstruction;

    private Radiogroup rgrOfferingPeriod;

    private DateboxRefined dtbStartOfferingPeriod;

    private DateboxRefined dtbEndOfferingPeriod;

    private DateboxRefined dtbIssueDate;

    private DateboxRefined dtbMaturyDate;

    private Decimalbox dcbCoolingOffPeriod;

    private Radiogroup rgrCoolingOffPrice;

    private Radiogroup rgrRefundSubsFee;

    private Radiogroup rgrRefundTaxFee;

    private Radiogroup rgrAllowMinimumSwitchingin;

    private Grid gridFeeStructure;

    private ListModelList modelListFeeStructure;

    /**
     * Row counter for the fee structure grid. The renderer pre-increments it once per drawn row,
     * so every caller resets it to 0 before setModel; otherwise the numbers stored in the rows
     * carry on from the last render and the edit popup gets the wrong list index.
     */
    private int indexFeeStructure;

    private Grid gridFeeTier;

    private ListModelList modelListFeeTier;

    private Label errFeeStructureAlreadyUsed;

    private Label mandatoryStartOffering;

    private Label mandataroyEndOffering;

    private Label mandatoryIssueDate;

    private Label mandatoryMaturyDate;

    private Label flagTaxRate;

    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

    private Tab tabQuotaManagement;

    private Div divFeeSturcture;

    Product product;

    /**
     * Collects fee structures handed back by the add and edit callbacks. Nothing removes
     * duplicates, so the same structure can appear more than once.
     */
    List<FeeStructure> feeStructureTemp = new ArrayList<FeeStructure>();

    /**
     * Callback after a fee structure is added. Structures without an id are ignored entirely, so
     * neither the grid nor feeStructureTemp changes.
     */
    public void doAfterAddFeeStructure(FeeStructure feeStructure)
    {
        if (feeStructure.getFeeStructureId() != null)
        {
            // Reset before setModel so the redraw numbers rows from 1 again.
            indexFeeStructure = 0;
            modelListFeeStructure.add(feeStructure);
            gridFeeStructure.setModel(modelListFeeStructure);

            FeeStructure feStructure = feeStructure;
            if (feStructure != null)
            {
                feeStructureTemp.add(feStructure);
            }

        }

    }

    /**
     * Appends the structure to the grid and to feeStructureTemp. Unlike doAfterAddFeeStructure, it
     * does not check the id, and the row renderer calls toString on that id.
     */
    public void getFeeStructure(FeeStructure feeStructure)
    {
        indexFeeStructure = 0;
        modelListFeeStructure.add(feeStructure);
        gridFeeStructure.setModel(modelListFeeStructure);

        FeeStructure feStructure = feeStructure;
        if (feStructure != null)
        {
            feeStructureTemp.add(feStructure);
        }
    }

    /**
     * Replaces the row at a 0-based index, which must lie within the model. The entry added to
     * feeStructureTemp is read from the div's "feeStructureAttribute", not taken from the
     * argument.
     */
    public void getFeeStructureEdit(FeeStructure feeStructure, int index)
    {
        indexFeeStructure = 0;
        modelListFeeStructure.set(index, feeStructure);

        gridFeeStructure.setModel(modelListFeeStructure);

        // The edit popup is created with divFeeSturcture as its parent, and this attribute is read
        // from that same div.
        FeeStructure feStructure = (FeeStructure) divFeeSturcture.getAttribute("feeStructureAttribute");
        if (feStructure != null)
        {
            feeStructureTemp.add(feStructure);
        }
    }

    /**
     * Each fee structure row has three parts: a hidden hbox of labels carrying the field values,
     * the formatted effective date, and an edit/delete link cell.
     */
    private SerializableRowRenderer createGridFeeStructureRowRenderer()
    {
        return new SerializableRowRenderer()
        {

            private static final long serialVersionUID = 2075608331354732622L;

            @Override
            public void render(Row row, Object data) throws Exception
            {
                renderDataRow(row, (FeeStructure) data);
            }

            // Id, front end load fee, management fee, calculation type, trailing fee method, fee
            // sharing method, redemption charge source and effective date must all be non-null,
            // because each is passed to toString or sdf.format. Nav, unit balance and holiday
            // dates may be null and leave their label empty.
            private void renderDataRow(Row row, final FeeStructure feeStructure) throws DraritorException{

                Hbox hbox = new Hbox();

                Label lblFeeStructureId = new Label();
                Label lblFeeStructureName = new Label();
                Label lblFrontEndLoadFee = new Label();
                Label lblmanagementFee = new Label();
                Label lblcalculationType = new Label();
                Label lbltrailingFeeMthd = new Label();
                Label lblfeeSharingCalcMthd = new Label();
                Label lblFeeTiers = new Label();
                Label lblRedemptionFeeChargeFrom = new Label();
                Label lblYearBasis = new Label();

                lblFeeStructureId.setValue(feeStructure.getFeeStructureId().toString());
                lblFeeStructureId.setParent(hbox);
                lblFeeStructureId.setVisible(false);

                lblFeeStructureName.setValue(feeStructure.getFeeStructureName());
                lblFeeStructureName.setParent(hbox);
                lblFeeStructureName.setVisible(true);

                lblFrontEndLoadFee.setValue(feeStructure.getFrontEndLoadFee().toString());
                lblFrontEndLoadFee.setParent(hbox);
                lblFrontEndLoadFee.setVisible(false);

                lblmanagementFee.setValue(feeStructure.getManagementFee().toString());
                lblmanagementFee.setParent(hbox);
                lblmanagementFee.setVisible(false);

                lblcalculationType.setValue(feeStructure.getCalculationType().toString());
                lblcalculationType.setParent(hbox);
                lblcalculationType.setVisible(false);

                lbltrailingFeeMthd.setValue(feeStructure.getTrailingFeeMthd().toString());
                lbltrailingFeeMthd.setParent(hbox);
                lbltrailingFeeMthd.setVisible(false);

                lblfeeSharingCalcMthd.setValue(feeStructure.getFeeSharingCalcMthd().toString());
                lblfeeSharingCalcMthd.setParent(hbox);
                lblfeeSharingCalcMthd.setVisible(false);

                // The tier list is kept as a component attribute rather than text. This label is
                // handed to the edit popup, and doAfterEditFeeStructure later replaces the
                // attribute on it.
                lblFeeTiers.setAttribute("feeTiers", feeStructure.getFeeTiers());
                lblFeeTiers.setParent(hbox);
                lblFeeTiers.setVisible(false);

                lblRedemptionFeeChargeFrom.setValue(feeStructure.getRedemptionFeeChargeFrom().toString());
                lblRedemptionFeeChargeFrom.setParent(hbox);
                lblRedemptionFeeChargeFrom.setVisible(false);

                lblYearBasis.setValue(feeStructure.getYearBasis());
                lblYearBasis.setParent(hbox);
                lblYearBasis.setVisible(false);

                Label lblNavDate = new Label();
                lblNavDate.setValue(feeStructure.getNavDate() != null ? String.valueOf(feeStructure.getNavDate()) : null);
                lblNavDate.setParent(hbox);
                lblNavDate.setVisible(false);

                Label lblDateRange = new Label();
                lblDateRange.setValue(feeStructure.getDateRange());
                lblDateRange.setParent(hbox);
                lblDateRange.setVisible(false);

                Label lblOsUnitBalanceDate = new Label();
                lblOsUnitBalanceDate.setValue(feeStructure.getOsUnitBalanceDate() != null
                        ? String.valueOf(feeStructure.getOsUnitBalanceDate()) : null);
                lblOsUnitBalanceDate.setParent(hbox);
                lblOsUnitBalanceDate.setVisible(false);

                Label lblOsHolidayDate = new Label();
                lblOsHolidayDate.setValue(feeStructure.getOsHolidayDate() != null
                        ? String.valueOf(feeStructure.getOsHolidayDate()) : null);
                lblOsHolidayDate.setParent(hbox);
                lblOsHolidayDate.setVisible(false);

                hbox.setParent(row);

                new Label(sdf.format(feeStructure.getEffectiveDate())).setParent(row);

                Div div = new Div();
                final Label lbl = new Label();
                // Stores this row's 1-based position. The edit link turns it back into a list
                // index by subtracting one; for example, the third row drawn holds "3" and opens
                // the popup with index 2.
                lbl.setValue(++indexFeeStructure + "");
                lbl.setVisible(false);
                lbl.setParent(div);

                A edit = new A(CommonFns.getLabel("lbl.common.edit"));
                edit.addEventListener("onClick", new SerializableEventListener()
                {
                    private static final long serialVersionUID = 4094391070380220235L;

                    @SuppressWarnings({"unchecked"})
                    public void onEvent(Event event) throws Exception
                    {
                        String eventName = event.getName();
                        if (eventName.equals("onClick"))
                        {
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("feeStructure", feeStructure);
                            args.put("modelListFeeStructure", modelListFeeStructure);
                            args.put("processName", ProcessName.EDIT_EDIT);
                            // Depends on indexFeeStructure having been 0 when the grid last
                            // rendered. Otherwise this index does not match the model position.
                            args.put("index", Integer.parseInt(lbl.getValue()) - 1);
                            args.put("feeStructureTemporary", feeStructure);
                            args.put("originalEffectiveDate", feeStructure.getEffectiveDate());
                            args.put("caller", UTProductTabEditComposer.this);
                            args.put("lblFeeTiers", lblFeeTiers);

                            // Stays empty when no standing instruction radio is selected. The
                            // offering period index passed below is -1 in the same case.
                            String standingInstructionValue = "";
                            if (rgrStandingInstruction.getSelectedIndex() != -1)
                            {
                                standingInstructionValue = rgrStandingInstruction.getItemAtIndexApi(rgrStandingInstruction.getSelectedIndex()).getValue();

                            }

                            args.put("standingInstructionValue", standingInstructionValue);
                            args.put("offeringPeriod", rgrOfferingPeriod.getSelectedIndex());
                            args.put("issueDate", dtbIssueDate.getValue());
                            args.put("startOfferingDate", dtbStartOfferingPeriod.getValue());

                            final Window win = (Window) Executions.createComponents(
                                    ResourceHelper.getUtResource("zul.utProductEditFeeStructurePopup"), divFeeSturcture, args);

                            win.setClosable(false);
                            win.setMaximized(false);
                            win.setWidth("50%");

                            // Exceptions from doModal are only printed, so the handler returns
                            // normally even if the popup fails.
                            try
                            {
                                win.doModal();
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }

                    }
                });
                edit.setParent(div);

                div.appendChild(new Space());

                A delete = new A(CommonFns.getLabel("lbl.common.delete"));
                delete.addEventListener("onClick", new SerializableEventListener()
                {

                    private static final long serialVersionUID = -7651737804186425576L;

                    @SuppressWarnings("unchecked")
                    public void onEvent(Event event) throws Exception
                    {
                        String eventName = event.getName();
                        if (eventName.equals("onClick"))
                        {

                            ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext()
                                    .getBean("utProductEngine");

                            // Hidden first, so that a message left by an earlier failed delete
                            // clears when this delete succeeds.
                            errFeeStructureAlreadyUsed.setVisible(false);
                            // A structure reported as already used stays in the list, and only the
                            // error label is shown.
                            if (productEngine.isFeeAlreadyUsed(feeStructure))
                            {
                                errFeeStructureAlreadyUsed.setVisible(true);
                            }
                            else
                            {
                                // Removes the entry by object equality. The counter is then reset
                                // so the remaining rows are renumbered from 1.
                                modelListFeeStructure.remove(feeStructure);

                                gridFeeStructure.setModel(modelListFeeStructure);
                                indexFeeStructure = 0;

                            }

                        }
                    }
                });
                delete.setParent(div);
                div.setParent(row);
            }
        };
    }

    /**
     * Callback after the edit popup saves. It runs only when the returned structure has an id;
     * index is the 0-based position computed from the row label.
     */
    public void doAfterEditFeeStructure(int index, Label lblFeeTiers, FeeStructure feeStructure)
    {
        if (feeStructure.getFeeStructureId() != null)
        {
            modelListFeeStructure.set(index, feeStructure);
            indexFeeStructure = 0;
            gridFeeStructure.setModel(modelListFeeStructure);

            // Keeps the hidden label in step with the edited tiers, so the next edit of this row
            // opens with them.
            lblFeeTiers.setAttribute("feeTiers", feeStructure.getFeeTiers());

            FeeStructure feStructure = (FeeStructure) divFeeSturcture.getAttribute("feeStructureAttribute");
            if (feStructure != null)
            {
                feeStructureTemp.add(feStructure);
            }

        }
    }

    private SerializableRowRenderer createGridFeeTierRowRenderer()
    {
        return new SerializableRowRenderer()
        {

            private static final long serialVersionUID = -7177325708923381690L;

            @Override
            public void render(Row row, Object data) throws Exception
            {
                renderDataRow(row, (FeeTier) data);
            }

            // Tier id, base type, fee type, fee rate and last tier flag must be non-null. Null
            // amount or period bounds render as an empty cell.
            private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException{

                Label lblFeeTierId = new Label();
                Label lblBaseType = new Label();
                Label lblFeeType = new Label();
                Label lblFeeRate = new Label();
                Label lblFeeAmount = new Label();
                Label lblLowerBoundAmount = new Label();
                Label lblUpperBoundAmount = new Label();
                Label lblLowerBoundPeriode = new Label();
                Label lblUpperBoundPeriode = new Label();
                Label lblLastTierFlag = new Label();

                lblFeeTierId.setValue(feeTier.getFeeTierId().toString());
                lblFeeTierId.setParent(row);
                lblFeeTierId.setVisible(true);

                lblBaseType.setValue(feeTier.getBaseType().toString());
                lblBaseType.setParent(row);
                lblBaseType.setVisible(true);

                lblFeeType.setValue(feeTier.getFeeType().toString());
                lblFeeType.setParent(row);
                lblFeeType.setVisible(true);

                lblFeeRate.setValue(feeTier.getFeeRate().toString());
                lblFeeRate.setParent(row);
                lblFeeRate.setVisible(true);

                lblFeeAmount.setValue(String.valueOf(feeTier.getFeeAmount()));
                lblFeeAmount.setParent(row);
                lblFeeAmount.setVisible(true);

                if (feeTier.getLowerBoundAmount() != null)
                {
                    lblLowerBoundAmount.setValue(feeTier.getLowerBoundAmount().toString());
                } else {
                    lblLowerBoundAmount.setValue("");
                }

                lblLowerBoundAmount.setParent(row);
                lblLowerBoundAmount.setVisible(true);

                if (feeTier.getUpperBoundAmount() != null)
                {
                    lblUpperBoundAmount.setValue(feeTier.getUpperBoundAmount().toString());
                } else {
                    lblUpperBoundAmount.setValue("");
                }

                lblUpperBoundAmount.setParent(row);
                lblUpperBoundAmount.setVisible(true);

                if (feeTier.getLowerBoundPeriod() != null)
                {
                    lblLowerBoundPeriode.setValue(feeTier.getLowerBoundPeriod().toString());
                } else {
                    lblLowerBoundPeriode.setValue("");
                }

                lblLowerBoundPeriode.setParent(row);
                lblLowerBoundPeriode.setVisible(true);

                if (feeTier.getUpperBoundPeriod() != null)
                {
                    lblUpperBoundPeriode.setValue(feeTier.getUpperBoundPeriod().toString());
                } else {
                    lblUpperBoundPeriode.setValue("");
                }

                lblUpperBoundPeriode.setParent(row);
                lblUpperBoundPeriode.setVisible(true);

                lblLastTierFlag.setValue(feeTier.getLastTierFlag().toString());
                lblLastTierFlag.setParent(row);
                lblLastTierFlag.setVisible(true);

            }
        };
    }

    @SuppressWarnings("unchecked")
    private void feeStructureList() throws DraritorException{
        ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");

        // The "productId" argument must be a UUID string. UUID.fromString throws
        // IllegalArgumentException otherwise.
        Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));

        List<FeeStructure> list = product.getFeeStructures();
        modelListFeeStructure = new ListModelList(list);
        gridFeeStructure.setModel(modelListFeeStructure);
        gridFeeStructure.setRowRenderer(createGridFeeStructureRowRenderer());

        // Each iteration replaces the tier grid's model, and an empty structure list leaves the
        // tier grid unchanged.
        for (FeeStructure feeStructure : list)
        {
            List<FeeTier> liFeeTiers = feeStructure.getFeeTiers();
            modelListFeeTier = new ListModelList(liFeeTiers);
            gridFeeTier.setModel(modelListFeeTier);
            gridFeeTier.setRowRenderer(createGridFeeTierRowRenderer());
        }
    }

    /**
     * Fills the cooling-off controls from the field product. It creates its two price radios each
     * time it runs, so a second call adds a duplicate pair to the group.
     */
    private void setCoolingOff()
    {
        if (product.getCoolingPeriod() != null)
        {
            dcbCoolingOffPeriod.setValue(product.getCoolingPeriod().toString());
        } else {
            // A missing cooling period shows as zero rather than blank.
            dcbCoolingOffPeriod.setValue(BigDecimal.ZERO);
        }

        // The radio value is the label key, and the displayed label is that key's localized text.
        Radio CoolingOffPriceInitial = new Radio(CoolingOfPriceType.InitialPrice.getLabel());
        CoolingOffPriceInitial.setLabel(CommonFns.getLabel(CoolingOfPriceType.InitialPrice.getLabel()));
        CoolingOffPriceInitial.setParent(rgrCoolingOffPrice);

        Radio CoolingOffPriceMarket = new Radio(CoolingOfPriceType.MarketPrice.getLabel());
        CoolingOffPriceMarket.setLabel(CommonFns.getLabel(CoolingOfPriceType.MarketPrice.getLabel()));
        CoolingOffPriceMarket.setParent(rgrCoolingOffPrice);

        if (product.getCoolingOffPrice() != null)
        {
            // Only the InitialPrice code selects the initial radio. Any other non-null code
            // selects market, and null leaves the group unselected.
            if (product.getCoolingOffPrice().shortValue() == CoolingOfPriceType.InitialPrice.getCode())
            {
                rgrCoolingOffPrice.setSelectedItem(CoolingOffPriceInitial);
            } else {
                rgrCoolingOffPrice.setSelectedItem(CoolingOffPriceMarket);
            }
        }

        if (product.getRefundSubscriptFee() != null)
        {
            // Assumes the first radio in each of these Yes/No groups is Yes. Any non-null code
            // other than Yes selects index 1, and null leaves the group unselected.
            if (product.getRefundSubscriptFee().shortValue() == BooleanStatus.Yes.getCode())
            {
                rgrRefundSubsFee.setSelectedIndex(0);
            } else {
                rgrRefundSubsFee.setSelectedIndex(1);
            }
        }

        if (product.getRefundTaxFee() != null)
        {
            if (product.getRefundTaxFee().shortValue() == BooleanStatus.Yes.getCode())
            {
                rgrRefundTaxFee.setSelectedIndex(0);
            } else {
                rgrRefundTaxFee.setSelectedIndex(1);
            }
        }

        if (product.getAllowMinimumSwitchingIn() != null)
        {
            if (product.getAllowMinimumSwitchingIn().shortValue() == BooleanStatus.Yes.getCode())
            {
                rgrAllowMinimumSwitchingin.setSelectedIndex(0);
            } else {
                rgrAllowMinimumSwitchingin.setSelectedIndex(1);
            }
        }

    }

    /**
     * Index 1 of the offering period group disables the offering and maturity dates. The issue
     * date marker is shown in every case.
     */
    private void setOfferingDateComponent(){
        if (rgrOfferingPeriod.getSelectedIndex() == 1)
        {
            dtbStartOfferingPeriod.setDisabled(true);
            dtbEndOfferingPeriod.setDisabled(true);
            dtbMaturyDate.setDisabled(true);
        }

        mandatoryIssueDate.setVisible(true);
    }

    /**
     * Bound by the composer's onClick$<id> naming to the offering period radiogroup. A radio must
     * be selected, because the selected item's label is read directly.
     */
    public void onClick$rgrOfferingPeriod(Event event)
    {
        // Compares the displayed label with BooleanStatus.Yes.toString(), so the radio labels must
        // match that text exactly.
        if (rgrOfferingPeriod.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString()))
        {
            dtbStartOfferingPeriod.setDisabled(false);
            dtbEndOfferingPeriod.setDisabled(false);
            dtbMaturyDate.setDisabled(false);
            mandatoryMaturyDate.setVisible(true);
            mandatoryStartOffering.setVisible(true);
            mandataroyEndOffering.setVisible(true);

            // The quota management tab is usable only while the offering period is Yes.
            tabQuotaManagement.setDisabled(false);

        } else {
            mandatoryMaturyDate.setVisible(false);
            mandatoryStartOffering.setVisible(false);
            mandataroyEndOffering.setVisible(false);
            dtbStartOfferingPeriod.setDisabled(true);
            dtbEndOfferingPeriod.setDisabled(true);
            dtbMaturyDate.setDisabled(true);

            tabQuotaManagement.setDisabled(true);
        }
    }

    /**
     * Only the exact No label disables the tax rate. Any other selected label enables it, and a
     * radio must be selected for the label read to succeed.
     */
    public void onClick$rgrTaxApplied(Event event)
    {
        if (rgrTaxApplied.getSelectedItemApi().getLabel().equals(BooleanStatus.No.toString()))
        {
            txtTaxRate.setDisabled(true);
            flagTaxRate.setVisible(false);
        } else {
            txtTaxRate.setDisabled(false);
            flagTaxRate.setVisible(true);
        }
    }

}
