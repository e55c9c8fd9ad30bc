/*
 * Declares the two account-balance queries, each taking its arguments as a positional Object
 * array.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.AccountBalance;

public interface AccountBalanceMapper {
    AccountBalance selectAccountBalanceById(Object[] params);

    AccountBalance selectLatestAccountBalanceByInvestmentAccountIdAndProductId(Object[] params);
}
