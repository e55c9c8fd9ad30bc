/*
 * Records one generation run of stamp duty fee settlement output: when it was generated, a posting
 * status code and the posting file name. getId always returns null, so the object carries no
 * identity of its own.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;

public class StampDutyFeeSettlementProcesses implements Serializable,Traversable{
	
	private static final long serialVersionUID = -7086615135664197697L;

	private Date generateDate;

	/**
	 * A primitive short, so a status that was never set reads 0.
	 */
	private short postStatus;

	private String postingFileName;

	public Date getGenerateDate() {
		return generateDate;
	}

	public void setGenerateDate(Date generateDate) {
		this.generateDate = generateDate;
	}

	public short getPostStatus() {
		return postStatus;
	}

	public void setPostStatus(short postStatus) {
		this.postStatus = postStatus;
	}

	public void setPostingFileName(String postingFileName) {
		this.postingFileName = postingFileName;
	}

	public String getPostingFileName() {
		return postingFileName;
	}

	@Override
	public Object getId() {
		return null;
	}	
	
	
}
