/*
 * Wraps the fee mapper for fee detail rows: updating single details and branch rows, generating
 * fees per product and period, uploading fee lists, updating or cancelling distribution fees, and
 * reading details by criteria, posting file or detail id. Every public method has the same shape:
 * fetch a mapper from the session that CommonDAO holds, run one or more statements, log any
 * exception and rethrow it as a DataAccessException carrying the database-access return code, then
 * close the session in finally. Bulk methods loop over their input and issue one statement per
 * element within that one session.
 */
package draritor.avantrade.ut.model.dao;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.ManagementFeeType;
import draritor.avantrade.ut.model.domain.ManagementFeeDtl;
import draritor.avantrade.ut.model.domain.ManagementFeeDtlBranch;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.base.SearchResult;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * Purpose: <br>
 * To define all methods implementation available in persisting
 * <code>ManagementFeeHdr</code> and <code>ManagementFeeDtl</code> objects to
 * the persistent store (database).
 * </p>
 *
 */
public class ManagementFeeDAO extends CommonDAO {

    private static final Logger log = LogManager.getLogger(ManagementFeeDAO.class);

    /**
     * Calls getSession() on each use, so it belongs inside a try whose finally calls
     * closeSession(); the bulk methods fetch it once before looping so every statement in the loop
     * shares one session.
     */
    private ManagementFeeMapper getMapper() {
        return getSession().getMapper(ManagementFeeMapper.class);
    }

    /**
     * Returns the affected-row count the mapper reports for this one detail.
     */
    public int updateFeeDetail(ManagementFeeDtl managementFeeDtl) throws DataAccessException {
        try {
            return getMapper().updateFeeDetail(managementFeeDtl);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
    }

    /**
     * The map is passed through unchanged, so its keys must match the names the
     * findAlreadySubmittedFee statement reads.
     */
    public List<ManagementFeeDtl> findAlreadySubmittedFee(Map<String, Object> paramMap) throws DraritorException {
        try {
            return getMapper().findAlreadySubmittedFee(paramMap);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
    }

    /**
     * Each entry in listFeeType triggers one generate statement for the product between
     * startPeriod and endPeriod; a type listed twice is generated twice, and an empty list runs no
     * statement.
     */
    public void generateProductFee(List<ManagementFeeType> listFeeType, Product product, Calendar startPeriod,
                                   Calendar endPeriod) throws DataAccessException {
        try {
            ManagementFeeMapper mapper = getMapper();
            for (ManagementFeeType feeType : listFeeType) {
                // A fee type other than these three matches no branch and is skipped without
                // error. The acting user's name is read from the security context again for each
                // call and passed to the statement.
                if (feeType == ManagementFeeType.MANAGEMENT_FEE) {
                    // Both Calendars are reduced to Date with getTime(), so their time of day is
                    // carried into the query as it stands.
                    mapper.generateManagementFee(product.getProductId(), startPeriod.getTime(), endPeriod.getTime(),
                            SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                } else if (feeType == ManagementFeeType.UPFRONT_FEE) {
                    mapper.generateUpfrontFee(product.getProductId(), startPeriod.getTime(), endPeriod.getTime(),
                            SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                } else if (feeType == ManagementFeeType.SWITCHING_FEE) {
                    mapper.generateSwitchingFee(product.getProductId(), startPeriod.getTime(), endPeriod.getTime(),
                            SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
    }

    /**
     * Each detail becomes one uploadFee call, its fee date bound as trailDate and its mi fields as
     * unit, offer NAV, total AUM and fee amount. If one call throws, the loop stops there and
     * later details are not sent, while calls already made are not undone by this method.
     */
    public void uploadListFee(List<ManagementFeeDtl> listFee) throws DataAccessException {
        try {
            ManagementFeeMapper mapper = getMapper();
            for (ManagementFeeDtl feeDtl : listFee) {
                mapper.uploadFee(feeDtl.getProductId(), feeDtl.getFeeType(), feeDtl.getFeeDate(),
                        feeDtl.getMiOutstandingUnit(), feeDtl.getMiOfferNAV(), feeDtl.getMiTotalAum(),
                        feeDtl.getMiFeeAmount(), SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
    }

    /**
     * One updateDistributionFee per detail, in list order; the per-row counts are discarded, so
     * the caller cannot learn how many rows changed.
     */
    public void updateListDistributionFee(List<ManagementFeeDtl> listFee) throws DataAccessException {
        try {
            ManagementFeeMapper mapper = getMapper();
            for (ManagementFeeDtl feeDtl : listFee) {
                mapper.updateDistributionFee(feeDtl);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
    }

    /**
     * Same loop as updateListDistributionFee, but each detail goes through cancelDistributionFee
     * instead.
     */
    public void cancelListDistributionFee(List<ManagementFeeDtl> listFee) throws DataAccessException {
        try {
            ManagementFeeMapper mapper = getMapper();
            for (ManagementFeeDtl feeDtl : listFee) {
                mapper.cancelDistributionFee(feeDtl);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
    }

    public SearchResult<ManagementFeeDtl> findListDistribution(Map<String, Object> paramMap) throws DraritorException {
        try {
            ManagementFeeMapper mapper = getMapper();

            List<ManagementFeeDtl> resultList = mapper.findListDistribution(paramMap);

            // The total is the size of the list just fetched, not a separate count query, so it
            // always equals the number of rows returned, e.g. 25 rows gives a total of 25.
            long totalSize = resultList.size();
            return new SearchResult<ManagementFeeDtl>(resultList, totalSize);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
    }

    public long countListDistributionByIds(List<String> listFeeDtlIds) throws DraritorException {
        try {
            // The ids are joined into one comma-separated string, e.g. ["A","B","C"] becomes
            // "A,B,C", which is the single feeDtlIds value the count statement receives. A null
            // list throws NullPointerException here, which is caught and wrapped like a database
            // error.
            String feeDtlIds = String.join(",", listFeeDtlIds);
            return getMapper().countListDistributionByIds(feeDtlIds);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
    }
    
    public List<ManagementFeeDtl> selectManagementFeeDtlByPostingFileId(UUID postingFileId) throws DataAccessException {
    	List<ManagementFeeDtl> mgtFeeDtls = null;
    	try {
    		// Same effect as getMapper(), written out inline.
    		ManagementFeeMapper mapper = getSession().getMapper(ManagementFeeMapper.class);
    		mgtFeeDtls = mapper.selectManagementFeeDtlByPostingFileId(postingFileId);
    	} catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
    	// Reached only when the query returned without throwing, so this is the mapper's list as
    	// given.
    	return mgtFeeDtls;
    }

    public List<ManagementFeeDtlBranch> selectManagementFeeDtlBranchByDetailId(UUID trxFeeDtlId) throws DataAccessException {
    	List<ManagementFeeDtlBranch> mgtFeeDtlBranches = null;
    	try {
    		ManagementFeeMapper mapper = getSession().getMapper(ManagementFeeMapper.class);
    		mgtFeeDtlBranches = mapper.selectManagementFeeDtlBranchByDetailId(trxFeeDtlId);
    	} catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
    	return mgtFeeDtlBranches;
    }

    public int updateManagementFeeDtlBranch(ManagementFeeDtlBranch detailBranch) throws DataAccessException {
        int result = 0;
        try {
        	ManagementFeeMapper mapper = getSession().getMapper(ManagementFeeMapper.class);
        	// Overwrites the initial 0 with the row count the update reports.
        	result = mapper.updateManagementFeeDtlBranch(detailBranch);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }    
}
