/*
 * STAND-IN THAT REFUSES. The real DraritorEncryptor is the maker's licence code (host checksum and
 * decryption of the licensed application type and user limit, used only by AppStartupListener). It
 * is not available and is not recreated here. This stand-in never yields a checksum and never
 * decrypts: both methods throw, so the licence check in AppStartupListener cannot pass and the
 * application does not start with it. No key exists and none is to be made.
 */
package draritor.avantrade.common.app.generator;

/**
 * Both methods below ignore their arguments and throw UnsupportedOperationException, so no call
 * into this class ever returns a value.
 */
public final class DraritorEncryptor {

	/**
	 * Shared prefix of both exception messages; each method appends what it declines to do, so
	 * every message reads as one sentence.
	 */
	private static final String REFUSED = "licence check: the maker's DraritorEncryptor is not available; "
			+ "this stand-in refuses to ";

	/**
	 * The private constructor and the all-static methods mean the class is never instantiated.
	 */
	private DraritorEncryptor() {
	}

	/**
	 * Always throws: no checksum is produced, so none can match app-checksum.
	 */
	public static long generateChecksum(String value) {
		// The argument is never read; any input, null included, ends in the exception, so a caller
		// comparing the result never gets a number.
		throw new UnsupportedOperationException(REFUSED + "generate a checksum");
	}

	/**
	 * Always throws: nothing is decrypted.
	 */
	public static String decrypt(String name, String value) {
		throw new UnsupportedOperationException(REFUSED + "decrypt");
	}
}
