/*
 * Declares the reconciliation statements: two paged lists that take RowBounds, three counts
 * returned as boxed Long, and one insert of a UTBalanceReconciliation. Every statement except the
 * insert receives its arguments as a positional Object array.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.domain.BalanceReconciliation;
import draritor.avantrade.ut.model.domain.UTBalanceReconciliation;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface BalanceReconciliationMapper {

	List<BalanceReconciliation> listBalanceReconciliation(Object[] params, RowBounds rowBounds);

	List<BalanceReconciliation> listBalanceReconciliationByUpload(Object[] params, RowBounds rowBounds);

    Long countBalanceReconciliation(Object[] ob);

    Long countBalanceReconciliationByUpload(Object[] ob);

    int insertUtBalanceReconciliation(UTBalanceReconciliation uTBalanceReconciliation);

    Long countSidIfua(Object[] params);
}
