/*
 * Stages the rows of uploaded unit-trust files into staging tables, routes each upload group
 * through an approval workflow gateway, and then promotes, reports on or deletes the staged rows.
 * A submit sends the group to the gateway. When no workflow applies, the rows are staged and
 * processed at once; otherwise they are only staged, and a later authorization processes them
 * while a rejection or cancellation deletes them. Each upload kind in a group maps to its own DAO
 * calls keyed by that upload's file upload id, which is appended to every row before insertion.
 * DAO references are looked up from the application context and kept in instance fields shared by
 * all methods. The validation helpers pass single rows to DAO checks.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.AccountDAO;
import draritor.avantrade.foundation.model.dao.FileUploadDAO;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.dao.FundPriceDAO;
import draritor.avantrade.ut.model.dao.ProductDAO;
import draritor.avantrade.ut.model.dao.UTTransactionUploadDAO;
import draritor.avantrade.ut.model.domain.UTCustomerExtUpload;
import draritor.avantrade.ut.model.domain.UTCustomerIdUpload;
import draritor.avantrade.ut.model.domain.UTCustomerUpload;
import draritor.avantrade.ut.model.domain.UTInvestmentAccountUpload;
import draritor.avantrade.ut.model.domain.UTRedemptionAccountUpload;
import draritor.avantrade.ut.model.domain.UTSettlementAccountUpload;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.domain.UTTrxIfuaSuspensionUpload;
import draritor.avantrade.ut.model.domain.UTTrxNAVUpload;
import draritor.avantrade.ut.model.domain.UTTrxRedsUpload;
import draritor.avantrade.ut.model.domain.UTTrxSubsUpload;
import draritor.avantrade.ut.model.domain.UTTrxSwiUpload;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Engine for unit-trust file uploads; setCreatedBy and setCreatedDate used by the submit methods
 * are not declared here and come from CommonEngine.
 */
public class UTTransactionUploadEngine extends CommonEngine {

	/**
	 * Overwritten by a context lookup at the start of most public methods;
	 * validateLastPriceNAVByIssuer and validateHolidayNAVByIssuer read it without a lookup, so
	 * they need an earlier call on this instance to have set it.
	 */
	private UTTransactionUploadDAO utTransactionUploadDAO;
	/**
	 * Looked up again by every method that registers file uploads or checks IFUA upload status.
	 */
	private FileUploadDAO fileUploadDAO;
	private AccountDAO accountDAO;
	private static final Logger log = LogManager.getLogger(UTTransactionUploadEngine.class);
	/**
	 * SUBS and RED are matched case-insensitively against the request type at index 7 of an IFUA
	 * suspension row, SUSPEND and LIFTING against the status at index 1.
	 */
	private static final String SUBS = "subscription";
	private static final String RED = "redemption";
	private static final String SUSPEND = "suspension";
	private static final String LIFTING = "lifting of suspension";

	/**
	 * Stages every non-null upload of the group except the IFUA suspension upload, which
	 * insertUploadDataIfua and insertUploadDataIfuaBak handle. Each upload is first registered
	 * with addFileUpload, then its rows are inserted one by one and the DAO return values are
	 * summed. Any exception is logged and turned into UPLOAD_FAILED instead of being thrown, and
	 * rows inserted before the failing one are not removed here.
	 */
	public ReturnCode insertUploadData(UTTransactionUploadGroup utTransactionUploadGroup) throws DraritorException {
		log.info("insert upload data");
		ReturnCode returnCode = ReturnCode.UPLOAD_FAILED;
		// Sum of all insert results across every upload kind; for example three customer rows
		// returning 1 each plus two settlement rows give 5 and UPLOAD_SUCCESS, while a group with
		// every upload null leaves 0 and UPLOAD_FAILED.
		int result = 0;
		
		try {
			fileUploadDAO = (FileUploadDAO) ContextHelper.getApplicationContext().getBean("FileUploadDAO");
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			
			UTCustomerUpload customerUpload = utTransactionUploadGroup.getCustomerUpload();
			log.info("start insert staging data customer :" + customerUpload);
			if (customerUpload != null) {
				// add file upload data
				fileUploadDAO.addFileUpload(customerUpload);
				List<Object>[] customers = customerUpload.getCustomers();
				
				if (customers != null) {
					log.info("start insert :" + customers.length);
					// A null customer type throws here and the whole call returns UPLOAD_FAILED;
					// any type other than PERSONAL takes the corporate insert.
					if (customerUpload.getCustomerType().equals(CustomerType.PERSONAL)) {
						for (int j = 0; j < customers.length; j++) {
							if (customers[j] != null) {
								// The file upload id and then the selling agent code are appended
								// to the end of the caller's list, so the DAO reads them by
								// position after the file's own columns; staging the same group
								// twice would append them twice.
								customers[j].add(customerUpload.getFileUploadId());
								customers[j].add(utTransactionUploadGroup.getSellingAgentCode());
								result += utTransactionUploadDAO.insertCustomerPersonal(customers[j]);
							}
						}
					} else {
						for (int j = 0; j < customers.length; j++) {
							if (customers[j] != null) {
								customers[j].add(customerUpload.getFileUploadId());
								customers[j].add(utTransactionUploadGroup.getSellingAgentCode());
								result += utTransactionUploadDAO.insertCustomerCorporate(customers[j]);
							}
						}
					}
				}
			}
			
			// Same pattern as customers: register the upload, append file upload id and selling
			// agent code to each non-null row, and add the insert count.
			UTCustomerIdUpload customerIdUpload = utTransactionUploadGroup.getCustomerIdUpload();
			log.info("start insert staging data customer id :" + customerIdUpload);
			if (customerIdUpload != null) {
				// add file upload data
				fileUploadDAO.addFileUpload(customerIdUpload);
				List<Object>[] customerIds = customerIdUpload.getCustomerIds();
				if (customerIds != null) {
					log.info("start insert :" + customerIds.length);
					for (int j = 0; j < customerIds.length; j++) {
						if (customerIds[j] != null) {
							customerIds[j].add(customerIdUpload.getFileUploadId());
							customerIds[j].add(utTransactionUploadGroup.getSellingAgentCode());
							result += utTransactionUploadDAO.insertCustomerId(customerIds[j]);
						}
					}
				}
			}
			
			UTSettlementAccountUpload settlementUpload = utTransactionUploadGroup.getSettlementAccountUpload();
			log.info("start insert staging data sa :" + settlementUpload);
			if (settlementUpload != null) {
				//	add file upload data
				fileUploadDAO.addFileUpload(settlementUpload);
				List<Object>[] settlements = settlementUpload.getSettlements();
				if (settlements != null) {
					log.info("start insert :" + settlements.length);
					for (int j = 0; j < settlements.length; j++) {
						if (settlements[j] != null) {
							settlements[j].add(settlementUpload.getFileUploadId());
							settlements[j].add(utTransactionUploadGroup.getSellingAgentCode());
							result += utTransactionUploadDAO.insertSa(settlements[j]);
						}
					}
				}
			}
	
			// Investment account rows get the same two appended values; the file upload id is also
			// logged once per row.
			UTInvestmentAccountUpload investmentUpload = utTransactionUploadGroup.getInvAccountUpload();
			log.info("start insert staging data inv :" + investmentUpload);
			if (investmentUpload != null) {
				//	add file upload data
				fileUploadDAO.addFileUpload(investmentUpload);
				List<Object>[] investments = investmentUpload.getInvestments();
				if (investments != null) {
					log.info("start insert :" + investments.length);
					for (int j = 0; j < investments.length; j++) {
						if (investments[j] != null) {
							investments[j].add(investmentUpload.getFileUploadId());
							log.info("file upload id : " + investmentUpload.getFileUploadId());
							investments[j].add(utTransactionUploadGroup.getSellingAgentCode());
							result += utTransactionUploadDAO.insertInv(investments[j]);
						}
					}
				}
			}
	
			// Transaction uploads arrive as column maps, so the file upload id and a fresh random
			// TRX_ID are put by key instead of appended; no selling agent code is added to these
			// rows.
			UTTrxSubsUpload trxSubsUpload = utTransactionUploadGroup.getTrxSubUpload();
			log.info("start insert staging data trx subs :" + trxSubsUpload);
			if (trxSubsUpload != null) {
			//	add file upload data
				fileUploadDAO.addFileUpload(trxSubsUpload);
				List<Map<String, Object>> trxs = trxSubsUpload.getTrxs();
				if (trxs != null) {
					log.info("start insert :" + trxs.size());
					for (Map<String, Object> trx : trxs) {
						if (trx != null) {
							// Keyed entries overwrite any FILE_UPLOAD_ID or TRX_ID already in the
							// map.
							trx.put("FILE_UPLOAD_ID", trxSubsUpload.getFileUploadId());
							trx.put("TRX_ID", UUID.randomUUID());
							result += utTransactionUploadDAO.insertTrxSubs(trx);
						}
					}
				}
			}
	
			UTTrxRedsUpload trxRedsUpload = utTransactionUploadGroup.getTrxRedUpload();
			log.info("start insert staging data trx reds :" + trxRedsUpload);
			if (trxRedsUpload != null) {
				//	add file upload data
				fileUploadDAO.addFileUpload(trxRedsUpload);
				List<Map<String, Object>> trxs = trxRedsUpload.getTrxs();
				if (trxs != null) {
					log.info("start insert :" + trxs.size());
					for (Map<String, Object> trx : trxs) {
						if (trx != null) {
							trx.put("FILE_UPLOAD_ID", trxRedsUpload.getFileUploadId());
							trx.put("TRX_ID", UUID.randomUUID());
							result += utTransactionUploadDAO.insertTrxReds(trx);
						}
					}
				}
			}
	
			// Switch rows are staged exactly like subscription and redemption rows, with the same
			// two keys.
			UTTrxSwiUpload trxSwiUpload = utTransactionUploadGroup.getTrxSwiUpload();
			log.info("start insert staging data trx swi :" + trxSwiUpload);
			if (trxSwiUpload != null) {
				//	add file upload data
				fileUploadDAO.addFileUpload(trxSwiUpload);
				List<Map<String, Object>> trxs = trxSwiUpload.getTrxs();
				if (trxs != null) {
					log.info("start insert :" + trxs.size());
					for (Map<String, Object> trx : trxs) {
						if (trx != null) {
							trx.put("FILE_UPLOAD_ID", trxSwiUpload.getFileUploadId());
							trx.put("TRX_ID", UUID.randomUUID());
							result += utTransactionUploadDAO.insertTrxSwi(trx);
						}
					}
				}
			}
			
			// NAV rows are positional lists whose index 1 must hold a Date, because the cast below
			// throws otherwise.
			UTTrxNAVUpload trxNAVUpload = utTransactionUploadGroup.getTrxNAVUpload();
			log.info("start insert staging data trx nav :" + trxNAVUpload);
			if (trxNAVUpload != null) {
				//	add file upload data
				fileUploadDAO.addFileUpload(trxNAVUpload);
				List<Object>[] trxs = trxNAVUpload.getNavs();
				if (trxs != null) {
					log.info("start insert :" + trxs.length);
					for (int j = 0; j < trxs.length; j++) {
						if (trxs[j] != null) {
							trxs[j].add(trxNAVUpload.getFileUploadId());
							// Appended in the order file upload id, random row id, fund price
							// group id; processStagingData later reads index 1 again, which these
							// appends leave unchanged.
							trxs[j].add(UUID.randomUUID());
							
							// The upload returns the group id for the row's price date at index 1.
							trxs[j].add(trxNAVUpload.getFundPriceGroupId((Date)trxs[j].get(1))); //	set fund price group id
							result += utTransactionUploadDAO.insertTrxNAV(trxs[j]);
						}
					}
				}
			}
			
			// Extended customer rows are maps that get FILE_UPLOAD_ID and SELLING_AGENT_CODE by
			// key.
			UTCustomerExtUpload customerExtUpload = utTransactionUploadGroup.getCustomerExtUpload();
			log.info("start insert staging data :" + customerExtUpload);
			if (customerExtUpload != null) {
				// add file upload data
				fileUploadDAO.addFileUpload(customerExtUpload);
				List<Map<String, Object>> customers = customerExtUpload.getCustomers();
				if (customers != null) {
					log.info("start insert :" + customers.size());
					for (Map<String, Object> customer : customers) {
						if (customer != null) {
							customer.put("FILE_UPLOAD_ID", customerExtUpload.getFileUploadId());
							customer.put("SELLING_AGENT_CODE", utTransactionUploadGroup.getSellingAgentCode());
							result += utTransactionUploadDAO.insertCustomerExt(customer);
						}
					}
				}
			}
			
			// Redemption account rows get file upload id, a random UUID and the upload's file name
			// appended, in that order.
			UTRedemptionAccountUpload utRedmAcct = utTransactionUploadGroup.getRedemptionAccountUpload();
			log.info("start insert redm acct to staging data :" + utRedmAcct);
			if (utRedmAcct != null) {
				//	add file upload data
				fileUploadDAO.addFileUpload(utRedmAcct);
				List<Object>[] redmAccts = utRedmAcct.getRedemptionAccounts();
				if (redmAccts != null) {
					log.info("insert redemption acct start: " + redmAccts.length);
					// This loop has no null check on entries, so a null row throws and the whole
					// call returns UPLOAD_FAILED.
					for (int i = 0; i < redmAccts.length ; i++) {
						redmAccts[i].add(utRedmAcct.getFileUploadId());
						redmAccts[i].add(UUID.randomUUID());
						redmAccts[i].add(utRedmAcct.getFileName());
						result += utTransactionUploadDAO.insertRedmAcct(redmAccts[i]);
					}
				}
			}
			
			// Success depends only on the total count, so one inserted row among many returning 0
			// still yields UPLOAD_SUCCESS.
			returnCode = result > 0 ? ReturnCode.UPLOAD_SUCCESS : ReturnCode.UPLOAD_FAILED;
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			return ReturnCode.UPLOAD_FAILED;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return ReturnCode.UPLOAD_FAILED;
		}
		return returnCode;
	}
	
	/**
	 * Promotes the staged rows of each non-null upload in a fixed order: customers, customer ids,
	 * settlement accounts, investment accounts, subscriptions, redemptions, switches, NAV,
	 * extended customers, IFUA suspensions, redemption accounts. DAO return values are ignored
	 * except in the IFUA branch, so the result is UPLOAD_SUCCESS unless something throws, which
	 * turns into UPLOAD_FAILED after earlier steps have already run.
	 */
	public ReturnCode processStagingData(UTTransactionUploadGroup utTransactionUploadGroup) throws DraritorException {
		log.info("process upload data");
		ReturnCode returnCode = ReturnCode.UPLOAD_SUCCESS;
		
		try {
			fileUploadDAO = (FileUploadDAO) ContextHelper.getApplicationContext().getBean("FileUploadDAO");
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			accountDAO = (AccountDAO) ContextHelper.getApplicationContext().getBean("AccountDAO");
			
			UTCustomerUpload customerUpload = utTransactionUploadGroup.getCustomerUpload();
			log.info("start process staging data customer :" + customerUpload);
			if (customerUpload != null) {
				utTransactionUploadDAO.processCIFData(customerUpload.getFileUploadId());
			}
			
			UTCustomerIdUpload customerIdUpload = utTransactionUploadGroup.getCustomerIdUpload();
			log.info("start process staging data customer id:" + customerIdUpload);
			if (customerIdUpload != null) {
				utTransactionUploadDAO.processCustomerIdData(customerIdUpload.getFileUploadId());
			}
			
			UTSettlementAccountUpload settlementUpload = utTransactionUploadGroup.getSettlementAccountUpload();
			log.info("start process staging data stl account :" + settlementUpload);
			if (settlementUpload != null) {
				utTransactionUploadDAO.processStlData(settlementUpload.getFileUploadId());
			}
	
			UTInvestmentAccountUpload invAccountUpload = utTransactionUploadGroup.getInvAccountUpload();
			log.info("start process staging data inv account :" + invAccountUpload);
			if (invAccountUpload != null) {
				utTransactionUploadDAO.processInvData(invAccountUpload.getFileUploadId());
			}
	
			UTTrxSubsUpload utTrxSubsUpload = utTransactionUploadGroup.getTrxSubUpload();
			log.info("start process staging data subs upload :" + utTrxSubsUpload);
			if (utTrxSubsUpload != null) {
				utTransactionUploadDAO.processTrxSubsData(utTrxSubsUpload.getFileUploadId());
			}
	
			UTTrxRedsUpload utTrxRedsUpload = utTransactionUploadGroup.getTrxRedUpload();
			log.info("start process staging data reds upload :" + utTrxRedsUpload);
			if (utTrxRedsUpload != null) {
				utTransactionUploadDAO.processTrxRedsData(utTrxRedsUpload.getFileUploadId());
			}
	
			UTTrxSwiUpload utTrxSwiUpload = utTransactionUploadGroup.getTrxSwiUpload();
			log.info("start process staging data swi upload :" + utTrxSwiUpload);
			if (utTrxSwiUpload != null) {
				utTransactionUploadDAO.processTrxSwiData(utTrxSwiUpload.getFileUploadId());
			}
			
			UTTrxNAVUpload utTrxNAVUpload = utTransactionUploadGroup.getTrxNAVUpload();
			log.info("start process staging data nav upload :" + utTrxNAVUpload);
			// After promoting the NAV rows, each distinct fund price group id derived from the row
			// dates is passed once to prepareNavProcess.
			if (utTrxNAVUpload != null) {
				utTransactionUploadDAO.processTrxNAVData(utTrxNAVUpload.getFileUploadId());
				
				FundPriceDAO fundPriceDAO = (FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
				
				// A list with contains keeps first-seen order and drops repeats; if five NAV rows
				// yield only two distinct ids, prepareNavProcess runs twice.
				List<UUID> fundPriceToBeProcess = new ArrayList<UUID>();
				// Iterates up to getSize and reads the price date at index 1 of each nav row, the
				// same value used to assign the group id during staging.
				for (int i = 0; i < utTrxNAVUpload.getSize(); i++) {
					UUID fundPriceGroupId = utTrxNAVUpload.getFundPriceGroupId((Date)utTrxNAVUpload.getNavs()[i].get(1));
					if (!fundPriceToBeProcess.contains(fundPriceGroupId)) {
						fundPriceToBeProcess.add(fundPriceGroupId);
					}
				}
				
				for (UUID fundPriceGroupId : fundPriceToBeProcess) {
					fundPriceDAO.prepareNavProcess(fundPriceGroupId);
				}
			}
	
			UTCustomerExtUpload customerExtUpload = utTransactionUploadGroup.getCustomerExtUpload();
			log.info("start process staging data customer :" + customerExtUpload);
			if (customerExtUpload != null) {
				utTransactionUploadDAO.processCustomerExt(customerExtUpload.getFileUploadId());
			}
			
			// IFUA suspension rows are applied here row by row before the staged file is promoted;
			// processStagingDataIfua runs only the promotion step.
			UTTrxIfuaSuspensionUpload utTrxIfuaSuspensionUpload = utTransactionUploadGroup.getTrxIfuaSuspensionUpload();
			log.info("start process staging data IFUA upload :" + utTrxIfuaSuspensionUpload);
			if (utTrxIfuaSuspensionUpload != null) {
				// Rows are positional: index 14 customer id, 1 status, 7 request type, 5 account
				// number passed to the DAO, 4 logged as SID, 10 effective date. A null list throws
				// in the loop and the method returns UPLOAD_FAILED.
				List<Object>[] data = utTrxIfuaSuspensionUpload.getIfuaList();
				
				for(List<Object> currData : data) {
					// A value that is not a UUID string throws IllegalArgumentException and ends
					// the whole method with UPLOAD_FAILED, leaving updates to earlier rows in
					// place.
					UUID customerId = UUID.fromString(currData.get(14).toString());
					// The pattern matches the text of Date.toString, so index 10 must be a Date or
					// a string in that form; anything else throws a ParseException.
					SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
					// Today is taken in the system default zone, and the effective date is
					// converted in the same zone, so the comparison is by calendar day only.
					LocalDate currDate = LocalDate.now();
					
					Date date = format.parse(currData.get(10).toString());
					LocalDate dataDate = date.toInstant()
		                      .atZone(ZoneId.systemDefault())
		                      .toLocalDate();
					
					log.info("TYR : content currData : {}", currData.toString());
					// An effective date of today or earlier is applied to the account now; a later
					// date is stored as pending staging data instead.
					if(dataDate.isEqual(currDate) || dataDate.isBefore(currDate)) {
						
						//current
						if(currData.get(1).toString().equalsIgnoreCase(SUSPEND)) {
							if(currData.get(7).toString().equalsIgnoreCase(SUBS)) {
								// -1 is written for a suspension and 0 for lifting; the account
								// number at index 5 selects the account.
								int subUpdated = utTransactionUploadDAO.updateSubscriptionSuspension(currData.get(5).toString(), -1);
								
								// Zero updated rows only logs the row details; the row's staging
								// flag is left as it was.
								if(subUpdated == 0) {
									log.info("Failed to update subscription suspension status !");
									log.info("Customer info ; SID : {}, IFUA : {}, EFFECTIVE DATE : {}, SUSPENSION TYPE : {}",
											currData.get(4),currData.get(5),currData.get(10),currData.get(7));
								} else {
									// The flag is set false after an immediate update and true
									// after a pending row is stored.
									utTransactionUploadDAO.updateIfuaSuspendSTGData(currData.get(5).toString(),false);
								}
							} else if (currData.get(7).toString().equalsIgnoreCase(RED)) {
								int redUpdated = utTransactionUploadDAO.updateRedemptionSuspension(currData.get(5).toString(), -1);
								
								if(redUpdated == 0) {
									log.info("Failed to update redemption suspension status !");
									log.info("Customer info ; SID : {}, IFUA : {}, EFFECTIVE DATE : {}, SUSPENSION TYPE : {}",
											currData.get(4),currData.get(5),currData.get(10),currData.get(7));
								} else {
									utTransactionUploadDAO.updateIfuaSuspendSTGData(currData.get(5).toString(),false);
								}
							} else {
								/*
								 * this case will not be executed unless the data is changed manually
								 * */
								log.info("Cannot lift suspension of case : {}", currData.get(7).toString()); 
								log.info("Customer info ; SID : {}, IFUA : {}, EFFECTIVE DATE : {}, SUSPENSION TYPE : {}",
										currData.get(4),currData.get(5),currData.get(10),currData.get(7));
							}
						} else if (currData.get(1).toString().equalsIgnoreCase(LIFTING)) {
							if(currData.get(7).toString().equalsIgnoreCase(SUBS)) {
								int subUpdated = utTransactionUploadDAO.updateSubscriptionSuspension(currData.get(5).toString(), 0);
								
								if(subUpdated == 0) {
									log.info("Failed to update subscription lifting suspension status !");
									log.info("Customer info ; SID : {}, IFUA : {}, EFFECTIVE DATE : {}, SUSPENSION TYPE : {}",
											currData.get(4),currData.get(5),currData.get(10),currData.get(7));
								} else {
									utTransactionUploadDAO.updateIfuaSuspendSTGData(currData.get(5).toString(),false);
								}
							} else if(currData.get(7).toString().equalsIgnoreCase(RED)) {
								int redUpdated = utTransactionUploadDAO.updateRedemptionSuspension(currData.get(5).toString(), 0);
								
								if(redUpdated == 0) {
									log.info("Failed to update redemption lifting suspension status !");
									log.info("Customer info ; SID : {}, IFUA : {}, EFFECTIVE DATE : {}, SUSPENSION TYPE : {}",
											currData.get(4),currData.get(5),currData.get(10),currData.get(7));
								} else {
									utTransactionUploadDAO.updateIfuaSuspendSTGData(currData.get(5).toString(),false);
								}
							} else {
								/*
								 * this case will not be executed unless the data is changed manually
								 * */
								log.info("Cannot lift suspension of case : {}", currData.get(7).toString()); 
								log.info("Customer info ; SID : {}, IFUA : {}, EFFECTIVE DATE : {}, SUSPENSION TYPE : {}",
										currData.get(4),currData.get(5),currData.get(10),currData.get(7));
							}
						}
						
					} else {
						// A separate formatter with the same pattern parses the effective date
						// again for storage.
						SimpleDateFormat effectiveDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
						
						// The DAO reads this array by position, so the order in the trailing
						// comments must be kept.
						Object[] stagingData = new Object[] {
								customerId, 		//	CUSTOMER_ID						[0]
								currData.get(1),	//	SUSPENSION_STATUS				[1]
								currData.get(7),	//	SUSPEND_REQ_TYPE				[2]
								currData.get(5),	//	ACCOUNT_NUMBER					[3]
								effectiveDate.parse(currData.get(10).toString())	//	EFFECTIVE_DATE					[4]
						};
						
						// A return of 0 means the pending row was not stored; it is logged and the
						// row is not flagged.
						int stagingDataStatus = utTransactionUploadDAO.insertIfuaSuspensionStagingData(stagingData);
						if(stagingDataStatus == 0) {
							log.info("Failed to insert pending suspension data !");
							log.info("Customer info ; SID : {}, IFUA : {}, EFFECTIVE DATE : {}, SUSPENSION TYPE : {}",
									currData.get(4),currData.get(5),currData.get(10),currData.get(7));
						} else {
							utTransactionUploadDAO.updateIfuaSuspendSTGData(currData.get(5).toString(),true);
						}
					}
				}
				
				// Runs after the loop whatever the per-row outcomes were.
				utTransactionUploadDAO.processTrxIfuaData(utTrxIfuaSuspensionUpload.getFileUploadId());
			}
	
			// Redemption accounts are promoted last, after all other uploads of the group.
			UTRedemptionAccountUpload redemptionAccountUpload = utTransactionUploadGroup.getRedemptionAccountUpload();
			log.info("start process staging data redemption account :" + redemptionAccountUpload);
			if (redemptionAccountUpload != null) {
				utTransactionUploadDAO.processRedmAccountData(redemptionAccountUpload.getFileUploadId());
			}
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			return ReturnCode.UPLOAD_FAILED;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return ReturnCode.UPLOAD_FAILED;
		}
		
		return returnCode;
	}
	
	/**
	 * Deletes staged rows by file upload id for each non-null upload; each call is independent,
	 * and any exception becomes UPLOAD_FAILED with the earlier deletions already done.
	 */
	public ReturnCode deleteStagingData(UTTransactionUploadGroup utTransactionUploadGroup) throws DraritorException {
		log.info("process delete staging data");
		ReturnCode returnCode = ReturnCode.UPLOAD_SUCCESS;
		
		try {
			fileUploadDAO = (FileUploadDAO) ContextHelper.getApplicationContext().getBean("FileUploadDAO");
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			
			// Despite its name, this variable holds the extended customer upload, not the plain
			// customer upload.
			UTCustomerExtUpload customerUpload = utTransactionUploadGroup.getCustomerExtUpload();
			log.info("start deleting staging data :" + customerUpload);
			if (customerUpload != null) {
				log.info("delete customer stagging");
				utTransactionUploadDAO.deleteStagingData(customerUpload.getFileUploadId());
			}
			
			UTCustomerIdUpload customerIdUpload = utTransactionUploadGroup.getCustomerIdUpload();
			if (customerIdUpload != null) {
				log.info("delete customer id stagging");
				utTransactionUploadDAO.deleteStagingData(customerIdUpload.getFileUploadId());
			}
			
			UTSettlementAccountUpload settlementUpload = utTransactionUploadGroup.getSettlementAccountUpload();
			if (settlementUpload != null) {
				log.info("delete settlement stagging");
				utTransactionUploadDAO.deleteStagingData(settlementUpload.getFileUploadId());
			}
	
			UTInvestmentAccountUpload invUpload = utTransactionUploadGroup.getInvAccountUpload();
			if (invUpload != null) {
				log.info("delete investment stagging");
				utTransactionUploadDAO.deleteStagingData(invUpload.getFileUploadId());
			}
	
			UTTrxSubsUpload trxSubUpload = utTransactionUploadGroup.getTrxSubUpload();
			if (trxSubUpload != null) {
				log.info("delete trx sub");
				utTransactionUploadDAO.deleteStagingData(trxSubUpload.getFileUploadId());
			}
	
			UTTrxRedsUpload trxRedUpload = utTransactionUploadGroup.getTrxRedUpload();
			if (trxRedUpload != null) {
				log.info("delete trx red");
				utTransactionUploadDAO.deleteStagingData(trxRedUpload.getFileUploadId());
			}
	
			UTTrxSwiUpload trxSwiUpload = utTransactionUploadGroup.getTrxSwiUpload();
			if (trxSwiUpload != null) {
				log.info("delete trx swi");
				utTransactionUploadDAO.deleteStagingData(trxSwiUpload.getFileUploadId());
			}
			
			UTTrxNAVUpload trxNavUpload = utTransactionUploadGroup.getTrxNAVUpload();
			if (trxNavUpload != null) {
				log.info("delete trx nav");
				utTransactionUploadDAO.deleteStagingData(trxNavUpload.getFileUploadId());
			}
			
			UTRedemptionAccountUpload redemptionAccountUpload = utTransactionUploadGroup.getRedemptionAccountUpload();
			if (redemptionAccountUpload != null) {
				log.info("delete redemption account upload");
				utTransactionUploadDAO.deleteStagingData(redemptionAccountUpload.getFileUploadId());
			}
			// The IFUA suspension upload is deleted by its file upload id like the others.
			UTTrxIfuaSuspensionUpload utTrxIfuaSuspensionUpload = utTransactionUploadGroup.getTrxIfuaSuspensionUpload();
			if (utTrxIfuaSuspensionUpload != null) {
				log.info("delete trx nav");
				utTransactionUploadDAO.deleteStagingData(utTrxIfuaSuspensionUpload.getFileUploadId());
			}
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			return ReturnCode.UPLOAD_FAILED;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return ReturnCode.UPLOAD_FAILED;
		}
		return returnCode;
	}
	
	/**
	 * Stages IFUA suspension rows while counting per-row outcomes, then records a pending
	 * ReservedCode for the group. Always returns a map with the keys returnCode, rowCount,
	 * successCount and failedCount, because the map is filled after the catch block.
	 */
	public Map<String, Object> insertUploadDataIfuaBak(UTTransactionUploadGroup utTransactionUploadGroup) throws DraritorException {
		log.info("insert upload data");
		fileUploadDAO = (FileUploadDAO) ContextHelper.getApplicationContext().getBean("FileUploadDAO");
		
		int result = 0;
		int rowCount = 0;
		int successCount = 0;
		int failedCount = 0;
		Map<String, Object> resultMap = new HashMap<String, Object>();
		ReturnCode returnCode;
		
		try {
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			UTTrxIfuaSuspensionUpload trxIfuaUpload = utTransactionUploadGroup.getTrxIfuaSuspensionUpload();
			
			log.info("start insert staging data trx ifua suspension :" + trxIfuaUpload);
			if (trxIfuaUpload != null) {
				fileUploadDAO.addFileUpload(trxIfuaUpload);
				List<Object>[] trxs = trxIfuaUpload.getIfuaList();
				
				if (trxs != null) {
					// rowCount counts every array entry, including nulls, which are counted as
					// neither success nor failure; with four entries, one null and one insert
					// throwing, the map holds 4, 2 and 1.
					rowCount = trxs.length; 
					log.info("start insert :" + trxs.length);
					for (List<Object> trx : trxs) {
						if (trx != null) {
							log.info("size data :"+trx.size());
							// Appends file upload id, a random UUID and the file name;
							// insertUploadDataIfua appends a group id in the last position instead
							// of the file name.
							trx.add(trxIfuaUpload.getFileUploadId());
							trx.add(UUID.randomUUID());
							trx.add(trxIfuaUpload.getFileName());
							// A failing row is logged and counted without stopping the loop, so
							// the remaining rows are still inserted.
							try {
								result += utTransactionUploadDAO.insertTrxIfuaSuspension(trx);
								// Counts calls that returned without an exception, even when the
								// DAO returned 0.
								successCount++;
							} catch (Exception ex) {
								failedCount++;
								log.error("Error inserting transaction: " + ex.getMessage(), ex);
							}
						}
					}
				}
			}
			
			// The pending record ties the transaction type to the group id and the upload's file
			// name, and unlockPendingIfuaSuspension later deletes it through deletePendingRecord.
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.CREATE_IFUA_SUSPENSION.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(utTransactionUploadGroup.getUtTransactionUploadGroupId().toString());
			// When the group has no IFUA suspension upload this throws, and the method returns
			// UPLOAD_FAILED with all counts at 0.
			reservedCode.setUniqueCode(utTransactionUploadGroup.getTrxIfuaSuspensionUpload().getFileName());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			// The summed insert result is replaced here, so returnCode reflects only whether the
			// pending record was added, not how many rows were staged.
			result = utTransactionUploadDAO.addPendingRecord(reservedCode);
			
			returnCode = result > 0 ? ReturnCode.UPLOAD_SUCCESS : ReturnCode.UPLOAD_FAILED;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			returnCode = ReturnCode.UPLOAD_FAILED;
		}
		resultMap.put("returnCode", returnCode);
		resultMap.put("rowCount", rowCount);
	    resultMap.put("successCount", successCount);
	    resultMap.put("failedCount", failedCount);
	    return resultMap;
	}
	
	
	/**
	 * Stages IFUA suspension rows, assigning each row an upload group id chosen by its date at
	 * index 11. Rows whose date is neither a Date nor a yyyy-MM-dd string are logged and skipped
	 * without being changed. Any exception from a row aborts the rest and returns UPLOAD_FAILED.
	 */
	public ReturnCode insertUploadDataIfua(UTTransactionUploadGroup utTransactionUploadGroup) throws DraritorException {
		log.info("insert upload data");
		ReturnCode returnCode = ReturnCode.UPLOAD_FAILED;
		fileUploadDAO = (FileUploadDAO) ContextHelper.getApplicationContext().getBean("FileUploadDAO");
		int result = 0;
		
		try {
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			UTTrxIfuaSuspensionUpload trxIfuaUpload = utTransactionUploadGroup.getTrxIfuaSuspensionUpload();
			
			log.info("start insert staging data trx ifua suspension: " + trxIfuaUpload);
			if (trxIfuaUpload != null) {
				fileUploadDAO.addFileUpload(trxIfuaUpload);
				List<Object>[] trxs = trxIfuaUpload.getIfuaList();
				
				if (trxs != null) {
					log.info("start insert: " + trxs.length);
					for (int j = 0; j < trxs.length; j++) {
						if (trxs[j] != null) {
							log.info("size data: " + trxs[j].size());
							// Index 11 is read before anything is appended, so the appended values
							// never shift it.
							Object dateObject = trxs[j].get(11);
							Date ifuaDate = null;
			                if (dateObject instanceof Date) {
			                    ifuaDate = (Date) dateObject;
			                } else if (dateObject instanceof String) {
			                    // DateFormat.parse reads from the start of the string and ignores
			                    // trailing text, so a value with a time after the date still
			                    // parses.
			                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			                    try {
			                        ifuaDate = dateFormat.parse((String) dateObject);
			                    } catch (ParseException e) {
			                        log.error("Error parsing date: " + dateObject, e);
			                        // continue skips the appends and the insert, so a skipped row
			                        // leaves the list unchanged and adds nothing to result.
			                        continue;
			                    }
			                } else {
			                    log.error("Unexpected data type for date: " + dateObject);
			                    continue;
			                }
							// Appended in the order file upload id, random row id, upload IFUA
							// group id.
							trxs[j].add(trxIfuaUpload.getFileUploadId());
							trxs[j].add(UUID.randomUUID());
							trxs[j].add(trxIfuaUpload.getUploadIfuaGroupId(ifuaDate));
							result += utTransactionUploadDAO.insertTrxIfuaSuspension(trxs[j]);
						}
					}
				}
			}
			// Any single inserted row makes this UPLOAD_SUCCESS.
			returnCode = result > 0 ? ReturnCode.UPLOAD_SUCCESS : ReturnCode.UPLOAD_FAILED;
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			return ReturnCode.UPLOAD_FAILED;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return ReturnCode.UPLOAD_FAILED;
		}
		return returnCode;
	}
	
	
	/**
	 * Stamps the group with creator and date, builds a header from the authenticated principal,
	 * and submits through the gateway. The returned code decides whether the rows are staged and
	 * whether they are processed at once.
	 */
	public ReturnCode submitTransactionUpload(TransactionType trxType, Module module, UTTransactionUploadGroup utTransactionUploadGroup) throws DraritorException {
		setCreatedBy(utTransactionUploadGroup);
		setCreatedDate(utTransactionUploadGroup);
		log.info("submit upload data");

		// The header carries the same user as submitter and approver name; the previous object is
		// null because this is a first submission.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(module.getCode());
		userHeader.setPreviousObject(null);
		userHeader.setCurrentObject(utTransactionUploadGroup);
		
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = gateWay.submitData(trxType, utTransactionUploadGroup, userHeader);
			
			// Without a workflow the rows are staged and, if staging succeeded, processed
			// immediately; the returned code is then the processing result.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				log.info("no workflow");
				result = insertUploadData(utTransactionUploadGroup);
				if (result.equals(ReturnCode.UPLOAD_SUCCESS)) {
					result = processStagingData(utTransactionUploadGroup);
				}
			} else if (!result.isError()) {
				log.info("no workflow error");
				result = insertUploadData(utTransactionUploadGroup);
			}
			
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// Unexpected exceptions are wrapped with ERROR_MANAGER; a DraritorException passes
			// through unchanged.
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);	
		}
	}
	
	/**
	 * Same flow as submitTransactionUpload for IFUA suspension uploads, but returns the staging
	 * map (returnCode and the row counts); without a workflow the staged rows are then processed
	 * at once and returnCode holds that result. A gateway error gives an empty map.
	 */
	public Map<String, Object> submitTransactionUploadIfua(TransactionType trxType, Module module, UTTransactionUploadGroup utTransactionUploadGroup) throws DraritorException {
		setCreatedBy(utTransactionUploadGroup);
		setCreatedDate(utTransactionUploadGroup);
		log.info("submit upload data");

		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(module.getCode());
		userHeader.setPreviousObject(null);
		userHeader.setCurrentObject(utTransactionUploadGroup);
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = gateWay.submitData(trxType, utTransactionUploadGroup, userHeader);
			
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				resultMap = insertUploadDataIfuaBak(utTransactionUploadGroup);
				// Calling equals on the constant means a map without a returnCode key compares as
				// false and is returned without processing.
				if (ReturnCode.UPLOAD_SUCCESS.equals(resultMap.get("returnCode"))) {
					resultMap.put("returnCode", processStagingData(utTransactionUploadGroup));
				}
			} else if (!result.isError()) {
				resultMap = insertUploadDataIfuaBak(utTransactionUploadGroup);
			}
			
			return resultMap;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);	
		}
	}
	
	/**
	 * Looks up the DAO field itself before processing the IFUA staging data.
	 */
	public ReturnCode processStagingDataIfua(UTTransactionUploadGroup utTransactionUploadGroup) throws DraritorException {
		log.info("process upload data");
		ReturnCode returnCode = ReturnCode.UPLOAD_SUCCESS;
		
		try {
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			UTTrxIfuaSuspensionUpload utTrxIfuaUpload = utTransactionUploadGroup.getTrxIfuaSuspensionUpload();
			log.info("start process staging data ifua suspension upload :" + utTrxIfuaUpload);
			if (utTrxIfuaUpload != null) {
				// Only the promotion call runs here; the per-row suspension updates in
				// processStagingData are not applied.
				utTransactionUploadDAO.processTrxIfuaData(utTrxIfuaUpload.getFileUploadId());
			}
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			return ReturnCode.UPLOAD_FAILED;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return ReturnCode.UPLOAD_FAILED;
		}
		
		return returnCode;
	}
	
	/**
	 * Approves a workflow transaction using the group deserialized from the stored data. Only
	 * AVM_TRANSACTION_COMPLETED leads to processing the staged rows; other non-error codes are
	 * returned unchanged, and errors are thrown as DraritorException.
	 */
	public ReturnCode authorizeTransactionUpload(Module module, AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(module.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			// The stored serialized data must deserialize to an upload group, or the cast throws
			// and is wrapped as ERROR_MANAGER.
			UTTransactionUploadGroup applicationData = (UTTransactionUploadGroup) Serialization.deserializedObject(avmData.getSerializedData());
			
			userHeader.setPreviousObject(null);
			userHeader.setCurrentObject(applicationData);
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);
			
			if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
				// For the IFUA suspension module the report is written before the rows are
				// processed; if writing it fails, the exception propagates and processStagingData
				// is not called.
				if(Module.UPLOAD_IFUA_SUSPENSION.equals(module) && applicationData.getTrxIfuaSuspensionUpload() != null) {
					List<Object>[] trxs = applicationData.getTrxIfuaSuspensionUpload().getIfuaList();
					doGenerateIfuaSuspension(trxs);
				}
				// The returned code becomes the processing result, so a completed approval whose
				// processing failed returns UPLOAD_FAILED.
				returnCode = processStagingData(applicationData);
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);	
		}
		
		return returnCode;
	}
	
	/**
	 * Builds an .xls workbook with one header row and one row per non-null IFUA entry, and writes
	 * it to the local upload folder. The last column reports Success when checkIfuaUploadStatus,
	 * given SID, account number and request type, returns more than 0, else Failed. With a null
	 * array nothing is written.
	 */
	private void doGenerateIfuaSuspension(List<Object>[] trxs) throws DraritorException {
		fileUploadDAO = (FileUploadDAO) ContextHelper.getApplicationContext().getBean("FileUploadDAO");
		
		Workbook workbook = new HSSFWorkbook();
		Sheet sheet = workbook.createSheet("IFUA Suspension Data");
		String[] headers = {"No.",
				"Classification",
				"SA Code",
				"SA Name",
				"SID",
				"Investor Fund Unit A/C No.",
				"Investor Fund Unit A/C Name",
				"Suspension Type",
				"Suspension Reason",
				"Description",
				"Effective Date",
				"Effective Date Input Time",
				"Closing Date",
				"Closing Date Input Time",
				"Status Upload"
		};
		
        // Header labels sit at the same column indices as the row values copied below.
        Row headerRow = sheet.createRow(0);
        for (int i = 0; i < headers.length; i++) {
        	Cell cell = headerRow.createCell(i);
        	cell.setCellValue(headers[i]);
        }
        
        try {
        	if (trxs != null) {
    			log.info("start insert: " + trxs.length);
    			// Data rows start below the header, and null entries are skipped without leaving
    			// empty rows.
    			int rowIndex = 1;

    			// Columns 10 and 12 get the short yyyyMMdd form, columns 11 and 13 the long form
    			// with time.
    			SimpleDateFormat dateFormatShort = new SimpleDateFormat("yyyyMMdd");
    			SimpleDateFormat dateFormatLong = new SimpleDateFormat("yyyyMMddHHmmss");
    			for (List<Object> trx : trxs) {
    				if (trx != null) {
    					int isUploaded = fileUploadDAO.checkIfuaUploadStatus(trx.get(4).toString(), trx.get(5).toString(), trx.get(7).toString());
    					String status = "";
    					
    					if(isUploaded > 0) {
    						status = "Success";
    					} else {
    						status = "Failed";
    					}

    					Row row = sheet.createRow(rowIndex++);
    					// Columns 0 to 9 are copied as text; a null value there throws and is
    					// rethrown as a DraritorException.
    					row.createCell(0).setCellValue(trx.get(0).toString());
    					row.createCell(1).setCellValue(trx.get(1).toString());
    					row.createCell(2).setCellValue(trx.get(2).toString());
    					row.createCell(3).setCellValue(trx.get(3).toString());
    					row.createCell(4).setCellValue(trx.get(4).toString());
    					row.createCell(5).setCellValue(trx.get(5).toString());
    					row.createCell(6).setCellValue(trx.get(6).toString());
    					row.createCell(7).setCellValue(trx.get(7).toString());
    					row.createCell(8).setCellValue(trx.get(8).toString());
    					row.createCell(9).setCellValue(trx.get(9).toString());
    					// A null or empty value leaves an empty cell so the row still has all
    					// fourteen value columns plus status.
    					if (trx.get(10) != null && !trx.get(10).toString().isEmpty()) {
    						row.createCell(10).setCellValue(formatDate(trx.get(10), dateFormatShort));
        				} else {
        					row.createCell(10);
        				}
    					if (trx.get(11) != null && !trx.get(11).toString().isEmpty()) {
    						row.createCell(11).setCellValue(formatDate(trx.get(11), dateFormatLong));
        				} else {
        					row.createCell(11);
        				}
    					if (trx.get(12) != null && !trx.get(12).toString().isEmpty()) {
    						row.createCell(12).setCellValue(formatDate(trx.get(12), dateFormatShort));
        				} else {
        					row.createCell(12);
        				}
    					if (trx.get(13) != null && !trx.get(13).toString().isEmpty()) {
    						row.createCell(13).setCellValue(formatDate(trx.get(13), dateFormatLong));
        				} else {
        					row.createCell(13);
        				}
    					row.createCell(14).setCellValue(status);
    				}
    			}
    			
    			// Failures while writing are wrapped the same way as data errors.
    			writeFileXls(workbook, "IFUA_SUSPENSION_INQUIRY");
    		}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Formats a Date directly; a string is parsed as Date.toString text and reformatted, and is
	 * returned unchanged when it does not match; any other type gives an empty string.
	 */
	private String formatDate(Object dateObject, SimpleDateFormat dateFormat) {
	    if (dateObject instanceof Date) {
	        return dateFormat.format((Date) dateObject);
	    } else if (dateObject instanceof String) {
	        try {
	            Date parsedDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH).parse(dateObject.toString());
	            return dateFormat.format(parsedDate);
	        } catch (Exception e) {
	            return dateObject.toString();
	        }
	    } else {
	        return ""; 
	    }
	}

    /**
     * Writes the workbook into the folder named by the LOCAL_UPLOAD_FOLDER system parameter,
     * creating only its last level when missing since mkdir does not create parents. The file name
     * is the type, an underscore and the current time to the second, so two reports in the same
     * second share a name and the later one replaces the earlier.
     */
    private static void writeFileXls(Workbook workbook, String fileType) throws IOException {
    	File file = null;
    	
    	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

    	try {
    		file = new File(referenceLookupEngine.getSysParamById(SysParamId.LOCAL_UPLOAD_FOLDER).getParamValue());
		} catch (DraritorException e) {
			// Wrapped as unchecked because this method only declares IOException;
			// doGenerateIfuaSuspension catches it and wraps it again.
			throw new RuntimeException(e);
		}
    	
    	if (!file.exists()) {
    		file.mkdir();
    	}
    	
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    	String currentDate = sdf.format(new Date());
    	String fileName = fileType + '_' + currentDate + ".xls";
    	
		// The workbook is closed in finally even when writing fails.
		try (FileOutputStream fos = new FileOutputStream(file.getPath() + "/" + fileName)) {
			workbook.write(fos);
			fos.flush();
			System.out.println("done!");
		} finally {
			workbook.close();
		}
    }
	
	/**
	 * Rejects the workflow transaction and, if the gateway reports no error, deletes the staged
	 * rows of the given group. The delete result is ignored because deleteStagingData reports
	 * failure only through its return code.
	 */
	public ReturnCode rejectTransactionUpload(AVMApplicationData avmData, Module module, String rejectionNote,UTTransactionUploadGroup utTransactionUploadGroup) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(module.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, utTransactionUploadGroup);
			
			if (!returnCode.isError()) {
				deleteStagingData(utTransactionUploadGroup);	
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);	
		}
		
		return returnCode;
	}
	
	/**
	 * Returns false when the price date is a business holiday; otherwise returns the DAO holiday
	 * check for the product and date. PRICE_DATE must be a Date, or the cast throws and is wrapped
	 * as ERROR_MANAGER.
	 */
	public boolean validateHoliday(Map<String, Object> trx) throws DraritorException {
		try {
			BusinessUtil businessUtil = ContextHelper.getApplicationContext().getBean(BusinessUtil.class);
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			// Product code then price date, the same positions a NAV row uses, so the DAO check
			// taking a list applies to both.
			List<Object> param = new ArrayList<Object>();
			param.add(trx.get("PRODUCT_CODE"));
			param.add(trx.get("PRICE_DATE"));
			
			if (businessUtil.isHoliday((Date) trx.get("PRICE_DATE"))) {
				return false;
			} else if (utTransactionUploadDAO.validateHolidayNAV(param)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * These validators look up the DAO, pass the row unchanged, and wrap any exception as
	 * ERROR_MANAGER.
	 */
	public boolean validateTrxSubs(Map<String, Object> trx) throws DraritorException {
		try {
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			return utTransactionUploadDAO.validateSubTrx(trx);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Returns the DAO count for the row as a long.
	 */
	public long countSubscription(Map<String, Object> trx) throws DraritorException {
		try {
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			return utTransactionUploadDAO.countSubscription(trx);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public boolean validateTrxSubsTopup(Map<String, Object> trx) throws DraritorException {
		try {
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			return utTransactionUploadDAO.validateTrxSubsTopup(trx);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public boolean validateTrxReds(Map<String, Object> trx) throws DraritorException {
		try {
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			return utTransactionUploadDAO.validateRedsTrx(trx);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public boolean validateTrxSwi(Map<String, Object> trx) throws DraritorException {
		try {
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			return utTransactionUploadDAO.validateSwiTrx(trx);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Index 1 of a NAV row is the price date; returns false when DateUtil.isAfter(now, navDate)
	 * holds. A non-Date value throws ClassCastException, which is not wrapped because this method
	 * has no try block.
	 */
	public boolean validateDateNAV(Date now, List<Object> trx) {
		Date navDate = (Date) trx.get(1);
		
		if (DateUtil.isAfter(now, navDate)) {
			return false;
		}
		return true;
	}
	
	public boolean validateLastPriceNAV(List<Object> trx) throws DraritorException {
		try {
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			return utTransactionUploadDAO.validateLastPriceNAV(trx);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Uses the shared DAO field without a lookup; if no earlier call set it, the resulting
	 * exception is wrapped as ERROR_MANAGER.
	 */
	public boolean validateLastPriceNAVByIssuer(List<Object> trx) throws DraritorException {
		try {
			return utTransactionUploadDAO.validateLastPriceNAVByIssuer(trx);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Counts rows in the whole upload with the same product code at index 0 and the same date at
	 * index 1, returning false as soon as a second match appears. The row being checked is itself
	 * in the array, so one match is expected: a product listed twice for one date gives false for
	 * both rows.
	 */
	public boolean validateDuplicateRow(String productCode, Date priceDate, List<Object>[] dataNAV) {
		int row = 0;
		
		for(int i = 0; i < dataNAV.length; i++) {
			log.info("productcode : " + productCode + " " + priceDate);
			log.info("trx.get(0) " + dataNAV[i].get(0) + " " + dataNAV[i].get(1));
			// A null product code at index 0 of any row throws NullPointerException.
			if(dataNAV[i].get(0).equals(productCode) && DateUtil.isEqual(priceDate, (Date) dataNAV[i].get(1))) {
				++row;
				if(row > 1) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * A holiday price date returns false before the DAO is asked; other dates return the DAO check
	 * on the whole row.
	 */
	public boolean validateHolidayNAV(List<Object> trx) throws DraritorException {		
		try {
			Date navDate = (Date) trx.get(1);
			BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
			if (businessUtil.isHoliday(navDate)) {
				return false;
			}
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			return utTransactionUploadDAO.validateHolidayNAV(trx);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Same as validateHolidayNAV but relies on the shared DAO field having been set by an earlier
	 * call.
	 */
	public boolean validateHolidayNAVByIssuer(List<Object> trx) throws DraritorException {		
		try {
			Date navDate = (Date) trx.get(1);
			BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
			if (businessUtil.isHoliday(navDate)) {
				return false;
			}
			return utTransactionUploadDAO.validateHolidayNAVByIssuer(trx);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public boolean validateDatePendingNAV(List<Object> trx) throws DraritorException {
		try {
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			return utTransactionUploadDAO.validateDatePendingNAV(trx);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * True when at least one product has the code; the long count is cast to int, and DAO
	 * exceptions propagate unwrapped.
	 */
	public boolean validateProductCode(String productCode) throws DraritorException {
		ProductDAO productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
		int result = 0;
		result = (int) productDAO.countProductByCode(productCode);
		return result == 0 ? false : true;
	}
	
	/**
	 * Same check keyed by the issuer product code.
	 */
	public boolean validateProductByIssuerCode(String issuerProductCode) throws DraritorException {
		ProductDAO productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
		int result = 0;
		result = (int) productDAO.countProductByIssuerCode(issuerProductCode);
		return result == 0 ? false : true;
	}
	
	/**
	 * Returns the DAO count of duplicate NAV rows for the file upload; result starts at 0, so it
	 * equals that count.
	 */
	public int checkDuplicateNAV(UUID fileUploadId) throws DraritorException {
		int result = 0;
		try {
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			result += utTransactionUploadDAO.checkDuplicateNAV(fileUploadId);
			return result;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Same for duplicate redemption accounts in the file upload.
	 */
	public int checkDuplicateRedAcc(UUID fileUploadId) throws DraritorException {
		int result = 0;
		try {
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			result += utTransactionUploadDAO.checkDuplicateRedAcc(fileUploadId);
			return result;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Cancels a pending IFUA suspension workflow under a fixed module id with empty remarks; on a
	 * non-error result it removes the pending record by passing the deserialized group to
	 * unlockPendingIfuaSuspension. The unlock result is discarded and the gateway code is
	 * returned.
	 */
	public ReturnCode cancelIfuaSuspension(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.UPLOAD_IFUA_SUSPENSION.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, serializedData);
			if (!returnCode.isError()) {
				// The stored data must be an upload group or the cast throws and is wrapped as
				// ERROR_MANAGER.
				unlockPendingIfuaSuspension((UTTransactionUploadGroup) serializedData);
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	/**
	 * Deletes the pending record of the group; more than 0 deleted rows gives
	 * DATA_SUCCESSFULLY_UNLOCK, 0 gives DATA_FAILED_UNLOCK.
	 */
	public ReturnCode unlockPendingIfuaSuspension(UTTransactionUploadGroup group) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("unlock pending product : " + group);
			utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
			int result = utTransactionUploadDAO.deletePendingRecord(group);
			returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_UNLOCK : ReturnCode.DATA_FAILED_UNLOCK;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	/**
	 * Resubmits under the NAV module with the stored group as previous object, then stages the new
	 * group; a DraritorException is rethrown unchecked since this method declares none.
	 */
	public ReturnCode resubmitTransactionUpload(AVMApplicationData avmData, UTTransactionUploadGroup uploadGroup) {
		UTTransactionUploadGroup prevTrxGroup = (UTTransactionUploadGroup) Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.NAV.getCode());
		userHeader.setPreviousObject(prevTrxGroup);
		userHeader.setCurrentObject(uploadGroup);
		
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, uploadGroup);
			if (!returnCode.isError()) {
				// Stages the new group only; its rows are processed when
				// authorizeTransactionUpload later sees the transaction completed.
				returnCode = insertUploadData(uploadGroup);
			}
		} catch (DraritorException e) {
			throw new RuntimeException(e);
		}
		
		return returnCode;
	}
	
	/**
	 * Cancels a NAV upload workflow: the gateway gets the deserialized stored data, while the
	 * staged rows deleted are those of the uploadGroup argument, so the caller must pass the group
	 * whose file upload ids were staged.
	 */
	public ReturnCode cancelUploadNAV(AVMApplicationData avmData, UTTransactionUploadGroup uploadGroup) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		// The module id here is UT_UPLOAD_NAV, while resubmitTransactionUpload uses NAV.
		messageHeader.setModuleId(Module.UT_UPLOAD_NAV.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, serializedData);
			if (!returnCode.isError()) {
				deleteStagingData(uploadGroup);
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
}
