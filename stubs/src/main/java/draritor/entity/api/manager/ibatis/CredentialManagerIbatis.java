/*
 * Stands in for the maker's framework class draritor.entity.api.manager.ibatis.CredentialManagerIbatis: the MyBatis implementation of
 * CredentialManager. Every method needs the maker's entity tables and mappers, which are not here,
 * so each throws UnsupportedOperationException.
 */
package draritor.entity.api.manager.ibatis;

import draritor.entity.model.domain.Credential;
import draritor.entity.model.domain.Menu;
import draritor.entity.model.domain.PasswordHistory;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import draritor.entity.api.manager.CredentialManager;

public class CredentialManagerIbatis implements CredentialManager {

	@Override
	public Credential getCredential(UUID nodeId) throws Exception {
		throw new UnsupportedOperationException("CredentialManagerIbatis.getCredential needs the maker's entity tables and mappers");
	}

	@Override
	public Credential getCredential(String credentialDomain, String credentialName) throws Exception {
		throw new UnsupportedOperationException("CredentialManagerIbatis.getCredential needs the maker's entity tables and mappers");
	}

	@Override
	public int countCredentialByCredentialDomain(String credentialDomain) throws Exception {
		throw new UnsupportedOperationException("CredentialManagerIbatis.countCredentialByCredentialDomain needs the maker's entity tables and mappers");
	}

	@Override
	public int createCredential(Credential credential) throws Exception {
		throw new UnsupportedOperationException("CredentialManagerIbatis.createCredential needs the maker's entity tables and mappers");
	}

	@Override
	public int updateCredentialById(Credential credential) throws Exception {
		throw new UnsupportedOperationException("CredentialManagerIbatis.updateCredentialById needs the maker's entity tables and mappers");
	}

	@Override
	public int deleteCredentialByNodeId(UUID nodeId) throws Exception {
		throw new UnsupportedOperationException("CredentialManagerIbatis.deleteCredentialByNodeId needs the maker's entity tables and mappers");
	}

	@Override
	public int updateCredentialPassword(UUID nodeId, String hashedPassword, Date passwordExpiry, String updater, int maxPasswordHistory) throws Exception {
		throw new UnsupportedOperationException("CredentialManagerIbatis.updateCredentialPassword needs the maker's entity tables and mappers");
	}

	@Override
	public List<PasswordHistory> selectPasswordInHistory(UUID nodeId) throws Exception {
		throw new UnsupportedOperationException("CredentialManagerIbatis.selectPasswordInHistory needs the maker's entity tables and mappers");
	}

	@Override
	public int lockCredential(UUID nodeId, int lockoutCount) throws Exception {
		throw new UnsupportedOperationException("CredentialManagerIbatis.lockCredential needs the maker's entity tables and mappers");
	}

	@Override
	public int getLockoutCount(UUID nodeId) throws Exception {
		throw new UnsupportedOperationException("CredentialManagerIbatis.getLockoutCount needs the maker's entity tables and mappers");
	}

	@Override
	public void incrementLockoutCount(UUID nodeId) throws Exception {
		throw new UnsupportedOperationException("CredentialManagerIbatis.incrementLockoutCount needs the maker's entity tables and mappers");
	}

	@Override
	public void resetLockoutCount(UUID nodeId) throws Exception {
		throw new UnsupportedOperationException("CredentialManagerIbatis.resetLockoutCount needs the maker's entity tables and mappers");
	}

	@Override
	public void updateLastAuthenticationFailure(UUID nodeId) throws Exception {
		throw new UnsupportedOperationException("CredentialManagerIbatis.updateLastAuthenticationFailure needs the maker's entity tables and mappers");
	}

	@Override
	public List<Credential> selectUsersForHouseKeeping(Date now, int gracePeriodInDays, long dormantPeriodInDays) throws Exception {
		throw new UnsupportedOperationException("CredentialManagerIbatis.selectUsersForHouseKeeping needs the maker's entity tables and mappers");
	}

	@Override
	public int userHouseKeeping(List<Credential> credentials) throws Exception {
		throw new UnsupportedOperationException("CredentialManagerIbatis.userHouseKeeping needs the maker's entity tables and mappers");
	}

	@Override
	public List<Menu> getCredentialMenus(UUID nodeId, UUID contextId) throws Exception {
		throw new UnsupportedOperationException("CredentialManagerIbatis.getCredentialMenus needs the maker's entity tables and mappers");
	}

	@Override
	public Set<String> getCredentialPrivileges(UUID nodeId, UUID contextId) throws Exception {
		throw new UnsupportedOperationException("CredentialManagerIbatis.getCredentialPrivileges needs the maker's entity tables and mappers");
	}

}
