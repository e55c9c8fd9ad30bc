/*
 * Fetches lists of products due for notice from FINotificationDAO across seven event kinds:
 * maturity, coupon, offering period, IPO settlement, maturity settlement, coupon settlement and
 * allotment. Each kind has a pair of methods: one takes a before and an after offset, and an email
 * variant takes only the before offset. The class holds no state apart from the static logger. The
 * DAO is looked up from the application context returned by ContextHelper on every call, so that
 * context must be available before any method runs. Calls are independent of each other and may
 * come in any order.
 */
package draritor.avantrade.fi.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.dao.FINotificationDAO;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Read-only wrapper over FINotificationDAO for the notification jobs. Every method follows one
 * pattern: look up the DAO by bean name, pass the date through DateUtil.getDateOnly, return the
 * DAO's list as is, and turn any failure into a DraritorException.
 */
public class FINotificationEngine {

    /**
     * Static and shared by all instances; it is used only in the generic-exception branches, to
     * record a failure with its stack trace before that failure is wrapped.
     */
    private static final Logger log = LogManager.getLogger(FINotificationEngine.class);

    /**
     * Passes beforeMature and afterMature to the DAO unchanged, with no range check, so zero or
     * negative values reach the query as given. The returned list may be empty; null comes back
     * only if the DAO itself returns null.
     */
    public List<Product> selectProductMatureForNotification(Date currentDate, int beforeMature, int afterMature)
            throws DraritorException {

        // Starts as null because it is assigned inside the try block. Every failure path throws,
        // so this initial value reaches the return only when the DAO call itself yields null.
        List<Product> products = null;
        try {
            // Get DAO
            FINotificationDAO dao = (FINotificationDAO) ContextHelper.getApplicationContext().getBean("FINotificationDAO");

            // A missing bean, or a bean of another type, fails on the lookup and cast above,
            // before this call. That failure lands in the generic catch and comes out as
            // ERROR_MANAGER.
            products = dao.selectProductMatureForNotification(DateUtil.getDateOnly(currentDate), beforeMature, afterMature);

        } catch (DraritorException ex) {
            // Caught first so a DraritorException raised inside keeps its own return code and is not
            // logged or wrapped a second time.
            throw ex;
        } catch (Exception ex) {
            // Logs the message and stack trace here because callers receive only the wrapped
            // DraritorException.
            log.error(ex.getMessage(), ex);
            // Every failure other than a DraritorException maps to the same ERROR_MANAGER code,
            // whether it comes from the bean lookup, the cast or the DAO. The original exception
            // is kept as the cause, so callers must inspect the cause to tell these failures
            // apart.
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return products;
    }

    /**
     * Email variant of the maturity lookup. It sends only the before offset and calls the DAO's
     * separate email query, not the two-offset query with some after value.
     */
    public List<Product> selectProductMatureForEmailNotification(Date currentDate, int beforeMature)
            throws DraritorException {

        List<Product> products = null;
        try {
            // Get DAO
            FINotificationDAO dao = (FINotificationDAO) ContextHelper.getApplicationContext().getBean("FINotificationDAO");

            products = dao.selectProductMatureForEmailNotification(DateUtil.getDateOnly(currentDate), beforeMature);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return products;
    }

    /**
     * Coupon lookup, with the same shape as the maturity pair: beforeCoupon and afterCoupon go to
     * the DAO unchanged and in that order.
     */
    public List<Product> selectProductCouponForNotification(Date currentDate, int beforeCoupon, int afterCoupon)
            throws DraritorException {

        List<Product> products = null;
        try {
            // Get DAO
            FINotificationDAO dao = (FINotificationDAO) ContextHelper.getApplicationContext().getBean("FINotificationDAO");

            products = dao.selectProductCouponForNotification(DateUtil.getDateOnly(currentDate), beforeCoupon, afterCoupon);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return products;
    }

    public List<Product> selectProductCouponForEmailNotification(Date currentDate, int beforeCoupon)
            throws DraritorException {

        List<Product> products = null;
        try {
            // Get DAO
            FINotificationDAO dao = (FINotificationDAO) ContextHelper.getApplicationContext().getBean("FINotificationDAO");

            products = dao.selectProductCouponForEmailNotification(DateUtil.getDateOnly(currentDate), beforeCoupon);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return products;
    }

    /**
     * The public name says Offering, but the DAO methods called are the OfferingPeriod ones. The
     * two parameters are named for the offering start and the offering end.
     */
    public List<Product> selectProductOfferingForNotification(Date currentDate, int beforeOfferingStart, int afterOfferingEnd)
            throws DraritorException {

        List<Product> products = null;
        try {
            // Get DAO
            FINotificationDAO dao = (FINotificationDAO) ContextHelper.getApplicationContext().getBean("FINotificationDAO");

            // Both offsets are plain positional ints, so swapping beforeOfferingStart and
            // afterOfferingEnd would still compile but would change what the query receives.
            products = dao.selectProductOfferingPeriodForNotification(DateUtil.getDateOnly(currentDate), beforeOfferingStart, afterOfferingEnd);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return products;
    }

    /**
     * Only beforeOfferingStart is forwarded; nothing about the offering end reaches
     * selectProductOfferingPeriodForEmailNotification.
     */
    public List<Product> selectProductOfferingForEmailNotification(Date currentDate, int beforeOfferingStart)
            throws DraritorException {

        List<Product> products = null;
        try {
            // Get DAO
            FINotificationDAO dao = (FINotificationDAO) ContextHelper.getApplicationContext().getBean("FINotificationDAO");

            products = dao.selectProductOfferingPeriodForEmailNotification(DateUtil.getDateOnly(currentDate), beforeOfferingStart);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return products;
    }

    /**
     * IPO settlement pair keyed on distribution-date offsets. The two int parameters share a type,
     * so callers must keep the order before, then after.
     */
    public List<Product> selectProductIPOSettlementForNotification(Date currentDate, int beforeDistributionDate, int afterDistributionDate)
            throws DraritorException {

        List<Product> products = null;
        try {
            // Get DAO
            FINotificationDAO dao = (FINotificationDAO) ContextHelper.getApplicationContext().getBean("FINotificationDAO");

            products = dao.selectProductIPOSettlementForNotification(DateUtil.getDateOnly(currentDate), beforeDistributionDate, afterDistributionDate);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return products;
    }

    public List<Product> selectProductIPOSettlementForEmailNotification(Date currentDate, int beforeDistributionDate)
            throws DraritorException {

        List<Product> products = null;
        try {
            // Get DAO
            FINotificationDAO dao = (FINotificationDAO) ContextHelper.getApplicationContext().getBean("FINotificationDAO");

            products = dao.selectProductIPOSettlementForEmailNotification(DateUtil.getDateOnly(currentDate), beforeDistributionDate);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return products;
    }

    /**
     * Separate from selectProductMatureForNotification: this method calls the DAO's
     * MaturitySettlement query. The two are not interchangeable when wiring a new job.
     */
    public List<Product> selectProductMaturitySettlementForNotification(Date currentDate, int beforeMaturityDate, int afterMaturityDate)
            throws DraritorException {

        List<Product> products = null;
        try {
            // Get DAO
            FINotificationDAO dao = (FINotificationDAO) ContextHelper.getApplicationContext().getBean("FINotificationDAO");

            products = dao.selectProductMaturitySettlementForNotification(DateUtil.getDateOnly(currentDate), beforeMaturityDate, afterMaturityDate);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return products;
    }

    public List<Product> selectProductMaturitySettlementForEmailNotification(Date currentDate, int beforeMaturityDate)
            throws DraritorException {

        List<Product> products = null;
        try {
            // Get DAO
            FINotificationDAO dao = (FINotificationDAO) ContextHelper.getApplicationContext().getBean("FINotificationDAO");

            products = dao.selectProductMaturitySettlementForEmailNotification(DateUtil.getDateOnly(currentDate), beforeMaturityDate);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return products;
    }

    /**
     * Coupon settlement counterpart of the coupon lookup above. It uses its own DAO query, with
     * beforeCouponDate and afterCouponDate passed unchanged.
     */
    public List<Product> selectProductCouponSettlementForNotification(Date currentDate, int beforeCouponDate, int afterCouponDate)
            throws DraritorException {

        List<Product> products = null;
        try {
            // Get DAO
            FINotificationDAO dao = (FINotificationDAO) ContextHelper.getApplicationContext().getBean("FINotificationDAO");

            products = dao.selectProductCouponSettlementForNotification(DateUtil.getDateOnly(currentDate), beforeCouponDate, afterCouponDate);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return products;
    }

    public List<Product> selectProductCouponSettlementForEmailNotification(Date currentDate, int beforeCouponDate)
            throws DraritorException {

        List<Product> products = null;
        try {
            // Get DAO
            FINotificationDAO dao = (FINotificationDAO) ContextHelper.getApplicationContext().getBean("FINotificationDAO");

            products = dao.selectProductCouponSettlementForEmailNotification(DateUtil.getDateOnly(currentDate), beforeCouponDate);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return products;
    }

    /**
     * Like every method here, it fetches the bean on each call instead of caching it in a field. A
     * failure to obtain the DAO therefore surfaces on the call itself, not when the engine is
     * constructed.
     */
    public List<Product> selectProductAllotmentForNotification(Date currentDate, int beforeAllotmentDate, int afterAllotmentDate)
            throws DraritorException {

        List<Product> products = null;
        try {
            // Get DAO
            FINotificationDAO dao = (FINotificationDAO) ContextHelper.getApplicationContext().getBean("FINotificationDAO");

            products = dao.selectProductAllotmentForNotification(DateUtil.getDateOnly(currentDate), beforeAllotmentDate, afterAllotmentDate);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return products;
    }

    /**
     * Last email variant; only beforeAllotmentDate is sent. An empty list from the DAO is returned
     * as is, so an empty result means nothing matched, not that an error occurred.
     */
    public List<Product> selectProductAllotmentForEmailNotification(Date currentDate, int beforeAllotmentDate)
            throws DraritorException {

        List<Product> products = null;
        try {
            // Get DAO
            FINotificationDAO dao = (FINotificationDAO) ContextHelper.getApplicationContext().getBean("FINotificationDAO");

            products = dao.selectProductAllotmentForEmailNotification(DateUtil.getDateOnly(currentDate), beforeAllotmentDate);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return products;
    }

}
