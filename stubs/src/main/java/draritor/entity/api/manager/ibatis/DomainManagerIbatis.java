/*
 * Stands in for the maker's framework class draritor.entity.api.manager.ibatis.DomainManagerIbatis: the MyBatis implementation of
 * DomainManager. Every method needs the maker's entity tables and mappers, which are not here,
 * so each throws UnsupportedOperationException.
 */
package draritor.entity.api.manager.ibatis;

import java.util.Set;
import java.util.UUID;

import draritor.entity.api.manager.DomainManager;
import draritor.entity.model.domain.Domain;

public class DomainManagerIbatis implements DomainManager {

	@Override
	public Domain getDomain(UUID domainId) throws Exception {
		throw new UnsupportedOperationException("DomainManagerIbatis.getDomain needs the maker's entity tables and mappers");
	}

	@Override
	public UUID getUserDomainId() throws Exception {
		throw new UnsupportedOperationException("DomainManagerIbatis.getUserDomainId needs the maker's entity tables and mappers");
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
