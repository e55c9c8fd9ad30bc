/*
 * Shows the edited system parameter for confirmation and submits it as an update request.
 * doAfterCompose registers the window with its search parent and copies the category and key from
 * the page's labels into the SysParam taken from the arguments. On confirm, doEdit adds the
 * description, loads the stored version and submits an UPDATE_SYSTEM_PARAMETER transaction. A
 * successful return code navigates to the notify page; otherwise the common error label shows the
 * reason.
 */
package draritor.avantrade.foundation.web.systemparameter.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.SysParamEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationSystemParameterEditConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 2111657030641782925L;

	private Window winFoundationSystemParameterConfirm;
	
	/**
	 * Never assigned in this class; btnBack goes back to whatever window this field holds.
	 */
	private Window winFoundationSystemParameterEdit;
	
	private AbstractMainWindowSearch parent;
	
	private Label lblSystemParameterCategory;	
	
	private Label lblSystemParameterKey;
	
	private Label lblSystemParameterValue;
	
	private Label lblSystemParameterDescription;
	
	private Label errCommonError;
	
	private SysParam sysParam = null;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowSearch)winFoundationSystemParameterConfirm.getParent();
		parent.setWinConfirm(winFoundationSystemParameterConfirm);
		
		initSysParamObject();
	}
	private void initSysParamObject(){
		// This is the same SysParam the edit page already gave its new value, so only the
		// category, the key and later the description are filled in here.
		sysParam = (SysParam)arg.get("sysParam");
		
		// Category and key are read from the labels, so the labels must already hold their values
		// when doAfterCompose runs.
		String sysParamCat = lblSystemParameterCategory.getValue();
		String sysParamKey = lblSystemParameterKey.getValue();
		
		sysParam.setSysParamCat(sysParamCat);
		sysParam.setSysParamId(sysParamKey);
	}

	public void onClick$btnBack(Event e){
		backTo(winFoundationSystemParameterEdit, winFoundationSystemParameterConfirm);
	}
	
	public ReturnCode doEdit() throws DraritorException{
		
		String sysParamDesc = lblSystemParameterDescription.getValue();
		
		sysParam.setParamDescription(sysParamDesc);
					
		SysParamEngine sysParamEngine = (SysParamEngine)ContextHelper.getApplicationContext().getBean("sysParamEngine");
		
		// The stored version is loaded before submitting, so the engine gets both the changed and
		// the current parameter.
		SysParam oldSysParam = sysParamEngine.loadSysParamDetail(sysParam);
		
		// The changed parameter is passed twice, with the stored one last.
		return sysParamEngine.submitSysParam(TransactionType.UPDATE_SYSTEM_PARAMETER, sysParam, sysParam, oldSysParam);
	}
	
	public void onClick$btnConfirm(Event e){
		errCommonError.setVisible(false);
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.systemparameter.notifytitle"));
		try {
			ReturnCode result = doEdit();
			if (!result.isError()) {
				// On success, the notification text comes from the engine's return code.
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationSystemParameterConfirm);
			}else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.foundation.systemparameter.edit.failnotify",
						new Object[]{MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// A DraritorException is reported with its code and the parameter key, wrapped in the
			// same edit-fail label used for an error return code.
			errCommonError.setValue(CommonFns.getLabel("lbl.foundation.systemparameter.edit.failnotify",
					new Object[]{MessageHelper.getMessage(e1.getCode(), new Object[]{"System Parameter", lblSystemParameterKey.getValue()})}));
		}
	}
}
