/*
 * Handles the confirm step when a rejected exchange-rate record is resubmitted. On compose it
 * registers its window with the enclosing rejected-items main window. On confirm it deserializes
 * the stored record from the AVMData argument and copies it. It then overwrites the copy's date,
 * currency and value with the edited arguments and passes the copy, with the AVM data, to the
 * exchange-rate engine. A non-error return code leads to the notify page. An error code or a
 * DraritorException is shown in errCommonError. Back returns to the parent's resubmit window.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.ExchangeRate;
import draritor.avantrade.foundation.model.engine.ExchangeRateEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationExchangeRateResubmitConfirmComposer extends CommonComposer{
	private static final long serialVersionUID = -2040071108935941891L;
	
	private Window winExchangeParameterResubmitConfirm;
	private AbstractMainWindowRejected parent;
	private Label errCommonError;
	
	private static final String ENGINE_ID = "exchangerateEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Exchange Rate";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The cast assumes the window sits directly under an AbstractMainWindowRejected; parent is
		// kept for the create zul used on confirm and the resubmit window used on back.
		parent = (AbstractMainWindowRejected) winExchangeParameterResubmitConfirm.getParent();
		parent.setWinConfirm(winExchangeParameterResubmitConfirm);
		
	}
		
	/**
	 * Returns null when there is no AVMData argument; otherwise it returns a one-entry map whose
	 * "newObject" key holds the edited copy.
	 */
	private Map<String, Object> getExchangeRateObject() {
		
		AVMApplicationData AVMData = (AVMApplicationData)arg.get(AVM_DATA);
		if(AVMData!=null) {
			Object serializedObject = Serialization.deserializedObject(AVMData
					.getSerializedData());
			ExchangeRate currentExchangeRate = (ExchangeRate) serializedObject;
			ExchangeRate newExchangeRate = (ExchangeRate) Cloner.clone(currentExchangeRate);
			
			newExchangeRate.setExchangeRateDate(DateUtil.getDateOnly((Date) arg.get("date")));
			newExchangeRate.setCurrency(arg.get("currency").toString());
			// The value argument passes through its string form and a double, so an entry of 1.25
			// becomes BigDecimal 1.25 by way of BigDecimal.valueOf.
			newExchangeRate.setValue(BigDecimal.valueOf(Double.valueOf(arg.get("value").toString())));
			
			Map<String, Object> exchangeRateObjects = new HashMap<String, Object>();
			exchangeRateObjects.put("newObject", newExchangeRate);			
			return exchangeRateObjects;
		}else {
			return null;
		}	
	}

	/**
	 * Looks up the engine bean on each call and sends the original AVM data together with the
	 * edited record; the engine's return code goes straight back to onClick$btnConfirm.
	 */
	public ReturnCode doResubmit() throws DraritorException{				
		ExchangeRateEngine engine = (ExchangeRateEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		
		Map<String, Object> exchangeRateObjects = getExchangeRateObject();
		ExchangeRate newExchangeRate = (ExchangeRate)exchangeRateObjects.get("newObject");
		
		AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
		return engine.resubmitExchangeRate(avmData, newExchangeRate);
	}
	
	public void onClick$btnConfirm(Event e){
		// Hides any message left from an earlier attempt before trying again.
		errCommonError.setVisible(false);	
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.exchangerate.title.resubmitnotify"));
		
		try {
			ReturnCode result = doResubmit();
			
			// On success, go to the notify page. An error return code or a DraritorException shows
			// the message in errCommonError and scrolls to it.
			if(!result.isError()){
				// The success message names the module and the resubmitted currency taken from the
				// window arguments.
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[] {MODULE_NAME, arg.get("currency")}));	
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winExchangeParameterResubmitConfirm);
			}else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", new Object[] {MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// For an exception, the message is looked up by the exception's error code, with no
			// message parameters.
			errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", new Object[] {MessageHelper.getMessage(e1.getCode(), new Object[0])}));
		}
		
	}
	
	public void onClick$btnBack(Event e) {
		// Goes back without calling the engine.
		backTo(parent.getWinResubmit(), winExchangeParameterResubmitConfirm);
	}
}
