/*
 * Writes mail notification history and reads the email notification setup and success counts
 * through NotificationMapper, opening a session per call and closing it in finally. The history
 * insert logs and swallows failures, while both reads wrap them in DraritorException with code 0.
 */
package draritor.avantrade.notification.dao;

import draritor.DraritorException;
import draritor.avantrade.notification.domain.NotificationHistory;
import draritor.avantrade.notification.domain.NotificationMessage;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MailNotificationDAO extends CommonDAO {

	private static final Logger log = LogManager.getLogger(MailNotificationDAO.class);
	
	public int insertNotificationHistory(NotificationHistory notificationHistory){
		
		// Stays 0 when the insert throws, so a failed insert and one that affects no rows return
		// the same value.
		int result = 0;
		
		// Opened before the try, so a NullPointerException from a missing configuration escapes
		// uncaught instead of being logged.
		SqlSession sqlSession = this.getSqlSession();
		NotificationMapper mapper = sqlSession.getMapper(NotificationMapper.class);
			
		try{
			result += mapper.insertNotificationHistory(notificationHistory);
			// Reached only if the insert succeeds; otherwise the session closes without a commit.
			sqlSession.commit();
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
		}finally{
			
			if (sqlSession != null){
				sqlSession.close();
			}
		}
		
		return result;
	}

	/**
	 * Failures are logged and rethrown as DraritorException with code 0.
	 */
	public List<NotificationMessage> getNotificationSetup()
			throws DraritorException {

		List<NotificationMessage> notifications = null;
		SqlSession sqlSession = this.getSqlSession();
		NotificationMapper mapper = sqlSession.getMapper(NotificationMapper.class);
		
		try {

			notifications = mapper.selectNotificationSetupForEmail();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(0, ex);
			
		} finally {
			if (sqlSession != null) {
				sqlSession.close();
			}
		}

		return notifications;
	}
	
	/**
	 * Counts history rows for the given trxNo. The value travels as a one-element positional
	 * array, and failures become DraritorException with code 0.
	 */
	public int getSuccessNotificationHistory(String trxNo) throws DraritorException 
	{
		SqlSession sqlSession = this.getSqlSession();
		NotificationMapper notificationMapper = sqlSession.getMapper(NotificationMapper.class);
		
		int result;
		
		try {
			
			result = notificationMapper.countSuccessNotificationHistory(new Object[] {trxNo});
			
		} 
		catch (Exception ex) 
		{
			log.error(ex.getMessage(), ex);
			throw new DraritorException(0, ex);
		} 
		finally 
		{
			sqlSession.close();
		}
		return result;
	}

	
}
