/*
 * A confirmation window's controller for resubmitting a country record, working inside an
 * AbstractMainWindowRejected parent. On compose it registers its window as the parent's confirm
 * window. On confirm it deserializes the Country held in the "AVMData" argument and deep-copies
 * it. It gives the copy the status passed in "rgrCountryStatusVal" and hands the AVM record and
 * the copy to CountryEngine.resubmitCountry. Success navigates to the notify page, and failure
 * shows the error label; Back returns to the parent's resubmit window.
 */
package draritor.avantrade.foundation.web.country.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.engine.CountryEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.objectcopy.DeepCopy;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class CountryResubmitConfirmComposer extends CommonComposer{
	
	private static final long		serialVersionUID			= -8672154493897820101L;
	
	private Window 					winFoundationCountryResubmitConfirm;
	private AbstractMainWindowRejected 		parent;
	private Label 					errCommonError;
	private static final String 	AVM_DATA 					= "AVMData";
	private static final String 	MODULE_NAME = "Country";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must be a direct child of an AbstractMainWindowRejected, or this cast throws;
		// registering it lets the parent find this confirm window later.
		parent = (AbstractMainWindowRejected) winFoundationCountryResubmitConfirm.getParent();
		parent.setWinConfirm(winFoundationCountryResubmitConfirm);
	}
	
	/**
	 * Returns a map whose only key is "newObject", holding a changed copy of the submitted
	 * country, or null when no "AVMData" argument was passed.
	 */
	private Map<String, Object> getCountryObject() {
		Map<String, Object> countryObjects = null;
		Country currentCountry = null;
		Country newCountry = null;
		Object serializedObject = null;
		AVMApplicationData AVMData = (AVMApplicationData)arg.get(AVM_DATA);
		if (AVMData != null) {
			serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
			currentCountry = (Country) serializedObject;
			// The status change is made on a deep copy, so the deserialized country itself is left
			// as it was stored.
			newCountry = (Country) DeepCopy.copy(currentCountry);
			// The status arrives as any object and is parsed through its string form, e.g. "1"
			// becomes status 1; a non-numeric value throws NumberFormatException.
			newCountry.setStatus(Short.parseShort(arg.get("rgrCountryStatusVal").toString()));
			countryObjects = new HashMap<String, Object>();
			countryObjects.put("newObject", newCountry);
			return countryObjects;
		}
		return null;
	}
	
	/**
	 * Passes both the original AVM record and the updated copy to the country engine. Failure
	 * comes back either as an error ReturnCode or as a DraritorException, which is rethrown.
	 */
	public ReturnCode doResubmit() throws DraritorException {
		Map<String, Object> countryObjects = getCountryObject();
		Country newCountry = (Country) countryObjects.get("newObject");
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		// The engine is looked up by bean name "countryEngine" on every resubmit.
		CountryEngine countryEngine = (CountryEngine) ContextHelper.getApplicationContext().getBean("countryEngine");
		return countryEngine.resubmitCountry(avmData, newCountry);
	}
	
	public void onClick$btnConfirm(Event e) {
		// Hides any message from an earlier attempt before trying again.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page is given the parent's create zul and a resubmit title.
		args.put("zul", parent.getCreateZul());
		args.put("title",  CommonFns.getLabel("lbl.country.resubmitnotify"));
		
		try {
			ReturnCode result = doResubmit();
			if(!result.isError()){
				// The success text is filled with the module name "Country" and the "countryName"
				// argument.
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[]{MODULE_NAME,arg.get("countryName")}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationCountryResubmitConfirm);
			}else{
				// Scrolling brings the error into view, and its text comes from the error
				// ReturnCode.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException e1) {
			// An exception is reported like an error ReturnCode, using the exception's code for
			// the message.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", new Object[] { MessageHelper.getMessage(e1.getCode() ) }));
		}
	}
	
	public void onClick$btnBack(Event e) {
		// Returns to the parent's resubmit window, leaving this confirm window.
		backTo(parent.getWinResubmit(), winFoundationCountryResubmitConfirm);
	}
	
	/**
	 * Closes the desktop's active window instead of navigating back within the parent.
	 */
	@Override
	public void onClick$btnClose(Event e) {	
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
}
