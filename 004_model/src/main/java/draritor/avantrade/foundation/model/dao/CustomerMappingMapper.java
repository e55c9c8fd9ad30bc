/*
 * MyBatis mapper for customer mapping rows. It looks rows up by customer id or by mapping id and
 * type, and its insert, update and delete calls return affected-row counts.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.CustomerMapping;

import java.util.UUID;

public interface CustomerMappingMapper {

	public int deleteByPrimaryKey(UUID id);
    
	public int insertCustomerMapping(CustomerMapping customerMapping);
    
    public int insertSelective(CustomerMapping record);
    
    public CustomerMapping selectCustomerMapping(Object[] params);
    
    public int updateCustomerMapping(CustomerMapping customerMapping);

    public CustomerMapping selectCustomerMappingByParam(Object[] objects);

}
