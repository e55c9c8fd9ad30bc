/*
 * Reads the sales records to notify about certification expiry. Each call fetches the
 * FoundationNotificationDAO bean and runs one DAO query. The caller's date goes through
 * DateUtil.getDateOnly first, and the day-count arguments are passed on unchanged. The DAO decides
 * which records qualify.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.FoundationNotificationDAO;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Both lookups pass DraritorException through and wrap any other exception with ERROR_MANAGER.
 */
public class FoundationNotificationEngine {

	private static final Logger log = LogManager.getLogger(FoundationNotificationEngine.class);
	
	
	/**
	 * beforeExpired and afterExpired go straight to selectSalesExpirationForNotification, and this
	 * method applies no range check on them.
	 */
	public List<Sales> selectSalesCertificationNotification(Date currentDate, int beforeExpired, int afterExpired) throws DraritorException {
		List<Sales> sales = null;
		try{
			// The bean is held in a local variable, so no state is kept between calls.
			FoundationNotificationDAO dao = (FoundationNotificationDAO) ContextHelper.getApplicationContext().getBean("FoundationNotificationDAO");
			// The DAO receives DateUtil.getDateOnly of currentDate, not the raw value the caller
			// passed.
			sales = dao.selectSalesExpirationForNotification(DateUtil.getDateOnly(currentDate), beforeExpired, afterExpired); 
			return sales;
		}catch(DraritorException ex) {
			throw ex;
		}catch(Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	
	/**
	 * The email variant takes only beforeExpired and runs a separate DAO query,
	 * selectSalesExpirationForEmailNotification.
	 */
	public List<Sales> selectSalesCertificationForEmailNotification(Date currentDate, int beforeExpired) throws DraritorException {
		List<Sales> sales = null;
		try{
			FoundationNotificationDAO dao = (FoundationNotificationDAO) ContextHelper.getApplicationContext().getBean("FoundationNotificationDAO");
			// As above, only the getDateOnly form of currentDate reaches the DAO.
			sales = dao.selectSalesExpirationForEmailNotification(DateUtil.getDateOnly(currentDate), beforeExpired); 
			return sales;
		}catch(DraritorException ex) {
			throw ex;
		}catch(Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
}
