/*
 * Confirmation step for a new exchange rate. doAfterCompose shows the amount using the nominal
 * decimal pattern. On confirm, an ExchangeRate is built from the date, currency and value that the
 * create form passed in, and submitted to the exchange-rate engine as CREATE_EXCHANGE_RATE. A
 * non-error return code leads to the notify page; an error code or a DraritorException leaves the
 * user here with a failure message.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ExchangeRate;
import draritor.avantrade.foundation.model.engine.ExchangeRateEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationExchangeRateCreateConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = -7554216706429481476L;
	private Window winExchangeRateConfirm;
	private MainWinFoundationExchangeRateCreate parent;
	private Label errCommonError;
	private Label lblValue;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Built once from the resource pattern and shared by all instances of this class.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
	private static final String MODULE_NAME = "Exchange Rate";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Needs a MainWinFoundationExchangeRateCreate as direct parent, which keeps both this and
		// the create window.
		parent = (MainWinFoundationExchangeRateCreate) winExchangeRateConfirm
				.getParent();
		parent.setWinConfirm(winExchangeRateConfirm);

		lblValue.setValue(numberFormatDecimal
				.format(arg.get("value")));
	}

	/**
	 * Each call makes a fresh random id, so every confirm click submits a rate with a different
	 * ExchangeRateId.
	 */
	private ExchangeRate getExchangeRateObject() {
		ExchangeRate exchangeRate = new ExchangeRate();
		UUID uuid = UUID.randomUUID();
		exchangeRate.setExchangeRateId(uuid);
		// Strips the time from the date again, so it no longer depends on what the create form
		// passed in.
		exchangeRate.setExchangeRateDate(DateUtil.getDateOnly((Date) arg
				.get("date")));
		exchangeRate.setCurrency(arg.get("currency").toString());
		// The currency unit is always 1.
		exchangeRate.setCurrencyUnit((short) 1);
		// The value goes through its string form and a double. For example, "1234.5" becomes
		// 1234.5 and then BigDecimal 1234.5, so digits past double precision are lost.
		exchangeRate.setValue(BigDecimal.valueOf(Double.valueOf(
				arg.get("value").toString()).doubleValue()));
		exchangeRate.setDeleteStatus(BooleanStatus.No.getCode());
		return exchangeRate;
	}

	public ReturnCode doInsert() throws DraritorException {

		ExchangeRateEngine engine = (ExchangeRateEngine) ContextHelper
				.getApplicationContext().getBean("exchangerateEngine");
		ExchangeRate exchangeRate = getExchangeRateObject();
		// The same object is passed for both rate arguments, and null for the last.
		return engine.submitExchangeRate(
				TransactionType.CREATE_EXCHANGE_RATE, exchangeRate,
				exchangeRate, null);

	}

	public void onClick$btnConfirm(Event e) {

		// Clears an earlier failure message before submitting again.
		errCommonError.setVisible(false);

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns
						.getLabel("lbl.exchangerate.createnotifytitle"));
		try {
			ReturnCode result = doInsert();
			if (!result.isError()) {
				// The success text comes from the returned code itself.
				args.put("Notification", MessageHelper
						.getMessage(result));
				navigateTo(ResourceHelper
						.getFoundationResource("zul.notify"), args,
						winExchangeRateConfirm);
			} else {

				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// A failed return code is wrapped in the create-failed label, without module or
				// currency details.
				errCommonError.setValue(CommonFns
						.getLabel("msg.exchangerate.create.failed",
								new Object[] { MessageHelper
										.getMessage(result) }));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// Exceptions fill their code's message with the module name and currency before
			// wrapping it in the create-failed label.
			errCommonError.setValue(CommonFns.getLabel(
					"msg.exchangerate.create.failed",
					new Object[] { MessageHelper.getMessage(e1.getCode(),
							new Object[] { MODULE_NAME, arg.get("currency") }) }));

		}

	}

	public void onClick$btnBack(Event e) {
		// Returns to the create window the parent kept, so its fields can be edited again.
		backTo(parent.getWinCreate(), winExchangeRateConfirm);
	}

}
