/*
 * Stands in for the maker's framework interface draritor.entity.api.manager.PrivilegeManager: the
 * application's functions (privileges). Implemented (without a database) by
 * ibatis.PrivilegeManagerIbatis.
 */
package draritor.entity.api.manager;

import java.util.List;
import java.util.UUID;

import draritor.entity.model.domain.Privilege;

public interface PrivilegeManager {

	Privilege getPrivilege(UUID permissionId) throws Exception;

	List<Privilege> getAllPrivilege() throws Exception;

	List<Privilege> getPrivilegeList(List<UUID> permissionIds) throws Exception;

	int updatePrivilegeStatus(Privilege privilege) throws Exception;

	int countPrivilegeByName(String permissionName) throws Exception;

	List<Privilege> getPrivilegeByName(String permissionName, int offset, int limit) throws Exception;

	List<Privilege> getAllLeafPrivilege(String permissionName) throws Exception;
}
