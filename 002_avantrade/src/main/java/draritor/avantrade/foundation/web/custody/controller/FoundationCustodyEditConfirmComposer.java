/*
 * Backs the confirmation step of a custodian edit. After composing, it registers its window with
 * the parent search window. On confirm it reloads the stored custodian by the id in a textbox,
 * overwrites its fields, address and contacts from the arg map, and submits the update together
 * with the previous custodian from the same map. A result without error navigates to a
 * notification page; an error result or a DraritorException shows a message in the error label
 * instead, and the back button returns to the parent's edit window.
 */
package draritor.avantrade.foundation.web.custody.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.CustodianContact;
import draritor.avantrade.foundation.model.engine.CustodianEngine;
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
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationCustodyEditConfirmComposer extends CommonComposer{

	private static final long serialVersionUID = -2040071108935941891L;
	
	private Textbox txtCustodianId;
	
	private Window winFoundationCustodyConfirm;
	private AbstractMainWindowSearch parent;
	private Label errCommonError;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must be a child of an AbstractMainWindowSearch, otherwise this cast throws
		// ClassCastException; the parent keeps this window as its confirm window.
		parent = (AbstractMainWindowSearch) winFoundationCustodyConfirm.getParent();
		parent.setWinConfirm(winFoundationCustodyConfirm);
	}
	
	private Custodian getPrevCustodianObject(){
		// Returns whatever the caller put under "prevCustodian"; a missing key yields null, which
		// is passed on to the engine unchanged.
		return (Custodian) arg.get("prevCustodian");
	}
	
	private Custodian getCustodianObject() throws DraritorException {
	    // UUID.fromString throws IllegalArgumentException for text that is not a UUID, which is
	    // not a DraritorException and so is not handled by the confirm handler's catch.
	    UUID custId = UUID.fromString(txtCustodianId.getValue());
		Custodian custodian = null;
		Address address = null;
		CustodianEngine engine = (CustodianEngine) ContextHelper.getApplicationContext().getBean("custodianEngine");
		// The edit starts from the stored record, so any custodian field not set below keeps its
		// stored value.
		custodian = engine.getCustodianById(custId);
		address = custodian.getCustodianAddress();
		
		// Each value read from arg here and below goes through toString, so every listed key must
		// be present with a non-null value or a NullPointerException is thrown.
		custodian.setCustodyCode(arg.get("custodyCode").toString());
		custodian.setFullName(arg.get("fullName").toString());
		custodian.setDisplayName(arg.get("displayName").toString());
        custodian.setCustodyCodeSwift(arg.get("custodyCodeSwift").toString());
        custodian.setCustodyCodeSx(arg.get("custodyCodeSx").toString());
        custodian.setCustodyCodeCb(arg.get("custodyCodeCb").toString());
        custodian.setTaxIdNo(arg.get("taxIdentificationNo").toString());

        address.setLine1(arg.get("addrLine1").toString());
        address.setLine2(arg.get("addrLine2").toString());
        address.setLine3(arg.get("addrLine3").toString());
        address.setLine4(arg.get("addrLine4").toString());
        address.setPhoneNo(arg.get("phoneNo").toString());
        address.setFaxNo(arg.get("addrFaxNo").toString());
        address.setCity(arg.get("cityValue").toString());
        address.setPostalCode(arg.get("addrPostalCode").toString());
        address.setProvince(arg.get("stateValue").toString());
        address.setCountry(arg.get("countryValue").toString());
        // The address is marked not deleted on every edit.
        address.setDeleteStatus(BooleanStatus.No.getCode());
        
        custodian.setCustodianAddress(address);                
        
		List<CustodianContact> custodianContacts = custodian.getCustodianContacts();
		// The primary contact defaults to index 0, and get(0) throws IndexOutOfBoundsException on
		// an empty list; if index 1 carries the primary type it is used instead, so for
		// [secondary, primary] index 1 is chosen.
		CustodianContact custodianContact = custodianContacts.get(0);
		
		if ((custodianContacts.size() > 1)&&(custodianContacts.get(1).getContactType() == ContactType.PRIMARY_CONTACT.getCode())) {
			custodianContact = custodianContacts.get(1);
		}
		
		custodianContact.setFirstName(arg.get("primaryContactName").toString());
		custodianContact.setMobilePhoneNo(arg.get("primaryMobilePhone").toString());
		custodianContact.setOfficePhoneNo(arg.get("primaryOfficePhone").toString());
		custodianContact.setEmailAddress(arg.get("primaryContactEmail").toString());
		custodianContact.setDeleteStatus(BooleanStatus.No.getCode());
		// The type is forced to primary, so an index-0 contact stored with another type is
		// relabelled primary.
		custodianContact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
		
        // With two or more contacts, the four second-contact fields decide: all blank after
        // trimming flags the secondary as deleted but keeps it in the list, otherwise the
        // secondary is overwritten and kept.
        if (custodianContacts.size() > 1){
			
			if (arg.get("secondContactName").toString().trim().isEmpty()
					&& arg.get("secondMobilePhone").toString().trim().isEmpty()
					&& arg.get("secondOfficePhone").toString().trim().isEmpty()
					&& arg.get("secondContactEmail").toString().trim().isEmpty()) {
				
				//set to delete status
				CustodianContact secondaryContact = custodianContacts.get(1);
				// The secondary is index 1 unless index 0 carries the secondary type; for
				// [secondary, primary] it is index 0, matching the primary pick at index 1.
				if (custodianContacts.get(0).getContactType() == ContactType.SECONDARY_CONTACT.getCode()) {
					secondaryContact = custodianContacts.get(0);
				}
				secondaryContact.setDeleteStatus(BooleanStatus.Yes.getCode());	
			}
			else {
				
				//set to update status
				CustodianContact secondaryContact = custodianContacts.get(1);
				if (custodianContacts.get(0).getContactType() == ContactType.SECONDARY_CONTACT.getCode()) {
					secondaryContact = custodianContacts.get(0);
				}
				secondaryContact.setFirstName(arg.get("secondContactName").toString());
				secondaryContact.setMobilePhoneNo(arg.get("secondMobilePhone").toString());
				secondaryContact.setOfficePhoneNo(arg.get("secondOfficePhone").toString());
				secondaryContact.setEmailAddress(arg.get("secondContactEmail").toString());
				secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
				secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
			}
		}
        
        // This cannot follow the block above in the same call, because that block leaves the size
        // unchanged; with one contact, a secondary is added only if at least one second-contact
        // field is non-blank.
        if (custodianContacts.size() == 1){
			
			if(!arg.get("secondContactName").toString().trim().isEmpty() || !arg.get("secondMobilePhone").toString().trim().isEmpty()
					|| !arg.get("secondOfficePhone").toString().trim().isEmpty() || !arg.get("secondContactEmail").toString().trim().isEmpty()) {
				
				CustodianContact secondaryContact = new CustodianContact();
				secondaryContact.setFirstName(arg.get("secondContactName").toString());
				secondaryContact.setMobilePhoneNo(arg.get("secondMobilePhone").toString());
				secondaryContact.setOfficePhoneNo(arg.get("secondOfficePhone").toString());
				secondaryContact.setEmailAddress(arg.get("secondContactEmail").toString());
				secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
				secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
				// The new contact is appended to the same list obtained from the custodian, and no
				// id is set on it here.
				custodianContacts.add(secondaryContact);
			}
		}
        
        custodian.setCustodianContacts(custodianContacts);
        custodian.setDeleteStatus(BooleanStatus.No.getCode());
		return custodian;
	}
	
	/**
	 * Builds the edited custodian, then submits it as an UPDATE_CUSTODY transaction with the
	 * previous snapshot, passing the edited object in both custodian positions; the engine's
	 * ReturnCode is returned as is.
	 */
	public ReturnCode doEdit() throws DraritorException{
		Custodian custodian = getCustodianObject();
		Custodian prevCustodian = getPrevCustodianObject();
		CustodianEngine engine = (CustodianEngine) ContextHelper.getApplicationContext().getBean("custodianEngine");
		return engine.submitCustodian(TransactionType.UPDATE_CUSTODY, custodian, custodian, prevCustodian);
	}
	
	public void onClick$btnConfirm(Event e){
		// Hidden first so a message from an earlier failed attempt does not stay on screen after a
		// success.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notification page is given the parent's create zul and a title, and receives the
		// success message below.
		args.put("zul",parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.custody.editnotify"));
		
		try {
			ReturnCode result = doEdit();
			// The success text embeds the message resolved from the returned code.
			if(!result.isError()){
			    args.put("Notification", CommonFns.getLabel("lbl.custody.edit.successnotify", new Object[]{MessageHelper.getMessage(result)}));
			    navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationCustodyConfirm);
            }
			else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.custody.edit.failnotify", new Object[]{MessageHelper.getMessage(result)}));
			}
 
		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// The exception's code is resolved with "Custody" and the submitted custody code as
			// message parameters.
			errCommonError.setValue(CommonFns.getLabel("lbl.custody.edit.failnotify", new Object[]{MessageHelper.getMessage(je.getCode(), new Object[]{"Custody", arg.get("custodyCode")})}));
		}
	}

	
	public void onClick$btnBack(Event e){
		// Returns to the edit window held by the parent, so the user can correct the form.
		backTo(parent.getWinEdit(), winFoundationCustodyConfirm);		
	}
	
}
