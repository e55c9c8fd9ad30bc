/*
 * Drives fee posting files (management, switching and upfront fees) through an approval workflow
 * gateway: create, approve, reject, cancel and resubmit. On final approval it splits each fee
 * detail into per-branch posting amounts and queues a JSON journal request for each branch whose
 * amount is positive. Submission first checks for an overlapping pending, approved or successful
 * record, stamps the audit fields and sets the status to PENDING. It then either posts at once,
 * when the gateway reports no workflow, or only records the pending status. Direct posting and
 * approval share doManagementFeePostingFile, which uses the journal lookup map from
 * getJournalLookupDetails to fill each request; beans are fetched from the application context
 * inside each method.
 */
package draritor.avantrade.ut.model.engine;

import com.google.gson.Gson;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.integration.constant.BdiServiceType;
import draritor.avantrade.foundation.model.integration.constant.NcbsTaskStatus;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.constant.ManagementFeePostingFileStatus;
import draritor.avantrade.ut.model.constant.ManagementFeeType;
import draritor.avantrade.ut.model.dao.ManagementFeeDAO;
import draritor.avantrade.ut.model.dao.ManagementFeePostingFileDAO;
import draritor.avantrade.ut.model.dao.ProductDAO;
import draritor.avantrade.ut.model.domain.ManagementFeeDtl;
import draritor.avantrade.ut.model.domain.ManagementFeeDtlBranch;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFileRequest;
import draritor.avantrade.ut.model.domain.PPNJournalRequest;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avm.constants.AVMActionType;
import draritor.security.userdetails.DraritorCommonUser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ManagementFeePostingFileEngine extends CommonEngine {

	/**
	 * Public and static because the static getDecimalFormat logs through it too.
	 */
	public static final Logger log = LogManager.getLogger(ManagementFeePostingFileEngine.class);

	/**
	 * Module names inserted into the success or failure messages; the one used depends on the
	 * posting file's fee type code.
	 */
	private static final String MODULE_NAME_MANAGEMENT_FEE = "Management Fee Posting File";
	private static final String MODULE_NAME_SWITCHING_FEE = "Switching Fee Posting File";
	private static final String MODULE_NAME_UPFRONT_FEE = "Upfront Fee Posting File";

	/**
	 * Fifteen zero digits, so DecimalFormat left-pads whole amounts to a fixed width of 15, e.g.
	 * 20000 becomes 000000000020000.
	 */
	public static final String DECIMAL_FORMAT_AMOUNT = "000000000000000";
	/**
	 * Thirteen zero digits for rate fields, e.g. 10000 becomes 0000000010000.
	 */
	public static final String DECIMAL_FORMAT_RATE = "0000000000000";

	/**
	 * Shared static SimpleDateFormat, which is not thread-safe, so
	 * getManagementFeePostingFileRequest formats with a clone instead of this instance.
	 */
	private static final SimpleDateFormat EFFECTIVE_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Submits files in order and stops at the first error result, so later files are never sent;
	 * returns the last result, or null for an empty list.
	 */
	public ReturnCode submitListManagementFeePostingFile(List<ManagementFeePostingFile> lstPostingFile, TransactionType trxType,
			Module module) throws DraritorException {
		ReturnCode result = null;

		for (ManagementFeePostingFile postingFile : lstPostingFile) {
			result = submitManagementFeePostingFile(postingFile, trxType, module);
			if (result.isError()) {
				break;
			}
		}
		return result;
	}

	public ReturnCode submitManagementFeePostingFile(ManagementFeePostingFile postingFile, TransactionType trxType,
			Module module) throws DraritorException {
		try {
			// Only the three create transaction types run the overlap check; other transaction
			// types go straight to the gateway.
			if (trxType.equals(TransactionType.CREATE_MANAGEMENT_FEE_POSTING_FILE)
					|| trxType.equals(TransactionType.CREATE_SWITCHING_FEE_POSTING_FILE)
					|| trxType.equals(TransactionType.CREATE_UPFRONT_FEE_POSTING_FILE)) {

				// validated if any record that calculation period and product exists in pending
				// approval
				ReturnCode pendingRecord = checkPendingRecord(postingFile.getProductId(), postingFile.getFeeType(),
						postingFile.getBeginDateRange(), postingFile.getEndDateRange());

				// Any result other than CODE_AVAILABLE, normally
				// DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, is returned before anything is stamped
				// or submitted.
				if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
					return pendingRecord;
				}
			}
			// Each submission gets a fresh workflow transaction id; the approver name is filled
			// with the submitter's own username.
			MessageHeader userHeader = new MessageHeader();
			userHeader.setTrxId(UUID.randomUUID());
			userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
			userHeader.setModuleId(module.getCode());
			userHeader.setCurrentObject(postingFile);

			// Audit fields are filled by the CommonEngine helpers before submission, so the object
			// sent to the gateway already carries them.
			setCreatedBy(postingFile);
			setCreatedDate(postingFile);
			setLastUpdatedBy(postingFile);
			setLastUpdatedDate(postingFile);
			setLastApprovedBy(postingFile);
			setLastApprovedDate(postingFile);

			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			// Status and transaction id are set on the posting file itself, so both the gateway
			// payload and the later status update carry PENDING and the same id.
			postingFile.setPostingStatus(ManagementFeePostingFileStatus.PENDING.getCode());
			postingFile.setAvmTrxId(userHeader.getTrxId());

			ReturnCode result = gateWay.submitData(trxType, postingFile, userHeader);

			// AVM_NO_WORKFLOW means no approval step applies, so the file is posted at once with a
			// fresh journal lookup map; any other non-error result only records the pending
			// status, and error results are returned unchanged.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				result = doManagementFeePostingFile(postingFile, SecurityContextHelper.getAuthenticatedPrincipal().getUsername(),
						getJournalLookupDetails());
			} else if (!result.isError()) {
				result = insertManagementFeePostingFileStatus(postingFile);
			}

			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Writes the file's current status through updateManagementFeePostingFileStatus and maps the
	 * row count to a success or failure message; callers set the status they want on the object
	 * first.
	 */
	public ReturnCode insertManagementFeePostingFileStatus(ManagementFeePostingFile postingFile) throws DraritorException {

		try {
			ManagementFeePostingFileDAO dao = (ManagementFeePostingFileDAO) ContextHelper.getApplicationContext()
					.getBean("managementFeePostingFileDAO");
			int result = 0;

			result += dao.updateManagementFeePostingFileStatus(postingFile);

			String MODULE_NAME = "";

			// The fee type picks the module name; a type matching none of the three codes leaves
			// the name empty, and a null fee type throws, which surfaces as ERROR_MANAGER.
			if (ManagementFeeType.MANAGEMENT_FEE.getCode() == postingFile.getFeeType().shortValue()) {
				MODULE_NAME = MODULE_NAME_MANAGEMENT_FEE;
			} else if (ManagementFeeType.SWITCHING_FEE.getCode() == postingFile.getFeeType().shortValue()) {
				MODULE_NAME = MODULE_NAME_SWITCHING_FEE;
			} else if (ManagementFeeType.UPFRONT_FEE.getCode() == postingFile.getFeeType().shortValue()) {
				MODULE_NAME = MODULE_NAME_UPFRONT_FEE;
			}
			// Any positive row count counts as success; zero rows gives DATA_FAILED_INSERT instead
			// of an exception.
			return (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT, new Object[] { MODULE_NAME })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT, new Object[] { MODULE_NAME });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Counts records for the product, fee type and date range whose status is PENDING, APPROVED or
	 * SUCCESS; statuses outside those three never block a new submission.
	 */
	public ReturnCode checkPendingRecord(UUID productId, Short feeType, String beginDate, String endDate) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			ManagementFeePostingFileDAO dao = (ManagementFeePostingFileDAO) ContextHelper.getApplicationContext()
					.getBean("managementFeePostingFileDAO");
			List<Short> postingStatusCodes = new ArrayList<Short>();
			postingStatusCodes.add(ManagementFeePostingFileStatus.PENDING.getCode());
			postingStatusCodes.add(ManagementFeePostingFileStatus.APPROVED.getCode());
			postingStatusCodes.add(ManagementFeePostingFileStatus.SUCCESS.getCode());
			int result = dao.countManagementFeePostingStatus(productId, feeType, postingStatusCodes, beginDate, endDate);
			returnCode = (result > 0) ? ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL : ReturnCode.CODE_AVAILABLE;
			return returnCode;
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Approves each file in the workflow and posts only those whose approval completes the
	 * transaction; one journal lookup map is loaded up front and reused for every file.
	 */
	public ReturnCode authorizeManagementFeePostingFile(List<ManagementFeePostingFile> postingFiles, TransactionType trxType,
			Module module) throws DraritorException {
		ReturnCode returnCode = null;
		// Random trace reference that tags every log line of this batch; each posted file gets a
		// sub-reference with its index appended.
		String traceRef = java.util.UUID.randomUUID().toString();

		log.info("[{}] authorizeManagementFeePostingFile()", traceRef);
		if (log.isDebugEnabled()) {
			log.debug("[{}] postingFiles count: {}", traceRef, postingFiles.size());
			log.debug("[{}] postingFiles: {}", traceRef, postingFiles);
		}
		try {
			Map<String, LookupDetail> journalLookupDetails = getJournalLookupDetails();
			if (log.isDebugEnabled()) {
				log.debug("[{}] journalLookupDetails: {}", traceRef, journalLookupDetails);
			}

			int counter = 0;
			for (ManagementFeePostingFile postingFile : postingFiles) {
				if (log.isDebugEnabled()) {
					log.debug("[{}][{}] postingFiles[{}]: {}", traceRef, counter, counter, postingFile);
				}
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(postingFile.getAvmTrxId());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setModuleId(module.getCode());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

				userHeader.setCurrentObject(postingFile);

				AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
				// The file's stored workflow transaction id, set at submission, identifies which
				// pending transaction is approved.
				returnCode = avmGateway.approveTransaction(trxType, AVMActionType.APPROVE_TRX, userHeader, postingFile);

				if (log.isDebugEnabled()) {
					log.debug("[{}][{}] avmGateway.approveTransaction() returnCode: {}", traceRef, counter,
							returnCode.getCode());
					log.debug("[{}][{}] returnCode.isError(): {}", traceRef, counter, returnCode.isError());
				}

				// Only AVM_TRANSACTION_COMPLETED triggers posting; any other non-error code leaves
				// the file unposted and moves on.
				if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
					setLastApprovedBy(postingFile);
					setLastApprovedDate(postingFile);

					setLastVersionDate(postingFile);

					// For example, the first file in the batch logs under the batch reference
					// followed by _0.
					String subTraceRef = traceRef.concat("_").concat(Integer.valueOf(counter).toString());

					returnCode = doManagementFeePostingFile(postingFile, SecurityContextHelper.getAuthenticatedPrincipal().getUsername(),
							journalLookupDetails, subTraceRef);

					if (log.isDebugEnabled()) {
						log.debug("[{}][{}] doManagementFeePostingFile() returnCode: {}", traceRef, counter, returnCode.getCode());
					}
				}
				counter++;
			}
			// Errors do not stop the loop, so the code returned is that of the last file only; an
			// empty list returns null.
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Convenience overload that creates its own trace reference for callers without one, such as
	 * direct posting after submission.
	 */
	public ReturnCode doManagementFeePostingFile(ManagementFeePostingFile postingFile, String approverName,
			Map<String, LookupDetail> journalLookupDetails) throws DraritorException {
		String traceRef = java.util.UUID.randomUUID().toString();
		return doManagementFeePostingFile(postingFile, approverName, journalLookupDetails, traceRef);
	}

	/**
	 * Marks the file APPROVED, then for every fee detail and every branch of that detail computes
	 * the branch's posting fee and tax, saves them on the branch row and queues a journal request
	 * when the fee is positive.
	 */
	public ReturnCode doManagementFeePostingFile(ManagementFeePostingFile postingFile, String approverName,
			Map<String, LookupDetail> journalLookupDetails, String traceRef) throws DraritorException {
		log.info("[{}] doManagementFeePostingFile()", traceRef);
		if (log.isDebugEnabled()) {
			log.debug("[{}] postingFile: {}", traceRef, postingFile);
			log.debug("[{}] approverName: {}", traceRef, approverName);
		}
		try {
			ManagementFeePostingFileDAO dao = (ManagementFeePostingFileDAO) ContextHelper.getApplicationContext()
					.getBean("managementFeePostingFileDAO");
			ManagementFeeDAO mgmtFeeDao = (ManagementFeeDAO) ContextHelper.getApplicationContext().getBean("ManagementFeeDAO");
			int result = 0;
			postingFile.setPostingStatus(ManagementFeePostingFileStatus.APPROVED.getCode());
			// A new id is generated here, passed to the approval update and then used to select
			// the fee details, so the detail query depends on that update having run first.
			UUID postingFileId = UUID.randomUUID();
			if (log.isDebugEnabled()) {
				log.debug("[{}] postingFileId: {}", traceRef, postingFileId);
			}
			// The row count starts the result tally; inserted journal requests are added to it
			// later, so success only needs some row to be written.
			result += dao.updateManagementFeePostingFileStatusApproved(postingFile, approverName, postingFileId);
			if (log.isDebugEnabled()) {
				log.debug("[{}] dao.updateManagementFeePostingFileStatusApproved() result: {}", traceRef, result);
			}

			int counterMgmtFeeDtl = 0;
			List<ManagementFeeDtl> managementFeeDetails = mgmtFeeDao.selectManagementFeeDtlByPostingFileId(postingFileId);
			if (log.isDebugEnabled()) {
				log.debug("[{}] managementFeeDetails count: {}", traceRef, managementFeeDetails.size());
				log.debug("[{}] managementFeeDetails: {}", traceRef, managementFeeDetails);
			}

			for (ManagementFeeDtl managementFeeDetail : managementFeeDetails) {
				if (log.isDebugEnabled()) {
					log.debug("[{}] managementFeeDetail[{}]: {}", traceRef, counterMgmtFeeDtl, managementFeeDetail);
				}

				UUID trxFeeDtlId = managementFeeDetail.getTrxFeeDtlId();
				// Null detail amounts are treated as zero so the branch arithmetic below never
				// meets a null.
				BigDecimal dtlfeeAmount = (managementFeeDetail.getFeeAmount() == null) ? BigDecimal.ZERO
						: managementFeeDetail.getFeeAmount();
				BigDecimal dtlFeeAmountDist = (managementFeeDetail.getDistFeeAmount() == null) ? BigDecimal.ZERO
						: managementFeeDetail.getDistFeeAmount();
				BigDecimal dtlTaxAmount = (managementFeeDetail.getTaxAmount() == null) ? BigDecimal.ZERO
						: managementFeeDetail.getTaxAmount();

				List<ManagementFeeDtlBranch> managementFeeDetailBranches = mgmtFeeDao
						.selectManagementFeeDtlBranchByDetailId(trxFeeDtlId);

				int counterMgmtFeeDtlBranch = 0;
				if (log.isDebugEnabled()) {
					log.debug("[{}] managementFeeDetailBranches count: {}", traceRef, managementFeeDetailBranches.size());
					log.debug("[{}] managementFeeDetailBranches: {}", traceRef, managementFeeDetailBranches);
				}

				for (ManagementFeeDtlBranch managementFeeDetailBranch : managementFeeDetailBranches) {
					UUID postingBranchId = UUID.randomUUID();

					if (log.isDebugEnabled()) {
						log.debug("[{}] managementFeeDetailBranch[{}] [postingBranchId : {}]: {}", traceRef, counterMgmtFeeDtlBranch,
								postingBranchId, managementFeeDetailBranch);
					}

					BigDecimal dtlBchFeeAmount = (managementFeeDetailBranch.getFeeAmount() == null) ? BigDecimal.ZERO
							: managementFeeDetailBranch.getFeeAmount();
					// A zero detail fee yields zero posting fee and tax, which also keeps both
					// helpers from dividing by zero.
					BigDecimal dtlBchPostingFeeAmount = (BigDecimal.ZERO.compareTo(dtlfeeAmount) == 0) ? BigDecimal.ZERO
							: calculateMgmtFeeDtlBchPostingFeeAmount(dtlfeeAmount, dtlFeeAmountDist, dtlBchFeeAmount);
					BigDecimal dtlBchPostingTaxAmount = (BigDecimal.ZERO.compareTo(dtlfeeAmount) == 0) ? BigDecimal.ZERO
							: calculateMgmtFeeDtlBchPostingTaxAmount(dtlfeeAmount, dtlTaxAmount, dtlBchFeeAmount);

					if (log.isDebugEnabled()) {
						log.debug("[{}] dtlBchFeeAmount: {}", traceRef, dtlBchFeeAmount);
						log.debug("[{}] dtlBchPostingFeeAmount: {}", traceRef, dtlBchPostingFeeAmount);
						log.debug("[{}] dtlBchPostingTaxAmount: {}", traceRef, dtlBchPostingTaxAmount);
					}

					managementFeeDetailBranch.setPostingFeeAmount(dtlBchPostingFeeAmount);
					managementFeeDetailBranch.setPostingTaxAmount(dtlBchPostingTaxAmount);
					// Each branch row gets its own new posting branch id, which also becomes the
					// posting file id of its journal request and ties the two together.
					managementFeeDetailBranch.setPostingBranchId(postingBranchId);
					managementFeeDetailBranch.setPostingStatus(ManagementFeePostingFileStatus.APPROVED.getCode());

					// The branch row is updated for every branch, including those whose amount is
					// zero or negative and which get no journal request.
					mgmtFeeDao.updateManagementFeeDtlBranch(managementFeeDetailBranch);

					// generate journal posting request for the management fee branch
					ManagementFeePostingFileRequest feeRequest = null;

					// if fee amount > 0
					if (BigDecimal.ZERO.compareTo(managementFeeDetailBranch.getPostingFeeAmount()) < 0) {
						// Zero or negative branch fees skip this block, so no journal request is
						// queued for them.
						feeRequest = new ManagementFeePostingFileRequest();
						feeRequest.setTaskId(UUID.randomUUID());
						feeRequest.setRequestType(BdiServiceType.JOURNAL_CASA_GL.getValue());
						feeRequest.setTaskStatus(NcbsTaskStatus.NEW.getValue());
						feeRequest.setCreatedBy(approverName);
						feeRequest.setCreatedDate(new Date());
						feeRequest.setLastUpdatedBy(approverName);
						feeRequest.setLastUpdatedDate(new Date());
						feeRequest.setPostingFileId(postingBranchId);
						String postingFileFeeRequest = getManagementFeePostingFileRequest(postingFile, managementFeeDetailBranch,
								journalLookupDetails);
						feeRequest.setRequestJson(postingFileFeeRequest);
						// Each inserted request adds its row count to result and is logged with
						// the running total.
						result += dao.insertManagementFeePostingFileRequest(feeRequest);
						log.info("[{}] fee dao.insertManagementFeePostingFileRequest() result: {}", traceRef, result);
					}

					counterMgmtFeeDtlBranch++;
				}
				counterMgmtFeeDtl++;
			}
			log.info("[{}] result: {}", traceRef, result);
			String MODULE_NAME = "";

			if (ManagementFeeType.MANAGEMENT_FEE.getCode() == postingFile.getFeeType().shortValue()) {
				MODULE_NAME = MODULE_NAME_MANAGEMENT_FEE;
			} else if (ManagementFeeType.SWITCHING_FEE.getCode() == postingFile.getFeeType().shortValue()) {
				MODULE_NAME = MODULE_NAME_SWITCHING_FEE;
			} else if (ManagementFeeType.UPFRONT_FEE.getCode() == postingFile.getFeeType().shortValue()) {
				MODULE_NAME = MODULE_NAME_UPFRONT_FEE;
			}
			// The outcome message is chosen from the combined count of the status update and the
			// request inserts.
			return (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, new Object[] { MODULE_NAME })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, new Object[] { MODULE_NAME });
		} catch (Exception ex) {
			log.error("[{}] {}", traceRef, ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * When the distributed amount equals the detail fee, the branch keeps its own fee. Otherwise
	 * it gets its share of the fee times the distributed amount, in double and rounded to 2 places
	 * HALF_EVEN. BigDecimal.equals compares scale too, so 100.00 and 100.0 take the proportional
	 * path, with the same result. Example: detail 1000, distributed 800, branch 250 gives 250 /
	 * 1000 × 800 = 200.00.
	 */
	private BigDecimal calculateMgmtFeeDtlBchPostingFeeAmount(BigDecimal dtlFeeAmount, BigDecimal dtlFeeAmountDist, BigDecimal dtlBchFeeAmount) {
		return (dtlFeeAmount.equals(dtlFeeAmountDist)) ? dtlBchFeeAmount
				: BigDecimal.valueOf(dtlBchFeeAmount.doubleValue() / dtlFeeAmount.doubleValue() * dtlFeeAmountDist.doubleValue())
						.setScale(2, RoundingMode.HALF_EVEN);
	}

	/**
	 * Branch tax is the branch's share of the detail fee applied to the detail tax, rounded to 2
	 * places HALF_EVEN; example: branch 250 of fee 1000 with tax 100 gives 25.00.
	 */
	private BigDecimal calculateMgmtFeeDtlBchPostingTaxAmount(BigDecimal dtlFeeAmount, BigDecimal dtlTaxAmount, BigDecimal dtlBchFeeAmount) {
		return BigDecimal.valueOf(dtlBchFeeAmount.doubleValue() / dtlFeeAmount.doubleValue() * dtlTaxAmount.doubleValue())
				.setScale(2, RoundingMode.HALF_EVEN);
	}

	/**
	 * The header is built before the try, so a failure reading the principal there is not wrapped
	 * into ERROR_MANAGER.
	 */
	public ReturnCode cancelManagementFeePostingFile(ManagementFeePostingFile postingFile, TransactionType trxType, Module module)
			throws DraritorException {
		ReturnCode returnCode = null;

		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(postingFile.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(module.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			// Status is set to CANCELLED before the gateway call so the object sent carries it,
			// then written back on success; the write's own result is ignored and the gateway code
			// is returned.
			postingFile.setPostingStatus(ManagementFeePostingFileStatus.CANCELLED.getCode());
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			returnCode = avmGateway.cancelTransaction(trxType, AVMActionType.CANCEL_TRX, messageHeader, postingFile);

			if (!returnCode.isError()) {
				insertManagementFeePostingFileStatus(postingFile);
			}
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}

	/**
	 * Each file is rejected with the same note; an error on one file does not stop the loop, and
	 * the return value reflects only the last file, or null for an empty list.
	 */
	public ReturnCode rejectManagementFeePostingFile(List<ManagementFeePostingFile> postingFiles, TransactionType trxType,
			Module module, String rejectionNote) throws DraritorException {

		ReturnCode returnCode = null;
		try {

			for (ManagementFeePostingFile postingFile : postingFiles) {
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(postingFile.getAvmTrxId());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setRemarks(rejectionNote);
				userHeader.setModuleId(module.getCode());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

				postingFile.setPostingStatus(ManagementFeePostingFileStatus.REJECTED.getCode());
				AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
				returnCode = avmGateway.rejectTransaction(trxType, AVMActionType.REJECT_TRX, userHeader, postingFile);

				if (!returnCode.isError()) {
					// On success the gateway code is replaced by the status update's message, so a
					// returned code may come from either step.
					returnCode = insertManagementFeePostingFileStatus(postingFile);
				}
			}
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The resubmitted file keeps the previous workflow transaction id, which it must already
	 * carry, and both the previous and new versions go in the header.
	 */
	public ReturnCode resubmitManagementFeePostingFile(ManagementFeePostingFile prevPostingFile,
			ManagementFeePostingFile resubmitPostingFile, TransactionType trxType, Module module) throws Exception {

		try {

			setCreatedBy(resubmitPostingFile);
			setCreatedDate(resubmitPostingFile);
			setLastUpdatedBy(resubmitPostingFile);
			setLastUpdatedDate(resubmitPostingFile);
			setLastApprovedBy(resubmitPostingFile);
			setLastApprovedDate(resubmitPostingFile);

			DraritorCommonUser user = SecurityContextHelper.getAuthenticatedPrincipal();

			MessageHeader messageHeader = new MessageHeader();
			messageHeader.setTrxId(resubmitPostingFile.getAvmTrxId());
			messageHeader.setSubmitterId(user.getUserId());
			messageHeader.setSubmitterName(user.getUsername());
			messageHeader.setNodeId(user.getContextId());
			messageHeader.setSessionId(user.getSessionId());
			messageHeader.setModuleId(module.getCode());
			messageHeader.setPreviousObject(prevPostingFile);
			messageHeader.setCurrentObject(resubmitPostingFile);

			// Status goes back to PENDING before the gateway call; on success it is persisted, but
			// that write's result is not returned.
			resubmitPostingFile.setPostingStatus(ManagementFeePostingFileStatus.PENDING.getCode());
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			ReturnCode result = avmGateway.resubmitTransaction(trxType, AVMActionType.RESUBMIT_TRX, messageHeader, resubmitPostingFile);

			if (!result.isError()) {
				insertManagementFeePostingFileStatus(resubmitPostingFile);
			}

			return result;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// Unlike the other methods, any exception is rethrown as is rather than wrapped in a
			// DraritorException.
			throw e;
		}
	}

	/**
	 * Loads the JOURNAL lookup category and keys it by lookup code; if two entries share a code,
	 * the later one in the list replaces the earlier.
	 */
	private static Map<String, LookupDetail> getJournalLookupDetails() throws DraritorException {

		ReferenceLookupEngine refLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		List<LookupDetail> lookupDetails = refLookupEngine.getLookupByCategory(LookupCategory.JOURNAL);

		Map<String, LookupDetail> lookupDetailsMap = new HashMap<>();
		lookupDetails.forEach(t -> lookupDetailsMap.put(t.getLookupCode(), t));

		return lookupDetailsMap;
	}

	/**
	 * Builds the journal transfer request for one branch and serializes it with Gson; amounts are
	 * strings with implied decimals whose count comes from system parameters.
	 */
	private String getManagementFeePostingFileRequest(ManagementFeePostingFile postingFile, ManagementFeeDtlBranch mgmtFeeDtlBch,
			Map<String, LookupDetail> journalLookupDetails) throws DraritorException {

		ReferenceLookupEngine refLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		ProductDAO productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");

		PPNJournalRequest request = new PPNJournalRequest();

		Map<String, Object> xferXfOn = new HashMap<String, Object>();
		Map<String, Object> from = new HashMap<String, Object>();
		Map<String, Object> to = new HashMap<String, Object>();

		SysParam amountDecimal = refLookupEngine.getSysParamById(SysParamId.AMOUNT_DECIMAL_LENGTH);
		SysParam rateDecimal = refLookupEngine.getSysParamById(SysParamId.RATE_DECIMAL_LENGTH);
		DecimalFormat decFmt15 = new DecimalFormat(DECIMAL_FORMAT_AMOUNT);
		DecimalFormat decFmt13 = new DecimalFormat(DECIMAL_FORMAT_RATE);
		BigDecimal postingFeeAmount = (mgmtFeeDtlBch == null) ? BigDecimal.ZERO : mgmtFeeDtlBch.getPostingFeeAmount();

		// The same implied-decimal amount is parsed back to a number so DecimalFormat can left-pad
		// it; example with 2 amount decimals: 200.00 gives trnAmtF 20000 and trnAmtLCEF
		// 000000000020000.
		Double trnAmtLCE = Double
				.parseDouble(getDecimalFormat(String.valueOf(postingFeeAmount), Short.valueOf(amountDecimal.getParamValue())));
		Double trnRate = Double
				.parseDouble(getDecimalFormat(String.valueOf(postingFile.getExchangeRate()), Short.valueOf(rateDecimal.getParamValue())));

		// trnAmtF and trnAmtT stay unpadded, while the LCE and rate fields use the fixed-width
		// formats.
		from.put("trnAmtF", getDecimalFormat(String.valueOf(postingFeeAmount), Short.valueOf(amountDecimal.getParamValue())));
		from.put("trnAmtLCEF", decFmt15.format(trnAmtLCE));
		from.put("trnRateF", decFmt13.format(trnRate));

		to.put("trnAmtT", getDecimalFormat(String.valueOf(postingFeeAmount), Short.valueOf(amountDecimal.getParamValue())));
		to.put("trnAmtLCET", decFmt15.format(trnAmtLCE));
		to.put("trnRateT", decFmt13.format(trnRate));

		// The memo lookups are dereferenced without a null check, so a missing MEMO_1_FROM or
		// MEMO_1_TO entry throws, which the caller reports as ERROR_MANAGER.
		LookupDetail memo1F = journalLookupDetails.get("MEMO_1_FROM");
		LookupDetail memo1T = journalLookupDetails.get("MEMO_1_TO");
		from.put("memo1F", memo1F.getLookupValue());
		to.put("memo1T", memo1T.getLookupValue());

		Map<String, Object> fee = new HashMap<String, Object>();
		// The fee section is always a zero amount and a rate of 1; example with 4 rate decimals: 1
		// becomes 10000, padded to 0000000010000.
		Double feeAmt = Double.parseDouble(getDecimalFormat(String.valueOf(0), Short.valueOf(amountDecimal.getParamValue())));
		Double feeRate = Double.parseDouble(getDecimalFormat(String.valueOf(1), Short.valueOf(rateDecimal.getParamValue())));

		fee.put("feeAmt", decFmt15.format(feeAmt));
		fee.put("feeRate", decFmt13.format(feeRate));

		xferXfOn.put("from", from);
		xferXfOn.put("to", to);
		xferXfOn.put("fee", fee);

		Map<String, Object> xferInfo = new HashMap<String, Object>();

		Date now = new Date();
		// Cloned because the shared static formatter is not thread-safe; the time is rendered in
		// the Asia/Jakarta zone.
		SimpleDateFormat effectiveDateFormat = (SimpleDateFormat) EFFECTIVE_DATE_FORMAT.clone();
		effectiveDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));
		String formattedDate = effectiveDateFormat.format(now);
		xferInfo.put("effectiveDt", formattedDate);

		LookupDetail overrideCode = journalLookupDetails.get("JOURNAL_OVERRIDE_CODE");
		xferInfo.put("overrideCode", overrideCode.getLookupValue());

		// The transaction id reuses the effective-date string, so requests built within the same
		// second share it.
		xferInfo.put("trnId", formattedDate);

		// A null branch code becomes empty before padding; the padded code is used as the service
		// branch and as both cost centers.
		String branchCode = (mgmtFeeDtlBch.getBranchCode() == null) ? "" : mgmtFeeDtlBch.getBranchCode();
		String svcBranch = StringUtil.padZeros(branchCode, 5);

		xferInfo.put("svcBranch", svcBranch);

		Map<String, Object> acctIdFrom = new HashMap<String, Object>();

		Product product = productDAO.getProduct(postingFile.getProductId());
		// A missing product gives an empty currency, so lookups fall back to bare keys such as
		// ESCROW_ACCT_NO_.
		String productCcy = (product == null) ? "" : product.getCurrency();

		// Source-account keys are built from the product currency and used without null checks,
		// and the JOURNAL_CURRENCY entry is reused for the destination currency.
		LookupDetail acctIdF = journalLookupDetails.get("ESCROW_ACCT_NO_".concat(productCcy));
		LookupDetail acctCurrency = journalLookupDetails.get("JOURNAL_CURRENCY_".concat(productCcy));

		LookupDetail acctTypeFrom = journalLookupDetails.get("ESCROW_ACCT_TYPE_".concat(productCcy));

		acctIdFrom.put("acctIdF", acctIdF.getLookupValue());
		acctIdFrom.put("acctCurF", acctCurrency.getLookupValue());
		acctIdFrom.put("acctTypeF", acctTypeFrom.getLookupValue());

		String branchCostCenter = StringUtil.padZeros(branchCode, 5);

		String costCenterF = branchCostCenter;
		acctIdFrom.put("costCenterF", costCenterF);

		xferInfo.put("acctIdFrom", acctIdFrom);

		Map<String, Object> acctIdTo = new HashMap<String, Object>();

		String acctNoToLookupKey = "GL_CABANG_ACCT_NO_".concat(productCcy);
		String acctTypeToLookupKey = "GL_CABANG_ACCT_TYPE_".concat(productCcy);
		LookupDetail acctNoToLookup = journalLookupDetails.get(acctNoToLookupKey);
		// Missing GL destination entries fall back to empty values instead of throwing.
		if (acctNoToLookup == null) {
			acctNoToLookup = new LookupDetail();
			acctNoToLookup.setLookupValue("");
		}
		LookupDetail acctTypeToLookup = journalLookupDetails.get(acctTypeToLookupKey);
		if (acctTypeToLookup == null) {
			acctTypeToLookup = new LookupDetail();
			acctTypeToLookup.setLookupValue("");
		}
		String acctNoTo = acctNoToLookup.getLookupValue();
		String acctTypeTo = acctTypeToLookup.getLookupValue();

		acctIdTo.put("acctIdT", acctNoTo);
		acctIdTo.put("acctTypeT", acctTypeTo);
		acctIdTo.put("acctCurT", acctCurrency.getLookupValue());

		String costCenterT = branchCostCenter;
		acctIdTo.put("costCenterT", costCenterT);

		xferInfo.put("acctIdTo", acctIdTo);

		request.setXferInfo(xferInfo);
		request.setXferXfOn(xferXfOn);

		Gson gson = new Gson();

		// Gson writes the nested maps as JSON objects; HashMap gives no field ordering.
		String postingFileRequest = gson.toJson(request);

		return postingFileRequest;
	}

	// Drops the decimal point and pads or rounds the fraction to decimalNumber implied digits
	public static String getDecimalFormat(String amount, Short decimalNumber) {
		// Drops the decimal point and pads or rounds the fraction so the result carries exactly
		// decimalNumber implied digits.
		log.info("amount before formatted: " + amount);
		String formatedAmount = amount;
		String[] decimals = amount.split("\\.");

		if (decimals.length > 1) {
			char[] decimalsSize = decimals[1].toCharArray();

			// A fraction that is short enough is kept exactly and right-padded with zeros;
			// example: 12.5 with 2 gives 1250.
			if (decimalsSize.length <= decimalNumber) {
				formatedAmount = decimals[0] + decimals[1];
				for (int i = decimalsSize.length; i < decimalNumber; i++) {
					formatedAmount = formatedAmount.concat("0");
				}
			} else {
				// A longer fraction is rounded by String.format in the root locale; example:
				// 12.3456 with 2 gives 12.35 and then 1235.
				String amtDouble = String.format(Locale.ROOT, "%." + decimalNumber + "f", Double.parseDouble(amount));
				decimals = amtDouble.split("\\.");
				formatedAmount = decimals.length > 1 ? decimals[0] + decimals[1] : decimals[0];
			}
		} else {
			// A whole number gets decimalNumber zeros appended; example: 7 with 2 gives 700, and
			// with 0 it is returned unchanged.
			for (int i = 0; i < decimalNumber; i++) {
				if (i == 0) {
					formatedAmount = amount.concat("0");
				} else {
					formatedAmount = formatedAmount.concat("0");
				}
			}
		}
		return formatedAmount;

	}

	/**
	 * Delegates to the DAO for the products of one investment manager; any failure becomes
	 * ERROR_MANAGER.
	 */
	public List<Product> selectProductByInvManager(UUID invManagerId) throws DraritorException {
		List<Product> products = null;
		try {

			ManagementFeePostingFileDAO dao = (ManagementFeePostingFileDAO) ContextHelper.getApplicationContext()
					.getBean("managementFeePostingFileDAO");
			products = dao.selectListProductByInvManager(invManagerId);
			return products;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}

	/**
	 * Returns every product via the DAO; failures are logged and wrapped as ERROR_MANAGER.
	 */
	public List<Product> getAllProducts() throws DraritorException {

		List<Product> products = null;
		try {
			ManagementFeePostingFileDAO dao = (ManagementFeePostingFileDAO) ContextHelper.getApplicationContext()
					.getBean("managementFeePostingFileDAO");
			products = dao.getAllProduct();
			return products;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}

	/**
	 * Lists posting files for an investment manager, product, fee type and date range straight
	 * from the DAO.
	 */
	public List<ManagementFeePostingFile> getManagementFeePostingFilePerPeriod(UUID invManagerId, UUID productId,
			ManagementFeeType feeType, String beginDate, String endDate) throws DraritorException {
		List<ManagementFeePostingFile> lstPostingFile = null;

		try {
			ManagementFeePostingFileDAO dao = (ManagementFeePostingFileDAO) ContextHelper.getApplicationContext()
					.getBean("managementFeePostingFileDAO");
			lstPostingFile = dao.selectManagementFeePerPeriodByInvestmentManager(invManagerId, productId, feeType, beginDate, endDate);
			return lstPostingFile;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}

}
