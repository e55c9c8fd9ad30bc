/*
 * Maintains workspace notifications through NotificationMapper: paged reads per recipient,
 * deactivation, batch inserts, setup and mapping changes, and per-recipient counts and pages. Each
 * method opens its own session from getSqlSession, commits only after a successful write and
 * closes the session in finally. Error handling differs by method: some rethrow the original
 * exception after logging, some wrap it in DraritorException with code 0, and
 * deleteNotificationSetup, updateNotificationMappingBySetup and
 * insertAnnouncementNotificationMapping log it and return 0.
 */
package draritor.avantrade.notification.dao;

import draritor.DraritorException;
import draritor.avantrade.notification.domain.NotificationMapping;
import draritor.avantrade.notification.domain.NotificationMessage;
import draritor.avantrade.notification.domain.NotificationSetup;
import draritor.avantrade.notification.message.WorkspaceMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WorkspaceNotificationDAO extends CommonDAO {

	private static final Logger log = LogManager.getLogger(WorkspaceNotificationDAO.class);	

	/**
	 * Runs one paged query per recipient and concatenates the results in the set's iteration
	 * order. Offset and limit apply to each recipient separately, so with 3 recipients, offset 0
	 * and limit 10, up to 30 messages come back. An empty set returns an empty list without
	 * querying.
	 */
	public List<WorkspaceMessage> getWorkspaceMessage(Set<UUID> recipients,
			int offset, int limit) throws Exception {
		
		SqlSession session = this.getSqlSession();
		List<WorkspaceMessage> messages = new ArrayList<WorkspaceMessage>();
		Map<String, Object> map = new HashMap<String, Object>();
		NotificationMapper mapper = session
				.getMapper(NotificationMapper.class);
		try {
			for(UUID recipient:recipients){
				// The one map is reused; put replaces the previous recipient's id before each
				// query.
				map.put("recipientId", recipient);
				messages.addAll(mapper.getWorkspaceNotificationByRecipients(map, new RowBounds(offset, limit)));
				
			}

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// Only reads were made, so no rollback is needed before rethrowing.
			throw ex;
		} finally {
			session.close();
		}
		return messages;
	}
	
	/**
	 * Runs deactiveWorkspaceNotification with the id under key messageId, committing on success
	 * and rolling back, logging and rethrowing on failure.
	 */
	public void deactiveNotificationMessage(UUID messageId) throws Exception{
		SqlSession session = this.getSqlSession();
		NotificationMapper mapper = session
				.getMapper(NotificationMapper.class);
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("messageId", messageId);
			mapper.deactiveWorkspaceNotification(map);
			session.commit();

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			session.rollback();
			throw ex;
		} finally {
			session.close();
		}
	}

	/**
	 * Inserts one row per recipient by mutating the given message: each pass sets a new created
	 * date and the single recipient, then inserts, so afterwards the object holds the last
	 * recipient's values. All inserts share one commit, so a failure on any recipient rolls back
	 * the earlier ones. Returns true on success; failures are thrown, never reported as false.
	 */
	public boolean sendMessageInternal(WorkspaceMessage workspaceMessage)throws Throwable {
		
		SqlSession session = this.getSqlSession();
		NotificationMapper mapper = session.getMapper(NotificationMapper.class);
		
		try {

			for(Object s:workspaceMessage.getRecipients()) {
				workspaceMessage.setCreatedDate(new Date());
				// Each recipient's toString must parse as a UUID; otherwise UUID.fromString throws
				// IllegalArgumentException and the whole batch is rolled back.
				workspaceMessage.setSingleRecipients(UUID.fromString(s.toString()));
				mapper.insertWorkspaceNotification(workspaceMessage);
			}
			
			session.commit();

		}catch(Throwable t) {
			log.error(t.getMessage(), t);
			session.rollback();
			throw t;
		}finally{
			session.close();
		}
		
		return true;
	}	
	
	/**
	 * Returns the mapper's list as is; failures are logged and wrapped in DraritorException with
	 * code 0.
	 */
	public  List<NotificationMapping> selectNotificationMapping() throws DraritorException{
		
		List<NotificationMapping> mappings = null;
		SqlSession sqlSession = this.getSqlSession();
		NotificationMapper mapper = sqlSession.getMapper(NotificationMapper.class);
		
		try {

			mappings = mapper.selectNotificationMapping();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(0, ex);
			
		} finally {
			if (sqlSession != null) {
				sqlSession.close();
			}
		}

		return mappings;
	}

	/**
	 * Returns the mapper's row count; a failure is logged and rethrown as DraritorException.
	 */
	public int insertNotificationSetup(NotificationSetup notificationSetup) throws DraritorException{
		
		int result = 0;
		
		SqlSession sqlSession = this.getSqlSession();
		NotificationMapper mapper = sqlSession.getMapper(NotificationMapper.class);
			
		try{
			result += mapper.insertNotificationSetup(notificationSetup);
			sqlSession.commit();
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DraritorException(0, ex);
		}finally{
			
			if (sqlSession != null){
				sqlSession.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Logs and swallows failures and returns 0, unlike insertNotificationSetup, so callers cannot
	 * tell a failure from a delete that matched no rows.
	 */
	public int deleteNotificationSetup(NotificationSetup notificationSetup){
		
		int result = 0;
		
		SqlSession sqlSession = this.getSqlSession();
		NotificationMapper mapper = sqlSession.getMapper(NotificationMapper.class);
			
		try{
			result += mapper.deleteNotificationSetup(notificationSetup);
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
	 * Same pattern as deleteNotificationSetup: the row count on success, 0 after a logged failure.
	 */
	public int updateNotificationMappingBySetup(
			NotificationSetup notificationSetup) {
		
		int result = 0;
		
		SqlSession sqlSession = this.getSqlSession();
		NotificationMapper mapper = sqlSession.getMapper(NotificationMapper.class);
			
		try{
			result += mapper.updateNotificationMappingBySetup(notificationSetup);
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
	 * Returns the insert count, or 0 after a logged and swallowed failure.
	 */
	public int insertAnnouncementNotificationMapping(
			NotificationSetup notificationSetup) {
		
		int result = 0;
		
		SqlSession sqlSession = this.getSqlSession();
		NotificationMapper mapper = sqlSession.getMapper(NotificationMapper.class);
			
		try{
			result += mapper.insertAnnouncementNotificationMapping(notificationSetup);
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
	 * Passes recipientId as the single positional value; failures become DraritorException with
	 * code 0.
	 */
	public List<NotificationMessage> getNotificationByRecipientId(UUID recipientId) throws DraritorException
	{
		List<NotificationMessage> notifications = null;
		SqlSession sqlSession = this.getSqlSession();
		NotificationMapper mapper = sqlSession.getMapper(NotificationMapper.class);
		
		try {

			notifications = mapper.selectNotificationSetupByRecipientId(new Object[] {recipientId});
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
	
	public int countNotification(UUID mappingId, UUID recipientId) 
			throws DraritorException {
		
		int result = 0;
		SqlSession sqlSession = this.getSqlSession();
		NotificationMapper mapper = sqlSession.getMapper(NotificationMapper.class);
		
		try {

			// Positional order is mappingId first, then recipientId.
			result = mapper.countNotification(new Object[] { mappingId, recipientId});
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(0, ex);
			
		} finally {
			if (sqlSession != null) {
				sqlSession.close();
			}
		}

		return result;
	}
	
	public List<NotificationMessage> selectNotification(
			UUID mappingId, UUID recipientId, int offset, int limit) 
			throws DraritorException {
		
		List<NotificationMessage> notifications = null;
		SqlSession sqlSession = this.getSqlSession();
		NotificationMapper mapper = sqlSession.getMapper(NotificationMapper.class);
		
		try {

			// RowBounds skips offset rows and keeps at most limit, so offset 20 and limit 10
			// yields rows 21 to 30 at most.
			notifications = mapper.selectNotification(new Object[] { mappingId,
					recipientId}, new RowBounds(offset, limit));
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
}
