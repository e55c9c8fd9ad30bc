/*
 * Turns product allotments selected by the FI notification engine into notification messages, one
 * per returned product, for both the workspace feed and mail. Each build method looks up the
 * engine bean from the application context on every call, queries it relative to the current time,
 * and passes each product to getMessage. getMessage fills the "NOT_FIPRODUCTALLOTMENT" template
 * with the product code, the name and the formatted allotment date.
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

public class FIProductAllotmentNotification implements IWorkspaceNotification, IMailNotification {
	private static final Logger logger = LogManager.getLogger(FIProductAllotmentNotification.class);
	/**
	 * The pattern is read from FormatterUtil once, when this instance is constructed, and is
	 * reused by every later getMessage call.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());

	@Override
	public List<NotificationMessage> buildMessage(NotificationMessage nm) {
		FINotificationEngine engine = (FINotificationEngine) ContextHelper.getApplicationContext().getBean("FINotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;

		try {
			// The workspace window takes both alertBefore and alertAfter from nm. A null list
			// falls through to an empty result.
			List<Product> products = engine.selectProductAllotmentForNotification(new Date(), nm.getAlertBefore(), nm.getAlertAfter());
			if (products != null) {
				for (Product product : products) {
					message = getMessage(product);
					// Only workspace messages carry alertFor, and it is set to the allotment date
					// itself.
					message.setAlertFor(product.getAllotmentDate());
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
			// Mail selection passes only alertBefore, and these messages get no alertFor.
			List<Product> products = engine.selectProductAllotmentForEmailNotification(new Date(), nm.getAlertBefore());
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
		// Template arguments in order: product code, product name, then the allotment date in the
		// configured pattern.
		message.setMessage(NotificationMessageHelper.getMessage("NOT_FIPRODUCTALLOTMENT", new Object[] { product.getProductCode(), product.getProductName(), format.format(product.getAllotmentDate()) }));
		return message;
	}
}
