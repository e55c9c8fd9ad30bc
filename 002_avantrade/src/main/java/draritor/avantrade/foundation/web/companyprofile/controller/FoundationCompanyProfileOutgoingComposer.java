/*
 * Lists the signed-in user's pending company-profile update transactions, and links each one to a
 * detail page. doAfterCompose registers this window as the parent's summary window and installs
 * the row renderer. It then loads the pending UPDATE_COMPANY_PROFILE transactions for the
 * authenticated user from AVMEngine into a SimpleListModel. For each row, the renderer
 * deserializes the stored data. A CompanyProfile gets a link, a submitter label and the submit
 * time, while any other payload has its row detached. getArgs flattens the profile into the key
 * map that the detail page reads.
 */
package draritor.avantrade.foundation.web.companyprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.CompanyContact;
import draritor.avantrade.foundation.model.domain.CompanyProfile;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationCompanyProfileOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private AbstractMainWindowApproval parent;

	private Window winFoundationCompanyProfileOutgoing;

	private Grid grdCompanyProfileEdit;
	private SimpleListModel editModel;

	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";

	/**
	 * A per-instance formatter, shared by the grid's time column and the "trxDate" argument, so
	 * both show the same pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());

	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.foundationCompanyProfileOutgoingDetail";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowApproval) winFoundationCompanyProfileOutgoing
				.getParent();
		parent.setWinSummary(winFoundationCompanyProfileOutgoing);
		grdCompanyProfileEdit.setRowRenderer(getRowRenderer());

		// Pending transactions are filtered both by this user id and by the update transaction
		// type.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

		int trxType = TransactionType.UPDATE_COMPANY_PROFILE.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine
				.getPendingTransactions(userId, trxType);
		editModel = new SimpleListModel(resultListEdit);
		grdCompanyProfileEdit.setModel(editModel);
	}

	/**
	 * Deserializes the stored data again and casts it, so any payload other than a CompanyProfile
	 * throws here; the renderer only calls this after an instanceof check. A null profile yields
	 * only "title" and "trxDate".
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		CompanyProfile companyprofile = (CompanyProfile) serializedData;

		Map<String, Object> args = new HashMap<String, Object>();
		if (companyprofile != null) {
			args.put("shortName", companyprofile.getShortName());
			args.put("fullName", companyprofile.getFullName());
			args.put("displayName", companyprofile.getDisplayName());
			// The bank code is copied, but the bank id is not.
			args.put("bankCode", companyprofile.getBankCode());
			args.put("taxIdentificationNo", companyprofile.getTaxIdNo());
			if (companyprofile.getCompanyAddress() != null) {
				args.put("addrLine1", companyprofile.getCompanyAddress()
						.getLine1());
				args.put("addrLine2", companyprofile.getCompanyAddress()
						.getLine2());
				args.put("addrLine3", companyprofile.getCompanyAddress()
						.getLine3());
				args.put("addrLine4", companyprofile.getCompanyAddress()
						.getLine4());
				args.put("phoneNo", companyprofile.getCompanyAddress()
						.getPhoneNo());
				args.put("addrFaxNo", companyprofile.getCompanyAddress()
						.getFaxNo());
				args.put("addrPostalCode", companyprofile.getCompanyAddress()
						.getPostalCode());

				// The stored address keeps codes; each lookup turns a code into a display name. A
				// key is added only when its lookup returns non-null, so "addrCountry",
				// "addrProvince" or "addrCity" may be absent.
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								REFERENCE_LOOKUP_ENGINE_ID);
				Country country = referenceLookupEngine
						.getCountryByCode(companyprofile.getCompanyAddress()
								.getCountry());
				if (country != null) {
					args.put("addrCountry", country.getShortName());
				}

				State state = referenceLookupEngine
						.getStateByCode(companyprofile.getCompanyAddress()
								.getProvince());
				if (state != null) {
					args.put("addrProvince", state.getStateName());
				}

				City city = referenceLookupEngine
						.getCityByCode(companyprofile.getCompanyAddress()
								.getCity());
				if (city != null) {
					args.put("addrCity", city.getCityName());
				}
			}
			if (companyprofile.getCompanyContacts() != null) {
				// With two or more contacts, index 0 is the primary if its type is primary;
				// otherwise index 1 is the primary and index 0 is the second contact. For example,
				// [secondary, primary] takes index 1 as the primary. Entries beyond the second are
				// ignored.
				if (companyprofile.getCompanyContacts().size() > 1) {
					CompanyContact primaryContact = null;
					CompanyContact secondContact = null;
					if (companyprofile.getCompanyContacts().get(0)
							.getContactType().shortValue() == ContactType.PRIMARY_CONTACT
							.getCode()) {
						primaryContact = companyprofile.getCompanyContacts()
								.get(0);
						secondContact = companyprofile.getCompanyContacts()
								.get(1);
					} else {
						primaryContact = companyprofile.getCompanyContacts()
								.get(1);
						secondContact = companyprofile.getCompanyContacts()
								.get(0);
					}
					args.put("primaryContactName",
							primaryContact.getFirstName());
					args.put("primaryOfficePhone",
							primaryContact.getOfficePhoneNo());
					args.put("primaryMobilePhone",
							primaryContact.getMobilePhoneNo());
					args.put("primaryContactEmail",
							primaryContact.getEmailAddress());
					// The second contact's keys are added only while its delete status is No. A
					// secondary contact that the edit flow flagged as deleted therefore shows no
					// second-contact fields.
					if (secondContact.getDeleteStatus().shortValue() == BooleanStatus.No
							.getCode()) {
						args.put("secondContactName",
								secondContact.getFirstName());
						args.put("secondOfficePhone",
								secondContact.getOfficePhoneNo());
						args.put("secondMobilePhone",
								secondContact.getMobilePhoneNo());
						args.put("secondContactEmail",
								secondContact.getEmailAddress());
					}
				} else if (!companyprofile.getCompanyContacts().isEmpty()) {
					// A single contact is shown as primary whatever its type. An empty list adds
					// no contact keys.
					CompanyContact primaryContact = companyprofile
							.getCompanyContacts().get(0);

					args.put("primaryContactName",
							primaryContact.getFirstName());
					args.put("primaryOfficePhone",
							primaryContact.getOfficePhoneNo());
					args.put("primaryMobilePhone",
							primaryContact.getMobilePhoneNo());
					args.put("primaryContactEmail",
							primaryContact.getEmailAddress());
				}

			}
			args.put("companyprofileId", companyprofile.getCompanyId());
			// The submitter shown is the profile's last-updated-by value, not the user loading
			// this list.
			String submitterName = companyprofile.getLastUpdatedBy();
			args.put("submitterName", submitterName);
		}
		args.put("title",
				CommonFns.getLabel("lbl.companyprofile.title.outgoing"));
		// Added even when the profile is null, using the transaction's submit time rather than any
		// profile field.
		args.put("trxDate", format.format(data.getSubmitTime()));
		return args;
	}

	/**
	 * The link text is the profile's display name. The args are computed once, when the row
	 * renders, and reused on each click to open the resolved zul page in place of this window.
	 */
	private A createDataLink(final CompanyProfile companyProfile,
			final String zulName, final Map<String, Object> args) {
		final A link = new A(companyProfile.getDisplayName());
		link.addEventListener(Events.ON_CLICK,
				new SerializableEventListener() {
					private static final long serialVersionUID = -4707962349359131851L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							navigateTo(ResourceHelper
									.getFoundationResource(zulName), args,
									winFoundationCompanyProfileOutgoing);
						}
					}
				});
		return link;
	}

	/**
	 * The grid calls render once for each model item, and each item is an AVMApplicationData.
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 9188800724020672415L;

			@Override
			public void render(Row row, Object item) throws Exception {
				renderRow(row, (AVMApplicationData) item);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				if (serializedData instanceof CompanyProfile) {
					CompanyProfile companyProfile = (CompanyProfile) serializedData;
					String submitterName = companyProfile
							.getLastUpdatedBy();
					// getArgs runs for every rendered row, so each row's data is deserialized
					// twice.
					createDataLink(companyProfile,
							ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data))
							.setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime()))
							.setParent(row);
				} else {
					// Rows whose payload is not a CompanyProfile are detached, so they never show
					// in the grid.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
