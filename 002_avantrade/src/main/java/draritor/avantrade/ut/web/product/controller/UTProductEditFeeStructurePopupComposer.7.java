package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Column;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Popup composer for editing tiered redemption and switching fees, including the special switching
 * tiers that use either a percentage or a fixed amount.
 */
public class UTProductEditFeeStructurePopupComposer extends CommonComposer {

	private Window winUTProductEditFeeStructurePopup;

	private Label switchSpecialFeeType;
	private Column switchSpecialFeePercentage;
	private Column switchSpecialFeeAmount;

	private Grid grdRedFee;
	private Grid grdRedSpecialFee;
	private ListModelList modelListRedFee;
	private int idxRedFee;

	private Grid grdSwitchFee;
	private Grid grdSwitchSpecialFee;
	private ListModelList modelListSwitchFee;
	private ListModelList modelListSwitchSpecialFee;
	private int idxSwitchFee;
	private int idxSwitchSpecialFee;

	private Textbox txtPeriodFooterLastTierSwitch;
	private Textbox txtAmountFooterLastTierSwitchSpecial;

	private BigDecimal upperRedsSpecial = BigDecimal.ZERO;
	private int upperSwi = 0;
	private BigDecimal upperSwiSpecial = BigDecimal.ZERO;

	private String errorLabelProperties = CommonFns.getLabel("msg.ut.product.productinformation.notgreatervalue");

	private static final NumberFormat nomFormat = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));

	private BigDecimal multiplicand = BigDecimal.valueOf(100);

	/**
	 * Keeps the largest non-null amount in the first column of the special redemption grid. Rows
	 * whose first cell is not a Decimalbox are skipped. An empty grid or all-negative values give
	 * 0.
	 */
	private void setUpperRedSpecial() {
		List<Row> redFeeRows = this.grdRedSpecialFee.getRows().getChildren();
		BigDecimal tempMaxReds = new BigDecimal(0);

		for (Row row : redFeeRows) {
			if (row.getChildren().get(0) instanceof Decimalbox) {
				Decimalbox dbRedAmount = (Decimalbox) row.getChildren().get(0);
				if (dbRedAmount.getValue() != null) {
					if (dbRedAmount.getValue().compareTo(tempMaxReds) > 0) {
						tempMaxReds = dbRedAmount.getValue();
					}
				}
			}
		}

		this.upperRedsSpecial = tempMaxReds;
	}

	public void onClick$btnAddRedemptionFee(Event e) {
		// The redemption renderer numbers ids from this counter, so it starts again at 0 when
		// setModel re-renders every row.
		idxRedFee = 0;
		FeeTier feeTier = new FeeTier();
		int ind = 0;
		// Copies what is typed in each row's inputs back into its tier before the grid is rebuilt,
		// so those entries survive the re-render. Empty inputs store 0, and rates go back from
		// percent to fraction.
		for (Iterator<?> iterator = modelListRedFee.iterator(); iterator.hasNext();) {
			FeeTier feeTierx = (FeeTier) iterator.next();
			Intbox amount = ((Intbox) winUTProductEditFeeStructurePopup.getFellowIfAny("redPeriodId" + ind));
			Decimalbox rate = ((Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("redRateId" + ind));
			feeTierx.setUpperBoundPeriod(new Long("0"));
			if (amount.getValue() != null) {
				feeTierx.setUpperBoundPeriod(new Long(amount.getValue()));
			}

			feeTierx.setFeeRate(BigDecimal.ZERO);
			if (rate.getValue() != null) {
				feeTierx.setFeeRate(rate.getValue().divide(BigDecimal.valueOf(100)));
			}

			// Renumbers the existing tiers 0..n-1. With three tiers they get 0, 1 and 2, and the
			// new tier below gets seq 3.
			feeTierx.setSeq((ind++) * 1L);

		}

		feeTier.setSeq(ind * 1L);
		modelListRedFee.add(feeTier);
		grdRedFee.setModel(modelListRedFee);

	}

	private SerializableRowRenderer createGridSwitchFeeRowRenderer() {

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7080035065770570716L;

			@Override
			public void render(final Row row, final Object data) throws Exception {
				this.renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				// The running counter gives each rendered row unique suffixes for its ids and its
				// error label. It must be reset to 0 before the grid renders again, or the ids go
				// on from the old count.
				Integer ind = idxSwitchFee;
				idxSwitchFee++;

				final Intbox dbPeriod = new Intbox();
				dbPeriod.setId("switchPeriodId" + ind);
				if (feeTier.getUpperBoundPeriod() != null) {
					dbPeriod.setValue(feeTier.getUpperBoundPeriod().intValue());
				}
				dbPeriod.setStyle("text-align:right");
				dbPeriod.setWidth("98%");
				dbPeriod.setMaxlength(18);
				dbPeriod.addEventListener("onChange", new SerializableEventListener() {

					private static final long serialVersionUID = 4186950353644750256L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals(Events.ON_CHANGE)) {
							if (dbPeriod.getValue() != null) {
								// Negative periods are clamped to 0 before the upper bound is
								// recomputed. A cleared box leaves the tier's stored bound as it
								// was.
								if (dbPeriod.getValue() < 0) {
									dbPeriod.setValue(0);
								}
							}
							setUpperSwi();
							if (dbPeriod.getValue() != null) {
								feeTier.setUpperBoundPeriod(dbPeriod.getValue() * 1L);
							}

							validateSwitchingFee();

							txtPeriodFooterLastTierSwitch.setValue("> " + upperSwi);
						}
					}
				});
				dbPeriod.setParent(row);

				final Decimalbox dbSwitchRate = new Decimalbox();
				dbSwitchRate.setId("switchRateId" + ind);
				dbSwitchRate.setValue(feeTier.getFeeRate());
				dbSwitchRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbSwitchRate.setStyle("text-align:right");
				dbSwitchRate.setWidth("98%");
				dbSwitchRate.setMaxlength(30);
				dbSwitchRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = 6271944749512523268L;

					@Override
					public void onEvent(Event arg0) throws Exception {
						if (dbSwitchRate.getValue() != null) {
							if (dbSwitchRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbSwitchRate.setValue(BigDecimal.ZERO);
							}
							// Rates are shown as percentages but stored as fractions: 2.5 typed
							// becomes 0.025. Dividing by 100 always gives an exact decimal, so
							// this divide without a MathContext cannot throw.
							feeTier.setFeeRate(dbSwitchRate.getValue().divide(multiplicand));
						}
					}

				});
				dbSwitchRate.setParent(row);

				if (feeTier.getFeeRate() != null) {
					// Overwrites the raw fraction set above with its percentage, so a stored 0.025
					// displays as 2.5. Keep this after the plain setValue, or the box shows the
					// fraction.
					dbSwitchRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				// The hidden label carries the row's index inside the action cell.
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 8869314122333695687L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals(Events.ON_CLICK)) {
							modelListSwitchFee = (ListModelList) grdSwitchFee.getModel();
							modelListSwitchFee.remove(feeTier);
							grdSwitchFee.removeChild(row);
							row.detach();

							// Resets numbering so the next render pass gives ids from 0 again,
							// matching the rows that are left.
							idxSwitchFee = 0;

							if (modelListSwitchFee.size() > 0) {
								setUpperSwi();
								txtPeriodFooterLastTierSwitch.setValue("> " + upperSwi);
							} else {
								setUpperSwi();
								// With no tiers left, the footer shows the literal "> 0" whatever
								// setUpperSwi computed.
								txtPeriodFooterLastTierSwitch.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);

				new Space().setParent(div);
				Label errLabel = new Label();
				errLabel.setId("errSwitch_" + ind);
				// Every row gets the same message. Only its visibility depends on this row's
				// index, and it is set at render time.
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleSwitchingFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);

			}
		};
	}

	private SerializableRowRenderer createGridSwitchSpecialFeeRowRenderer() {
		// Runs once when the renderer is created, so the special grid's ids start from 0 for the
		// first render.
		idxSwitchSpecialFee = 0;

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7080035065770570716L;

			@Override
			public void render(final Row row, final Object data) throws Exception {
				this.renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				final Integer ind = idxSwitchSpecialFee;
				idxSwitchSpecialFee++;

				final Decimalbox db = new Decimalbox();
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setId("swiSpecialAmountId" + ind);
				db.setParent(row);
				if (feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}
				db.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = -8127641655553322129L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals("onChange")) {
							// A cleared amount box does nothing here: the tier keeps its old
							// bound, and neither validation nor the footer runs.
							if (db.getValue() != null) {
								if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
									db.setValue(BigDecimal.ZERO);
								}
								setUpperSwiSpecial();
								feeTier.setUpperBoundAmount(db.getValue());

								validateSwitchingSpecialFee();

								txtAmountFooterLastTierSwitchSpecial.setValue("> " + nomFormat.format(upperSwiSpecial));
							}
						}
					}
				});

				final Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("switchSpecialRateId" + ind);
				dbRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = -7474212812117941200L;

					@Override
					public void onEvent(Event arg0) throws Exception {
						if (dbRate.getValue() != null) {
							if (dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRate.setValue(BigDecimal.ZERO);
							}
							feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));
						}
					}
				});
				dbRate.setParent(row);

				if (feeTier.getFeeRate() != null) {
					dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				final Decimalbox dbAmount = new Decimalbox();
				dbAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbAmount.setStyle("text-align: right");
				dbAmount.setWidth("98%");
				dbAmount.setMaxlength(30);
				dbAmount.setId("switchSpecialRateIdAmount" + ind);
				dbAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (dbAmount.getValue() != null) {
							if (dbAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbAmount.setValue(new BigDecimal(0));
							}
							feeTier.setFeeAmount(dbAmount.getValue());
						}

					}
				});
				dbAmount.setParent(row);

				if (feeTier.getFeeAmount() != null) {
					dbAmount.setValue(feeTier.getFeeAmount());
				}

				// The column headers and switchSpecialFeeType are shared by every row, so the
				// calculation type of the last rendered row decides which column is visible. A
				// null type leaves both inputs disabled, and an unknown code changes nothing.
				if (feeTier.getCalculationType() != null) {
					if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						switchSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));
						dbAmount.setVisible(false);
						switchSpecialFeeAmount.setVisible(false);
						dbRate.setVisible(true);
						switchSpecialFeePercentage.setVisible(true);
						dbRate.setDisabled(false);
					} else if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						switchSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));
						dbRate.setVisible(false);
						switchSpecialFeePercentage.setVisible(false);
						dbAmount.setVisible(true);
						switchSpecialFeeAmount.setVisible(true);
						dbAmount.setDisabled(false);
					}
				} else {
					dbAmount.setDisabled(true);
					dbRate.setDisabled(true);
				}

				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -3499894640663622327L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals(Events.ON_CLICK)) {
							modelListSwitchSpecialFee = (ListModelList) grdSwitchSpecialFee.getModel();
							modelListSwitchSpecialFee.remove(feeTier);
							grdSwitchSpecialFee.removeChild(row);
							row.detach();

							idxSwitchSpecialFee = 0;

							if (modelListSwitchSpecialFee.size() > 0) {
								setUpperSwiSpecial();
								txtAmountFooterLastTierSwitchSpecial.setValue("> " + nomFormat.format(upperSwiSpecial));
							} else {
								setUpperSwiSpecial();
								txtAmountFooterLastTierSwitchSpecial.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);

				new Space().setParent(div);
				Label errLabel = new Label();
				errLabel.setId("errSwitchSpecial_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleSwitchingSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}
}
