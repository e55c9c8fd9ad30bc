/*
 * Reconciles an uploaded file of transaction rows against stored transactions, then sends the
 * upload through an approval gateway and holds a pending lock on it until it is approved, rejected
 * or cancelled. processImportFile compares each row with the stored transaction that has the same
 * transaction number, fills in the stored values and customer, branch and account details, and
 * hands the whole upload to submitReconcileData. That method refuses a file name that is already
 * pending; otherwise it submits to the gateway and then writes a lock keyed by the file name. The
 * approve, reject and cancel paths later remove that lock, and approval also inserts the rows.
 * Every method that reads the shared dao field fetches it from the application context first.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.CustomerDAO;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.dao.TransactionDAO;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionReconciliation;
import draritor.avantrade.ut.model.domain.TransactionReconciliationUpload;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.security.userdetails.DraritorCommonUser;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;

/**
 * Inherits the audit setters that submitReconcileData calls on each row and on the upload.
 */
public class TransactionReconcileEngine extends CommonEngine {

	private static final Logger log = LogManager.getLogger(TransactionReconcileEngine.class);
	/**
	 * Shared by the methods below and reassigned from the bean named UTTransactionDAO before each
	 * use, so it keeps no state between calls that matters.
	 */
	private TransactionDAO dao;

	/**
	 * Fills each row in place and returns a localized label for the submission outcome; any
	 * exception, from any row or from submission, returns the fixed text instead.
	 */
	public String processImportFile(TransactionReconciliationUpload data) {
		CustomerDAO customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		dao = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
		boolean unmatchedProduct = false;
		boolean unmatchedUnitAmount = false;
		boolean unmatchedDate = false;

		try {
			for (TransactionReconciliation trans : data.getData()) {
				// The flags are reset for each row so that one row's mismatch cannot mark the next
				// row.
				unmatchedDate = false;
				unmatchedProduct = false;
				unmatchedUnitAmount = false;
				Transaction comparison = null;
				Product product = null;
				
				// If the lookup throws it yields null, the next line then throws, and the outer
				// catch returns the generic text for the whole file, so no row is submitted.
				comparison = selectTransactionByTrxNo(trans.getTransNo());
				
				product = dao.getProductById(comparison.getProductId());
				
				log.info("compare file productName: {} with avt productName: {}", trans.getProductName(),
						product.getProductName());
				
				// Objects.equals treats two null names as a match, and treats one null name as a
				// mismatch.
				if (!Objects.equals(trans.getProductName(), product.getProductName())) {
					unmatchedProduct = true;
					log.info("Product not match ! Got : " + product.getProductName() +" instead of "+ trans.getProductName() );
				} else {
					log.info("Product match for : " + trans.getProductName() +" and from transaction "+ product.getProductName());
				}
				trans.setSinvestProductCode(product.getProductCode());

				BigDecimal orderUnit = null;

				// Only the exact text "0" counts as no amount, so "0.00" still takes the amount
				// path and is compared with the net amount. compareTo ignores scale, so a file
				// amount of "1500.00" matches a stored 1500.
				if (trans.getSinvestTransAmount() != null && !"0".equals(trans.getSinvestTransAmount())) {
					orderUnit = new BigDecimal(String.valueOf(trans.getSinvestTransAmount()));
					// The unused measure is zeroed on both the file side and the stored side, so
					// each row shows only the measure that was compared.
					trans.setAvantradeOrderUnit("0");
					trans.setSinvestOrderUnit("0");
					log.info("compare file Amount: {} with avt trxAmount: {}", orderUnit, comparison.getNetAmount());
					if (orderUnit.compareTo(comparison.getNetAmount()) != 0) {
						unmatchedUnitAmount = true;
					} else {
						log.info("Trx amount matched with : {}",comparison.getNetAmount());
					}
					trans.setAvantradeTransAmount(comparison.getNetAmount().toString());

				} else {
					// This is the unit path. A null unit becomes the text "null", which BigDecimal
					// rejects, so the outer catch ends the whole upload.
					orderUnit = new BigDecimal(String.valueOf(trans.getSinvestOrderUnit()));
					trans.setAvantradeTransAmount("0");
					trans.setSinvestTransAmount("0");
					log.info("compare file unit: {} with avt orderUnit: {}", orderUnit, comparison.getOrderUnit());
					if (orderUnit.compareTo(comparison.getOrderUnit()) != 0) {
						unmatchedUnitAmount = true;
					} else {
						log.info("Order unit matched with : {}",comparison.getOrderUnit());
					}
					trans.setAvantradeOrderUnit(comparison.getOrderUnit().toString());

				}

				// The stored date is formatted as yyyyMMdd text and compared as a string, so a
				// file date written with separators never matches.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
				String avtTrxDate = simpleDateFormat.format(comparison.getTrxDate());
				log.info("compare file trxDate: {} with avt trxDate: {}", trans.getTransDate(), avtTrxDate);
				if (!Objects.equals(trans.getTransDate(), avtTrxDate)) {
					unmatchedDate = true;
				} else {
					log.info("Trx date {} matched with : {}",trans.getTransDate(),comparison.getTrxDate());
				}
				// When all three checks fail, the result is plain UNMATCH. Otherwise the first
				// failing check in the order product, unit/amount, date names the result. For
				// example, a product mismatch together with a date mismatch gives "UNMATCH -
				// PRODUCT", and the date mismatch is not reported.
				if (!unmatchedProduct && !unmatchedUnitAmount && !unmatchedDate) {
					trans.setReconResult("MATCH");
				} else if (unmatchedDate && unmatchedProduct && unmatchedUnitAmount) {
					trans.setReconResult("UNMATCH");
				} else if (unmatchedProduct) {
					trans.setReconResult("UNMATCH - PRODUCT");
				} else if (unmatchedUnitAmount) {
					trans.setReconResult("UNMATCH - UNIT/AMOUNT");
				} else if (unmatchedDate) {
					trans.setReconResult("UNMATCH - DATE");
				}

				Customer cust = null;
				Branch branch = null;
				
				// The bean is fetched again for every row.
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext()
						.getBean("accountEngine");
				InvestmentAccount investmentAccount = accountEngine.loadInvestmentAccount(comparison.getInvAccountId());
				cust = customerDAO.getCustomer(comparison.getCustomerId());
				// The branch comes from the customer's branch id, not from the transaction.
				branch = referenceLookupEngine.getBranchById(cust.getBranchId());
				
				trans.setCif(cust.getCif());
				// The report id takes the stored transaction id, and the transaction number is
				// overwritten with the stored value.
				trans.setReportId(comparison.getTrxId());
				trans.setTransNo(comparison.getTrxNo());
				trans.setBranchCode(branch.getBranchCode());
				trans.setBranchName(branch.getBranchName());
				trans.setCurrency(comparison.getTrxCurrency());
				trans.setInvAccNo(investmentAccount.getInvAccountNo());

				// When the tax amount is null the tax rate is shown as the fee instead; if both
				// are null, toString throws and the upload fails.
				if (comparison.getTaxAmount() != null) {
					trans.setAvantradeTransFee(comparison.getTaxAmount().toString());
				} else {
					trans.setAvantradeTransFee(comparison.getTaxRate().toString());
				}
			}

			// Submission happens only after every row has been processed, so one failing row stops
			// the whole file from being submitted.
			ReturnCode result = submitReconcileData(data);

			// Both lock outcomes come after the gateway has already taken the data, so both report
			// success.
			if (result == ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT || result == ReturnCode.DATA_FAILED_LOCK) {
				return CommonFns.getLabel("lbl.menu.backoffice.reconciliation.upload.success");
			} else if (result == ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL) {
				return CommonFns.getLabel("lbl.menu.backoffice.reconciliation.upload.fail.duplicate",
						new Object[] { data.getFileName() });
			} else {
				return CommonFns.getLabel("lbl.menu.backoffice.reconciliation.upload.fail.send");
			}

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return "Something went wrong";
		}
	}

	/**
	 * The steps run in this order: stamp audit fields, build the header, check for a duplicate,
	 * submit to the gateway, then lock. Any exception, including the DraritorException the lock
	 * step throws, becomes DATA_FAIL_SEND_TO_APPROVAL.
	 */
	public ReturnCode submitReconcileData(TransactionReconciliationUpload record) throws DraritorException {

		try {

			// Each row gets its created, updated and approved fields stamped at submission time.
			for (TransactionReconciliation trans : record.getData()) {
				setCreatedBy(trans);
				setCreatedDate(trans);
				setLastUpdatedBy(trans);
				setLastUpdatedDate(trans);
				setLastApprovedBy(trans);
				setLastApprovedDate(trans);
			}
			setCreatedBy(record);
			setCreatedDate(record);

			log.info("TransactionReconcileUpload : {}", record.toString());

			// initialize header
			DraritorCommonUser user = SecurityContextHelper.getAuthenticatedPrincipal();
			// Each submission gets a fresh random transaction id, and the submitter fields come
			// from the logged-in principal.
			MessageHeader header = new MessageHeader();
			header.setTrxId(UUID.randomUUID());
			header.setSubmitterId(user.getUserId());
			header.setSubmitterName(user.getUsername());
			header.setNodeId(user.getContextId());
			header.setSessionId(user.getSessionId());
			header.setModuleId(Module.TRANSACTION_RECONCILE_RECORD.getCode());
			header.setCurrentObject(record);

			// The duplicate check returns null when its count fails; equals then throws, and the
			// catch reports a send failure.
			ReturnCode isDuplicate = checkDuplicateTransactionReconciliation(record);

			if ((isDuplicate.equals(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL))) {
				return ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL;
			} else {
				AvantradeGateway avm = ContextHelper.getApplicationContext().getBean("avantradeGateway",
						AvantradeGateway.class);
				// The gateway receives the data before the lock is written, so a lock that inserts
				// no row returns DATA_FAILED_LOCK after submission has already happened.
				avm.submitData(TransactionType.CREATE_TRANSACTION_RECONCILIATION_RECORD, record, header);
				return lockPendingInsertTransactionReconciliation(record);
			}

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return ReturnCode.DATA_FAIL_SEND_TO_APPROVAL;
		}

	}

	/**
	 * Deserializes the upload from the gateway record and asks the gateway to approve it. Only
	 * AVM_TRANSACTION_COMPLETED leads on to inserting the rows and releasing the lock.
	 */
	public ReturnCode authorizeSubmittedData(AVMApplicationData data) {
		ReturnCode returnCode = null;
		MessageHeader header = new MessageHeader();
		header.setTrxId(data.getAvmTrxId());
		header.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		header.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		header.setModuleId(Module.TRANSACTION_RECONCILE_RECORD.getCode());
		header.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		TransactionReconciliationUpload record;

		try {
			record = (TransactionReconciliationUpload) Serialization.deserializedObject(data.getSerializedData());
			header.setCurrentObject(record);
			AVMGateway avm = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avm.approveTransaction(TransactionType.CREATE_TRANSACTION_RECONCILIATION_RECORD,
					AVMActionType.APPROVE_TRX, header, record);
			// Any code other than AVM_TRANSACTION_COMPLETED, even one that is not an error,
			// returns AVM_APPROVAL_PROCESS_FAILED without inserting the rows, and the lock stays
			// in place.
			if (!returnCode.isError() && (returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED))) {
				returnCode = insertTransactionReconciliationRecord(record.getData());
				// The lock is released whatever the insert returned; a failed insert's code
				// reaches the caller instead of the unlock's.
				ReturnCode unlockCode = unlockPendingTransactionReconciliationUpload(record);
				if (!returnCode.equals(ReturnCode.DATA_FAILED_INSERT))
					returnCode = unlockCode;
			} else {
				return ReturnCode.AVM_APPROVAL_PROCESS_FAILED;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return ReturnCode.AVM_APPROVAL_PROCESS_FAILED;
		}
		return returnCode;

	}

	/**
	 * The steps run in this order: reject, then cancel, then unlock. A failure at the reject step
	 * or the cancel step maps to its own failure code and leaves the lock in place.
	 */
	public ReturnCode rejectedSubmittedData(AVMApplicationData data, String rejectionNote) {
		dao = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
		MessageHeader header = new MessageHeader();
		header.setTrxId(data.getAvmTrxId());
		header.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		header.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		header.setModuleId(Module.TRANSACTION_RECONCILE_RECORD.getCode());
		header.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		header.setRemarks(rejectionNote);

		ReturnCode returnCode;
		try {
			TransactionReconciliationUpload record = (TransactionReconciliationUpload) Serialization
					.deserializedObject(data.getSerializedData());
			AVMGateway avm = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avm.rejectTransaction(TransactionType.CREATE_TRANSACTION_RECONCILIATION_RECORD,
					AVMActionType.REJECT_TRX, header, record);

			if (!returnCode.isError()) {
				// The cancel step names the maker's node as submitter, found through the upload's
				// createdBy. If no maker is found, the approver's context id is used instead.
				User maker = dao.getUserDetail(record.getCreatedBy());
				if (maker != null) {
					header.setSubmitterId(maker.getNodeId());
				} else {
					header.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				}
				returnCode = avm.cancelTransaction(TransactionType.CREATE_TRANSACTION_RECONCILIATION_RECORD,
						AVMActionType.CANCEL_TRX, header, record);
				if (!returnCode.isError()) {
					returnCode = unlockPendingTransactionReconciliationUpload(record);
				} else {
					returnCode = ReturnCode.TRANSACTION_FAILED_CANCELLED;
				}
			} else {
				returnCode = ReturnCode.TRANSACTION_FAILED_REJECTED;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			returnCode = ReturnCode.TRANSACTION_FAILED_REJECTED;
		}
		return returnCode;
	}

	/**
	 * Cancels with the transaction type stored on the gateway record rather than the fixed
	 * reconciliation type. The lock is released only when the gateway reports no error.
	 */
	public ReturnCode cancelTransactionReconciliation(AVMApplicationData data) {
		ReturnCode returnCode = null;

		MessageHeader header = new MessageHeader();
		header.setTrxId(data.getAvmTrxId());
		header.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		header.setRemarks("");
		header.setModuleId(Module.TRANSACTION_RECONCILE_RECORD.getCode());
		header.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		TransactionReconciliationUpload record;

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			record = (TransactionReconciliationUpload) Serialization.deserializedObject(data.getSerializedData());
			// A successful cancel returns the unlock result directly, so the caller sees
			// DATA_SUCCESSFULLY_UNLOCK or DATA_FAILED_UNLOCK.
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(data.getTrxType()),
					AVMActionType.CANCEL_TRX, header, record);
			if (!returnCode.isError()) {
				return unlockPendingTransactionReconciliationUpload(record);
			} else {
				returnCode = ReturnCode.TRANSACTION_FAILED_CANCELLED;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			returnCode = ReturnCode.TRANSACTION_FAILED_CANCELLED;
		}
		return returnCode;
	}

	/**
	 * Resubmits the same deserialized upload as both the previous object and the current object.
	 * The pending lock is neither checked nor changed here.
	 */
	public ReturnCode resubmitTransactionReconciliation(AVMApplicationData data) {
		ReturnCode returnCode = null;
		TransactionReconciliationUpload record;

		// Deserialization runs outside the try block, so a failure here reaches the caller instead
		// of becoming TRANSACTION_FAILED_RESUBMIT.
		record = (TransactionReconciliationUpload) Serialization.deserializedObject(data.getSerializedData());

		MessageHeader header = new MessageHeader();
		header.setTrxId(data.getAvmTrxId());
		header.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		header.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		header.setModuleId(Module.TRANSACTION_RECONCILE_RECORD.getCode());
		header.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		header.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		header.setPreviousObject(record);
		header.setCurrentObject(record);
		try {
			AVMGateway avm = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avm.resubmitTransaction(TransactionType.fromInt(data.getTrxType()), AVMActionType.RESUBMIT_TRX,
					header, record);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			returnCode = ReturnCode.TRANSACTION_FAILED_RESUBMIT;
		}
		return returnCode;
	}

	/**
	 * Returns null when the DAO throws, and the caller must cope with that null.
	 */
	private Transaction selectTransactionByTrxNo(String trxNo) {
		dao = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

		Transaction result = null;
		try {
			result = dao.selectTransactionByTrxNo(trxNo);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);			
		}
		return result;
	}

	/**
	 * Counts pending records by file name. Zero means the file is not pending, any other count
	 * means it is pending, and an exception returns null.
	 */
	public ReturnCode checkDuplicateTransactionReconciliation(TransactionReconciliationUpload record) {
		dao = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

		ReturnCode result = null;
		try {
			if (dao.countPendingRecord(record.getFileName()) == 0) {
				result = ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL;
			} else {
				result = ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);		
		}
		return result;
	}

	/**
	 * Writes a reserved code whose data id is the file name and whose unique code joins the file
	 * name and the creator. For example, "recon.csv" created by "maker1" gives "recon.csv_maker1".
	 */
	public ReturnCode lockPendingInsertTransactionReconciliation(TransactionReconciliationUpload upload)
			throws DraritorException {
		ReturnCode result = null;
		dao = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
		try {
			log.info("Lock pending transactions");

			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setTrxType(TransactionType.CREATE_TRANSACTION_RECONCILIATION_RECORD.getCode());
			reservedCode.setDataId(upload.getFileName());
			reservedCode.setUniqueCode(upload.getFileName()+ "_" + upload.getCreatedBy());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			// A positive count of added rows means the lock was written; zero gives
			// DATA_FAILED_LOCK.
			if (dao.addPendingRecord(reservedCode) > 0) {
				result = ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT;
			} else {
				result = ReturnCode.DATA_FAILED_LOCK;
			}
			return result;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// DAO failures are wrapped with the ERROR_MANAGER code, and submitReconcileData's
			// catch turns them into a send failure.
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Deletes by the file name, the same value the lock stored as its data id. Deleting one or
	 * more rows counts as unlocked, and zero rows or an exception counts as a failed unlock.
	 */
	public ReturnCode unlockPendingTransactionReconciliationUpload(TransactionReconciliationUpload record) {
		try {
			dao = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			int deleteResult = dao.deletePendingRecordById(record.getFileName());

			return deleteResult > 0 ? ReturnCode.DATA_SUCCESSFULLY_UNLOCK : ReturnCode.DATA_FAILED_UNLOCK;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return ReturnCode.DATA_FAILED_UNLOCK;
		}
	}

	/**
	 * Returns the DAO's own code unchanged. An exception gives DATA_FAILED_INSERT, which is the
	 * one code authorizeSubmittedData keeps in place of the unlock result.
	 */
	private ReturnCode insertTransactionReconciliationRecord(List<TransactionReconciliation> record) {
		dao = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

		try {
			return dao.insertTransactionReconciliationRecord(record);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return ReturnCode.DATA_FAILED_INSERT;
		}
	}

}
