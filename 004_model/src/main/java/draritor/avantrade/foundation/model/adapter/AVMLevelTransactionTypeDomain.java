/*
 * Holds a mapping from one approval level of an AVM and a transaction type to a domain; the
 * setters let each part change after construction.
 */
package draritor.avantrade.foundation.model.adapter;

import java.io.Serializable;
import java.util.UUID;

public class AVMLevelTransactionTypeDomain implements Serializable {

	private static final long serialVersionUID = 4128766353616184710L;
	
	private UUID avmId;
	private int levelSequence;
	private int trxType;
	private UUID domainId;
	
	
	/**
	 * The only constructor, so every instance starts out with all four values supplied.
	 */
	public AVMLevelTransactionTypeDomain(UUID avmId, int levelSequence,
			int trxType, UUID domainId) {
		super();
		this.avmId = avmId;
		this.levelSequence = levelSequence;
		this.trxType = trxType;
		this.domainId = domainId;
	}
	public UUID getAvmId() {
		return avmId;
	}
	public void setAvmId(UUID avmId) {
		this.avmId = avmId;
	}
	public int getLevelSequence() {
		return levelSequence;
	}
	public void setLevelSequence(int levelSequence) {
		this.levelSequence = levelSequence;
	}
	public int getTrxType() {
		return trxType;
	}
	public void setTrxType(int trxType) {
		this.trxType = trxType;
	}
	public UUID getDomainId() {
		return domainId;
	}
	public void setDomainId(UUID domainId) {
		this.domainId = domainId;
	}
	
	
}
