/*
 * Builds the approval screen that lists pending custodian create, update and delete requests for
 * the signed-in approver, in three grids. doAfterCompose pulls the approver's pending items for
 * the three transaction types, sorts them by type into three lists and binds each list to its
 * grid. Each grid's row renderer deserializes the item's payload and adds a link, the submitter
 * and the action time. When clicked, the link opens a detail page with an argument map built when
 * the row was rendered: getArgs for create and delete, and getEditArgs for update, which also
 * loads the stored custodian so old and new values can be shown together. One date formatter is
 * shared by all of these steps.
 */
package draritor.avantrade.foundation.web.custody.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.CustodianContact;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.CustodianEngine;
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

public class FoundationCustodyApprovalComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	/**
	 * The containing window, cast in doAfterCompose; this window registers itself on it as the
	 * summary window.
	 */
	private AbstractMainWindowApproval parent;
	/**
	 * The window and the three grids are never assigned in this class, yet doAfterCompose
	 * dereferences them right after super.doAfterCompose, so they must already be populated by
	 * then.
	 */
	private Window winFoundationCustodyApproval;
	private Grid grdCustodyCreate;
	private Grid grdCustodyEdit;
	private Grid grdCustodyDelete;
	
	/**
	 * Each model wraps the filtered list built in doAfterCompose for one grid: create, edit and
	 * delete requests in that order.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
	/**
	 * Bean names used for by-name lookups in the application context; AVMEngine is instead fetched
	 * by type.
	 */
	private static final String CUSTODIAN_ENGINE_ID = "custodianEngine";
	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";

	/**
	 * Create and delete requests open the same detail page, fed by getArgs; update requests open a
	 * separate page whose arguments also carry the stored custodian's old values.
	 */
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.foundationCustodyApprovalDetail";
	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.foundationCustodyApprovalEditDetail";
	private static final String ZUL_APPROVE_DELETE_PAGE_NAME = "zul.foundationCustodyApprovalDetail";
	
	/**
	 * Formats both the trxDate argument passed to detail pages and the time label in every grid
	 * row, so both use the same configured date-time pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	/**
	 * Wires the screen once the components exist: it registers with the parent, attaches the
	 * renderers, gathers the pending items and binds the models.
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent window must be an AbstractMainWindowApproval, otherwise this cast throws and
		// the screen does not load.
		parent = (AbstractMainWindowApproval) winFoundationCustodyApproval.getParent();
		parent.setWinSummary(winFoundationCustodyApproval);
		// The renderers are attached before the models are set at the end, so the rows built from
		// those models use these renderers.
		grdCustodyCreate.setRowRenderer(getSubmitRowRenderer());
		grdCustodyEdit.setRowRenderer(getEditRowRenderer());
		grdCustodyDelete.setRowRenderer(getDeleteRowRenderer());
		// Only items waiting on the current user's approval are loaded; the user id comes from the
		// authenticated principal.
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_CUSTODY.getCode();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		trxType = TransactionType.UPDATE_CUSTODY.getCode();
		// The list returned by the first query is extended in place with the update and delete
		// results, so that call has to return a modifiable list.
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		trxType = TransactionType.DELETE_CUSTODY.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
		// An item lands in the list for its transaction type only if its payload deserializes to a
		// Custodian. For example, an UPDATE_CUSTODY item whose payload is another type ends up in
		// no grid, and items of other types are skipped. The payload is deserialized again in each
		// branch that is tested.
		for(AVMApplicationData data : resultList) {
			int tType = data.getTrxType();
			if(tType == TransactionType.CREATE_CUSTODY.getCode() && 
			Serialization.deserializedObject(data.getSerializedData()) instanceof Custodian) {
				createList.add(data);
			}else
				if(tType == TransactionType.UPDATE_CUSTODY.getCode() && 
				Serialization.deserializedObject(data.getSerializedData()) instanceof Custodian) {
					editList.add(data);
				}else
					if(tType == TransactionType.DELETE_CUSTODY.getCode() && 
					Serialization.deserializedObject(data.getSerializedData()) instanceof Custodian) {
						deleteList.add(data);
					}
		}
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);
		grdCustodyCreate.setModel(createModel);
		grdCustodyEdit.setModel(editModel);
		grdCustodyDelete.setModel(deleteModel);
	}
	
	
	/**
	 * Builds the detail-page arguments for create and delete requests from the custodian in the
	 * item's payload. If the payload deserializes to null, only AVMData, title and trxDate are
	 * set. Otherwise the code fills in codes, names, the tax id, the address with looked-up
	 * country, state and city names, and up to two contacts.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		// The cast assumes a Custodian payload; the renderers that call this method check for that
		// first.
		Custodian custodian = (Custodian)serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		if(custodian != null) {
			args.put("custodyCode", custodian.getCustodyCode());
			args.put("fullName", custodian.getFullName());
			args.put("displayName", custodian.getDisplayName());
			args.put("custodyCodeSwift", custodian.getCustodyCodeSwift());
			args.put("custodyCodeSx", custodian.getCustodyCodeSx());
			args.put("custodyCodeCb", custodian.getCustodyCodeCb());
			args.put("taxIdentificationNo", custodian.getTaxIdNo());
			// The address and all its lookups are skipped when the custodian has no address, so
			// the detail page then gets no addr keys.
			if(custodian.getCustodianAddress() != null) {
				args.put("addrLine1", custodian.getCustodianAddress().getLine1());
				args.put("addrLine2", custodian.getCustodianAddress().getLine2());
				args.put("addrLine3", custodian.getCustodianAddress().getLine3());
				args.put("addrLine4", custodian.getCustodianAddress().getLine4());
				args.put("phoneNo", custodian.getCustodianAddress().getPhoneNo());
				args.put("addrFaxNo", custodian.getCustodianAddress().getFaxNo());
				args.put("addrPostalCode", custodian.getCustodianAddress().getPostalCode());
				ReferenceLookupEngine referenceLookupEngine = 
					(ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
				// The country lookup result is used directly, while state and city are optional
				// and their keys are left out when the lookup returns null.
				Country country = referenceLookupEngine.getCountryByCode(custodian.getCustodianAddress().getCountry());
				args.put("addrCountry", country.getShortName());
				State state = referenceLookupEngine.getStateByCode(custodian.getCustodianAddress().getProvince());
				if(state != null) {
					args.put("addrProvince", state.getStateName());
				}
				City city = referenceLookupEngine.getCityByCode(custodian.getCustodianAddress().getCity());
				if(city != null) {
					args.put("addrCity", city.getCityName());
				}
			}
			// With two or more contacts, only the first two are read. The contact at index 0 is
			// primary if its type code equals PRIMARY_CONTACT, and otherwise index 1 is taken as
			// primary. For example, [secondary, primary] gives primary = index 1 and second =
			// index 0. The else branch reads index 0, so the custodian must carry at least one
			// contact.
			if(custodian.getCustodianContacts().size() > 1) {
				CustodianContact primaryContact = null;
				CustodianContact secondContact = null;
				if(custodian.getCustodianContacts().get(0).getContactType() == ContactType.PRIMARY_CONTACT.getCode()) {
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
				args.put("secondContactName", secondContact.getFirstName());
				args.put("secondOfficePhone", secondContact.getOfficePhoneNo());
				args.put("secondMobilePhone", secondContact.getMobilePhoneNo());
				args.put("secondContactEmail", secondContact.getEmailAddress());
			} else {
				CustodianContact primaryContact = custodian.getCustodianContacts().get(0);
				args.put("primaryContactName", primaryContact.getFirstName());
				args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("primaryContactEmail", primaryContact.getEmailAddress());
			}
			args.put("custodianId", custodian.getCustodyId());
			// A create request is attributed to the custodian's creator, and any other type, here
			// a delete, to its last updater, matching the submitter label each renderer shows.
			if(data.getTrxType() == TransactionType.CREATE_CUSTODY.getCode()) {
				args.put("submitterName", custodian.getCreatedBy());
			} else {
				args.put("submitterName", custodian.getLastUpdatedBy());
			}
		}
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.custody.title.approval"));
		// The action time of the pending item, not any custodian timestamp, becomes the displayed
		// transaction date.
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}
	
	/**
	 * Builds the arguments for an update request: the proposed custodian from the payload under
	 * plain keys, and the currently stored custodian with the same custody id under keys prefixed
	 * with old. This lets the edit detail page show both versions side by side. This method reads
	 * the address without a null check, so the proposed custodian must have one.
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data) throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Custodian custodian = (Custodian)serializedData;
		Custodian oldCustodian = null;
		Map<String, Object> args = new HashMap<String, Object>();
		ReferenceLookupEngine referenceLookupEngine = 
			(ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
		if(custodian != null) {
			CustodianEngine custodianEngine = (CustodianEngine)ContextHelper.getApplicationContext().getBean(CUSTODIAN_ENGINE_ID);
			// This loads the version currently stored by CustodianEngine; it is only fetched when
			// the payload is non-null, so a null payload yields no old keys.
			oldCustodian = custodianEngine.getCustodianById(custodian.getCustodyId());
			args.put("custodyCode", custodian.getCustodyCode());
			args.put("fullName", custodian.getFullName());
			args.put("displayName", custodian.getDisplayName());
			args.put("custodyCodeSwift", custodian.getCustodyCodeSwift());
			args.put("custodyCodeSx", custodian.getCustodyCodeSx());
			args.put("custodyCodeCb", custodian.getCustodyCodeCb());
			args.put("taxIdentificationNo", custodian.getTaxIdNo());
			args.put("addrLine1", custodian.getCustodianAddress().getLine1());
			args.put("addrLine2", custodian.getCustodianAddress().getLine2());
			args.put("addrLine3", custodian.getCustodianAddress().getLine3());
			args.put("addrLine4", custodian.getCustodianAddress().getLine4());
			args.put("phoneNo", custodian.getCustodianAddress().getPhoneNo());
			args.put("addrFaxNo", custodian.getCustodianAddress().getFaxNo());
			args.put("addrPostalCode", custodian.getCustodianAddress().getPostalCode());
			Country country = referenceLookupEngine.getCountryByCode(custodian.getCustodianAddress().getCountry());
			args.put("addrCountry", country.getShortName());
			State state = referenceLookupEngine.getStateByCode(custodian.getCustodianAddress().getProvince());
			if(state != null) {
				args.put("addrProvince", state.getStateName());
			}
			City city = referenceLookupEngine.getCityByCode(custodian.getCustodianAddress().getCity());
			if(city != null) {
				args.put("addrCity", city.getCityName());
			}
			// Contacts of the proposed custodian are guarded against a null list; with one contact
			// only the primary keys are set, and the primary and second roles are chosen as in
			// getArgs.
			if(custodian.getCustodianContacts() != null) {
				if(custodian.getCustodianContacts().size() > 1) {
					CustodianContact primaryContact = null;
					CustodianContact secondContact = null;
					if(custodian.getCustodianContacts().get(0).getContactType() == ContactType.PRIMARY_CONTACT.getCode()) {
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
					args.put("secondContactName", secondContact.getFirstName());
					args.put("secondOfficePhone", secondContact.getOfficePhoneNo());
					args.put("secondMobilePhone", secondContact.getMobilePhoneNo());
					args.put("secondContactEmail", secondContact.getEmailAddress());
				} else {
					args.put("primaryContactName", custodian.getCustodianContacts().get(0).getFirstName());
					args.put("primaryOfficePhone", custodian.getCustodianContacts().get(0).getOfficePhoneNo());
					args.put("primaryMobilePhone", custodian.getCustodianContacts().get(0).getMobilePhoneNo());
					args.put("primaryContactEmail", custodian.getCustodianContacts().get(0).getEmailAddress());
				}
			}
			args.put("custodianId", custodian.getCustodyId());
			// An update is always attributed to the proposed custodian's last updater.
			args.put("submitterName", custodian.getLastUpdatedBy());
		}
		// The stored version is filled in with the same rules as the proposed one, but its contact
		// list is read without a null check and must hold at least one entry.
		if(oldCustodian != null) {
			args.put("oldCustodyCode", oldCustodian.getCustodyCode());
			args.put("oldFullName", oldCustodian.getFullName());
			args.put("oldDisplayName", oldCustodian.getDisplayName());
			args.put("oldCustodyCodeSwift", oldCustodian.getCustodyCodeSwift());
			args.put("oldCustodyCodeSx", oldCustodian.getCustodyCodeSx());
			args.put("oldCustodyCodeCb", oldCustodian.getCustodyCodeCb());
			args.put("oldTaxIdentificationNo", oldCustodian.getTaxIdNo());
			args.put("oldAddrLine1", oldCustodian.getCustodianAddress().getLine1());
			args.put("oldAddrLine2", oldCustodian.getCustodianAddress().getLine2());
			args.put("oldAddrLine3", oldCustodian.getCustodianAddress().getLine3());
			args.put("oldAddrLine4", oldCustodian.getCustodianAddress().getLine4());
			args.put("oldPhoneNo", oldCustodian.getCustodianAddress().getPhoneNo());
			args.put("oldAddrFaxNo", oldCustodian.getCustodianAddress().getFaxNo());
			args.put("oldAddrPostalCode", oldCustodian.getCustodianAddress().getPostalCode());
			Country country = referenceLookupEngine.getCountryByCode(oldCustodian.getCustodianAddress().getCountry());
			args.put("oldAddrCountry", country.getShortName());
			State state = referenceLookupEngine.getStateByCode(oldCustodian.getCustodianAddress().getProvince());
			if(state != null) {
				args.put("oldAddrProvince", state.getStateName());
			}
			City city = referenceLookupEngine.getCityByCode(oldCustodian.getCustodianAddress().getCity());
			if(city != null) {
				args.put("oldAddrCity", city.getCityName());
			}
			if(oldCustodian.getCustodianContacts().size() > 1) {
				CustodianContact primaryContact = null;
				CustodianContact secondContact = null;
				if(oldCustodian.getCustodianContacts().get(0).getContactType() == ContactType.PRIMARY_CONTACT.getCode()) {
					primaryContact = oldCustodian.getCustodianContacts().get(0);
					secondContact = oldCustodian.getCustodianContacts().get(1);
				} else {
					primaryContact = oldCustodian.getCustodianContacts().get(1);
					secondContact = oldCustodian.getCustodianContacts().get(0);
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
				CustodianContact primaryContact = oldCustodian.getCustodianContacts().get(0);
				args.put("oldPrimaryContactName", primaryContact.getFirstName());
				args.put("oldPrimaryOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("oldPrimaryMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("oldPrimaryContactEmail", primaryContact.getEmailAddress());
			}
			// Both custodianId and oldCustodianId are passed, so the detail page receives both
			// ids.
			args.put("oldCustodianId", oldCustodian.getCustodyId());
		}
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.custody.title.approval"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}
	
	/**
	 * Creates a link labelled with the custody code that opens the given detail page. The args map
	 * is captured when the row is rendered, so a click shows the data as it was at render time,
	 * not as it is when clicked.
	 */
	private A createDataLink(Custodian custodian, final String zulName, final Map<String, Object> args) {
		A link = new A(custodian.getCustodyCode());
		link.addEventListener("onClick", new SerializableEventListener() {
			
			private static final long serialVersionUID = 9106865948581849001L;

			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();
				if(eventName.equals("onClick")) {
					// The logical page name is resolved to a foundation resource path, and this
					// approval window is passed along with the arguments.
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winFoundationCustodyApproval);
				}
			}
			
		});
		return link;
	}
	
	/**
	 * Renders rows of the update grid; each render calls getEditArgs, which also fetches the
	 * stored custodian for that row.
	 */
	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 1203554154106533494L;

			// A row holds three cells in this order: the link, the submitter and the action time.
			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData)arg1);	
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				Custodian custodian = null;
				if(serializedData instanceof Custodian) {
					custodian = (Custodian)serializedData;
				} else {
					// A payload that is not a Custodian detaches the row so nothing is shown for
					// it; setting row to null only clears the local variable.
					row.setParent(null);
					row = null;
					return;
				}
				// The submitter shown for an update is the proposed custodian's last updater.
				String submitterName = custodian.getLastUpdatedBy();
				createDataLink(custodian, ZUL_APPROVE_UPDATE_PAGE_NAME, getEditArgs(data)).setParent(row);
				new Label(submitterName).setParent(row);
				new Label(format.format(data.getActionTime())).setParent(row);
			}
		};
	}
	
	/**
	 * Renders rows of the create grid with the create detail page and getArgs, using the same
	 * payload check as the edit renderer.
	 */
	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -870864252862809289L;
			
			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData)arg1);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				Custodian custodian = null;
				if(serializedData instanceof Custodian) {
					custodian = (Custodian)serializedData;
				} else {
					row.setParent(null);
					row = null;
					return;
				}
				// The submitter shown for a create is the custodian's creator, the same value
				// getArgs passes as submitterName for this type.
				String submitterName = custodian.getCreatedBy();
				createDataLink(custodian, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
				new Label(submitterName).setParent(row);
				new Label(format.format(data.getActionTime())).setParent(row);				
			}
		};
	}
	
	/**
	 * Renders rows of the delete grid; it shares its detail page with create, but getArgs marks
	 * the request with the last updater because the type is not CREATE_CUSTODY.
	 */
	private SerializableRowRenderer getDeleteRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6125158785829152048L;

			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData)arg1);
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				Custodian custodian = null;
				if(serializedData instanceof Custodian) {
					custodian = (Custodian)serializedData;
				} else {
					row.setParent(null);
					row = null;
					return;
				}
				// The submitter label uses the last updater, matching the submitterName that
				// getArgs sets for delete requests.
				String submitterName = custodian.getLastUpdatedBy();
				createDataLink(custodian, ZUL_APPROVE_DELETE_PAGE_NAME, getArgs(data)).setParent(row);
				new Label(submitterName).setParent(row);
				new Label(format.format(data.getActionTime())).setParent(row);
			}
			
		};
	}
}
