/*
 * Lists the current user's pending counter party submissions in three grids: create, update and
 * delete. Each grid's model is filled from AVMEngine.getPendingTransactions for its transaction
 * type. Every row deserializes its stored CounterParty and shows a link with the counter party
 * code, the submitter and the submit time. Clicking the link opens the outgoing detail page with
 * an argument map built by getArgs during rendering. doAfterCompose registers this window as the
 * parent's summary window, which getArgs passes on as "composer". The shared date-time format
 * serves both the rows and the detail arguments.
 */
package draritor.avantrade.fi.web.counterparty.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.CounterPartyContact;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.TransactionType;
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

/**
 * Summary screen for outgoing (self-submitted) counter party approvals.
 */
public class FICounterPartyOutgoingComposer extends CommonComposer {

	/**
	 * Serial version
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Main parent composer
	 */
	private AbstractMainWindowApproval parent;

	/**
	 * Main window
	 */
	private Window winFICounterPartyOutgoing;
	
	/**
	 * Grid element for create
	 */
	private  Grid grdCounterPartyCreate;
	
	/**
	 * Grid element for edit
	 */
	private  Grid grdCounterPartyEdit;
	
	/**
	 * Grid element for delete
	 */
	private  Grid grdCounterPartyDelete;
		
	/**
	 * Grid element for create model
	 */
	private SimpleListModel createModel;
	
	/**
	 * Grid element for edit model
	 */
	private SimpleListModel editModel;
	
	/**
	 * Grid element for delete model
	 */
	private SimpleListModel deleteModel;
	
	/**
	 * ZUL page name for detail page.
	 */
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.fiCounterPartyOutgoingDetail";
	
	/**
	 * AVM engine
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	/**
	 * Date-time formatter for submit time.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must be an AbstractMainWindowApproval. Registering this window as its summary
		// window lets the detail page's Back button return here.
		parent = (AbstractMainWindowApproval) winFICounterPartyOutgoing.getParent();
		parent.setWinSummary(winFICounterPartyOutgoing);
		
		//set row renderer for grids
		grdCounterPartyCreate.setRowRenderer(getRowRenderer());
		// Each grid gets its own renderer instance, but all three render AVMApplicationData rows
		// the same way.
		grdCounterPartyEdit.setRowRenderer(getRowRenderer());
		grdCounterPartyDelete.setRowRenderer(getRowRenderer());
		
		// The pending lists are filtered by the authenticated user's id, so only that user's own
		// submissions appear.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

		//init data for create type list
		int trxType = TransactionType.CREATE_COUNTER_PARTY.getCode();
		// The engine is queried once per transaction type, and each result list backs its own
		// SimpleListModel.
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
		createModel = new SimpleListModel(resultListCreate);

		//init data for edit type list
		trxType = TransactionType.UPDATE_COUNTER_PARTY.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);
		editModel = new SimpleListModel(resultListEdit);
		
		//init data for delete type list
		trxType = TransactionType.DELETE_COUNTER_PARTY.getCode();
		List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(userId, trxType);
		deleteModel = new SimpleListModel(resultListDelete);
		
		// Renderers are set before models, so rows are drawn with renderRow as soon as each model
		// is attached.
		grdCounterPartyCreate.setModel(createModel);
		grdCounterPartyEdit.setModel(editModel);
		grdCounterPartyDelete.setModel(deleteModel);		
	}
	
	/**
	 * Get arguments for display detail page.
	 * 
	 * @param data Approval data.
	 * @return Arguments for detail page.
	 * @throws DraritorException throws if errors occured during deserializing data object.
	 */
	private Map<String,Object> getArgs(AVMApplicationData data) throws DraritorException{
		// Reference data is looked up by bean name to turn stored address codes into display
		// names.
		ReferenceLookupEngine lookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		// The cast assumes the payload is a CounterParty; renderRow calls this only after its
		// instanceof check.
		Object serializedData =  Serialization.deserializedObject(data.getSerializedData());		
		CounterParty counterParty = (CounterParty) serializedData;
		
		Map<String,Object> args = new HashMap<String,Object>();
		
		// A null payload skips all counter party keys; the map then carries only the title and
		// trxDate set below.
		if (counterParty != null) {
			args.put("txtCounterPartyCode", counterParty.getCounterPartyCode());
			args.put("txtFullName", counterParty.getCounterPartyName());
			args.put("txtDisplayName", counterParty.getDisplayName());
			args.put("txtSWIFTCode", counterParty.getExternalCode1());
			args.put("txtJSXCode", counterParty.getExternalCode2());
			args.put("txtBICode", counterParty.getExternalCode3());
			args.put("txtNPWP", counterParty.getTaxIdNo());
			args.put("txtAddrLine1", counterParty.getCounterPartyAddress().getLine1());
			args.put("txtAddrLine2", counterParty.getCounterPartyAddress().getLine2());
			args.put("txtAddrLine3", counterParty.getCounterPartyAddress().getLine3());
			args.put("txtAddrLine4", counterParty.getCounterPartyAddress().getLine4());
			args.put("txtPhoneNo", counterParty.getCounterPartyAddress().getPhoneNo());
			args.put("txtFaxNo", counterParty.getCounterPartyAddress().getFaxNo());
			args.put("txtAddrPostalCode", counterParty.getCounterPartyAddress().getPostalCode());
			// Country, state and city are passed as display names from the lookup engine, not as
			// the stored codes.
			args.put("countryLabel", lookupEngine.getCountryByCode(counterParty.getCounterPartyAddress().getCountry()).getShortName());
			args.put("stateLabel", lookupEngine.getStateByCode(counterParty.getCounterPartyAddress().getProvince()).getStateName());
			args.put("cityLabel", lookupEngine.getCityByCode(counterParty.getCounterPartyAddress().getCity()).getCityName());
	
			CounterPartyContact primaryContact = null;
			
			// Index 0 is primary if typed primary, otherwise index 1 is used; e.g. [secondary,
			// primary] yields index 1. A list whose first entry is not primary must have at least
			// two entries.
			if (counterParty.getCounterPartyContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()){
				primaryContact = counterParty.getCounterPartyContacts().get(0);
			} else {
				primaryContact = counterParty.getCounterPartyContacts().get(1);
			}
			
			args.put("txtPrimaryContactName", primaryContact.getFirstName());
			args.put("txtPrimaryContactOfficePhone", primaryContact.getOfficePhoneNo());
			args.put("txtPrimaryContactMobilePhone", primaryContact.getMobilePhoneNo());
			args.put("txtPrimaryContactEmail", primaryContact.getEmailAddress());
	
			// The secondary is whichever of the first two entries was not chosen as primary.
			if (counterParty.getCounterPartyContacts().size() > 1) {
				CounterPartyContact secondaryContact = null;
				
				if (counterParty.getCounterPartyContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()){
					secondaryContact = counterParty.getCounterPartyContacts().get(1);
				} else {
					secondaryContact = counterParty.getCounterPartyContacts().get(0);
				}

				// Secondary details are shown when that contact is not flagged deleted, or when
				// the whole counter party is flagged deleted. For example, an update that cleared
				// the secondary omits it, while a delete submission still shows it.
				if (secondaryContact.getDeleteStatus().shortValue() == BooleanStatus.No.getCode() || counterParty.getDeleteStatus().shortValue() == BooleanStatus.Yes.getCode()) {
					args.put("txtSecondContactName", secondaryContact.getFirstName());
					args.put("txtSecondContactOfficePhone", secondaryContact.getOfficePhoneNo());
					args.put("txtSecondContactMobilePhone", secondaryContact.getMobilePhoneNo());
					args.put("txtSecondContactEmail", secondaryContact.getEmailAddress());
				}
			}

			args.put("title", CommonFns.getLabel("lbl.fi.counterparty.editconfirmtitle"));
			// The detail page receives the summary window and the counter party id along with the
			// field values.
			args.put("composer", parent.getWinSummary());
			args.put("countPartyId", counterParty.getCounterPartyId());
			
			// The submitter is the creator for create submissions and the last updater for update
			// and delete submissions, matching the rule in renderRow.
			String submitterName = "";
			if (data.getTrxType() == TransactionType.CREATE_COUNTER_PARTY.getCode()) {
				submitterName = counterParty.getCreatedBy(); 
			} else {
				submitterName = counterParty.getLastUpdatedBy();
			}			
			args.put("submitterName", submitterName);	
		}
		
		// These two keys are put on every call; the title replaces any value stored earlier in the
		// map.
		args.put("title", CommonFns.getLabel("lbl.fi.counterparty.title.outgoing"));
		args.put("trxDate", format.format(data.getSubmitTime()));
				
		return args;
	}
	
	/**
	 * Create link component for showing detail data for each row record.
	 * 
	 * @param counterParty Counter party object.
	 * @param zulName ZUL page name.
	 * @param args Arguments will be passed for navigating.
	 * @return Hyper link component.
	 */
	private A createDataLink(CounterParty counterParty, final String zulName, final Map<String, Object> args) {
		// The link text is the counter party code, and the link is the first cell of the row.
		A link = new A(counterParty.getCounterPartyCode());
		// zulName and args are captured when the row is rendered, so the detail page shows the
		// data as it stood at render time.
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -4520619550192554413L;
			
			public void onEvent(Event event) throws Exception {	
				String eventName = event.getName();
				// Navigation happens only for click events, even though the listener is registered
				// for ON_CLICK alone.
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFiResource(zulName), args, winFICounterPartyOutgoing);
				}		
			}
		});
		return link;
	}

	/**
	 * Create row renderer for grid.
	 * 
	 * @return Row renderer.
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3284670265200127765L;

			@SuppressWarnings("unchecked")
			public void render(Row row, Object item) throws Exception {
				renderRow(row, (AVMApplicationData) item);
			}
			
			/**
			 * Render component in each row.
			 * 
			 * @param row Row component.
			 * @param data Approval data.
			 * @throws DraritorException throws if errors occured during deserializing data object.
			 */
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				
				// Each row deserializes its payload here, and getArgs deserializes it again for
				// the link arguments.
				Object serializedData =  Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof CounterParty){
					CounterParty counterParty = (CounterParty) serializedData;
					
					String submitterName = "";
					if (data.getTrxType() == TransactionType.CREATE_COUNTER_PARTY.getCode()) {
						submitterName = counterParty.getCreatedBy(); 
					} else {
						submitterName = counterParty.getLastUpdatedBy();
					}			
					
					// Cells are added in column order: link, submitter name, then formatted submit
					// time.
					createDataLink(counterParty, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);			
					new Label(submitterName).setParent(row);			
					new Label(format.format(data.getSubmitTime())).setParent(row);	
				} else {
					// A payload that is not a CounterParty detaches the row, so it is not shown in
					// the grid.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
