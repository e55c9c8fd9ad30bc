/*
 * Handles unit-trust batch orders from end to end. It lists candidate transactions and per-product
 * summaries, and it sends orders or batch rejections through the gateway. When the gateway answers
 * AVM_NO_WORKFLOW, it writes the batch or cancellation records itself. It also builds posting-file
 * rows as a String[][] with the header in row 0, one detail row per transaction and a two-column
 * trailer last, which writeFileBdgw then renders through an XML template. Every method fetches its
 * DAOs and helpers from the Spring application context per call, and the shared batchOrderDAO
 * field is reassigned before each use.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.file.FileTemplate;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.constant.BatchStatus;
import draritor.avantrade.ut.model.constant.BatchType;
import draritor.avantrade.ut.model.constant.BdgwCode;
import draritor.avantrade.ut.model.constant.CancellationStatus;
import draritor.avantrade.ut.model.constant.CancellationType;
import draritor.avantrade.ut.model.constant.IcbsCode;
import draritor.avantrade.ut.model.constant.IcbsType;
import draritor.avantrade.ut.model.constant.SettlementBehaviour;
import draritor.avantrade.ut.model.dao.BatchOrderDAO;
import draritor.avantrade.ut.model.dao.ProductDAO;
import draritor.avantrade.ut.model.dao.UTReferenceLookupDAO;
import draritor.avantrade.ut.model.domain.Batch;
import draritor.avantrade.ut.model.domain.BatchOrderSummaryByProduct;
import draritor.avantrade.ut.model.domain.Cancellation;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionBatch;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

/**
 * The audit helpers setCreatedBy, setCreatedDate, setLastApprovedBy and setLastApprovedDate used
 * by submitBatch and rejectBatch are inherited from CommonEngine.
 */
public class BatchOrderEngine extends CommonEngine{
	private static final Logger logger = LogManager.getLogger(BatchOrderEngine.class);

	/**
	 * Nothing sets this at construction; each method that uses it first reassigns it from the
	 * "UTBatchOrderDAO" bean, so its value is whatever the most recent call looked up.
	 */
	private BatchOrderDAO batchOrderDAO;
	
	/**
	 * Lookup methods wrap every failure, including DAO DraritorExceptions, as ERROR_MANAGER.
	 */
	public List<BatchOrderSummaryByProduct> listTransactionSubBO(List<Short> trxTypes, Date today) throws DraritorException {
		// The DAO result is returned as is, so this null survives only on paths that throw.
		List<BatchOrderSummaryByProduct> result = null;
		try {
			batchOrderDAO = (BatchOrderDAO) ContextHelper.getApplicationContext().getBean("UTBatchOrderDAO");
			result = batchOrderDAO.listTransactionSubBO(trxTypes, today);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	/**
	 * Product, process status, transaction types and date go to the DAO unchanged; this engine
	 * does no filtering of its own.
	 */
	public List<Transaction> listTrxForBatch(UUID productId, String processStatus, List<Short> trxTypes, Date today) throws DraritorException {
		List<Transaction> result = null;
		try {
			batchOrderDAO = (BatchOrderDAO) ContextHelper.getApplicationContext().getBean("UTBatchOrderDAO");
			result = batchOrderDAO.listTrxForBatch(productId, processStatus, trxTypes, today);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	/**
	 * Takes the switching-out product and type plus the switching-in product and type, and passes
	 * all six to the DAO unchanged.
	 */
	public List<Transaction> listTrxForBatchSwitching(UUID productId, String processStatus, short trxType, Date today, UUID productIdIn, short trxTypeIn) throws DraritorException {
		List<Transaction> result = null;
		try {
			batchOrderDAO = (BatchOrderDAO) ContextHelper.getApplicationContext().getBean("UTBatchOrderDAO");		
			result = batchOrderDAO.listTrxForBatchSwitching(productId, processStatus, trxType, today, productIdIn, trxTypeIn);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	public ReturnCode submitBatch(TransactionType trxType, Order order) throws DraritorException {
		// The duplicate check comes first, so an order with any already-batched transaction
		// returns DATA_ALREADY_EXISTS before audit fields are stamped or the gateway is called.
		ReturnCode duplicateRecord = checkDuplicateRecord(order);
		
		if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
			return duplicateRecord;
		}
		
		// The audit fields are stamped before the header is built, so the order placed in the
		// header as current object already carries them.
		setCreatedBy(order);
		setCreatedDate(order);
		setLastApprovedBy(order);
		setLastApprovedDate(order);
		
		MessageHeader userHeader = new MessageHeader();
		// Each submission gets a fresh random id, so a resubmitted order travels under a new
		// header id.
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		// Submitter and approver names are both the authenticated user's name; the same principal
		// is read for every header field.
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		// UT_BATCH_ORDER is the module id; rejectBatch sends UT_BATCH_CANCELLATION instead.
		userHeader.setModuleId(Module.UT_BATCH_ORDER.getCode());
		// Only the current order is sent; the header carries no previous object.
		userHeader.setPreviousObject(null);
		userHeader.setCurrentObject(order);
		
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = gateWay.submitData(trxType, order, userHeader);
			
			// The engine writes batch rows itself only on AVM_NO_WORKFLOW; any other gateway
			// result, error or not, is returned to the caller unchanged.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				// Only CREATE_SWITCHING_UT_BATCH_ORDER goes to the switching insert; every other
				// transaction type uses the plain batch insert.
				if (trxType.equals(TransactionType.CREATE_SWITCHING_UT_BATCH_ORDER)) {
					result = insertTrxToBatchSwitch(order);
				} else {
					result = insertTrxToBatch(order);
				}
			} else if (!result.isError()) {
				
			}
			
			return result;
		} catch (DraritorException ex) {
			// A DraritorException is rethrown as is so its code survives; any other exception
			// becomes ERROR_MANAGER.
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public ReturnCode checkDuplicateRecord(Order order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			batchOrderDAO = (BatchOrderDAO) ContextHelper.getApplicationContext().getBean("UTBatchOrderDAO");
			long result = 0;
			// Counts are summed over all transactions, so one hit is enough: counts 0, 1 and 0
			// give 1 and DATA_ALREADY_EXISTS. An empty list gives 0 and DATA_NOT_EXISTS, and a
			// null list throws inside the try and is wrapped.
			for (Transaction transaction : order.getTransactions()) {
				result += batchOrderDAO.countBatchByTrxId(transaction);
			}
			returnCode = (result > 0) ? ReturnCode.DATA_ALREADY_EXISTS : ReturnCode.DATA_NOT_EXISTS;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	public ReturnCode insertTrxToBatch(Order order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			batchOrderDAO = (BatchOrderDAO) ContextHelper.getApplicationContext().getBean("UTBatchOrderDAO");
			
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.UT_SETTLEMENT_BEHAVIOUR);
			if (sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.ONLINE_BATCH.getCode()))) {
			}
			
			// The batch takes the order's transaction list, the BATCH_ORDER type, a freshly
			// generated batch number and APPROVED status, so it is stored already approved.
			Batch batch = new Batch();
			batch.setTransactions(order.getTransactions());
			batch.setBatchType(BatchType.BATCH_ORDER.getCode());
			ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
			batch.setBatchNo(refNoGen.generateBatchNo(BatchType.BATCH_ORDER.getCode()));
			batch.setStatus(BatchStatus.APPROVED.getCode());
			int result = batchOrderDAO.addTrxToBatch(batch);
			
			// Success requires the DAO's int result to equal the transaction count exactly. For
			// five transactions, a result of 4 or 6 both give DATA_FAILED_INSERT.
			returnCode = (result == order.getTransactions().size()) ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
		} catch (DraritorException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	public ReturnCode insertTrxToBatchSwitch(Order order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			batchOrderDAO = (BatchOrderDAO) ContextHelper.getApplicationContext().getBean("UTBatchOrderDAO");
			
			// Builds the same batch as insertTrxToBatch, type BATCH_ORDER included, but skips the
			// settlement-behaviour read and writes through addTrxToBatchSwitch.
			Batch batch = new Batch();
			batch.setTransactions(order.getTransactions());
			batch.setBatchType(BatchType.BATCH_ORDER.getCode());
			ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
			batch.setBatchNo(refNoGen.generateBatchNo(BatchType.BATCH_ORDER.getCode()));
			batch.setStatus(BatchStatus.APPROVED.getCode());
			
			int result = batchOrderDAO.addTrxToBatchSwitch(batch);
			
			// The same exact-count rule as insertTrxToBatch decides success here.
			returnCode = (result == order.getTransactions().size()) ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	public ReturnCode rejectBatch(TransactionType trxType, Order order) throws DraritorException {
		// Uses the reject-specific duplicate count, so a transaction already placed in a batch
		// order does not block its rejection by itself.
		ReturnCode duplicateRecord = checkDuplicateRecordForRejectBatch(order);
		
		if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
			return duplicateRecord;
		}
		
		setCreatedBy(order);
		setCreatedDate(order);
		setLastApprovedBy(order);
		setLastApprovedDate(order);
		
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.UT_BATCH_CANCELLATION.getCode());
		userHeader.setPreviousObject(null);
		userHeader.setCurrentObject(order);
		
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = gateWay.submitData(trxType, order, userHeader);
			
			// Rejections have no switching branch; AVM_NO_WORKFLOW always leads to a cancellation
			// insert.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				result = insertTrxToUTCancellations(order);
			} else if (!result.isError()) {
				
			}
			
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public ReturnCode checkDuplicateRecordForRejectBatch(Order order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			batchOrderDAO = (BatchOrderDAO) ContextHelper.getApplicationContext().getBean("UTBatchOrderDAO");
			long result = 0;
			// Each transaction is logged at info level before its reject count is added; any
			// positive sum means DATA_ALREADY_EXISTS.
			for (Transaction transaction : order.getTransactions()) {
				logger.info("trx : " + transaction);
				result += batchOrderDAO.countRejectBatchByTrxId(transaction);
			}
			returnCode = (result > 0) ? ReturnCode.DATA_ALREADY_EXISTS : ReturnCode.DATA_NOT_EXISTS;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	public ReturnCode insertTrxToUTCancellations(Order order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			batchOrderDAO = (BatchOrderDAO) ContextHelper.getApplicationContext().getBean("UTBatchOrderDAO");
			
			Cancellation cancellation = new Cancellation();
			// The cancellation carries the order's transactions under BATCH_ORDER_CANCELLATION.
			// Its number comes from generateBatchNo using that cancellation type code, and it is
			// stored as APPROVED.
			cancellation.setTransactions(order.getTransactions());
			cancellation.setCancelType(CancellationType.BATCH_ORDER_CANCELLATION.getCode());
			ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
			cancellation.setCancelNo(refNoGen.generateBatchNo(CancellationType.BATCH_ORDER_CANCELLATION.getCode()));
			cancellation.setStatus(CancellationStatus.APPROVED.getCode());
			
			int result = batchOrderDAO.addTrxToUTCancellations(cancellation);
			
			// Unlike the batch inserts, any positive DAO result counts as success: five
			// transactions with a result of 1 give DATA_SUCCESSFULLY_INSERT.
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
			logger.debug("insertTrxToUTCancellations : " + returnCode.getCode());
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	/**
	 * The switching-out and switching-in type codes, status and date go straight to the DAO.
	 */
	public List<BatchOrderSummaryByProduct> listTransactionSwiBO(short switchingOut, short switchingIn, String processStatus, Date today) throws DraritorException {
		List<BatchOrderSummaryByProduct> result = null;
		try {
			batchOrderDAO = (BatchOrderDAO) ContextHelper.getApplicationContext().getBean("UTBatchOrderDAO");
			result = batchOrderDAO.listTransactionSwiBO(switchingOut, switchingIn, processStatus, today);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	/**
	 * Builds one fee line per transaction against the GL_FEE account, with a header that totals
	 * the rounded fees.
	 */
	public String[][] generateFileEscrow(List<TransactionBatch> transactions) throws DraritorException {
		logger.debug("start postingGenerateFile");
		String[][] stringResult;
		try {
			ReferenceLookupDAO referenceLookupDao = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
			UTReferenceLookupDAO utReferenceLookupDao = (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// Allocates n + 2 rows of 16 columns: header at 0, details at 1..n, and trailer at n +
			// 1, which is later replaced by a two-column row.
			stringResult = new String[transactions.size() + 2][16];
			Date today = new Date();
			BigDecimal totalAmount = new BigDecimal(0);
			BigDecimal totalAmountFee = new BigDecimal(0);
			LookupDetail lookupGlTrx = referenceLookupDao.getLookupByCategoryAndCode(LookupCategory.ACCOUNT_CODE, BdgwCode.GL_FEE.getCode());
			LookupDetail lookupCcTrx = referenceLookupDao.getLookupByCategoryAndCode(LookupCategory.ACCOUNT_CODE, BdgwCode.CC_ESCROW.getCode());
			// Keeps the first four characters of the CC_ESCROW lookup value. A value shorter than
			// four characters or a missing lookup throws, and the exception is wrapped as
			// ERROR_MANAGER.
			String ccTrx = lookupCcTrx.getLookupValue().substring(0, 4);
			String blank = " ";
			TransactionBatch trx = null;
			
			// The loop index starts at 1 so row 0 stays free for the header; row x holds
			// transaction x - 1.
			for(int x=1; x<=transactions.size(); x++) {
				trx = transactions.get(x-1);
				stringResult[x][0] = IcbsType.DETAIL.getCode();
				stringResult[x][1] = "0000";
				stringResult[x][2] = IcbsCode.GENERAL_LEDGER.getCode();
				stringResult[x][3] = StringUtil.padZeros(lookupGlTrx.getLookupValue(), 12);
				// The fee is rounded half-up to two places and its point removed, so 12.345
				// becomes 12.35 and then "1235" before padding to 15 plus a trailing space; -1.5
				// becomes "-150".
				BigDecimal amountFee = trx.getFeeAmount().setScale(2, BigDecimal.ROUND_HALF_UP);
				String amountFeeString = String.valueOf(amountFee).replace(".", "");
				stringResult[x][4] = StringUtil.padZeros(amountFeeString, 15) + blank;
				stringResult[x][5] = "000";
				// "000" is the default numeric code; a transaction's own code replaces it when
				// present.
				if (trx.getNumericCode() != null) {
					stringResult[x][5] = trx.getNumericCode();
				}
				stringResult[x][6] = StringUtil.padZeros("0", 15) + blank;
				stringResult[x][7] = StringUtil.padZeros("0", 13);
				stringResult[x][8] = StringUtil.padZeros(ccTrx, 5);
				// Hyphens are removed from the transaction number before padding to 20; a null
				// number throws and is wrapped.
				stringResult[x][9] = StringUtil.padZeros(trx.getTrxNo().replace("-", ""), 20);
				stringResult[x][10] = StringUtil.padSpaceBack(ICBSEngine.REMARK_BATCH_ORDER_FEE, 30);
				
				String productName = "";
				// A null product name is written as 30 spaces rather than failing.
				if (trx.getProductName() != null) {
					productName = trx.getProductName();
				}
				stringResult[x][11] = StringUtil.padSpaceBack(productName, 30);
				stringResult[x][12] = StringUtil.padZeros("0", 15) + blank;
				stringResult[x][13] = " ";
				stringResult[x][14] = StringUtil.padSpace("", 4);
				stringResult[x][15] = StringUtil.padSpace("", 30);
				
				totalAmount = totalAmount.add(BigDecimal.ZERO);
				// Adds the rounded fee, not the raw one, which keeps the header total consistent
				// with the detail lines.
				totalAmountFee = totalAmountFee.add(amountFee);
			}
			
			// The header is filled after the loop because it needs the accumulated totals.
			stringResult[0][0] = IcbsType.HEADER.getCode();
			stringResult[0][1] = StringUtil.padSpaceBack("IFSC2MD", 8);
			// Today's date as two-digit day, two-digit month and four-digit year with no
			// separators.
			stringResult[0][2] = new SimpleDateFormat("ddMMyyyy").format(today);
			stringResult[0][3] = BdgwCode.SC2MD.getCode();
			// The header's columns 4 and 7 both carry the GL_ESCROW account, while the details
			// post to GL_FEE.
			LookupDetail lookupGlEscrow = referenceLookupDao.getLookupByCategoryAndCode(LookupCategory.ACCOUNT_CODE, BdgwCode.GL_ESCROW.getCode());
			stringResult[0][4] = StringUtil.padZeros(lookupGlEscrow.getLookupValue(), 12);
			LookupDetail lookupCcEscrow = referenceLookupDao.getLookupByCategoryAndCode(LookupCategory.ACCOUNT_CODE, BdgwCode.CC_ESCROW.getCode());
			String ccEscrow = lookupCcEscrow.getLookupValue().substring(0, 4);
			stringResult[0][5] = StringUtil.padZeros(ccEscrow, 5);
			stringResult[0][6] = IcbsCode.GENERAL_LEDGER.getCode();
			stringResult[0][7] = StringUtil.padZeros(lookupGlEscrow.getLookupValue(), 12);
			Product product = null;
			// Column 8 is set only when the first transaction has a numeric code; otherwise it
			// stays null. An empty list fails here on get(0) and is wrapped as ERROR_MANAGER.
			if (transactions.get(0).getNumericCode() != null) {
				stringResult[0][8] = transactions.get(0).getNumericCode();
			}
			// The header fee is the sum of the rounded detail lines, so it matches the details.
			// Two fees of 0.005 give 0.01 + 0.01 in the details and 0.02 in the header.
			BigDecimal amountFee = totalAmountFee.setScale(2, BigDecimal.ROUND_HALF_UP);
			String amountFeeString = String.valueOf(amountFee).replace(".", "");
			stringResult[0][9] = StringUtil.padZeros(amountFeeString, 15) + " ";
			// totalAmount starts at zero and the loop adds only zero to it, so column 10 always
			// encodes 0.00 as "000" before padding.
			BigDecimal amount = totalAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
			String amountString = String.valueOf(amount).replace(".", "");
			stringResult[0][10] = StringUtil.padZeros(amountString, 15) + " ";
			stringResult[0][11] = StringUtil.padZeros("0", 15) + " ";
			stringResult[0][12] = StringUtil.padSpaceBack(ICBSEngine.REMARK_BATCH_ORDER_FEE, 30);
			
			String productName = "";
			// The header's product name is taken from the first transaction only.
			trx = transactions.get(0);
			if (trx != null && trx.getProductName() != null) {
				productName = trx.getProductName();
			}
			stringResult[0][13] = StringUtil.padSpaceBack(productName, 30);
			stringResult[0][14] = " ";
			stringResult[0][15] = StringUtil.padSpace("", 4);
			
			// The trailer count includes header and trailer: three transactions give 5, padded to
			// width 10.
			stringResult[transactions.size()+1] = new String[2];
			stringResult[transactions.size()+1][0] = IcbsType.TRAILER.getCode();
			stringResult[transactions.size()+1][1] = StringUtil.padZeros(String.valueOf(transactions.size() + 2), 10);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		logger.debug("end postingGenerateFile");
		return stringResult;
	}
	
	/**
	 * Parses the XML template found through templateWorkingDirectory, turns it into a
	 * FileTemplate, and writes the rows to location with it.
	 */
	public void writeFileBdgw(String location, String[][] stringResult, String templateWorkingDirectory) throws DraritorException {
		FileTemplate template = null;
		try {
			logger.debug("start writeFileGenerate");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities in the template
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// ContextHelper resolves the template directory argument to the File that is parsed.
			File file = ContextHelper.getWorkingDirectory(templateWorkingDirectory);
			
			Document doc = builder.parse(file);
			// Normalizing merges adjacent text nodes so FileUtil.parseTemplate sees each element's
			// text as one node.
			doc.getDocumentElement().normalize();
			
			template = FileUtil.parseTemplate(doc);
			// The rows passed in are ragged, with a two-column trailer, so the template-driven
			// writer receives rows of different lengths.
			FileUtil.writeFile(location, stringResult, template);
			
			logger.debug("end writeFileGenerate");
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Builds one net-amount line per transaction against the customer's account, with a header
	 * that totals those amounts; its layout mirrors generateFileEscrow.
	 */
	public String[][] generateFileMI(List<TransactionBatch> transactions) throws DraritorException {
		logger.debug("start postingGenerateFile");
		String[][] stringResult;
		try {
			ReferenceLookupDAO referenceLookupDao = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
			stringResult = new String[transactions.size() + 2][16];
			Date today = new Date();
			BigDecimal totalAmount = new BigDecimal(0);
			BigDecimal totalAmountFee = new BigDecimal(0);
			// Unlike the escrow file, the detail lines use the fixed code "00000" in column 8
			// instead of a lookup value.
			String ccTrxDetail = "00000";
			String blank = " ";
			TransactionBatch trx = null;
			ProductDAO productDAO = new ProductDAO();
			
			for(int x=1; x<=transactions.size(); x++) {
				trx = transactions.get(x-1);
				stringResult[x][0] = IcbsType.DETAIL.getCode();
				stringResult[x][1] = "0000";
				// The posting account is chosen in order: a subscription account not equal to "0"
				// with SAVINGS, else a redemption account not equal to "0" with CURRENT, else the
				// temporary saving account with GENERAL_LEDGER. For example, subs "0" and redm
				// "12345" give CURRENT and "12345". A null subs or redm number throws and is
				// wrapped.
				if (!trx.getSubsAccountNo().equals("0")) {
					stringResult[x][2] = IcbsCode.SAVINGS.getCode();
					stringResult[x][3] = StringUtil.padZeros(trx.getSubsAccountNo(), 12);
				} else if (!trx.getRedmAccountNo().equals("0")) {
					stringResult[x][2] = IcbsCode.CURRENT.getCode();
					stringResult[x][3] = StringUtil.padZeros(trx.getRedmAccountNo(), 12);
				} else {
					stringResult[x][2] = IcbsCode.GENERAL_LEDGER.getCode();
					stringResult[x][3] = StringUtil.padZeros(trx.getTempSavingAccNo(), 12);
				}
				// The net amount is rounded half-up to two places with the point removed, so
				// 100.005 becomes 100.01 and then "10001".
				BigDecimal amount = trx.getNetAmount().setScale(2, BigDecimal.ROUND_HALF_UP);
				String amountString = String.valueOf(amount).replace(".", "");
				stringResult[x][4] = StringUtil.padZeros(amountString, 15) + blank;
				stringResult[x][5] = "000";
				if (trx.getNumericCode() != null) {
					stringResult[x][5] = trx.getNumericCode();
				}
				// Column 6 repeats the net amount, whereas the escrow file writes zero there.
				stringResult[x][6] = StringUtil.padZeros(amountString, 15) + blank;
				stringResult[x][7] = StringUtil.padZeros("0", 13);
				stringResult[x][8] = StringUtil.padZeros(ccTrxDetail, 5);
				stringResult[x][9] = StringUtil.padZeros(trx.getTrxNo().replace("-", ""), 20);
				stringResult[x][10] = StringUtil.padSpaceBack(ICBSEngine.REMARK_BATCH_ORDER_MI, 30);
				
				String productName = "";
				if (trx.getProductName() != null) {
					productName = trx.getProductName();
				}
				stringResult[x][11] = StringUtil.padSpaceBack(productName, 30);	
				stringResult[x][12] = StringUtil.padZeros("0", 15) + blank;
				stringResult[x][13] = " ";
				stringResult[x][14] = StringUtil.padSpace("", 4);
				stringResult[x][15] = StringUtil.padSpace("", 30);
				
				// Adds the rounded net amount so the header total matches the sum of the detail
				// lines.
				totalAmount = totalAmount.add(amount);
				// Only zero is ever added, so header column 11 always encodes 0.00.
				totalAmountFee = totalAmountFee.add(BigDecimal.ZERO);
			}
			
			stringResult[0][0] = IcbsType.HEADER.getCode();
			stringResult[0][1] = StringUtil.padSpaceBack("IFSD2MC", 8);
			stringResult[0][2] = new SimpleDateFormat("ddMMyyyy").format(today);
			stringResult[0][3] = BdgwCode.SD2MC.getCode();
			// In this header, columns 4 and 7 carry the GL_FEE account and column 5 the first four
			// characters of CC_ESCROW; a short value throws and is wrapped.
			LookupDetail lookupGlTrx = referenceLookupDao.getLookupByCategoryAndCode(LookupCategory.ACCOUNT_CODE, BdgwCode.GL_FEE.getCode());
			stringResult[0][4] = StringUtil.padZeros(lookupGlTrx.getLookupValue(), 12);
			LookupDetail lookupCcTrx = referenceLookupDao.getLookupByCategoryAndCode(LookupCategory.ACCOUNT_CODE, BdgwCode.CC_ESCROW.getCode());
			String ccTrx = lookupCcTrx.getLookupValue().substring(0, 4);
			stringResult[0][5] = StringUtil.padZeros(ccTrx, 5);
			stringResult[0][6] = IcbsCode.GENERAL_LEDGER.getCode();
			stringResult[0][7] = StringUtil.padZeros(lookupGlTrx.getLookupValue(), 12);
			// As in the escrow file, column 8 stays null when the first transaction has no numeric
			// code, and an empty list fails on get(0).
			if (transactions.get(0).getNumericCode() != null) {
				stringResult[0][8] = transactions.get(0).getNumericCode();
			}
			// Header columns 9 and 10 both carry the total of the rounded detail net amounts.
			BigDecimal amount = totalAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
			String amountString = String.valueOf(amount).replace(".", "");
			stringResult[0][9] = StringUtil.padZeros(amountString, 15) + " ";
			stringResult[0][10] = StringUtil.padZeros(amountString, 15) + " ";
			BigDecimal amountFee = totalAmountFee.setScale(2, BigDecimal.ROUND_HALF_UP);
			String amountFeeString = String.valueOf(amountFee).replace(".", "");
			stringResult[0][11] = StringUtil.padZeros(amountFeeString, 15) + " ";
			stringResult[0][12] = StringUtil.padSpaceBack(ICBSEngine.REMARK_BATCH_ORDER_MI, 30);
			
			String productName = "";
			// The header's product name comes from the first transaction, with a null name written
			// as spaces.
			if (transactions.get(0).getProductName() != null) {
				productName = transactions.get(0).getProductName();
			}
			stringResult[0][13] = StringUtil.padSpaceBack(productName, 30);
			stringResult[0][14] = " ";
			stringResult[0][15] = StringUtil.padSpace("", 4);
			
			// The trailer counts header, details and trailer, so two transactions give 4.
			stringResult[transactions.size()+1] = new String[2];
			stringResult[transactions.size()+1][0] = IcbsType.TRAILER.getCode();
			stringResult[transactions.size()+1][1] = StringUtil.padZeros(String.valueOf(transactions.size() + 2), 10);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		logger.debug("end postingGenerateFile");
		return stringResult;
	}
}
