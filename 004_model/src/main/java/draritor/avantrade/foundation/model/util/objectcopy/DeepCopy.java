/*
 * Makes a deep copy by writing the object into an in-memory Java serialization stream and reading
 * it straight back. Classes are resolved through the thread's context class loader first, with the
 * stream's default lookup as the fallback. copy is the only entry point: the class holds no state
 * and cannot be instantiated. A failure in either step comes back as an IllegalArgumentException
 * that names the original's class.
 */
package draritor.avantrade.foundation.model.util.objectcopy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies of Serializable object graphs, made by serializing and deserializing them, so that
 * edit screens can change a copy and keep the original as it was.
 */
public final class DeepCopy {

	private DeepCopy() {
	}

	/**
	 * A deep copy of the object; null for null. Every object in the graph must be Serializable,
	 * otherwise an IllegalArgumentException is thrown.
	 */
	public static Object copy(Object original) {
		if (original == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			try {
				out.writeObject(original);
			} finally {
				// Closing flushes the object stream's buffered output into bytes, so toByteArray
				// below sees the whole stream.
				out.close();
			}
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
				@Override
				protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Resolve through the context class loader, which sees the web application's
					// classes.
					ClassLoader loader = Thread.currentThread().getContextClassLoader();
					// A thread without a context loader goes straight to the default resolution.
					if (loader != null) {
						try {
							// false loads the class without running its static initializers.
							return Class.forName(desc.getName(), false, loader);
						} catch (ClassNotFoundException e) {
							// fall back to the default resolution below
						}
					}
					return super.resolveClass(desc);
				}
			};
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// An object in the graph that is not Serializable ends here, because
			// NotSerializableException is an IOException.
			throw new IllegalArgumentException("Cannot copy " + original.getClass().getName(), e);
		} catch (ClassNotFoundException e) {
			// Thrown when neither the context loader nor the default resolution finds a class
			// named in the stream.
			throw new IllegalArgumentException("Cannot copy " + original.getClass().getName(), e);
		}
	}
}
