/*
 * Builds an edited copy of a bond issuer from a stored approval record plus the values the user
 * entered, then resubmits it and reports the outcome. When the window is composed, it registers
 * itself with its parent window. The confirm button runs onClick$btnConfirm, which calls
 * doResubmit, which calls getBondIssuerObject and hands the record and the rebuilt issuer to the
 * engine. On success the user goes to the notify page. On failure the error label is shown. The
 * back button returns to the parent's resubmit window.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.BndisrContact;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.engine.BondIssuerEngine;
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

public class FIBondIssuerResubmitConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -2040071108935941891L;

	private Window winFIBondIssuerResubmitConfirm;
    private AbstractMainWindowRejected parent;
    
    private static final String AVM_DATA = "AVMData";
    
    private static final String MODULE_NAME = "Fixed Income Issuer";
    
    private Label errCommonError;
    
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit directly under an AbstractMainWindowRejected, or this cast throws
		// ClassCastException. Registering as the confirm window lets the parent find this window
		// later.
		parent = (AbstractMainWindowRejected) winFIBondIssuerResubmitConfirm.getParent();
		parent.setWinConfirm(winFIBondIssuerResubmitConfirm);
	}

	
	/**
	 * Returns null when arg holds no AVMData. Otherwise it deserializes the stored issuer, clones
	 * it and applies the edits to the clone. Every key read here must be present in arg, because
	 * calling toString on a missing entry throws NullPointerException.
	 */
	private Map<String, Object> getBondIssuerObject(){
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		if(AVMData != null){
			Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
			BondIssuer currentBondIssuer = ((BondIssuer) serializedObject);
			BondIssuer newBondIssuer = (BondIssuer)Cloner.clone(currentBondIssuer);
			
			newBondIssuer.setBondIssuerCode(arg.get("bondIssuerCode").toString());
			// The classification arrives as a Short, so the entry for rgrClassificationValue must
			// hold that type or the cast fails.
			newBondIssuer.setBondIssuerClass((Short) arg.get("rgrClassificationValue"));
			newBondIssuer.setBondIssuerName(arg.get("fullName").toString());
			newBondIssuer.setExternalCode1(arg.get("clearStreamNumber").toString());
			newBondIssuer.setExternalCode2(arg.get("euroclearNumber").toString());
			newBondIssuer.setExternalCode3(arg.get("other").toString());
			
			// The clone's own address object is edited in place, so setting it back afterwards
			// stores the same reference.
			Address address = newBondIssuer.getBndisrAddress();
			
			address.setLine1(arg.get("addrLine1").toString());
			address.setLine2(arg.get("addrLine2").toString());
			address.setLine3(arg.get("addrLine3").toString());
			address.setLine4(arg.get("addrLine4").toString());
			address.setPhoneNo(arg.get("phoneNo").toString());
			address.setFaxNo(arg.get("addrFaxNo").toString());
			address.setCity(arg.get("cityCode").toString());
			address.setPostalCode(arg.get("addrPostalCode").toString());
			address.setProvince(arg.get("provinceCode").toString());
			address.setCountry(arg.get("countryCode").toString());
			address.setDeleteStatus(BooleanStatus.No.getCode());
			newBondIssuer.setBndisrAddress(address);
			
			List<BndisrContact> bondIssuerContacts = newBondIssuer.getBndisrContacts();
			
			// PRIMARY CONTACT
			BndisrContact primaryContact = bondIssuerContacts.get(0);
			if(bondIssuerContacts.size() > 1
					&& bondIssuerContacts.get(1).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode() ){
				primaryContact = bondIssuerContacts.get(1);
			}
			
			primaryContact.setFirstName(arg.get("primaryContactName").toString());
			primaryContact.setMobilePhoneNo(arg.get("primaryMobilePhone").toString());
			primaryContact.setOfficePhoneNo(arg.get("primaryOfficePhone").toString());
			primaryContact.setEmailAddress(arg.get("primaryContactEmail").toString());
			primaryContact.setDeleteStatus(BooleanStatus.No.getCode());
			// The type is forced to PRIMARY even when the chosen entry had another type.
			primaryContact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
			
			// With two contacts, index 1 is the default secondary, and index 0 is used when it is
			// typed SECONDARY. If all four secondary fields are blank, the contact is flagged as
			// deleted but kept in the list; otherwise it is overwritten and revived.
			if(bondIssuerContacts.size() > 1){
				BndisrContact secondaryContact = bondIssuerContacts.get(1);
				if(bondIssuerContacts.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT.getCode()){
					secondaryContact = bondIssuerContacts.get(0);
				}
				
				if(arg.get("secondContactName").toString().isEmpty()
						&& arg.get("secondMobilePhone").toString().isEmpty()
						&& arg.get("secondOfficePhone").toString().isEmpty()
						&& arg.get("secondContactEmail").toString().isEmpty()){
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
				// With at most one stored contact, a new secondary contact is appended only when
				// at least one of its four fields is non-empty.
				if(arg.get("secondContactName").toString().isEmpty()
						&& arg.get("secondMobilePhone").toString().isEmpty()
						&& arg.get("secondOfficePhone").toString().isEmpty()
						&& arg.get("secondContactEmail").toString().isEmpty()){
					// Do nothing, in this case no secondary contact
				} else {
					BndisrContact secondaryContact = new BndisrContact();
					secondaryContact.setFirstName(arg.get("secondContactName").toString());
					secondaryContact.setMobilePhoneNo(arg.get("secondMobilePhone").toString());
					secondaryContact.setOfficePhoneNo(arg.get("secondOfficePhone").toString());
					secondaryContact.setEmailAddress(arg.get("secondContactEmail").toString());
					secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
					secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
					bondIssuerContacts.add(secondaryContact);
				}
			}
			
			newBondIssuer.setBndisrContacts(bondIssuerContacts);
			newBondIssuer.setDeleteStatus(BooleanStatus.No.getCode());
			Map<String,Object> bondIssuerObjects = new HashMap<String, Object>();
			// doResubmit reads the rebuilt issuer back from this map under the key newObject.
			bondIssuerObjects.put("newObject", newBondIssuer);
			
			return bondIssuerObjects;
		}
		return null;
	}
	
	private ReturnCode doResubmit() throws DraritorException{
		// Get the handler
		BondIssuerEngine engine = (BondIssuerEngine) ContextHelper.getApplicationContext().getBean("bondIssuerEngine");
		
		// The engine receives both the original approval record and the edited copy.
		Map<String,Object> bondIssuerObjects = getBondIssuerObject();
		BondIssuer newBondIssuer = (BondIssuer)bondIssuerObjects.get("newObject");
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		
		return engine.resubmitBondIssuer(avmData,newBondIssuer);
	}
	
    public void onClick$btnConfirm(Event e) {
    	// Clears any error left from an earlier attempt before trying again.
    	errCommonError.setVisible(false);
        Map<String,Object> args = new HashMap<String, Object>();
        // The notify page receives the parent's create page and a title, so it can offer a path
        // onward.
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.bondissuer.title.resubmitconfirm"));
		try {
			ReturnCode result = doResubmit();
			// On success the notify page names the module and the issuer. On an error return code
			// or a DraritorException the message is shown inline and scrolled into view, and the user
			// stays here.
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess",
										new Object[] { MODULE_NAME , arg.get("fullName") }));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFIBondIssuerResubmitConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed",
						new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed",
					new Object[] { MessageHelper.getMessage(e1.getCode()) }));
		}
    }
    
    public void onClick$btnBack(Event e) {
    	// Returns to the parent's resubmit window and leaves this confirm window behind.
    	backTo(parent.getWinResubmit(), winFIBondIssuerResubmitConfirm);
    }
}
