/*
 * Holds one hold entry as a mutable, serializable bean: transaction and settlement ids,
 * transaction and expiry dates, currency, account, branch, amount, description, earmark type and
 * reason, and a reference. Callers fill it through setters or start from spawn(). They then either
 * read it as an IHasCurrencyCodeProperty or call convertTo to copy it into a HoldUnholdData batch
 * record. convertTo is the only way out to another type, and it copies field by field, so a new
 * field here reaches HoldUnholdData only if a matching setter call is added there.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avantrade.ut.model.batch.ncbs.HoldUnholdData;
import draritor.avantrade.ut.model.batch.ncbs.IHasCurrencyCodeProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class HoldUnhold implements Serializable, IHasCurrencyCodeProperty, IHasConvertToMethod
{
    /**
     * Fixed at 1; changing it makes instances serialized with the current value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private UUID trxId;
    private UUID trxSettlementId;
    private Date transactionDate;
    private String currencyCode;
    private String casaAccountNumber;
    private String branchCode;
    private BigDecimal holdAmount;
    private String holdDescription;
    /**
     * The boxed Short and Integer fields stay null until set, and convertTo passes a null through
     * as it is.
     */
    private Short earmarkType;
    private Integer reasonForEarmark;
    private Date expiryDate;
    private String holdReference;

    public HoldUnhold()
    {

    }

    public UUID getTrxId()
    {
        return trxId;
    }

    public void setTrxId(UUID trxId)
    {
        this.trxId = trxId;
    }

    public UUID getTrxSettlementId()
    {
        return trxSettlementId;
    }

    public void setTrxSettlementId(UUID trxSettlementId)
    {
        this.trxSettlementId = trxSettlementId;
    }

    public Date getTransactionDate()
    {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate)
    {
        this.transactionDate = transactionDate;
    }

    /**
     * Implements IHasCurrencyCodeProperty, so code that holds only that interface reads the
     * currency from here.
     */
    @Override
    public String getCurrencyCode()
    {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode)
    {
        this.currencyCode = currencyCode;
    }

    public String getCasaAccountNumber()
    {
        return casaAccountNumber;
    }

    public void setCasaAccountNumber(String casaAccountNumber)
    {
        this.casaAccountNumber = casaAccountNumber;
    }

    public String getBranchCode()
    {
        return branchCode;
    }

    public void setBranchCode(String branchCode)
    {
        this.branchCode = branchCode;
    }

    public BigDecimal getHoldAmount()
    {
        return holdAmount;
    }

    public void setHoldAmount(BigDecimal holdAmount)
    {
        this.holdAmount = holdAmount;
    }

    public String getHoldDescription()
    {
        return holdDescription;
    }

    public void setHoldDescription(String holdDescription)
    {
        this.holdDescription = holdDescription;
    }

    public Short getEarmarkType()
    {
        return earmarkType;
    }

    public void setEarmarkType(Short earmarkType)
    {
        this.earmarkType = earmarkType;
    }

    public Integer getReasonForEarmark()
    {
        return reasonForEarmark;
    }

    public void setReasonForEarmark(Integer reasonForEarmark)
    {
        this.reasonForEarmark = reasonForEarmark;
    }

    public Date getExpiryDate()
    {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate)
    {
        this.expiryDate = expiryDate;
    }

    public String getHoldReference()
    {
        return holdReference;
    }

    public void setHoldReference(String holdReference)
    {
        this.holdReference = holdReference;
    }

    /**
     * Static factory that does the same as the no-argument constructor; every field starts null.
     */
    public static HoldUnhold spawn()
    {
        return new HoldUnhold();
    }

    @Override
    public String toString()
    {
        // Appends each field in declaration order; a null field prints as the text null and does
        // not fail.
        StringBuilder sb = new StringBuilder();
        sb.append("HoldUnhold{");
        sb.append("trxId=").append(this.trxId).append(", ");
        sb.append("trxSettlementId=").append(this.trxSettlementId).append(", ");
        sb.append("transactionDate=").append(this.transactionDate).append(", ");
        sb.append("currencyCode=").append(this.currencyCode).append(", ");
        sb.append("casaAccountNumber=").append(this.casaAccountNumber).append(", ");
        sb.append("branchCode=").append(this.branchCode).append(", ");
        sb.append("holdAmount=").append(this.holdAmount).append(", ");
        sb.append("holdDescription=").append(this.holdDescription).append(", ");
        sb.append("earmarkType=").append(this.earmarkType).append(", ");
        sb.append("reasonForEarmark=").append(this.reasonForEarmark).append(", ");
        sb.append("expiryDate=").append(this.expiryDate).append(", ");
        sb.append("holdReference=").append(this.holdReference);
        sb.append("}");
        return sb.toString();
    }

    /**
     * The only supported target is HoldUnholdData, matched by class identity, so a subclass of it
     * or any other class falls through to the exception; a null clazz fails with
     * NullPointerException when the message calls getTypeName.
     */
    @Override
    public <T> T convertTo(Class<T> clazz)
    {
        if (clazz == HoldUnholdData.class)
        {
            // Copies eleven fields through the getters; currencyCode is not among them.
            HoldUnholdData data = HoldUnholdData.spawn();
            data.setBranchCode(getBranchCode());
            data.setCasaAccountNumber(getCasaAccountNumber());
            data.setEarmarkType(getEarmarkType());
            data.setExpiryDate(getExpiryDate());
            data.setHoldAmount(getHoldAmount());
            data.setHoldDescription(getHoldDescription());
            data.setReasonForEarmark(getReasonForEarmark());
            data.setTransactionDate(getTransactionDate());
            data.setTrxId(getTrxId());
            data.setTrxSettlementId(getTrxSettlementId());
            data.setHoldReference(getHoldReference());
            // The unchecked cast holds because clazz was just matched against
            // HoldUnholdData.class, so T is HoldUnholdData here.
            return (T) data;
        }
        // For example, a request for String.class gives the message Unsupported target type:
        // java.lang.String.
        throw new IllegalArgumentException("Unsupported target type: ".concat(clazz.getTypeName()));
    }

}
