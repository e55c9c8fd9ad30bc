/*
 * Stands in for the maker's framework class draritor.entity.api.manager.ibatis.DomainManagerIbatis: the MyBatis implementation of
 * DomainManager. getUserDomainId reads the domain of the user nodes (NODE); the other methods need
 * the maker's domain tables and mappers, which are not here, so each throws
 * UnsupportedOperationException.
 */
package draritor.entity.api.manager.ibatis;

import java.util.Set;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;

import draritor.entity.api.manager.DomainManager;
import draritor.entity.model.domain.Domain;

public class DomainManagerIbatis implements DomainManager {

	@Override
	public Domain getDomain(UUID domainId) throws Exception {
		throw new UnsupportedOperationException("DomainManagerIbatis.getDomain needs the maker's entity tables and mappers");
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
		throw new UnsupportedOperationException("DomainManagerIbatis.getOneDomainByDomainName needs the maker's entity tables and mappers");
	}

	@Override
	public Set<Domain> getDomainParents(String domainName) throws Exception {
		throw new UnsupportedOperationException("DomainManagerIbatis.getDomainParents needs the maker's entity tables and mappers");
	}

	@Override
	public Set<Domain> getDomainChildren(UUID domainId) throws Exception {
		throw new UnsupportedOperationException("DomainManagerIbatis.getDomainChildren needs the maker's entity tables and mappers");
	}

}
