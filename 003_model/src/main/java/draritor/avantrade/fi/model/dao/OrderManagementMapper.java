/*
 * Declares the two MyBatis statements OrderManagementDAO runs for counting and listing orders.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.IPOOrder;

import java.util.List;

public interface OrderManagementMapper {

    long countOrderManagementByTrxId(Object[] param);

    List<IPOOrder> selectIPOOrderListForCancellation(Object[] param);
}
