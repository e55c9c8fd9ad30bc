/*
 * Bundles the uploaded file's name and creator with its list of TransactionReconciliation lines;
 * the list is kept as passed, not copied, so later changes to it by the caller show through
 * getData.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * An uploaded S-INVEST reconciliation file and its reconciled lines.
 */
public class TransactionReconciliationUpload implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fileName;
	private List<TransactionReconciliation> data;
	private String createdBy;
	/**
	 * A Date that is stored and returned as the same object; null until set.
	 */
	private Date createdDate;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public List<TransactionReconciliation> getData() {
		return data;
	}

	public void setData(List<TransactionReconciliation> data) {
		this.data = data;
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
}
