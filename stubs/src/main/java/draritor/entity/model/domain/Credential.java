/*
 * Stands in for the maker's framework class draritor.entity.model.domain.Credential: a user's login credential as
 * stored by the entity framework (user node, branch context, domain, name, password hash, expiry
 * and lockout state, status (0 inactive), and the allowed access time per weekday).
 */
package draritor.entity.model.domain;

import java.util.Date;
import java.util.UUID;

public class Credential implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private UUID nodeId;
	private UUID contextId;
	private String credentialDomain;
	private String credentialName;
	private String credentialPassword;
	private String email;
	private short expiredFlag;
	private Date lastAuthFailure;
	private Date lastPasswordChange;
	private int lockoutCount;
	private int noPasswordHistory;
	private Short userStatus;
	private Date passwordExpiry;
	private Date accessTimeMonStart;
	private Date accessTimeMonEnd;
	private Date accessTimeTueStart;
	private Date accessTimeTueEnd;
	private Date accessTimeWedStart;
	private Date accessTimeWedEnd;
	private Date accessTimeThuStart;
	private Date accessTimeThuEnd;
	private Date accessTimeFriStart;
	private Date accessTimeFriEnd;
	private Date accessTimeSatStart;
	private Date accessTimeSatEnd;
	private Date accessTimeSunStart;
	private Date accessTimeSunEnd;

	public UUID getNodeId() {
		return nodeId;
	}

	public void setNodeId(UUID nodeId) {
		this.nodeId = nodeId;
	}

	public UUID getContextId() {
		return contextId;
	}

	public void setContextId(UUID contextId) {
		this.contextId = contextId;
	}

	public String getCredentialDomain() {
		return credentialDomain;
	}

	public void setCredentialDomain(String credentialDomain) {
		this.credentialDomain = credentialDomain;
	}

	public String getCredentialName() {
		return credentialName;
	}

	public void setCredentialName(String credentialName) {
		this.credentialName = credentialName;
	}

	public String getCredentialPassword() {
		return credentialPassword;
	}

	public void setCredentialPassword(String credentialPassword) {
		this.credentialPassword = credentialPassword;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public short getExpiredFlag() {
		return expiredFlag;
	}

	public void setExpiredFlag(short expiredFlag) {
		this.expiredFlag = expiredFlag;
	}

	public Date getLastAuthFailure() {
		return lastAuthFailure;
	}

	public void setLastAuthFailure(Date lastAuthFailure) {
		this.lastAuthFailure = lastAuthFailure;
	}

	public Date getLastPasswordChange() {
		return lastPasswordChange;
	}

	public void setLastPasswordChange(Date lastPasswordChange) {
		this.lastPasswordChange = lastPasswordChange;
	}

	public int getLockoutCount() {
		return lockoutCount;
	}

	public void setLockoutCount(int lockoutCount) {
		this.lockoutCount = lockoutCount;
	}

	public int getNoPasswordHistory() {
		return noPasswordHistory;
	}

	public void setNoPasswordHistory(int noPasswordHistory) {
		this.noPasswordHistory = noPasswordHistory;
	}

	public Short getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(Short userStatus) {
		this.userStatus = userStatus;
	}

	public Date getPasswordExpiry() {
		return passwordExpiry;
	}

	public void setPasswordExpiry(Date passwordExpiry) {
		this.passwordExpiry = passwordExpiry;
	}

	public Date getAccessTimeMonStart() {
		return accessTimeMonStart;
	}

	public void setAccessTimeMonStart(Date accessTimeMonStart) {
		this.accessTimeMonStart = accessTimeMonStart;
	}

	public Date getAccessTimeMonEnd() {
		return accessTimeMonEnd;
	}

	public void setAccessTimeMonEnd(Date accessTimeMonEnd) {
		this.accessTimeMonEnd = accessTimeMonEnd;
	}

	public Date getAccessTimeTueStart() {
		return accessTimeTueStart;
	}

	public void setAccessTimeTueStart(Date accessTimeTueStart) {
		this.accessTimeTueStart = accessTimeTueStart;
	}

	public Date getAccessTimeTueEnd() {
		return accessTimeTueEnd;
	}

	public void setAccessTimeTueEnd(Date accessTimeTueEnd) {
		this.accessTimeTueEnd = accessTimeTueEnd;
	}

	public Date getAccessTimeWedStart() {
		return accessTimeWedStart;
	}

	public void setAccessTimeWedStart(Date accessTimeWedStart) {
		this.accessTimeWedStart = accessTimeWedStart;
	}

	public Date getAccessTimeWedEnd() {
		return accessTimeWedEnd;
	}

	public void setAccessTimeWedEnd(Date accessTimeWedEnd) {
		this.accessTimeWedEnd = accessTimeWedEnd;
	}

	public Date getAccessTimeThuStart() {
		return accessTimeThuStart;
	}

	public void setAccessTimeThuStart(Date accessTimeThuStart) {
		this.accessTimeThuStart = accessTimeThuStart;
	}

	public Date getAccessTimeThuEnd() {
		return accessTimeThuEnd;
	}

	public void setAccessTimeThuEnd(Date accessTimeThuEnd) {
		this.accessTimeThuEnd = accessTimeThuEnd;
	}

	public Date getAccessTimeFriStart() {
		return accessTimeFriStart;
	}

	public void setAccessTimeFriStart(Date accessTimeFriStart) {
		this.accessTimeFriStart = accessTimeFriStart;
	}

	public Date getAccessTimeFriEnd() {
		return accessTimeFriEnd;
	}

	public void setAccessTimeFriEnd(Date accessTimeFriEnd) {
		this.accessTimeFriEnd = accessTimeFriEnd;
	}

	public Date getAccessTimeSatStart() {
		return accessTimeSatStart;
	}

	public void setAccessTimeSatStart(Date accessTimeSatStart) {
		this.accessTimeSatStart = accessTimeSatStart;
	}

	public Date getAccessTimeSatEnd() {
		return accessTimeSatEnd;
	}

	public void setAccessTimeSatEnd(Date accessTimeSatEnd) {
		this.accessTimeSatEnd = accessTimeSatEnd;
	}

	public Date getAccessTimeSunStart() {
		return accessTimeSunStart;
	}

	public void setAccessTimeSunStart(Date accessTimeSunStart) {
		this.accessTimeSunStart = accessTimeSunStart;
	}

	public Date getAccessTimeSunEnd() {
		return accessTimeSunEnd;
	}

	public void setAccessTimeSunEnd(Date accessTimeSunEnd) {
		this.accessTimeSunEnd = accessTimeSunEnd;
	}

}
