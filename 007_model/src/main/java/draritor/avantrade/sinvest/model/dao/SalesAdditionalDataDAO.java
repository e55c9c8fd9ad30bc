/*
 * Reads and writes sales records and their child rows (addresses, certification documents,
 * supervisors and sales ids) through MyBatis mappers taken from the session inherited from
 * CommonDAO. Each public method gets its mappers from getSession(), runs one or more statements
 * and calls closeSession() in a finally block, so the session is released whether the call
 * succeeds or fails. Write methods return the sum of affected-row counts across every statement
 * they run. Read methods load the main row and then attach child lists from further queries. Any
 * exception is logged and rethrown as DataAccessException carrying the database-access return
 * code.
 */
package draritor.avantrade.sinvest.model.dao;

import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.AddressMapper;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.DocumentMapper;
import draritor.avantrade.foundation.model.domain.Document;
import draritor.avantrade.foundation.model.domain.SalesAddress;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.domain.SalesId;
import draritor.avantrade.foundation.model.domain.SalesSupervisor;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.sinvest.model.domain.SalesAdditionalData;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SalesAdditionalDataDAO extends CommonDAO{
	
	private static final Logger log = LogManager.getLogger(SalesAdditionalDataDAO.class);
	
	/**
	 * Inserts the sales row first, then each child row keyed by s.getSalesId(). For example, one
	 * address, one live certification and two supervisors, with one row per statement, return 1 +
	 * 2 + 2 + 2 = 7.
	 */
	public int addSales(SalesAdditionalData s) throws DataAccessException{
		int result = 0;
		try{
			SalesAdditionalDataMapper salesMapper = getSession().getMapper(SalesAdditionalDataMapper.class);
			AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);	
			DocumentMapper documentMapper = getSession().getMapper(DocumentMapper.class);
			result = salesMapper.insertSales(s);
			if(s.getSalesAddress() != null){
			for(SalesAddress sa : s.getSalesAddress()){
				// A fresh random UUID replaces any id the caller set, so the link row inserted
				// next can point at the new address row.
				sa.setAddressId(UUID.randomUUID());
				result += addressMapper.insertAddress(sa);
				// Parameter order is addressId, salesId, addressType, as the mapper's
				// insertSalesAddress expects.
				result += salesMapper.insertSalesAddress(new Object[]{sa.getAddressId(),s.getSalesId(),sa.getAddressType()});
			}
			}
			
			if(s.getSalesCertifications()!=null){
				for(Document d : s.getSalesCertifications()){
					// Only documents whose delete status equals the BooleanStatus.No code are
					// stored; others are skipped. A null delete status throws here, and the
					// exception is wrapped as DataAccessException.
					if(d.getDeleteStatus().shortValue() == BooleanStatus.No.getCode()){
					result += documentMapper.insertDocument(d);
					// The document itself is passed as the first parameter. The cast requires
					// every element of the certification list to be a SalesCertification.
					result += salesMapper.insertSalesCertification(new Object[]{d,s.getSalesId(),((SalesCertification)d).getFormatCertification()});				
				}}
			}
			
			if(s.getSalesSupervisors() != null){
				for(SalesSupervisor ss : s.getSalesSupervisors()){
					result += salesMapper.insertSalesSupervisors(new Object[]{s.getSalesId(),ss.getSupervisorSalesId(),ss.getSeq()});
				}
			}
			
			//insert salesIds
			if(s.getSalesIds() != null){
				for(SalesId sId : s.getSalesIds()){
					result += salesMapper.insertSalesId(new Object[]{sId,s.getSalesId()});
				}
			}
		}catch (Exception ex){
			// Logging happens before wrapping, so the original stack trace is kept in the log as
			// well as in the cause.
			log.error(ex.getMessage(), ex);			
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		}finally{
			// Runs on both paths, so every call must open its own mappers again through
			// getSession().
			closeSession();
		}
		return result;
	}
	
	/**
	 * Updates the sales row, then reconciles each child list against what is stored. Addresses are
	 * updated in place, certifications are upserted, supervisors are compared per seq, and sales
	 * ids are replaced as a whole.
	 */
	public int updateSales(SalesAdditionalData s) throws DataAccessException{
		int result = 0;
		try{
			SalesAdditionalDataMapper salesMapper = getSession().getMapper(SalesAdditionalDataMapper.class);
			AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
			DocumentMapper documentMapper = getSession().getMapper(DocumentMapper.class);
			result = salesMapper.updateSales(s);
			// The address list has no null check, unlike the other lists. A null list fails here
			// and surfaces as DataAccessException.
			for(SalesAddress sa : s.getSalesAddress()){
				result += addressMapper.updateAddress(sa);
			}
			
			if(s.getSalesCertifications() != null){
				for(Document d : s.getSalesCertifications()){
					// Looking the certification up by its document id decides the path. If a
					// stored row is found, the document and link are updated. If none is found,
					// both are inserted as in addSales.
					SalesCertification sc = salesMapper.selectCertificationByCertifiationId(new Object[]{d.getDocumentId()});
					if(sc != null){
						result += documentMapper.updateDocument(d);
						// The link update takes the document id from the stored row and the format
						// from the incoming certification.
						result += salesMapper.updateSalesCertification(new Object[]{s.getSalesId(),sc.getDocumentId(),((SalesCertification)d).getFormatCertification()});
					}else{
						result += documentMapper.insertDocument(d);
						result += salesMapper.insertSalesCertification(new Object[]{d,s.getSalesId(),((SalesCertification)d).getFormatCertification()});
					}
				}
			}else{
				// When the incoming certification list is null, every stored certification of this
				// sales is deleted. An empty list skips both branches and leaves stored
				// certifications untouched.
				List<SalesCertification> listSc = salesMapper.selectCertificationBySalesId(new Object[]{s.getSalesId()});
				if(listSc != null){
					for(Document d : listSc){
						// Each stored certification is marked with delete status -1 before it is
						// handed to deleteDocument.
						d.setDeleteStatus((short)-1);
						result += documentMapper.deleteDocument(d);
					}
				}
			}
			
			if(s.getSalesSupervisors() != null){
				for(SalesSupervisor ss : s.getSalesSupervisors()){
					SalesSupervisor spv = null;
					SalesSupervisor spvToDelete = null;
					// Looks up the stored row at the incoming seq. Parameter order is seq, then
					// salesId.
					spv = salesMapper.selectSalesSupervisorBySeq(new Object[]{ss.getSeq(),s.getSalesId()});
					
					// The full stored list is read again on every iteration, so it reflects the
					// inserts and deletes made for earlier supervisors in the same call.
					List<SalesSupervisor> listSpvDB = salesMapper.selectSupervisors(new Object[]{s.getSalesId()});
					
					// spvToDelete stays non-null only if every stored row has the same seq and
					// supervisor id as the incoming one. The first mismatch resets it and stops
					// the loop. For example, stored rows (1, A) and (2, B) with incoming (1, A)
					// fail on the second row.
					for (SalesSupervisor ssDB : listSpvDB){
						// Both comparisons call equals on the stored values, so a stored row with
						// a null seq or supervisor id throws here.
						if(ssDB.getSeq().equals(ss.getSeq()) && ssDB.getSupervisorSalesId().equals(ss.getSupervisorSalesId())){
							spvToDelete=new SalesSupervisor();
						}else{
							spvToDelete=null;
							break;
						}
					}
					
					// No row at this seq inserts one. If every stored row matched, the row is
					// updated in place. Otherwise the row at this seq is deleted and then inserted again.
					if(spv == null){
						result += salesMapper.insertSalesSupervisors(new Object[]{s.getSalesId(),ss.getSupervisorSalesId(),ss.getSeq()});
					}else if(spvToDelete != null){
						result += salesMapper.updateSupervisor(new Object[]{s.getSalesId(),ss.getSupervisorSalesId(),ss.getSeq()});
					}else if(spvToDelete == null){
						result += salesMapper.deleteSupervisor(new Object[]{s.getSalesId(),ss.getSeq()});
						result += salesMapper.insertSalesSupervisors(new Object[]{s.getSalesId(),ss.getSupervisorSalesId(),ss.getSeq()});
					}
				}
			}

			// A null list leaves stored sales ids as they are. An empty list deletes all of them
			// and inserts none.
			if(s.getSalesIds() != null){
				//delete all existing salesIDs first
				result += salesMapper.deleteSalesId(new Object[]{s.getSalesId()});
				for(SalesId sId : s.getSalesIds()){
					result += salesMapper.insertSalesId(new Object[]{sId,s.getSalesId()});
				}
			}
		}catch (Exception ex){
			log.error(ex.getMessage(), ex);			
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		}finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Deletes the sales row, then only the child rows carried in s: its addresses, its
	 * certification documents and its supervisor rows by seq. Stored sales ids are not touched by
	 * this method.
	 */
	public int deleteSales(SalesAdditionalData s) throws DataAccessException{		
		int result = 0;
		try{
			SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);
			AddressMapper aMapper = getSession().getMapper(AddressMapper.class);
			DocumentMapper dMapper = getSession().getMapper(DocumentMapper.class);
			result = mapper.deleteSales(s);
			// The address list must be non-null here; a null list fails and is rethrown as
			// DataAccessException.
			for(SalesAddress sa : s.getSalesAddress()){
				result += aMapper.deleteAddress(sa);
			}
			if(s.getSalesCertifications()!=null){
				for(Document d : s.getSalesCertifications()){
					result += dMapper.deleteDocument(d);
				}
			}
			if(s.getSalesSupervisors()!=null){
				for(SalesSupervisor ss : s.getSalesSupervisors()){
					result += mapper.deleteSupervisor(new Object[]{s.getSalesId(),ss.getSeq()});
				}
			}
		}
		catch (Exception ex){
			log.error(ex.getMessage(), ex);			
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		}finally{
			closeSession();
		}
		return result;
	}	
	
	/**
	 * Loads the sales row with selectSalesById and attaches its addresses and sales ids.
	 * Certifications and supervisors are not loaded here; listSalesCertificationById and
	 * getSupervisorBySeq read those separately.
	 */
	public SalesAdditionalData getSales(UUID salesId) throws DataAccessException{
		SalesAdditionalData s = null;
		try{
			SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);
			s = mapper.selectSalesById(new Object[]{salesId});

			// When no sales row is found, null is returned and no child query is run.
			if(s != null){
				// get sales address by salesId
				List<SalesAddress> salesAddresses = mapper.selectSalesAddressesBySalesId(new Object[]{salesId});
				// A null list from the mapper leaves whatever addresses the loaded object already
				// holds.
				if(salesAddresses != null)
					s.setSalesAddresses(salesAddresses);

				// get SalesIds by salesId
				List<SalesId> salesIds = mapper.selectSalesIdsBySalesId(new Object[]{salesId});
				if(salesIds != null)
					s.setSalesIds(salesIds);
			}

			
		}catch (Exception ex) {
			log.error(ex.getMessage(), ex);			
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		}finally{
			closeSession();
		}
		return s;
	}
	
	/**
	* <p>
	* Retrieves {@link draritor.avantrade.sinvest.model.domain.SalesAdditionalData} object by its sales's code.
	*
	* @param salesCode
	*            Expected sales's code to retrieve.
	* @return Found {@link draritor.avantrade.sinvest.model.domain.SalesAdditionalData} object.
	* @throws DataAccessException
	*/
	public SalesAdditionalData getSalesByCode(String salesCode) throws DataAccessException{
		SalesAdditionalData s = null;
		try{
			SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);			
			// Returns only the main row. Unlike getSales, no addresses or sales ids are attached.
			s = mapper.selectSalesByCode(salesCode);

		}catch (Exception ex) {
			log.error(ex.getMessage(), ex);			
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		}finally{
			closeSession();
		}
		return s;
	}
		
	/**
	 * Same assembly as getSales, but the main row comes from the selectSales statement instead of
	 * selectSalesById.
	 */
	public SalesAdditionalData getSalesObject(UUID salesId) throws DataAccessException{
		SalesAdditionalData s = null;
		try{
			SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);
			s = mapper.selectSales(new Object[]{salesId});

			if(s != null){
				// get sales address by salesId
				List<SalesAddress> salesAddresses = mapper.selectSalesAddressesBySalesId(new Object[]{salesId});
				if(salesAddresses != null)
					s.setSalesAddresses(salesAddresses);

				// get SalesIds by salesId
				List<SalesId> salesIds = mapper.selectSalesIdsBySalesId(new Object[]{salesId});
				if(salesIds != null)
					s.setSalesIds(salesIds);
			}

			
		}catch (Exception ex) {
			log.error(ex.getMessage(), ex);			
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		}finally{
			closeSession();
		}
		return s;
	}
	
	public SalesSupervisor getSupervisorBySeq(long seq,UUID salesId) throws DataAccessException{
		SalesSupervisor spv = null;
		try{
			SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);
			// Uses the same seq-then-salesId parameter order as the lookup in updateSales.
			spv = mapper.selectSalesSupervisorBySeq(new Object[]{seq,salesId});
		}catch (Exception ex) {
			log.error(ex.getMessage(), ex);			
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		}finally{
			closeSession();
		}
		return spv;
	}
	
	public List<SalesAdditionalData> listSales(String salesCode, String salesName, UUID branchId, int offset, int limit)throws DataAccessException {
		List<SalesAdditionalData> listSaleses = null;
		try {
			SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);
			// Code and name are wrapped with wildcards before matching, while branchId is passed
			// as is. RowBounds skips offset rows and returns at most limit rows, so offset 20 with
			// limit 10 gives the third page of ten.
			listSaleses = mapper.selectListSales(new Object[]{StringUtil.wrappedByWildCard(salesCode),StringUtil.wrappedByWildCard(salesName),branchId}, new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);			
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		} finally {
			closeSession();
		}
		return listSaleses;
	}
	
	public long countSales(String salesCode, String salesName, UUID branchId)throws DataAccessException {
		long result = 0;
		try {
			SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);
			// Code and name are passed without wildcard wrapping, unlike listSales and
			// countSalesForPaging.
			result = mapper.countSales(new Object[]{salesCode,salesName,branchId});
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);			
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	public long countSalesByCode(String salesCode)throws DataAccessException {
		long result = 0;
		try {
			SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);
			result = mapper.countSalesByCode(salesCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);			
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	public Date getSalesVersionDate(UUID salesId) throws DataAccessException{
		Date d = null;
		try{
			SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);
			d = mapper.getSalesVersionDate(new Object[]{salesId});
		}catch (Exception ex) {
			log.error(ex.getMessage(), ex);			
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);			
		}finally{
			closeSession();
		}
		return d;
	}
	
	public List<SalesCertification> listSalesCertificationById(UUID salesId) throws DataAccessException{
		List<SalesCertification> salesCertificatioins = null;
		try{
			SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);
			// Runs the same statement updateSales uses to find certifications to delete when none
			// are supplied.
			salesCertificatioins = mapper.selectCertificationBySalesId(new Object[]{salesId});
		}catch (Exception ex) {
			log.error(ex.getMessage(), ex);			
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);	
		}finally{
			closeSession();
		}
		return salesCertificatioins;
	}
	
	public long countSalesAsSupervisor(UUID salesId) throws DataAccessException{
		long result = 0;
		try{
			SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);
			result = mapper.countSalesAsSupervisor(new Object[]{salesId});
		}catch (Exception ex) {
			log.error(ex.getMessage(), ex);			
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		}finally{
			closeSession();
		}
		return result;
	}
		
	public long countSalesRefIntegrity(UUID salesId) throws DataAccessException{
		long result = 0;
		try{
			SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);
			result = mapper.countSalesRefIntegrity(new Object[]{salesId});
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);			
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		}finally{
			closeSession();
		}
		return result;
		
	}
		
	public int countSalesForPaging(String salesCode, String salesName, UUID branchId) throws DataAccessException {
		int result = 0;
		try {
			SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);
			// Wraps code and name with wildcards the same way listSales does, so both calls
			// receive the same filter values.
			result = mapper.countSalesForPaging(new Object[]{StringUtil.wrappedByWildCard(salesCode),StringUtil.wrappedByWildCard(salesName),branchId});
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);			
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	public int countSalesByCodeForPagging(String salesCode)
			throws DataAccessException {
		int result = 0;
		try {
			SalesAdditionalDataMapper mapper = getSession().getMapper(
					SalesAdditionalDataMapper.class);
			// The code is wrapped with wildcards before it is passed in a single-element parameter
			// array.
			result = mapper.countSalesByCodeForPaging(new Object[] {StringUtil
					.wrappedByWildCard(salesCode) });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	public int countSalesBySalesNameForPagging(String salesName)
			throws DataAccessException {
		int result = 0;
		try {
			SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);
			
			// The name is wrapped with wildcards, like the code in countSalesByCodeForPagging.
			result = mapper.countSalesByNameForPaging(new Object[] {StringUtil.wrappedByWildCard(salesName) });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}	
	
	public int countSalesByBranchForPaging(UUID branchId)
			throws DataAccessException {
		int result = 0;
		try {
			SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);

			// The branch id is passed as is, with no wildcard wrapping.
			result = mapper.countSalesByBranchForPaging(new Object[] {branchId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Checks the tables that reference this sales in a fixed order: customers, then the UT, FI, FI
	 * IPO and BA transaction counts. It returns the first positive count, not a total. For
	 * example, with 0 customers and 3 UT transactions it returns 3 and skips the remaining
	 * queries.
	 */
	public long countSalesAvailableIntegrity(UUID salesId) throws DataAccessException{
		long result = 0;
		// The mapper is obtained before the try block, so one parameter array is reused by all
		// five counts.
		SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);

		Object[] param = new Object[] { salesId};
		try{
			result = mapper.countCustomerForIntegrity(param);

			if (result > 0){
				// An early return still runs the finally block, so the session is closed on this
				// path too.
				return result;
			}

			result = mapper.countUTTrxForIntegrity(param);
			if (result > 0){
				return result;
			}

			result = mapper.countFITrxForIntegrity(param);
			if (result > 0){
				return result;
			}

			result = mapper.countFIIPOTrxForIntegrity(param);
			if (result > 0){
				return result;
			}

			// The last count is returned even when it is zero, and zero means no reference was
			// found in any of the five checks.
			result = mapper.countBATrxForIntegrity(param);
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		}finally{
			closeSession();
		}
		return result;
	}

	public List<SalesAdditionalData> selectSalesBySalesLevel(String salesLevelCode)throws DataAccessException {
		List<SalesAdditionalData> sales = null;
		try {
			SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);
			// The level code is passed in a single-element parameter array.
			sales = mapper.selectSalesBySalesLevel(new Object[]{salesLevelCode});
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);			
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		} finally {
			closeSession();
		}
		return sales;
	}
	
	public boolean isSalesExist(String salesCode) throws DataAccessException {
		boolean result = false;
		try{
			log.debug("isSalesExist : "+salesCode);
			SalesAdditionalDataMapper mapper = getSession().getMapper(SalesAdditionalDataMapper.class);
			// Existence is decided by whether selectSalesByCode returns a row, the same statement
			// getSalesByCode uses.
			result = mapper.selectSalesByCode(salesCode) != null ? true:false;
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		}finally{
			closeSession();
		}
		return result;
		
	}
	

}
