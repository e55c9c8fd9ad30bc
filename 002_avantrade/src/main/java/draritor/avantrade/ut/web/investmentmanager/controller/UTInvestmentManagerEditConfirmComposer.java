/*
 * Builds an edited InvestmentManager from the values passed to the confirm window and submits it
 * as an update transaction when the user confirms. doAfterCompose registers the window with its
 * search parent. That parent later supplies the edit window for going back and the create page
 * path for the notification. onClick$btnConfirm calls doEdit, which calls
 * getInvestmentManagerObject to reload the stored record by the id in txtInvMgrId and overwrite
 * its fields, address and contacts from the arg map. A successful result navigates to a
 * notification page; a failed result or a thrown DraritorException shows a message in
 * errCommonError instead.
 */
package draritor.avantrade.ut.web.investmentmanager.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Classification;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.InvmgrContact;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;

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

public class UTInvestmentManagerEditConfirmComposer extends CommonComposer {
	private Window winUTInvestmentManagerConfirm;
	private AbstractMainWindowSearch parent;
	
	private Label lblClassificationResult;
	/**
	 * Holds the manager id as text; it must parse as a UUID, or UUID.fromString in
	 * getInvestmentManagerObject throws IllegalArgumentException.
	 */
	private Textbox txtInvMgrId;
	/**
	 * Inserted, together with the full name from arg, into the message shown when a
	 * DraritorException is caught.
	 */
	private static final String MODULE_NAME = "Investment Manager";
	
	/** Initializes serial version UID. */
	private static final long serialVersionUID = 1L;
	private Label errCommonError;
	/**
	 * After composing, registers this window as the confirm window of the parent.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the window's parent to be an AbstractMainWindowSearch, otherwise
		// ClassCastException; the parent is kept for the back and confirm handlers.
		parent = (AbstractMainWindowSearch) winUTInvestmentManagerConfirm.getParent();
		parent.setWinConfirm(winUTInvestmentManagerConfirm);
	}
	
	/**
	 * Method to get investment manager object from confirm page.
	 * @return investment manager
	 * @throws DraritorException
	 */
	private InvestmentManager getInvestmentManagerObject() throws DraritorException {
		// Starts from the stored record rather than a new object, so fields the form does not set
		// keep their loaded values. Every arg value read below goes through toString, so a missing
		// or null entry throws NullPointerException.
		InvestmentManagerEngine invEngine = ((InvestmentManagerEngine) ContextHelper
				.getApplicationContext().getBean("invEngine"));
		UUID invMgrId = UUID.fromString(txtInvMgrId.getValue());
		InvestmentManager invMgr = invEngine.loadInvestmentManagerdetail(invMgrId);
		Address address = invMgr.getAddress();
	
		
		invMgr.setInvManagerCode(arg.get("txtCode").toString());
		// A case-insensitive match with the string of Classification.Bank gives the Bank code; any
		// other label text gives NonBank.
		if (lblClassificationResult.getValue().equalsIgnoreCase(
				Classification.Bank.toString())) {
			invMgr.setClassification(Classification.Bank.getCode());
		} else {
			invMgr.setClassification(Classification.NonBank.getCode());
		}
		
		invMgr.setFullName(arg.get("txtFullName").toString());
		invMgr.setDisplayName(arg.get("txtDisplayName").toString());
		invMgr.setIssuerRegulatoryCode(arg.get("txtIssuerRegulatoryCode")
				.toString());
		// Both the manager and its address are written with delete status No, so a confirmed edit
		// leaves them active.
		invMgr.setDeleteStatus(BooleanStatus.No.getCode());
		invMgr.setShowFee((Short)arg.get("rgrShowFeeValue"));
		
		// address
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
		
		invMgr.setAddress(address);

		
		// Investment manager contact
		List<InvmgrContact> lst = invMgr.getInvmgrContacts();
		// Requires at least one contact, since get(0) throws on an empty list. Index 0 is taken as
		// primary unless a second contact exists and is typed PRIMARY_CONTACT; for a list
		// [secondary, primary] the primary is index 1.
		InvmgrContact primaryContact = lst.get(0);
		if (lst.size() > 1 && lst.get(1).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()) {
			primaryContact = lst.get(1);
		}
		
		primaryContact.setFirstName(arg.get("txtPrimaryContactName").toString());
		primaryContact.setOfficePhoneNo(arg.get("txtPrimaryContactOfficePhone").toString());
		primaryContact.setMobilePhoneNo(arg.get("txtPrimaryContactMobilePhone").toString());
		primaryContact.setEmailAddress(arg.get("txtPrimaryContactEmail").toString());
		primaryContact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
		primaryContact.setDeleteStatus(BooleanStatus.No.getCode());
		
		
		// With two contacts, the secondary is index 1 by default, or index 0 when index 0 is typed
		// SECONDARY_CONTACT. If all four secondary fields are empty strings, the contact is
		// flagged deleted and stays in the list with status Yes; otherwise its fields are
		// overwritten.
		if (lst.size() > 1) { // has secondary contact
			if (arg.get("txtSecondContactName").toString().isEmpty() &&
					arg.get("txtSecondContactOfficePhone").toString().isEmpty() &&
					arg.get("txtSecondContactMobilePhone").toString().isEmpty() &&
					arg.get("txtSecondContactEmail").toString().isEmpty()
					) { // mark secondary contact as deleted if all fields are empty
				InvmgrContact secondaryContact = lst.get(1);
				if (lst.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT.getCode()) {
					secondaryContact = lst.get(0);
				}						
				secondaryContact.setDeleteStatus(BooleanStatus.Yes.getCode());
				
			} else { // edit secondary contact
				InvmgrContact secondaryContact = lst.get(1);
				if (lst.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT.getCode()) {
					secondaryContact = lst.get(0);
				}						
				secondaryContact.setFirstName(arg.get("txtSecondContactName").toString());
				secondaryContact.setOfficePhoneNo(arg.get("txtSecondContactOfficePhone").toString());
				secondaryContact.setMobilePhoneNo(arg.get("txtSecondContactMobilePhone").toString());
				secondaryContact.setEmailAddress(arg.get("txtSecondContactEmail").toString());
				secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
				secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
			}
		}
		
		// add new secondary contact
		if (lst.size() == 1 && !(arg.get("txtSecondContactName").toString().trim().isEmpty() &&
				arg.get("txtSecondContactMobilePhone").toString().trim().isEmpty() &&
				arg.get("txtSecondContactOfficePhone").toString().trim().isEmpty() &&
				arg.get("txtSecondContactEmail").toString().trim().isEmpty()
				)) {
			// Reached only when the list holds one contact and at least one secondary field is
			// non-blank after trimming. Here a field of only spaces counts as empty, unlike the
			// check for an existing secondary. The new contact is appended to the list from
			// getInvmgrContacts.
			InvmgrContact secondaryContact = new InvmgrContact();
			secondaryContact.setFirstName(arg.get("txtSecondContactName").toString());
			secondaryContact.setMobilePhoneNo(arg.get("txtSecondContactMobilePhone").toString());
			secondaryContact.setOfficePhoneNo(arg.get("txtSecondContactOfficePhone").toString());
			secondaryContact.setEmailAddress(arg.get("txtSecondContactEmail").toString());
			secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
			secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
			lst.add(secondaryContact);
		}
			
		invMgr.setInvmgrContacts(lst);		
		return invMgr;		
	}
	
	/**
	 * Method to do edit investment manager transaction.
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode doEdit() throws DraritorException {
		// Loads the record again after getInvestmentManagerObject has applied the form values and
		// passes it as the previous state; the edited object fills both the second and third
		// arguments.
		InvestmentManagerEngine invEngine = ((InvestmentManagerEngine) ContextHelper
				.getApplicationContext().getBean("invEngine"));
		InvestmentManager investmentManager = getInvestmentManagerObject(); 
		InvestmentManager prevInvestmentManager = invEngine.loadInvestmentManagerdetail(investmentManager.getInvManagerId());
		return invEngine.submitInvestmentManager(TransactionType.UPDATE_INVESTMENT_MANAGER, investmentManager, investmentManager, prevInvestmentManager);
	}
	
	/**
	 * Method To Handle Event Confirm
	 * @param e
	 */
	public void onClick$btnConfirm(Event e){
		// Hides any error left from an earlier attempt before this one runs.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// zul carries the parent's create page path and title the heading label for the
		// notification page.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.investmentmanager.editnotifytitle"));
		try {
			// Failures arrive two ways. An error ReturnCode is shown with its own message. A
			// DraritorException's code is formatted with the module name and the full name from
			// arg.
			ReturnCode result = doEdit();
			if (!result.isError()) {
				// success message
				args.put("Notification", 
						CommonFns.getLabel("lbl.ut.investmentmanager.edit.success.notif",
								new Object[]{MessageHelper.getMessage(result)}));
				// navigate to notification page
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winUTInvestmentManagerConfirm);
				
			} else {
				// error message
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.ut.investmentmanager.edit.fail.notif",
						new Object[]{MessageHelper.getMessage(result)}));
				
			}
		} catch (DraritorException e1) {
			// error message
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.ut.investmentmanager.edit.fail.notif",
					new Object[]{MessageHelper.getMessage(e1.getCode(),new Object[] {MODULE_NAME,arg.get("txtFullName") })}));
		}
	}
	
	/**
	 * This method is for button back in edit investment manger confirm page.
	 * @param e is active event.
	 */
	public void onClick$btnBack(Event e) {
		// Hands control back to the edit window registered on the parent, from this confirm
		// window.
		backTo(parent.getWinEdit(), winUTInvestmentManagerConfirm);
	}
	
}
