/*
 * Backs the detail window for one rejected subscription file upload. From here the user either
 * opens the resubmit confirm page or goes back to the rejected list. The AVMData handed to this
 * window carries the serialized file, and getArg unpacks it to pass on its details.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.ut.model.domain.UploadSubscriptionFile;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class UTUploadSubscriptionFileRejectedDetailComposer extends CommonComposer{

	private Window winUTUploadSubscriptionFileRejectedDetail;
	private AbstractMainWindowRejected parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast needs the parent to be a MainWinUTUploadSubscriptionFileRejected, so placing
		// this window under any other parent fails with a ClassCastException.
		parent = (MainWinUTUploadSubscriptionFileRejected) this.winUTUploadSubscriptionFileRejectedDetail.getParent();
        this.parent.setWinResubmit(this.winUTUploadSubscriptionFileRejectedDetail);
	}
	
	public void onClick$btnResubmit(Event e) throws DraritorException{
		this.navigateTo(ResourceHelper.getUtResource("zul.utUploadSubscriptionFileResubmitConfirm"), getArg(), this.winUTUploadSubscriptionFileRejectedDetail);
	}

	/**
	 * The AVMData is passed on unchanged, so the confirm page can deserialize the file again. Only
	 * the count and the name are read out here, for display.
	 */
	public Map<String, Object> getArg() {
		Map<String, Object> args = new HashMap<String, Object>();
        AVMApplicationData AVMData = (AVMApplicationData)this.arg.get("AVMData");
        UploadSubscriptionFile uploadSubscriptionFile = (UploadSubscriptionFile) Serialization.deserializedObject(AVMData.getSerializedData());
        args.put("AVMData", this.arg.get("AVMData"));
        args.put("count", uploadSubscriptionFile.getSubscriptionCount());
        args.put("txtFileName", uploadSubscriptionFile.getFileName());
        return args;
	}
	
	public void onClick$btnBack(Event e){
		// Returns to the list window that the parent keeps, and leaves this detail window.
		this.backTo(this.parent.getWinRejectedList(), this.winUTUploadSubscriptionFileRejectedDetail);
	}
	
}
