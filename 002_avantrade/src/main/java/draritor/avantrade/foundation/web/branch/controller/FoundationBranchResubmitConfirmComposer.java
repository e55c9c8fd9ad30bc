/*
 * Drives the confirmation step for resubmitting a rejected branch in a ZK window. On compose it
 * registers its window with the parent rejected-main window, which later supplies the create page
 * and the resubmit window to return to. On confirm, getBranchObject rebuilds a Branch from the
 * serialized AVM application data, clones it and overwrites its fields, address and contacts with
 * the form values carried in arg. doResubmit then hands that branch with the AVM data to
 * BranchEngine.resubmitBranch. Success navigates to the notify page; a failing return code or a
 * DraritorException is shown in the common error label instead.
 */
package draritor.avantrade.foundation.web.branch.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BankType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.BranchContact;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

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

/**
 * Composer for Resubmit Confirm Window.
 * 
 *
 */
public class FoundationBranchResubmitConfirmComposer extends CommonComposer {


	/**
	 * Auto-generated Serial Version UID.
	 */
	private static final long serialVersionUID = -2040071108935941891L;

	/**
	 * Confirmation window component.
	 */
	private Window winFoundationBranchResubmitConfirm;
	
	/**
	 * Parent window.
	 */
	private AbstractMainWindowRejected parent;
	
	/**
	 * Component, common error label.
	 */
	private Label errCommonError;
	
	/**
	 * Constant, AVM Data.
	 */
	private static final String AVM_DATA = "AVMData";
	
	/**
	 * Constant, module name for message.
	 */
	private static final String MODULE_NAME = "Branch";

    /**
     * {@inheritDoc}
     */
    @Override
    public void doAfterCompose(final Component comp) throws Exception {
        // Runs first because the next lines read winFoundationBranchResubmitConfirm, which must
        // already be set during composition.
        super.doAfterCompose(comp);
        
        // The parent must be an AbstractMainWindowRejected or this cast throws ClassCastException;
        // it is kept for the confirm and back handlers.
        parent = (AbstractMainWindowRejected) winFoundationBranchResubmitConfirm.getParent();
		parent.setWinConfirm(winFoundationBranchResubmitConfirm);
    }
	
	/**
	 * To construct new object for resubmit.
	 * 
	 * @throws DraritorException .
	 * @return branch objects
	 */
	private Map<String, Object> getBranchObject() throws DraritorException {
		// deserialized object
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		// Without AVM data nothing can be rebuilt, so the method returns null.
		if (AVMData != null) {
			Object serializedObject  = Serialization.deserializedObject(AVMData.getSerializedData());
			Branch currentBranch = (Branch) serializedObject;	
			// Edits go to a clone, so the deserialized currentBranch stays as it was; the address
			// below is taken from the clone too.
			Branch newBranch = (Branch) Cloner.clone(currentBranch);
			Address address = newBranch.getBranchAddress();
			
			// set new entry data
			newBranch.setBranchCode(arg.get("branchCode").toString());
			newBranch.setBranchName(arg.get("branchName").toString());
			// branchClassValue is expected to be a UUID; the class label is only read separately
			// for the affiliate rule below.
			newBranch.setBranchClass((UUID) arg.get("branchClassValue"));
			newBranch.setRemarks(arg.get("remarks").toString());
			
			// set branch primary bank primary key
			BranchEngine engine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
			// The primary bank is looked up by its type code, and bankId is only changed when a
			// bank is found.
			Bank bank = engine.selectBank(BankType.PRIMARY_BANK.getCode());
			if (bank != null) {
				newBranch.setBankId(bank.getBankId());
			}
			// if Affiliate branch is exist
			if (arg.get("branchAffiliateValue") != null) {
				// if Head Branch, set branch affiliate same with bank branch
				if (arg.get("branchClassLabel").toString().equals("Kantor Pusat")) {
					// When the class label equals that literal, the affiliate id is the primary
					// bank's id and the form's affiliate value is ignored.
					newBranch.setAffiliateBranchId(bank.getBankId());
				} else {
					newBranch.setAffiliateBranchId((UUID) (arg.get("branchAffiliateValue")));
				}
			}
			// branchAperd must hold a Short, or null, for this cast to succeed.
			newBranch.setIsAperd(((Short) arg.get("branchAperd")));
			// if Mapping branch is exist
			if (arg.get("branchMapping") != null) {
				// Only the id of the mapped branch is stored on the new branch.
				Branch branchMapping = (Branch) arg.get("branchMapping");
				newBranch.setBranchMappingId((branchMapping.getBranchId()));
			}
			
			// set address
			address.setLine1(arg.get("address1").toString());
			address.setLine2(arg.get("address2").toString());
			address.setLine3(arg.get("address3").toString());
			address.setLine4(arg.get("address4").toString());
			address.setPhoneNo(arg.get("phoneNumber").toString());
			address.setFaxNo(arg.get("faxNumber").toString());
			address.setCity(arg.get("cityValue").toString());
			address.setPostalCode(arg.get("postalCode").toString());
			address.setProvince(arg.get("stateValue").toString());
			address.setCountry(arg.get("countryValue").toString());
			// The address is marked as not deleted whatever its previous status.
			address.setDeleteStatus(BooleanStatus.No.getCode());
			
			// set to new branch
			newBranch.setBranchAddress(address);
			
			// set list of contact	
			List<BranchContact> branchContacts = newBranch.getBranchContacts();
			// Index 0 is the default primary contact, so the list needs at least one entry; if
			// index 1 is typed primary it wins, e.g. [secondary, primary] selects index 1.
			BranchContact firstContact = branchContacts.get(0); 
			if (branchContacts.size() > 1) {
				if (branchContacts.get(1).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()) {
					firstContact = branchContacts.get(1);
				}
			}
			firstContact.setFirstName(arg.get("primaryPersonName").toString());
			firstContact.setMobilePhoneNo(arg.get("primaryMobilePhone").toString());
			firstContact.setOfficePhoneNo(arg.get("primaryOfficePhone").toString());
			firstContact.setEmailAddress(arg.get("primaryEmailAddress").toString());
			firstContact.setDeleteStatus(BooleanStatus.No.getCode());
			// The type is forced to primary even if the chosen contact had another type.
			firstContact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
			
			// create branch contact if not exist
			if (branchContacts.size() > 1) {
				// The secondary is the other entry, e.g. [secondary, primary] gives index 0 here,
				// mirroring the primary choice.
				BranchContact secondaryContact = branchContacts.get(1);
				if (branchContacts.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT.getCode()) {
					secondaryContact = branchContacts.get(0);
				}
				
				// If all four secondary fields are empty, the existing secondary is kept in the
				// list but flagged deleted rather than removed.
				if (arg.get("secondaryPersonName").toString().isEmpty() 
						&& arg.get("secondaryMobilePhone").toString().isEmpty() 
						&& arg.get("secondaryOfficePhone").toString().isEmpty()
						&& arg.get("secondaryEmailAddress").toString().isEmpty()) {
					secondaryContact.setDeleteStatus(BooleanStatus.Yes.getCode());
				} else {
					secondaryContact.setFirstName(arg.get("secondaryPersonName").toString());
					secondaryContact.setMobilePhoneNo(arg.get("secondaryMobilePhone").toString());
					secondaryContact.setOfficePhoneNo(arg.get("secondaryOfficePhone").toString());
					secondaryContact.setEmailAddress(arg.get("secondaryEmailAddress").toString());
					secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
					secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
				}
			} else {
				// If Branch Contact from Form is not empty
				if (!arg.get("secondaryPersonName").toString().isEmpty() 
						|| !arg.get("secondaryMobilePhone").toString().isEmpty() 
						|| !arg.get("secondaryOfficePhone").toString().isEmpty()
						|| !arg.get("secondaryEmailAddress").toString().isEmpty()) {
					
					BranchContact secondaryContact = new BranchContact();
					// The new contact gets a random UUID as its id.
					secondaryContact.setContactId(UUID.randomUUID());
					secondaryContact.setFirstName(arg.get("secondaryPersonName").toString());
					secondaryContact.setMobilePhoneNo(arg.get("secondaryMobilePhone").toString());
					secondaryContact.setOfficePhoneNo(arg.get("secondaryOfficePhone").toString());
					secondaryContact.setEmailAddress(arg.get("secondaryEmailAddress").toString());
					secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
					secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
					
					// The contact is appended to the clone's own contact list, which is then set
					// back on the branch.
					branchContacts.add(secondaryContact);
				}
			}
			newBranch.setBranchContacts(branchContacts);
			newBranch.setDeleteStatus(BooleanStatus.No.getCode());
			
			// Create Hashmap Object
			Map<String, Object> branchObjects = new HashMap<String, Object>();
			// A single entry under "newObject" is stored, which doResubmit reads back.
			branchObjects.put("newObject", newBranch);
			
			// return back
			return branchObjects;
		} else {
			return null;
		}
	}
	
	/**
	 * To do resubmit the object.
	 * 
	 * @throws DraritorException .
	 * @return return code
	 */
	public ReturnCode doResubmit() throws DraritorException {
		// retrieved object
		Map<String, Object> branchObjects = getBranchObject();
		Branch newBranch = (Branch) branchObjects.get("newObject");
		
		// avm data
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		
		// resubmit
		BranchEngine engine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		// The engine receives both the original AVM data and the rebuilt branch, and its
		// ReturnCode decides the outcome in onClick$btnConfirm.
		return engine.resubmitBranch(avmData, newBranch);
	}
	
	/**
	 * To confirm data and resubmit data.
	 * 
	 * @param event a forward event.
	 */
	public void onClick$btnConfirm(final Event event) {
		// Any error from an earlier attempt is hidden before retrying.
		errCommonError.setVisible(false);
		
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page gets the parent's create page and a title alongside the notification
		// text.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.branch.resubmitnotify"));
		try {
			// do resubmit
			ReturnCode result = doResubmit();
			if (!result.isError()) {
				// The success text is filled with the module name and the submitted branch code.
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[] {MODULE_NAME, arg.get("branchCode")}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationBranchResubmitConfirm);
			} else {
				// A failing return code is reported in the label, scrolled into view, and the
				// window stays open.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed",new Object[] {MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException e) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// A thrown DraritorException is shown through the message for its code instead of the
			// resubmit-failed text.
			errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
		}
	}
	
	/**
	 * To back to resubmit window.
	 * 
	 * @param event a forward event.
	 */
	public void onClick$btnBack(final Event event) {
		// Returns to the resubmit window held by the parent, leaving this confirmation window.
		backTo(parent.getWinResubmit(), winFoundationBranchResubmitConfirm);
	}

}
