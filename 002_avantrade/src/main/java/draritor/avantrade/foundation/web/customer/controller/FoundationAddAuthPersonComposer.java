/*
 * Drives a dialog that adds or edits one authorized person of a customer. The dialog arguments
 * must carry the CustomerContact under "object"; it may also carry a caller under "caller" and a
 * row index under "ind". On open, init builds the two citizenship radios and copies the contact
 * into the form if it already has a first name. On OK, doValidate must pass, then addOrEdit writes
 * the form back into the same contact and hands it to the caller before the window closes. Cancel
 * closes the window without touching the contact.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.util.DateUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationAddAuthPersonComposer extends CommonComposer{

	private static final Logger log = LogManager.getLogger(FoundationAddAuthPersonComposer.class);

	private static final long serialVersionUID = 4517709082467735157L;

	// -- MAIN BODY --//
	private Window winCommonAddCustomerAuthPerson;
	private Textbox txtAddAuthFirstName;
	private Textbox txtAddAuthMiddleName;
	private Textbox txtAddAuthLastName;
	private Textbox txtAddAuthPersonPosition;
	private Radiogroup rgrAddAuthCitizen;
	private Textbox txtAddAuthIdNo;
	private DateboxRefined dbAddAuthIdExp;
	private Textbox txtAddAuthPassportNo;
	private DateboxRefined dbAddAuthPassportExp;
	private Textbox txtAddAuthTaxNo;
	private DateboxRefined dbAddAuthTaxReg;
	private Textbox txtAddAuthPersonPhone;

	//mandatory
	private Label errAddAuthFisrtNameEmpty;
	private Label errAddAuthCitizenEmpty;
	private Label errAddAuthPersonPhoneEmpty;

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		init();
	}

	// -- ADDITIONAL INIT --//

	public void init() {

		// A null "object" argument fails here, so every opener must pass a contact, even an empty
		// one for a new entry.
		CustomerContact contact = (CustomerContact) arg.get("object");
		// Each radio shows the citizenship's display value and stores its short code as a string,
		// which addOrEdit later parses back with Short.valueOf.
		Radio wni = new Radio(Citizenship.WNI.getValue());
		wni.setValue(Short.toString(Citizenship.WNI.getCode()));
		wni.setParent(rgrAddAuthCitizen);
		Radio wna = new Radio(Citizenship.WNA.getValue());
		wna.setValue(Short.toString(Citizenship.WNA.getCode()));
		wna.setParent(rgrAddAuthCitizen);

		// A non-null first name marks an existing contact being edited; a new contact leaves every
		// field blank and no radio selected.
		if (contact.getFirstName() !=null) {
			txtAddAuthFirstName.setValue(contact.getFirstName());
			txtAddAuthMiddleName.setValue(contact.getMiddleName());
			txtAddAuthLastName.setValue(contact.getLastName());
			txtAddAuthPersonPosition.setValue(contact.getPosition());
			txtAddAuthPersonPhone.setValue(contact.getMobilePhoneNo());
			txtAddAuthIdNo.setValue(contact.getIdNo());
			dbAddAuthIdExp.setValue(contact.getIdExpiredDate());
			txtAddAuthPassportNo.setValue(contact.getPassportNo());
			dbAddAuthPassportExp.setValue(contact.getPassportExpiredDate());
			txtAddAuthTaxNo.setValue(contact.getTaxIdNo());
			dbAddAuthTaxReg.setValue(contact.getTaxIdRegistrationDate());
			// A radio is preselected only when the stored code equals the WNI or WNA code; any
			// other code or null leaves the group unselected.
			if(contact.getCitizenship() != null && contact.getCitizenship().shortValue() == Citizenship.WNI.getCode()) {
				rgrAddAuthCitizen.setSelectedItem(wni);
			}
			if(contact.getCitizenship() != null && contact.getCitizenship().shortValue() == Citizenship.WNA.getCode()) {
				rgrAddAuthCitizen.setSelectedItem(wna);
			}
		}
	}

	// -- ADDITIONAL EVENT --//

	public void onClick$btnAddAuthPersonCancel() {
		winCommonAddCustomerAuthPerson.onClose();
	}

	/**
	 * The window stays open when validation fails, so the user can correct the fields flagged by
	 * the error labels.
	 */
	public void onClick$btnAddAuthPersonOk() {
		if(doValidate()) {
			addOrEdit();
			winCommonAddCustomerAuthPerson.onClose();
		}
	}

	// -- ADDITIONAL METHOD --//

	public void addOrEdit() {
		log.debug("addOrEdit");
		// The contact from the arguments is changed in place, so the opener's own object holds the
		// new values even before the callback runs.
		CustomerContact object =(CustomerContact) arg.get("object"); 

		object.setFirstName(txtAddAuthFirstName.getValue());
		object.setMiddleName(txtAddAuthMiddleName.getValue());
		object.setLastName(txtAddAuthLastName.getValue());
		object.setPosition(txtAddAuthPersonPosition.getValue());
		// A radio must be selected here; doValidate checks the group before OK calls this method.
		object.setCitizenship(Short.valueOf(rgrAddAuthCitizen.getSelectedItem().getValue()));
		object.setIdNo(txtAddAuthIdNo.getValue());
		// Each date passes through DateUtil.getDateOnly before it is stored; the ID, passport and
		// tax dates are optional.
		object.setIdExpiredDate(DateUtil.getDateOnly(dbAddAuthIdExp.getValue()));
		object.setPassportNo(txtAddAuthPassportNo.getValue());
		object.setPassportExpiredDate(DateUtil.getDateOnly(dbAddAuthPassportExp.getValue()));
		object.setTaxIdNo(txtAddAuthTaxNo.getValue());
		object.setTaxIdRegistrationDate(DateUtil.getDateOnly(dbAddAuthTaxReg.getValue()));
		object.setMobilePhoneNo(txtAddAuthPersonPhone.getValue());

		FoundationCustomerAddAuthPersonInterface caller =  (FoundationCustomerAddAuthPersonInterface) arg.get("caller");
		// The "ind" argument must be an Integer because of the direct cast; without it the index
		// is -1, passed when no row index was given.
		Integer ind;
		if (arg.get("ind") != null) {
			ind = (Integer) arg.get("ind");
		} else {
			ind = -1;
		}
		// With no caller the edits are still applied to the contact; only the notification is
		// skipped.
		if (caller != null) {
			caller.doAfterAddAuthPerson(ind, object);
		}
	}

	public boolean doValidate() {
		// Every check runs, without stopping at the first failure, so all error labels are
		// refreshed in one pass.
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtAddAuthFirstName, errAddAuthFisrtNameEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyRadio(rgrAddAuthCitizen, errAddAuthCitizenEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtAddAuthPersonPhone, errAddAuthPersonPhoneEmpty)) {
			// The phone empty and format checks share one label and both run; when both fail, the
			// format message set afterwards is the one left showing.
			errAddAuthPersonPhoneEmpty.setValue(Labels.getLabel("msg.customer.authorizedperson.corporate.phoneempty"));
			flag = false;
		}

		if(!ComponentValidation.isPhoneNo(txtAddAuthPersonPhone, errAddAuthPersonPhoneEmpty)) {
			errAddAuthPersonPhoneEmpty.setValue(Labels.getLabel("msg.customer.authorizedperson.corporate.phoneformaterror"));
			flag = false;
		}

		return flag;
	}

}
