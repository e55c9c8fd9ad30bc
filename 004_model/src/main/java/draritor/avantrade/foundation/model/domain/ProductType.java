/*
 * Describes a product type by UUID, code and name, with a short security type, a delete status,
 * audit fields and its list of certifications. Accessors store and return values as given. The
 * certification list is shared by reference with whoever set it.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ProductType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String createdBy;
	private String lastUpdatedBy;
	private Date lastVersionDate;
	/**
	 * Null until set. Callers that iterate it must check for null, because no empty list is
	 * created here.
	 */
	private List<ProductTypeCertification> productTypeCertifications;
	private String productTypeCode;
	/**
	 * Holiday keeps a list of these objects, so a change made here is seen by every holiday that
	 * holds the same instance.
	 */
	private UUID productTypeId;
	private String productTypeName;
	/**
	 * Short codes kept as wrapper types, so an unset value reads as null rather than 0.
	 */
	private Short securityType;
	private Short deleteStatus;

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public Date getLastVersionDate() {
		return lastVersionDate;
	}

	public void setLastVersionDate(Date lastVersionDate) {
		this.lastVersionDate = lastVersionDate;
	}

	public List<ProductTypeCertification> getProductTypeCertifications() {
		return productTypeCertifications;
	}

	public void setProductTypeCertifications(List<ProductTypeCertification> productTypeCertifications) {
		this.productTypeCertifications = productTypeCertifications;
	}

	public String getProductTypeCode() {
		return productTypeCode;
	}

	public void setProductTypeCode(String productTypeCode) {
		this.productTypeCode = productTypeCode;
	}

	public UUID getProductTypeId() {
		return productTypeId;
	}

	public void setProductTypeId(UUID productTypeId) {
		this.productTypeId = productTypeId;
	}

	public String getProductTypeName() {
		return productTypeName;
	}

	public void setProductTypeName(String productTypeName) {
		this.productTypeName = productTypeName;
	}

	public Short getSecurityType() {
		return securityType;
	}

	public void setSecurityType(Short securityType) {
		this.securityType = securityType;
	}

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
	}
}
