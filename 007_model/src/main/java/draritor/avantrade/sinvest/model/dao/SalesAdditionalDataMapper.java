package draritor.avantrade.sinvest.model.dao;

import draritor.avantrade.foundation.model.domain.SalesAddress;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.domain.SalesId;
import draritor.avantrade.foundation.model.domain.SalesSupervisor;
import draritor.avantrade.sinvest.model.domain.SalesAdditionalData;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * Statements with several inputs take an Object[] whose element order is noted beside each method.
 * The order in which the DAO fills an array must match that order.
 */
public interface SalesAdditionalDataMapper {
	
	/**Persistence Methods**/

	public int insertSales(SalesAdditionalData s);
	public int insertSalesAddress(Object[] params); //params : addressId,salesId,addressType
	/**
	 * The first element is the whole Document, not only its id.
	 */
	public int insertSalesCertification(Object[] params);//params : certification,salesId,formatCertification
	public int insertSalesSupervisors(Object[] params);//params : salesId,supervisorId,supervisorSeq
	public int updateSales(SalesAdditionalData s);
	/**
	 * params: seq, salesId
	 */
	public SalesSupervisor selectSalesSupervisorBySeq(Object[] params);
	public List<SalesSupervisor> selectSupervisors(Object[] params);//params : salesId
	public int deleteSupervisor(Object[] params);//params : salesId supervisorSeq
	public int updateSupervisor(Object[] params);//params : salesId supervisorId supervisorSeq
	public int deleteSales(SalesAdditionalData s);
	

	/**Basic Finder Methods**/
	public SalesAdditionalData selectSalesById(Object[] id);//params : salesId
	public SalesAdditionalData selectSales(Object[] id);//params : salesId
	public SalesAdditionalData selectSalesByCodeForPortal(String salesCode);
	public SalesAdditionalData selectSalesByCode(String salesCode);
	
	/**
	 * params: salesId
	 */
	public List<SalesCertification> selectCertificationBySalesId(Object[] params);
	/**
	 * params: documentId
	 */
	public SalesCertification selectCertificationByCertifiationId(Object[] params);
	
	public List<SalesAdditionalData> selectListSales(Object[] params, RowBounds rowBounds);//params : salesCode salesName branchId	
	public long countSales(Object[] params);/*params : salesCode salesName branchId*/
	public long countSalesByCode(String salesCode);
 
	public Date getSalesVersionDate(Object[] params);// params : salesId

	/**Finder by Relationship Methods**/
	public long countSalesRefIntegrity(Object[] params);
	public int countSalesForPaging(Object[] params);//params : salesCode salesName branchId
	public int countSalesByCodeForPaging(Object[] params);//params : salesCode
	public int countSalesByNameForPaging(Object[] params);//params : salesName
	public int countSalesByBranchForPaging(Object[] params);//params : branchId
	public List<SalesAdditionalData> selectListSalesPopup(Object[] params, RowBounds rowBounds);//params : activityId salesCode salesName branchId
	public List<SalesAdditionalData> selectListSalesPopupByAffiliateBranch(Object[] params, RowBounds rowBounds);//params : activityId salesCode salesName branchId approveStatus
	public long countSalesPopup(Object[] params);//params : activityId salesCode salesName branchId
	public long countSalesPopupByAffiliateBranch(Object[] params);//params : activityId salesCode salesName branchId
	public long countSalesAsSupervisor(Object[] params);
	/**
	 * Each count returns int, and the DAO widens it to long.
	 */
	public int countCustomerForIntegrity(Object[] params);//params : salesId
	public int countUTTrxForIntegrity(Object[] params);//params : salesId
	public int countFITrxForIntegrity(Object[] params);//params : salesId
	public int countFIIPOTrxForIntegrity(Object[] params);//params : salesId
	public int countBATrxForIntegrity(Object[] params);//params : salesId
	public List<SalesAdditionalData> selectSalesBySalesLevel(Object[] params);//params: salesLevelCode

	public Long countSalesPopupByLevel(Object[] params);
	public List<SalesAdditionalData> selectListSalesPopupByLevel(Object[] params, RowBounds rowBounds);

	/**
	 * params: SalesId object, owning salesId
	 */
	public int insertSalesId(Object[] params);
	/**
	 * params: salesId; removes every sales id row of that sales.
	 */
	public int deleteSalesId(Object[] params);
	public List<SalesAddress> selectSalesAddressesBySalesId(Object[] params);
	public List<SalesId> selectSalesIdsBySalesId(Object[] params);
	/**
	 * params: salesId, documentId, formatCertification
	 */
	public int updateSalesCertification(Object[] params);

}
