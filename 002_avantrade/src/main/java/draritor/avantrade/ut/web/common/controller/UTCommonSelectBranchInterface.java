/*
 * Callback a branch search window calls with the branch the user chose.
 */
package draritor.avantrade.ut.web.common.controller;

import draritor.avantrade.foundation.model.domain.Branch;

public interface UTCommonSelectBranchInterface
{
    void doAfterSelectBranch(Branch branch);
}
