/*
 * Builds sales-certification reminder messages for the workspace and for mail by asking the
 * FoundationNotificationEngine bean, fetched from the application context on each call, for
 * matching Sales records. Each Sales with at least one certification yields one message whose text
 * comes from the NOT_SALESCERTIFICATION template, filled with the sales name, the code and the
 * first certification's expiry date. Failures are logged, and whatever messages were built before
 * the exception are still returned.
 */
package draritor.avantrade.foundation.model.notification;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.engine.FoundationNotificationEngine;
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

public class FoundationSalesCertificationNotification implements
		IWorkspaceNotification, IMailNotification {

	private FoundationNotificationEngine engine;

	private static final Logger logger = LogManager
			.getLogger(FoundationSalesCertificationNotification.class);

	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateFormat());

	@SuppressWarnings("unchecked")
	public List<NotificationMessage> buildMessage(NotificationMessage nm) {
		// Looked up here rather than injected, so a bean with this name must exist whenever either
		// build method runs; the field is overwritten on each call.
		engine = (FoundationNotificationEngine) ContextHelper
				.getApplicationContext().getBean("FoundationNotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;
		try {
			// Today's date and the record's alertBefore and alertAfter go to the engine, which
			// picks the sales to report.
			List<Sales> lstSales = engine
					.selectSalesCertificationNotification(new Date(),
							nm.getAlertBefore(), nm.getAlertAfter());
			for (Sales sales : lstSales) {
				List<SalesCertification> certifications = sales
						.getSalesCertifications();
				// Sales without certifications are skipped, which also keeps getMessage from
				// failing on get(0).
				if (certifications != null && certifications.size() > 0) {
					message = getMessage(sales);
					// Only the first certification is used, both for the alert date and for the
					// text.
					message.setAlertFor(sales
							.getSalesCertifications().get(0).getExpiredDate());
					messages.add(message);
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return messages;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<NotificationMessage> buildMailMessage(NotificationMessage nm) {
		engine = (FoundationNotificationEngine) ContextHelper
				.getApplicationContext().getBean("FoundationNotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;
		try {
			// Mail selection passes only alertBefore, and these messages get no alert date.
			List<Sales> lstSales = engine
					.selectSalesCertificationForEmailNotification(new Date(),
							nm.getAlertBefore());
			for (Sales sales : lstSales) {
				List<SalesCertification> certifications = sales
						.getSalesCertifications();
				if (certifications != null && certifications.size() > 0) {
					message = getMessage(sales);
					messages.add(message);
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return messages;
	}

	/**
	 * The expiry date is rendered with the pattern from FormatterUtil.getDateFormat held in the
	 * format field.
	 */
	private NotificationMessage getMessage(Sales sales) {
		NotificationMessage message = new NotificationMessage();
		message.setMessage(NotificationMessageHelper
				.getMessage(
						NotificationMessageHelper.NOT_SALESCERTIFICATION,
						sales.getSalesName(),
						sales.getSalesCode(),
						format.format((sales
								.getSalesCertifications().get(0))
								.getExpiredDate())));
		return message;
	}

}
