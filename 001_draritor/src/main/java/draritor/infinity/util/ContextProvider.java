package draritor.infinity.util;

import java.util.Properties;

/**
 * An interface to support pluggable implementation. The class enables an
 * application state to be stored in any manner, e.g. static, in an SQL
 * table, etc.
 * 
 */
public interface ContextProvider {

	/**
	 * @return a context
	 */
	Properties getContext();
}
