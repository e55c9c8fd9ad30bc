package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.ut.model.domain.FeeStructureDateRange;
import draritor.avantrade.ut.model.domain.FeeTier;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;

/**
 * Composer for the fee structure popup. Holds the list model fields and the
 * validation helpers that check fee tier ordering and the fee structure date
 * ranges.
 */
public class UTProductFeeStructurePopupComposer extends CommonComposer {

	private ListModelList modelListSubsFee;
	private ListModelList modelListSubsSpecialFee;
	private ListModelList modelListSubsRspFee;
	private ListModelList modelListRedFee;
	private ListModelList modelListRedSpecialFee;
	private ListModelList modelListSwitchFee;
	private ListModelList modelListSwitchSpecialFee;
	private ListModelList modelListManagFee;

	private ListModelList modelListDateRange;

	private Label errDateRangeEmpty;
	private Label errDateRangeOverlap;

	/**
	 * Returns false at the first failing check and shows only that check's label. Both labels are
	 * hidden only when every row passes.
	 */
	private boolean isValidDateRange() {
		for (int i = 0; i < modelListDateRange.size(); i++) {
			FeeStructureDateRange dateRange = (FeeStructureDateRange) modelListDateRange.get(i);
			if (dateRange.getFromDay() == null || dateRange.getFromMonth() == null || dateRange.getToDay() == null || dateRange.getToMonth() == null) {
				errDateRangeEmpty.setVisible(true);
				return false;
			}
		}
		// Runs after every row has passed the empty-field check, so isPeriodOverlap never sees a
		// missing day or month.
		for (int i = 0; i < modelListDateRange.size(); i++) {
			FeeStructureDateRange dateRange = (FeeStructureDateRange) modelListDateRange.get(i);
			final int idx = i;
			boolean isPeriodOverlap = modelListDateRange.stream().anyMatch((others) -> {
				FeeStructureDateRange otherDateRange = (FeeStructureDateRange) others;
				// A row is compared with another only when that row's period month differs from
				// idx, the current list position. Null entries are skipped.
				return (otherDateRange != null  && otherDateRange.getPeriodMonth() != idx && dateRange.isPeriodOverlap(otherDateRange));
			});
			if (isPeriodOverlap) {
				// The message names the period month of the row being checked, not the row it
				// overlaps.
				errDateRangeOverlap.setValue(CommonFns.getLabel("msg.ut.product.feestructure.overlapdaterange",
						new Object[]{ dateRange.getPeriodMonthName() }));
				errDateRangeOverlap.setVisible(true);
				return false;
			}
		}
		errDateRangeEmpty.setVisible(false);
		errDateRangeOverlap.setVisible(false);
		return true;
	}

	/**
	 * True when the tier at index has a larger upper bound than the tier after it. For example,
	 * 1000 followed by 500 is flagged, while 500 followed by 500 is not. The index must be inside
	 * the list, or get fails.
	 */
	private boolean isVisibleSubscriptionFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListSubsFee.size();
		FeeTier feeTier = (FeeTier) modelListSubsFee.get(index);
		// The last tier has no successor and is never flagged.
		if (index < (size - 1)) {
			FeeTier nextFeeTier = (FeeTier) modelListSubsFee.get(index + 1);
			// If either bound is null, the pair is not compared and no error is shown.
			if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null && feeTier.getUpperBoundAmount()
					.compareTo(nextFeeTier.getUpperBoundAmount()) > 0) {
				isVisible = true;
			}
		}
		return isVisible;
	}

	/**
	 * Same rule as isVisibleSubscriptionFeeErrorLabel, applied to modelListSubsSpecialFee.
	 */
	private boolean isVisibleSubscriptionSpecialFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListSubsSpecialFee.size();
		FeeTier feeTier = (FeeTier) modelListSubsSpecialFee.get(index);
		if (index < (size - 1)) {
			FeeTier nextFeeTier = (FeeTier) modelListSubsSpecialFee.get(index + 1);
			if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null && feeTier.getUpperBoundAmount()
					.compareTo(nextFeeTier.getUpperBoundAmount()) > 0) {
				isVisible = true;
			}
		}
		return isVisible;
	}

	private boolean isVisibleSubscriptionRspFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListSubsRspFee.size();
		FeeTier feeTier = (FeeTier) modelListSubsRspFee.get(index);
		if (index < (size - 1)) {
			FeeTier nextFeeTier = (FeeTier) modelListSubsRspFee.get(index + 1);
			if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null && feeTier.getUpperBoundAmount()
					.compareTo(nextFeeTier.getUpperBoundAmount()) > 0) {
				isVisible = true;
			}
		}
		return isVisible;
	}

	private boolean isVisibleRedemptionFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListRedFee.size();
		FeeTier feeTier = (FeeTier) modelListRedFee.get(index);
		if (index < (size - 1)) {
			FeeTier nextFeeTier = (FeeTier) modelListRedFee.get(index + 1);
			if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null && feeTier.getUpperBoundAmount()
					.compareTo(nextFeeTier.getUpperBoundAmount()) > 0) {
				isVisible = true;
			}
		}
		return isVisible;
	}

	private boolean isVisibleRedemptionSpecialFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListRedSpecialFee.size();
		FeeTier feeTier = (FeeTier) modelListRedSpecialFee.get(index);
		if (index < (size - 1)) {
			FeeTier nextFeeTier = (FeeTier) modelListRedSpecialFee.get(index + 1);
			if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null && feeTier.getUpperBoundAmount()
					.compareTo(nextFeeTier.getUpperBoundAmount()) > 0) {
				isVisible = true;
			}
		}
		return isVisible;
	}

	private boolean isVisibleSwitchingFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListSwitchFee.size();
		FeeTier feeTier = (FeeTier) modelListSwitchFee.get(index);
		if (index < (size - 1)) {
			FeeTier nextFeeTier = (FeeTier) modelListSwitchFee.get(index + 1);
			if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null && feeTier.getUpperBoundAmount()
					.compareTo(nextFeeTier.getUpperBoundAmount()) > 0) {
				isVisible = true;
			}
		}
		return isVisible;
	}

	private boolean isVisibleSwitchingSpecialFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListSwitchSpecialFee.size();
		FeeTier feeTier = (FeeTier) modelListSwitchSpecialFee.get(index);
		if (index < (size - 1)) {
			FeeTier nextFeeTier = (FeeTier) modelListSwitchSpecialFee.get(index + 1);
			if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null && feeTier.getUpperBoundAmount()
					.compareTo(nextFeeTier.getUpperBoundAmount()) > 0) {
				isVisible = true;
			}
		}
		return isVisible;
	}

	/**
	 * Same rule as isVisibleSubscriptionFeeErrorLabel, applied to modelListManagFee.
	 */
	private boolean isVisibleManagementFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListManagFee.size();
		FeeTier feeTier = (FeeTier) modelListManagFee.get(index);
		if (index < (size - 1)) {
			FeeTier nextFeeTier = (FeeTier) modelListManagFee.get(index + 1);
			if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null && feeTier.getUpperBoundAmount()
					.compareTo(nextFeeTier.getUpperBoundAmount()) > 0) {
				isVisible = true;
			}
		}
		return isVisible;
	}

}
