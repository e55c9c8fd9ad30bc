/*
 * Search main window for UT products; each override returns a value from the UT resources: the
 * search page path, or the class name of the delete or edit confirmation composer.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTProductSearch extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 8250569676426632932L;

	@Override
	protected String initiateConfirmDeleteComposer() {

		return ResourceHelper.getUtResource("class.UTProductTabDeleteComposer");
	}

	@Override
	protected String initiateConfirmEditComposer() {

		return ResourceHelper.getUtResource("class.UTProductTabEditConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {

		return ResourceHelper.getUtResource("zul.utProductSearchProduct");
	}
}
