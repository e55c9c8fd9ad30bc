/*
 * checkUserIp compares stored rows with an incoming user and address, addUserIp stores a row
 * stamped with the current time, and updateUserIp refreshes that time while the same session id
 * owns the row. deleteUserIp and clearUserIp remove rows. When checkUserIp finds a stale row it
 * deletes it, so one call can both check and clean up.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.UserIpConstant;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.UserIpDAO;
import draritor.avantrade.foundation.model.domain.UserIp;

import java.util.Date;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tracks the remote address and session of each logged-in user, to reject a second login for the
 * same user or from the same address within an interval. Each method opens its own SQL session and
 * closes it in finally. Failures are wrapped in DraritorException with ERROR_MANAGER.
 */
public class UserIpEngine extends DAOHelper {

	private static final Logger log = LogManager.getLogger(UserIpEngine.class);

	/**
	 * Starts as true, so checkUserIp answers AVAILABLE without touching the database until
	 * setDisableChecking(false) is called.
	 */
	private boolean disableChecking = true;

	/**
	 * Deletes every stored row, for all users.
	 */
	public void clearUserIp() throws DraritorException {
		try {
			SqlSession sqlSession = getSession();
			UserIpDAO userIpDAO = sqlSession.getMapper(UserIpDAO.class);
			userIpDAO.deleteAllUserIp();
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		} finally {
			closeSession();
		}
	}

	public int addUserIp(UUID userId, String remoteAddress, String sessionId) throws DraritorException {
		try {
			SqlSession sqlSession = getSession();
			UserIpDAO userIpDAO = sqlSession.getMapper(UserIpDAO.class);

			UserIp userIp = new UserIp();
			userIp.setUserId(userId);
			userIp.setRemoteAddress(remoteAddress);
			userIp.setSessionId(sessionId);
			// This timestamp is what checkUserIp measures the interval from.
			userIp.setLastRequestTime(new Date());
			return userIpDAO.addUserIp(userIp);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		} finally {
			closeSession();
		}
	}

	/**
	 * Looks up a row by user id, then a row by remote address. A match on the user is checked
	 * before a match on the address. A row whose last request is less than interval milliseconds
	 * old is a conflict; an older row is deleted and the result is AVAILABLE. Example: with
	 * interval 60000, a last request 45000 ms ago gives USERNAME_CONFLICT, while one 75000 ms ago
	 * removes the row and returns AVAILABLE.
	 */
	public int checkUserIp(UUID userId, String remoteAddress, long interval) throws DraritorException {
		if (disableChecking)
			return UserIpConstant.AVAILABLE.getCode();
		try {
			SqlSession sqlSession = getSession();
			UserIpDAO userIpDAO = sqlSession.getMapper(UserIpDAO.class);
			
			UserIp userIp = new UserIp();
			userIp.setUserId(userId);
			UserIp resultUserId = userIpDAO.selectUserIpByUserId(userIp);

			// The address is added to the same probe only after the user-id query, so the first
			// query runs with the user id alone.
			userIp.setRemoteAddress(remoteAddress);
			UserIp resultAddress = userIpDAO.selectUserIpByRemoteAddress(userIp);

			Date now = new Date();

			if (resultUserId == null && resultAddress == null) {
				return UserIpConstant.AVAILABLE.getCode();
			} else if (resultUserId != null && resultUserId.getUserId().equals(userId)) {
				if (now.getTime() - resultUserId.getLastRequestTime().getTime() < interval)
					return UserIpConstant.USERNAME_CONFLICT.getCode();
				else
					deleteUserIp(userId, null, null);
			} else if (resultAddress != null && resultAddress.getRemoteAddress().equals(remoteAddress)) {
				if (now.getTime() - resultAddress.getLastRequestTime().getTime() < interval)
					return UserIpConstant.IP_CONFLICT.getCode();
				else
					deleteUserIp(null, remoteAddress, null);
			}

			return UserIpConstant.AVAILABLE.getCode();
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		} finally {
			closeSession();
		}
	}

	/**
	 * Refreshes the last request time only when the stored row for the user carries the same
	 * session id. A row owned by another session, or no row at all, returns 0 and changes nothing.
	 */
	public int updateUserIp(UUID userId, String remoteAddress, String sessionId) throws DraritorException {
		try {
			SqlSession sqlSession = getSession();
			UserIpDAO userIpDAO = sqlSession.getMapper(UserIpDAO.class);
			
			UserIp userIp = new UserIp();
			userIp.setUserId(userId);
			userIp.setRemoteAddress(remoteAddress);
			UserIp result = userIpDAO.selectUserIpByUserId(userIp);
			if (result != null && result.getSessionId().equals(sessionId)) {
				userIp.setLastRequestTime(new Date());
				return userIpDAO.updateUserIp(userIp);
			}
			return 0;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		} finally {
			closeSession();
		}
	}

	/**
	 * checkUserIp calls this with only the user id or only the address, leaving the other fields
	 * null.
	 */
	public int deleteUserIp(UUID userId, String remoteAddress, String sessionId) throws DraritorException {
		try {
			SqlSession sqlSession = getSession();
			UserIpDAO userIpDAO = sqlSession.getMapper(UserIpDAO.class);
			
			UserIp userIp = new UserIp();
			userIp.setUserId(userId);
			userIp.setRemoteAddress(remoteAddress);
			userIp.setSessionId(sessionId);
			return userIpDAO.deleteUserIp(userIp);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		} finally {
			closeSession();
		}
	}

	public int countUserIp() throws DraritorException {
		// A null user id is passed through to the DAO.
		return countUserIp(null);
	}

	public int countUserIp(UUID userId) throws DraritorException {
		try {
			SqlSession sqlSession = getSession();
			UserIpDAO userIpDAO = sqlSession.getMapper(UserIpDAO.class);
			
			// The id is passed as a one-element Object array.
			return userIpDAO.countUserIp(new Object[] { userId });
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		} finally {
			closeSession();
		}
	}

	public boolean isDisableChecking() {
		return disableChecking;
	}

	public void setDisableChecking(boolean disableChecking) {
		this.disableChecking = disableChecking;
	}
	
}
