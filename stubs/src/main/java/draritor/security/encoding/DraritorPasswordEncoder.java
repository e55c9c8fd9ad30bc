/*
 * Stands in for the maker's framework class draritor.security.encoding.DraritorPasswordEncoder: the
 * Spring Security password encoder of the application. encodePassword takes a salt made by
 * SaltProvider.getNewSalt (random part + system-wide key) and gives
 * Base64(random part + SHA-256(random part + key + UTF-8 password)). isPasswordValid takes the
 * system-wide key as salt, reads the random part back from the stored value and compares.
 */
package draritor.security.encoding;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import org.springframework.security.authentication.encoding.PasswordEncoder;

import draritor.security.authentication.SaltProvider;

public class DraritorPasswordEncoder implements PasswordEncoder {

	private static final int R = SaltProvider.RANDOM_LENGTH;

	@Override
	public String encodePassword(String rawPass, Object salt) {
		byte[] bytes = toBytes(salt);
		if (bytes.length < R) {
			throw new IllegalArgumentException("The salt must come from SaltProvider.getNewSalt");
		}
		byte[] random = Arrays.copyOfRange(bytes, 0, R);
		byte[] key = Arrays.copyOfRange(bytes, R, bytes.length);
		byte[] hash = hash(random, key, rawPass);
		byte[] stored = new byte[R + hash.length];
		System.arraycopy(random, 0, stored, 0, R);
		System.arraycopy(hash, 0, stored, R, hash.length);
		return Base64.getEncoder().encodeToString(stored);
	}

	@Override
	public boolean isPasswordValid(String encPass, String rawPass, Object salt) {
		if (encPass == null || rawPass == null) {
			return false;
		}
		byte[] stored;
		try {
			stored = Base64.getDecoder().decode(encPass);
		} catch (IllegalArgumentException e) {
			return false;
		}
		if (stored.length <= R) {
			return false;
		}
		byte[] random = Arrays.copyOfRange(stored, 0, R);
		byte[] expected = Arrays.copyOfRange(stored, R, stored.length);
		return MessageDigest.isEqual(expected, hash(random, toBytes(salt), rawPass));
	}

	private static byte[] toBytes(Object salt) {
		if (salt == null) {
			return new byte[0];
		}
		if (salt instanceof byte[]) {
			return (byte[]) salt;
		}
		return salt.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] hash(byte[] random, byte[] key, String rawPass) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(random);
			digest.update(key);
			digest.update((rawPass == null ? "" : rawPass).getBytes(StandardCharsets.UTF_8));
			return digest.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
