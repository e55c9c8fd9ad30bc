/*
 * Records user-session logins and logouts and reads a user's last login time, opening one SQL
 * session per call and closing it in finally. Row counts become ReturnCode values, and database
 * errors are wrapped as DraritorException with ERROR_MANAGER.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.UserSessionDAO;
import draritor.avantrade.foundation.model.domain.UserSession;

import java.util.Date;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserSessionEngine extends DAOHelper {

	private static final Logger log = LogManager.getLogger(UserSessionEngine.class);

	/**
	 * Zero inserted rows give DATA_FAILED_INSERT rather than an exception. Only database errors
	 * become a DraritorException.
	 */
	public ReturnCode login(UserSession userSession) throws DraritorException {
		ReturnCode returnCode = ReturnCode.DATA_FAILED_INSERT;
		try {
			SqlSession sqlSession = getSession();
			UserSessionDAO userSessionDAO = sqlSession.getMapper(UserSessionDAO.class);
			
			int result = userSessionDAO.insertUserSession(userSession);
			if (result > 0)
				returnCode = ReturnCode.DATA_SUCCESSFULLY_INSERT;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		} finally {
			closeSession();
		}
		return returnCode;
	}

	/**
	 * An update that touches no row gives DATA_FAILED_UPDATE and not an exception, so the caller
	 * must check the returned code.
	 */
	public ReturnCode logout(UserSession userSession) throws DraritorException {
		ReturnCode returnCode = ReturnCode.DATA_FAILED_UPDATE;
		try {
			SqlSession sqlSession = getSession();
			UserSessionDAO userSessionDAO = sqlSession.getMapper(UserSessionDAO.class);
			
			int result = userSessionDAO.updateUserSession(userSession);
			if (result > 0)
				returnCode = ReturnCode.DATA_SUCCESSFULLY_UPDATE;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		} finally {
			closeSession();
		}
		return returnCode;
	}

	/**
	 * Passes the id in a one-element Object array and returns the mapper's date unchanged.
	 */
	public Date getLastLogin(UUID userId) throws DraritorException {
		Date result = null;
		try {
			SqlSession sqlSession = getSession();
			UserSessionDAO userSessionDAO = sqlSession.getMapper(UserSessionDAO.class);
			
			result = userSessionDAO.selectUserLastLogin(new Object[] { userId });
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		} finally {
			closeSession();
		}
		return result;
	}

}
