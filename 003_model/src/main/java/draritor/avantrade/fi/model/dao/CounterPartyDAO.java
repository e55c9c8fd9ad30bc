package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.AddressMapper;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.ContactMapper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.Contact;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CounterPartyDAO provides persistence for Counter Party to the FI Module
 * 
 */
public class CounterPartyDAO extends CommonDAO {

	private static final Logger log = LogManager.getLogger(CounterPartyDAO.class);

	public CounterPartyDAO() {

	}

	/**
	 * Inserts counterParty into database.
	 * 
	 * @param counterParty
	 * @return the number of rows affected
	 * @throws DataAccessException
	 */
	public int addCounterParty(CounterParty counterParty) throws DataAccessException {
		// Every mapper comes from the same getSession call chain. If each insert affects one row,
		// a party with two contacts returns 1 + 1 + 1 + 2 × 2 = 7.
		int result = 0;
		try {
			CounterPartyMapper counterPartyMapper = this
					.getSession().getMapper(CounterPartyMapper.class);
			AddressMapper addressMapper = this
					.getSession().getMapper(AddressMapper.class);
			ContactMapper contactMapper = this
					.getSession().getMapper(ContactMapper.class);
			// The party and its address are written first, and the link row between them follows.
			// The link uses the addressId held on the address object and the party's
			// counterPartyId.
			result = counterPartyMapper.insertCounterParty(counterParty);
			result += addressMapper.insertAddress(counterParty.getCounterPartyAddress());
			// A null address ends here at the latest, as getAddressId throws, and the call fails
			// with DataAccessException.
			result += counterPartyMapper.insertCounterPartyAddress(new Object[] { counterParty.getCounterPartyAddress().getAddressId(), counterParty.getCounterPartyId() });
			for (Contact contact : counterParty.getCounterPartyContacts()) {
				// The generated id is written onto the caller's Contact object. It stays set even
				// if a later insert fails.
				if(contact.getContactId() == null) {
					contact.setContactId(UUID.randomUUID());
				}
				result += contactMapper.insertContact(contact);
				// The link receives the whole Contact object first and the counterPartyId second.
				result += counterPartyMapper.insertCounterPartyContact(new Object[] { contact, counterParty.getCounterPartyId() });
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Updates counterParty into database.
	 * 
	 * @param counterParty
	 * @return the number of rows affected
	 * @throws DataAccessException
	 */
	public int updateCounterParty(CounterParty counterParty) throws DataAccessException {
		int result = 0;
		try {
			CounterPartyMapper counterPartyMapper = this
					.getSession().getMapper(CounterPartyMapper.class);
			AddressMapper addressMapper = this
					.getSession().getMapper(AddressMapper.class);
			ContactMapper contactMapper = this
					.getSession().getMapper(ContactMapper.class);
			// The address is only updated, and no address link row is written. Contacts without an
			// id are treated as new and are inserted and linked. Contacts with an id are updated.
			// Contacts missing from the list are not touched.
			result = counterPartyMapper.updateCounterParty(counterParty);
			result += addressMapper.updateAddress(counterParty.getCounterPartyAddress());
			for (Contact contact : counterParty.getCounterPartyContacts()) {
				if(contact.getContactId() == null) {
					contact.setContactId(UUID.randomUUID());
					result += contactMapper.insertContact(contact);
					result += counterPartyMapper.insertCounterPartyContact(new Object[] { contact, counterParty.getCounterPartyId() });
				} else {
					result += contactMapper.updateContact(contact);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Delete counterParty from database.
	 * 
	 * @param counterParty
	 * @return the number of rows affected
	 * @throws DataAccessException
	 */
	public int deleteCounterParty(CounterParty counterParty) throws DataAccessException {
		int result = 0;
		try {
			CounterPartyMapper counterPartyMapper = this
					.getSession().getMapper(CounterPartyMapper.class);
			AddressMapper addressMapper = this
					.getSession().getMapper(AddressMapper.class);
			ContactMapper contactMapper = this
					.getSession().getMapper(ContactMapper.class);
			// The party row is deleted before its address and contacts. The result sums the rows
			// of all these deletes.
			result = counterPartyMapper.deleteCounterParty(counterParty);
			result += addressMapper.deleteAddress(counterParty.getCounterPartyAddress());
			for (Contact contact : counterParty.getCounterPartyContacts()) {
				result += contactMapper.deleteContact(contact);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Get single counterParty from database
	 * 
	 * @param counterPartyId
	 * @return CounterParty
	 * @throws DataAccessException
	 */
	public CounterParty getCounterParty(UUID counterPartyId) throws DataAccessException {
		CounterParty counterParty = null;
		try {
			CounterPartyMapper mapper = this.getSession().getMapper(CounterPartyMapper.class);
			// Returns null when no row matches the id.
			counterParty = mapper.getCounterParty(new Object[] { counterPartyId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return counterParty;
	}

	/**
	 * Selects List of counterParties from database
	 * 
	 * @param counterPartyCode
	 * @param counterPartyName
	 * @param offset
	 * @param limit
	 * @return List of CounterParty
	 * @throws DataAccessException
	 */
	public List<CounterParty> listCounterParty(String counterPartyCode, String counterPartyName, int offset, int limit) throws DataAccessException {
		List<CounterParty> listCounterParties = null;
		try {
			CounterPartyMapper mapper = this.getSession().getMapper(CounterPartyMapper.class);
			// Both filters pass through StringUtil.wrappedByWildCard. countCounterParty wraps them
			// the same way, so its count matches this list.
			listCounterParties = mapper.selectCounterParty(
					new Object[] { StringUtil.wrappedByWildCard(counterPartyCode), StringUtil.wrappedByWildCard(counterPartyName) },
					new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return listCounterParties;
	}

	/**
	 * Count row returned from listCounterParty from database
	 * 
	 * @param counterPartyCode
	 * @param counterPartyName
	 * @return the number of matching counterParties
	 * @throws DataAccessException
	 */
	public long countCounterParty(String counterPartyCode, String counterPartyName) throws DataAccessException {
		long result = 0;
		try {
			CounterPartyMapper mapper = this.getSession().getMapper(CounterPartyMapper.class);
			result = mapper.selectCountCounterParty(new Object[] { StringUtil.wrappedByWildCard(counterPartyCode), StringUtil.wrappedByWildCard(counterPartyName) });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Count counterParties with the given code in database
	 * 
	 * @param counterPartyCode
	 * @return the number of counterParties with the code
	 * @throws DataAccessException
	 */
	public long countCounterPartyByCode(String counterPartyCode) throws DataAccessException {
		long result = 0;
		try {
			CounterPartyMapper mapper = this.getSession().getMapper(CounterPartyMapper.class);
			// The code is passed unwrapped, unlike the filters in countCounterParty.
			result = mapper.selectCountCounterPartyByCode(counterPartyCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Get CounterParty current version date from database
	 * 
	 * @param counterPartyId
	 * @return the version date of the counterParty
	 * @throws DataAccessException
	 */
	public Date getCounterPartyVersionDate(UUID counterPartyId) throws DataAccessException {
		Date date = null;
		try {
			CounterPartyMapper mapper = this.getSession().getMapper(CounterPartyMapper.class);
			date = mapper.selectCounterPartyVersionDateById(new Object[] { counterPartyId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return date;
	}

	/**
	 * Count transactions, or else IPOs, related to the counterParty in database
	 * 
	 * @param counterPartyId
	 * @return the number of related transactions, or of related IPOs if there are no transactions
	 * @throws DataAccessException
	 */
	public long countCounterPartyAvailableIntegrity(UUID counterPartyId) throws DataAccessException {
		long result = 0;
		try {
			CounterPartyMapper mapper = this.getSession().getMapper(CounterPartyMapper.class);
			// Transactions are counted first. Any positive count returns at once without counting
			// IPOs, and the finally still closes the session. A result of 0 means neither kind has
			// rows.
			result = mapper.countFITransactionForIntegrity(new Object[] { counterPartyId });
			if (result > 0)
				return result;
			result = mapper.countFIIPOForIntegrity(new Object[] { counterPartyId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}
	
}
