/*
 * Lists, counts and inserts balance-reconciliation rows. Each call takes a mapper from the
 * inherited session and closes the session in finally. Free-text CIF and IFUA filters are wrapped
 * with wildcards before they are passed. The upload variants instead take IFUA lists, which
 * BatchUtil.partition groups with a size of 1000, and hand the groups to the mapper. Lists are
 * paged with MyBatis RowBounds, counts take the same filters without paging, and any failure is
 * logged and rethrown as a DataAccessException with the database-access return code.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.BalanceReconciliation;
import draritor.avantrade.foundation.model.util.BatchUtil;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.domain.UTBalanceReconciliation;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class BalanceReconciliationDAO extends CommonDAO {
	private static final Logger logger = LogManager.getLogger(BalanceReconciliationDAO.class);
	
	public List<BalanceReconciliation> listBalanceReconciliation(Date balanceDate, String cifBank, String ifua, 
                                                                 List<String> fundCodes, int offset, int limit) throws DataAccessException {
        
        List<BalanceReconciliation> balanceReconList = null;

        try {
        	BalanceReconciliationMapper mapper = getSession().getMapper(BalanceReconciliationMapper.class);
        	// The parameters go by position: balance date, wrapped CIF, wrapped IFUA, then fund
        	// codes. RowBounds(offset, limit) skips offset rows and returns at most limit, so
        	// offset 20 with limit 10 yields rows 21 to 30.
        	balanceReconList = mapper.listBalanceReconciliation(new Object[] {balanceDate, 
                                                                          StringUtil.wrappedByWildCard(cifBank),
                                                                          StringUtil.wrappedByWildCard(ifua),
                                                                          fundCodes},
                                                                          new RowBounds(offset, limit));
        } catch (Exception ex) {
            // The stack trace is logged here before wrapping, and the original exception is also
            // kept as the cause of the thrown one.
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            // This runs whether the query succeeds or throws, after the result has already been
            // captured in the local variable.
            closeSession();
        }

        return balanceReconList;
    }

	public List<BalanceReconciliation> listBalanceReconciliationByUpload(Date balanceDate, String cifBank, List<String> ifuas,
                                                                         List<String> fundCodes, int offset, int limit) throws DataAccessException {
        
        List<BalanceReconciliation> balanceReconList = null;
       // Passes 1000 as the group size to BatchUtil.partition, and the mapper receives the
       // resulting list of groups in place of the flat IFUA list.
       List<List<String>> ifuaBatches = BatchUtil.partition(ifuas, 1000);
       try {
    	   BalanceReconciliationMapper mapper = getSession().getMapper(BalanceReconciliationMapper.class);
    	   // The order differs from listBalanceReconciliation: the third slot holds the IFUA
    	   // groups, and CIF is the only filter wrapped with wildcards.
    	   balanceReconList = mapper.listBalanceReconciliationByUpload(new Object[]{balanceDate,
                                                                                StringUtil.wrappedByWildCard(cifBank),
                                                                                ifuaBatches, fundCodes},
                                                                                new RowBounds(offset, limit));
       } catch (Exception ex) {
           logger.error(ex.getMessage(), ex);
           throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
       } finally {
           closeSession();
       }
       return balanceReconList;
	}
	
    public long countBalanceReconciliation(Date balanceDate, String cifBank, 
                                           String ifua, List<String> fundCodes) throws DataAccessException {
    	// The value is kept boxed because the mapper returns Long, and the return statement
    	// unboxes it to the method's long.
    	Long result = null;

        try {
            BalanceReconciliationMapper mapper = getSession().getMapper(BalanceReconciliationMapper.class);
            // Takes the same four positional filters as listBalanceReconciliation, including both
            // wildcard wrappings, but no RowBounds, so it is not limited to one page.
            result = mapper.countBalanceReconciliation(new Object[]{balanceDate, 
                                                       StringUtil.wrappedByWildCard(cifBank),
                                                       StringUtil.wrappedByWildCard(ifua),
                                                       fundCodes});
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;	
    }
    
    public long countBalanceReconciliationByUpload(Date balanceDate, String cifBank,
                                                    List<String> ifuas,
                                                    List<String> fundCodes) throws DataAccessException {
        Long result = null;
        // Groups the IFUAs with the same size as listBalanceReconciliationByUpload, so a count and
        // its list receive matching parameters for the same input.
        List<List<String>> ifuaBatches = BatchUtil.partition(ifuas, 1000);

        try {
            BalanceReconciliationMapper mapper = getSession().getMapper(BalanceReconciliationMapper.class);
            result = mapper.countBalanceReconciliationByUpload(new Object[]{balanceDate,
                                                                            StringUtil.wrappedByWildCard(cifBank),
                                                                            ifuaBatches,
                                                                            fundCodes});
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
    
    /**
     * Counts against two lists, SIDs and IFUAs, each grouped with size 1000; unlike the other
     * queries here, it passes no date, CIF or fund filter.
     */
    public long countSidIfua(List<String> sids, List<String> ifuas) throws DataAccessException {
        Long result = null;
        List<List<String>> sidBatches = BatchUtil.partition(sids, 1000);
        List<List<String>> ifuaBatches = BatchUtil.partition(ifuas, 1000);
        
        try {
            BalanceReconciliationMapper mapper = getSession().getMapper(BalanceReconciliationMapper.class);
            // The SID groups sit in the first slot and the IFUA groups in the second, and the
            // mapped statement reads them by position.
            Object[] params = new Object[]{sidBatches, 
                                           ifuaBatches};
            
            result = mapper.countSidIfua(params);
            
        } catch (Exception ex) {
               logger.error(ex.getMessage(), ex);
               throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
               closeSession();
        }
        return result;
    }
    
    /**
     * Inserts the UT-specific UTBalanceReconciliation type, while the list methods return the
     * foundation BalanceReconciliation type, and returns the mapper's int result.
     */
    public int insertBalanceReconciliation(UTBalanceReconciliation uTBalanceReconciliation) throws DataAccessException{
        int result = 0;
	
		try {
            BalanceReconciliationMapper mapper = getSession().getMapper(BalanceReconciliationMapper.class);
            result = mapper.insertUtBalanceReconciliation(uTBalanceReconciliation);		
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);				
		} finally {
			closeSession();
		}
	   return result;		
	}
}
