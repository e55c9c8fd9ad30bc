/*
 * Wraps single read and write calls against the import-side tables for customers, SIDs, client
 * codes, fund unit accounts and failed-SID reports. Every public method follows one shape: open a
 * session through CommonDAO, take a mapper from it, make the call, and close the session in
 * finally. Any exception, including one raised while opening the session, is logged and rethrown
 * as a DataAccessException carrying the database-access return code. Because each method closes
 * its own session, two calls never share a session, and nothing shown here groups several calls
 * into one unit of work.
 */
package draritor.avantrade.sinvest.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.UploadFailSidReport;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountUpload;

import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportDataDAO extends CommonDAO {
	private static final Logger log = LogManager.getLogger(ImportDataDAO.class);

	/**
	 * Looks a customer up by client code alone; the name slot of the shared statement is left
	 * null, whereas getCustomerByClientCodeAndName fills it. The result is null when the query
	 * finds no row.
	 */
	public Customer getCustomerByClientCode(String clientCode) throws DataAccessException {
		Customer customer = null;
		try {
			ImportDataMapper mapper = getSession().getMapper(ImportDataMapper.class);
			customer = mapper.selectCustomerByClientCode(new Object[] { clientCode, null });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return customer;
	}

	public String getInvestmentAccountNo(UUID custId) throws DataAccessException {
		String investmentAccountNo;
		try {
			ImportDataMapper mapper = getSession().getMapper(ImportDataMapper.class);
			investmentAccountNo = mapper.getInvestmentAccountNo(custId);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return investmentAccountNo;
	}

	public String getIfua(UUID custId) throws DataAccessException {
		String ifua;
		try {
			ImportDataMapper mapper = getSession().getMapper(ImportDataMapper.class);
			ifua = mapper.getIfua(custId);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return ifua;
	}
	
	/**
	 * Returns the investment account id of the given customer, or null when the query finds none.
	 */
	public UUID getInvAccountId(UUID customerId) throws DataAccessException {
		UUID invAccountId = null;
		try {
			ImportDataMapper mapper = getSession().getMapper(ImportDataMapper.class);
			invAccountId = mapper.getInvAccountId(customerId);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return invAccountId;
	}

	/**
	 * Inserts one failed-SID report per list element through the same session and returns the sum
	 * of the row counts, for example 3 reports each inserting 1 row give 3. An empty list gives 0,
	 * and a null list fails on iteration and is rethrown as a DataAccessException. If one insert
	 * throws, the loop stops there and the rows sent before it have already been issued.
	 */
	public int insertFailSidGenerationData(List<UploadFailSidReport> uploadFail) throws DataAccessException {
		int result = 0;
		try {
			ImportDataMapper mapper = getSession().getMapper(ImportDataMapper.class);
			for (UploadFailSidReport uploadFailSidReport : uploadFail) {
				result += mapper.insertFailReport(uploadFailSidReport);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public void updatedCustomerGeneratedData(UploadFailSidReport uploadFail, Integer isGeneratedStatus)
			throws DataAccessException {
		try {
			ImportDataMapper mapper = getSession().getMapper(ImportDataMapper.class);
			// Slot order is customer id, last updater, then the generated-status flag, and it must
			// match the bound update statement.
			mapper.updatedCustomerGeneratedData(
					new Object[] { uploadFail.getCustomerId(), uploadFail.getLastUpdatedBy(), isGeneratedStatus });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	public Customer getCustomerBySID(String sid) throws DataAccessException {
		Customer customer = null;
		try {
			ImportDataMapper mapper = getSession().getMapper(ImportDataMapper.class);
			customer = mapper.selectCustomerBySID(new Object[] { sid });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return customer;
	}

	/**
	 * Returns the fund codes tied to a client code; a list with no match yields whatever the
	 * mapper returns for zero rows, and null only if the call itself fails before assignment.
	 */
	public List<String> getInvFundByClientCode(String clientCode) throws DataAccessException {
		List<String> invFund = null;
		try {
			ImportDataMapper mapper = getSession().getMapper(ImportDataMapper.class);
			invFund = mapper.selectInvFundByClientCode(new Object[] { clientCode });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return invFund;
	}

	/**
	 * Updates the fund unit account number per uploaded row, keyed by client code, and stamps each
	 * row with the mapping's last-updated user and date. It uses the investment-account-mapping
	 * mapper rather than the import mapper. The result is the summed row count, for example 2
	 * uploads each updating 1 row return 2.
	 */
	public int updateInvFundUnitAccount(InvestmentAccountMapping invAccountMapping) throws DataAccessException {
		int result = 0;
		try {
			InvestmentAccountMappingMapper mapper = getSession().getMapper(InvestmentAccountMappingMapper.class);
			List<InvestmentAccountUpload> invAccountUploadList = invAccountMapping.getInvUploads();
			log.info("invAccountUploadList size {}", invAccountUploadList != null ? invAccountUploadList.size() : 0);
			if (invAccountUploadList != null && !invAccountUploadList.isEmpty()) {
				for (InvestmentAccountUpload invAccountUpload : invAccountUploadList) {
					result += mapper.updateInvFundUnitAccount(
							new Object[] { invAccountUpload.getInvFundUnitAccountNo(), invAccountUpload.getClientCode(),
									invAccountMapping.getLastUpdatedBy(), invAccountMapping.getLastUpdatedDate() });
				}
			} else {
				// With a null or empty upload list nothing is written, but 1 is returned, so a
				// caller that treats a positive result as success sees success.
				result = 1;
			}
		} catch (Exception ex) {
			// Failures here are logged at debug level instead of error, so they only show up when
			// debug logging is enabled; the exception is still rethrown.
			log.debug("error", ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Same statement as getCustomerByClientCode, but with the full name filled into the second
	 * slot.
	 */
	public Customer getCustomerByClientCodeAndName(String clientCode, String fullname) throws DataAccessException {
		Customer customer;
		try {
			ImportDataMapper mapper = getSession().getMapper(ImportDataMapper.class);
			customer = mapper.selectCustomerByClientCode(new Object[] { clientCode, fullname });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return customer;
	}

	public Customer getCustomerBySettlementAccount(String settlementAccountNo) throws DataAccessException {
		Customer customer = null;
		try {
			ImportDataMapper mapper = getSession().getMapper(ImportDataMapper.class);
			customer = mapper.selectCustomerBySettlementAccount(new Object[] { settlementAccountNo });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return customer;
	}

	public void updateCustomerSIDandClientCode(Customer customer, String sid, String clientCode)
			throws DataAccessException {
		try {
			ImportDataMapper mapper = getSession().getMapper(ImportDataMapper.class);
			// The whole Customer object travels in the first slot, and the statement picks its
			// fields from it alongside the new SID and client code.
			mapper.updateCustomerSIDandClientCode(new Object[] { customer, sid, clientCode });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	public void addCustomerNewSIDandClientCode(Customer customer, String sid, String failedReason, UUID sidId)
			throws DataAccessException {
		try {
			ImportDataMapper mapper = getSession().getMapper(ImportDataMapper.class);
			// The upload status passed is fixed at SUCCESS on every call; the failed reason goes
			// in its own slot next to it.
			String uploadStatus = "SUCCESS";
			mapper.addCustomerNewSIDandClientCode(new Object[] { customer, sid, failedReason, sidId, uploadStatus });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	/**
	 * Counts mapping rows that carry the given fund unit account number, so a caller can test for
	 * an existing mapping before adding one. Failures are logged at debug level only before being
	 * rethrown.
	 */
	public long countInvAccountMappingByInvFundUnitAccount(String ifuaNo) throws DataAccessException {
		long result = 0;
		try {
			ImportDataMapper mapper = getSession().getMapper(ImportDataMapper.class);
			result = mapper.countInvAccountMappingByInvFundUnitAccount(ifuaNo);
		} catch (Exception ex) {
			log.debug("error", ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
}
