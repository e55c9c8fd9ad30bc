/*
 * Sends HTML email through Spring's JavaMail support and records every send attempt, success or
 * failure, as a notification history row through MailNotificationDAO. sendEmail merges each
 * message into one class path Velocity template and sends it through the injected mailSender,
 * taking the From address from the session's mail.user property. sendEmailCustomTemplate
 * reconfigures the shared mailSenderImpl for each call with caller-supplied SMTP settings and
 * merges a named template from a folder on disk. Both send paths catch send errors, cut the error
 * text to a bounded fail reason and then call insertNotificationHistory. The remaining methods
 * read setups and success history, logging DAO errors rather than throwing them.
 */
package draritor.avantrade.notification.engine;

import draritor.avantrade.notification.dao.MailNotificationDAO;
import draritor.avantrade.notification.domain.MailMessage;
import draritor.avantrade.notification.domain.NotificationHistory;
import draritor.avantrade.notification.domain.NotificationMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.mail.javamail.MimeMessagePreparator;
import org.springframework.ui.velocity.VelocityEngineUtils;

public class MailEngine {
	/**
	 * Stored as the media of every history row this class writes.
	 */
	private static final String MEDIA = "email";
	private static final String MESSAGE = "message";
	/**
	 * Cap on the stored fail reason: longer exception messages are cut to their first 3000
	 * characters.
	 */
	private static final int MAX_LENGTH_ERROR_MESSAGE = 3000;
	/**
	 * Prepended only by sendEmail; sendEmailCustomTemplate sends and records the subject as given.
	 */
	private static final String SUBJECT_PREFIX = "Avantrade Notification - ";
	/**
	 * Class path template that sendEmail merges through the injected velocityEngine, with the body
	 * under the key "message".
	 */
	private static final String TEMPLATE = "draritor/avantrade/notification/templates/mail.vm";
	private static final Logger log = LogManager.getLogger(NotificationEngine.class);
	/**
	 * sendEmail casts this to JavaMailSenderImpl to read the session's mail.user, so it must be
	 * that type.
	 */
	private JavaMailSender mailSender;
	/**
	 * Reconfigured by every sendEmailCustomTemplate call and created there on first use when not
	 * injected, so all calls share one instance and its last settings.
	 */
	private JavaMailSenderImpl mailSenderImpl;
	private VelocityEngine velocityEngine;
	private MailNotificationDAO mailNotificationDAO;

	public void setMailNotificationDAO(MailNotificationDAO mailNotificationDAO) {
		this.mailNotificationDAO = mailNotificationDAO;
	}

	public void setMailSender(JavaMailSender mailSender) {
		this.mailSender = mailSender;
	}

	public void setMailSenderImpl(JavaMailSenderImpl mailSenderImpl) {
		this.mailSenderImpl = mailSenderImpl;
	}

	public void setVelocityEngine(VelocityEngine velocityEngine) {
		this.velocityEngine = velocityEngine;
	}

	/**
	 * Insert notification history table
	 * 
	 * @param subject
	 * @param to
	 * @param message
	 * @param failReason
	 * @return
	 */
	public int insertNotificationHistory(String subject, String to, String message, String failReason) {
		// Returns the DAO result, or 0 when the DAO throws; the error is only logged, so a history
		// failure never reaches the sender.
		int result = 0;
		try {
			NotificationHistory notificationHistory = new NotificationHistory();
			notificationHistory.setMedia(MEDIA);
			notificationHistory.setSubject(subject);
			notificationHistory.setRecipient(to);
			notificationHistory.setMessage(message);
			notificationHistory.setSendDate(new Date());
			notificationHistory.setFailReason(failReason);
			result = mailNotificationDAO.insertNotificationHistory(notificationHistory);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}

		return result;
	}

	/**
	 * send email
	 * 
	 * @param mailMessages
	 */
	public void sendEmail(final List<MailMessage> mailMessages) {
		// Each message is sent and recorded on its own: a send failure is caught inside the loop,
		// so later messages still go out and each message gets one history row.
		for (final MailMessage mailMessage : mailMessages) {
			// For example a subject of "Trade" is sent and recorded as "Avantrade Notification -
			// Trade".
			final String subject = SUBJECT_PREFIX + mailMessage.getSubject();
			final String to = mailMessage.getTo();
			final String message = mailMessage.getMessage();
			String failReason = null;

			// The preparator runs inside mailSender.send, so template merge errors surface there
			// and are caught together with send errors.
			MimeMessagePreparator preparator = new MimeMessagePreparator() {
				@Override
				public void prepare(MimeMessage mimeMessage) throws Exception {
					Map model = new HashMap();
					model.put(MESSAGE, message);

					final String text = VelocityEngineUtils.mergeTemplateIntoString(velocityEngine, TEMPLATE,
							model);
					MimeMessageHelper messageHelper = new MimeMessageHelper(mimeMessage);

					// true marks the merged text as HTML.
					messageHelper.setText(text, true);

					log.info("send email from : {} to {} with content : {}",
							((JavaMailSenderImpl) mailSender).getSession().getProperty("mail.user"),
							mailMessage.getTo(), text);
					messageHelper.setSubject(subject);
					messageHelper.setPriority(1);
					// The From address is the session property mail.user, the same value logged
					// above.
					messageHelper.setFrom(((JavaMailSenderImpl) mailSender).getSession().getProperty("mail.user"));
					messageHelper.setTo(to);
				}
			};

			try {
				mailSender.send(preparator);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				// failReason stays null when the send succeeds; otherwise a 3500-character message
				// keeps its first 3000 characters and one of 3000 or fewer is kept whole.
				failReason = (ex.getMessage().length() > MAX_LENGTH_ERROR_MESSAGE)
						? ex.getMessage().substring(0, MAX_LENGTH_ERROR_MESSAGE) : ex.getMessage();
			}

			insertNotificationHistory(subject, to, message, failReason);

		}
	}

	/**
	 * get message notification
	 * 
	 * @return
	 */
	public List<NotificationMessage> getNotificationSetup() {
		 // Null rather than an empty list when the DAO throws.
		 List<NotificationMessage> notifications = null;
		try {
			notifications = mailNotificationDAO.getNotificationSetup();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return notifications;
	}

	/**
	 * Send email with custom template
	 * 
	 * @param mailMessage
	 * @param templateFileName
	 * @param senderMailAdress    sender email address
	 * @param templatePath        folder of template file
	 * @param traceCode           ref trace code of notification set
	 */
	public void sendEmailCustomTemplate(final MailMessage mailMessage, final String templateFileName,
			final String trxNo,  String mailhost, String mailPort, String mailUser, String mailPasswd, final String senderMailAdress, String templatePath, final String traceCode) {
		final String subject = mailMessage.getSubject();
		final String to = mailMessage.getTo();
		final Map model = mailMessage.getMessageMap();
		String failReason = null;
		// SMTP authentication and STARTTLS are turned on, TLS is limited to TLSv1.2, and mail
		// debug output is on.
		Properties prop = new Properties();
		prop.put("mail.smtp.auth", "true");
		prop.put("mail.smtp.starttls.enable", "true");
		prop.put("mail.smtp.ssl.protocols","TLSv1.2");
		prop.put("mail.debug", "true");
		try {
			// Host, port, user, password and properties are set on the shared sender on each call,
			// so concurrent calls share one configured instance.
			if(mailSenderImpl==null) {
				mailSenderImpl = new JavaMailSenderImpl();
			}
			mailSenderImpl.setHost(mailhost);
			// A non-numeric mailPort throws NumberFormatException here, which the catch below
			// records as the fail reason before any send.
			mailSenderImpl.setPort(Integer.parseInt(mailPort));
			mailSenderImpl.setUsername(mailUser);
			mailSenderImpl.setPassword(mailPasswd);
			mailSenderImpl.setJavaMailProperties(prop);

			// An engine of this call's own, reading templates by file name from templatePath; the
			// injected one stays for sendEmail and its class path template.
			VelocityEngine velocityEngine = new VelocityEngine();
			velocityEngine.setProperty("resource.loader", "file");
			velocityEngine.setProperty("file.resource.loader.class","org.apache.velocity.runtime.resource.loader.FileResourceLoader");
			velocityEngine.setProperty("file.resource.loader.path", templatePath);
			velocityEngine.init();

			MimeMessagePreparator preparator = mimeMessage -> {
				final String text = VelocityEngineUtils.mergeTemplateIntoString(velocityEngine, templateFileName, model);
				MimeMessageHelper messageHelper = new MimeMessageHelper(mimeMessage);
	
				messageHelper.setText(text, true);
	
				// Logs the message map rather than the merged text.
				log.info("[{}] [ENGINE] send email from {} to {} with message map : {}", traceCode, senderMailAdress, mailMessage.getTo(),  mailMessage.getMessageMap());
				messageHelper.setSubject(subject);
				messageHelper.setPriority(1);
				messageHelper.setFrom(senderMailAdress);
				messageHelper.setTo(to);
			};
				
			mailSenderImpl.send(preparator);
			log.info("[{}] [ENGINE] success send email to host {}", traceCode, mailSenderImpl.getHost());
		} catch (Exception ex) {
			String logMessage = "[{" + traceCode + "}] [ENGINE]" + ex.getMessage();
			log.error(logMessage, ex);
			failReason = (ex.getMessage().length() > MAX_LENGTH_ERROR_MESSAGE)
					? ex.getMessage().substring(0, MAX_LENGTH_ERROR_MESSAGE) : ex.getMessage();
		}
		// trxNo, not the merged text, is passed as the history message;
		// isAlreadySendNotificationSuccessfully later queries history by trxNo.
		insertNotificationHistory(subject, to, trxNo, failReason);

	}

	public boolean isAlreadySendNotificationSuccessfully(String trxNo) {
		boolean result = false;
		try {
			// A DAO count above zero gives true; a DAO failure is logged and reads as false.
			int resultDao = mailNotificationDAO.getSuccessNotificationHistory(trxNo);
			if(resultDao > 0) {
				result = true;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return result;
	}

}
