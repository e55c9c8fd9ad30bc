/*
 * Reads and updates management fee posting data: fee rows per period and investment manager,
 * products, fee structures, posting statuses and posting file requests. Each public method gets a
 * mapper from the helper's session, makes one ManagementFeePostingFileMapper call, and calls
 * closeSession in a finally block, so every call stands alone. Any exception, including a
 * NullPointerException from a null argument, is logged and rethrown as a DataAccessException
 * carrying the database-access return code.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.ut.model.constant.ManagementFeePostingFileStatus;
import draritor.avantrade.ut.model.constant.ManagementFeeType;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFileRequest;
import draritor.avantrade.ut.model.domain.Product;

import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ManagementFeePostingFileDAO extends DAOHelper {

	/**
	 * Used by every method to log the message and full stack trace before the cause is wrapped.
	 */
	private static final Logger log = LogManager.getLogger(ManagementFeePostingFileDAO.class);
		
	/**
	 * Converts the fee type enum to its code and passes the arguments to the mapper in a different
	 * order, with the fee code last. The date range stays as strings, so their format is whatever
	 * the mapped query expects. A null feeType throws inside the try and surfaces as
	 * DataAccessException.
	 */
	public List<ManagementFeePostingFile> selectManagementFeePerPeriodByInvestmentManager(UUID invManagerId, UUID productId, ManagementFeeType feeType, 
			String beginDateRange, String endDateRange) throws DataAccessException {
		List<ManagementFeePostingFile> mgtFee = null;
		try {
			ManagementFeePostingFileMapper mapper = getSession().getMapper(ManagementFeePostingFileMapper.class);
			mgtFee = mapper.selectManagementFeePerPeriodByInvestmentManager(invManagerId, productId, beginDateRange, endDateRange, feeType.getCode());
			
		} catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			// Runs whether the mapper call returns or throws, so the session is released on both
			// paths.
			closeSession();
		}
		return mgtFee;
	}
	
	public List<Product> selectListProductByInvManager(UUID invManId) throws DataAccessException{
		List<Product> productList = null;
		try {
			ManagementFeePostingFileMapper mapper = getSession().getMapper(ManagementFeePostingFileMapper.class);
			// The manager id is wrapped in a one-element array because the mapper method takes an
			// Object[] rather than named parameters.
			productList = mapper.selectListProductByInvManager(new Object[] {invManId});
			
		} catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return productList;
	}
	
	public List<Product> getAllProduct() throws DataAccessException{
		List<Product> productList = null;
		try {
			ManagementFeePostingFileMapper mapper = getSession().getMapper(ManagementFeePostingFileMapper.class);
			productList = mapper.getAllProduct();
			
		} catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return productList;	
	}
	
	/**
	 * asOfDate is bound under the query parameter name beginDate. The result is null when the
	 * mapped query finds no row.
	 */
	public FeeStructure selectFeeStructureByProductId(UUID productId, String asOfDate) throws DataAccessException{
		FeeStructure feeStructure = null;
		try {
			ManagementFeePostingFileMapper mapper = getSession().getMapper(ManagementFeePostingFileMapper.class);
			feeStructure = mapper.selectFeeStructureByProductId(productId, asOfDate);
			
		} catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return feeStructure;
	}
		
	/**
	 * Matches on product, date range and fee type from obj and writes obj's posting status. The
	 * returned int is the number of rows the update touched, so 0 means nothing matched.
	 */
	public int updateManagementFeePostingFileStatus(ManagementFeePostingFile obj) throws DataAccessException {
		int iResult = 0;
		try {
			ManagementFeePostingFileMapper mapper = getSession().getMapper(ManagementFeePostingFileMapper.class);
			iResult = mapper.updateManagementFeePostingFileStatus(obj.getProductId(), obj.getBeginDateRange(), obj.getEndDateRange(), obj.getPostingStatus(), obj.getFeeType());
		} catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return iResult;
	}
	
	/**
	 * postingStatus is passed as a whole list of status codes. The mapper receives the fee type
	 * after the dates, unlike this method's parameter order.
	 */
	public int countManagementFeePostingStatus(UUID productId, Short mgtFeeType, List<Short> postingStatus, String beginDateRange, String endDateRange) throws DataAccessException {
		int iResult = 0;
		try {
			ManagementFeePostingFileMapper mapper = getSession().getMapper(ManagementFeePostingFileMapper.class);
			iResult = mapper.countManagementFeePostingStatus(productId, beginDateRange, endDateRange, mgtFeeType, postingStatus);
		} catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return iResult;
	}
	
	public int updateManagementFeePostingFileStatusApproved(ManagementFeePostingFile obj, String approver, UUID postingFileId) throws DataAccessException {
		int iResult = 0;
		try {
			ManagementFeePostingFileMapper mapper = getSession().getMapper(ManagementFeePostingFileMapper.class);
			// With no posting file id, the caller's object is changed to NO_PROCESS before the
			// update, so that status is sent to the query and the caller sees it afterwards. With
			// an id, obj's own status is sent unchanged.
			if (postingFileId == null) {
				obj.setPostingStatus(ManagementFeePostingFileStatus.NO_PROCESS.getCode());
			}
			// Besides the match keys and status, the approver, posting file id and obj's exchange
			// rate go to the query in the same call.
			iResult = mapper.updateManagementFeePostingFileStatusApproved(obj.getProductId(), obj.getBeginDateRange(), 
					obj.getEndDateRange(), obj.getPostingStatus(), obj.getFeeType(), approver, postingFileId, obj.getExchangeRate());
		} catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return iResult;
	}
	
	public int insertManagementFeePostingFileRequest(ManagementFeePostingFileRequest postingFileRequest) 
			throws DataAccessException {
		int iResult = 0;
		try {
			ManagementFeePostingFileMapper mapper = getSession().getMapper(ManagementFeePostingFileMapper.class);
			// Adding to the starting 0 leaves the mapper's row count as the result.
			iResult += mapper.insertManagementFeePostingFileRequest(postingFileRequest);
		} catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return iResult;
	}
	
	/**
	 * A primitive short, so a status must always be supplied. Unlike the other status updates,
	 * only a status and a posting file id reach the mapper.
	 */
	public int updatePostingFileJournalStatus(short postingStatus, UUID postingFileId) throws DataAccessException {
		int iResult = 0;
		try {
			ManagementFeePostingFileMapper mapper = getSession().getMapper(ManagementFeePostingFileMapper.class);
			iResult += mapper.updatePostingFileJournalStatus(postingStatus, postingFileId);
		} catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return iResult;
	}
}
