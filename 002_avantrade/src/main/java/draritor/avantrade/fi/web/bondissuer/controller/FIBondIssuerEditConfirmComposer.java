/*
 * Confirm step of the bond issuer edit flow. On confirm, it reloads the stored issuer by the id in
 * the bondIssuerId label and overwrites its fields, address and contacts with the values in the
 * arg map. It then submits the result as an UPDATE_BOND_ISSUER transaction. On success it
 * navigates to the common notification page; on failure it shows the error label. doAfterCompose
 * must run first because it resolves the parent window that both buttons rely on.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.BndisrContact;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.engine.BondIssuerEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Classification;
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
import org.zkoss.zul.Window;

public class FIBondIssuerEditConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 6876089708966702009L;
	private Window winFIBondIssuerConfirm;
	private AbstractMainWindowSearch parent;
	/**
	 * Passed as the first message parameter, before the issuer's full name, when formatting both
	 * the success message and the exception message.
	 */
	private static final String MODULE = "Fixed Income Issuer";
	/**
	 * Holds the issuer id as text; UUID.fromString throws IllegalArgumentException if the text is
	 * not in UUID form.
	 */
	private Label bondIssuerId; 
	private Label errCommonError;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast throws ClassCastException if this window is placed under any other kind of
		// parent; the window is then registered as the parent's confirm window.
		parent = (AbstractMainWindowSearch) winFIBondIssuerConfirm.getParent();
		parent.setWinConfirm(winFIBondIssuerConfirm);
	}

	public void onClick$btnBack(Event e) {
		// Returns from this confirm window to the edit window that the parent holds.
		backTo(parent.getWinEdit(), winFIBondIssuerConfirm);
	}

	/**
	 * Loads the stored bond issuer and applies the edited values passed in the arguments.
	 * @return the updated BondIssuer
	 * @throws DraritorException
	 */
	private BondIssuer getBondIssuerObject() throws DraritorException {
		// The engine is looked up by bean name on each call rather than kept in a field.
		BondIssuerEngine engine = (BondIssuerEngine) ContextHelper.getApplicationContext().getBean("bondIssuerEngine");
		BondIssuer bondIssuer = engine.getBondIssuerById(UUID.fromString(bondIssuerId.getValue()));
		// Each value is read with toString(), so a missing key here throws NullPointerException;
		// only fax, country, province and city are null-checked below.
		bondIssuer.setBondIssuerCode(arg.get("txtBondIssuerCode").toString());
		String bondClass = arg.get("rgrClassificationValue").toString();
		// The comparison ignores case, and anything that is not the Bank text becomes NonBank:
		// "bank" gives the Bank code, while "Government" gives the NonBank code.
		if (bondClass.equalsIgnoreCase(Classification.Bank.toString())) {
			bondIssuer.setBondIssuerClass(Classification.Bank.getCode());
		} else {
			bondIssuer.setBondIssuerClass(Classification.NonBank.getCode());
		}
		bondIssuer.setBondIssuerName(arg.get("txtFullName").toString());
		bondIssuer.setExternalCode1(arg.get("txtClearstreamNumber").toString());
		bondIssuer.setExternalCode2(arg.get("txtEuroclearNumber").toString());
		bondIssuer.setExternalCode3(arg.get("txtOthers").toString());
		bondIssuer.setDeleteStatus(BooleanStatus.No.getCode());

		// bond Issuer Address
		Address bondAddress = bondIssuer.getBndisrAddress();
		// The stored issuer must already have an address, because it is dereferenced without a
		// check.
		bondAddress.setDeleteStatus(BooleanStatus.No.getCode());
		bondAddress.setLine1(arg.get("txtAddrLine1").toString());
		bondAddress.setLine2(arg.get("txtAddrLine2").toString());
		bondAddress.setLine3(arg.get("txtAddrLine3").toString());
		bondAddress.setLine4(arg.get("txtAddrLine4").toString());
		bondAddress.setPhoneNo(arg.get("txtPhoneNo").toString());
		// A null fax, country, province or city leaves the stored value as it was instead of
		// clearing it.
		if (arg.get("txtFaxNo") != null) {
			bondAddress.setFaxNo(arg.get("txtFaxNo").toString());
		}
		if (arg.get("countryCode") != null) {
			bondAddress.setCountry(arg.get("countryCode").toString());
		}
		if (arg.get("provinceCode") != null) {
			bondAddress.setProvince(arg.get("provinceCode").toString());
		}
		if (arg.get("cityCode") != null) {
			bondAddress.setCity(arg.get("cityCode").toString());
		}
		bondAddress.setPostalCode(arg.get("txtAddrPostalCode").toString());

		bondIssuer.setBndisrAddress(bondAddress);

		// Contact
		List<BndisrContact> bondContacts = bondIssuer.getBndisrContacts();	
		//update primary Contact
		BndisrContact primaryContact = bondContacts.get(0);
		if(bondContacts.size() > 1) {
			if(bondContacts.get(1).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()){
				primaryContact = bondContacts.get(1);
			}	
		}
		primaryContact.setDeleteStatus(BooleanStatus.No.getCode());
		primaryContact.setFirstName(arg.get("txtPrimaryContactName").toString());
		primaryContact.setOfficePhoneNo(arg.get("txtPrimaryContactOfficePhone").toString());
		primaryContact.setMobilePhoneNo(arg.get("txtPrimaryContactMobilePhone").toString());
		primaryContact.setEmailAddress(arg.get("txtPrimaryContactEmail").toString());	

		// An existing second contact is updated only when all four second-contact fields are
		// non-empty. Otherwise it stays in the list with delete status Yes. It is taken from index
		// 1 unless index 0 is typed SECONDARY.
		if(bondContacts.size() > 1){
			if((! arg.get("txtSecondContactName").toString().isEmpty()) && (! arg.get("txtSecondContactOfficePhone").toString().isEmpty()) && (! arg.get("txtSecondContactMobilePhone").toString().isEmpty()) && (! arg.get("txtSecondContactEmail").toString().isEmpty())){
				BndisrContact secondContact = bondContacts.get(1);
				if(bondContacts.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT.getCode()){
					secondContact = bondContacts.get(0);
				}
				secondContact.setDeleteStatus(BooleanStatus.No.getCode());
				secondContact.setFirstName(arg.get("txtSecondContactName").toString());
				secondContact.setOfficePhoneNo(arg.get("txtSecondContactOfficePhone").toString());
				secondContact.setMobilePhoneNo(arg.get("txtSecondContactMobilePhone").toString());
				secondContact.setEmailAddress(arg.get("txtSecondContactEmail").toString());
			} else {
				BndisrContact secondContact = bondContacts.get(1);
				if(bondContacts.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT.getCode()){
					secondContact = bondContacts.get(0);
				}
				secondContact.setDeleteStatus(BooleanStatus.Yes.getCode());
			}	
		}

		// if secondContact null/not yet exist and user choose to add new second contact
		if(bondContacts.size() == 1 && ((! arg.get("txtSecondContactName").toString().isEmpty()) || (! arg.get("txtSecondContactOfficePhone").toString().isEmpty()) || (! arg.get("txtSecondContactMobilePhone").toString().isEmpty()) || (! arg.get("txtSecondContactEmail").toString().isEmpty()))){
			BndisrContact secondContact = new BndisrContact();
			secondContact.setDeleteStatus(BooleanStatus.No.getCode());
			secondContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
			secondContact.setFirstName(arg.get("txtSecondContactName").toString());
			secondContact.setOfficePhoneNo(arg.get("txtSecondContactOfficePhone").toString());
			secondContact.setMobilePhoneNo(arg.get("txtSecondContactMobilePhone").toString());
			secondContact.setEmailAddress(arg.get("txtSecondContactEmail").toString());
			bondContacts.add(secondContact);	
		} 
		bondIssuer.setBndisrContacts(bondContacts);
		return bondIssuer;
	}

	/**
	 * The updated issuer goes in both middle arguments, and a fresh fetch by the same id is passed
	 * as the previous state.
	 */
	private ReturnCode doEdit() throws DraritorException {
		BondIssuerEngine engine = (BondIssuerEngine) ContextHelper.getApplicationContext().getBean("bondIssuerEngine");
		BondIssuer bondIssuer = getBondIssuerObject();
		BondIssuer prevBondIssuer = engine.getBondIssuerById(bondIssuer.getBondIssuerId());
		ReturnCode result = engine.submitBondIssuer(
				TransactionType.UPDATE_BOND_ISSUER, 
				bondIssuer,
				bondIssuer,
				prevBondIssuer);	

		return result;
	}

	public void onClick$btnConfirm(Event e) throws DraritorException {
		// Hides any message left from an earlier attempt before this submit.
		errCommonError.setVisible(false);

		// to notification next page.
		Map<String, Object> args = new HashMap<>();
		// The notification page receives the parent's create zul and the edit title; the message
		// is added only on success.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.bondissuer.editnotifytitle"));

		try {
			// Failure comes two ways. An error ReturnCode is formatted from the code alone. A
			// DraritorException is formatted with the module name and the issuer's full name.
			ReturnCode returnCode = doEdit();
			// On success, the message for the returned code is formatted with the module name and
			// the full name, then wrapped in the success label.
			if (!returnCode.isError()) {
				args.put(
						"Notification", CommonFns.getLabel("lbl.fi.bondissuer.success.edit", new Object[] {MessageHelper.getMessage(returnCode.getCode(), new Object[] {MODULE, arg.get("txtFullName")})}));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFIBondIssuerConfirm);
			} else {
				errCommonError.setVisible(true);
				// Scrolls the error label into view so the failure text is visible on a long form.
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(
						CommonFns.getLabel("lbl.fi.bondissuer.failed.edit", new Object[] {MessageHelper.getMessage(returnCode)}));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(
					CommonFns.getLabel("lbl.fi.bondissuer.failed.edit", new Object[] {MessageHelper.getMessage(e1.getCode(), new Object[] {MODULE, arg.get("txtFullName")})}));
		}
	}
}
