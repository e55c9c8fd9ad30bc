/*
 * Tests BusinessUtil against Register, an in-memory BusinessUtilDAO subclass. Before each test,
 * Register is published as the "BusinessUtilDAO" bean of a static Spring context, and that context
 * is written into ContextHelper's private static field by reflection; after each test the field is
 * cleared. Register records every date it is asked about, so tests can check whether a lookup ran
 * and at what time of day. Its failure field makes the lookup throw, so a test can check which
 * code the resulting DraritorException carries.
 */
package draritor.avantrade.foundation.model.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.BusinessUtilDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.StaticApplicationContext;

/**
 * Business days decide value dates, settlement dates and cut-offs: weekends are always holidays,
 * other days are looked up in the holiday register, at midnight.
 */
public class BusinessUtilTest {

	/** The holiday register, held in memory. */
	private static class Register extends BusinessUtilDAO {
		/**
		 * Registered holidays; Date equality is exact to the millisecond, so these must be
		 * midnight dates to match the lookup.
		 */
		final Set<Date> holidays = new HashSet<Date>();
		/**
		 * Every date passed to countHolidayByDate, in call order.
		 */
		final List<Date> asked = new ArrayList<Date>();
		/**
		 * Null answers normally; a DataAccessException is thrown as it is; anything else is cast
		 * to RuntimeException and thrown.
		 */
		Exception failure;

		@Override
		public long countHolidayByDate(Date date) throws DataAccessException {
			asked.add(date);
			if (failure instanceof DataAccessException) {
				throw (DataAccessException) failure;
			} else if (failure != null) {
				throw (RuntimeException) failure;
			}
			// Answers as a row count, 1 for a registered date and 0 otherwise.
			return holidays.contains(date) ? 1 : 0;
		}
	}

	private final Register register = new Register();
	private final BusinessUtil util = new BusinessUtil();

	/**
	 * The field is static, so field.set takes null as its instance.
	 */
	private static void setContext(ApplicationContext context) throws Exception {
		Field field = ContextHelper.class.getDeclaredField("applicationContext");
		field.setAccessible(true);
		field.set(null, context);
	}

	/**
	 * Month is 1-based and shifted to the calendar's 0-based month: date(5, 4, 0) is 4 May 2026,
	 * 00:00 local time.
	 */
	private static Date date(int month, int day, int hour) {
		return new GregorianCalendar(2026, month - 1, day, hour, 0).getTime();
	}

	@Before
	public void setUp() throws Exception {
		StaticApplicationContext context = new StaticApplicationContext();
		// Registered under the bean name BusinessUtilDAO, so a lookup of that name gets this
		// register.
		context.getBeanFactory().registerSingleton("BusinessUtilDAO", register);
		setContext(context);
	}

	@After
	public void tearDown() throws Exception {
		// Clears the static context so that no register leaks into the next test.
		setContext(null);
	}

	@Test
	public void weekendIsAHolidayWithoutLookingItUp() throws Exception {
		// 2 and 3 May 2026 are a Saturday and a Sunday
		assertTrue(util.isHoliday(date(5, 2, 10)));
		assertFalse(util.isBusinessDay(date(5, 3, 10)));
		// Nothing was asked, so both weekend answers came without a lookup.
		assertTrue(register.asked.isEmpty());
	}

	@Test
	public void weekdayIsLookedUpAtMidnight() throws Exception {
		register.holidays.add(date(5, 4, 0));
		assertTrue(util.isHoliday(date(5, 4, 14)));
		assertEquals(date(5, 4, 0), register.asked.get(0));
		// Tuesday 5 May is not registered, so it is a business day.
		assertTrue(util.isBusinessDay(date(5, 5, 9)));
	}

	@Test
	public void nextBusinessDaySkipsWeekendAndRegisteredHolidays() throws Exception {
		// From Friday 1 May: Saturday the 2nd and Sunday the 3rd are skipped, Monday the 4th is
		// registered, so Tuesday the 5th at midnight is returned.
		register.holidays.add(date(5, 4, 0));
		// from Friday 1 May: Saturday, Sunday and the Monday holiday are skipped
		assertEquals(date(5, 5, 0), util.getNextBusinessDay(date(5, 1, 0)));
	}

	@Test
	public void lookupFailureKeepsItsCodeOrBecomesAManagerError() throws Exception {
		// The failure carries its own code, ERROR_DATABASE_ACCESS, which must reach the
		// DraritorException unchanged.
		register.failure = new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode());
		try {
			// 4 May is a Monday, so the lookup runs and hits the failure.
			util.isHoliday(date(5, 4, 9));
			fail("failure swallowed");
		} catch (DraritorException ex) {
			assertEquals(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex.getCode());
		}
		// A runtime failure has no code of its own, so it is expected to surface as ERROR_MANAGER.
		register.failure = new IllegalStateException("no session");
		try {
			util.isHoliday(date(5, 4, 9));
			fail("failure swallowed");
		} catch (DraritorException ex) {
			assertEquals(ReturnCode.ERROR_MANAGER.getCode(), ex.getCode());
		}
	}
}
