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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Column;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;

/**
 * Composer behind the fee-structure popup. Each grid row edits one FeeTier: its upper bound amount
 * plus a percentage rate, a fixed amount, or both. The footers show the bound above which the last
 * tier applies.
 */
public class UTProductEditFeeStructurePopupComposer extends CommonComposer {
	private static final Logger log = LogManager.getLogger(UTProductEditFeeStructurePopupComposer.class);

	private Label subscriptionSpecialFeeType;
	private Column subsSpecialFeePercentage, subsSpecialFeeAmount;

	private Grid grdSubsFee, grdSubsSpecialFee;

	private ListModelList modelListSubsFee, modelListSubsSpecialFee;
	/**
	 * Running row counters for the two grids. Each rendered row takes the next value for its
	 * component IDs and its error-label lookup. A counter goes back to zero when its renderer is
	 * created or a row is deleted.
	 */
	private int idxSubsFee, idxSubsSpecialFee;

	//	footer Subscription Fee
	private Textbox txtAmountFooterLastTierSubs, txtAmountFooterLastTierSubsSpecial;

	private Decimalbox  txtFooterLastTierSubsSpecial, txtFooterLastTierSubsSpecialAmount;

	//	upper column subscription fee
	private BigDecimal upperSubs = BigDecimal.ZERO, upperSubsSpecial = BigDecimal.ZERO;

	//	error label text
	private String errorLabelProperties = CommonFns.getLabel("msg.ut.product.productinformation.notgreatervalue");

	//	nomformat
	private static final NumberFormat nomFormat = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));

	/**
	 * Rates are kept as fractions and shown as percentages. A stored 0.015 shows as 1.5, and a
	 * typed 2.5 is stored as 0.025.
	 */
	private BigDecimal multiplicand = BigDecimal.valueOf(100);

	/**
	 * Renderer for the subscription fee grid. Rows are numbered in render order, so an index only
	 * means something within one pass over the model.
	 */
	private SerializableRowRenderer createGridSubsFeeRowRenderer() {
		idxSubsFee = 0;//current row

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1782281424584085303L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				Integer ind = idxSubsFee;
				idxSubsFee++;

				Decimalbox db = new Decimalbox();
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				// The row index is appended because component IDs must not repeat within the ID
				// space.
				db.setId("subsAmountId" + ind);
				db.setParent(row);
				if (feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}

				db.addEventListener(Events.ON_CHANGE,
					new SerializableEventListener() {

					private static final long serialVersionUID = -8127641655553322129L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CHANGE)) {

							if (db.getValue() != null) {
								// Negative bounds are clamped to zero before anything is stored or
								// validated.
								if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
									db.setValue(BigDecimal.ZERO);
								}

								setUpperSubs();

								feeTier.setUpperBoundAmount(db.getValue());
								validateSubscriptionFee();

								txtAmountFooterLastTierSubs.setValue("> " +  nomFormat.format(upperSubs));
							}
						}
					}
				});

				Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("subsRateId" + ind);
				dbRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = -7474212812117941200L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (dbRate.getValue() != null) {
							if (dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRate.setValue(BigDecimal.ZERO);
							}
							// Dividing by 100 always gives a terminating decimal, so this exact
							// divide cannot throw.
							feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));
						}
					}
				});
				dbRate.setParent(row);
				if (feeTier.getFeeRate() != null) {
					// The box shows the rate times 100, the inverse of the divide in the change
					// handler.
					dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				Div div = new Div();
				Label lbl = new Label();
				// The hidden label carries the row index as text next to the delete link.
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -3499894640663622327L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							modelListSubsFee = (ListModelList) grdSubsFee.getModel();

							// Both the model entry and the rendered row are removed. The remaining
							// rows keep the IDs they were given when rendered.
							modelListSubsFee.remove(feeTier);

							grdSubsFee.removeChild(row);
							row.detach();

							// Restarts numbering so the next render pass begins at zero again.
							idxSubsFee = 0;

							if (modelListSubsFee.size() > 0) {
								setUpperSubs();
								txtAmountFooterLastTierSubs.setValue("> " +  nomFormat.format(upperSubs));
							}
							else {
								setUpperSubs();
								// With no tiers left, the footer shows "> 0" directly.
								txtAmountFooterLastTierSubs.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);

				new Space().setParent(div);
				Label errLabel = new Label();
				errLabel.setId("errSubs_"+ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				// Every row gets the same message text; only its visibility depends on the row
				// index.
				errLabel.setVisible(isVisibleSubscriptionFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}

	/**
	 * Renderer for the special fee grid. It works like the plain grid, but each row also has a
	 * fixed amount box, and the tier's calculation type decides whether the rate or the amount is
	 * shown.
	 */
	private SerializableRowRenderer createGridSubsSpecialFeeRowRenderer() {
		idxSubsSpecialFee = 0;//current row

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1782281424584085303L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				Integer ind = idxSubsSpecialFee;
				idxSubsSpecialFee++;

				Decimalbox db = new Decimalbox();
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setId("subsSpecialAmountId" + ind);
				db.setParent(row);
				if (feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}

				db.addEventListener(Events.ON_CHANGE,
					new SerializableEventListener() {

					private static final long serialVersionUID = -8127641655553322129L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CHANGE)) {
							if (db.getValue() != null) {
								if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
									db.setValue(BigDecimal.ZERO);
								}

								setUpperSubsSpecial();

								feeTier.setUpperBoundAmount(db.getValue());
								validateSubscriptionSpecialFee();

								txtAmountFooterLastTierSubsSpecial.setValue("> " +  nomFormat.format(upperSubsSpecial));
							}
						}
					}
				});

				// Rate / Percentage
				Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("subsSpecialRateId" + ind);
				dbRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = -7474212812117941200L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (dbRate.getValue() != null) {
							if (dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRate.setValue(BigDecimal.ZERO);
							}
							// Same conversion as the plain grid: the typed percentage divided by
							// 100 becomes the stored fraction.
							feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));
						}
					}
				});
				dbRate.setParent(row);
				if (feeTier.getFeeRate() != null) {
					log.info("feeRate: "+feeTier.getFeeRate());
					dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				//	Amount
				Decimalbox dbAmount = new Decimalbox();
				dbAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbAmount.setStyle("text-align: right");
				dbAmount.setWidth("98%");
				dbAmount.setMaxlength(30);
				dbAmount.setId("subsSpecialRateIdAmount" + ind);
				dbAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (dbAmount.getValue() != null) {
							if (dbAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
								// Negative fixed amounts are clamped to zero before being stored
								// on the tier.
								dbAmount.setValue(new BigDecimal(0));
							}
							feeTier.setFeeAmount(dbAmount.getValue());
						}
					}
				});

				dbAmount.setParent(row);
				if (feeTier.getFeeAmount() != null) {
					log.info("feeAmount: "+feeTier.getFeeAmount());
					dbAmount.setValue(feeTier.getFeeAmount());
				}

				//	checking type
				if (feeTier.getCalculationType() != null) {
					// The column headers are shared by all rows, so the last rendered row with a
					// type decides which header is visible.
					if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						subscriptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));

						dbAmount.setVisible(false);
						subsSpecialFeeAmount.setVisible(false);

						dbRate.setVisible(true);
						subsSpecialFeePercentage.setVisible(true);

						dbRate.setDisabled(false);
					} else if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						subscriptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));

						dbRate.setVisible(false);
						subsSpecialFeePercentage.setVisible(false);

						dbAmount.setVisible(true);
						subsSpecialFeeAmount.setVisible(true);

						dbAmount.setDisabled(false);
					}
				} else {
					// With no calculation type, neither the rate nor the amount can be edited.
					dbAmount.setDisabled(true);
					dbRate.setDisabled(true);
				}

				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -3499894640663622327L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							modelListSubsSpecialFee = (ListModelList) grdSubsSpecialFee.getModel();

							modelListSubsSpecialFee.remove(feeTier);

							grdSubsSpecialFee.removeChild(row);
							row.detach();

							idxSubsSpecialFee = 0;

							if (modelListSubsSpecialFee.size() > 0) {
								setUpperSubsSpecial();
								txtAmountFooterLastTierSubsSpecial.setValue("> " +  nomFormat.format(upperSubsSpecial));
							}
							else {
								setUpperSubsSpecial();
								txtAmountFooterLastTierSubsSpecial.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);

				new Space().setParent(div);
				Label errLabel = new Label();
				errLabel.setId("errSubsSpecial_"+ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleSubscriptionSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}

	/**
	 * Variant of the special fee renderer with a single value box per row, which edits either the
	 * rate or the amount.
	 */
	private SerializableRowRenderer createGridSubsSpecialFeeRowRendererV2() {
		idxSubsSpecialFee = 0;//current row

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1782281424584085303L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				Integer ind = idxSubsSpecialFee;
				idxSubsSpecialFee++;

				Decimalbox db = new Decimalbox();
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setId("subsSpecialAmountId" + ind);
				db.setParent(row);
				if (feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}

				db.addEventListener(Events.ON_CHANGE,
					new SerializableEventListener() {

						private static final long serialVersionUID = -8127641655553322129L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CHANGE)) {
								if (db.getValue() != null) {
									if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
										db.setValue(BigDecimal.ZERO);
									}

									setUpperSubsSpecial();

									feeTier.setUpperBoundAmount(db.getValue());
									validateSubscriptionSpecialFee();

									txtAmountFooterLastTierSubsSpecial.setValue("> " +  nomFormat.format(upperSubsSpecial));
								}
							}
						}
					});

				// Rate / Percentage, or Amount when no rate is set
				final Decimalbox dbTarget = new Decimalbox();
				dbTarget.setStyle("text-align:right");
				dbTarget.setWidth("98%");
				dbTarget.setId("subsSpecialRateId" + ind);

				// The mode comes from the tier's rate. A non-null, non-zero rate means percentage;
				// anything else means a fixed amount.
				if(feeTier.getFeeRate() != null && feeTier.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {
					dbTarget.setMaxlength(30);
					dbTarget.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				}
				else {
					dbTarget.setMaxlength(30);
					dbTarget.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				}

				dbTarget.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = -7474212812117941200L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (dbTarget.getValue() != null) {
							if (dbTarget.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbTarget.setValue(BigDecimal.ZERO);
							}

							// This is checked again on every change. Typing 0 in rate mode stores
							// a zero rate, so later edits to this box go to the fee amount, while
							// the percentage format stays until the row is rendered again.
							if(feeTier.getFeeRate() != null && feeTier.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {
								feeTier.setFeeRate(dbTarget.getValue().divide(multiplicand));
							}
							else {
								feeTier.setFeeAmount(dbTarget.getValue());
							}
						}
					}
				});

				// Default display. The calculation-type block below overwrites it whenever a known
				// type is set.
				if (feeTier.getFeeRate() != null) {
					dbTarget.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				//	checking type
				if (feeTier.getCalculationType() != null) {
					if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						// The footer boxes are shared, so they end up holding the last rendered
						// row's rate or amount.
						txtFooterLastTierSubsSpecial.setValue(feeTier.getFeeRate().multiply(multiplicand));
						dbTarget.setValue(feeTier.getFeeRate().multiply(multiplicand));
					} else if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						txtFooterLastTierSubsSpecialAmount.setValue(feeTier.getFeeAmount());
						dbTarget.setValue(String.valueOf(feeTier.getFeeAmount()));
					}
				}
				dbTarget.setParent(row);

				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -3499894640663622327L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							modelListSubsSpecialFee = (ListModelList) grdSubsSpecialFee.getModel();

							modelListSubsSpecialFee.remove(feeTier);

							grdSubsSpecialFee.removeChild(row);
							row.detach();

							idxSubsSpecialFee = 0;

							if (modelListSubsSpecialFee.size() > 0) {
								setUpperSubsSpecial();
								txtAmountFooterLastTierSubsSpecial.setValue("> " +  nomFormat.format(upperSubsSpecial));
							}
							else {
								setUpperSubsSpecial();
								txtAmountFooterLastTierSubsSpecial.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);

				new Space().setParent(div);
				Label errLabel = new Label();
				errLabel.setId("errSubsSpecial_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleSubscriptionSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}
}
