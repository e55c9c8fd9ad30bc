/*
 * Data access for selling agents, built on the session from CommonDAO. Every public method takes
 * SellingAgentMapper, and for writes also AddressMapper, ContactMapper and CashAccountMapper, from
 * getSession(), then runs one or more statements. It logs any exception and rethrows it as a
 * DataAccessException carrying the database-access return code, and it closes the session in a
 * finally block. Write methods return the sum of affected-row counts over the agent row and its
 * child rows. List and paging-count methods wrap code and name filters with
 * StringUtil.wrappedByWildCard, and lists apply offset and limit through RowBounds.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.Contact;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SellingAgentDAO extends CommonDAO {
	private static final Logger log = LogManager.getLogger(SellingAgentDAO.class);

	/** Get Selling Agent versioning date */
	public Date getSellingAgentVersionDate(UUID sellingAgentId) throws DataAccessException {
		// Stays null when the mapper finds no row, so an unknown id yields null rather than an
		// exception.
		Date versionDate = null;
		try {
			SellingAgentMapper sellingAgentMapper = getSession().getMapper(SellingAgentMapper.class);
			versionDate = sellingAgentMapper.getSellingAgentVersionDate(new Object[] { sellingAgentId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// Catching Exception also wraps runtime failures from the mapper. The original
			// exception is logged with its stack trace and kept as the cause.
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// Runs on success, on the rethrow path and on the early returns in the methods below,
			// so the session is released in each case.
			closeSession();
		}
		return versionDate;
	}

	/**
	 * Count Selling Agent By Code
	 */
	public long countSellingAgentByCode(String sellingAgentCode) throws DataAccessException {
		long result = 0;
		try {
			SellingAgentMapper sellingAgentMapper = getSession().getMapper(SellingAgentMapper.class);
			result = sellingAgentMapper.countSellingAgentByCode(sellingAgentCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/** Count Selling Agent Referential Integrity */
	public long countSellingAgentRefIntegrity(UUID sellingAgentId) throws DataAccessException {
		long result = 0;
		try {
			SellingAgentMapper sellingAgent = getSession().getMapper(SellingAgentMapper.class);
			result = sellingAgent.countSellingAgentRefIntegrity(new Object[] { sellingAgentId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/** Count Selling Agent Referential Integrity */
	public long countSellingAgentReferentialIntegrity(UUID sellingAgentId) throws DataAccessException {
		long result = 0;
		try {
			// Checks referencing tables one at a time and stops at the first nonzero count, in
			// this order: customers, then countSellingAgentInInvAcct, then UT transactions. For
			// example, if the customer count is 3, the method returns 3 and the other two queries
			// never run. If the first two counts are 0, the result is the UT transaction count,
			// which may also be 0.
			SellingAgentMapper sellingAgent = getSession().getMapper(SellingAgentMapper.class);
			result = sellingAgent.countSellingAgentInCustomer(new Object[] { sellingAgentId });
			if (result > 0) {
				return result;
			}
			result = sellingAgent.countSellingAgentInInvAcct(new Object[] { sellingAgentId });
			if (result > 0) {
				return result;
			}
			result = sellingAgent.countSellingAgentInUtTrx(new Object[] { sellingAgentId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Add Selling Agent
	 */
	public int addSellingAgent(SellingAgent sellingAgent) throws DataAccessException {
		// Accumulates row counts. For example, one agent row, one address, one address link, two
		// contacts with two contact links and one cash account give 1+1+1+2+2+1 = 8.
		int result = 0;

		try {
			SellingAgentMapper sellingAgentMapper = getSession().getMapper(SellingAgentMapper.class);
			AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
			ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);
			CashAccountMapper cashAccountMapper = getSession().getMapper(CashAccountMapper.class);

			result = sellingAgentMapper.insertSellingAgent(sellingAgent);
			// The address is inserted before the link row because the link uses its addressId. A
			// null address makes this line throw, and the catch below turns that into a
			// DataAccessException.
			result += addressMapper.insertAddress(sellingAgent.getSellingAgentAddress());
			result += sellingAgentMapper.insertSellingAgentAddress(new Object[] {
					sellingAgent.getSellingAgentAddress().getAddressId(), sellingAgent.getSellingAgentId() });

			for (Contact contact : sellingAgent.getSellingAgentContacts()) {
				// A contact without an id gets a random UUID here, so the contact row and the link
				// row share the same id. The id is written back onto the caller's Contact object.
				if (contact.getContactId() == null) {
					contact.setContactId(UUID.randomUUID());
				}
				result += contactMapper.insertContact(contact);
				result += sellingAgentMapper
						.insertSellingAgentContact(new Object[] { contact, sellingAgent.getSellingAgentId() });
			}

			for (CashAccount cashAccount : sellingAgent.getCashAccounts()) {
				// Every cash account gets the agent's id and a fresh UUID, replacing any id it
				// already had.
				cashAccount.setSellingAgentId(sellingAgent.getSellingAgentId());
				cashAccount.setCashAccountId(UUID.randomUUID());
				result += cashAccountMapper.insertCashAccount(new Object[] { cashAccount });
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
	 * List Selling Agent
	 */
	public List<SellingAgent> listSellingAgent(String sellingAgentCode, String sellingAgentName, int offset, int limit)
			throws DataAccessException {
		List<SellingAgent> sellingAgents = null;
		try {
			SellingAgentMapper sellingAgentMapper = getSession().getMapper(SellingAgentMapper.class);
			// Code and name become wildcard patterns. RowBounds skips offset rows and returns at
			// most limit rows, for example offset 20 and limit 10 give rows 21 to 30.
			sellingAgents = sellingAgentMapper.selectSellingAgents(
					new Object[] { StringUtil.wrappedByWildCard(sellingAgentCode),
							StringUtil.wrappedByWildCard(sellingAgentName) },
					new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return sellingAgents;
	}

	/**
	 * Get Selling Agent By Agent ID
	 */
	public SellingAgent getSellingAgent(UUID sellingAgentId) throws DataAccessException {
		SellingAgent sellingAgent = null;

		try {
			SellingAgentMapper sellingAgentMapper = getSession().getMapper(SellingAgentMapper.class);
			sellingAgent = sellingAgentMapper.selectSellingAgentById(new Object[] { sellingAgentId });
			// Cash accounts are loaded only when the agent exists. A null agent is returned as is.
			if (sellingAgent != null) {
				CashAccountMapper cashAccountMapper = getSession().getMapper(CashAccountMapper.class);
				List<CashAccount> cashAccounts = cashAccountMapper
						.selectCashAccountBySellingAccountId(new Object[] { sellingAgent.getSellingAgentId() });
				// The agent's cash account list is replaced only when the query returns a non-null
				// list.
				if (cashAccounts != null) {
					sellingAgent.setCashAccounts(cashAccounts);
				}
			}

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return sellingAgent;
	}

	/**
	 * Count Selling Agent
	 */
	public long countSellingAgent(String sellingAgentCode, String sellingAgentName) throws DataAccessException {
		long result = 0;
		try {
			SellingAgentMapper sellingAgentMapper = getSession().getMapper(SellingAgentMapper.class);
			// Code and name are passed as given, without the wildcard wrapping that the paging
			// counts apply.
			result = sellingAgentMapper.countSellingAgent(new Object[] { sellingAgentCode, sellingAgentName });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Count Selling Agent By Code For Paging
	 */
	public long countSellingAgentByCodeForPaging(String code) throws DataAccessException {
		long result = 0;
		try {
			SellingAgentMapper sellingAgentMapper = getSession().getMapper(SellingAgentMapper.class);
			// Wraps the code the same way listSellingAgent does, so this count matches a list
			// filtered by code alone.
			result = sellingAgentMapper.countSellingAgentByCodeForPaging(new Object[] { StringUtil.wrappedByWildCard(code)});
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Count Selling Agent By Name For Paging
	 */
	public long countSellingAgentByNameForPaging(String fullName) throws DataAccessException {
		long result = 0;
		try {
			SellingAgentMapper sellingAgentMapper = getSession().getMapper(SellingAgentMapper.class);
			result = sellingAgentMapper.countSellingAgentByNameForPaging(new Object[] { StringUtil.wrappedByWildCard(fullName)});
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Count Selling Agent For Paging
	 */
	public long countSellingAgentForPaging(String code, String fullName) throws DataAccessException {
		long result = 0;
		try {
			SellingAgentMapper sellingAgentMapper = getSession().getMapper(SellingAgentMapper.class);
			// Both filters are wrapped as in listSellingAgent, so this total can size the pages of
			// that list for the same inputs.
			result = sellingAgentMapper
					.countSellingAgentForPaging(new Object[] { StringUtil.wrappedByWildCard(code), StringUtil.wrappedByWildCard(fullName) });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Delete Selling Agent
	 */
	public int deleteSellingAgent(SellingAgent sellingAgent) throws DataAccessException {
		int result = 0;
		try {
			// Get mappers
			SellingAgentMapper sellingAgentMapper = getSession().getMapper(SellingAgentMapper.class);
			AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
			ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);
			CashAccountMapper cashAccountMapper = getSession().getMapper(CashAccountMapper.class);

			// execute delete query
			result = sellingAgentMapper.deleteSellingAgent(sellingAgent);
			// Deletes the address, contacts and cash accounts held in the passed object's lists,
			// not rows re-read from the database. The sum counts every deleted row.
			result += addressMapper.deleteAddress(sellingAgent.getSellingAgentAddress());

			for (Contact contact : sellingAgent.getSellingAgentContacts()) {
				result += contactMapper.deleteContact(contact);
			}

			for (CashAccount cashAccount : sellingAgent.getCashAccounts()) {
				result += cashAccountMapper.deleteCashAccount(cashAccount);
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
	 * Update Selling Agent
	 */
	public int updateSellingAgent(SellingAgent sellingagent) throws DataAccessException {
		int result = 0;
		try {
			SellingAgentMapper sellingagentMapper = getSession().getMapper(SellingAgentMapper.class);
			AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
			ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);
			CashAccountMapper cashAccountMapper = getSession().getMapper(CashAccountMapper.class);

			// Updates the agent row and its address first. The result then adds the counts from
			// each contact and cash account statement.
			result = sellingagentMapper.updateSellingAgent(sellingagent);
			result += addressMapper.updateAddress(sellingagent.getSellingAgentAddress());

			for (Contact contact : sellingagent.getSellingAgentContacts()) {
				// A contact with a null id is treated as new. It gets a UUID and is inserted
				// together with its link row, while a contact that has an id is updated in place.
				if (contact.getContactId() == null) {
					contact.setContactId(UUID.randomUUID());
					result += contactMapper.insertContact(contact);

					result += sellingagentMapper
							.insertSellingAgentContact(new Object[] { contact, sellingagent.getSellingAgentId() });

				} else {
					result += contactMapper.updateContact(contact);
				}
			}

			// Removes every cash account row of this agent before the loop runs. The returned
			// total includes these deleted rows.
			result += cashAccountMapper
					.deleteCashAccountBySellingAgent(new Object[] { sellingagent.getSellingAgentId() });
			for (CashAccount cashAccount : sellingagent.getCashAccounts()) {
				// An account with a null id receives a new UUID and this agent's id before it is
				// inserted.
				if (cashAccount.getCashAccountId() == null) {
					cashAccount.setCashAccountId(UUID.randomUUID());
					cashAccount.setSellingAgentId(sellingagent.getSellingAgentId());
					result += cashAccountMapper.insertCashAccount(new Object[] { cashAccount });
				} else {
					result += cashAccountMapper.updateCashAccount(cashAccount);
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

}
