/*
 * Sends notification mail. Reads notification setups from the mail engine, instantiates each
 * setup's named class by reflection and asks it to build messages. Each built message then goes to
 * every user in the setup's recipient group.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.notification.domain.IMailNotification;
import draritor.avantrade.notification.domain.MailMessage;
import draritor.avantrade.notification.domain.NotificationMessage;
import draritor.avantrade.notification.engine.MailEngine;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MailSenderEngine {
	private static final Logger log = LogManager.getLogger(MailSenderEngine.class);
	
	public void mailSenderProcess() {
		MailEngine mailEngine = (MailEngine) ContextHelper
				.getApplicationContext().getBean("mailEngine");
		
		UserEngine userEngine = (UserEngine) ContextHelper
				.getApplicationContext().getBean("userEngine");
		
		List<NotificationMessage> messages = mailEngine.getNotificationSetup();
		log.info("messages : {}", messages);
		for (NotificationMessage message : messages) {
			try {
				// Each notification setup names the class that builds its mail content.
				String className = message.getClassName();
				Class<?> taskClass = Class.forName(className);
				// newInstance needs an accessible no-argument constructor; a failure here is
				// caught below and only skips this setup.
				Object instance = taskClass.newInstance();
				if (instance instanceof IMailNotification) {
					IMailNotification not = (IMailNotification) instance;
					List<NotificationMessage> result = not.buildMailMessage(message);
					if(result != null) {
						for (NotificationMessage resultMessage : result) {							
							// The same group is looked up again for each built message, always
							// from the setup, not from the built message.
							List<User> users = userEngine
									.searchUserByGroup(message.getRecipientId());
							log.info("recipient : {}", message.getRecipientId());
							List<MailMessage> mailMessages = new ArrayList<MailMessage>();
							for (User user : users) {
								MailMessage mailMessage = new MailMessage();
								mailMessage.setSubject(message
										.getNotificationDescription());
								mailMessage.setMessage(resultMessage.getMessage());
								mailMessage.setTo(user.getEmail());
								mailMessages.add(mailMessage);
							}
							// One send per built message. The list is empty when the group has no
							// users.
							mailEngine.sendEmail(mailMessages);
						}
					}					
				} else {
					log.error("can't process mail notification, registered class must implement IMailNotification : {}", className);
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}
}
