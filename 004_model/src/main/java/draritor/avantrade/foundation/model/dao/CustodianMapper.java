/*
 * MyBatis mapper contract for custodian records. Inserts, updates and deletes return affected-row
 * counts, and lookups return a Custodian, a list, a Date or a count. Most statements read their
 * values by position from an Object[] array, so callers must build the array in the order the
 * statement expects.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Custodian;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface CustodianMapper {
    
    public int insertCustodian(Custodian aCustodian);
 
    public int insertCustodianAddress(Object[] params);
 
    public int insertCustodianContact(Object[] params);
    
	public int updateCustodian(Custodian aCustodian);
 
	public int deleteCustodian(Custodian custodian);
	
    public Custodian selectCustodianById(Object[] params);
    
    /**
     * The RowBounds argument makes MyBatis skip offset rows and return at most limit rows of the
     * matching result.
     */
    public List<Custodian> selectCustodians(Object[] params, RowBounds rowBounds);

    public long countCustodian(Object[] params);
    
    /**
     * Unlike the other counts, this one takes the code as a plain String instead of a positional
     * array.
     */
    public long countCustodianByCode(String bicCode);
    
    public Date getCustodianVersionDate(Object[] params);
    
    public long countCustodianRefIntegrity(Object[] params);

	public long countCustodiansForPaging(Object[] params);

	public long countCustodianByCodeForPaging(Object[] params);

	public long countCustodiansByNameForPaging(Object[] params);

	public long countCustodianByNameForPaging(Object[] params);

	public int countUTProductForIntegrity(Object[] params);

	public int countFIProductForIntegrity(Object[] params);

	public int countFITransactionForIntegrity(Object[] params);

	public int countFIIPOForIntegrity(Object[] params);
}
