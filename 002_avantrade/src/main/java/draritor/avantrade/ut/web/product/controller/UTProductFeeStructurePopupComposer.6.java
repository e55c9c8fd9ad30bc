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
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;

/**
 * Popup composer for a product's fee structure: tier grids for subscription, subscription special,
 * RSP, switching special and management fees, plus a date range grid. Row component ids carry a
 * running index, so each grid's counter has to start from 0 whenever its rows are rendered again.
 */
@SuppressWarnings("serial")
public class UTProductFeeStructurePopupComposer extends CommonComposer {

	private Grid grdSubsFee;
	private Grid grdSubsSpecialFee;
	private ListModelList modelListSubsFee;
	private ListModelList modelListSubsSpecialFee;
	private int idxSubsFee;
	private int idxSubsSpecialFee;

	private Grid grdSubsRspFee;
	private ListModelList modelListSubsRspFee;
	private int idxSubsRspFee;

	private Grid grdSwitchSpecialFee;
	private ListModelList modelListSwitchSpecialFee;
	private int idxSwitchSpecialFee;

	private Grid grdManagFee;
	private ListModelList modelListManagFee;
	private int idxManagFee;

	private Textbox txtAmountFooterLastTierSwitchSpecial;
	private Textbox txtPeriodFooterLastTierManag;


	/**
	 * Starts at 0, matching the "> 0" footer shown when a grid has no tiers.
	 */
	private BigDecimal upperSwiSpecial = new BigDecimal(0);
	private BigDecimal upperManage = new BigDecimal(0);

	private String errorLabelProperties = CommonFns.getLabel("msg.ut.product.productinformation.notgreatervalue");

	private static final NumberFormat nomFormat = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	/**
	 * Factor between the percentage shown in rate boxes and the fraction stored on a tier.
	 */
	private BigDecimal multiplicand = BigDecimal.valueOf(100);
	int size = 0;
	
	private Radiogroup rgrSubscriptionFeeType;
	private Radiogroup rgrSubscriptionSpecialFeeType;
	private Radiogroup rgrSubscriptionRspFeeType;

	/**
	 * Create switching special fee grid row renderer requires upper amount,
	 * rate, amount, and delete button. Upon changing the upper amount or
	 * deleting an item, the footer value is updated.
	 * 
	 * @return SerializableRowRenderer
	 */
	private SerializableRowRenderer createGridSwitchSpecialFeeRowRenderer() {
		// initialize index
		idxSwitchSpecialFee = 0;

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8187907996746104459L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			/**
			 * Render data row for switching special fee.
			 * 
			 * @param row
			 * @param feeTier
			 * @throws DraritorException
			 */
			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				// get index
				final Integer ind = idxSwitchSpecialFee;
				// Incremented for each rendered row, so ids are unique only while the counter
				// starts from 0 on each full render.
				idxSwitchSpecialFee++;

				// upper bound amount
				final Decimalbox db = new Decimalbox();
				db.setId("swiSpecialAmountId" + ind);
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setParent(row);
				if (feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}
				db.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = 8224885218872417164L;

					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if (eventName.equals(Events.ON_CHANGE)) {
							if (db.getValue() != null) {
								// Negative upper bounds are clamped to 0 before they reach the
								// tier or the footer.
								if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
									db.setValue(new BigDecimal(0));
								}

								setUpperSwiSpecial();
								feeTier.setUpperBoundAmount(db.getValue());
								validateSwitchingSpecialFee();
								// The footer shows the upper bound recomputed after this change,
								// prefixed with "> ".
								txtAmountFooterLastTierSwitchSpecial.setValue("> " + nomFormat.format(upperSwiSpecial));
							}
						}
					}
				});

				// rate
				final Decimalbox dbRate = new Decimalbox();

				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("switchSpecialRateId" + ind);
				dbRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = -8764800384256903408L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (dbRate.getValue() != null) {
							if (dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRate.setValue(new BigDecimal(0));
							}
							// The box shows a percentage but the tier stores a fraction, so 1.5
							// entered becomes 0.015. Dividing by 100 always terminates, so
							// BigDecimal.divide without a MathContext cannot throw here.
							feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));
						}
					}
				});
				dbRate.setParent(row);
				// Starts at zero so a disabled rate box shows 0 rather than being empty.
				dbRate.setValue(BigDecimal.ZERO);

				// Only one of rate or amount is editable per tier, chosen by calculation type. A
				// tier with a null calculation type fails here with a NullPointerException, so
				// every tier needs one before it is rendered.
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
					if (feeTier.getFeeRate() != null) {
						// Converts the stored fraction back to a percentage for display, so 0.015
						// shows as 1.5.
						dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
					}
					dbRate.setDisabled(false);
				} else {
					dbRate.setDisabled(true);
				}
				
				// amount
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
							    // Negative fee amounts are clamped to 0 before being stored.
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

				// delete button
				final Div div = new Div();
				// label of idx
				final Label lbl = new Label();
				// Hidden label that keeps the row's index inside the delete cell.
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 7272796443492111011L;

					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							modelListSwitchSpecialFee = (ListModelList) grdSwitchSpecialFee.getModel();

							// The tier is removed from the model and its row is removed from the
							// grid, so the two stay in step without a full re-render.
							modelListSwitchSpecialFee.remove(feeTier);
							grdSwitchSpecialFee.removeChild(row);
							row.detach();
							// Reset so the next render numbers rows from 0 again. This keeps ids
							// such as "swiSpecialAmountId0" unique and keeps each error label's
							// index in line with its tier's position.
							idxSwitchSpecialFee = 0;

							// With no tiers left there is no upper bound to compute, so the footer
							// falls back to "> 0".
							if (modelListSwitchSpecialFee.size() > 0) {
								setUpperSwiSpecial();
								txtAmountFooterLastTierSwitchSpecial.setValue("> " + nomFormat.format(upperSwiSpecial));
							} else {
								txtAmountFooterLastTierSwitchSpecial.setValue("> 0");
							}

						}
					}

				});
				delete.setParent(div);
				new Space().setParent(div);

				// error label
				final Label errLabel = new Label();
				errLabel.setId("errSwitchSpecial_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				// Visibility is looked up by row index, so the index must match the tier's
				// position in the model.
				errLabel.setVisible(isVisibleSwitchingSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);
				div.setParent(row);

			}

		};
	}

	/**
	 * Create management fee grid row renderer requires management fee period,
	 * rate, amount, and delete button. Upon changing the period or deleting an
	 * item, the footer value is updated.
	 * 
	 * @return SerializableRowRenderer
	 */
	private SerializableRowRenderer createGridManagementFeeRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4438795271291295702L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			/**
			 * Render data row.
			 * 
			 * @param row
			 * @param feeTier
			 * @throws DraritorException
			 */
            private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				// get idx
				final Integer ind = idxManagFee;
				// Same per-row counter as the switching special grid, so it must start from 0 on
				// each full render.
				idxManagFee++;

				// period
				final Decimalbox dbManagPeriod = new Decimalbox();

				dbManagPeriod.setId("managPeriodId" + ind);
				dbManagPeriod.setStyle("text-align:right");
				dbManagPeriod.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbManagPeriod.setWidth("98%");
				dbManagPeriod.setMaxlength(30);
				if (feeTier.getUpperBoundAmount() != null) {
					dbManagPeriod.setValue(feeTier.getUpperBoundAmount());
				}
				dbManagPeriod.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = 3385073808549065845L;

					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if (eventName.equals(Events.ON_CHANGE) && dbManagPeriod.getValue() != null) {
							if (dbManagPeriod.getValue().compareTo(BigDecimal.ZERO) < 0) {
								// A negative period is clamped to 0 before it reaches the tier or
								// the footer.
								dbManagPeriod.setValue(new BigDecimal(0));
							}
							setUpperManage();
							feeTier.setUpperBoundAmount(dbManagPeriod.getValue());
							validateManagementFee();
							txtPeriodFooterLastTierManag.setValue("> " + nomFormat.format(upperManage));
						}
					}
				});
				dbManagPeriod.setParent(row);

				// rate
				final Decimalbox dbManagRate = new Decimalbox();

				dbManagRate.setId("managRateId" + ind);
				dbManagRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbManagRate.setStyle("text-align:right");
				dbManagRate.setWidth("98%");
				dbManagRate.setMaxlength(30);
				dbManagRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = -7324187042129069714L;
					@Override
					public void onEvent(Event event) throws Exception {
						if (dbManagRate.getValue() != null) {
							if (dbManagRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbManagRate.setValue(new BigDecimal(0));
							}
							// Same percent-to-fraction rule as the switching special rate: 2
							// entered is stored as 0.02.
							feeTier.setFeeRate(dbManagRate.getValue().divide(multiplicand));
						}
					}
				});
				dbManagRate.setParent(row);
				dbManagRate.setValue(BigDecimal.ZERO);
				
				// Rate is editable only for percentage tiers and amount only for amount tiers. The
				// calculation type must not be null.
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
					if (feeTier.getFeeRate() != null) {
					    dbManagRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
					}
					dbManagRate.setDisabled(false);
				} else {
					dbManagRate.setDisabled(true);
				}

				// amount
				final Decimalbox decimalbox = new Decimalbox();
				decimalbox.setId("managRateIdAmount" + ind);
				decimalbox.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				decimalbox.setStyle("text-align:right");
				decimalbox.setWidth("98%");
				decimalbox.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = 1L;
					@Override
					public void onEvent(Event event) throws Exception {
						if (decimalbox.getValue() != null) {
							if (decimalbox.getValue().compareTo(BigDecimal.ZERO) < 0) {
							    decimalbox.setValue(BigDecimal.ZERO);
								}
							feeTier.setFeeAmount(decimalbox.getValue());
						}
					}
				});
				decimalbox.setParent(row);
				decimalbox.setValue(BigDecimal.ZERO);
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
					if (feeTier.getFeeAmount() != null) {
					    decimalbox.setValue(feeTier.getFeeAmount());
					}
					decimalbox.setDisabled(false);
				} else {
					decimalbox.setDisabled(true);
				}
				
				

				// delete button
				final Div div = new Div();

				// label of idx
				final Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setParent(div);
				lbl.setVisible(false);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 8113146675162966387L;

					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// get model
							modelListManagFee = (ListModelList) grdManagFee.getModel();

							modelListManagFee.remove(feeTier);
							grdManagFee.removeChild(row);
							row.detach();
							// Reset for the same reason as the switching special grid: ids like
							// "managPeriodId0" must stay unique on the next render.
							idxManagFee = 0;

							if (modelListManagFee.size() > 0) {
								setUpperManage();
								txtPeriodFooterLastTierManag.setValue("> " + nomFormat.format(upperManage));
							} else {
								// With no tiers left the footer falls back to "> 0".
								txtPeriodFooterLastTierManag.setValue("> 0");
							}

						}
					}

				});
				delete.setParent(div);
				new Space().setParent(div);

				// error label
				final Label errLabel = new Label();
				errLabel.setId("errManage_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				// Error visibility is looked up by row index, so the index must follow model
				// order.
				errLabel.setVisible(isVisibleManagementFeeErrorLabel(ind));
				errLabel.setParent(div);
				div.setParent(row);
			}
		};
	}

	/**
	 * Create values for date range grid.
	 * 
	 * @return SerializableRowRenderer
	 */
	private SerializableRowRenderer createGridDateRange() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public void render(Row row, Object data) throws Exception {
				final FeeStructureDateRange dateRange = (FeeStructureDateRange) data;

				new Label(dateRange.getPeriodMonthName()).setParent(row);

				// from date range (date-month)
				Hbox hBoxFrom = new Hbox();
				// Ids are built from the period month, so each period month may appear in only one
				// row.
				createListBoxDate("dateFrom-" + dateRange.getPeriodMonth(), new SerializableEventListener() {
					public void onEvent(Event event) throws Exception {
						dateRange.setFromDay((Integer) getListBoxEventValue(event));
					}
				}).setParent(hBoxFrom);
				createListBoxMonth("monthFrom-" + dateRange.getPeriodMonth(), new SerializableEventListener() {
					public void onEvent(Event event) throws Exception {
						dateRange.setFromMonth((Integer) getListBoxEventValue(event));
					}
				}).setParent(hBoxFrom);
				hBoxFrom.setParent(row);

				// to date range (date-month)
				Hbox hBoxTo = new Hbox();
				createListBoxDate("dateTo-" + dateRange.getPeriodMonth(), new SerializableEventListener() {
					public void onEvent(Event event) throws Exception {
						dateRange.setToDay((Integer) getListBoxEventValue(event));
					}
				}).setParent(hBoxTo);
				createListBoxMonth("monthTo-" + dateRange.getPeriodMonth(), new SerializableEventListener() {
					public void onEvent(Event event) throws Exception {
						dateRange.setToMonth((Integer) getListBoxEventValue(event));
					}
				}).setParent(hBoxTo);
				hBoxTo.setParent(row);
			}
		};
	}

	/**
	 * Get event value from listbox.
	 * 
	 * @param event
	 *            Event
	 * @return Object
	 */
	private Object getListBoxEventValue(Event event) {
		final Listbox listbox = (Listbox) event.getTarget();
		// The default first item holds a null value, so choosing it clears the day or month on the
		// date range.
		return listbox.getItemAtIndex(listbox.getSelectedIndex()).getValue();
	}

	/**
	 * Get list of month based on locale language.<br/>
	 * Note: getMonths returns 13 index with blank value at the end of array.
	 * 
	 * @return String []
	 */
	private String[] getListMonths() {
		// The locale comes from a label, so month names follow the UI language rather than the
		// server default.
		final Locale locale = new Locale(CommonFns.getLabel("lbl.common.locale"));
		return new DateFormatSymbols(locale).getMonths();
	}

	/**
	 * Initialize listbox for month, with a default first element followed by
	 * the management fee period months.
	 * 
	 * @param componentId
	 *            String
	 * @param eventListener
	 *            SerializableEventListener
	 * @return Listbox
	 * @throws DraritorException
	 */
	private Listbox createListBoxMonth(String componentId, SerializableEventListener eventListener)
			throws DraritorException {
		final Listbox listbox = new Listbox();
		listbox.setId(componentId);
		listbox.setMold("select");
		listbox.addEventListener(Events.ON_SELECT, eventListener);

		// first element (default)
		final Listitem defMonth = new Listitem();
		defMonth.setLabel(Labels.getLabel("lbl.common.month"));
		// A null value marks "no month chosen", and the date range listeners store it as is.
		defMonth.setValue(null);
		defMonth.setParent(listbox);

		InputDataUtils.setManagementFeePeriodMonth(listbox, null);

		return listbox;
	}

	/**
	 * Initialize listbox for date. We get the range of date
	 * (LookupDetails.TIME_CATEGORY_MANAGEMENT_FEE_DATE_RANGE) from the lookup
	 * details and loop per date as integer.
	 * 
	 * @param componentId
	 *            String
	 * @param eventListener
	 *            SerializableEventListener
	 * @return Listbox
	 * @throws DraritorException
	 */
	private Listbox createListBoxDate(String componentId, SerializableEventListener eventListener)
			throws DraritorException {
		final Listbox listbox = new Listbox();
		listbox.setId(componentId);
		listbox.setMold("select");
		listbox.addEventListener(Events.ON_SELECT, eventListener);

		// first element (default)
		final Listitem defDate = new Listitem();
		defDate.setLabel(Labels.getLabel("lbl.common.date"));
		defDate.setValue(null);
		defDate.setParent(listbox);

		// The lookup value must have the form "start-end" with integers, for example "1-28", which
		// gives items 01 to 28. A value without "-" or with non-numeric parts throws while the
		// listbox is built.
		final String[] dateRange = getLookupDetailValue(LookupDetails.TIME_CATEGORY_MANAGEMENT_FEE_DATE_RANGE).split(
				"-");
		final int startDate = Integer.parseInt(dateRange[0]);
		final int endDate = Integer.parseInt(dateRange[1]);
		for (int i = startDate; i <= endDate; i++) {
			final Listitem optDate = new Listitem();
			// The label is padded to two characters with '0', while the item value stays a plain
			// Integer for the date range setters.
			optDate.setLabel(StringUtil.pad(String.valueOf(i), 2, '0', 0));
			optDate.setValue(i);
			optDate.setParent(listbox);
		}

		return listbox;
	}

	public void onClick$btnAddSubscriptionFee(Event e){
		FeeTier newFeeTier = new FeeTier();
		// A fee type must be selected in the radiogroup, because its value becomes the new tier's
		// calculation type and decides which of rate or amount is editable.
		newFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionFeeType.getSelectedItem().getValue()));
		holdSubscriptionFee();
		modelListSubsFee.add(newFeeTier);
		grdSubsFee.setModel(modelListSubsFee);
		// Reset so the rows rendered after the model change are numbered from 0 again.
		idxSubsFee = 0;
	}
	
	public void onClick$btnAddSubscriptionSpecialFee(Event e){
		FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionSpecialFeeType.getSelectedItem().getValue()));
		holdSubscriptionSpecialFee();
		modelListSubsSpecialFee.add(newFeeTier);
		grdSubsSpecialFee.setModel(modelListSubsSpecialFee);
		// Reset so the rows rendered after the model change are numbered from 0 again.
		idxSubsSpecialFee = 0;
	}
	
	public void onClick$btnAddSubscriptionRspFee(Event e){
		FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionRspFeeType.getSelectedItem().getValue()));
		holdSubscriptionRspFee();
		modelListSubsRspFee.add(newFeeTier);
		grdSubsRspFee.setModel(modelListSubsRspFee);
		// Reset so the rows rendered after the model change are numbered from 0 again.
		idxSubsRspFee = 0;
	}
}
