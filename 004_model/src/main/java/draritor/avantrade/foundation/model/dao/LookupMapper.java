/*
 * MyBatis mapper declaring the lookup header and detail statements. Detail lookups take their keys
 * as an Object array or a header id string, and detail listing pages through RowBounds next to a
 * separate count statement that takes the same id.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.LookupHeader;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface LookupMapper {	     
	int addLookupDetail(LookupDetail lookupDetail);
	int updateLookupDetail(LookupDetail lookupDetail);
	LookupDetail selectLookupDetailById(Object[] param);
	List<LookupDetail> selectLookupDetail(String id, RowBounds rowBounds);
	long selectCountLookupDetail(String id);
	long countLookupDetailByCode(Object[] id);
	Date selectLookupDetailVersionDateById(Object[] param);
	List<LookupHeader> selectLookupHeader();
	LookupHeader selectLookupHeaderById(String headerID);
}
