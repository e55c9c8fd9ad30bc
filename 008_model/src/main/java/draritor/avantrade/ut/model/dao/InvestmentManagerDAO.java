package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.AddressMapper;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.ContactMapper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.Contact;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.InvestmentManagerSearchResult;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * <p>
 * Purpose:<br>
 * Persisting InvestmentManager object to the persistent store (database).
 * </p>
 * 
 * 
 */
public class InvestmentManagerDAO extends CommonDAO {
	private static final Logger log = LogManager.getLogger(InvestmentManagerDAO.class);

	/**
	 * Save Investment Manager into persistent
	 * 
	 * @param investmentManager
	 * @return
	 * @throws DataAccessException
	 */
	public int addInvestmentManager(InvestmentManager investmentManager) throws DataAccessException {
		// The returned value is the sum of row counts from every statement below. With one address
		// and two contacts, each touching one row, it is 1 + 1 + 1 + 2 × 2 = 7.
		int result = 0;
		try {
			InvestmentManagerMapper investmentManagerMapper = getSession().getMapper(InvestmentManagerMapper.class);
			AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
			ContactMapper contactMapper= getSession().getMapper(ContactMapper.class);

			// The manager row goes in first, because the address and contact link rows that follow
			// carry its invManagerId.
			result = investmentManagerMapper.insertInvestmentManager(investmentManager);

			//insertAddress dan InvmgrAddress
			result += addressMapper.insertAddress(investmentManager.getAddress());
			// The address ID is read only after insertAddress has run, so the link row gets
			// whatever ID the address holds at that point. A null address fails here and surfaces
			// as a DataAccessException.
			result += investmentManagerMapper.insertInvmgrAddress(new Object[] { investmentManager.getAddress().getAddressId(), investmentManager.getInvManagerId()});

			// insertContact dan InvmgrContact
			for(Contact contact : investmentManager.getInvmgrContacts()){
				// A contact without an ID gets a random UUID, so the contact row and its link row
				// share the same key. An ID that is already set is kept.
				if(contact.getContactId() == null){
					contact.setContactId(UUID.randomUUID());
				}
				result += contactMapper.insertContact(contact);
				result += investmentManagerMapper.insertInvmgrContact(new Object[] { contact, investmentManager.getInvManagerId()});
			}
		} catch (Exception ex) {
			// Any failure, including a null address or contact list, is logged and rethrown as a
			// DataAccessException with the database-access return code.
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// The session is closed on success and on failure alike.
			closeSession();
		}
		return result;
	}

	/**
	 * Update existing Investment Manager, using mapper file you have to make sure
	 * your query must be capable to deal with dynamic statements
	 * 
	 * @param investmentManager
	 * @return
	 * @throws DataAccessException
	 */
	public int updateInvestmentManager(InvestmentManager investmentManager) throws DataAccessException {
		int result = 0;
		try {
			InvestmentManagerMapper investmentManagerMapper = getSession()
					.getMapper(InvestmentManagerMapper.class);
			AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
			ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);

			// The address is only updated here and never inserted, so an address row must already
			// exist for this update to touch anything.
			result = investmentManagerMapper.updateInvestmentManager(investmentManager);

			//update address
			result += addressMapper.updateAddress(investmentManager.getAddress());

			// updateContact dan add if any new
			for(Contact contact : investmentManager.getInvmgrContacts()){
				// A contact without an ID is treated as new. It gets a UUID, is inserted and
				// linked, and then still falls through to updateContact below, so a new contact
				// adds insert, link and update counts to the result. Contacts left out of the list
				// are not touched.
				if(contact.getContactId() == null){
					contact.setContactId(UUID.randomUUID());

					result += contactMapper.insertContact(contact);
					result += investmentManagerMapper.insertInvmgrContact(new Object[] { contact, investmentManager.getInvManagerId()});
				}
				result += contactMapper.updateContact(contact);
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
	 * Delete existing Investment Manager
	 * 
	 * @param investmentManager
	 * @return
	 * @throws DataAccessException
	 */
	public int deleteInvestmentManager(InvestmentManager investmentManager) throws DataAccessException {
		int result = 0;
		try {
			InvestmentManagerMapper investmentManagerMapper = getSession()
					.getMapper(InvestmentManagerMapper.class);
			AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
			ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);

			// Nothing is deleted here. The manager, address and contacts are only updated, so
			// whatever marks the record as removed must already be set on the objects passed in.
			result = investmentManagerMapper.updateInvestmentManager(investmentManager);

			//Update Address
			result += addressMapper.updateAddress(investmentManager.getAddress());

			// updateContact
			for(Contact contact : investmentManager.getInvmgrContacts()) {
				// Unlike updateInvestmentManager, a contact without an ID is not inserted; it goes
				// straight to updateContact.
				result += contactMapper.updateContact(contact);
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
	 * Return Investment Manager object based on the input ID
	 * 
	 * @param invManagerId
	 * @return
	 * @throws DataAccessException
	 */
	public InvestmentManager getInvestmentManager(UUID invManagerId) throws DataAccessException {
		InvestmentManager invManager = null;
		try {
			InvestmentManagerMapper investmentManagerMapper = getSession()
					.getMapper(InvestmentManagerMapper.class);

			// Returns null when no row matches the ID.
			invManager = investmentManagerMapper.selectInvestmentManagerById(new Object[] { invManagerId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return invManager;
	}

	/**
	 * Return list of investment manager that have Investment Manager Code or Name
	 * Matched with invManagerName parameter
	 * 
	 * @param invManagerName
	 * @return
	 * @throws DataAccessException
	 */
	public List<InvestmentManagerSearchResult> listInvestmentManager(String invManagerName, int offset, int limit)
			throws DataAccessException {
		List<InvestmentManagerSearchResult> lstInvMgr = null;
		try {
			InvestmentManagerMapper investmentManagerMapper = getSession()
					.getMapper(InvestmentManagerMapper.class);

			// RowBounds makes MyBatis skip offset rows and return at most limit rows. For example,
			// offset 20 with limit 10 yields the 21st to 30th match.
			lstInvMgr = investmentManagerMapper.selectInvestmentManager(StringUtil.wrappedByWildCard(invManagerName),
					new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return lstInvMgr;
	}

	/**
	 * Uses to load all investment manager to the memory
	 * 
	 * @return
	 * @throws DataAccessException
	 */
	public List<InvestmentManagerSearchResult> loadAllInvestmentManager() throws DataAccessException {
		List<InvestmentManagerSearchResult> lstInvMgr = null;
		try {
			InvestmentManagerMapper investmentManagerMapper = getSession()
					.getMapper(InvestmentManagerMapper.class);

			lstInvMgr = investmentManagerMapper.loadAllInvestmentManagers();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return lstInvMgr;
	}

	/**
	 * Returning total of available investment manager
	 * 
	 * @return
	 * @throws DataAccessException
	 */
	public long countInvestmentManager() throws DataAccessException {
		long result = 0;
		try {
			InvestmentManagerMapper investmentManagerMapper = getSession()
					.getMapper(InvestmentManagerMapper.class);

			result = investmentManagerMapper.selectCountInvestmentManager();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Returning total of available investment manager that have invManagerCode as
	 * parameter For paging purpose
	 * 
	 * @return
	 * @throws DataAccessException
	 */
	public long countInvestmentManagerByCodeForPaging(String invManagerCode) throws DataAccessException {
		long result = 0;
		try {
			InvestmentManagerMapper investmentManagerMapper = getSession()
					.getMapper(InvestmentManagerMapper.class);

			result = investmentManagerMapper.selectCountInvestmentManagerByCodeForPaging(invManagerCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Returning total of available investment manager that have invManagerCode as
	 * parameter NO Paging
	 * 
	 * @param invManagerCode
	 * @return
	 * @throws DataAccessException
	 */
	public long countInvestmentManagerByCode(String invManagerCode) throws DataAccessException {
		long result = 0;
		try {
			InvestmentManagerMapper investmentManagerMapper = getSession()
					.getMapper(InvestmentManagerMapper.class);

			result = investmentManagerMapper.selectCountInvestmentManagerByCode(invManagerCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Returning version date of the last update made to the investment manager,
	 * used to prevent a user from overwriting another user's change
	 * 
	 * @param invManagerId
	 * @return
	 * @throws DataAccessException
	 */
	public Date getInvestmentManagerVersionDate(UUID invManagerId) throws DataAccessException {
		Date date = null;
		try {
			InvestmentManagerMapper investmentManagerMapper = getSession()
					.getMapper(InvestmentManagerMapper.class);

			date = investmentManagerMapper.selectInvestmentManagerVersionDateById(new Object[] { invManagerId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return date;
	}

	/**
	 * Counting child dependency of Investment Manager
	 * 
	 * @param invManagerId
	 * @return
	 * @throws DataAccessException
	 */
	public long countInvestmentManagerAvailableIntegrity(UUID invManagerId) throws DataAccessException {
		long result = 0;
		try {
			InvestmentManagerMapper investmentManagerMapper = getSession()
					.getMapper(InvestmentManagerMapper.class);

			// A result above zero means other records still depend on this manager.
			result = investmentManagerMapper.countInvestmentManagerAvailableIntegrity(new Object[] { invManagerId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
}
