/*
 * Sets a transaction's original and new fee rates from a per-product setup fee tier. The public
 * method checks the applied fee type and calls the private lookup, which asks the transaction
 * engine for a tier matching the product, fee type code and transaction date.
 */
package draritor.avantrade.ut.web.transaction.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.ITransactionEngine;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * Replaces the fee rate of a transaction that uses the setup fee with the
 * product's Danamon setup fee rate, when one exists.
 */
public class PatchFSIDMMA115 {

	private static BigDecimal retrieveDanamonSetupFeeRate(
			Transaction transaction, FeeType feeType, ITransactionEngine transactionEngine) throws DraritorException {
		
		BigDecimal feeRate = null;
		UUID productId = transaction.getProductId();
		Date trxDate = transaction.getTrxDate();
		
		// The lookup is keyed on the transaction's product and date, so the same product can
		// resolve to a different tier on another trade date.
		FeeTier feeTier = transactionEngine.getDanamonFeeRateByProduct(productId, feeType.getCode(), trxDate);
		if (feeTier != null) {
			// Builds a new BigDecimal from the rate's string form. A null tier leaves the result
			// null, which the caller treats as "no rate found".
			feeRate = new BigDecimal(feeTier.getFeeRate().toString());
		}
		
		return feeRate;
	}
	
	public static void overrideFeeRateWithDanamonFeeRateBehavior(
			Transaction transaction, FeeType feeType, ITransactionEngine transactionEngine) throws DraritorException {
		
		Short appliedFeeType = transaction.getAppliedFeeType();
		BigDecimal setupFeeRate = retrieveDanamonSetupFeeRate(transaction, feeType, transactionEngine);
		// Both conditions must hold: the transaction uses the setup fee type and a tier was found.
		// Otherwise the existing rates stay as they are.
		if (appliedFeeType.equals(AppliedFeeType.FEE_SETUP.getCode()) && setupFeeRate != null) {
			transaction.setOrigFeeRate(setupFeeRate);
			transaction.setNewFeeRate(setupFeeRate);
		}
		
		return;
	}
}
