/*
 * Builds maturity-settlement notifications for the workspace and for mail, one per product that
 * FINotificationEngine returns. Each text comes from the NOT_FIMATURITYSETTLEMENT template, filled
 * with the product code, the name and the formatted maturity date. Workspace messages also take
 * the maturity date as their alert date and, when the request asks, a link to the maturity
 * settlement screen; mail messages carry text only. Exceptions are logged, and the messages
 * collected so far are returned.
 */
package draritor.avantrade.fi.model.notification;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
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

public class FIMaturitySettlementNotification implements IWorkspaceNotification, IMailNotification {
	private static final Logger logger = LogManager.getLogger(FIMaturitySettlementNotification.class);
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * These are looked up once at class load, so all instances use the same link target and window
	 * title.
	 */
	private static final String URL = ResourceHelper.getFiResource("zul.fiSettlementMaturityMain");
	private static final String TITLE = CommonFns.getLabel("lbl.menu.backoffice.settlement.fi.maturity.title");

	@Override
	public List<NotificationMessage> buildMessage(NotificationMessage nm) {
		FINotificationEngine engine = (FINotificationEngine) ContextHelper
				.getApplicationContext().getBean("FINotificationEngine");
				
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;
		try {

			// The workspace window is set by the current time plus the request's alertBefore and
			// alertAfter; the mail method passes alertBefore only.
			List<Product> products = engine.selectProductMaturitySettlementForNotification(
					new Date(), nm.getAlertBefore(), nm.getAlertAfter());
			
			// A null product list from the engine leaves the result empty rather than failing.
			if (products != null) {
				for (Product product : products) {
					message = new NotificationMessage();
					// The link is added only when createLinkFlag equals the Yes code; the text and
					// alert date are set either way.
					if (nm.getCreateLinkFlag() == BooleanStatus.Yes.getCode()) {
					message.setCreateLinkFlag(BooleanStatus.Yes.getCode());
					message.setUrlTo(URL);
					message.setWinTitle(TITLE);
					}	
						// No product is skipped: unlike the coupon notification, there is no
						// per-product check before the text is built.
						message.setMessage(NotificationMessageHelper
								.getMessage("NOT_FIMATURITYSETTLEMENT", new Object[] {
										product.getProductCode(),
										product.getProductName(),
										format.format(product.getMaturityDate()) }));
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
		FINotificationEngine engine = (FINotificationEngine) ContextHelper
				.getApplicationContext().getBean("FINotificationEngine");
				
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;
		try {

			List<Product> products = engine.selectProductMaturitySettlementForEmailNotification(
					new Date(), nm.getAlertBefore());
			
			if (products != null) {
				for (Product product : products) {
					// Mail messages get neither link fields nor an alert date, just the same
					// template text.
					message = new NotificationMessage();
					message.setMessage(NotificationMessageHelper
							.getMessage("NOT_FIMATURITYSETTLEMENT", new Object[] {
									product.getProductCode(),
									product.getProductName(),
									format.format(product.getMaturityDate()) }));
					messages.add(message);
				}
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return messages;
	}

}
