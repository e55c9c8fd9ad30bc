/*
 * MyBatis mapper that stores level branch links and looks up a submitter branch id.
 */
package draritor.avantrade.foundation.model.adapter;

import java.util.Map;

public interface AVMTransactionAndLevelAndBranchMapper {
	 int insertNew(AVMTransactionAndLevelAndBranch mapping);
	 Map<String,Object> getSubmitterBranchId(Map<String,Object> inputParam);
}
