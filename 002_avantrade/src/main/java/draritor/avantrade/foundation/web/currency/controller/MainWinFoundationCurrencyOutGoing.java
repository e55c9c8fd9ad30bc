/*
 * Approval-style main window whose create page is the outgoing-currency ZUL resolved through
 * ResourceHelper.
 */
package draritor.avantrade.foundation.web.currency.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCurrencyOutGoing extends AbstractMainWindowApproval {
	private static final long serialVersionUID = 1L;

	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.currencyOutGoing");
	}
}
