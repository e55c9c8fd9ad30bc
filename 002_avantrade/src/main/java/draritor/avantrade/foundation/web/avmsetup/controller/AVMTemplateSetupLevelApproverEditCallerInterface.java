/*
 * Callback through which an approver edit window returns the edited approver and its row index.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.foundation.model.adapter.AVMApproverBranch;

public interface AVMTemplateSetupLevelApproverEditCallerInterface {

    void doAfterSelectBranch(int index, AVMApproverBranch avmApproverBranch);

}
