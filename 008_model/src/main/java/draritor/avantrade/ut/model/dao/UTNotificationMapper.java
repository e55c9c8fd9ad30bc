/*
 * Declares the queries behind UTNotificationDAO. Each takes a positional Object array whose
 * element order the calling DAO method fixes.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.Product;

import java.util.List;

public interface UTNotificationMapper {

	List<Product> listProductDisbursmentForNotification(Object[] parameters);
	List<Product> listProductDisbursmentForEmailNotification(Object[] parameters);
	/**
	 * This is the only operation here that returns CutOff rows instead of Product rows.
	 */
	List<CutOff> selectCutOffByProductIdAndCutOffType(Object[] parameters);
	List<Product> listProductOfferingPeriodForNotification(Object[] parameters);
	List<Product> listProductOfferingPeriodForEmailNotification(Object[] parameters);
	List<Product> listProductSettlementForNotification(Object[] parameters);
	List<Product> listProductSettlementForEmailNotification(Object[] parameters);
	/**
	 * The plain form reads three elements and the email form reads two.
	 */
	List<Product> listProductCutOffRedemptionForNotification(Object[] parameters);
	List<Product> listProductCutOffRedemptionForEmailNotification(Object[] parameters);
	List<Product> listProductMatureForNotification(Object[] parameters);
	List<Product> listProductMatureForEmailNotification(Object[] parameters);
}
