/*
 * Stands in for the maker's framework interface draritor.entity.api.manager.CredentialManager:
 * reads and maintains the users' login credentials (lookup by node id or by domain and name,
 * password changes and history, lockout counting, house keeping, the user's menus and privileges).
 * Implemented (without a database) by ibatis.CredentialManagerIbatis; it needs the maker's entity tables (see the Ibatis managers).
 */
package draritor.entity.api.manager;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import draritor.entity.model.domain.Credential;
import draritor.entity.model.domain.Menu;
import draritor.entity.model.domain.PasswordHistory;

public interface CredentialManager {

	Credential getCredential(UUID nodeId) throws Exception;

	Credential getCredential(String credentialDomain, String credentialName) throws Exception;

	int countCredentialByCredentialDomain(String credentialDomain) throws Exception;

	int createCredential(Credential credential) throws Exception;

	int updateCredentialById(Credential credential) throws Exception;

	int deleteCredentialByNodeId(UUID nodeId) throws Exception;

	int updateCredentialPassword(UUID nodeId, String hashedPassword, Date passwordExpiry, String updater,
			int maxPasswordHistory) throws Exception;

	List<PasswordHistory> selectPasswordInHistory(UUID nodeId) throws Exception;

	int lockCredential(UUID nodeId, int lockoutCount) throws Exception;

	int getLockoutCount(UUID nodeId) throws Exception;

	void incrementLockoutCount(UUID nodeId) throws Exception;

	/** The number of credentials whose count was reset (0 when none was). */
	int resetLockoutCount(UUID nodeId) throws Exception;

	void updateLastAuthenticationFailure(UUID nodeId) throws Exception;

	List<Credential> selectUsersForHouseKeeping(Date now, int gracePeriodInDays, long dormantPeriodInDays)
			throws Exception;

	int userHouseKeeping(List<Credential> credentials) throws Exception;

	List<Menu> getCredentialMenus(UUID nodeId, UUID contextId) throws Exception;

	Set<String> getCredentialPrivileges(UUID nodeId, UUID contextId) throws Exception;
}
