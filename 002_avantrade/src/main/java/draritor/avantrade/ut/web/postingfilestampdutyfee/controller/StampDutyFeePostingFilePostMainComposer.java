/*
 * Main window for the post screen, which names its create zul through a UT resource key. It
 * supplies no confirm composer and returns null, while the PPN journal window names one.
 */
package draritor.avantrade.ut.web.postingfilestampdutyfee.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class StampDutyFeePostingFilePostMainComposer extends AbstractMainWindowCreate{

	private static final long serialVersionUID = 6297289064184321070L;

	@Override
	protected String initiateConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utStampDutyFeePostingFilePost");
	}
}
