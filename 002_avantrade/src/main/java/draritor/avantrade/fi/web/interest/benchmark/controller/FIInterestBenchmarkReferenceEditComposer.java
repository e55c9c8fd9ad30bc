/*
 * Edit form for an existing benchmark reference: checks that code, name and description are
 * filled, then opens the shared confirm page with the edited values, the reference id and the
 * original record. It registers its window as the parent search window's edit step, and Back
 * returns to that search window.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkReferenceEditComposer extends CommonComposer {

	private static final long serialVersionUID = 4818155821573236828L;

	private Window winFIInterestBenchmarkReferenceEdit;
	private AbstractMainWindowSearch parent;

	private Textbox txtReferenceCode;
	private Textbox txtReferenceName;
	private Textbox txtReferenceDescription;
	private Textbox intBenchRefId;

	private Label errIntBenchRefCodeEmpty;
	private Label errIntBenchRefNameEmpty;
	private Label errIntBenchRefDescEmpty;

	/**
	 * Runs all three checks without stopping, so every empty field is marked at once.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtReferenceCode, errIntBenchRefCodeEmpty))
			flag = false;
		if (ComponentValidation.isEmptyTextbox(txtReferenceName, errIntBenchRefNameEmpty))
			flag = false;
		if (ComponentValidation.isEmptyTextbox(txtReferenceDescription, errIntBenchRefDescEmpty))
			flag = false;
		return flag;
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winFIInterestBenchmarkReferenceEdit.getParent();
		parent.setWinEdit(winFIInterestBenchmarkReferenceEdit);
	}

	/**
	 * Builds a new local map that hides the inherited arg, while this.arg still holds the incoming
	 * window arguments; the original interestBenchmark is copied across from there unchanged.
	 */
	public Map<String, Object> getArg() {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("intBenchRefId", intBenchRefId.getValue());
		arg.put("txtReferenceCode", txtReferenceCode.getValue());
		arg.put("txtReferenceName", txtReferenceName.getValue());
		arg.put("txtReferenceDescription", txtReferenceDescription.getValue());
		arg.put("interestBenchmark", this.arg.get("interestBenchmark"));
		arg.put("title", CommonFns.getLabel("lbl.fi.ib.br.edit.confirmtitle"));
		// Same confirm page as the create form, but with the parent's edit confirm composer under
		// composer.
		arg.put("composer", parent.getConfirmEditComposer());
		return arg;
	}

	public void onClick$btnSubmit(Event e) {
		if (doValidate()) {
			navigateTo(ResourceHelper.getFiResource("zul.fiInterestBenchmarkReferenceConfirm"), getArg(),
					winFIInterestBenchmarkReferenceEdit);
		}
	}

	/**
	 * Closes the active desktop window instead of stepping back to search.
	 */
	@SuppressWarnings("unused")
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) (Object) SessionManager.getAppDesktop()).closeActiveWindow();
	}

	@SuppressWarnings("unused")
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winFIInterestBenchmarkReferenceEdit);
	}
}
