/*
 * Edits the status of one currency in two steps inside a single window. On compose it reads the
 * Currency and its status code from the window arguments and preselects the radio group, showing
 * the editable status row and the Submit button. Submit swaps to a read-only confirmation view,
 * and Back returns either to that editable view or to the parent's search window. Confirm runs
 * doEdit, which writes the chosen status into the Currency and submits an UPDATE_CURRENCY
 * transaction together with the stored version. Success navigates to the currency notify page, and
 * failures show a message in errCommonError.
 */
package draritor.avantrade.foundation.web.currency.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.engine.CurrencyEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationCurrencyEditComposer extends CommonComposer {

	private static final long serialVersionUID = -5283750548304898329L;

	private Window winCurrencyEdit;

	/**
	 * Parent search window; it supplies the window Back returns to and the create zul for the
	 * notify page.
	 */
	private AbstractMainWindowSearch parent;

	private static final String FOUNDATION = "foundation";

	private Radiogroup rgStatus;

	private Label errCommonError;

	private Button btnConfirm;

	private Button btnSubmit;

	private Label lblStatus;

	private Panel panelCurrencyEdit;

	private Row rowRgStatus;

	private Row rowLbStatus;

	private static final String MODULE_NAME = "Currency";

	/**
	 * The Currency from the window arguments; doEdit changes its status in place before
	 * submitting.
	 */
	private Currency currency = null;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winCurrencyEdit.getParent();
		parent.setWinEdit(winCurrencyEdit);

		// The rgStatus argument must be a Short; the Active code selects the first radio and any
		// other code selects the second.
		if (((Short) arg.get("rgStatus")).shortValue() == Status.Active.getCode()) {
			rgStatus.setSelectedIndex(0);
		} else {
			rgStatus.setSelectedIndex(1);
		}
		initCurrencyObject();
		// Starts in the editable view: the read-only status row and the Confirm button stay hidden
		// until Submit is pressed.
		rowLbStatus.setVisible(false);
		btnConfirm.setVisible(false);
	}

	private void initCurrencyObject() {
		currency = (Currency) arg.get("currency");
	}

/**
 * <p>
 * this function serves to edit currency 
 * </p>
 * 
 * @return returnCode
 * 
 * @see     ReturnCode
 * @see     Currency
 */
	public ReturnCode doEdit() throws DraritorException {
		// Radio index 0 maps to Active and every other index to Inactive, matching the
		// preselection in doAfterCompose.
		if (rgStatus.getSelectedIndex() == 0) {
			currency.setStatus(Status.Active.getCode());
		} else {
			currency.setStatus(Status.Inactive.getCode());
		}

		CurrencyEngine currencyEngine = (CurrencyEngine) ContextHelper
				.getApplicationContext().getBean("currencyEngine");
		// The stored record is loaded by code before submission, so the engine receives the
		// currently stored version alongside the edited one.
		Currency prevCurrency = currencyEngine.loadCurrencyDetail(currency
				.getCurrencyCode());
		return currencyEngine.submitCurrency(
				TransactionType.UPDATE_CURRENCY, currency, currency, prevCurrency);
	}
/**
 * <p>
 * onClick Event
 * btnSubmit
 * </p>
 * 
 * @param e
 */
	public void onClick$btnSubmit(Event e) {
		btnSubmit.setVisible(false);
		btnConfirm.setVisible(true);
		// Copies the selected radio label into lblStatus so the confirmation view shows the choice
		// without letting it change.
		lblStatus.setValue(rgStatus.getSelectedItem().getLabel());
		rowRgStatus.setVisible(false);
		rowLbStatus.setVisible(true);
		panelCurrencyEdit.setTitle(CommonFns
				.getLabel("lbl.currency.editconfirmtitle"));
	}

/**
 * <p>
 * onClick Event
 * btnConfirm
 * </p>
 * <p>
 * Trigger Edit Currency to database
 * or Display Error Message
 * </p>
 * 
 * @param e
 */
	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<>();
		args.put("zul", parent.getCreateZul());
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("title", CommonFns.getLabel("lbl.currency.notifytitle"));
		try {

			// Any DraritorException from loading or submitting is handled in the catch below.
			ReturnCode result = doEdit();
			if (!result.isError()) {
				args.put("Notification",
						MessageHelper.getMessage(result));
				navigateTo(ResourceBundle.getBundle(FOUNDATION).getString(
						"zul.currencyNotify"), args, winCurrencyEdit);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// An error result's message is wrapped in the edit-failure label, while a
				// non-error result's message becomes the notification text.
				errCommonError.setValue(CommonFns.getLabel(
						"lbl.currency.editfailnotify",
						new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException ex) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// The exception's message is formatted with the module name and the currencyCode
			// window argument, then wrapped in the edit-failure label.
			errCommonError
					.setValue(CommonFns.getLabel(
							"lbl.currency.editfailnotify",
							new Object[] { MessageHelper.getMessage(
									ex.getCode(),
									new Object[] { MODULE_NAME,
											arg.get("currencyCode") }) }));
		}
	}

/**
 * <p>
 * onClick Event
 * btnBack
 * </p>
 * 
 * @param e
 */
	public void onClick$btnBack(Event e) {
		// A visible Confirm button means the confirmation view is showing, so Back steps back to
		// the editable view instead of leaving the window.
		if (btnConfirm.isVisible()) {
			rowLbStatus.setVisible(false);
			rowRgStatus.setVisible(true);
			btnConfirm.setVisible(false);
			btnSubmit.setVisible(true);
			panelCurrencyEdit.setTitle(CommonFns
					.getLabel("lbl.currency.editconfirmtitle"));
		} else {
			backTo(parent.getWinSearch(), winCurrencyEdit);
		}
	}
}
