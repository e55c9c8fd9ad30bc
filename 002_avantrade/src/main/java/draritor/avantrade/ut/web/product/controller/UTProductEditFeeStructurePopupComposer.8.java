package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.StringUtil;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.constant.LookupDetails;
import draritor.avantrade.ut.model.domain.FeeStructureDateRange;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.web.util.InputDataUtils;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTProductEditFeeStructurePopupComposer extends CommonComposer {

	private Window winUTProductEditFeeStructurePopup;
	private Grid grdSwitchFee;
	private Grid grdSwitchSpecialFee;
	private ListModelList modelListSwitchFee;
	private ListModelList modelListSwitchSpecialFee;
	private int idxSwitchFee;
	private int idxSwitchSpecialFee;
	private Grid grdManagFee;
	private ListModelList modelListManagFee;
	private int idxManagFee;
	private Textbox txtAmountFooterLastTierSwitchSpecial;
	private Textbox txtPeriodFooterLastTierManag;
	private Decimalbox txtFooterLastTierSwitchSpecialAmount;
	private Decimalbox txtFooterLastTierSwitchSpecial;
	private int upperSwi = 0; // maximum upper bound period of the switching fee tiers
	private BigDecimal upperSwiSpecial = BigDecimal.ZERO; // maximum upper bound amount of the switching special fee tiers
	private BigDecimal upperManage = BigDecimal.ZERO; // maximum upper bound of the management fee tiers
	private String errorLabelProperties = CommonFns
			.getLabel("msg.ut.product.productinformation.notgreatervalue");
	private static final NumberFormat nomFormat = new DecimalFormat(
			ResourceHelper.getUtResource("format.decimal.nom"));
	/**
	 * Rates are held as fractions and shown multiplied by 100, so a stored 0.015 displays as 1.5.
	 */
	private BigDecimal multiplicand = BigDecimal.valueOf(100);

	/**
	 * The row index restarts at zero each time a renderer is built. Each rendered row takes the
	 * next index, which goes into the component ids and the error label lookup.
	 */
	private SerializableRowRenderer createGridSwitchSpecialFeeRowRendererV2() {
		idxSwitchSpecialFee = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7080035065770570716L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(Row row, final FeeTier feeTier) throws DraritorException {
				// The index is captured before the shared counter moves, so the listeners below
				// keep this row's own value.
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
				db.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = -8127641655553322129L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						// Negative entries are clamped to zero before the maximum is recomputed.
						// The maximum is read from the grid boxes, not the model, so the footer
						// shows the largest amount; for tiers of 1000 and 5000 it reads "> " plus
						// 5000 in the nominal format.
						if (eventName.equals(Events.ON_CHANGE) && db.getValue() != null) {
							if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
								db.setValue(BigDecimal.ZERO);
							}
							setUpperSwiSpecial();
							feeTier.setUpperBoundAmount(db.getValue());
							validateSwitchingSpecialFee();
							txtAmountFooterLastTierSwitchSpecial.setValue("> " + nomFormat.format(upperSwiSpecial));
						}
					}
				});

				final Decimalbox dbTarget = new Decimalbox();
				dbTarget.setStyle("text-align:right");
				dbTarget.setWidth("98%");
				dbTarget.setId("subsSpecialRateId" + ind);
				// A tier whose rate is non-zero is shown as a percentage, and any other tier in
				// the nominal number format.
				if (feeTier.getFeeRate() != null && feeTier.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {
					dbTarget.setMaxlength(30);
					dbTarget.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				} else {
					dbTarget.setMaxlength(30);
					dbTarget.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				}

				dbTarget.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = -7474212812117941200L;

					public void onEvent(Event arg0) throws Exception {
						if (dbTarget.getValue() != null) {
							if (dbTarget.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbTarget.setValue(BigDecimal.ZERO);
							}
							// The unit is chosen when the event fires, from the tier's current
							// rate: a tier with a non-zero rate stores the entry as a fraction (3
							// becomes 0.03), and any other tier stores it as a fee amount.
							if (feeTier.getFeeRate() != null && feeTier.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {
								// Dividing by 100 always gives an exact decimal result, so this
								// divide cannot throw for lack of a rounding mode.
								feeTier.setFeeRate(dbTarget.getValue().divide(multiplicand));
							} else {
								feeTier.setFeeAmount(dbTarget.getValue());
							}
						}
					}
				});

				if (feeTier.getFeeRate() != null) {
					dbTarget.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				if (feeTier.getCalculationType() != null) {
					// For percentage tiers the rate must be non-null here. Every rendered row
					// overwrites the footer boxes, so the last rendered tier of each type decides
					// their values.
					if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						txtFooterLastTierSwitchSpecial.setValue(feeTier.getFeeRate().multiply(multiplicand));
						dbTarget.setValue(feeTier.getFeeRate().multiply(multiplicand));
					} else if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						txtFooterLastTierSwitchSpecialAmount.setValue(feeTier.getFeeAmount());
						dbTarget.setValue(String.valueOf(feeTier.getFeeAmount()));
					}
				}
				// The amount box was attached first, so this box is the row's second child.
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
							modelListSwitchSpecialFee = (ListModelList) grdSwitchSpecialFee.getModel();
							modelListSwitchSpecialFee.remove(feeTier);
							grdSwitchSpecialFee.removeChild(row);
							row.detach();
							// The counter is reset so the next full render assigns ids from zero
							// again.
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
				// Visibility is decided by this row's index, not by the tier object.
				errLabel.setVisible(isVisibleSwitchingSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}

	private SerializableRowRenderer createGridDateRange() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
				final FeeStructureDateRange dateRange = (FeeStructureDateRange) data;

				new Label(dateRange.getPeriodMonthName()).setParent(row);

				Hbox hBoxFrom = new Hbox();
				// Ids include the period month, so each row's list boxes stay distinct. Each
				// listener writes its selection straight into the date range.
				createListBoxDate("dateFrom-" + dateRange.getPeriodMonth(), dateRange.getFromDay(),
						new SerializableEventListener() {
							public void onEvent(Event event) throws Exception {
								dateRange.setFromDay((Integer) getListBoxEventValue(event));
							}
						}).setParent(hBoxFrom);
				createListBoxMonth("monthFrom-" + dateRange.getPeriodMonth(), dateRange.getFromMonth(),
						new SerializableEventListener() {
							public void onEvent(Event event) throws Exception {
								dateRange.setFromMonth((Integer) getListBoxEventValue(event));
							}
						}).setParent(hBoxFrom);
				hBoxFrom.setParent(row);

				Hbox hBoxTo = new Hbox();
				createListBoxDate("dateTo-" + dateRange.getPeriodMonth(), dateRange.getToDay(),
						new SerializableEventListener() {
							public void onEvent(Event event) throws Exception {
								dateRange.setToDay((Integer) getListBoxEventValue(event));
							}
						}).setParent(hBoxTo);
				createListBoxMonth("monthTo-" + dateRange.getPeriodMonth(), dateRange.getToMonth(),
						new SerializableEventListener() {
							public void onEvent(Event event) throws Exception {
								dateRange.setToMonth((Integer) getListBoxEventValue(event));
							}
						}).setParent(hBoxTo);
				hBoxTo.setParent(row);

			}

		};
	}

	/**
	 * Choosing the placeholder item at index 0 returns its null value, which then clears the
	 * field.
	 */
	private Object getListBoxEventValue(Event event) {
		Listbox listbox = (Listbox) event.getTarget();
		return listbox.getItemAtIndex(listbox.getSelectedIndex()).getValue();
	}

	private String[] getListMonths() {
		// The label supplies the locale's language code. getMonths returns 13 entries, and for the
		// Gregorian calendar the last one is empty.
		Locale locale = new Locale(CommonFns.getLabel("lbl.common.locale"));
		return new DateFormatSymbols(locale).getMonths();
	}

	private Listbox createListBoxMonth(String componentId, Integer initValue, SerializableEventListener eventListener)
			throws DraritorException {
		Listbox listbox = new Listbox();
		listbox.setId(componentId);
		listbox.setMold("select");
		listbox.addEventListener(Events.ON_SELECT, eventListener);

		Listitem defMonth = new Listitem();
		defMonth.setLabel(Labels.getLabel("lbl.common.month"));
		defMonth.setValue(null);
		defMonth.setParent(listbox);

		InputDataUtils.setManagementFeePeriodMonth(listbox, initValue);

		return listbox;
	}

	private Listbox createListBoxDate(String componentId, Integer initValue, SerializableEventListener eventListener)
			throws DraritorException {
		Listbox listbox = new Listbox();
		listbox.setId(componentId);
		listbox.setMold("select");
		listbox.addEventListener(Events.ON_SELECT, eventListener);

		Listitem defDate = new Listitem();
		defDate.setLabel(Labels.getLabel("lbl.common.date"));
		defDate.setValue(null);
		defDate.setParent(listbox);

		// the lookup value holds the selectable day range as "start-end"
		String[] dateRange = getLookupDetailValue(LookupDetails.TIME_CATEGORY_MANAGEMENT_FEE_DATE_RANGE).split("-");
		// The lookup value must split into exactly two integer parts, or parsing fails here.
		int startDate = Integer.parseInt(dateRange[0]);
		int endDate = Integer.parseInt(dateRange[1]);
		Listitem optDate = null;
		for (int i = startDate; i <= endDate; i++) {
			optDate = new Listitem();
			optDate.setLabel(StringUtil.pad(String.valueOf(i), 2, '0', 0));
			optDate.setValue(i);
			// A null initial value leaves every day unselected, so the placeholder shows.
			optDate.setSelected(initValue != null && i == initValue);
			optDate.setParent(listbox);
		}

		return listbox;
	}

	private void setUpperSwi() {
		int tempMaxSwi = 0;
		// The period is read from the Intbox in each row's first column, and only values above the
		// running maximum are kept.
		List<Row> redSwitchRows = grdSwitchFee.getRows().getChildren();
		for (Row row : redSwitchRows) {
			if (row.getChildren().get(0) instanceof Intbox) {
				Intbox dbSwiPeriod = (Intbox) row.getChildren().get(0);
				if (dbSwiPeriod.getValue() != null
						&& dbSwiPeriod.getValue() > tempMaxSwi) {
					tempMaxSwi = Integer.parseInt(dbSwiPeriod.getValue().toString());
				}
			}
		}
		this.upperSwi = tempMaxSwi;
	}

	private void setUpperSwiSpecial() {
		// Starting at zero means an empty grid, or one with only blank amounts, yields zero, and
		// the footer then reads "> 0".
		BigDecimal tempMaxSwi = new BigDecimal(0);
		List<Row> switchFeeRows = grdSwitchSpecialFee.getRows().getChildren();
		for (Row row : switchFeeRows) {
			// Only the first child of each row is read, so the amount box must stay the first
			// component added to the row.
			if (row.getChildren().get(0) instanceof Decimalbox) {
				Decimalbox dbSwiAmount = (Decimalbox) row.getChildren().get(0);
				if (dbSwiAmount.getValue() != null
						&& dbSwiAmount.getValue().compareTo(tempMaxSwi) > 0) {
					tempMaxSwi = dbSwiAmount.getValue();
				}
			}
		}
		this.upperSwiSpecial = tempMaxSwi;
	}

	private void setUpperManage() {
		BigDecimal tempMaxManage = new BigDecimal(0);
		List<Row> manageFeeRows = grdManagFee.getRows().getChildren();
		for (Row row : manageFeeRows) {
			if (row.getChildren().get(0) instanceof Decimalbox) {
				Decimalbox dbManageFee = (Decimalbox) row.getChildren().get(0);
				if (dbManageFee.getValue() != null
						&& dbManageFee.getValue().compareTo(tempMaxManage) > 0) {
					tempMaxManage = dbManageFee.getValue();
				}
			}
		}
		this.upperManage = tempMaxManage;
	}

	/**
	 * Unsaved box values are copied back into the model before the grid is re-rendered. The ids
	 * are looked up by list position, so they must match the order in which the rows were
	 * rendered.
	 */
	public void onClick$btnAddSwitchingFee(Event e) {
		// Reset so that re-rendering after setModel rebuilds the ids from switchPeriodId0.
		idxSwitchFee = 0;
		FeeTier feeTier = new FeeTier();
		int ind = 0;
		for (Object object : modelListSwitchFee) {
			FeeTier feeTierx = (FeeTier) object;

			Intbox amount = (Intbox) winUTProductEditFeeStructurePopup.getFellowIfAny("switchPeriodId" + ind);
			Decimalbox rate = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("switchRateId" + ind);
			if (amount.getValue() != null) {
				feeTierx.setUpperBoundPeriod(amount.getValue().longValue());
			}
			if (rate.getValue() != null) {
				feeTierx.setFeeRate(rate.getValue().divide(BigDecimal.valueOf(100)));
			}
			// Sequences are renumbered 0..n-1 in list order, and the new tier gets n; with three
			// tiers, the new one gets 3.
			feeTierx.setSeq((long) (ind++));
		}

		feeTier.setSeq((long) (ind++));
		modelListSwitchFee.add(feeTier);
		grdSwitchFee.setModel(modelListSwitchFee);
	}

	/**
	 * Like the switching-fee add, this copies edited values into the tiers and resets the row
	 * index, but it does not renumber sequences.
	 */
	public void onClick$btnAddManagementFee(Event e) {
		idxManagFee = 0;
		FeeTier feeTier = new FeeTier();

		int ind = 0;
		for (Object object : modelListManagFee) {
			FeeTier feeTierx = (FeeTier) object;

			Decimalbox amount = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("managPeriodId" + ind);
			Decimalbox rate = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("managRateId" + ind);
			if (amount.getValue() != null) {
				feeTierx.setUpperBoundPeriod(amount.getValue().longValue());
			}
			if (rate.getValue() != null) {
				feeTierx.setFeeRate(rate.getValue().divide(new BigDecimal(100)));
			}
			ind++;
		}

		modelListManagFee.add(feeTier);
		grdManagFee.setModel(modelListManagFee);
	}

	private SerializableRowRenderer createGridManagementFeeRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7719625198540623919L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(Row row, final FeeTier feeTier) throws DraritorException {
				final Integer ind = idxManagFee;
				idxManagFee++;

				final Decimalbox dbManagPeriod = new Decimalbox();
				// The period box is the first child, which setUpperManage relies on.
				dbManagPeriod.setId("managPeriodId" + ind);
				dbManagPeriod.setStyle("text-align:right");
				dbManagPeriod.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbManagPeriod.setWidth("98%");
				dbManagPeriod.setMaxlength(30);
				if (feeTier.getUpperBoundAmount() != null) {
					dbManagPeriod.setValue(feeTier.getUpperBoundAmount());
				}
				dbManagPeriod.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = 7890666156873888026L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CHANGE) && dbManagPeriod.getValue() != null) {
							if (dbManagPeriod.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbManagPeriod.setValue(BigDecimal.ZERO);
							}
							setUpperManage();
							feeTier.setUpperBoundAmount(dbManagPeriod.getValue());
							validateManagementFee();
							txtPeriodFooterLastTierManag.setValue("> " + nomFormat.format(upperManage));
						}
					}
				});
				dbManagPeriod.setParent(row);

				Decimalbox dbManagRate = new Decimalbox();
				dbManagRate.setId("managRateId" + ind);
				dbManagRate.setValue(feeTier.getFeeRate());
				dbManagRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbManagRate.setStyle("text-align:right");
				dbManagRate.setWidth("98%");
				dbManagRate.setMaxlength(30);
				// When a rate is present, the value set above is replaced by the rate times 100.
				if (feeTier.getFeeRate() != null) {
					dbManagRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				dbManagRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = -6688375690375468605L;

					@Override
					public void onEvent(Event arg0) throws Exception {
						if (dbManagRate.getValue() != null) {
							if (dbManagRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbManagRate.setValue(BigDecimal.ZERO);
							}
							feeTier.setFeeRate(dbManagRate.getValue().divide(multiplicand));
						}
					}

				});
				dbManagRate.setParent(row);

				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setParent(div);
				lbl.setVisible(false);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));

				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 342923784140506976L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							modelListManagFee = (ListModelList) grdManagFee.getModel();
							modelListManagFee.remove(feeTier);
							grdManagFee.removeChild(row);
							row.detach();
							idxManagFee = 0;
							if (modelListManagFee.size() > 0) {
								setUpperManage();
								txtPeriodFooterLastTierManag.setValue("> " + nomFormat.format(upperManage));
							} else {
								setUpperManage();
								txtPeriodFooterLastTierManag.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);
				new Space().setParent(div);

				Label errLabel = new Label();
				errLabel.setId("errManage_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleManagementFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}

}
