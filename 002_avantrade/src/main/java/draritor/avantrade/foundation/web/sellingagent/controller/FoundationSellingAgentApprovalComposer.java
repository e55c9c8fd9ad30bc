/*
 * Builds a selling agent approval screen. It gathers the signed-in approver's pending create,
 * update and delete requests from AVMEngine and sorts them into three grids. Each grid row links
 * to a detail page. doAfterCompose runs first: it fetches and splits the requests and binds them
 * to the grid models, after which each grid's row renderer deserializes the request payload and
 * fills the row. getArgs builds the detail-page arguments for create and delete requests.
 * getEditArgs builds them for update requests, adding the stored agent's current values under
 * "old" keys, and createDataLink carries the resulting map to the page on click.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.SettlementTo;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SellingAgentContact;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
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
 * ZK composer whose wired components (the window and three grids) must exist in the page under
 * these field names before doAfterCompose uses them.
 */
public class FoundationSellingAgentApprovalComposer extends CommonComposer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Enclosing approval main window, taken from the composed window's parent; the summary window
	 * is registered with it once composing is done.
	 */
	private AbstractMainWindowApproval parent;
	private Window 		winFoundationSellingAgentApproval;
	private Grid			grdSellingAgentCreate,
	grdSellingAgentEdit,
	grdSellingAgentDelete;
	/**
	 * Models for the three grids, each holding only the AVMApplicationData records of one
	 * transaction type.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
	/**
	 * Spring bean names looked up through the application context when detail arguments are built.
	 */
	private final static String	SELLING_AGENT_ENGINE_ID = "sellingAgentEngine",
	REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";	
	
	/**
	 * Create and delete requests share one detail page; update requests go to a separate page that
	 * also receives the "old" keys from getEditArgs.
	 */
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.foundationSellingAgentApprovalDetail";
	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.foundationSellingAgentApprovalEditDetail";
	private static final String ZUL_APPROVE_DELETE_PAGE_NAME = "zul.foundationSellingAgentApprovalDetail";
	
	/**
	 * One formatter shared by all renderers and both argument builders, for the date column and
	 * the trxDate argument.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	@SuppressWarnings("javadoc")
	public FoundationSellingAgentApprovalComposer(){
		
	}
	
	/**
	 * Loads every pending selling agent request for the current approver and binds the create,
	 * edit and delete subsets to their grids.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		/** doAfterCompose init semua komponen dan assign ke global variable */
		super.doAfterCompose(comp);
		// The cast requires the window to sit inside an AbstractMainWindowApproval; any other
		// parent raises ClassCastException here.
		parent = (AbstractMainWindowApproval) winFoundationSellingAgentApproval.getParent();
		parent.setWinSummary(winFoundationSellingAgentApproval);
		
		// Assign Row Renderer
		grdSellingAgentCreate.setRowRenderer(this.getSubmitRowRenderer());		
		grdSellingAgentEdit.setRowRenderer(this.getEditRowRenderer());
		grdSellingAgentDelete.setRowRenderer(this.getDeleteRowRenderer());
		
		UUID approverId;
		int trxType;
		AVMEngine avmEngine;
		List<AVMApplicationData> resultList = null;
		
		// Requests are filtered by the authenticated user's id, so each approver sees only what is
		// pending for them.
		approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		trxType = TransactionType.CREATE_SELLING_AGENT.getCode();
		avmEngine = ContextHelper.getBean(AVMEngine.class);
		resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
	
		trxType = TransactionType.UPDATE_SELLING_AGENT.getCode();
		// The three query results are merged into the first returned list, so addAll depends on
		// that list accepting additions.
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		
		trxType = TransactionType.DELETE_SELLING_AGENT.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
		
		// The merged list mixes all three types, so each record is routed again by its own
		// trxType.
		for (AVMApplicationData data : resultList)
		{
			int tType = data.getTrxType();
			
			// Every payload is deserialized here, and a record whose payload is not a SellingAgent
			// goes into no list, so it never reaches a grid.
			if(tType == TransactionType.CREATE_SELLING_AGENT.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof SellingAgent)
			{
				createList.add(data);
			}
			else if(tType == TransactionType.UPDATE_SELLING_AGENT.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof SellingAgent) 
			{
				editList.add(data);
			}
			else if(tType == TransactionType.DELETE_SELLING_AGENT.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof SellingAgent) 
			{
				deleteList.add(data);
			}
		}
		
		// Each model wraps its filtered list; a type with no pending requests gives an empty grid.
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);
		
		grdSellingAgentCreate.setModel(createModel);
		grdSellingAgentEdit.setModel(editModel);
		grdSellingAgentDelete.setModel(deleteModel);
		
	}
		
	/**
	 * Builds the argument map for the create and delete detail page from the agent in the request
	 * payload. When the payload deserializes to null, the map holds only AVMData, title and
	 * trxDate.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException
	{
		Object serializedData = Serialization.deserializedObject(
				data.getSerializedData());
		SellingAgent sellingagent = (SellingAgent) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
				
		if(sellingagent != null){
			args.put("sellingagentCode", sellingagent.getSellingAgentCode());
			args.put("fullName", sellingagent.getFullName());
			args.put("displayName", sellingagent.getDisplayName());
			args.put("sellingagentCodeSwift", sellingagent.getSellingAgentCodeSwift());
			args.put("sellingagentCodeSx", sellingagent.getSellingAgentCodeSx());
			args.put("sellingagentCodeCb", sellingagent.getSellingAgentCodeCb());
			args.put("taxIdentificationNo", sellingagent.getTaxIdNo());
		
			// Address keys, including the resolved country, state and city names, are added only
			// when the agent has an address.
			if((sellingagent.getSellingAgentAddress() != null))
			{
				args.put("addrLine1", sellingagent.getSellingAgentAddress().getLine1());
				args.put("addrLine2", sellingagent.getSellingAgentAddress().getLine2());
				args.put("addrLine3", sellingagent.getSellingAgentAddress().getLine3());
				args.put("addrLine4", sellingagent.getSellingAgentAddress().getLine4());
				args.put("phoneNo", sellingagent.getSellingAgentAddress().getPhoneNo());
				args.put("addrFaxNo", sellingagent.getSellingAgentAddress().getFaxNo());
				args.put("addrPostalCode", sellingagent.getSellingAgentAddress().getPostalCode());
				
				// Country, province and city are stored as codes and are resolved to display names
				// through the reference lookup engine.
				ReferenceLookupEngine referenceLookupEngine  = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
				Country country = referenceLookupEngine.getCountryByCode(sellingagent.getSellingAgentAddress().getCountry());
				args.put("addrCountry", country.getShortName());
				
				State state = referenceLookupEngine.getStateByCode(sellingagent.getSellingAgentAddress().getProvince());
				args.put("addrProvince", state.getStateName());
				
				City city = referenceLookupEngine.getCityByCode(sellingagent.getSellingAgentAddress().getCity());
				args.put("addrCity", city.getCityName());
			}
		
			// With two or more contacts, only the first two are read, and their roles are decided
			// by the type of the first.
			if( sellingagent.getSellingAgentContacts() != null && sellingagent.getSellingAgentContacts().size() > 1 )
			{
				SellingAgentContact primaryContact = null;
				SellingAgentContact secondContact = null;
				
				// If index 0 carries the primary contact type code it is primary and index 1
				// second; otherwise they swap. For example, contacts [secondary, primary] give
				// primary = index 1.
				if( sellingagent.getSellingAgentContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode())
				{
					primaryContact = sellingagent.getSellingAgentContacts().get(0);
					secondContact = sellingagent.getSellingAgentContacts().get(1);
				}
				else
				{
					primaryContact =sellingagent.getSellingAgentContacts().get(1);
					secondContact = sellingagent.getSellingAgentContacts().get(0);
				}
				
				args.put("primaryContactName", primaryContact.getFirstName());
				args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("primaryContactEmail", primaryContact.getEmailAddress());
				
				args.put("secondContactName", secondContact.getFirstName());
				args.put("secondOfficePhone", secondContact.getOfficePhoneNo());
				args.put("secondMobilePhone", secondContact.getMobilePhoneNo());
				args.put("secondContactEmail", secondContact.getEmailAddress());

			}
			else if( sellingagent.getSellingAgentContacts() != null && !sellingagent.getSellingAgentContacts().isEmpty() )
			{
				// With a single contact, it is shown as primary whatever its type. This branch
				// reads index 0 and runs only when one contact is present.
				SellingAgentContact primaryContact = sellingagent.getSellingAgentContacts().get(0);
				args.put("primaryContactName", primaryContact.getFirstName());
				args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());					
				args.put("primaryContactEmail", primaryContact.getEmailAddress());
			}

			args.put("sellingagentId", sellingagent.getSellingAgentId());
			// A create request names its creator as submitter; update and delete requests name the
			// last updater.
			if(data.getTrxType() == TransactionType.CREATE_SELLING_AGENT.getCode())
				args.put("submitterName", sellingagent.getCreatedBy());
			else
				args.put("submitterName", sellingagent.getLastUpdatedBy());
			
			args.put("settlementTo", sellingagent.getSettlementTo());
			
			// The stored settlementTo value is narrowed to short, mapped to its SettlementTo
			// constant, and that constant's value is resolved as a label key.
			args.put("settlementToLabel", CommonFns.getLabel(SettlementTo.getSettlementTo((short) sellingagent.getSettlementTo()).getValue()));
			
			args.put("cashAccountList", sellingagent.getCashAccounts());
		}
		
		// These three keys are set on every call, whether or not the payload held an agent.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.sellingagent.title.approval"));
		args.put("trxDate", format.format(data.getActionTime()));
			
		return args;	
	}
		
	/**
	 * This method is used to get a map of arguments for parameter passing to detail page
	 * @param data AVMApplicationData retrieved from ListModel
	 * @return Map of arguments
	 * @throws DraritorException
	 */
	private Map<String, Object>  getEditArgs(AVMApplicationData data) throws DraritorException
	{
		// Builds the update detail map, pairing the proposed agent from the request payload with
		// the stored agent loaded by the same id, whose values go under keys prefixed "old".
		Object serializedData = Serialization.deserializedObject(
				data.getSerializedData());
		SellingAgent sellingagent = (SellingAgent) serializedData;
		SellingAgent oldSellingAgent = null;
		
		Map<String, Object> args = new HashMap<String, Object>();	
		// Fetched before the null check because both the new and the old halves resolve address
		// codes through it.
		ReferenceLookupEngine referenceLookupEngine  = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
		if(sellingagent != null){
			
			SellingAgentEngine sellingagentEngine  = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean(SELLING_AGENT_ENGINE_ID);
			// The stored record is read when the row renders, so the "old" values reflect the
			// database at that moment rather than when the request was submitted.
			oldSellingAgent = sellingagentEngine.getSellingAgentById(sellingagent.getSellingAgentId());
			
			args.put("sellingagentCode", sellingagent.getSellingAgentCode());
			args.put("fullName", sellingagent.getFullName());
			args.put("displayName", sellingagent.getDisplayName());
			args.put("sellingagentCodeSwift", sellingagent.getSellingAgentCodeSwift());
			args.put("sellingagentCodeSx", sellingagent.getSellingAgentCodeSx());
			args.put("sellingagentCodeCb", sellingagent.getSellingAgentCodeCb());
			args.put("taxIdentificationNo", sellingagent.getTaxIdNo());
			
			// Unlike getArgs, address keys here are read without checking for an address first.
			args.put("addrLine1", sellingagent.getSellingAgentAddress().getLine1());
			args.put("addrLine2", sellingagent.getSellingAgentAddress().getLine2());
			args.put("addrLine3", sellingagent.getSellingAgentAddress().getLine3());
			args.put("addrLine4", sellingagent.getSellingAgentAddress().getLine4());
			args.put("phoneNo", sellingagent.getSellingAgentAddress().getPhoneNo());
			args.put("addrFaxNo", sellingagent.getSellingAgentAddress().getFaxNo());
			args.put("addrPostalCode", sellingagent.getSellingAgentAddress().getPostalCode());
			
			Country country = referenceLookupEngine.getCountryByCode(sellingagent.getSellingAgentAddress().getCountry());
			args.put("addrCountry", country.getShortName());
			
			State state = referenceLookupEngine.getStateByCode(sellingagent.getSellingAgentAddress().getProvince());
			args.put("addrProvince", state.getStateName());
			
			City city = referenceLookupEngine.getCityByCode(sellingagent.getSellingAgentAddress().getCity());
			args.put("addrCity", city.getCityName());			
			
			// Same contact ordering rule as getArgs; with exactly one contact it is shown as
			// primary, whatever its type.
			if( sellingagent.getSellingAgentContacts()!= null )
			{
				if( sellingagent.getSellingAgentContacts().size() > 1 )
				{
					SellingAgentContact primaryContact = null;
					SellingAgentContact secondContact = null;
					
					if( sellingagent.getSellingAgentContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode())
					{
						primaryContact = sellingagent.getSellingAgentContacts().get(0);
						secondContact = sellingagent.getSellingAgentContacts().get(1);
					}
					else
					{
						primaryContact =sellingagent.getSellingAgentContacts().get(1);
						secondContact = sellingagent.getSellingAgentContacts().get(0);
					}
					
					args.put("primaryContactName", primaryContact.getFirstName());
					args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
					args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
					args.put("primaryContactEmail", primaryContact.getEmailAddress());
					
					args.put("secondContactName", secondContact.getFirstName());
					args.put("secondOfficePhone", secondContact.getOfficePhoneNo());
					args.put("secondMobilePhone", secondContact.getMobilePhoneNo());
					args.put("secondContactEmail", secondContact.getEmailAddress());
					

				}
				else
				{
					args.put("primaryContactName", sellingagent.getSellingAgentContacts().get(0).getFirstName());
					args.put("primaryOfficePhone", sellingagent.getSellingAgentContacts().get(0).getOfficePhoneNo());
					args.put("primaryMobilePhone", sellingagent.getSellingAgentContacts().get(0).getMobilePhoneNo());					
					args.put("primaryContactEmail",sellingagent.getSellingAgentContacts().get(0).getEmailAddress());
				}
			}
			
			
			args.put("sellingagentId", sellingagent.getSellingAgentId());
			// An update is always attributed to the agent's last updater.
			args.put("submitterName", sellingagent.getLastUpdatedBy());
			
			args.put("settlementTo", sellingagent.getSettlementTo());
			
			args.put("settlementToLabel", CommonFns.getLabel(SettlementTo.getSettlementTo((short) sellingagent.getSettlementTo()).getValue()));
			
			args.put("cashAccountList", sellingagent.getCashAccounts());
		}
		
		// When no stored agent is found for the id, no "old" keys are added and the page gets only
		// the proposed values.
		if(oldSellingAgent != null){
			args.put("oldSellingAgentCode", oldSellingAgent.getSellingAgentCode());
			args.put("oldFullName", oldSellingAgent.getFullName());
			args.put("oldDisplayName", oldSellingAgent.getDisplayName());
			args.put("oldSellingAgentCodeSwift", oldSellingAgent.getSellingAgentCodeSwift());
			args.put("oldSellingAgentCodeSx", oldSellingAgent.getSellingAgentCodeSx());
			args.put("oldSellingAgentCodeCb", oldSellingAgent.getSellingAgentCodeCb());
			args.put("oldTaxIdentificationNo", oldSellingAgent.getTaxIdNo());	
			args.put("oldAddrLine1", oldSellingAgent.getSellingAgentAddress().getLine1());
			args.put("oldAddrLine2", oldSellingAgent.getSellingAgentAddress().getLine2());
			args.put("oldAddrLine3", oldSellingAgent.getSellingAgentAddress().getLine3());
			args.put("oldAddrLine4", oldSellingAgent.getSellingAgentAddress().getLine4());
			args.put("oldPhoneNo", oldSellingAgent.getSellingAgentAddress().getPhoneNo());
			args.put("oldAddrFaxNo", oldSellingAgent.getSellingAgentAddress().getFaxNo());
			args.put("oldAddrPostalCode", oldSellingAgent.getSellingAgentAddress().getPostalCode());			
			
			
			Country country = referenceLookupEngine.getCountryByCode(oldSellingAgent.getSellingAgentAddress().getCountry());
			args.put("oldAddrCountry", country.getShortName());
			
			State state = referenceLookupEngine.getStateByCode(oldSellingAgent.getSellingAgentAddress().getProvince());
			args.put("oldAddrProvince", state.getStateName());
			
			City city = referenceLookupEngine.getCityByCode(oldSellingAgent.getSellingAgentAddress().getCity());
			args.put("oldAddrCity", city.getCityName());						
	
			
			
			// The old contacts use the same rule: the type of the first contact decides which of
			// the first two is primary, and a lone contact is treated as primary.
			if( oldSellingAgent.getSellingAgentContacts().size() > 1 )
			{
				SellingAgentContact primaryContact = null;
				SellingAgentContact secondContact = null;
				
				if( oldSellingAgent.getSellingAgentContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode())
				{
					primaryContact = oldSellingAgent.getSellingAgentContacts().get(0);
					secondContact = oldSellingAgent.getSellingAgentContacts().get(1);
				}
				else
				{
					primaryContact =oldSellingAgent.getSellingAgentContacts().get(1);
					secondContact = oldSellingAgent.getSellingAgentContacts().get(0);
				}
				
				args.put("oldPrimaryContactName", primaryContact.getFirstName());
				args.put("oldPrimaryOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("oldPrimaryMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("oldPrimaryContactEmail", primaryContact.getEmailAddress());
				
				args.put("oldSecondContactName", secondContact.getFirstName());
				args.put("oldSecondOfficePhone", secondContact.getOfficePhoneNo());
				args.put("oldSecondMobilePhone", secondContact.getMobilePhoneNo());
				args.put("oldSecondContactEmail", secondContact.getEmailAddress());
				
		
			}
			else
			{
				SellingAgentContact primaryContact = oldSellingAgent.getSellingAgentContacts().get(0);
				args.put("oldPrimaryContactName", primaryContact.getFirstName());
				args.put("oldPrimaryOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("oldPrimaryMobilePhone", primaryContact.getMobilePhoneNo());					
				args.put("oldPrimaryContactEmail", primaryContact.getEmailAddress());
			}
			
			
			
			args.put("oldSellingAgentId", oldSellingAgent.getSellingAgentId());
			
			args.put("oldSettlementTo", oldSellingAgent.getSettlementTo());
			
			args.put("oldSettlementToLabel", CommonFns.getLabel(SettlementTo.getSettlementTo((short) oldSellingAgent.getSettlementTo()).getValue()));
					
			args.put("oldCashAccountList", oldSellingAgent.getCashAccounts());
		}
		
		
		// Set on every call, including when the payload was null.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.sellingagent.title.approval"));
		args.put("trxDate", format.format(data.getActionTime()));
			
		return args;	
	}
	
	/**
	 * Makes a link labelled with the agent code that opens the given detail page. The args map is
	 * captured when the link is built, so the page receives the values computed when the row was
	 * rendered.
	 */
	private A createDataLink(final SellingAgent sellingagent, final String zulName, final Map<String, Object> args)
	{
		A link = new A(sellingagent.getSellingAgentCode());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener()
		{
			private static final long serialVersionUID = 9106865948581849001L;
			@Override
			public void onEvent(Event arg0) throws Exception
			{
				String eventName = arg0.getName();
				// The listener is registered only for clicks, so this branch runs on each click of
				// the link.
				if (eventName.equals(Events.ON_CLICK))
				{
					// The page name is resolved to a path through ResourceHelper, and the approval
					// window is passed as the navigation owner.
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winFoundationSellingAgentApproval);
				}
			}
		});

		return link;
	}
	
	/**
	 * instantiate an edit type row renderer for foundation selling agent approval composer
	 * @return a SerializableRowRenderer containing the definition.
	 */
	private SerializableRowRenderer getEditRowRenderer() 
	{
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 1203554154106533494L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception
			{
				// Grid items are assumed to be AVMApplicationData; any other item type fails this
				// cast.
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException
			{
				Object serializedData;
				serializedData = Serialization.deserializedObject(data
						.getSerializedData());
				// A payload that is not a SellingAgent gets no cells and its row is detached from
				// the grid instead.
				if (serializedData instanceof SellingAgent){
					SellingAgent sellingagent = (SellingAgent) serializedData;
					// Edit rows show the last updater as submitter, matching the submitterName
					// that getEditArgs sets.
					String submitterName = sellingagent.getLastUpdatedBy();

					// Cells are added in order: agent code link, submitter, action time.
					// getEditArgs runs for every rendered row, so each render performs the
					// stored-agent and reference lookups.
					createDataLink(sellingagent, 
							ZUL_APPROVE_UPDATE_PAGE_NAME,									
							getEditArgs(data))
							.setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}else{
					// Detaching the row removes it from the grid so an unusable record leaves no
					// empty line.
					row.setParent(null);
					row = null;
				}
			}
		};
		return rowRenderer;
	}
	
	/**
	 * instantiate a submit type row renderer for foundation selling agent approval composer
	 * @return a SerializableRowRenderer containing the definition.
	 */
	private SerializableRowRenderer getSubmitRowRenderer() 
	{
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -870864252862809289L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception
			{
				// Grid items are cast to AVMApplicationData as in the other renderers.
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException
			{
				Object serializedData;
				serializedData = Serialization.deserializedObject(data
						.getSerializedData());
				// A non-SellingAgent payload produces no cells; the row is detached instead.
				if (serializedData instanceof SellingAgent){
					SellingAgent sellingagent = (SellingAgent) serializedData;
					// Create rows show the agent's creator, matching the submitterName that
					// getArgs uses for create requests.
					String submitterName = sellingagent.getCreatedBy();

					// Same three-cell layout as the edit grid, built with getArgs and the submit
					// detail page.
					createDataLink(sellingagent, 
							ZUL_APPROVE_SUBMIT_PAGE_NAME,									
							getArgs(data))
							.setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}else{
					row.setParent(null);
					row = null;
				}
			}
		};
		return rowRenderer;
	}
	
	/**
	 * instantiate a delete type row renderer for foundation selling agent approval composer
	 * @return a SerializableRowRenderer containing the definition.
	 */
	private SerializableRowRenderer getDeleteRowRenderer() 
	{
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 6125158785829152048L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception
			{
				// Grid items are cast to AVMApplicationData as in the other renderers.
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException
			{
				Object serializedData;
				serializedData = Serialization.deserializedObject(data
						.getSerializedData());
				// A non-SellingAgent payload produces no cells; the row is detached instead.
				if (serializedData instanceof SellingAgent){
					SellingAgent sellingagent = (SellingAgent) serializedData;
					// Delete rows show the last updater, which matches getArgs because a delete
					// request is not a create.
					String submitterName = sellingagent.getLastUpdatedBy();

					// Uses the same detail page and argument map as create requests, so delete
					// approval shows the agent as it stands in the request payload.
					createDataLink(sellingagent, 
							ZUL_APPROVE_DELETE_PAGE_NAME,									
							getArgs(data))
							.setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}else{
					row.setParent(null);
					row = null;
				}
			}
		};
		return rowRenderer;
	}
	
	
}
