/*
 * Checks the number formats and error mapping of TransactionNoGenerator against in-memory
 * sequences that return fixed values. The fakes are registered as the bean OrderSequenceDAO in a
 * static Spring context, which setContext plants in ContextHelper's private static field by
 * reflection. Each test calls withSequences itself, because the error test later swaps in an empty
 * context. tearDown resets the field to null after every test.
 */
package draritor.avantrade.order.model.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.order.model.dao.SequenceDAO;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.StaticApplicationContext;

/**
 * Order, transaction, batch and RSP numbers: type, date and sequence; a failing sequence keeps its
 * error code, any other failure becomes a manager error.
 */
public class TransactionNoGeneratorTest {

	/** The database sequences, held in memory. */
	private static class Sequences extends SequenceDAO {
		RuntimeException failure;
		DataAccessException dataFailure;

		/**
		 * When both failures are set, the DataAccessException wins. The error test clears
		 * dataFailure before it sets failure, so that each case is seen on its own.
		 */
		private long next(long value) throws DataAccessException {
			if (dataFailure != null) {
				throw dataFailure;
			}
			if (failure != null) {
				throw failure;
			}
			return value;
		}

		@Override
		public long getOrderNoSequence() throws DataAccessException {
			return next(42);
		}

		@Override
		public long getTrxNoSequence() throws DataAccessException {
			// The transaction, batch and RSP sequences each return a different value, so a number
			// built from the wrong one of these three fails its assertion.
			return next(7);
		}

		@Override
		public long getBatchNoSequence() throws DataAccessException {
			return next(9);
		}

		@Override
		public long getRspNoSequence() throws DataAccessException {
			return next(5);
		}

		@Override
		public long getCTOUserRefSequence() throws DataAccessException {
			return next(42);
		}
	}

	private final Sequences sequences = new Sequences();
	private final TransactionNoGenerator generator = new TransactionNoGenerator();

	private static void setContext(ApplicationContext context) throws Exception {
		Field field = ContextHelper.class.getDeclaredField("applicationContext");
		field.setAccessible(true);
		field.set(null, context);
	}

	private void withSequences() throws Exception {
		StaticApplicationContext context = new StaticApplicationContext();
		context.getBeanFactory().registerSingleton("OrderSequenceDAO", sequences);
		setContext(context);
	}

	@After
	public void tearDown() throws Exception {
		setContext(null);
	}

	@Test
	public void numbersJoinTypeDateAndSequence() throws Exception {
		withSequences();
		// Example: type 3 with sequence 42 gives "03-", then today's date as yyyyMMdd, then 42
		// padded to ten digits. The CTO reference is "WEM-", the date, a dash and 42 padded to
		// nine digits.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals("03-" + today + "0000000042", generator.generateOrderNo((short) 3));
		assertEquals("12-" + today + "0000000007", generator.generateTrxNo((short) 12));
		assertEquals("01-" + today + "0000000009", generator.generateBatchNo((short) 1));
		assertEquals("04-" + today + "0000000005", generator.generateRspNo((short) 4));
		assertEquals("WEM-" + today + "-000000042", generator.generateCTOUserReference());
	}

	@Test
	public void sequenceFailureKeepsItsCodeOtherFailuresBecomeManagerErrors() throws Exception {
		withSequences();
		// A database failure must keep its own code, while an unchecked exception from the
		// sequence call must come back as ERROR_MANAGER.
		sequences.dataFailure = new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode());
		assertCode(ReturnCode.ERROR_DATABASE_ACCESS);
		sequences.dataFailure = null;
		sequences.failure = new IllegalStateException("no session");
		assertCode(ReturnCode.ERROR_MANAGER);
		// no sequence bean at all
		setContext(new StaticApplicationContext());
		// The test expects the failed bean lookup to be reported as ERROR_MANAGER as well.
		assertCode(ReturnCode.ERROR_MANAGER);
	}

	/**
	 * fail() throws AssertionError, which the catch for DraritorException does not take. A call
	 * that returns normally is therefore reported as a test failure instead of being swallowed.
	 */
	private void assertCode(ReturnCode expected) {
		try {
			generator.generateOrderNo((short) 3);
			fail("no error");
		} catch (DraritorException ex) {
			assertEquals(expected.getCode(), ex.getCode());
		}
	}
}
