/*
 * Builds a new branch from the values collected on the create screen and submits it when the user
 * confirms. When composed, the confirm window registers itself with its parent create window,
 * which is also where the back button returns. On confirm, getBranchObject assembles a Branch with
 * fresh UUIDs for the branch, its address and the primary contact, and looks up the primary bank
 * through the branchEngine bean. doInsert then passes that Branch to submitBranch. A successful
 * ReturnCode opens the notification page, while an error code or a DraritorException is shown in
 * the inline error label instead.
 */
package draritor.avantrade.foundation.web.branch.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BankType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.BranchContact;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.ArrayList;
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

public class FoundationBranchCreateConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 3945014390536173026L;

	private Window winBranchCreateConfirm;
	private AbstractMainWindowCreate parent;
	private Label errCommonError;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast throws ClassCastException unless this window's parent is an
		// AbstractMainWindowCreate; the window is then handed to that parent through
		// setWinConfirm.
		parent = (AbstractMainWindowCreate) winBranchCreateConfirm.getParent();
		parent.setWinConfirm(winBranchCreateConfirm);
	}

	/**
	 * Each key read with toString must hold a non-null value in arg, because a missing entry makes
	 * toString throw NullPointerException; the class and affiliate values must also be valid UUID
	 * text, or UUID.fromString throws IllegalArgumentException.
	 */
	private Branch getBranchObject() {
		Branch branch = new Branch();
		branch.setBranchId(UUID.randomUUID());
		branch.setBranchCode(arg.get("branchCode").toString());
		branch.setBranchName(arg.get("branchName").toString());
		Bank bank = null;
		// If the primary-bank lookup throws, a system-error notification is opened and bank stays
		// null, so the bank id below is set only when the lookup succeeds.
		try {
			BranchEngine branchEngine = (BranchEngine) ContextHelper
					.getApplicationContext().getBean("branchEngine");
			bank = branchEngine.selectBank(BankType.PRIMARY_BANK.getCode());
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winBranchCreateConfirm);
		}
		if (bank != null) {
			branch.setBankId(bank.getBankId());
		}
		branch.setBranchClass(UUID.fromString(arg.get("branchClassValue").toString()));
		Object aff = arg.get("branchAffiliateValue");
		// With no affiliate chosen, the affiliate id falls back to the bank id, so a branch whose
		// bank resolved to id B also gets B as its affiliate; a chosen affiliate is parsed from
		// its UUID text instead.
		if(aff == null) {
			branch.setAffiliateBranchId(branch.getBankId());
		}else{
			String affiliate = arg.get("branchAffiliateValue").toString();
			UUID uuidAffiliate = UUID.fromString(affiliate);

			branch.setAffiliateBranchId(uuidAffiliate);
		}
		branch.setRemarks(arg.get("remarks").toString());
		branch.setDeleteStatus(BooleanStatus.No.getCode());

		Address address = new Address();
		address.setAddressId(UUID.randomUUID());
		address.setLine1(arg.get("address1").toString());
		address.setLine2(arg.get("address2").toString());
		address.setLine3(arg.get("address3").toString());
		address.setLine4(arg.get("address4").toString());
		address.setCity(arg.get("cityValue").toString());
		address.setProvince(arg.get("stateValue").toString());
		address.setCountry(arg.get("countryValue").toString());
		address.setPostalCode(arg.get("postalCode").toString());
		address.setPhoneNo(arg.get("phoneNumber").toString());
		address.setFaxNo(arg.get("faxNumber").toString());
		address.setDeleteStatus(BooleanStatus.No.getCode());

		branch.setBranchAddress(address);

		// Contacts are placed by position, with the primary at index 0 and, when present, the
		// secondary at index 1, which matches the default the edit screen assumes before it checks
		// contact types.
		List<BranchContact> branchContactList = new ArrayList<BranchContact>();
		BranchContact primaryContact = new BranchContact();
		primaryContact.setContactId(UUID.randomUUID());
		primaryContact.setMobilePhoneNo(arg.get("phoneNumber")
				.toString());
		primaryContact.setFaxNo(arg.get("faxNumber").toString());
		primaryContact.setFirstName(arg.get("primaryPersonName").toString());
		primaryContact.setOfficePhoneNo(arg.get("primaryOfficePhone")
				.toString());
		primaryContact
				.setMobilePhoneNo(arg.get("primaryMobilePhone").toString());
		primaryContact
				.setEmailAddress(arg.get("primaryEmailAddress").toString());
		primaryContact.setDeleteStatus(BooleanStatus.No.getCode());
		primaryContact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
		branchContactList.add(0, primaryContact);

		BranchContact secondaryContact = new BranchContact();
		secondaryContact.setContactId(UUID.randomUUID());
		secondaryContact.setFirstName(arg.get("secondaryPersonName").toString());
		secondaryContact.setOfficePhoneNo(arg.get(
				"secondaryOfficePhone").toString());
		secondaryContact.setMobilePhoneNo(arg.get(
				"secondaryMobilePhone").toString());
		secondaryContact.setEmailAddress(arg.get(
				"secondaryEmailAddress").toString());
		secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
		secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
		// the secondary contact is only stored when at least one of its fields is filled in
		if(!(arg.get("secondaryPersonName").toString().isEmpty()) ||
				!(arg.get("secondaryOfficePhone").toString().isEmpty()) ||
				!(arg.get("secondaryMobilePhone").toString().isEmpty()) ||
				!(arg.get("secondaryEmailAddress").toString().isEmpty()))
			branchContactList.add(1, secondaryContact);

		branch.setBranchContacts(branchContactList);
		// branchAperd must be a Short or null, or the cast throws ClassCastException.
		branch.setIsAperd((Short) arg.get("branchAperd"));

		// The mapped branch is optional; only its id is copied, and an absent mapping leaves the
		// mapping id unset.
		if(arg.get("branchMapping") != null){
			Branch branchMapping = (Branch) arg.get("branchMapping");
			branch.setBranchMappingId(branchMapping.getBranchId());
		}

		return branch;
	}

	/**
	 * Submits a CREATE_BRANCH transaction with the same new object as both the second and third
	 * argument and null as the fourth; a DraritorException from the engine propagates to the
	 * caller.
	 */
	public ReturnCode doInsert() throws DraritorException {

		Branch branch = getBranchObject();
		BranchEngine branchEngine = (BranchEngine) ContextHelper
				.getApplicationContext().getBean("branchEngine");
		return branchEngine.submitBranch(
				TransactionType.CREATE_BRANCH, branch, branch, null);
	}

	public void onClick$btnConfirm(Event e) throws DraritorException {
		// Hiding the label first clears a message left by an earlier failed attempt, so a retry
		// that succeeds shows none.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.branch.createnotifytitle"));

		try {
			ReturnCode result = doInsert();
			// An error ReturnCode keeps the user on this window: the label is shown, scrolled into
			// view and filled with failure text built from the code's message.
			if(!result.isError()){
				args.put("Notification", CommonFns.getLabel("msg.branch.create.success", new Object[] {MessageHelper.getMessage(result)}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winBranchCreateConfirm);
			}else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.branch.create.failed", new Object[] {MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException je) {
			// An engine exception is reported the same way, but its message is built from the
			// exception code with the branch module and the entered branch name as extra
			// arguments.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"msg.branch.create.failed", new Object[] {
							MessageHelper.getMessage(je.getCode(), Module.BRANCH.toString(), arg.get("branchName")) }));
		}
	}

	public void onClick$btnBack(Event e) {
		// Goes back to the window the parent reports through getWinCreate.
		backTo(parent.getWinCreate(), winBranchCreateConfirm);
	}
}
