/*
 * Lists company-profile updates awaiting the signed-in user's approval and builds the data for
 * their detail page. On composition it registers its window with the enclosing
 * AbstractMainWindowApproval, installs a row renderer and loads pending AVM applications of the
 * company-profile-update transaction type into the grid model. The renderer deserializes each
 * application's payload: a CompanyProfile becomes a row with a link, the submitter and the action
 * time, and any other payload has its row removed. The link opens the detail page with arguments
 * from getEditArgs, which pairs the submitted profile's values with the stored profile's values
 * under old-prefixed keys.
 */
package draritor.avantrade.foundation.web.companyprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.CompanyContact;
import draritor.avantrade.foundation.model.domain.CompanyProfile;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.CompanyProfileEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationCompanyProfileApprovalComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	/**
	 * The window's parent, cast in doAfterCompose, so composition fails with a ClassCastException
	 * if the window sits under any other kind of component.
	 */
	private AbstractMainWindowApproval parent;
	private Window winFoundationCompanyProfileApproval;
	private Grid grdCompanyProfileEdit;
	private SimpleListModel editModel;


	private static final String COMPANY_PROFILE_ENGINE_ID = "companyProfileEngine";
	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";
    
    private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.foundationCompanyProfileApprovalEditDetail";
	/**
	 * One formatter shared by the grid's date column and the trxDate argument, so both show the
	 * action time in the same pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winFoundationCompanyProfileApproval.getParent();
		// Registers this window as the parent's summary window before any rows are loaded.
		parent.setWinSummary(winFoundationCompanyProfileApproval);
		// The renderer is installed before the model is set below, so the first render already
		// uses it.
		grdCompanyProfileEdit.setRowRenderer(getEditRowRenderer());
		
		//Edit List
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		int trxType = TransactionType.UPDATE_COMPANY_PROFILE.getCode();
		// Fetches applications for this approver and the company-profile-update type. They are
		// copied item by item, in the same order, into a new list that backs the model.
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		
		for (AVMApplicationData data : resultList) {
			editList.add(data);
		}
		
		// The grid renders one row per application in editList through the renderer set above.
		editModel = new SimpleListModel(editList);
		grdCompanyProfileEdit.setModel(editModel);
	}
	
	private Map<String, Object> getEditArgs (AVMApplicationData data) throws DraritorException{
		// If the payload is null, no stored profile is fetched either, so the map holds only
		// AVMData, title and trxDate. A payload of another type fails the cast with a
		// ClassCastException.
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		CompanyProfile companyProfile = (CompanyProfile) serializedData;
		CompanyProfile oldCompanyProfile = null;
		Map<String, Object> args = new HashMap<String, Object>();
		// Looked up once per call and used for both the submitted and the stored profile's
		// address.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
		
	
		if (companyProfile != null) {
			
			CompanyProfileEngine companyProfileEngine = (CompanyProfileEngine) ContextHelper.getApplicationContext().getBean(COMPANY_PROFILE_ENGINE_ID);
			// The currently stored profile supplies the old-prefixed values shown beside the
			// submitted ones.
			oldCompanyProfile = companyProfileEngine.getCompanyProfile();
		
			args.put("shortName", companyProfile.getShortName());
			args.put("fullName", companyProfile.getFullName());
			args.put("displayName", companyProfile.getDisplayName());
			args.put("bankCode", companyProfile.getBankCode());
			args.put("bankId", companyProfile.getBankId());
			args.put("taxIdentificationNo", companyProfile.getTaxIdNo());
			
			args.put("addrLine1", companyProfile.getCompanyAddress().getLine1());
			args.put("addrLine2", companyProfile.getCompanyAddress().getLine2());
			args.put("addrLine3", companyProfile.getCompanyAddress().getLine3());
			args.put("addrLine4", companyProfile.getCompanyAddress().getLine4());
			args.put("phoneNo", companyProfile.getCompanyAddress().getPhoneNo());
			args.put("addrFaxNo",companyProfile.getCompanyAddress().getFaxNo());
			args.put("addrPostalCode", companyProfile.getCompanyAddress().getPostalCode());
			
			// The country's short name is passed on, not the code stored on the address.
			Country country = referenceLookupEngine.getCountryByCode(companyProfile.getCompanyAddress().getCountry());
			args.put("addrCountry", country.getShortName());
			
			
			// Province and city keys are left out when their lookups return null, so the detail
			// page may receive a country without them.
			State state = referenceLookupEngine.getStateByCode(companyProfile.getCompanyAddress().getProvince());
			if (state != null) {
				args.put("addrProvince", state.getStateName());
			}
			
			City city = referenceLookupEngine.getCityByCode(companyProfile.getCompanyAddress().getCity());
			if(city != null) {
				args.put("addrCity", city.getCityName());
			}
			
			// A null contact list leaves out every contact key for the submitted profile.
			if(companyProfile.getCompanyContacts()!=null) {

				
				// With two or more contacts only the first two are used. Item 0 is primary when
				// its type code is PRIMARY_CONTACT, otherwise item 1 is taken as primary; for
				// example, types [secondary, primary] give primary = item 1 and second = item 0. A
				// single contact fills only the primary keys.
				if (companyProfile.getCompanyContacts().size() > 1) {
					CompanyContact primaryContact = null;
					CompanyContact secondContact = null;

					if (companyProfile.getCompanyContacts().get(0).getContactType() == ContactType.PRIMARY_CONTACT.getCode()) {
						primaryContact = companyProfile.getCompanyContacts().get(0);
						secondContact = companyProfile.getCompanyContacts().get(1);
					}else {
						primaryContact = companyProfile.getCompanyContacts().get(1);
						secondContact = companyProfile.getCompanyContacts().get(0);
					}

					args.put("primaryContactName", primaryContact.getFirstName());
					args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
					args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
					args.put("primaryContactEmail", primaryContact.getEmailAddress());
					
					args.put("secondContactName", secondContact.getFirstName());
					args.put("secondOfficePhone", secondContact.getOfficePhoneNo());
					args.put("secondMobilePhone", secondContact.getMobilePhoneNo());
					args.put("secondContactEmail", secondContact.getEmailAddress());
					
				} else {
					
					args.put("primaryContactName", companyProfile.getCompanyContacts().get(0).getFirstName());
					args.put("primaryOfficePhone", companyProfile.getCompanyContacts().get(0).getOfficePhoneNo());
					args.put("primaryMobilePhone", companyProfile.getCompanyContacts().get(0).getMobilePhoneNo());
					args.put("primaryContactEmail", companyProfile.getCompanyContacts().get(0).getEmailAddress());
				}
			} 
			// The submitter is the submitted profile's last-updated-by value, the same value the
			// grid shows.
			args.put("submitterName", companyProfile.getLastUpdatedBy());
		}
		
		if (oldCompanyProfile != null) {
			args.put("oldShortName", oldCompanyProfile.getShortName());
			args.put("oldFullName", oldCompanyProfile.getFullName());
			args.put("oldDisplayName", oldCompanyProfile.getDisplayName());
			args.put("oldBankCode", oldCompanyProfile.getBankCode());
			args.put("oldBankId", oldCompanyProfile.getBankId());
			args.put("oldTaxIdentificationNo", oldCompanyProfile.getTaxIdNo());
			
			args.put("oldAddrLine1", oldCompanyProfile.getCompanyAddress().getLine1());
			args.put("oldAddrLine2", oldCompanyProfile.getCompanyAddress().getLine2());
			args.put("oldAddrLine3", oldCompanyProfile.getCompanyAddress().getLine3());
			args.put("oldAddrLine4", oldCompanyProfile.getCompanyAddress().getLine4());
			args.put("oldPhoneNo", oldCompanyProfile.getCompanyAddress().getPhoneNo());
			args.put("oldAddrFaxNo",oldCompanyProfile.getCompanyAddress().getFaxNo());
			args.put("oldAddrPostalCode", oldCompanyProfile.getCompanyAddress().getPostalCode());
			
			


			Country country = referenceLookupEngine.getCountryByCode(oldCompanyProfile.getCompanyAddress().getCountry());
			args.put("oldAddrCountry", country.getShortName());
			
			

			 State state = referenceLookupEngine.getStateByCode(oldCompanyProfile.getCompanyAddress().getProvince());
			 if(state!=null) {
				 args.put("oldAddrProvince", state.getStateName());
			 }
			
			City city = referenceLookupEngine.getCityByCode(oldCompanyProfile.getCompanyAddress().getCity());
			if(city!=null) {
				args.put("oldAddrCity", city.getCityName());
			}
			
			

			// The stored profile's contacts are split by the same rule as the submitted ones and
			// fill the old-prefixed primary and second keys.
			if (oldCompanyProfile.getCompanyContacts().size() > 1) {
				CompanyContact primaryContact = null;
				CompanyContact secondContact = null;

				if (oldCompanyProfile.getCompanyContacts().get(0).getContactType() == ContactType.PRIMARY_CONTACT.getCode()) {
					primaryContact = oldCompanyProfile.getCompanyContacts().get(0);
					secondContact = oldCompanyProfile.getCompanyContacts().get(1);
				}else {
					primaryContact = oldCompanyProfile.getCompanyContacts().get(1);
					secondContact = oldCompanyProfile.getCompanyContacts().get(0);
				}

				args.put("oldPrimaryContactName", primaryContact.getFirstName());
				args.put("oldPrimaryOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("oldPrimaryMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("oldPrimaryContactEmail", primaryContact.getEmailAddress());
				
				args.put("oldSecondContactName", secondContact.getFirstName());
				args.put("oldSecondOfficePhone", secondContact.getOfficePhoneNo());
				args.put("oldSecondMobilePhone", secondContact.getMobilePhoneNo());
				args.put("oldSecondContactEmail", secondContact.getEmailAddress());
				
			} else {

				CompanyContact primaryContact = oldCompanyProfile.getCompanyContacts().get(0);

				args.put("oldPrimaryContactName", primaryContact.getFirstName());
				args.put("oldPrimaryOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("oldPrimaryMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("oldPrimaryContactEmail", primaryContact.getEmailAddress());
		
			}
		}
		// These three keys are added whatever the payload held.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.companyprofile.title.approval"));
		args.put("trxDate", format.format(data.getActionTime()));
				
		
		return args;
	}
	
	/**
	 * Builds a link labelled with the profile's display name. Its click opens the page for
	 * zulFileKey with args exactly as they were built when the row rendered.
	 */
	private A createDataLink(final CompanyProfile companyProfile,
			final String zulFileKey, final Map<String, Object> args) {
		
		A link = new A(companyProfile.getDisplayName());
		link.addEventListener("onClick", new SerializableEventListener() {

			private static final long serialVersionUID = 9106865948581849001L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					// Resolves the key through the foundation resources and opens that page as a
					// child of the approval window.
					navigateTo(ResourceHelper.getFoundationResource(zulFileKey), args, winFoundationCompanyProfileApproval);
				}
			}
		});
		return link;
	}
	
	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1203554154106533494L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {

				// Each rendered row deserializes its payload here and again in getEditArgs, and
				// builds its link arguments at once. So every row triggers the reference lookups
				// and a fetch of the stored profile.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if ((serializedData instanceof CompanyProfile)) {
					CompanyProfile companyProfile = (CompanyProfile) serializedData;
					String submitterName = companyProfile.getLastUpdatedBy();
					// Cells are added in column order: link, submitter, action time.
					createDataLink(companyProfile, ZUL_APPROVE_UPDATE_PAGE_NAME, getEditArgs(data)).setParent(row);
					(new Label(submitterName)).setParent(row);
					(new Label(format.format(data.getActionTime()))).setParent(row);
					
				} else {
					// A row whose payload is not a CompanyProfile is detached from the grid, so it
					// shows no entry.
					row.setParent(null);
					row = null;
				}
			}
		};
	}

}
