/*
 * Extends FileUpload with an array of investment account row lists, stored and returned as the
 * same array reference without checks.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avantrade.foundation.model.domain.FileUpload;

import java.util.List;

public class UTInvestmentAccountUpload extends FileUpload{

	private static final long serialVersionUID = 1L;

    private List<Object>[] investments;
	
	public List<Object>[] getInvestments() {
		return investments;
	}

	public void setInvestments(List<Object>[] investments) {
		this.investments = investments;
	}
	
}
