/*
 * Stands in for the maker's framework class
 * draritor.entity.api.manager.ibatis.CredentialManagerIbatis: the CredentialManager over the tables
 * CREDENTIAL, PASSWORD_HISTORY, PRIVILEGE, PRINCIPAL_PRIVILEGE and MENU (statements in
 * draritor/entity/model/dao/CredentialMapper.xml, session id "avantradeds"). Reading credentials,
 * lockout counting and locking, creating, updating and removing a credential (with a user's entity
 * group and status), counting a domain's credentials, changing its password (with the password
 * history), the user's privileges and menus, and the house keeping of expired and dormant users
 * work.
 */
package draritor.entity.api.manager.ibatis;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.session.SqlSession;

import static draritor.entity.api.manager.ibatis.EntitySessions.openSession;
import static draritor.entity.api.manager.ibatis.EntitySessions.params;

import draritor.entity.api.manager.CredentialManager;
import draritor.entity.model.domain.Credential;
import draritor.entity.model.domain.Menu;
import draritor.entity.model.domain.PasswordHistory;

public class CredentialManagerIbatis implements CredentialManager {

	private static final String NS = "draritor.entity.model.dao.CredentialMapper.";
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Override
	public Credential getCredential(UUID nodeId) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectOne(NS + "selectById", nodeId);
		}
	}

	@Override
	public Credential getCredential(String credentialDomain, String credentialName) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectOne(NS + "selectByDomainAndName",
					params("credentialDomain", credentialDomain, "credentialName", credentialName));
		}
	}

	@Override
	public int countCredentialByCredentialDomain(String credentialDomain) throws Exception {
		try (SqlSession session = openSession()) {
			Integer count = session.selectOne(NS + "countByDomain", credentialDomain);
			return count;
		}
	}

	@Override
	public int createCredential(Credential credential) throws Exception {
		try (SqlSession session = openSession()) {
			int count = session.insert(NS + "insert", credential);
			updateUserColumns(session, credential);
			session.commit();
			return count;
		}
	}

	/**
	 * The application's user (a subclass of Credential) also carries its entity group and status,
	 * stored in the CREDENTIAL row; a plain Credential leaves them as they are.
	 */
	private static void updateUserColumns(SqlSession session, Credential credential) {
		MetaObject meta = SystemMetaObject.forObject(credential);
		if (meta.hasGetter("entityGroupId") && meta.hasGetter("userStatus")) {
			Map<String, Object> columns = params("nodeId", credential.getNodeId(), "entityGroupId", meta.getValue("entityGroupId"));
			columns.put("userStatus", meta.getValue("userStatus"));
			session.update(NS + "updateUserColumns", columns);
		}
	}

	@Override
	public int updateCredentialById(Credential credential) throws Exception {
		try (SqlSession session = openSession()) {
			int count = session.update(NS + "updateById", credential);
			if (count > 0) {
				updateUserColumns(session, credential);
			}
			session.commit();
			return count;
		}
	}

	@Override
	public int deleteCredentialByNodeId(UUID nodeId) throws Exception {
		try (SqlSession session = openSession()) {
			session.delete(NS + "deletePasswordHistoryOfNode", nodeId);
			int count = session.delete(NS + "deleteById", nodeId);
			session.commit();
			return count;
		}
	}

	@Override
	public int updateCredentialPassword(UUID nodeId, String hashedPassword, Date passwordExpiry, String updater, int maxPasswordHistory) throws Exception {
		// The new hash is stored and becomes the newest history entry; only the newest
		// maxPasswordHistory entries are kept. The returned count is that of the credentials changed.
		try (SqlSession session = openSession()) {
			Map<String, Object> password = params("nodeId", nodeId, "password", hashedPassword);
			password.put("passwordExpiry", passwordExpiry);
			int count = session.update(NS + "updatePassword", password);
			if (count > 0) {
				password.put("changedBy", updater);
				session.insert(NS + "insertPasswordHistory", password);
				List<PasswordHistory> history = session.selectList(NS + "selectPasswordHistory", nodeId);
				for (int i = Math.max(maxPasswordHistory, 0); i < history.size(); i++) {
					session.delete(NS + "deletePasswordHistory",
							params("nodeId", nodeId, "password", history.get(i).getPassword()));
				}
			}
			session.commit();
			return count;
		}
	}

	@Override
	public List<PasswordHistory> selectPasswordInHistory(UUID nodeId) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectPasswordHistory", nodeId);
		}
	}

	@Override
	public int lockCredential(UUID nodeId, int lockoutCount) throws Exception {
		// a lockout count at the maximum refuses every login until it is reset
		try (SqlSession session = openSession()) {
			Map<String, Object> lock = params("nodeId", nodeId, "lockoutCount", lockoutCount);
			int count = session.update(NS + "updateLockoutCount", lock);
			session.commit();
			return count;
		}
	}

	@Override
	public int getLockoutCount(UUID nodeId) throws Exception {
		try (SqlSession session = openSession()) {
			Integer count = session.selectOne(NS + "selectLockoutCount", nodeId);
			if (count == null) {
				throw new IllegalArgumentException("No credential with node id " + nodeId);
			}
			return count;
		}
	}

	@Override
	public void incrementLockoutCount(UUID nodeId) throws Exception {
		try (SqlSession session = openSession()) {
			session.update(NS + "incrementLockoutCount", nodeId);
			session.commit();
		}
	}

	@Override
	public int resetLockoutCount(UUID nodeId) throws Exception {
		try (SqlSession session = openSession()) {
			int count = session.update(NS + "resetLockoutCount", nodeId);
			session.commit();
			return count;
		}
	}

	@Override
	public void updateLastAuthenticationFailure(UUID nodeId) throws Exception {
		try (SqlSession session = openSession()) {
			session.update(NS + "updateLastAuthenticationFailure", nodeId);
			session.commit();
		}
	}

	@Override
	public List<Credential> selectUsersForHouseKeeping(Date now, int gracePeriodInDays, long dormantPeriodInDays) throws Exception {
		// the active users whose password expired more than the grace period ago, and, with a
		// dormant period, those whose last login (never logged in: their last password change) is
		// older than it
		Map<String, Object> limits = params("graceLimit", new Date(now.getTime() - gracePeriodInDays * DAY),
				"dormantLimit", dormantPeriodInDays > 0 ? new Date(now.getTime() - dormantPeriodInDays * DAY) : null);
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectUsersForHouseKeeping", limits);
		}
	}

	@Override
	public int userHouseKeeping(List<Credential> credentials) throws Exception {
		// the nodes of those users are made inactive
		try (SqlSession session = openSession()) {
			int count = session.update(NS + "userHouseKeeping", credentials);
			session.commit();
			return count;
		}
	}

	@Override
	public List<Menu> getCredentialMenus(UUID nodeId, UUID contextId) throws Exception {
		// An item with a privilege is shown when the user holds it at the context; an item without
		// one is shown when it has a location (a page) or when an item below it is shown (a folder).
		List<Menu> menus;
		Map<Object, Object> permissionOfMenu = new HashMap<Object, Object>();
		Set<Object> allowed;
		try (SqlSession session = openSession()) {
			menus = session.selectList(NS + "selectMenus");
			List<Map<String, Object>> rows = session.selectList(NS + "selectMenuPermissions");
			for (Map<String, Object> row : rows) {
				permissionOfMenu.put(row.get("MENU_ID"), row.get("PERMISSION_ID"));
			}
			allowed = new HashSet<Object>(session.<UUID>selectList(NS + "selectPrivilegeIds",
					params("nodeId", nodeId, "contextId", contextId)));
		}
		// children come after their parent, so walking backwards decides every child first
		Set<UUID> shownParents = new HashSet<UUID>();
		boolean[] shown = new boolean[menus.size()];
		for (int i = menus.size() - 1; i >= 0; i--) {
			Menu menu = menus.get(i);
			Object permission = permissionOfMenu.get(menu.getMenuId());
			shown[i] = permission != null ? allowed.contains(permission)
					: menu.getMenuLocation() != null || shownParents.contains(menu.getMenuId());
			if (shown[i]) {
				shownParents.add(menu.getParentMenu());
			}
		}
		List<Menu> result = new ArrayList<Menu>();
		for (int i = 0; i < menus.size(); i++) {
			if (shown[i]) {
				result.add(menus.get(i));
			}
		}
		return result;
	}

	@Override
	public Set<String> getCredentialPrivileges(UUID nodeId, UUID contextId) throws Exception {
		try (SqlSession session = openSession()) {
			List<String> names = session.selectList(NS + "selectPrivilegeNames",
					params("nodeId", nodeId, "contextId", contextId));
			return new HashSet<String>(names);
		}
	}

}
