/*
 * Declares the MyBatis mapper used by ManagementFeePostingFileDAO. Each method is bound to a
 * mapped statement of the same name, and the @Param names are the keys the SQL refers to, not the
 * Java parameter names.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFileRequest;
import draritor.avantrade.ut.model.domain.Product;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.annotations.Param;

public interface ManagementFeePostingFileMapper {
	/**
	 * Java names and query names differ: beginDateRange and endDateRange are exposed as beginDate
	 * and endDate. The fee type is a Short code, not the enum.
	 */
	List<ManagementFeePostingFile> selectManagementFeePerPeriodByInvestmentManager(@Param("invManagerId") UUID invManId, 
			@Param("productId") UUID productId, 
			@Param("beginDate") String beginDateRange, 
			@Param("endDate") String endDateRange, 
			@Param("feeType") Short mgtFeeType);
	
	/**
	 * Takes one untyped array instead of named parameters. The DAO puts only the investment
	 * manager id in it.
	 */
	List<Product> selectListProductByInvManager(Object[] invManId);
	
	FeeStructure selectFeeStructureByProductId(@Param("productId") UUID productId, @Param("beginDate") String asOfDate);
	
	int updateManagementFeePostingFileStatus(@Param("productId") UUID productId, @Param("beginDate") String beginDateRange, 
			@Param("endDate") String endDateRange, @Param("postingStatus") Short postingStatus, @Param("feeType") Short mgtFeeType);
	
	/**
	 * postingStatus is bound as a whole List under a single name.
	 */
	int countManagementFeePostingStatus(@Param("productId") UUID productId, @Param("beginDate") String beginDate, 
			@Param("endDate") String endDate, @Param("feeType") Short mgtFeeType, @Param("postingStatus") List<Short> postingStatus);
	
	int updateManagementFeePostingFileStatusApproved(@Param("productId") UUID productId, @Param("beginDate") String beginDateRange, 
			@Param("endDate") String endDateRange, @Param("postingStatus") Short postingStatus, @Param("feeType") Short mgtFeeType, 
			@Param("approver") String approver, @Param("postingFileId") UUID postingFileId, @Param("exchangeRate") BigDecimal exchangeRate);
	
	/**
	 * Takes the request object itself, so the query reads its properties directly.
	 */
	int insertManagementFeePostingFileRequest(ManagementFeePostingFileRequest postingFileRequest);
	
	List<Product> getAllProduct();
	
	int updatePostingFileJournalStatus(@Param("postingStatus") short postingStatus, @Param("postingFileId") UUID postingFileId);
}
