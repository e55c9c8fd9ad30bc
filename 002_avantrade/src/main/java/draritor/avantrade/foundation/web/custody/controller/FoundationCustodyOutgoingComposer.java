/*
 * Lists the current user's pending custodian transactions in three grids, one each for create,
 * update and delete, each filled from the AVM engine by transaction type. A shared row renderer
 * deserializes each pending record; a custodian becomes a row with a link, its submitter and the
 * submit time, while any other object detaches its row. Each link opens the outgoing detail page
 * with a map of display values built from the deserialized custodian, with country, state and city
 * names resolved through the reference lookup engine. The window registers itself as the parent's
 * summary window, which the detail page's back button returns to.
 */
package draritor.avantrade.foundation.web.custody.controller;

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
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.CustodianContact;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationCustodyOutgoingComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1L;
	
	private AbstractMainWindowApproval parent;
	private Window winFoundationCustodyOutgoing;
	private Grid grdCustodyCreate;
	private Grid grdCustodyEdit;
	private Grid grdCustodyDelete;
	
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
	private final static String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";
    
	/**
	 * The pattern comes from FormatterUtil and is used both for the row's submit time and for the
	 * detail page's trxDate.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private final static String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.foundationCustodyOutgoingDetail";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must be an AbstractMainWindowApproval; storing this window as its summary
		// window is what lets the detail composer's back button return here.
		parent = (AbstractMainWindowApproval) winFoundationCustodyOutgoing.getParent();
		parent.setWinSummary(winFoundationCustodyOutgoing);
		// Each grid gets its own renderer instance, set before the models so every row goes
		// through renderRow.
		grdCustodyCreate.setRowRenderer(getRowRenderer());
		grdCustodyEdit.setRowRenderer(getRowRenderer());
		grdCustodyDelete.setRowRenderer(getRowRenderer());

		// Pending transactions are filtered by the authenticated user's id and by one transaction
		// type per call: create, then update, then delete.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_CUSTODY.getCode();		
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);		
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
		
		createModel = new SimpleListModel(resultListCreate);
		trxType = TransactionType.UPDATE_CUSTODY.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);
		
		editModel = new SimpleListModel(resultListEdit);				
		trxType = TransactionType.DELETE_CUSTODY.getCode();
		List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(userId, trxType);
		
		deleteModel = new SimpleListModel(resultListDelete);
		
		grdCustodyCreate.setModel(createModel);
		grdCustodyEdit.setModel(editModel);
		grdCustodyDelete.setModel(deleteModel);
		
		
	}
	
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException{
		// The payload must deserialize to a Custodian or the cast throws ClassCastException; a
		// null payload passes the cast and the map then holds only title and trxDate.
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Custodian custodian = (Custodian)serializedData;

		Map<String, Object> args = new HashMap<String, Object>();		
		if(custodian != null){
			args.put("custodyCode", custodian.getCustodyCode());
			args.put("fullName", custodian.getFullName());
			args.put("displayName", custodian.getDisplayName());
			args.put("custodyCodeSwift", custodian.getCustodyCodeSwift());
			args.put("custodyCodeSx", custodian.getCustodyCodeSx());
			args.put("custodyCodeCb", custodian.getCustodyCodeCb());
			args.put("taxIdentificationNo", custodian.getTaxIdNo());
			
			// Address keys are added only when the custodian has an address, so the detail page
			// may receive none of them.
			if (custodian.getCustodianAddress() != null) {
				args.put("addrLine1", custodian.getCustodianAddress().getLine1());
				args.put("addrLine2", custodian.getCustodianAddress().getLine2());
				args.put("addrLine3", custodian.getCustodianAddress().getLine3());
				args.put("addrLine4", custodian.getCustodianAddress().getLine4());
				args.put("phoneNo", custodian.getCustodianAddress().getPhoneNo());
				args.put("addrFaxNo", custodian.getCustodianAddress().getFaxNo());
				args.put("addrPostalCode", custodian.getCustodianAddress().getPostalCode());
				
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
				// State and city names are added only when their lookups return non-null, while
				// the country's short name is read without that check.
				Country country = referenceLookupEngine.getCountryByCode(custodian.getCustodianAddress().getCountry());
				args.put("addrCountry", country.getShortName());
				
				State state = referenceLookupEngine.getStateByCode(custodian.getCustodianAddress().getProvince());
				if ( state != null ) {
					args.put("addrProvince", state.getStateName());
				}
				
				City city = referenceLookupEngine.getCityByCode(custodian.getCustodianAddress().getCity());
				if( city != null ) {
					args.put("addrCity", city.getCityName());
				}
			}
			
			// With two or more contacts, index 0 is primary if it carries the primary type,
			// otherwise index 1 is; the other of the two becomes the second contact, so
			// [secondary, primary] gives primary from index 1.
			if (custodian.getCustodianContacts() != null && !custodian.getCustodianContacts().isEmpty()) {
				if (custodian.getCustodianContacts().size() > 1) {

					CustodianContact primaryContact = null;
					CustodianContact secondContact = null;

					if (custodian.getCustodianContacts().get(0).getContactType() == ContactType.PRIMARY_CONTACT.getCode()) {
						primaryContact = custodian.getCustodianContacts().get(0);
						secondContact = custodian.getCustodianContacts().get(1);

					} else {
						primaryContact = custodian.getCustodianContacts().get(1);
						secondContact = custodian.getCustodianContacts().get(0);
					}

					args.put("primaryContactName", primaryContact.getFirstName());
					args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
					args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
					args.put("primaryContactEmail", primaryContact.getEmailAddress());
					
					// The second contact is shown only if it is not flagged deleted, or if the
					// whole custodian is flagged deleted; a secondary flagged deleted by an edit
					// that blanked its fields is therefore omitted.
					if(secondContact.getDeleteStatus() == BooleanStatus.No.getCode() ||
					   custodian.getDeleteStatus() == BooleanStatus.Yes.getCode()) {
					       args.put("secondContactName", secondContact.getFirstName());
				    	   args.put("secondOfficePhone", secondContact.getOfficePhoneNo());
				    	   args.put("secondMobilePhone", secondContact.getMobilePhoneNo());
				    	   args.put("secondContactEmail", secondContact.getEmailAddress());
					}

				} else {

					// A single contact is shown as primary whatever its stored type.
					CustodianContact primaryContact = custodian.getCustodianContacts().get(0);
					args.put("primaryContactName", primaryContact.getFirstName());
					args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
					args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
					args.put("primaryContactEmail", primaryContact.getEmailAddress());
				}
			}
			
			args.put("custodianId", custodian.getCustodyId());
			
			String submitterName = "";
			// Create transactions show the creator; update and delete transactions show the last
			// updater.
			if (data.getTrxType() == TransactionType.CREATE_CUSTODY.getCode()) {
		        submitterName = custodian.getCreatedBy();
			}
			else {
				submitterName = custodian.getLastUpdatedBy();
			}
			
			args.put("submitterName", submitterName);
		}
		
		// These two keys are set even when the custodian is null.
		args.put("title", CommonFns.getLabel("lbl.custody.title.outgoing"));
		args.put("trxDate", format.format(data.getSubmitTime()));
		return args;
	}
	
	/**
	 * The link text is the custody code; the listener keeps zulName and args, so the map shown on
	 * click is the one built when the row was rendered.
	 */
	private A createDataLink(Custodian custodian, String zulName, Map<String, Object> args) {
		A link = new A(custodian.getCustodyCode());
		
		link.addEventListener("onClick", new SerializableEventListener() {
			
			private static final long serialVersionUID = -4707962349359131851L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if(eventName.equals("onClick")){
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winFoundationCustodyOutgoing);
				}
			}
		});
		return link;
	}
	
	/**
	 * Each call returns a new renderer instance; the three grids in doAfterCompose each get their
	 * own.
	 */
	private SerializableRowRenderer getRowRenderer(){
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = 9188800724020672415L;

			@Override
			public void render(Row row, Object item) throws Exception {
				renderRow(row, (AVMApplicationData) item);
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException{
				// The payload is deserialized here for the type check, and getArgs deserializes it
				// again to build the map.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				
				if (serializedData instanceof Custodian) {
					Custodian custodian = (Custodian) serializedData;
					String submitterName = "";
					
					if (data.getTrxType() == TransactionType.CREATE_CUSTODY.getCode() ) {
						submitterName = custodian.getCreatedBy();
					}
					else {
						submitterName = custodian.getLastUpdatedBy();
					}	
					
					// The detail args, including the reference lookups, are built for every
					// rendered custodian row at render time, not when the link is clicked.
					createDataLink(
						custodian, 
						ZUL_OUTGOING_DETAIL_PAGE_NAME, 
						getArgs(data))
					.setParent(row);
					
 					// Columns are filled in order: the custody link, the submitter name, then the
 					// formatted submit time.
 					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime())).setParent(row);
				}
		
				else {
					// A record that is not a Custodian detaches its row, so the grid shows no row
					// for it.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
