/*
 * Stands in for the maker's framework class draritor.entity.api.manager.ibatis.PrincipalManagerIbatis: the MyBatis implementation of
 * PrincipalManager. Every method needs the maker's entity tables and mappers, which are not here,
 * so each throws UnsupportedOperationException.
 */
package draritor.entity.api.manager.ibatis;

import java.util.List;
import java.util.UUID;

import draritor.entity.api.manager.PrincipalManager;
import draritor.entity.model.domain.PrincipalPrivilege;

public class PrincipalManagerIbatis implements PrincipalManager {

	@Override
	public List<PrincipalPrivilege> getPrincipalsPrivileges(UUID principalId) throws Exception {
		throw new UnsupportedOperationException("PrincipalManagerIbatis.getPrincipalsPrivileges needs the maker's entity tables and mappers");
	}

	@Override
	public int grantPrivilegeToPrincipal(PrincipalPrivilege principalPrivilege) throws Exception {
		throw new UnsupportedOperationException("PrincipalManagerIbatis.grantPrivilegeToPrincipal needs the maker's entity tables and mappers");
	}

	@Override
	public int removePrincipalPrivilege(UUID principalId) throws Exception {
		throw new UnsupportedOperationException("PrincipalManagerIbatis.removePrincipalPrivilege needs the maker's entity tables and mappers");
	}

	@Override
	public int removePrincipalPrivilege(UUID principalId, UUID contextId) throws Exception {
		throw new UnsupportedOperationException("PrincipalManagerIbatis.removePrincipalPrivilege needs the maker's entity tables and mappers");
	}

}
