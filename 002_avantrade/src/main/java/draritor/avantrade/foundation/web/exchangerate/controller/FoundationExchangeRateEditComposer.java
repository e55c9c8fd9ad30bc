/*
 * Edit form for the value of one exchange rate. On compose it registers with the parent search
 * window and sets the Decimalbox's format to the nominal pattern. It then fills the box from the
 * incoming "value" argument. Submit checks that the box is not empty and then opens the
 * exchange-rate confirm page. That page gets an argument map built from the form fields, the
 * parent's edit-confirm composer and the original ExchangeRate.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationExchangeRateEditComposer extends CommonComposer {

	private static final long serialVersionUID = -1656363040238509791L;
	private Window winExchangeRateEdit;
	private MainWinFoundationExchangeRateSearch parent;

	private Textbox txtExchangeRateId;
	private Decimalbox txtValue;
	private Label lblDate;
	private Label lblCurrency;
	
	private Label errValueEmpty;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (MainWinFoundationExchangeRateSearch) winExchangeRateEdit.getParent();
		parent.setWinEdit(winExchangeRateEdit);
		
		txtValue.setFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
		// A null "value" argument makes toString throw NullPointerException.
		txtValue.setValue(arg.get("value").toString());
				
	}
	
	/**
	 * Builds the arguments read by the confirm step, which takes "value", "exchangeRate" and
	 * "currency" from this map; "value" carries the Decimalbox's current number.
	 */
	public Map<String, Object> getArgs() {
		final Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("id", txtExchangeRateId.getValue());
		arg.put("dateLabel", lblDate.getValue());
		arg.put("currency", lblCurrency.getValue());
		arg.put("value", txtValue.getValue());
		arg.put("title", CommonFns.getLabel("lbl.foundation.exchangerate.edittitle"));
		arg.put("composer", parent.getConfirmEditComposer());
		// this.arg is the composer's own argument field, which the local map of the same name
		// hides; it passes on the ExchangeRate this page received.
		arg.put("exchangeRate", this.arg.get("exchangeRate"));
		
		return arg;
	}
	
	public void onClick$btnBack(Event e){
		backTo(parent.getWinSearch(), winExchangeRateEdit);
	}

	public boolean doValidate() {
		boolean flag = Boolean.TRUE;
		
		// A true result from the empty check makes validation fail.
		if(ComponentValidation.isEmptyDecimalbox(txtValue, errValueEmpty))
			flag = Boolean.FALSE;
			
		return flag;
	}
	
	/**
	 * do validation, and navigate to confirmation page
	 */
	public void onClick$btnSubmit(Event e){
		// When validation fails the user stays on this page.
		if(doValidate()){
			navigateTo(ResourceHelper.getFoundationResource("zul.exchangeRateConfirm"), getArgs(), winExchangeRateEdit);				
		}
	}
	
}
