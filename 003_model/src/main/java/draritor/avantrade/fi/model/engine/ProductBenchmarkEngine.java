/*
 * Runs the product benchmark lifecycle through a DAO looked up by bean name and two gateways. A
 * submission is checked for existing and pending duplicates, then sent to the gateway. It is then
 * either saved at once or held by a pending reservation keyed by benchmark name until a workflow
 * finishes. Authorize, reject, cancel and resubmit act on that workflow record: they turn its
 * serialized data back into a benchmark group, then insert rows, release the reservation or swap
 * it. Inside each try block, failures other than DraritorException are logged and rethrown wrapped
 * with the ERROR_MANAGER code.
 */
package draritor.avantrade.fi.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.dao.ProductBenchmarkDAO;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.ProductBenchmark;
import draritor.avantrade.fi.model.domain.ProductBenchmarkGroup;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductBenchmarkEngine extends CommonEngine {
	private static final Logger log = LogManager.getLogger(ProductBenchmarkEngine.class);
	/**
	 * Bean name handed to the application context every time a method needs the DAO.
	 */
	private static final String DAO_ID = "ProductBenchmarkDAO";

	/**
	 * Every method that uses this field assigns it from the context immediately before use, so it
	 * only holds the most recent lookup and no method relies on an earlier value.
	 */
	private ProductBenchmarkDAO productBenchmarkDAO = null;

	/**
	 * First argument of every ReturnCode message built here; the benchmark name is always the
	 * second.
	 */
	private static final String MODULE_NAME = "Product Benchmark";

	/**
	 * Inserts each benchmark of the group one at a time and reports on the group as a whole from
	 * the summed DAO results.
	 */
	public ReturnCode insertProductBenchmark(ProductBenchmarkGroup productBenchmarkGroup) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			log.debug("insert product benchmark : " + productBenchmarkGroup);
			productBenchmarkDAO = (ProductBenchmarkDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

			// Running total of per-row counts; success needs only a positive total, so counts 1,
			// 0, 1 for three rows give 2 and DATA_SUCCESSFULLY_INSERT, while an empty list leaves
			// 0 and gives DATA_FAILED_INSERT.
			int result = 0;
			List<ProductBenchmark> productBenchmarks = productBenchmarkGroup.getProductBenchmarks();
			for (ProductBenchmark productBenchmark : productBenchmarks) {
				result += productBenchmarkDAO.insertProductBenchmark(productBenchmark);
			}

			if (result > 0) {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT,
						new Object[] { MODULE_NAME, productBenchmarkGroup.getBenchmarkName() });
			} else {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT,
						new Object[] { MODULE_NAME, productBenchmarkGroup.getBenchmarkName() });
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
	 * Reports whether any benchmark of the group already exists, counting rows by benchmark id,
	 * product id and effective date.
	 */
	public ReturnCode checkDuplicateRecord(ProductBenchmarkGroup productBenchmarkGroup) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			productBenchmarkDAO = (ProductBenchmarkDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

			long result = 0;
			List<ProductBenchmark> productBenchmarks = productBenchmarkGroup.getProductBenchmarks();
			for (ProductBenchmark productBenchmark : productBenchmarks) {
				result = productBenchmarkDAO.countProductBenchmark(productBenchmark.getBenchmarkId(),
						productBenchmark.getProductId(), productBenchmark.getEffectiveDate());
				// Stops at the first positive count, so result holds that count; if every row
				// counts 0 or the list is empty it stays 0, giving DATA_NOT_EXISTS, the code
				// submit and resubmit need in order to go on.
				if (result > 0) {
					break;
				}
			}

			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS, new Object[] { MODULE_NAME,
							productBenchmarkGroup.getBenchmarkName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS, new Object[] { MODULE_NAME,
							productBenchmarkGroup.getBenchmarkName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Counts pending reservations under the group's benchmark name for CREATE_PRODUCT_BENCHMARK,
	 * the same transaction type the lock method records; callers proceed only on CODE_AVAILABLE.
	 */
	public ReturnCode checkDuplicatePendingRecord(ProductBenchmarkGroup productBenchmarkGroup) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			productBenchmarkDAO = (ProductBenchmarkDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

			long result = 0;
			result = productBenchmarkDAO.countDuplicatePendingRecord(productBenchmarkGroup.getBenchmarkName(),
					TransactionType.CREATE_PRODUCT_BENCHMARK);

			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING,
							new Object[] { MODULE_NAME, productBenchmarkGroup.getBenchmarkName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE,
							new Object[] { MODULE_NAME, productBenchmarkGroup.getBenchmarkName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Reserves the benchmark name while a submission waits for approval, by writing a ReservedCode
	 * through the DAO.
	 */
	public ReturnCode lockPendingInsertProductBenchmark(ProductBenchmarkGroup productBenchmarkGroup)
			throws DraritorException {
		ReturnCode returnCode = null;

		try {
			log.info("lock pending product benchmark");
			productBenchmarkDAO = (ProductBenchmarkDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.CREATE_PRODUCT_BENCHMARK.getCode());
			// A fresh random id, separate from the trxId placed in the gateway message header.
			reservedCode.setTrxId(UUID.randomUUID());
			// The benchmark name serves as both unique code and data id;
			// unlockPendingProductBenchmark and the reject path delete by this same name, so the
			// two must stay in step.
			reservedCode.setUniqueCode(productBenchmarkGroup.getBenchmarkName());
			reservedCode.setDataId(productBenchmarkGroup.getBenchmarkName());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			int result = productBenchmarkDAO.addPendingRecord(reservedCode);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
							new Object[] { MODULE_NAME, productBenchmarkGroup.getBenchmarkName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,
							new Object[] { MODULE_NAME, productBenchmarkGroup.getBenchmarkName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Removes the reservation by benchmark name; a zero count, meaning nothing matched, yields
	 * DATA_FAILED_UNLOCK rather than an exception.
	 */
	public ReturnCode unlockPendingProductBenchmark(ProductBenchmarkGroup productBenchmarkGroup) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			log.info("unlock pending product benchmark");
			productBenchmarkDAO = (ProductBenchmarkDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			int result = productBenchmarkDAO.deletePendingRecordById(productBenchmarkGroup.getBenchmarkName());
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK,
							new Object[] { MODULE_NAME, productBenchmarkGroup.getBenchmarkName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK,
							new Object[] { MODULE_NAME, productBenchmarkGroup.getBenchmarkName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Plain read: whatever list the DAO gives for the benchmark id is returned as is.
	 */
	public List<Product> getFIProductByBenchmarkId(UUID benchmarkId) throws DraritorException {
		List<Product> product = null;
		try {
			productBenchmarkDAO = (ProductBenchmarkDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			product = productBenchmarkDAO.getProduct(benchmarkId);
			return product;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Fetches one row by the same id, product and effective date triple that checkDuplicateRecord
	 * counts on.
	 */
	public ProductBenchmark getProductBenchmarkByPrimaryKey(UUID productBenchmarkId, UUID productId, Date effectiveDate)
			throws DraritorException {
		ProductBenchmark productBenchmark = null;
		try {
			productBenchmarkDAO = (ProductBenchmarkDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			productBenchmark = productBenchmarkDAO.getProductBenchmarkByPrimaryKey(productBenchmarkId, productId,
					effectiveDate);
			return productBenchmark;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public ProductBenchmark getProductBenchmarkById(UUID productBenchmarkId) throws DraritorException {
		ProductBenchmark productBenchmark = null;
		try {
			productBenchmarkDAO = (ProductBenchmarkDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			productBenchmark = productBenchmarkDAO.getProductBenchmarkById(productBenchmarkId);
			return productBenchmark;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Returns the DAO's string for the interest benchmark id unchanged.
	 */
	public String loadInterestBenchmarkNameDetail(UUID interestBenchmarkId) throws DraritorException {
		String interestBenchmark = null;
		try {
			productBenchmarkDAO = (ProductBenchmarkDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			interestBenchmark = productBenchmarkDAO.getInterestBenchmark(interestBenchmarkId);
			return interestBenchmark;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Puts a new benchmark group into the approval flow, or saves it directly when the gateway
	 * reports no workflow.
	 */
	public ReturnCode submitProductBenchmark(TransactionType trxType, ProductBenchmarkGroup productBenchmarkGroup,
			ProductBenchmarkGroup newProductBenchmarkGroup, ProductBenchmarkGroup prevProductBenchmarkGroup)
			throws DraritorException {
		// Header building and the audit setters run before the try, so an unchecked failure here
		// reaches the caller without the ERROR_MANAGER wrapping.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.PRODUCT_BENCHMARK.getCode());
		// The previous and new groups travel only in the header; the group that is checked,
		// stamped and submitted is the separate productBenchmarkGroup argument.
		userHeader.setPreviousObject(prevProductBenchmarkGroup);
		userHeader.setCurrentObject(newProductBenchmarkGroup);
		// Stamping happens before the duplicate checks, so the direct insert and the data sent to
		// the gateway both carry these values.
		setLastUpdatedBy(productBenchmarkGroup);
		setLastUpdatedDate(productBenchmarkGroup);
		setLastApprovedBy(productBenchmarkGroup);
		setLastApprovedDate(productBenchmarkGroup);

		setCreatedBy(productBenchmarkGroup);
		setCreatedDate(productBenchmarkGroup);

		// Existing rows are checked before pending reservations; any other code is returned to the
		// caller as the outcome and nothing is sent to the gateway.
		ReturnCode duplicateRecord = checkDuplicateRecord(productBenchmarkGroup);
		if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
			return duplicateRecord;
		}

		ReturnCode pendingRecord = checkDuplicatePendingRecord(productBenchmarkGroup);
		if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
			return pendingRecord;
		}

		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = gateWay.submitData(trxType, productBenchmarkGroup, userHeader);
			// On AVM_NO_WORKFLOW the group gets a version date and is inserted at once; on any
			// other non-error answer the name is locked pending approval; an error code from the
			// gateway is returned untouched.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				setLastVersionDate(productBenchmarkGroup);
				result = insertProductBenchmark(productBenchmarkGroup);
			}else if(!result.isError()) {
				result = lockPendingInsertProductBenchmark(productBenchmarkGroup);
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
	 * Approves a queued transaction and, once the gateway reports it complete, writes the
	 * benchmarks and releases the name reservation.
	 */
	public ReturnCode authorizeProductBenchmark(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;

		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.PRODUCT_BENCHMARK.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {

			// The group to approve comes from the stored serialized data, not from the caller, and
			// is sent as the current object with no previous object.
			ProductBenchmarkGroup applicationData = (ProductBenchmarkGroup) Serialization
					.deserializedObject(avmData.getSerializedData());

			userHeader.setPreviousObject(null);
			userHeader.setCurrentObject(applicationData);

			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.APPROVE_TRX, userHeader, applicationData);

			if (!returnCode.isError()) {
				// A non-error code other than AVM_TRANSACTION_COMPLETED is returned without
				// touching the database.
				if (returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
					setLastApprovedBy(applicationData);
					setLastApprovedDate(applicationData);
					setLastVersionDate(applicationData);
					returnCode = insertProductBenchmark(applicationData);
					// The reservation is released whether or not the insert succeeded; the caller
					// sees the unlock code only after a successful insert, so DATA_FAILED_INSERT
					// with a successful unlock still returns DATA_FAILED_INSERT.
					ReturnCode unlockCode = unlockPendingProductBenchmark(applicationData);
					if (returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_INSERT)) {
						returnCode = unlockCode;
					}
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
	 * Rejects the transaction, passing the rejection note as header remarks.
	 */
	public ReturnCode rejectProductBenchmark(AVMApplicationData avmData, String rejectionNote,
			ProductBenchmarkGroup productBenchmarkGroup) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setModuleId(Module.PRODUCT_BENCHMARK.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setRemarks(rejectionNote);

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.REJECT_TRX, userHeader, productBenchmarkGroup);

			// On a non-error answer the pending reservation named by the passed group is deleted;
			// the delete count is ignored, so the gateway's code is what the caller gets.
			if (!returnCode.isError()) {
				productBenchmarkDAO = (ProductBenchmarkDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
				productBenchmarkDAO.deletePendingRecordById(productBenchmarkGroup.getBenchmarkName());
			}
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public ReturnCode cancelProductBenchmark(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.PRODUCT_BENCHMARK.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			// Kept as Object for the gateway call and cast to ProductBenchmarkGroup only when
			// unlocking, after the gateway has answered.
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.CANCEL_TRX, messageHeader, serializedData);

			if (!returnCode.isError()) {
				// The unlock result is discarded; the gateway's code is returned.
				unlockPendingProductBenchmark((ProductBenchmarkGroup) serializedData);
			}
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public ReturnCode resubmitProductBenchmark(AVMApplicationData avmData,
			ProductBenchmarkGroup newProductBenchmarkGroup) throws DraritorException {
		// Deserialized outside the try, so an exception here, including a failed cast, reaches the
		// caller unwrapped.
		ProductBenchmarkGroup currentInterestBenchmark = (ProductBenchmarkGroup) Serialization
				.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;

		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.PRODUCT_BENCHMARK.getCode());
		// The stored group is sent as the previous object and the edited group as the current one;
		// only the edited group receives the audit setters.
		userHeader.setPreviousObject(currentInterestBenchmark);
		userHeader.setCurrentObject(newProductBenchmarkGroup);

		setLastUpdatedBy(newProductBenchmarkGroup);
		setLastUpdatedDate(newProductBenchmarkGroup);
		setLastApprovedBy(newProductBenchmarkGroup);
		setLastApprovedDate(newProductBenchmarkGroup);

		setCreatedBy(newProductBenchmarkGroup);
		setCreatedDate(newProductBenchmarkGroup);

		// Both duplicate checks use the edited group and run while the old reservation is still in
		// place.
		ReturnCode duplicateRecord = checkDuplicateRecord(newProductBenchmarkGroup);
		if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
			return duplicateRecord;
		}

		ReturnCode pendingRecord = checkDuplicatePendingRecord(newProductBenchmarkGroup);
		if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
			return pendingRecord;
		}
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.RESUBMIT_TRX, userHeader, newProductBenchmarkGroup);

			// On a non-error answer the old reservation is deleted before the new one is written;
			// neither result changes the gateway code that is returned.
			if (!returnCode.isError()) {
				unlockPendingProductBenchmark(currentInterestBenchmark);
				lockPendingInsertProductBenchmark(newProductBenchmarkGroup);
			}

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

}
