package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.UploadSubscriptionFile;
import draritor.avantrade.ut.model.engine.UploadSubscriptionFileEngine;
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

public class UTUploadSubscriptionFileResubmitConfirmComposer extends CommonComposer{
	
	private Window winUTUploadSubscriptionFileResubmitConfirm;
	private AbstractMainWindowRejected parent;
	private Label errCommonError;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit inside a MainWinUTUploadSubscriptionFileRejected, or this cast
		// throws. Registering it as the confirm window lets the main window find it.
		parent = (MainWinUTUploadSubscriptionFileRejected) this.winUTUploadSubscriptionFileResubmitConfirm.getParent();
        this.parent.setWinConfirm(this.winUTUploadSubscriptionFileResubmitConfirm);
	}

	/**
	 * A successful resubmit moves to the notify page, which is given the main window's create zul.
	 * An error return code and a thrown DraritorException are handled the same way: the message is
	 * shown in errCommonError and the user stays on this window.
	 */
	public void onClick$btnConfirm(Event e){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", this.parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.uploadsubscriptionfile.title.resubmitnotify"));
		try {
			ReturnCode result = this.doResubmit();
			if(!result.isError()) {
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess",new Object[]{"Upload Subscription File",""}));
	            this.navigateTo(ResourceBundle.getBundle("ut").getString("zul.utResubmitNavNotify"), args, this.winUTUploadSubscriptionFileResubmitConfirm);
			}else{
				this.errCommonError.setValue(CommonFns.getLabel("msg.ut.uploadsubscriptionfile.failnotify", new Object[]{MessageHelper.getMessage(result.getCode(),new Object[]{"Upload Subscription File",""})}));
				this.errCommonError.setVisible(true);
			}
		} catch (DraritorException e1) {
			this.errCommonError.setValue(CommonFns.getLabel("msg.ut.uploadsubscriptionfile.failnotify", new Object[]{MessageHelper.getMessage(e1.getCode(),new Object[]{"Upload Subscription File",""})}));
			this.errCommonError.setVisible(true);
		}
	}
	
	/**
	 * Deserializes the file from the AVMData handed over by the detail page and passes both to the
	 * engine. A DraritorException goes up to the click handler, which shows it.
	 */
	public ReturnCode doResubmit() throws DraritorException{
		UploadSubscriptionFileEngine engine = (UploadSubscriptionFileEngine) ContextHelper.getApplicationContext().getBean("UploadSubscriptionFileEngine");
		AVMApplicationData avmData = (AVMApplicationData)this.arg.get("AVMData");
		Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
		UploadSubscriptionFile uploadSubscriptionFile = (UploadSubscriptionFile) serializedData;
		return engine.resubmitUploadSubscriptionFile(avmData, uploadSubscriptionFile);
	}
	
}
