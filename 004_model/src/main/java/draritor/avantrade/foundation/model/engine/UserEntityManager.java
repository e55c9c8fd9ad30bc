/*
 * Keeps a user's entity records (node, credential and group membership) in step with the User
 * domain object, and hashes and checks passwords with the authentication provider's encoder and
 * salt bytes taken from the system-wide salt. Collaborators are fetched as beans on every call.
 * Some come from ContextHelper's application context and others from the web application context
 * of the current ZK session, so most methods must run inside a ZK request. The write methods
 * return the sum of the counts each manager call returns, and log and then rethrow any failure.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.security.DraritorAuthenticationProvider;
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.api.manager.DomainManager;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Credential;
import draritor.entity.model.domain.Node;
import draritor.entity.model.domain.NodeGroupMemberKey;
import draritor.entity.model.domain.PasswordHistory;
import draritor.security.authentication.SaltProvider;
import draritor.security.userdetails.DraritorUserDetailsService;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.authentication.dao.SystemWideSaltSource;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.zkoss.zk.ui.Sessions;

/**
 * Holds no state besides the logger; every manager is looked up per call.
 */
public class UserEntityManager {
	
	private static final Logger log = LogManager.getLogger(UserEntityManager.class);
	
	/**
	 * Creates the node, then the credential, then the optional group membership. The caller's User
	 * is changed in place: its credential domain becomes the provider's default domain and its
	 * plaintext password is replaced by the hash. If each call counts one row, a user with a group
	 * yields 1+1+1 = 3, and one without a group yields 2.
	 */
	public int insertUserToEntity(User user) throws Exception {
		NodeManager nodeMgr = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
		DomainManager domainMgr = (DomainManager) ContextHelper.getApplicationContext().getBean("DomainManager");
		CredentialManager credMgr = (CredentialManager) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("CredentialManager");
		SystemWideSaltSource saltSource = (SystemWideSaltSource) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("systemWideSalt");
		
		DraritorAuthenticationProvider jap = (DraritorAuthenticationProvider) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("draritorAuthenticationProvider");
		
		String credentialDomain = jap.getUserDetailsService().getDefaultDomain();
		user.setCredentialDomain(credentialDomain);
		
		Node node = new Node();
		node.setNodeId(user.getNodeId());
		node.setNodeName(user.getCredentialName());
		// New users always start with status Yes; the update path copies the status from the user
		// instead.
		node.setNodeStatus(BooleanStatus.Yes.getCode());
		node.setNodeDescription(user.getCredentialName());
		node.setParentNode(user.getContextId());
		// The node's domain comes from the domain manager, not from the user object.
		node.setDomainId(domainMgr.getUserDomainId());

		byte[] keyByte = null;
		try {
			// UTF-8 is a charset every Java platform must support, so this catch only rethrows.
			keyByte = saltSource.getSystemWideSalt().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw e;
		}
		String credentialPassword = jap.getPasswordEncoder().encodePassword(user.getCredentialPassword(),
				SaltProvider.getNewSalt(keyByte));
		// The hash replaces the plaintext before createCredential, so the credential store
		// receives only the encoded value.
		user.setCredentialPassword(credentialPassword);
		int result = 0;
		try {
			// The node goes in first. The credential and the group key reuse user.getNodeId(), so
			// the caller must have set it.
			result += nodeMgr.insertNode(node, null);
			result += credMgr.createCredential(user);
			// A null entity group id skips membership, leaving the new user in no group.
			if (user.getEntityGroupId() != null) {
				NodeGroupMemberKey key = new NodeGroupMemberKey();
				key.setNodeId(user.getNodeId());
				key.setGroupId(user.getEntityGroupId());
				result += nodeMgr.addUserToGroup(key);
			}
		} catch (Exception e) {
			// Only the message is logged, without the stack trace; the same exception is then
			// rethrown.
			log.error(e.getMessage());
			throw e;
		}
		return result;
	}

	/**
	 * Uses only ContextHelper's application context, so unlike the other methods it needs no
	 * current ZK session. It rewrites the node and the credential, then replaces all group
	 * memberships with at most one. The user status must be non-null, since shortValue() is called
	 * on it.
	 */
	public int updateUserInEntity(User user) throws Exception {
		NodeManager nodeMgr = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
		CredentialManager credMgr = (CredentialManager) ContextHelper.getApplicationContext()
				.getBean("CredentialManager");
		DraritorAuthenticationProvider jap = (DraritorAuthenticationProvider) ContextHelper.getApplicationContext()
				.getBean("draritorAuthenticationProvider");
		
		String credentialDomain = jap.getUserDetailsService().getDefaultDomain();
		user.setCredentialDomain(credentialDomain);
		
		Node node = new Node();
		node.setNodeId(user.getNodeId());
		node.setNodeName(user.getCredentialName());
		// Node status mirrors the user's status, so setting the user inactive in an edit also sets
		// the node inactive.
		node.setNodeStatus(user.getUserStatus().shortValue());
		node.setNodeDescription(user.getCredentialName());
		node.setParentNode(user.getContextId());
		int result = 0;
		try {
			result += nodeMgr.updateNode(node);
			// An edit changes what its screen edits: the password and its state (a reset, a change
			// or failed logins while the edit waited for approval) stay as stored.
			Credential stored = credMgr.getCredential(user.getNodeId());
			user.setCredentialPassword(stored.getCredentialPassword());
			user.setExpiredFlag(stored.getExpiredFlag());
			user.setLastPasswordChange(stored.getLastPasswordChange());
			user.setLastAuthFailure(stored.getLastAuthFailure());
			user.setLockoutCount(stored.getLockoutCount());
			result += credMgr.updateCredentialById(user);
			// All memberships are removed before the optional re-add. An edit with a null group id
			// therefore leaves the user in no group, and an edit with another id moves the user to
			// that group.
			result += nodeMgr.removeUserFromAllGroup(user.getNodeId());
			if (user.getEntityGroupId() != null) {
				NodeGroupMemberKey key = new NodeGroupMemberKey();
				key.setNodeId(user.getNodeId());
				key.setGroupId(user.getEntityGroupId());
				result += nodeMgr.addUserToGroup(key);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		}
		return result;
	}

	/**
	 * Removes the credential, then the node, then every group membership for the id. A failure
	 * stops the later steps and is rethrown after logging.
	 */
	public int deleteUserFromEntity(UUID userId) throws Exception {
		int result = 0;
		NodeManager nodeMgr = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
		CredentialManager credMgr = (CredentialManager) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("CredentialManager");
		try {
			result += credMgr.deleteCredentialByNodeId(userId);
			result += nodeMgr.deleteNode(userId);
			result += nodeMgr.removeUserFromAllGroup(userId);
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		}
		return result;
	}

	/**
	 * Locks by passing the provider's maximum lockout count to lockCredential. When isInactive is
	 * true, the user's status is first set to No through the userEngine bean, and the result adds
	 * both counts.
	 */
	public int lockUser(UUID userId, boolean isInactive)
			throws Exception {
		CredentialManager credMgr = (CredentialManager) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("CredentialManager");
		DraritorAuthenticationProvider jap = (DraritorAuthenticationProvider) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("draritorAuthenticationProvider");
		DraritorUserDetailsService juds = jap.getUserDetailsService();
		int maxLockoutCount = juds.getMaxLockoutCount();
		int result = 0;
		if (isInactive) {
			UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
			result += userEngine.updateOneUserStatus(userId, BooleanStatus.No.getCode());
		}
		result += credMgr.lockCredential(userId, maxLockoutCount);
		return result;
	}

	/**
	 * Reads the password-history limit, hashes the new password and hands both to
	 * updateCredentialPassword together with the expiry date and updater. Integer.valueOf throws
	 * NumberFormatException on a non-numeric MAX_PASSWORD_HISTORY value, and it does so before
	 * anything is written.
	 */
	public int changePassword(UUID userId, String password, Date expiryDate, String updater, short expiredFlag)
			throws Exception {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		CredentialManager credMgr = (CredentialManager) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("CredentialManager");
		DraritorAuthenticationProvider jap = (DraritorAuthenticationProvider) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("draritorAuthenticationProvider");
		SystemWideSaltSource saltSource = (SystemWideSaltSource) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("systemWideSalt");
		SysParam sysPrm = refEngine.getSysParamById(SysParamId.MAX_PASSWORD_HISTORY);
		int maxPassHist = Integer.valueOf(sysPrm.getParamValue());
		int result = 0;
		byte[] keyByte = null;
		try {
			keyByte = saltSource.getSystemWideSalt().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			log.error(e.getMessage());
			throw e;
		}
		String hashedPassword = jap.getPasswordEncoder().encodePassword(password, SaltProvider.getNewSalt(keyByte));
		try {
			result += credMgr.updateCredentialPassword(userId, hashedPassword, expiryDate, updater, maxPassHist);
			// The new password is stored as not expired; a change that asks for it expired (a reset,
			// expiredFlag Yes) marks it so, and the next login asks for a new password.
			if (result > 0 && expiredFlag != BooleanStatus.No.getCode()) {
				// Re-reads the stored credential so that only the expired flag changes on top of
				// what updateCredentialPassword wrote. The count of this second write is not added
				// to result.
				Credential stored = credMgr.getCredential(userId);
				stored.setExpiredFlag(expiredFlag);
				credMgr.updateCredentialById(stored);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		}
		return result;
	}

	/**
	 * Compares rawPassword against the encoded value the caller supplies, using the provider's
	 * encoder and the system-wide salt bytes. No stored credential is read here.
	 */
	public boolean checkOldPassword(String encPassword, String rawPassword) {
		DraritorAuthenticationProvider jap = (DraritorAuthenticationProvider) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("draritorAuthenticationProvider");
		SystemWideSaltSource saltSource = (SystemWideSaltSource) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("systemWideSalt");
		byte[] keyByte = null;
		try {
			keyByte = saltSource.getSystemWideSalt().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			log.error(e.getMessage());
		}
		return jap.getPasswordEncoder().isPasswordValid(encPassword, rawPassword, keyByte);
	}

	/**
	 * Tests rawPassword against each stored history hash and returns true only when none matches.
	 * True therefore means the password is not in the history. A null history list also gives
	 * true. Example: three entries with one match give count 1, so the method returns false.
	 */
	public boolean checkPasswordInHistory(UUID nodeId, String rawPassword) throws Exception {
		CredentialManager credMgr = (CredentialManager) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("CredentialManager");
		DraritorAuthenticationProvider jap = (DraritorAuthenticationProvider) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("draritorAuthenticationProvider");
		SystemWideSaltSource saltSource = (SystemWideSaltSource) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("systemWideSalt");
		byte[] keyByte = null;
		try {
			keyByte = saltSource.getSystemWideSalt().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			log.error(e.getMessage());
		}
		int count = 0;
		List<PasswordHistory> passwordHistories = credMgr.selectPasswordInHistory(nodeId);
		if (passwordHistories != null) {
			for (PasswordHistory passHist : passwordHistories) {
				count += jap.getPasswordEncoder().isPasswordValid(passHist.getPassword(), rawPassword, keyByte) ? 1 : 0;
			}
		}
		return count == 0 ? true : false;
	}

	/**
	 * Splits the name at the last backslash: sales\trader1 gives domain sales and name trader1,
	 * and a\b\c gives domain a\b and name c. A name without a backslash uses the provider's
	 * default domain. The method returns whatever getCredential(domain, name) returns, and a null
	 * username throws NullPointerException at lastIndexOf.
	 */
	public Credential checkUsernameExist(String username) throws Exception {
		CredentialManager credMgr = (CredentialManager) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("CredentialManager");
		DraritorAuthenticationProvider jap = (DraritorAuthenticationProvider) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("draritorAuthenticationProvider");
		int indexOfBackSlash = username.lastIndexOf("\\");
		String domain = "";
		String name = "";
		if (indexOfBackSlash == -1) {
			domain = jap.getUserDetailsService().getDefaultDomain();
			name = username;
		} else {
			domain = username.substring(0, indexOfBackSlash);
			// skip the backslash separating domain and name
			name = username.substring(indexOfBackSlash + 1, username.length());
		}
		Credential user = null;
		try {
			user = credMgr.getCredential(domain, name);
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		}
		return user;
	}

	/**
	 * Hashes a password the same way as insertUserToEntity and changePassword, but stores nothing.
	 */
	public String encodePassword(String password) throws Exception {
		DraritorAuthenticationProvider jap = (DraritorAuthenticationProvider) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("draritorAuthenticationProvider");
		SystemWideSaltSource saltSource = (SystemWideSaltSource) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("systemWideSalt");
		byte[] keyByte = null;
		try {
			keyByte = saltSource.getSystemWideSalt().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			log.error(e.getMessage());
			throw e;
		}
		String hashedPassword = jap.getPasswordEncoder().encodePassword(password, SaltProvider.getNewSalt(keyByte));
		return hashedPassword;
	}

}
