/*
 * Fetches products due for notification about maturity, coupons, offering periods, IPO settlement,
 * maturity settlement, coupon settlement and allotment, with one method pair per event kind. Each
 * of the fourteen methods gets a FINotificationMapper from the inherited getSession(), passes the
 * current date and day offsets in a positional Object[], and returns the mapper's list unchanged.
 * In each pair the plain variant sends a before and an after offset and the email variant sends
 * only the before offset. Every method calls closeSession() in finally, so each query releases its
 * session whether it succeeds or fails. Any exception is logged and rethrown as
 * DataAccessException with the database-access return code.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FINotificationDAO extends DAOHelper {
	
	/**
	 * Used only to record the underlying exception before it is wrapped, so the stack trace
	 * survives in the log even if callers discard the cause.
	 */
	private static final Logger log = LogManager.getLogger(FINotificationDAO.class);
	
	/**
	 * Template for the other thirteen methods: take a mapper, run one query, wrap any failure,
	 * close the session.
	 */
	public List<Product> selectProductMatureForNotification (Date currentDate, int beforeMature , int afterMature) throws DataAccessException {
		// Stays null only if the mapper call itself returns null, because every failure path
		// throws instead of falling through to the return.
		List<Product> products = null;
		try {
			FINotificationMapper mapper = getSession().getMapper(FINotificationMapper.class);
			// Elements are read by position, so the order currentDate, before, after is the
			// contract with the mapper query, and swapping them would quietly shift the values
			// between slots.
			products = mapper.listProductMatureForNotification(new Object[] {currentDate,beforeMature,afterMature});
		} catch (Exception e) {
			// Catches Exception broadly, so runtime errors from the mapper are wrapped the same
			// way as checked ones.
			log.error(e.getMessage(),e);
			// Callers see only the ReturnCode and the cause, not which of the fourteen queries
			// failed, so the log line above is the only place that tells them apart.
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			// Runs after a normal return and after the rethrow, so the session is closed before
			// the list or the exception reaches the caller.
			closeSession();
		}
		return products;
	}

	/**
	 * Email variant: the array has only two elements, so the mapper gets no after offset, only how
	 * far ahead of maturity to look.
	 */
	public List<Product> selectProductMatureForEmailNotification (Date currentDate, int beforeMature) throws DataAccessException {
		List<Product> products = null;
		try {
			FINotificationMapper mapper = getSession().getMapper(FINotificationMapper.class);
			products = mapper.listProductMatureForEmailNotification(new Object[] {currentDate,beforeMature});
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return products;
	}

	
	/**
	 * Same three-slot layout as the maturity query, with the offsets counted around coupon dates.
	 */
	public List<Product> selectProductCouponForNotification (Date currentDate, int beforeCoupon , int afterCoupon) throws DataAccessException {
		List<Product> products = null;
		try {
			FINotificationMapper mapper = getSession().getMapper(FINotificationMapper.class);
			products = mapper.listProductCouponForNotification(new Object[] {currentDate,beforeCoupon,afterCoupon});
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return products;
	}
	
	/**
	 * Two slots, date and the days ahead of the coupon, like the other email variants.
	 */
	public List<Product> selectProductCouponForEmailNotification (Date currentDate, int beforeCoupon) throws DataAccessException {
		List<Product> products = null;
		try {
			FINotificationMapper mapper = getSession().getMapper(FINotificationMapper.class);
			products = mapper.listProductCouponForEmailNotification(new Object[] {currentDate,beforeCoupon});
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return products;
	}
	
	
	/**
	 * The two offsets refer to different dates, the before value to the offering start and the
	 * after value to the offering end, yet they sit in the same slots 1 and 2 as the other pairs.
	 */
	public List<Product> selectProductOfferingPeriodForNotification (Date currentDate, int beforeOfferingStart , int afterOfferingEnd) throws DataAccessException {
		List<Product> products = null;
		try {
			FINotificationMapper mapper = getSession().getMapper(FINotificationMapper.class);
			products = mapper.listProductOfferingPeriodForNotification(new Object[] {currentDate,beforeOfferingStart,afterOfferingEnd});
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return products;
	}
	
	
	/**
	 * Sends only the lead before the offering start, with no value tied to the offering end.
	 */
	public List<Product> selectProductOfferingPeriodForEmailNotification (Date currentDate, int beforeOfferingStart) throws DataAccessException {
		List<Product> products = null;
		try {
			FINotificationMapper mapper = getSession().getMapper(FINotificationMapper.class);
			products = mapper.listProductOfferingPeriodForEmailNotification(new Object[] {currentDate,beforeOfferingStart});
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return products;
	}
	
	
	
	/**
	 * The mapper method puts IPO before Product, unlike this method's name, so searching by the
	 * DAO name will not find the query.
	 */
	public List<Product> selectProductIPOSettlementForNotification (Date currentDate, int beforeDistributionDate , int afterDistributionDate) throws DataAccessException {
		List<Product> products = null;
		try {
			FINotificationMapper mapper = getSession().getMapper(FINotificationMapper.class);
			products = mapper.listIPOProductSettlementForNotification(new Object[] {currentDate,beforeDistributionDate,afterDistributionDate});
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return products;
	}
	
	
	/**
	 * Two-element array: the current date and the days before the distribution date.
	 */
	public List<Product> selectProductIPOSettlementForEmailNotification (Date currentDate, int beforeDistributionDate) throws DataAccessException {
		List<Product> products = null;
		try {
			FINotificationMapper mapper = getSession().getMapper(FINotificationMapper.class);
			products = mapper.listIPOProductSettlementForEmailNotification(new Object[] {currentDate,beforeDistributionDate});
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return products;
	}
	
	
	/**
	 * Calls listMaturityProductSettlement..., whose word order differs from this method's name,
	 * with offsets counted around the maturity date.
	 */
	public List<Product> selectProductMaturitySettlementForNotification (Date currentDate, int beforeMaturityDate , int afterMaturityDate) throws DataAccessException {
		List<Product> products = null;
		try {
			FINotificationMapper mapper = getSession().getMapper(FINotificationMapper.class);
			products = mapper.listMaturityProductSettlementForNotification(new Object[] {currentDate,beforeMaturityDate,afterMaturityDate});
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return products;
	}
	
	/**
	 * Email variant of the maturity settlement query, with only the before offset.
	 */
	public List<Product> selectProductMaturitySettlementForEmailNotification (Date currentDate, int beforeMaturityDate) throws DataAccessException {
		List<Product> products = null;
		try {
			FINotificationMapper mapper = getSession().getMapper(FINotificationMapper.class);
			products = mapper.listMaturityProductSettlementForEmailNotification(new Object[] {currentDate,beforeMaturityDate});
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return products;
	}
	
	
	/**
	 * Offsets are counted around the coupon date, as in the coupon query, but a different
	 * settlement query runs.
	 */
	public List<Product> selectProductCouponSettlementForNotification (Date currentDate, int beforeCouponDate , int afterCouponDate) throws DataAccessException {
		List<Product> products = null;
		try {
			FINotificationMapper mapper = getSession().getMapper(FINotificationMapper.class);
			products = mapper.listCouponProductSettlementForNotification(new Object[] {currentDate,beforeCouponDate,afterCouponDate});
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return products;
	}
	
	
	/**
	 * Two slots: the current date and the days before the coupon date.
	 */
	public List<Product> selectProductCouponSettlementForEmailNotification (Date currentDate, int beforeCouponDate) throws DataAccessException {
		List<Product> products = null;
		try {
			FINotificationMapper mapper = getSession().getMapper(FINotificationMapper.class);
			products = mapper.listCouponProductSettlementForEmailNotification(new Object[] {currentDate,beforeCouponDate});
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return products;
	}
	
	
	/**
	 * Three slots: the current date and the before and after offsets around the allotment date.
	 */
	public List<Product> selectProductAllotmentForNotification (Date currentDate, int beforeAllotmentDate , int afterAllotmentDate) throws DataAccessException {
		List<Product> products = null;
		try {
			FINotificationMapper mapper = getSession().getMapper(FINotificationMapper.class);
			products = mapper.listProductAllotmentForNotification(new Object[] {currentDate,beforeAllotmentDate,afterAllotmentDate});
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return products;
	}
	
	
	/**
	 * The last email variant, sending only the days before allotment in slot 1.
	 */
	public List<Product> selectProductAllotmentForEmailNotification (Date currentDate, int beforeAllotmentDate) throws DataAccessException {
		List<Product> products = null;
		try {
			FINotificationMapper mapper = getSession().getMapper(FINotificationMapper.class);
			products = mapper.listProductAllotmentForEmailNotification(new Object[] {currentDate,beforeAllotmentDate});
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return products;
	}
	
	
}
