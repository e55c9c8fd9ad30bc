/*
 * Points the base create window at the UT disbursement create zul and at the class name of its
 * confirm composer, both read from UT resources by key.
 */
package draritor.avantrade.ut.web.disbursement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTDisbursementCreate extends AbstractMainWindowCreate {
    private static final long serialVersionUID = -5088909233746587255L;

    @Override
    protected String initiateConfirmComposer() {
        return ResourceHelper.getUtResource("class.UTDisbursementCreateConfirmComposer");
    }

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utDisbursementCreate");
	}

}
