package draritor.avantrade.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.zkoss.zul.Grid;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.engine.MailSenderEngine;
import draritor.avantrade.foundation.model.engine.WorkspaceNotificationEngine;
import draritor.avantrade.foundation.web.reminder.controller.ReminderComposer;
import draritor.avantrade.notification.dao.WorkspaceNotificationDAO;
import draritor.avantrade.notification.domain.NotificationMapping;
import draritor.avantrade.notification.domain.NotificationMessage;
import draritor.avantrade.notification.domain.NotificationSetup;
import draritor.avantrade.notification.domain.NotificationSetupGroup;
import draritor.avantrade.notification.engine.NotificationEngine;
import draritor.avantrade.notification.message.WorkspaceMessage;
import draritor.avantrade.support.ApprovalTestSupport;

/**
 * The notification setup job as NotificationCreateConfirmComposer and NotificationSearchComposer
 * call it, and its mail: MailSenderEngine (the scheduler task mailSenderProcess) sends the active
 * announcement to the users of its group through MailEngine, to an SMTP server (GreenMail) on the
 * host that the settings name and a port of the test. The setup's Yes/No flags are written in the
 * codes of the foundation BooleanStatus, as NotificationCreateComposer writes them; the search
 * shows them through the notification BooleanStatus. The reminder screen (ReminderComposer) lists
 * the workspace messages sent to the signed-in user.
 */
public class NotificationSetupTest extends ApprovalTestSupport {

	private static final UUID ADMINISTRATOR = UUID.fromString("20000000-0000-0000-0000-000000000001");
	private static final int TEST_SMTP_PORT = 2532;

	@Before
	public void login() {
		maker();
	}

	private static NotificationEngine notificationEngine() {
		return (NotificationEngine) ContextHelper.getApplicationContext().getBean("notificationEngine");
	}

	private static NotificationMapping type(String description) {
		for (NotificationMapping mapping : notificationEngine().listNotificationMapping()) {
			if (description.equals(mapping.getNotificationDescription())) {
				return mapping;
			}
		}
		throw new AssertionError("no notification type " + description);
	}

	/** One setup of the type for the group, as NotificationCreateComposer.getArg builds it. */
	private static NotificationSetupGroup setup(NotificationMapping type, String title, String message, short email) {
		NotificationSetup setup = new NotificationSetup();
		setup.setMessageId(type.getMappingId());
		setup.setMessageDescription(type.getNotificationDescription());
		setup.setRecipientId(ADMINISTRATOR);
		setup.setRecipientName("ADMINISTRATOR");
		setup.setLastUpdatedBy("admin");
		setup.setLastUpdatedDate(new Date());
		setup.setIsActive(1);
		setup.setAlertBefore(0);
		setup.setAlertAfter(3);
		setup.setTitle(title);
		setup.setMessage(message);
		setup.setAllowWorkspace(BooleanStatus.Yes.getCode());
		setup.setAllowEmail(email);
		NotificationSetupGroup group = new NotificationSetupGroup();
		group.setIsAnnouncement(type.getIsAnnouncement());
		group.setNotificationSetups(new ArrayList<NotificationSetup>(Arrays.asList(setup)));
		return group;
	}

	/** The Yes/No label of a flag in the Notification Search list (NotificationSearchComposer). */
	private static String searchLabel(short flag) {
		return draritor.avantrade.notification.constant.BooleanStatus.fromInt(flag).getDescription();
	}

	private static int submit(NotificationSetupGroup group) {
		return ((WorkspaceNotificationEngine) ContextHelper.getApplicationContext().getBean("WorkspaceNotificationEngine"))
				.submitNotification(group);
	}

	@Test
	public void announcementIsSetUpListedAndMailed() throws Exception {
		NotificationMapping announcement = type("Announcement");
		int before = notificationEngine().countNotification(null, ADMINISTRATOR);
		assertTrue(submit(setup(announcement, "Holiday", "The office is closed on Friday.", BooleanStatus.Yes.getCode())) > 0);

		// the announcement is a type of its own, listed under the group and shown in its workspace
		assertEquals(before + 1, notificationEngine().countNotification(null, ADMINISTRATOR));
		List<NotificationMessage> workspace = notificationEngine().getNotificationByRecipientId(ADMINISTRATOR);
		NotificationMessage shown = null;
		for (NotificationMessage message : workspace) {
			if ("The office is closed on Friday.".equals(message.getMessage())) {
				shown = message;
			}
		}
		assertNotNull("the workspace of the group shows it", shown);
		assertEquals("Holiday", shown.getNotificationDescription());
		for (NotificationMapping type : notificationEngine().listNotificationMapping()) {
			assertTrue("the type list keeps only the types", !"Holiday".equals(type.getNotificationDescription()));
		}
		// Notification Search shows its media as NotificationSearchComposer renders them
		NotificationMessage listed = notificationEngine().getNotification(shown.getMessageId(), ADMINISTRATOR, 0, 10).get(0);
		assertEquals("Yes", searchLabel(listed.getAllowWorkspace()));
		assertEquals("Yes", searchLabel(listed.getAllowEmail()));

		// the SMTP server of the test on a port of its own (the launcher's takes the one of mail.properties)
		JavaMailSenderImpl sender = (JavaMailSenderImpl) ContextHelper.getApplicationContext().getBean("mailSender");
		int settingsPort = sender.getPort();
		sender.setPort(TEST_SMTP_PORT);
		GreenMail smtp = new GreenMail(new ServerSetup(TEST_SMTP_PORT, sender.getHost(), ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			((MailSenderEngine) ContextHelper.getApplicationContext().getBean("MailSenderEngine")).mailSenderProcess();
			assertTrue(smtp.waitForIncomingEmail(5000, 2));
			MimeMessage[] received = smtp.getReceivedMessages();
			assertEquals("one mail to each user of the group", 2, received.length);
			assertEquals("Avantrade Notification - Holiday", received[0].getSubject());
			assertTrue(String.valueOf(received[0].getContent()).contains("The office is closed on Friday."));
		} finally {
			smtp.stop();
			sender.setPort(settingsPort);
		}
	}

	/** A type set up again for the same group replaces its setup; without mail nothing is sent. */
	@Test
	public void setupAgainReplaces() throws Exception {
		NotificationMapping sales = type("Sales Certification Expiry");
		assertTrue(submit(setup(sales, "", "first", BooleanStatus.No.getCode())) > 0);
		assertTrue(submit(setup(sales, "", "second", BooleanStatus.No.getCode())) > 0);
		List<NotificationMessage> listed = notificationEngine().getNotification(sales.getMappingId(), ADMINISTRATOR, 0, 10);
		assertEquals(1, listed.size());
		assertEquals("second", listed.get(0).getMessage());
		assertEquals("No", searchLabel(listed.get(0).getAllowEmail()));
		assertEquals("Yes", searchLabel(listed.get(0).getAllowWorkspace()));
	}

	/** A setup the table refuses (a title over its 200 characters) is reported as failed, not as set up. */
	@Test
	public void setupTheTableRefusesFails() throws Exception {
		char[] title = new char[201];
		Arrays.fill(title, 'T');
		assertEquals(0, submit(setup(type("FI Coupon Schedule"), new String(title), "refused", BooleanStatus.No.getCode())));
	}

	@Test
	public void reminderListsTheUsersWorkspaceMessages() throws Throwable {
		WorkspaceMessage sent = new WorkspaceMessage();
		sent.setMessageType("Reminder");
		sent.setMessage("Review the sales certification");
		sent.setRecipients(new HashSet<Object>(Collections.singleton(ADMIN)));
		new WorkspaceNotificationDAO().sendMessageInternal(sent);
		ReminderComposer composer = new ReminderComposer();
		Field grid = ReminderComposer.class.getDeclaredField("grdWorkspace");
		grid.setAccessible(true);
		grid.set(composer, new Grid());
		Method search = ReminderComposer.class.getDeclaredMethod("search");
		search.setAccessible(true);

		search.invoke(composer);
		List<?> shown = (List<?>) ((Grid) grid.get(composer)).getModel();
		assertEquals(1, shown.size());
		assertEquals("Review the sales certification", ((WorkspaceMessage) shown.get(0)).getMessage());
	}
}
