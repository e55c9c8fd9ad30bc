package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.PricingType;
import draritor.avantrade.ut.model.domain.CashAccount;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Window;

/**
 * Edit tab for a product. It implements the caller interfaces of the popups it opens so that they
 * can hand results back.
 */
public class UTProductTabEditComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface,
		UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface,
		UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface,
		UTProductEditFeeStructurePopupCallerInterface, UTSearchQuotaManagementPopupCallerInterface,
		UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface,
		UTProductAddCashAccountInterface, UTProductEditCashAccountInterface {

	private Window winUTProductTabEdit;
	// ---local composer component
	private Radiogroup rgrTaxApplied;
	private Decimalbox txtTaxRate;
	private Radiogroup rgrStandingInstruction;
	private Label errTaxRateEmpty;
	private Radiogroup rgrOfferingPeriod;
	private DateboxRefined dtbStartOfferingPeriod;
	private DateboxRefined dtbEndOfferingPeriod;
	private DateboxRefined dtbIssueDate;
	private DateboxRefined dtbMaturyDate;
	private Decimalbox dcbMinimumRspSubscriptionAmount;
	private Decimalbox dcbMaximumRspSubscriptionAmount;
	private Listbox cmbPricingType;
	private Label fixedNAVValueAsterix;
	private Radiogroup rgrRetryFlag;
	private Decimalbox dcbMaxRetry;
	private Label maxRetryAsterix;
	private Decimalbox dcbFixedNavValue;
	private Decimalbox dcbMaximumInvestor;
	private Decimalbox dcbMaxNumberOfSubscriptionWithinAYear;
	private Decimalbox dcbMaxNumberOfRedemptionWithinAYear;
	private Decimalbox dcbMaxNumberOfSwitchingWithinAYear;

	// Error message
	private Label errStartOfferingPeriodEmpty;
	private Label errEndOfferingPeriodEmpty;
	private Label errIssueDateEmpty;
	private Label errMaturyDateEmpty;
	private Label errEndOfferingPeriodInvalid;
	private Label errIssueDateInvalid;
	private Label errMaturityDateInvalid;
	private Label errTaxRateMax;
	private Label errMaxRetryEmpty;
	private Label errMaxRetryInvalid;
	private Label errMaxRetryNoNegative;

	private Grid gridCashAccount;
	/**
	 * Row counter used while the cash account grid renders; it maps each rendered row to its
	 * position in the model list.
	 */
	private int indexSetTable;
	private ListModelList cashAccountModelList = new ListModelList();

	// asterix
	private Label flagMinimumRspSubscriptionAmount;
	private Label flagMaximumRspSubscriptionAmount;

	// logger
	private static final Logger log = LogManager.getLogger(UTProductTabEditComposer.class);

	/**
	 * Read from the resource bundle once, when the class loads. The text must parse as a
	 * BigDecimal, or class initialization fails.
	 */
	private static final BigDecimal MAX_AMOUNT_YEARLY = new BigDecimal(
			ResourceHelper.getUtResource("product.setup.max.yearly"));

	// -----------------------------------------------------------------------------------------//
	// ---component----//
	// -----------------------------------------------------------------------------------------//

	public void onClick$rgrStandingInstruction(Event event) {
		// Only the No label disables the RSP amount boxes; any other selected label enables them
		// and shows their required markers.
		if (rgrStandingInstruction.getSelectedItemApi().getLabel().equals(BooleanStatus.No.toString())) {
			this.dcbMinimumRspSubscriptionAmount.setDisabled(true);
			this.flagMinimumRspSubscriptionAmount.setVisible(false);
			this.dcbMaximumRspSubscriptionAmount.setDisabled(true);
			this.flagMaximumRspSubscriptionAmount.setVisible(false);

		} else {
			this.dcbMinimumRspSubscriptionAmount.setDisabled(false);
			this.flagMinimumRspSubscriptionAmount.setVisible(true);
			this.dcbMaximumRspSubscriptionAmount.setDisabled(false);
			this.flagMaximumRspSubscriptionAmount.setVisible(true);
		}
	}

	/**
	 * Returns false only when tax is applied and the rate is empty or above 100. When tax is not
	 * applied, both errors are hidden and it returns true.
	 */
	private boolean validateTax() {
		boolean result = true;
		if (rgrTaxApplied.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())) {
			if (txtTaxRate.getValue() == null) {
				errTaxRateEmpty.setVisible(true);
				errTaxRateMax.setVisible(false);
				result = false;
			} else if (txtTaxRate.getValue().compareTo(new BigDecimal(100)) > 0) {
				result = false;
				errTaxRateMax.setVisible(true);
				errTaxRateEmpty.setVisible(false);
			}
		} else {
			errTaxRateEmpty.setVisible(false);
			errTaxRateMax.setVisible(false);
			result = true;
		}
		return result;
	}

	private boolean validateOffering() {
		boolean result = true;
		if (rgrOfferingPeriod.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())) {
			if (ComponentValidation.isEmptyDatebox(dtbStartOfferingPeriod, errStartOfferingPeriodEmpty)) {
				result = false;
			}
			if (ComponentValidation.isEmptyDatebox(dtbEndOfferingPeriod, errEndOfferingPeriodEmpty)) {
				result = false;
			} else {
				// The date-order checks run only when both the end of the offering period and the
				// issue date are filled in.
				if (!ComponentValidation.isEmptyDatebox(dtbIssueDate, errIssueDateEmpty)) {
					if (DateUtil.isAfter(dtbEndOfferingPeriod.getValue(), dtbStartOfferingPeriod.getValue())) {
						errEndOfferingPeriodInvalid.setVisible(true);
						result = false;
					} else {
						errEndOfferingPeriodInvalid.setVisible(false);
					}

					if (!DateUtil.isAfter(dtbEndOfferingPeriod.getValue(), dtbIssueDate.getValue())) {
						errIssueDateInvalid.setVisible(true);
						result = false;
					} else {
						errIssueDateInvalid.setVisible(false);
					}
				}
			}

			if (ComponentValidation.isEmptyDatebox(dtbMaturyDate, errMaturyDateEmpty)) {
				result = false;
			} else {
				if (!ComponentValidation.isEmptyDatebox(dtbMaturyDate, errMaturyDateEmpty)) {
					if (DateUtil.isEqualOrAfter(dtbMaturyDate.getValue(), dtbIssueDate.getValue())) {
						errMaturityDateInvalid.setVisible(true);
						result = false;
					} else {
						errMaturityDateInvalid.setVisible(false);
					}
				}
			}
		} else {
			errIssueDateEmpty.setVisible(false);
			errMaturyDateEmpty.setVisible(false);
			errStartOfferingPeriodEmpty.setVisible(false);
			errEndOfferingPeriodEmpty.setVisible(false);
			errIssueDateInvalid.setVisible(false);
		}
		// This check runs whatever the offering-period choice, so an empty issue date always fails
		// validation.
		if (ComponentValidation.isEmptyDatebox(dtbIssueDate, errIssueDateEmpty)) {
			errIssueDateInvalid.setVisible(false);
			result = false;
		}
		return result;
	}

	public void onClick$btnCloseProductEdit(Event e) {
		try {
			Messagebox.show(CommonFns.getLabel("messagebox.closewindowconfirmation"), CommonFns.getLabel("common.warning"),
					Messagebox.YES | Messagebox.NO, Messagebox.QUESTION, new SerializableEventListener<Event>() {

						private static final long serialVersionUID = 3947643457374962886L;

						@Override
						public void onEvent(Event event) throws Exception {
							// Only YES closes the active window; any other answer leaves it open.
							int data = (Integer) event.getData();
							switch (data) {
							case Messagebox.YES:
								((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
								break;
							}
						}
					});
		} catch (InterruptedException e1) {
			log.error(e1.getMessage(), e1);
		}
	}

	public void onSelect$cmbPricingType(Event e) {
		String pricingType = "";

		// Index 0 is skipped, so choosing the first entry leaves the fixed NAV box as it was.
		if (this.cmbPricingType.getSelectedIndex() > 0) {
			pricingType = cmbPricingType.getSelectedItemApi().getLabel();
			// Case-insensitive match on the pricing type value. Any other type disables the box
			// and sets it to zero.
			if (pricingType.equalsIgnoreCase(PricingType.FIX_NAV.getValue())) {
				this.fixedNAVValueAsterix.setVisible(true);
				this.dcbFixedNavValue.setDisabled(false);
			} else {
				this.fixedNAVValueAsterix.setVisible(false);
				this.dcbFixedNavValue.setDisabled(true);
				this.dcbFixedNavValue.setValue(BigDecimal.ZERO);
			}
		}
	}

	/**
	 * The format is cleared first so the value is read without any previous format. A value of
	 * 1000 or more gets the integer format and six characters; anything smaller, or empty, gets
	 * five. For example, 999 allows 5 and 1000 allows 6.
	 */
	public void onChange$dcbMaximumInvestor(Event e) throws Exception {
		dcbMaximumInvestor.setFormat(null);
		if (dcbMaximumInvestor.getValue() != null) {
			if (dcbMaximumInvestor.getValue().compareTo(new BigDecimal("1000")) >= 0) {
				dcbMaximumInvestor.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
				dcbMaximumInvestor.setMaxlength(6);
			} else {
				dcbMaximumInvestor.setMaxlength(5);
			}
		} else {
			dcbMaximumInvestor.setMaxlength(5);
		}
	}

	public void onChange$dcbMaxNumberOfSubscriptionWithinAYear(Event e) throws Exception {
		dcbMaxNumberOfSubscriptionWithinAYear.setFormat(null);
		if (dcbMaxNumberOfSubscriptionWithinAYear.getValue() != null) {
			if (dcbMaxNumberOfSubscriptionWithinAYear.getValue().compareTo(new BigDecimal("1000")) >= 0) {
				dcbMaxNumberOfSubscriptionWithinAYear.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
				dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(6);
			} else {
				dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(5);
			}
		} else {
			dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(5);
		}
	}

	public void onChange$dcbMaxNumberOfSwitchingWithinAYear(Event e) throws Exception {
		dcbMaxNumberOfSwitchingWithinAYear.setFormat(null);
		if (dcbMaxNumberOfSwitchingWithinAYear.getValue() != null) {
			if (dcbMaxNumberOfSwitchingWithinAYear.getValue().compareTo(new BigDecimal("1000")) >= 0) {
				dcbMaxNumberOfSwitchingWithinAYear.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
				dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(6);
			} else {
				dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(5);
			}
		} else {
			dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(5);
		}
	}

	public void onChange$dcbMaxNumberOfRedemptionWithinAYear(Event e) throws Exception {
		dcbMaxNumberOfRedemptionWithinAYear.setFormat(null);
		if (dcbMaxNumberOfRedemptionWithinAYear.getValue() != null) {
			if (dcbMaxNumberOfRedemptionWithinAYear.getValue().compareTo(new BigDecimal("1000")) >= 0) {
				dcbMaxNumberOfRedemptionWithinAYear.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
				dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(6);
			} else {
				dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(5);
			}
		} else {
			dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(5);
		}
	}

	/**
	 * Fills in the configured yearly maximum with the same format and length that the change
	 * handler uses for values of 1000 or more.
	 */
	public void onClick$btnSetMaximumSubsAYear(Event e) {
		dcbMaxNumberOfSubscriptionWithinAYear.setValue(MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfSubscriptionWithinAYear.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
		dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(6);
	}

	public void onClick$btnSetMaximumRedAYear(Event e) {
		dcbMaxNumberOfRedemptionWithinAYear.setValue(MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfRedemptionWithinAYear.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
		dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(6);
	}

	public void onClick$btnSetMaximumSwiAYear(Event e) {
		dcbMaxNumberOfSwitchingWithinAYear.setValue(MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfSwitchingWithinAYear.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
		dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(6);
	}

	public void onClick$rgrRetryFlag(Event event) {
		if (rgrRetryFlag.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())) {
			this.dcbMaxRetry.setDisabled(false);
			this.maxRetryAsterix.setVisible(true);
		} else {
			this.dcbMaxRetry.setDisabled(true);
			this.maxRetryAsterix.setVisible(false);
		}
	}

	/**
	 * When retry is Yes, emptiness is tested before sign, so only one of the two errors is ever
	 * shown. When retry is No, all retry errors are hidden and it returns true.
	 */
	private boolean validateRetry() {
		boolean result = true;
		if (rgrRetryFlag.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())) {
			if (ComponentValidation.isEmptyDecimalbox(dcbMaxRetry, errMaxRetryEmpty)) {
				result = false;
				errMaxRetryNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMaxRetry, errMaxRetryNoNegative)) {
				result = false;
				errMaxRetryEmpty.setVisible(false);
			}
		} else {
			this.errMaxRetryInvalid.setVisible(false);
			this.errMaxRetryEmpty.setVisible(false);
			this.errMaxRetryNoNegative.setVisible(false);
		}
		return result;
	}

	// -----------------------------------------------------------------------------------------//
	// ---Create grid row
	// -----------------------------------------------------------------------------------------//
	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CashAccount) data);
			}

			private void renderDataRow(Row row, final CashAccount cashAccount) {

				new Label(cashAccount.getBankName()).setParent(row);
				new Label(cashAccount.getBranchName()).setParent(row);
				new Label(cashAccount.getAccountName()).setParent(row);
				new Label(cashAccount.getAccountNo()).setParent(row);
				// Shows active only when the status code equals BooleanStatus.Yes's code; every
				// other code shows inactive.
				new Label((cashAccount.getAccountStatus().shortValue() == BooleanStatus.Yes.getCode())
						? CommonFns.getLabel("lbl.common.active") : CommonFns.getLabel("lbl.common.inactive")).setParent(row);

				Div div = new Div();
				// Each row captures its own position from the running counter at render time, and
				// the edit and delete links use that captured value. The counter must therefore
				// start at 0 before rows are rendered in model order, which is why every model
				// change resets it.
				final Integer ind = indexSetTable;

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener<Event>() {
					private static final long serialVersionUID = 673019365512199997L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("currentCashAccount", cashAccount);
							args.put("caller", UTProductTabEditComposer.this);
							args.put("ind", ind);
							args.put("cashAccountModelList", cashAccountModelList);
							Search.editUTCashAccount(winUTProductTabEdit, args, cashAccount);
						}
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener<Event>() {
					private static final long serialVersionUID = 673019365512199997L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							// Removal is by the position captured when the row was drawn, so it
							// only hits the right account while that position still matches the
							// list.
							cashAccountModelList.remove(ind.intValue());
							gridCashAccount.setModel(cashAccountModelList);
							// Resets the counter so a fresh render numbers rows from 0 again.
							indexSetTable = 0;
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);
				// Advancing after each row gives the next rendered row the next list position;
				// with three accounts the links hold 0, 1 and 2.
				indexSetTable++;
			}
		};
	}

	// -----------------------------------------------------------------------------------------//
	// ---Cash Account
	// -----------------------------------------------------------------------------------------//
	@Override
	public void doAfterEditCashAccount(Integer ind, CashAccount cashAccount) {
		// The position is the one passed to the edit popup under "ind", so it replaces the account
		// shown on that row.
		cashAccountModelList.set(ind, cashAccount);
		// The counter goes back to 0 so the re-render after replacing the entry numbers rows from
		// the start.
		indexSetTable = 0;
		gridCashAccount.setModel(cashAccountModelList);
	}

	@Override
	public void doAfterAddCashAccount(CashAccount cashAccount) {
		// Reset before the model changes so the new row and all existing ones get positions
		// 0..n-1.
		indexSetTable = 0;
		cashAccountModelList.add(cashAccount);
		gridCashAccount.setModel(cashAccountModelList);
		// The grid is made visible once at least one account has been added.
		gridCashAccount.setVisible(true);
	}

	/**
	 * A new, empty CashAccount is handed to the add popup together with the shared model list and
	 * this composer as caller.
	 */
	public void onClick$btnAddCashAccount(Event e) {
		Map<String, Object> arg = new HashMap<>();
		CashAccount cashAccount = new CashAccount();
		arg.put("caller", this);
		arg.put("cashAccountModelList", cashAccountModelList);
		Search.addUTCashAccount(winUTProductTabEdit, arg, cashAccount);
	}

	/**
	 * Returns false if any fee structure has any of the listed fields null, and true for an empty
	 * list. Every entry must be a FeeStructure, or the cast throws.
	 */
	private boolean feeStructureValidation(ListModelList modelListFeeStructure) {
		boolean flag = true;
		for (Object feeStructure : modelListFeeStructure) {
			FeeStructure fee = (FeeStructure) feeStructure;
			if (fee.getFeeStructureName() == null || fee.getEffectiveDate() == null || fee.getCalculationType() == null
					|| fee.getRedemptionFeeChargeFrom() == null || fee.getFrontEndLoadFee() == null || fee.getFeeSharingCalcMthd() == null
					|| fee.getTrailingFeeMthd() == null || fee.getYearBasis() == null || fee.getNavDate() == null || fee.getDateRange() == null
					|| fee.getOsUnitBalanceDate() == null || fee.getOsHolidayDate() == null || fee.getManagementFee() == null) {
				flag = false;
			}
		}
		return flag;
	}
}
