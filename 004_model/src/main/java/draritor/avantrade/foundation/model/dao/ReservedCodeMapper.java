/*
 * Writes, reads and counts reserved-code records keyed by data id. Insert, update and delete
 * return affected row counts.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.ReservedCode;

import org.apache.ibatis.annotations.Param;

public interface ReservedCodeMapper {

    public int insertReservedCode(ReservedCode reservedCode);

    public int updateReservedCodeByDataId(Object[] obj);

    public int deleteReservedCodeByDataId(String dataId);

    public ReservedCode selectReservedCodeByDataId(String dataId);

    public long selectCountByDataId(String dataId);

    public long selectCountByDataIdsAndTransactionType(@Param("dataIds") String dataIds, @Param("trxType") Integer trxType);

    public long selectCountByUniqeCodeAndTransactionType(Object[] obj);
}
