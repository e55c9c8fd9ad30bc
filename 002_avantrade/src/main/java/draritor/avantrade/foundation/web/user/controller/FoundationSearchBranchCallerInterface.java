package draritor.avantrade.foundation.web.user.controller;

import draritor.avantrade.foundation.model.domain.Branch;

/**
 * Implemented by a screen that opens the branch search popup and wants the chosen branch back.
 */
public interface FoundationSearchBranchCallerInterface {

	/**
	 * Called after the popup has copied the selected branch's fields into the passed Branch.
	 */
	public void doAfterSelectBranch(Branch branch);
	
}
