/*
 * Builds IPO-settlement notifications for the workspace and for mail, one message per product that
 * FINotificationEngine returns. Each text comes from the NOT_FIIPOSETTLEMENT template, filled with
 * the product code, the name and the formatted distribution date. Workspace messages also get the
 * distribution date as their alert date, and neither kind carries a link. Errors are logged, and
 * the list built up to that point is returned.
 */
package draritor.avantrade.fi.model.notification;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FINotificationEngine;
import draritor.avantrade.foundation.model.resources.NotificationMessageHelper;
import draritor.avantrade.notification.domain.IMailNotification;
import draritor.avantrade.notification.domain.IWorkspaceNotification;
import draritor.avantrade.notification.domain.NotificationMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FIIPOSettlementNotification implements IWorkspaceNotification, IMailNotification {
	private static final Logger logger = LogManager.getLogger(FIIPOSettlementNotification.class);
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());
	@Override
	public List<NotificationMessage> buildMessage(NotificationMessage nm) {
		FINotificationEngine engine = (FINotificationEngine) ContextHelper
				.getApplicationContext().getBean("FINotificationEngine");
				
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;
		try {

			// The workspace query uses the current time with alertBefore and alertAfter; the mail
			// query uses the current time with alertBefore only.
			List<Product> products = engine.selectProductIPOSettlementForNotification(
					new Date(), nm.getAlertBefore(), nm.getAlertAfter());
			
			if (products != null) {
				for (Product product : products) {
					// Every returned product yields a message with no filtering here, so a product
					// with a null distribution date throws inside format, and the catch then
					// returns only the earlier messages.
					message =getMessage(product);	
					message.setAlertFor(product.getDistributionDate());
					messages.add(message);
				}
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		
		return messages;
	}

	@Override
	public List<NotificationMessage> buildMailMessage(NotificationMessage nm) {
		FINotificationEngine engine = (FINotificationEngine) ContextHelper
				.getApplicationContext().getBean("FINotificationEngine");
				
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;
		try {

			List<Product> products = engine.selectProductIPOSettlementForEmailNotification(
					new Date(), nm.getAlertBefore());
			
			if (products != null) {
				for (Product product : products) {
					message = getMessage(product);
					messages.add(message);
					
				}
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		
		return messages;
	}
	
	/**
	 * Both build methods share this so workspace and mail texts match; each caller adds any extra
	 * fields it needs.
	 */
	private NotificationMessage getMessage(Product product){
		NotificationMessage message = new NotificationMessage();
		message.setMessage(NotificationMessageHelper.getMessage(
				"NOT_FIIPOSETTLEMENT", new Object[] {
						product.getProductCode(),
						product.getProductName(),
						format.format(product.getDistributionDate()) }));
		return message;
		
	}

}
