/*
 * Carries an account id and type, an amount, an expiry date and a reason, all as plain strings
 * with no logic. Unlike the other domain classes here, it is not Serializable and has no getId.
 */
package draritor.avantrade.foundation.model.domain;

public class RequestHoldUnhold {
    private String acctId;
    private String acctType;
    /**
     * The amount and expiry date are kept as text and never parsed here, so checks on decimal
     * places or date pattern fall to the code that builds or reads the request.
     */
    private String amt;
    private String expiryDt;
    private String reason1;

    public String getAcctId() {
        return acctId;
    }

    public void setAcctId(String acctId) {
        this.acctId = acctId;
    }

    public String getAcctType() {
        return acctType;
    }

    public void setAcctType(String acctType) {
        this.acctType = acctType;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getExpiryDt() {
        return expiryDt;
    }

    public void setExpiryDt(String expiryDt) {
        this.expiryDt = expiryDt;
    }

    public String getReason1() {
        return reason1;
    }

    public void setReason1(String reason1) {
        this.reason1 = reason1;
    }

    @Override
    public String toString() {
        return "RequestHoldUnhold{" +
                "acctId='" + acctId + '\'' +
                ", acctType='" + acctType + '\'' +
                ", amt='" + amt + '\'' +
                ", expiryDt='" + expiryDt + '\'' +
                ", reason1='" + reason1 + '\'' +
                '}';
    }
}
