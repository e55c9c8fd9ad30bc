/*
 * Describes one product as a Serializable bean. It holds a UUID identity, code and name, settings
 * prefixed fs, links to custody, investment manager, risk profile and product type, plus currency,
 * external code and a subscription account number. Linked records are referenced both by UUID and
 * by code or display name, and the setters are independent, so nothing keeps an id in step with
 * its code or name. Every field is a UUID, String or Short, all of which are Serializable, so
 * instances serialize with no extra handling. Fields start null and stay null until set.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.UUID;

public class Product implements Serializable {

    /**
     * Fixed version id. Streams written with this value stay readable after compatible field
     * changes, while changing it makes older serialized Product data fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2936193990002970464L;
    private UUID productId;
    private String productCode;
    private String productName;
    /**
     * Typed UUID rather than a character, so it holds an identifier and not the delimiter text
     * itself; the same is true of fsInstitution.
     */
    private UUID fsDelimiter;
    private UUID fsInstitution;
    private String fsExtention;
    /**
     * Boxed Short, so null means unset; unboxing it to short in arithmetic or a comparison throws
     * NullPointerException.
     */
    private Short fsHeaderFlag;
    private UUID custodyId;
    private UUID invManagerId;
    private UUID riskProfileId;
    /**
     * A UUID rather than an enum or code, so comparing product types means comparing identifiers
     * with equals.
     */
    private UUID productType;
    /**
     * Plain String account number; no format or length is checked when it is set.
     */
    private String subscriptionAccountNo;
    private String custodyCode;
    private String custodyDisplayName;
    private String invDisplayName;
    private String invManagerCode;
    private String currency;
    private String externalCode;

    public UUID getRiskProfileId() {
        return riskProfileId;
    }

    public void setRiskProfileId(UUID riskProfileId) {
        this.riskProfileId = riskProfileId;
    }

    public UUID getProductType() {
        return productType;
    }

    public void setProductType(UUID productType) {
        this.productType = productType;
    }

    public UUID getProductId() {
        return productId;
    }

    public UUID getInvManagerId() {
        return invManagerId;
    }

    public void setInvManagerId(UUID invManagerId) {
        this.invManagerId = invManagerId;
    }

    public String getCustodyCode() {
        return custodyCode;
    }

    public void setCustodyCode(String custodyCode) {
        this.custodyCode = custodyCode;
    }

    public String getInvManagerCode() {
        return invManagerCode;
    }

    public void setInvManagerCode(String invManagerCode) {
        this.invManagerCode = invManagerCode;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public UUID getFsDelimiter() {
        return fsDelimiter;
    }

    public void setFsDelimiter(UUID fsDelimiter) {
        this.fsDelimiter = fsDelimiter;
    }

    public UUID getFsInstitution() {
        return fsInstitution;
    }

    public void setFsInstitution(UUID fsInstitution) {
        this.fsInstitution = fsInstitution;
    }

    public String getFsExtention() {
        return fsExtention;
    }

    public void setFsExtention(String fsExtention) {
        this.fsExtention = fsExtention;
    }

    public Short getFsHeaderFlag() {
        return fsHeaderFlag;
    }

    public void setFsHeaderFlag(Short fsHeaderFlag) {
        this.fsHeaderFlag = fsHeaderFlag;
    }

    public UUID getCustodyId() {
        return custodyId;
    }

    public void setCustodyId(UUID custodyId) {
        this.custodyId = custodyId;
    }

    public String getCustodyDisplayName() {
        return custodyDisplayName;
    }

    public void setCustodyDisplayName(String custodyDisplayName) {
        this.custodyDisplayName = custodyDisplayName;
    }

    public String getInvDisplayName() {
        return invDisplayName;
    }

    public void setInvDisplayName(String invDisplayName) {
        this.invDisplayName = invDisplayName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExternalCode() {
        return externalCode;
    }

    public void setExternalCode(String externalCode) {
        this.externalCode = externalCode;
    }

    public String getSubscriptionAccountNo() {
        return subscriptionAccountNo;
    }

    public void setSubscriptionAccountNo(String subscriptionAccountNo) {
        this.subscriptionAccountNo = subscriptionAccountNo;
    }

    /**
     * Lists the fields in declaration order but leaves out subscriptionAccountNo and externalCode,
     * so text built from it never shows those two values.
     */
    @Override
    public String toString() {
        return "Product{" +
                "productId=" + productId +
                ", productCode='" + productCode + '\'' +
                ", productName='" + productName + '\'' +
                ", fsDelimiter=" + fsDelimiter +
                ", fsInstitution=" + fsInstitution +
                ", fsExtention='" + fsExtention + '\'' +
                ", fsHeaderFlag=" + fsHeaderFlag +
                ", custodyId=" + custodyId +
                ", invManagerId=" + invManagerId +
                ", riskProfileId=" + riskProfileId +
                ", productType=" + productType +
                ", custodyCode='" + custodyCode + '\'' +
                ", custodyDisplayName='" + custodyDisplayName + '\'' +
                ", invDisplayName='" + invDisplayName + '\'' +
                ", invManagerCode='" + invManagerCode + '\'' +
                ", currency='" + currency + '\'' +
                '}';
    }
}
