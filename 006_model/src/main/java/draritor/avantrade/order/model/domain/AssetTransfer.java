/*
 * Holds one transfer of a product holding from a source investment account to a destination
 * account. It carries the customer number, name and branch code of each side, plus the product,
 * balance and amounts moved, supporting documents and audit stamps. It has four slots for the
 * resulting transactions: unit-trust in and out, and fixed-income in and out. OrderAssetTransfer
 * reads moduleId to pick which out-transaction supplies the order number. It is a plain mutable
 * bean with no validation, and getId always returns null.
 */
package draritor.avantrade.order.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.ut.model.domain.Transaction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class AssetTransfer implements Serializable, Traversable{

	/**
	 * Fixed so that serialized instances stay readable; changing it makes previously serialized
	 * objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1282449090862917302L;
	
	private UUID assetTransferId;
	
	private InvestmentAccountExt investmentAccountFrom;
	
	private InvestmentAccountExt investmentAccountTo;
	
	/**
	 * OrderAssetTransfer compares this, ignoring case, with the unit-trust and fixed-income module
	 * group values. For example, the unit-trust value leads it to read UTAssetTransferOut, and an
	 * unmatched value gives an empty order number.
	 */
	private String moduleId;
	
	private UUID balanceId;
	
	private Date assetTransferDate;
	
	private String remarks;
	
	/**
	 * A primitive short, so an unset value reads as 0 rather than null, unlike every other field
	 * here.
	 */
	private short navPriceType;
	
	private String userName;
	
	/**
	 * The From and To customer fields are stored separately from investmentAccountFrom and
	 * investmentAccountTo, and no setter keeps them in step with those accounts.
	 */
	private String cifFrom;
	
	private String cifTo;
	
	private String customerNameFrom;
	
	private String customerNameTo;
	
	private String branchCodeFrom;
	
	private String branchCodeTo;
	
	private UUID productId;
	
	private String productType;
	
	private String productName;
	
	private String currency;
	
	private String contractNo;
	
	/**
	 * Amounts are held exactly as set, and no scale or rounding is applied in this class.
	 */
	private BigDecimal availableUnit;
	
	private BigDecimal faceValue;
	
	private BigDecimal outsAccrued;
	
	/**
	 * The list reference is stored and returned as given, so a caller that changes it changes this
	 * transfer's documents too.
	 */
	private List<TransactionDocument> transactionDocuments;
	
	/**
	 * The unit-trust types are fully qualified here even though they are imported, because the
	 * fixed-income Transaction has the same simple name.
	 */
	private draritor.avantrade.ut.model.domain.Transaction UTAssetTransferIn;
	
	private draritor.avantrade.ut.model.domain.Transaction UTAssetTransferOut;
	
	/**
	 * These must stay fully qualified, because the simple name Transaction in this file resolves
	 * to the imported unit-trust class.
	 */
	private draritor.avantrade.fi.model.domain.Transaction FIAssetTransferIn;
	
	private draritor.avantrade.fi.model.domain.Transaction FIAssetTransferOut;
	
	/**
	 * Audit stamps are plain values filled in by callers, and nothing here sets them
	 * automatically.
	 */
	private String createdBy;

	private Date createdDate;

	private String lastApprovedBy;

	private Date lastApprovedDate;

	@Override
	public Object getId() {
		return null;
	}

	public UUID getAssetTransferId() {
		return assetTransferId;
	}

	public void setAssetTransferId(UUID assetTransferId) {
		this.assetTransferId = assetTransferId;
	}

	public InvestmentAccountExt getInvestmentAccountFrom() {
		return investmentAccountFrom;
	}

	public void setInvestmentAccountFrom(InvestmentAccountExt investmentAccountFrom) {
		this.investmentAccountFrom = investmentAccountFrom;
	}

	public InvestmentAccountExt getInvestmentAccountTo() {
		return investmentAccountTo;
	}

	public void setInvestmentAccountTo(InvestmentAccountExt investmentAccountTo) {
		this.investmentAccountTo = investmentAccountTo;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public UUID getBalanceId() {
		return balanceId;
	}

	public void setBalanceId(UUID balanceId) {
		this.balanceId = balanceId;
	}

	public Date getAssetTransferDate() {
		return assetTransferDate;
	}

	public void setAssetTransferDate(Date assetTransferDate) {
		this.assetTransferDate = assetTransferDate;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public short getNavPriceType() {
		return navPriceType;
	}

	public void setNavPriceType(short navPriceType) {
		this.navPriceType = navPriceType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public UUID getProductId() {
		return productId;
	}

	public void setProductId(UUID productId) {
		this.productId = productId;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public BigDecimal getAvailableUnit() {
		return availableUnit;
	}

	public void setAvailableUnit(BigDecimal availableUnit) {
		this.availableUnit = availableUnit;
	}

	public BigDecimal getFaceValue() {
		return faceValue;
	}

	public void setFaceValue(BigDecimal faceValue) {
		this.faceValue = faceValue;
	}

	public BigDecimal getOutsAccrued() {
		return outsAccrued;
	}

	public void setOutsAccrued(BigDecimal outsAccrued) {
		this.outsAccrued = outsAccrued;
	}

	public String getCifFrom() {
		return cifFrom;
	}

	public void setCifFrom(String cifFrom) {
		this.cifFrom = cifFrom;
	}

	public String getCustomerNameFrom() {
		return customerNameFrom;
	}

	public String getCifTo() {
		return cifTo;
	}

	public void setCifTo(String cifTo) {
		this.cifTo = cifTo;
	}

	public void setCustomerNameFrom(String customerNameFrom) {
		this.customerNameFrom = customerNameFrom;
	}

	public String getCustomerNameTo() {
		return customerNameTo;
	}

	public void setCustomerNameTo(String customerNameTo) {
		this.customerNameTo = customerNameTo;
	}

	public String getBranchCodeFrom() {
		return branchCodeFrom;
	}

	public void setBranchCodeFrom(String branchCodeFrom) {
		this.branchCodeFrom = branchCodeFrom;
	}

	public String getBranchCodeTo() {
		return branchCodeTo;
	}

	public void setBranchCodeTo(String branchCodeTo) {
		this.branchCodeTo = branchCodeTo;
	}

	public String getContractNo() {
		return contractNo;
	}

	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}

	public List<TransactionDocument> getTransactionDocuments() {
		return transactionDocuments;
	}

	public void setTransactionDocuments(List<TransactionDocument> transactionDocuments) {
		this.transactionDocuments = transactionDocuments;
	}

	/**
	 * The return type Transaction here is the imported unit-trust class.
	 */
	public Transaction getUTAssetTransferIn() {
		return UTAssetTransferIn;
	}

	/**
	 * The parameter's lower-case first letter keeps it distinct from the capitalised field, so the
	 * assignment needs no this.
	 */
	public void setUTAssetTransferIn(Transaction uTAssetTransferIn) {
		UTAssetTransferIn = uTAssetTransferIn;
	}

	public Transaction getUTAssetTransferOut() {
		return UTAssetTransferOut;
	}

	public void setUTAssetTransferOut(Transaction uTAssetTransferOut) {
		UTAssetTransferOut = uTAssetTransferOut;
	}

	/**
	 * The fixed-income accessors spell out the full package to avoid the imported unit-trust
	 * Transaction.
	 */
	public draritor.avantrade.fi.model.domain.Transaction getFIAssetTransferIn() {
		return FIAssetTransferIn;
	}

	public void setFIAssetTransferIn(draritor.avantrade.fi.model.domain.Transaction fIAssetTransferIn) {
		FIAssetTransferIn = fIAssetTransferIn;
	}

	public draritor.avantrade.fi.model.domain.Transaction getFIAssetTransferOut() {
		return FIAssetTransferOut;
	}

	public void setFIAssetTransferOut(draritor.avantrade.fi.model.domain.Transaction fIAssetTransferOut) {
		FIAssetTransferOut = fIAssetTransferOut;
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

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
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

	@Override
	public String toString() {
		// Every field is concatenated. Nested accounts and transactions print through their own
		// toString, and the document list prints through List.toString.
		return "AssetTransfer [assetTransferId=" + assetTransferId + ", investmentAccountFrom=" + investmentAccountFrom
				+ ", investmentAccountTo=" + investmentAccountTo + ", moduleId=" + moduleId + ", balanceId=" + balanceId
				+ ", assetTransferDate=" + assetTransferDate + ", remarks=" + remarks + ", navPriceType=" + navPriceType
				+ ", userName=" + userName + ", cifFrom=" + cifFrom + ", cifTo=" + cifTo + ", customerNameFrom="
				+ customerNameFrom + ", customerNameTo=" + customerNameTo + ", branchCodeFrom=" + branchCodeFrom
				+ ", branchCodeTo=" + branchCodeTo + ", productId=" + productId + ", productType=" + productType
				+ ", productName=" + productName + ", currency=" + currency + ", contractNo=" + contractNo
				+ ", availableUnit=" + availableUnit + ", faceValue=" + faceValue + ", outsAccrued=" + outsAccrued
				+ ", transactionDocuments=" + transactionDocuments + ", UTAssetTransferIn=" + UTAssetTransferIn
				+ ", UTAssetTransferOut=" + UTAssetTransferOut + ", FIAssetTransferIn=" + FIAssetTransferIn
				+ ", FIAssetTransferOut=" + FIAssetTransferOut + ", createdBy=" + createdBy + ", createdDate="
				+ createdDate + ", lastApprovedBy=" + lastApprovedBy + ", lastApprovedDate=" + lastApprovedDate + "]";
	}

}
