/*
 * Builds product disbursement reminders for the workspace and for mail. Each build method fetches
 * the UTNotificationEngine bean, selects products around today using the request's alert offsets,
 * and skips products without cut-offs. It then formats template NOT_UTPRODUCTDISBURSMENT with
 * product code, name and the first cut-off date. The workspace path can also attach a link to the
 * disbursement create screen and sets alertFor; the mail path does neither.
 */
package draritor.avantrade.ut.model.notification;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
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
import org.zkoss.xel.fn.CommonFns;

public class UTProductDisbursementDateNotification implements IWorkspaceNotification, IMailNotification{
	private UTNotificationEngine engine;
	private static final Logger logger = LogManager.getLogger(UTProductDisbursementDateNotification.class);
	private SimpleDateFormat format = new SimpleDateFormat( FormatterUtil.getDateFormat() );
	/**
	 * Resolved once when the class loads, and used as the link target only when the request asks
	 * for a link.
	 */
	private static final String URL = ResourceHelper.getUtResource("zul.utDisbursementMainCreate");
	/**
	 * Label looked up once at class load and set as the window title on messages that carry a
	 * link.
	 */
	private static final String TITLE = CommonFns.getLabel("lbl.menu.backoffice.disbursement.create.title"); 
	
	/**
	 * Selects with both the before and after offsets; each message carries the first cut-off date
	 * as alertFor.
	 */
	@Override
	public List<NotificationMessage> buildMessage(NotificationMessage nm) {
		engine = (UTNotificationEngine) ContextHelper.getApplicationContext().getBean("UTNotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;
		
		try {
			//select product list between engine
			List<Product> products = engine.selectProductDisbursementForNotification( new Date(), nm.getAlertBefore(), nm.getAlertAfter() );
			if (products != null){
				for (Product product : products) {
					//validate if cut off exists
					List<CutOff> cutoffs = product.getCutOffs();
					// Index 0 is read twice below, so products with a null or empty cut-off list
					// are skipped.
					if (cutoffs != null && cutoffs.size() > 0){
						//build message
						message = new NotificationMessage();
						// The link fields are set only when the incoming request's create-link
						// flag is the Yes code; otherwise the message has no link.
						if (nm.getCreateLinkFlag() == BooleanStatus.Yes.getCode()){
							message.setCreateLinkFlag(BooleanStatus.Yes.getCode());
							message.setUrlTo(URL);
							message.setWinTitle(TITLE);
						}
						message.setMessage( NotificationMessageHelper.getMessage("NOT_UTPRODUCTDISBURSMENT", new Object[]{product.getProductCode(), product.getProductName(), 
								format.format(product.getCutOffs().get(0).getCutOffDate())}) );						
						message.setAlertFor( product.getCutOffs().get(0).getCutOffDate() );
						//push it to notification list
						messages.add(message);
					}
				}
			}
		}
		catch(Exception ex){
			// An exception stops the loop, but the messages built so far are still returned; a
			// null product list gives an empty list.
			logger.error(ex.getMessage(),ex);
		}
		
		return messages;		
	}
	
	/**
	 * Mail path: only the alert-before offset is passed, and neither a link nor alertFor is set.
	 */
	@Override
	public List<NotificationMessage> buildMailMessage(NotificationMessage nm) {
		engine = (UTNotificationEngine) ContextHelper.getApplicationContext().getBean("UTNotificationEngine");
		List<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		NotificationMessage message = null;
		
		try {
			//select product list between engine
			List<Product> products = engine.selectProductDisbursementForEmailNotification( new Date(), nm.getAlertBefore() );
			if (products != null){
				for (Product product : products) {
					//validate if cut off exists
					List<CutOff> cutoffs = product.getCutOffs();
					if (cutoffs != null && cutoffs.size() > 0){
						message = new NotificationMessage();			
						// Same template and arguments as the workspace message, so both channels
						// show identical text.
						message.setMessage( NotificationMessageHelper.getMessage("NOT_UTPRODUCTDISBURSMENT", new Object[]{product.getProductCode(), product.getProductName(), 
								format.format(product.getCutOffs().get(0).getCutOffDate())}) );						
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

}
