/*
 * Reads and writes fund prices (NAVs), their pending-reservation records and NAV processing jobs
 * through MyBatis mappers, and calls the database procedures that apply a price group. A typical
 * create path checks for pending reservations with checkPendingFundPriceGroupRecord, reserves with
 * addPendingFundPriceRecordInsert, and releases with deletePendingRecord; an update path uses
 * addPendingFundPriceRecordUpdate and updateFundPriceGroup instead. Every public method opens a
 * session through getSession() and closes it in its finally block, so no session state carries
 * between calls. Each reservation ties a product and price date together as a unique code: the
 * product id's string followed by the date as yyyyMMdd.
 */
package draritor.avantrade.ut.model.dao;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ReservedCodeMapper;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.FundPriceGroup;
import draritor.avantrade.ut.model.domain.FundPriceProcess;
import draritor.avantrade.ut.model.domain.ProtectedAccountInformation;
import draritor.util.UUIDUtil;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The concrete DAO implementation class that accesses database through iBATIS
 * framework.
 */
public class FundPriceDAO extends CommonDAO {
	private static final Logger logger = LogManager.getLogger(FundPriceDAO.class);

	/**
	 * Sums, over every price in the group, the pending CREATE_NAV reservations that share that
	 * price's unique code. A non-zero total means another create for the same product and date is
	 * already waiting. An empty group returns 0. Failures surface as DraritorException with the
	 * manager error code, not as DataAccessException.
	 */
	public long checkPendingFundPriceGroupRecord(FundPriceGroup group) throws DraritorException {
		long result = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			for (FundPrice fundPrice : group.getFundPrices()) {
				// The unique code is the product id followed by eight digits: four for the year,
				// then two each for month and day, so a March 5 price ends in "0305".
				// addPendingFundPriceRecordInsert and addPendingFundPriceRecordUpdate build the
				// same code, so the counts match their rows.
				String uniqueCode = fundPrice.getProductId().toString() + sdf.format(fundPrice.getPriceDate());
				result += countDuplicatePendingRecord(uniqueCode, TransactionType.CREATE_NAV);
				logger.debug("nav unique code: " + uniqueCode);
				logger.debug("result: " + result);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Counts the reservation rows whose data id is each price's id, whatever their transaction
	 * type, and sums them. An empty group returns 0.
	 */
	public long countPendingFundPriceRecord(FundPriceGroup group) throws DataAccessException {
		long result = 0;
		try {
			ReservedCodeMapper mapper = getSession().getMapper(ReservedCodeMapper.class);
			for (FundPrice fundPrice : group.getFundPrices()) {
				result += mapper.selectCountByDataId(fundPrice.getFundPriceId().toString());
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Writes one CREATE_NAV reservation per price and returns the total rows inserted. Each row
	 * gets its own random trxId, so rows from one group share no trxId. The creator is taken from
	 * the authenticated principal, so a security context must be present.
	 */
	public int addPendingFundPriceRecordInsert(FundPriceGroup group) throws DraritorException {
		int result = 0;
		try {
			// The formatter is created per call, so concurrent calls never share one
			// SimpleDateFormat instance.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			ReservedCodeMapper mapper = getSession().getMapper(ReservedCodeMapper.class);
			for (FundPrice fundPrice : group.getFundPrices()) {
				ReservedCode reservedCode = new ReservedCode();
				reservedCode.setTrxType(TransactionType.CREATE_NAV.getCode());
				reservedCode.setTrxId(UUID.randomUUID());
				reservedCode.setDataId(fundPrice.getFundPriceId().toString());
				reservedCode
						.setUniqueCode(fundPrice.getProductId().toString() + sdf.format(fundPrice.getPriceDate()));
				reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				reservedCode.setCreatedDate(new Date());
				result += mapper.insertReservedCode(reservedCode);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Identical to addPendingFundPriceRecordInsert except that each reservation is typed
	 * UPDATE_NAV.
	 */
	public int addPendingFundPriceRecordUpdate(FundPriceGroup group) throws DraritorException {
		int result = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			ReservedCodeMapper mapper = getSession().getMapper(ReservedCodeMapper.class);
			for (FundPrice fundPrice : group.getFundPrices()) {
				ReservedCode reservedCode = new ReservedCode();
				reservedCode.setTrxType(TransactionType.UPDATE_NAV.getCode());
				reservedCode.setTrxId(UUID.randomUUID());
				reservedCode.setDataId(fundPrice.getFundPriceId().toString());
				reservedCode
						.setUniqueCode(fundPrice.getProductId().toString() + sdf.format(fundPrice.getPriceDate()));
				reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				reservedCode.setCreatedDate(new Date());
				result += mapper.insertReservedCode(reservedCode);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Inserts every price in the group through one mapper and returns the sum of the rows
	 * affected. An empty group inserts nothing and returns 0.
	 */
	public int insertFundPriceGroup(FundPriceGroup group) throws DataAccessException {
		int result = 0;
		try {
			FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
			for (FundPrice fundPrice : group.getFundPrices()) {
				result += mapper.insertFundPrice(fundPrice);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Writes a history record, updates each price, then runs the reprice procedure, all on one
	 * session. The result adds the history insert's row count to the update counts. For example, 1
	 * history row plus 3 updated prices returns 4.
	 */
	public int updateFundPriceGroup(FundPriceGroup group) throws DataAccessException {
		int result = 0;
		CallableStatement callableStatement = null;
		try {
			FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
			// The first price supplies the id used for both the history record and the procedure
			// call. An empty group fails here, and the error is raised as DataAccessException.
			FundPrice oldFundPrice = group.getFundPrices().get(0);
			UUID historyId = UUID.randomUUID();
			// This history insert runs before the price updates in the same session. The procedure
			// is then given the new historyId, so both refer to the same history record.
			result = mapper.insertFundPriceHistory(new Object[] { oldFundPrice.getFundPriceId(), historyId });
			for (FundPrice fundPrice : group.getFundPrices()) {
				result += mapper.updateFundPrice(fundPrice);
			}
			callableStatement = getSession().getConnection()
					.prepareCall("{call PCKG_UT_FUND_REPRICE.process_fund_reprice(?, ?, ?, ?)}");
			// UUIDs are passed to the procedure as byte arrays built by UUIDUtil. The user and the
			// call time come from the current context, not from the group.
			callableStatement.setBytes(1, UUIDUtil.convertToBytes(historyId));
			callableStatement.setBytes(2, UUIDUtil.convertToBytes(oldFundPrice.getFundPriceId()));
			callableStatement.setString(3, SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			callableStatement.setTimestamp(4, new Timestamp(new Date().getTime()));
			callableStatement.execute();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// The statement is closed before the session it came from. An error while closing is
			// also raised as DataAccessException.
			if (callableStatement != null) {
				try {
					callableStatement.close();
				} catch (SQLException e) {
					logger.error(e.getMessage(), e);
					throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
				}
			}
			closeSession();
		}
		return result;
	}

	/**
	 * Deletes the reservations keyed by each price's id, whatever their transaction type, and
	 * returns the total rows removed. This releases what either addPending method wrote for the
	 * same prices.
	 */
	public int deletePendingRecord(FundPriceGroup group) throws DataAccessException {
		int result = 0;
		try {
			for (FundPrice fundPrice : group.getFundPrices()) {
				ReservedCode reservedCode = new ReservedCode();
				reservedCode.setDataId(fundPrice.getFundPriceId().toString());
				ReservedCodeMapper mapper = getSession().getMapper(ReservedCodeMapper.class);
				result += mapper.deleteReservedCodeByDataId(fundPrice.getFundPriceId().toString());
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Returns the mapper's list unchanged. Unlike getOutstandingFundPriceProcesses, no empty-list
	 * substitution is made here.
	 */
	public List<FundPrice> getFundPriceByGroupId(UUID priceGroupId) throws DataAccessException {
		List<FundPrice> listFundPrices = null;
		FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
		try {
			listFundPrices = mapper.listFundPriceByGroupId(new Object[] { priceGroupId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return listFundPrices;
	}

	public FundPrice getFundPriceByProductAndDate(UUID productId, Date priceDate) throws DataAccessException {
		FundPrice result = null;
		FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
		try {
			result = mapper.getFundPriceByProductAndDate(new Object[] { productId, priceDate });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public FundPrice getLatestFundPriceByProduct(UUID productId) throws DataAccessException {
		FundPrice result = null;
		FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
		try {
			result = mapper.getLatestFundPriceByProduct(new Object[] { productId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * RowBounds makes MyBatis skip offset rows and return at most limit rows. For example, offset
	 * 20 with limit 10 yields the 21st to 30th rows in the query's order.
	 */
	public List<FundPrice> listFundPriceByProductAndDateRange(UUID productId, Date dateFrom, Date dateTo, int offset,
			int limit) throws DataAccessException {
		List<FundPrice> result = null;
		FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
		try {
			result = mapper.listFundPriceByProductAndDateRange(new Object[] { productId, dateFrom, dateTo },
					new RowBounds(offset, limit));
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public int countFundPriceByProductAndDateRange(UUID productId, Date dateFrom, Date dateTo)
			throws DataAccessException {
		int count = 0;
		FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
		try {
			// The mapper's long count is narrowed to int. A count above Integer.MAX_VALUE would
			// wrap.
			count = (int) mapper.countFundPriceByProductAndDateRange(new Object[] { productId, dateFrom, dateTo });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return count;
	}

	public FundPrice getFundPriceById(UUID fundPriceId) throws DataAccessException {
		FundPrice result;
		try {
			FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
			result = mapper.selectFundPriceById(new Object[] { fundPriceId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public Date getFundPriceVersionDate(UUID productId) throws DataAccessException {
		Date date = null;
		try {
			FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
			date = mapper.getFundPriceVersionDate(new Object[] { productId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return date;
	}

	/**
	 * Runs the price-group procedure with the group id as bytes, the given username and the
	 * current time. Unlike updateFundPriceGroup, the user is passed in by the caller rather than
	 * read from the security context.
	 */
	public void processNAV(UUID priceGroupId, String username) throws DataAccessException {
		CallableStatement callableStatement = null;
		try {
			logger.info("ACMEBANK: processNAV() Started");
			callableStatement = getSession().getConnection()
					.prepareCall("{call PCKG_UT_FUND_PRICE.process_fund_price(?, ?, ?)}");
			logger.info("ACMEBANK: call PCKG_UT_FUND_PRICE");
			callableStatement.setBytes(1, UUIDUtil.convertToBytes(priceGroupId));
			callableStatement.setString(2, username);
			callableStatement.setTimestamp(3, new Timestamp(new Date().getTime()));
			logger.info("ACMEBANK: Execute PCKG_UT_FUND_PRICE Starting");
			callableStatement.execute();
			logger.info("ACMEBANK: Execute PCKG_UT_FUND_PRICE Finished");
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			logger.info("ACMEBANK: Finally!!!!");
			if (callableStatement != null) {
				try {
					callableStatement.close();
				} catch (SQLException e) {
					logger.error(e.getMessage(), e);
					throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
				}
			}
			closeSession();
			logger.info("ACMEBANK: close session.");
		}
	}

	/**
	 * Returns true when there are no matching switching transactions. Otherwise it returns true
	 * only when the price count equals the transaction count: 3 transactions with 3 prices give
	 * true, and 3 transactions with 2 prices give false.
	 */
	public boolean validateSwitching(List<UUID> productIds, Date priceDate) throws DataAccessException {
		boolean result = false;
		long outTrx = 0;
		long countPrices = 0;
		try {
			FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
			Map<String, Object> paramMap = new HashMap<>();
			// The product id list is wrapped in a map under the key "productIds", which is how the
			// mapper's query receives the list.
			paramMap.put("productIds", productIds);
			// Both queries get the same arguments in the same order: product map, price date,
			// switching-out code, switching-in code and the cancelled status code.
			outTrx = mapper.countOutTransaction(new Object[] { paramMap, priceDate, TrxType.SWITCHING_OUT.getCode(),
					TrxType.SWITCHING_IN.getCode(), TransactionStatus.CANCELLED.getCode() });
			if (outTrx > 0) {
				countPrices = mapper.countPricesBySwitchingTrx(new Object[] { paramMap, priceDate,
						TrxType.SWITCHING_OUT.getCode(), TrxType.SWITCHING_IN.getCode(),
						TransactionStatus.CANCELLED.getCode() });
				if (countPrices == outTrx) {
					result = true;
				} else {
					result = false;
				}
			} else {
				result = true;
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Returns true only when the mapper counts zero products that have not yet passed cutoff at
	 * the given time. Any positive count gives false.
	 */
	public boolean validateCutoff(List<UUID> productIds, Date now) throws DataAccessException {
		boolean result = false;
		long cutOffNotPassed = 0;
		try {
			FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
			Map<String, Object> paramMap = new HashMap<>();
			paramMap.put("productIds", productIds);
			cutOffNotPassed = mapper.countNotPassedCutoff(new Object[] { paramMap, now });
			if (cutOffNotPassed > 0) {
				result = false;
			} else {
				result = true;
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Returns the mapper's count as is. The submitted status and both asset-transfer types are
	 * passed in the order the mapper's query expects.
	 */
	public int checkPendingAssetTransfer(UUID productId, Date navDate) throws DataAccessException {
		try {
			FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
			return mapper.checkPendingAssetTransfer(new Object[] { productId, navDate,
					TransactionStatus.SUBMITTED.getCode(), TrxType.ASSET_TRANSFER_UT_IN.getCode(),
					TrxType.ASSET_TRANSFER_UT_OUT.getCode() });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	public int checkDuplicateNAV(UUID productId, Date navDate) throws DataAccessException {
		try {
			FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
			return mapper.checkDuplicateNAV(new Object[] { productId, navDate });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	/**
	 * Collects product ids in group order, keeping duplicates, and pairs them with the group's NAV
	 * date. The result is true only when the mapper returns 0.
	 */
	public Boolean checkDividendAccount(FundPriceGroup group) throws DataAccessException {
		try {
			FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
			List<UUID> productIds = new ArrayList<>();
			for (FundPrice price : group.getFundPrices()) {
				productIds.add(price.getProductId());
			}
			return mapper.checkDividendAccount(new Object[] { productIds, group.getNAVDate() }) == 0;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	/**
	 * Uses the same product id list and NAV date as checkDividendAccount, but returns the matching
	 * account records instead of a count.
	 */
	public List<ProtectedAccountInformation> getDividendAccountWithDiffCurrency(FundPriceGroup group)
			throws DataAccessException {
		List<ProtectedAccountInformation> result = null;
		try {
			FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
			List<UUID> productIds = new ArrayList<>();
			for (FundPrice price : group.getFundPrices()) {
				productIds.add(price.getProductId());
			}
			result = mapper.getDividendAccountWithDiffCurrency(new Object[] { productIds, group.getNAVDate() });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public long countFundPriceByProductAndDate(UUID productId, Date previousWorkingDay) throws DataAccessException {
		long count = 0L;
		FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
		try {
			count = mapper.countFundPriceByProductAndDate(new Object[] { productId, previousWorkingDay });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return count;
	}

	/**
	 * Builds a new job record with a random id, status "U" and a retry count of 0. Its creation
	 * date and last version date are set to the same value, and the last-updated fields are null
	 * until a later status change. The creator comes from the authenticated principal. The actual
	 * insert runs in insertFundPriceProcess, which opens and closes its own session.
	 */
	public int prepareNavProcess(UUID priceGroupId) throws DataAccessException {
		UUID fundPriceProcessId = UUID.randomUUID();
		Date now = DateUtil.getTodaysDate();
		String username = SecurityContextHelper.getAuthenticatedPrincipal().getUsername();

		FundPriceProcess fundPriceProcess = new FundPriceProcess();
		fundPriceProcess.setFundPriceProcessId(fundPriceProcessId);
		fundPriceProcess.setPriceGroupId(priceGroupId);
		fundPriceProcess.setStatus("U");
		fundPriceProcess.setRetryCount((short) 0);
		fundPriceProcess.setCreatedBy(username);
		fundPriceProcess.setCreatedDate(now);
		fundPriceProcess.setLastUpdatedBy(null);
		fundPriceProcess.setLastUpdatedDate(null);
		fundPriceProcess.setLastVersionDate(now);

		return insertFundPriceProcess(fundPriceProcess);
	}
	
	private int insertFundPriceProcess(FundPriceProcess fundPriceProcess) throws DataAccessException{
		int result = 0;
		try {
			FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
			result += mapper.insertFundPriceProcess(fundPriceProcess);
		} catch (Exception exception) {
			logger.error(exception.getMessage(), exception);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), exception);
		} finally {
			closeSession();
		}
		return result;
	}

	public List<FundPriceProcess> getOutstandingFundPriceProcesses() throws DataAccessException {
		List<FundPriceProcess> result = null;
		try {
			FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
			result = mapper.getFundPriceProcessesToBeProcessed();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		// A null result from the mapper becomes an empty list, so callers can iterate without a
		// null check.
		if (result == null) {
			result = new ArrayList<FundPriceProcess>();
		}
		return result;
	}

	/**
	 * Only the id is read from fundPriceProcess; every new value comes from the other parameters.
	 * The array order must match the mapper's query, and the return value is the number of rows
	 * updated.
	 */
	public int updateFundPriceProcessStatusAndRetryCount(FundPriceProcess fundPriceProcess, String newStatus,
			int retryCount, String lastUpdatedBy, Date lastUpdatedDate, Date lastVersionDate)
			throws DataAccessException {
		int result = 0;
		try {
			FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
			result += mapper.updateFundPriceProcessStatusAndRetryCount(new Object[] {
					fundPriceProcess.getFundPriceProcessId(), newStatus, retryCount, lastUpdatedBy, lastUpdatedDate,
					lastVersionDate });
		} catch (Exception exception) {
			logger.error(exception.getMessage(), exception);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), exception);
		} finally {
			closeSession();
		}
		return result;
	}

}
