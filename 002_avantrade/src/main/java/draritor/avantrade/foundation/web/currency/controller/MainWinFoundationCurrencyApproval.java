/*
 * Approval main window for currencies, whose create page is the currency approval ZUL resolved
 * through ResourceHelper.
 */
package draritor.avantrade.foundation.web.currency.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCurrencyApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = -1090486906148266925L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.currencyApproval");
	}
}
