/*
 * Callback the branch search popup calls with the combined branch list when Add is pressed.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.foundation.model.domain.Branch;

import java.util.List;

public interface UTProductSearchBranchComposerCallerInterface {

	public abstract void doAfterSelectBranch(List<Branch> branches);
}
