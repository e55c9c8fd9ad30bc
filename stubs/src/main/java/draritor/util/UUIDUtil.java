/*
 * Stands in for the maker's framework class draritor.util.UUIDUtil: converts a java.util.UUID to
 * its 16-byte big-endian form (RAW(16) columns) and back (null gives null), and names the nil UUID.
 */
package draritor.util;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class UUIDUtil {

	/** The nil UUID (all zeros), used for "no id". */
	public static final UUID NULL = new UUID(0L, 0L);

	private UUIDUtil() {
	}

	public static byte[] convertToBytes(UUID uuid) {
		if (uuid == null) {
			return null;
		}
		ByteBuffer buffer = ByteBuffer.allocate(16);
		buffer.putLong(uuid.getMostSignificantBits());
		buffer.putLong(uuid.getLeastSignificantBits());
		return buffer.array();
	}

	public static UUID convertToUUID(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		if (bytes.length != 16) {
			throw new IllegalArgumentException("A UUID needs 16 bytes, got " + bytes.length);
		}
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		return new UUID(buffer.getLong(), buffer.getLong());
	}
}
