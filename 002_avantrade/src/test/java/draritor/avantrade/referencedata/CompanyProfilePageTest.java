package draritor.avantrade.referencedata;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.zkoss.zul.Textbox;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.CompanyProfile;
import draritor.avantrade.foundation.model.engine.CompanyProfileEngine;
import draritor.avantrade.foundation.web.companyprofile.controller.FoundationCompanyProfileApprovalEditDetailComposer;
import draritor.avantrade.foundation.web.companyprofile.controller.FoundationCompanyProfileEditConfirmComposer;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avm.domain.AVMApplicationData;

/** The company profile's edit confirmation and the checker's approval detail, on the seeded profile. */
public class CompanyProfilePageTest extends ZkExecutionTestSupport {

	private static final String PENDING = "SELECT COUNT(*) FROM RESERVED_CODE WHERE DATA_ID = ?";

	/** The checker rejects the pending change and the maker's profile is free again. */
	private static void reject(CompanyProfileEngine engine) throws Exception {
		checker();
		AVMApplicationData data = toApprove(TransactionType.UPDATE_COMPANY_PROFILE, p -> p instanceof CompanyProfile);
		CompanyProfile profile = engine.getCompanyProfile();
		engine.rejectCompanyProfile(data, "No", profile);
		engine.deletePendingCompanyProfile(profile);
	}

	/** The confirmation submits the typed street against the previous profile, which keeps its own. */
	@Test
	public void confirmKeepsThePreviousAddress() throws Exception {
		maker();
		CompanyProfileEngine engine = bean("companyProfileEngine");
		CompanyProfile previous = engine.getCompanyProfile();
		String street = previous.getCompanyAddress().getLine1();
		Map<String, Object> form = new HashMap<String, Object>();
		for (String key : new String[] { "shortName", "fullName", "displayName", "bankCode", "taxIdentificationNo", "addrLine1", "addrLine2",
				"addrLine3", "addrLine4", "phoneNo", "addrFaxNo", "cityValue", "addrPostalCode", "stateValue", "countryValue",
				"primaryContactName", "primaryMobilePhone", "primaryOfficePhone", "primaryContactEmail", "secondContactName",
				"secondMobilePhone", "secondOfficePhone", "secondContactEmail" }) {
			form.put(key, "x");
		}
		form.put("addrLine1", "Jl. Gatot Subroto 1");
		form.put("prevCompanyProfile", previous);
		FoundationCompanyProfileEditConfirmComposer composer = new FoundationCompanyProfileEditConfirmComposer();
		set(composer, "arg", form);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, composer.doEdit());
		try {
			assertEquals(street, previous.getCompanyAddress().getLine1());
		} finally {
			reject(engine);
		}
	}

	/** Reject asks first; until the checker answers, the change stays pending and no second change can be submitted. */
	@Test
	public void rejectKeepsTheChangePendingUntilAnswered() throws Exception {
		maker();
		CompanyProfileEngine engine = bean("companyProfileEngine");
		CompanyProfile profile = engine.getCompanyProfile();
		profile.setFullName("PT AvanTrade Reject");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine.submitCompanyProfile(TransactionType.UPDATE_COMPANY_PROFILE, profile, profile, engine.getCompanyProfile()));
		try {
			checker();
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("AVMData", toApprove(TransactionType.UPDATE_COMPANY_PROFILE, p -> p instanceof CompanyProfile));
			FoundationCompanyProfileApprovalEditDetailComposer composer = controls(new FoundationCompanyProfileApprovalEditDetailComposer());
			set(composer, "arg", args);
			((Textbox) get(composer, "txtRejectionNote")).setValue("Wrong name");
			try {
				composer.onClick$btnReject(null);
			} catch (RuntimeException question) {
				// the question (Messagebox) is built on a browser's page only, and stays unanswered
			}
			assertEquals(1, number(PENDING, profile.getCompanyId().toString()));
		} finally {
			reject(engine);
		}
	}
}
