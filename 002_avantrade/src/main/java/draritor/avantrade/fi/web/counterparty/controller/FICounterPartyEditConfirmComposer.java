/*
 * Builds and submits the edited counter party from the edit-confirmation page. It loads the stored
 * record by the id in the countPartyId textbox, overwrites its fields, address and contacts from
 * the page arguments map, and submits the result as an UPDATE_COUNTER_PARTY transaction.
 * doAfterCompose must run before either button handler, because it sets parent, which supplies the
 * notification zul and the edit window used by Back. onClick$btnConfirm calls doEdit, which calls
 * getCounterPartyObject; the outcome leads either to the notification page or to the error label
 * on this window.
 */
package draritor.avantrade.fi.web.counterparty.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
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

/**
 * Composer class for Counter Party > Edit confirmation page.
 * 
 */
public class FICounterPartyEditConfirmComposer extends CommonComposer {

	/**
	 * Serial version
	 */
	private static final long serialVersionUID = 1L;
		
	/**
	 * Parent window
	 */
	private Window winFICounterPartyCreateConfirm;
	
	/**
	 * Main parent composer
	 */
	private AbstractMainWindowSearch parent;

	/**
	 * Counter Party Id
	 */
	private Textbox countPartyId;
	
	/**
	 * Module name
	 */
	private static final String MODULE_NAME = "Counter Party";
	
	/**
	 * Component for displaying error label.
	 */
	private  Label errCommonError;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowSearch or this cast throws; registering
		// the window as the confirm window ties it to the parent's navigation.
		parent = (AbstractMainWindowSearch) winFICounterPartyCreateConfirm.getParent();
		parent.setWinConfirm(winFICounterPartyCreateConfirm);
	}
	
	/**
	 * Construct counter party object from page arguments.
	 * 
	 * @return Counter party object
	 */
	private CounterParty getCounterPartyObject() throws DraritorException{
		// The engine is fetched from the application context by the bean name "countPartyEngine",
		// the same name doEdit uses.
		CounterPartyEngine counterPartyEngine = (CounterPartyEngine) ContextHelper.getApplicationContext().getBean("countPartyEngine");
		// The textbox must hold a UUID string, otherwise UUID.fromString throws. The loaded record
		// is the base object, so any field not set below keeps its stored value.
		CounterParty counterParty = counterPartyEngine.loadCounterPartyDetail(UUID.fromString(countPartyId.getValue()));
		Address address = counterParty.getCounterPartyAddress();		

		// Each arg.get(...).toString() requires the key to be present with a non-null value; a
		// missing key fails with a NullPointerException before anything is submitted.
		counterParty.setCounterPartyCode(arg.get("txtCounterPartyCode").toString());
		counterParty.setCounterPartyName(arg.get("txtFullName").toString());
		counterParty.setDisplayName(arg.get("txtDisplayName").toString());
		counterParty.setExternalCode1(arg.get("txtSWIFTCode").toString());
		counterParty.setExternalCode2(arg.get("txtJSXCode").toString());
		counterParty.setExternalCode3(arg.get("txtBICode").toString());
		counterParty.setTaxIdNo(arg.get("txtNPWP").toString());
		// The counter party is always marked as not deleted, whatever its stored delete status
		// was.
		counterParty.setDeleteStatus(BooleanStatus.No.getCode());

		address.setLine1(arg.get("txtAddrLine1").toString());
		address.setLine2(arg.get("txtAddrLine2").toString());
		address.setLine3(arg.get("txtAddrLine3").toString());
		address.setLine4(arg.get("txtAddrLine4").toString());
		address.setPhoneNo(arg.get("txtPhoneNo").toString());
		address.setFaxNo(arg.get("txtFaxNo").toString());
		address.setCountry(arg.get("cmbAddrCountryValue").toString());
		address.setProvince(arg.get("cmbAddrProvinceValue").toString());
		address.setCity(arg.get("cmbAddrCityValue").toString());
		address.setPostalCode(arg.get("txtAddrPostalCode").toString());
		address.setDeleteStatus(BooleanStatus.No.getCode());

		// Primary Contact
		List<CounterPartyContact> contacts = counterParty.getCounterPartyContacts();
		// The contact list must have at least one entry. Index 0 is taken as primary unless a
		// second entry exists and is typed primary, e.g. [secondary, primary] picks index 1.
		CounterPartyContact contact = contacts.get(0);
		if (contacts.size() > 1 && contacts.get(1).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()) {
			contact = contacts.get(1);
		}
		contact.setFirstName(arg.get("txtPrimaryContactName").toString());
		contact.setOfficePhoneNo(arg.get("txtPrimaryContactOfficePhone").toString());
		contact.setMobilePhoneNo(arg.get("txtPrimaryContactMobilePhone").toString());
		contact.setEmailAddress(arg.get("txtPrimaryContactEmail").toString());
		contact.setDeleteStatus(BooleanStatus.No.getCode());

		// Secondary contact
		if(contacts.size() > 1){
			// When all four second-contact fields are empty, the existing secondary contact is
			// kept in the list but flagged deleted, so the submission still carries it. The
			// secondary is index 1 unless index 0 is typed secondary.
			if (arg.get("txtSecondContactName").toString().isEmpty() && arg.get("txtSecondContactOfficePhone").toString().isEmpty() && arg.get("txtSecondContactMobilePhone").toString().isEmpty() && arg.get("txtSecondContactEmail").toString().isEmpty()){
				CounterPartyContact contact2 = contacts.get(1);
				if (contacts.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT.getCode()){
					contact2 = contacts.get(0);
				}
				contact2.setDeleteStatus(BooleanStatus.Yes.getCode());
			} else {
				// When any second-contact field has text, the existing second entry is reused. It
				// is re-typed as secondary and undeleted, which also reinstates a contact that an
				// earlier edit flagged deleted.
				CounterPartyContact contact2 = contacts.get(1);
				if (contacts.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT.getCode()){
					contact2 = contacts.get(0);
				}
				contact2.setContactType(ContactType.SECONDARY_CONTACT.getCode());
				contact2.setDeleteStatus(BooleanStatus.No.getCode());

				if (arg.get("txtSecondContactName") != null) {
					contact2.setFirstName(arg.get("txtSecondContactName").toString());
				}
				if (arg.get("txtSecondContactOfficePhone") != null) {
					contact2.setOfficePhoneNo(arg.get("txtSecondContactOfficePhone").toString());
				}
				if (arg.get("txtSecondContactMobilePhone") != null) {
					contact2.setMobilePhoneNo(arg.get("txtSecondContactMobilePhone").toString());
				}
				if (arg.get("txtSecondContactEmail") != null) {
					contact2.setEmailAddress(arg.get("txtSecondContactEmail").toString());
				}
			}
		} else {
			// With only one stored contact, a new secondary is appended only if some
			// second-contact field is non-empty. All empty leaves the list unchanged.
			if (!arg.get("txtSecondContactName").toString().isEmpty() || !arg.get("txtSecondContactOfficePhone").toString().isEmpty() || !arg.get("txtSecondContactMobilePhone").toString().isEmpty() || !arg.get("txtSecondContactEmail").toString().isEmpty()){
				CounterPartyContact contact2 = new CounterPartyContact();
				contact2.setContactType(ContactType.SECONDARY_CONTACT.getCode());
				contact2.setDeleteStatus(BooleanStatus.No.getCode());
				if (arg.get("txtSecondContactName") != null) {
					contact2.setFirstName(arg.get("txtSecondContactName").toString());
				}
				if (arg.get("txtSecondContactOfficePhone") != null) {
					contact2.setOfficePhoneNo(arg.get("txtSecondContactOfficePhone").toString());
				}
				if (arg.get("txtSecondContactMobilePhone") != null) {
					contact2.setMobilePhoneNo(arg.get("txtSecondContactMobilePhone").toString());
				}
				if (arg.get("txtSecondContactEmail") != null) {
					contact2.setEmailAddress(arg.get("txtSecondContactEmail").toString());
				}
				contacts.add(contact2);
			}
		}
		
		counterParty.setCounterPartyAddress(address);
		counterParty.setCounterPartyContacts(contacts);

		return counterParty;
	}
	/**
	 * Action executed when confirm-ok button is clicked.
	 * Display notification page.
	 * 
	 * @param e Event object
	 */
	public void onClick$btnConfirm(Event e){
		
		//reset error label
		errCommonError.setVisible(false);
        
		// The notification page receives the parent's create zul and the edit title along with the
		// message.
		Map<String,Object> args = new HashMap<String,Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.counterparty.edittitle"));

		try {
			ReturnCode result = doEdit();
			
			// On success, the notification text embeds the message for the result code, filled
			// with the module name and the full name from the arguments.
			if (!result.isError()) {//success
				args.put("Notification", 
						CommonFns.getLabel("lbl.fi.counterparty.edit.success.notify", new Object[] {
								MessageHelper.getMessage(result.getCode(), new Object[] { MODULE_NAME, arg.get("txtFullName")})}));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFICounterPartyCreateConfirm);
			} else {//has error
				// An error ReturnCode keeps the user on this page; the label is made visible and
				// scrolled into view before its text is set.
				errCommonError.setVisible(true);
		    	Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.fi.counterparty.edit.fail.notify", new Object[] {MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException e1) {
			// A DraritorException from loading, building or submitting is reported in the same
			// label, using the message for the exception's code.
			errCommonError.setVisible(true);
	    	Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.fi.counterparty.create.failed.notif", new Object[] {MessageHelper.getMessage(e1.getCode(), new Object[] { MODULE_NAME, arg.get("txtFullName")})}));	
		}        
	}

	/**
	 * Edit counter party.
	 * 
	 * @return Result of the submission.
	 * @throws DraritorException If error occurred during edit action.
	 */
	private ReturnCode doEdit() throws DraritorException{
		// The edited object is built first; then the stored state is loaded again by the same id
		// and passed as the previous version, alongside the edited object in both of the other
		// positions.
		CounterPartyEngine counterPartyEngine = (CounterPartyEngine) ContextHelper.getApplicationContext().getBean("countPartyEngine");

		CounterParty counterParty = getCounterPartyObject();
		CounterParty prevCounterParty = counterPartyEngine.loadCounterPartyDetail(counterParty.getCounterPartyId());

		return counterPartyEngine.submitCounterParty(TransactionType.UPDATE_COUNTER_PARTY, counterParty, counterParty, prevCounterParty);
	}
	
	/**
	 * Back to edit form page.
	 */
	public void onClick$btnBack(Event e){
		// Returns to the edit window held by the parent, leaving this confirmation window.
		backTo(parent.getWinEdit(), winFICounterPartyCreateConfirm);
	}	
	
}
