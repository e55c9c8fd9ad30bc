package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Records a user's remote address, session and last request time. Nothing here validates or
 * normalizes these values.
 */
public class UserIp implements Serializable {

	private static final long serialVersionUID = -3789537256725108626L;
	
	private UUID userId;
	private String remoteAddress;
	private String sessionId;
	private Date lastRequestTime;
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(UUID userId) {
		this.userId = userId;
	}
	/**
	 * @return the userId
	 */
	public UUID getUserId() {
		return userId;
	}
	/**
	 * @param remoteAddress the remoteAddress to set
	 */
	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}
	/**
	 * @return the remoteAddress
	 */
	public String getRemoteAddress() {
		return remoteAddress;
	}
	
	/**
	 * @return the sessionId
	 */
	public String getSessionId() {
		return sessionId;
	}
	/**
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	/**
	 * @return the lastRequestTime
	 */
	public Date getLastRequestTime() {
		return lastRequestTime;
	}
	/**
	 * @param lastRequestTime the lastRequestTime to set
	 */
	public void setLastRequestTime(Date lastRequestTime) {
		// Stored by reference without copying, so changes to the caller's Date object also change
		// this record.
		this.lastRequestTime = lastRequestTime;
	}
	@Override
	public String toString() {
		return "UserIp [userId=" + userId + ", remoteAddress=" + remoteAddress
				+ ", sessionId=" + sessionId + ", lastRequestTime="
				+ lastRequestTime + "]";
	}
	
	
	
	
}
