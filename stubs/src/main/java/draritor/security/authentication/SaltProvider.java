/*
 * Stands in for the maker's framework class draritor.security.authentication.SaltProvider: makes
 * the salt for hashing a new password. The salt is 16 fresh random bytes followed by the
 * system-wide key; DraritorPasswordEncoder keeps the random part in front of the hash, so a stored
 * hash can later be checked with the system-wide key alone.
 */
package draritor.security.authentication;

import java.security.SecureRandom;

public final class SaltProvider {

	/** Length of the random part of a salt. */
	public static final int RANDOM_LENGTH = 16;

	private static final SecureRandom RANDOM = new SecureRandom();

	private SaltProvider() {
	}

	public static byte[] getNewSalt(byte[] systemWideKey) {
		byte[] key = systemWideKey == null ? new byte[0] : systemWideKey;
		byte[] salt = new byte[RANDOM_LENGTH + key.length];
		byte[] random = new byte[RANDOM_LENGTH];
		RANDOM.nextBytes(random);
		System.arraycopy(random, 0, salt, 0, RANDOM_LENGTH);
		System.arraycopy(key, 0, salt, RANDOM_LENGTH, key.length);
		return salt;
	}
}
