/*
 * Serializable, Traversable bean that groups a list of TransactionIcbs entries with the file name,
 * counter, cost center and date they belong to.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class IcbsFile implements Serializable, Traversable {

	private static final long serialVersionUID = 86740678515413200L;
	
	private String fileName;
	private List<TransactionIcbs> transactionIcbs;
	private String counter;
	private String costCenter;
	private Date fileDate;
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public List<TransactionIcbs> getTransactionIcbs() {
		return transactionIcbs;
	}
	/**
	 * Stores the given list reference as it is, so later changes made by the caller show through
	 * getTransactionIcbs and toString.
	 */
	public void setTransactionIcbs(List<TransactionIcbs> transactionIcbs) {
		this.transactionIcbs = transactionIcbs;
	}
	public String getCounter() {
		return counter;
	}
	public void setCounter(String counter) {
		this.counter = counter;
	}
	public String getCostCenter() {
		return costCenter;
	}
	public void setCostCenter(String costCenter) {
		this.costCenter = costCenter;
	}
	public Date getFileDate() {
		return fileDate;
	}
	public void setFileDate(Date fileDate) {
		this.fileDate = fileDate;
	}
	
	/**
	 * Returns the serialVersionUID constant boxed as a Long, so every instance reports the same id
	 * whatever its fields hold.
	 */
	public Object getId() {
		return serialVersionUID;
	}
	
	@Override
	public String toString() {
		// Embeds the list's own toString, which renders each TransactionIcbs element in turn; a
		// null list prints as null.
		return "IcbsFile [fileName=" + fileName + ", transactionIcbs=" + transactionIcbs + ", counter=" + counter
				+ ", costCenter=" + costCenter + ", fileDate=" + fileDate + "]";
	}
	
}
