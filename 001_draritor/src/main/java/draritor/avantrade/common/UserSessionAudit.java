/*
 * Four string constants, shared as keys by any class that implements or references this interface.
 */
package draritor.avantrade.common;

public interface UserSessionAudit {
	
	String AUDIT_OBJECT = "avantradeUserAuditObject";
	String NORMAL_LOGOUT = "userAuditNormalLogout";
	String LAST_LOGIN = "userAuditLastLogin";
	String LOGIN_TIME = "userAuditLoginTime";
}
