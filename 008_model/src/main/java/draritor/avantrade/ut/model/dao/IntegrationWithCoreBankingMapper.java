/*
 * Mapper contract for loading core-banking customer and account data. It inserts into temporary
 * and staging tables, reads staged rows, writes customers, branches, settlement and investment
 * accounts, updates employee names and addresses, and deletes staging rows.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.domain.Account;
import draritor.avantrade.foundation.model.domain.BdCiCustmast;
import draritor.avantrade.foundation.model.domain.BdMisChAcctMast;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SettlementAccount;

import java.util.List;

public interface IntegrationWithCoreBankingMapper {
	int insertToTempBdCiCustmast(BdCiCustmast bdCiCustmast);

	int insertToTempBdMisChAcctMast(BdMisChAcctMast misChAcctMast);

	int insertToStgTblCifStaff(BdCiCustmast bdCiCustmast);

	List<BdCiCustmast> selectCustomerFromStgMis();

	int insertToCustomerFromStgMis(Customer customer);
	
	int insertCustomerBranchFromStgMis(Branch branch);

	List<BdMisChAcctMast> selectAccountFromStgMis();

	int insertToSettlementAccountFromStgMis(SettlementAccount settlementAccount);
	
	int insertToAccount(Account account);

	/**
	 * Object[] parameters carry positional values whose order must match what the mapped statement
	 * expects.
	 */
	Currency selectCurrencyByNumericCode(Object[] params);

	Customer selectCustomerByCif(Object[] params);

	int deleteStgBdCiCustmast();
	
	int deleteStgBdCiCustmastNew();

	int deleteStgBdMisChAcctMast();

	int deleteStgTblCifStaff();
	
	List<Customer> getCustomerEmployeeName();
	
	List<Customer> getNewCustomerEmployeeName();
	
	List<Customer> getAccountEmployeeName();
	
	/**
	 * Overloaded by the Object[] form further down; Java picks which one to call by the argument's
	 * static type.
	 */
	int updateCustomerEmployeeName(Customer customer);
	
	int updateNewCustomerEmployeeName(Customer customer);
	
	int updateToInvestmentAccountFromStgMis(Object[] params);
	
	int updateCustomerAddressFromStgMis(Object[] params);
	
	int updateCustomerEmployeeName(Object[] params);
	
	int updateAccountEmployeeName(Object[] params);
	
	int insertToTempBdCiCustmastNew(BdCiCustmast bdCiCustmast);

    List<Customer> getCustomerNotExistStaging();

    List<Customer> getAccountNotExistStaging();
}
