/*
 * Checks that checkConsecutiveCharsInPassword returns true when no run of one character is longer
 * than the limit, and false otherwise.
 */
package draritor.avantrade.foundation.model.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The password rule of the user and change-password jobs: no character repeated in a row more
 * often than allowed.
 */
public class PasswordUtilTest {

	@Test
	public void consecutiveRepeatsAreCountedPerRun() {
		// "aabbaab" has runs of at most 2, so it passes; "abbba" has a run of 3, so it fails.
		assertTrue(PasswordUtil.checkConsecutiveCharsInPassword("aabbaab", 2));
		assertFalse(PasswordUtil.checkConsecutiveCharsInPassword("abbba", 2));
		// a run at the very start and at the very end counts too
		assertFalse(PasswordUtil.checkConsecutiveCharsInPassword("aaab", 2));
		assertFalse(PasswordUtil.checkConsecutiveCharsInPassword("abccc", 2));
		// An empty or null password has no runs at all, so it passes.
		assertTrue(PasswordUtil.checkConsecutiveCharsInPassword("", 2));
		assertTrue(PasswordUtil.checkConsecutiveCharsInPassword(null, 2));
	}
}
