/*
 * Turns one announcement notification record into zero or one outgoing message, one path for the
 * workspace view and one for mail. Both paths copy only the message text into a fresh
 * NotificationMessage through getMessage. Both return an empty list when the date test fails or
 * any exception is thrown; the exception is logged rather than passed on.
 */
package draritor.avantrade.foundation.model.notification;

import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.notification.domain.IMailNotification;
import draritor.avantrade.notification.domain.IWorkspaceNotification;
import draritor.avantrade.notification.domain.NotificationMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FoundationAnnouncementNotification implements
		IWorkspaceNotification, IMailNotification {
	
	private static final Logger logger = LogManager.getLogger(FoundationAnnouncementNotification.class);

	public List<NotificationMessage> buildMessage(NotificationMessage nm) {
		List<NotificationMessage> messages = new ArrayList<>();
		try {
			Date createdDate = nm.getLastUpdatedDate();
			Calendar expired = Calendar.getInstance();
			expired.setTime(createdDate);
			// The workspace window ends alertAfter days after the last update, at the same time of
			// day: a record updated on the 1st with alertAfter 3 shows until that time on the 4th.
			expired.add(Calendar.DATE, nm.getAlertAfter());

			Calendar now = Calendar.getInstance();
			
			if ((now.compareTo(expired) <= 0)) {
				NotificationMessage message = getMessage(nm);
				message.setAlertFor(createdDate);
				messages.add(message);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return messages;
	}

	@Override
	public List<NotificationMessage> buildMailMessage(NotificationMessage nm) {
		List<NotificationMessage> messages = new ArrayList<>();
		try {
			Date createdDate = DateUtil.getDateOnly(nm.getLastUpdatedDate());
			Calendar expired = Calendar.getInstance();
			expired.setTime(createdDate);

			Date now = DateUtil.getDateOnly(new Date(Calendar.getInstance()
					.getTimeInMillis()));

			// Mail goes out only when today matches the last-update day, since both sides pass
			// through DateUtil.getDateOnly before comparing; alertAfter plays no part here.
			if ((now.compareTo(new Date(expired.getTimeInMillis())) == 0)) {
				NotificationMessage message = getMessage(nm);
				messages.add(message);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return messages;
	}

	private NotificationMessage getMessage(NotificationMessage nm) {
		NotificationMessage message = new NotificationMessage();
		message.setMessage(nm.getMessage());
		return message;
	}

}
