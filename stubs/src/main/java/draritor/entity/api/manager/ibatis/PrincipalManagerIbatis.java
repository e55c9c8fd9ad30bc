/*
 * Stands in for the maker's framework class draritor.entity.api.manager.ibatis.PrincipalManagerIbatis: the MyBatis implementation of
 * PrincipalManager over the table PRINCIPAL_PRIVILEGE (statements in
 * draritor/entity/model/dao/NodeMapper.xml, session id "avantradeds").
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

	private static final String NS = "draritor.entity.model.dao.NodeMapper.";

	@Override
	public List<PrincipalPrivilege> getPrincipalsPrivileges(UUID principalId) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectPrincipalPrivileges", principalId);
		}
	}

	@Override
	public int grantPrivilegeToPrincipal(PrincipalPrivilege principalPrivilege) throws Exception {
		try (SqlSession session = openSession()) {
			return session.insert(NS + "insertPrincipalPrivilege", principalPrivilege);
		}
	}

	@Override
	public int removePrincipalPrivilege(UUID principalId) throws Exception {
		return removePrincipalPrivilege(principalId, null);
	}

	@Override
	public int removePrincipalPrivilege(UUID principalId, UUID contextId) throws Exception {
		// a null context removes the principal's privileges in every context
		try (SqlSession session = openSession()) {
			return session.delete(NS + "deletePrincipalPrivileges", params("principalId", principalId, "contextId", contextId));
		}
	}

}
