/*
 * MyBatis mapper that inserts level, transaction type and domain mappings and looks up a domain
 * id.
 */
package draritor.avantrade.foundation.model.adapter;

import java.util.Map;

public interface AVMLevelTransactionTypeDomainMapper {
	int insertNewMapping(AVMLevelTransactionTypeDomain avmLevelTrxType);
	Map<String, Object> getDomainId(Map<String, Object> inputParam);
}
