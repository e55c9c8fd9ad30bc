/*
 * Composer for the confirmation step of resubmitting a rejected counter party. When composed, it
 * registers its window with the parent rejected-record window. On confirm, it deserializes the
 * pending counter party from the AVM data in arg and clones it. It then writes the submitted form
 * values onto the clone, its address and its contacts, and passes the clone with the original AVM
 * data to the engine's resubmit. Success opens the common notification page, a failure shows the
 * error label, and Back returns to the parent's resubmit window.
 */
package draritor.avantrade.fi.web.counterparty.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.CounterPartyContact;
import draritor.avantrade.fi.model.engine.CounterPartyEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FICounterPartyResubmitConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = -2040071108935941891L;

	/**
	 * Dereferenced right after super.doAfterCompose returns, so it must already be wired to the
	 * confirm window by then.
	 */
	private Window winFICounterPartyResubmitConfirm;

	/**
	 * Set only in doAfterCompose, so the click handlers rely on composition having finished first.
	 */
	private AbstractMainWindowRejected parent;

	private static final String AVM_DATA = "AVMData";

	private static final String MODULE_NAME = "Counter Party";
	
	//Error Label
	private Label errCommonError;
		
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The window's parent must be an AbstractMainWindowRejected, otherwise this cast throws
		// ClassCastException.
		parent = (AbstractMainWindowRejected) winFICounterPartyResubmitConfirm.getParent();
		// Gives the parent a handle on this confirm window, alongside the resubmit window it
		// exposes through getWinResubmit.
		parent.setWinConfirm(winFICounterPartyResubmitConfirm);	
	}

	/**
	 * Populate counter party object from the submitted values
	 * 
	 * @return map holding the new counter party under "newObject", or null without AVM data
	 */
	private Map<String, Object> getCounterPartyObject() {
		// Returns null when arg has no AVM data, so doResubmit depends on the caller always
		// supplying it.
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

		if (avmData != null) {
			// The serialized payload must hold a CounterParty, otherwise the cast below fails.
			Object serializedObject = Serialization.deserializedObject(avmData.getSerializedData());

			CounterParty currentCounterParty = (CounterParty) serializedObject;
			// All edits go to the copy returned by Cloner.clone, while the deserialized instance
			// is left as it came from the AVM data.
			CounterParty newCounterParty = (CounterParty) Cloner.clone(currentCounterParty);
			Address address = newCounterParty.getCounterPartyAddress();

			// Counter Party
			newCounterParty.setCounterPartyCode(arg.get("txtCounterPartyCode").toString());
			// Every form key read here with toString must be present in arg, because a missing key
			// throws NullPointerException.
			newCounterParty.setCounterPartyName(arg.get("txtFullName").toString());
			newCounterParty.setDisplayName(arg.get("txtDisplayName").toString());
			newCounterParty.setExternalCode1(arg.get("txtSWIFTCode").toString());
			newCounterParty.setExternalCode2(arg.get("txtJSXCode").toString());
			newCounterParty.setExternalCode3(arg.get("txtBICode").toString());
			newCounterParty.setTaxIdNo(arg.get("txtNPWP").toString());
			// Each resubmitted part, whether counter party, address or contact, is marked not
			// deleted with BooleanStatus.No.
			newCounterParty.setDeleteStatus(BooleanStatus.No.getCode());

			// Address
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

			// contact
			List<CounterPartyContact> contacts = newCounterParty.getCounterPartyContacts();
			// The primary contact defaults to index 0. It switches to index 1 only when a second
			// contact exists and its type is PRIMARY_CONTACT. For example, a list of [secondary,
			// primary] edits index 1. An empty contact list throws here.
			CounterPartyContact contact = contacts.get(0);
			if(contacts.size() > 1){
				if(contacts.get(1).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()){
					contact = contacts.get(1);
				}
			}
			contact.setFirstName(arg.get("txtPrimaryContactName").toString());
			contact.setOfficePhoneNo(arg.get("txtPrimaryContactOfficePhone").toString());
			contact.setMobilePhoneNo(arg.get("txtPrimaryContactMobilePhone").toString());
			contact.setEmailAddress(arg.get("txtPrimaryContactEmail").toString());
			contact.setDeleteStatus(BooleanStatus.No.getCode());

			// When a second contact already exists, it is never removed from the list. If all four
			// secondary fields are empty it is soft-deleted with BooleanStatus.Yes, otherwise it
			// is retyped as secondary and updated.
			if(contacts.size() > 1){
				if(arg.get("txtSecondContactName").toString().isEmpty() && 
				   arg.get("txtSecondContactOfficePhone").toString().isEmpty() && 
				   arg.get("txtSecondContactMobilePhone").toString().isEmpty() &&
				   arg.get("txtSecondContactEmail").toString().isEmpty()){
					CounterPartyContact contact2 = contacts.get(1);
					// The secondary is index 1 unless index 0 is typed SECONDARY_CONTACT. This
					// mirrors the primary choice above, so for [secondary, primary] index 0 is
					// taken.
					if(contacts.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT.getCode()){
						contact2 = contacts.get(0);
					}
					contact2.setDeleteStatus(BooleanStatus.Yes.getCode());
				}else{
					CounterPartyContact contact2 = contacts.get(1);
					if(contacts.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT.getCode()){
						contact2 = contacts.get(0);
					}
					contact2.setContactType(ContactType.SECONDARY_CONTACT.getCode());
					contact2.setDeleteStatus(BooleanStatus.No.getCode());
					if(arg.get("txtSecondContactName") != null)
						contact2.setFirstName(arg.get("txtSecondContactName").toString());
					if(arg.get("txtSecondContactOfficePhone") != null)
						contact2.setOfficePhoneNo(arg.get("txtSecondContactOfficePhone").toString());
					if(arg.get("txtSecondContactMobilePhone") != null)
						contact2.setMobilePhoneNo(arg.get("txtSecondContactMobilePhone").toString());
					if(arg.get("txtSecondContactEmail") != null)
						contact2.setEmailAddress(arg.get("txtSecondContactEmail").toString());
				}
			}else{
				// With only one stored contact, a new secondary contact is created and appended
				// only when at least one of the four secondary fields is non-empty.
				if(!arg.get("txtSecondContactName").toString().isEmpty() || 
				   !arg.get("txtSecondContactOfficePhone").toString().isEmpty() || 
				   !arg.get("txtSecondContactMobilePhone").toString().isEmpty() ||
				   !arg.get("txtSecondContactEmail").toString().isEmpty()){
					CounterPartyContact contact2 = new CounterPartyContact();
					contact2.setContactType(ContactType.SECONDARY_CONTACT.getCode());
					contact2.setDeleteStatus(BooleanStatus.No.getCode());
					if(arg.get("txtSecondContactName") != null)
						contact2.setFirstName(arg.get("txtSecondContactName").toString());
					if(arg.get("txtSecondContactOfficePhone") != null)
						contact2.setOfficePhoneNo(arg.get("txtSecondContactOfficePhone").toString());
					if(arg.get("txtSecondContactMobilePhone") != null)
						contact2.setMobilePhoneNo(arg.get("txtSecondContactMobilePhone").toString());
					if(arg.get("txtSecondContactEmail") != null)
						contact2.setEmailAddress(arg.get("txtSecondContactEmail").toString());
					contacts.add(contact2);					
				}
			}
			// The address and contact list come from the clone and were edited in place, so these
			// calls store the same objects back.
			newCounterParty.setCounterPartyAddress(address);
			newCounterParty.setCounterPartyContacts(contacts);

			Map<String, Object> bondIssuerObjects = new HashMap<>();
			// doResubmit reads the edited counter party back under this "newObject" key.
			bondIssuerObjects.put("newObject", newCounterParty);

			return bondIssuerObjects;
		}

		return null;
	}

	/**
	 * Do Resubmit the changes
	 * 
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	private ReturnCode doResubmit() throws DraritorException {
		// The engine is looked up from the application context under the bean name
		// "countPartyEngine".
		CounterPartyEngine engine = (CounterPartyEngine) ContextHelper.getApplicationContext().getBean("countPartyEngine");
		
		// Client side objects
		Map<String, Object> counterPartyObjects = getCounterPartyObject();
		// Only the edited clone is taken from the map. The untouched AVM data is read from arg
		// again and passed alongside it.
		CounterParty newCounterParty = (CounterParty) counterPartyObjects.get("newObject");
	
		//HostView Object
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

		// call resubmit into engine
		 return engine.resubmitCounterParty(avmData, newCounterParty);
	}

	/**
	 * Handle onclick of btnConfirm
	 * 
	 * @param e
	 */
	public void onClick$btnConfirm(Event e) {
		//clear error
		errCommonError.setVisible(false);
		
		// These args go to the notification page: the parent's create page as "zul" and the
		// resubmit title label.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.counterparty.resubmitnotify"));

		try {
			ReturnCode result = doResubmit();
			// A returned error code and a thrown DraritorException both show the common error label.
			// Only the returned code is wrapped in the resubmit-failed message.
			if (!result.isError()) {
				// The success message gets the module name and the full name typed in the form.
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess",
						new Object[] { MODULE_NAME, arg.get("txtFullName") }));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFICounterPartyResubmitConfirm);
			} else{
				errCommonError.setVisible(true);
				// The label may be off-screen on a long form, so it is scrolled into view before
				// the message is set.
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", 
						 new Object[] {MessageHelper.getMessage(result)})); //error
			}			
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// A thrown exception is shown by its error code with empty message arguments, without
			// the resubmit-failed wrapper.
			errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[]{})); //error
		}
	}

	/**
	 * Handle onclick of btnBack
	 * 
	 * @param e
	 */
	public void onClick$btnBack(Event e) {
		// Returns to the resubmit window held by the parent, using the parent reference captured
		// during doAfterCompose.
		backTo(parent.getWinResubmit(), winFICounterPartyResubmitConfirm);
	}
}
