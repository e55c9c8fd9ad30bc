/*
 * Reads and writes settlement posting-file data. Each public method gets mapper interfaces from
 * the session supplied by DAOHelper, runs one or more queries or updates, and closes the session
 * in a finally block. Any failure is wrapped in a DataAccessException carrying the database-access
 * return code. List methods gather currencies, transactions and fee rows for file generation;
 * insert methods record a settlement process, link its settlements and step transactions forward
 * with TransactionFlowUtil; update methods apply posting and response results to transactions,
 * settlements, settlement integrations and IcbsFile rows. Several methods call siblings that open
 * and close their own sessions, and several share the lookup DAO fields that other methods assign
 * from the application context.
 */
package draritor.avantrade.ut.model.dao;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.PostingFilePhase;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementMethod;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.dao.SettlementIntegrationMapper;
import draritor.avantrade.foundation.model.dao.SettlementProcessMapper;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SettlementIntegration;
import draritor.avantrade.foundation.model.domain.SettlementProcess;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsSubscriptionFields;
import draritor.avantrade.ut.model.constant.IcbsCode;
import draritor.avantrade.ut.model.constant.SettlementType;
import draritor.avantrade.ut.model.constant.TransactionTypeGroup;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.HoldUnhold;
import draritor.avantrade.ut.model.domain.IcbsFile;
import draritor.avantrade.ut.model.domain.Posting_fee_detail;
import draritor.avantrade.ut.model.domain.Posting_fee_header;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.domain.SubscriptionForPostingFile;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionIcbs;
import draritor.avantrade.ut.model.domain.TransactionPostingFile;
import draritor.avantrade.ut.model.domain.TrxStlUnholdToUpdate;
import draritor.avantrade.ut.model.util.TransactionFlowUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PostingFileDAO extends DAOHelper
{
	private static final Logger	log					= LogManager.getLogger(PostingFileDAO.class);

	/**
	 * The two lookup DAO fields and transactionDAO are not set at construction; several update and
	 * retry methods fetch them from the application context and store them here.
	 * updateCancelTransactionForSplitTrxNo reads all three without assigning them, so an earlier
	 * call must set them. processRetry sets utReferenceLookupDao and transactionDAO but not
	 * referenceLookupDao.
	 */
	ReferenceLookupDAO referenceLookupDao;
	UTReferenceLookupDAO utReferenceLookupDao;
	TransactionDAO transactionDAO;
	/**
	 * Formats the current date as a four-digit year, two-digit month and two-digit day with no
	 * separators. The result goes into a settlement integration's system-date field whenever that
	 * integration's account number has to be looked up.
	 */
	private SimpleDateFormat sdfCtoUserReference = new SimpleDateFormat("yyyyMMdd");


	/**
	 * Returns the string list from the mapper's currency statement for pre-file-generation
	 * transactions. The trxTypes list travels inside a map under the key "trxTypes", followed by
	 * processStatus and today as further elements of one Object array. On any failure the cause is
	 * logged, wrapped in DataAccessException and rethrown; the finally block closes the session
	 * whether the call succeeds or fails.
	 */
	public List<String> listCurrencyTransactionPreFileGen(List<Short> trxTypes, String processStatus, Date today) throws DataAccessException
	{
		List<String> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxTypes", trxTypes);

			// The element order (map, processStatus, today) must stay in step with the mapper
			// statement that reads this array, so reordering it changes which value lands in which
			// parameter.
			list = mapper.listCurrencyTransactionPreFileGen(new Object[] { paramMap, processStatus, today });

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return list;
	}

	/**
	 * Same shape as the currency query above, but calls the product statement, again sending the
	 * trxTypes map, then processStatus, then today.
	 */
	public List<String> listProductTransactionPreFileGen(List<Short> trxTypes, String processStatus, Date today) throws DataAccessException
	{
		List<String> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxTypes", trxTypes);

			list = mapper.listProductTransactionPreFileGen(new Object[] { paramMap, processStatus, today });

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return list;
	}

	/**
	 * Redemption variant that takes no date. After processStatus it always sends the SETTLED
	 * flow-status code and the ALLOCATED transaction-status code as the third and fourth array
	 * elements, so callers cannot vary those two values.
	 */
	public List<String> listCurrencyTransactionRedemptionPreFileGen(List<Short> trxTypes, String processStatus) throws DataAccessException
	{
		List<String> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxTypes", trxTypes);

			list = mapper.listCurrencyTransactionRedemptionPreFileGen(new Object[] { paramMap, processStatus, TransactionFlowStatus.SETTLED.getCode(), TransactionStatus.ALLOCATED.getCode() });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return list;
	}

	/**
	 * Product counterpart of the redemption currency query, with the same fixed SETTLED and
	 * ALLOCATED codes after processStatus.
	 */
	public List<String> listProductTransactionRedemptionPreFileGen(List<Short> trxTypes, String processStatus) throws DataAccessException
	{
		List<String> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxTypes", trxTypes);

			list = mapper.listProductTransactionRedemptionPreFileGen(new Object[] { paramMap, processStatus, TransactionFlowStatus.SETTLED.getCode(), TransactionStatus.ALLOCATED.getCode() });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return list;
	}

	/**
	 * Returns full Transaction rows instead of strings, and adds the currency as the fourth array
	 * element after the trxTypes map, processStatus and today.
	 */
	public List<Transaction> listTransactionPreFileGen(List<Short> trxTypes, String processStatus, Date today, String currency) throws DataAccessException
	{
		List<Transaction> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxTypes", trxTypes);

			list = mapper.listTransactionPreFileGen(new Object[] { paramMap, processStatus, today, currency });

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return list;
	}

	/**
	 * Same arguments as listTransactionPreFileGen, but the result comes back as
	 * TransactionPostingFile rows from a separate mapper statement.
	 */
	public List<TransactionPostingFile> listTransactionPostingFilePreFileGen(List<Short> trxTypes, String processStatus, Date today, String currency) throws DataAccessException
	{
		List<TransactionPostingFile> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxTypes", trxTypes);

			list = mapper.listTransactionPostingFilePreFileGen(new Object[] { paramMap, processStatus, today, currency });

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return list;
	}

	/**
	 * Product-keyed variant: the fourth array element is the productCode, in the slot where the
	 * other variants send a currency.
	 */
	public List<TransactionPostingFile> listTransactionPostingFilePreFileGenByProduct(List<Short> trxTypes, String processStatus, Date today, String productCode) throws DataAccessException
	{
		List<TransactionPostingFile> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxTypes", trxTypes);

			list = mapper.listTransactionPostingFilePreFileGenByProduct(new Object[] { paramMap, processStatus, today, productCode });

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return list;
	}

	/**
	 * Redemption TransactionPostingFile query with no date. The fixed SETTLED and ALLOCATED codes
	 * sit between processStatus and currency, making currency the fifth element.
	 */
	public List<TransactionPostingFile> listTransactionPostingFileRedemptionPreFileGen(List<Short> trxTypes, String processStatus, String currency) throws DataAccessException
	{
		List<TransactionPostingFile> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxTypes", trxTypes);

			list = mapper.listTransactionPostingFileRedemptionPreFileGen(new Object[] { paramMap, processStatus, TransactionFlowStatus.SETTLED.getCode(), TransactionStatus.ALLOCATED.getCode(), currency });

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return list;
	}

	/**
	 * Its last parameter is named currency and is sent fifth, in the same position as in the
	 * redemption query above, to the by-product mapper statement.
	 */
	public List<TransactionPostingFile> listTransactionPostingFileRedemptionPreFileGenByProduct(List<Short> trxTypes, String processStatus, String currency) throws DataAccessException
	{
		List<TransactionPostingFile> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxTypes", trxTypes);

			list = mapper.listTransactionPostingFileRedemptionPreFileGenByProduct(new Object[] { paramMap, processStatus, TransactionFlowStatus.SETTLED.getCode(), TransactionStatus.ALLOCATED.getCode(), currency });

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return list;
	}

	/**
	 * Records a new settlement process, links each of its settlements to it and marks them
	 * Generated, then advances each passed transaction one step and writes it back. The caller
	 * must fill the settlement list and the settlementId, since both feed the link inserts. The
	 * value returned is the count from inserting the process row only.
	 */
	public long insertUTSettlementPostingFile(SettlementProcess settlementProcess, List<Transaction> transactions) throws DataAccessException
	{
		long result = 0L;
		long result2 = 0L;
		long result3 = 0L;
		long result4 = 0L;

		try {
			SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

			// Inserted first; each link row that follows pairs this same settlementId with one
			// settlement's trxSettlementId.
			result = settlementProcessMapper.insertSettlementProcess(settlementProcess);

			for (Settlement settlement : settlementProcess.getSettlements())
			{
				result2 = result2 + settlementProcessMapper.insertBatchSettlement(new Object[] { settlementProcess.getSettlementId(), settlement.getTrxSettlementId() });
				// The status is set on the caller's Settlement object before updateSettlement, so
				// the caller's in-memory objects also show Generated after the call.
				settlement.setSettlementStatus(SettlementStatus.Generated.getCode());
				result4 = result4 + settlementMapper.updateSettlement(settlement);
			}

			for (Transaction transaction : transactions)
			{
				// A transaction waiting for file generation moves through the SETTLEMENT flow. Its
				// flow status is derived from its current process status, and the next process
				// status is derived from that new flow status, so the two setter calls must run in
				// this order.
				if (transaction.getProcessStatus().equals(ProcessStatus.PRE_FILE_GENERATION.getCode()))
				{
					transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByInputState(TrxType.SETTLEMENT.getCode(), transaction.getProcessStatus()));
					transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(TrxType.SETTLEMENT.getCode(), transaction.getTrxFlowStatus()));

					// When the settlement flow has no further step (END_FLOW), the transaction
					// re-enters its own trx-type flow as if it stood at PRE_SETTLEMENT, so its own
					// flow decides the next step.
					if (transaction.getProcessStatus().equals(ProcessStatus.END_FLOW.getCode()))
					{
						transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByInputState(transaction.getTrxType(), ProcessStatus.PRE_SETTLEMENT.getCode()));
						transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus()));
					}

				}
				else if (transaction.getProcessStatus().equals(ProcessStatus.PRE_BLOCKING_GENERATION.getCode()))
				{

					// Transactions waiting for blocking generation step through the
					// BLOCKING_AMOUNT flow instead, using the same two-call order.
					transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByInputState(TrxType.BLOCKING_AMOUNT.getCode(), transaction.getProcessStatus()));
					transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(TrxType.BLOCKING_AMOUNT.getCode(), transaction.getTrxFlowStatus()));

					// When the blocking flow ends, the process status jumps straight to
					// PRE_ORDER_MANAGEMENT, and the flow status keeps the value the blocking flow
					// gave it.
					if (transaction.getProcessStatus().equals(ProcessStatus.END_FLOW.getCode()))
					{
						transaction.setProcessStatus(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode());
					}
				}
				// The update runs for every transaction, including those in neither status above,
				// which are written back with their statuses unchanged.
				result3 = result3 + transactionMapper.updateTransaction(transaction);
			}
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		return result;
	}

	/**
	 * Second-phase counterpart: inserts a process, links its settlements and marks each StlPh2Gen.
	 * No transactions are touched, and only the process insert count is returned.
	 */
	public long insertUTSecondSettlementPostingFile(SettlementProcess settlementProcess) throws DataAccessException
	{
		long result = 0L;
		long result2 = 0L;
		long result3 = 0L;

		try {
			SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);

			result = settlementProcessMapper.insertSettlementProcess(settlementProcess);
			
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

			for (Settlement settlement : settlementProcess.getSettlements())
			{
				result2 = result2 + settlementProcessMapper.insertBatchSettlement(new Object[] { settlementProcess.getSettlementId(), settlement.getTrxSettlementId() });
				settlement.setSettlementStatus(SettlementStatus.StlPh2Gen.getCode());
				result3 = result3 + settlementMapper.updateSettlement(settlement);
			}
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		return result;
	}

	/**
	 * Same process insert and settlement linking as insertUTSettlementPostingFile, marking
	 * settlements Generated. Per-row counts are not kept, and only the process insert count comes
	 * back.
	 */
	public long insertUTSettlementAutomaticPostingFile(SettlementProcess settlementProcess, List<Transaction> transactions) throws DataAccessException
	{
		long result = 0L;

		try {
			log.debug("start insertUTSettlementAutomaticPostingFile");
			SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

			result = settlementProcessMapper.insertSettlementProcess(settlementProcess);

			for (Settlement settlement : settlementProcess.getSettlements())
			{
				settlementProcessMapper.insertBatchSettlement(new Object[] { settlementProcess.getSettlementId(), settlement.getTrxSettlementId() });
				settlement.setSettlementStatus(SettlementStatus.Generated.getCode());
				settlementMapper.updateSettlement(settlement);
			}
			
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		log.debug("end insertUTSettlementAutomaticPostingFile");
		return result;
	}

	/**
	 * Fetches settlement processes by status and module, limited by settlementTypes, which is sent
	 * in a map under "settlementTypes". The fourth element is today with its time stripped by
	 * DateUtil.getDateOnly, so the result depends on the day the call runs.
	 */
	public List<SettlementProcess> getUTPostSettlementBatch(String status, String moduleId, List<Short> settlementTypes) throws DataAccessException
	{
		List<SettlementProcess> listSettlementProcess = null;

		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("settlementTypes", settlementTypes);

			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			listSettlementProcess = mapper.getUTPostSettlementBatch(new Object[] { status, moduleId, paramMap, DateUtil.getDateOnly(new Date()) });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return listSettlementProcess;
	}

	/**
	 * Finds one settlement process for a transaction number and a process status. The number goes
	 * through StringUtil.wrappedByWildCard first, whereas getUTUpdateSettlementProcessByParams
	 * sends it unchanged.
	 */
	public SettlementProcess getUTUpdateSettlementProcess(String transactionNo, String spStatus) throws DataAccessException
	{
		SettlementProcess settlementProcess = null;
		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			settlementProcess = mapper.getUTUpdateSettlementProcess(new Object[] { StringUtil.wrappedByWildCard(transactionNo), spStatus });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return settlementProcess;
	}

	/**
	 * Sends the transaction number unchanged, the status, the batch file name and today's
	 * date-only value. The redemption IcbsFile update uses this to find the POSTED process named
	 * by the response file.
	 */
	public SettlementProcess getUTUpdateSettlementProcessByParams(String transactionNo, String spStatus, String batchFileName) throws DataAccessException
	{
		SettlementProcess settlementProcess = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			settlementProcess = mapper.getUTUpdateSettlementProcessByParams(new Object[] { transactionNo, spStatus, batchFileName, DateUtil.getDateOnly(new Date()) });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return settlementProcess;
	}

	/**
	 * Returns the mapper's insert count for one header. The header is written in its own session,
	 * separate from insertPostingFeeDetail.
	 */
	public int insertPostingFeeHeader(Posting_fee_header header) throws DataAccessException
	{
		int status = 0;
		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			status = mapper.insertPostingFeeHeader(header);
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return status;
	}

	/**
	 * The date bounds arrive as strings and are passed unchanged, with trxType as a BigDecimal; no
	 * DateUtil.getDateOnly truncation applies. The result is logged at debug level before it is
	 * returned.
	 */
	public List<Posting_fee_header> selectPostingFeeHeader(String dateFrom, String dateTo, BigDecimal trxType) throws DataAccessException
	{
		List<Posting_fee_header> result = null;
		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			result = mapper.selectPostingFeeHeader(new Object[] { dateFrom, dateTo, trxType });
			log.debug("selectPostingFeeHeader : " + result.toString());
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return result;
	}

	/**
	 * Returns the mapper's insert count for one detail row; each call opens and closes its own
	 * session.
	 */
	public int insertPostingFeeDetail(Posting_fee_detail detail) throws DataAccessException
	{
		int status = 0;
		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			status = mapper.insertPostingFeeDetail(detail);
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return status;
	}

	// Update Status Transaction And Settlement
	public long updateTrxPostingFilePost(List<Transaction> transactions, SettlementProcess settlementProcess) throws DataAccessException
	{
		// result sums the transaction update counts, or is set to 1 on the "WMS2" path; result2
		// holds the settlement-process update count; result3 sums settlement updates. Only result
		// and result2 decide the return value.
		long result = 0L;
		long result2 = 0L;
		long result3 = 0L;

		try {
			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

			// A batch file name containing "WMS2" takes the second-phase path: transactions are
			// not updated, only settlements (set to StlPh2Pos) and the process (set to POSTED). A
			// null batch file name throws here and surfaces as DataAccessException.
			if (settlementProcess.getBatchFileName().indexOf("WMS2") != -1)
			{

				// Set to 1 so this path's return depends only on the process update. With a
				// non-null transactions list and one process row updated, the method returns 1;
				// with a null list, result2 stays 0 and it returns 0.
				result = 1L;

				if (transactions != null)
				{
					settlementProcess.setStatus(TransactionFlowStatus.POSTED.getCode());

					if (settlementProcess.getSettlements() != null)
					{
						for (Settlement settlement : settlementProcess.getSettlements())
						{
							settlement.setSettlementStatus(SettlementStatus.StlPh2Pos.getCode());
							result3 = result3 + settlementMapper.updateSettlement(settlement);
						}
					}
					result2 = settlementProcessMapper.updateSettlementProcess(settlementProcess);
				}
			}
			else if (!(settlementProcess.getSettlementType().shortValue() == SettlementType.BLOCKING_AMOUNT.getCode()))
			{

				// Non-blocking settlement types: each transaction steps through the SETTLEMENT
				// flow from its current process status.
				if (transactions != null)
				{

					for (Transaction transaction : transactions)
					{

						transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByInputState(TrxType.SETTLEMENT.getCode(), transaction.getProcessStatus()));
						transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(TrxType.SETTLEMENT.getCode(), transaction.getTrxFlowStatus()));
						// The process takes the flow status of the first transaction, before its
						// flow status can be rewritten below.
						if (transaction == transactions.get(0))
						{
							settlementProcess.setStatus(transaction.getTrxFlowStatus());
						}

						// END_FLOW in the settlement flow hands the transaction back to its own
						// trx-type flow from PRE_SETTLEMENT and marks it APPROVED.
						if (transaction.getProcessStatus().equals(ProcessStatus.END_FLOW.getCode()))
						{
							transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByInputState(transaction.getTrxType(), ProcessStatus.PRE_SETTLEMENT.getCode()));
							transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus()));
							transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
						}
						// Summed across the loop. Assuming each update changes one row, three
						// transactions give 3, which is returned if the process update also
						// changes a row.
						result = result + transactionMapper.updateTransaction(transaction);
					}
				}

				if (settlementProcess.getSettlements() != null)
				{
					for (Settlement settlement : settlementProcess.getSettlements())
					{
						settlement.setSettlementStatus(SettlementStatus.Posted.getCode());
						result3 = result3 + settlementMapper.updateSettlement(settlement);
					}
				}
				// Writes the status copied from the first transaction in the loop. With a null or
				// empty transaction list, the process keeps the status it arrived with.
				result2 = settlementProcessMapper.updateSettlementProcess(settlementProcess);
			}
			else
			{

				// Blocking-amount settlement type: same structure as the branch above, but it uses
				// the BLOCKING_AMOUNT flow. On END_FLOW the transaction re-enters its trx-type
				// flow from PRE_SUBSCRIPTION instead of PRE_SETTLEMENT.
				if (transactions != null)
				{

					for (Transaction transaction : transactions)
					{

						transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByInputState(TrxType.BLOCKING_AMOUNT.getCode(), transaction.getProcessStatus()));
						transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(TrxType.BLOCKING_AMOUNT.getCode(), transaction.getTrxFlowStatus()));
						// Here too the first transaction's flow status is copied to the process
						// before any END_FLOW rewrite, but the flow status comes from the blocking
						// flow.
						if (transaction == transactions.get(0))
						{
							settlementProcess.setStatus(transaction.getTrxFlowStatus());
						}

						if (transaction.getProcessStatus().equals(ProcessStatus.END_FLOW.getCode()))
						{
							transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByInputState(transaction.getTrxType(), ProcessStatus.PRE_SUBSCRIPTION.getCode()));
							transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus()));
							transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
						}
						result = result + transactionMapper.updateTransaction(transaction);
					}
				}

				if (settlementProcess.getSettlements() != null)
				{
					for (Settlement settlement : settlementProcess.getSettlements())
					{
						settlement.setSettlementStatus(SettlementStatus.Posted.getCode());
						result3 = result3 + settlementMapper.updateSettlement(settlement);
					}
				}
				result2 = settlementProcessMapper.updateSettlementProcess(settlementProcess);
			}
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		// Returns the summed or forced transaction count only when the process update also changed
		// rows; the settlement counts in result3 never affect the outcome.
		return (result > 0) && (result2 > 0) ? result : 0;
	}

	/**
	 * Marks every transaction SETTLED with process status PRE_UPDATE_STATUS and every settlement
	 * of the process Posted. The process is set to POSTED only if the last transaction update and
	 * the last settlement update each changed a row. RSP transactions with a negative retry count
	 * are collected and handed to updateRetryCount after this session closes. Returns the process
	 * update count, or 0 when the process was not updated; both the transactions list and the
	 * settlement list must be non-null.
	 */
	public long updateTrxPostingFilePostDanamon(List<Transaction> transactions, SettlementProcess settlementProcess) throws DataAccessException
	{
		long result = 0L;
		long result2 = 0L;
		long result3 = 0L;
		List<Transaction> listRSP = new ArrayList<Transaction>();

		try {
			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);
			
			for (Transaction transaction : transactions)
			{
				transaction.setTrxFlowStatus(TransactionFlowStatus.SETTLED.getCode());
				transaction.setProcessStatus(ProcessStatus.PRE_UPDATE_STATUS.getCode());

				// retryCount is checked for null before the comparison, so a missing count never
				// unboxes; only a negative count on an RSP transaction qualifies.
				if (transaction.getTrxType().equals(TrxType.RSP.getCode()) && ((transaction.getRetryCount() != null) && (transaction.getRetryCount() < 0)))
				{
					listRSP.add(transaction);
				}
				// Overwritten on each pass, so only the last transaction's count reaches the check
				// below. With an empty list it stays 0 and the process is not marked POSTED.
				result = transactionMapper.updateTransaction(transaction);
			}

			for (Settlement settlement : settlementProcess.getSettlements())
			{
				settlement.setSettlementStatus(SettlementStatus.Posted.getCode());
				result2 = settlementMapper.updateSettlement(settlement);
			}

			if ((result > 0L) && (result2 > 0L))
			{
				settlementProcess.setStatus(TransactionFlowStatus.POSTED.getCode());
				result3 = settlementProcessMapper.updateSettlementProcess(settlementProcess);
			}
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		// Runs only after the try finished without an exception, since the catch rethrows.
		// updateRetryCount opens its own session after this one has been closed in finally.
		if (listRSP.size() > 0)
		{
			updateRetryCount(listRSP);
		}

		return result3 > 0 ? result3 : 0;
	}

	/**
	 * Sets the passed process to POSTED in memory and persists it, without touching its
	 * transactions or settlements; returns the update count.
	 */
	public long updateSettlementProcessOnly(SettlementProcess settlementProcess) throws DataAccessException
	{
		long result = 0L;

		try {
			SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);

			settlementProcess.setStatus(TransactionFlowStatus.POSTED.getCode());
			result = settlementProcessMapper.updateSettlementProcess(settlementProcess);
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return result;
	}

	// Update Upon Response
	public long updateTrxPostingFileUpdate(SettlementProcess settlementProcess) throws DataAccessException
	{
		// Applies a response held as settlement integrations. For each integration, the linked
		// settlement and transaction are found by transaction number, their statuses are moved
		// according to the error code and to the transaction's stage or the file name, and the
		// integration row is inserted. result counts transaction updates (set to 1 on the
		// file-name branches), result3 counts integration inserts, result4 counts settlement
		// updates, and result2 holds the last process update. All four must be positive for result
		// to be returned.
		long result = 0;
		long result2 = 0;
		long result3 = 0;
		long result4 = 0;

		try {
			// The lookup DAOs are fetched from the application context on each call and kept in
			// the shared fields, so later methods that read those fields see these instances.
			utReferenceLookupDao = (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			referenceLookupDao = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
			SettlementIntegrationMapper stlIntegrationMapper = getSession().getMapper(SettlementIntegrationMapper.class);
			
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

			Transaction transaction = null;

			// The process's integration list must be non-null. An empty list skips the loop,
			// leaves result2 at 0 and makes the method return 0.
			for (SettlementIntegration settlementIntegration : settlementProcess.getSettlementIntegrations())
			{

				// SUCCESS TRANSACTION START
				if (settlementIntegration.getErrorCode().equals("0000"))
				{
					// Only the exact error code "0000" reaches this branch; any other value,
					// including a differently padded one, goes to the reject branch, and a null
					// error code throws before either.
					Settlement settlement = utReferenceLookupDao.getSettlementByUTTrxNo(settlementIntegration.getTrxNo());
					// A transaction number without a settlement is skipped without error, but the
					// process status is still written at the end of this iteration.
					if (settlement != null)
					{
						transaction = utReferenceLookupDao.getTransactionByTrxId(settlement.getTrxId());

						// Branches are tried in order, with the transaction's process status
						// checked before the batch file name, so a PRE_UPDATE_STATUS transaction
						// in a "WMS2" file takes this first branch.
						if (transaction.getProcessStatus().equals(ProcessStatus.PRE_UPDATE_STATUS.getCode()))
						{ // check posting file state

							transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByInputState(TrxType.SETTLEMENT.getCode(), transaction.getProcessStatus()));
							transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(TrxType.SETTLEMENT.getCode(), transaction.getTrxFlowStatus()));

							if (transaction.getProcessStatus().equals(ProcessStatus.END_FLOW.getCode()))
							{
								transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByInputState(transaction.getTrxType(), ProcessStatus.PRE_SETTLEMENT.getCode()));
								transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus()));
								transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
							}
							// Links the integration to its settlement before the integration is
							// inserted below.
							settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());

							// look up account no
							try {
								// The account number and system date are filled only when the
								// integration arrived without an account number; if it already has
								// one, its system date is left as received.
								if (settlementIntegration.getAccountNo() == null)
								{
									SettlementAccount settlementAccount = referenceLookupDao.getSettlementAccountById(settlement.getStlAccountId());
									settlementIntegration.setAccountNo(settlementAccount.getStlAccountNo());
									settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
								}
							}
							catch (Exception e)
							{
								// Any failure during the lookup, such as a missing settlement
								// account, falls back to account number "0" and still stamps
								// today's date, so the integration insert below still runs.
								settlementIntegration.setAccountNo("0");
								settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
							}

							// Summed in this branch, whereas the blocking branch and the reject
							// PRE_UPDATE_STATUS branch overwrite result with a single count.
							result = result + transactionMapper.updateTransaction(transaction);
							result3 = result3 + stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);
							settlement.setSettlementStatus(SettlementStatus.Settled.getCode());
							result4 = result4 + settlementMapper.updateSettlement(settlement);

						}
						// Update Blocking Status
						else if (transaction.getProcessStatus().equals(ProcessStatus.PRE_UPDATE_BLOCKING.getCode()))
						{
							// Transaction status blocked
							transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByInputState(TrxType.BLOCKING_AMOUNT.getCode(), transaction.getProcessStatus()));
							// Blocked transactions step through the BLOCKING_AMOUNT flow. On
							// END_FLOW they resume their own flow from the PENDING_SUBSCRIPTION
							// pending state, found with getFlowStatusByPendingState rather than
							// getFlowStatusByInputState.
							transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(TrxType.BLOCKING_AMOUNT.getCode(), transaction.getTrxFlowStatus()));
							if (transaction.getProcessStatus().equals(ProcessStatus.END_FLOW.getCode()))
							{
								// Transaction status approved
								transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState(transaction.getTrxType(), ProcessStatus.PENDING_SUBSCRIPTION.getCode()));
								transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus()));
								transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
							}
							// This branch does no account lookup, so the integration is inserted
							// with whatever account number and date it carried.
							settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());

							result = transactionMapper.updateTransaction(transaction);
							// Overwrites result3 instead of adding to it, so after a later
							// blocking row only that row's insert count remains.
							result3 = stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);
							settlement.setSettlementStatus(SettlementStatus.Blocked.getCode());
							result4 = result4 + settlementMapper.updateSettlement(settlement);
						}
						// Update 2nd Posting File
						else if (settlementProcess.getBatchFileName().indexOf("WMS2") != -1)
						{
							// Second-phase file rows: the transaction itself is not updated, and
							// result is set to 1 so this path can still pass the return check.
							settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());

							// look up account no
							try {
								if (settlementIntegration.getAccountNo() == null)
								{
									SettlementAccount settlementAccount = referenceLookupDao.getSettlementAccountById(settlement.getStlAccountId());
									settlementIntegration.setAccountNo(settlementAccount.getStlAccountNo());
									settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
								}
							}
							catch (Exception e)
							{
								settlementIntegration.setAccountNo("0");
								settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
							}

							result = 1;
							result3 = result3 + stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);
							// A settlement already marked StlPh2Fail keeps that status even when a
							// success row arrives for it; any other status becomes StlPh2Stl.
							if (!settlement.getSettlementStatus().equals(SettlementStatus.StlPh2Fail.getCode())) {
								settlement.setSettlementStatus(SettlementStatus.StlPh2Stl.getCode());
							}
							result4 = result4 + settlementMapper.updateSettlement(settlement);
						}
						// Response cancelled
						else if (settlementProcess.getBatchFileName().indexOf("WMS." + TransactionFlowStatus.CANCELLED.getCode()) != -1)
						{
							// Rows from a file whose name contains "WMS." followed by the
							// CANCELLED flow-status code mark the settlement Released and leave
							// the transaction unchanged.
							settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());

							// look up account no
							try {
								if (settlementIntegration.getAccountNo() == null)
								{
									SettlementAccount settlementAccount = referenceLookupDao.getSettlementAccountById(settlement.getStlAccountId());
									settlementIntegration.setAccountNo(settlementAccount.getStlAccountNo());
									settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
								}
							}
							catch (Exception e)
							{
								settlementIntegration.setAccountNo("0");
								settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
							}

							result = 1;
							result3 = result3 + stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);
							settlement.setSettlementStatus(SettlementStatus.Released.getCode());
							result4 = result4 + settlementMapper.updateSettlement(settlement);
						}
					}
				}
				// SUCCESS TRANSACTION END

				// REJECT
				else
				{
					// Reject path: the settlement is null-checked as on the success path, and the
					// branches run in the same order, except that there is no PRE_UPDATE_BLOCKING
					// case. A blocking transaction in a file without "WMS2" or the cancelled
					// marker is therefore left unchanged.
					Settlement settlement = utReferenceLookupDao.getSettlementByUTTrxNo(settlementIntegration.getTrxNo());
					if (settlement != null)
					{
						transaction = utReferenceLookupDao.getTransactionByTrxId(settlement.getTrxId());

						if (transaction.getProcessStatus().equals(ProcessStatus.PRE_UPDATE_STATUS.getCode()))
						{
							// Only the process status goes back to PRE_SETTLEMENT; the flow status
							// and trx status stay as loaded, and the settlement is marked Failed.
							transaction.setProcessStatus(ProcessStatus.PRE_SETTLEMENT.getCode());
							settlement.setSettlementStatus(SettlementStatus.Failed.getCode());
							settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());

							// look up account no
							try {
								if (settlementIntegration.getAccountNo() == null)
								{
									SettlementAccount settlementAccount = referenceLookupDao.getSettlementAccountById(settlement.getStlAccountId());
									settlementIntegration.setAccountNo(settlementAccount.getStlAccountNo());
									settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
								}
							}
							catch (Exception e)
							{
								settlementIntegration.setAccountNo("0");
								settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
							}

							result = transactionMapper.updateTransaction(transaction);
							result3 = result3 + stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);
							result4 = result4 + settlementMapper.updateSettlement(settlement);
						}
						else if (settlementProcess.getBatchFileName().indexOf("WMS2") != -1)
						{

							settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());

							// look up account no
							try {
								if (settlementIntegration.getAccountNo() == null)
								{
									SettlementAccount settlementAccount = referenceLookupDao.getSettlementAccountById(settlement.getStlAccountId());
									settlementIntegration.setAccountNo(settlementAccount.getStlAccountNo());
									settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
								}
							}
							catch (Exception e)
							{
								settlementIntegration.setAccountNo("0");
								settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
							}

							result = 1;
							result3 = result3 + stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);
							// A second-phase reject always sets StlPh2Fail, which the success
							// branch above then keeps for later success rows of the same
							// settlement.
							settlement.setSettlementStatus(SettlementStatus.StlPh2Fail.getCode());
							result4 = result4 + settlementMapper.updateSettlement(settlement);
						}
						// Response cancelled Failed
						else if (settlementProcess.getBatchFileName().indexOf("WMS." + TransactionFlowStatus.CANCELLED.getCode()) != -1)
						{
							settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());

							// look up account no
							try {
								if (settlementIntegration.getAccountNo() == null)
								{
									SettlementAccount settlementAccount = referenceLookupDao.getSettlementAccountById(settlement.getStlAccountId());
									settlementIntegration.setAccountNo(settlementAccount.getStlAccountNo());
									settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
								}
							}
							catch (Exception e)
							{
								settlementIntegration.setAccountNo("0");
								settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
							}

							result = 1;
							result3 = result3 + stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);

							// Rejects in a cancelled-marker file mark the settlement ReleaseFailed
							// and, as in the success case, leave the transaction alone.
							settlement.setSettlementStatus(SettlementStatus.ReleaseFailed.getCode());
							result4 = result4 + settlementMapper.updateSettlement(settlement);
						}
					}
				}
				// Set and persisted once per integration, so result2 ends as the count from the
				// last iteration's update.
				settlementProcess.setStatus(TransactionFlowStatus.UPDATED.getCode());
				result2 = settlementProcessMapper.updateSettlementProcess(settlementProcess);
			}
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		// Assuming each mapper call changes one row, two success rows in a "WMS2" file give result
		// 1, result3 2, result4 2 and result2 1, so 1 is returned. A batch in which no integration
		// had a settlement leaves result at 0 and returns 0.
		return (result > 0) && (result2 > 0) && (result3 > 0) && (result4 > 0) ? result : 0;

	}
	
	/**
	 * Applies an IcbsFile response: rows with the POSTED code settle their transaction, rows with
	 * the REJECTED code fail it, and rows with any other status are skipped. Each handled row
	 * writes the transaction, the process, the ICBS row and the settlement. The counters are
	 * overwritten per row, so the process count is returned only when the last handled row's four
	 * writes all changed rows.
	 */
	public long updateTrxPostingFileUpdateDanamon(SettlementProcess settlementProcess, IcbsFile icbsFile) throws DataAccessException
	{
		long resultTrx = 0;
		long resultSettlement = 0;
		long resultSettleProcess = 0;
		long resultIcbs = 0;

		try {
			// The beans are fetched on each call; rspDao stays local, while the three lookup
			// fields are stored for use by other methods.
			utReferenceLookupDao = (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			referenceLookupDao = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			RSPDAO rspDao = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");

			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);
			IcbsMapper icbsMapper = getSession().getMapper(IcbsMapper.class);

			Transaction transaction = null;

			for (TransactionIcbs transactionIcbs : icbsFile.getTransactionIcbs())
			{

				// SUCCESS TRANSACTION START
				if (transactionIcbs.getTransactionStatus().equals(IcbsCode.POSTED.getCode()))
				{
					// Get UT Transaction No & UT Transaction
					String trxNo = transactionIcbs.getReference().substring(0, 2) + "-" + transactionIcbs.getReference().substring(2);
					// The transaction number is rebuilt from the ICBS reference by inserting a
					// hyphen after its first two characters; for example, reference "AB0001" looks
					// up "AB-0001". A reference shorter than two characters throws and ends the
					// whole call with DataAccessException.
					Settlement settlement = utReferenceLookupDao.getSettlementByUTTrxNo(trxNo);
					if (settlement != null)
					{
						transaction = utReferenceLookupDao.getTransactionByTrxId(settlement.getTrxId());

						// Redemptions finish here as ALLOCATED, SETTLED and END_FLOW; every other
						// transaction group moves on to PRE_BATCH_ORDER with trx status ORDERED.
						if (transaction.getTrxTypeGroup().equals(TransactionTypeGroup.REDEMPTION.getCode()))
						{

							transaction.setTrxStatus(TransactionStatus.ALLOCATED.getCode());
							transaction.setTrxFlowStatus(TransactionFlowStatus.SETTLED.getCode());
							transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());

						}
						else
						{

							transaction.setTrxStatus(TransactionStatus.ORDERED.getCode());
							transaction.setTrxFlowStatus(TransactionFlowStatus.SETTLED.getCode());
							transaction.setProcessStatus(ProcessStatus.PRE_BATCH_ORDER.getCode());

						}
						resultTrx = transactionMapper.updateTransaction(transaction);
						transactionIcbs.setTrxSettlementId(settlement.getTrxSettlementId());
						// The process status is set and written once per handled row, not once per
						// file.
						settlementProcess.setStatus(TransactionFlowStatus.UPDATED.getCode());
						resultSettleProcess = settlementProcessMapper.updateSettlementProcess(settlementProcess);
						resultIcbs = icbsMapper.insertIcbsFile(transactionIcbs);
						settlement.setSettlementStatus(SettlementStatus.Settled.getCode());
						resultSettlement = settlementMapper.updateSettlement(settlement);
						
						// reset RSP failed counter
						if (transaction.getTrxType().equals(TrxType.RSP.getCode()))
						{
							// A posted RSP transaction resets its plan's failed counter to 0, so
							// earlier failures stop counting toward the auto-terminate limit
							// checked in updateCancelTransactionForSplitTrxNo.
							RSP rsp = rspDao.getRSPById(transaction.getRspId());
							rsp.setFailedCounter(0);
							rspDao.updateFailedSetupRSP(rsp);
						}
					}

				}
				else if (transactionIcbs.getTransactionStatus().equals(IcbsCode.REJECTED.getCode()))
				{

					// Here the settlement is used without a null check; a reference with no
					// settlement throws, the catch turns it into DataAccessException, and later
					// rows are not processed.
					String trxNo = transactionIcbs.getReference().substring(0, 2) + "-" + transactionIcbs.getReference().substring(2);
					Settlement settlement = utReferenceLookupDao.getSettlementByUTTrxNo(trxNo);
					transaction = utReferenceLookupDao.getTransactionByTrxId(settlement.getTrxId());

					// Rejected redemptions go back to ALLOCATED trx and flow status with
					// PRE_SETTLEMENT; other groups return to APPROVED and SUBSCRIBED with
					// PRE_SETTLEMENT.
					if (transaction.getTrxTypeGroup().equals(TransactionTypeGroup.REDEMPTION.getCode()))
					{

						transaction.setTrxStatus(TransactionStatus.ALLOCATED.getCode());
						transaction.setTrxFlowStatus(TransactionFlowStatus.ALLOCATED.getCode());
						transaction.setProcessStatus(ProcessStatus.PRE_SETTLEMENT.getCode());

					}
					else
					{

						transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
						transaction.setTrxFlowStatus(TransactionFlowStatus.SUBSCRIBED.getCode());
						transaction.setProcessStatus(ProcessStatus.PRE_SETTLEMENT.getCode());
					}

					transactionIcbs.setTrxSettlementId(settlement.getTrxSettlementId());
					resultTrx = transactionMapper.updateTransaction(transaction);
					settlementProcess.setStatus(TransactionFlowStatus.UPDATED.getCode());
					resultSettleProcess = settlementProcessMapper.updateSettlementProcess(settlementProcess);
					resultIcbs = icbsMapper.insertIcbsFile(transactionIcbs);
					settlement.setSettlementStatus(SettlementStatus.Failed.getCode());
					resultSettlement = settlementMapper.updateSettlement(settlement);
				}

			}

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		// Assuming the last handled row's four writes each return 1, the process count 1 is
		// returned. A file with no POSTED or REJECTED rows leaves every counter at 0 and returns
		// 0.
		return (resultTrx > 0) && (resultSettlement > 0) && (resultSettleProcess > 0) && (resultIcbs > 0) ? resultSettleProcess : 0;

	}

	/**
	 * Applies one redemption posting phase's IcbsFile response. The process is found from the
	 * first row's reference and the file name. Posted rows move their settlement to the next phase
	 * or finish the transaction, and are also appended to the caller-supplied successIcbsTrxList.
	 * Failed rows record the reject reason for the current phase and flag the settlement for
	 * retry. Without a matching process nothing is written and 0 is returned.
	 */
	public long updateTrxPostingFileUpdateDanamonForRedm(IcbsFile icbsFile, String currentPostingFilePhase, List<TransactionIcbs> successIcbsTrxList) throws DataAccessException
	{
		long resultTrx = 0; // counter updated trx status
		long resultSettlement = 0; // updated settlement status
		long resultSettleProcess = 0;
		long resultIcbs = 0; // counter updated latest transaction status of successful or failed Icbs files

		try {
			utReferenceLookupDao = (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			referenceLookupDao = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

			// Only the first ICBS row is used to find the process, and that single process is
			// updated for all rows; an empty row list throws here.
			String trxNo = icbsFile.getTransactionIcbs().get(0).getReference().substring(0, 2)
					+ "-" + icbsFile.getTransactionIcbs().get(0).getReference().substring(2);
			// This call and listSettlementBySettlementId below each open and close their own
			// session before this method obtains its mappers.
			SettlementProcess settlementProcess = getUTUpdateSettlementProcessByParams(trxNo,
					TransactionFlowStatus.POSTED.getCode(), icbsFile.getFileName());
			if (settlementProcess != null)
			{
				settlementProcess.setLastUpdatedBy("System");
				settlementProcess.setLastUpdatedDate(new Date());
				// The status is whatever flow status the SETTLEMENT flow gives for
				// PRE_UPDATE_STATUS. It is set in memory now and written once after the loop.
				settlementProcess.setStatus(TransactionFlowUtil.getInstance()
						.getFlowStatusByInputState(TrxType.SETTLEMENT.getCode(), ProcessStatus.PRE_UPDATE_STATUS.getCode()));

				// Settlements are loaded by process id and by the first row's number (wrapped by
				// StringUtil.wrappedByWildCard) and attached to the process. The loop below looks
				// up each row's settlement separately.
				List<Settlement> settlements = listSettlementBySettlementId(settlementProcess.getSettlementId(), trxNo);
				settlementProcess.setSettlements(settlements);

				TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
				SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
				draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);
				IcbsMapper icbsMapper = getSession().getMapper(IcbsMapper.class);

				Transaction transaction;
				boolean isPosted;
				for (TransactionIcbs transactionIcbs : icbsFile.getTransactionIcbs())
				{
					trxNo = transactionIcbs.getReference().substring(0, 2)
							+ "-" + transactionIcbs.getReference().substring(2);
					Settlement settlement = utReferenceLookupDao.getSettlementByUTTrxNo(trxNo);
					transaction = utReferenceLookupDao.getTransactionDetailByTrxId(settlement.getTrxId());
					Product product = utReferenceLookupDao.getProductById(transaction.getProductId());
					// The product's external code is copied onto the ICBS row before that row can
					// be written by insertOrUpdateIcbsFile.
					transactionIcbs.setExternalCode(product.getExternalCode());
					isPosted = isPosted(transactionIcbs);

					if (isPosted)
					{
						successIcbsTrxList.add(transactionIcbs);
						// Missing fee or net amounts count as zero, so a null fee in phase two
						// takes the no-fee path.
						BigDecimal feeAmount = transaction.getFeeAmount() != null ? transaction.getFeeAmount() : BigDecimal.ZERO;
						BigDecimal netAmount = transaction.getNetAmount() != null ? transaction.getNetAmount() : BigDecimal.ZERO;

						// UPDATE SETTLEMENT
						if (PostingFilePhase.REDM_PF_P1_PRODUCT_POOL_TO_ESCROW.getCode().equals(currentPostingFilePhase))
						{
							//has fee or does not have fee
							//update settlement in the filename
							resultTrx = 1L;
							resultIcbs = 1L;

							// Phase one posted: the settlement advances to phase two and records
							// the pool-product file with status 'P'. No transaction or ICBS row is
							// written, so both counters are set to 1 to let the return check pass.
							settlement.setPostingFilePhase(PostingFilePhase.REDM_PF_P2_ESCROW_TO_CUSTOMER.getCode());
							settlement.setCasaCasaPoolProductFilename(transactionIcbs.getIcbsFileName());
							settlement.setCasaCasaPoolProductStatus('P');
							settlement.setSettlementStatus(SettlementStatus.Posted.getCode());

						}
						else if (PostingFilePhase.REDM_PF_P2_ESCROW_TO_CUSTOMER.getCode().equals(currentPostingFilePhase)
								&& feeAmount.compareTo(BigDecimal.ZERO) > 0)
						{
							// Phase two with a positive fee advances to phase three, again without
							// writing the transaction or the ICBS row. For example, a fee of 2500
							// lands here, while a fee of 0 or null goes to the final branch.
							resultTrx = 1L;
							resultIcbs = 1L;
							//update settlement in the filename
							settlement.setPostingFilePhase(PostingFilePhase.REDM_PF_P3_ESCROW_TO_BRANCH_GL.getCode());
							settlement.setCasaCasaEscrowFilename(transactionIcbs.getIcbsFileName());
							settlement.setCasaCasaEscrowStatus('P');
							settlement.setSettlementStatus(SettlementStatus.Posted.getCode());

						}
						else
						{
							// Reached for phase two with no fee, for phase three, and for any
							// other phase value. The transaction is finished as ALLOCATED, SETTLED
							// and END_FLOW, and the settlement becomes Settled.
							transaction.setTrxStatus(TransactionStatus.ALLOCATED.getCode());
							transaction.setTrxFlowStatus(TransactionFlowStatus.SETTLED.getCode());
							transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());

							resultTrx = transactionMapper.updateTransaction(transaction);
							transactionIcbs.setTrxSettlementId(settlement.getTrxSettlementId());
							settlement.setSettlementStatus(SettlementStatus.Settled.getCode());

							if (PostingFilePhase.REDM_PF_P3_ESCROW_TO_BRANCH_GL.getCode().equals(currentPostingFilePhase))
							{
								settlement.setPostingFilePhase(PostingFilePhase.REDM_PF_END_PHASE.getCode());
								settlement.setCasaGlFeeFilename(transactionIcbs.getIcbsFileName());
								settlement.setCasaGlFeeStatus('P');

								// Net and fee amounts are copied onto the ICBS row as actually
								// posted only when the current phase is phase three.
								transactionIcbs.setActualAmountPosted(netAmount);
								transactionIcbs.setActualFeePosted(feeAmount);
							}

							if (PostingFilePhase.REDM_PF_P2_ESCROW_TO_CUSTOMER.getCode().equals(currentPostingFilePhase))
							{
								settlement.setPostingFilePhase(PostingFilePhase.REDM_PF_END_PHASE.getCode());
								// With no fee, the GL-fee file name and status are filled with "-"
								// placeholders and the escrow file is recorded as posted, so the
								// phases end at phase two.
								settlement.setCasaGlFeeFilename("-");
								settlement.setCasaGlFeeStatus('-');

								settlement.setCasaCasaEscrowFilename(transactionIcbs.getIcbsFileName());
								settlement.setCasaCasaEscrowStatus('P');
							}

							resultIcbs = icbsMapper.insertOrUpdateIcbsFile(transactionIcbs);
						}
						// A posted row clears the retry flag to 0. Status and phase are written
						// through the phase-aware update rather than updateSettlement.
						settlement.setPostingFilePhaseNeedRetry((short) 0);
						resultSettlement = settlementMapper.updateSettlementStatusAndPostingFilePhaseByTrxSettlementId(settlement);
					}
					else
					{
						// Failed row: the transaction is not touched, but resultTrx is set to 1.
						// The settlement is marked Failed with retry flag -1, and the reject code
						// and status 'R' go into the file fields of the phase that failed.
						resultTrx = 1L;
						settlement.setPostingFilePhaseNeedRetry((short) -1);
						settlement.setSettlementStatus(SettlementStatus.Failed.getCode());

						if (PostingFilePhase.REDM_PF_P1_PRODUCT_POOL_TO_ESCROW.getCode().equals(currentPostingFilePhase))
						{
							settlement.setCasaCasaPoolProductFilename(transactionIcbs.getIcbsFileName());
							settlement.setCasaCasaPoolProductReason(transactionIcbs.getRejectCode1());
							settlement.setCasaCasaPoolProductStatus('R');

						} else if(PostingFilePhase.REDM_PF_P2_ESCROW_TO_CUSTOMER.getCode().equals(currentPostingFilePhase))
						{
							settlement.setCasaCasaEscrowFilename(transactionIcbs.getIcbsFileName());
							settlement.setCasaCasaEscrowReason(transactionIcbs.getRejectCode1());
							settlement.setCasaCasaEscrowStatus('R');

						} else if(PostingFilePhase.REDM_PF_P3_ESCROW_TO_BRANCH_GL.getCode().equals(currentPostingFilePhase))
						{
							settlement.setCasaGlFeeFilename(transactionIcbs.getIcbsFileName());
							settlement.setCasaGlFeeReason(transactionIcbs.getRejectCode1());
							settlement.setCasaGlFeeStatus('R');
						}

						transactionIcbs.setTrxSettlementId(settlement.getTrxSettlementId());
						resultIcbs = icbsMapper.insertOrUpdateIcbsFile(transactionIcbs);
						resultSettlement = settlementMapper.updateSettlementStatusAndPostingFilePhaseByTrxSettlementId(settlement);
					}
				}

				// Written once after all rows, using the status set before the loop.
				resultSettleProcess = settlementProcessMapper.updateSettlementProcess(settlementProcess);
			}

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		// Except for resultSettleProcess, which comes from one update, the counters hold the last
		// row's values. For example, a phase-one file whose last row posted returns the process
		// count if that row's settlement update changed a row.
		return (resultTrx > 0)
				&& (resultSettlement > 0)
				&& (resultSettleProcess > 0)
				&& (resultIcbs > 0) ? resultSettleProcess : 0;

	}

	/**
	 * Both ICBS status fields must carry the POSTED code. Comparing from the constant side makes a
	 * null status return false instead of throwing.
	 */
	private static boolean isPosted(TransactionIcbs transactionIcbs)
	{
		return IcbsCode.POSTED.getCode().equals(transactionIcbs.getTransactionStatus())
				&& IcbsCode.POSTED.getCode().equals(transactionIcbs.getTransactionStatus1());
	}

	// Auto Blocking
	public long updateTrxPostingFileAutomaticUpdate(SettlementProcess settlementProcess) throws DataAccessException
	{
		// Automatic-blocking response: success rows step the transaction through the
		// AUTOMATIC_BLOCKING flow and mark the settlement AutoBlocked; any other error code
		// cancels the transaction and marks the settlement BlockingFailed. The process is set to
		// UPDATED and written on every handled row. Only the last transaction update count is
		// returned, so an empty list, or success rows that all lack settlements, returns 0.
		long result = 0;

		try {
			utReferenceLookupDao = (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");

			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
			SettlementIntegrationMapper stlIntegrationMapper = getSession().getMapper(SettlementIntegrationMapper.class);
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

			Transaction transaction = null;

			for (SettlementIntegration settlementIntegration : settlementProcess.getSettlementIntegrations())
			{
				// SUCCESS TRANSACTION START
				if (settlementIntegration.getErrorCode().equals("0000"))
				{

					Settlement settlement = utReferenceLookupDao.getSettlementByUTTrxNo(settlementIntegration.getTrxNo());
					if (settlement != null)
					{
						transaction = utReferenceLookupDao.getTransactionByTrxId(settlement.getTrxId());
						transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByInputState(TrxType.AUTOMATIC_BLOCKING.getCode(), transaction.getProcessStatus()));
						transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(TrxType.AUTOMATIC_BLOCKING.getCode(), transaction.getTrxFlowStatus()));

						if (transaction.getProcessStatus().equals(ProcessStatus.END_FLOW.getCode()))
						{
							// When the blocking flow ends, the mapper's offering-period check
							// picks the next stage: a positive count sends the transaction to
							// PRE_ORDER_MANAGEMENT, and zero sends it to PRE_SETTLEMENT.
							if (transactionMapper.checkOfferingPeriod(transaction) > 0)
							{
								transaction.setProcessStatus(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode());
							}
							else
							{
								transaction.setProcessStatus(ProcessStatus.PRE_SETTLEMENT.getCode());
							}
						}

						settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());
						result = transactionMapper.updateTransaction(transaction);
						settlementProcess.setStatus(TransactionFlowStatus.UPDATED.getCode());
						settlementProcessMapper.updateSettlementProcess(settlementProcess);

						stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);
						settlement.setSettlementStatus(SettlementStatus.AutoBlocked.getCode());
						settlementMapper.updateSettlement(settlement);
					}
				}
				// Reject
				else
				{
					// The reject path looks up the settlement without a null check; a missing
					// settlement throws and ends the call as DataAccessException.
					Settlement settlement = utReferenceLookupDao.getSettlementByUTTrxNo(settlementIntegration.getTrxNo());
					transaction = utReferenceLookupDao.getTransactionByTrxId(settlement.getTrxId());

					// A rejected blocking cancels the transaction outright: flow status and trx
					// status become CANCELLED, and the process status becomes END_FLOW.
					transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
					transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
					transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());

					settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());

					result = transactionMapper.updateTransaction(transaction);
					settlementProcess.setStatus(TransactionFlowStatus.UPDATED.getCode());
					settlementProcessMapper.updateSettlementProcess(settlementProcess);
					stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);
					settlement.setSettlementStatus(SettlementStatus.BlockingFailed.getCode());
					settlementMapper.updateSettlement(settlement);
				}
			}
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return result;

	}

	/**
	 * Same automatic-blocking handling, driven by an IcbsFile. Rows with the POSTED code are
	 * successes, and every other status, not only REJECTED, is handled as a reject. References
	 * become transaction numbers by inserting a hyphen after the first two characters.
	 */
	public long updateTrxPostingFileAutomaticUpdateDanamon(SettlementProcess settlementProcess, IcbsFile icbsFile) throws DataAccessException
	{
		long result = 0;

		try {
			utReferenceLookupDao = (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");

			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);
			IcbsMapper icbsMapper = getSession().getMapper(IcbsMapper.class);

			Transaction transaction = null;

			for (TransactionIcbs transactionIcbs : icbsFile.getTransactionIcbs())
			{
				// SUCCESS TRANSACTION START
				if (transactionIcbs.getTransactionStatus().equals(IcbsCode.POSTED.getCode()))
				{
					String trxNo = transactionIcbs.getReference().substring(0, 2) + "-" + transactionIcbs.getReference().substring(2);

					Settlement settlement = utReferenceLookupDao.getSettlementByUTTrxNo(trxNo);
					if (settlement != null)
					{
						transaction = utReferenceLookupDao.getTransactionByTrxId(settlement.getTrxId());
						transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByInputState(TrxType.AUTOMATIC_BLOCKING.getCode(), transaction.getProcessStatus()));
						transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(TrxType.AUTOMATIC_BLOCKING.getCode(), transaction.getTrxFlowStatus()));

						if (transaction.getProcessStatus().equals(ProcessStatus.END_FLOW.getCode()))
						{
							if (transactionMapper.checkOfferingPeriod(transaction) > 0)
							{
								transaction.setProcessStatus(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode());
							}
							else
							{
								transaction.setProcessStatus(ProcessStatus.PRE_SETTLEMENT.getCode());
							}
						}
						// Links the ICBS row to its settlement before insertIcbsFile writes it.
						transactionIcbs.setTrxSettlementId(settlement.getTrxSettlementId());
						result = transactionMapper.updateTransaction(transaction);
						settlementProcess.setStatus(TransactionFlowStatus.UPDATED.getCode());
						settlementProcessMapper.updateSettlementProcess(settlementProcess);

						icbsMapper.insertIcbsFile(transactionIcbs);
						settlement.setSettlementStatus(SettlementStatus.AutoBlocked.getCode());
						settlementMapper.updateSettlement(settlement);
					}
				}
				// Reject
				else
				{
					String trxNo = transactionIcbs.getReference().substring(0, 2) + "-" + transactionIcbs.getReference().substring(2);

					Settlement settlement = utReferenceLookupDao.getSettlementByUTTrxNo(trxNo);
					transaction = utReferenceLookupDao.getTransactionByTrxId(settlement.getTrxId());

					transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
					transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
					transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());

					transactionIcbs.setTrxSettlementId(settlement.getTrxSettlementId());

					result = transactionMapper.updateTransaction(transaction);
					settlementProcess.setStatus(TransactionFlowStatus.UPDATED.getCode());
					settlementProcessMapper.updateSettlementProcess(settlementProcess);
					icbsMapper.insertIcbsFile(transactionIcbs);
					settlement.setSettlementStatus(SettlementStatus.BlockingFailed.getCode());
					settlementMapper.updateSettlement(settlement);
				}
			}
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return result;

	}

	/**
	 * Returns the transactions the mapper returns for one settlement process id.
	 */
	public List<Transaction> listTransactionFromSettlementId(UUID settlementId) throws DataAccessException
	{
		List<Transaction> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);

			list = mapper.listTransactionFromSettlementId(new Object[] { settlementId });

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		return list;
	}

	/**
	 * Overload with a transaction number: the number goes through StringUtil.wrappedByWildCard and
	 * is sent with the id to the mapper's IdandTrxNo statement.
	 */
	public List<Settlement> listSettlementBySettlementId(UUID settlementId, String transactionNo) throws DataAccessException
	{
		List<Settlement> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);

			list = mapper.listSettlementBySettlementIdandTrxNo(new Object[] { settlementId, StringUtil.wrappedByWildCard(transactionNo) });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		return list;
	}

	/**
	 * Overload without a number, using the mapper's plain by-id statement.
	 */
	public List<Settlement> listSettlementBySettlementId(UUID settlementId) throws DataAccessException
	{
		List<Settlement> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);

			list = mapper.listSettlementBySettlementId(new Object[] { settlementId });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		return list;
	}

	// Blocking Amount
	public List<Transaction> listTransactionPreFileGenBlockingAmount(List<Short> trxTypes, String processStatus, Date today) throws DataAccessException
	{
		// Blocking-amount query: the UPDATED flow-status code is always sent as the fourth
		// element, after the trxTypes map, processStatus and today.
		List<Transaction> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxTypes", trxTypes);

			list = mapper.listTransactionPreFileGenBlockingAmount(new Object[] { paramMap, processStatus, today, TransactionFlowStatus.UPDATED.getCode() });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return list;
	}

	/**
	 * The second parameter is named status, but it goes to the mapper's lookup by transaction
	 * number and settlement type.
	 */
	public SettlementIntegration getSettlementIntegration(String trxNo, String status) throws DataAccessException
	{
		SettlementIntegration settlementIntegration = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			settlementIntegration = mapper.getSettlementIntegrationByTrxNoAndSettlementType(new Object[] { trxNo, status });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		return settlementIntegration;
	}

	/**
	 * Same argument layout as listTransactionPreFileGen without the currency, using the
	 * pre-blocking statement.
	 */
	public List<Transaction> listTransactionPreBlockingGen(List<Short> trxTypes, String processStatus, Date today) throws DataAccessException
	{
		List<Transaction> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxTypes", trxTypes);

			list = mapper.listTransactionPreBlockingGen(new Object[] { paramMap, processStatus, today });

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return list;
	}

	// Cancelled Transaction
	public long insertUTSettlementRejectPostingFile(SettlementProcess settlementProcess, List<Transaction> transactions) throws DataAccessException
	{
		// Cancelled-transaction path: inserts the process, links each settlement and marks it
		// Cancelled. The transactions are not updated, and only the process insert count is
		// returned.
		long result = 0L;

		try {
			SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);
			result = settlementProcessMapper.insertSettlementProcess(settlementProcess);

			for (Settlement settlement : settlementProcess.getSettlements())
			{
				settlementProcessMapper.insertBatchSettlement(new Object[] { settlementProcess.getSettlementId(), settlement.getTrxSettlementId() });
				settlement.setSettlementStatus(SettlementStatus.Cancelled.getCode());
				settlementMapper.updateSettlement(settlement);
			}
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		return result;
	}

	/**
	 * True when the mapper's count for the transaction id is positive. The return inside the try
	 * still runs the finally block, so the session is closed before the value reaches the caller.
	 */
	public boolean isThereBlocking(UUID trxId) throws DataAccessException
	{
		long result = 0;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);

			result = mapper.isThereBlocking(new Object[] { trxId });

			return result > 0 ? true : false;
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
	}

	/**
	 * The transaction numbers and the currency go into the map with PRE_UPDATE_STATUS as a fixed
	 * process status, so callers cannot choose another status.
	 */
	public List<Transaction> listSettledTransaction(List<String> trxNos, String currency) throws DataAccessException
	{
		List<Transaction> list = null;
		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);

			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxNo", trxNos);
			paramMap.put("currency", currency);
			paramMap.put("processStatus", ProcessStatus.PRE_UPDATE_STATUS.getCode());

			list = mapper.listSettledTransaction(paramMap);

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		return list;
	}

	/**
	 * Sends only the transaction numbers, under the key "trxNo"; unlike listSettledTransaction, no
	 * process status or currency is added.
	 */
	public List<String> listSettledCurrency(List<String> trxNos) throws DataAccessException
	{
		List<String> list = null;
		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);

			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxNo", trxNos);

			list = mapper.listSettledCurrency(paramMap);

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		return list;
	}

	/**
	 * Collects the transaction numbers and hands them to the mapper in a single updateRetryCount
	 * call, as a list of chunks of at most 1000 numbers each; the session is closed in finally.
	 */
	public void updateRetryCount(List<Transaction> transactions) throws DataAccessException
	{
		PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		List<String> trxNos = new ArrayList<String>();
		List<List<String>> listTrxNos = new ArrayList<List<String>>();

		for (Transaction transaction : transactions)
		{
			trxNos.add(transaction.getTrxNo());
		}

		int listSize = trxNos.size();
		int count = 0;

		try {
			// split into chunks of at most 1000 transaction numbers
			do
			{
				// Example with 2500 numbers: count 0 and count 1000 are below 1500, giving chunks
				// 0–999 and 1000–1999; count 2000 is not, giving the last chunk 2000–2499, and the
				// loop stops at 3000. Exactly 1000 numbers give one chunk, and an empty list still
				// yields one empty chunk because the do-while body runs once.
				if (count < listSize - 1000)
				{
					// subList returns views backed by trxNos, so trxNos must not be structurally
					// changed while the chunks are still in use.
					listTrxNos.add(trxNos.subList(count, count + 1000));
				}
				else
				{
					listTrxNos.add(trxNos.subList(count, listSize));
				}
				count = count + 1000;
			}
			while (count < listSize);

			paramMap.put("trxNos", listTrxNos);
			mapper.updateRetryCount(paramMap);
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

	}

	/**
	 * Splits failed transaction numbers into four buckets and asks the mapper, with three process
	 * statuses, which numbers in each bucket to cancel. Each non-empty result goes to
	 * updateCancelTransactionForSplitTrxNo, which also handles RSP retries. Anything past index
	 * 2400 is handled by recursion. All four lookups finish before any cancellation starts.
	 */
	public void processRetry(List<String> failedTrxNos) throws DataAccessException
	{

		PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);

		try {
			utReferenceLookupDao = (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

			Map<String, Object> paramMap1 = new HashMap<String, Object>();
			Map<String, Object> paramMap2 = new HashMap<String, Object>();
			Map<String, Object> paramMap3 = new HashMap<String, Object>();
			Map<String, Object> paramMap4 = new HashMap<String, Object>();

			List<String> failedTrxNo1 = new ArrayList<String>();
			List<String> failedTrxNo2 = new ArrayList<String>();
			List<String> failedTrxNo3 = new ArrayList<String>();
			List<String> failedTrxNo4 = new ArrayList<String>();

			int count = 0;
			for (String trxNo : failedTrxNos)
			{
				// Buckets by index: 0–600 (601 numbers), then 601–1200, 1201–1800 and 1801–2400
				// (600 each). With 2500 numbers, 2401 are bucketed here and the last 99 (indices
				// 2401–2499) go to the recursive call below.
				if (count <= 600)
				{
					failedTrxNo1.add(trxNo);
				}
				else if ((count > 600) && (count <= 1200))
				{
					failedTrxNo2.add(trxNo);
				}
				else if ((count > 1200) && (count <= 1800))
				{
					failedTrxNo3.add(trxNo);
				}
				else if ((count > 1800) && (count <= 2400))
				{
					failedTrxNo4.add(trxNo);
				}
				count++;
			}

			List<String> trxToBeCancelled1 = new ArrayList<String>();
			List<String> trxToBeCancelled2 = new ArrayList<String>();
			List<String> trxToBeCancelled3 = new ArrayList<String>();
			List<String> trxToBeCancelled4 = new ArrayList<String>();
			// These three process statuses go with every bucket to getTransactionNoForRetry.
			List<String> processStatus = new ArrayList<String>();
			processStatus.add(ProcessStatus.END_FLOW.getCode());
			processStatus.add(ProcessStatus.PRE_BATCH_ORDER.getCode());
			processStatus.add(ProcessStatus.PRE_ALLOCATION.getCode());

			if (failedTrxNo1.size() > 0)
			{
				paramMap1.put("failedTrxNos", failedTrxNo1);
				paramMap1.put("processStatus", processStatus);
				trxToBeCancelled1 = mapper.getTransactionNoForRetry(paramMap1);
			}
			if (failedTrxNo2.size() > 0)
			{
				paramMap2.put("failedTrxNos", failedTrxNo2);
				paramMap2.put("processStatus", processStatus);
				trxToBeCancelled2 = mapper.getTransactionNoForRetry(paramMap2);
			}
			if (failedTrxNo3.size() > 0)
			{
				paramMap3.put("failedTrxNos", failedTrxNo3);
				paramMap3.put("processStatus", processStatus);
				trxToBeCancelled3 = mapper.getTransactionNoForRetry(paramMap3);
			}
			if (failedTrxNo4.size() > 0)
			{
				paramMap4.put("failedTrxNos", failedTrxNo4);
				paramMap4.put("processStatus", processStatus);
				trxToBeCancelled4 = mapper.getTransactionNoForRetry(paramMap4);
			}

			if (trxToBeCancelled1.size() > 0)
			{
				// Each call cancels one bucket and then runs the RSP retry or failed-counter
				// handling for the RSP transactions among those numbers.
				updateCancelTransactionForSplitTrxNo(trxToBeCancelled1);
			}

			if (trxToBeCancelled2.size() > 0)
			{
				updateCancelTransactionForSplitTrxNo(trxToBeCancelled2);
			}

			if (trxToBeCancelled3.size() > 0)
			{
				updateCancelTransactionForSplitTrxNo(trxToBeCancelled3);
			}

			if (trxToBeCancelled4.size() > 0)
			{
				updateCancelTransactionForSplitTrxNo(trxToBeCancelled4);
			}

			// Numbers beyond index 2400 are handled by the same steps on the remaining sublist.
			if (failedTrxNos.size() > 2401)
			{
				// Each level handles 2401 numbers, so 5000 numbers recurse twice: once for 2599
				// numbers, then once for the final 198.
				processRetry(failedTrxNos.subList(2401, failedTrxNos.size()));
			}
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
	}

	/**
	 * True when the mapper counts at least one record for the posted file name with the UPDATED
	 * flow-status code.
	 */
	public boolean updatedBefore(String postedFileName) throws DataAccessException
	{
		long result = 0;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			result = mapper.updatedBefore(new Object[] { postedFileName, TransactionFlowStatus.UPDATED.getCode() });

			return (result > 0) ? true : false;
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
	}

	/**
	 * The settlement date and the list of product ids go into the map under "settlementDate" and
	 * "productId".
	 */
	public List<Transaction> listTransactionWillBeReleased(Date settlementDate, List<UUID> productId) throws DataAccessException
	{
		List<Transaction> listTransactions = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("settlementDate", settlementDate);
			paramMap.put("productId", productId);
			listTransactions = mapper.listTransactionWillBeReleased(paramMap);

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		return listTransactions;
	}

	/**
	 * Finds the process by file name on the date-only value of today, then attaches its
	 * settlements from a second query in the same session. If no process is found, null is
	 * returned and the settlement query is skipped.
	 */
	public SettlementProcess getSettlementProcessByFileName(String fileName, Date today) throws DataAccessException
	{
		SettlementProcess settlementProcess = null;

		try {
			SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
			settlementProcess = settlementProcessMapper.selectSettlementProcessByFileName(new Object[] { fileName, DateUtil.getDateOnly(today) });

			if (settlementProcess != null)
			{
				draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);
				List<Settlement> settlements = settlementMapper.selectSettlementBySettlementId(new Object[] { settlementProcess.getSettlementId() });
				settlementProcess.setSettlements(settlements);
			}
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		return settlementProcess;
	}

	/**
	 * Finds the settlement process that one transaction settlement id belongs to.
	 */
	public SettlementProcess getSettlementProcessByTrxSettleId(UUID trxSettlementId) throws DataAccessException
	{
		SettlementProcess result = null;

		try {
			SettlementProcessMapper mapper = getSession().getMapper(SettlementProcessMapper.class);
			result = mapper.selectSettlementProcessByTrxSettlementId(new Object[] { trxSettlementId });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		return result;
	}

	/**
	 * Bulk form of the posting update. It sends the transaction ids in chunks of at most 1000 to
	 * two list updates, one for transactions (SETTLED with PRE_UPDATE_STATUS) and one for their
	 * settlements (Posted). The process is marked POSTED only if both updates changed rows.
	 * Negative-retry RSP transactions go to updateRetryCount after the session closes. Returns the
	 * process update count or 0.
	 */
	public long updatedTransactionPostingFilePostDanamon(List<UUID> trxIds, List<Transaction> transactions, SettlementProcess settlementProcess) throws DataAccessException
	{
		long result = 0L;
		long result2 = 0L;
		long result3 = 0L;
		List<Transaction> listRSP = new ArrayList<Transaction>();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		List<List<UUID>> listTrxIds = new ArrayList<List<UUID>>();

		// trxIds must be non-null; its size is read before the try, so a null list throws
		// NullPointerException rather than DataAccessException.
		int listSize = trxIds.size();
		int count = 0;

		try {
			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

			for (Transaction transaction : transactions)
			{
				if (transaction.getTrxType().equals(TrxType.RSP.getCode()) && ((transaction.getRetryCount() != null) && (transaction.getRetryCount() < 0)))
				{
					listRSP.add(transaction);
				}
			}

			// split into chunks of at most 1000 transaction ids
			do
			{
				// Same chunking as updateRetryCount: 2500 ids become chunks of 1000, 1000 and 500.
				if (count < listSize - 1000)
				{
					listTrxIds.add(trxIds.subList(count, count + 1000));
				}
				else
				{
					listTrxIds.add(trxIds.subList(count, listSize));
				}
				count = count + 1000;
			}
			while (count < listSize);

			// One map carries the chunks and all three status codes, and both list updates read
			// from it.
			paramMap.put("trxIds", listTrxIds);
			paramMap.put("trxFlowStatus", TransactionFlowStatus.SETTLED.getCode());
			paramMap.put("processStatus", ProcessStatus.PRE_UPDATE_STATUS.getCode());
			paramMap.put("stlStatus", SettlementStatus.Posted.getCode());

			result = transactionMapper.updateTransactionByListTrxId(paramMap);
			result2 = settlementMapper.updateSettlementByListTrxId(paramMap);

			if ((result > 0L) && (result2 > 0L))
			{
				settlementProcess.setStatus(TransactionFlowStatus.POSTED.getCode());
				result3 = settlementProcessMapper.updateSettlementProcess(settlementProcess);
			}

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		if (listRSP.size() > 0)
		{
			updateRetryCount(listRSP);
		}

		return result3 > 0 ? result3 : 0;
	}

	/**
	 * The caller supplies the trx, flow and process statuses; both dates are reduced to date-only
	 * values by DateUtil.getDateOnly before they are sent.
	 */
	public List<String> listCurrencyPostingFee(List<Short> trxTypes, String trxStatus, String trxFlowStatus, String processStatus, Date dateFrom, Date dateTo) throws DataAccessException
	{
		List<String> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxTypes", trxTypes);

			list = mapper.listCurrencyPostingFee(new Object[] { paramMap, trxStatus, trxFlowStatus, processStatus, DateUtil.getDateOnly(dateFrom), DateUtil.getDateOnly(dateTo) });

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return list;
	}

	/**
	 * Same arguments and date truncation as listCurrencyPostingFee, with the currency appended as
	 * the seventh element.
	 */
	public List<TransactionPostingFile> listTransactionPostingFileFeeSub(List<Short> trxTypes, String trxStatus, String trxFlowStatus, String processStatus, Date dateFrom, Date dateTo, String currency) throws DataAccessException
	{
		List<TransactionPostingFile> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxTypes", trxTypes);

			list = mapper.listTransactionPostingFileFeeSub(new Object[] { paramMap, trxStatus, trxFlowStatus, processStatus, DateUtil.getDateOnly(dateFrom), DateUtil.getDateOnly(dateTo), currency });

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return list;
	}

	/**
	 * Unlike the two queries above, dateFrom and dateTo are sent without getDateOnly, so any time
	 * of day they carry reaches the mapper.
	 */
	public List<TransactionPostingFile> listTransactionPostingFileFeeSwitch(Date dateFrom, Date dateTo, String currency) throws DataAccessException
	{
		List<TransactionPostingFile> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);

			list = mapper.listTransactionPostingFileFeeSwitch(new Object[] { dateFrom, dateTo, currency });

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return list;
	}

	/**
	 * Returns the mapper's string list for one invManId.
	 */
	public List<String> listCurrencyProductMi(UUID invManId) throws DataAccessException
	{
		List<String> list = null;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);

			list = mapper.listCurrencyProductMi(new Object[] { invManId });

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return list;
	}

	/**
	 * Sends invManId, the currency and both dates unchanged (no date-only truncation) and returns
	 * the mapper's Integer as is.
	 */
	public Integer calculateTrailingFee(UUID invManId, String currency, Date dateFrom, Date dateTo) throws DataAccessException
	{
		Integer result;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);

			result = mapper.calculateTrailingFee(new Object[] { invManId, currency, dateFrom, dateTo });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return result;
	}

	/**
	 * Takes no filter; an empty argument array is passed to the mapper.
	 */
	public List<TransactionPostingFile> listTransactionPostingFileFeeTrailing() throws DataAccessException
	{
		List<TransactionPostingFile> result;

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			result = mapper.listTransactionPostingFileFeeTrailing(new Object[] {});
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return result;
	}
	
	/**
	 * Unlike the other methods here, the failure is wrapped without being logged first, so only
	 * the rethrown exception carries the cause.
	 */
	public List<Posting_fee_header> listPostingFeeFile() throws DataAccessException
	{
		List<Posting_fee_header> result = null;

		try
		{
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			result = mapper.listPostingFeeFile(new Object[] {});
		}
		catch (Exception ex)
		{
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return result;
	}

	/**
	 * Sends the new status and file name; no count is returned, so a caller cannot see how many
	 * headers changed.
	 */
	public void updatePostingFeeHeaderStatus(String newStatus, String filename) throws DataAccessException
	{
		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			mapper.updatePostingFeeHeaderStatus(new Object[] { newStatus, filename });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

	}

	/**
	 * Returns the header the mapper finds for the id, or whatever the mapper returns when none
	 * matches.
	 */
	public Posting_fee_header getPostingFeeHeaderById(UUID headerId) throws DataAccessException
	{
		Posting_fee_header result = null;
		try {			
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			result = mapper.getPostingFeeHeaderById(new Object[] { headerId });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		return result;
	}

	/**
	 * Two-argument overload: uses the mapper's StatusSendById statement, while the three-argument
	 * overload below also sends a reject code to a different statement.
	 */
	public void updatePostingFeeHeaderStatusById(String newStatus, UUID headerId) throws DataAccessException
	{
		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			mapper.updatePostingFeeHeaderStatusSendById(new Object[] { newStatus, headerId });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

	}
	/**
	 * Matches on the file name and on the business date reduced to a date-only value.
	 */
	public Posting_fee_header getPostingFeeHeader(String filename, Date businessDate) throws DataAccessException
	{
		Posting_fee_header result = null;
		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			result = mapper.getPostingFeeHeader(new Object[] { filename, DateUtil.getDateOnly(businessDate) });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		return result;
	}
	/**
	 * Sends status, reject code and header id, in that order, to the mapper's StatusById
	 * statement.
	 */
	public void updatePostingFeeHeaderStatusById(String newStatus, String rejectCode, UUID headerId) throws DataAccessException
	{
		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			mapper.updatePostingFeeHeaderStatusById(new Object[] { newStatus, rejectCode, headerId });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

	}

	/**
	 * Arguments go to the mapper in this order: status, reject code, actual amount, tax status,
	 * header id, reference; changing the order shifts every value into a different parameter.
	 */
	public void updatePostingFeeDetailStatus(String newStatus, String rejectCode, BigDecimal actualAmount, String taxStatus, UUID headerId, String reference) throws DataAccessException
	{

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			mapper.updatePostingFeeDetailStatus(new Object[] { newStatus, rejectCode, actualAmount, taxStatus, headerId, reference });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

	}

	/**
	 * Sends only the new status and the header id, with no reference, to the by-header statement.
	 */
	public void updatePostingFeeDetailStatusByHeaderId(String newStatus, UUID headerId) throws DataAccessException
	{

		try {
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			mapper.updatePostingFeeDetailStatusByHeaderId(new Object[] { newStatus, headerId });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

	}

	/**
	 * method to get the list of Redemption for those Redemption to be included in P1 Retry or P2 Retry
	 * 
	 * @param trxTypes, processStatus, pfPhase, today
	 * @return List<TransactionPostingFile>
	 * @throws DataAccessException 
	 */
	public List<TransactionPostingFile> loadRedemptionsForP1OrP2Retry(List<Short> trxTypes, String processStatus, List<String> pfPhase, Date today) throws DataAccessException 
	{
		List<TransactionPostingFile> list;
		
		try
		{
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxTypes", trxTypes);
			// Both lists travel in the map; the fixed SETTLED and ALLOCATED codes and today follow
			// processStatus in the array.
			paramMap.put("pfPhase", pfPhase);

			list = mapper.loadRedemptionsForP1OrP2Retry(new Object[] { paramMap, processStatus,
					TransactionFlowStatus.SETTLED.getCode(), TransactionStatus.ALLOCATED.getCode(), today });

		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}

		return list;
	}

	/**
	 * Records a redemption posting-file process. It inserts the process, links each settlement and
	 * writes that settlement's status and phase exactly as the caller set them, then writes flow
	 * and process status for each transaction that has both set. traceCode only prefixes the log
	 * lines. A failure is logged with the trace code and rethrown as DataAccessException.
	 */
	public void updateSettlementRedemptionGeneratePostingFile(SettlementProcess settlementProcess,
			List<Transaction> transactions, String traceCode) throws DataAccessException 
	{
		try
		{
			if(log.isDebugEnabled())
			{
				log.debug("[{}][DAO] BEGIN PostingFileDAO.updateSettlementRedemptionGeneratePostingFile", traceCode);
				log.debug("[{}][DAO] settlementProcess: {}", traceCode, settlementProcess);
				log.debug("[{}][DAO] transactions: {}", traceCode, transactions);
			}
			
			SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);
			
			settlementProcessMapper.insertSettlementProcess(settlementProcess);
			UUID settlementId = settlementProcess.getSettlementId();
			
			for (Settlement settlement : settlementProcess.getSettlements())
			{
				settlementProcessMapper.insertBatchSettlement(new Object[] {settlementId, settlement.getTrxSettlementId()});
				// No status is assigned here, unlike the earlier insert methods, so the caller
				// must set settlement status and posting phase beforehand.
				settlementMapper.updateSettlementStatusAndPostingFilePhaseByTrxSettlementId(settlement);
			}

			if(transactions != null && !transactions.isEmpty())
			{
			    for (Transaction transaction : transactions)
			    {
			    	// Transactions with either status null are skipped, and a null or empty list
			    	// skips the loop entirely.
			    	if(null != transaction.getTrxFlowStatus() && null != transaction.getProcessStatus())
			    	{
			    		transactionMapper.updateTrxFlowStatusAndProcessStatusByTrxId(transaction);
			    	}
			    	else
			    	{
			    		if(log.isDebugEnabled())
			    		{
			    			log.debug("[{}][DAO] trx flow status or process status is null. skip status update.", traceCode);
			    		}
			    	}
			    }
			}
			
		}
		catch (Exception ex)
		{
			String errorMessage = new StringBuilder()
					.append("[")
					.append(traceCode)
					.append("][DAO] ")
					.append(ex.getMessage())
					.toString();
			log.error(errorMessage, ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} 
		finally
		{
			closeSession();
			// The debug END line sits in finally, so it is logged even when the method throws.
			if(log.isDebugEnabled())
			{
				log.debug("[{}][DAO] END PostingFileDAO.updateSettlementRedemptionGeneratePostingFile", traceCode);
			}
		}
	}

	/** 
	 * Method to get HoldUnhold data by settlement date
	 * 
	 * @param settlementDate 
	 * @return List<HoldUnhold>
	 * @throws DataAccessException 
	 */
	public List<HoldUnhold> selectHoldUnholdBySettlementDate(Date settlementDate) throws DataAccessException 
	{
		List<HoldUnhold> list = null; 
		
		try 
		{
			HoldUnholdMapper mapper = getSession().getMapper(HoldUnholdMapper.class);
			// The settlement date is passed unchanged, without reduction to a date-only value.
			list = mapper.selectHoldUnholdBySettlementDate(settlementDate);
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} 
		finally 
		{
			closeSession();
		}

		return list;
	}

	/**
	 * Subscription counterpart of the redemption method above, with the same process insert and
	 * settlement linking. Here every transaction is updated with no null-status check, and the
	 * transactions list must be non-null or the call ends in DataAccessException.
	 */
	public void insertUTSettlementPostingFileSubs(SettlementProcess settlementProcess, List<Transaction> transactions, String traceCode) throws DataAccessException
	{
		try
		{
			if(log.isDebugEnabled())
			{
				log.debug("[{}][DAO] BEGIN PostingFileDAO.insertUTSettlementPostingFileSubs()", traceCode);
				log.debug("[{}][DAO] settlementProcess: {}", traceCode, settlementProcess);
				log.debug("[{}][DAO] transactions: {}", traceCode, transactions);
			}
			SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

			settlementProcessMapper.insertSettlementProcess(settlementProcess);
			UUID settlementId = settlementProcess.getSettlementId();
			
			// The settlement list must be non-null; each entry gets a link row and a
			// status-and-phase update as set by the caller.
			for (Iterator<Settlement> settlementsIterator = settlementProcess.getSettlements().iterator(); settlementsIterator.hasNext();) 
			{
				Settlement settlement = settlementsIterator.next();
				UUID trxSettlementId = settlement.getTrxSettlementId();
				settlementProcessMapper.insertBatchSettlement(new Object[] { settlementId, trxSettlementId });
				settlementMapper.updateSettlementStatusAndPostingFilePhaseByTrxSettlementId(settlement);
			}

			for (Iterator<Transaction> transactionsIterator = transactions.iterator(); transactionsIterator.hasNext();) 
			{
				Transaction transaction = transactionsIterator.next();
				transactionMapper.updateTrxFlowStatusAndProcessStatusByTrxId(transaction);
			}

		}
		catch(Exception ex)
		{
			String errorMessage = new StringBuilder()
					.append("[")
					.append(traceCode)
					.append("][DAO] ")
					.append(ex.getMessage()).toString();
			log.error(errorMessage, ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} 
		finally
		{
			closeSession();
			if(log.isDebugEnabled())
			{
				log.debug("[{}][DAO] END PostingFileDAO.insertUTSettlementPostingFileSubs()", traceCode);
			}
		}
	}

	public List<SubscriptionForPostingFile> selectSubscriptionForPostingFileP1RetryAndP2RetryBySettlementDate(
			Date settlementDate) throws DataAccessException 
	{
		List<SubscriptionForPostingFile> list = null; 
		
		try
		{
			SubscriptionForPostingFileMapper mapper = getSession().getMapper(SubscriptionForPostingFileMapper.class);
			// The settlement date is sent unchanged as the only parameter to the subscription
			// mapper's P1/P2 retry statement.
			list = mapper.selectSubscriptionForPostingFileP1RetryAndP2RetryBySettlementDate(settlementDate);
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} 
		finally 
		{
			closeSession();
		}

		return list;
	}

	public List<SubscriptionForPostingFile> selectSubscriptionForPostingFileP1BySettlementDateAndBatchFileName(
			Date settlementDate, String batchFileName) throws DataAccessException 
	{
		List<SubscriptionForPostingFile> list = null; 
		
		try
		{
			SubscriptionForPostingFileMapper mapper = getSession().getMapper(SubscriptionForPostingFileMapper.class);
			// The settlement date and the batch file name go as a two-element array, date first.
			list = mapper.selectSubscriptionForPostingFileP1BySettlementDateAndBatchFileName(new Object[] {settlementDate, batchFileName});
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally 
		{
			closeSession();
		}
		return list;
	}

	public List<SubscriptionForPostingFile> selectRspForPostingFileP1BySettlementDate(Date settlementDate) throws DataAccessException 
	{
		List<SubscriptionForPostingFile> list = null; 
		
		try
		{
			SubscriptionForPostingFileMapper mapper = getSession().getMapper(SubscriptionForPostingFileMapper.class);
			// The settlement date is sent unchanged to the RSP phase-one statement.
			list = mapper.selectRspForPostingFileP1BySettlementDate(settlementDate);
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally 
		{
			closeSession();
		}
		return list;
	}
	
	public List<SubscriptionForPostingFile> selectSubscriptionForPostingFileP2BySettlementDateAndBatchFileName(
			Date settlementDate, String batchFileName) throws DataAccessException 
			{
		List<SubscriptionForPostingFile> list = null;
		
		try 
		{
			SubscriptionForPostingFileMapper mapper = getSession().getMapper(SubscriptionForPostingFileMapper.class);
			// Same two-element layout as the phase-one query, date first, using the phase-two
			// statement.
			list = mapper.selectSubscriptionForPostingFileP2BySettlementDateAndBatchFileName(
					new Object[] {settlementDate, batchFileName});
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally 
		{
			closeSession();
		}
		return list;
			}
	
	public List<TrxStlUnholdToUpdate> loadTrxStlByUnholdRequestFileNameAndSettlementDate(
			String batchFileName, Date settlementDate) throws DataAccessException
	{
		List<TrxStlUnholdToUpdate> list = null;

		try 
		{
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			// The batch file name comes first and the settlement date second in the array.
			list = mapper.loadTrxStlByUnholdRequestFileNameAndSettlementDate(new Object[] { batchFileName, settlementDate });
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		return list;
	}

	/**
	 * Method to update each entry of the trxStlUnholdToUpdateList
	 * @param trxStlUnholdToUpdateList
	 * @throws DataAccessException 
	 */
	public void updateTrxStlUnholdList(List<TrxStlUnholdToUpdate> trxStlUnholdToUpdateList) 
	throws DataAccessException 
	{
		try
		{
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			
			// An empty list skips the mapper. Each entry is updated by its own mapper call within
			// one session, and the first failing entry stops the rest, because the exception
			// escapes forEach.
			if(!trxStlUnholdToUpdateList.isEmpty())
			{
				trxStlUnholdToUpdateList.forEach((t) -> mapper.updateTrxStlUnholdToUpdate(t));					
			}
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally 
		{
			closeSession();
		}
	}

	public void updateSubsP1SuccessfulResponse(List<Map<String, Object>> dataForTrxAndStlUpdate) 
	throws DataAccessException 
	{
		try
		{
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			
			// Each map is the parameter object for one update, so its keys must match what the
			// mapper statement reads. An empty list does nothing, and a null list throws inside
			// the try.
			if(!dataForTrxAndStlUpdate.isEmpty())
			{
				dataForTrxAndStlUpdate.forEach((t) -> mapper.updateSubsP1SuccessfulResponse(t));					
			}
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally 
		{
			closeSession();
		}
	}

	public void updateSubsP1FailedResponse(List<Map<String, Object>> dataForTrxAndStlUpdate) 
	throws DataAccessException 
	{
		try
		{
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			
			// Same per-map loop as the successful-response update, using the failed-response
			// statement.
			if(!dataForTrxAndStlUpdate.isEmpty())
			{
				dataForTrxAndStlUpdate.forEach((t) -> mapper.updateSubsP1FailedResponse(t));					
			}
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally 
		{
			closeSession();
		}
	}

	public void updateSubsP2Response(List<Map<String, Object>> dataForTrxAndStlUpdate) throws DataAccessException 
	{
		try
		{
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			
			if(!dataForTrxAndStlUpdate.isEmpty())
			{
				// Same per-map loop, using the phase-two response statement.
				dataForTrxAndStlUpdate.forEach((t) -> mapper.updateSubsP2Response(t));					
			}
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally 
		{
			closeSession();
		}
		
	}

	public void updateSettlementProcessesStatusToUpdatedByBatchFileNameAndCreatedDate(String batchFileName, Date businessDate) throws DataAccessException 
	{
		try
		{
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			Map<String, Object> parameters = new HashMap<>();
			// The map uses the literal key "BATCH_FILE_NAME" and the business-date key taken from
			// NcbsSubscriptionFields, matching the names the mapper statement reads.
			parameters.put("BATCH_FILE_NAME", batchFileName);
			parameters.put(NcbsSubscriptionFields.BUSINESS_DATE.getStringValue(), businessDate);
			mapper.updateSettlementProcessesStatusToUpdatedByBatchFileNameAndCreatedDate(parameters);
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally 
		{
			closeSession();
		}
	}
	
	/**
	 * Cancels the given transaction numbers. Then, for the RSP transactions among them, it either
	 * creates a retry transaction and settlement on the next business day or, once retries are
	 * used up, raises the plan's failed counter and may terminate the plan. It reads the
	 * transactionDAO, utReferenceLookupDao and referenceLookupDao fields, so an earlier method
	 * must have assigned them. It has no try or finally of its own; the closing updateRetryCount
	 * calls close the session.
	 */
	public void updateCancelTransactionForSplitTrxNo(List<String> trxNo) throws DataAccessException, DraritorException {
		PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
		RSPDAO rspdao = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
		draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("failedTrxNos", trxNo);
		// Cancellation runs first for all numbers, before any RSP retry is considered.
		mapper.updateCancelTransaction(map);

		// retry failed RSP transactions
		List<Transaction> listTrx = transactionDAO.getRspTransactionsByTrxNo(trxNo);
		List<Transaction> listTrxOld = new ArrayList<Transaction>();
		List<Transaction> listTrxRetry = new ArrayList<Transaction>();

		for (Transaction trx : listTrx)
		{
			Product product = utReferenceLookupDao.getProductById(trx.getProductId());

			log.debug("product rsp max retry : " + product.getMaxRetry());
			log.debug("status retry: " + ((product.getRetryFlag() == BooleanStatus.Yes.getCode()) && (trx.getRetryCount() <= Integer.parseInt(product.getMaxRetry().toString()))));

			// Only products whose retry flag is Yes are handled; other RSP transactions stay
			// cancelled, with no retry and no counter change.
			if ((product.getRetryFlag() == BooleanStatus.Yes.getCode()))
			{
				// A retry is created while retryCount is below maxRetry minus one. With maxRetry
				// 3, counts 0 and 1 retry, and count 2 goes to the failed-counter branch.
				if (trx.getRetryCount() < (Integer.parseInt(product.getMaxRetry().toString()) - 1))
				{
					// The clone keeps the old transaction number for updateRetryCount, since the
					// original object is rewritten below into the retry transaction.
					listTrxOld.add((Transaction) Cloner.clone(trx));
					Settlement oldSettlement = utReferenceLookupDao.getSettlementByUTTrxNo(trx.getTrxNo());

					// cari business day selanjutnya
					Date nextBusinessDay = DateUtil.getDateOnly(businessUtil.getNextBusinessDay(new Date()));
					UUID stlAccountId = oldSettlement.getStlAccountId();

					// The same object becomes the new transaction: a new id, new order and trx
					// numbers from UTTransactionNoGenerator, the next business day for trade and
					// price dates, and statuses reset so it waits for file generation again.
					trx.setTrxId(UUID.randomUUID());
					trx.setTrxDate(nextBusinessDay);
					trx.setPriceDate(nextBusinessDay);
					trx.setOrderNo(refNoGen.generateOrderNo(TrxType.RSP.getCode()));
					trx.setTrxNo(refNoGen.generateTrxNo(TrxType.RSP.getCode()));
					trx.setTrxStatus(TransactionStatus.APPROVED.getCode());
					trx.setTrxFlowStatus(TransactionFlowStatus.SUBSCRIBED.getCode());
					trx.setProcessStatus(ProcessStatus.PRE_FILE_GENERATION.getCode());
					trx.setCreatedDate(new Date());
					trx.setLastApprovedDate(new Date());

					log.debug(trx.getTrxNo() + " - trx retry count: " + trx.getRetryCount());
					listTrxRetry.add(trx);

					mapper.insertRetryTransaction(new Object[] { trx });

					// A new Submitted settlement for the retry takes the old settlement's account
					// and fund source and the transaction's amount. It is dated the next business
					// day and linked to the new trxId.
					Settlement settlement = new Settlement();

					settlement.setTrxSettlementId(UUID.randomUUID());
					settlement.setModuleId(TransactionId.UT.toString());
					settlement.setSettlementMethod(SettlementMethod.SettlementAccount.getCode());
					settlement.setTrxType(TrxType.RSP.getCode());
					settlement.setSettlementAmount(trx.getSettlementAmount());
					settlement.setSettlementDate(nextBusinessDay);
					settlement.setStlAccountId(stlAccountId);
					settlement.setFundSource(oldSettlement.getFundSource());
					settlement.setSettlementStatus(SettlementStatus.Submitted.getCode());
					settlement.setCreatedBy(trx.getCreatedBy());
					settlement.setCreatedDate(new Date());

					settlementMapper.insertSettlement(new Object[] { settlement, trx.getTrxId() });
				}
				else
				{
					// max retry reached: increase failed counter, terminate RSP when auto terminate limit is reached
					RSP rsp = rspdao.getRSPById(trx.getRspId());
					// With the auto-terminate parameter at 3 and a current counter of 2, failed
					// becomes 3, the plan is set inactive and deleted, and the counter 3 is still
					// saved afterwards.
					int failed = rsp.getFailedCounter() + 1;

					SysParam autoTerminate = referenceLookupDao.getSysParamById(SysParamId.RSP_AUTO_TERMINATE);
					if (failed >= Integer.parseInt(autoTerminate.getParamValue()))
					{
						rsp.setActiveStatus((short) 0);
						rspdao.deleteRsp(rsp);
					}

					rsp.setFailedCounter(failed);
					rspdao.updateFailedSetupRSP(rsp);

					// The unchanged transaction is added so its retry count is updated with the
					// others.
					listTrxOld.add(trx);
				}
			}
		}

		if (listTrxOld.size() > 0)
		{
			// Two separate updateRetryCount calls, one for the old numbers and one for the new
			// retry numbers; each call closes the session when it finishes.
			updateRetryCount(listTrxOld);
		}
		if (listTrxRetry.size() > 0)
		{
			updateRetryCount(listTrxRetry);
		}
	}

	/**
	 * Redemption counterpart of processRetry: the same four buckets, the same process statuses and
	 * the same recursion past index 2400. Each bucket to cancel goes to updateCancelTransaction,
	 * with no RSP retry or failed-counter handling.
	 */
	public void updateForRedemptionFailedResponse(List<String> failedTrxNos, String traceCode) throws DataAccessException
	{
		PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);

		try {
			utReferenceLookupDao = (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

			Map<String, Object> paramMap1 = new HashMap<String, Object>();
			Map<String, Object> paramMap2 = new HashMap<String, Object>();
			Map<String, Object> paramMap3 = new HashMap<String, Object>();
			Map<String, Object> paramMap4 = new HashMap<String, Object>();

			List<String> failedTrxNo1 = new ArrayList<String>();
			List<String> failedTrxNo2 = new ArrayList<String>();
			List<String> failedTrxNo3 = new ArrayList<String>();
			List<String> failedTrxNo4 = new ArrayList<String>();

			int count = 0;
			for (String trxNo : failedTrxNos)
			{
				// Bucket bounds match processRetry; the lower-bound checks are left out because
				// earlier branches have already taken the smaller counts.
				if (count <= 600)
				{
					failedTrxNo1.add(trxNo);
				}
				else if (count <= 1200)
				{
					failedTrxNo2.add(trxNo);
				}
				else if (count <= 1800)
				{
					failedTrxNo3.add(trxNo);
				}
				else if (count <= 2400)
				{
					failedTrxNo4.add(trxNo);
				}
				count++;
			}
			List<String> trxToBeCancelled1 = new ArrayList<String>();
			List<String> trxToBeCancelled2 = new ArrayList<String>();
			List<String> trxToBeCancelled3 = new ArrayList<String>();
			List<String> trxToBeCancelled4 = new ArrayList<String>();
			List<String> processStatus = new ArrayList<String>();
			processStatus.add(ProcessStatus.END_FLOW.getCode());
			processStatus.add(ProcessStatus.PRE_BATCH_ORDER.getCode());
			processStatus.add(ProcessStatus.PRE_ALLOCATION.getCode());

			if (!failedTrxNo1.isEmpty())
			{
				paramMap1.put("failedTrxNos", failedTrxNo1);
				paramMap1.put("processStatus", processStatus);
				trxToBeCancelled1 = mapper.getTransactionNoForRetry(paramMap1);
			}
			if (!failedTrxNo2.isEmpty())
			{
				paramMap2.put("failedTrxNos", failedTrxNo2);
				paramMap2.put("processStatus", processStatus);
				trxToBeCancelled2 = mapper.getTransactionNoForRetry(paramMap2);
			}
			if (!failedTrxNo3.isEmpty())
			{
				paramMap3.put("failedTrxNos", failedTrxNo3);
				paramMap3.put("processStatus", processStatus);
				trxToBeCancelled3 = mapper.getTransactionNoForRetry(paramMap3);
			}
			if (!failedTrxNo4.isEmpty())
			{
				paramMap4.put("failedTrxNos", failedTrxNo4);
				paramMap4.put("processStatus", processStatus);
				trxToBeCancelled4 = mapper.getTransactionNoForRetry(paramMap4);
			}

			if (!trxToBeCancelled1.isEmpty())
			{
				// Each call runs in its own session and closes it; the trace code is passed
				// through for the log prefixes.
				updateCancelTransaction(trxToBeCancelled1, traceCode);
			}
			if (!trxToBeCancelled2.isEmpty())
			{
				updateCancelTransaction(trxToBeCancelled2, traceCode);
			}
			if (!trxToBeCancelled3.isEmpty())
			{
				updateCancelTransaction(trxToBeCancelled3, traceCode);
			}
			if (!trxToBeCancelled4.isEmpty())
			{
				updateCancelTransaction(trxToBeCancelled4, traceCode);
			}

			// Numbers beyond index 2400 are handled by the same steps on the remaining sublist.
			if (failedTrxNos.size() > 2401)
			{
				updateForRedemptionFailedResponse(failedTrxNos.subList(2401, failedTrxNos.size()), traceCode);
			}
		}
		catch (Exception ex)
		{
			String errorMessage = new StringBuilder()
					.append("[")
					.append(traceCode)
					.append("][DAO] ")
					.append(ex.getMessage()).toString();
			log.error(errorMessage, ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
	}

	/**
	 * Sends the numbers under the key "failedTrxNos", the same key
	 * updateCancelTransactionForSplitTrxNo uses, to the mapper's cancel statement, with no RSP
	 * follow-up.
	 */
	public void updateCancelTransaction(List<String> trxNos, String traceCode) throws DataAccessException 
	{
		try
		{
			PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("failedTrxNos", trxNos);
			mapper.updateCancelTransaction(map);
		}
		catch (Exception ex)
		{
			String errorMessage = new StringBuilder()
					.append("[")
					.append(traceCode)
					.append("][DAO] ")
					.append(ex.getMessage()).toString();
			log.error(errorMessage, ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
	}
}
