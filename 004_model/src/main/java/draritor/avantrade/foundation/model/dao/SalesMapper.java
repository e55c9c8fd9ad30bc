package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesAddress;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.domain.SalesSupervisor;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * Statements for sales records, bound by MyBatis to this interface by method name. Most methods
 * take a positional Object[]: the order of its elements must match what the bound statement reads,
 * and nothing checks this at compile time, so reordering elements at a call site silently swaps
 * the bound values. Methods with a RowBounds argument return one page defined by an offset and a
 * limit. The insert, update and delete methods return the affected row count. The integrity counts
 * are split per related table (customers and several kinds of transaction), so a caller checking
 * whether sales can be removed has to ask each one. Some counts are declared long and others int.
 */
public interface SalesMapper {

	/** Selling Agent */
	/** Insert Selling Agent */
	public int insertSales(Sales sales);

	/** Insert Address Selling Agent */
	public int insertSalesAddress(Object[] obj);

	/** Insert Certification Selling Agent */
	public int insertSalesCertification(Object[] obj);

	/** Insert Supervisor Selling Agent */
	public int insertSalesSupervisors(Object[] obj);

	/** Update Selling Agent */
	public int updateSales(Sales sales);

	/** Select supervisor Selling Agent By Seq */
	public SalesSupervisor selectSalesSupervisorBySeq(Object[] obj);

	/** Select supervisor Selling Agent */
	public List<SalesSupervisor> selectSupervisors(Object[] obj);

	/** Delete Supervisor Selling Agent */
	public int deleteSupervisor(Object[] obj);

	/** Update Supervisor Selling Agent */
	public int updateSupervisor(Object[] obj);

	/** Delete Selling Agent */
	public int deleteSales(Sales sales);

	/** Select Selling Agent BY ID */
	public Sales selectSalesById(Object[] obj);

	/** Select Selling Agent */
	public Sales selectSales(Object[] obj);

	/** Select Selling Agent By Code */
	public Sales selectSalesByCode(String agentCode);

	/** Select Certification By Selling Agent ID */
	public List<SalesCertification> selectCertificationBySalesId(Object obj[]);

	/** Select Certification By Certification ID */
	public SalesCertification selectCertificationByCertifiationId(Object obj[]);

	/** Count Selling Agent */
	public long countSales(Object[] obj);

	/** Count Selling Agent By Code */
	public long countSalesByCode(String agentCode);

	/** Selling Agent List */
	public List<Sales> selectListSales(Object[] obj, RowBounds rowBounds);

	/** Get Selling Agent version date */
	public Date getSalesVersionDate(Object[] salesId);

	/** Count Selling Agent Referential Integrity */
	public long countSalesRefIntegrity(Object[] salesId);

	/** count paging */
	public int countSalesForPaging(Object obj[]);

	/** count by sales code paging */
	public int countSalesByCodeForPaging(Object obj[]);

	/** count by sales name paging */
	public int countSalesByNameForPaging(Object obj[]);

	/** count by branch paging */
	public int countSalesByBranchForPaging(Object obj[]);

	/** Selling Agent List */
	public List<Sales> selectListSalesPopup(Object[] obj, RowBounds rowBounds);

	/** Count Selling Agent popup */
	public long countSalesPopup(Object[] obj);

	/** count sales as supervisor */
	public long countSalesAsSupervisor(Object[] salesId);

	/** Count customers for integrity check */
	public int countCustomerForIntegrity(Object obj[]);

	/** Count UT transactions for integrity check */
	public int countUTTrxForIntegrity(Object obj[]);

	/** Count FI transactions for integrity check */
	public int countFITrxForIntegrity(Object obj[]);

	/** Count FI IPO transactions for integrity check */
	public int countFIIPOTrxForIntegrity(Object obj[]);

	/** Count BA transactions for integrity check */
	public int countBATrxForIntegrity(Object obj[]);

	/** Select Address Selling Agent */
	public List<SalesAddress> selectSalesAddressesBySalesId(Object[] obj);

	/** Insert Identification Selling Agent */
	public int insertSalesIdentification(Object[] obj);

	/** Select Identification Selling Agent by Agent Id */
	public List<CustomerId> selectSalesIdentificationsBySalesId(Object[] obj);

	/** Delete Identification Selling Agent */
	public int deleteSalesIdentification(Object[] obj);

	/** Insert Selling Agent Id */
	public int insertSalesId(Object[] obj);

	/** Update Certification */
	public int updateSalesCertification(Object[] obj);

	/** get list transaction user of Selling Agent List */
	public List<Sales> selectListUserSalesTransaction(Object[] obj, RowBounds rowBounds);

	/** Select Selling Agent Menu */
	public List<Sales> selectListSalesTransaction(Object[] obj, RowBounds rowBounds);

	/** Select All Selling Agent Menu */
	public List<Sales> selectAllSalesForReferral(Object[] obj, RowBounds rowBounds);

	/** Count Selling Agent user transaction */
	public long countSalesUserPopupTransaction(Object[] obj);

	/** Count Selling Agent transaction */
	public long countSalesPopupTransaction(Object[] obj);
}
