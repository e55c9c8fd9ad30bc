/*
 * Stands in for the maker's framework class draritor.entity.api.manager.ibatis.PrivilegeManagerIbatis:
 * the PrivilegeManager over the table PRIVILEGE (statements in
 * draritor/entity/model/dao/PrivilegeMapper.xml, session id "avantradeds"). The privileges are a flat
 * list, so every privilege is a leaf. Names are matched with LIKE (the callers add the wild cards).
 */
package draritor.entity.api.manager.ibatis;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;

import static draritor.entity.api.manager.ibatis.EntitySessions.openSession;

import draritor.entity.api.manager.PrivilegeManager;
import draritor.entity.model.domain.Privilege;

public class PrivilegeManagerIbatis implements PrivilegeManager {

	private static final String NS = "draritor.entity.model.dao.PrivilegeMapper.";

	@Override
	public Privilege getPrivilege(UUID permissionId) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectOne(NS + "selectById", permissionId);
		}
	}

	@Override
	public List<Privilege> getAllPrivilege() throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectByName", "%");
		}
	}

	@Override
	public List<Privilege> getPrivilegeList(List<UUID> permissionIds) throws Exception {
		if (permissionIds == null || permissionIds.isEmpty()) {
			return new ArrayList<Privilege>();
		}
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectByIds", permissionIds);
		}
	}

	@Override
	public int updatePrivilegeStatus(Privilege privilege) throws Exception {
		try (SqlSession session = openSession()) {
			int count = session.update(NS + "updateStatus", privilege);
			session.commit();
			return count;
		}
	}

	@Override
	public int countPrivilegeByName(String permissionName) throws Exception {
		try (SqlSession session = openSession()) {
			Integer count = session.selectOne(NS + "countByName", permissionName);
			return count == null ? 0 : count;
		}
	}

	@Override
	public List<Privilege> getPrivilegeByName(String permissionName, int offset, int limit) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectByName", permissionName, new RowBounds(offset, limit));
		}
	}

	@Override
	public List<Privilege> getAllLeafPrivilege(String permissionName) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectByName", permissionName);
		}
	}

}
