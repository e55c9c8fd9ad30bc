/*
 * Declares the user statements that MyBatis binds to an implementation at runtime, each method
 * running the mapped statement with the same id. UserDAO is the caller: methods taking Object[]
 * receive positional values in an order UserDAO fixes, such as loginId pattern, userName pattern,
 * groupId for selectUser and countUser. A RowBounds argument is not a SQL parameter; MyBatis
 * applies it as an offset and limit on the results.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.domain.UserExt;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface UserMapper
{

    public int insertUser(User user);

    public int updateUser(User user);

    public int deleteUser(User user);

    public List<User> selectAllUser();

    public User selectUserById(Object[] object);

    public User selectUserScheduler();

    public List<User> selectUser(Object[] object, RowBounds rowBounds);

    public List<User> selectUserByGroup(Object[] object);

    public long countUser(Object[] object);

    public long countUserByCode(String object);

    public Date getUserVersionDate(Object[] object);

    public long countBranchById(Object[] object);

    public long countGroupById(Object[] object);

    public List<User> searchImmediateSupervisor(Object[] criteria, RowBounds rowBounds);

    public long countReferentialIntegrity(Object[] object);

    public User selectUserByCode(String object);

    public int userHouseKeeping(Object[] object);

    public int updateUserStatusInactive(Object[] object);

    public int updateOneUserStatus(Object[] object);

    public User selectGroupIdByUserId(Object[] object);

    public List<UserExt> selectUserByGroupCode(Object[] object);

    public List<User> selectUserByBranchId(Object[] object);

    public int updateUserEntityGroup(User user);

    public List<UserExt> selectUserByGroupCd(Object[] object);
}
