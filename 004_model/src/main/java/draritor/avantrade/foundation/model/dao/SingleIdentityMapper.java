/*
 * Declares the single identity insert, the customer SID, client code and mapping updates, the old
 * value lookups by CIF, and the registration date lookup by SID.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.SingleIdentity;

import java.util.Date;

public interface SingleIdentityMapper {
	int insertSID(SingleIdentity oa);

	int updateCustomerSid(Object params[]);

	int updateCustomerClientCode(Object params[]);

	int updateCustomerClientCodeMapping(Object params[]);

	String getOldSid(String cif);

	String getOldClientCode(String cif);

	Date selectSidRegistrationDate(String sid);

}
