package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.foundation.model.domain.Branch;

/**
 * Callback untuk pemanggil pencarian Branch Code
 *
 */
public interface FoundationSearchBranchCodeCallerInterface {
  /**
   * This is called with the branch chosen in the branch code search.
   */
  void doAfterSelectBranch(Branch object);
}
