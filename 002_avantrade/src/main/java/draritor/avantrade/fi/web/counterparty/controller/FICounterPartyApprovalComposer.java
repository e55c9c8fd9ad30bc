/*
 * Drives a ZK approval screen that lists the counterparty create, update and delete requests
 * waiting on the logged-in approver. doAfterCompose attaches a row renderer to each of three
 * grids, fetches pending AVM items for the three transaction types, and sorts them into per-grid
 * list models. Items are kept only if their serialized payload deserializes to a CounterParty.
 * Each renderer deserializes its item again and builds a row with a code link, the submitter and
 * the action time. The link's detail-page argument map is built when the row is rendered, by
 * getArgs for create and delete rows, or by getEditArgs for update rows, which also adds the
 * currently stored record under old-prefixed keys.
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
import draritor.avantrade.fi.model.engine.CounterPartyEngine;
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
import java.util.ArrayList;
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
 * This class never assigns the window and grid fields, so they depend on super.doAfterCompose
 * populating them before anything here reads them.
 */
public class FICounterPartyApprovalComposer extends CommonComposer {
	private static final long	serialVersionUID				= 1L;
	/**
	 * The approval window's parent container, cast in doAfterCompose; a different parent type
	 * there raises ClassCastException.
	 */
	private AbstractMainWindowApproval parent;
	private Window				winFoundationCounterPartyApproval;

	private Grid				grdCounterPartyCreate;
	private Grid				grdCounterPartyEdit;
	private Grid				grdCounterPartyDelete;

	/**
	 * One model per grid, built once in doAfterCompose from the filtered pending items and not
	 * rebuilt anywhere in this class.
	 */
	private SimpleListModel		createModel;
	private SimpleListModel		editModel;
	private SimpleListModel		deleteModel;

	/**
	 * Spring bean names looked up on every argument-map build rather than cached in fields.
	 */
	private static final String	COUNTERPARTY_ENGINE_ID			= "countPartyEngine";
	private static final String	REFERENCE_LOOKUP_ENGINE_ID		= "ReferenceLookupEngine";

	/**
	 * Create and delete rows open the same detail page; only update rows use the edit page, which
	 * reads the old-prefixed keys that getEditArgs adds.
	 */
	private static final String	ZUL_APPROVE_SUBMIT_PAGE_NAME	= "zul.fiCounterPartyApprovalDetail";
	private static final String	ZUL_APPROVE_UPDATE_PAGE_NAME	= "zul.fiCounterPartyApprovalEditDetail";
	private static final String	ZUL_APPROVE_DELETE_PAGE_NAME	= "zul.fiCounterPartyApprovalDetail";

	/**
	 * Static, so it is resolved through ContextHelper when the class is first loaded, and the
	 * application context must already be available then.
	 */
	private static final AVMEngine					avmEngine						= ContextHelper.getBean(AVMEngine.class);
	
	/**
	 * One formatter per composer, shared by all three renderers and both argument builders for the
	 * trxDate value and the time column.
	 */
	private SimpleDateFormat	format							= new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Must run first so the injected window and grids are set before the parent lookup and
		// renderer wiring below.
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winFoundationCounterPartyApproval.getParent();
		// Registers this window with the parent as its summary view.
		parent.setWinSummary(winFoundationCounterPartyApproval);
		// Renderers are attached before the models, so the rows produced by setModel are drawn
		// with them.
		grdCounterPartyCreate.setRowRenderer(getSubmitRowRenderer());
		grdCounterPartyEdit.setRowRenderer(getEditRowRenderer());
		grdCounterPartyDelete.setRowRenderer(getDeleteRowRenderer());

		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_COUNTER_PARTY.getCode();
		// Results for the update and delete types are appended to the list returned for the create
		// type, giving one combined list to split below.
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		
		trxType = TransactionType.UPDATE_COUNTER_PARTY.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		
		trxType = TransactionType.DELETE_COUNTER_PARTY.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
		
		// Each item is deserialized here just to test its type, and again later in the renderer
		// and argument builder. An UPDATE_COUNTER_PARTY item whose payload is a CounterParty goes
		// to editList. An item with any other payload, or with none of the three types, is
		// dropped.
		for (AVMApplicationData data : resultList) {
			int tType = data.getTrxType();
			if (tType == TransactionType.CREATE_COUNTER_PARTY.getCode()
					&& Serialization.deserializedObject(data.getSerializedData()) instanceof CounterParty) {
				createList.add(data);
			} else if (tType == TransactionType.UPDATE_COUNTER_PARTY.getCode()
					&& Serialization.deserializedObject(data.getSerializedData()) instanceof CounterParty) {
				editList.add(data);
			} else if (tType == TransactionType.DELETE_COUNTER_PARTY.getCode()
					&& Serialization.deserializedObject(data.getSerializedData()) instanceof CounterParty) {
				deleteList.add(data);
			}
		}
		
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);
		
		grdCounterPartyCreate.setModel(createModel);
		grdCounterPartyEdit.setModel(editModel);
		grdCounterPartyDelete.setModel(deleteModel);
	}

	/**
	 * Builds the detail-page arguments for create and delete requests from the submitted
	 * CounterParty. If the payload deserializes to null, only AVMData, title and trxDate are put.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		CounterParty counterParty = (CounterParty) serializedData;
		
		Map<String, Object> args = new HashMap<String, Object>();
		if (counterParty != null) {
			args.put("txtCounterPartyCode", counterParty.getCounterPartyCode());
			args.put("txtFullName", counterParty.getCounterPartyName());
			args.put("txtDisplayName", counterParty.getDisplayName());
			args.put("txtSWIFTCode", counterParty.getExternalCode1());
			args.put("txtJSXCode", counterParty.getExternalCode2());
			args.put("txtBICode", counterParty.getExternalCode3());
			args.put("txtNPWP", counterParty.getTaxIdNo());
			
			// Address fields and their looked-up country, state and city display names are added
			// only when an address is present; without one, none of those keys exist.
			if(counterParty.getCounterPartyAddress() != null){
				args.put("txtAddrLine1", counterParty.getCounterPartyAddress().getLine1());
				args.put("txtAddrLine2", counterParty.getCounterPartyAddress().getLine2());
				args.put("txtAddrLine3", counterParty.getCounterPartyAddress().getLine3());
				args.put("txtAddrLine4", counterParty.getCounterPartyAddress().getLine4());
				args.put("txtPhoneNo", counterParty.getCounterPartyAddress().getPhoneNo());
				args.put("txtFaxNo", counterParty.getCounterPartyAddress().getFaxNo());
				args.put("cmbAddrCityValue", counterParty.getCounterPartyAddress().getCity());
				args.put("txtAddrPostalCode", counterParty.getCounterPartyAddress().getPostalCode());
				args.put("cmbAddrProvinceValue", counterParty.getCounterPartyAddress().getProvince());
				args.put("cmbAddrCountryValue", counterParty.getCounterPartyAddress().getCountry());
				
				// The lookup results are dereferenced directly, so each stored code must resolve
				// to a reference record.
				args.put("countryLabel", referenceLookupEngine.getCountryByCode(counterParty.getCounterPartyAddress().getCountry()).getShortName());
				args.put("stateLabel", referenceLookupEngine.getStateByCode(counterParty.getCounterPartyAddress().getProvince()).getStateName());
				args.put("cityLabel", referenceLookupEngine.getCityByCode(counterParty.getCounterPartyAddress().getCity()).getCityName());
			}
			
			
			// Only the first two contacts are considered. If index 0 has the primary type it is
			// primary and index 1 is secondary. Otherwise index 1 becomes primary whatever its
			// type. For example, [secondary, primary] gives primary from index 1. Any third
			// contact is ignored.
			if(counterParty.getCounterPartyContacts().size()>1){
				CounterPartyContact primaryContact = null;
				CounterPartyContact secondaryContact = null;
				
				if(counterParty.getCounterPartyContacts().get(0).getContactType()==ContactType.PRIMARY_CONTACT.getCode()){
					primaryContact=counterParty.getCounterPartyContacts().get(0);
					secondaryContact=counterParty.getCounterPartyContacts().get(1);
				}
				else{
					primaryContact=counterParty.getCounterPartyContacts().get(1);
					secondaryContact=counterParty.getCounterPartyContacts().get(0);
				}
				
				args.put("txtPrimaryContactName", primaryContact.getFirstName());
				args.put("txtPrimaryContactOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("txtPrimaryContactMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("txtPrimaryContactEmail", primaryContact.getEmailAddress());
				
				args.put("txtSecondContactName", secondaryContact.getFirstName());
				args.put("txtSecondContactOfficePhone", secondaryContact.getOfficePhoneNo());
				args.put("txtSecondContactMobilePhone", secondaryContact.getMobilePhoneNo());
				args.put("txtSecondContactEmail", secondaryContact.getEmailAddress());
			}else{
			
				args.put("txtPrimaryContactName", counterParty.getCounterPartyContacts().get(0).getFirstName());
				args.put("txtPrimaryContactOfficePhone", counterParty.getCounterPartyContacts().get(0).getOfficePhoneNo());
				args.put("txtPrimaryContactMobilePhone", counterParty.getCounterPartyContacts().get(0).getMobilePhoneNo());
				args.put("txtPrimaryContactEmail", counterParty.getCounterPartyContacts().get(0).getEmailAddress());
			}
			
			args.put("counterPartyId", counterParty.getCounterPartyId());
			
			// A create request is attributed to its creator; every other type reaching here, in
			// practice delete, goes to the last updater.
			if(data.getTrxType() ==TransactionType.CREATE_COUNTER_PARTY.getCode()){
				args.put("submitterName", counterParty.getCreatedBy());
			}
			else{
				args.put("submitterName", counterParty.getLastUpdatedBy());
			}
			
			
		}
		// Put regardless of payload, so the detail page always receives the AVM item, the title
		// and the formatted action time.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.fi.counterparty.title.approvaldetail"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}
	
	/**
	 * Builds the edit-detail arguments. New values from the submitted payload go under plain keys,
	 * and the stored record's values go under matching old-prefixed keys for side-by-side display.
	 */
	@SuppressWarnings({ "rawtypes", "unused", "unchecked" })
	private Map<String, Object> getEditArgs(AVMApplicationData data) throws DraritorException {
		CounterPartyEngine counterPartyEngine = (CounterPartyEngine) ContextHelper.getApplicationContext().getBean(COUNTERPARTY_ENGINE_ID);
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
		
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		CounterParty counterParty = (CounterParty) serializedData;
		CounterParty oldCounterParty=null;
		
		Map<String, Object> args = new HashMap<String, Object>();
		if (counterParty != null) {
			// current stored version, shown next to the submitted changes
			oldCounterParty=counterPartyEngine.loadCounterPartyDetail(counterParty.getCounterPartyId());
			
			args.put("txtCounterPartyCode", counterParty.getCounterPartyCode());
			args.put("txtFullName", counterParty.getCounterPartyName());
			args.put("txtDisplayName", counterParty.getDisplayName());
			args.put("txtSWIFTCode", counterParty.getExternalCode1());
			args.put("txtJSXCode", counterParty.getExternalCode2());
			args.put("txtBICode", counterParty.getExternalCode3());
			args.put("txtNPWP", counterParty.getTaxIdNo());
			
			// Unlike getArgs, the address is read without a null check here, so an update payload
			// must carry an address.
			args.put("txtAddrLine1", counterParty.getCounterPartyAddress().getLine1());
			args.put("txtAddrLine2", counterParty.getCounterPartyAddress().getLine2());
			args.put("txtAddrLine3", counterParty.getCounterPartyAddress().getLine3());
			args.put("txtAddrLine4", counterParty.getCounterPartyAddress().getLine4());
			args.put("txtPhoneNo", counterParty.getCounterPartyAddress().getPhoneNo());
			args.put("txtFaxNo", counterParty.getCounterPartyAddress().getFaxNo());
			args.put("cmbAddrCityValue", counterParty.getCounterPartyAddress().getCity());
			args.put("txtAddrPostalCode", counterParty.getCounterPartyAddress().getPostalCode());
			args.put("cmbAddrProvinceValue", counterParty.getCounterPartyAddress().getProvince());
			// The country code goes under cmbAddrCountry here, not cmbAddrCountryValue as in
			// getArgs, so the edit page reads this key.
			args.put("cmbAddrCountry", counterParty.getCounterPartyAddress().getCountry());
			
			args.put("countryLabel", referenceLookupEngine.getCountryByCode(counterParty.getCounterPartyAddress().getCountry()).getShortName());
			args.put("stateLabel", referenceLookupEngine.getStateByCode(counterParty.getCounterPartyAddress().getProvince()).getStateName());
			args.put("cityLabel", referenceLookupEngine.getCityByCode(counterParty.getCounterPartyAddress().getCity()).getCityName());
			
			if(counterParty.getCounterPartyContacts().size()>1){
				CounterPartyContact primaryContact = null;
				CounterPartyContact secondaryContact = null;
				
				if(counterParty.getCounterPartyContacts().get(0).getContactType()==ContactType.PRIMARY_CONTACT.getCode()){
					primaryContact=counterParty.getCounterPartyContacts().get(0);
					secondaryContact=counterParty.getCounterPartyContacts().get(1);
				}
				else{
					primaryContact=counterParty.getCounterPartyContacts().get(1);
					secondaryContact=counterParty.getCounterPartyContacts().get(0);
				}
				
				args.put("txtPrimaryContactName", primaryContact.getFirstName());
				args.put("txtPrimaryContactOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("txtPrimaryContactMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("txtPrimaryContactEmail", primaryContact.getEmailAddress());
				
				// The second-contact keys are added only when that contact's delete status equals
				// the BooleanStatus.No code. A contact flagged as deleted in the submission leaves
				// those keys absent, and the page then has no second contact to show.
				if(secondaryContact.getDeleteStatus()==BooleanStatus.No.getCode()){
					args.put("txtSecondContactName", secondaryContact.getFirstName());
					args.put("txtSecondContactOfficePhone", secondaryContact.getOfficePhoneNo());
					args.put("txtSecondContactMobilePhone", secondaryContact.getMobilePhoneNo());
					args.put("txtSecondContactEmail", secondaryContact.getEmailAddress());
				}
			}else{
			
				args.put("txtPrimaryContactName", counterParty.getCounterPartyContacts().get(0).getFirstName());
				args.put("txtPrimaryContactOfficePhone", counterParty.getCounterPartyContacts().get(0).getOfficePhoneNo());
				args.put("txtPrimaryContactMobilePhone", counterParty.getCounterPartyContacts().get(0).getMobilePhoneNo());
				args.put("txtPrimaryContactEmail", counterParty.getCounterPartyContacts().get(0).getEmailAddress());
			}
			
			args.put("counterPartyId", counterParty.getCounterPartyId());
			// Update requests are always attributed to the last updater.
			args.put("submitterName", counterParty.getLastUpdatedBy());
			
		}
		
		// Skipped when the payload was null, because the stored record is only loaded inside the
		// block above; it is also skipped if the engine returns null.
		if(oldCounterParty != null){
			args.put("oldTxtCounterPartyCode", oldCounterParty.getCounterPartyCode());
			args.put("oldTxtFullName", oldCounterParty.getCounterPartyName());
			args.put("oldTxtDisplayName", oldCounterParty.getDisplayName());
			args.put("oldTxtSWIFTCode", oldCounterParty.getExternalCode1());
			args.put("oldTxtJSXCode", oldCounterParty.getExternalCode2());
			args.put("oldTxtBICode", oldCounterParty.getExternalCode3());
			args.put("oldTxtNPWP", oldCounterParty.getTaxIdNo());
			
			args.put("oldTxtAddrLine1", oldCounterParty.getCounterPartyAddress().getLine1());
			args.put("oldTxtAddrLine2", oldCounterParty.getCounterPartyAddress().getLine2());
			args.put("oldTxtAddrLine3", oldCounterParty.getCounterPartyAddress().getLine3());
			args.put("oldTxtAddrLine4", oldCounterParty.getCounterPartyAddress().getLine4());
			args.put("oldTxtPhoneNo", oldCounterParty.getCounterPartyAddress().getPhoneNo());
			args.put("oldTxtFaxNo", oldCounterParty.getCounterPartyAddress().getFaxNo());
			args.put("oldCmbAddrCityValue", oldCounterParty.getCounterPartyAddress().getCity());
			args.put("oldTxtAddrPostalCode", oldCounterParty.getCounterPartyAddress().getPostalCode());
			args.put("oldCmbAddrProvinceValue", oldCounterParty.getCounterPartyAddress().getProvince());
			args.put("oldCmbAddrCountry", oldCounterParty.getCounterPartyAddress().getCountry());
			
			args.put("oldCountryLabel", referenceLookupEngine.getCountryByCode(oldCounterParty.getCounterPartyAddress().getCountry()).getShortName());
			args.put("oldStateLabel", referenceLookupEngine.getStateByCode(oldCounterParty.getCounterPartyAddress().getProvince()).getStateName());
			args.put("oldCityLabel", referenceLookupEngine.getCityByCode(oldCounterParty.getCounterPartyAddress().getCity()).getCityName());
			
			// Applies the same first-two-contacts primary selection and delete-status filter as
			// the submitted values, but writes old-prefixed keys.
			if(oldCounterParty.getCounterPartyContacts().size()>1){
				CounterPartyContact primaryContact = null;
				CounterPartyContact secondaryContact = null;
				
				if(oldCounterParty.getCounterPartyContacts().get(0).getContactType()==ContactType.PRIMARY_CONTACT.getCode()){
					primaryContact=oldCounterParty.getCounterPartyContacts().get(0);
					secondaryContact=oldCounterParty.getCounterPartyContacts().get(1);
				}
				else{
					primaryContact=oldCounterParty.getCounterPartyContacts().get(1);
					secondaryContact=oldCounterParty.getCounterPartyContacts().get(0);
				}
				
				args.put("oldTxtPrimaryContactName", primaryContact.getFirstName());
				args.put("oldTxtPrimaryContactOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("oldTxtPrimaryContactMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("oldTxtPrimaryContactEmail", primaryContact.getEmailAddress());
				
				if(secondaryContact.getDeleteStatus()==BooleanStatus.No.getCode()){
					args.put("oldTxtSecondContactName", secondaryContact.getFirstName());
					args.put("oldTxtSecondContactOfficePhone", secondaryContact.getOfficePhoneNo());
					args.put("oldTxtSecondContactMobilePhone", secondaryContact.getMobilePhoneNo());
					args.put("oldTxtSecondContactEmail", secondaryContact.getEmailAddress());
				}
			}else{
			
				args.put("oldTxtPrimaryContactName", oldCounterParty.getCounterPartyContacts().get(0).getFirstName());
				args.put("oldTxtPrimaryContactOfficePhone", oldCounterParty.getCounterPartyContacts().get(0).getOfficePhoneNo());
				args.put("oldTxtPrimaryContactMobilePhone", oldCounterParty.getCounterPartyContacts().get(0).getMobilePhoneNo());
				args.put("oldTxtPrimaryContactEmail", oldCounterParty.getCounterPartyContacts().get(0).getEmailAddress());
			}
			args.put("oldCounterPartyId", oldCounterParty.getCounterPartyId());
			
		}
		
		
		
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.fi.counterparty.title.approvaldetail"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}

	/**
	 * Creates an anchor labelled with the counterparty code. The args map is captured when the row
	 * is rendered, so a click shows the data as it was at render time, not at click time.
	 */
	private A createDataLink(final CounterParty counterParty, final String zulName, final Map<String, Object> args) {
		final A link = new A(counterParty.getCounterPartyCode());

		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long	serialVersionUID	= -3678192040606110398L;

			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();

				// The listener is registered only for onClick, so this check always passes for
				// events delivered here.
				if (eventName.equals(Events.ON_CLICK)) {
					// Resolves the zul name to a page through ResourceHelper.getFiResource and
					// navigates there with the captured args, relative to this approval window.
					navigateTo(ResourceHelper.getFiResource(zulName), args, winFoundationCounterPartyApproval);
				}
			}
		});

		return link;
	}

	/**
	 * Renderer for the update grid. Its cells are the code link to the edit page, the last
	 * updater, and the formatted action time, in that order, which the grid's columns must follow.
	 */
	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long	serialVersionUID	= -3214867581777404240L;

			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof CounterParty) {
					CounterParty counterParty = (CounterParty) serializedData;
					String submitterName=counterParty.getLastUpdatedBy();
					// getEditArgs runs for every rendered update row, so each row triggers a load
					// of the stored record whether or not the link is ever clicked.
					createDataLink(counterParty, ZUL_APPROVE_UPDATE_PAGE_NAME, getEditArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}
				else {
					// A payload that is not a CounterParty detaches the row; setting row to null
					// only clears the local variable. doAfterCompose already filters these items
					// out, so this branch does not run for items built there.
					row.setParent(null);
					row = null;
				}

			}

		};
	}


	/**
	 * Renderer for the create grid. It names the submitter by createdBy, matching the create
	 * branch of getArgs, and links to the submit detail page.
	 */
	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long	serialVersionUID	= 4663434818286020687L;

			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof CounterParty) {
					CounterParty counterParty = (CounterParty) serializedData;
					String submitterName=counterParty.getCreatedBy();
					createDataLink(counterParty, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}
				else {
					row.setParent(null);
					row = null;
				}
			}

		};
	}

	/**
	 * Renderer for the delete grid. It names the submitter by lastUpdatedBy and uses getArgs, so
	 * the delete detail page gets the same keys as the create page.
	 */
	private SerializableRowRenderer getDeleteRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long	serialVersionUID	= -2010031643996731914L;

			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof CounterParty) {
					CounterParty counterParty = (CounterParty) serializedData;
					String submitterName=counterParty.getLastUpdatedBy();
					// ZUL_APPROVE_DELETE_PAGE_NAME holds the same page name as the submit
					// constant, so delete requests open the same page as create requests.
					createDataLink(counterParty, ZUL_APPROVE_DELETE_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}
				else {
					row.setParent(null);
					row = null;
				}
			}

		};
	}
}
