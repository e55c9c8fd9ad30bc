/*
 * Fetches the latest account balance for one investment account and product, using a mapper taken
 * from the inherited session. The call closes the session in finally and turns any failure into a
 * DataAccessException that carries the database-access return code.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.ut.model.domain.AccountBalance;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AccountBalanceDAO extends CommonDAO {

    private static final Logger log = LogManager.getLogger(AccountBalanceDAO.class);

    public AccountBalanceDAO() {

    }

    public AccountBalance selectLatestAccountBalanceByInvestmentAccountIdAndProductId(UUID investmentAccountId, UUID productId) throws DataAccessException {
        AccountBalance result = null;

        try {
            AccountBalanceMapper accBalanceMapper = getSession().getMapper(AccountBalanceMapper.class);
            // The array is positional, with the account id first and the product id second, and
            // the mapped query reads the ids in that order; the result stays null if no row comes
            // back.
            result = accBalanceMapper.selectLatestAccountBalanceByInvestmentAccountIdAndProductId(new Object[] {investmentAccountId, productId});
        } catch (Exception ex) {
            // The exception is logged with its stack trace before it is wrapped, so the log keeps
            // the details even though callers see only the return code and cause.
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }
    
}
