/*
 * Finds products whose disbursement, offering period, settlement, redemption cut-off or maturity
 * falls near a given date, for notification batches. Every method gets a UTNotificationMapper from
 * the DAOHelper session, passes its arguments as a positional Object array and closes the session
 * in finally. Each event type has a pair of methods. The plain variant passes the current date
 * plus a before and an after offset. The email variant passes only the current date and the before
 * offset. Any failure is logged and rethrown as DataAccessException with the database-access
 * return code.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.ut.model.domain.Product;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UTNotificationDAO extends DAOHelper{
	/**
	 * Every catch block logs the message and stack trace here before wrapping the exception.
	 */
	private static final Logger log = LogManager.getLogger(UTNotificationDAO.class);
	/**
	 * The array order {currentDate, beforeDisburse, afterDisburse} must match the positions the
	 * mapped query reads. Swapping the two ints would quietly change the window rather than fail.
	 */
	public List<Product> selectProductDisbursmentForNotification(Date currentDate, int beforeDisburse, int afterDisburse) throws DataAccessException {
		// This stays null only when the query throws, and that path rethrows, so a caller always
		// receives whatever list the mapper returned.
		List<Product> products = null;

		try {
			UTNotificationMapper mapper = getSession().getMapper(UTNotificationMapper.class);

			products = mapper.listProductDisbursmentForNotification(new Object[]{currentDate, beforeDisburse, afterDisburse});
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// All exception types are wrapped, runtime ones included, so callers see one checked
			// exception whatever the cause.
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			// This runs on success and on failure, so the session is released before the method
			// returns or throws.
			closeSession();
		}

		return products;
	}
	/**
	 * The email form sends no after offset, so the query gets the two-element array {currentDate,
	 * beforeDisburse}.
	 */
	public List<Product> selectProductDisbursmentForEmailNotification(Date currentDate, int beforeDisburse) throws DataAccessException {
		List<Product> products = null;

		try {
			UTNotificationMapper mapper = getSession().getMapper(UTNotificationMapper.class);

			products = mapper.listProductDisbursmentForEmailNotification(new Object[]{currentDate, beforeDisburse});
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}

		return products;
	}
	public List<Product> selectProductOfferingPeriodForNotification(Date currentDate, int beforeOfferingStart, int afterOfferingEnd) throws DataAccessException {
		List<Product> products = null;

		try {
			UTNotificationMapper mapper = getSession().getMapper(UTNotificationMapper.class);

			products = mapper.listProductOfferingPeriodForNotification(new Object[]{currentDate,beforeOfferingStart,afterOfferingEnd});
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}

		return products;
	}
	public List<Product> selectProductOfferingPeriodForEmailNotification(Date currentDate, int beforeOfferingStart) throws DataAccessException {
		List<Product> products = null;

		try {
			UTNotificationMapper mapper = getSession().getMapper(UTNotificationMapper.class);

			products = mapper.listProductOfferingPeriodForEmailNotification(new Object[]{currentDate,beforeOfferingStart});
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}

		return products;
	}
	/**
	 * The parameter names match the offering-period methods, but these values go to the settlement
	 * query as the before and after offsets, in the second and third positions.
	 */
	public List<Product> selectProductSettlementForNotification(Date currentDate, int beforeOfferingStart, int afterOfferingEnd) throws DataAccessException {
		List<Product> products = null;

		try {
			UTNotificationMapper mapper = getSession().getMapper(UTNotificationMapper.class);

			products = mapper.listProductSettlementForNotification(new Object[]{currentDate,beforeOfferingStart,afterOfferingEnd});
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}

		return products;
	}
	public List<Product> selectProductSettlementForEmailNotification(Date currentDate, int beforeOfferingStart) throws DataAccessException {
		List<Product> products = null;

		try {
			UTNotificationMapper mapper = getSession().getMapper(UTNotificationMapper.class);

			products = mapper.listProductSettlementForEmailNotification(new Object[]{currentDate,beforeOfferingStart});
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}

		return products;
	}

	/**
	 * Despite the general cut-off name, this runs the redemption cut-off query.
	 */
	public List<Product> selectProductCutOffForNotification(Date currentDate, int beforeCutOff, int afterCutOff) throws DataAccessException {
		List<Product> products = null;

		try {
			UTNotificationMapper mapper = getSession().getMapper(UTNotificationMapper.class);

			products = mapper.listProductCutOffRedemptionForNotification(new Object[]{currentDate,beforeCutOff,afterCutOff});
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}

		return products;
	}
	/**
	 * This is the email form of the redemption cut-off lookup and passes only the before offset.
	 */
	public List<Product> selectProductCutOffForEmailNotification(Date currentDate, int beforeCutOff) throws DataAccessException {
		List<Product> products = null;

		try {
			UTNotificationMapper mapper = getSession().getMapper(UTNotificationMapper.class);

			products = mapper.listProductCutOffRedemptionForEmailNotification(new Object[]{currentDate,beforeCutOff});
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}

		return products;
	}
	/**
	 * The maturity window uses the same three-position layout as the other plain variants.
	 */
	public List<Product> selectProductMatureForNotification(Date currentDate, int beforeMature, int afterMature) throws DataAccessException {
		List<Product> products = null;

		try {
			UTNotificationMapper mapper = getSession().getMapper(UTNotificationMapper.class);

			products = mapper.listProductMatureForNotification(new Object[]{currentDate,beforeMature,afterMature});
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}

		return products;
	}
	public List<Product> selectProductMatureForEmailNotification(Date currentDate, int beforeMature) throws DataAccessException {
		List<Product> products = null;

		try {
			UTNotificationMapper mapper = getSession().getMapper(UTNotificationMapper.class);

			products = mapper.listProductMatureForEmailNotification(new Object[]{currentDate,beforeMature});
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}

		return products;
	}
}
