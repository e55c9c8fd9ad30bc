/*
 * Runs the fixed income end-of-day checks and process, and reads the data around it: the last EOD
 * date, maturing and coupon products, pending asset transfers and transactions still in a pre
 * process. Each method gets an EODMapper from the session inherited from CommonDAO, logs any
 * failure and rethrows it as a DataAccessException with the database access code, and calls
 * closeSession in finally. processEOD first calls checkPreTransaction, which closes the session in
 * its own finally, and only then gets a mapper for the chained checks. The EOD object carries the
 * inputs in and the status the checks write back.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.EOD;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;

public class EODProcessDAO extends CommonDAO {

	private static final Logger log = LogManager.getLogger(EODProcessDAO.class);

	public EODProcessDAO() {

	}

	/**
	 * Get last EOD date
	 * 
	 */
	public Date selectLastEODDate() throws DataAccessException {
		EODMapper mapper = this.getSession().getMapper(EODMapper.class);
		Date lastEODDate = null;
		try {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe; a
			// stored value not in day-month-year form makes parse throw, which surfaces as a
			// DataAccessException.
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
			String lastEOD = mapper.selectLastEOD();
			// A null string means no EOD is recorded yet, and the method then returns null.
			if (lastEOD != null) {
				lastEODDate = format.parse(lastEOD);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}

		return lastEODDate;
	}

	/**
	 * Process End Of Day of Fixed Income based on the EOD date input
	 * 
	 */
	public String processEOD(String eodUser, Date eodDate, Date lastEODDate) throws DataAccessException {
		EOD eod = new EOD();
		eod.setEodDate(eodDate);
		eod.setLastEODDate(lastEODDate);
		eod.setEodUser(eodUser);
		// The timestamp is the time of this call, not the EOD date being processed.
		eod.setEodTimestamp(new Date());
		try {
			// A count above zero sets a localized label as the status and skips every mapper check
			// and the process step.
			int count = this.checkPreTransaction(eod.getEodDate());
			if (count > 0) // if there's a Pre process
			{
				eod.setEodStatus(CommonFns.getLabel("msg.fi.endofday.transactionnotsettle"));
			} else {
				// The mapper is fetched here, after checkPreTransaction has already closed the
				// session in its finally block.
				EODMapper mapper = this.getSession().getMapper(EODMapper.class);

				// each check sets the EOD status when it fails, which stops the following steps
				mapper.checkPendingTransactions(eod);
				// Each check runs only while the status is still null, so the first check that
				// sets a status stops all later steps.
				if (eod.getEodStatus() == null) {
					mapper.checkPendingSettlement(eod);
					if (eod.getEodStatus() == null) {
						mapper.checkPendingClosingPrice(eod);
						if (eod.getEodStatus() == null) {
							mapper.checkClosingPrice(eod);
							if (eod.getEodStatus() == null) {
								mapper.checkBenchmarkReference(eod);
							}
							// Checked again after the benchmark check, so processEOD runs only
							// when all five checks have left the status null.
							if (eod.getEodStatus() == null) {
								// EOD Process
								mapper.processEOD(eod);
							}
						}
					}
				}
			}

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}

		// The caller gets null when no step set a status, otherwise the message that stopped the
		// run.
		return eod.getEodStatus();
	}

	/**
	 * List Products maturity list
	 * 
	 */
	public List<Product> listProductMatures(Date nextWorkingDate) throws DataAccessException {
		List<Product> products = null;
		EODMapper mapper = this.getSession().getMapper(EODMapper.class);
		try {
			products = mapper.listProductMatures(nextWorkingDate);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}

		return products;
	}

	/**
	 * List Products with coupons on the given date
	 * 
	 */
	public List<Product> listProductCoupons(Date nextWorkingDate) throws DataAccessException {
		List<Product> products = null;
		EODMapper mapper = this.getSession().getMapper(EODMapper.class);
		try {
			products = mapper.listProductCoupons(nextWorkingDate);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}

		return products;
	}

	/**
	 * Check any pending Asset Transfers on a given date
	 * 
	 * @param date
	 * @return int
	 * @throws DataAccessException
	 */
	public int checkPendingAssetTransfer(Date date) throws DataAccessException {
		try {
			EODMapper mapper = this.getSession().getMapper(EODMapper.class);
			// The positional order is the date, the submitted status code, then the asset transfer
			// in and out type codes; the finally block still closes the session after this return.
			return mapper.checkPendingAssetTransfer(new Object[] { date, TransactionStatus.SUBMITTED.getCode(), TrxType.ASSET_TRANSFER_FI_IN.getCode(), TrxType.ASSET_TRANSFER_FI_OUT.getCode() });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
	}

	/**
	 * Check any buy, IPO or sell transactions still in a pre process on a given date
	 * 
	 * @param eodDate
	 * @return int
	 * @throws DataAccessException
	 */
	public int checkPreTransaction(Date eodDate) throws DataAccessException {
		int count = 0;
		try {
			EODMapper mapper = this.getSession().getMapper(EODMapper.class);

			// The four pre-process status codes are passed as a map under the key processStatuses
			// rather than as bare array elements.
			List<String> processStatuses = new ArrayList<String>();
			processStatuses.add(ProcessStatus.PRE_SETTLEMENT.getCode());
			processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
			processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
			processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());

			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("processStatuses", processStatuses);

			// Despite the name, this list holds the BUY, IPO and SELL transaction type codes as
			// Short values, passed under the key trxStatuses.
			List<Short> trxStatuses = new ArrayList<Short>();
			trxStatuses.add(Short.valueOf(TrxType.BUY.getCode()));
			trxStatuses.add(Short.valueOf(TrxType.IPO.getCode()));
			trxStatuses.add(Short.valueOf(TrxType.SELL.getCode()));
			Map<String, Object> trxStatusMap = new HashMap<String, Object>();
			trxStatusMap.put("trxStatuses", trxStatuses);

			// The array order is the status map, the date, then the type map, and must match the
			// mapper's positional parameters.
			count = mapper.checkPreTransaction(new Object[] { paramMap, eodDate, trxStatusMap });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return count;
	}
}
