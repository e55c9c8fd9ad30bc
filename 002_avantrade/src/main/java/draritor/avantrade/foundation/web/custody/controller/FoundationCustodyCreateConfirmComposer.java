/*
 * Turns the values collected by the create page into a Custodian with one address and its
 * contacts. When the user confirms, it submits the custodian through the custodianEngine bean as a
 * create transaction. doAfterCompose registers this window with the shared parent, which also
 * keeps the create window that the back button returns to. On success a notify page opens; on an
 * error return code or an exception, the error label shows the message and is scrolled into view.
 */
package draritor.avantrade.foundation.web.custody.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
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

public class FoundationCustodyCreateConfirmComposer extends CommonComposer {
	
	private static final long serialVersionUID = -2040071108935941891L;
	private Window winFoundationCustodyConfirm;
	private AbstractMainWindowCreate parent;
	/**
	 * Passed as a message argument, together with the custody code, when the insert throws.
	 */
	private static final String MODULE_NAME = "Custodian";
	private Label errCommonError;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The parent is stored so the back button can reach the create window it keeps.
		parent = (MainWinFoundationCustodyCreate) winFoundationCustodyConfirm.getParent();
		parent.setWinConfirm(winFoundationCustodyConfirm);
	}
	
	/**
	 * Reads each value from arg by the keys that getArgs of the create composer writes; toString
	 * is called on every one. Each call makes fresh random ids for the custodian, the address and
	 * both contacts. The address, the contacts and the custodian are all marked with
	 * BooleanStatus.No as delete status.
	 */
	private Custodian getCustodianObject(){
		Custodian custodian = new Custodian();
		
		Address address = new Address();
		UUID custodianId = UUID.randomUUID();
		custodian.setCustodyId(custodianId);
		
		custodian.setCustodyCode((arg.get("custodyCode").toString()));
		custodian.setFullName((arg.get("fullName").toString()));
		custodian.setDisplayName((arg.get("displayName").toString()));
		custodian.setCustodyCodeSwift((arg.get("custodyCodeSwift").toString()));
		custodian.setCustodyCodeSx((arg.get("custodyCodeSx").toString()));
		custodian.setCustodyCodeCb((arg.get("custodyCodeCb").toString()));
		custodian.setTaxIdNo((arg.get("taxIdentificationNo").toString()));
		
		UUID addrId = UUID.randomUUID();
		address.setAddressId(addrId);
		address.setLine1((arg.get("addrLine1").toString()));
		address.setLine2((arg.get("addrLine2").toString()));
		address.setLine3((arg.get("addrLine3").toString()));
		address.setLine4((arg.get("addrLine4").toString()));
		address.setPhoneNo((arg.get("phoneNo").toString()));
		address.setFaxNo((arg.get("addrFaxNo").toString()));
		
		//city			
		address.setCity(arg.get("cityValue").toString());
		address.setPostalCode((arg.get("addrPostalCode").toString()));
		
		//province
		address.setProvince(arg.get("stateValue").toString());
		
		//country
		address.setCountry(arg.get("countryValue").toString());
		address.setDeleteStatus(BooleanStatus.No.getCode());
		custodian.setCustodianAddress(address);					
		
		List<CustodianContact> custodianContacts = new ArrayList<CustodianContact>();
		UUID cusConId = UUID.randomUUID();
		CustodianContact custodianContact = new CustodianContact();
		custodianContact.setContactId(cusConId);
		custodianContact.setFirstName(arg.get("primaryContactName").toString());
		custodianContact.setMobilePhoneNo(arg.get("primaryMobilePhone").toString());
		custodianContact.setOfficePhoneNo(arg.get("primaryOfficePhone").toString());
		custodianContact.setEmailAddress(arg.get("primaryContactEmail").toString());
		custodianContact.setDeleteStatus(BooleanStatus.No.getCode());
		custodianContact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
		
		// The secondary contact is always built but is added to the list only below. The primary
		// contact is always added, and it comes first.
		UUID cusSecConId = UUID.randomUUID();
		CustodianContact secondaryContact = new CustodianContact();
		secondaryContact.setContactId(cusSecConId);
		secondaryContact.setFirstName(arg.get("secondContactName").toString());
		secondaryContact.setMobilePhoneNo(arg.get("secondMobilePhone").toString());
		secondaryContact.setOfficePhoneNo(arg.get("secondOfficePhone").toString());
		secondaryContact.setEmailAddress(arg.get("secondContactEmail").toString());
		secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
		secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
		
		custodianContacts.add(custodianContact);
		
		// The secondary contact is added if any one of its four fields is non-empty. For example,
		// with all four empty the list holds only the primary contact.
		if(!arg.get("secondContactName").toString().isEmpty() 
				|| !arg.get("secondMobilePhone").toString().isEmpty() 
				|| !arg.get("secondOfficePhone").toString().isEmpty()
				|| !arg.get("secondContactEmail").toString().isEmpty()){
			
			custodianContacts.add(secondaryContact);
		}

		custodian.setCustodianContacts(custodianContacts);
		
		custodian.setDeleteStatus(BooleanStatus.No.getCode());
		
		return custodian;
	}	
	
	/**
	 * Builds the custodian and submits it as CREATE_CUSTODY, passing the same object in two
	 * argument positions and null in the last. A DraritorException from the engine reaches the
	 * caller.
	 */
	public ReturnCode doInsert() throws DraritorException {			
		
		Custodian custodian;
		ReturnCode result;
		custodian = getCustodianObject();
		
		CustodianEngine custodianEngine = (CustodianEngine) ContextHelper.getApplicationContext().getBean("custodianEngine");	
		result = custodianEngine.submitCustodian(
				TransactionType.CREATE_CUSTODY, 
				custodian, 
				custodian, 
				null);
		
		return result;
	}
	

	public void onClick$btnConfirm(Event e) {
		
		// Hidden first so that a message from an earlier failed attempt does not linger on screen.
		errCommonError.setVisible(false);
		
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify args carry the create page's zul alongside the title.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.custody.createnotify"));
		
		try {
			ReturnCode result = doInsert();
			// A return code that is not an error fills the success message with the text for that
			// code and opens the notify page.
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("lbl.custody.create.successnotify", 
						new Object[]{MessageHelper.getMessage(result)}));	
				
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationCustodyConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(
						CommonFns.getLabel("lbl.custody.create.failnotify", new Object[] {
								MessageHelper.getMessage(result)}));
			}

		} catch (DraritorException e1) {
			// When the insert throws, the message is looked up by the exception's code, with
			// MODULE_NAME and the custody code as arguments.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(
					CommonFns.getLabel("lbl.custody.create.failnotify", new Object[] {
							MessageHelper.getMessage(e1.getCode(), 
									new Object[] {MODULE_NAME, arg.get("custodyCode")})}));
		}
	}
	
	/**
	 * Returns to the create window held by the parent.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinCreate(), winFoundationCustodyConfirm);
	}

}
