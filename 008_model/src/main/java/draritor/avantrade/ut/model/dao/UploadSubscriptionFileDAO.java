/*
 * Moves an uploaded subscription file into the database and checks its contents. It inserts the
 * file record and its detail rows, counts matches of product, branch, sales, customer and lookup
 * codes in their reference data, fetches the product and customer a row refers to, updates the
 * file status, creates transactions and settlements from the staged rows, and deletes the staging
 * rows. Each method gets a fresh mapper from the inherited session and closes that session in
 * finally. The two upload-insert methods only log failures and return their count so far. The
 * other methods rethrow as a DataAccessException with the database-access return code.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.UploadSubscriptionFile;
import draritor.avantrade.ut.model.domain.UploadSubscriptionFileDetail;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Uses to manipulate data to database about uploadSubscriptionFile.
 *
 */
public class UploadSubscriptionFileDAO extends CommonDAO {

	private static final Logger logger = LogManager.getLogger(UploadCustomerPersonalDAO.class);

	/**
	 * Inserts subscriptions as upload details, tagged with the file upload id.
	 *
	 * @param uploadSubscriptionFile
	 * @return
	 * @throws DataAccessException
	 */
	public int insertToTrxSubscriptionUploadDetails(UploadSubscriptionFile uploadSubscriptionFile)
			throws DataAccessException {

		int result = 0;

		try {
			UploadSubscriptionFileMapper mapper = getSession()
					.getMapper(UploadSubscriptionFileMapper.class);

			for (UploadSubscriptionFileDetail subscription : uploadSubscriptionFile.getSubscriptions()) {
				// Every detail is stamped with the parent file's upload id before its insert,
				// which links the row to its file and also changes the caller's detail objects.
				subscription.setFileUploadId(uploadSubscriptionFile.getFileUploadId());
				result += mapper.insertToTrxSubscriptionUploadDetails(subscription);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Updates status of the uploaded subscription file.
	 * 
	 * @param uploadSubscriptionFile
	 * @throws DataAccessException
	 */
	public void updateUploadSubscriptionFileStatus(Object[] uploadSubscriptionFile) throws DataAccessException {

		try {
			UploadSubscriptionFileMapper mapper = getSession()
					.getMapper(UploadSubscriptionFileMapper.class);
			mapper.updateUploadSubscriptionFileStatus(uploadSubscriptionFile);

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
	}

	/**
	 * Inserts the file record itself. On failure it logs and returns 0 instead of throwing, so
	 * callers must treat 0 as not inserted.
	 */
	public int insertToTrxSubscriptionUploadFiles(Object[] uploadSubscriptionFile) throws DataAccessException {

		int result = 0;

		try {
			UploadSubscriptionFileMapper mapper = getSession()
					.getMapper(UploadSubscriptionFileMapper.class);

			result += mapper.insertToTrxSubscriptionUploadFiles(uploadSubscriptionFile);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Deletes staging data of the uploaded file.
	 *
	 * @param fileUploadId
	 * @throws DataAccessException
	 */
	public void deleteStagingData(UUID fileUploadId) throws DataAccessException {

		try {
			UploadSubscriptionFileMapper mapper = getSession()
					.getMapper(UploadSubscriptionFileMapper.class);
			mapper.deleteStagingData(new Object[] { fileUploadId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}

	}

	/**
	 * Counts product rows matching the code, so callers can treat 0 as an unknown product.
	 */
	public long countSubscriptionIntegrityInProduct(String productCode) throws DataAccessException {

		long result = 0;

		try {
			UploadSubscriptionFileMapper mapper = getSession()
					.getMapper(UploadSubscriptionFileMapper.class);
			result = mapper.countSubscriptionIntegrityInProduct(new Object[] { productCode });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	public long countSubscriptionIntegrityInBranch(String branchCode) throws DataAccessException {

		long result = 0;

		try {
			UploadSubscriptionFileMapper mapper = getSession()
					.getMapper(UploadSubscriptionFileMapper.class);
			result = mapper.countSubscriptionIntegrityInBranch(new Object[] { branchCode });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	public long countSubscriptionIntegrityInSales(String agentCode) throws DataAccessException {

		long result = 0;

		try {
			UploadSubscriptionFileMapper mapper = getSession()
					.getMapper(UploadSubscriptionFileMapper.class);
			result = mapper.countSubscriptionIntegrityInSales(new Object[] { agentCode });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	public long countSubscriptionIntegrityInCustomer(String cifNo) throws DataAccessException {

		long result = 0;

		try {
			UploadSubscriptionFileMapper mapper = getSession()
					.getMapper(UploadSubscriptionFileMapper.class);
			result = mapper.countSubscriptionIntegrityInCustomer(new Object[] { cifNo });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * The lookup code and its type code go in that order, so both must match the same lookup row
	 * for a nonzero count.
	 */
	public long countSubscriptionIntegrityInLookup(String lookupCode, String lookupTypeCode)
			throws DataAccessException {

		long result = 0;

		try {
			UploadSubscriptionFileMapper mapper = getSession()
					.getMapper(UploadSubscriptionFileMapper.class);
			result = mapper.countSubscriptionIntegrityInLookup(new Object[] { lookupCode, lookupTypeCode });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	public Product getSubscriptionProduct(String productCode) throws DataAccessException {

		// The empty Product is always replaced by the mapper's result, so a code with no match
		// returns whatever the mapper gives for no row.
		Product result = new Product();

		try {
			UploadSubscriptionFileMapper mapper = getSession()
					.getMapper(UploadSubscriptionFileMapper.class);
			result = mapper.getSubscriptionProduct(new Object[] { productCode });

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	public Customer getSubscriptionCustomer(String cifNo) throws DataAccessException {

		// As with the product, the placeholder Customer is overwritten by the mapper result when
		// the query succeeds.
		Customer result = new Customer();

		try {
			UploadSubscriptionFileMapper mapper = getSession()
					.getMapper(UploadSubscriptionFileMapper.class);
			result = mapper.getSubscriptionCustomer(new Object[] { cifNo });

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Creates transactions and settlements for every staged row of the given upload. The mapper's
	 * int row count is widened to long here.
	 */
	public long insertTrxAndSettlement(UUID fileUploadId) throws DataAccessException {
		long result = 0L;
		try {
			UploadSubscriptionFileMapper mapper = getSession()
					.getMapper(UploadSubscriptionFileMapper.class);
			result = mapper.insertTrxAndSettlement(fileUploadId);

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

}
