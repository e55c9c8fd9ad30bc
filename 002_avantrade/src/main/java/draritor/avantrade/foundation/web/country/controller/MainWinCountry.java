/*
 * A country search main window that gives its base class the foundation resource keys it needs: an
 * edit composer class and the country list zul. It gives no delete confirm composer (null).
 */
package draritor.avantrade.foundation.web.country.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinCountry extends AbstractMainWindowSearch{

	private static final long serialVersionUID = -5356900876201239526L;

	protected String initiateConfirmDeleteComposer() {
		return null;
	}

	protected String initiateConfirmEditComposer() {
		return ResourceHelper.getFoundationResource("class.CountryEditComposer");
	}

	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.countryList");
	}
}
