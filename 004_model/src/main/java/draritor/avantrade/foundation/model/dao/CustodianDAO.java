/*
 * Keeps custodian records together with their address, contacts, and the link rows that join them,
 * through the MyBatis custodian, address and contact mappers. The add and update methods write the
 * custodian row first, then the address, then each contact, and add up the affected-row counts
 * into a single return value. Each method closes the session in finally, and every exception is
 * logged and rethrown as a DataAccessException carrying the database-access return code. The
 * integrity counts check whether a custodian is referenced elsewhere. They stop at the first kind
 * of dependent row found.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Contact;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * All data access operation of a set of object with a specific uniform interface.
 * For Custodian Bank specifically
 *
 */
public class CustodianDAO extends CommonDAO {
	/**
	 * Shared static logger; each failure path logs the message and stack trace here before
	 * wrapping.
	 */
	private static final Logger log = LogManager
			.getLogger(CustodianDAO.class);

	/**
	 * Inserts the custodian, its address, the custodian-address link, and each contact with its
	 * link, returning the sum of all affected-row counts. For example, if each statement affects
	 * one row and there are two contacts, the result is 1+1+1+2×2 = 7. A null address or contact
	 * list throws a NullPointerException, which is caught and wrapped like any other failure.
	 */
	public int addCustodian(Custodian custodian) throws DataAccessException {
		int result = 0;
		try {
			CustodianMapper custodianMapper = getSession().getMapper(CustodianMapper.class);
			AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
			ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);
			result = custodianMapper.insertCustodian(custodian);
			result += addressMapper.insertAddress(custodian.getCustodianAddress());
			// The link pairs the address id with the custody id and is inserted only after both
			// rows it refers to have been written.
			result += custodianMapper.insertCustodianAddress(
					new Object[] { custodian.getCustodianAddress().getAddressId(), custodian.getCustodyId() });
			for (Contact contact : custodian.getCustodianContacts()) {
				// A contact without an id is given a random UUID before its insert, so the link
				// inserted next refers to the same id.
				if (contact.getContactId() == null) {
					contact.setContactId(UUID.randomUUID());
				}
				result += contactMapper.insertContact(contact);
				// The whole Contact object goes into the array, not just its id, together with the
				// custody id.
				result += custodianMapper.insertCustodianContact(new Object[] { contact, custodian.getCustodyId() });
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
	 * Updates the custodian row and its address, then, for each contact, inserts the ones without
	 * an id and updates the rest; it returns the sum of affected rows. Contacts that are no longer
	 * in the list are not touched by this method.
	 */
	public int updateCustodian(Custodian custodian) throws DataAccessException {
		int result = 0;
		try {
			CustodianMapper custodianMapper = getSession().getMapper(CustodianMapper.class);
			AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
			ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);
			result = custodianMapper.updateCustodian(custodian);
			result += addressMapper.updateAddress(custodian.getCustodianAddress());
			for (Contact contact : custodian.getCustodianContacts()) {
				if (contact.getContactId() == null) {
					// A null id marks a contact as new: it gets a UUID, is inserted, and is linked
					// to this custodian, in that order.
					contact.setContactId(UUID.randomUUID());
					result += contactMapper.insertContact(contact);
					result += custodianMapper
							.insertCustodianContact(new Object[] { contact, custodian.getCustodyId() });
				} else {
					// An existing contact is only updated, and no new link row is written for it.
					result += contactMapper.updateContact(contact);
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
	 * Deletes the custodian row first, then its address, then each contact in the list, and
	 * returns the summed affected-row count. A null address or contact list fails the same way as
	 * in addCustodian.
	 */
	public int deleteCustodian(Custodian custodian) throws DataAccessException {
		int result = 0;
		try {
			CustodianMapper custodianMapper = getSession().getMapper(CustodianMapper.class);
			AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
			ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);
			result = custodianMapper.deleteCustodian(custodian);
			result += addressMapper.deleteAddress(custodian.getCustodianAddress());
			for (Contact contact : custodian.getCustodianContacts()) {
				result += contactMapper.deleteContact(contact);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public Custodian getCustodian(UUID custodyId) throws DataAccessException {
		Custodian custodian = null;
		try {
			CustodianMapper custodianMapper = getSession().getMapper(CustodianMapper.class);
			// The UUID is wrapped in a one-element Object[] for the mapped statement; the result
			// is null when no custodian matches.
			custodian = custodianMapper.selectCustodianById(new Object[] { custodyId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return custodian;
	}

	public List<Custodian> listCustodian(String custodianCode, String custodianName, int offset, int limit)
			throws DataAccessException {
		List<Custodian> custodians = null;
		try {
			CustodianMapper custodianMapper = getSession().getMapper(CustodianMapper.class);
			// Code and name are wrapped and passed in code-then-name order, and RowBounds limits
			// the rows to one page.
			custodians = custodianMapper.selectCustodians(
					new Object[] { StringUtil.wrappedByWildCard(custodianCode), StringUtil.wrappedByWildCard(custodianName) },
					new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return custodians;
	}

	public long countCustodian(String custodianCode, String custodianName) throws DataAccessException {
		long result = 0;
		try {
			CustodianMapper custodianMapper = getSession().getMapper(CustodianMapper.class);
			// Unlike the ForPaging counts, the code and name are passed unchanged here, without
			// wildcard wrapping.
			result = custodianMapper.countCustodian(new Object[] { custodianCode, custodianName });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public long countCustodianByCode(String custodianCode) throws DataAccessException {
		long result = 0;
		try {
			CustodianMapper custodianMapper = getSession().getMapper(CustodianMapper.class);
			// The code is passed directly as a String, not inside an Object[].
			result = custodianMapper.countCustodianByCode(custodianCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public Date getCustodianVersionDate(UUID custodianId) throws DataAccessException {
		Date versionDate = null;
		try {
			CustodianMapper custodianMapper = getSession().getMapper(CustodianMapper.class);
			versionDate = custodianMapper.getCustodianVersionDate(new Object[] { custodianId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return versionDate;
	}

	public long countCustodianRefIntegrity(UUID custodianId) throws DataAccessException {
		long result = 0;
		try {
			CustodianMapper custodianMapper = getSession().getMapper(CustodianMapper.class);
			// Returns the mapper's count for this custodian id unchanged; the DAO does not check
			// or interpret the value.
			result = custodianMapper.countCustodianRefIntegrity(new Object[] { custodianId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Runs up to four dependency counts in a fixed order and returns the first one that is greater
	 * than zero. The result is 0 only when all four are zero. For example, if the UT product count
	 * is 0 and the FI product count is 3, it returns 3 and never runs the last two queries. A
	 * positive result is the count for one category only, not a total across all four.
	 */
	public long countCustodianDependsOnIntegrity(UUID custodianId) throws DataAccessException {
		long result = 0;
		try {
			CustodianMapper custodianMapper = getSession().getMapper(CustodianMapper.class);
			Object[] custodian = { custodianId };
			result = custodianMapper.countUTProductForIntegrity(custodian);
			if (result > 0) {
				// Returning from inside try still runs the finally block, so the session is closed
				// on these early exits too.
				return result;
			}

			result = custodianMapper.countFIProductForIntegrity(custodian);
			if (result > 0) {
				return result;
			}

			result = custodianMapper.countFITransactionForIntegrity(custodian);
			if (result > 0) {
				return result;
			}

			// Reached only when the first three counts were zero, so this last count becomes the
			// method's result.
			result = custodianMapper.countFIIPOForIntegrity(custodian);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public long countCustodiansForPaging(String code, String fullName) throws DataAccessException {
		long result = 0;
		try {
			CustodianMapper custodianMapper = getSession().getMapper(CustodianMapper.class);
			// The code and name are wrapped before counting, matching the filters that
			// listCustodian uses for the page itself.
			result = custodianMapper.countCustodiansForPaging(new Object[] { StringUtil.wrappedByWildCard(code), StringUtil.wrappedByWildCard(fullName) });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public long countCustodiansByCodeForPaging(String code) throws DataAccessException {
		long result = 0;
		try {
			CustodianMapper custodianMapper = getSession().getMapper(CustodianMapper.class);
			// Wraps only the code, for a count filtered by code alone.
			result = custodianMapper.countCustodianByCodeForPaging(new Object[] { StringUtil.wrappedByWildCard(code) });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public long countCustodiansByNameForPaging(String fullName) throws DataAccessException {
		long result = 0;
		try {
			CustodianMapper custodianMapper = getSession().getMapper(CustodianMapper.class);
			// Wraps only the name, for a count filtered by name alone.
			result = custodianMapper.countCustodianByNameForPaging(new Object[] { StringUtil.wrappedByWildCard(fullName) });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}



}
