/*
 * Produces maturity notifications for FI products, for the workspace and for mail. Each build
 * method fetches the engine bean on every call, asks it for maturing products relative to the
 * current time, and maps each product through getMessage. getMessage fills the
 * "NOT_FIPRODUCTMATURITY" template with the product code, the name and the formatted maturity
 * date.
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

public class FIProductMaturityNotification implements IWorkspaceNotification, IMailNotification {
	private static final Logger logger = LogManager.getLogger(FIProductMaturityNotification.class);
	/**
	 * Uses the FormatterUtil pattern as read at construction time.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	@Override
	public List<NotificationMessage> buildMessage(NotificationMessage nm) {
		FINotificationEngine engine = (FINotificationEngine) ContextHelper.getApplicationContext().getBean("FINotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;

		try {
			// Both alertBefore and alertAfter bound the workspace selection. A null list yields no
			// messages.
			List<Product> products = engine.selectProductMatureForNotification(new Date(), nm.getAlertBefore(), nm.getAlertAfter());
			if (products != null) {
				for (Product product : products) {
					message = getMessage(product);
					// Workspace entries are tied to the maturity date through alertFor.
					message.setAlertFor(product.getMaturityDate());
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
		FINotificationEngine engine = (FINotificationEngine) ContextHelper.getApplicationContext().getBean("FINotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;

		try {
			// The mail variant passes only alertBefore and sets no alertFor.
			List<Product> products = engine.selectProductMatureForEmailNotification(new Date(), nm.getAlertBefore());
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

	private NotificationMessage getMessage(Product product) {
		NotificationMessage message = new NotificationMessage();
		// The maturity date is the third template argument, formatted with the instance's date
		// pattern.
		message.setMessage(NotificationMessageHelper.getMessage("NOT_FIPRODUCTMATURITY", new Object[] { product.getProductCode(), product.getProductName(), format.format(product.getMaturityDate()) }));
		return message;
	}
}
