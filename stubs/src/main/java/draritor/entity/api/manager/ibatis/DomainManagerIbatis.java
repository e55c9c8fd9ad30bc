/*
 * Stands in for the maker's framework class draritor.entity.api.manager.ibatis.DomainManagerIbatis: the MyBatis implementation of
 * DomainManager over the table ENTITY_DOMAIN (statements in draritor/entity/model/dao/NodeMapper.xml,
 * session id "avantradeds"). Reading a domain by id or name, its parents and the domains below it,
 * and the domain of the user nodes (getUserDomainId, over NODE) work.
 */
package draritor.entity.api.manager.ibatis;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;

import static draritor.entity.api.manager.ibatis.EntitySessions.openSession;

import draritor.entity.api.manager.DomainManager;
import draritor.entity.model.domain.Domain;

public class DomainManagerIbatis implements DomainManager {

	private static final String NS = "draritor.entity.model.dao.NodeMapper.";

	@Override
	public Domain getDomain(UUID domainId) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectOne(NS + "selectDomain", domainId);
		}
	}

	@Override
	public UUID getUserDomainId() throws Exception {
		// the domain of the user nodes (NODE.DOMAIN_ID of a node holding a credential); null while
		// the users are in no domain
		try (SqlSession session = EntitySessions.openSession()) {
			return session.selectOne("draritor.entity.model.dao.NodeMapper.selectUserDomainId");
		}
	}

	@Override
	public Domain getOneDomainByDomainName(String domainName) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectOne(NS + "selectDomainByName", domainName);
		}
	}

	@Override
	public Set<Domain> getDomainParents(String domainName) throws Exception {
		// the domains above the named one, nearest first
		Set<Domain> parents = new LinkedHashSet<Domain>();
		Set<UUID> seen = new HashSet<UUID>();
		try (SqlSession session = openSession()) {
			UUID parent = session.selectOne(NS + "selectParentDomainId", domainName);
			while (parent != null && seen.add(parent)) {
				Domain domain = session.selectOne(NS + "selectDomain", parent);
				if (domain == null) {
					break;
				}
				parents.add(domain);
				parent = session.selectOne(NS + "selectParentDomainId", domain.getDomainName());
			}
		}
		return parents;
	}

	@Override
	public Set<Domain> getDomainChildren(UUID domainId) throws Exception {
		// the domains below the given one, nearest first
		try (SqlSession session = openSession()) {
			return new LinkedHashSet<Domain>(session.<Domain>selectList(NS + "selectDomainChildren", domainId));
		}
	}

}
