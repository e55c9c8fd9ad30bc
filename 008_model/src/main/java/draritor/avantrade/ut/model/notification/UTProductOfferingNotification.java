/*
 * Builds product offering reminders for the workspace and for mail. Each build method fetches the
 * UTNotificationEngine bean and selects offering products relative to today and the request's
 * alert offsets. It then makes one NotificationMessage per returned product via getMessage. Only
 * the workspace messages carry an alertFor date, which is the start of the offer period.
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

public class UTProductOfferingNotification implements IWorkspaceNotification, IMailNotification{
	private UTNotificationEngine engine;
	private static final Logger logger = LogManager.getLogger(UTProductOfferingNotification.class);
	/**
	 * Shared by getMessage to render both offer dates with the pattern from FormatterUtil.
	 */
	private SimpleDateFormat format = new SimpleDateFormat( FormatterUtil.getDateFormat() );
	
	
	/**
	 * Uses both the before and after offsets; alertFor is set to the start offer date.
	 */
	@Override
	public List<NotificationMessage> buildMessage(NotificationMessage nm) {
		engine = (UTNotificationEngine) ContextHelper.getApplicationContext().getBean("UTNotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;
		
		try {
			//select product list between engine
			List<Product> products = engine.selectProductOfferingForNotification( new Date(), nm.getAlertBefore(), nm.getAlertAfter() );
			if (products != null){
				for (Product product : products) {
					message = getMessage(product);
					message.setAlertFor(product.getStartOfferDate());
					//push it to notification list
					messages.add(message);
				}
			}
		}
		catch(Exception ex){
			// Any exception ends the loop, but messages built so far are kept; a null product list
			// gives an empty list.
			logger.error(ex.getMessage(),ex);
		}
		
		return messages;
	}
	
	/**
	 * Uses only the alert-before offset and sets no alertFor.
	 */
	@Override
	public List<NotificationMessage> buildMailMessage(NotificationMessage nm) {
		engine = (UTNotificationEngine) ContextHelper.getApplicationContext().getBean("UTNotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;
		
		try {
			//select product list between engine
			List<Product> products = engine.selectProductOfferingForEmailNotification( new Date(), nm.getAlertBefore() );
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
	 * Fills template NOT_UTPRODUCTOFFERING with four arguments: product code, product name, start
	 * offer date and end offer date, with both dates formatted.
	 */
	private NotificationMessage getMessage(Product product){
		NotificationMessage message = new NotificationMessage();
		message.setMessage( NotificationMessageHelper.getMessage("NOT_UTPRODUCTOFFERING", new Object[]{product.getProductCode(), product.getProductName(), 
				format.format(product.getStartOfferDate()), format.format(product.getEndOfferDate())}) );		
		return message;
	}


}
