/*
 * Shows the edit confirmation and saves it. The changes the edit page passed in arg are applied to
 * the LookupDetail it carried, and the update is submitted through the lookup engine. Success
 * moves to the notify page, while failure keeps the user here with an error label. The window is
 * registered on the shared MainWinBusinessParameter parent, and the back button returns to the
 * edit window the edit page stored there.
 */
package draritor.avantrade.foundation.web.businessparameter.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationBusinessParameterEditConfirmComposer extends
		CommonComposer {

	private static final long serialVersionUID = -6785893310845197380L;

	private MainWinBusinessParameter parent;

	private Window winBusinessParameterConfirm;

	private Label errCommonError;

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (MainWinBusinessParameter) winBusinessParameterConfirm
				.getParent();
		parent.setWinConfirm(winBusinessParameterConfirm);

	}

	/**
	 * Writes the edited key, value, description and Short status into the LookupDetail object held
	 * in arg rather than a new one, so its id and the fields not edited carry through to the
	 * update.
	 */
	public LookupDetail getLookupDetailObject() {
		LookupDetail lookupDetail = (LookupDetail) arg.get("lookupdDetailDb");
		lookupDetail.setLookupCode((String) arg.get("key"));
		lookupDetail.setLookupValue((String) arg.get("value"));
		lookupDetail.setDescription((String) arg.get("description"));
		lookupDetail.setActiveStatus((Short) arg.get("activeStatus"));
		return lookupDetail;
	}

	public ReturnCode doEdit() throws DraritorException {
		LookupDetail lookupDetail = getLookupDetailObject();
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext()
				.getBean("lookupEngine");
		// The stored record is loaded by id before submitting, so the engine receives both the
		// edited detail and the state it replaces.
		LookupDetail prevLookupDetail = lookupEngine
				.loadLookupdetail(lookupDetail.getLookupDtlId());
		return lookupEngine.submitLookup(
				TransactionType.UPDATE_BUSINESS_PARAMETER, lookupDetail,
				lookupDetail, prevLookupDetail);
	}

	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page gets the create page zul and this title, plus the notification text
		// added only on success.
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns.getLabel("lbl.businessparameter.editnotify"));
		// An error return code and a DraritorException are handled the same way: the user stays on
		// this page and the error label is shown and scrolled into view.
		try {
			ReturnCode result = doEdit();
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
						winBusinessParameterConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel(
						"msg.businessparameter.edit.failed", new Object[] { MessageHelper.getMessage(result) }));
			}

		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"msg.businessparameter.edit.failed", new Object[] { MessageHelper.getMessage(e1.getCode(),new Object[] { "Business Parameter",arg.get("key")}) }));
		}

	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinEdit(), winBusinessParameterConfirm);
	}

}
