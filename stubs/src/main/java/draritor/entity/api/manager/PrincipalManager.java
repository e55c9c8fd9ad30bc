/*
 * Stands in for the maker's framework interface draritor.entity.api.manager.PrincipalManager: the
 * privileges granted to a principal (a group or a credential). Implemented (without a database) by ibatis.PrincipalManagerIbatis; it needs
 * the maker's entity tables.
 */
package draritor.entity.api.manager;

import java.util.List;
import java.util.UUID;

import draritor.entity.model.domain.PrincipalPrivilege;

public interface PrincipalManager {

	List<PrincipalPrivilege> getPrincipalsPrivileges(UUID principalId) throws Exception;

	int grantPrivilegeToPrincipal(PrincipalPrivilege principalPrivilege) throws Exception;

	int removePrincipalPrivilege(UUID principalId) throws Exception;

	int removePrincipalPrivilege(UUID principalId, UUID contextId) throws Exception;
}
