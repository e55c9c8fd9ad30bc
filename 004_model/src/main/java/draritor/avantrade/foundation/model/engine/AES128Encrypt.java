/*
 * The constructor turns the password into one fixed AES key, and every encrypt call reuses that
 * key with a fresh IV. encrypt reads the whole plain file into memory, encrypts it in one doFinal,
 * and writes IV and cipher text in a single write. Checked crypto and IO errors come out as
 * IllegalStateException, so callers see no checked exceptions.
 */
package draritor.avantrade.foundation.model.engine;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the core banking posting files with AES-128 (CBC, PKCS5 padding). The key is the first
 * 16 bytes of the SHA-256 digest of the password (a system parameter); the encrypted file is the
 * random 16-byte IV followed by the cipher text.
 */
public class AES128Encrypt {

	private static final int KEY_LENGTH = 16;
	private static final int IV_LENGTH = 16;

	private final SecretKeySpec key;

	public AES128Encrypt(String password) {
		// A null password fails at construction, before any file is touched.
		if (password == null) {
			throw new IllegalArgumentException("The encryption password is not set");
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			// The same password always gives the same key, so two files encrypted with it differ
			// only through their IVs.
			this.key = new SecretKeySpec(Arrays.copyOf(digest, KEY_LENGTH), "AES");
		} catch (GeneralSecurityException e) {
			// SHA-256 is a required algorithm on every Java platform, so this branch is reached
			// only on an unusual runtime.
			throw new IllegalStateException("AES-128 key cannot be made", e);
		}
	}

	/**
	 * Encrypts the plain file into the cipher file, which is created or replaced.
	 */
	public void encrypt(String plainFilePath, String cipherFilePath) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A new random IV on each call means encrypting the same file twice gives different
			// output. The IV must be read back from the first 16 bytes to decrypt.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			// PKCS5 padding always adds 1 to 16 bytes. A 100-byte file gives 112 bytes of cipher
			// text and a 128-byte output file. An empty file still gives 16 bytes of cipher text
			// and a 32-byte output file.
			byte[] cipherText = cipher.doFinal(Files.readAllBytes(Paths.get(plainFilePath)));
			byte[] out = new byte[iv.length + cipherText.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
			Files.write(Paths.get(cipherFilePath), out);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot encrypt " + plainFilePath, e);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot encrypt " + plainFilePath + " into " + cipherFilePath, e);
		}
	}
}
