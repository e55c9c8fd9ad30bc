package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonal;
import draritor.avantrade.ut.model.engine.UploadCustomerPersonalEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

/**
 * Composer for UTUploadCustomerPersonalFileResubmitConfirm
 */

public class UTUploadCustomerPersonalFileResubmitConfirmComposer extends CommonComposer {
	private Window winUTUploadCustomerPersonalFileResubmitConfirm;
	private AbstractMainWindowRejected parent;
	
	private Label errCommonError;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires MainWinUTUploadCustomerPersonalFileRejected as parent. Registering
		// this window makes it the parent's confirm window.
		parent = (MainWinUTUploadCustomerPersonalFileRejected) winUTUploadCustomerPersonalFileResubmitConfirm.getParent();
		parent.setWinConfirm(winUTUploadCustomerPersonalFileResubmitConfirm);
	}

	/**
	 * The notify arguments are prepared before resubmitting but used only on success. On an error
	 * code or DraritorException the user stays here, and the message is wrapped in the failnotify
	 * label with the module name and an empty file name.
	 */
	public void onClick$btnConfirm(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.uploadcustomerpersonal.title.resubmitnotify"));
		try{
			ReturnCode result = doResubmit();
			if (!result.isError()) {
				args.put(
						"Notification",
						CommonFns.getLabel(
								"msg.common.resubmitsuccess",
								new Object[] {
										"Upload Customer Personal", ""}));
				navigateTo(ResourceBundle
						.getBundle("ut").getString("zul.utResubmitNavNotify"),
						args, winUTUploadCustomerPersonalFileResubmitConfirm);
			} else {
				errCommonError.setValue(CommonFns.getLabel("msg.ut.uploadcustomerpersonal.failnotify", 
				new Object[]{
				MessageHelper.getMessage(
								result.getCode(),
								new Object[] { "Upload Customer Personal", "" })})); 
				errCommonError.setVisible(true);
			}
		}catch(DraritorException e1){
			errCommonError.setValue(CommonFns.getLabel("msg.ut.uploadcustomerpersonal.failnotify", new Object[]{
					MessageHelper.getMessage(
								e1.getCode(),
								new Object[] { "Upload Customer Personal", "" })})); 
			errCommonError.setVisible(true);
		}
	}
	
	/**
	 * Reads the AVMData passed on from the rejected detail page and hands both it and its
	 * deserialized upload to the engine. If AVMData is absent, a NullPointerException escapes,
	 * because the caller catches only DraritorException.
	 */
	public ReturnCode doResubmit() throws DraritorException{
		UploadCustomerPersonalEngine engine = (UploadCustomerPersonalEngine) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalEngine");
		
		final AVMApplicationData avmData = (AVMApplicationData)arg.get("AVMData");
		final Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
		final UploadCustomerPersonal uploadCustomerPersonal = (UploadCustomerPersonal) serializedData;
		
		return engine.resubmitUploadCustomerPersonal(avmData, uploadCustomerPersonal);
	}
}
