/*
 * Mapper contract returning HoldUnhold records selected by the date it is given.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.HoldUnhold;

import java.util.Date;
import java.util.List;

public interface HoldUnholdMapper {
    List<HoldUnhold> selectHoldUnholdBySettlementDate(Date tradeDate);
}
