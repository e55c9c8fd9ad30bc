/*
 * Confirms a dividend change built on the edit page and submits it for approval. On confirm it
 * reloads the stored dividend by "dividendId", clones it, and applies the NAV used, type and value
 * from the page arguments. It submits the result as UPDATE_DIVIDEND, with the reloaded copy as the
 * previous version. Success opens the notification page; an error code or a DraritorException
 * shows a message on errCommonError and keeps the page open.
 */
package draritor.avantrade.ut.web.dividend.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.Dividend;
import draritor.avantrade.ut.model.engine.DividendEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

import com.draritor.beans.Cloner;

/**
 * Confirmation of a dividend's change (class.UTDividendEditConfirmComposer, which MainWinDividendSearch
 * names): the stored dividend with the edit page's NAV used, type and value, submitted as
 * UPDATE_DIVIDEND with the stored one as its previous version.
 */
public class UTDividendEditConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -4377031520794433610L;
	private Window winUTDividendConfirm;
	private AbstractMainWindowSearch parent;
	private Label errCommonError;
	private static final String MODULE_NAME = "Dividend";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winUTDividendConfirm.getParent();
		parent.setWinConfirm(winUTDividendConfirm);
	}

	public ReturnCode doUpdate() throws DraritorException {
		DividendEngine dividendEngine = (DividendEngine) ContextHelper.getApplicationContext().getBean("dividendEngine");
		// The previous version is read at confirm time, not when the edit page was opened.
		Dividend prevDividend = dividendEngine.loadDividendDetail((UUID) arg.get("dividendId"));
		// The change is made on a clone so that prevDividend still holds the stored values when
		// both are submitted.
		Dividend dividend = (Dividend) Cloner.clone(prevDividend);
		UTDividendCreateConfirmationComposer.setNavAndValue(dividend, arg);
		// The changed dividend fills both object slots, and the reloaded one is passed last as the
		// previous version.
		return dividendEngine.submitDividend(TransactionType.UPDATE_DIVIDEND, dividend, dividend, prevDividend);
	}

	public void onClick$btnConfirm(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		// Arguments for the notification page: the parent's first-page zul and a "search again"
		// button label.
		args.put("zul", parent.getCreateZul());
		args.put("new", CommonFns.getLabel("btn.common.searchagain"));
		args.put("title", CommonFns.getLabel("lbl.ut.dividend.editconfirm"));
		try {
			ReturnCode result = doUpdate();
			if (!result.isError()) {
				// Both success and error messages are formatted with the module name and the
				// product name that the search page passed on.
				args.put("Notification", MessageHelper.getMessage(result.getCode(), new Object[] { MODULE_NAME, arg.get("ltbProductName") }));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTDividendConfirm);
			} else {
				errCommonError.setValue(MessageHelper.getMessage(result.getCode(), new Object[] { MODULE_NAME, arg.get("ltbProductName") }));
				errCommonError.setVisible(true);
			}
		} catch (DraritorException e1) {
			errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] { MODULE_NAME, arg.get("ltbProductName") }));
			errCommonError.setVisible(true);
		}
	}

	public void onClick$btnBack(Event e) {
		// Returns to the edit window kept by the parent, so the values entered there are still
		// shown.
		backTo(parent.getWinEdit(), winUTDividendConfirm);
	}
}
