/*
 * Main window for the generate screen, which names its create zul through a UT resource key. The
 * generate composer reads that value back through getCreateZul when it navigates.
 */
package draritor.avantrade.ut.web.postingfilestampdutyfee.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.util.ResourceHelper;

public class StampDutyFeePostingFileGenerateMainComposer extends AbstractMainWindow {

	private static final long serialVersionUID = 4627524760589557123L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utStampDutyFeePostingFileGenerate");
	}

}
