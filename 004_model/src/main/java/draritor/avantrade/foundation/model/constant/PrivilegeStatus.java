/*
 * Two-state deny/allow flag carried as an int code of 0 or 1.
 */
package draritor.avantrade.foundation.model.constant;

public enum PrivilegeStatus {

    Deny(0),
    Allow(1);

    private int code;

    PrivilegeStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Only code 0 maps to Deny; 1 and every other int, such as -1 or 5, map to Allow.
     */
    public static PrivilegeStatus getPriviledgeStatus(int code) {
        if (PrivilegeStatus.Deny.getCode()== code) {
            return PrivilegeStatus.Deny;
        } else {
            //default allow
            return PrivilegeStatus.Allow;
        }
    }
}
