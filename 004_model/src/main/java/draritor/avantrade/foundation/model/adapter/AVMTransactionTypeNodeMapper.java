/*
 * MyBatis mapper for links between AVM definitions, transaction types and nodes: it inserts, looks
 * up, counts and deletes these mappings, mostly through parameter maps.
 */
package draritor.avantrade.foundation.model.adapter;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;

public interface AVMTransactionTypeNodeMapper {
	List<Map<String,Object>> getAVMMappedToNode(Map<String,Object> inputParam);
	int insertNewMapping(AVMTransactionTypeNodeMapping avmMapping);
	Map<String, Object> getApplicableAVM(Map<String,Object> inputParam);
	Integer getMappedTransactionType(AVMTransactionTypeNodeMapping avmMapping);
	AVMTransactionTypeNodeMapping getMappedAVMAndTrxType(AVMTransactionTypeNodeMapping avmMapping);
	void deleteMappedAVMAndTrxTypeListAndBranch(Map<String,Object> inputParam);
	List<AVMTransactionTypeNodeMapping> getMappedAVM(Map<String,Object> inputParam);
	/**
	 * The RowBounds argument lets a caller fetch one page of matches by offset and limit.
	 */
	List<AVMTransactionTypeNodeMapping> searchMappedAVMAndFunction(Map<String,Object> inputParam,RowBounds rowBounds);
	int countMappedAVM(Map<String,Object> inputParam);
	List<Integer> getTrxTypeList(Map<String,Object> inputParam);
	int countMappedTrxTypeAtAnotherBranch(Map<String,Object> params);
}
