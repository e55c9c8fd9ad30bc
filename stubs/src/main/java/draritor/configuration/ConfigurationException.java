/*
 * Stands in for the maker's framework class draritor.configuration.ConfigurationException: thrown
 * when the application configuration cannot be read.
 */
package draritor.configuration;

public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
