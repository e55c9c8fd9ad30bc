/*
 * Serves workspace notifications: two sendNotification overloads put an expiry date and reference
 * id into the caller's template map under fixed keys and pass it, with type and recipients, to the
 * notificationGateway bean. The remaining methods wrap WorkspaceNotificationDAO to list messages,
 * mappings and notifications, count notifications, deactivate a message and save notification
 * setup groups. Most read methods log DAO errors and return null or 0, while getWorkspaceMessage
 * and deactiveNotificationMessage let them propagate.
 */
package draritor.avantrade.notification.engine;

import draritor.DraritorException;
import draritor.avantrade.notification.constant.BooleanStatus;
import draritor.avantrade.notification.dao.WorkspaceNotificationDAO;
import draritor.avantrade.notification.domain.NotificationMapping;
import draritor.avantrade.notification.domain.NotificationMessage;
import draritor.avantrade.notification.domain.NotificationSetup;
import draritor.avantrade.notification.domain.NotificationSetupGroup;
import draritor.avantrade.notification.integration.NotificationGateway;
import draritor.avantrade.notification.integration.NotificationWrapperMessage;
import draritor.avantrade.notification.message.WorkspaceMessage;
import draritor.avantrade.notification.util.NotificationContextHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NotificationEngine {

	/**
	 * Set only by the constructor; every read and write below goes through it.
	 */
	private WorkspaceNotificationDAO dao = null;
	public static final String MEDIA = "workspace";
	
	private static final Logger log = LogManager.getLogger(NotificationEngine.class);

	/**
	 * Keys the sendNotification overloads add to the caller's own template map, overwriting any
	 * values already under them.
	 */
	public static final String WORKSPACE_NOTIFICATION_EXPIRED_DATE = "notification:expired_date";
	public static final String WORKSPACE_NOTIFICATION_REFERENCE_ID = "notification:reference_id";

	public NotificationEngine(WorkspaceNotificationDAO dao) {
		this.dao = dao;
	}

	/**
	 * Send workspace notification with the given expired date
	 * @param notificationType
	 * @param recipients
	 * @param messageTemplateParameter
	 * @param expiredDate
	 * @param refId
	 * @throws DraritorException 
	 */
	public void sendNotification(String notificationType,Set<Object> recipients,Map<String,Object> messageTemplateParameter, Date expiredDate, String refId) throws DraritorException {
		 //expired day
		messageTemplateParameter.put(WORKSPACE_NOTIFICATION_EXPIRED_DATE, expiredDate);
		messageTemplateParameter.put(WORKSPACE_NOTIFICATION_REFERENCE_ID, refId);
		// The gateway is looked up by the bean name notificationGateway on every call, so
		// NotificationContextHelper must already hold an application context.
		NotificationGateway gateWay = (NotificationGateway) NotificationContextHelper.getApplicationContext()
				.getBean("notificationGateway");
		gateWay.sendNotification(new NotificationWrapperMessage(notificationType, recipients,
				messageTemplateParameter));
	}

	/**
	 * Send workspace notification expiring after the given number of days
	 * @param notificationType
	 * @param recipients
	 * @param messageTemplateParameter
	 * @param expiredDuration Duration of expired date 
	 * @param refId
	 * @throws DraritorException 
	 */
	public void sendNotification(String notificationType,Set<Object> recipients,Map<String,Object> messageTemplateParameter, int expiredDuration, String refId) throws DraritorException {
		// Seconds, minutes and the Calendar.HOUR field of the current time are zeroed, then
		// expiredDuration days are added; e.g. 7 gives a date seven days ahead with those fields
		// cleared, and a negative value gives a past date.
		Calendar expiredDate = Calendar.getInstance();
		expiredDate.set(Calendar.SECOND, 0);
		expiredDate.set(Calendar.MINUTE, 0);
		expiredDate.set(Calendar.HOUR,	0);
		expiredDate.add(Calendar.DAY_OF_MONTH, expiredDuration);
		Date dtExpiredDate = new Date();
		dtExpiredDate.setTime(expiredDate.getTimeInMillis());
		messageTemplateParameter.put(WORKSPACE_NOTIFICATION_EXPIRED_DATE, dtExpiredDate);
		messageTemplateParameter.put(WORKSPACE_NOTIFICATION_REFERENCE_ID, refId);
		
		NotificationGateway gateWay = (NotificationGateway) NotificationContextHelper.getApplicationContext()
				.getBean("notificationGateway");
		gateWay.sendNotification(new NotificationWrapperMessage(notificationType, recipients,
				messageTemplateParameter));
	}

	/**
	 * Passes offset and limit straight to the DAO and lets its exceptions propagate, unlike the
	 * list methods below.
	 */
	public List<WorkspaceMessage> getWorkspaceMessage(Set<UUID> recipients, int offset, int limit) throws Exception {
		return dao.getWorkspaceMessage(recipients, offset, limit);
	}

	/**
	 * Exceptions from the DAO propagate to the caller.
	 */
	public void deactiveNotificationMessage(UUID messageId) throws Exception{
			dao.deactiveNotificationMessage(messageId);
	}
	
	public List<NotificationMapping> listNotificationMapping(){
		// Null, not an empty list, when the DAO throws.
		List<NotificationMapping> mappings = null;
		try {
			mappings = dao.selectNotificationMapping();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return mappings;
	}
	
	/**
	 * Returns the running total of DAO results. It is 0 when setups is null, and an exception
	 * returns 0, which the caller shows as a failure.
	 */
	public int  submitNotificationSetup(NotificationSetupGroup setupGroup) {
		int result = 0 ;
		try {
			List<NotificationSetup> setups =setupGroup.getNotificationSetups();
			if(setups!=null) {
				// One id per call: the first setup takes it as its announcement id and, for
				// announcements, each setup takes it as its message id, tying them together.
				UUID announcementId = UUID.randomUUID();
				result +=dao.updateNotificationMappingBySetup(setups.get(0));
				
				if(setupGroup.getIsAnnouncement()== BooleanStatus.Yes.getCode() && setups.size()>0) {
					setups.get(0).setAnnouncementId(announcementId);
					result+= dao.insertAnnouncementNotificationMapping(setups.get(0));
				}
				// Each setup passes through deleteNotificationSetup before
				// insertNotificationSetup, and both results add to the total; e.g. two
				// non-announcement setups where every DAO call returns 1 give 1 + 2 × 2 = 5.
				for (NotificationSetup setup : setups) {
					 result+= dao.deleteNotificationSetup(setup);
					 if(setupGroup.getIsAnnouncement()== BooleanStatus.Yes.getCode()) {
						 setup.setMessageId(announcementId);
					 }
					 result+=dao.insertNotificationSetup(setup);
				}					
		
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// Resetting to 0 drops any partial total already counted, so a failure part-way
			// through reads the same as a failure at the start.
			result = 0;
		}
		
		return result;
	}
	
	public List<NotificationMessage> getNotificationByRecipientId(UUID recipientId){
		List<NotificationMessage> notifications = null;
		try {
			notifications = dao.getNotificationByRecipientId(recipientId);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return notifications;
	}
	
	public int countNotification(UUID mappingId, UUID recipientId) {
		// 0 both when nothing is counted and when the DAO throws.
		int result = 0;
		try {
			result = dao.countNotification(mappingId, recipientId);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return result;
	}
	
	/**
	 * Null on DAO failure; offset and limit go to the DAO unchanged.
	 */
	public List<NotificationMessage> getNotification(UUID mappingId, UUID recipientId, int offset, int limit){
		List<NotificationMessage> notifications = null;
		try {
			notifications = dao.selectNotification(mappingId, recipientId, offset, limit);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return notifications;
	}
	
}
