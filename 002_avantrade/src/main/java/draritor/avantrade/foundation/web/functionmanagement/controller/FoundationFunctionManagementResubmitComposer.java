/*
 * Shows a rejected permission update for editing, preselecting its status radio from the value the
 * rejected-list page passed in. Save forwards the chosen status together with the original
 * arguments to the confirm page. Back returns to the list window that the rejected-list composer
 * registered with the shared parent.
 */
package draritor.avantrade.foundation.web.functionmanagement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Window;

public class FoundationFunctionManagementResubmitComposer extends CommonComposer {

	private static final long serialVersionUID = -469227856452108733L;

	private Window winFoundationFunctionManagementResubmit;
	private AbstractMainWindowRejected parent;
	private Label lblFunctionManagementName;
	private Radiogroup rgStatus;

	private static final String AVM_DATA = "AVMData";

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winFoundationFunctionManagementResubmit
				.getParent();
		// Registering this window lets the confirm page's back button return here.
		parent.setWinResubmit(winFoundationFunctionManagementResubmit);
		// rgStatus must parse as a short. The Active status code selects the first radio; any other value
		// selects the second.
		if ((Short.parseShort((arg.get("rgStatus").toString())) == Status.Active.getCode())) {
			rgStatus.setSelectedIndex(0);
		} else {
			rgStatus.setSelectedIndex(1);
		}
	}

	/**
	 * rgStatus carries the selected radio's label and rgStatusVal its value, which the confirm
	 * page parses as a short; with no selection both stay empty strings.
	 */
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("functionName", lblFunctionManagementName.getValue());
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		// The transaction is passed through unchanged so the confirm page can resubmit it.
		args.put(AVM_DATA, arg.get(AVM_DATA));

		String tempStatus = "";
		String tempValue = "";
		if (rgStatus.getSelectedIndex() != -1) {
			tempStatus = rgStatus.getItemAtIndexApi(rgStatus.getSelectedIndex())
					.getLabel();
			tempValue = rgStatus.getItemAtIndexApi(
					rgStatus.getSelectedIndex()).getValue();
		}
		args.put("rgStatus", tempStatus);
		args.put("rgStatusVal", tempValue);
		return args;
	}

	public void onClick$btnSave(Event e) {
		navigateTo(ResourceHelper
				.getFoundationResource("zul.foundationFunctionManagementResubmitConfirm"),
				getArgs(), winFoundationFunctionManagementResubmit);
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinRejectedList(),
				winFoundationFunctionManagementResubmit);
	}

}
