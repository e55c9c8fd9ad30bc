/*
 * Declares the MyBatis statements for management fee headers, details and branch rows. Each method
 * maps to a statement of the same id; @Param names become the placeholders that statement binds,
 * while single-argument methods without @Param expose the object's properties or the map's keys.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.ManagementFeeDtl;
import draritor.avantrade.ut.model.domain.ManagementFeeDtlBranch;
import draritor.avantrade.ut.model.domain.ManagementFeeHdr;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * Purpose: <br>
 * To define all methods available for getting data access mechanism (SQL) in
 * persisting <code>ManagementFeeHdr</code> and
 * <code>ManagementFeeDtl</code> objects to the persistent store (database).
 * </p>
 *
 */
public interface ManagementFeeMapper {
    int insertFeeHeader(ManagementFeeHdr feeHeader);

    int insertFeeDetail(ManagementFeeDtl feeDetail);

    int updateFeeDetail(ManagementFeeDtl feeDetail);

    /**
     * productId is a String here, whereas the generate and upload methods take a UUID.
     */
    ManagementFeeHdr findFeeHeader(@Param("productId") String productId, @Param("feeDate") Date feeDate);

    /**
     * Criteria arrive as a free-form map, so callers and the statement must agree on key names.
     */
    List<ManagementFeeDtl> findFeeDetails(Map<String, Object> paramMap);

    List<ManagementFeeDtl> findAlreadySubmittedFee(Map<String, Object> paramMap);

    /**
     * The generate methods return a boxed Integer, so a null result does not fail on unboxing; the
     * DAO ignores the value.
     */
    Integer generateManagementFee(@Param("productId") UUID productId, @Param("startDate") Date startDate,
                                  @Param("endDate") Date endDate, @Param("userName") String userName);

    Integer generateUpfrontFee(@Param("productId") UUID productId, @Param("startDate") Date startDate,
                               @Param("endDate") Date endDate, @Param("userName") String userName);

    Integer generateSwitchingFee(@Param("productId") UUID productId, @Param("startDate") Date startDate,
                                 @Param("endDate") Date endDate, @Param("userName") String userName);

    /**
     * feeType is a primitive short, and the detail's fee date is bound under the name trailDate.
     */
    Integer uploadFee(@Param("productId") UUID productId, @Param("feeType") short feeType,
                      @Param("trailDate") Date trailDate, @Param("unit") BigDecimal unit,
                      @Param("offerNAV") BigDecimal offerNAV, @Param("totalAum") BigDecimal totalAum,
                      @Param("feeAmount") BigDecimal feeAmount, @Param("userName") String userName);

    List<ManagementFeeDtl> findListDistribution(Map<String, Object> paramMap);

    /**
     * feeDtlIds is one comma-joined string of ids, not a collection.
     */
    long countListDistributionByIds(@Param("feeDtlIds") String feeDtlIds);

    int updateDistributionFee(ManagementFeeDtl feeDtl);

    int cancelDistributionFee(ManagementFeeDtl feeDtl);
    
    List<ManagementFeeDtl> selectManagementFeeDtlByPostingFileId(@Param("postingFileId") UUID postingFileId);
    
    List<ManagementFeeDtlBranch> selectManagementFeeDtlBranchByDetailId(@Param("trxFeeDtlId") UUID trxFeeDtlId);
    
    int updateManagementFeeDtlBranch(ManagementFeeDtlBranch detailBranch);
    
}
