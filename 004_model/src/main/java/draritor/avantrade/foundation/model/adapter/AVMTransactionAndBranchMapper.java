/*
 * MyBatis mapper for the link between an AVM transaction and its branch; getBranchId returns a row
 * map read under the branchId key.
 */
package draritor.avantrade.foundation.model.adapter;

import draritor.avm.domain.AVM;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface AVMTransactionAndBranchMapper {
	
	int insertNewMapping(AVMTransactionAndBranchMapping avmMapping);
	Map<String, Object> getBranchId(Map<String,Object> inputParam);
	List<AVM> listAVMMapping(List<UUID> avmTrxIds);
	void deleteMapping(AVMTransactionAndBranchMapping entity);
}
