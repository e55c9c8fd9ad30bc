/*
 * Confirmation step for changing an exchange rate's value. On compose it registers with the parent
 * search window and shows the new value formatted with the nominal pattern. On confirm it writes
 * the "value" argument onto the ExchangeRate from the arguments and reloads the stored record by
 * the same id. It then submits UPDATE_EXCHANGE_RATE with the edited object and the stored one. A
 * non-error result goes to the notify page, while an error result or a DraritorException shows the
 * edit-failed message. Back returns to the parent's edit window.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ExchangeRate;
import draritor.avantrade.foundation.model.engine.ExchangeRateEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

/**
 * Foundation Exchange Rate Edit Confirm Composer class
 */
public class FoundationExchangeRateEditConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 1382017982566634151L;
	
	private Window winExchangeRateConfirm;
	private MainWinFoundationExchangeRateSearch parent;

	private Label errCommonError; 
	private Label lblValue;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Static, built once from the foundation resource pattern.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
	
	private static final String MODULE_NAME = "Exchange Rate";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (MainWinFoundationExchangeRateSearch) winExchangeRateConfirm.getParent();
		parent.setWinConfirm(winExchangeRateConfirm);
		
		// "value" must be a Number here; null or any other object makes format throw
		// IllegalArgumentException.
		lblValue.setValue(numberFormatDecimal.format(arg.get("value")));
	}
	
	/**
	 * invoke engine to save and validate document change
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode doEdit() throws DraritorException {
		final ExchangeRateEngine exchangeRateEngine = (ExchangeRateEngine) ContextHelper.getApplicationContext().getBean("exchangerateEngine");

		ExchangeRate exchangeRate = getExchangeRateObject(); // get value from arg map
		// The edited object already holds the new value, so the stored record loaded by its id
		// gives the engine the state before the change.
		ExchangeRate prevExchangeRate = exchangeRateEngine.loadExchangeRateDetail(exchangeRate.getExchangeRateId()); //load exchange rate stored from database
		// The edited object fills both the second and the third argument, and the reloaded record
		// is the fourth.
		return exchangeRateEngine.submitExchangeRate(TransactionType.UPDATE_EXCHANGE_RATE, exchangeRate, exchangeRate, prevExchangeRate);
	}
	
	/**
	 * set the entered value on the exchange rate
	 * @return ExchangeRate
	 * @throws DraritorException
	 */
	private ExchangeRate getExchangeRateObject() throws DraritorException {
		final ExchangeRate exchangeRateResult = (ExchangeRate) arg.get("exchangeRate");
		// The value goes through a double. For example, "1234.5" becomes 1234.5, and
		// BigDecimal.valueOf gives 1234.5. A value with more significant digits than a double
		// holds, such as 12345678901234567.89, comes back rounded.
		exchangeRateResult.setValue(BigDecimal.valueOf(Double.valueOf(arg.get("value").toString())));
		return exchangeRateResult;
	}
	
	/**
	 * call engine to save data
	 * @param e
	 */
	public void onClick$btnConfirm(Event e){
		// Hides any earlier error before the new attempt.
		errCommonError.setVisible(false);
	
		final Map<String, Object> args = new HashMap<String, Object>();
		// Success navigates to the notify page with the parent's create zul and the edit notify
		// title.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.exchangerate.editnotifytitle"));
		
		try {
			final ReturnCode result = doEdit();
			
			if(!result.isError()){
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,	winExchangeRateConfirm);
			}else{
				// An error return code is reported through its resolved message inside the
				// edit-failed label.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel(
						"msg.exchangerate.edit.failed", new Object[] {
								 MessageHelper.getMessage(result) }));
			}
		}catch (DraritorException e1) {
			// A DraritorException is reported by its code, with the module name and the "currency"
			// argument as message parameters.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"msg.exchangerate.edit.failed", new Object[] {
							 MessageHelper.getMessage(e1.getCode(), new Object[] {
									 MODULE_NAME,arg.get("currency") }) }));
		}
	}
	
	public void onClick$btnBack(Event e){
		// Back returns to the edit window so the value can be changed again.
		backTo(parent.getWinEdit(), winExchangeRateConfirm);
	}
}
