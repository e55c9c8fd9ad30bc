/*
 * Confirmation step for deleting an exchange rate. On compose it registers itself with the parent
 * search window and shows the rate's value, formatted with the foundation nominal decimal pattern.
 * On confirm it marks the ExchangeRate passed in the window arguments as deleted and submits it to
 * the engine as a DELETE_EXCHANGE_RATE transaction. A non-error return code moves on to the notify
 * page with the resolved message, while an error code or a DraritorException keeps the user here
 * with a failure message.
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

public class FoundationExchangeRateDeleteComposer extends CommonComposer {

	private static final long serialVersionUID = 8939650193042041160L;
	private Window winExchangeRateConfirm;
	private MainWinFoundationExchangeRateSearch parent;

	private Label lblValue;
	private Label errCommonError;
	
	private static final String MODULE_NAME = "Exchange Rate";
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Built once when the class loads, so the pattern read from the foundation resources is fixed
	 * for the class's lifetime.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));	

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The window's parent must be a MainWinFoundationExchangeRateSearch or the cast throws
		// ClassCastException; the parent is kept for the confirm, back and notify steps below.
		parent = (MainWinFoundationExchangeRateSearch) winExchangeRateConfirm.getParent();
		parent.setWinConfirm(winExchangeRateConfirm);
		
		// The "value" argument must be a Number: NumberFormat.format(Object) throws
		// IllegalArgumentException for null or any non-numeric object.
		lblValue.setValue(numberFormatDecimal.format(arg.get("value")));
	}

	/**
	 * invoke engine to save and validate document change
	 * @return
	 * @throws DraritorException
	 */
	public ReturnCode doDelete() throws DraritorException {
		// The engine is looked up by bean name from the application context on every delete rather
		// than held in a field.
		final ExchangeRateEngine exchangeRateEngine = (ExchangeRateEngine) ContextHelper
				.getApplicationContext().getBean("exchangerateEngine");
		
		ExchangeRate exchangeRate = getExchangeRateObject();
		
		// For a delete the third argument is null, and the same marked object is passed as both
		// the second and the fourth argument.
		return exchangeRateEngine.submitExchangeRate(TransactionType.DELETE_EXCHANGE_RATE, exchangeRate, null, exchangeRate);
	}

	/**
	 * prepare object for submission
	 * 
	 * @return
	 * @throws DraritorException
	 */
	private ExchangeRate getExchangeRateObject() throws DraritorException {
		// The object comes straight from the window arguments; a missing "exchangeRate" entry
		// makes the next line throw NullPointerException.
		final ExchangeRate exchangeRate = (ExchangeRate) arg.get("exchangeRate");
		exchangeRate.setDeleteStatus(BooleanStatus.Yes.getCode());
		return exchangeRate;
	}

	/**
	 * call engine to save data
	 * @param e
	 */
	public void onClick$btnConfirm(Event e){
		// Clears any error left from an earlier attempt before trying again.
		errCommonError.setVisible(false);
		
		final Map<String, Object> args = new HashMap<String, Object>();
		// The notify page receives the parent's create zul and the delete notify title in addition
		// to the message added on success.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.exchangerate.deletenotifytitle"));
		
		try {
			final ReturnCode result = doDelete();
			
			// Success is judged only by the returned code's error flag; a thrown DraritorException
			// is handled in the catch below.
			if(!result.isError()){
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,	winExchangeRateConfirm);
			}else{
				// An error code is shown as its resolved message, wrapped in the delete-failed
				// label, and scrolled into view.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel(
						"msg.exchangerate.delete.failed", new Object[] {
								 MessageHelper.getMessage(result) }));
			}
		}catch (DraritorException e1) {
			// For an exception, the message is looked up by the exception's code with the module
			// name and the "currency" argument as its parameters.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"msg.exchangerate.delete.failed", new Object[] {
							 MessageHelper.getMessage(e1.getCode(), new Object[] {
									 MODULE_NAME, arg.get("currency") }) }));
		}
	}
	
	public void onClick$btnBack(Event e){
		// Back returns to the parent's search window, not the previous page.
		backTo(parent.getWinSearch(), winExchangeRateConfirm);
	}
}
