/*
 * Persists and queries bond issuers together with their single address and list of contacts, using
 * MyBatis mappers taken from the session that CommonDAO supplies. Every public method follows one
 * pattern: get mappers from getSession(), run the statements, log any exception and rethrow it as
 * a DataAccessException carrying the database-access return code, and call closeSession() in
 * finally. Write methods return the sum of the affected-row counts of all their statements. The
 * name-search count and list apply the same wildcard wrapping, so they can be paired for paging.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.domain.BondIssuerSearchResult;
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

public class BondIssuerDAO extends CommonDAO {

	/**
	 * One logger shared by all instances; each failure is logged with its stack trace before it is
	 * rethrown.
	 */
	private static final Logger log = LogManager
			.getLogger(BondIssuerDAO.class);

	/**
	 * Inserts the issuer row, then its address, then the row linking the two by issuer id and
	 * address id, then each contact and its link row. The issuer and address ids must already be
	 * set, or be set by the insert statements, because the link insert reads them right after.
	 * Example: one issuer, one address and two contacts, with each statement touching one row,
	 * gives 1 + 1 + 1 + 2 * (1 + 1) = 7.
	 */
	public int addBondIssuer(BondIssuer bondIssuer) throws DataAccessException {

		int result = 0;
		try {
			BondIssuerMapper bondIssuerMapper = getSession().getMapper(BondIssuerMapper.class);
			AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
			ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);
			
			result = bondIssuerMapper.insertBondIssuer(bondIssuer);
			result += addressMapper.insertAddress(bondIssuer.getBndisrAddress());
			result += bondIssuerMapper.insertBondIssuerAddress(new Object[] {
					bondIssuer.getBondIssuerId(),
					bondIssuer.getBndisrAddress().getAddressId() });
			
			for (Contact contact : bondIssuer.getBndisrContacts()) {
				// A contact without an id gets a random UUID here, so the same object carries that
				// id into both the contact insert and the link insert.
				if(contact.getContactId() == null ) contact.setContactId(UUID.randomUUID());
				result += contactMapper.insertContact(contact);
				result += bondIssuerMapper.insertBondIssuerContact(new Object[] {
						contact, bondIssuer.getBondIssuerId() });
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
	 * Updates the issuer row and its address, then walks the contacts: a contact with no id is new
	 * and is inserted and linked, and a contact with an id is updated in place. Contacts that are
	 * not in the list are not touched here. The return value sums every affected-row count.
	 */
	public int updateBondIssuer(BondIssuer bondIssuer)
			throws DataAccessException {

		int result = 0;
		try {
			BondIssuerMapper bondIssuerMapper = getSession().getMapper(BondIssuerMapper.class);
			AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
			ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);

			result = bondIssuerMapper.updateBondIssuer(bondIssuer);
			result += addressMapper.updateAddress(bondIssuer.getBndisrAddress());
			
			for (Contact contact : bondIssuer.getBndisrContacts()) {
				if(contact.getContactId() == null ){
					// The UUID is assigned before the insert so that the link row below can use
					// it.
					contact.setContactId(UUID.randomUUID());
					result += contactMapper.insertContact(contact);
					result += bondIssuerMapper.insertBondIssuerContact(new Object[] { contact, bondIssuer.getBondIssuerId() });
				}
				else result += contactMapper.updateContact(contact);
				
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
	 * Deletes the issuer row first, then its address and every contact in its list, and sums the
	 * affected-row counts. The caller must pass a fully loaded issuer, because the address and
	 * contacts are read from the object, not from the database.
	 */
	public int deleteBondIssuer(BondIssuer bondIssuer)
			throws DataAccessException {
		int result = 0;
		try {
			BondIssuerMapper bondIssuerMapper = getSession().getMapper(BondIssuerMapper.class);
			AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
			ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);

			result = bondIssuerMapper.deleteBondIssuer(bondIssuer);
			result += addressMapper.deleteAddress(bondIssuer.getBndisrAddress());
			

			for (Contact contact : bondIssuer.getBndisrContacts()) {
				result += contactMapper.deleteContact(contact);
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
	 * Looks up one issuer by id, passed as a one-element parameter array; returns null when no row
	 * matches, as MyBatis does for single-result queries.
	 */
	public BondIssuer getBondIssuer(UUID bondIssuerId) throws DataAccessException {
		BondIssuer bondIssuer = null;
		try {
			BondIssuerMapper bondIssuerMapper = getSession().getMapper(BondIssuerMapper.class);
			bondIssuer = bondIssuerMapper.selectBondIssuerById(new Object[] { bondIssuerId });

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return bondIssuer;
	}

	/**
	 * Returns one page of issuers whose name matches the search text after
	 * StringUtil.wrappedByWildCard wraps it. RowBounds skips offset rows and returns at most limit
	 * rows, so offset 20 with limit 10 yields the 21st to 30th matches. Pair it with
	 * countBondIssuer, using the same name, to work out page counts.
	 */
	public List<BondIssuerSearchResult> listBondIssuer(String bondIssuerName,
			int offset, int limit) throws DataAccessException {

		List<BondIssuerSearchResult> bondIssuers = null;
		try {
			BondIssuerMapper bondIssuerMapper = getSession().getMapper(
					BondIssuerMapper.class);
			bondIssuers = bondIssuerMapper.selectBondIssuers(new Object[] { (StringUtil
					.wrappedByWildCard(bondIssuerName)) }, new RowBounds(offset, limit));

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return bondIssuers;
	}

	/**
	 * Counts issuers that match the same wrapped name as listBondIssuer, giving the total behind
	 * the paged list.
	 */
	public long countBondIssuer(String bondIssuerName) throws DataAccessException {
		long result = 0;
		try {
			BondIssuerMapper bondIssuerMapper = getSession().getMapper(BondIssuerMapper.class);
			result = bondIssuerMapper.countBondIssuerForPaging(new Object[] { StringUtil
					.wrappedByWildCard(bondIssuerName) } );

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
	 * Counts issuers with the given code; the code goes to the mapper as a plain string rather
	 * than as a parameter array.
	 */
	public long countBondIssuerByCode(String bondIssuerCode) throws DataAccessException {
		long result = 0;
		try {
			BondIssuerMapper bondIssuerMapper = getSession().getMapper(BondIssuerMapper.class);
			result = bondIssuerMapper.countBondIssuerByCode(bondIssuerCode);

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
	 * Returns the version date the mapper reads for one issuer id, or null when none is found.
	 */
	public Date getBondIssuerVersionDate(UUID bondIssuerId) throws DataAccessException {
		Date versionDate = null;
		try {
			BondIssuerMapper bondIssuerMapper = getSession().getMapper(BondIssuerMapper.class);
			versionDate = bondIssuerMapper.getBondIssuerVersionDate(new Object[] {bondIssuerId});

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return versionDate;
	}
	
	/**
	 * Passes the mapper's count for this issuer id straight through; the DAO adds no logic of its
	 * own.
	 */
	public long countBondIssuerAvailableIntegrity(UUID bondIssuerId) throws DataAccessException {
		long result = 0;
		try {
			BondIssuerMapper bondIssuerMapper = getSession().getMapper(BondIssuerMapper.class);
			result = bondIssuerMapper.countBondIssuerAvailableIntegrity(new Object[] { bondIssuerId });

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
     * Lists every issuer by passing "%" as the name pattern instead of wrapped search text, and
     * calls the selectBondIssuers overload without RowBounds, so no paging applies.
     */
    public List<BondIssuerSearchResult> getAllBondIssuer() throws DataAccessException {

        List<BondIssuerSearchResult> bondIssuers = null;
        try {
            BondIssuerMapper bondIssuerMapper = getSession().getMapper(BondIssuerMapper.class);
            bondIssuers = bondIssuerMapper.selectBondIssuers(new Object[] { ("%") });

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return bondIssuers;
    }
}
