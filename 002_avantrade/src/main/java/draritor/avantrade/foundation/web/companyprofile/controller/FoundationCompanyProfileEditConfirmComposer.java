/*
 * Builds an edited company profile from the form values passed in the window's arguments, laid
 * over a deep copy of the previous profile, and submits it as an update transaction together with
 * the previous profile. doAfterCompose registers this confirm window with its parent create
 * window. The Confirm click calls doEdit, which calls getCompanyProfileObject and then the profile
 * engine. On success it navigates to a notification page; on failure it shows the error label in
 * place. Back returns to the parent's create window.
 */
package draritor.avantrade.foundation.web.companyprofile.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.CompanyContact;
import draritor.avantrade.foundation.model.domain.CompanyProfile;
import draritor.avantrade.foundation.model.engine.CompanyProfileEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.BeanUtils;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationCompanyProfileEditConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -2040071108935941891L;
	private Window winFoundationCompanyProfileConfirm;
	private AbstractMainWindowCreate parent;
	private Label errCommonError;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit inside an AbstractMainWindowCreate, or the cast throws; registering
		// it lets the parent track the confirm window.
		parent = (AbstractMainWindowCreate) winFoundationCompanyProfileConfirm
				.getParent();
		parent.setWinConfirm(winFoundationCompanyProfileConfirm);
	}

	private CompanyProfile getPrevCompanyProfileObject() {
		return (CompanyProfile) arg.get("prevCompanyProfile");
	}

	/**
	 * Each form key read here with toString() must be present in arg, or a NullPointerException
	 * follows. The previous profile must have a non-null address and at least one contact, because
	 * get(0) is called unconditionally.
	 */
	private CompanyProfile getCompanyProfileObject() throws DraritorException {
		CompanyProfile companyProfile = new CompanyProfile();
		Address address = null;

		// The copy is taken from a deep copy (Cloner) of the previous profile, so the address and
		// contact list edited below are not the previous profile's own.
		BeanUtils.copyProperties(Cloner.clone(getPrevCompanyProfileObject()), companyProfile);
		address = companyProfile.getCompanyAddress();

		companyProfile.setShortName(arg.get("shortName").toString());
		companyProfile.setFullName(arg.get("fullName").toString());
		companyProfile.setDisplayName(arg.get("displayName").toString());
		// A missing or blank bankId clears both the bank id and the bank code. Otherwise arg
		// "bankId" must hold a UUID, because of the cast, and "bankCode" must also be present.
		if (arg.get("bankId") != null
				&& !StringUtil.isNullStr(arg.get("bankId").toString())) {
			companyProfile.setBankId((UUID) arg.get("bankId"));
			companyProfile.setBankCode(arg.get("bankCode").toString());
		} else {
			companyProfile.setBankId(null);
			companyProfile.setBankCode("");
		}
		companyProfile.setTaxIdNo(arg.get("taxIdentificationNo").toString());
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
		companyProfile.setCompanyAddress(address);

		List<CompanyContact> companyContacts = companyProfile
				.getCompanyContacts();
		// The primary contact defaults to index 0, but with two or more contacts index 1 is used
		// when its type is primary. For example, the list [secondary, primary] edits index 1. Only
		// the first two entries are ever checked.
		CompanyContact companyContact = companyContacts.get(0);

		if (companyContacts.size() > 1) {
			if (companyContacts.get(1).getContactType().shortValue() == ContactType.PRIMARY_CONTACT
					.getCode()) {
				companyContact = companyContacts.get(1);
			}
		}
		companyContact.setFirstName(arg.get("primaryContactName").toString());
		companyContact
				.setMobilePhoneNo(arg.get("primaryMobilePhone").toString());
		companyContact.setOfficePhoneNo(arg.get("primaryOfficePhone")
				.toString());
		companyContact.setEmailAddress(arg.get("primaryContactEmail")
				.toString());
		companyContact.setDeleteStatus(BooleanStatus.No.getCode());
		// The type is forced to primary even if the chosen entry held another type.
		companyContact.setContactType(ContactType.PRIMARY_CONTACT.getCode());

		if (companyContacts.size() > 1)
		{
			// all secondary fields cleared: mark the existing secondary contact as deleted
			if (arg.get("secondContactName").toString().trim().isEmpty()
					&& arg.get("secondMobilePhone").toString().trim().isEmpty()
					&& arg.get("secondOfficePhone").toString().trim().isEmpty()
					&& arg.get("secondContactEmail").toString().trim().isEmpty()) {
				// The secondary contact is the mirror choice: index 1, unless index 0 has the
				// secondary type.
				CompanyContact secondaryContact = companyContacts.get(1);
				if (companyContacts.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT
						.getCode()) {
					secondaryContact = companyContacts.get(0);
				}
				// The contact stays in the list, flagged as deleted, so the submitted profile
				// still carries it.
				secondaryContact.setDeleteStatus(BooleanStatus.Yes.getCode());
			} else {
				CompanyContact secondaryContact = companyContacts.get(1);
				if (companyContacts.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT
						.getCode()) {
					secondaryContact = companyContacts.get(0);
				}
				secondaryContact.setFirstName(arg.get("secondContactName")
						.toString());
				secondaryContact.setMobilePhoneNo(arg.get("secondMobilePhone")
						.toString());
				secondaryContact.setOfficePhoneNo(arg.get("secondOfficePhone")
						.toString());
				secondaryContact.setEmailAddress(arg.get("secondContactEmail")
						.toString());
				secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
				secondaryContact
						.setContactType(ContactType.SECONDARY_CONTACT.getCode());
			}

		}
		// With exactly one contact, a secondary contact is appended only if at least one of the
		// four fields has non-blank text after trimming. For example, if only a mobile number is
		// filled in, a contact with a blank name and email is added. The branch above never
		// changes the list size, so at most one of the two blocks runs.
		if (companyContacts.size() == 1) {
			if (!arg.get("secondContactName").toString().trim().isEmpty()
					|| !arg.get("secondMobilePhone").toString().trim()
							.isEmpty()
					|| !arg.get("secondOfficePhone").toString().trim()
							.isEmpty()
					|| !arg.get("secondContactEmail").toString().trim()
							.isEmpty()) {
				CompanyContact secondaryContact = new CompanyContact();
				secondaryContact.setFirstName(arg.get("secondContactName")
						.toString());
				secondaryContact.setMobilePhoneNo(arg.get("secondMobilePhone")
						.toString());
				secondaryContact.setOfficePhoneNo(arg.get("secondOfficePhone")
						.toString());
				secondaryContact.setEmailAddress(arg.get("secondContactEmail")
						.toString());
				secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
				secondaryContact
						.setContactType(ContactType.SECONDARY_CONTACT.getCode());
				companyContacts.add(secondaryContact);
			}
		}

		companyProfile.setCompanyContacts(companyContacts);

		return companyProfile;
	}

	/**
	 * Looks up the engine bean by the name "companyProfileEngine" and submits an
	 * UPDATE_COMPANY_PROFILE transaction. The newly built profile fills two argument positions,
	 * and the previous profile, read straight from arg, fills the last one.
	 */
	public ReturnCode doEdit() throws DraritorException {
		CompanyProfile companyProfile = getCompanyProfileObject();
		CompanyProfile prevCompanyProfile = getPrevCompanyProfileObject();

		CompanyProfileEngine engine = (CompanyProfileEngine) ContextHelper
				.getApplicationContext().getBean("companyProfileEngine");
		return engine.submitCompanyProfile(
				TransactionType.UPDATE_COMPANY_PROFILE, companyProfile,
				companyProfile, prevCompanyProfile);
	}

	/**
	 * The error label is hidden first, so a message from an earlier failed attempt does not linger
	 * after a retry. The args carry the parent's create zul and a title, for use by the
	 * notification page.
	 */
	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();// post data
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns.getLabel("lbl.companyprofile.editnotify.title"));
		try {
			ReturnCode result = doEdit();
			// A ReturnCode flagged as an error is shown the same way as a thrown exception, but
			// its message comes from the result itself.
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel(
						"lbl.companyprofile.edit.successnotify",
						new Object[] { MessageHelper.getMessage(result) }));
				navigateTo(ResourceHelper
						.getFoundationResource("zul.notify"), args,
						winFoundationCompanyProfileConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel(
						"lbl.companyprofile.edit.failnotify",
						new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException je) {
			// The exception path builds its message from the exception code, with "CompanyProfile"
			// and the display name as parameters.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"lbl.companyprofile.edit.failnotify",
					new Object[] { MessageHelper.getMessage(je.getCode(),
							new Object[] { "CompanyProfile",
									arg.get("displayName") }) }));
		}
	}

	/**
	 * Returns to the parent's create window and passes this confirm window to backTo.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinCreate(), winFoundationCompanyProfileConfirm);
	}
}
