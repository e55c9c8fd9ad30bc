/*
 * Declares the allotment lookups, inserts, updates and preparation used by AllotmentDAO; the
 * Object[] methods take positional arguments, and a zero insert count stops the DAO.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.Allotment;
import draritor.avantrade.fi.model.domain.IPOOrder;

import java.util.UUID;

/**
 * Mapper for Allotment.
 * 
 */
public interface AllotmentMapper {

	Allotment selectAllotmentById(UUID allotmentId);
	

	int insertAllotment(Allotment allotment);

	int updateAllotment(Allotment allotment);
	

	Allotment processAllotment(Allotment allotment);

	IPOOrder selectIPOOrderByBidNumAndSecurityAccount(Object[] objects);

	long countAllotmentByTrxId(Object[] objects);

	

}
