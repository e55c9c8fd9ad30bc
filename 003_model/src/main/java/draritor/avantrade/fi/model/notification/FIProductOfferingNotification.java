/*
 * Creates offering notifications for FI products, both as workspace entries and as mail messages.
 * On every call the build methods resolve the engine bean, request products whose offering falls
 * in a window around the current time, and turn each product into a message through getMessage.
 * The "NOT_FIPRODUCTOFFERING" template is filled with the product code, the name, and the offering
 * start and end dates.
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

public class FIProductOfferingNotification implements IWorkspaceNotification, IMailNotification {
	private static final Logger logger = LogManager.getLogger(FIProductOfferingNotification.class);
	/**
	 * The date pattern comes from FormatterUtil when the object is constructed.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());

	@Override
	public List<NotificationMessage> buildMessage(NotificationMessage nm) {
		FINotificationEngine engine = (FINotificationEngine) ContextHelper.getApplicationContext().getBean("FINotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;

		try {
			// The workspace window combines alertBefore and alertAfter. A null result leaves the
			// list empty.
			List<Product> products = engine.selectProductOfferingForNotification(new Date(), nm.getAlertBefore(), nm.getAlertAfter());
			if (products != null) {
				for (Product product : products) {					
					message = getMessage(product);
					// alertFor marks the offering start, not its end.
					message.setAlertFor(product.getOfferingStartDate());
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
			// Mail selection depends on alertBefore alone, and alertFor stays unset.
			List<Product> products = engine.selectProductOfferingForEmailNotification(new Date(), nm.getAlertBefore());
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
		// Four template arguments: code, name, offering start date and offering end date, both
		// dates in the configured pattern.
		message.setMessage(NotificationMessageHelper.getMessage("NOT_FIPRODUCTOFFERING", new Object[] { product.getProductCode(), product.getProductName(),format.format(product.getOfferingStartDate()), format.format(product.getOfferingEndDate()) }));
		return message;
	}
}
