/*
 * Builds an investment manager from the map filled by the create page's getArgs (available here as
 * arg), submits it through the InvestmentManagerEngine bean, and reports the outcome. The manager,
 * its address and each contact get a new random UUID every time the object is built. On a
 * non-error ReturnCode the user is sent to the common notification page. An error result or a
 * DraritorException shows a message on this page instead. Back returns to the create window that
 * the create composer registered with the shared parent window.
 */
package draritor.avantrade.ut.web.investmentmanager.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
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

import java.util.ArrayList;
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

/**
 * This class is responsible to perform user interaction on UTInvestmentManagerConfirm.zul.
 */
public class UTInvestmentManagerCreateConfirmComposer extends CommonComposer {
	
	/**
	 * window
	 */
	private Window winUTInvestmentManagerConfirm;

	/**
	 * Enclosing window, set in doAfterCompose; it supplies the create zul path and the create
	 * window used by Confirm and Back.
	 */
	private AbstractMainWindowCreate parent;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Passed with the full name as message parameters when a DraritorException is reported.
	 */
	private static final String MODULE_NAME = "Investment Manager";
	
	/**
	 * Source of the classification when the object is built, instead of the args map.
	 */
	private Label lblClassificationResult;
	
	private Label errCommonError;
	
	/**
	 * Initialize value
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must be a MainWinUTInvestmentManagerCreate, or this cast fails; registering
		// the confirm window here lets the parent reach both pages.
		parent = (MainWinUTInvestmentManagerCreate) winUTInvestmentManagerConfirm.getParent();
		parent.setWinConfirm(winUTInvestmentManagerConfirm);
	}
	
	/**
	 * Reads the keys written by the create page's getArgs; any key that is absent or null makes
	 * its toString call fail.
	 */
	private InvestmentManager getInvestmentManagerObject() {
		InvestmentManager invMgr = new InvestmentManager();
		Address address = new Address();

		invMgr.setInvManagerId(UUID.randomUUID());
		invMgr.setInvManagerCode(arg.get("txtCode").toString());
		// Bank is chosen only when the label text equals Classification.Bank's string form; any
		// other text, including empty, becomes NonBank.
		if (Classification.Bank.toString().equals(lblClassificationResult.getValue())) {
			invMgr.setClassification(Classification.Bank.getCode());	
		} else {
			invMgr.setClassification(Classification.NonBank.getCode());
		}
		invMgr.setFullName(arg.get("txtFullName").toString());
		invMgr.setDisplayName(arg.get("txtDisplayName").toString());
		invMgr.setIssuerRegulatoryCode(arg.get("txtIssuerRegulatoryCode").toString());
		invMgr.setDeleteStatus(BooleanStatus.No.getCode());
		// The cast matches the Short that getArgs stored under this key.
		invMgr.setShowFee((Short)arg.get("rgrShowFeeValue"));
		
		address.setAddressId(UUID.randomUUID());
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
	
		List<InvmgrContact> lst = new ArrayList<InvmgrContact>();
		InvmgrContact primaryContact = new InvmgrContact();
		primaryContact.setContactId(UUID.randomUUID());
		primaryContact.setFirstName(arg.get("txtPrimaryContactName").toString());
		primaryContact.setOfficePhoneNo(arg.get("txtPrimaryContactOfficePhone").toString());
		primaryContact.setMobilePhoneNo(arg.get("txtPrimaryContactMobilePhone").toString());
		primaryContact.setEmailAddress(arg.get("txtPrimaryContactEmail").toString());
		primaryContact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
		primaryContact.setDeleteStatus(BooleanStatus.No.getCode());
		
		InvmgrContact secondaryContact = new InvmgrContact();
		secondaryContact.setContactId(UUID.randomUUID());
		secondaryContact.setFirstName(arg.get("txtSecondContactName").toString());
		secondaryContact.setOfficePhoneNo(arg.get("txtSecondContactOfficePhone").toString());
		secondaryContact.setMobilePhoneNo(arg.get("txtSecondContactMobilePhone").toString());
		secondaryContact.setEmailAddress(arg.get("txtSecondContactEmail").toString());
		secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
		secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
		
		// The secondary contact is added if any one of its four fields is non-empty, for example
		// when only its email is filled. When it is added, it comes before the primary contact in
		// the list.
		if(!(arg.get("txtSecondContactName").toString().isEmpty() && arg.get("txtSecondContactOfficePhone").toString().isEmpty() 
				&& arg.get("txtSecondContactMobilePhone").toString().isEmpty() && arg.get("txtSecondContactEmail").toString().isEmpty())) {

			lst.add(secondaryContact);
		}
		
		lst.add(primaryContact);
		
		invMgr.setInvmgrContacts(lst);	
		
		return invMgr;
	}
	
	/**
	 * Builds a new object on each call, so a retried Confirm submits fresh UUIDs rather than
	 * reusing the earlier ones.
	 */
	public ReturnCode doInsert() throws DraritorException {
		InvestmentManagerEngine investmentManagerEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");

		InvestmentManager invMgr = getInvestmentManagerObject();
		return investmentManagerEngine.submitInvestmentManager(TransactionType.CREATE_INVESTMENT_MANAGER, invMgr, invMgr, null);
	}
	
	/**
	 * On 'Confirm' Click, submit the new investment manager and navigate to commonNotify.zul.
	 * @param e
	 */
	public void onClick$btnConfirm(Event e) {
		// Hiding the label first clears a message left by an earlier failed attempt.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notification page receives the create page path along with the title.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.investmentmanager.createnotifytitle"));
		
		try {
			ReturnCode result = doInsert();
			
			// On success, the result's message fills the notification text; otherwise the same
			// message appears in the error label, which is scrolled into view.
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("lbl.ut.investmentmanager.create.success.notif", 
						 new Object[] { MessageHelper.getMessage(result)} ));
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winUTInvestmentManagerConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.ut.investmentmanager.create.fail.notif", 
					new Object[] { MessageHelper.getMessage(result) }));
			} 
		} catch (DraritorException e1) {
			// Exceptions are reported through their code, with the module name and the entered
			// full name as message parameters.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.ut.investmentmanager.create.fail.notif", 
				new Object[] { MessageHelper.getMessage(e1.getCode(), new Object[] { MODULE_NAME, arg.get("txtFullName") }) }));
		}
	}
	
	/**
	 * On 'Back' Click, back to UTInvestmentManagerCreate.zul (parent).
	 * @param e
	 */
	public void onClick$btnBack(Event e) {
		// Returns to the create window that the create composer registered in its doAfterCompose.
		backTo(parent.getWinCreate(), winUTInvestmentManagerConfirm);
	}	
}
