/*
 * Lets a user confirm a resubmission of a custodian record and sends the edited record to the
 * custodian engine. The original custodian is read back from the serialized data of the AVM
 * application data passed in the window arguments, cloned, and overwritten with the edited values
 * held in the same argument map. The confirm button builds that record, submits it together with
 * the original AVM data, and either moves to the notification page or shows an error label; the
 * back button returns to the parent's resubmit window. The parent window is captured at compose
 * time and both buttons depend on it.
 */
package draritor.avantrade.foundation.web.custody.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.CustodianContact;
import draritor.avantrade.foundation.model.engine.CustodianEngine;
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

public class FoundationCustodyResubmitConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -2040071108935941891L;
	private Window winFoundationCustodyResubmitConfirm;
	private AbstractMainWindowRejected parent;
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Custody";
	private Label errCommonError;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The window's parent must be an AbstractMainWindowRejected, or this cast fails;
		// registering the window lets the parent refer to it as its confirm window.
		parent = (AbstractMainWindowRejected) winFoundationCustodyResubmitConfirm.getParent();
		parent.setWinConfirm(winFoundationCustodyResubmitConfirm);
	}

	/**
	 * Returns a map holding the edited clone under "newObject", or null when no AVM data was
	 * passed. Every argument key read here must be present and non-null, because toString is
	 * called on each value.
	 */
	private Map<String, Object> getCustodianObject() {
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		if(AVMData != null){
			Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
			Custodian currentCustodian = (Custodian) serializedObject;
			// The clone is edited, so the deserialized original is left as it was.
			Custodian newCustodian = (Custodian) Cloner.clone(currentCustodian);

			// The address object is taken from the clone and edited in place, then set back on the
			// clone.
			Address address = newCustodian.getCustodianAddress();

			newCustodian.setCustodyCode(arg.get("custodyCode").toString());
			newCustodian.setFullName(arg.get("fullName").toString());
			newCustodian.setDisplayName(arg.get("displayName").toString());
			newCustodian.setCustodyCodeSwift(arg.get("custodyCodeSwift").toString());
			newCustodian.setCustodyCodeSx(arg.get("custodyCodeSx").toString());
			newCustodian.setCustodyCodeCb(arg.get("custodyCodeCb").toString());
			newCustodian.setTaxIdNo(arg.get("taxIdentificationNo").toString());

			//set address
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
			address.setDeleteStatus(BooleanStatus.No.getCode());

			newCustodian.setCustodianAddress(address);

			List<CustodianContact> custodianContacts = newCustodian.getCustodianContacts();
			// The contact at index 0 is the primary by default. It is replaced by index 1 only
			// when a second contact exists and is typed primary. For example, a list of
			// [secondary, primary] selects index 1.
			CustodianContact custodianContact = custodianContacts.get(0);

			if (custodianContacts.size() > 1 && custodianContacts.get(1).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()) {
				custodianContact = custodianContacts.get(1);
			}

			custodianContact.setFirstName(arg.get("primaryContactName").toString());
			custodianContact.setMobilePhoneNo(arg.get("primaryMobilePhone").toString());
			custodianContact.setOfficePhoneNo(arg.get("primaryOfficePhone").toString());
			custodianContact.setEmailAddress(arg.get("primaryContactEmail").toString());
			custodianContact.setDeleteStatus(BooleanStatus.No.getCode());
			// The type is forced to primary, so the chosen contact is typed primary after the
			// edit.
			custodianContact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
			if (custodianContacts.size() > 1) {
				// The secondary defaults to index 1 but becomes index 0 when index 0 is typed
				// secondary, mirroring the primary choice above.
				CustodianContact secondaryContact = custodianContacts.get(1);
				if (custodianContacts.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT.getCode()) {
					secondaryContact = custodianContacts.get(0);
				}
				// When all four second-contact inputs are empty, the existing secondary is flagged
				// deleted instead of being removed from the list, so the engine still receives it.
				if (arg.get("secondContactName").toString().isEmpty() && arg.get("secondMobilePhone").toString().isEmpty() && arg.get("secondOfficePhone").toString().isEmpty()
						&& arg.get("secondContactEmail").toString().isEmpty()) {
					secondaryContact.setDeleteStatus(BooleanStatus.Yes.getCode());
				} else {
					secondaryContact.setFirstName(arg.get("secondContactName").toString());
					secondaryContact.setMobilePhoneNo(arg.get("secondMobilePhone").toString());
					secondaryContact.setOfficePhoneNo(arg.get("secondOfficePhone").toString());
					secondaryContact.setEmailAddress(arg.get("secondContactEmail").toString());
					secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
					secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
				}
			} else {
				// With at most one contact, a new secondary is appended only if at least one of
				// the four second-contact inputs is non-empty. With all four empty, the list is
				// left unchanged.
				if (!arg.get("secondContactName").toString().isEmpty() || !arg.get("secondMobilePhone").toString().isEmpty() || !arg.get("secondOfficePhone").toString().isEmpty()
						|| !arg.get("secondContactEmail").toString().isEmpty()) {
					CustodianContact secondaryContact = new CustodianContact();
					secondaryContact.setFirstName(arg.get("secondContactName").toString());
					secondaryContact.setMobilePhoneNo(arg.get("secondMobilePhone").toString());
					secondaryContact.setOfficePhoneNo(arg.get("secondOfficePhone").toString());
					secondaryContact.setEmailAddress(arg.get("secondContactEmail").toString());
					secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
					secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
					custodianContacts.add(secondaryContact);
				}
			}

			newCustodian.setCustodianContacts(custodianContacts);
			newCustodian.setDeleteStatus(BooleanStatus.No.getCode());

			Map<String, Object> custodianObjects = new HashMap<String, Object>();
			custodianObjects.put("newObject", newCustodian);

			return custodianObjects;
		} else {
			return null;
		}
	}

	/**
	 * Passes the original AVM data and the edited clone to the "custodianEngine" bean, and returns
	 * its code unchanged for the caller to test.
	 */
	private ReturnCode doResubmit() throws DraritorException{
		Map<String, Object> custodianObjects = getCustodianObject();
		Custodian newCustodian = (Custodian) custodianObjects.get("newObject");
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

		CustodianEngine engine =(CustodianEngine) ContextHelper.getApplicationContext().getBean("custodianEngine");

		return engine.resubmitCustodian(avmData, newCustodian);
	}

	public void onClick$btnConfirm(Event e) {
		//clear error
		errCommonError.setVisible(false);

		Map<String, Object> args = new HashMap<String, Object>();
		// The parent's create-page path and the title are put in the arguments before the
		// resubmit, so the notification page receives them on success.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.custody.resubmitnotify"));

		try{
			ReturnCode result = doResubmit();

			if (!result.isError()) {
				//add notification args
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[] { MODULE_NAME, arg.get("custodyCode") }));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationCustodyResubmitConfirm);
			}
			else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// An error return code and a thrown DraritorException are reported in the same
				// label, but with different messages. Here the text comes from the return code; in
				// the catch block it comes from the exception's code.
				errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed",new Object[] { MessageHelper.getMessage(result) }));
			}

		} catch(DraritorException e1){
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
		}

	}

    public void onClick$btnBack(Event e) {
    	backTo(parent.getWinResubmit(), winFoundationCustodyResubmitConfirm);
    }
}
