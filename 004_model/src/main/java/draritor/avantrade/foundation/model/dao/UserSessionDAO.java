/*
 * Declares writes of user session records and a lookup of the last login date from positional
 * Object parameters.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.UserSession;

import java.util.Date;

public interface UserSessionDAO
{

    public int insertUserSession(UserSession userSession);

    public int updateUserSession(UserSession userSession);

    public Date selectUserLastLogin(Object[] object);
}
