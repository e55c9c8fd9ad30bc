/*
 * Declares the fourteen product queries that FINotificationDAO runs, one plain and one email query
 * for each of seven event kinds, each taking a single positional Object[] and returning a List of
 * Product.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.Product;

import java.util.List;

public interface FINotificationMapper {

	/**
	 * Plain queries receive three elements, the current date, the before offset and the after
	 * offset, while the email queries receive two, in the order FINotificationDAO builds them.
	 */
	List<Product> listProductMatureForNotification(Object[] params);

	List<Product> listProductMatureForEmailNotification(Object[] params);

	List<Product> listProductCouponForNotification(Object[] params);

	List<Product> listProductCouponForEmailNotification(Object[] params);

	List<Product> listProductOfferingPeriodForNotification(Object[] params);

	List<Product> listProductOfferingPeriodForEmailNotification(Object[] params);

	List<Product> listIPOProductSettlementForNotification(Object[] params);

	List<Product> listIPOProductSettlementForEmailNotification(Object[] params);

	List<Product> listProductAllotmentForNotification(Object[] params);

	List<Product> listProductAllotmentForEmailNotification(Object[] params);

	List<Product> listMaturityProductSettlementForNotification(Object[] params);

	List<Product> listMaturityProductSettlementForEmailNotification(Object[] params);

	List<Product> listCouponProductSettlementForNotification(Object[] params);

	List<Product> listCouponProductSettlementForEmailNotification(Object[] params);

}
