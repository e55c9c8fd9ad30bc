/*
 * Moves IPO orders through allotment: it runs the allotment preparation for a product and date,
 * queries orders and existing allotments, and sets order status to pending, allocated or back to
 * buy. The approval path, addAllotmentApproved, inserts each allotment and turns the matching IPO
 * order and its settlement into an approved buy transaction. That transaction carries fees,
 * proceeds and, for coupon products, accrued interest; the method then copies the order's
 * documents and writes a contract with a generated number. Every method gets mappers from the
 * inherited session and calls closeSession in a finally block, so it runs on success and on
 * failure. Any caught failure is logged and rethrown as DataAccessException with the
 * database-access code. The group methods stop at the first mapper call that returns zero and
 * return that last count.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.constant.AccruedCalculationType;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.CouponFrequency;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.Allotment;
import draritor.avantrade.fi.model.domain.AllotmentGroup;
import draritor.avantrade.fi.model.domain.Contract;
import draritor.avantrade.fi.model.domain.IPODocument;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.domain.TransactionDocument;
import draritor.avantrade.fi.model.util.CalculationUtil;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Data Access Object for Allotment.
 * 
 */
public class AllotmentDAO extends CommonDAO {

	private static final Logger log = LogManager.getLogger(AllotmentDAO.class);
	/**
	 * Looked up from the application context's FITransactionNoGenerator bean on each approval call
	 * with a non-null list, then kept in this field; it is read only to generate contract numbers.
	 */
	private ReferenceNoGenerator transactionNoGenerator;
	
	/**
	 * Runs the named select, passing the whole varargs array as one parameter object, and returns
	 * the rows as column-to-value maps.
	 */
	public List<HashMap<String, Object>> listIPOTransactionForAllotment(String statementId, Object... parameter) throws DataAccessException{
		List<HashMap<String,Object>> result = null;
		try {
			result = getSession().selectList(statementId, parameter);		
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;		
	}
	
	/**
	 * Sends processAllotment a parameter Allotment that carries only the product id and date. The
	 * Allotment it returns is ignored, so callers see only success or a DataAccessException.
	 */
	public void prepareAllotment(UUID productId, Date dateOnly) throws DataAccessException {
		AllotmentMapper mapper = getSession().getMapper(AllotmentMapper.class);

		Allotment allotment = new Allotment();
		allotment.setProductId(productId);
		allotment.setAllotmentDate(dateOnly);

		try { 
			mapper.processAllotment(allotment);
			
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
	}
	
	public IPOOrder getIPOOrderByBidNumAndSecurityAccount(String bidNum, String securityAccountNum, UUID productId)throws DataAccessException {
		IPOOrder transaction = null;		
		try {
	        AllotmentMapper mapper = getSession().getMapper(AllotmentMapper.class);
	        
	        // The three values are packed in the positional order bid number, security account,
	        // product id.
	        transaction = mapper.selectIPOOrderByBidNumAndSecurityAccount(new Object[] { bidNum, securityAccountNum, productId });
			
			
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	
		return transaction;	
	}

	/**
	 * Returns the existing-allotment count of the first allotment whose trxId already has any. For
	 * example, trxIds A with 0 and B with 2, followed by C, returns 2 without querying C. It
	 * returns 0 for a null or empty list, or when no trxId matches.
	 */
	public long countAllotment(AllotmentGroup allotmentGroup) throws DataAccessException{
		long result = 0;		
		
		try {
			AllotmentMapper mapper= getSession().getMapper(AllotmentMapper.class);			

			List<Allotment> allotments = allotmentGroup.getAllotments();
			
			if (allotments != null) {	
				for (Allotment allotment : allotments) {
					result = mapper.countAllotmentByTrxId(new Object []{allotment.getTrxId()  });
					if (result > 0) {
						break;
					}
				}
			}
			
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	
	/**
	 * Returns the count from the last insert made. A value of 0 means an insert affected no row,
	 * and no later allotments were processed. An allotment whose order is not found still gets its
	 * allotment row but no transaction or contract.
	 */
	public int addAllotmentApproved(AllotmentGroup allotmentGroup)throws DataAccessException {
		int result = 0;
		try {
			
			AllotmentMapper allotmentMapper= getSession().getMapper(AllotmentMapper.class);			
			TransactionMapper transactionMapper= getSession().getMapper(TransactionMapper.class);			
			IPOOrderMapper ipoOrderMapper= getSession().getMapper(IPOOrderMapper.class);			
			FIReferenceLookupMapper lookupMapper= getSession().getMapper(FIReferenceLookupMapper.class);			
			ContractMapper contractMapper = getSession().getMapper(ContractMapper.class);	
		

			List<Allotment> allotments = allotmentGroup.getAllotments();
			
			if (allotments != null) {

				// Fetched once per call, before the loop, and reused for every contract number
				// generated in it.
				transactionNoGenerator= (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("FITransactionNoGenerator");
				for (Allotment allotment : allotments) {

					// The allotment row is written first; a zero count ends the loop before any
					// transaction is built for this allotment.
					result = allotmentMapper.insertAllotment(allotment);
					if(result == 0)break;
						
					IPOOrder ipo= ipoOrderMapper.selectIpoOrderById(new Object[]{allotment.getTrxId()});
				
					if (ipo != null ) {
						//get settlement IPO
						draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper= getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);		
						Settlement settlement = settlementMapper.selectSettlementByTrxId(new Object []{ipo.getTrxId()});
						// The settlement is attached to the order because the accrued-day
						// calculation below reads its settlement date.
						ipo.setIpoSettlement(settlement);
						

						//set Buy Summary FI
						Transaction transaction = new Transaction();
						// The buy transaction reuses the IPO order's trxId, so the documents and
						// the contract inserted below are keyed to the same id.
						transaction.setTrxId(ipo.getTrxId());
						transaction.setProductId(ipo.getProductId());
						transaction.setCustomerId(ipo.getCustomerId());
						transaction.setInvAccountId(ipo.getInvAccountId());
						transaction.setSalesId(ipo.getSalesId());
						// The transaction branch and the sales branch both take the order's sales
						// branch.
						transaction.setTrxBranchId(ipo.getSalesBranchId());
						transaction.setSalesBranchId(ipo.getSalesBranchId());
						transaction.setInputterBranchId(ipo.getInputterBranchId());
						transaction.setCounterPartyId(ipo.getCounterPartyId());
						transaction.setCustodyId(ipo.getCustodyId());
						transaction.setTrxType(ipo.getTrxType());
						transaction.setOrderNo(ipo.getOrderNo());
						transaction.setTrxNo(ipo.getTrxNo());
						transaction.setTrxDate(ipo.getTrxDate());
						transaction.setNote(ipo.getNote());

						transaction.setTrxCurrency(ipo.getTrxCurrency());
						// Face value is the allotted amount, not the ordered amount, and it drives
						// the price, fee and proceed figures below.
						transaction.setFaceValue(allotment.getAllottedValue());
					
						transaction.setPriceType(ipo.getPriceType());
						transaction.setNormalPrice(ipo.getNormalPrice());
						transaction.setFinalPrice(ipo.getFinalPrice());
						// Clean price is the allotted value times the final price; for example,
						// 1,000,000 × 1.01 gives 1,010,000.
						transaction.setCleanPrice(allotment.getAllottedValue().multiply(ipo.getFinalPrice()));
						transaction.setYieldToMaturity(ipo.getYieldToMaturity());
						transaction.setYieldToCall(ipo.getYieldToCall());

						transaction.setCallDate(ipo.getCallDate());
						transaction.setCallPrice(ipo.getCallPrice());
						transaction.setFeeType(ipo.getFeeType());
						// The administration fee is fixed at zero, and the same zero is passed as
						// the second input of the total-proceed calculation below.
						transaction.setAdministrationFee(BigDecimal.ZERO);
						
						
						transaction.setFeeStructureId(ipo.getFeeStructureId());
						transaction.setOrigFeeRate(ipo.getOrigFeeRate());
						transaction.setNewFeeRate(ipo.getNewFeeRate());
						// The fee is the sum of two calculations on the allotted value, one at the
						// original fee rate and one at the custodian fee rate.
						BigDecimal feeAmount=CalculationUtil.calculateFee(allotment.getAllottedValue(), ipo.getOrigFeeRate()).add(CalculationUtil.calculateFee(allotment.getAllottedValue(), ipo.getCustodianFeeRate()));
						transaction.setFeeAmount(feeAmount);
						transaction.setCustodianFeeRate(ipo.getCustodianFeeRate());
						BigDecimal totalProceed =CalculationUtil.calculateTotalProceedBuy(CalculationUtil.calculateProceed(allotment.getAllottedValue(), ipo.getFinalPrice()), BigDecimal.ZERO, feeAmount);
						transaction.setSettlementAmount(totalProceed);
						// The net amount takes the fee back out of the settlement amount; for
						// example, a settlement of 1,012,000 with a fee of 2,000 gives a net of
						// 1,010,000.
						transaction.setNetAmount(totalProceed.subtract(feeAmount));
						transaction.setMaturityDate(ipo.getMaturityDate());										
						
						Product product = lookupMapper.selectProductLookupById(new Object []{ipo.getProductId()});						
						// Coupon instruments get coupon dates, coupon rate and accrued interest;
						// every other instrument type gets a zero rate, zero interest and zero
						// accrued days.
						if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
							// The product's issue date serves as the last coupon date. The next
							// coupon date is looked up for the product relative to the order's
							// trade date.
							transaction.setLastCouponDate(product.getIssuedDate());
							transaction.setNextCouponDate(lookupMapper.selectProductNextCouponDate(new Object[]{ipo.getProductId(), ipo.getTrxDate()}));
							transaction.setCouponRate(ipo.getCouponRate());	
										
							// Accrued days run from the last coupon date to the IPO settlement
							// date, and the tenor runs from the last to the next coupon date. Both
							// are counted under the product's basis and coupon frequency, and both
							// feed the accrued-interest calculation.
							long accruedDays = CalculationUtil.calculateTenor(transaction.getLastCouponDate(), ipo.getIpoSettlement().getSettlementDate(), BasisType.fromInt(product.getBasisType()), CouponFrequency.fromInt(product.getCouponFrequency()));
							long tenor = CalculationUtil.calculateTenor(transaction.getLastCouponDate(), transaction.getNextCouponDate(), BasisType.fromInt(product.getBasisType()), CouponFrequency.fromInt(product.getCouponFrequency()));
	                			
							BigDecimal accruedInterest = CalculationUtil.calculateAccruedInterest(product, ipo.getTrxDate(), allotment.getAllottedValue(), product.getAmountPerUnit(), ipo.getCouponRate(),
	                					CouponFrequency.fromInt(product.getCouponFrequency()), BasisType.fromInt(product.getBasisType()), 
	                					accruedDays, tenor, AccruedCalculationType.fromInt(product.getAccruedCalculationType()));		
		
							transaction.setAccruedInterest(accruedInterest);	
							transaction.setAccruedDay(accruedDays);	
						}else{
							transaction.setCouponRate(BigDecimal.ZERO);	
							transaction.setAccruedInterest(BigDecimal.ZERO);	
							transaction.setAccruedDay(0L);	
						}
							
						
						// The transaction starts approved, in pre-settlement, with a buy flow. Its
						// created and approved audit fields are copied from the order.
						transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());						
						transaction.setProcessStatus(ProcessStatus.PRE_SETTLEMENT.getCode());
						transaction.setTrxFlowStatus(TransactionFlowStatus.BUY.getCode());
						transaction.setCreatedBy(ipo.getCreatedBy());
						transaction.setCreatedDate(ipo.getCreatedDate());
					
						transaction.setLastApprovedBy(ipo.getLastApprovedBy());
						transaction.setLastApprovedDate(ipo.getLastApprovedDate());

						// Each order document becomes a transaction document with the same
						// document number and lookup fields; a null list leaves the transaction
						// with an empty list.
						List<IPODocument> ipoDocuments = ipo.getIpoDocuments();
						List<TransactionDocument> trxDocuments = new ArrayList<TransactionDocument>();
						if (ipoDocuments != null) {
							for (IPODocument ipoDoc : ipoDocuments) {
								TransactionDocument trxDoc = new TransactionDocument();
								trxDoc.setDocumentNo(ipoDoc.getDocumentNo());
								trxDoc.setLookupDtlId(ipoDoc.getLookupDtlId());
								trxDoc.setLookupCode(ipoDoc.getLookupCode());
								trxDoc.setLookupHdrId(ipoDoc.getLookupHdrId());
								trxDoc.setLookupValue(ipoDoc.getLookupValue());
								trxDoc.setDescription(ipoDoc.getDescription());
								trxDocuments.add(trxDoc);
							}
						}
						transaction.setTransactionDocuments(trxDocuments);
						// The transaction row must exist before its documents and contract are
						// inserted; a zero count stops the loop.
						result = transactionMapper.insertIPO(transaction);
						if (result != 0) {
							for (TransactionDocument transactionDocument : transaction
									.getTransactionDocuments()) {
								// Each document count is added onto the transaction insert count,
								// and the contract insert later overwrites that total.
								result+=transactionMapper.insertTransactionDocument(new Object[]{ transaction.getTrxId(), transactionDocument});
							
								// Returning from here still runs the finally block that closes the
								// session.
								if (result == 0) return result;
							}							
						}else {
							break;
						}

						Contract contract = new Contract();
						// The contract starts with its remaining face value equal to the allotted
						// value, and its number comes from the generator using the IPO
						// transaction-type code.
						contract.setTrxContractId(UUID.randomUUID());
						contract.setTrxId(ipo.getTrxId());
						contract.setContractNo(transactionNoGenerator.generateContractNo(TrxType.IPO.getCode()));
						contract.setCreatedBy(ipo.getCreatedBy());
						contract.setCreatedDate(ipo.getCreatedDate());
						contract.setLastApprovedBy(ipo.getLastApprovedBy());
						contract.setLastApprovedDate(ipo.getLastApprovedDate());
						contract.setFaceValue(allotment.getAllottedValue());
						contract.setRemainingFaceValue(allotment.getAllottedValue());
						
						// A zero contract-insert count ends the loop and becomes the method's
						// result.
						result = contractMapper.insertContract(contract);
						if(result == 0)break;
						
					}					
				}

			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
		
	}

	/**
	 * Marks each order allocated and ends its flow. Returns the last update count: 0 if an update
	 * changed no row (processing stops there) or if the list is null or empty.
	 */
	public int updateIPOOrderForAllotment(AllotmentGroup allotmentGroup)throws DataAccessException {
		int result = 0;
		IPOOrderMapper ipoOrderMapper = getSession().getMapper(IPOOrderMapper.class);
				
		try{		
			List<Allotment> allotments = allotmentGroup.getAllotments();
			
			if (allotments != null) {				
				for (Allotment allotment : allotments) {
					IPOOrder ipo = ipoOrderMapper.selectIpoOrderById(new Object[]{allotment.getTrxId() });
					ipo.setTrxFlowStatus(TransactionFlowStatus.ALLOCATED.getCode());
					ipo.setProcessStatus(ProcessStatus.END_FLOW.getCode());
					result = ipoOrderMapper.updateIpoOrder(ipo);
					if (result == 0) {
						break;
					}						
				}
			}
			
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return  result;

	}
	
	/**
	 * Reverts each order to the buy flow and the pre-order-management step, stopping at the first
	 * update that changes no row.
	 */
	public int updateIPOOrderForAllotmentRejected(AllotmentGroup allotmentGroup)throws DataAccessException {
		int result = 0;
		IPOOrderMapper ipoOrderMapper = getSession().getMapper(IPOOrderMapper.class);
				
		try{		
			List<Allotment> allotments = allotmentGroup.getAllotments();
			
			if (allotments != null) {				
				for (Allotment allotment : allotments) {
					IPOOrder ipo = ipoOrderMapper.selectIpoOrderById(new Object[]{allotment.getTrxId() });
					ipo.setTrxFlowStatus(TransactionFlowStatus.BUY.getCode());
					ipo.setProcessStatus(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode());
					result = ipoOrderMapper.updateIpoOrder(ipo);
					if (result == 0) {
						break;
					}						
				}
			}
			
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return  result;

	}

	/**
	 * Puts each found order into pending allotment. A trxId with no order is skipped and leaves
	 * the previous result unchanged.
	 */
	public int addAllotmentPending(AllotmentGroup allotmentGroup)throws DataAccessException {	

		int result =0;
		IPOOrderMapper ipoOrderMapper = getSession().getMapper(IPOOrderMapper.class);

		List<Allotment> allotments = allotmentGroup.getAllotments();
		try{
		
			if (allotments != null) {				
				for (Allotment allotment : allotments) {
					
					IPOOrder ipo= ipoOrderMapper.selectIpoOrderById(new Object[]{allotment.getTrxId() });
				
					if (ipo != null) {
						ipo.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
						ipo.setProcessStatus(ProcessStatus.PENDING_ALLOTMENT.getCode());
					
						result=ipoOrderMapper.updateIpoOrder(ipo);		
						if (result == 0) {
							break;
						}		
					}						
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return  result;

	}

	/**
	 * Returns 1 as soon as any order in the group has pending-allotment process status. Otherwise
	 * it returns 0, including for a null or empty list.
	 */
	public int checkAllotmentStatus(AllotmentGroup allotmentGroup)throws DataAccessException {

		int result =0;
		IPOOrderMapper ipoOrderMapper = getSession().getMapper(IPOOrderMapper.class);

		List<Allotment> allotments = allotmentGroup.getAllotments();
		try{
			if (allotments != null) {				
				for (Allotment allotment : allotments) {
					IPOOrder ipo = ipoOrderMapper.selectIpoOrderById(new Object[]{allotment.getTrxId() });
					if (ipo.getProcessStatus().equals(ProcessStatus.PENDING_ALLOTMENT.getCode())) {
						result = 1;						
						break;
					}					
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return  result;
	}

}
