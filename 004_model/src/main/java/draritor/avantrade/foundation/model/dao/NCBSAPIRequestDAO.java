package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.NCBSAPIRequest;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each method opens a session and makes one mapper call. Any failure is logged and rethrown as
 * DataAccessException with ERROR_DATABASE_ACCESS, and the session is closed in finally on every
 * path.
 */
public class NCBSAPIRequestDAO extends CommonDAO {

	private static final Logger logger = LogManager.getLogger(NCBSAPIRequestDAO.class);

	/**
	 * Insert {@link NCBSAPIRequest}. The response message is cut to at most 250 characters.
	 * @param ncbsAPIRequest
	 * @throws DataAccessException thrown if any exceptions.
	 */
	public void insertNCBSAPIRequest(NCBSAPIRequest ncbsAPIRequest) throws DataAccessException {
		try {
			NCBSAPIRequestMapper ncbsAPIRequestMapper = getSession().getMapper(NCBSAPIRequestMapper.class);
			String responseMessage = ncbsAPIRequest.getResponseMessage();
			// A null message is stored unchanged. Otherwise the caller's object is changed in
			// place: a 300-character message becomes its first 250 characters, and a 40-character
			// one stays whole.
			if(responseMessage != null){
				final int maxLength = 250;
				int greatestLength  = (responseMessage.length() > maxLength) ? maxLength : responseMessage.length();
				ncbsAPIRequest.setResponseMessage(responseMessage.substring(0, greatestLength));
			}

			ncbsAPIRequestMapper.insertNCBSAPIRequest(ncbsAPIRequest);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}


	/**
	 * Get {@link NCBSAPIRequest} history.
	 * @param serviceName {@link String}.
	 * @param description {@link String}.
	 * @param accountNo {@link String}.
	 * @param journalType short.
	 * @return {@link List} of {@link NCBSAPIRequest}.
	 * @throws DataAccessException thrown if any exceptions.
	 */
	public List<NCBSAPIRequest> getNcbsRequestHistory(String serviceName, String description, 	String accountNo, short journalType) throws DataAccessException {
		List<NCBSAPIRequest> listHistory = null; 
		try {
			NCBSAPIRequestMapper ncbsAPIRequestMapper = getSession().getMapper(NCBSAPIRequestMapper.class);
			// The four criteria go in as one array in this order, and journalType is boxed to
			// Short.
			listHistory = ncbsAPIRequestMapper.getNCBSRequestHistory(new Object [] {serviceName,description,accountNo, journalType});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return listHistory;
	}	 
}
