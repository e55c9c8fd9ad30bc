/*
 * Gives the inherited rejected-transactions main window its page, read from the UT resource key
 * for the rejected approval screen.
 */
package draritor.avantrade.ut.web.dividendExRedemp.controller.approval;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinDividendRejectedComposer extends AbstractMainWindowRejected {
	private static final long serialVersionUID = 91839128L;
	
	@Override
	protected String initiateCreateZul(){
		return ResourceHelper.getUtResource("zul.mainRejectedApproval");
	}
	
}
