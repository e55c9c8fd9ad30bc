/*
 * Stands in for the maker's framework MyBatis mapper draritor.entity.model.dao.PrivilegeMapper (the
 * privilege table). The callers only hold a reference to it; none of its statements is called.
 */
package draritor.entity.model.dao;

public interface PrivilegeMapper {
}
