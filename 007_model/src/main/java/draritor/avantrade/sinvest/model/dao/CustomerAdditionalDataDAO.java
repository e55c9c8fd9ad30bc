/*
 * Gives the customer module its database access for additional customer data, beneficiaries,
 * scores and risk-profile answers. Most public methods fetch a MyBatis mapper from the session
 * inherited from CommonDAO, run one or more mapped statements, and call closeSession in a finally
 * block. Any exception raised inside the try is logged and rethrown as a DataAccessException
 * carrying the ERROR_DATABASE_ACCESS return code, so callers handle a single checked failure type.
 * Filters, ids and dates are packed into Object arrays whose element order must match what each
 * mapper statement expects.
 */
package draritor.avantrade.sinvest.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.AddressMapper;
import draritor.avantrade.foundation.model.dao.AnswerMapper;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.ContactMapper;
import draritor.avantrade.foundation.model.dao.CustomerDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.DocumentMapper;
import draritor.avantrade.foundation.model.dao.ScoreMapper;
import draritor.avantrade.foundation.model.domain.Answer;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.sinvest.model.domain.CustomerAdditionalData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomerAdditionalDataDAO extends CommonDAO {

	private static final Logger logger = LoggerFactory
			.getLogger(CustomerDAO.class);

	/**
	 * Inserts the record through insertCustomer and returns the affected-row count reported by the
	 * mapper.
	 */
	public int addCustomer(CustomerAdditionalData customer)
			throws DataAccessException {
		int result = 0;
		try {
			CustomerAdditionalDataMapper customerMapper = getSession().getMapper(
					CustomerAdditionalDataMapper.class);
			result = customerMapper.insertCustomer(customer);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Writes the record through the mapper's updateCustomer and returns its row count. The id is
	 * logged before the try block, so a null customer throws a NullPointerException that is not
	 * wrapped in DataAccessException.
	 */
	public int updateCustomer(CustomerAdditionalData customer)
			throws DataAccessException {
		int result = 0;

		logger.debug("customer - id : " + customer.getCustomerId());

		try {
			CustomerAdditionalDataMapper customerMapper = getSession().getMapper(
					CustomerAdditionalDataMapper.class);
			AddressMapper addressMapper = getSession().getMapper(
					AddressMapper.class);
			ContactMapper contactMapper = getSession().getMapper(
					ContactMapper.class);
			DocumentMapper documentMapper = getSession().getMapper(
					DocumentMapper.class);
			result += customerMapper.updateCustomer(customer);
			closeSession();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		logger.debug("[updateCustomer] customerId:" + customer.getCustomerId());

		return result;
	}

	/**
	 * Deletes the customer row, then its addresses, then its contacts, using one mapper from the
	 * same session, and returns the sum of the three row counts. For example, one customer row,
	 * two addresses and one contact give 4. If an earlier delete throws, the later ones do not
	 * run.
	 */
	public int deleteCustomer(CustomerAdditionalData customer)
			throws DataAccessException {
		int result = 0;
		try {
			CustomerAdditionalDataMapper mapper = getSession().getMapper(
					CustomerAdditionalDataMapper.class);

			result = mapper.deleteCustomer(customer);
			// also remove the customer's addresses and contacts
			result += mapper.deleteCustomerAddress(customer); 
			result += mapper.deleteCustomerContact(customer); 
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		logger.debug("[deleteCustomer] customerId:" + customer.getCustomerId());
		return result;
	}

	/**
	 * Loads one customer by wrapping the UUID in a one-element array for selectCustomerOnly. The
	 * result is null when the statement returns no row.
	 */
	public CustomerAdditionalData getCustomer(UUID customerId)
			throws DataAccessException {
		CustomerAdditionalData customer = null;
		try {
			CustomerAdditionalDataMapper mapper = getSession().getMapper(
					CustomerAdditionalDataMapper.class);
			customer = mapper.selectCustomerOnly(new Object[] { customerId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		logger.debug("[getCustomer] customerId:" + customerId);
		return customer;
	}

	/**
	 * Returns one page of customers filtered by CIF, name and type, with both text filters passed
	 * through StringUtil.wrappedByWildCard first. RowBounds makes MyBatis skip offset rows and
	 * return at most limit, so offset 20 with limit 10 yields the 21st through 30th matches.
	 */
	public List<CustomerAdditionalData> listCustomer(String CIF, String customerName,
			short customerType, int offset, int limit) throws DataAccessException {
		List<CustomerAdditionalData> customerList = null;
		try {
			CustomerAdditionalDataMapper mapper = getSession().getMapper(
					CustomerAdditionalDataMapper.class);
			customerList = mapper.selectCustomers(
					new Object[] { StringUtil.wrappedByWildCard(CIF), StringUtil.wrappedByWildCard(customerName), customerType },
					new RowBounds(offset, limit));
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		logger.debug("[listCustomer] CIF:" + CIF + " customerName:" + customerName
				+ " offset:" + offset + " limit:" + limit);
		return customerList;
	}

	/**
	 * Builds the same three filter values as listCustomer, so the total matches the set that
	 * listCustomer pages through. The mapper's primitive long is boxed into result and unboxed
	 * again on return.
	 */
	public long countCustomer(String CIF, String customerName, short customerType) throws DataAccessException {
		Long result = null;
		try {
			CustomerAdditionalDataMapper mapper = getSession().getMapper(
					CustomerAdditionalDataMapper.class);
			result = mapper.countCustomer(new Object[] { StringUtil.wrappedByWildCard(CIF),
					StringUtil.wrappedByWildCard(customerName), customerType });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		logger.debug("[countCustomer] CIF:" + CIF + " customerName:" + customerName + " result:"
				+ result);
		return result;
	}

	/**
	 * Reads the stored version date for one customer and hands the Date back unchanged, including
	 * null when no row matches.
	 */
	public Date getCustomerVersionDate(UUID customerId)
			throws DataAccessException {
		Date result = null;
		try {
			CustomerAdditionalDataMapper mapper = getSession().getMapper(
					CustomerAdditionalDataMapper.class);
			result = mapper.getCustomerVersionDate(new Object[] { customerId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		logger.debug("[getCustomerVersionDate] customerId:" + customerId
				+ " result:" + result);
		return result;
	}

	/**
	 * Checks settlement accounts first and investment accounts only when that count is zero,
	 * returning the first non-zero count rather than a total. Settlement 3 returns 3 without the
	 * second query; settlement 0 and investment 2 returns 2; both zero returns 0. Early returns
	 * skip the debug log, but the finally block still closes the session.
	 */
	public long countCustomerRefIntegrity(UUID customerId)
			throws DataAccessException {
		long result = 0;
		try {
			CustomerAdditionalDataMapper mapper = getSession().getMapper(
					CustomerAdditionalDataMapper.class);
			// settlementaccount
			result = mapper.countCustomerIntegrityInSettlementAccount(new Object[] { customerId });
			if (result > 0) {
				return result;
			}
			// investmentaccount
			result = mapper.countCustomerIntegrityInInvestmentAccount(new Object[] { customerId });
			if (result > 0) {
				return result;
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		logger.debug("[countCustomerRefIntegrity] customerId:" + customerId
				+ " result:" + result);
		return result;
	}

	/**
	 * Looks up a score through the foundation ScoreMapper, logging a fixed message rather than the
	 * exception text on failure.
	 */
	public Score getScoreById(UUID scoreId) throws DataAccessException {
		Score score = null;
		try {
			ScoreMapper mapper = getSession().getMapper(ScoreMapper.class);
			score = mapper.selectScoreById(new Object[]{scoreId});
		}catch(Exception e){
			logger.error("error getScoreById",e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}finally {
			closeSession();
		}
		
		return score;
	}
	
	/**
	 * Counts customers by bank CIF after StringUtil.wrappedByWildCard, the same wrapping
	 * listCustomer applies to its text filters.
	 */
	public long countCustomerByCifBank(String cifBank) throws DataAccessException {
		logger.debug("countCustomerByCifBank : " + cifBank);
		Long result = null;
		try {
			CustomerAdditionalDataMapper mapper = getSession().getMapper(
					CustomerAdditionalDataMapper.class);
			result = mapper.countCustomerByCifBank(new Object[] { StringUtil.wrappedByWildCard(cifBank) });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Fetches the Answer stored under the given profile id through AnswerMapper.selectAnswerByID
	 * and returns it to callers as the risk profile.
	 */
	public Answer getRiskProfile(UUID customerprofileId)
			throws DataAccessException {
		Answer answer = null;
		try {
			AnswerMapper mapper = getSession().getMapper(AnswerMapper.class);
			answer = mapper.selectAnswerByID(new Object[] { customerprofileId });
		} catch (Exception e) {
			logger.error("error ", e);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return answer;
	}

	public long countCustomerIntegrity(CustomerAdditionalData customer) throws DataAccessException {
		return 0;
	}

	public long countSalesByCodeNameLevel(String salesCode, String salesName, UUID salesLevel) throws DataAccessException {
		return 0;
	}

	public CustomerAdditionalData getCustomerByCIF(String cif) throws DataAccessException {
		return null;
	}
	
	/**
	 * Runs the same query with the same error handling as getCustomer, without the debug log line.
	 */
	public CustomerAdditionalData selectCustomerOnly(UUID customerId) throws DataAccessException {
		CustomerAdditionalData result = null;
		try {
			CustomerAdditionalDataMapper mapper = getSession().getMapper(
					CustomerAdditionalDataMapper.class);
			result = mapper.selectCustomerOnly(new Object[] { customerId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	
	/**
	 * Loads rows as maps for one customer type and investment manager within a date range. The
	 * mapper receives the array in the order customerType, begin, end, isCheckCustWithNoBal,
	 * invManagerId. A null begin or end makes format throw inside the try, so the caller sees a
	 * DataAccessException.
	 */
	public List<Map<String, Object>> loadCustomerList(final short customerType, UUID invManagerId, Date begin, Date end, boolean isCheckCustWithNoBal) throws DataAccessException {
		List<Map<String, Object>> result = null;
		try {
			CustomerAdditionalDataMapper mapper = getSession().getMapper(CustomerAdditionalDataMapper.class);
			// Creates a new SimpleDateFormat on each call because that class holds mutable parsing
			// state and must not be shared between threads; the pattern renders day and month as
			// two digits each.
			SimpleDateFormat ariaDateFormat = new SimpleDateFormat("dd/MM/yyyy");
			result = mapper.loadCustomerList(new Object[] { customerType, ariaDateFormat.format(begin), ariaDateFormat.format(end), isCheckCustWithNoBal, invManagerId });
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		logger.debug("loadCustomerListPersonal End");
		return result;
	}
	/**
	 * Personal variant of loadCustomerList, with the same date formatting and error handling,
	 * passing only begin, end and isCheckCustWithNoBal in that order.
	 */
	public List<Map<String, Object>> loadCustomerPersonalList(Date begin, Date end, boolean isCheckCustWithNoBal) throws DataAccessException {
		List<Map<String, Object>> result = null;
		try {
			CustomerAdditionalDataMapper mapper = getSession().getMapper(CustomerAdditionalDataMapper.class);
			SimpleDateFormat ariaDateFormat = new SimpleDateFormat("dd/MM/yyyy");
			result = mapper.loadCustomerPersonalList(new Object[] { ariaDateFormat.format(begin), ariaDateFormat.format(end), isCheckCustWithNoBal });
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		logger.debug("loadCustomerPersonalList End");
		return result;
	}
	
	/**
	 * Corporate counterpart of loadCustomerPersonalList, built from the same three-value array.
	 */
	public List<Map<String, Object>> loadCustomerCorporateList(Date begin, Date end, boolean isCheckCustWithNoBal) throws DataAccessException {
		List<Map<String, Object>> result = null;
		try {
			CustomerAdditionalDataMapper mapper = getSession().getMapper(CustomerAdditionalDataMapper.class);
			SimpleDateFormat ariaDateFormat = new SimpleDateFormat("dd/MM/yyyy");
			result = mapper.loadCustomerCorporateList(new Object[] { ariaDateFormat.format(begin), ariaDateFormat.format(end), isCheckCustWithNoBal });
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		logger.debug("loadCustomeCorporaterList End");
		return result;
	}
	
	/**
	 * Returns true only when the mapper yields a non-empty string for the CIF; null and the empty
	 * string both give false. The return inside try still runs the finally block, so closeSession
	 * is called on every path.
	 */
	public boolean validateTaxAccount(String CIF) throws DataAccessException {
		try {
			CustomerAdditionalDataMapper mapper = getSession().getMapper(CustomerAdditionalDataMapper.class);
			String result = mapper.validateTaxAccount(new Object[] { CIF });
			return (result == null || result.length() == 0 ? false : true);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	/**
	 * Inserts one beneficiary, passing the beneficiary at index 0 and customerId at index 1, and
	 * returns the affected-row count.
	 */
	public int addCustomerBeneficiary(CustomerBeneficiary customerBeneficiary,UUID customerId) throws DataAccessException {
		int result = 0;
		try {
			CustomerAdditionalDataMapper customerMapper = getSession().getMapper(CustomerAdditionalDataMapper.class);
			
			result = customerMapper.insertCustomerBeneficiary(new Object[]{customerBeneficiary, customerId});
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	/**
	 * Returns the beneficiaries linked to the customer id exactly as the mapper returns them.
	 */
	public List<CustomerBeneficiary> listCustomerBeneficiariesByCustomerId(UUID customerId) throws DataAccessException{
		List<CustomerBeneficiary> customerBeneficiaries = null;
		try {
			CustomerAdditionalDataMapper mapper = getSession().getMapper(CustomerAdditionalDataMapper.class);
			customerBeneficiaries =  mapper.selectCustomerBeneficiariesByCustomerId(new Object[] { customerId });
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return customerBeneficiaries;
	}
	
	/**
	 * Treats any record returned by selectCustomerCIFOnly as proof the CIF exists; a null result
	 * gives false.
	 */
	public boolean isCIFExist(String cif) throws DataAccessException{
		boolean result = false;
		try {
			CustomerAdditionalDataMapper mapper = getSession().getMapper(CustomerAdditionalDataMapper.class);
			result = (mapper.selectCustomerCIFOnly(new Object[] { cif }) == null ? false : true);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return result;
	}
	
	
	
}
