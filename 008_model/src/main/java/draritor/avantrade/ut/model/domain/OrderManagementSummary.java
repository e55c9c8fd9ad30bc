/*
 * Carries one product's order-management summary row: a product id and name, an investment manager
 * name, a transaction type and three cut-off dates. All of these are plain bean properties with no
 * logic between them, so values set by callers are read back unchanged. toString prints every
 * field for logging.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class OrderManagementSummary implements Serializable {

	private static final long serialVersionUID = -5176683109170728043L;

	private UUID productId;

	private String productName;

	private String invManagerName;

	private Date cutOff;

	/**
	 * Boxed Short, so it stays null until set, and callers that unbox it must handle that case.
	 */
	private Short trxType;

	/**
	 * Stored separately from cutOff and cutOffRedemption. Nothing here derives one cut-off from
	 * another, so each must be set on its own.
	 */
	private Date cutOffSubscription;
	
	private Date cutOffRedemption;
	
	public Short getTrxType() {
		return trxType;
	}

	public void setTrxType(Short trxType) {
		this.trxType = trxType;
	}

	public UUID getProductId() {
		return productId;
	}

	public void setProductId(UUID productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getInvManagerName() {
		return invManagerName;
	}

	public void setInvManagerName(String invManagerName) {
		this.invManagerName = invManagerName;
	}

	public Date getCutOff() {
		return cutOff;
	}

	public void setCutOff(Date cutOff) {
		this.cutOff = cutOff;
	}

	public void setCutOffSubscription(Date cutOffSubscription){
		this.cutOffSubscription = cutOffSubscription;
	}
	
	public Date getCutOffSubscription(){
		return cutOffSubscription;
	}

	public void setCutOffRedemption(Date cutOffRedemption){
		this.cutOffRedemption = cutOffRedemption;
	}
	
	public Date getCutOffRedemption(){
		return cutOffRedemption;
	}
	
	@Override
	public String toString() {
		return "OrderManagementSummary [productId=" + productId
				+ ", productName=" + productName + ", invManagerName="
				+ invManagerName + ", cutOff=" + cutOff + ", trxType="
				+ trxType + ", cutOffSubscription="
				+ cutOffSubscription + ", cutOffRedemption="
				+ cutOffRedemption + "]";
	}



}
