/*
 * Backs the confirmation page for a new counter party and registers its window with the enclosing
 * AbstractMainWindowCreate. On confirm, it rebuilds a CounterParty with its address and contacts
 * from the arg map filled by the create page, and submits it through CounterPartyEngine. It then
 * either opens a notification page or shows an inline error, with separate branches for an error
 * return code and a thrown DraritorException. Back returns to the create window that the parent
 * recorded.
 */
package draritor.avantrade.fi.web.counterparty.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.CounterPartyContact;
import draritor.avantrade.fi.model.engine.CounterPartyEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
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

public class FICounterPartyCreateConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	
	private Window winFICounterPartyCreateConfirm;
	
	/**
	 * Set in doAfterCompose; onClick$btnConfirm and onClick$btnBack both depend on it.
	 */
	private AbstractMainWindowCreate parent;
	
	/** Module name used as a parameter of the result messages */
	private final static String MODULE_NAME = "Counter Party";

	/******************************************************************
	 * CounterParty
	 ******************************************************************/
	/** Error message is shown here when the user confirms in this Confirmation window */
	private Label errCommonError;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		/** Parent window is AbstractMainWindowCreate */
		parent = (AbstractMainWindowCreate) winFICounterPartyCreateConfirm.getParent();
		
		/** Set current window to parent */
		parent.setWinConfirm(winFICounterPartyCreateConfirm);
	}
	
	/** Builds the CounterParty object from the values in arg */
	private CounterParty getCounterPartyObject() {
		// Every value is read from arg with toString, so each key written by the create page's
		// getArgs must be present and non-null, or a NullPointerException ends the build.
		CounterParty counterParty = new CounterParty();
		Address address = new Address(); 
		List<CounterPartyContact> contacts = new ArrayList<CounterPartyContact>();
		CounterPartyContact contact = new CounterPartyContact();
		CounterPartyContact contact2 = new CounterPartyContact();
		UUID uuid;

		// CounterParty
		uuid = UUID.randomUUID();
		// Counter party, address and each contact each get their own fresh random UUID, created
		// here before submission.
		counterParty.setCounterPartyId(uuid);
		counterParty.setCounterPartyCode(arg.get("txtCounterPartyCode").toString());
		counterParty.setCounterPartyName(arg.get("txtFullName").toString());
		counterParty.setDisplayName(arg.get("txtDisplayName").toString());
		counterParty.setExternalCode1(arg.get("txtSWIFTCode").toString());
		counterParty.setExternalCode2(arg.get("txtJSXCode").toString());
		counterParty.setExternalCode3(arg.get("txtBICode").toString());
		counterParty.setTaxIdNo(arg.get("txtNPWP").toString());
		
		// Address
		uuid = UUID.randomUUID();
		address.setAddressId(uuid);
		address.setLine1(arg.get("txtAddrLine1").toString());
		address.setLine2(arg.get("txtAddrLine2").toString());
		address.setLine3(arg.get("txtAddrLine3").toString());
		address.setLine4(arg.get("txtAddrLine4").toString());
		address.setPhoneNo(arg.get("txtPhoneNo").toString());
		address.setFaxNo(arg.get("txtFaxNo").toString());
		// Country, province and city take the stored codes, not the display labels that were also
		// passed along.
		address.setCountry(arg.get("cmbAddrCountryValue").toString());
		address.setProvince(arg.get("cmbAddrProvinceValue").toString());
		address.setCity(arg.get("cmbAddrCityValue").toString());
		address.setPostalCode(arg.get("txtAddrPostalCode").toString());
		address.setDeleteStatus(BooleanStatus.No.getCode());
		
		// CounterParty Contact
		// Contact 1
		uuid = UUID.randomUUID();
		contact.setContactId(uuid);
		contact.setFirstName(arg.get("txtPrimaryContactName").toString());
		contact.setOfficePhoneNo(arg.get("txtPrimaryContactOfficePhone").toString());
		contact.setMobilePhoneNo(arg.get("txtPrimaryContactMobilePhone").toString());
		contact.setEmailAddress(arg.get("txtPrimaryContactEmail").toString());
		contact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
		contact.setDeleteStatus(BooleanStatus.No.getCode());
		contacts.add(contact);
		
		// Contact 2, only added when any of its fields is filled
		uuid = UUID.randomUUID();
		contact2.setContactId(uuid);
		contact2.setFirstName(arg.get("txtSecondContactName").toString());
		contact2.setOfficePhoneNo(arg.get("txtSecondContactOfficePhone").toString());
		contact2.setMobilePhoneNo(arg.get("txtSecondContactMobilePhone").toString());
		contact2.setEmailAddress(arg.get("txtSecondContactEmail").toString());
		contact2.setContactType(ContactType.SECONDARY_CONTACT.getCode());
		contact2.setDeleteStatus(BooleanStatus.No.getCode());
		// The secondary contact is added when at least one of its four fields is non-empty. For
		// example, with only a mobile number filled it is still added, with an empty name, phone
		// and email.
		if(!arg.get("txtSecondContactName").toString().isEmpty() ||
				!arg.get("txtSecondContactOfficePhone").toString().isEmpty() ||
				!arg.get("txtSecondContactMobilePhone").toString().isEmpty() ||
				!arg.get("txtSecondContactEmail").toString().isEmpty()){
			contacts.add(contact2);
		}
		
		counterParty.setCounterPartyAddress(address);
		counterParty.setCounterPartyContacts(contacts);
		counterParty.setDeleteStatus(BooleanStatus.No.getCode());
		
		return counterParty;
	}

	/**
	 * Submits the counter party when Confirm button is clicked
	 * 
	 * @return result of the submission
	 * @throws DraritorException
	 *             if DraritorException occurs
	 */
	private ReturnCode doInsert() throws DraritorException {
		CounterPartyEngine counterPartyEngine = (CounterPartyEngine) ContextHelper.getApplicationContext().getBean("countPartyEngine");
		CounterParty counterParty = getCounterPartyObject();
		// A rejected submission can come back either as an error ReturnCode or as a thrown
		// DraritorException, and onClick$btnConfirm handles the two separately.
		return counterPartyEngine.submitCounterParty(TransactionType.CREATE_COUNTER_PARTY, counterParty, counterParty, null);
	}

	/**
	 * Confirm the input. Submit it and show the result message
	 */
	public void onClick$btnConfirm(Event e) {
		// Hides the error left by an earlier attempt before retrying.
		errCommonError.setVisible(false);
		
		Map<String, Object> args = new HashMap<String, Object>();
		// The parent's create page and a title go into the args of the notification page.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.counterparty.createtitle"));

		try {
			ReturnCode result = doInsert();
			// On success the message is resolved from the return code, with the module name and
			// the full name as parameters, and wrapped in the success label.
			if (!result.isError()) {
				args.put("Notification", 
						CommonFns.getLabel("lbl.fi.counterparty.create.success.notify",
						new Object[] {MessageHelper.getMessage(result.getCode(), new Object[] {MODULE_NAME, 
								arg.get("txtFullName")})}));
				
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFICounterPartyCreateConfirm);
			}
			else {
				// An error return code keeps the user on this page, scrolls to the error label and
				// shows the message resolved from the result.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel(
						"lbl.fi.counterparty.create.fail.notify"
						, new Object[] { MessageHelper.getMessage(result) }));
			}
		}
		catch (DraritorException e1) {
			// An exception is shown the same way, but its message comes from the exception code,
			// with the module name and the full name as parameters.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"lbl.fi.counterparty.create.fail.notify"
					, new Object[] { MessageHelper.getMessage(e1.getCode(), 
							new Object[] {MODULE_NAME, arg.get("txtFullName")}) }));
		}
	}
	
	public void onClick$btnBack(Event e) {
		// Returns to the create window that the create composer registered with the parent.
		backTo(parent.getWinCreate(), winFICounterPartyCreateConfirm);
	}
}
