/*
 * Checks the fixed income and unit trust notification types against the seeded products. Each test
 * submits a setup for the group, confirms that both the workspace query and the mail engine read
 * it back, then creates the type's class by name through reflection and calls its workspace or
 * mail builder on the returned setup. Messages are picked out by the "Product <code> - " prefix of
 * their text. The alertBefore and alertAfter days of the setup set the window of products that are
 * due, and every setup of these types is deleted after each test so the mail task of other tests
 * does not pick it up.
 */
package draritor.avantrade.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.engine.WorkspaceNotificationEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.notification.domain.IMailNotification;
import draritor.avantrade.notification.domain.IWorkspaceNotification;
import draritor.avantrade.notification.domain.NotificationMapping;
import draritor.avantrade.notification.domain.NotificationMessage;
import draritor.avantrade.notification.domain.NotificationSetup;
import draritor.avantrade.notification.domain.NotificationSetupGroup;
import draritor.avantrade.notification.engine.MailEngine;
import draritor.avantrade.notification.engine.NotificationEngine;
import draritor.avantrade.support.ApprovalTestSupport;

/**
 * The fixed income and unit trust notification types, set up for the group ADMINISTRATOR with
 * workspace and mail as the setup screen does, build their messages from the seeded products as the workspace
 * (WorkspaceComposer: the class of the setup's type, by name) and the mail task (MailSenderEngine) call them.
 * The seeded bond BALPHA02 matures on the day the database is made, the closure funds BPCF1 and BPCF2 three and
 * ten days after it; the current coupon periods of the bonds ORI029, BALPHA01 and FR0100 began seven days, fourteen
 * days and a month before it.
 */
public class ProductNotificationTest extends ApprovalTestSupport {

	/**
	 * The recipient group every setup and cleanup in this file is keyed on.
	 */
	private static final UUID ADMINISTRATOR = UUID.fromString("20000000-0000-0000-0000-000000000001");

	@Before
	public void login() {
		maker();
	}

	/** The setups of this test leave, so that the mail task of the other tests sends only theirs. */
	@After
	public void removeSetups() throws Exception {
		// Removes only this group's setups whose type class sits in the fi or ut packages, matched
		// by CLASS_NAME prefix; announcements and other setups of the group stay.
		execute("DELETE FROM NOTIFICATION_SETUP WHERE RECIPIENT_ID = ? AND MESSAGE_ID IN (SELECT MAPPING_ID FROM NOTIFICATION_MAPPING "
				+ "WHERE CLASS_NAME LIKE 'draritor.avantrade.fi.%' OR CLASS_NAME LIKE 'draritor.avantrade.ut.%')", ADMINISTRATOR);
	}

	private static NotificationEngine notificationEngine() {
		// bean() from the support class returns the context bean already cast to the declared
		// type.
		return bean("notificationEngine");
	}

	/** The type set up for ADMINISTRATOR on the workspace and by mail, as the group's workspace reads it. */
	private static NotificationMessage setUp(String description, int alertBefore, int alertAfter) {
		NotificationMapping type = null;
		// Keeps the last mapping with this description, or null when none exists, which the
		// assertion below reports by name.
		for (NotificationMapping mapping : notificationEngine().listNotificationMapping()) {
			type = description.equals(mapping.getNotificationDescription()) ? mapping : type;
		}
		assertNotNull("the type " + description + " is offered", type);
		NotificationSetup setup = new NotificationSetup();
		setup.setMessageId(type.getMappingId());
		setup.setRecipientId(ADMINISTRATOR);
		setup.setLastUpdatedBy("admin");
		setup.setLastUpdatedDate(new Date());
		setup.setIsActive(1);
		setup.setAlertBefore(alertBefore);
		setup.setAlertAfter(alertAfter);
		setup.setAllowWorkspace(BooleanStatus.Yes.getCode());
		setup.setAllowEmail(BooleanStatus.Yes.getCode());
		NotificationSetupGroup group = new NotificationSetupGroup();
		group.setIsAnnouncement(type.getIsAnnouncement());
		group.setNotificationSetups(new ArrayList<NotificationSetup>(Arrays.asList(setup)));
		// The group carries the type's announcement flag, as on the setup screen; a non-positive
		// result fails the test here.
		assertTrue(((WorkspaceNotificationEngine) bean("WorkspaceNotificationEngine")).submitNotification(group) > 0);

		NotificationMessage shown = null;
		for (NotificationMessage message : notificationEngine().getNotificationByRecipientId(ADMINISTRATOR)) {
			// The workspace row, not the submitted setup, is returned because it carries the class
			// name and alert days the builders read.
			shown = description.equals(message.getNotificationDescription()) ? message : shown;
		}
		assertNotNull("the workspace of the group reads it", shown);
		boolean mailed = false;
		for (NotificationMessage message : ((MailEngine) bean("mailEngine")).getNotificationSetup()) {
			// The |= only records whether any setup read by the mail engine has this description;
			// the mail rows themselves are not used.
			mailed |= description.equals(message.getNotificationDescription());
		}
		assertTrue("the mail task reads it", mailed);
		return shown;
	}

	private static List<NotificationMessage> workspace(NotificationMessage setup) throws Exception {
		// Class.forName(...).newInstance() needs a public no-argument constructor and makes a
		// fresh instance per call, so nothing carries over between the workspace and mail builds.
		return ((IWorkspaceNotification) Class.forName(setup.getClassName()).newInstance()).buildMessage(setup);
	}

	private static List<NotificationMessage> mail(NotificationMessage setup) throws Exception {
		return ((IMailNotification) Class.forName(setup.getClassName()).newInstance()).buildMailMessage(setup);
	}

	/** The message of the product (its text begins with the product code and name), or null. */
	private static NotificationMessage of(List<NotificationMessage> messages, String product) {
		for (NotificationMessage message : messages) {
			// The " - " after the code keeps codes sharing a stem apart: BALPHA01 does not match a
			// message beginning "Product BALPHA02 - ".
			if (message.getMessage().startsWith("Product " + product + " - ")) {
				return message;
			}
		}
		// Null rather than an exception, so tests can assert a product is absent.
		return null;
	}

	@Test
	public void fiMaturityOfTheSeededBond() throws Exception {
		// With both alert days at 0 only a product maturing today is due, which is BALPHA02 in the
		// seed.
		NotificationMessage setup = setUp("FI Product Maturity", 0, 0);
		NotificationMessage shown = of(workspace(setup), "BALPHA02");
		assertNotNull(shown);
		assertTrue(shown.getMessage(), shown.getMessage().startsWith("Product BALPHA02 - Bank Alpha Bond II 2023 matures on "));
		// Both sides are cut to the date, so the alert date must be today whatever the time of
		// day.
		assertEquals(DateUtil.getDateOnly(new Date()), DateUtil.getDateOnly(shown.getAlertFor()));
		// Mail and workspace must word the same product's message identically.
		assertEquals(shown.getMessage(), of(mail(setup), "BALPHA02").getMessage());
		assertNull("a bond maturing later is not due", of(workspace(setup), "BALPHA01"));
	}

	/** The workspace keeps a coupon period up to alertAfter days after its start; the mail only those ahead. */
	@Test
	public void fiCouponScheduleWindow() throws Exception {
		// alertAfter 10 keeps periods begun up to ten days ago: ORI029 at seven days is in,
		// BALPHA01 at fourteen and FR0100 at a month are out.
		NotificationMessage setup = setUp("FI Coupon Schedule", 0, 10);
		List<NotificationMessage> messages = workspace(setup);
		assertNotNull(of(messages, "ORI029"));
		assertTrue(of(messages, "ORI029").getMessage().startsWith("Product ORI029 - Retail Bond ORI029 (IPO) pays a coupon for the period "));
		assertNull("begun fourteen days ago", of(messages, "BALPHA01"));
		assertNull(of(messages, "FR0100"));
		// The mail lists only coupon periods still ahead, so ORI029, already begun, is missing
		// from it.
		assertNull(of(mail(setup), "ORI029"));
	}

	/** Only the fund that matures within alertBefore days; with a longer lead both, the nearer first. */
	@Test
	public void utMaturityOfTheSeededFunds() throws Exception {
		// alertBefore 5: BPCF1, three days away, is due; BPCF2, ten days away, is not.
		List<NotificationMessage> messages = workspace(setUp("UT Product Maturity", 5, 0));
		assertTrue(of(messages, "BPCF1").getMessage().startsWith("Product BPCF1 - Batavia Closure Fund 1 matures on "));
		assertNull(of(messages, "BPCF2"));

		// Fourteen days cover both funds, three and ten days away.
		NotificationMessage setup = setUp("UT Product Maturity", 14, 0);
		messages = mail(setup);
		// The mail must list BPCF1, maturing sooner, before BPCF2.
		assertTrue(messages.indexOf(of(messages, "BPCF1")) < messages.indexOf(of(messages, "BPCF2")));
		assertNotNull(of(workspace(setup), "BPCF2"));
	}
}
