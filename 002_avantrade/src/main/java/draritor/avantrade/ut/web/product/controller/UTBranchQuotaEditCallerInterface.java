/*
 * Callback contract that receives the row index and the edited branch ProductQuota from the branch
 * quota popup.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.ut.model.domain.ProductQuota;

public interface UTBranchQuotaEditCallerInterface {
	public void doAfterEditBranchQuota(int index, ProductQuota modelBranchQuota)
			throws DraritorException;
}
