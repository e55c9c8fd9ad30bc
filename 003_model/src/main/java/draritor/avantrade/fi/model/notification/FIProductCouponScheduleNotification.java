/*
 * Builds coupon-schedule notifications for FI products, for the workspace and for mail. Both build
 * methods store the engine bean in the shared engine field, ask it for coupon-bearing products
 * relative to now, and skip products whose coupon list is null or empty before calling getMessage.
 * Only the first coupon of each product is used. Its dateFrom and dateTo fill the
 * "NOT_FIPRODUCTCOUPON" template, and in the workspace path its dateFrom also becomes alertFor.
 */
package draritor.avantrade.fi.model.notification;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.fi.model.domain.Coupon;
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

public class FIProductCouponScheduleNotification implements IWorkspaceNotification, IMailNotification {
	/**
	 * Not injected: each build method reassigns it from the application context on entry, so it
	 * holds whatever bean the latest call looked up.
	 */
	private FINotificationEngine engine;
	private static final Logger logger = LogManager.getLogger(FIProductCouponScheduleNotification.class);
	/**
	 * The date pattern is fixed when the instance is constructed.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());

	@Override
	public List<NotificationMessage> buildMessage(NotificationMessage nm) {
		engine = (FINotificationEngine) ContextHelper.getApplicationContext().getBean("FINotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;

		try {
			// The workspace query uses both alertBefore and alertAfter. If it returns null, the
			// result is an empty list.
			List<Product> products = engine.selectProductCouponForNotification(new Date(), nm.getAlertBefore(), nm.getAlertAfter());

			if (products != null) {
				for (Product product : products) {
					logger.info("product : " + product.getProductCode());
					List<Coupon> coupons = product.getCoupons();
					logger.info("coupons:  " + coupons);
					// This guard keeps coupons.get(0) below from failing. For example, a product
					// with an empty coupon list adds no message and the loop moves on.
					if (coupons == null || coupons.size() <= 0) {
						continue;
					}
					
					message = getMessage(product, coupons);
					// Coupon index 0 stands for the whole schedule, so the order of the list
					// returned by the engine decides which date is used.
					message.setAlertFor(coupons.get(0).getDateFrom());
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
		engine = (FINotificationEngine) ContextHelper.getApplicationContext().getBean("FINotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;

		try {
			// The mail query passes only alertBefore, and these messages are left without
			// alertFor.
			List<Product> products = engine.selectProductCouponForEmailNotification(new Date(), nm.getAlertBefore());

			if (products != null) {
				for (Product product : products) {
					logger.info("product : " + product.getProductCode());
					List<Coupon> coupons = product.getCoupons();
					logger.info("coupons:  " + coupons);
					if (coupons == null || coupons.size() <= 0) {
						continue;
					}
					
					message = getMessage(product, coupons);
					messages.add(message);
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}

		return messages;
	}
	
	/**
	 * Expects a non-empty coupons list, because both dates come from element 0. Arguments: code,
	 * name, coupon start and coupon end.
	 */
	private NotificationMessage getMessage(Product product, List<Coupon> coupons) {
		NotificationMessage message = new NotificationMessage();
		message.setMessage(NotificationMessageHelper.getMessage(
				"NOT_FIPRODUCTCOUPON",
				new Object[] { product.getProductCode(),
						product.getProductName(),
						format.format(coupons.get(0).getDateFrom()),
						format.format(coupons.get(0).getDateTo()) }));
		return message;
	}
}
