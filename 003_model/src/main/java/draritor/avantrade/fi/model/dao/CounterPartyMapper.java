package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.CounterParty;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * Specify SQL syntax for select, insert, update and delete CounterParty to the database
 * 
 */
public interface CounterPartyMapper {

	/**
	 * Inserts counterParty into database
	 * 
	 * @param counterParty
	 * @return the number of rows affected
	 */
	public int insertCounterParty(CounterParty counterParty);

	/**
	 * Parameter sequence: 1. addressId, 2. counterPartyId.
	 */
	public int insertCounterPartyAddress(Object[] params);

	/**
	 * Parameter sequence: 1. the Contact object itself, 2. counterPartyId.
	 */
	public int insertCounterPartyContact(Object[] params);

	/**
	 * Updates counterParty into database by id
	 * 
	 * @param counterParty
	 * @return the number of rows affected
	 */
	public int updateCounterParty(CounterParty counterParty);

	/**
	 * Used by CounterPartyDAO before deleting the party's address and contacts. Returns the number
	 * of rows affected.
	 */
	public int deleteCounterParty(CounterParty counterParty);

	/**
	 * Selects single counterParty from database
	 * 
	 * @param params
	 * @return CounterParty
	 */
	public CounterParty getCounterParty(Object[] params);

	/**
	 * Selects List of counterParties from database
	 * 
	 * @param params
	 * @param rowBounds
	 * @return List of CounterParty
	 */
	public List<CounterParty> selectCounterParty(Object[] params, RowBounds rowBounds);

	/**
	 * Count counterParties in database
	 * 
	 * @param params
	 * @return the number of matching counterParties
	 */
	public long selectCountCounterParty(Object[] params);

	/**
	 * Count counterParties with the given code in database
	 * 
	 * @param counterPartyCode
	 * @return the number of counterParties with the code
	 */
	public long selectCountCounterPartyByCode(String counterPartyCode);

	/**
	 * Selects version date of counterParty from database
	 * 
	 * @param params
	 * @return Date current counterParty version date
	 */
	public Date selectCounterPartyVersionDateById(Object[] params);
	
	/**
	 * Count number of IPO that may have a relation to the counterPartyId
	 * 
	 * @param params of counterPartyId
	 * @return number of IPO with the same counterPartyId
	 */
	public int countFIIPOForIntegrity(Object[] params);

	/**
	 * Count number of Transaction that may have a relation to the counterPartyId
	 * 
	 * @param params of counterPartyId
	 * @return number of Transaction with the same counterPartyId
	 */
	public int countFITransactionForIntegrity(Object[] params);

}
