/*
 * Callback an opener implements to receive the branch picked in the branch search popup.
 */
package draritor.avantrade.fi.web.common.controller;

import draritor.avantrade.foundation.model.domain.Branch;

public interface FISearchBranchPopupInterface {

	public void doAfterSelectBranch(Branch branch);
}
