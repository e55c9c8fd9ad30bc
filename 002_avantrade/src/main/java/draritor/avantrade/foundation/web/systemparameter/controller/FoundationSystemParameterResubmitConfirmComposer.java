/*
 * Confirms the resubmission of a rejected system parameter change as a child window of an
 * AbstractMainWindowRejected parent, with which it registers itself after composition. The pending
 * change arrives in the window args as serialized AVMApplicationData. getSysParamObject
 * deserializes it, clones it and lays the edited value and description from the args over the
 * copy. doResubmit then hands that copy and the original AVM data to the sysParamEngine bean. The
 * confirm handler turns the outcome into either a notification page or an inline error, and the
 * back handler returns to the parent's resubmit window.
 */
package draritor.avantrade.foundation.web.systemparameter.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.SysParamEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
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

/**
 * 
 * RESUBMIT CONFIRM CONTROLLER for System Parameter
 * 
 * 
 *
 */
public class FoundationSystemParameterResubmitConfirmComposer extends
		CommonComposer {

	private static final long serialVersionUID = 6247705837929947364L;
	/**
	 * Window this composer controls; doAfterCompose reads its parent and hands the window to that
	 * parent as the confirm window.
	 */
	private Window winSystemParameterResubmitConfirm;

	private AbstractMainWindowRejected parent;

	/**
	 * Shared error label for both failure paths of onClick$btnConfirm; it is hidden again at the
	 * start of each confirm.
	 */
	private Label errCommonError;

	/**
	 * Key in the window args under which the pending AVMApplicationData arrives; both
	 * getSysParamObject and doResubmit read it.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * Module name used as the first argument of the resubmit success message.
	 */
	private static final String MODULE_NAME = "System Parameter";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast throws ClassCastException if this window is placed under any parent that is not
		// an AbstractMainWindowRejected.
		parent = (AbstractMainWindowRejected) winSystemParameterResubmitConfirm
				.getParent();
		parent.setWinConfirm(winSystemParameterResubmitConfirm);
	}

	/**
	 * for getting sysParamObject from AVMApplicationData serialized data
	 * 
	 * @return
	 */
	private Map<String, Object> getSysParamObject() {
		// With no AVM data in the args, no map is built and null is returned.
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		if (AVMData != null) {
			Object serializedObject = Serialization.deserializedObject(AVMData
					.getSerializedData());
			SysParam currentSysParam = (SysParam) serializedObject;
			// The clone leaves the deserialized current record unchanged; only the copy gets the
			// edited value and description.
			SysParam newSysParam = (SysParam) Cloner.clone(currentSysParam);
			// Only the value is taken from the sysParam arg, while the description comes from the
			// separate sysParamDesc string arg.
			newSysParam
					.setParamValue(((SysParam) arg.get("sysParam"))
							.getParamValue());
			newSysParam.setParamDescription((String) arg.get("sysParamDesc"));
			// The map holds a single entry under newObject, which doResubmit reads back.
			Map<String, Object> SysparamObjects = new HashMap<String, Object>();
			SysparamObjects.put("newObject", newSysParam);
			return SysparamObjects;
		}
		return null;

	}

	/**
	 * @throws DraritorException
	 */
	public ReturnCode doResubmit() throws DraritorException {
		SysParamEngine sysParamEngine = (SysParamEngine) ContextHelper
				.getApplicationContext().getBean("sysParamEngine");

		Map<String, Object> currencyObjects = getSysParamObject();
		SysParam newSysParam = (SysParam) currencyObjects.get("newObject");
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		// The engine gets the untouched AVM data alongside the edited copy built from it.
		return sysParamEngine.resubmitSysParam(avmData,
				newSysParam);
	}

	@SuppressWarnings("unchecked")
	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns
						.getLabel("lbl.foundation.systemparameter.resubmitnotify"));
		try {
			// A failed return code and a thrown DraritorException both end in the same visible,
			// scrolled-to error label. Only success leaves this window for the notification page.
			ReturnCode result = doResubmit();
			if (!result.isError()) {
				// The success message is filled with MODULE_NAME and the sysParamKey arg, so for
				// key K its arguments are {"System Parameter", K}.
				args.put("Notification", CommonFns.getLabel(
						"msg.common.resubmitsuccess", new Object[] {
								MODULE_NAME, arg.get("sysParamKey") }));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
						args, winSystemParameterResubmitConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// MessageHelper maps the failed return code to text, which is wrapped in the
				// generic resubmit failure message.
				errCommonError
						.setValue(CommonFns.getLabel(
								"msg.common.resubmitfailed", new Object[] { MessageHelper
										.getMessage(result) }));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"msg.common.resubmitfailed",
					new Object[] { MessageHelper.getMessage(e1.getCode()) }));
		}
	}

	public void onClick$btnBack(Event e) {
		// Goes back to the parent's resubmit window without calling the engine.
		backTo(parent.getWinResubmit(), winSystemParameterResubmitConfirm);
	}

}
