/*
 * Holds dividend amounts for one investment account as a mutable, serializable bean. It carries
 * the reinvested and cash-dividend amounts, a second pair suffixed New kept beside them, and the
 * linked investment account, settlement account, selling agent, branch and product, each as a UUID
 * next to its number or name. Nothing here computes or checks the values; callers set them and
 * read them back. As a Traversable it identifies itself by reinvestId.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class InvestmentBalance implements Serializable, Traversable {

  /**
   * Fixed at 1; altering it stops instances serialized with the current value from loading.
   */
  private static final long serialVersionUID = 1L;

  private UUID reinvestId;
  /**
   * reinvested and cashDividend sit beside reinvestedNew and cashDividendNew; no code here links
   * or compares the two pairs, so any relation between them is up to callers.
   */
  private BigDecimal reinvested;
  private BigDecimal cashDividend;
  /**
   * Stored and exposed through its getter but left out of toString.
   */
  private Date lastVersionDate;
  /**
   * Account, agent, branch and product each appear twice, as a UUID and as display text; the
   * setters keep no link between the two, so updating one does not update the other.
   */
  private UUID invAccountId;
  private String invAccountNo;
  private String invAccountName;
  private UUID stlAccountId;
  private String stlAccountNo;
  private UUID sellingAgentId;
  private String sellingAgentName;
  private UUID branchId;
  private String branchName;
  private UUID productId;
  private String productName;
  private String currency;
  /**
   * Boxed Short, so unlike a primitive it can be null, and it is not part of toString.
   */
  private Short reinvestDividend;
  private BigDecimal reinvestedNew;
  private BigDecimal cashDividendNew;

  /**
   * Leaves every field null; no field is required at construction.
   */
  public InvestmentBalance() {}

  public BigDecimal getReinvestedNew() {
    return reinvestedNew;
  }

  public void setReinvestedNew(BigDecimal reinvestedNew) {
    this.reinvestedNew = reinvestedNew;
  }

  public BigDecimal getCashDividendNew() {
    return cashDividendNew;
  }

  public void setCashDividendNew(BigDecimal cashDividendNew) {
    this.cashDividendNew = cashDividendNew;
  }

  public UUID getReinvestId() {
    return reinvestId;
  }

  public void setReinvestId(UUID reinvestId) {
    this.reinvestId = reinvestId;
  }

  public BigDecimal getReinvested() {
    return reinvested;
  }

  public void setReinvested(BigDecimal reinvested) {
    this.reinvested = reinvested;
  }

  public BigDecimal getCashDividend() {
    return cashDividend;
  }

  public void setCashDividend(BigDecimal cashDividend) {
    this.cashDividend = cashDividend;
  }

  public Date getLastVersionDate() {
    return lastVersionDate;
  }

  public void setLastVersionDate(Date lastVersionDate) {
    this.lastVersionDate = lastVersionDate;
  }

  public Short getReinvestDividend() {
    return reinvestDividend;
  }

  public void setReinvestDividend(Short reinvestDividend) {
    this.reinvestDividend = reinvestDividend;
  }

  public UUID getInvAccountId() {
    return invAccountId;
  }

  public void setInvAccountId(UUID invAccountId) {
    this.invAccountId = invAccountId;
  }

  public String getInvAccountNo() {
    return invAccountNo;
  }

  public void setInvAccountNo(String invAccountNo) {
    this.invAccountNo = invAccountNo;
  }

  public String getInvAccountName() {
    return invAccountName;
  }

  public void setInvAccountName(String invAccountName) {
    this.invAccountName = invAccountName;
  }

  public UUID getStlAccountId() {
    return stlAccountId;
  }

  public void setStlAccountId(UUID stlAccountId) {
    this.stlAccountId = stlAccountId;
  }

  public String getStlAccountNo() {
    return stlAccountNo;
  }

  public void setStlAccountNo(String stlAccountNo) {
    this.stlAccountNo = stlAccountNo;
  }

  public UUID getSellingAgentId() {
    return sellingAgentId;
  }

  public void setSellingAgentId(UUID sellingAgentId) {
    this.sellingAgentId = sellingAgentId;
  }

  public String getSellingAgentName() {
    return sellingAgentName;
  }

  public void setSellingAgentName(String sellingAgentName) {
    this.sellingAgentName = sellingAgentName;
  }

  public UUID getBranchId() {
    return branchId;
  }

  public void setBranchId(UUID branchId) {
    this.branchId = branchId;
  }

  public String getBranchName() {
    return branchName;
  }

  public void setBranchName(String branchName) {
    this.branchName = branchName;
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

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  /**
   * Returns reinvestId, so an instance whose reinvestId is unset reports a null id.
   */
  public Object getId() {
    return reinvestId;
  }

  @Override
  public String toString() {
    // Prints the identity, amount and naming fields but leaves out lastVersionDate,
    // reinvestDividend, reinvestedNew and cashDividendNew, so those values must be read through
    // their getters when debugging.
    return "InvestmentBalance [reinvestId=" + reinvestId + ", reinvested=" + reinvested
        + ", cashDividend=" + cashDividend + ", invAccountId=" + invAccountId + ", invAccountNo="
        + invAccountNo + ", invAccountName=" + invAccountName + ", stlAccountId=" + stlAccountId
        + ", stlAccountNo=" + stlAccountNo + ", sellingAgentId=" + sellingAgentId
        + ", sellingAgentName=" + sellingAgentName + ", branchId=" + branchId + ", branchName="
        + branchName + ", productId=" + productId + ", productName=" + productName + ", currency="
        + currency + "]";
  }


}
