/*
 * Configures the promo code search window with the class names of its delete and edit confirmation
 * composers and with its ZUL page. Each value is looked up by key from the foundation resources,
 * and the search behaviour itself comes from the search base class.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationPromoCodeSearch extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 8250569676426632932L;

	@Override
	protected String initiateConfirmDeleteComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationPromoCodeDeleteComposer");
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationPromoCodeEditConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationPromoCodeSearch");
	}

}
