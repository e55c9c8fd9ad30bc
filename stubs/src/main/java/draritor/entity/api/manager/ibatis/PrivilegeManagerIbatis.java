/*
 * Stands in for the maker's framework class draritor.entity.api.manager.ibatis.PrivilegeManagerIbatis: the MyBatis implementation of
 * PrivilegeManager. Every method needs the maker's entity tables and mappers, which are not here,
 * so each throws UnsupportedOperationException.
 */
package draritor.entity.api.manager.ibatis;

import java.util.List;
import java.util.UUID;

import draritor.entity.api.manager.PrivilegeManager;
import draritor.entity.model.domain.Privilege;

public class PrivilegeManagerIbatis implements PrivilegeManager {

	@Override
	public Privilege getPrivilege(UUID permissionId) throws Exception {
		throw new UnsupportedOperationException("PrivilegeManagerIbatis.getPrivilege needs the maker's entity tables and mappers");
	}

	@Override
	public List<Privilege> getAllPrivilege() throws Exception {
		throw new UnsupportedOperationException("PrivilegeManagerIbatis.getAllPrivilege needs the maker's entity tables and mappers");
	}

	@Override
	public List<Privilege> getPrivilegeList(List<UUID> permissionIds) throws Exception {
		throw new UnsupportedOperationException("PrivilegeManagerIbatis.getPrivilegeList needs the maker's entity tables and mappers");
	}

	@Override
	public int updatePrivilegeStatus(Privilege privilege) throws Exception {
		throw new UnsupportedOperationException("PrivilegeManagerIbatis.updatePrivilegeStatus needs the maker's entity tables and mappers");
	}

	@Override
	public int countPrivilegeByName(String permissionName) throws Exception {
		throw new UnsupportedOperationException("PrivilegeManagerIbatis.countPrivilegeByName needs the maker's entity tables and mappers");
	}

	@Override
	public List<Privilege> getPrivilegeByName(String permissionName, int offset, int limit) throws Exception {
		throw new UnsupportedOperationException("PrivilegeManagerIbatis.getPrivilegeByName needs the maker's entity tables and mappers");
	}

	@Override
	public List<Privilege> getAllLeafPrivilege(String permissionName) throws Exception {
		throw new UnsupportedOperationException("PrivilegeManagerIbatis.getAllLeafPrivilege needs the maker's entity tables and mappers");
	}

}
