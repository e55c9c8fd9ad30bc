/*
 * MyBatis mapper for level-to-domain mappings; lookups take a parameter map, and the insert and
 * delete methods return the affected row count.
 */
package draritor.avantrade.foundation.model.adapter;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface AVMLevelDomainMapper {
	int insertNewMapping(AVMLevelDomain avmLevelDomain);
	int deleteMapping(AVMLevelDomain avmLevelDomain);
	Map<String, Object> getDomainId(Map<String, Object> inputParam);
	List<Map<String, UUID>> getDomainIds(Map<String, Object> inputParam);
	List<AVMLevelDomain> getAVMLevelDomains(Map<String,Object> inputParam);
}
