/*
 * Static helpers that act only when the switch-out product is flagged as a switch-in fee charge
 * fund. Each one resolves the switch-out product through the lookup engine and checks the product
 * code first. The helpers work on different objects. The first clears the fee and tax on the
 * outgoing transaction. The second copies the given fee and tax figures onto the incoming
 * transaction and re-reads its fee rate and fee structure. The third fills the resubmit fee and
 * tax boxes from the incoming transaction.
 */
package draritor.avantrade.ut.web.transaction.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import org.zkoss.zul.Decimalbox;

/**
 * Overrides switching fee values when the switch-out product is a switch-in fee charge fund.
 */
public class PatchFSIDMMA389 {

	/**
	 * This override will force the fund fee related (switching) values of the out-going transaction to zero.
	 */
	protected static void overrideSwitchingOutValuesForSwitchInFeeChargeFund(
			Transaction switchingOutTrxData, UTReferenceLookupEngine utRefLookupEngine) throws DraritorException {
		
		// The fund check uses the product code of the outgoing transaction's own product.
		UUID switchOutProductId = switchingOutTrxData.getProductId();
		Product switchOutProduct = utRefLookupEngine.getProductById(switchOutProductId);
		
		boolean isSwitchInFeeChargeFund = utRefLookupEngine.isSwitchInFeeChargeFund(switchOutProduct.getProductCode());
		if (isSwitchInFeeChargeFund) {
			switchingOutTrxData.setNewFeeRate(BigDecimal.ZERO);
			switchingOutTrxData.setFeeAmount(BigDecimal.ZERO);
			switchingOutTrxData.setTaxRate(BigDecimal.ZERO);
			switchingOutTrxData.setTaxAmount(BigDecimal.ZERO);
			
			// For Partial by Amount, recompute the net amount from the zeroed fee.
			short switchingTypeCode = switchingOutTrxData.getRedemptionType();
			RedemptionType switchingType = RedemptionType.fromShort(switchingTypeCode);
			boolean isSwitchingByAmount = RedemptionType.Partial_By_Amount.equals(switchingType);
			if (isSwitchingByAmount) {
				BigDecimal trxAmount = switchingOutTrxData.getTrxAmount();
				BigDecimal feeAmount = switchingOutTrxData.getFeeAmount();
				// The fee amount was set to zero above, so the net amount equals the transaction
				// amount. For example, a trxAmount of 5,000,000 gives a netAmount of 5,000,000.
				// Other switching types leave the net amount unchanged.
				BigDecimal netAmount = trxAmount.subtract(feeAmount);
				switchingOutTrxData.setNetAmount(netAmount);
			}
		}
		
		return;
	}
	
	/**
	 * This override will force the fund fee related (switching) values of the in-coming transaction
	 * with the given out-going transaction values.
	 */
	protected static void overrideSwitchingInValuesForSwitchInFeeChargeFund(
			Transaction switchingInTrx, UUID switchOutProductId, AppliedFeeType switchOutAppliedFeeType,
			BigDecimal specialFeeRate, BigDecimal specialFeeAmount, BigDecimal taxRate, BigDecimal taxAmount,
			UTReferenceLookupEngine utRefLookupEngine, TransactionEngine transactionEngine) throws DraritorException {

		// The switch-out product id is passed in separately because the incoming transaction
		// carries the switch-in product.
		Product switchOutProduct = utRefLookupEngine.getProductById(switchOutProductId);
		
		boolean isSwitchInFeeChargeFund = utRefLookupEngine.isSwitchInFeeChargeFund(switchOutProduct.getProductCode());
		if (isSwitchInFeeChargeFund) {
			
			// The original fee rate comes from the SWITCH fee tiers of the switch-in product on
			// its transaction date. An empty list gives a rate of zero.
			List<FeeTier> switchingFee = 
					transactionEngine.getFeeRateByProduct(switchingInTrx.getProductId(), FeeType.SWITCH.getCode(), switchingInTrx.getTrxDate());
			// only the first tier is used
			FeeTier feeTier = switchingFee.isEmpty() ? null : switchingFee.get(0);
			if (feeTier != null) {
				switchingInTrx.setOrigFeeRate(feeTier.getFeeRate());
			} else {
				switchingInTrx.setOrigFeeRate(BigDecimal.ZERO);
			}

			// The applied fee type is copied from the outgoing leg before the branch below, so the
			// branch follows the outgoing fee type.
			switchingInTrx.setAppliedFeeType(switchOutAppliedFeeType.getCode());
			
			// For percentage fees, the special rate is applied and the amount is zeroed. For
			// fixed-amount fees, the rate is zeroed and the special amount is used. Any other type
			// leaves both fields untouched.
			if (AppliedFeeType.PERCENTAGE.getCode() == switchingInTrx.getAppliedFeeType().shortValue()) {
				switchingInTrx.setNewFeeRate(specialFeeRate);
				switchingInTrx.setFeeAmount(BigDecimal.ZERO);
			} else if (AppliedFeeType.AMOUNT.getCode() == switchingInTrx.getAppliedFeeType().shortValue()) {
				switchingInTrx.setNewFeeRate(BigDecimal.ZERO);
				switchingInTrx.setFeeAmount(specialFeeAmount);
			}
			
			// The tax figures are copied exactly as given, whatever the fee type is.
			switchingInTrx.setTaxRate(taxRate);
			switchingInTrx.setTaxAmount(taxAmount);
			
			// The fee structure is looked up by the price date, not the transaction date.
			FeeStructure switchInFeeStructure = transactionEngine.getFeeStructureIdByProduct(switchingInTrx.getProductId(), switchingInTrx.getPriceDate());
			switchingInTrx.setFeeStructureId(switchInFeeStructure.getFeeStructureId());
		}
		
		return;
	}
	
	/**
	 * This override will fill the fee and tax input fields with the values
	 * of the in-coming transaction.
	 */
	public static void overrideResubmitInputFieldsSwitchInFeeChargeFund(
			Switching switching, Decimalbox txtFeeTypePercentage, Decimalbox txtFeeTypeAmount,
			Decimalbox txtTaxRate, UTReferenceLookupEngine utRefLookupEngine) throws DraritorException {
		
		// The fund check is made on the outgoing leg, but the values shown come from the incoming
		// leg.
		Transaction switchingOut = switching.getSwitchingOut();
		UUID switchOutProductId = switchingOut.getProductId();
		Product switchOutProduct = utRefLookupEngine.getProductById(switchOutProductId);
		
		boolean isSwitchInFeeChargeFund = utRefLookupEngine.isSwitchInFeeChargeFund(switchOutProduct.getProductCode());
		if (isSwitchInFeeChargeFund) {
			
			Transaction switchingIn = switching.getSwitchingIn();
			short appliedFeeTypeCode = switchingIn.getAppliedFeeType();
			AppliedFeeType appliedFeeType = AppliedFeeType.fromShort(appliedFeeTypeCode);
			// Stored rates are fractions and the input boxes show percentages, so rates are
			// multiplied by 100.
			BigDecimal oneHundred = BigDecimal.valueOf(100);
			
			if (AppliedFeeType.PERCENTAGE.equals(appliedFeeType)) {
				BigDecimal newFeeRate = switchingIn.getNewFeeRate();
				BigDecimal newFeePercentage = BigDecimal.ZERO;
				if (newFeeRate != null) { // the rate may be null
					// A stored new fee rate of 0.015 shows as 1.5 in the percentage box. A null
					// rate shows as 0.
					newFeePercentage = newFeeRate.multiply(oneHundred);
				}
				txtFeeTypePercentage.setValue(newFeePercentage);
			} else if (AppliedFeeType.AMOUNT.equals(appliedFeeType)) {
				BigDecimal feeAmount = switchingIn.getFeeAmount();
				txtFeeTypeAmount.setValue(feeAmount);
			}
			
			BigDecimal taxRate = switchingIn.getTaxRate();
			// A tax rate of 0.1 is shown as 10.
			BigDecimal taxPercentage = taxRate.multiply(oneHundred);
			txtTaxRate.setValue(taxPercentage);
		}
		
		return;
	}
	
}
