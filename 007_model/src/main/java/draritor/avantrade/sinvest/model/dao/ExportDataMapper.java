/*
 * Declares the query and update operations for the customer, account, transaction,
 * dividend-reinvestment and KYC-queue data behind the export side of this package, with no logic
 * of its own. Most operations take their arguments as a positional Object array, so the meaning of
 * each slot is fixed only by the statement bound to that method, and callers must build the array
 * in that exact order. Results come back as domain objects, lists of them, counts, or untyped
 * rows.
 */
package draritor.avantrade.sinvest.model.dao;

import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.ParameterMapping;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.sinvest.model.domain.KycQueueData;
import draritor.avantrade.sinvest.model.domain.OptionalReinvestDividend;
import draritor.avantrade.sinvest.model.domain.ReinvestedGenerate;
import draritor.avantrade.sinvest.model.domain.SinvestRegistrationData;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;

import java.util.List;
import java.util.Map;

public interface ExportDataMapper {
	/**
	 * Arguments arrive as a positional array; the slot order must match what the bound statement
	 * reads, and a reordered or short array gives wrong or missing parameters rather than a
	 * compile error.
	 */
	List<Customer> selectCustomersByDate(Object[] params);
	
	List<Customer> selectCustomersByDateWithoutSid(Object[] params);
	
	void insertNewQueueData(KycQueueData data);
	
	Integer countGeneratedData(String filename);
	
	Customer selectCustomerById(Object[] params);

	CustomerId selectCustomerIdByCustomerId(Object[] params);

	List<CustomerAddress> selectCustomerAddressesByCustomerId(Object[] params);

	List<CustomerContact> selectCustomerContactsByCustomerId(Object[] params);

	City selectCityByCode(String cityCode);
	
	ParameterMapping getMappingBySourceValue(Object[] params);
	
	List<SettlementAccount> selectSettAccountByCustomerId(Object[] params);
	
	List<InvestmentAccount> selectInvAccountByDate(Object[] params);

	List<SettlementAccount> selectSettAccountByDate(Object[] params);

	List<Transaction> listTransactionByDate(Object[] params);

	Settlement selectSettlementByTrxId(Object[] params);

	SettlementAccount selectSettAccountById(Object[] params);

	Transaction selectTrxBySwitchingId(Object[] params);
	
	
	/**
	 * Each row comes back as a map from column name to value, so callers read fields by key and
	 * cast them themselves; this also applies to the two list loaders below.
	 */
	List<Map<String, Object>> loadCustomerList(Object[] param);
	
	List<Map<String, Object>> loadWaperdList(Object[] param);
	
	List<Map<String, Object>> loadAumList(Object[] param);

	Integer loadClientofProduct(Object[] param);
	
	/**
	 * The primitive long return means the query has to yield a value, since a null result cannot
	 * be unboxed into a long.
	 */
	long selectClientCodeSequence();
	
	/**
	 * A raw List carries no element type, so whatever the statement returns must be cast by the
	 * caller, and a wrong cast fails only at run time.
	 */
	List selectInvAccountByCustomerId(Object[] params);

	List<Product> selectProductReinvested();

	List<ReinvestedGenerate> generateDividendReinvested(Object[] params);
	
	List<OptionalReinvestDividend> generateOptionalDividendReinvest(Object[] params);
	
	List<OptionalReinvestDividend> generateDividendReinvestOptional(Object[] params);

	List<Transaction> getPendingAllocationTrx(Object[] params);

	void updateStatusGeneratedData(Object[] params);

	void updateStatusGeneratedFailedFile(Object[] params);
	
	List<Customer> selectCustomersWithoutSID();
	
	/**
	 * Returns a plain int count, so callers can only compare it against zero or a limit; no row
	 * details come back.
	 */
	int checkInProgressFile();
	
	void insertKycQueueMapping(Object[] params);
	
	void updateKycQueueMappingStatus(Object[] params);
	
	void updateKycFileName(Object[] params);
	
	void updateLastUpdateData(Object[] params);
	
	SinvestRegistrationData selectKycStatus(Object[] params);
	
	SinvestRegistrationData selectSidFailedReport(Object[] params);
}
