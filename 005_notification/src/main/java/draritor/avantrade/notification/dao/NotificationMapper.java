/*
 * Declares the MyBatis statements the DAOs call for workspace messages, notification setup and
 * mapping, per-recipient notification queries and mail history. Methods taking Object[] get
 * positional values built by the DAOs, and RowBounds arguments page the rows by offset and limit.
 */
package draritor.avantrade.notification.dao;

import draritor.avantrade.notification.domain.NotificationHistory;
import draritor.avantrade.notification.domain.NotificationMapping;
import draritor.avantrade.notification.domain.NotificationMessage;
import draritor.avantrade.notification.domain.NotificationSetup;
import draritor.avantrade.notification.message.WorkspaceMessage;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;

public interface NotificationMapper {

	/**
	 * Called once per recipient with a map whose recipientId key is overwritten each time.
	 */
	List<WorkspaceMessage> getWorkspaceNotificationByRecipients(Map<String, Object> param,
			RowBounds rowBounds);
	
	public int insertWorkspaceNotification(WorkspaceMessage msgObj);
	
	public int deactiveWorkspaceNotification(Map<String, Object> param);
	
	int updateNotificationMappingBySetup(NotificationSetup notificationSetup);
	
	int insertAnnouncementNotificationMapping(NotificationSetup notificationSetup);
	
	List<NotificationMapping> selectNotificationMapping();
	
	int insertNotificationSetup(NotificationSetup notificationSetup);
	
	int deleteNotificationSetup(NotificationSetup notificationSetup);
	
	List<NotificationMessage> selectNotificationSetupByRecipientId(Object[] value);
	List<NotificationMessage> selectNotificationSetupForEmail();
	int countNotification(Object[] value);
	/**
	 * Values arrive as {mappingId, recipientId}, the same order countNotification receives.
	 */
	List<NotificationMessage> selectNotification(Object[] values, RowBounds rowBounds);
	
	int insertNotificationHistory(NotificationHistory notificationHistory);
	
	int countSuccessNotificationHistory(Object[] value);
}
