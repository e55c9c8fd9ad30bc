/*
 * Builds coupon-settlement notifications for the workspace and for mail from the products that
 * FINotificationEngine returns. For each product with at least one coupon, the text comes from the
 * NOT_FICOUPONSETTLEMENT template, filled with the product code, the name and the first coupon's
 * dateFrom. Workspace messages can also carry a link to the coupon settlement screen and an alert
 * date; mail messages carry text only. Any exception is logged, and the messages built up to that
 * point are returned.
 */
package draritor.avantrade.fi.model.notification;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Coupon;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FINotificationEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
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
import org.zkoss.xel.fn.CommonFns;

public class FICouponSettlementNotification implements IWorkspaceNotification,
		IMailNotification {
	private static final Logger logger = LogManager.getLogger(FICouponSettlementNotification.class);
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * URL and TITLE are resolved once, when the class loads, and all instances share them.
	 */
	private static final String URL = ResourceHelper.getFiResource("zul.fiSettlementCouponMain");
	private static final String TITLE = CommonFns.getLabel("lbl.menu.backoffice.settlement.fi.coupon.title");

	@Override
	public List<NotificationMessage> buildMessage(NotificationMessage nm) {
		FINotificationEngine engine = (FINotificationEngine) ContextHelper
				.getApplicationContext().getBean("FINotificationEngine");

		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;
		try {

			// The workspace query takes the current time plus the request's alertBefore and
			// alertAfter values; the mail query below takes only alertBefore.
			List<Product> products = engine
					.selectProductCouponSettlementForNotification(new Date(),
							nm.getAlertBefore(), nm.getAlertAfter());

			if (products != null) {
				for (Product product : products) {
					message = new NotificationMessage();
					// Link fields are set only when the request's createLinkFlag equals the Yes
					// code; otherwise the message gets text and an alert date but no link.
					if (nm.getCreateLinkFlag() == BooleanStatus.Yes.getCode()) {
					message.setCreateLinkFlag(BooleanStatus.Yes.getCode());
					message.setUrlTo(URL);
					message.setWinTitle(TITLE);
					}
					
					List<Coupon> coupons = product.getCoupons();
					logger.info("coupons:  " + coupons);
					// A product with a null or empty coupon list produces no message. For the
					// rest, only coupons.get(0) is used for the text and alert date, in whatever
					// order the engine returned the coupons.
					if (coupons != null && coupons.size() > 0) {
						message.setMessage(NotificationMessageHelper
								.getMessage("NOT_FICOUPONSETTLEMENT", new Object[] {
										product.getProductCode(),
										product.getProductName(),
										format.format(coupons.get(0).getDateFrom()) }));
						message.setAlertFor(coupons.get(0).getDateFrom());
						messages.add(message);
					}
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
		try {

			List<Product> products = engine
					.selectProductCouponSettlementForEmailNotification(new Date(),
							nm.getAlertBefore());

			// A null product list leaves the result empty rather than failing.
			if (products != null) {
				for (Product product : products) {
					getMessage(messages, product);
				
				}
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return messages;
	}
	
	/**
	 * Appends to the caller's list instead of returning a message, so a product without coupons
	 * simply adds nothing.
	 */
	private void getMessage(List<NotificationMessage> messages, Product product){
		NotificationMessage message = new NotificationMessage();
		List<Coupon> coupons = product.getCoupons();
		logger.info("coupons:  " + coupons);
		if (coupons != null && coupons.size() > 0) {
			message.setMessage(NotificationMessageHelper.getMessage(
							"NOT_FICOUPONSETTLEMENT", new Object[] {
									product.getProductCode(),
									product.getProductName(),
									format.format(coupons.get(0).getDateFrom()) }));
			messages.add(message);
		}
	}

}
