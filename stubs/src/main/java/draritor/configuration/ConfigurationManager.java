/*
 * Stands in for the maker's framework interface draritor.configuration.ConfigurationManager: holds
 * the application configuration. Here only the root context, path ".", exists.
 */
package draritor.configuration;

public interface ConfigurationManager {

	/** The context configuration at the given path; the root one is ".". Unknown paths give null. */
	RootContextConfiguration getContextConfiguration(String path);
}
