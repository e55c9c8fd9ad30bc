package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.UserIp;

/**
 * countUserIp takes positional criteria in an array, so the element order must follow what its
 * query expects.
 */
public interface UserIpDAO
{

    /**
     * Delete all user IP address records
     */
    int deleteAllUserIp();

    /**
     * Delete a user IP address record
     */
    int deleteUserIp(UserIp userIp);

    /**
     * Add a new user IP address record
     */
    int addUserIp(UserIp userIp);

    /**
     * Update a user IP address record
     */
    int updateUserIp(UserIp userIp);

    /**
     * Get the detail of user ip address by user id
     */
    UserIp selectUserIpByUserId(UserIp userIp);

    /**
     * Get the detail of user ip address by remote address
     */
    UserIp selectUserIpByRemoteAddress(UserIp userIp);

    /**
     * Count user IP address records matching the given parameters
     */
    int countUserIp(Object[] object);
}
