/*
 * Main search window for setting generators. It supplies the search page and the edit confirm
 * composer, and the search and edit confirmation composers register their windows with it.
 */
package draritor.avantrade.foundation.web.settinggenerator.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinSettingGeneratorSearch extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateConfirmDeleteComposer() {
		// No delete composer is set here; the search composer's delete link passes one itself in
		// the confirmComposer argument.
		return null;
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return (ResourceHelper.getFoundationResource("class.FoundationSettingGeneratorEditConfirmComposer"));
	}

	@Override
	protected String initiateCreateZul() {
		return (ResourceHelper.getFoundationResource("zul.settingGeneratorSearch"));
	}


}
