package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.constant.LookupDetails;
import draritor.avantrade.ut.model.constant.CalculationMethod;
import draritor.avantrade.ut.model.constant.CalculationType;
import draritor.avantrade.ut.model.constant.RedemptionFeeChargeFrom;
import draritor.avantrade.ut.model.constant.TrailingFeeMethod;
import draritor.avantrade.ut.model.domain.FeeStructureDateRange;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;

/**
 * Backs the fee structure popup. It fills the selection lists and renders the subscription and
 * special subscription fee tier grids, writing edits straight into the bound FeeTier objects.
 */
public class UTProductFeeStructurePopupComposer extends CommonComposer {
	private Listbox cmbCalculationType;
	private Listbox cmbSharingCalculation;
	private Listbox cmbTrailingFeeMethod;
	private Listbox cmbRedemptionFeeChargeFrom;
	private Grid grdSubsFee;
	private Grid grdSubsSpecialFee;
	private ListModelList modelListSubsFee;
	private ListModelList modelListSubsSpecialFee;
	private int idxSubsFee;
	private int idxSubsSpecialFee;

	private Textbox txtAmountFooterLastTierSubs;
	private Textbox txtAmountFooterLastTierSubsSpecial;

	/**
	 * Highest upper bounds shown in the two footers. Both start at zero.
	 */
	private BigDecimal upperSubs = new BigDecimal(0);
	private BigDecimal upperSubsSpecial = new BigDecimal(0);

	/**
	 * Resolved once per composer and shared by every row's error label.
	 */
	private String errorLabelProperties = CommonFns.getLabel("msg.ut.product.productinformation.notgreatervalue");

	/**
	 * Shared by all instances and uses the same pattern key as the amount boxes, so footer text
	 * matches cell formatting.
	 */
	private static final NumberFormat nomFormat = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));

	/**
	 * Scale between the percentage shown in the rate boxes and the fraction stored on FeeTier.
	 */
	private BigDecimal multiplicand = BigDecimal.valueOf(100);
	int size = 0;

	private Grid grdDateRange;
	private ListModelList modelListDateRange;

	private Listbox cmbOutstandingUnitBalance;
	private Listbox cmbOutstandingHoliday;

	/**
	 * Blank or null month names are skipped, but each kept entry keeps its original array index.
	 * If entry 3 is blank, the next entry still gets 4.
	 */
	private void initDateRange() {
		List<FeeStructureDateRange> listDateRange = new ArrayList<FeeStructureDateRange>();
		String[] months = this.getListMonths();

		for (int i = 0; i < months.length; i++) {
			if (months[i] != null && !months[i].isEmpty()) {
				listDateRange.add(new FeeStructureDateRange(i, months[i]));
			}
		}

		this.modelListDateRange = new ListModelList(listDateRange);
		this.grdDateRange.setModel(this.modelListDateRange);
		this.grdDateRange.setRowRenderer(this.createGridDateRange());
	}

	private void initOutstandingUnitBalance() throws DraritorException {
		// The lookup value must be a plain integer, or parseInt throws NumberFormatException. A
		// maximum of 3 gives T+0, T+1, T+2 and T+3, with both ends included.
		int maxOSUnitBalance = Integer.parseInt(this.getLookupDetailValue(LookupDetails.TIME_CATEGORY_MAX_OS_UNIT_BALANCE_DATE));

		for (int i = 0; i <= maxOSUnitBalance; i++) {
			Listitem item = new Listitem("T+" + i, i);
			item.setParent(this.cmbOutstandingUnitBalance);
		}
	}

	private void initOutstandingHoliday() throws DraritorException {
		int minOSHoliday = Integer.parseInt(this.getLookupDetailValue(LookupDetails.TIME_CATEGORY_MIN_OS_HOLIDAY_DATE));
		int maxOSHoliday = Integer.parseInt(this.getLookupDetailValue(LookupDetails.TIME_CATEGORY_MAX_OS_HOLIDAY_DATE));

		// Negative offsets get "T" alone because the number carries its own minus sign. A range of
		// -2 to 1 gives T-2, T-1, T+0 and T+1. If the minimum exceeds the maximum, no items are
		// added.
		for (int i = minOSHoliday; i <= maxOSHoliday; i++) {
			Listitem item = new Listitem((i < 0 ? "T" : "T+") + i, i);
			item.setParent(this.cmbOutstandingHoliday);
		}
	}

	/**
	 * Items appear in the order they are added to the list. Each item's value is the constant's
	 * code and its label is the constant's value.
	 */
	private void getCalculationType() {
		List<CalculationType> list = new ArrayList<CalculationType>();
		list.add(CalculationType.FIRST_NAV);
		list.add(CalculationType.TRANSACTION_NAV);

		for (CalculationType c : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(c.getCode());
			listitem.setLabel(c.getValue());
			listitem.setParent(this.cmbCalculationType);
		}
	}

	private void getCalculationMethod() {
		List<CalculationMethod> list = new ArrayList<CalculationMethod>();
		list.add(CalculationMethod.ACCUMULAATIVE);
		list.add(CalculationMethod.PROGRESSIVE);

		for (CalculationMethod c : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(c.getCode());
			listitem.setLabel(c.getValue());
			listitem.setParent(this.cmbSharingCalculation);
		}
	}

	private void getTrailingFeeMethod() {
		List<TrailingFeeMethod> list = new ArrayList<TrailingFeeMethod>();
		// Only one trailing fee method is offered.
		list.add(TrailingFeeMethod.BY_NAV);

		for (TrailingFeeMethod c : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(c.getCode());
			listitem.setLabel(c.getValue());
			listitem.setParent(this.cmbTrailingFeeMethod);
		}
	}

	private void getRedemptionFeeChargeForm() {
		List<RedemptionFeeChargeFrom> list = new ArrayList<RedemptionFeeChargeFrom>();
		list.add(RedemptionFeeChargeFrom.RedemptionAmount);
		list.add(RedemptionFeeChargeFrom.RealizedGain);

		for (RedemptionFeeChargeFrom c : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(c.getCode());
			// Unlike the other lists, the label here is a resource key resolved through
			// CommonFns.getLabel.
			listitem.setLabel(CommonFns.getLabel(c.getLabel()));
			listitem.setParent(this.cmbRedemptionFeeChargeFrom);
		}
	}

	private SerializableRowRenderer createGridSubsFeeRowRenderer() {
		// Restarts row numbering whenever a new renderer is built.
		this.idxSubsFee = 0;

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1443549090641701689L;

			public void render(Row row, Object data) throws Exception {
				this.renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				// The row index comes from a shared counter, so it follows render order rather
				// than the tier's position in the model. The row ids and the error label lookup
				// below depend on it.
				Integer ind = UTProductFeeStructurePopupComposer.this.idxSubsFee;
				UTProductFeeStructurePopupComposer.this.idxSubsFee++;

				final Decimalbox db = new Decimalbox();
				db.setId("subsAmountId" + ind);
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setParent(row);

				if (feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}
				db.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = 8224885218872417164L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onChange")) {
							if (db.getValue() != null) {
								// Negative upper bounds are forced to zero. The tier only takes
								// the value after the clamp, so it never stores a negative bound.
								if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
									db.setValue(new BigDecimal(0));
								}
								UTProductFeeStructurePopupComposer.this.setUpperSubs();
								feeTier.setUpperBoundAmount(db.getValue());
								UTProductFeeStructurePopupComposer.this.validateSubscriptionFee();
								// The footer shows upperSubs with the same pattern the amount
								// boxes use, prefixed with "> ".
								UTProductFeeStructurePopupComposer.this.txtAmountFooterLastTierSubs
										.setValue("> " + UTProductFeeStructurePopupComposer.nomFormat.format(UTProductFeeStructurePopupComposer.this.upperSubs));
							}
						}
					}
				});

				final Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("subsRateId" + ind);
				dbRate.addEventListener("onChange", new SerializableEventListener() {

					private static final long serialVersionUID = -8764800384256903408L;

					@Override
					public void onEvent(Event event) throws Exception {
						// Negative rates are clamped to zero before storing. A rate of 2.5 entered
						// here is stored as 0.025. Dividing by 100 always terminates, so divide
						// without a MathContext cannot throw.
						if (dbRate.getValue() != null) {
							if (dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRate.setValue(new BigDecimal(0));
							}
							// rate is entered as a percentage and stored as a fraction
							feeTier.setFeeRate(dbRate.getValue().divide(UTProductFeeStructurePopupComposer.this.multiplicand));
						}
					}
				});
				dbRate.setParent(row);
				dbRate.setValue(BigDecimal.ZERO);

				// Every FeeTier must carry a calculation type, or shortValue() throws. The rate
				// box stays enabled only for percentage tiers and otherwise shows the zero set
				// just above.
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
					if (feeTier.getFeeRate() != null) {
						// Reverses the stored fraction for display, so 0.025 shows as 2.5.
						dbRate.setValue(feeTier.getFeeRate().multiply(UTProductFeeStructurePopupComposer.this.multiplicand));
					}
					dbRate.setDisabled(false);
				} else {
					dbRate.setDisabled(true);
				}

				/*
				 * Fixed amount for subs fee
				 */
				final Decimalbox dbAmount = new Decimalbox();
				dbAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbAmount.setStyle("text-align: right");
				dbAmount.setWidth("98%");
				dbAmount.setMaxlength(30);
				dbAmount.setId("subsRateIdAmount" + ind);
				dbAmount.addEventListener("onChange", new SerializableEventListener() {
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
				dbAmount.setValue(BigDecimal.ZERO);

				// Mirrors the rate box: only amount tiers keep an editable, prefilled amount, and
				// the rest show a disabled zero.
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
					if (feeTier.getFeeAmount() != null) {
						dbAmount.setValue(feeTier.getFeeAmount());
					}
					dbAmount.setDisabled(false);
				} else {
					dbAmount.setDisabled(true);
				}

				Div div = new Div();

				// Hidden label that carries the row index inside the action cell.
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 7272796443492111011L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							// The model is read back from the grid so the removal hits the list
							// the grid is actually bound to.
							UTProductFeeStructurePopupComposer.this.modelListSubsFee = (ListModelList) UTProductFeeStructurePopupComposer.this.grdSubsFee.getModel();
							UTProductFeeStructurePopupComposer.this.modelListSubsFee.remove(feeTier);
							UTProductFeeStructurePopupComposer.this.grdSubsFee.removeChild(row);
							row.detach();
							// Rows rendered after a delete are numbered from 0 again.
							UTProductFeeStructurePopupComposer.this.idxSubsFee = 0;

							// With no tiers left, the footer falls back to "> 0" instead of
							// recomputing the upper bound.
							if (UTProductFeeStructurePopupComposer.this.modelListSubsFee.size() > 0) {
								UTProductFeeStructurePopupComposer.this.setUpperSubs();
								UTProductFeeStructurePopupComposer.this.txtAmountFooterLastTierSubs
										.setValue("> " + UTProductFeeStructurePopupComposer.nomFormat.format(UTProductFeeStructurePopupComposer.this.upperSubs));
							} else {
								UTProductFeeStructurePopupComposer.this.txtAmountFooterLastTierSubs.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);

				new Space().setParent(div);

				Label errLabel = new Label();
				errLabel.setId("errSubs_" + ind);
				errLabel.setValue(UTProductFeeStructurePopupComposer.this.errorLabelProperties);
				errLabel.setStyle("color:red");
				// Visibility is decided once, when the row is rendered, from this row's index.
				errLabel.setVisible(UTProductFeeStructurePopupComposer.this.isVisibleSubscriptionFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}

	/**
	 * Behaves like the subscription renderer but works on the special tier grid, counter and
	 * footer. The "subsSpecial" and "errSubsSpecial_" id prefixes keep its components apart from
	 * the subscription grid's.
	 */
	private SerializableRowRenderer createGridSubsSpecialFeeRowRenderer() {
		this.idxSubsSpecialFee = 0;

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1443549090641701689L;

			public void render(Row row, Object data) throws Exception {
				this.renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				Integer ind = UTProductFeeStructurePopupComposer.this.idxSubsSpecialFee;
				UTProductFeeStructurePopupComposer.this.idxSubsSpecialFee++;

				final Decimalbox db = new Decimalbox();
				db.setId("subsSpecialAmountId" + ind);
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setParent(row);

				if (feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}
				db.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = 8224885218872417164L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onChange")) {
							if (db.getValue() != null) {
								if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
									db.setValue(new BigDecimal(0));
								}
								UTProductFeeStructurePopupComposer.this.setUpperSubsSpecial();
								feeTier.setUpperBoundAmount(db.getValue());
								UTProductFeeStructurePopupComposer.this.validateSubscriptionSpecialFee();
								UTProductFeeStructurePopupComposer.this.txtAmountFooterLastTierSubsSpecial
										.setValue("> " + UTProductFeeStructurePopupComposer.nomFormat.format(UTProductFeeStructurePopupComposer.this.upperSubsSpecial));
							}
						}
					}
				});

				final Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("subsSpecialRateId" + ind);
				dbRate.addEventListener("onChange", new SerializableEventListener() {

					private static final long serialVersionUID = -8764800384256903408L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (dbRate.getValue() != null) {
							if (dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRate.setValue(new BigDecimal(0));
							}
							// rate is entered as a percentage and stored as a fraction
							feeTier.setFeeRate(dbRate.getValue().divide(UTProductFeeStructurePopupComposer.this.multiplicand));
						}
					}
				});
				dbRate.setParent(row);
				dbRate.setValue(BigDecimal.ZERO);

				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
					if (feeTier.getFeeRate() != null) {
						dbRate.setValue(feeTier.getFeeRate().multiply(UTProductFeeStructurePopupComposer.this.multiplicand));
					}
					dbRate.setDisabled(false);
				} else {
					dbRate.setDisabled(true);
				}

				/*
				 * Fixed amount for subs fee
				 */
				final Decimalbox dbAmount = new Decimalbox();
				dbAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbAmount.setStyle("text-align: right");
				dbAmount.setWidth("98%");
				dbAmount.setMaxlength(30);
				dbAmount.setId("subsSpecialRateIdAmount" + ind);
				dbAmount.addEventListener("onChange", new SerializableEventListener() {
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
				dbAmount.setValue(BigDecimal.ZERO);

				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
					if (feeTier.getFeeAmount() != null) {
						dbAmount.setValue(feeTier.getFeeAmount());
					}
					dbAmount.setDisabled(false);
				} else {
					dbAmount.setDisabled(true);
				}

				Div div = new Div();

				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 7272796443492111011L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							UTProductFeeStructurePopupComposer.this.modelListSubsSpecialFee = (ListModelList) UTProductFeeStructurePopupComposer.this.grdSubsSpecialFee.getModel();
							UTProductFeeStructurePopupComposer.this.modelListSubsSpecialFee.remove(feeTier);
							UTProductFeeStructurePopupComposer.this.grdSubsSpecialFee.removeChild(row);
							row.detach();
							UTProductFeeStructurePopupComposer.this.idxSubsSpecialFee = 0;

							if (UTProductFeeStructurePopupComposer.this.modelListSubsSpecialFee.size() > 0) {
								UTProductFeeStructurePopupComposer.this.setUpperSubsSpecial();
								UTProductFeeStructurePopupComposer.this.txtAmountFooterLastTierSubsSpecial
										.setValue("> " + UTProductFeeStructurePopupComposer.nomFormat.format(UTProductFeeStructurePopupComposer.this.upperSubsSpecial));
							} else {
								UTProductFeeStructurePopupComposer.this.txtAmountFooterLastTierSubsSpecial.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);

				new Space().setParent(div);

				Label errLabel = new Label();
				errLabel.setId("errSubsSpecial_" + ind);
				errLabel.setValue(UTProductFeeStructurePopupComposer.this.errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(UTProductFeeStructurePopupComposer.this.isVisibleSubscriptionSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}

}
