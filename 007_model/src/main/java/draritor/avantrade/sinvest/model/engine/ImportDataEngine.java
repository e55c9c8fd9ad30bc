/*
 * Imports uploaded files of several kinds into the investment back office. processImportFile picks
 * a handler by file type, and each handler turns parsed rows into domain objects and passes them
 * to another engine, a gateway or a DAO. SID rows become a single identity file plus a report,
 * which importFailSidData stores and then uses to update customers. Fund unit account rows become
 * a mapping sent for approval, with authorize, reject, lock and unlock helpers around it.
 * Liquidation rows become one redemption order per product; the fields productClosure,
 * feeStructureId and trxSeq carry state from importLiquidationAsProdClos into the builders it
 * calls.
 */
package draritor.avantrade.sinvest.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.StringUtil;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementMethod;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.SingleIdentityDAO;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SingleIdentityFile;
import draritor.avantrade.foundation.model.domain.SingleIdentityUpload;
import draritor.avantrade.foundation.model.domain.UploadFailSidReport;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SingleIdentityEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.sinvest.model.dao.ImportDataDAO;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountUpload;
import draritor.avantrade.ut.model.constant.AppliedCalculationType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.constant.DividendStatus;
import draritor.avantrade.ut.model.constant.DividendType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TransactionTypeGroup;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Dividend;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.OrderProductClosure;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductClosure;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.UTRedemptionAccountUpload;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.domain.UTTrxNAVUpload;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonal;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonalDetail;
import draritor.avantrade.ut.model.domain.UploadSubscriptionFile;
import draritor.avantrade.ut.model.domain.UploadSubscriptionFileDetail;
import draritor.avantrade.ut.model.engine.DividendEngine;
import draritor.avantrade.ut.model.engine.ProductClosureEngine;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;
import draritor.avantrade.ut.model.engine.UploadCustomerPersonalEngine;
import draritor.avantrade.ut.model.engine.UploadSubscriptionFileEngine;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Messagebox;

/*
 * Description : Class Engine INVESTMENT ACCOUNT
 */

public class ImportDataEngine extends CommonEngine {
	/**
	 * Looked up again from the application context by each pending-record method; the field only
	 * holds the latest lookup.
	 */
	private CommonDAO commonDAO;
	
	/**
	 * Injected through the setter; backs every customer, IFUA, account number and SID lookup and
	 * write in this engine.
	 */
	private ImportDataDAO importDataDAO;
	
	public void setImportDataDAO(ImportDataDAO importDataDAO) {
		this.importDataDAO = importDataDAO;
	}
	
	/**
	 * Fetched from the application context on each call to importFailSidData and
	 * updateCustomerSIDandClientCode rather than injected.
	 */
	private SingleIdentityDAO singleIdentityDAO;

	/**
	 * Submits the fund unit account mapping for approval in insertFundUnitAccount.
	 */
	private AvantradeGateway gateWay;

	/**
	 * Approves and cancels fund unit account transactions in authorizeInvFund and rejectInvFund.
	 */
	private AVMGateway avmGateway;

	public void setGateWay(AvantradeGateway gateWay) {
		this.gateWay = gateWay;
	}

	public void setAvmGateway(AVMGateway avmGateway) {
		this.avmGateway = avmGateway;
	}

	/**
	 * File type codes that processImportFile compares, ignoring case, against the caller's
	 * fileType.
	 */
	private static final String SID = "SID";
	private static final String SID_INDV= "SID_FAIL_INDV";
	private static final String SID_INST = "SID_FAIL_INST";
	private static final String INV = "INV";
	private static final String RED = "RED";
	private static final String DIS = "DISTRIBUTED";
	private static final String LIQ = "LIQUIDATION";
	private static final String NAV = "NAV";
	private static final String CUS = "CUSTOMER_PERSONAL";
	private static final String SUB = "SUBSCRIPTION";

	/**
	 * Fee structure of the product being liquidated, copied into each transaction by
	 * getTransactionObject. It is cleared before every product so that a product without a fee
	 * structure does not inherit the previous one.
	 */
	private UUID feeStructureId = null;
	/**
	 * Sequence number given to each liquidation transaction. It starts at 0 and is only ever
	 * incremented, so numbers keep rising across products and across imports on the same engine
	 * instance.
	 */
	private Long trxSeq = 0L;
	/**
	 * File and upload list of the SID import in progress; importSidCustomer replaces both at its
	 * start so uploads from earlier imports are not reattached.
	 */
	private SingleIdentityFile sidFile = new SingleIdentityFile(); 
	private List<SingleIdentityUpload> sidUploads = new ArrayList<>();
	/**
	 * Closure of the product being liquidated. getSettlementObject and getTransactionObject read
	 * its date and id, so it must be set before they are called.
	 */
	private ProductClosure productClosure;

	static final Logger logger = LogManager.getLogger(ImportDataEngine.class);

	/**
	 * Each file type uses only its own data argument; for example "nav" goes to importNav with
	 * dataNAV and ignores datas. A type that matches no constant returns null, and a null fileType
	 * throws NullPointerException on the first comparison.
	 */
	public ReturnCode processImportFile(String fileName, String fileType,
			List<Object[]> datas, List<Object>[] dataNAV, List<UploadFailSidReport> failReport,
			List<Object>[] dataRedmAcct, List<UploadCustomerPersonalDetail> dataUploadCustomerPersonal,
			List<UploadSubscriptionFileDetail> dataUploadSubscriptionFile, String traceCode
	) throws DraritorException {
		ReturnCode result = null;

		logger.info("[{}] [ENGINE] fileType : {}", traceCode, fileType);

		if (fileType.equalsIgnoreCase(SID)) {
			result = importSidCustomer(fileName, datas, traceCode);
		} else if (fileType.equalsIgnoreCase(SID_INDV)) {
				// 0 stores the caller's report as the individual failure report; 147 uses -1 for
				// the institutional one, while importSidCustomer passes 1 so the type is chosen
				// per customer.
				result = importFailSidData(failReport, 0, traceCode);
		} else if (fileType.equalsIgnoreCase(SID_INST)) {
			result = importFailSidData(failReport, -1, traceCode);
		} else if (fileType.equalsIgnoreCase(INV)) {
			result = importInvFundUnit(fileName, datas, traceCode);
		} else if (fileType.equalsIgnoreCase(RED)) {
			result = importRedmPayment(fileName, dataRedmAcct, traceCode);
		} else if (fileType.equalsIgnoreCase(DIS)) {
			result = importDistributedAsDividend(fileName, datas, traceCode);
		} else if (fileType.equalsIgnoreCase(LIQ)) {
			result = importLiquidationAsProdClos(fileName, datas, traceCode);
		} else if(fileType.equalsIgnoreCase(NAV)){
			result = importNav(fileName, dataNAV, traceCode);
		} else if(fileType.equalsIgnoreCase(CUS)){
			result = importUploadCustomerPersonal(fileName, dataUploadCustomerPersonal, traceCode);
		} else if(fileType.equalsIgnoreCase(SUB)){
			result = importUploadSubscription(fileName, dataUploadSubscriptionFile, traceCode);
		}

		return result;
	}
	/**
	 * Matches each SID row to a customer and builds one report entry per kept row, marked Success
	 * or Failed. For every matched customer it also builds a SingleIdentityUpload. The uploads are
	 * submitted as one single identity file, and then all report entries are stored through
	 * importFailSidData. Rows that fail a validation check are skipped without any report entry.
	 */
	private ReturnCode importSidCustomer(String fileName, List<Object[]> datas, String traceCode) throws DraritorException {
		ReturnCode result = null;
		// Used only to resolve each matched customer's branch code and name for the report.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// A fresh file object and upload list per import, so only this file's uploads are attached to it.
		sidFile = new SingleIdentityFile();
		sidUploads = new ArrayList<>();
		Date date = new Date();
		List<UploadFailSidReport> sidReport = new ArrayList<>();
		try {
    		// Null or zero-length rows are skipped before any column is read.
    		for(Object[] data : datas){
    			if(data==null || data.length==0){
    				continue;
    			}
    			SingleIdentityUpload sidUpload = new SingleIdentityUpload();
    			for (int i = 0; i < data.length; i++) {
    				logger.info("[{}] [ENGINE] data[{}] {}", traceCode, i, data[i]);
    			}
    			String clientCode = "", sid = "", oldClientCode = "", oldSid = "";
    			String name = null;
    			// The row layout is chosen by column count. Rows with more than 80 columns take
    			// the client code from column 96 and the name from column 9. Shorter rows take the
    			// client code from column 78 and join columns 9, 10 and 11 with single spaces; for
    			// example "ANA", "", "PUTRI" gives "ANA PUTRI".
    			if (data.length > 80) {
    				clientCode = data[96].toString();
    				name = data[9].toString();
    			} else {
    				clientCode = data[78].toString();
    				if (data[9] != null && !data[9].equals("")) name = data[9].toString();
    				if (data[10] != null && !data[10].equals("")) name += " " + data[10].toString();
    				if (data[11] != null && !data[11].equals("")) name += " " + data[11].toString();
    			}
    			
    			// The lookup runs before the SID branch because the branch without a new SID
    			// requires an existing customer.
    			Customer customer = getCustomerByClientCode(clientCode);
    			// A value in column 7 is the new SID and column 5 the old one; the row is skipped
    			// when the old SID is empty. Otherwise column 5 is the SID, the client code must
    			// match a customer, and any SID already on that customer must equal it after
    			// trimming and ignoring case. For example, a stored " ab12" accepts "AB12", while
    			// a stored "CD34" skips the row.
    			if(data[7] != null && !data[7].equals("")){
    				sid = data[7].toString();
    				oldSid = data[5].toString();
    				if(StringUtil.isNullStr(oldSid) || StringUtil.isNullStr(data[5].toString()))
    					continue;
    			} else {
        			sid = data[5].toString();
    				if(customer == null){
    					try {
        					// ZK's Messagebox.show can throw InterruptedException; it is only
        					// logged, and the row is skipped either way.
        					Messagebox.show("Client Code " + clientCode +" Not Registered");
        				} catch (InterruptedException e) {
        					logger.error(e);
        				}
    					continue;
    				} else {
    					oldSid = customer.getSid();
    					if(!StringUtil.isNullStr(oldSid)) {
    						if(!sid.trim().equalsIgnoreCase(oldSid.trim()))
    							continue;
    					}
    				}
    			} 
    			
    			// Get customer by client code or sid
    			if(customer == null)
    				customer = getCustomerBySID(sid);
    			
    			// This entry goes into sidReport whether or not a customer was found. When the
    			// client code matched nobody, the customer was looked up by SID just above.
    			UploadFailSidReport report = new UploadFailSidReport();
    			if(customer!=null){
    				// The branch supplies the branch code and name written into the report.
    				Branch branch = referenceLookupEngine.getBranchById(customer.getBranchId());
    				
    				report.setCif(customer.getCif());
    				report.setReportDate(date);
    				report.setCif(customer.getCif());
    				report.setSid(sid);
    				if (sid!=null && !sid.isEmpty()) {
    					// The registration date is set only when the SID is non-empty, so an empty
    					// SID leaves the date unset.
    					report.setSidRegisterDate(date);
    				}
    				report.setInvestmentAccountNo(getCustomerInvestmentAccountNo(customer.getCustomerId()));
    				report.setFullName(customer.getCustomerName());
    				report.setBranchCode(branch.getBranchCode());
    				report.setBranchName(branch.getBranchName());
    				report.setRegistrationStatus("Success");
    				report.setFailedReason(null);
    				report.setIfua(getCustomerIfua(customer.getCustomerId()));
    				report.setCustomerType(customer.getCustomerType());
    				report.setCustomerId(customer.getCustomerId());
    				
    				sidReport.add(report);
    				
    				logger.info("customer : "+customer);
        			// Links the upload to whatever id the sidFile created at the start of this
        			// call carries.
        			sidUpload.setSingleIdentityFileId(sidFile.getSingleIdentityFileId());
        			sidUpload.setSingleIdentityId(UUID.randomUUID());
        			sidUpload.setCIF(customer.getCifBank());
        			sidUpload.setSID(sid);
        			// The old SID is taken from the customer record, not from column 5 of the row.
        			sidUpload.setOldSid(customer.getSid());
        			sidUpload.setStatus("SUCCESS");
        			sidUpload.setDescription("");
        			sidUpload.setOldClientCode(oldClientCode);
        			sidUpload.setClientCode(clientCode);
        			sidUploads.add(sidUpload);
    			} else {
    				report.setReportDate(date);
        			if(sid==null)
        				report.setSid("");
    				report.setFullName(name);
    				report.setRegistrationStatus("Failed");
    				report.setFailedReason("Customer not found");
    				// Short 0 is compared with the corporate code in importFailSidData when it
    				// picks the report type for this entry.
    				report.setCustomerType((short) 0);
    				
    				sidReport.add(report);
    			}
    		}

			// Every upload kept in this call is attached to the file, together with the source
			// file name.
			sidFile.setSidUploads(sidUploads);
			sidFile.setFilename(fileName);
			
			// A non-error return value of uploadSingleIdentity is replaced with
			// DATA_SUCCESSFULLY_INSERT, and an error code is returned as it is. When no upload
			// exists the method returns null.
			if(sidUploads != null && !sidUploads.isEmpty()){
				// The single identity engine receives the same file object as both its new and its
				// previous state.
				SingleIdentityEngine engine = (SingleIdentityEngine) ContextHelper.getApplicationContext().getBean("singleIdentityEngine");
				result = engine.uploadSingleIdentity(TransactionType.CREATE_UPLOAD_SID, sidFile, sidFile);
				if (result == null || !result.isError())
					result = ReturnCode.DATA_SUCCESSFULLY_INSERT;
			} else {
				logger.info("[{}] [ENGINE] No Valid data / no data found !", traceCode);
			}
			
			// Stores every report entry, successes and failures alike, with reportType 1. This
			// runs even when no upload was submitted, and its return code is ignored; only its
			// exceptions reach the caller.
			importFailSidData(sidReport, 1, traceCode);
    	} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
		// The result is null when no upload was built, because only the submit branch assigns it.
		return result;
	}
	
	/**
	 * Stamps audit fields, report type and a fresh id on every entry, refreshes SID data from any
	 * linked customer, cuts long reasons, and fills account numbers. All rows are then inserted in
	 * one DAO call, after which customer records are updated. A null or empty list returns
	 * DATA_SUCCESSFULLY_INSERT without writing anything.
	 */
	public ReturnCode importFailSidData(List<UploadFailSidReport> failReport, int reportType, String traceCode) throws DataAccessException {
		singleIdentityDAO = (SingleIdentityDAO) ContextHelper.getApplicationContext().getBean("singleIdentityDAO");
		if (failReport == null || failReport.isEmpty()) {
			return ReturnCode.DATA_SUCCESSFULLY_INSERT;
		}
		// Longer failure reasons are cut to their first 100 characters; a 130-character reason
		// keeps characters 0 to 99.
		int maxLengthFailedReason = 100;
		for (UploadFailSidReport uploadFailSidReport : failReport) {
			// The last-updated user is set only if the caller left it empty; the other audit
			// fields are always overwritten.
			setLastUpdatedDate(uploadFailSidReport);
			if (uploadFailSidReport.getLastUpdatedBy() == null)
				setLastUpdatedBy(uploadFailSidReport);
			setLastApprovedBy(uploadFailSidReport);
			setLastApprovedDate(uploadFailSidReport);
			setCreatedBy(uploadFailSidReport);
			setCreatedDate(uploadFailSidReport);
			uploadFailSidReport.setReportId(UUID.randomUUID());
			// For reportType 1, a corporate customer type gives -1 and any other type, including
			// null, gives 0. Any other reportType is stored as passed, for example -1 from
			// SID_FAIL_INST.
			if (reportType == 1) {
				if (Objects.equals(uploadFailSidReport.getCustomerType(),
						Short.valueOf(CustomerType.CORPORATE.getCode()))) {
					uploadFailSidReport.setReportType(-1);
				} else {
					uploadFailSidReport.setReportType(0);
				}
			} else {
				uploadFailSidReport.setReportType(reportType);
			}
			// A linked customer that already has a SID turns the entry into a success. It takes
			// that SID, a registration date looked up by SID, and clears the failure reason, even
			// when the entry arrived marked Failed.
			if (uploadFailSidReport.getCustomer() != null && !StringUtil.isNullStr(uploadFailSidReport.getCustomer().getSid())) {
				uploadFailSidReport.setRegistrationStatus("Success");
				uploadFailSidReport.setSid(uploadFailSidReport.getCustomer().getSid());
				uploadFailSidReport.setSidRegisterDate(singleIdentityDAO.searchSidRegistrationDate(uploadFailSidReport.getCustomer().getSid()));
				uploadFailSidReport.setFailedReason(null);
			}
			if (!StringUtil.isNullStr(uploadFailSidReport.getFailedReason())
					&& uploadFailSidReport.getFailedReason().length() > maxLengthFailedReason) {
				String newReason = uploadFailSidReport.getFailedReason().substring(0, maxLengthFailedReason);
				uploadFailSidReport.setFailedReason(newReason);
			}
			// A failing account number lookup becomes a RuntimeException. It stops the loop before
			// the insert, so no row of this list is stored.
			try {
				if (uploadFailSidReport.getCustomer() != null) {
					uploadFailSidReport.setInvestmentAccountNo(getCustomerInvestmentAccountNo(
							uploadFailSidReport.getCustomer().getCustomerId()));
					uploadFailSidReport.setIfua(getCustomerIfua(uploadFailSidReport.getCustomer().getCustomerId()));
				}
			} catch (Exception e) {
				logger.error("[{}] [ENGINE] Failed to getCustomerInvestmentAccountNo : {}", traceCode, e.getMessage(), e);
				throw new RuntimeException(e);
			}
		}
		try {
			// The DAO insert count decides the return code: 0 gives DATA_FAILED_INSERT and any
			// other count gives DATA_SUCCESSFULLY_INSERT.
			int result = importDataDAO.insertFailSidGenerationData(failReport);
			// Customer updates run only after the insert and only for entries that carry a
			// customer id. A failure throws out of forEach, leaving earlier entries already
			// updated and later ones untouched.
			failReport.stream()
					.filter(uploadFailSidReport -> uploadFailSidReport.getCustomerId() != null)
					.forEach(uploadFailSidReport -> {
						try {
							logger.info("[{}] [ENGINE] update customer data {}", traceCode, uploadFailSidReport);
							String registrationStatus = uploadFailSidReport.getRegistrationStatus() != null ? uploadFailSidReport.getRegistrationStatus() : "";
							// With reportType 1, a "success" status gives -1 and "in progress"
							// gives 1, ignoring case. Every other combination gives null, which is
							// still passed to the DAO when the entry has a SID; for example a
							// reportType 0 entry with SID "X" is updated with null.
							Integer isGeneratedStatus = reportType == 1 && registrationStatus.equalsIgnoreCase("success") ? Integer.valueOf(-1)
									: reportType == 1 && registrationStatus.equalsIgnoreCase("in progress") ?
									Integer.valueOf(1) : null;
							if(isGeneratedStatus != null) {
								logger.debug("[{}] [ENGINE] Update generated status customer [sid : {}] [client_code : {}] to {}",
										traceCode, uploadFailSidReport.getSid(), uploadFailSidReport.getClientCode(), isGeneratedStatus);
								importDataDAO.updatedCustomerGeneratedData(uploadFailSidReport, isGeneratedStatus);
							} else if(uploadFailSidReport.getSid() != null) {
								logger.debug("[{}] [ENGINE] Update generated status customer [sid : {}] [client_code : {}] to {}",
										traceCode, uploadFailSidReport.getSid(), uploadFailSidReport.getClientCode(), isGeneratedStatus);
								importDataDAO.updatedCustomerGeneratedData(uploadFailSidReport, isGeneratedStatus);
							}
							logger.debug("[{}] [ENGINE] Checking existing SID [{}] : {}", traceCode, uploadFailSidReport.getSid(), uploadFailSidReport.getExistingSid());
							// BooleanUtils.isFalse is true only for Boolean.FALSE, so a null
							// existingSid skips the SID and client code update.
							if(BooleanUtils.isFalse(uploadFailSidReport.getExistingSid())){
								updateCustomerSIDandClientCode(uploadFailSidReport.getCustomer(), uploadFailSidReport.getSid(), uploadFailSidReport.getClientCode(), uploadFailSidReport.getFailedReason());
							}
						} catch (Exception e) {
							logger.error("[{}] [ENGINE] Failed to update customer data, caused by {}", traceCode, e.getMessage(), e);
							throw new RuntimeException(e);
						}
					});
			return result == 0 ? ReturnCode.DATA_FAILED_INSERT : ReturnCode.DATA_SUCCESSFULLY_INSERT;
		} catch (Exception e) {
			logger.error("[{}] [ENGINE] Failed to insert SID failure report : {}", traceCode, e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Wraps any lookup failure as a DraritorException with ERROR_MANAGER.
	 */
	public String getCustomerIfua(UUID custId) throws DraritorException {
		String ifua = null;
		try {
			ifua = importDataDAO.getIfua(custId);
			return ifua;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Wraps any lookup failure as a DraritorException with ERROR_MANAGER.
	 */
	public String getCustomerInvestmentAccountNo(UUID custId) throws DraritorException {
		String ifua = null;
		try {
			ifua = importDataDAO.getInvestmentAccountNo(custId);
			return ifua;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Maps fund unit account numbers from the file to clients with an empty slot and sends the
	 * mapping for approval. It returns null when every row's client is unmapped, or when a
	 * DraritorException occurs.
	 */
	private ReturnCode importInvFundUnit(String fileName, List<Object[]> datas, String traceCode)
    {
        ReturnCode returnCode = null;
        try {
            InvestmentAccountMapping invAccountMapping = new InvestmentAccountMapping();
            List<InvestmentAccountUpload> invAccountUploadList = new ArrayList<>();
            Integer counterIfuaNotFound = 0;
            
            for (Object[] data : datas) {
            	// Column 5 holds the client code and column 3 the fund unit account number; the
            	// messages below quote column 4.
            	String clientCode = data[5].toString();
                String ifuaNo = data[3].toString();
                // A number that is already mapped in the database skips the row with a message,
                // and that row is not counted as not found.
                boolean ifuaNoAlreadyExist = ifuaNoExistInDatabase(ifuaNo);
                if(ifuaNoAlreadyExist) {
                	logger.info("[{}] [ENGINE] ifuaNo {} already exist in database. Skipping the data.", traceCode,
                        ifuaNo);
                	try {
                		Messagebox.show("IFUA No " + ifuaNo + " already exist in database.");
                	} catch (InterruptedException e) {
                		logger.error("[{}] [ENGINE] {}", traceCode, e.getMessage(), e);
                	}
                	continue;
                }
                // The client's current fund unit account numbers; the row is accepted only when at
                // least one of them is empty, meaning a free slot.
                List<String> invFund = getInvFundByClientCode(clientCode);
                boolean isContainEmptyIfuaNo = false;

                for (String inv : invFund) {
                    if (StringUtil.isNullStr(inv)) {
                        isContainEmptyIfuaNo = true;
                        break;
                    }
                }

                // A client with no mapping rows at all is counted as not found.
                if (invFund != null && invFund.size()<=0) {
                    try {
                        counterIfuaNotFound ++;
                        Messagebox.show("Client code "+data[4]+" Not found in sinvest mapping.");
                    } catch (InterruptedException e) {
						logger.error("[{}] [ENGINE] {}", traceCode, e.getMessage(), e);
                    }
                } else {
					logger.info("[{}] [ENGINE] Processing client code : {}", traceCode, clientCode);

					if (isContainEmptyIfuaNo) {
                        InvestmentAccountUpload invAccountUpload = new InvestmentAccountUpload();
                        invAccountUpload.setClientCode(clientCode);
                        invAccountUpload.setInvFundUnitAccountNo(ifuaNo);
                        invAccountUploadList.add(invAccountUpload);
                    } else {
                        try {
                            Messagebox.show("Investment Account "+data[4]+" Already Have Investor Fund Unit Account");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Null is returned only when every row was not found. For example, with three rows of
            // which two are unmapped and one already exists, 2 differs from 3, so the empty list
            // leads to UPLOAD_SUCCESS_SKIP_APPROVAL.
            if(counterIfuaNotFound==datas.size())
                return null;

            invAccountMapping.setMappingId(UUID.randomUUID());
            invAccountMapping.setFileName(fileName);
            invAccountMapping.setInvUploads(invAccountUploadList);
			if(invAccountUploadList.isEmpty()){
				logger.info("[{}] [ENGINE] no inv account upload data, skip approval", traceCode);
				returnCode = ReturnCode.UPLOAD_SUCCESS_SKIP_APPROVAL;
			} else {
				logger.info("[{}] [ENGINE] inv account upload data exist, sent to approval: {} ", traceCode, invAccountUploadList);
				returnCode = insertFundUnitAccount(invAccountMapping);
			}
		} catch (DraritorException e) {
			logger.error("[{}] [ENGINE] error : {}", traceCode, e.getMessage());
            e.printStackTrace();
        }

        return returnCode;
    }

    private boolean ifuaNoExistInDatabase(String ifuaNo) throws DataAccessException {
		// Any count above zero means the number is already mapped.
		return importDataDAO.countInvAccountMappingByInvFundUnitAccount(ifuaNo) > 0;
	}

	/**
	 * Groups the redemption account rows under one upload group and submits them as
	 * CREATE_REDEMPTION_ACCOUNT in the redemption account module.
	 */
	private ReturnCode importRedmPayment(String fileName, List<Object>[] dataRedmAcct, String traceCode)
			throws DraritorException {
		UTTransactionUploadGroup utTransactionGroup = getUTRedemptionAccountUploadGroupObject(fileName, dataRedmAcct, traceCode);
		UTTransactionUploadEngine utTransactionUploadEngine = (UTTransactionUploadEngine)ContextHelper.getApplicationContext().getBean("UTTransactionUploadEngine");
		return utTransactionUploadEngine.submitTransactionUpload(TransactionType.CREATE_REDEMPTION_ACCOUNT, Module.REDEMPTION_ACCOUNT, utTransactionGroup);
	}

	/**
	 * Only rows whose first column is "1" become dividends, and each one is submitted on its own.
	 * The result is the return code of the last submission, or null when none was made. Rows for
	 * which getDividendObject returns null are skipped.
	 */
	private ReturnCode importDistributedAsDividend(String fileName, List<Object[]> datas, String traceCode)
			throws DraritorException {
		DividendEngine dividendEngine = (DividendEngine)ContextHelper.getApplicationContext().getBean("dividendEngine");
		logger.info("[{}] [ENGINE] dividend data length: {}", traceCode, datas.size());
		ReturnCode result = null;
		for (Object[] data : datas) {
			String dataType = data[0].toString();
			if (dataType.equalsIgnoreCase("1")) {
				Dividend dividend = getDividendObject(data);
				logger.info("[{}] [ENGINE] dividend : {}", traceCode, dividend);
				if (dividend != null) {
					result = dividendEngine.submitDividend(TransactionType.CREATE_DIVIDEND, dividend, dividend, null);
				}
			}
		}

		return result;
	}

	/**
	 * For each row, the product is found by the issuer code in column 0, and the closure date
	 * comes from column 6 in yyyyMMdd. The product's outstanding units are read per holder, and
	 * all resulting redemptions go into one order submitted as a liquidation. The result is the
	 * last product's submission, or null when none was submitted.
	 */
	private ReturnCode importLiquidationAsProdClos(String fileName, List<Object[]> datas, String traceCode)
			throws DraritorException {
		ProductClosureEngine productClosureEngine = (ProductClosureEngine)ContextHelper.getApplicationContext().getBean("ProductClosureEngine");
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator)ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
		ProductEngine productEngine = ContextHelper.getApplicationContext().getBean(ProductEngine.class);
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		List<ProductClosure> listProductClosure = new ArrayList<>();
		ReturnCode result = null;
		try {
			for (Object[] data : datas) {
				// Each product of the file gets its own order of its own redemptions.
				OrderProductClosure orderProductClosure = new OrderProductClosure();
				List<Transaction> listTransaction = new ArrayList<>();
				logger.info("[{}] [ENGINE] productId : {}", traceCode, data[0]);
				Product product = productEngine.loadProductDetailByIssuerCode(data[0].toString());
				logger.info("[{}] [ENGINE] product : {}", traceCode, product);
				
				String liqFormatDate = "yyyyMMdd";
				String lastNavDateStr = (String) data[6];
				Date lastNavDate = DateUtil.toDate(lastNavDateStr, liqFormatDate);
				logger.info("[{}] [ENGINE] last nav date : {}", traceCode, lastNavDate);
				if(product != null) {
					// The per-holder outstanding rows; an empty or null list shows a message and
					// builds no order for this product.
					listProductClosure = productClosureEngine.listOutstandingUnitFromMaxBalanceDate(product.getProductId());
					if(listProductClosure != null && !listProductClosure.isEmpty()) {
						logger.info("[{}] [ENGINE] listProductClosure : {}", traceCode, listProductClosure);
						logger.info("[{}] [ENGINE] product.getProductId() : {}", traceCode, product.getProductId());
						// The outstanding total for the product; when none is found, a new closure
						// with a zero total is used instead.
						productClosure = productClosureEngine.getOutstandingUnitFromMaxBalanceDate(product.getProductId());
						logger.info("[{}] [ENGINE] productClosure 1 : {}", traceCode, productClosure);
						if(productClosure == null) {
							productClosure = new ProductClosure();
							productClosure.setTotalOutstanding(BigDecimal.ZERO);
						}
						// A fresh id and the last NAV date are set even on a loaded closure, so
						// each import creates a new closure record.
						productClosure.setProductClosureId(UUID.randomUUID());
						productClosure.setProductClosureDate(lastNavDate);
						logger.info("[{}] [ENGINE] productClosure 2 : {}", traceCode, productClosure);
						FeeStructure feeStructure = transactionEngine.getFeeStructureIdByProduct(product.getProductId(), lastNavDate);
						logger.info("[{}] [ENGINE] feeStructure : {}", traceCode, feeStructure);
						this.feeStructureId = null;
						if(feeStructure != null){
							this.feeStructureId = feeStructure.getFeeStructureId();
						}
						// One order number is shared by every transaction of this product.
						String orderNo = refNoGen.generateOrderNo(TrxType.LIQUIDATION.getCode());
						logger.info("[{}] [ENGINE] orderNo : {}", traceCode, orderNo);
						// One redemption per holder row. productClosure and feeStructureId must
						// already be set at this point, because the two builders read those
						// fields.
						for(ProductClosure pc : listProductClosure) {
							logger.info("[{}] [ENGINE] pc : {}", traceCode, pc);
							Settlement settlement = getSettlementObject(pc);
							Transaction transaction = getTransactionObject(pc);
			    			transaction.setTransactionSettlement(settlement);
			    			transaction.setOrderNo(orderNo);
			    			listTransaction.add(transaction);
						}
						orderProductClosure.setTransactions(listTransaction);
						orderProductClosure.setProductClosureId(productClosure.getProductClosureId());
		    			orderProductClosure.setTotalOutstanding(productClosure.getTotalOutstanding());
		    			orderProductClosure.setProductClosureDate(productClosure.getProductClosureDate());
		    			orderProductClosure.setProductName(product.getProductName());
		    			orderProductClosure.setProductId(product.getProductId());
		    			orderProductClosure.setLiquidationFlag(true);
		    			
		    			logger.info("[{}] [ENGINE] orderProductClosure : {}", traceCode, orderProductClosure);
		    			// Overwritten for each product, so only the last product's submission
		    			// result is returned.
		    			result = productClosureEngine.submitOrderProductClosureLiquidation(TransactionType.CREATE_UT_LIQUIDATION, orderProductClosure);
					} else {
						try {
							Messagebox.show("Product {}" + data[0] +" has no outstanding balance");
						} catch (InterruptedException e) {
							logger.error("[{}] [ENGINE] Import Data Liquidation failed caused by Product {} has no outstanding balance", traceCode, data[0]);
						}
					}
				} else {
					try {
						Messagebox.show("Product " + data[0] +" Not Registered");
					} catch (InterruptedException e) {
						logger.error("[{}] [ENGINE] Import Data Liquidation failed caused by Product {} not registered", traceCode, data[0]);
					}
				}
			}
			return result;
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}

	private ReturnCode importNav(String fileName, List<Object>[] dataNAV, String traceCode)
		throws DraritorException {
		// Each NAV row gets a price group id keyed by its date before the group is submitted as
		// CREATE_UT_UPLOAD_NAV.
		UTTransactionUploadGroup utTransactionGroup = getUTTransactionUploadGroupObject(fileName, dataNAV, traceCode);
		UTTransactionUploadEngine utTransactionUploadEngine = (UTTransactionUploadEngine)ContextHelper.getApplicationContext().getBean("UTTransactionUploadEngine");
		ReturnCode result = utTransactionUploadEngine.submitTransactionUpload(TransactionType.CREATE_UT_UPLOAD_NAV, Module.UT_UPLOAD_NAV, utTransactionGroup);
		return result;
	}

	/**
	 * Wraps the already parsed subscription details in a file record that has two random ids, the
	 * file name and a detail count, then submits it for the subscription file module.
	 */
	private ReturnCode importUploadSubscription(String fileName, List<UploadSubscriptionFileDetail> dataUploadSubscriptionFile, String traceCode)
			throws DraritorException {
		UploadSubscriptionFileEngine uploadSubscriptionFileEngine =
				(UploadSubscriptionFileEngine)ContextHelper.getApplicationContext().getBean("UploadSubscriptionFileEngine");
		UploadSubscriptionFile uploadSubscriptionFile = new UploadSubscriptionFile();
		uploadSubscriptionFile.setUploadSubscriptionFileId(UUID.randomUUID());
		ReturnCode result = null;
		// Exceptions are logged and rethrown unchanged.
		try {
			uploadSubscriptionFile.setFileUploadId(UUID.randomUUID());
			uploadSubscriptionFile.setSubscriptions(dataUploadSubscriptionFile);

			uploadSubscriptionFile.setFileName(fileName);
			uploadSubscriptionFile.setSubscriptionCount(dataUploadSubscriptionFile.size());
			result = uploadSubscriptionFileEngine.submitUploadSubscriptionFile(TransactionType.CREATE_UPLOAD_SUBSCRIPTION_FILE, Module.UPLOAD_SUBSCRIPTION_FILE, uploadSubscriptionFile);
			return result;
		} catch(DraritorException e1) {
			logger.error(e1.getMessage(), e1);
			throw e1;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Same wrapping as the subscription upload, applied to customer personal details and submitted
	 * for the customer personal upload module.
	 */
	private ReturnCode importUploadCustomerPersonal(String fileName, List<UploadCustomerPersonalDetail> dataUploadCustomerPersonal, String traceCode)
			throws DraritorException {
		UploadCustomerPersonalEngine uploadCustomerPersonalEngine =
				(UploadCustomerPersonalEngine)ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalEngine");
		UploadCustomerPersonal uploadCustomerPersonal = new UploadCustomerPersonal();
		uploadCustomerPersonal.setUploadCustomerPersonalId(UUID.randomUUID());
		ReturnCode result = null;
		try {
			uploadCustomerPersonal.setFileUploadId(UUID.randomUUID());
			uploadCustomerPersonal.setCustomers(dataUploadCustomerPersonal);

			uploadCustomerPersonal.setFileName(fileName);
			uploadCustomerPersonal.setCustomerCount(dataUploadCustomerPersonal.size());
			result = uploadCustomerPersonalEngine.submitUploadCustomerPersonal(TransactionType.CREATE_UPLOAD_CUSTOMER_PERSONAL, Module.UPLOAD_CUSTOMER_PERSONAL, uploadCustomerPersonal);
			return result;
		} catch(DraritorException e1) {
			logger.error(e1.getMessage(), e1);
			throw e1;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Column 1 of each NAV row must be a Date. Each row registers a new random fund price group id
	 * under that date before the rows are attached to the upload.
	 */
	private UTTransactionUploadGroup getUTTransactionUploadGroupObject(String fileName, List<Object>[] dataNAV, String traceCode) {
    	UTTransactionUploadGroup utTransactionGroup = new UTTransactionUploadGroup();
    	utTransactionGroup.setUtTransactionUploadGroupId(UUID.randomUUID());
    	UTTrxNAVUpload utTrxNav = new UTTrxNAVUpload();
    	for (int i=0; i<dataNAV.length; i++) {
    		Date navDate = (Date)dataNAV[i].get(1);
    		logger.info("[{}] [ENGINE] navDate : {}", traceCode, navDate);
			dataNAV[i].set(1, navDate);
    		utTrxNav.setFundPriceGroupId(navDate, UUID.randomUUID());
    	}
		utTrxNav.setFileUploadId(UUID.randomUUID());
		utTrxNav.setFileName(fileName);
		if (dataNAV != null) {
			utTrxNav.setNavs(dataNAV);
		}
		utTransactionGroup.setTrxNAVUpload(utTrxNav);
		return utTransactionGroup;
    }

	/**
	 * Builds a dividend from one row. Column 1 is the product issuer code, column 7 the record
	 * date and column 8 the NAV date, both in yyyyMMdd, and column 9 the rate. The reinvested date
	 * equals the NAV date, and the amount starts at zero. Returns null when column 0 is empty or
	 * the product is not registered.
	 */
	private Dividend getDividendObject(Object[] data) throws DraritorException {
		BigDecimal BD_0 = new BigDecimal(0);
		Dividend dividend = null;
		ProductEngine productEngine = ContextHelper.getApplicationContext().getBean(ProductEngine.class);
		if (data[0].toString().isEmpty()) {
			logger.info("data row is empty");
			try {
				Messagebox.show("Data is empty");
			} catch (InterruptedException e) {
				logger.error(e.getMessage(), e);
				e.printStackTrace();
			}
		} else {
			logger.info("product issuer code: "+data[1].toString());
			Product product = productEngine.loadProductDetailByIssuerCode(data[1].toString());
			if(product != null) {
				Calendar cal = Calendar.getInstance();
				Date nav = DateUtil.toDate((String)data[8], "yyyyMMdd");
				dividend = new Dividend();
				dividend.setNavDate(DateUtil.getDateOnly(nav));

				Date recordDate = DateUtil.toDate((String)data[7], "yyyyMMdd");
				cal.setTime(recordDate);
				Date reinvestedDate = nav;
				cal.setTime(reinvestedDate);
				dividend.setDividendId(UUID.randomUUID());
				dividend.setProductId(product.getProductId());
				dividend.setRecordDate(DateUtil.getDateOnly(recordDate));
				dividend.setReinvestedDate(DateUtil.getDateOnly(reinvestedDate));
				dividend.setNavType(DividendNAV.Offer.getCode());
				dividend.setDividendType(DividendType.Rate.getCode());
				// new BigDecimal on the text of column 9 throws NumberFormatException when it is
				// not a plain number.
				dividend.setDividendRate(new BigDecimal(data[9].toString()));
				dividend.setDividendAmount(BD_0);

				UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				// Outstanding units are taken as of the record date; a lookup failure is only
				// logged and leaves the unit count unset.
				try {
					BigDecimal outstand = engineRef.getOutstandingUnitByProductAndDate(product.getProductId(), recordDate);
					dividend.setOutstandingUnit(outstand);
				} catch (WrongValueException e) {
					logger.error(e.getMessage(), e);
				} catch (DraritorException e) {
					logger.error(e.getMessage(), e);
				}
				dividend.setStatus(DividendStatus.Unproceed.getCode());
			}
			else {
				try {
					Messagebox.show("Product " + data[1].toString() + " Not Registered");
				} catch (InterruptedException e) {
					logger.error(e.getMessage(), e);
					e.printStackTrace();
				}
			}
		}

		return dividend;
	}

	/**
	 * A zero-amount settlement to the holder's settlement account, dated by the current
	 * productClosure, so that field must already be set.
	 */
	private Settlement getSettlementObject(ProductClosure pc) throws DraritorException {
		Settlement settlement = new Settlement();
		settlement.setStlAccountId(pc.getStlAccountId());
		settlement.setTrxSettlementId(UUID.randomUUID());
		settlement.setModuleId(TransactionId.UT.toString());
		Short stlMethod = SettlementMethod.SettlementAccount.getCode();
		settlement.setSettlementMethod(stlMethod);
		settlement.setTrxType(TrxType.REDEMPTION.getCode());
		settlement.setSettlementAmount(BigDecimal.ZERO);
		settlement.setSettlementDate(DateUtil.getDateOnly(productClosure.getProductClosureDate()));
		settlement.setSettlementStatus(SettlementStatus.Submitted.getCode());
		logger.info("settlement : "+settlement);
		return settlement;
	}

	/**
	 * A full redemption of the holder's total outstanding units with every amount zero. Both
	 * branch ids come from the logged-in principal, and the closure date and id come from the
	 * productClosure field. A new transaction number is generated on each call.
	 */
	public Transaction getTransactionObject(ProductClosure pc) throws DraritorException {
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator)ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
		Transaction transaction = new Transaction();
		transaction.setTrxId(UUID.randomUUID());
		transaction.setCustomerId(pc.getCustomerId());
		transaction.setInvAccountId(pc.getInvAccountId());
		transaction.setTrxBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		transaction.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		transaction.setProductId(pc.getProductId());
		transaction.setTrxCurrency(pc.getCurrency());
		transaction.setTrxTypeGroup(TransactionTypeGroup.REDEMPTION.getCode());
		transaction.setTrxType(TrxType.REDEMPTION.getCode());
		transaction.setTrxDate(DateUtil.getDateOnly(productClosure.getProductClosureDate()));
		transaction.setPriceDate(DateUtil.getDateOnly(productClosure.getProductClosureDate()));
		transaction.setTrxNo(refNoGen.generateTrxNo(TrxType.LIQUIDATION.getCode()));
		// The current value is used before the field is incremented; for example, a field value of
		// 5 gives this transaction 5 and leaves 6 for the next one.
		Long trxSeq = this.trxSeq;
		this.trxSeq++;
		transaction.setTrxSeq(trxSeq);
		transaction.setTrxAmount(BigDecimal.ZERO);
		transaction.setRedemptionType(RedemptionType.Redemption_All.getCode());
		transaction.setCalculationType(AppliedCalculationType.NET.getCode());
		transaction.setAppliedFeeType(AppliedFeeType.FEE_SETUP.getCode());
		transaction.setOrigFeeRate(BigDecimal.ZERO);
		transaction.setFeeAmount(BigDecimal.ZERO);
		transaction.setNetAmount(BigDecimal.ZERO);
		transaction.setSettlementAmount(BigDecimal.ZERO);
		transaction.setTaxRate(BigDecimal.ZERO);
		transaction.setTaxAmount(BigDecimal.ZERO);
		transaction.setAdminFee(BigDecimal.ZERO);
		transaction.setOrderUnit(pc.getTotalOutstanding());
		transaction.setRemainingUnit(BigDecimal.ZERO);
		transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		transaction.setProcessStatus(ProcessStatus.PENDING_REDEMPTION.getCode());
		transaction.setProductClosureId(productClosure.getProductClosureId());
		transaction.setFeeStructureId(feeStructureId);
		transaction.setCoolingOffFlag(BooleanStatus.No.getCode());
		logger.info("transaction : "+transaction);
		return transaction;
	}

	/**
	 * The current user is recorded as both submitter and approver, and all six audit fields are
	 * stamped before submitting. AVM_NO_WORKFLOW applies the mapping directly, any other non-error
	 * code becomes UPLOAD_SUCCESS, and an error code is returned as is.
	 */
	public ReturnCode insertFundUnitAccount(InvestmentAccountMapping invAccountMapping) throws DraritorException {
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.SINVEST_IMPORT_INV_FUND.getCode());
		userHeader.setPreviousObject(null);
		userHeader.setCurrentObject(invAccountMapping);
		setCreatedBy(invAccountMapping);
        setCreatedDate(invAccountMapping);
        setLastUpdatedBy(invAccountMapping);
        setLastUpdatedDate(invAccountMapping);
        setLastApprovedBy(invAccountMapping);
        setLastApprovedDate(invAccountMapping);
        ReturnCode returnCode = null;
        try {
			returnCode = gateWay.submitData(TransactionType.UPDATE_INV_FUND_ACC, invAccountMapping, userHeader);
			logger.info("returnCode : " + returnCode);
			if(returnCode.equals(ReturnCode.AVM_NO_WORKFLOW))
				returnCode = updateInvFundUnitAccount(invAccountMapping);
			else if(!returnCode.isError())
				returnCode = ReturnCode.UPLOAD_SUCCESS;
		} catch (Exception e) { 
			logger.error("error", e);
		}
        return returnCode;
	}	
		
	/**
	 * Deserializes the stored mapping and sends it for approval. Only AVM_TRANSACTION_COMPLETED
	 * stamps approval fields and writes the mapping; any other code is returned unchanged.
	 */
	public ReturnCode authorizeInvFund(AVMApplicationData avmData) throws DraritorException {
		logger.info("authorize");
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.SINVEST_IMPORT_INV_FUND.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

        try {
        	InvestmentAccountMapping applicationData = (InvestmentAccountMapping) Serialization.deserializedObject(avmData.getSerializedData());
  			userHeader.setPreviousObject(null);
            userHeader.setCurrentObject(applicationData);
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);
			logger.info("authorizeInvFund returnCode : " + returnCode);
			if(!returnCode.isError()) {
				if(returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
					setLastApprovedBy(applicationData);
		   	        setLastApprovedDate(applicationData);
					returnCode =  updateInvFundUnitAccount(applicationData);
				}
			}
        	return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
        	logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
	
	 /**
	  * The stored data is deserialized twice, once for the header's current object and once for
	  * the cancel call. The deserialization for the header runs before the try block, so its
	  * exceptions are not wrapped.
	  */
	 public ReturnCode rejectInvFund(AVMApplicationData avmData, String value, InvestmentAccountMapping avm) throws DraritorException {
	    	ReturnCode returnCode = null;
	        MessageHeader messageHeader = new MessageHeader();
	        messageHeader.setTrxId(avmData.getAvmTrxId());
	        messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
	        messageHeader.setRemarks("");
	        messageHeader.setModuleId(Module.SINVEST_IMPORT_INV_FUND.getCode());
	        messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
	        messageHeader.setCurrentObject(Serialization.deserializedObject(avmData.getSerializedData()));
	        try {
	        	returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, Serialization.deserializedObject(avmData.getSerializedData()));
	            return returnCode;
	        } catch (DraritorException ex) {
	            throw ex;
	        } catch (Exception ex) {
	            logger.error(ex.getMessage(), ex);
	            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
	        }
	    }
	 
	 /**
	  * The pending-approval check is keyed by the mapping id as a string; any count above zero
	  * means it is already pending.
	  */
	 public ReturnCode checkPendingRecord(InvestmentAccountMapping invAccountMapping) throws DraritorException {
			ReturnCode returnCode = null;
			try {
				commonDAO = (CommonDAO) ContextHelper.getApplicationContext().getBean("CommonDAO");
				long result = commonDAO.countPendingRecord(invAccountMapping.getMappingId().toString());
				returnCode = result > 0 ? ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL : ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL;
				return returnCode;
			} catch (DraritorException ex) {
				throw ex;
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
	    }
	 
	 /**
	  * Reserves the mapping by storing a record with transaction type UPDATE_INV_FUND_ACC, the
	  * mapping id as data id, and the file name as unique code. A positive insert count means the
	  * lock was taken.
	  */
	 public ReturnCode lockPendingUpdateInvFundAcc(InvestmentAccountMapping invAccountMapping) throws DraritorException {
			ReturnCode returnCode = null;
			try {
				commonDAO = (CommonDAO) ContextHelper.getApplicationContext().getBean("CommonDAO");
				ReservedCode reservedCode = new ReservedCode();
				reservedCode.setTrxType(TransactionType.UPDATE_INV_FUND_ACC.getCode());
				reservedCode.setTrxId(UUID.randomUUID());
				reservedCode.setDataId(invAccountMapping.getMappingId().toString());
				reservedCode.setUniqueCode(invAccountMapping.getFileName());
				reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				reservedCode.setCreatedDate(new Date());
				int result = commonDAO.addPendingRecord(reservedCode);
				returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE : ReturnCode.DATA_FAILED_LOCK;
				return returnCode;
			} catch (DraritorException ex) {
				throw ex;
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
	    }
	 
	 /**
	  * Deletes the reservation made by lockPendingUpdateInvFundAcc, found by the same mapping id.
	  */
	 public ReturnCode unlockPendingInvFundAcc(InvestmentAccountMapping invAccountMapping) throws DraritorException {
			ReturnCode returnCode = null;
			try {
				commonDAO = (CommonDAO) ContextHelper.getApplicationContext().getBean("CommonDAO");
				int result = commonDAO.deletePendingRecordById(invAccountMapping.getMappingId().toString());
				returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_UNLOCK : ReturnCode.DATA_FAILED_UNLOCK;
				return returnCode;
			} catch (DraritorException ex) {
				throw ex;
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
	    }
	 
	 /**
	  * A positive count of updated rows gives DATA_SUCCESSFULLY_INSERT; zero gives
	  * DATA_FAILED_INSERT.
	  */
	 public ReturnCode updateInvFundUnitAccount(InvestmentAccountMapping invAccountMapping)
			throws DataAccessException {
		int result = 0;
		result += importDataDAO.updateInvFundUnitAccount(invAccountMapping);
		return result > 0 ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
	}

	/**
	 * Exceptions other than DraritorException are logged and wrapped with ERROR_MANAGER.
	 */
	public Customer getCustomerByClientCode(String clientCode) throws DraritorException {
        Customer result = null;
        try {
            result = importDataDAO.getCustomerByClientCode(clientCode);
            return result;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

	/**
	 * The same error wrapping as getCustomerByClientCode; importSidCustomer uses it when the
	 * client code matches no customer.
	 */
	public Customer getCustomerBySID(String sid) throws DraritorException {
		Customer result = null;
		try {
			result = importDataDAO.getCustomerBySID(sid);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Returns the client's fund unit account numbers; importInvFundUnit treats an empty entry as a
	 * free slot.
	 */
	public List<String> getInvFundByClientCode(String clientCode) throws DraritorException {
        List<String> result = null;
        try {
            result = importDataDAO.getInvFundByClientCode(clientCode);
            return result;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

	/**
	 * Column 2 of each row is read as the settlement account number, and each row registers a
	 * random group id under it.
	 */
	private UTTransactionUploadGroup getUTRedemptionAccountUploadGroupObject(String fileName,
			List<Object>[] dataRedmAcct, String traceCode) {
    	UTTransactionUploadGroup utTransactionGroup = new UTTransactionUploadGroup();
    	utTransactionGroup.setUtTransactionUploadGroupId(UUID.randomUUID());
    	UTRedemptionAccountUpload utRedmAcct = new UTRedemptionAccountUpload();
    	for (int i=0; i<dataRedmAcct.length; i++) {
			logger.info("[{}] [ENGINE] each redm acc data length: {}", traceCode, dataRedmAcct[i].size());
			logger.info("[{}] [ENGINE] stlAcctNo: {}", traceCode, dataRedmAcct[i].get(2));
    		utRedmAcct.setRedmAcctGroupId((String)dataRedmAcct[i].get(2), UUID.randomUUID());
    	}
		utRedmAcct.setFileUploadId(UUID.randomUUID());
		utRedmAcct.setFileName(fileName);
		utRedmAcct.setRedemptionAccounts(dataRedmAcct);
		utTransactionGroup.setRedemptionAccountUpload(utRedmAcct);
		return utTransactionGroup;
    }
	
	/**
	 * Looks up a customer by settlement account number, wrapping non-Draritor failures with
	 * ERROR_MANAGER.
	 */
	public Customer getCustomerBySettlementAccount(String settlementAccountNo) throws DraritorException {
        Customer result = null;
        try {
            result = importDataDAO.getCustomerBySettlementAccount(settlementAccountNo);
            return result;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

	/**
	 * Updates the customer's SID and client code, then stamps the audit fields on the customer
	 * object, then adds a new SID record with a fresh id and the failure reason. Because of this
	 * order, only the second DAO call sees the new audit values. Any failure is wrapped with
	 * ERROR_MANAGER.
	 */
	@SuppressWarnings("deprecation")
	public void updateCustomerSIDandClientCode(Customer customer, String sid, String clientCode, String failedReason) throws DraritorException{		
		singleIdentityDAO = (SingleIdentityDAO) ContextHelper.getApplicationContext().getBean("singleIdentityDAO");
		try {
			importDataDAO.updateCustomerSIDandClientCode(customer, sid, clientCode);
			setCreatedBy(customer);
			setCreatedDate(customer);
			setLastApprovedBy(customer);
			setLastApprovedDate(customer);
			setLastUpdatedBy(customer);
			setLastUpdatedDate(customer);
			setLastVersionDate(customer);
			UUID sidId = UUID.randomUUID();
			importDataDAO.addCustomerNewSIDandClientCode(customer, sid, failedReason, sidId);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
}
