package draritor.infinity.web;

import draritor.infinity.model.CustomerInfo;

/**
 * An interface that must be implemented by a web client.
 * 
 */
public interface IWebClient {

	/**
	 * logout from web application
	 */
	void logout();

	/**
	 * @return the {@link IDesktop} of this web client
	 */
	IDesktop getAppDesktop();

	/**
	 * Let the web client designer determine what to do when the user has
	 * logged into the application
	 */
	void loginCompleted();

	/**
	 * Change the desktop of the current session's web client to one for the
	 * given customer
	 * 
	 * @param customerInfo
	 */
	void changeCustomerDesktop(CustomerInfo customerInfo);

	/**
	 * <p>
	 * Get back to the default desktop.
	 * </p>
	 */
	void restoreDefaultDesktop();

}
