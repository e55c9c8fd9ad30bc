package draritor.avantrade.notification.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import draritor.avantrade.notification.dao.WorkspaceNotificationDAO;
import draritor.avantrade.notification.domain.NotificationSetup;
import draritor.avantrade.notification.domain.NotificationSetupGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/**
 * The notification setup job: a group of setups replaces the stored ones, and an announcement
 * gives the whole group one message id.
 */
public class NotificationEngineTest {

	/** The notification tables, held in memory as a list of the writes made. */
	private static class Tables extends WorkspaceNotificationDAO {
		final List<String> writes = new ArrayList<String>();
		String failOn;

		private int write(String what, UUID id) {
			if (what.equals(failOn)) {
				throw new IllegalStateException("write refused");
			}
			writes.add(what + " " + id);
			return 1;
		}

		@Override
		public int updateNotificationMappingBySetup(NotificationSetup setup) {
			return write("mapping", setup.getMessageId());
		}

		@Override
		public int insertAnnouncementNotificationMapping(NotificationSetup setup) {
			return write("announcement", setup.getAnnouncementId());
		}

		@Override
		public int deleteNotificationSetup(NotificationSetup setup) {
			return write("delete", setup.getMessageId());
		}

		@Override
		public int insertNotificationSetup(NotificationSetup setup) {
			return write("insert", setup.getMessageId());
		}
	}

	private final Tables tables = new Tables();
	private final NotificationEngine engine = new NotificationEngine(tables);

	private static NotificationSetupGroup group(int isAnnouncement, NotificationSetup... setups) {
		NotificationSetupGroup group = new NotificationSetupGroup();
		group.setIsAnnouncement(isAnnouncement);
		group.setNotificationSetups(setups == null ? null : Arrays.asList(setups));
		return group;
	}

	@Test
	public void setupsAreReplacedOneByOneAfterTheMappingOfTheFirst() {
		UUID first = UUID.randomUUID();
		UUID second = UUID.randomUUID();
		NotificationSetup a = new NotificationSetup();
		a.setMessageId(first);
		NotificationSetup b = new NotificationSetup();
		b.setMessageId(second);

		assertEquals(5, engine.submitNotificationSetup(group(0, a, b)));
		assertEquals(Arrays.asList("mapping " + first, "delete " + first, "insert " + first, "delete " + second, "insert " + second),
				tables.writes);
	}

	@Test
	public void announcementGivesTheMappingAndEverySetupOneId() {
		NotificationSetup a = new NotificationSetup();
		NotificationSetup b = new NotificationSetup();

		assertEquals(6, engine.submitNotificationSetup(group(-1, a, b)));
		assertNotNull(a.getAnnouncementId());
		assertEquals(a.getAnnouncementId(), a.getMessageId());
		assertEquals(a.getAnnouncementId(), b.getMessageId());
		assertNull(b.getAnnouncementId());
		assertEquals("announcement " + a.getAnnouncementId(), tables.writes.get(1));
	}

	@Test
	public void failedWriteStopsTheGroupAndReportsAFailure() {
		tables.failOn = "insert";
		assertEquals(0, engine.submitNotificationSetup(group(0, new NotificationSetup(), new NotificationSetup())));
		assertEquals(0, engine.submitNotificationSetup(group(0, (NotificationSetup[]) null)));
	}
}
