/*
 * MyBatis mapper calls for RSP records and their documents, the branch and product transaction
 * summaries, and a paged product lookup, each bound to the mapped statement of the same name. Most
 * methods pass values as a positional Object array whose order the statement fixes. The three
 * branch summary queries take a named Map, and the RSP-typed writes read the record's fields. Int
 * results are affected row counts.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.domain.RSPDocument;
import draritor.avantrade.ut.model.domain.TransactionSummaryByBranch;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;

public interface RSPMapper {
	
	RSP selectRspById(Object[] obj);
	int insertRsp(RSP rsp);
	int updateRsp(RSP rsp);
	int insertRspDocument(Object[] obj);
	List<TransactionSummaryByBranch> listTransactionSummary(Map<String, Object> params);
	List<TransactionSummaryByBranch> listTransactionSummaryIncoming(Map<String, Object> params);
	List<TransactionSummaryByBranch> listTransactionSummaryOutgoing(Map<String, Object> params);
	List<TransactionSummaryByProduct> listTransactionByBranch(Object[] obj);
	List<TransactionSummaryByProduct> listTransactionByBranchIncoming(Object[] obj);
	List<TransactionSummaryByProduct> listTransactionByBranchOutgoing(Object[] obj);
	List<RSP> listTransactionByProduct(Object[] obj);
	List<RSP> listTransactionByProductIncoming(Object[] obj);
	List<RSP> listTransactionByProductOutgoing(Object[] obj);
	int updateStatusRsp(RSP rsp);
	int updateRSPDocument(Object[] obj);
	List<RSP> listRSP(Object[] obj);
	List<RSPDocument> getRSPDocumentsByRSPId(Object[] obj);
	Date selectVersionDate(Object[] obj);
	int deleteRspDocument(Object[] obj);
	int updateActiveStatusEditedRSP(Object[] obj);
	int updateActiveStatusRsp(RSP rsp);
	long countRSPProduct(Object[] obj);
	/**
	 * The RowBounds offset and limit make MyBatis skip and cap rows of the result, so a page size
	 * can be chosen without changing the SQL.
	 */
	List<Product> selectProductByAccName(Object[] obj,RowBounds rowBounds);
	int deleteCancelledUpdateRSPDocument(RSP rsp);
	int deleteCancelledUpdateRSP(RSP rsp);
	RSP getRSPByNumberAndStatus(Object[] obj);
	int updateCountFailedRSP(RSP rsp);
}
