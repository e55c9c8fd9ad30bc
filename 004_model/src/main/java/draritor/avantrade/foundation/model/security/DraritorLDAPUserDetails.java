/*
 * Holds a directory-authenticated user as a DraritorUserDetails. The nested DraritorEssence
 * collects directory attributes and builds the details, copying its fields straight into the new
 * object. User id, password and user name are read from the current credential, so replacing it
 * with setCredential changes what they return. getContextId prefers a branch set later and
 * otherwise uses the credential's.
 */
package draritor.avantrade.foundation.model.security;

import draritor.security.userdetails.DraritorUserDetails;
import draritor.security.util.example.CredentialExample;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.springframework.security.core.GrantedAuthority;

/**
 * The principal of a user logged in through the directory (LDAP). It holds the user's stored
 * credential (copied into a CredentialExample) and authorities like any DraritorUserDetails, plus
 * the distinguished name of the directory entry. The credential and the branch (context id) can
 * be replaced after creation, as the LDAP context mapper does once the local user is known.
 */
public class DraritorLDAPUserDetails extends DraritorUserDetails {

	private static final long serialVersionUID = 1L;

	/**
	 * The overridden getters read this field, so setCredential changes what they return.
	 */
	private CredentialExample credential;
	/**
	 * Null until setContextId is called with a value; while null, getContextId uses the
	 * credential's context id.
	 */
	private UUID contextId;
	private String dn;
	private String groupCode;
	private String branchCode;
	private String mobilePhone;
	private String supervisor;
	/**
	 * Integer.MAX_VALUE stands for "not sent", so a check such as "expires within N seconds" is
	 * false by default.
	 */
	private int timeBeforeExpiration = Integer.MAX_VALUE;
	private int graceLoginsRemaining = Integer.MAX_VALUE;

	public DraritorLDAPUserDetails(CredentialExample credential, Set<GrantedAuthority> authorities) {
		super(credential, authorities);
		this.credential = credential;
	}

	@Override
	public CredentialExample getCredential() {
		return credential;
	}

	public void setCredential(CredentialExample credential) {
		// Null is rejected because getUserId, getPassword, getUsername and getContextId all
		// dereference the credential.
		if (credential == null) {
			throw new IllegalArgumentException("A user needs a credential");
		}
		this.credential = credential;
	}

	/**
	 * The branch set by setContextId, or else the credential's.
	 */
	@Override
	public UUID getContextId() {
		// A branch set by setContextId wins over the credential's; setting it back to null
		// restores the credential's.
		return contextId != null ? contextId : credential.getContextId();
	}

	public void setContextId(UUID contextId) {
		this.contextId = contextId;
	}

	@Override
	public UUID getUserId() {
		return credential.getNodeId();
	}

	@Override
	public String getPassword() {
		return credential.getCredentialPassword();
	}

	@Override
	public String getUsername() {
		return credential.getCredentialName();
	}

	/**
	 * The distinguished name of the user's directory entry.
	 */
	public String getDn() {
		return dn;
	}

	/**
	 * The group code given by the directory.
	 */
	public String getGroupCode() {
		return groupCode;
	}

	/**
	 * The branch code given by the directory.
	 */
	public String getBranchCode() {
		return branchCode;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getSupervisor() {
		return supervisor;
	}

	/**
	 * Seconds until the directory password expires (password policy control); Integer.MAX_VALUE
	 * when the directory sent none.
	 */
	public int getTimeBeforeExpiration() {
		return timeBeforeExpiration;
	}

	/**
	 * Grace logins left after the directory password expired; Integer.MAX_VALUE when the directory
	 * sent none.
	 */
	public int getGraceLoginsRemaining() {
		return graceLoginsRemaining;
	}

	/**
	 * Collects what the directory tells about a user and creates the details from it. The user
	 * name, password, e-mail and allowed access times go into the credential of the details.
	 */
	public static class DraritorEssence {

		/**
		 * The setters write into this one credential, and createUserDetails passes this same
		 * object to the details. Setters called after creation therefore still change the created
		 * details' credential until it is replaced.
		 */
		private final CredentialExample credential = new CredentialExample();
		/**
		 * Duplicates are kept here. createUserDetails copies them into a HashSet, so equal
		 * authorities collapse and order is lost, and later addAuthority calls do not reach
		 * details already created.
		 */
		private final List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();
		private String dn;
		private String groupCode;
		private String branchCode;
		private String mobilePhone;
		private String supervisor;
		private int timeBeforeExpiration = Integer.MAX_VALUE;
		private int graceLoginsRemaining = Integer.MAX_VALUE;

		public void setDn(String dn) {
			this.dn = dn;
		}

		/**
		 * The password, user name and e-mail are stored only in the credential, not in fields of
		 * the essence.
		 */
		public void setPassword(String password) {
			credential.setCredentialPassword(password);
		}

		public void setUsername(String username) {
			credential.setCredentialName(username);
		}

		public void setEmail(String email) {
			credential.setEmail(email);
		}

		public void setGroupCode(String groupCode) {
			this.groupCode = groupCode;
		}

		public void setBranchCode(String branchCode) {
			this.branchCode = branchCode;
		}

		public void setMobilePhone(String mobilePhone) {
			this.mobilePhone = mobilePhone;
		}

		public void setSupervisor(String supervisor) {
			this.supervisor = supervisor;
		}

		public void setTimeBeforeExpiration(int timeBeforeExpiration) {
			this.timeBeforeExpiration = timeBeforeExpiration;
		}

		public void setGraceLoginsRemaining(int graceLoginsRemaining) {
			this.graceLoginsRemaining = graceLoginsRemaining;
		}

		/**
		 * Allowed access times are stored in the credential as a start and end value for each
		 * weekday.
		 */
		public void setAccessMonStart(Date time) {
			credential.setAccessTimeMonStart(time);
		}

		public void setAccessMonEnd(Date time) {
			credential.setAccessTimeMonEnd(time);
		}

		public void setAccessTueStart(Date time) {
			credential.setAccessTimeTueStart(time);
		}

		public void setAccessTueEnd(Date time) {
			credential.setAccessTimeTueEnd(time);
		}

		public void setAccessWedStart(Date time) {
			credential.setAccessTimeWedStart(time);
		}

		public void setAccessWedEnd(Date time) {
			credential.setAccessTimeWedEnd(time);
		}

		public void setAccessThuStart(Date time) {
			credential.setAccessTimeThuStart(time);
		}

		public void setAccessThuEnd(Date time) {
			credential.setAccessTimeThuEnd(time);
		}

		public void setAccessFriStart(Date time) {
			credential.setAccessTimeFriStart(time);
		}

		public void setAccessFriEnd(Date time) {
			credential.setAccessTimeFriEnd(time);
		}

		public void setAccessSatStart(Date time) {
			credential.setAccessTimeSatStart(time);
		}

		public void setAccessSatEnd(Date time) {
			credential.setAccessTimeSatEnd(time);
		}

		public void setAccessSunStart(Date time) {
			credential.setAccessTimeSunStart(time);
		}

		public void setAccessSunEnd(Date time) {
			credential.setAccessTimeSunEnd(time);
		}

		public void addAuthority(GrantedAuthority authority) {
			authorities.add(authority);
		}

		/**
		 * Details with the directory credential, until setCredential gives them the stored one.
		 */
		public DraritorLDAPUserDetails createUserDetails() {
			// The nested class assigns the outer class's private fields directly, since
			// DraritorLDAPUserDetails has no setters for them.
			DraritorLDAPUserDetails details = new DraritorLDAPUserDetails(credential, new HashSet<GrantedAuthority>(authorities));
			details.dn = dn;
			details.groupCode = groupCode;
			details.branchCode = branchCode;
			details.mobilePhone = mobilePhone;
			details.supervisor = supervisor;
			details.timeBeforeExpiration = timeBeforeExpiration;
			details.graceLoginsRemaining = graceLoginsRemaining;
			return details;
		}
	}
}
