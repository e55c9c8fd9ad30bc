/*
 * Drives the confirmation window of a resubmit flow for a rejected investment manager in a ZK UI.
 * On compose it registers itself with its parent window and wires three buttons: confirm, back and
 * close. Confirm rebuilds an InvestmentManager from the serialized AVM application data found in
 * arg and overlays the form values that the previous page also put in arg. It passes the result to
 * the engine's resubmitInvestmentManager, then either navigates to a notification page or shows
 * the error label. Back returns to the parent's resubmit window, and close shuts the active
 * desktop window.
 */
package draritor.avantrade.ut.web.investmentmanager.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Classification;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.InvmgrContact;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class UTInvestmentManagerResubmitConfirmComposer extends CommonComposer{

	private static final long serialVersionUID= 3787802652544560330L;
	private Window winUTInvestmentManagerResubmitConfirm;
	/**
	 * Set once in doAfterCompose; the back button and the notification arguments both read from
	 * it.
	 */
	private AbstractMainWindowRejected parent;
	private Label lblClassificationResult;
	private Button btnConfirm, btnBack, btnClose;
	private final static String AVM_DATA = "AVMData";
	private final static String MODULE_NAME = "Investment Manager";
	private Label errCommonError;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The enclosing window must be an AbstractMainWindowRejected or this cast throws. The
		// parent is told about this window so it can refer back to it.
		parent = (AbstractMainWindowRejected) winUTInvestmentManagerResubmitConfirm.getParent();
		parent.setWinConfirm(winUTInvestmentManagerResubmitConfirm);
		
		btnConfirm.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			
			private static final long serialVersionUID = 1162402623091202594L;

			public void onEvent(Event event) throws Exception {
				// Hides any error left over from an earlier confirm click before this attempt
				// runs.
				errCommonError.setVisible(false);
				
				@SuppressWarnings("rawtypes")
				Map<String, Object> args = new HashMap();
				// The parent's create page and a resubmit title are passed along to the common
				// notification page.
				args.put("zul", parent.getCreateZul());
				args.put("title", CommonFns.getLabel("lbl.ut.investmentmanager.resubmitnotify"));
				
				try {
					ReturnCode result = doResubmit();
					
					if (!result.isError()) {
						// The success text is filled with the fixed module name and the full name
						// the user entered on the previous page.
						args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[]{MODULE_NAME, arg.get("txtFullName")}));
			    		navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winUTInvestmentManagerResubmitConfirm);	
					} else {
						// An error ReturnCode and a DraritorException both end in the same error
						// label. The first is wrapped in the resubmit-failed text, while the
						// exception shows only its code's message.
						errCommonError.setVisible(true);
						// Scrolls the label into view so the user sees the failure even on a long
						// window.
						Clients.scrollIntoView(errCommonError);
				        errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", new Object[]{MessageHelper.getMessage(result)}));
					}
					
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
				}
			}
		});
		
		btnClose.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			
			private static final long serialVersionUID = -6240589738021386260L;

			// Acts on the application desktop's active window, cast to DefaultDesktop, rather than
			// on this window directly.
			public void onEvent(Event event) throws Exception {
				((DefaultDesktop) (Object) SessionManager.getAppDesktop()).closeActiveWindow();
			}
		});

		btnBack.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = 7150169050679578908L;

			public void onEvent(Event event) throws Exception {
				// Returns to the resubmit window held by the parent and leaves this confirmation
				// window.
				backTo(parent.getWinResubmit(), winUTInvestmentManagerResubmitConfirm);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getInvestmentManagerObject() {
		// arg is the map passed in when this window was opened; the AVM data under AVM_DATA holds
		// the serialized record being resubmitted.
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);

		if (AVMData != null) {
			Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
			InvestmentManager currentInvestmentManager = (InvestmentManager) serializedObject;

			// All edits below are applied to the object that Cloner.clone returns, not to the
			// deserialized object itself.
			InvestmentManager newInvestmentManager = (InvestmentManager) Cloner.clone(currentInvestmentManager);
			Address address = newInvestmentManager.getAddress();

			// Each form key read with toString must be present in arg, or a NullPointerException
			// is thrown.
			newInvestmentManager.setInvManagerCode(arg.get("txtCode").toString());
			// The classification comes from the label text compared case-insensitively with Bank's
			// name. Any other text, including an empty label, maps to NonBank.
			if (lblClassificationResult.getValue().equalsIgnoreCase(Classification.Bank.toString())) {
				newInvestmentManager.setClassification(Classification.Bank.getCode());
			} else {
				newInvestmentManager.setClassification(Classification.NonBank.getCode());
			}
			// The show-fee value must be stored in arg as a Short, or null.
			newInvestmentManager.setShowFee((Short) arg.get("rgrShowFeeValue"));
			newInvestmentManager.setFullName(arg.get("txtFullName").toString());
			newInvestmentManager.setDisplayName(arg.get("txtDisplayName").toString());
			newInvestmentManager.setIssuerRegulatoryCode(arg.get("txtIssuerRegulatoryCode").toString());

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

			newInvestmentManager.setAddress(address);

			// The primary contact may be stored at either of the first two positions
			List<InvmgrContact> lst = newInvestmentManager.getInvmgrContacts();
			// At least one contact must exist or get(0) throws. For [secondary, primary], index 1
			// is chosen. For any other list, index 0 is used whatever its type and is then forced
			// to the primary type.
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

			// With two or more contacts, the secondary is index 1 unless index 0 carries the
			// secondary type. For [primary, secondary], it is index 1.
			if (lst.size() > 1) {
				InvmgrContact secondaryContact = lst.get(1);
				if (lst.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT.getCode()) {
					secondaryContact = lst.get(0);
				}
				if (arg.get("txtSecondContactName").toString().isEmpty()
						&& arg.get("txtSecondContactOfficePhone").toString().isEmpty()
						&& arg.get("txtSecondContactMobilePhone").toString().isEmpty()
						&& arg.get("txtSecondContactEmail").toString().isEmpty()) {
					// When all four second-contact fields are empty, the existing secondary stays
					// in the list but is flagged as deleted.
					secondaryContact.setDeleteStatus(BooleanStatus.Yes.getCode());
				} else {
					secondaryContact.setFirstName(arg.get("txtSecondContactName").toString());
					secondaryContact.setOfficePhoneNo(arg.get("txtSecondContactOfficePhone").toString());
					secondaryContact.setMobilePhoneNo(arg.get("txtSecondContactMobilePhone").toString());
					secondaryContact.setEmailAddress(arg.get("txtSecondContactEmail").toString());
					secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
					secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
				}
			} else {
				// With a single contact, a new secondary is appended only if at least one of the
				// four fields is non-empty. If all are empty, nothing is added.
				if (!arg.get("txtSecondContactName").toString().isEmpty()
						|| !arg.get("txtSecondContactOfficePhone").toString().isEmpty()
						|| !arg.get("txtSecondContactMobilePhone").toString().isEmpty()
						|| !arg.get("txtSecondContactEmail").toString().isEmpty()) {
					InvmgrContact secondaryContact = new InvmgrContact();
					secondaryContact.setFirstName(arg.get("txtSecondContactName").toString());
					secondaryContact.setOfficePhoneNo(arg.get("txtSecondContactOfficePhone").toString());
					secondaryContact.setMobilePhoneNo(arg.get("txtSecondContactMobilePhone").toString());
					secondaryContact.setEmailAddress(arg.get("txtSecondContactEmail").toString());
					secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
					secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());

					lst.add(secondaryContact);
				}
			}
			// The resubmitted manager is always marked as not deleted, whatever its stored state
			// was.
			newInvestmentManager.setDeleteStatus(BooleanStatus.No.getCode());
			
			@SuppressWarnings("rawtypes")
			Map<String, Object> investmentManagerObjects = new HashMap();
			// The map carries only the rebuilt manager under newObject. When there is no AVM data,
			// the method returns null instead.
			investmentManagerObjects.put("newObject", newInvestmentManager);
			
			return investmentManagerObjects;
		}

		return null;
	}

	/**
	 * The engine is looked up as the "invEngine" bean. If no AVM data is present, the null map
	 * makes the get below throw a NullPointerException, which the confirm handler's
	 * DraritorException catch does not handle.
	 */
	private ReturnCode doResubmit() throws DraritorException {
		InvestmentManagerEngine invEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");
		
		@SuppressWarnings("unchecked")
		Map<String, Object> investmentManagerObjects = this.getInvestmentManagerObject();
		InvestmentManager newInvestmentManager = (InvestmentManager) investmentManagerObjects.get("newObject");
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		
		// Sends the original AVM application data together with the rebuilt manager, and the
		// handler inspects the returned code to pick success or failure.
		return invEngine.resubmitInvestmentManager(avmData, newInvestmentManager);
	}

}
