/*
 * Extends FileUpload with an array of settlement row lists that the setter stores and the getter
 * returns as the same reference.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avantrade.foundation.model.domain.FileUpload;

import java.util.List;

public class UTSettlementAccountUpload extends FileUpload{
    
	private static final long serialVersionUID = 1L;

	private List<Object>[] settlements;
	
	
	public List<Object>[] getSettlements() {
		return settlements;
	}

	public void setSettlements(List<Object>[] settlements) {
		this.settlements = settlements;
	}
}
