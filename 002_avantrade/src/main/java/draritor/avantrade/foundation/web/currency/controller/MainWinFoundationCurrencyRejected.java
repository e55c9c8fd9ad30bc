/*
 * Rejected-transactions main window for currencies, whose create page is the currency-rejected ZUL
 * resolved through ResourceHelper.
 */
package draritor.avantrade.foundation.web.currency.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCurrencyRejected extends AbstractMainWindowRejected {
    private static final long serialVersionUID = -7228763427907346943L;


        @Override
        protected String initiateCreateZul() {
                return ResourceHelper.getFoundationResource("zul.currencyRejected");
        }

}
