/*
 * MyBatis mapper that looks up transaction types, privileges and applicable privilege ids,
 * returning rows as maps or integer lists.
 */
package draritor.avantrade.foundation.model.adapter;

import java.util.List;
import java.util.Map;

public interface AVMTransactionTypePrivilegeMapper {
	public List<Integer> getTransactionType(Map<String,Object> paramMap);
	public Map<String, Object> getPrivilege(int trxType);
	Map<String, Object> getMappedAVMAndFunction(Map<String, Object> params);
	List<Map<String,Object>> getPrivilegeIdList(Map<String, Object> params);
	List<Map<String,Object>> getApplicablePrivilegeId(Map<String,Object> inputParam);
}
