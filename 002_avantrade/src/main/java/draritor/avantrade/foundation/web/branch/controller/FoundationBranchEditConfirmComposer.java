/*
 * Applies the edited values to an existing branch and submits them as an update when the user
 * confirms. getBranchObject copies the form values from arg onto the Branch, its address and its
 * contacts, finding the primary and secondary contacts by their type. It may also flag the
 * secondary contact deleted or append a new one. doEdit then loads the stored branch by the same
 * id and passes both to submitBranch. The result is reported through the notification page or the
 * inline error label, and the back button returns to the parent's edit window.
 */
package draritor.avantrade.foundation.web.branch.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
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

public class FoundationBranchEditConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -2635155074873681243L;

	private Window winBranchCreateConfirm;
	private AbstractMainWindowSearch parent;
	private Label errCommonError;
	private Branch branch = null;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The parent must be an AbstractMainWindowSearch; this window is registered on it through
		// setWinConfirm.
		parent = (AbstractMainWindowSearch) winBranchCreateConfirm.getParent();
		parent.setWinConfirm(winBranchCreateConfirm);
	}

	/**
	 * Mutates the Branch held in arg and stores it in the branch field; it needs an existing
	 * address and at least one contact, since the address and get(0) are used without checks.
	 */
	private Branch getBranchObject() throws DraritorException {
		branch = (Branch) arg.get("branch");
		branch.setBranchCode( arg.get("branchCode").toString());
		branch.setBranchName( arg.get("branchName").toString());

		branch.setBranchClass(UUID.fromString(arg.get("branchClassValue").toString()));
		// Without a chosen affiliate, the affiliate id takes the branch's current bank id;
		// otherwise the given text must parse as a UUID.
		Object aff = arg.get("branchAffiliateValue");
		if(aff == null) {
			branch.setAffiliateBranchId(branch.getBankId());
		}else{
			String affiliate = arg.get("branchAffiliateValue").toString();
			
			UUID uuidAffiliate = UUID.fromString(affiliate);

			branch.setAffiliateBranchId(uuidAffiliate);
		}
		branch.setRemarks( arg.get("remarks").toString());
		branch.setDeleteStatus(BooleanStatus.No.getCode());

		Address address = branch.getBranchAddress();
		address.setLine1( arg.get("address1").toString());
		address.setLine2( arg.get("address2").toString());
		address.setLine3( arg.get("address3").toString());
		address.setLine4( arg.get("address4").toString());
		address.setCity( arg.get("cityValue").toString());
		address.setProvince( arg.get("stateValue").toString());
		address.setCountry( arg.get("countryValue").toString());
		address.setPostalCode( arg.get("postalCode").toString());
		address.setPhoneNo( arg.get("phoneNumber").toString());
		address.setFaxNo( arg.get("faxNumber").toString());
		address.setDeleteStatus(BooleanStatus.No.getCode());
		branch.setBranchAddress(address);

		// the stored contacts may come in either order; pick the primary one by its type
		List<BranchContact> branchContactList = branch.getBranchContacts();
		// Defaults to index 0 and switches to index 1 only when that entry carries the primary
		// code, so for a stored list [secondary, primary] the index-1 entry is edited; each type
		// read here must be non-null, since shortValue is called on it.
		BranchContact primaryContact = branchContactList.get(0);
		if(branchContactList.size() > 1 && branchContactList.get(1).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()) {
			primaryContact = branchContactList.get(1);
		}
		primaryContact.setMobilePhoneNo( arg.get("phoneNumber")
				.toString());
		primaryContact.setFaxNo( arg.get("faxNumber").toString());
		primaryContact.setFirstName( arg.get("primaryPersonName").toString());
		primaryContact.setOfficePhoneNo( arg.get("primaryOfficePhone")
				.toString());
		primaryContact
				.setMobilePhoneNo( arg.get("primaryMobilePhone").toString());
		primaryContact
				.setEmailAddress( arg.get("primaryEmailAddress").toString());
		primaryContact.setDeleteStatus(BooleanStatus.No.getCode());
		primaryContact.setContactType(ContactType.PRIMARY_CONTACT.getCode());

		// With two stored contacts, the secondary is found the mirror way: index 1, unless index 0
		// has the secondary type. When all four secondary fields are blank after trimming, for
		// example holding only spaces, that contact stays in the list but is flagged deleted, so
		// the flag travels with the branch to submitBranch; otherwise its fields are overwritten.
		if(branchContactList.size() > 1) {
			if( arg.get("secondaryPersonName").toString().trim().isEmpty() &&
				arg.get("secondaryMobilePhone").toString().trim().isEmpty() &&
				arg.get("secondaryOfficePhone").toString().trim().isEmpty() &&
				arg.get("secondaryEmailAddress").toString().trim().isEmpty()) {
				BranchContact secondaryContact = branchContactList.get(1);
				if(branchContactList.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT.getCode()) {
					secondaryContact = branchContactList.get(0);
				}
				secondaryContact.setDeleteStatus(BooleanStatus.Yes.getCode());
			}else {
				BranchContact secondaryContact = branchContactList.get(1);
				if(branchContactList.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT.getCode()) {
					secondaryContact = branchContactList.get(0);
				}
				secondaryContact.setFirstName( arg.get("secondaryPersonName").toString());
				secondaryContact.setOfficePhoneNo( arg.get(
						"secondaryOfficePhone").toString());
				secondaryContact.setMobilePhoneNo( arg.get(
						"secondaryMobilePhone").toString());
				secondaryContact.setEmailAddress( arg.get(
						"secondaryEmailAddress").toString());
				secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
				secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
			}
		}

		// With a single stored contact, a new secondary contact is appended at the end when a
		// secondary field holds text; otherwise the list keeps its one entry.
		if(branchContactList.size() == 1) {
			if(!( arg.get("secondaryPersonName").toString().isEmpty()) ||
					!( arg.get("secondaryOfficePhone").toString().trim().isEmpty()) ||
					!( arg.get("secondaryMobilePhone").toString().trim().isEmpty()) ||
					!( arg.get("secondaryEmailAddress").toString().trim().isEmpty())) {
				BranchContact secondaryContact = new BranchContact();
				secondaryContact.setFirstName( arg.get("secondaryPersonName").toString());
				secondaryContact.setOfficePhoneNo( arg.get(
						"secondaryOfficePhone").toString());
				secondaryContact.setMobilePhoneNo( arg.get(
						"secondaryMobilePhone").toString());
				secondaryContact.setEmailAddress( arg.get(
						"secondaryEmailAddress").toString());
				secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
				secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());

				branchContactList.add(secondaryContact);
			}
		}


		branch.setBranchContacts(branchContactList);
		// branchAperd must be a Short or null, or the cast throws ClassCastException.
		branch.setIsAperd((Short) arg.get("branchAperd"));

		// The mapping id is overwritten only when a mapping is given; otherwise the branch keeps
		// the mapping id it arrived with.
		if(arg.get("branchMapping") != null){
			Branch branchMapping = (Branch) arg.get("branchMapping");
			branch.setBranchMappingId(branchMapping.getBranchId());
		}

		branch.setDeleteStatus(BooleanStatus.No.getCode());
		return branch;
	}

	/**
	 * Loads the stored branch by id and passes it as the fourth argument, with the edited branch
	 * as both second and third; exceptions from either engine call reach onClick$btnConfirm.
	 */
	public ReturnCode doEdit() throws DraritorException {
		Branch branch = getBranchObject();
		BranchEngine branchEngine = (BranchEngine) ContextHelper
				.getApplicationContext().getBean("branchEngine");
		Branch prevBranch = branchEngine.loadBranchDetail(branch.getBranchId());

		return branchEngine.submitBranch(
				TransactionType.UPDATE_BRANCH, branch, branch, prevBranch);
	}

	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notification page receives the parent's create page as its zul, alongside the edit
		// title.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.branch.editnotifytitle"));

		try {
			ReturnCode result = doEdit();
			if(!result.isError()){
				args.put("Notification", CommonFns.getLabel("msg.branch.edit.success", new Object[] { MessageHelper.getMessage(result) }));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winBranchCreateConfirm);
			}else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.branch.edit.failed", new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException je) {
			// For an engine exception, the message is built from its code with the branch module
			// and the entered branch name.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"msg.branch.edit.failed", new Object[] {
							MessageHelper.getMessage(je.getCode(), Module.BRANCH.toString(), arg.get("branchName")) }));
		}
	}

	public void onClick$btnBack(Event e) {
		// Returns to the edit window the parent reports, without submitting anything.
		backTo(parent.getWinEdit(), winBranchCreateConfirm);
	}
}
