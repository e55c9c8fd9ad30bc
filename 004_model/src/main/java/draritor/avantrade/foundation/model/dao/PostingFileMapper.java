/*
 * MyBatis mapper for the customer staging tables. Insert statements take positional Object arrays
 * and are paired with parameterless deletes, two processing statements return a Transaction, and
 * checkDuplicateCIF counts the rows for one CIF number.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Transaction;

public interface PostingFileMapper {
    
    int insertCustomerPersonal(Object[] domain);
    int deleteStagingCustomerPersonal();
    int insertCustomerCorporate(Object[] domain);
    int deleteStagingCustomerCorporate();
    int insertCustomerId(Object[] domain);
    int deleteStagingCustomerId();
    int insertCustomerBankAccount(Object[] domain);
    int deleteStagingCustomerBankAccount();
    Transaction processCifData(Object[] param);
    Transaction processBecData(Object[] param);
    int deleteStagingCustomerBEC();
    int insertCustomerBEC(Object[] domain);
    long checkDuplicateCIF(String cifNumber);
}
