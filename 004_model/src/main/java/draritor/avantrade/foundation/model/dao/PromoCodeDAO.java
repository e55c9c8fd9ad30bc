/*
 * Wraps every promo-code database operation in the same pattern. Each method gets a
 * PromoCodeMapper from the session inherited from CommonDAO, calls one or more mapper methods with
 * the arguments packed by position into an Object array, and closes the session in a finally block
 * whether the call succeeded or failed. Any exception, including a NullPointerException raised
 * inside the try, is logged and rethrown as a DataAccessException carrying the database-access
 * return code. Writes cover a promo code's header row plus its product links and fee tiers, each
 * keyed by getPromoCodeId(). Searches and product lists are paged with MyBatis RowBounds.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.InvestmentManager;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.PromoCodeFeeTier;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PromoCodeDAO extends CommonDAO {

	/**
	 * Every catch block in this class logs the exception here before wrapping it, so each database
	 * failure is logged once by this DAO.
	 */
	private static final Logger log = LogManager.getLogger(PromoCodeDAO.class);

	/**
	 * Passes the code and then the id; countPromoCodeByPromoCodeName uses the same [value, id]
	 * layout, and both return the mapper's count unchanged.
	 */
	public long countPromoCodeByPromoCode(String promoCode, UUID promoCodeId) throws DataAccessException {
		long result = 0;
		try {
			PromoCodeMapper mapper = getSession().getMapper(PromoCodeMapper.class);
			result = mapper.countPromoCodeByPromoCode(new Object[] { promoCode, promoCodeId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// closeSession runs on both paths, so the session is released before the wrapped
			// exception leaves the method; the return below is reached only on success.
			closeSession();
		}
		return result;
	}

	public long countPromoCodeByPromoCodeName(String promoCodeName, UUID promoCodeId) throws DataAccessException {
		long result = 0;
		try {
			PromoCodeMapper mapper = getSession().getMapper(PromoCodeMapper.class);
			result = mapper.countPromoCodeByPromoCodeName(new Object[] { promoCodeName, promoCodeId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public long countPromoCodeIntegrityInTransaction(UUID promoCodeId) throws DataAccessException {
		long result = 0;
		try {
			PromoCodeMapper mapper = getSession().getMapper(PromoCodeMapper.class);
			result = mapper.countPromoCodeIntegrityInTransaction(new Object[] { promoCodeId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * The date stays null unless the mapper call returns one, so callers get exactly what the
	 * mapper yields.
	 */
	public Date getPromoCodeVersionDate(UUID promoCodeId) throws DataAccessException {
		Date date = null;
		try {
			PromoCodeMapper mapper = getSession().getMapper(PromoCodeMapper.class);
			date = mapper.getPromoCodeVersionDate(new Object[] { promoCodeId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return date;
	}

	/**
	 * Returns the sum of the row counts from every insert. For example, with 2 product ids and 3
	 * fee tiers, and each insert reporting 1 row, the result is 1 + 2 + 3 = 6.
	 */
	public int addPromoCode(PromoCode promoCode) throws DataAccessException {
		int result = 0;
		log.debug("addPromoCode: "+promoCode);
		try {
			PromoCodeMapper mapper = getSession().getMapper(PromoCodeMapper.class);
			// The header row is written first; each later product-link and fee-tier row is tied to
			// promoCode.getPromoCodeId(), read after this insert.
			result = mapper.insertPromoCode(promoCode);
			log.debug("result: "+result);
			// getProductId() and getFeeTiers() must not be null: a null collection throws a
			// NullPointerException in the loop, which the catch turns into a DataAccessException
			// after the header insert has already been issued.
			for(UUID productId : promoCode.getProductId()) {
				result += mapper.insertPromoCodeProduct(new Object[] { productId, promoCode.getPromoCodeId() });
				log.debug("result: "+result);
			}
			for(PromoCodeFeeTier feeTier : promoCode.getFeeTiers()) {
				result += mapper.insertPromoCodeFeeTier(new Object[] { feeTier, promoCode.getPromoCodeId() });
				log.debug("result: "+result);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		log.debug("add promo end");
		return result;
	}

	/**
	 * Updates the header, then replaces the links and tiers by delete-then-insert, adding every
	 * row count to the result. For example, with 1 header row, 3 old links removed, 2 links
	 * inserted, 2 old tiers removed and 2 tiers inserted, the result is 1 + 3 + 2 + 2 + 2 = 10.
	 */
	public int updatePromoCode(PromoCode promoCode) throws DataAccessException {
		int result = 0;
		try {
			PromoCodeMapper mapper = getSession().getMapper(PromoCodeMapper.class);
			result = mapper.updatePromoCode(promoCode);
			// Deleting all stored links before the loop makes the stored set match the object's
			// current list; an empty list leaves no links.
			result += mapper.deletePromoCodeProduct(new Object[] { promoCode.getPromoCodeId() });
			for(UUID productId : promoCode.getProductId()) {
				result += mapper.insertPromoCodeProduct(new Object[] { productId, promoCode.getPromoCodeId()} );
			}
			result += mapper.deletePromoCodeFeeTier(new Object[] { promoCode.getPromoCodeId() });
			for(PromoCodeFeeTier feeTier : promoCode.getFeeTiers()) {
				result += mapper.insertPromoCodeFeeTier(new Object[] { feeTier, promoCode.getPromoCodeId() });
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Issues a single mapper delete with the whole PromoCode object and returns that statement's
	 * row count.
	 */
	public int deletePromoCode(PromoCode promoCode) throws DataAccessException {
		int result = 0;
		try {
			PromoCodeMapper mapper = getSession().getMapper(PromoCodeMapper.class);
			result = mapper.deletePromoCode(promoCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public PromoCode selectPromoCodeById(UUID promoCodeId) throws DataAccessException {
		PromoCode promoCode = null;
		try {
			PromoCodeMapper mapper = getSession().getMapper(PromoCodeMapper.class);
			promoCode = mapper.selectPromoCodeById(new Object[] { promoCodeId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return promoCode;
	}

	/**
	 * Chooses one of three list queries by activeStatus. All three receive the same four-element
	 * filter, with the code and name passed through StringUtil.wrappedByWildCard.
	 */
	public List<PromoCode> searchPromoCode(String promoCode, String promoName, String activeStatus, Date todayDate, int offset, int limit) throws DataAccessException {
		List<PromoCode> list = null;
		try {
			PromoCodeMapper mapper = getSession().getMapper(PromoCodeMapper.class);
			// Objects.equals is null-safe, so a null status matches neither "-1" nor "0" and falls
			// through to the generic selectPromoCode.
			if(Objects.equals(activeStatus, "-1")) {
				// RowBounds(offset, limit) skips offset rows and returns at most limit rows. For
				// example, offset 20 with limit 10 yields rows 21 to 30 of the result.
				list = mapper.selectPromoCodeActive(new Object[] { StringUtil.wrappedByWildCard(promoCode), StringUtil.wrappedByWildCard(promoName), activeStatus, todayDate }, new RowBounds(offset, limit));
			} else if(Objects.equals(activeStatus, "0")) {
				list = mapper.selectPromoCodeInactive(new Object[] { StringUtil.wrappedByWildCard(promoCode), StringUtil.wrappedByWildCard(promoName), activeStatus, todayDate }, new RowBounds(offset, limit));
			} else {
				list = mapper.selectPromoCode(new Object[] { StringUtil.wrappedByWildCard(promoCode), StringUtil.wrappedByWildCard(promoName), activeStatus, todayDate }, new RowBounds(offset, limit));
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		log.debug("list "+list);
		return list;
	}

	/**
	 * Hands all seven values to the mapper in this fixed order, with no paging; null arguments are
	 * placed in the array as they are.
	 */
	public List<PromoCode> searchPromoCodeTrx(Short trxType, Date todayDate, UUID productId, UUID customerId, UUID invAccountId, BigDecimal trxAmount, Integer periodDays) throws DataAccessException {
		List<PromoCode> list = null;
		try {
			PromoCodeMapper mapper = getSession().getMapper(PromoCodeMapper.class);
			list = mapper.selectPromoCodeTrx(new Object[] { trxType, todayDate, productId, customerId, invAccountId, trxAmount, periodDays });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return list;
	}

	/**
	 * Counts with the same wildcard-wrapped code, name, status and date filter that
	 * searchPromoCode builds, but without RowBounds, so the total is not limited to one page.
	 */
	public long selectCountPromoCodeForPage(String promoCode, String promoName, String activeStatus, Date todayDate, int offset, int limit) throws DataAccessException {
		// The mapper's primitive long is boxed into this Long and unboxed again on return.
		Long result = null;
		try {
			PromoCodeMapper mapper = getSession().getMapper(PromoCodeMapper.class);
			result = mapper.selectCountPromoCodeForPage(new Object[] { StringUtil.wrappedByWildCard(promoCode), StringUtil.wrappedByWildCard(promoName), activeStatus, todayDate });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public List<Product> getProductByPromoCodeId(UUID promoCodeId) throws DataAccessException {
		List<Product> list = null;
		try {
			PromoCodeMapper mapper = getSession().getMapper(PromoCodeMapper.class);
			list = mapper.selectProductByPromoCodeId(new Object[] {promoCodeId});
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return list;
	}

	public List<PromoCodeFeeTier> selectFeeTierByPromoCodeId(UUID promoCodeId) throws DataAccessException {
		List<PromoCodeFeeTier> list = null;
		try {
			PromoCodeMapper mapper = getSession().getMapper(PromoCodeMapper.class);
			list = mapper.selectFeeTierByPromoCodeId(new Object[] {promoCodeId});
			// A null list from the mapper would throw a NullPointerException here, which reaches
			// the caller as a DataAccessException.
			log.debug("list tiers size: "+list.size());
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return list;
	}

	/**
	 * Unpaged product lookup by wildcard-wrapped name; listProduct runs a separate paged query for
	 * the same kind of filter.
	 */
	public List<Product> getProducts(String productName) throws DataAccessException {
		List<Product> lstProduct = null;
		try {
			PromoCodeMapper mapper = getSession().getMapper(PromoCodeMapper.class);
			lstProduct = mapper.selectProductLookup(new Object[] { StringUtil.wrappedByWildCard(productName) });
			// As in selectFeeTierByPromoCodeId, a null result makes this size call fail inside the
			// try.
			log.debug("lstProduct.size() " + lstProduct.size());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return lstProduct;
	}

	public Product getProductById(UUID productId) throws DataAccessException {
		Product product = null;
		try {
			PromoCodeMapper mapper = getSession().getMapper(PromoCodeMapper.class);
			product = mapper.selectProductLookupById(new Object[] { productId });
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return product;
	}

	/**
	 * Single-row lookup whose result is returned as the mapper gives it.
	 */
	public InvestmentManager getInvestmentManagerById(UUID invManagerId) throws DataAccessException {
		InvestmentManager invMgr = null;
		try {
			PromoCodeMapper mapper = getSession().getMapper(PromoCodeMapper.class);
			invMgr = mapper.selectInvestmentManagerLookupById(new Object[] { invManagerId });
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return invMgr;
	}

	/**
	 * Paged product list; offset and limit go straight into RowBounds, as in searchPromoCode.
	 */
	public List<Product> listProduct(String productName, int offset, int limit) throws DataAccessException {
		List<Product> result = null;
		try {
			PromoCodeMapper mapper = getSession().getMapper(PromoCodeMapper.class);
			result = mapper.selectProductList(new Object[] { StringUtil.wrappedByWildCard(productName) }, new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
}
