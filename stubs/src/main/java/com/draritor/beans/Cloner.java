/*
 * Stands in for the maker's framework class com.draritor.beans.Cloner: a deep copy of a
 * serializable object graph, made by serializing it and reading it back.
 */
package com.draritor.beans;

import draritor.util.Serialization;

public final class Cloner {

	private Cloner() {
	}

	public static Object clone(Object object) {
		if (object == null) {
			return null;
		}
		return Serialization.deserializedObject(Serialization.serializeObject(object));
	}
}
