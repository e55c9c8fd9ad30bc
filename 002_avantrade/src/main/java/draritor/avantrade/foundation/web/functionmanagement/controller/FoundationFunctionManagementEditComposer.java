/*
 * Backs the edit form for a function's status. On compose it preselects the status radio from the
 * incoming args; on submit it sends the id, the name, the chosen status label and the incoming
 * Privilege object to the confirm page.
 */
package draritor.avantrade.foundation.web.functionmanagement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationFunctionManagementEditComposer extends CommonComposer {
	private static final long serialVersionUID = -5669553318689654178L;

	private Window winFoundationFunctionManagementEdit;

	private AbstractMainWindowSearch parent;

	private Textbox txtName;

	private Textbox id;

	private Radiogroup rgStatus;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winFoundationFunctionManagementEdit.getParent();
		parent.setWinEdit(winFoundationFunctionManagementEdit);

		// The incoming status is compared with the Status.Active constant itself, so index 0 is
		// taken as the Active option, and any other value selects index 1. The args must contain a
		// status, since equals is called on it.
		if (arg.get("status").equals(Status.Active))
			rgStatus.setSelectedIndex(0);
		else
			rgStatus.setSelectedIndex(1);
	}

	private Map<String, Object> getArg() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("id", id.getValue());
		args.put("txtName", txtName.getValue());

		String tempStatus = "";

		// With no option selected, rgStatus is left out of the args entirely rather than sent
		// empty, and the confirm page's label then decides the status.
		if (rgStatus.getSelectedIndex() != -1) {
			tempStatus = rgStatus.getItemAtIndex(rgStatus.getSelectedIndex()).getLabel();
			args.put("rgStatus", tempStatus);
		}

		args.put("title", CommonFns.getLabel("lbl.foundation.functionmanagement.confirmtitle"));
		args.put("composer", parent.getConfirmEditComposer());

		args.put("privilege", arg.get("privilege"));

		return args;
	}

	public void onClick$btnSubmit(Event e) {
		navigateTo(ResourceHelper.getFoundationResource("zul.foundationFunctionManagementConfirm"), getArg(), winFoundationFunctionManagementEdit);
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winFoundationFunctionManagementEdit);
	}
}
