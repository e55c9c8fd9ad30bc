/*
 * MyBatis mapper for the company row, its version date, its contact links and its reference count.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.CompanyProfile;

import java.util.Date;

public interface CompanyProfileMapper {
    CompanyProfile selectCompany();

    int updateCompany(CompanyProfile companyProfile);

    int insertCompanyAddress(Object[] param);

    long countCompanyRefIntegrity(Object[] param);

    Date getCompanyVersionDate();

    int insertCompanyContact(Object[] param);
}
