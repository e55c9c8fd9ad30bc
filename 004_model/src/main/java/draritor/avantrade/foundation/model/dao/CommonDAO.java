/*
 * Provides the shared database calls for the model layer. It keeps pending-record bookkeeping in
 * ReservedCode rows keyed by data id. It offers paged searches for customers, sales, branches and
 * investment accounts, each with a matching count method taking the same filters, and it looks up
 * investment accounts, settlement accounts and the client code sequence. Every query method
 * follows one pattern: fetch a MyBatis mapper from the inherited session, run one statement or a
 * loop of them, log any exception and rethrow it as DataAccessException carrying
 * ERROR_DATABASE_ACCESS, then call closeSession in finally. Mapper parameters travel as positional
 * Object arrays, so element order must match what the mapped statements read.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SettlementAccountExt;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Inherits getSession and closeSession from DAOHelper. Every method here that queries fetches its
 * mapper from getSession and releases it with closeSession in a finally block, so the release runs
 * after both success and failure.
 */
public class CommonDAO extends DAOHelper {
	private static final Logger log = LogManager.getLogger(CommonDAO.class);

	/**
	 * Shared by the pending-record methods. It does not close the session, so whoever calls it
	 * must call closeSession once the mapper is no longer needed.
	 */
	protected ReservedCodeMapper getReservedCodeMapper(){
		return getSession().getMapper(ReservedCodeMapper.class);
	}
	
	/**
	 * Counts ReservedCode rows for the unique code together with the transaction type's code,
	 * passed as a two-element array in that order. A null type fails inside getCode, and the catch
	 * block turns that into DataAccessException.
	 */
	public long countDuplicatePendingRecord(String uniqueCode, TransactionType type) throws DataAccessException{
		try{
			ReservedCodeMapper mapper = getReservedCodeMapper();
			return mapper.selectCountByUniqeCodeAndTransactionType(new Object[] {uniqueCode, type.getCode()});
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	/**
	 * Counts ReservedCode rows by data id alone; no transaction type is passed to this statement.
	 */
	public long countPendingRecord(String dataId) throws DataAccessException{
		try{
			ReservedCodeMapper mapper = getReservedCodeMapper();
			return mapper.selectCountByDataId(dataId);
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	public long countPendingRecord(List<String> listDataId, TransactionType trxType) throws DataAccessException{
		try{
			// Joins the ids into one comma-separated string, so ["A", "B"] reaches the statement
			// as "A,B". A null list makes String.join throw NullPointerException, which is wrapped
			// like any database error.
			String dataIds = String.join(",", listDataId);
			ReservedCodeMapper mapper = getReservedCodeMapper();
			return mapper.selectCountByDataIdsAndTransactionType(dataIds, trxType.getCode());
		} catch(Exception ex){
			log.error("Failed to count pending records : {}", ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	/**
	 * MyBatis returns null from a single-object select when no row matches and throws when more
	 * than one matches. That second case reaches the caller as DataAccessException.
	 */
	public ReservedCode getPendingRecord(String dataId) throws DataAccessException{
		try{
			ReservedCodeMapper mapper = getReservedCodeMapper();
			return mapper.selectReservedCodeByDataId(dataId);
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	/**
	 * Returns the affected-row count that the mapper reports for the insert.
	 */
	public int addPendingRecord(ReservedCode reservedCode) throws DataAccessException{
		try{
			ReservedCodeMapper mapper = getReservedCodeMapper();
			return mapper.insertReservedCode(reservedCode);
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	/**
	 * Inserts the records one at a time through one mapper and sums the affected rows; for
	 * example, three records inserting one row each return 3, and an empty list returns 0. If an
	 * insert throws, the loop stops there and later records are not attempted, while the session
	 * is still closed once in finally.
	 */
	public int addMultiplePendingRecords(List<ReservedCode> listReservedCodes) throws DataAccessException{
		try{
			int result = 0;
			ReservedCodeMapper mapper = getReservedCodeMapper();
			for(ReservedCode reservedCode : listReservedCodes)
			{
				result += mapper.insertReservedCode(reservedCode);
			}
			return result;
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	public int updatePendingRecord(String dataId, String newCode) throws DataAccessException{
		try{
			ReservedCodeMapper mapper = getReservedCodeMapper();
			// The mapper receives the array order, not the parameter order: newCode first, then
			// dataId.
			return mapper.updateReservedCodeByDataId(new Object[] {newCode, dataId});
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	/**
	 * Returns the affected row count, which is 0 when no row had that data id.
	 */
	public int deletePendingRecordById(String dataId) throws DataAccessException{
		try{
			ReservedCodeMapper mapper = getReservedCodeMapper();
			return mapper.deleteReservedCodeByDataId(dataId);
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	/**
	 * Deletes each id in turn and sums the affected rows, so the result can be lower than the list
	 * size when some ids have no row. A duplicate id counts only on its first delete, because the
	 * row is already gone by the second.
	 */
	public int deleteMultiplePendingRecords(List<String> listDataId) throws DataAccessException{
		try{
			int result = 0;
			ReservedCodeMapper mapper = getReservedCodeMapper();
			for(String dataId : listDataId)
			{
				result += mapper.deleteReservedCodeByDataId(dataId);
			}
			return result;
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	/**
	 * Returns one page of customers filtered by CIF, name and investment account number, each
	 * first passed through StringUtil.wrappedByWildCard. RowBounds(offset, limit) skips offset
	 * rows and returns at most limit rows; for example, offset 20 with limit 10 yields rows 21 to
	 * 30.
	 */
	public List<Customer> listCustomers(String CIF, String customerName, String invAccountNo, int offset, int limit) throws DataAccessException{
		List<Customer> customerList = null;
		try{
			CommonMapper mapper = getSession().getMapper(CommonMapper.class);
			customerList = mapper.listCustomers(new Object[] {
					StringUtil.wrappedByWildCard(CIF),
					StringUtil.wrappedByWildCard(customerName),
					StringUtil.wrappedByWildCard(invAccountNo)
			},  new RowBounds(offset, limit));
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		// Reached only when the query succeeded, because the catch block always rethrows.
		log.debug("[listCustomer with account number] CIF:"+CIF+ " customerName:"+customerName+" accountNumber :"+ invAccountNo + " offset:"+ offset + " limit:"+limit);
		return customerList;
	}

	/**
	 * Calls the same mapper statement as the three-filter overload but adds invAccountNoSA as a
	 * fourth array element. The statement therefore gets an array of length four here and of
	 * length three from the other overload.
	 */
	public List<Customer> listCustomers(String CIF, String customerName, String invAccountNo, String invAccountNoSA, int offset, int limit) throws DataAccessException{
		List<Customer> customerList = null;
		try{
			CommonMapper mapper = getSession().getMapper(CommonMapper.class);
			customerList = mapper.listCustomers(new Object[] {
					StringUtil.wrappedByWildCard(CIF),
					StringUtil.wrappedByWildCard(customerName),
					StringUtil.wrappedByWildCard(invAccountNo),
					StringUtil.wrappedByWildCard(invAccountNoSA)
			},  new RowBounds(offset, limit));
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		log.debug("[listCustomer with account number] CIF:"+CIF+ " customerName:"+customerName+" accountNumber :"+ invAccountNo
				+ " accountNumberSellingAgent: " + invAccountNoSA + " offset:"+ offset + " limit:"+limit);
		return customerList;
	}

	/**
	 * Total that pairs with the three-filter listCustomers. Passing the same filters to both keeps
	 * the page and the total consistent.
	 */
	public long countCustomer(String CIF, String customerName, String invAccountNo) throws DataAccessException{
		Long result = null;
		try{
			CommonMapper mapper = getSession().getMapper(CommonMapper.class);
			result = mapper.countCustomer(new Object[] {
					StringUtil.wrappedByWildCard(CIF),
					StringUtil.wrappedByWildCard(customerName),
					StringUtil.wrappedByWildCard(invAccountNo)
			});
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		log.debug("[countCustomer with account number] CIF:"+CIF+ " customerName:"+customerName+" accountNumber :"+ invAccountNo+"result:"+result);
		return result;
	}

	/**
	 * Total that pairs with the four-argument listCustomers, using the same four wrapped filters.
	 */
	public long countCustomer(String CIF, String customerName, String invAccountNo, String invAccountNoSA) throws DataAccessException{
		Long result = null;
		try{
			CommonMapper mapper = getSession().getMapper(CommonMapper.class);
			result = mapper.countCustomer(new Object[] {
					StringUtil.wrappedByWildCard(CIF),
					StringUtil.wrappedByWildCard(customerName),
					StringUtil.wrappedByWildCard(invAccountNo),
					StringUtil.wrappedByWildCard(invAccountNoSA)
			});
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		log.debug("[countCustomer with account number] CIF:"+CIF+ " customerName:"+customerName+" accountNumber :"+ invAccountNo
				+ " accountNumberSA: " + invAccountNoSA + "result:"+result);
		return result;
	}

	/**
	 * Returns every investment account the mapper yields for the customer id, with no RowBounds
	 * paging.
	 */
	public List<InvestmentAccountExt> listInvestmentAccount(UUID customerId) throws DataAccessException {
		List<InvestmentAccountExt> listInvAccount = null;
		try{
			CommonMapper mapper = getSession().getMapper(CommonMapper.class);
			listInvAccount = mapper.listInvestmentAccount(new Object[] {
					customerId
			});
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return listInvAccount;
	}

	public long countInvestmentAccount(String customerId)
	{
		return 0;
	}
	
	/**
	 * Returns the single String the mapped statement produces for the customer id; that statement
	 * decides how the String is laid out.
	 */
	public String getInvAccountNumbers(UUID customerId)
			throws DataAccessException {
		String invAccountNumbers = null;
		try {
			CommonMapper mapper = getSession().getMapper(CommonMapper.class);
			invAccountNumbers = mapper.getInvAccountNumbers(new Object[] { customerId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return invAccountNumbers;
	}

	/**
	 * Works like getInvAccountNumbers but calls getInvAccountNumbersSA with the same one-element
	 * array.
	 */
	public String getInvAccountNumbersSA(UUID customerId) throws DataAccessException {
		String invAccountNumbersSA = null;
		try {
			CommonMapper mapper = getSession().getMapper(CommonMapper.class);
			invAccountNumbersSA = mapper.getInvAccountNumbersSA(new Object[] { customerId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return invAccountNumbersSA;
	}

	/**
	 * Resolves an investment account from a transaction id rather than from a customer id.
	 */
	public InvestmentAccountExt getInvAccountByTrxId(UUID trxId) throws DataAccessException {
		InvestmentAccountExt result = null;
		try {
			CommonMapper mapper = getSession().getMapper(CommonMapper.class);
			result = mapper.getInvAccountByTrxId(new Object[] { trxId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Uses SalesMapper instead of CommonMapper. The code and name filters go through
	 * wrappedByWildCard, and RowBounds pages the result as in listCustomers.
	 */
	public List<Sales> listSalesByCodeName(String salesCode, String salesName, int offset, int limit) throws DataAccessException {
		List<Sales> salesList = null;
		try{
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			salesList = mapper.selectListSalesPopup(new Object[] {
					StringUtil.wrappedByWildCard(salesCode),
					StringUtil.wrappedByWildCard(salesName)
			}, new RowBounds(offset, limit));


		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return salesList;
	}

	/**
	 * Total for listSalesByCodeName, with the filters handled the same way.
	 */
	public long countSalesByCodeName(String salesCode, String salesName) throws DataAccessException {
		Long result = null;
		try {
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			result = mapper.countSalesPopup(new Object[] {
					StringUtil.wrappedByWildCard(salesCode),
					StringUtil.wrappedByWildCard(salesName)
			});
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Searches branches through BranchMapper, paged the same way as the sales search.
	 */
	public List<Branch> listBranchByCodeName(String branchCode, String branchName, int offset, int limit) throws DataAccessException{
		List<Branch> branchList = null;
		try{
			BranchMapper mapper = getSession().getMapper(BranchMapper.class);
			branchList = mapper.selectListBranchPopup(new Object[] {
					StringUtil.wrappedByWildCard(branchCode),
					StringUtil.wrappedByWildCard(branchName)
			}, new RowBounds(offset, limit));
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		// Runs after the finally block has closed the session and only reads the list that was
		// already returned.
		log.debug("[listBranchByCodeName] salesList size: "+branchList.size()+", salesCode: "+branchCode+ ", salesName: "+branchName);
		return branchList;
	}

	/**
	 * Total that pairs with listBranchByCodeName, with the same wrapped filters.
	 */
	public long countBranchByCodeName(String branchCode, String branchName) throws DataAccessException {
		Long result = null;
		try{
			BranchMapper mapper = getSession().getMapper(BranchMapper.class);
			result = mapper.countBranchPopup(new Object[] {
					StringUtil.wrappedByWildCard(branchCode),
					StringUtil.wrappedByWildCard(branchName)
			});
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Passes the customer id and the account id, in that order, to a single-row select.
	 */
	public InvestmentAccountExt getInvestmentAccountExt(UUID customerId , UUID invAccountId) throws DataAccessException{
		InvestmentAccountExt investmentAccountExt = null;
		try{
			CommonMapper mapper = getSession().getMapper(CommonMapper.class);
			investmentAccountExt = mapper.selectInvestmentAccount(new Object[] {customerId , invAccountId});
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return investmentAccountExt;
	}

	/**
	 * Returns a paged investment-account search using the same three filters as listCustomers.
	 * Whenever the mapper call returns, its result replaces the initial empty list.
	 */
	public List<InvestmentAccountExt> listInvestmentAccountBulk(String CIF, String customerName, String invAccountNo, int offset, int limit) throws DataAccessException {
		List<InvestmentAccountExt> result = new ArrayList<>();
		try{
			CommonMapper mapper = getSession().getMapper(CommonMapper.class);
			result = mapper.selectInvestmentAccountBulk(new Object[] {
					StringUtil.wrappedByWildCard(CIF),
					StringUtil.wrappedByWildCard(customerName),
					StringUtil.wrappedByWildCard(invAccountNo)
			}, new RowBounds(offset, limit));
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Total for listInvestmentAccountBulk, computed from identical wrapped filters.
	 */
	public long countInvestmentAccountBulk(String CIF, String customerName, String invAccountNo) throws DataAccessException {
		Long result = null;
		try {
			CommonMapper mapper = getSession().getMapper(CommonMapper.class);
			result = mapper.countInvestmentAccountBulk(new Object[] {
					StringUtil.wrappedByWildCard(CIF),
					StringUtil.wrappedByWildCard(customerName),
					StringUtil.wrappedByWildCard(invAccountNo)
			});
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Returns the list that selectSettlementForRedemption yields for the customer id, investment
	 * account id and product id, passed in that order.
	 */
	public List<SettlementAccountExt> getSettlementAccountExt(UUID customerId , UUID invAccountId, UUID productId) throws DataAccessException {
		List<SettlementAccountExt> resultAccountExts;
		try {
			CommonMapper mapper = getSession().getMapper(CommonMapper.class);
			resultAccountExts = mapper.selectSettlementForRedemption(new Object[] {customerId , invAccountId, productId});
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return resultAccountExts;
	}
	
	/**
	 * Takes the value from CustomerMapper.selectClientCodeSequence. The method returns seq only
	 * after a successful select, because any failure is rethrown as DataAccessException.
	 */
	public long getSequenceClientCode() throws DraritorException
	{
		long seq = 0;
		
		try
		{
			CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
			seq = mapper.selectClientCodeSequence();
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
		
		return seq;
	}
}
