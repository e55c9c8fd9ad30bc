/*
 * Stands in for the maker's framework class draritor.entity.model.domain.PrincipalPrivilege: a privilege
 * granted to a principal (group or credential) with its access type.
 */
package draritor.entity.model.domain;

import java.util.UUID;

public class PrincipalPrivilege implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private UUID principalId;
	private UUID permissionId;
	private int accessType;
	private int credentialType;
	private UUID contextId;

	public UUID getPrincipalId() {
		return principalId;
	}

	public void setPrincipalId(UUID principalId) {
		this.principalId = principalId;
	}

	public UUID getPermissionId() {
		return permissionId;
	}

	public void setPermissionId(UUID permissionId) {
		this.permissionId = permissionId;
	}

	public int getAccessType() {
		return accessType;
	}

	public void setAccessType(int accessType) {
		this.accessType = accessType;
	}

	public int getCredentialType() {
		return credentialType;
	}

	public void setCredentialType(int credentialType) {
		this.credentialType = credentialType;
	}

	public UUID getContextId() {
		return contextId;
	}

	public void setContextId(UUID contextId) {
		this.contextId = contextId;
	}

}
