/*
 * Lists bond issuer transactions still pending in AVMEngine for the signed-in user, split into
 * three grids for create, update and delete. Each row deserializes the stored BondIssuer and shows
 * a link with its code, the submitter and the submit time. Clicking a link navigates to the
 * outgoing detail page, passing a map of display values that getArgs built when the row was
 * rendered. The shared date format and the parent window are set up per instance and used by every
 * row.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.BndisrContact;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Classification;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.City;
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

public class FIBondIssuerOutgoingComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1L;
	
	private AbstractMainWindowApproval parent;
	
	private Window winFIBondIssuerOutgoing;

	/**
	 * Each grid gets its own renderer and a model filled from one transaction type in
	 * doAfterCompose.
	 */
	private Grid grdBondIssuerCreate, grdBondIssuerEdit, grdBondIssuerDelete;

	private SimpleListModel createModel, editModel, deleteModel;

	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.fiBondIssuerOutgoingDetail";
	/**
	 * Bean name used to fetch the lookup engine that turns country, state and city codes into
	 * labels.
	 */
	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";
	
	/**
	 * Static, so it is resolved from the application context once, when the class loads, and
	 * shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * Formats submit times both for the grid cells and for the trxDate entry passed to the detail
	 * page.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);			
		// The cast requires an AbstractMainWindowApproval parent, which then holds this window as
		// its summary window; the detail composer returns here through that window.
		parent = (AbstractMainWindowApproval) winFIBondIssuerOutgoing.getParent();	
		parent.setWinSummary(winFIBondIssuerOutgoing);
		
		grdBondIssuerCreate.setRowRenderer(getRowRenderer());
		grdBondIssuerEdit.setRowRenderer(getRowRenderer());
		grdBondIssuerDelete.setRowRenderer(getRowRenderer());
		
		
		// The same user id is used for all three pending-transaction queries.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		int trxType = TransactionType.CREATE_BOND_ISSUER.getCode();
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
		
		createModel = new SimpleListModel(resultListCreate);
		
		trxType = TransactionType.UPDATE_BOND_ISSUER.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);
		
		editModel = new SimpleListModel(resultListEdit);
		
		trxType = TransactionType.DELETE_BOND_ISSUER.getCode();
		List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(userId, trxType);
		
		deleteModel = new SimpleListModel(resultListDelete);		

		grdBondIssuerCreate.setModel(createModel);
		grdBondIssuerEdit.setModel(editModel);
		grdBondIssuerDelete.setModel(deleteModel);		
		
	}
	
	/**
	 * Deserializes the stored issuer into display values keyed for the detail page. If the data
	 * deserializes to null, only title and trxDate are set. A non-BondIssuer object would throw
	 * ClassCastException here; renderRow checks the type before calling.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		BondIssuer bondIssuer = (BondIssuer) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		if(bondIssuer != null){
			Address bondIssuerAddress = bondIssuer.getBndisrAddress();
			args.put("bondIssuerCode", bondIssuer.getBondIssuerCode());
			String classifyUnder = "";
			// A class code equal to the Bank code shows as the Bank text; any other code shows as
			// NonBank.
			if(bondIssuer.getBondIssuerClass().shortValue() == Classification.Bank.getCode()){
				classifyUnder = Classification.Bank.toString();
			}else {
				classifyUnder = Classification.NonBank.toString();
			}
			args.put("issuerClass", classifyUnder);
			args.put("bondIssuerName", bondIssuer.getBondIssuerName());
			args.put("clearStreamNumber", bondIssuer.getExternalCode1());
			args.put("euroclearNumber", bondIssuer.getExternalCode2());
			args.put("other", bondIssuer.getExternalCode3());
			
			//address
			if(bondIssuerAddress != null){
				args.put("address1", bondIssuerAddress.getLine1());
				args.put("address2", bondIssuerAddress.getLine2());
				args.put("address3", bondIssuerAddress.getLine3());
				args.put("address4", bondIssuerAddress.getLine4());
				args.put("telephone", bondIssuerAddress.getPhoneNo());
				args.put("faxNo", bondIssuerAddress.getFaxNo());
				
				// The country lookup result is used without a null check, so the stored country
				// code must resolve.
				Country country = referenceLookupEngine.getCountryByCode(bondIssuerAddress.getCountry());
				args.put("country", country.getCountryCode());
				args.put("countryLabel", country.getShortName());
				String stateCode = "";
				String stateLabel = "";
				// State and city fall back to empty strings when the code is null or the lookup
				// finds nothing.
				if(bondIssuerAddress.getProvince() != null){
					State state = referenceLookupEngine.getStateByCode(bondIssuerAddress.getProvince());
					if(state != null) {
						stateCode = state.getStateCode();
						stateLabel = state.getStateName();
					}
				} 
				args.put("state", stateCode);
				args.put("stateLabel", stateLabel);
				String cityCode = "";
				String cityLabel = "";
				if(bondIssuerAddress.getCity() != null){
					City city = referenceLookupEngine.getCityByCode(bondIssuerAddress.getCity());
					if(city != null) {
						cityCode = city.getCityCode();
						cityLabel = city.getCityName();
					}
				} 
				args.put("city", cityCode);
				args.put("cityLabel", cityLabel);
				args.put("postalCode", bondIssuerAddress.getPostalCode());
			}
							
			
			//contact
			if(bondIssuer.getBndisrContacts().size() > 1){
				BndisrContact primaryContact = null;
				BndisrContact secondaryContact = null;
				if(bondIssuer.getBndisrContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()){
					primaryContact = bondIssuer.getBndisrContacts().get(0);
					secondaryContact = bondIssuer.getBndisrContacts().get(1);
				} else {
					primaryContact = bondIssuer.getBndisrContacts().get(1);
					secondaryContact = bondIssuer.getBndisrContacts().get(0);
				}
					
				args.put("primaryContactName", primaryContact.getFirstName());
				args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("primaryEmailAddress", primaryContact.getEmailAddress());
				// The secondary contact is shown unless it is marked deleted. On an edit that
				// flagged it with delete status Yes the secondary keys are absent, but when the
				// issuer itself is deleted all of them are shown.
				if ((secondaryContact.getDeleteStatus().shortValue() == BooleanStatus.No.getCode()) || (bondIssuer.getDeleteStatus().shortValue() == BooleanStatus.Yes.getCode())){
					args.put("secondaryContactName", secondaryContact.getFirstName());
					args.put("secondaryOfficePhone", secondaryContact.getOfficePhoneNo());
					args.put("secondaryMobilePhone", secondaryContact.getMobilePhoneNo());
					args.put("secondaryEmailAddress", secondaryContact.getEmailAddress());
				}
			} else {
				// With a single contact, index 0 is shown as primary whatever its type; an empty
				// list throws IndexOutOfBoundsException.
				args.put("primaryContactName", bondIssuer.getBndisrContacts().get(0).getFirstName());
				args.put("primaryOfficePhone", bondIssuer.getBndisrContacts().get(0).getOfficePhoneNo());
				args.put("primaryMobilePhone", bondIssuer.getBndisrContacts().get(0).getMobilePhoneNo());
				args.put("primaryEmailAddress", bondIssuer.getBndisrContacts().get(0).getEmailAddress());
			}
			
			args.put("bondIssuerId",bondIssuer.getBondIssuerId());
			String submitterName = "";
			// Create transactions show createdBy as the submitter; update and delete show
			// lastUpdatedBy.
			if(data.getTrxType() == TransactionType.CREATE_BOND_ISSUER.getCode()){
				submitterName = bondIssuer.getCreatedBy();	
				
			} else {
				submitterName = bondIssuer.getLastUpdatedBy();
			}
			args.put("submitterName", submitterName);	
		}
		args.put("title", CommonFns.getLabel("lbl.bondissuer.title.outgoing"));
		args.put("trxDate", format.format(data.getSubmitTime()));
		return args;
	}

	
	private A createDataLink(final BondIssuer bondIssuer, final String zulName, final Map<String, Object> args) {
		// The link text is the issuer code; the listener captures the args map, so the detail page
		// gets the values computed at render time.
		A link = new A(bondIssuer.getBondIssuerCode());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
	
			private static final long serialVersionUID = -8348460675916132471L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				// Navigation happens only for click events, even though the listener is registered
				// for clicks alone.
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(
							ResourceHelper.getFiResource(ZUL_OUTGOING_DETAIL_PAGE_NAME), args, winFIBondIssuerOutgoing);
				}
		
			}
		});
		return link;
	}
	
	private SerializableRowRenderer getRowRenderer(){
		
		return new SerializableRowRenderer() {
									
			private static final long serialVersionUID = 1477598401485242017L;

			public void render(Row row, Object data) throws Exception {				
				renderRow(row, (AVMApplicationData)data);								
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {	
				// The stored data is deserialized again for each row render, and getArgs
				// deserializes it once more.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if(serializedData instanceof BondIssuer){
					BondIssuer bondIssuer = (BondIssuer) serializedData;
					String submitterName = "";
					if(data.getTrxType() == TransactionType.CREATE_BOND_ISSUER.getCode()){
						submitterName = bondIssuer.getCreatedBy();				
					} else {
						submitterName = bondIssuer.getLastUpdatedBy();
					}						
					
					// The link, submitter label and time label are added in that order, matching
					// the grid's three columns.
					createDataLink(bondIssuer, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
					Label label = new Label(submitterName);
					label.setParent(row);
					label = new Label(format.format(data.getSubmitTime()));
					label.setParent(row);
				}else{
					// Data that is not a BondIssuer is not displayed; its row is detached from the
					// grid.
					row.setParent(null);
					row = null;
				}
			}
		};
	}

}
