/*
 * Builds product maturity reminders for the workspace and for mail. Both build methods fetch the
 * UTNotificationEngine bean and ask it for maturing products relative to today and the request's
 * alert offsets. Each one then turns every returned product into a NotificationMessage through
 * getMessage. No product is filtered out here, so each product yields exactly one message.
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

public class UTProductMaturityNotification implements IWorkspaceNotification, IMailNotification{
	/**
	 * Reassigned from the application context at the start of each build method.
	 */
	private UTNotificationEngine engine;
	private static final Logger logger = LogManager.getLogger(UTProductMaturityNotification.class);
	private SimpleDateFormat format = new SimpleDateFormat( FormatterUtil.getDateFormat() );
	
	
	/**
	 * Workspace path: passes both alert offsets and sets alertFor to the product's maturity date.
	 */
	@Override
	public List<NotificationMessage> buildMessage(NotificationMessage nm) {
		engine = (UTNotificationEngine) ContextHelper.getApplicationContext().getBean("UTNotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;
		
		try {
			//select product list between engine
			List<Product> products = engine.selectProductMatureForNotification( new Date(), nm.getAlertBefore(), nm.getAlertAfter() );
			if (products != null){
				for (Product product : products) {
					message = getMessage(product);
					message.setAlertFor(product.getMaturityDate());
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
	 * Mail path: passes only the alert-before offset and leaves alertFor unset.
	 */
	@Override
	public List<NotificationMessage> buildMailMessage(NotificationMessage nm) {
		engine = (UTNotificationEngine) ContextHelper.getApplicationContext().getBean("UTNotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;
		
		try {
			//select product list between engine
			List<Product> products = engine.selectProductMatureForEmailNotification( new Date(), nm.getAlertBefore() );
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
	 * Fills template NOT_UTPRODUCTMATURITY with product code, product name and the maturity date,
	 * formatted by the shared format field.
	 */
	private NotificationMessage getMessage(Product product){
		NotificationMessage message = new NotificationMessage();
		message.setMessage( NotificationMessageHelper.getMessage("NOT_UTPRODUCTMATURITY", new Object[]{product.getProductCode(), product.getProductName(), 
				format.format(product.getMaturityDate())}) );		
		return message;
	}


}
