/*
 * Supplies, as its create page, the path stored under the UT resource key zul.utPostingfee;
 * AbstractMainWindow provides everything else.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.util.ResourceHelper;

public class UTPostingFeeComposer extends AbstractMainWindow{

	private static final long serialVersionUID = -1565272282504976773L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utPostingfee");
	}

}
