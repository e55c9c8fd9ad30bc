/*
 * A serializable bean for one product row under a SettingGenerator, holding its own id, the parent
 * settingGeneratorId, the product's id, code, name, currency, invManager and a delete status. Its
 * accessors set and return fields without checks. Its getId builds a composite string key from the
 * parent and product ids instead of returning settingGeneratorProductId.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.UUID;

public class SettingGeneratorProduct implements Serializable, Traversable{

    private static final long serialVersionUID = 1L;
    private UUID settingGeneratorProductId;
    /**
     * Links back to the parent SettingGenerator and is set only through its own setter, never from
     * the parent's products list.
     */
    private UUID settingGeneratorId;
    private UUID productId;
    private String productCode;
    private String productName;
    private String currency;
    private String invManager;
    private Short deleteStatus;
    
    public UUID getSettingGeneratorProductId() {
        return settingGeneratorProductId;
    }
    public void setSettingGeneratorProductId(UUID settingGeneratorProductId) {
        this.settingGeneratorProductId = settingGeneratorProductId;
    }
    public UUID getSettingGeneratorId() {
        return settingGeneratorId;
    }
    public void setSettingGeneratorId(UUID settingGeneratorId) {
        this.settingGeneratorId = settingGeneratorId;
    }
    public UUID getProductId() {
        return productId;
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
    public Short getDeleteStatus() {
        return deleteStatus;
    }
    public void setDeleteStatus(Short deleteStatus) {
        this.deleteStatus = deleteStatus;
    }
    public String getCurrency() {
        return currency;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }
    public String getInvManager() {
        return invManager;
    }
    public void setInvManager(String invManager) {
        this.invManager = invManager;
    }
    
    /**
     * Joins the two ids with a hyphen into a String, giving "<parent uuid>-<product uuid>". UUID
     * text already contains hyphens, so the key cannot be split back into its two ids on '-'
     * alone. A null id is written as the word null, so a row with no product yields "<parent
     * uuid>-null". Two rows with the same parent and product get the same key even if their
     * settingGeneratorProductId differs.
     */
    @Override
    public Object getId() {
        return this.settingGeneratorId + "-" + this.productId;
    }
    @Override
    public String toString() {
        return "SettingGeneratorProduct [settingGeneratorProductId=" + settingGeneratorProductId
                + ", settingGeneratorId=" + settingGeneratorId + ", productId=" + productId + ", productCode="
                + productCode + ", productName=" + productName + ", currency=" + currency + ", invManager=" + invManager
                + ", deleteStatus=" + deleteStatus + "]";
    }
    
}
