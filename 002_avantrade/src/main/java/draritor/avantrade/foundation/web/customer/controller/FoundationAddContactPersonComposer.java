/*
 * Drives a dialog that adds or edits one contact person of a customer, using only name, position
 * and mobile phone. The CustomerContact comes from the "object" argument, and a non-null first
 * name means an existing contact whose values fill the form. On OK, doValidate must pass; then
 * addOrEdit writes the form into the same contact and notifies the optional caller with the "ind"
 * index, or -1 without one.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.foundation.model.domain.CustomerContact;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationAddContactPersonComposer extends CommonComposer{

	private static final long serialVersionUID = 2113543644638557928L;
	private static final Logger log = LogManager.getLogger(FoundationAddContactPersonComposer.class);
	
	//-- MAIN BODY --//
	private Window winCommonAddCustomerContacts;
	private Textbox txtAddContactsName;
	private Textbox txtAddContactsPosition;
	private Textbox txtAddContactsPhone;

	//-- ERROR LABELS --//
	private Label errAddContactsNameEmpty;
	private Label errAddContactsPhoneEmpty;

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		//-- ADDITIONAL INIT --//
		init();
	}


	//-- ADDITIONAL INIT --//

	public void init() {

		// A null "object" argument fails on the next line, so a new entry must pass an empty
		// contact.
		CustomerContact contact = (CustomerContact) arg.get("object");
		
		if(contact.getFirstName() !=null){
			txtAddContactsName.setValue(contact.getFirstName());
			txtAddContactsPosition.setValue(contact.getPosition());
			txtAddContactsPhone.setValue(contact.getMobilePhoneNo());
		}
	}


	//-- ADDITIONAL EVENT --//
	public void onClick$btnAddContactsOk() {
		if(doValidate()) {
			addOrEdit();
			winCommonAddCustomerContacts.onClose();
		}
	}

	public void onClick$btnAddContactsCancel() {
		log.debug("onClick$btnAddContactsCancel");
		winCommonAddCustomerContacts.onClose();
	}

	//-- ADDITIONAL METHOD --//

	public void addOrEdit() {
		log.debug("addOrEdit");
		CustomerContact object =(CustomerContact) arg.get("object"); 

		// The single name field is stored as the first name, and middle and last name stay as they
		// were.
		object.setFirstName(txtAddContactsName.getValue());
		object.setPosition(txtAddContactsPosition.getValue());
		object.setMobilePhoneNo(txtAddContactsPhone.getValue());

		FoundationCustomerAddContactPersonInterface caller =  (FoundationCustomerAddContactPersonInterface) arg.get("caller");
		// The cast requires "ind" to be an Integer when present.
		Integer ind;
		if (arg.get("ind") != null) {
			ind = (Integer) arg.get("ind");
		} else {
			ind = -1;
		}
		if (caller != null) {
			caller.doAfterAddContactPerson(ind, object);
		}
	}

	public boolean doValidate() {
		// Name and phone are required; all checks run so each error label is refreshed.
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtAddContactsName, errAddContactsNameEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtAddContactsPhone, errAddContactsPhoneEmpty)) {
			errAddContactsPhoneEmpty.setValue(Labels.getLabel("msg.customer.authorizedperson.corporate.phoneempty"));
			flag = false;
		}

		// The format check runs even when the empty check failed, and both write the same label,
		// so the format message set last is what remains.
		if(!ComponentValidation.isPhoneNo(txtAddContactsPhone, errAddContactsPhoneEmpty)) {
			errAddContactsPhoneEmpty.setValue(Labels.getLabel("msg.customer.authorizedperson.corporate.phoneformaterror"));
			flag = false;
		}

		return flag;
	}

}
