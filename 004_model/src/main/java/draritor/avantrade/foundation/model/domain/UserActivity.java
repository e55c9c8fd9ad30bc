/*
 * Holds a username and an ip address as plain strings, with no format check on the address.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;

public class UserActivity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ipAddress;
	private String username;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
