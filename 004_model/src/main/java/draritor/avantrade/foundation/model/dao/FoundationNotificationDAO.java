/*
 * Loads sales records for expiration notifications and attaches each record's certifications. Both
 * methods run the list query, then one certification query per returned sales id. All of these run
 * on the same session, which is closed only after the loop, in finally.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesCertification;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extends DAOHelper rather than CommonDAO, and takes getSession and closeSession from it.
 */
public class FoundationNotificationDAO extends DAOHelper {

	private static final Logger log = LogManager.getLogger(FoundationNotificationDAO.class);

	/**
	 * The current date and the two day offsets go to the query in that array order; a result with
	 * n sales costs n + 1 queries.
	 */
	public List<Sales> selectSalesExpirationForNotification(Date currentDate, int beforeExpirationDate,
			int afterExpirationDate) throws DataAccessException {
		List<Sales> sales = null;
    	try {
    		FoundationNotificationMapper mapper = this.getSession().getMapper(FoundationNotificationMapper.class);
    		sales = mapper.listSalesCertificationForNotification(new Object[] { currentDate, beforeExpirationDate, afterExpirationDate });
    		// A null list from the mapper would throw here and surface as DataAccessException.
    		for(Sales s : sales) {
    			List<SalesCertification> certs = mapper.selectCertificationBySalesId(new Object[] { s.getSalesId() });
				s.setSalesCertifications(certs);
    		 }
    	} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			this.closeSession();
		}
    	return sales;
	}
	
	/**
	 * Follows the same flow, passing only the days-before offset to the query.
	 */
	public List<Sales> selectSalesExpirationForEmailNotification(Date currentDate, int beforeExpirationDate)
			throws DataAccessException {
		List<Sales> sales = null;
		try {
			FoundationNotificationMapper mapper = this.getSession()
					.getMapper(FoundationNotificationMapper.class);
			sales = mapper.listSalesCertificationForEmailNotification(
					new Object[] { currentDate, beforeExpirationDate });
			for (Sales s : sales) {
				List<SalesCertification> certs = mapper.selectCertificationBySalesId(new Object[] { s.getSalesId() });
				s.setSalesCertifications(certs);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			this.closeSession();
		}
		return sales;
	}

}
