/*
 * Stands in for the maker's framework class draritor.entity.model.domain.Privilege: a function (permission) of
 * the application, with its status.
 */
package draritor.entity.model.domain;

import java.util.UUID;

public class Privilege implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private UUID permissionId;
	private String permissionName;
	private short permissionStatus;

	public UUID getPermissionId() {
		return permissionId;
	}

	public void setPermissionId(UUID permissionId) {
		this.permissionId = permissionId;
	}

	public String getPermissionName() {
		return permissionName;
	}

	public void setPermissionName(String permissionName) {
		this.permissionName = permissionName;
	}

	public short getPermissionStatus() {
		return permissionStatus;
	}

	public void setPermissionStatus(short permissionStatus) {
		this.permissionStatus = permissionStatus;
	}

}
