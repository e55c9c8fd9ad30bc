/*
 * The constructor keeps the password and one PBKDF2 factory. Each encrypt call then draws a fresh
 * salt and IV, derives a new key from the password and salt, and encrypts the whole file in
 * memory. The output is written in one go. Checked crypto and IO errors come out as
 * IllegalStateException.
 */
package draritor.avantrade.foundation.model.engine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts archived files with AES-256 (CBC, PKCS5 padding). The key is derived from the password
 * (a system parameter) with PBKDF2WithHmacSHA256, 65536 iterations and a random 16-byte salt per
 * file; the encrypted file is the salt, then the random 16-byte IV, then the cipher text.
 */
public class AES256Encrypt {

	private static final int SALT_LENGTH = 16;
	private static final int IV_LENGTH = 16;
	private static final int ITERATIONS = 65536;
	private static final int KEY_BITS = 256;

	/**
	 * Kept as a char array for the object's whole life, because PBEKeySpec takes the password in
	 * that form on every call.
	 */
	private final char[] password;
	private final SecretKeyFactory keyFactory;

	public AES256Encrypt(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
		if (password == null) {
			// A null password is reported as InvalidKeySpecException, a checked exception the
			// constructor already declares.
			throw new InvalidKeySpecException("The encryption password is not set");
		}
		this.password = password.toCharArray();
		// Created once and reused by every encrypt call, so an unknown algorithm fails at
		// construction, not on the first file.
		this.keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
	}

	/**
	 * Encrypts the plain file into the cipher file, which is created or replaced.
	 */
	public void encrypt(String plainFilePath, String cipherFilePath) {
		try {
			// One SecureRandom supplies both the salt and the IV, so the two are drawn one after
			// the other from the same generator.
			SecureRandom random = new SecureRandom();
			byte[] salt = new byte[SALT_LENGTH];
			random.nextBytes(salt);
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			// The key is derived on every call because the salt changes per file. Each call runs
			// 65536 HMAC-SHA256 rounds, and the same password yields a different key for each
			// file.
			byte[] keyBytes = keyFactory.generateSecret(new PBEKeySpec(password, salt, ITERATIONS, KEY_BITS)).getEncoded();
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
			byte[] cipherText = cipher.doFinal(Files.readAllBytes(Paths.get(plainFilePath)));
			// For a 100-byte file: padding gives 112 bytes of cipher text, so the output is 16 +
			// 16 + 112 = 144 bytes. The salt fills bytes 0 to 15, the IV bytes 16 to 31, and the
			// cipher text starts at byte 32.
			byte[] out = new byte[salt.length + iv.length + cipherText.length];
			System.arraycopy(salt, 0, out, 0, salt.length);
			System.arraycopy(iv, 0, out, salt.length, iv.length);
			System.arraycopy(cipherText, 0, out, salt.length + iv.length, cipherText.length);
			Files.write(Paths.get(cipherFilePath), out);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot encrypt " + plainFilePath, e);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot encrypt " + plainFilePath + " into " + cipherFilePath, e);
		}
	}
}
