// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.dao.mybatis.mapper;

import java.util.Map;

/**
 * MyBatis mapper of the AVM transaction tables (statements in AVMTransactionMapper.xml beside it).
 */
public interface AVMTransactionMapper {

	/** Deletes the stored data of the transaction {avmTrxId}. */
	int removeApplicationData(Map<String, Object> parameterMap);
}
