/*
 * Stores a sales record together with its addresses, certification documents, supervisor links and
 * customer identifications through MyBatis mappers. It also runs the single-row lookups, paged
 * lists and counts read against that data. Writes insert, update or delete the parent row first,
 * then walk each child collection on the Sales object, adding each mapper's returned row count to
 * an int total. getSales and getSalesObject also attach addresses and customer ids to the row they
 * load. Each method takes its mappers from the inherited getSession(), and its try has a finally
 * block that calls closeSession().
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.Document;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesAddress;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.domain.SalesSupervisor;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Inside each method's try block, any Exception is logged with its stack trace and rethrown as
 * DataAccessException carrying ReturnCode.ERROR_DATABASE_ACCESS's code, so callers handle one
 * checked type. Mapper parameters are positional Object arrays whose element order must match what
 * each SalesMapper statement expects.
 */
public class SalesDAO extends CommonDAO {

	private static final Logger log = LogManager.getLogger(SalesDAO.class);

	/**
	 * Inserts the sales row, then its addresses, certifications, supervisors and customer ids in
	 * that order, and returns the sum of the counts the mappers report. A null child list is
	 * skipped. Example: one address and one supervisor, each statement reporting 1, gives 1 + (1 +
	 * 1) + 1 = 4. Link rows use sales.getSalesId() as read after insertSales.
	 */
	public int addSales(Sales sales) throws DataAccessException {
		int result = 0;
		try {
			SalesMapper salesMapper = getSession().getMapper(SalesMapper.class);
			AddressMapper addressMapper = getSession().getMapper(
					AddressMapper.class);
			DocumentMapper documentMapper = getSession().getMapper(
					DocumentMapper.class);

			result = salesMapper.insertSales(sales);

			if (sales.getSalesAddresses() != null) {
				for (SalesAddress salesAddress : sales.getSalesAddresses()) {
					// Each address gets a fresh random id before insertAddress, so the same id can
					// go into the link row that ties it to the sales and its address type; any id
					// already on the address is overwritten.
					salesAddress.setAddressId(UUID.randomUUID());
					result = result + addressMapper.insertAddress(salesAddress);
					result = result
							+ salesMapper
									.insertSalesAddress(new Object[] {
											salesAddress.getAddressId(),
											sales.getSalesId(),
											salesAddress.getAddressType() });
				}
			}
			if (sales.getSalesCertifications() != null) {
				for (Document certificate : sales.getSalesCertifications()) {
					// Only certificates whose delete status equals BooleanStatus.No's code are
					// stored; others are skipped. A null delete status throws NullPointerException
					// on shortValue(), and the catch below wraps it.
					if (certificate.getDeleteStatus().shortValue() == BooleanStatus.No
							.getCode()) {
						result = result
								+ documentMapper.insertDocument(certificate);
						// The whole certificate object, not just its id, goes first in the
						// parameter array. It is cast to SalesCertification to read its format, so
						// an element of another Document subtype fails with ClassCastException,
						// reported as DataAccessException.
						result = result
								+ salesMapper
										.insertSalesCertification(new Object[] {
												certificate,
												sales.getSalesId(),
												((SalesCertification) certificate)
														.getFormatCertification() });
					}
				}
			}
			if (sales.getSalesSupervisors() != null) {
				for (SalesSupervisor supervisor : sales.getSalesSupervisors()) {
					result = result
							+ salesMapper.insertSalesSupervisors(new Object[] {
									sales.getSalesId(),
									supervisor.getSupervisorSalesId(),
									supervisor.getSeq() });
				}
			}
			// Each CustomerId becomes its own identification row linked to the sales id; entries
			// are inserted as given, with no duplicate check.
			if (sales.getCustomerIds() != null) {
				for (CustomerId salesId : sales.getCustomerIds()) {
					result = result
							+ salesMapper
									.insertSalesIdentification(new Object[] {
											salesId, sales.getSalesId() });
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
	 * Updates the sales row and its children and returns summed counts as addSales does. Addresses
	 * are updated in place, certifications are updated or inserted one by one, supervisors are
	 * reconciled per seq, and customer ids are replaced as a set. The address list is iterated
	 * with no null check, so a null list raises NullPointerException, reported as
	 * DataAccessException.
	 */
	public int updateSales(Sales sales) throws DataAccessException {
		int result = 0;
		try {
			SalesMapper salesMapper = getSession().getMapper(SalesMapper.class);
			AddressMapper addressMapper = getSession().getMapper(
					AddressMapper.class);
			DocumentMapper documentMapper = getSession().getMapper(
					DocumentMapper.class);
			result = salesMapper.updateSales(sales);
			for (SalesAddress salesAddress : sales.getSalesAddresses()) {
				result = result + addressMapper.updateAddress(salesAddress);
			}
			if (sales.getSalesCertifications() != null) {
				for (Document certificate : sales.getSalesCertifications()) {
					// Each incoming certificate is matched to a stored one by document id. A hit
					// updates the document and its link, passing the stored document id; a miss
					// inserts both as addSales does. Stored certificates absent from the list are
					// left alone, and delete status is not checked on this path.
					SalesCertification salesCertification = salesMapper
							.selectCertificationByCertifiationId(new Object[] { certificate
									.getDocumentId() });
					if (salesCertification != null) {
						result = result
								+ documentMapper.updateDocument(certificate);
						result = result
								+ salesMapper
										.updateSalesCertification(new Object[] {
												sales.getSalesId(),
												salesCertification
														.getDocumentId(),
												((SalesCertification) certificate)
														.getFormatCertification() });
					} else {
						result = result
								+ documentMapper.insertDocument(certificate);
						result = result
								+ salesMapper
										.insertSalesCertification(new Object[] {
												certificate,
												sales.getSalesId(),
												((SalesCertification) certificate)
														.getFormatCertification() });
					}
				}
			} else {
				// A null certificate list, as opposed to an empty one, removes all of them: each
				// stored certification is given delete status -1 before deleteDocument is called.
				// An empty list enters the branch above and changes nothing.
				List<SalesCertification> salesCertifications = salesMapper
						.selectCertificationBySalesId(new Object[] { sales
								.getSalesId() });
				if (salesCertifications != null) {
					for (Document certificate : salesCertifications) {
						certificate.setDeleteStatus((short) -1);
						result = result
								+ documentMapper.deleteDocument(certificate);
					}
				}
			}
			if (sales.getSalesSupervisors() != null) {
				for (SalesSupervisor supervisor : sales.getSalesSupervisors()) {
					SalesSupervisor spv = null;
					SalesSupervisor spvToDelete = null;
					// spv shows whether a row already exists at this seq for the sales; null leads
					// to a plain insert below.
					spv = salesMapper.selectSalesSupervisorBySeq(new Object[] {
							supervisor.getSeq(), sales.getSalesId() });
					// The stored supervisors are queried again for every incoming supervisor. The
					// scan leaves spvToDelete non-null only when every stored row has both this
					// seq and this supervisor id; the first row that differs clears it and stops.
					// Example: stored (1, A) and (2, B), incoming (1, A): row one sets it, row two
					// clears it and breaks. A null list from selectSupervisors throws
					// NullPointerException.
					List<SalesSupervisor> listSpvDB = salesMapper
							.selectSupervisors(new Object[] { sales
									.getSalesId() });
					for (SalesSupervisor spvDB : listSpvDB) {
						if (spvDB.getSeq().equals(supervisor.getSeq())
								&& spvDB.getSupervisorSalesId().equals(
										supervisor.getSupervisorSalesId()))
							spvToDelete = new SalesSupervisor();
						else {
							spvToDelete = null;
							break;
						}
					}
					if (spv == null) {
						result = result
								+ salesMapper.insertSalesSupervisors(new Object[] {
										sales.getSalesId(),
										supervisor.getSupervisorSalesId(),
										supervisor.getSeq() });
					} else {
						// The delete runs whenever the scan above left spvToDelete null, that is
						// when any stored supervisor row differs from this one or none are stored;
						// the row for this seq is then inserted again, otherwise it is updated.
						if (spvToDelete == null) {
							result = result
									+ salesMapper.deleteSupervisor(new Object[] {
											sales.getSalesId(),
											supervisor.getSeq() });
							result = result
									+ salesMapper.insertSalesSupervisors(new Object[] {
											sales.getSalesId(),
											supervisor.getSupervisorSalesId(),
											supervisor.getSeq() });
						} else
						result = result
								+ salesMapper.updateSupervisor(new Object[] {
										sales.getSalesId(),
										supervisor.getSupervisorSalesId(),
										supervisor.getSeq() });
					}
				}
			}
			if (sales.getCustomerIds() != null) {
				// All identification rows for the sales are deleted, then each entry is inserted.
				// The delete's count is added too, so replacing two stored ids with two new ones
				// adds 2 + 2 = 4. A null list leaves stored ids untouched.
				result = result
						+ salesMapper
								.deleteSalesIdentification(new Object[] { sales
										.getSalesId() });
				for (CustomerId salesId : sales.getCustomerIds()) {
					result = result
							+ salesMapper
									.insertSalesIdentification(new Object[] {
											salesId, sales.getSalesId() });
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
	 * Deletes the sales row first, then the address, document and supervisor rows carried on the
	 * passed object. Ids come from that object and nothing is reloaded, so only children present
	 * on it reach the child delete statements. As in updateSales, a null address list fails with
	 * NullPointerException.
	 */
	public int deleteSales(Sales sales) throws DataAccessException {
		int result = 0;
		try {
			SalesMapper salesMapper = getSession().getMapper(SalesMapper.class);
			AddressMapper addressMapper = getSession().getMapper(
					AddressMapper.class);
			DocumentMapper documentMapper = getSession().getMapper(
					DocumentMapper.class);
			result = salesMapper.deleteSales(sales);
			for (SalesAddress salesAddress : sales.getSalesAddresses()) {
				result = result + addressMapper.deleteAddress(salesAddress);
			}
			if (sales.getSalesCertifications() != null) {
				for (Document certificate : sales.getSalesCertifications()) {
					// Documents are passed as given, without the -1 delete status that updateSales
					// sets before its deletes.
					result = result
							+ documentMapper.deleteDocument(certificate);
				}
			}
			if (sales.getSalesSupervisors() != null) {
				for (SalesSupervisor salesSupervisor : sales
						.getSalesSupervisors()) {
					result = result
							+ salesMapper.deleteSupervisor(new Object[] {
									sales.getSalesId(),
									salesSupervisor.getSeq() });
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
	 * Loads a sales row by id and, when found, attaches its addresses and customer ids;
	 * certifications and supervisors are not loaded. When no row matches it returns null and runs
	 * no further queries. A null child list keeps whatever the Sales object already held.
	 */
	public Sales getSales(UUID salesId) throws DataAccessException {
		Sales sales = null;
		try {
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			sales = mapper.selectSalesById(new Object[] { salesId });
			if (sales != null) {
				List<SalesAddress> salesAddresses = mapper
						.selectSalesAddressesBySalesId(new Object[] { salesId });
				if (salesAddresses != null) {
					sales.setSalesAddresses(salesAddresses);
				}
				List<CustomerId> salesIds = mapper
						.selectSalesIdentificationsBySalesId(new Object[] { salesId });
				if (salesIds != null) {
					sales.setCustomerIds(salesIds);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return sales;
	}

	/**
	 * Returns the row the mapper finds for the code, or null. No child rows are attached, and the
	 * code is passed as is, not wrapped.
	 */
	public Sales getSalesByCode(String salesCode) throws DataAccessException {
		Sales sales = null;
		try {
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			sales = mapper.selectSalesByCode(salesCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return sales;
	}

	/**
	 * Builds the same result as getSales, except that the parent row comes from selectSales
	 * instead of selectSalesById; the child queries and null handling match.
	 */
	public Sales getSalesObject(UUID salesId) throws DataAccessException {
		Sales sales = null;
		try {
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			sales = mapper.selectSales(new Object[] { salesId });
			if (sales != null) {
				List<SalesAddress> salesAddresses = mapper
						.selectSalesAddressesBySalesId(new Object[] { salesId });
				if (salesAddresses != null) {
					sales.setSalesAddresses(salesAddresses);
				}
				List<CustomerId> salesIds = mapper
						.selectSalesIdentificationsBySalesId(new Object[] { salesId });
				if (salesIds != null) {
					sales.setCustomerIds(salesIds);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return sales;
	}

	/**
	 * seq is autoboxed to Long in the parameter array, with salesId second, the same order
	 * updateSales uses for this statement.
	 */
	public SalesSupervisor getSupervisorBySeq(long seq, UUID salesId)
			throws DataAccessException {
		SalesSupervisor spv = null;
		try {
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			spv = mapper.selectSalesSupervisorBySeq(new Object[] { seq, salesId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return spv;
	}

	/**
	 * Code and name go through StringUtil.wrappedByWildCard before filtering, while branchId is
	 * passed as given. RowBounds makes MyBatis skip offset rows and return at most limit; offset
	 * 20 with limit 10 yields rows 21 to 30.
	 */
	public List<Sales> listSales(String salesCode, String salesName,
			UUID branchId, int offset, int limit) throws DataAccessException {
		List<Sales> listSaleses = null;
		try {
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			listSaleses = mapper.selectListSales(new Object[] {
					StringUtil.wrappedByWildCard(salesCode),
					StringUtil.wrappedByWildCard(salesName), branchId },
					new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return listSaleses;
	}

	/**
	 * Unlike listSales and countSalesForPaging, code and name reach this query unwrapped.
	 */
	public long countSales(String salesCode, String salesName, UUID branchId)
			throws DataAccessException {
		long result = 0;
		try {
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			result = mapper.countSales(new Object[] { salesCode, salesName,
					branchId });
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
	 * The code is passed raw here, whereas countSalesByCodeForPagging wraps it first.
	 */
	public long countSalesByCode(String salesCode) throws DataAccessException {
		long result = 0;
		try {
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			result = mapper.countSalesByCode(salesCode);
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
	 * Returns the date the mapper reads for the sales id, or null when none is found.
	 */
	public Date getSalesVersionDate(UUID salesId) throws DataAccessException {
		Date date = null;
		try {
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			date = mapper.getSalesVersionDate(new Object[] { salesId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return date;
	}

	/**
	 * This is the same certification query that updateSales uses to find documents to delete when
	 * its list is null.
	 */
	public List<SalesCertification> listSalesCertificationById(UUID salesId)
			throws DataAccessException {
		List<SalesCertification> salesCertificatioins = null;
		try {
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			salesCertificatioins = mapper
					.selectCertificationBySalesId(new Object[] { salesId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return salesCertificatioins;
	}

	public long countSalesAsSupervisor(UUID salesId)
			throws DataAccessException {
		long result = 0;
		try {
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			result = mapper.countSalesAsSupervisor(new Object[] {
					salesId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public long countSalesRefIntegrity(UUID salesId)
			throws DataAccessException {
		long result = 0;
		try {
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			result = mapper.countSalesRefIntegrity(new Object[] { salesId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	
	/**
	 * Takes the same three filters as listSales, with code and name wrapped the same way.
	 */
	public int countSalesForPaging(String salesCode, String salesName,
			UUID branchId) throws DataAccessException {
		int result = 0;
		try{
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			result = mapper.countSalesForPaging(new Object[]{
					StringUtil.wrappedByWildCard(salesCode),
					StringUtil.wrappedByWildCard(salesName),
					branchId});
		}catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Wraps only the code; name and branch play no part in this count.
	 */
	public int countSalesByCodeForPagging(String salesCode) throws DataAccessException {
		int result = 0;
		try{
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			result = mapper.countSalesByCodeForPaging(new Object[]{StringUtil.wrappedByWildCard(salesCode)});
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		return result;
	}
	
	public int countSalesBySalesNameForPagging(String salesName)
			throws DataAccessException {
		int result = 0;
		try{
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			result = mapper.countSalesByNameForPaging(new Object[]{StringUtil.wrappedByWildCard(salesName)});
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		return result;
	}

	/**
	 * branchId is passed unwrapped, as in listSales.
	 */
	public int countSalesByBranchForPaging(UUID branchId)
			throws DataAccessException {
		int result = 0;
		try{
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			result = mapper.countSalesByBranchForPaging(new Object[]{branchId});
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Checks five places in turn for references to the sales and returns the first positive count,
	 * skipping the remaining queries. If all earlier counts are zero, the last count is returned,
	 * so 0 means none of the five found a reference. Example: customer count 0, UT count 3 returns
	 * 3 with no FI or BA query.
	 */
	public long countSalesAvailableIntegrity(UUID salesId) throws DataAccessException {
		long result = 0;
		// The session and mapper are obtained before the try, so a failure here propagates
		// unwrapped and skips the finally that closes the session.
		SalesMapper mapper = getSession().getMapper(SalesMapper.class);
		Object[] param = new Object[] {salesId};
		try {
			// check in Customer
			result = mapper.countCustomerForIntegrity(param);
			// A return from inside the try still runs the finally, so these early exits also close
			// the session.
			if (result > 0)
				return result;
			// check in UT Transaction
			result = mapper.countUTTrxForIntegrity(param);
			if (result > 0)
				return result;
			// check in FI Transaction
			result = mapper.countFITrxForIntegrity(param);
			if (result > 0)
				return result;
			// check in FI Transaction IPO
			result = mapper.countFIIPOTrxForIntegrity(param);
			if (result > 0)
				return result;
			// check in BA Transaction
			result = mapper.countBATrxForIntegrity(param);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Paged like listSales but with no branch filter. Only the mapper statement differs between
	 * this method, selectAllSalesForReferral and selectListUserSalesTransaction.
	 */
	public List<Sales> selectListSalesTransaction(String salesCode, String salesName, int offset, int limit) 
			throws DataAccessException {
		List<Sales> salesList = null;
		try{
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			salesList = mapper.selectListSalesTransaction(new Object[]{
					StringUtil.wrappedByWildCard(salesCode), 
					StringUtil.wrappedByWildCard(salesName)}, 
					new RowBounds(offset, limit));
		}catch(Exception ex){
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		return salesList;
	}
	
	public List<Sales> selectAllSalesForReferral(String salesCode, String salesName, int offset,
			int limit) throws DataAccessException {
		List<Sales> salesList = null;
		try{
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			salesList = mapper.selectAllSalesForReferral(new Object[]{
					StringUtil.wrappedByWildCard(salesCode),
					StringUtil.wrappedByWildCard(salesName)
			}, new RowBounds(offset, limit));
		}catch(Exception ex){
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		return salesList;
	}
	
	public List<Sales> selectListUserSalesTransaction(String salesCode, String salesName, int offset, int limit) 
			throws DataAccessException {
		List<Sales> salesList = null;
		try{
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			salesList = mapper.selectListUserSalesTransaction(new Object[]{
					StringUtil.wrappedByWildCard(salesCode), 
					StringUtil.wrappedByWildCard(salesName)}, 
					new RowBounds(offset, limit));
		}catch(Exception ex){
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		return salesList;
	}
	
	/**
	 * Counts over the same wrapped code and name that selectListSalesTransaction pages over.
	 */
	public long countSalesPopupTransaction(String salesCode, String salesName)
			throws DataAccessException {
		long result = 0;
		try {
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			result = mapper.countSalesPopupTransaction(new Object[] {
					StringUtil.wrappedByWildCard(salesCode),
					StringUtil.wrappedByWildCard(salesName) });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	public long countSalesPopup(String salesCode, String salesName) 
			throws DataAccessException {
		// result is a boxed Long, so a null from the mapper makes the unboxing at return throw
		// NullPointerException, outside the try and so not wrapped in DataAccessException.
		Long result = null;
		try{
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			result = mapper.countSalesPopup(new Object[]{StringUtil.wrappedByWildCard(salesCode), StringUtil.wrappedByWildCard(salesName)});
		}catch(Exception ex){
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Counts over the same wrapped parameters as selectListUserSalesTransaction, through the
	 * mapper's countSalesUserPopupTransaction statement.
	 */
	public long countUserSalesPopupTransaction(String salesCode, String salesName)
			throws DataAccessException {
		long result = 0;
		try {
			SalesMapper mapper = getSession().getMapper(SalesMapper.class);
			result = mapper.countSalesUserPopupTransaction(new Object[] {
					StringUtil.wrappedByWildCard(salesCode),
					StringUtil.wrappedByWildCard(salesName) });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
}
