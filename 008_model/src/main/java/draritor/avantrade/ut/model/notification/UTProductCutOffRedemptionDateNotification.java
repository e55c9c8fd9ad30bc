/*
 * Builds product cut-off redemption reminders for two channels: buildMessage for the workspace and
 * buildMailMessage for mail. Both methods look up the UTNotificationEngine bean and ask it for
 * products relative to today and the request's alert offsets. They keep only products with at
 * least one cut-off and turn each into a NotificationMessage through getMessage, which formats the
 * first cut-off's date. Only the workspace path also stamps alertFor.
 */
package draritor.avantrade.ut.model.notification;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.resources.NotificationMessageHelper;
import draritor.avantrade.notification.domain.IMailNotification;
import draritor.avantrade.notification.domain.IWorkspaceNotification;
import draritor.avantrade.notification.domain.NotificationMessage;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTNotificationEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UTProductCutOffRedemptionDateNotification implements IWorkspaceNotification, IMailNotification{
	/**
	 * Reassigned from the application context at the start of each build method before any use.
	 */
	private UTNotificationEngine engine;
	private static final Logger logger = LogManager.getLogger(UTProductCutOffRedemptionDateNotification.class);
	/**
	 * The date pattern comes from FormatterUtil, and this one instance is shared by every message
	 * this object builds.
	 */
	private SimpleDateFormat format = new SimpleDateFormat( FormatterUtil.getDateFormat() );
	
	
	/**
	 * Workspace path: passes both the alert-before and alert-after offsets, and sets alertFor to
	 * the first cut-off date.
	 */
	@Override
	public List<NotificationMessage> buildMessage(NotificationMessage nm) {
		engine = (UTNotificationEngine) ContextHelper.getApplicationContext().getBean("UTNotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;
		
		try {
			//select product list between engine
			List<Product> products = engine.selectProductCutOffRedemptionForNotification( new Date(), nm.getAlertBefore(), nm.getAlertAfter() );
			if (products != null){
				for (Product product : products) {
					//validate if cut off exists
					List<CutOff> cutoffs = product.getCutOffs();
					// Products with a null or empty cut-off list are skipped, since getMessage and
					// alertFor both read index 0.
					if (cutoffs != null && cutoffs.size() > 0){
						message = getMessage(product);
						message.setAlertFor( product.getCutOffs().get(0).getCutOffDate() );
						//push it to notification list
						messages.add(message);
					}
				}
			}
		}
		catch(Exception ex){
			// Any exception ends the loop, but messages already added are still returned; a null
			// product list gives an empty list.
			logger.error(ex.getMessage(),ex);
		}
		
		return messages;
	}
	
	/**
	 * Mail path: selects with the alert-before offset only and leaves alertFor unset.
	 */
	@Override
	public List<NotificationMessage> buildMailMessage(NotificationMessage nm) {
		engine = (UTNotificationEngine) ContextHelper.getApplicationContext().getBean("UTNotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;
		
		try {
			//select product list between engine
			List<Product> products = engine.selectProductCutOffRedemptionForEmailNotification( new Date(), nm.getAlertBefore() );
			if (products != null){
				for (Product product : products) {
					//validate if cut off exists
					List<CutOff> cutoffs = product.getCutOffs();
					if (cutoffs != null && cutoffs.size() > 0){
						message = getMessage(product);
						//push it to notification list
						messages.add(message);
					}
				}
			}
		}
		catch(Exception ex){
			logger.error(ex.getMessage(),ex);
		}
		
		return messages;		
	}
	
	/**
	 * Fills template NOT_UTPRODUCTCUTOFFREDEMPTION with product code, product name and the first
	 * cut-off date, in that order; callers must make sure a cut-off exists.
	 */
	private NotificationMessage getMessage(Product product){
		NotificationMessage message = new NotificationMessage();
		message.setMessage( NotificationMessageHelper.getMessage("NOT_UTPRODUCTCUTOFFREDEMPTION", new Object[]{product.getProductCode(), product.getProductName(), 
				format.format(product.getCutOffs().get(0).getCutOffDate())}) );		
		return message;
	}


}
