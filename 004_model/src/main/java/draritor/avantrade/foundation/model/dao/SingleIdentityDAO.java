/*
 * Stores uploaded single identity records and looks up a registration date by SID through a mapper
 * taken from the inherited session. The insert walks the upload rows in one session, updating
 * customer data and inserting one record per row, and reports only whether anything was written.
 * Failures are logged and rethrown as DataAccessException, and the session is closed in finally.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.SingleIdentity;
import draritor.avantrade.foundation.model.domain.SingleIdentityFile;
import draritor.avantrade.foundation.model.domain.SingleIdentityUpload;

import java.util.Date;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SingleIdentityDAO extends CommonDAO {

	private static final Logger logger = LogManager.getLogger(SingleIdentityDAO.class);
	public SingleIdentityDAO() {
	}

	public int insertSid(SingleIdentityFile order) throws DataAccessException {
		int result = 0;
		try {
			SingleIdentityMapper mapper = getSession().getMapper(SingleIdentityMapper.class);
			logger.info("Record size : " + order.getSidUploads().size());
			Iterator iterator = order.getSidUploads().iterator();

			while (iterator.hasNext()) {
				SingleIdentityUpload transaction = (SingleIdentityUpload) iterator.next();
				SingleIdentity sid = new SingleIdentity();
				sid.setSingleIdentityId(transaction.getSingleIdentityId());
				sid.setCif(transaction.getCIF());
				sid.setSid(transaction.getSID());
				sid.setStatus(transaction.getStatus());
				// A description of exactly "-" is stored as null. The row's description must not
				// be null, since equals is called on it; the resulting exception ends the whole
				// upload as a DataAccessException.
				sid.setDescription(transaction.getDescription().equals(String.valueOf('-')) ? null : transaction.getDescription());
				sid.setCreatedBy(order.getCreatedBy());
				sid.setCreatedDate(order.getCreatedDate());
				sid.setLastUpdatedBy(order.getLastUpdatedBy());
				sid.setLastUpdatedDate(order.getLastUpdatedDate());
				sid.setLastApprovedBy(order.getLastApprovedBy());
				sid.setLastApprovedDate(order.getLastApprovedDate());
				sid.setLastVersionDate(order.getLastVersionDate());
				sid.setOldSid(transaction.getOldSid());
				sid.setOldClientCode(transaction.getOldClientCode());
				sid.setinvAccountId(transaction.getinvAccId());
				// When the row has no old SID, it is read by CIF before updateCustomerSid runs
				// below, so the lookup sees the customer's state before this row's change.
				if (sid.getOldSid() == null || sid.getOldSid().isEmpty() ||sid.getOldSid().equals(""))
					sid.setOldSid(mapper.getOldSid(sid.getCif()));

				result = result + mapper.updateCustomerSid(new Object[] { transaction.getSID(), transaction.getCIF() });
				// Without an old client code, one is looked up and no client code update runs;
				// with one, the row's client code is written to the customer and to the mapping
				// for the row's investment account.
				if (sid.getOldClientCode() == null || sid.getOldClientCode().isEmpty() ||sid.getOldClientCode().equals(""))
					sid.setOldClientCode(mapper.getOldClientCode(sid.getCif()));	
				else{
					result = result + mapper.updateCustomerClientCode(new Object[] { transaction.getClientCode(),transaction.getCIF() });
					result = result + mapper.updateCustomerClientCodeMapping(new Object[] { transaction.getClientCode(), transaction.getinvAccId() });
				}
				result = result + mapper.insertSID(sid);
				// stop as soon as nothing has been written
				if (result == 0) {
					break;
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		// Collapses the summed count into a flag: 1 when anything was written, 0 otherwise,
		// including for an empty upload list.
		return result == 0 ? 0 : 1;
	}

	public Date searchSidRegistrationDate(String sid) throws DataAccessException {
		Date registrationDate = null;
		try {
			SingleIdentityMapper mapper = getSession().getMapper(SingleIdentityMapper.class);
			registrationDate = mapper.selectSidRegistrationDate(sid);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return registrationDate;
	}

}
