/*
 * Reads export data through ExportFileMapper. Each public method opens a session from the
 * inherited CommonDAO, gets the mapper, runs one query (or one picked by a type code), and closes
 * the session in a finally block. The two transaction loaders share the same five-element argument
 * array and the same type dispatch. They differ in how the product is identified (a UUID versus a
 * product code string) and in which mapper statements they call. Any failure is logged and
 * rethrown as DataAccessException carrying the database-access return code.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.FileType;
import draritor.avantrade.foundation.model.constant.FileTypeUnitTrust;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.ProductLookup;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportFileDao extends CommonDAO {

	private static final Logger log = LogManager.getLogger(ExportFileDao.class);

	/**
	 * Picks one query by comparing type with the values of FileType and FileTypeUnitTrust. A type
	 * that matches none of the five leaves the result null, so callers must handle a null list. A
	 * null type throws inside the try and comes out as DataAccessException.
	 */
	public List<Map<String, Object>> loadTransactionList(String type, String trxStatus, Date begin, Date end,
			UUID productId, String dateFormat) throws DataAccessException {

		List<Map<String, Object>> loadTransactionList = null;
		try {

			ExportFileMapper mapper = this.getSession().getMapper(ExportFileMapper.class);
			if (type.equals(FileType.SUBSCRIPTION.getValue())) {
				// The array is passed as a single argument, so its element order (status, begin,
				// end, product, date format) is what the statement sees; keep it the same in every
				// branch.
				loadTransactionList = mapper.loadTransactionSubscriptionList((new Object[] { trxStatus, begin, end,
						productId, dateFormat }));
			} else if (type.equals(FileType.REDEMPTION.getValue())) {
				loadTransactionList = mapper.loadTransactionRedemptionList((new Object[] { trxStatus, begin, end,
						productId, dateFormat }));
			} else if (type.equals(FileType.SWITCHINGSUB.getValue())) {
				loadTransactionList = mapper.loadTransactionSwitchingSubList((new Object[] { trxStatus, begin, end,
						productId, dateFormat }));
			} else if (type.equals(FileType.SWITCHINGRED.getValue())) {
				loadTransactionList = mapper.loadTransactionSwitchingRedList((new Object[] { trxStatus, begin, end,
						productId, dateFormat }));
			} else if (type.equals(FileTypeUnitTrust.ALLCUSTOMER.getValue())) {
				loadTransactionList = mapper.loadTransactionAllCustomerList(new Object[] { trxStatus, begin, end,
						productId, dateFormat });
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// Runs on success and on failure, so each call releases its session before returning
			// or throwing.
			this.closeSession();
		}

		return loadTransactionList;
	}

	/**
	 * Uses the same dispatch as loadTransactionList but takes a product code and calls the
	 * STG-named statements; an unmatched type again returns null.
	 */
	public List<Map<String, Object>> loadTransactionSTGList(String type, String trxStatus, Date begin, Date end,
			String productCode, String dateFormat) throws DataAccessException {

		List<Map<String, Object>> loadTransactionList = null;
		try {

			ExportFileMapper mapper = this.getSession().getMapper(ExportFileMapper.class);
			if (type.equals(FileType.SUBSCRIPTION.getValue())) {
				loadTransactionList = mapper.loadTransactionSTGSubscriptionList((new Object[] { trxStatus, begin, end,
						productCode, dateFormat }));
			} else if (type.equals(FileType.REDEMPTION.getValue())) {
				loadTransactionList = mapper.loadTransactionSTGRedemptionList((new Object[] { trxStatus, begin, end,
						productCode, dateFormat }));
			} else if (type.equals(FileType.SWITCHINGSUB.getValue())) {
				loadTransactionList = mapper.loadTransactionSTGSwitchingSubList((new Object[] { trxStatus, begin, end,
						productCode, dateFormat }));
			} else if (type.equals(FileType.SWITCHINGRED.getValue())) {
				loadTransactionList = mapper.loadTransactionSTGSwitchingRedList((new Object[] { trxStatus, begin, end,
						productCode, dateFormat }));
			} else if (type.equals(FileTypeUnitTrust.ALLCUSTOMER.getValue())) {
				loadTransactionList = mapper.loadTransactionSTGAllCustomerList(new Object[] { trxStatus, begin, end,
						productCode, dateFormat });
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}

		return loadTransactionList;
	}

	public List<ProductLookup> loadProduct() throws DataAccessException {
		List<ProductLookup> list = null;
		try {
			ExportFileMapper mapper = this.getSession().getMapper(ExportFileMapper.class);
			list = mapper.loadProduct();

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return list;
	}

	/**
	 * The initial 0 is replaced by the mapper result. On any failure the method throws rather than
	 * returning that 0.
	 */
	public short getUseHeaderStatus(UUID productId) throws DataAccessException {
		short result = 0;
		try {
			ExportFileMapper mapper = this.getSession().getMapper(ExportFileMapper.class);
			result = mapper.getUseHeaderStatus(new Object[] { productId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Lists products for one custody and product type; the array passes custodyId first, then
	 * productTypeId.
	 */
	public List<ProductLookup> getUTProducts(UUID custodyId, UUID productTypeId) throws DataAccessException {
		List<ProductLookup> products = null;
		try {
			ExportFileMapper mapper = this.getSession().getMapper(ExportFileMapper.class);
			products = mapper.listUTProduct(new Object[] { custodyId, productTypeId });
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			this.closeSession();
		}
		return products;
	}
}
