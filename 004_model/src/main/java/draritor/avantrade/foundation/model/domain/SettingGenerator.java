/*
 * A serializable bean holding one generator setting: identity and name, reference ids each paired
 * with a separate string field, format options such as header flag, extension and delimiter, audit
 * users and dates, a delete status, and a list of child SettingGeneratorProduct rows. Every
 * accessor reads or writes one field with no checks or conversion, so nulls pass straight through.
 * The only derived outputs are getId, which gives the Traversable contract the settingGeneratorId,
 * and toString, which also prints each child product.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SettingGenerator implements Serializable, Traversable {
	private static final long serialVersionUID = 1L;
	/**
	 * Primary key that getId returns unchanged, so getId stays null until this is set.
	 */
	private UUID settingGeneratorId;
	private String settingGeneratorName;
	private Short securityTypeValue;
	private String custody;
	private String productType;
	/**
	 * Kept apart from templateValue, and neither setter touches the other field, so a caller that
	 * changes one must set the matching one itself.
	 */
	private UUID template;
	private String templateValue;
	private Short headerFlag;
	private String extention;
	/**
	 * Follows the same pairing rule as template: delimiterValue is its own field and is not filled
	 * in from this id.
	 */
	private UUID delimiter;
	private String delimiterValue;
	private String createdBy;
	private Date createdDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;
	private String lastApprovedBy;
	private Date lastApprovedDate;
	private Date lastVersionDate;
	private Short deleteStatus;
    /**
     * Sits beside the custody and productType strings with no link between them, so setting an id
     * leaves the matching string as it was.
     */
    private UUID custodyId;
    private UUID productTypeId;    
    /**
     * Holds the caller's own list object rather than a copy, and null is allowed. Each entry's
     * settingGeneratorId is a separate field that is never filled in from this parent.
     */
    private List<SettingGeneratorProduct> products;
    
	public UUID getSettingGeneratorId() {
		return settingGeneratorId;
	}
	public void setSettingGeneratorId(UUID settingGeneratorId) {
		this.settingGeneratorId = settingGeneratorId;
	}
	public String getSettingGeneratorName() {
		return settingGeneratorName;
	}
	public void setSettingGeneratorName(String settingGeneratorName) {
		this.settingGeneratorName = settingGeneratorName;
	}
	public UUID getTemplate() {
		return template;
	}
	public void setTemplate(UUID template) {
		this.template = template;
	}
	public String getTemplateValue() {
		return templateValue;
	}
	public void setTemplateValue(String templateValue) {
		this.templateValue = templateValue;
	}
	public Short getHeaderFlag() {
		return headerFlag;
	}
	public void setHeaderFlag(Short headerFlag) {
		this.headerFlag = headerFlag;
	}
	public String getExtention() {
		return extention;
	}
	public void setExtention(String extention) {
		this.extention = extention;
	}
	public UUID getDelimiter() {
		return delimiter;
	}
	public void setDelimiter(UUID delimiter) {
		this.delimiter = delimiter;
	}
	public String getDelimiterValue() {
		return delimiterValue;
	}
	public void setDelimiterValue(String delimiterValue) {
		this.delimiterValue = delimiterValue;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public Date getCreatedDate() {
		return createdDate;
	}
	/**
	 * The Date passed in is kept as is and the getter returns that same object, so later changes
	 * made to it from either side show up here; the other Date fields behave the same way.
	 */
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}
	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}
	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}
	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}
	public String getLastApprovedBy() {
		return lastApprovedBy;
	}
	public void setLastApprovedBy(String lastApprovedBy) {
		this.lastApprovedBy = lastApprovedBy;
	}
	public Date getLastApprovedDate() {
		return lastApprovedDate;
	}
	public void setLastApprovedDate(Date lastApprovedDate) {
		this.lastApprovedDate = lastApprovedDate;
	}
	public Date getLastVersionDate() {
		return lastVersionDate;
	}
	public void setLastVersionDate(Date lastVersionDate) {
		this.lastVersionDate = lastVersionDate;
	}
	public Short getDeleteStatus() {
		return deleteStatus;
	}
	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
	}
    public List<SettingGeneratorProduct> getProducts() {
        return products;
    } 
    public void setProducts(List<SettingGeneratorProduct> products) {
        this.products = products;
    } 
    public Short getSecurityTypeValue() {
        return securityTypeValue;
    } 
    public void setSecurityTypeValue(Short securityTypeValue) {
        this.securityTypeValue = securityTypeValue;
    } 
    public String getCustody() {
        return custody;
    }
    public void setCustody(String custody) {
        this.custody = custody;
    }
    public String getProductType() {
        return productType;
    }
    public void setProductType(String productType) {
        this.productType = productType;
    }
    public UUID getCustodyId() {
        return custodyId;
    }
    public void setCustodyId(UUID custodyId) {
        this.custodyId = custodyId;
    }
    public UUID getProductTypeId() {
        return productTypeId;
    }
    public void setProductTypeId(UUID productTypeId) {
        this.productTypeId = productTypeId;
    }
    
    /**
     * Implements Traversable's getId with the raw UUID, so a record with no id yet returns null.
     */
    @Override
    public Object getId() {
        return this.settingGeneratorId;
    }
    /**
     * Prints every field, including products through List's toString, which calls toString on each
     * SettingGeneratorProduct. A list of two products therefore adds two bracketed entries, and a
     * null list prints as null.
     */
    @Override
    public String toString() {
        return "SettingGenerator [settingGeneratorId=" + settingGeneratorId + ", settingGeneratorName="
                + settingGeneratorName + ", securityTypeValue=" + securityTypeValue + ", custody=" + custody
                + ", productType=" + productType + ", template=" + template + ", templateValue=" + templateValue
                + ", headerFlag=" + headerFlag + ", extention=" + extention + ", delimiter=" + delimiter
                + ", delimiterValue=" + delimiterValue + ", createdBy=" + createdBy + ", createdDate=" + createdDate
                + ", lastUpdatedBy=" + lastUpdatedBy + ", lastUpdatedDate=" + lastUpdatedDate + ", lastApprovedBy="
                + lastApprovedBy + ", lastApprovedDate=" + lastApprovedDate + ", lastVersionDate=" + lastVersionDate
                + ", deleteStatus=" + deleteStatus + ", custodyId=" + custodyId + ", productTypeId=" + productTypeId
                + ", products=" + products + "]";
    }
    
}
