/*
 * Handles the confirm step of resubmitting a rejected company profile. The pending AVM record
 * comes in through arg, and its stored CompanyProfile is deserialized and cloned. The clone then
 * gets the name, bank, tax, address and contact values passed in the same argument map. The
 * original record and the edited profile go to CompanyProfileEngine. The confirm button runs this
 * path and then either opens a notification page or shows the failure in errCommonError. The back
 * button returns to the parent's resubmit window, and the parent set in doAfterCompose supplies
 * the pages both handlers use.
 */
package draritor.avantrade.foundation.web.companyprofile.controller;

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
import draritor.avantrade.foundation.model.domain.CompanyContact;
import draritor.avantrade.foundation.model.domain.CompanyProfile;
import draritor.avantrade.foundation.model.engine.CompanyProfileEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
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

public class FoundationCompanyProfileResubmitConfirmComposer extends CommonComposer {
    private static final long serialVersionUID = -2040071108935941891L;
    private Window winFoundationCompanyProfileResubmitConfirm;
    /**
     * Set once in doAfterCompose; both button handlers read the create zul and the resubmit window
     * from it.
     */
    private AbstractMainWindowRejected parent;
    /**
     * Key under which the pending AVM application record is passed in arg; it is read both when
     * building the profile and when resubmitting.
     */
    private static final String AVM_DATA = "AVMData";
    /**
     * Passed as the first parameter of the success message, followed by the display name.
     */
    private static final String MODULE_NAME = "CompanyProfile";
    /**
     * Hidden at the start of each confirm click and shown with a message when resubmission returns
     * an error or throws.
     */
    private Label errCommonError;
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The window must sit directly inside an AbstractMainWindowRejected or this cast fails;
        // registering it gives the parent a reference to the confirm window.
        parent = (AbstractMainWindowRejected) winFoundationCompanyProfileResubmitConfirm.getParent();
        parent.setWinConfirm(winFoundationCompanyProfileResubmitConfirm);
    }
    
    /**
     * Builds the edited profile from the arguments and returns a map whose only key is newObject,
     * or null when no AVM record was passed. Each argument key read below must be present with a
     * non-null value, since toString is called on it directly.
     */
    private Map<String, Object> getCompanyProfileObject() {
        AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
        if (AVMData != null) {
            Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
            CompanyProfile currentCompanyProfile = (CompanyProfile) serializedObject;
            // Changes are written to the result of Cloner.clone, not to the deserialized profile
            // itself.
            CompanyProfile newCompanyProfile = (CompanyProfile) Cloner.clone(currentCompanyProfile);
            // The address is taken from the cloned profile, so the setters below act on it before
            // it is set back on that profile.
            Address address = newCompanyProfile.getCompanyAddress();
            
            // Set Company Profile Value
            newCompanyProfile.setShortName(arg.get("shortName").toString());
            newCompanyProfile.setFullName(arg.get("fullName").toString());
            newCompanyProfile.setDisplayName(arg.get("displayName").toString());
            // A missing bankId, or one whose text StringUtil.isNullStr flags, clears both bank
            // fields. Otherwise the value must be a UUID for the cast, and bankCode is then read
            // as well.
            if (arg.get("bankId") == null || StringUtil.isNullStr(arg.get("bankId").toString())) {
                newCompanyProfile.setBankId(null);
                newCompanyProfile.setBankCode("");
            } else {
                newCompanyProfile.setBankId((UUID) arg.get("bankId"));
                newCompanyProfile.setBankCode(arg.get("bankCode").toString());
            }
            newCompanyProfile.setTaxIdNo(arg.get("taxIdentificationNo").toString());
            
            // Set Address Value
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
            // The address is marked not deleted whatever its earlier delete status was.
            address.setDeleteStatus(BooleanStatus.No.getCode());
            newCompanyProfile.setCompanyAddress(address);
            
            // Set Primary Contact Value
            List<CompanyContact> companyContacts = newCompanyProfile.getCompanyContacts();
            // Index 0 is treated as primary unless a second contact exists and is typed primary.
            // For a list of [secondary, primary], the second entry is chosen.
            CompanyContact companyContact = companyContacts.get(0);
            if (companyContacts.size() > 1 && companyContacts.get(1).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()) {
                companyContact = companyContacts.get(1);
            }
            companyContact.setFirstName(arg.get("primaryContactName").toString());
            companyContact.setMobilePhoneNo(arg.get("primaryMobilePhone").toString());
            companyContact.setOfficePhoneNo(arg.get("primaryOfficePhone").toString());
            companyContact.setEmailAddress(arg.get("primaryContactEmail").toString());
            companyContact.setDeleteStatus(BooleanStatus.No.getCode());
            // The type is forced to primary, so the chosen entry becomes primary even if it held
            // another type.
            companyContact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
            
            // Set Secondary Contact Value
            if (companyContacts.size() > 1) {
                // With two or more contacts, index 1 is the default secondary unless index 0 is
                // typed secondary.
                CompanyContact secondaryContact = companyContacts.get(1);
                if (companyContacts.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT.getCode()) {
                    secondaryContact = companyContacts.get(0);
                }
                // When all four secondary fields are empty, the existing secondary is marked
                // deleted; it stays in the list rather than being removed.
                if (arg.get("secondContactName").toString().isEmpty() && arg.get("secondMobilePhone").toString().isEmpty() &&
                        arg.get("secondOfficePhone").toString().isEmpty() && arg.get("secondContactEmail").toString().isEmpty()) {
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
                // With a single contact, a new secondary is appended only if at least one
                // secondary field has text; four empty fields add nothing.
                if (!arg.get("secondContactName").toString().isEmpty() || !arg.get("secondMobilePhone").toString().isEmpty() ||
                        !arg.get("secondOfficePhone").toString().isEmpty() || !arg.get("secondContactEmail").toString().isEmpty()) {
                    CompanyContact secondaryContact = new CompanyContact();
                    secondaryContact.setFirstName(arg.get("secondContactName").toString());
                    secondaryContact.setMobilePhoneNo(arg.get("secondMobilePhone").toString());
                    secondaryContact.setOfficePhoneNo(arg.get("secondOfficePhone").toString());
                    secondaryContact.setEmailAddress(arg.get("secondContactEmail").toString());
                    secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
                    secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
                    companyContacts.add(secondaryContact);
                }
            }
            newCompanyProfile.setCompanyContacts(companyContacts);
            
            Map<String, Object> companyProfileObjects = new HashMap<>();
            companyProfileObjects.put("newObject", newCompanyProfile);
            return companyProfileObjects;
        }
        return null;
    }
    
    /**
     * Looks up the engine bean by name and passes it the original AVM record together with the
     * edited profile. The engine's ReturnCode is returned as is, and a DraritorException
     * propagates to the caller.
     */
    private ReturnCode doResubmit() throws DraritorException {
        Map<String, Object> companyObjects = getCompanyProfileObject();
        CompanyProfile newCompanyProfile = (CompanyProfile) companyObjects.get("newObject");
        
        AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
        CompanyProfileEngine engine = (CompanyProfileEngine) ContextHelper.getApplicationContext()
                .getBean("companyProfileEngine");
        return engine.resubmitCompanyProfile(avmData, newCompanyProfile);
    }
    
    /**
     * Hides any earlier error, then resubmits. On success it opens the notification page with the
     * parent's create zul, a title and a message carrying MODULE_NAME and the display name. An
     * error code is shown in errCommonError, which is scrolled into view.
     */
    public void onClick$btnConfirm(Event e) {
        errCommonError.setVisible(false);
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.companyprofile.resubmitnotify"));
        try {
            ReturnCode result = doResubmit();
            if (!result.isError()) {
                args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess",
                        new Object[] { MODULE_NAME, arg.get("displayName") }));
                navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                        winFoundationCompanyProfileResubmitConfirm);
            } else {
                errCommonError.setVisible(true);
                Clients.scrollIntoView(errCommonError);
                errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed",
                        new Object[] { MessageHelper.getMessage(result) }));
            }
        } catch (DraritorException e1) {
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            // The exception path reports only the exception's code, with an empty parameter array.
            errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));
        }
    }
    
    /**
     * Returns to the resubmit window held by the parent, in place of this confirm window.
     */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinResubmit(), winFoundationCompanyProfileResubmitConfirm);
    }
}
