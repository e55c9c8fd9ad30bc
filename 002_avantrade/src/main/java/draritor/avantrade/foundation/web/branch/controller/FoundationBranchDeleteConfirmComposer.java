/*
 * Marks an existing branch and its dependent records as deleted, then submits that as a delete
 * transaction when the user confirms. The branch object arrives ready-made in arg. getBranchObject
 * flags the branch, its address when present and each contact, and doDelete sends the result to
 * submitBranch through the branchEngine bean. Success opens the notification page, while an error
 * code or a DraritorException is written to the inline error label.
 */
package draritor.avantrade.foundation.web.branch.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.BranchContact;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationBranchDeleteConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = -9131304609554171343L;
	
	private Window winBranchCreateConfirm;
	private AbstractMainWindowSearch parent;
	private Label errCommonError;
	private Branch branch = null;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The parent must be an AbstractMainWindowSearch or the cast throws; unlike the create
		// screen, nothing is registered on it.
		parent = (AbstractMainWindowSearch) winBranchCreateConfirm.getParent();
	}

	/**
	 * Updates the Branch held in arg in place and also keeps it in the branch field; the class
	 * value must parse as a UUID, and the contact list must be non-null or the loop throws
	 * NullPointerException.
	 */
	private Branch getBranchObject() throws DraritorException {
		branch = (Branch) arg.get("branch");
		branch.setBranchClass(UUID.fromString(arg.get("branchClassValue").toString()));
		branch.setDeleteStatus(BooleanStatus.Yes.getCode());

		// A branch without an address is accepted, so only an existing address is flagged.
		Address address = branch.getBranchAddress();
		if (address != null) {
			address.setDeleteStatus(BooleanStatus.Yes.getCode());
		}

		List<BranchContact> branchContacts = branch.getBranchContacts();
		for (BranchContact br : branchContacts) {
			br.setDeleteStatus(BooleanStatus.Yes.getCode());
		}
		return branch;
	}

	public ReturnCode doDelete() throws DraritorException {
		Branch branch = getBranchObject();
		BranchEngine branchEngine = (BranchEngine) ContextHelper
				.getApplicationContext().getBean("branchEngine");
		// Here the third argument is null and the flagged branch is passed as the fourth, the
		// reverse of the create screen's order.
		return branchEngine.submitBranch(
				TransactionType.DELETE_BRANCH, branch, null, branch);
	}

	public void onClick$btnConfirm(Event e) {
		// Clears any message from an earlier failed attempt before trying again.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("title", CommonFns.getLabel("lbl.branch.deletenotifytitle"));
		args.put("zul", parent.getCreateZul());
		try {
			ReturnCode result = doDelete();
			if(!result.isError()){
				args.put("Notification", CommonFns.getLabel("msg.branch.delete.success", new Object[] {MessageHelper.getMessage(result)}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winBranchCreateConfirm);
			}else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.branch.delete.failed", new Object[] {MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException je) {
			// Exception messages carry the branch module and the branch name from arg as extra
			// arguments, unlike the ReturnCode path.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"msg.branch.delete.failed", new Object[] {
							MessageHelper.getMessage(je.getCode(), Module.BRANCH.toString(), arg.get("branchName")) }));
		}
	}

	public void onClick$btnBack(Event e) {
		// Returns to the search window the parent reports.
		backTo(parent.getWinSearch(), winBranchCreateConfirm);
	}
}
