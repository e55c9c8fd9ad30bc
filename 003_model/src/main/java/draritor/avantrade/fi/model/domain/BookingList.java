/*
 * Holds one booking line: who booked (CIF, investment account, branch), the requested face value
 * and price, the final face value and price, flags for process, contract, reject and move, an
 * action code, the current and final window times, the owning transaction id, a status and audit
 * stamps. Unlike most of the other domain beans, its string setters store input untrimmed. Its
 * short fields are primitives that start at zero rather than null.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class BookingList implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;
	
	private String bookingNo;

	private String cif;

	private String investmentAccNo;

	/**
	 * Requested amount. finalFaceValue and finalPrice are separate fields, so setting one pair
	 * never changes the other.
	 */
	private BigDecimal faceValue;

	private BigDecimal price;

	private BigDecimal finalFaceValue;

	private BigDecimal finalPrice;

	/**
	 * process, contract, reject and move are independent primitive shorts that each read 0 until
	 * set. Nothing here stops more than one of them from being non-zero at once.
	 */
	private short process;

	private short contract;

	private short reject;

	private short move;

	private String remarks;

	private String branchCode;
	
	/**
	 * Primitive, so an action code cannot be absent; a new object reports 0.
	 */
	private short bookingListAction;

	/**
	 * currentWindowTime and finalWindowTime are stored separately, with no ordering check between
	 * them.
	 */
	private Date currentWindowTime;

	private Date finalWindowTime;

	/**
	 * Links the line to its transaction by id only; no Transaction object is held.
	 */
	private UUID trxId;

	/**
	 * A primitive short, independent of the four flag fields and of bookingListAction.
	 */
	private short status;

	/**
	 * Row id of the booking line. getId does not expose it.
	 */
	private UUID bookingListId;

	private String createdBy;

	private Date createdDate;

	private String lastApprovedBy;

	private Date lastApprovedDate;

	public UUID getBookingListId() {
		return bookingListId;
	}

	public void setBookingListId(UUID bookingListId) {
		this.bookingListId = bookingListId;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public UUID getTrxId() {
		return trxId;
	}

	public void setTrxId(UUID trxId) {
		this.trxId = trxId;
	}

	public Date getCurrentWindowTime() {
		return currentWindowTime;
	}

	public void setCurrentWindowTime(Date currentWindowTime) {
		this.currentWindowTime = currentWindowTime;
	}

	public Date getFinalWindowTime() {
		return finalWindowTime;
	}

	public void setFinalWindowTime(Date finalWindowTime) {
		this.finalWindowTime = finalWindowTime;
	}

	public short getBookingListAction() {
		return bookingListAction;
	}

	public void setBookingListAction(short bookingListAction) {
		this.bookingListAction = bookingListAction;
	}

	public String getBookingNo() {
		return bookingNo;
	}

	public void setBookingNo(String bookingNo) {
		// Stored as given, so callers that want trimmed booking numbers must trim them first.
		this.bookingNo = bookingNo;
	}

	public String getCif() {
		return cif;
	}

	public void setCif(String cif) {
		this.cif = cif;
	}

	public String getInvestmentAccNo() {
		return investmentAccNo;
	}

	public void setInvestmentAccNo(String investmentAccNo) {
		this.investmentAccNo = investmentAccNo;
	}

	public BigDecimal getFaceValue() {
		return faceValue;
	}

	public void setFaceValue(BigDecimal faceValue) {
		this.faceValue = faceValue;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getFinalFaceValue() {
		return finalFaceValue;
	}

	public void setFinalFaceValue(BigDecimal finalFaceValue) {
		this.finalFaceValue = finalFaceValue;
	}

	public BigDecimal getFinalPrice() {
		return finalPrice;
	}

	public void setFinalPrice(BigDecimal finalPrice) {
		this.finalPrice = finalPrice;
	}

	public short getProcess() {
		return process;
	}

	public void setProcess(short process) {
		this.process = process;
	}

	public short getContract() {
		return contract;
	}

	public void setContract(short contract) {
		this.contract = contract;
	}

	public short getReject() {
		return reject;
	}

	public void setReject(short reject) {
		this.reject = reject;
	}

	public short getMove() {
		return move;
	}

	public void setMove(short move) {
		this.move = move;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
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

	/**
	 * Always returns null for the Traversable id, whatever bookingListId holds.
	 */
	public Object getId() {
		return null;
	}

	@Override
	public String toString() {
		// Lists every field. The primitive flags print as numbers, so an unset flag appears as 0
		// rather than null.
		return "BookingList [bookingNo=" + bookingNo + ", cif=" + cif + ", investmentAccNo=" + investmentAccNo
				+ ", faceValue=" + faceValue + ", price=" + price + ", finalFaceValue=" + finalFaceValue
				+ ", finalPrice=" + finalPrice + ", process=" + process + ", contract=" + contract + ", reject="
				+ reject + ", move=" + move + ", remarks=" + remarks + ", branchCode=" + branchCode
				+ ", bookingListAction=" + bookingListAction + ", currentWindowTime=" + currentWindowTime
				+ ", finalWindowTime=" + finalWindowTime + ", trxId=" + trxId + ", status=" + status
				+ ", bookingListId=" + bookingListId + ", createdBy=" + createdBy + ", createdDate=" + createdDate
				+ ", lastApprovedBy=" + lastApprovedBy + ", lastApprovedDate=" + lastApprovedDate + "]";
	}

	

}
