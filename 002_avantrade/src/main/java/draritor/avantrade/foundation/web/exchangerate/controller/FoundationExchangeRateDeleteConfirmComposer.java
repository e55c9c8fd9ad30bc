/*
 * Confirms deletion of an exchange rate that reached this window through its arguments. Composing
 * the window registers it with the parent search window and displays the value, formatted with the
 * foundation nominal decimal pattern. Confirming sets the delete status of the passed ExchangeRate
 * to Yes and submits it to the engine as DELETE_EXCHANGE_RATE. A non-error result navigates to the
 * notify page with the resolved message. An error result or a DraritorException instead shows the
 * delete-failed message in the error label and scrolls to it.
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

/**
 * Foundation Exchange Rate Delete Confirm Composer class
 */
public class FoundationExchangeRateDeleteConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -8706565944102934938L;

	private Window winExchangeRateConfirm;
	private MainWinFoundationExchangeRateSearch parent;

	private Label errCommonError; 
	private Label lblValue;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Static, so the pattern is read from the foundation resources once, when the class is loaded.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
	
	private static final String MODULE_NAME = "Exchange Rate";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Casting fails with ClassCastException unless the window sits inside a
		// MainWinFoundationExchangeRateSearch.
		parent = (MainWinFoundationExchangeRateSearch) winExchangeRateConfirm.getParent();
		parent.setWinConfirm(winExchangeRateConfirm);
		
		// A null or non-Number "value" argument makes format throw IllegalArgumentException.
		lblValue.setValue(numberFormatDecimal.format(arg.get("value")));
	}
	
	/**
	 * prepare object for submission
	 * 
	 * @return
	 * @throws DraritorException
	 */
	private ExchangeRate getExchangeRateObject() throws DraritorException {
		// Relies on the opener having put an ExchangeRate under "exchangeRate"; if it is absent,
		// the status call throws NullPointerException.
		final ExchangeRate exchangeRate = (ExchangeRate) arg.get("exchangeRate");
		exchangeRate.setDeleteStatus(BooleanStatus.Yes.getCode());
		return exchangeRate;
	}


	/**
	 * invoke engine to save and validate document change
	 * @return
	 * @throws DraritorException
	 */
	public ReturnCode doDelete() throws DraritorException {
		// Resolved by bean name on each call.
		final ExchangeRateEngine engine = (ExchangeRateEngine) ContextHelper.getApplicationContext().getBean("exchangerateEngine");

		ExchangeRate exchangeRate = getExchangeRateObject();
		// The delete transaction passes null as the third argument, with the marked rate as both
		// the second and the fourth.
		return engine.submitExchangeRate(TransactionType.DELETE_EXCHANGE_RATE, exchangeRate, null, exchangeRate);
	}
	
	/**
	 * call engine to save data
	 * @param e
	 */
	public void onClick$btnConfirm(Event e){
		// Hides the error label first so that a successful retry does not leave an old message
		// visible.
		errCommonError.setVisible(false);
	
		final Map<String, Object> args = new HashMap<String, Object>();	
		// Both outcomes share this map, but only success uses it, to navigate with the create zul,
		// title and message.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.exchangerate.deletenotifytitle"));
		
		try {
			final ReturnCode result = doDelete();

			if(!result.isError()){
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
						winExchangeRateConfirm);

			}else{
				// Failure reported by the return code: its message is wrapped in the delete-failed
				// label.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.exchangerate.delete.failed", new Object[] {
								 MessageHelper.getMessage(result) }));
			}
				
		}catch (DraritorException e1) {
			// Failure by exception: the message for the exception's code is filled in with the
			// module name and the "currency" argument.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("msg.exchangerate.delete.failed", new Object[] {
							 MessageHelper.getMessage(e1.getCode(), new Object[] {
									 MODULE_NAME,arg.get("currency") }) }));
		}
	}
	
	public void onClick$btnBack(Event e){
		// Goes back to the parent's search window.
		backTo(parent.getWinSearch(), winExchangeRateConfirm);
	}
}
