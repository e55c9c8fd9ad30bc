/*
 * Main create window for product closures. It gives the transaction base class the closure entry
 * page to load. The three confirm-composer hooks return null, so this window supplies only the
 * create page.
 */
package draritor.avantrade.ut.web.productclosure.controller;

import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

public class UtProductClosureMainCreateComposer extends AbstractMainWindowTransaction{
	private static final long serialVersionUID = 1L;
	
	Window winProductClosureMainCreate;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utProductClosureCreate");
	}

	@Override
	protected String initiateRedConfirmComposer() {
		// Returns null, so no confirm composer is named for this hook.
		return null;
	}

	@Override
	protected String initiateSwiConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateSubConfirmComposer() {
		return null;
	}

}
