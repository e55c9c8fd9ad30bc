/*
 * Drives the form for entering a new exchange rate. doAfterCompose registers the window with its
 * parent, sets the amount format and fills the currency listbox from the reference lookup engine.
 * On submit, doValidate checks date, currency and value. Only if all pass does getArgs collect
 * them for the confirmation page, along with the parent's confirm composer. A date that falls on a
 * holiday shows a warning but still passes.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

public class FoundationExchangeRateCreateComposer extends CommonComposer {
	private static final long serialVersionUID = 1198566958942056169L;
	private Window winExchangeRateCreate;
	private MainWinFoundationExchangeRateCreate parent;
	private DateboxRefined dtbExchangeRate;
	private Listbox ltbCurrency;
	private Decimalbox txtValue;
	private Label errExchangeRateEmpty;
	private Label errCurrencyEmpty;
	private Label errValueEmpty;
	private Label errExchangeRateHoliday;
	/**
	 * A separate formatter for each instance, using the application's date format; it builds the
	 * readable dateLabel for the confirmation page.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final Logger log = LogManager.getLogger(FoundationExchangeRateCreateComposer.class);
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// The window must sit inside a MainWinFoundationExchangeRateCreate, which keeps this
		// window as its create window.
		parent = (MainWinFoundationExchangeRateCreate) winExchangeRateCreate
				.getParent();
		parent.setWinCreate(winExchangeRateCreate);

		// The input box uses the same nominal decimal pattern that the confirmation and approval
		// screens use for display.
		txtValue.setFormat(ResourceHelper
				.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));

		// Starts as an empty list, so if the lookup throws, the loop below adds no items after the
		// error page has been requested.
		List<Currency> currencies = new ArrayList<Currency>();
		try {
			currencies = engineRef.getCurrencies();
		} catch (DraritorException e) {

			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					argError, winExchangeRateCreate);
		}

		for (Currency currency : currencies) {
			Listitem listitem = new Listitem();
			// The currency code serves as both the stored value and the visible label, so getArgs
			// can read the code back from the label.
			listitem.setValue(currency.getCurrencyCode());
			listitem.setLabel(currency.getCurrencyCode());
			listitem.setParent(ltbCurrency);
		}
	}

	/**
	 * Call this only after doValidate passes, because the date is formatted without a null check.
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("date", DateUtil.getDateOnly(dtbExchangeRate.getValue()));
		// Besides the date itself, a preformatted string is sent so the confirmation page can show
		// it as entered.
		arg.put("dateLabel", (sdf.format(dtbExchangeRate.getValue())));
		String currencyLabel = "";
		// With nothing selected the index is -1 and the currency stays an empty string.
		if (ltbCurrency.getSelectedIndex() != -1) {
			currencyLabel = ltbCurrency.getItemAtIndex(ltbCurrency.getSelectedIndex())
					.getLabel();
		}
		arg.put("currency", currencyLabel);
		arg.put("title", CommonFns.getLabel("lbl.foundation.exchangerate.titleconfirm"));
		arg.put("value", txtValue.getValue());
		// Tells the confirmation page which composer to attach.
		arg.put("composer", parent.getConfirmComposer());
		return arg;
	}

	/**
	 * Every check runs even after one fails, so all empty fields get their error labels in one
	 * pass.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyDatebox(dtbExchangeRate,
				errExchangeRateEmpty)) {
			flag = false;
		} else {
			BusinessUtil businessUtil = (BusinessUtil) ContextHelper
					.getApplicationContext().getBean("BusinessUtil");
			// The holiday warning is hidden first so a warning from an earlier date doesn't
			// linger.
			errExchangeRateHoliday.setVisible(false);
			try {
				// A holiday only shows a warning; it does not fail validation
				if (businessUtil.isHoliday(DateUtil.getDateOnly(dtbExchangeRate
						.getValue()))) {
					errExchangeRateHoliday.setVisible(true);
				}
			} catch (DraritorException e) {
				// A failed holiday lookup is only logged; validation goes on as if the date were
				// not a holiday.
				log.error(e.getMessage(), e);
			}
		}
		if (ComponentValidation
				.isEmptyCombobox(ltbCurrency, errCurrencyEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyDecimalbox(txtValue, errValueEmpty)) {
			flag = false;
		}
		return flag;
	}

	public void onClick$btnSubmit(Event e) {
		if (doValidate()) {
			navigateTo(
					ResourceHelper
							.getFoundationResource("zul.exchangeRateConfirm"),
					getArgs(), winExchangeRateCreate);
		}
	}
}
