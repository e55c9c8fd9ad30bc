/*
 * Builds product settlement reminders for the workspace and for mail, keyed on each product's
 * issue date. Both build methods fetch the UTNotificationEngine bean and ask it for products
 * relative to today and the request's alert offsets. Each returned product becomes a
 * NotificationMessage via getMessage. Only the workspace path sets alertFor, and it sets it to the
 * issue date.
 */
package draritor.avantrade.ut.model.notification;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.resources.NotificationMessageHelper;
import draritor.avantrade.notification.domain.IMailNotification;
import draritor.avantrade.notification.domain.IWorkspaceNotification;
import draritor.avantrade.notification.domain.NotificationMessage;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTNotificationEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UTProductSettlementNotification implements IWorkspaceNotification, IMailNotification{
	/**
	 * Looked up again from the application context on every build call.
	 */
	private UTNotificationEngine engine;
	private static final Logger logger = LogManager.getLogger(UTProductSettlementNotification.class);
	private SimpleDateFormat format = new SimpleDateFormat( FormatterUtil.getDateFormat() );
	
	
	/**
	 * Workspace path: passes both alert offsets to the engine.
	 */
	@Override
	public List<NotificationMessage> buildMessage(NotificationMessage nm) {
		engine = (UTNotificationEngine) ContextHelper.getApplicationContext().getBean("UTNotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;
		
		try {
			//select product list between engine
			List<Product> products = engine.selectProductSettlementNotification( new Date(), nm.getAlertBefore(), nm.getAlertAfter() );
			if (products != null){
				for (Product product : products) {
					message = getMessage(product);
					// alertFor uses the issue date, the same date shown in the message text.
					message.setAlertFor(product.getIssueDate());
					//push it to notification list
					messages.add(message);
				}
			}
		}
		catch(Exception ex){
			// Any exception ends the loop, but messages already built are still returned; a null
			// product list gives an empty list.
			logger.error(ex.getMessage(),ex);
		}
		
		return messages;
	}
	
	/**
	 * Mail path: only the alert-before offset is used, and alertFor stays unset.
	 */
	@Override
	public List<NotificationMessage> buildMailMessage(NotificationMessage nm) {
		engine = (UTNotificationEngine) ContextHelper.getApplicationContext().getBean("UTNotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;
		
		try {
			//select product list between engine
			List<Product> products = engine.selectProductSettlementEmailNotification( new Date(), nm.getAlertBefore() );
			if (products != null){
				for (Product product : products) {
					message = getMessage(product);
					//push it to notification list
					messages.add(message);
				}
			}
		}
		catch(Exception ex){
			logger.error(ex.getMessage(),ex);
		}
		
		return messages;		
	}
	
	/**
	 * Fills template NOT_UTTRXSETTLEMENT with product code, product name and the formatted issue
	 * date.
	 */
	private NotificationMessage getMessage(Product product){
		NotificationMessage message = new NotificationMessage();
		message.setMessage( NotificationMessageHelper.getMessage("NOT_UTTRXSETTLEMENT", new Object[]{product.getProductCode(), product.getProductName(), 
				format.format(product.getIssueDate())}) );		
		return message;
	}


}
