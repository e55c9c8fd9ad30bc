/*
 * Stands in for the maker's scheduler class draritor.scheduler.model.util.Serialization: the same
 * Java serialization to and from bytes as draritor.util.Serialization, to which it hands over.
 */
package draritor.scheduler.model.util;

public final class Serialization {

	private Serialization() {
	}

	public static byte[] serializeObject(Object object) {
		return draritor.util.Serialization.serializeObject(object);
	}

	public static Object deserializedObject(byte[] data) {
		return draritor.util.Serialization.deserializedObject(data);
	}
}
