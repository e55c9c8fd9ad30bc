/*
 * Callback the branch-quota popup calls on its opener with the chosen branch.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.avantrade.foundation.model.domain.Branch;

public interface FIProductBranchQuotaPopupInterface {
	public void doAfterAddBranchQuota(Branch branch);
}
