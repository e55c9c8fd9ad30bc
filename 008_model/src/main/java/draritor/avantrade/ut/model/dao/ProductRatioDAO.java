/*
 * Reads and writes product ratio records through a ProductRatioMapper obtained from the session
 * that CommonDAO supplies. Every method follows one pattern: fetch the mapper, make a single
 * mapper call, then close the session in a finally block. Any exception from that call is logged
 * with its stack trace and rethrown as a DataAccessException. The exception carries the
 * database-access return code and keeps the original exception as its cause. List queries return
 * the mapper's list as is, inserts and updates return the mapper's int, and counts return a long.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.ut.model.domain.ProductRatio;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductRatioDAO extends CommonDAO {
	
	private static final Logger logger = LogManager.getLogger(ProductRatioDAO.class);
	
	public List<ProductRatio> selectProductRatio() throws DataAccessException {
		List<ProductRatio> products = null;
		try {
			ProductRatioMapper productRatioMapper = this.getSession().getMapper(ProductRatioMapper.class);
			products = productRatioMapper.selectProductRatio();
		} catch (Exception ex) {
			// The full exception is logged here, before it is wrapped, so its message and stack
			// trace are written even if the caller drops the wrapper.
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// Closing in finally runs on success and on failure alike, before the wrapped
			// exception leaves the method, so each call ends with its session closed.
			this.closeSession();
		}
		return products;
	}

	public int insertProductRatio(ProductRatio productRatio) throws DataAccessException {
		int result = 0;
		try {
			ProductRatioMapper productRatioMapper = this.getSession().getMapper(ProductRatioMapper.class);
			// The int reported by the mapper is passed straight through; the initial 0 is only
			// kept if the mapper call itself returns 0.
			result = productRatioMapper.insertProductRatio(productRatio);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	public List<ProductRatio> selectProductRatioByDate(Date ratioDate) throws DataAccessException {
		List<ProductRatio> products = null;
		try {
			ProductRatioMapper productRatioMapper = this.getSession().getMapper(ProductRatioMapper.class);
			// The date is handed to the mapper unchanged, so any truncation to a day or null
			// handling depends on the mapper's query.
			products = productRatioMapper.selectProductRatioByDate(ratioDate);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return products;
	}

	public int updateProductRatio(ProductRatio productRatio) throws DataAccessException {
		int result = 0;
		try {
			ProductRatioMapper productRatioMapper = this.getSession().getMapper(ProductRatioMapper.class);
			result = productRatioMapper.updateProductRatio(productRatio);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	public long selectCountProductRatioByDate(Date ratioDate) throws DataAccessException {
		long result = 0;
		try {
			ProductRatioMapper productRatioMapper = this.getSession().getMapper(ProductRatioMapper.class);
			// Counting needs only the date; this is the sole count method that does not also
			// filter by product.
			result = productRatioMapper.selectCountProductRatioByDate(ratioDate);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	public long selectCountProductRatioByProductDate(UUID productId, Date ratioDate) throws DataAccessException {
		long result = 0;
		try {
			ProductRatioMapper productRatioMapper = this.getSession().getMapper(ProductRatioMapper.class);
			// The id and date go to the mapper as one array, matched by position: index 0 is
			// productId and index 1 is ratioDate. Swapping them would pass the date where the id
			// is expected.
			Object params[] = { productId, ratioDate };
			result = productRatioMapper.selectCountProductRatioByProductDate(params);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	public List<ProductRatio> selectProductRatioDate() throws DataAccessException {
		List<ProductRatio> products = null;
		try {
			ProductRatioMapper productRatioMapper = this.getSession().getMapper(ProductRatioMapper.class);
			// Unlike selectProductRatioByDate, this query takes no argument, so any filtering
			// happens inside the mapper's query.
			products = productRatioMapper.selectProductRatioDate();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return products;
	}
}
