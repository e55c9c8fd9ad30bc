/*
 * Wraps each user query or update in a call on a MyBatis UserMapper taken from the session that
 * CommonDAO supplies. Every method follows the same path: get the session, get the mapper, run one
 * statement (two in countAvailableReference), and return its result. Each method calls
 * closeSession in finally on success and failure alike. Any exception, checked or runtime, is
 * logged with its stack trace and rethrown as DataAccessException carrying the
 * ERROR_DATABASE_ACCESS code. Most parameters go to the mapper as positional Object arrays, so
 * element order must match what the mapped statements expect.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.domain.UserExt;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.entity.model.domain.Credential;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserDAO extends CommonDAO
{

    private static final Logger logger = LogManager.getLogger(UserDAO.class);

    /**
     * Returns the row count MyBatis reports for the insert; updateUser and deleteUser do the same,
     * so 0 from those means no row matched.
     */
    public int addUser(User user) throws DataAccessException
    {
        int result = 0;
        try
        {
            // The mapper is fetched from the session on every call rather than kept in a field,
            // because the session is closed at the end of each method.
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            result = mapper.insertUser(user);
        } catch (Exception ex)
        {
            // Catching Exception rather than a narrower type means mapping errors and SQL failures
            // alike reach the caller as one DataAccessException, with the original kept as its
            // cause.
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            // Runs both after the result is computed and when the catch rethrows, so closeSession
            // is reached on every path.
            closeSession();
        }

        return result;
    }

    public int updateUser(User user) throws DataAccessException
    {
        int result = 0;
        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            result = mapper.updateUser(user);

        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return result;
    }

    public int deleteUser(User user) throws DataAccessException
    {
        int result = 0;
        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            result = mapper.deleteUser(user);

        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return result;
    }

    public List<User> getAllUser() throws DataAccessException
    {

        List<User> user = null;
        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            user = mapper.selectAllUser();
        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        // MyBatis yields an empty list, not null, when nothing matches, so callers get either a
        // list or an exception.
        return user;
    }

    public User getUser(final UUID userId) throws DataAccessException
    {
        User user = null;
        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            // The id is the only element of the positional array; if no row matches, MyBatis
            // returns null and so does this method.
            user = mapper.selectUserById(new Object[]{userId});
        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return user;
    }

    /**
     * Takes no arguments: which user is returned is decided entirely inside the mapped statement.
     */
    public User getUserScheduler() throws DataAccessException
    {
        User user = null;
        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            user = mapper.selectUserScheduler();
        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return user;
    }

    /**
     * Pages through users filtered by login id, user name and group. RowBounds skips offset rows
     * and keeps at most limit rows, e.g. offset 20 and limit 10 return the 21st to 30th matches.
     */
    public List<User> listUser(final String loginId, final String userName,
            final UUID groupId, final int offset, final int limit) throws DataAccessException
    {
        List<User> lstUser = null;

        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);

            // The two text filters pass through StringUtil.wrappedByWildCard before binding while
            // groupId is bound unchanged; countUser builds the same three values in the same
            // order, so a total and its pages agree.
            lstUser = mapper.selectUser(
                    new Object[]{StringUtil.wrappedByWildCard(loginId),
                        StringUtil.wrappedByWildCard(userName), groupId},
                    new RowBounds(offset, limit));

        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return lstUser;
    }

    public List<User> listUserByGroup(UUID groupId) throws DataAccessException
    {
        List<User> lstUser = null;
        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);

            lstUser = mapper.selectUserByGroup(new Object[]{groupId});

        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }
        return lstUser;
    }

    /**
     * Counts the rows listUser would page over for the same arguments, giving the total a caller
     * needs to work out the number of pages.
     */
    public long countUser(final String loginId, final String userName, final UUID groupId)
            throws DataAccessException
    {
        long result = 0;
        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            result = mapper.countUser(new Object[]
                    {
                        StringUtil.wrappedByWildCard(loginId),
                        StringUtil.wrappedByWildCard(userName), groupId
                    });
        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return result;
    }

    public long countUserByCode(String loginId) throws DataAccessException
    {
        long result = 0;
        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            // Unlike countUser, the login id is passed as a plain String without wildcard
            // wrapping.
            result = mapper.countUserByCode(loginId);
        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return result;
    }

    /**
     * Reads only the version date stored for one user; null comes back when no row matches.
     */
    public Date getUserVersionDate(final UUID userId) throws DataAccessException
    {
        Date date = null;
        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            date = mapper.getUserVersionDate(new Object[]
                    {
                        userId
                    });

        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return date;
    }

    /**
     * Counts rows for the user's references: first by the id from getContextId, then by the group
     * pair. A result of 0 means one count was zero; e.g. a branch count of 1 with a group count of
     * 0 returns 0.
     */
    public long countAvailableReference(User user) throws DataAccessException
    {
        long result = 0;
        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            result = mapper.countBranchById(new Object[]
                    {
                        user.getContextId()
                    });

            // Stops before the second query when the branch count is 0; the finally block still
            // closes the session on this early return.
            if (result == 0)
            {
                return result;
            }

            // The group id and entity group id are bound in that order, and this count replaces
            // the branch count as the returned value.
            result = mapper.countGroupById(new Object[]
                    {
                        user.getGroupId(),user.getEntityGroupId()
                    });

        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return result;
    }

    /**
     * Same paging as listUser, but the two search values are the user name and full name, both
     * wrapped by StringUtil.wrappedByWildCard.
     */
    public List<User> searchImmediateSupervisor(final String userName,
            final String fullName, final int offset, final int limit) throws DataAccessException
    {
        List<User> lstUser = null;

        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            lstUser = mapper.searchImmediateSupervisor(new Object[]
            {
                StringUtil.wrappedByWildCard(userName),
                StringUtil.wrappedByWildCard(fullName)
            }, new RowBounds(offset, limit));

        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return lstUser;
    }

    public long countReferentialIntegrity(User user) throws DataAccessException
    {
        long result = 0;
        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            // Only the user's node id is sent, so the other fields of user have no effect on the
            // count.
            result = mapper.countReferentialIntegrity(new Object[]
            {
                user.getNodeId()
            });

        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return result;
    }

    public User selectUserByCode(String credentialName) throws DataAccessException
    {
        User user = null;
        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            // The credential name is passed as a plain String rather than an array; when no row
            // matches, the result is null.
            user = mapper.selectUserByCode(credentialName);

        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return user;
    }

    public int userHouseKeeping(final List<Credential> creds) throws DataAccessException
    {
        int result = 0;

        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            // The whole credential list is wrapped as the single element of the array, so the
            // mapped statement receives it as one parameter and returns the number of rows
            // changed.
            result = mapper.userHouseKeeping(new Object[]
            {
                creds
            });

        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return result;
    }

    public int updateUserStatusInactive(final List<Credential> creds) throws DataAccessException
    {
        int result = 0;

        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            // Same parameter shape as userHouseKeeping: one array element holding the full
            // credential list.
            result = mapper.updateUserStatusInactive(new Object[]
            {
                creds
            });
        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return result;
    }

    public int updateOneUserStatus(final UUID userId, final short activeStatus) throws DraritorException
    {

        int result = 0;

        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            // The user id comes first and the status second; the short status is boxed into the
            // Object array.
            result = mapper.updateOneUserStatus(new Object[]
            {
                userId, activeStatus
            });

        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return result;
    }

    public UUID getUserGroupIdByUserId(UUID userId) throws DataAccessException
    {
        UUID groupId = null;

        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            // getGroupId is called directly on the mapper's result, so when no row matches the
            // null result raises a NullPointerException inside the try, which surfaces as
            // DataAccessException rather than a null return.
            groupId = mapper.selectGroupIdByUserId(new Object[]
            {
                userId
            }).getGroupId();

        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return groupId;
    }

    /**
     * This and getUserByGroupCd both bind one group code and return UserExt rows, but they call
     * different mapped statements, selectUserByGroupCode and selectUserByGroupCd.
     */
    public List<UserExt> getUserByGroupCode(String groupCode) throws DataAccessException
    {
        List<UserExt> userExt = null;
        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            userExt = mapper.selectUserByGroupCode(new Object[]
            {
                groupCode
            });

        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return userExt;
    }

    public List<User> getUserByBranch(UUID entityGroupId) throws DataAccessException
    {
        List<User> lstUser = null;
        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);

            // Filters by the entity group id alone, passed as the single array element.
            lstUser = mapper.selectUserByBranchId(new Object[]{entityGroupId});

        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return lstUser;
    }

    public int updateUserEntityGroup(User user) throws DataAccessException
    {
        int result = 0;
        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            // Passes the whole User object, so the mapped statement reads whichever properties it
            // needs; the return is the affected row count.
            result = mapper.updateUserEntityGroup(user);

        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return result;
    }

    public List<UserExt> getUserByGroupCd(String groupCode) throws DataAccessException
    {
        List<UserExt> userExt = null;
        try
        {
            final UserMapper mapper = getSession().getMapper(UserMapper.class);
            userExt = mapper.selectUserByGroupCd(new Object[]
            {
                groupCode
            });

        } catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally
        {
            closeSession();
        }

        return userExt;
    }
}
