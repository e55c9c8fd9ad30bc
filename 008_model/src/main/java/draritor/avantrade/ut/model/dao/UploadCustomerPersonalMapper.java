/*
 * Declares the MyBatis statements for uploading personal customers. It covers staging inserts of
 * detail and file rows, upload status updates, duplicate and reference checks returning long
 * counts, id and sequence lookups, and the inserts that build a customer with its accounts,
 * addresses, contacts, interests, risk profile history and questionnaire answers. Most calls take
 * positional Object arrays. The risk profile history and the account mapping are passed as domain
 * objects.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.domain.CustomerRiskProfileHistory;
import draritor.avantrade.foundation.model.domain.InvestmentAccountMapping;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonalDetail;

import java.util.Map;

public interface UploadCustomerPersonalMapper {

	public int insertCustomerPersonalDetail(UploadCustomerPersonalDetail uploadCustomerPersonlDetail);
	public int insertCustomerPersonalFile(Object[] param);
	
	public int deleteStagingData(Object[] param);
	
	public int updateUploadCustomerPersonalFileStatus (Object[] param);
	
	/**
	 * Duplicate CIF checks run against both the master and the transaction customer tables, and a
	 * nonzero result means the CIF is already present there.
	 */
	public long checkDuplicateCIFMstCustomer(Object[] param);
	public long checkDuplicateCIFTrxCustomer(Object[] param);
	
	/**
	 * Each reference-integrity count returns how many rows match the uploaded code, so zero means
	 * the code has no match in that reference table.
	 */
	public long countCustomerRefIntegrityInBranch (Object[] param);	
	public long countRefIntegrityInSales (Object[] param);	
	public long countCustomerRefIntegrityInCities (Object[] param);	
	public long countCustomerRefIntegrityInRiskProfile (Object[] param);	
	public long countCustomerRefIntegrityInLookup (Object[] param);	
	public long countCustomerRefIntegrityInLookupInterest (Object[] param);
	public long countCustomerRefIntegrityInCountryCode (Object[] param);	
	public long countCustomerPersonalIntegrityInSettlement (Object[] param);
	
	public long checkDuplicatePendingReserve (Object[] param);
	
	/**
	 * Both sequence selects take no parameter and return the next value as a long, for use in
	 * building client codes.
	 */
	public long selectClientCodeSequence();
	public long selectClientCodeSequence2();
	
	public int insertMstCustomer (Object[] Param);
	public int addInvestmentAccount (Object[] Param);
	public int addSettlementAccount (Object[] Param);
	public int addInvestmentHolder (Object[] Param);
	
	/**
	 * The UUID getters return ids as String, so callers convert them when a typed UUID is needed,
	 * and a null result means the code matched nothing.
	 */
	public String getBranchUUID (Object[] param);
	public String getBankBranchUUID (Object[] param);
	public String getSalesUUID (Object[] param);
	public String getRiskProfileUUID (Object[] param);
	public String getRiskProfileUUIDCustomer (Object[] param);
	public String getLookupUUID (Object[] param);
	public String getLookupUUIDSegment (Object[] param);
	public String getLookupUUIDSourceOfFunds (Object[] param);
	public String getLookupUUIDIncome (Object[] param);
	public String getLookupUUIDProfession (Object[] param);
	public String getLookupUUIDMaritalStatus (Object[] param);
	public String getLookupUUIDEducationalBackground (Object[] param);
	public String getLookupUUIDReligion (Object[] param);
	public String getLookupUUIDInvestmentPurpose (Object[] param);
	public String getLookupUUIDIdType(Object[] param);
	public String getLookupUUIDAccountType(Object[] param);
	public String getLookupUUIDInterest(Object[] param);
	public String getQuestionnaireUUID (Object[] param);
	public String getScoreUUID (Object[] param);
	
	public String getAlpha3Code (Object[] param);
	public String getShortName (Object[] param);
	public String getBankUUID(Object[] param);
	
	/**
	 * Returns a single row as a column-to-value map rather than a typed object.
	 */
	public Map<String,Object> getRiskProfileQuestionAnswerQuestionnaireId ();
	public int insertCustomerAddress (Object[] Param);
	public int insertCustomerContact (Object[] Param);
	public int insertCustomerId (Object[] Param);
	public int insertCustomerInterest (Object[] Param);
	/**
	 * These two inserts take a domain object, so its property names, not array positions, supply
	 * the statement's values.
	 */
	public int insertCustomerRiskProfileHistory (CustomerRiskProfileHistory customerRiskProfileHistory);
	public int insertInvAccountMapping (InvestmentAccountMapping investmentAccountMapping);
	public int insertTrxCustomerAnswer (Object[] Param);
}
