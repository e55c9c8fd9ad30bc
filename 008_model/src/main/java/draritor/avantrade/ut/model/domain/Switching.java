/*
 * Bundles an outgoing and an incoming Transaction into one record. The amount, fee type, currency
 * and id it reports all come from the outgoing leg; the incoming leg is only stored and printed.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;

public class Switching implements Serializable, Traversable, CommonTransaction {

    private static final long serialVersionUID = 1L;

    private Transaction switchingOut;
    private Transaction switchingIn;

    public Transaction getSwitchingOut() {
        return switchingOut;
    }

    public void setSwitchingOut(Transaction switchingOut) {
        this.switchingOut = switchingOut;
    }

    public Transaction getSwitchingIn() {
        return switchingIn;
    }

    public void setSwitchingIn(Transaction switchingIn) {
        this.switchingIn = switchingIn;
    }

    /**
     * There is no null check here, unlike the getters below: with switchingOut unset this throws
     * NullPointerException. The id is the outgoing leg's trxNo.
     */
    public Object getId() {
        return switchingOut.getId();
    }

    @Override
    public BigDecimal getTrxAmount() {
        // Without an outgoing leg, the fallbacks are zero for the amount, null for the fee type
        // and an empty string for the currency.
        if (switchingOut != null)
            return switchingOut.getTrxAmount();

        return BigDecimal.ZERO;
    }

	@Override
	public Short getAppliedFeeType() {
        if( switchingOut != null)
            return switchingOut.getAppliedFeeType();

		return null;
	}

	@Override
	public String getTrxCurrency() {
        if( switchingOut != null)
            return switchingOut.getTrxCurrency();

		return "";
	}


	@Override
	public String toString() {
		return "Switching [switchingOut=" + switchingOut + ", switchingIn=" + switchingIn + "]";
	}



}
