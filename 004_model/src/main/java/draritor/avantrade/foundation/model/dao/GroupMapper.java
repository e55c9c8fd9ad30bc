/*
 * Defines the MyBatis mapper that GroupDAO obtains with getMapper for application group rows and
 * their entity group mapping rows. Most lookups take an Object[] holding positional values such as
 * the group id.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.domain.GroupEntity;

import java.util.Date;
import java.util.List;

public interface GroupMapper {
	
	public List<Group> getAllGroup();
	
	public Group selectByGroupId(Object[] obj);
	
	public Group selectByEntityGroupId(Object[] obj);
	
	public int deleteByGroupId(Object[] obj);
	
	public int insert(Group group);
	
	public int insertSelective(Group group);
	
	public int updateByGroupIdSelective(Group group);
	
	public int updateByGroupId(Group group);
	
	public int insertMapping(GroupEntity ge);
	
	public int deleteMapping(GroupEntity ge);
	
	public int deleteMappingByGroupId(Object[] obj);
	
	public int deleteMappingByEntityGroupId(Object[] obj);
	
	/**
	 * Returns every mapping row for one application group; GroupDAO drives its update and delete
	 * loops from this list.
	 */
	public List<GroupEntity> selectMappingByAppGroupId(Object[] obj);
	
	public Date getGroupLastVersionDate(Object[] obj);
	
	public long countGroupRefIntegrityForDelete(Object[] obj);
	
	public long countGroupByCode(String groupCode);
	
	public GroupEntity selectEntityGroupByAppGroupId(Object[] obj);
	
	public Group selectGroupByCode(Object[] obj);
	
	public int countGroupByGroupNameInsensitive(Object[] obj);
	
	public String getGroupNameByLoginId(String loginId);
}
