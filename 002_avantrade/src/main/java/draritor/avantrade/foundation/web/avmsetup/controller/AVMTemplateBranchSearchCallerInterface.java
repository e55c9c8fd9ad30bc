/*
 * Callback through which the branch search popup returns the chosen branch.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.foundation.model.domain.Branch;

public interface AVMTemplateBranchSearchCallerInterface
{
	public void doAfterSelectBranch(Branch branch);
}
