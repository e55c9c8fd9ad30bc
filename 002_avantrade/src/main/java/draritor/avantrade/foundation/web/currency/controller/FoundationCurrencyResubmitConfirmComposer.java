/*
 * Resubmits a rejected currency transaction with the status chosen on the previous page.
 * getCurrencyObject deserializes the currency from the AVMData argument, deep-copies it and sets
 * the new status from rgStatusVal. doResubmit then hands the original transaction and that copy to
 * the currency engine. The confirm button turns the result into a notify page or an inline error,
 * and Back returns to the resubmit window registered on the parent.
 */
package draritor.avantrade.foundation.web.currency.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.engine.CurrencyEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.objectcopy.DeepCopy;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationCurrencyResubmitConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = -8969144954252596732L;
	private Window winFoundationCurrencyResubmitConfirm;
	private AbstractMainWindowRejected parent;
	private Label errCommonError;

	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Currency";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winFoundationCurrencyResubmitConfirm.getParent();
		parent.setWinConfirm(winFoundationCurrencyResubmitConfirm);
	}

	/**
	 * Changes a deep copy, leaving the currency inside the transaction's serialized data
	 * untouched. Returns null when no AVMData argument is present, and Short.parseShort throws
	 * NumberFormatException if rgStatusVal is empty or not numeric.
	 */
	private Map<String, Object> getCurrencyObject() {
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		if (AVMData != null) {
			Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
			Currency currentCurrency = (Currency) serializedObject;
			Currency newCurrency = (Currency) DeepCopy.copy(currentCurrency);
			newCurrency.setStatus(Short.parseShort(arg.get("rgStatusVal").toString()));
			Map<String, Object> currencyObjects = new HashMap<String, Object>();
			currencyObjects.put("newObject", newCurrency);
			return currencyObjects;
		}
		return null;
	}

	/**
	 * Needs the AVMData argument, because it reads newObject from the map that getCurrencyObject
	 * returns.
	 */
	public ReturnCode doResubmit() throws DraritorException {
		Map<String, Object> currencyObjects = getCurrencyObject();
		Currency newCurrency = (Currency) currencyObjects.get("newObject");
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		CurrencyEngine currencyEngine = (CurrencyEngine) ContextHelper.getApplicationContext().getBean("currencyEngine");
		ReturnCode result;
		result = currencyEngine.resubmitCurrency(avmData, newCurrency);
		return result;
	}

	/**
	 * On success the notify page opens with the parent's create ZUL. On an error code or a
	 * DraritorException the page stays and shows the failure message.
	 */
	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page receives the parent's create ZUL and a title alongside the message.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.currency.resubmitnotify"));
		try {
			ReturnCode result = doResubmit();
			if (!result.isError()) {
				// currencyCode is the value passed through from the resubmit page's label.
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[] { MODULE_NAME, arg.get("currencyCode") }));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationCurrencyResubmitConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException ex) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", new Object[] { MessageHelper.getMessage(ex.getCode(), new Object[0]) }));
		}
	}

	public void onClick$btnBack(Event e) {
		// Returns to the window that the resubmit composer registered on the parent.
		backTo(parent.getWinResubmit(), winFoundationCurrencyResubmitConfirm);
	}
}
