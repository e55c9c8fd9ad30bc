/*
 * Declares the two sales-expiration list queries and the per-sales certification lookup used by
 * FoundationNotificationDAO, each taking its parameters in an Object array.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesCertification;

import java.util.List;

public interface FoundationNotificationMapper {
	
	List<Sales> listSalesCertificationForNotification(Object[] objects); 

	List<Sales> listSalesCertificationForEmailNotification(Object[] objects);

	List<SalesCertification> selectCertificationBySalesId(Object[] objects);

}
