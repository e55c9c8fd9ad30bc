/*
 * Shows one FeeStructure read-only: its name, effective date and coupon rate go into labels, and
 * its fee tiers are split by fee type into four grids for custodian, buying, selling and
 * capital-gain (withholding tax) fees. doAfterCompose does this sorting once, wraps each group in
 * its own list model and attaches a row renderer to each grid; ZK then calls that renderer once
 * for each tier. All renderers share this instance's number formats and the multiplier of 100,
 * which turns stored fractional rates into percentages for display. The OK button only closes the
 * window.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.DraritorException;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.FeeType;
import draritor.avantrade.fi.model.domain.FeeStructure;
import draritor.avantrade.fi.model.domain.FeeTier;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIProductFeeStructureViewPopupComposer extends CommonComposer {
  private static final long serialVersionUID = -8217149659101859753L;

  private Window winFiProductFeeStructureViewPopup;
  private Label lblFeeStructureName;
  private Label lblEffectiveDate;
  private Label lblFeeStructureCoupon;
  private Grid grdCustodianFee;
  private Grid grdBuyingFee;
  private Grid grdSellingFee;
  private Grid grdWithHoldingTax;

  /**
   * These models are built from fresh lists in doAfterCompose; with no fee structure in the args,
   * every grid gets an empty model.
   */
  private ListModelList custodianFeeModelList;
  private ListModelList buyingFeeModelList;
  private ListModelList sellingFeeModelList;
  private ListModelList holdingTaxFeeModelList;

  private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();

  /**
   * Per-instance formatter for the effective date label; its pattern comes from FormatterUtil.
   */
  private SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);

  private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

  /**
   * Used for tier upper bounds and fixed fee amounts.
   */
  private final NumberFormat numFormat = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

  private static final String TWO_PLACE_DEC_FORMAT_PROPERTIES = "format.decimal.percent";

  /**
   * Used for fee rates after they are scaled by multiplicand.
   */
  private final NumberFormat feeFormat = new DecimalFormat(ResourceHelper.getFiResource(TWO_PLACE_DEC_FORMAT_PROPERTIES));

  private static final String FOUR_PLACE_DEC_FORMAT_PROPERTIES = "format.decimal.coupon";

  /**
   * Used only for the coupon rate label.
   */
  private final NumberFormat rateFormat = new DecimalFormat(ResourceHelper.getFiResource(FOUR_PLACE_DEC_FORMAT_PROPERTIES));

  /**
   * Rates are stored as fractions, so multiplying by 100 shows them as percentages; for example, a
   * stored 0.0025 becomes 0.25 before it is formatted.
   */
  private BigDecimal multiplicand = BigDecimal.valueOf(100);

  @Override
  public void doAfterCompose(Component comp) throws Exception {
    super.doAfterCompose(comp);

    List<FeeTier> custFeetier = new ArrayList<FeeTier>();
    List<FeeTier> buyFeetier = new ArrayList<FeeTier>();
    List<FeeTier> sellFeetier = new ArrayList<FeeTier>();
    List<FeeTier> holdFeetier = new ArrayList<FeeTier>();

    FeeStructure feeStructure = (FeeStructure) arg.get("feeStructure");

    // Without a feeStructure argument the labels keep their page values and all four grids stay
    // empty.
    if (feeStructure != null) {
      lblFeeStructureName.setValue(feeStructure.getFeeStructureName());
      // Formatting the date needs a non-null effective date, and the loop below needs a non-null
      // tier list.
      lblEffectiveDate.setValue(format.format(feeStructure.getEffectiveDate()));

      List<FeeTier> feeTiers = feeStructure.getFeeTiers();
      Iterator<FeeTier> iterator = feeTiers.iterator();

      while (iterator.hasNext()) {
        FeeTier feeTier = iterator.next();

        // Each tier goes into exactly one group by its fee-type code, and codes other than the
        // five checked here are dropped. A tier with a null fee type throws here.
        if (feeTier.getFeeType().equals(FeeType.CUST_FEE.getCode())) {
          custFeetier.add(feeTier);
        } else if (feeTier.getFeeType().equals(FeeType.BUYING_FEE.getCode())) {
          buyFeetier.add(feeTier);
        } else if (feeTier.getFeeType().equals(FeeType.SELLING_FEE.getCode())) {
          sellFeetier.add(feeTier);
        } else if (feeTier.getFeeType().equals(FeeType.CAP_GAIN.getCode())) {
          holdFeetier.add(feeTier);
        } else if (feeTier.getFeeType().equals(FeeType.COUPON_FEE.getCode())) {
          // The coupon tier becomes a single label instead of a grid row; if there are several
          // coupon tiers, the last one's rate is the one shown.
          lblFeeStructureCoupon.setValue(rateFormat.format((feeTier.getFeeRate()).multiply(multiplicand)));
        }

      }

    }

    // Each renderer is attached before its model is set, so the first rendering of each grid
    // already uses it.
    custodianFeeModelList = new ListModelList(custFeetier);
    grdCustodianFee.setRowRenderer(createGridCustodianFeeRowRenderer());
    grdCustodianFee.setModel(custodianFeeModelList);

    buyingFeeModelList = new ListModelList(buyFeetier);
    grdBuyingFee.setRowRenderer(createGridBuyingFeeRowRenderer());
    grdBuyingFee.setModel(buyingFeeModelList);

    sellingFeeModelList = new ListModelList(sellFeetier);
    grdSellingFee.setRowRenderer(createGridSellingFeeRowRenderer());
    grdSellingFee.setModel(sellingFeeModelList);

    holdingTaxFeeModelList = new ListModelList(holdFeetier);
    grdWithHoldingTax.setRowRenderer(createGridHoldingFeeRowRenderer());
    grdWithHoldingTax.setModel(holdingTaxFeeModelList);

  }

  /**
   * Custodian rows hold the upper bound, the scaled rate, and then the percentage-or-amount pair
   * of columns.
   */
  protected SerializableRowRenderer createGridCustodianFeeRowRenderer() {

    return new SerializableRowRenderer() {
      private static final long serialVersionUID = -4178090942379011373L;

      @Override
      public void render(Row row, Object data) throws Exception {
        // Each model element is cast to FeeTier, so the model must hold only tiers.
        renderDataRow(row, (FeeTier) data);
      }

      private void renderDataRow(Row row, FeeTier custodianFeeTier) throws DraritorException {
        // The tier flagged as last has no upper limit, so its bound gets a "> " prefix; a bound of
        // 1000000 reads as "> " followed by that formatted number.
        if (custodianFeeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())) {
          new Label("> " + numFormat.format(custodianFeeTier.getUpperBoundAmount())).setParent(row);
        } else {
          new Label(numFormat.format(custodianFeeTier.getUpperBoundAmount())).setParent(row);
        }
        // Unlike the buying and withholding renderers, this one writes the scaled rate before the
        // calculation-type pair, so its rows carry one more label.
        new Label(feeFormat.format((custodianFeeTier.getFeeRate()).multiply(multiplicand))).setParent(row);

        // Only one label of the pair is filled: percentage shows the scaled rate and leaves the
        // amount blank, and amount does the reverse. Any other calculation type adds neither
        // label, which leaves the row shorter.
        if (custodianFeeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
          new Label(feeFormat.format((custodianFeeTier.getFeeRate()).multiply(multiplicand))).setParent(row);
          new Label("").setParent(row);
        } else if (custodianFeeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
          new Label("").setParent(row);
          new Label(numFormat.format(custodianFeeTier.getFeeAmount())).setParent(row);
        }
      }

    };

  }

  /**
   * Buying rows hold the upper bound and then the percentage-or-amount pair, with no separate rate
   * label.
   */
  protected SerializableRowRenderer createGridBuyingFeeRowRenderer() {
    return new SerializableRowRenderer() {
      private static final long serialVersionUID = 5144138761784598496L;

      @Override
      public void render(Row row, Object data) throws Exception {
        renderDataRow(row, (FeeTier) data);

      }

      private void renderDataRow(Row row, FeeTier buyingFeeTier) throws DraritorException {
        if (buyingFeeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())) {
          new Label("> " + numFormat.format(buyingFeeTier.getUpperBoundAmount())).setParent(row);
        } else {
          new Label(numFormat.format(buyingFeeTier.getUpperBoundAmount())).setParent(row);
        }
        if (buyingFeeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
          new Label(feeFormat.format((buyingFeeTier.getFeeRate()).multiply(multiplicand))).setParent(row);
          new Label("").setParent(row);
        } else if (buyingFeeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
          new Label("").setParent(row);
          new Label(numFormat.format(buyingFeeTier.getFeeAmount())).setParent(row);
        }
      }
    };

  }

  /**
   * Selling rows use the custodian layout, including the extra rate label.
   */
  protected SerializableRowRenderer createGridSellingFeeRowRenderer() {
    return new SerializableRowRenderer() {
      private static final long serialVersionUID = 4217527354866350771L;

      @Override
      public void render(Row row, Object data) throws Exception {
        renderDataRow(row, (FeeTier) data);
      }

      private void renderDataRow(Row row, FeeTier sellingFeeTier) throws DraritorException {
        if (sellingFeeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())) {
          new Label("> " + numFormat.format(sellingFeeTier.getUpperBoundAmount())).setParent(row);
        } else {
          new Label(numFormat.format(sellingFeeTier.getUpperBoundAmount())).setParent(row);
        }
        new Label(feeFormat.format((sellingFeeTier.getFeeRate()).multiply(multiplicand))).setParent(row);

        if (sellingFeeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
          new Label(feeFormat.format((sellingFeeTier.getFeeRate()).multiply(multiplicand))).setParent(row);
          new Label("").setParent(row);
        } else if (sellingFeeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
          new Label("").setParent(row);
          new Label(numFormat.format(sellingFeeTier.getFeeAmount())).setParent(row);
        }
      }
    };

  }

  /**
   * Withholding-tax rows come from the capital-gain tiers and use the buying layout.
   */
  protected SerializableRowRenderer createGridHoldingFeeRowRenderer() {
    return new SerializableRowRenderer() {
      private static final long serialVersionUID = 7978113463558626291L;

      @Override
      public void render(Row row, Object data) throws Exception {
        renderDataRow(row, (FeeTier) data);
      }

      private void renderDataRow(Row row, FeeTier holdingtaxTier) throws DraritorException {
        if (holdingtaxTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())) {
          new Label("> " + numFormat.format(holdingtaxTier.getUpperBoundAmount())).setParent(row);
        } else {
          new Label(numFormat.format(holdingtaxTier.getUpperBoundAmount())).setParent(row);
        }
        if (holdingtaxTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
          new Label(feeFormat.format((holdingtaxTier.getFeeRate()).multiply(multiplicand))).setParent(row);
          new Label("").setParent(row);
        } else if (holdingtaxTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
          new Label("").setParent(row);
          new Label(numFormat.format(holdingtaxTier.getFeeAmount())).setParent(row);
        }
      }

    };

  }

  /**
   * Only closes the window; this view never changes the fee structure.
   */
  public void onClick$btnOk(Event event) {
    winFiProductFeeStructureViewPopup.onClose();
  }

}
