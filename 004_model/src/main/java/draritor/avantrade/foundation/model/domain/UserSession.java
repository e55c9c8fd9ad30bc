/*
 * Holds one login session: its UUID, the user's UUID and name, the remote address and host, the
 * login and logout times, and a logout reason. It is a mutable bean with no checks.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class UserSession implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from remoteHost. Neither value is worked out from the other here.
	 */
	private String remoteAddress;
	private UUID sessionId;
	private UUID userId;
	private String username;
	private Date loginTime;
	private String logoutReason;
	/**
	 * Null until set, and nothing checks that it falls after loginTime. The Date object is shared
	 * with callers.
	 */
	private Date logoutTime;
	private String remoteHost;

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public UUID getSessionId() {
		return sessionId;
	}

	public void setSessionId(UUID sessionId) {
		this.sessionId = sessionId;
	}

	public UUID getUserId() {
		return userId;
	}

	public void setUserId(UUID userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	public String getLogoutReason() {
		return logoutReason;
	}

	public void setLogoutReason(String logoutReason) {
		this.logoutReason = logoutReason;
	}

	public Date getLogoutTime() {
		return logoutTime;
	}

	public void setLogoutTime(Date logoutTime) {
		this.logoutTime = logoutTime;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}
}
