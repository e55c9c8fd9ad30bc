/*
 * Stands in for the maker's framework class draritor.entity.api.manager.ibatis.PrincipalManagerIbatis:
 * the PrincipalManager over the table PRINCIPAL_PRIVILEGE (statements in
 * draritor/entity/model/dao/PrivilegeMapper.xml, session id "avantradeds"): the privileges granted
 * to a principal (a group or a credential) at a context, with their access type (1 allow, 0 deny).
 */
package draritor.entity.api.manager.ibatis;

import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;

import static draritor.entity.api.manager.ibatis.EntitySessions.openSession;
import static draritor.entity.api.manager.ibatis.EntitySessions.params;

import draritor.entity.api.manager.PrincipalManager;
import draritor.entity.model.domain.PrincipalPrivilege;

public class PrincipalManagerIbatis implements PrincipalManager {

	private static final String NS = "draritor.entity.model.dao.PrivilegeMapper.";

	@Override
	public List<PrincipalPrivilege> getPrincipalsPrivileges(UUID principalId) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectPrincipalPrivileges", principalId);
		}
	}

	@Override
	public int grantPrivilegeToPrincipal(PrincipalPrivilege principalPrivilege) throws Exception {
		try (SqlSession session = openSession()) {
			int count = session.insert(NS + "insertPrincipalPrivilege", principalPrivilege);
			session.commit();
			return count;
		}
	}

	@Override
	public int removePrincipalPrivilege(UUID principalId) throws Exception {
		return removePrincipalPrivilege(principalId, null);
	}

	/** A null context removes the principal's privileges at every context. */
	@Override
	public int removePrincipalPrivilege(UUID principalId, UUID contextId) throws Exception {
		try (SqlSession session = openSession()) {
			int count = session.delete(NS + "deletePrincipalPrivileges", params("principalId", principalId, "contextId", contextId));
			session.commit();
			return count;
		}
	}

}
