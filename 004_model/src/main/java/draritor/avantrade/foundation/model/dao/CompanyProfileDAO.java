/*
 * Reads and updates the company profile, which selectCompany fetches without any key, and counts
 * the rows that reference the company's bank id. updateCompanyProfile writes the company row, then
 * its address, then each contact, using mappers obtained from getSession and calling closeSession
 * in finally. Every method logs failures and rethrows them as DataAccessException carrying
 * ERROR_DATABASE_ACCESS.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.CompanyProfile;
import draritor.avantrade.foundation.model.domain.Contact;

import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CompanyProfileDAO extends CommonDAO {

    private static final Logger log = LogManager.getLogger(CompanyProfileDAO.class);

    /**
     * Sums the affected rows across all writes; for example, company 1 + address 1 + one new
     * contact (2) + one existing contact (1) = 5. A null contact list throws inside the loop, and
     * that surfaces as DataAccessException.
     */
    public int updateCompanyProfile(CompanyProfile companyProfile) throws DataAccessException{
        int result = 0;
        try {
            CompanyProfileMapper companyProfileMapper = getSession().getMapper(CompanyProfileMapper.class);
            AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
            ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);

            result =  companyProfileMapper.updateCompany(companyProfile);

            result += addressMapper.updateAddress(companyProfile.getCompanyAddress());

            for(Contact contact : companyProfile.getCompanyContacts()){
                // A null id marks a contact as new. It gets a random UUID and is inserted together
                // with a link row, while contacts that already have an id are updated in place.
                if(contact.getContactId() == null){
                    // The id is set on the caller's Contact before the inserts, so the contact row
                    // and the link row share one UUID. The caller's object keeps that id even if a
                    // later write fails.
                    contact.setContactId(UUID.randomUUID());
                    result += contactMapper.insertContact(contact);
                    // The link row gets the contact and the company id, in that order.
                    result += companyProfileMapper.insertCompanyContact(new Object[]{contact, companyProfile.getCompanyId()});
                } else {
                    result += contactMapper.updateContact(contact);
                }
            }

        } catch (Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

    public CompanyProfile getCompanyProfile() throws DataAccessException{
        CompanyProfile companyProfile = null;
        try {
            CompanyProfileMapper companyProfileMapper = getSession().getMapper(CompanyProfileMapper.class);
            companyProfile = companyProfileMapper.selectCompany();
        } catch (Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return companyProfile;
    }

    /**
     * Returns the company's version date as the mapper's getCompanyVersionDate reports it.
     */
    public Date getCompanyProfileVersionDate() throws DataAccessException{
        Date versionDate = null;
        try {
            CompanyProfileMapper companyProfileMapper = getSession().getMapper(CompanyProfileMapper.class);
            versionDate = companyProfileMapper.getCompanyVersionDate();
        } catch (Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return versionDate;
    }

    /**
     * Only the bank id from the profile is passed to the count statement.
     */
    public long countCompanyProfileRefIntegrity(CompanyProfile companyProfile) throws DataAccessException {
        long result = 0;
        try {
            CompanyProfileMapper companyProfileMapper = getSession().getMapper(CompanyProfileMapper.class);
            result = companyProfileMapper.countCompanyRefIntegrity(new Object[]{companyProfile.getBankId()});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
}
