/*
 * Callback letting the user-add window tell its opener that approvers were picked.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

public interface AVMTemplateSetupLevelApproverUserAddCallerInterface {

    void doAfterSelectApprover();

}
