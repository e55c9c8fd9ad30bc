package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;

/**
 * Holds a user name and a group code as plain strings, with no link to the User or group records.
 */
public class UserExt implements Serializable {

	private static final long serialVersionUID = 1L;

	private String groupCode;
	private String userName;

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
