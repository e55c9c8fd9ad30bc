/*
 * Shows the detail of one rejected upload and offers resubmit or back. Resubmit navigates to the
 * resubmit confirm page with arguments from getArg, and back returns to the rejected list window
 * that the parent holds. doAfterCompose casts the parent to
 * MainWinUTUploadCustomerPersonalFileRejected and registers this window as its resubmit window, so
 * it must run first.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonal;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

/**
 * Composer for Upload Customer Personal File Rejected Detail
 */

public class UTUploadCustomerPersonalFileRejectedDetailComposer extends CommonComposer {
	private Window winUTUploadCustomerPersonalFileRejectedDetail;
	private AbstractMainWindowRejected parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinUTUploadCustomerPersonalFileRejected) winUTUploadCustomerPersonalFileRejectedDetail.getParent();
		parent.setWinResubmit(winUTUploadCustomerPersonalFileRejectedDetail);
	}

	public void onClick$btnResubmit(Event e) throws DraritorException {		
		navigateTo(ResourceHelper.getUtResource("zul.utUploadCustomerPersonalFileResubmitConfirm"), getArg(),
				winUTUploadCustomerPersonalFileRejectedDetail);
	}
	
	/**
	 * Reads AVMData from the inherited arg map and deserializes it to get the customer count and
	 * file name; the confirm page reads the same AVMData entry back. A missing entry causes a
	 * NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getArg(){
		Map<String, Object> args = new HashMap<String, Object>();
		
		final AVMApplicationData AVMData = (AVMApplicationData)arg.get("AVMData");
		final UploadCustomerPersonal uploadCustomerPersonal = ( UploadCustomerPersonal) Serialization.deserializedObject(AVMData.getSerializedData());
		
		args.put("AVMData", arg.get("AVMData"));
		args.put("count", uploadCustomerPersonal.getCustomerCount());
		args.put("txtFileName", uploadCustomerPersonal.getFileName());
		
		return args;
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinRejectedList(), winUTUploadCustomerPersonalFileRejectedDetail);
	}
}
