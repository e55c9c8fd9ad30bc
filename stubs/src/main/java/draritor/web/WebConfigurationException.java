/*
 * Stands in for the maker's framework class draritor.web.WebConfigurationException: thrown when
 * the web application's start-up configuration is missing or wrong.
 */
package draritor.web;

public class WebConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebConfigurationException(String message) {
		super(message);
	}
}
