/*
 * Declares the contract for bank records and for pending records held as ReservedCode objects.
 * Every method declares DataAccessException, so implementations report storage failures through
 * that one checked type.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.ReservedCode;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public interface BankDAO
{
	public long countDuplicatePendingRecord(String recordId, TransactionType transactionType) throws DataAccessException;
	public long countPendingRecord(String recordId) throws DataAccessException;
	public ReservedCode getPendingRecord(String recordId) throws DataAccessException;
	public int addPendingRecord(ReservedCode reservedCode) throws DataAccessException;
	public int updatePendingRecord(String id, String data) throws DataAccessException;
	public int deletePendingRecordById(String id) throws DataAccessException;
	public long countBankByCode(String code) throws DataAccessException;
	public Bank getBank(UUID uuid) throws DataAccessException;
	public long getRowCountByCodeOrName(String code, String name) throws DataAccessException;
	/**
	 * Takes a start position and a length alongside the code and name filters, the shape a paged
	 * listing needs; getRowCountByCodeOrName takes the same two filters without them.
	 */
	public List<Bank> listBankByCodeAndName(String code, String name, int iDisplayStart, int iDisplayLength) throws DataAccessException;
	public Date getBankVersionDate(UUID uuid) throws DataAccessException;
	public int deleteBank(Bank bank) throws DataAccessException;
	public int updateBank(Bank bank) throws DataAccessException;
	public int addBank(Bank bank) throws DataAccessException;
	public long countBankAvailableIntegrity(UUID uuid) throws DataAccessException;
}
