/*
 * Stands in for the maker's framework interface draritor.entity.api.manager.DomainManager: the
 * domains of the entity framework. Implemented (without a database) by ibatis.DomainManagerIbatis; it needs the maker's entity tables.
 */
package draritor.entity.api.manager;

import java.util.Set;
import java.util.UUID;

import draritor.entity.model.domain.Domain;

public interface DomainManager {

	Domain getDomain(UUID domainId) throws Exception;

	UUID getUserDomainId() throws Exception;

	Domain getOneDomainByDomainName(String domainName) throws Exception;

	Set<Domain> getDomainParents(String domainName) throws Exception;

	Set<Domain> getDomainChildren(UUID domainId) throws Exception;
}
