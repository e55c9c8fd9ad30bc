/*
 * Main search window for manual reconcile, supplying the list title and the creation page, with no
 * edit or delete confirmation composers.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;

public class MainWinManualReconcile extends AbstractMainWindowSearch implements ManualReconcileUiConstants {

	private static final long serialVersionUID = 8317499671698909034L;

	public MainWinManualReconcile() {
		super();
	}

	@Override
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		// Only the title is passed; the label key is resolved on every call, so the current
		// locale's text is used.
		args.put("titleList", CommonFns.getLabel("lbl.order.manualreconcile"));
		return args;
	}

	@Override
	protected String initiateCreateZul() {
		// Page created as this window's content, resolved from the order resource key.
		return ResourceHelper.getOrderResource("zul.manualReconcileCreation");
	}

	@Override
	protected String initiateConfirmEditComposer() {
		// Null, as for delete below, meaning this window supplies no confirmation composer.
		return null;
	}

	@Override
	protected String initiateConfirmDeleteComposer() {
		return null;
	}
}
