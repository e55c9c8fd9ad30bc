/*
 * Callback through which the approval-model search popup hands back the chosen model.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avm.domain.AVM;

public interface AVMTemplateApprovalModelSearchCallerInterface {
	void doAfterSelectTemplate(AVM selectedAVM);
}
