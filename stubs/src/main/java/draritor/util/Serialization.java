/*
 * Stands in for the maker's framework class draritor.util.Serialization: turns an object into
 * bytes and back with plain Java serialization (the approval records keep their payload this way).
 * A null input gives null; a failure is thrown as IllegalStateException.
 */
package draritor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class Serialization {

	private Serialization() {
	}

	public static byte[] serializeObject(Object object) {
		if (object == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		} catch (IOException e) {
			throw new IllegalStateException("Unable to serialize " + object.getClass().getName(), e);
		}
		return bytes.toByteArray();
	}

	public static Object deserializedObject(byte[] data) {
		if (data == null) {
			return null;
		}
		try (ObjectInputStream in = new ContextObjectInputStream(new ByteArrayInputStream(data))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Unable to deserialize data", e);
		}
	}

	/** Resolves classes through the thread's context class loader (the web application's). */
	static final class ContextObjectInputStream extends ObjectInputStream {
		ContextObjectInputStream(ByteArrayInputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader != null) {
				try {
					return Class.forName(desc.getName(), false, loader);
				} catch (ClassNotFoundException e) {
					// fall back to the default lookup below
				}
			}
			return super.resolveClass(desc);
		}
	}
}
