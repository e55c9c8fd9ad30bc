/*
 * Shows one authorized person's details read-only in a popup. On compose it copies the
 * CustomerContact from the "object" argument into labels, maps the citizenship code to a display
 * value and formats the three dates with the application's date pattern. The OK handler reports
 * back to the "caller" with the "idx" argument and the contact stored under the "CustomerContact"
 * argument, then closes the window.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.domain.CustomerContact;

import java.text.SimpleDateFormat;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationAuthPersonViewPopupComposer extends CommonComposer {

    private static final long serialVersionUID = 1L;
    private Window winCommonViewCustomerAuthPerson;

    private Label lblAddAuthFirstName;
    private Label lblAddAuthMiddleName;
    private Label lblAddAuthLastName;
    private Label lblAddAuthPersonPosition;
    private Label lblAddAuthCitizen;
    private Label lblAddAuthIdNo;
    private Label lblAddAuthIdExp;
    private Label lblAddAuthPassportNo;
    private Label lblAddAuthPassportExp;
    private Label lblAddAuthTaxReg;
    private Label lblAddAuthTaxNo;
    private Label lblAddAuthPersonPhone;
    
    @Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Citizenship shows the WNI value unless the code equals WNA's code, so any other code
		// also displays as WNI.
		String cityzenship = Citizenship.WNI.getValue();
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		CustomerContact object = (CustomerContact) this.arg.get("object");
		this.lblAddAuthFirstName.setValue(object.getFirstName());
		this.lblAddAuthMiddleName.setValue(object.getMiddleName());
		this.lblAddAuthLastName.setValue(object.getLastName());
		this.lblAddAuthPersonPosition.setValue(object.getPosition());
		if (object.getCitizenship() == Citizenship.WNA.getCode())
			cityzenship = Citizenship.WNA.getValue();
		this.lblAddAuthCitizen.setValue(cityzenship);
		this.lblAddAuthIdNo.setValue(object.getIdNo());
		// Null dates leave their labels untouched, because formatting a null date would throw.
		if (object.getIdExpiredDate() != null)
			this.lblAddAuthIdExp.setValue(sdf.format(object.getIdExpiredDate()));
		this.lblAddAuthPassportNo.setValue(object.getPassportNo());
		if (object.getPassportExpiredDate() != null)
			this.lblAddAuthPassportExp.setValue(sdf.format(object.getPassportExpiredDate()));
		this.lblAddAuthTaxNo.setValue(object.getTaxIdNo());
		if (object.getTaxIdRegistrationDate() != null)
			this.lblAddAuthTaxReg.setValue(sdf.format(object.getTaxIdRegistrationDate()));
		this.lblAddAuthPersonPhone.setValue(object.getMobilePhoneNo());
	}

    public void onClick$btnOk(Event event) {
        FoundationCustomerViewAuthPersonInterface caller = (FoundationCustomerViewAuthPersonInterface) this.arg.get("caller");
        Integer idx;
        // A missing "idx" becomes -1, so the callback always receives a number.
        if (this.arg.get("idx") != null) {
            idx = (Integer) arg.get("idx");
        } else {
            idx = -1;
        }

        if (caller != null)
            caller.doAfterViewAuthPerson(idx, (CustomerContact) this.arg.get("CustomerContact"));
        this.winCommonViewCustomerAuthPerson.onClose();
    }
}
