/*
 * Shows the current user's pending branch approvals in three ZK grids, one each for create, update
 * and delete requests, and opens a detail page when a row's branch-code link is clicked.
 * doAfterCompose asks AVMEngine for the user's pending records of the three transaction types and
 * sorts them by type into the three list models. Each grid's row renderer deserializes the
 * record's payload into a Branch and builds the link. The link carries an argument map from
 * getArgs, or from getEditArgs for updates, which also adds "old"-prefixed values from the stored
 * branch. The window, its parent and the shared date formatter are set once and reused by every
 * renderer.
 */
package draritor.avantrade.foundation.web.branch.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.BranchContact;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.DomainManager;
import draritor.entity.model.domain.Domain;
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

public class FoundationBranchApprovalComposer extends CommonComposer
{
	private static final long serialVersionUID = 1L;
	/**
	 * Enclosing container of this window, cast in doAfterCompose; the cast fails if the window is
	 * placed under any other kind of parent.
	 */
	private AbstractMainWindowApproval parent;
	private Window winFoundationBranchApproval;
	private Grid grdBranchCreate;
	private Grid grdBranchEdit;
	private Grid grdBranchDelete;
	/**
	 * List models backing the three grids; each holds only AVMApplicationData records whose
	 * payload deserializes to a Branch.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	/**
	 * Bean names used with ContextHelper.getApplicationContext().getBean, unlike DomainManager and
	 * AVMEngine, which are fetched by class.
	 */
	private static final String BRANCH_ENGINE_ID = "branchEngine";
	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";
	/**
	 * ZUL resource keys passed to ResourceHelper.getFoundationResource when a row link is clicked;
	 * the submit and delete keys hold the same value, so both open the same detail page.
	 */
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.foundationBranchApprovalDetail";
	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.foundationBranchApprovalEditDetail";
	private static final String ZUL_APPROVE_DELETE_PAGE_NAME = "zul.foundationBranchApprovalDetail";
	/**
	 * Formats every action time shown in the grids and the "trxDate" argument; its pattern comes
	 * from FormatterUtil.getDateTimeFormat() once, when the composer is created.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		// Runs first so the superclass can do its setup before the window and grids are used
		// below.
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winFoundationBranchApproval.getParent();
		// Registers this window with the parent as its summary view.
		parent.setWinSummary(winFoundationBranchApproval);
		
		// Renderers are set before the models so that rows are drawn by these renderers when the
		// models are assigned at the end.
		grdBranchCreate.setRowRenderer(getSubmitRowRenderer());
		grdBranchEdit.setRowRenderer(getEditRowRenderer());
		grdBranchDelete.setRowRenderer(getDeleteRowRenderer());
		
		// Pending approvals are looked up for the authenticated user only, so each approver sees
		// just the records assigned to them.
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_BRANCH.getCode();
        AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
        
		// The list from the first call is extended in place with addAll, so the engine must return
		// a modifiable list here.
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		trxType = TransactionType.UPDATE_BRANCH.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		
		trxType = TransactionType.DELETE_BRANCH.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
		// Each record is routed by its transaction type code. A record is kept only if its payload
		// deserializes to a Branch; any other payload or type is dropped. Each payload is
		// deserialized here and again when its row is rendered and its arguments are built.
		for (AVMApplicationData data : resultList)
		{
			int tType = data.getTrxType();
			if (tType == TransactionType.CREATE_BRANCH.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof Branch)
			{
				createList.add(data);
			}
			else if (tType == TransactionType.UPDATE_BRANCH.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof Branch)
			{
				editList.add(data);
			}
			else if (tType == TransactionType.DELETE_BRANCH.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof Branch)
			{
				deleteList.add(data);
			}
		}
		
		// Each SimpleListModel is built from its own list, and each grid renders its rows from
		// that model.
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);
		grdBranchCreate.setModel(createModel);
		grdBranchEdit.setModel(editModel);
		grdBranchDelete.setModel(deleteModel);
	}
	
	/**
	 * Builds the argument map for the create and delete detail page from the pending Branch
	 * payload. Class, affiliate, mapping branch and address codes are turned into display names
	 * through the lookup and branch engines. "AVMData", "title" and "trxDate" are always added,
	 * even when the payload is null.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws Exception
	{
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Branch branch = (Branch) serializedData;
		// Fetched before the null check because the address lookups below also use it.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
		
		Map<String, Object> args = new HashMap<String, Object>();
		if (null != branch)
		{
			DomainManager dm = ContextHelper.getBean(DomainManager.class);
			// The branch class id is resolved to a Domain, and the domain's name is then used as
			// the lookup code that yields the displayed class name.
			Domain domain = dm.getDomain(branch.getBranchClass());
			args.put("branchCode", branch.getBranchCode());
			args.put("branchName", branch.getBranchName());
			
			LookupDetail branchClass = referenceLookupEngine.getLookupByCode(domain.getDomainName());
			// Neither class key is written when no lookup matches, so the page gets neither the
			// name nor the id.
			if (null != branchClass)
			{
				args.put("branchClassName", branchClass.getLookupValue());
				args.put("branchClassId", branch.getBranchClass());
			}
			BranchEngine branchEngine = ((BranchEngine) ContextHelper.getApplicationContext().getBean(BRANCH_ENGINE_ID));
			// A missing affiliate is shown as "-", while the raw affiliate id is passed on
			// whatever the result.
			Branch branchAffiliate = branchEngine.loadBranchDetail(branch.getAffiliateBranchId());
			if (null != branchAffiliate)
			{
				args.put("branchAffiliateName", branchAffiliate.getBranchName());
			}
			else
			{
				args.put("branchAffiliateName", "-");
			}
			args.put("branchAffiliateId", branch.getAffiliateBranchId());
			args.put("branchAperd", branch.getIsAperd());
			
			// Mapping keys are added only when the branch has a mapping id; the loaded Branch is
			// passed whole along with its code and name.
			if(null != branch.getBranchMappingId())
			{
				Branch branchMapping = branchEngine.loadBranchDetail(branch.getBranchMappingId());
				args.put("branchMapping", branchMapping);
				args.put("branchCodeMapping", branchMapping.getBranchCode());
				args.put("branchNameMapping", branchMapping.getBranchName());
			}
			
			args.put("remarks", branch.getRemarks());
			
			if (null != branch.getBranchAddress())
			{
				args.put("addrLine1", branch.getBranchAddress().getLine1());
				args.put("addrLine2", branch.getBranchAddress().getLine2());
				args.put("addrLine3", branch.getBranchAddress().getLine3());
				args.put("addrLine4", branch.getBranchAddress().getLine4());
				
				// A country with no match leaves "addrCountry" absent, whereas province and city
				// below fall back to an empty string.
				Country country = referenceLookupEngine.getCountryByCode(branch.getBranchAddress().getCountry());
				if (null != country)
				{
					args.put("addrCountry", country.getShortName());
				}
				
				State state = referenceLookupEngine.getStateByCode(branch.getBranchAddress().getProvince());
				if (null != state)
				{
					args.put("addrProvince", state.getStateName());
				}
				else
				{
					args.put("addrProvince", "");
				}
				
				City city = referenceLookupEngine.getCityByCode(branch.getBranchAddress().getCity());
				if (null != city)
				{
					args.put("addrCity", city.getCityName());
				}
				else
				{
					args.put("addrCity", "");
				}
				
				args.put("addrPostalCode", branch.getBranchAddress().getPostalCode());
				args.put("phoneNo", branch.getBranchAddress().getPhoneNo());
				args.put("addrFaxNo", branch.getBranchAddress().getFaxNo());
			}
			
			// Only the first two contacts are read. The primary is whichever of them has the
			// PRIMARY_CONTACT type code at index 0; otherwise index 1 is taken as primary. For
			// example, contacts [secondary, primary] give primary = index 1 and second = index 0.
			// With one contact only the primary keys are filled; the list must hold at least one
			// contact.
			if (branch.getBranchContacts().size() > 1)
			{
				BranchContact primaryContact = null;
				BranchContact secondContact = null;
				
				if (branch.getBranchContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode())
				{
					primaryContact = branch.getBranchContacts().get(0);
					secondContact = branch.getBranchContacts().get(1);
				}
				else
				{
					primaryContact = branch.getBranchContacts().get(1);
					secondContact = branch.getBranchContacts().get(0);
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
				BranchContact primaryContact = branch.getBranchContacts().get(0);
				args.put("primaryContactName", primaryContact.getFirstName());
				args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("primaryContactEmail", primaryContact.getEmailAddress());
			}
			
			args.put("branchId", branch.getBranchId());
			
			// The submitter shown is the creator for create requests and the last updater for any
			// other type, such as delete.
			if(data.getTrxType() == TransactionType.CREATE_BRANCH.getCode())
			{
				args.put("submitterName", branch.getCreatedBy());
			}
			else
			{
				args.put("submitterName", branch.getLastUpdatedBy());
			}
		}
		
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.foundation.branch.paneltitle.approvaldetail"));
		// Record metadata is taken from the AVM record itself, not the payload, so the date is the
		// time of the approval action.
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}
	
	/**
	 * Builds the argument map for the update detail page. It holds the proposed values from the
	 * pending Branch under plain keys, and the values of the branch now stored under the same id
	 * under "old"-prefixed keys, so the page can show both side by side. Lookups follow the same
	 * rules as getArgs.
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data) throws Exception
	{
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Branch branch = (Branch) serializedData;
		Branch oldBranch = null;
		Map<String, Object> args = new HashMap<String, Object>();
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
		
		if (null != branch)
		{
			BranchEngine branchEngine = ((BranchEngine) ContextHelper.getApplicationContext().getBean(BRANCH_ENGINE_ID));	
			// The stored branch is loaded by the pending branch's id. If nothing is found, the
			// "old" section below is skipped and only the proposed values are sent.
			oldBranch = branchEngine.loadBranchDetail(branch.getBranchId());
			
			DomainManager dm = ContextHelper.getBean(DomainManager.class);
			Domain domain = dm.getDomain(branch.getBranchClass());
			LookupDetail branchClass = referenceLookupEngine.getLookupByCode(domain.getDomainName());				
				
			args.put("branchCode", branch.getBranchCode());
			args.put("branchName", branch.getBranchName());
			if (null != branchClass)
			{
				args.put("branchClassName",branchClass.getLookupValue());
				args.put("branchClassId", branch.getBranchClass());
			}
			
			Branch branchAffiliate = branchEngine.loadBranchDetail(branch.getAffiliateBranchId());
			if (null != branchAffiliate)
			{
				args.put("branchAffiliateName", branchAffiliate.getBranchName());
			}
			else
			{
				args.put("branchAffiliateName", "-");
			}
			args.put("branchAffiliateId", branch.getAffiliateBranchId());
			args.put("branchAperd", branch.getIsAperd());
			
			if(null != branch.getBranchMappingId())
			{
				Branch branchMapping = branchEngine.loadBranchDetail(branch.getBranchMappingId());
				args.put("branchMapping", branchMapping);
				args.put("branchCodeMapping", branchMapping.getBranchCode());
				args.put("branchNameMapping", branchMapping.getBranchName());
			}
			
			args.put("remarks", branch.getRemarks());
			
			if (null != branch.getBranchAddress())
			{
				args.put("addrLine1", branch.getBranchAddress().getLine1());
				args.put("addrLine2", branch.getBranchAddress().getLine2());
				args.put("addrLine3", branch.getBranchAddress().getLine3());
				args.put("addrLine4", branch.getBranchAddress().getLine4());
				
				Country country = referenceLookupEngine.getCountryByCode(branch.getBranchAddress().getCountry());
				if (null != country)
				{
					args.put("addrCountry", country.getShortName());
				}
				
				State state = referenceLookupEngine.getStateByCode(branch.getBranchAddress().getProvince());
				if (null != state)
				{
					args.put("addrProvince", state.getStateName());
				}
				else
				{
					args.put("addrProvince", "");
				}
				// Unlike getArgs, the raw province code is also passed as "stateValue" alongside
				// the resolved name.
				args.put("stateValue", branch.getBranchAddress().getProvince());
				
				City city = referenceLookupEngine.getCityByCode(branch.getBranchAddress().getCity());
				if (null != city)
				{
					args.put("addrCity", city.getCityName());
				}
				else
				{
					args.put("addrCity", "");
				}
				
				args.put("addrPostalCode", branch.getBranchAddress().getPostalCode());
				args.put("phoneNo", branch.getBranchAddress().getPhoneNo());
				args.put("addrFaxNo", branch.getBranchAddress().getFaxNo());
			}
			
			if (branch.getBranchContacts().size() > 1)
			{
				BranchContact primaryContact = null;
				BranchContact secondContact = null;
				
				if (branch.getBranchContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode())
				{
					primaryContact = branch.getBranchContacts().get(0);
					secondContact = branch.getBranchContacts().get(1);
				}
				else
				{
					primaryContact = branch.getBranchContacts().get(1);
					secondContact = branch.getBranchContacts().get(0);
				}
				
				args.put("primaryContactName", primaryContact.getFirstName());
				args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("primaryContactEmail", primaryContact.getEmailAddress());
				
				// A second contact whose delete status equals BooleanStatus.Yes is treated as
				// removed by this update, so its keys are left out and the page shows no second
				// contact.
				if(secondContact.getDeleteStatus().shortValue() != BooleanStatus.Yes.getCode())
				{
					args.put("secondContactName", secondContact.getFirstName());
					args.put("secondOfficePhone", secondContact.getOfficePhoneNo());
					args.put("secondMobilePhone", secondContact.getMobilePhoneNo());
					args.put("secondContactEmail", secondContact.getEmailAddress());
				}
			}
			else
			{
				BranchContact primaryContact = branch.getBranchContacts().get(0);
				args.put("primaryContactName", primaryContact.getFirstName());
				args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("primaryContactEmail", primaryContact.getEmailAddress());
			}
			
			args.put("branchId", branch.getBranchId());
			// Updates always credit the last updater as submitter, since this map is built only
			// for the update grid.
			args.put("submitterName", branch.getLastUpdatedBy());
		}
		
		//old data
		if(null != oldBranch)
		{
			DomainManager dm = ContextHelper.getBean(DomainManager.class);
			Domain domain = dm.getDomain(oldBranch.getBranchClass());
			// Resolves the stored branch's own class, so a class change shows up as differing
			// "branchClassName" and "oldBranchClassName".
			LookupDetail branchClass = referenceLookupEngine.getLookupByCode(domain.getDomainName());
			
			args.put("oldBranchCode", oldBranch.getBranchCode());
			args.put("oldBranchName", oldBranch.getBranchName());
			
			if (null != branchClass)
			{
				args.put("oldBranchClassName",branchClass.getLookupValue());
				args.put("oldBranchClassId", oldBranch.getBranchClass());
			}
			
			// Fetched again by name because the earlier engine variable is scoped to the block
			// that handles the pending branch.
			BranchEngine branchEngine = ((BranchEngine) ContextHelper.getApplicationContext().getBean(BRANCH_ENGINE_ID));	
			Branch branchAffiliate = branchEngine.loadBranchDetail(oldBranch.getAffiliateBranchId());
			if (null != branchAffiliate)
			{
				args.put("oldBranchAffiliateName", branchAffiliate.getBranchName());
			}
			else
			{
				args.put("oldBranchAffiliateName", "-");
			}
			
			args.put("oldBranchAffiliateId", oldBranch.getAffiliateBranchId());
			args.put("oldBranchAperd", oldBranch.getIsAperd());
			
			if(null != oldBranch.getBranchMappingId())
			{
				Branch oldBranchMapping = branchEngine.loadBranchDetail(oldBranch.getBranchMappingId());
				args.put("oldBranchMapping", oldBranchMapping);
				args.put("oldBranchCodeMapping", oldBranchMapping.getBranchCode());
				args.put("oldBranchNameMapping", oldBranchMapping.getBranchName());
			}
			
			args.put("oldRemarks", oldBranch.getRemarks());
			
			if (null != oldBranch.getBranchAddress())
			{
				args.put("oldAddrLine1", oldBranch.getBranchAddress().getLine1());
				args.put("oldAddrLine2", oldBranch.getBranchAddress().getLine2());
				args.put("oldAddrLine3", oldBranch.getBranchAddress().getLine3());
				args.put("oldAddrLine4", oldBranch.getBranchAddress().getLine4());
				
				Country country = referenceLookupEngine.getCountryByCode(oldBranch.getBranchAddress().getCountry());
				if (null != country)
				{
					args.put("oldAddrCountry", country.getShortName());
				}
				
				State state = referenceLookupEngine.getStateByCode(oldBranch.getBranchAddress().getProvince());
				if (null != state)
				{
					args.put("oldAddrProvince", state.getStateName());
				}
				else
				{
					args.put("oldAddrProvince", "");
				}
				
				City city = referenceLookupEngine.getCityByCode(oldBranch.getBranchAddress().getCity());
				if (null != city)
				{
					args.put("oldAddrCity", city.getCityName());
				}
				else
				{
					args.put("oldAddrCity", "");
				}
				
				args.put("oldAddrPostalCode", oldBranch.getBranchAddress().getPostalCode());
				args.put("oldPhoneNo", oldBranch.getBranchAddress().getPhoneNo());
				args.put("oldAddrFaxNo", oldBranch.getBranchAddress().getFaxNo());
			}
			
			if (oldBranch.getBranchContacts().size() > 1)
			{
				BranchContact primaryContact = null;
				BranchContact secondContact = null;
				
				if (oldBranch.getBranchContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode())
				{
					primaryContact = oldBranch.getBranchContacts().get(0);
					secondContact = oldBranch.getBranchContacts().get(1);
				}
				else
				{
					primaryContact = oldBranch.getBranchContacts().get(1);
					secondContact = oldBranch.getBranchContacts().get(0);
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
				BranchContact primaryContact = oldBranch.getBranchContacts().get(0);
				args.put("oldPrimaryContactName", primaryContact.getFirstName());
				args.put("oldPrimaryOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("oldPrimaryMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("oldPrimaryContactEmail", primaryContact.getEmailAddress());
			}
			
			args.put("oldBranchId", oldBranch.getBranchId());
		}
		// These three keys are added whether or not either branch was found; the title label
		// differs from the create/delete page.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.foundation.branch.paneltitle.approvaleditdetail"));
		args.put("trxDate", format.format(data.getActionTime()));
		
		return args;
	}
	
	/**
	 * Makes a link labelled with the branch code. The argument map is built when the row is
	 * rendered and captured by the listener, so a click shows the data as it was at render time
	 * rather than reloading it.
	 */
	private A createDataLink(Branch branch, final String zulName, final Map<String, Object> args)
	{
		A link = new A(branch.getBranchCode());
		link.addEventListener("onClick", new SerializableEventListener()
		{
			private static final long serialVersionUID = -2420898257240480194L;
			
			@Override
			public void onEvent(Event event) throws Exception
			{
				String eventName = event.getName();
				if (eventName.equals("onClick"))
				{
					// Opens the detail page resolved from the ZUL key, passing the prepared
					// arguments and this approval window.
					navigateTo(ResourceHelper.getFoundationResource(zulName), args,
							winFoundationBranchApproval);
				}
			}
		});
		
		return link;
	}
	
	/**
	 * Renderer for the update grid: each row gets a code link to the edit-detail page, the last
	 * updater as submitter, and the formatted action time.
	 */
	private SerializableRowRenderer getEditRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = 2359449698664525111L;
			
			@Override
			public void render(Row row, Object item) throws Exception
			{
				renderRow(row, (AVMApplicationData) item);
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws Exception
			{
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				// A payload that is not a Branch has its row detached from the grid, so nothing is
				// shown for it.
				if(!(serializedData instanceof Branch))
				{
					row.setParent(null);
					row = null;
				}
				else
				{
					Branch branch = (Branch) serializedData;
					String submitterName = branch.getLastUpdatedBy();
					// getEditArgs runs here for every rendered row, so each row costs lookups for
					// both the pending and the stored branch.
					createDataLink(branch, ZUL_APPROVE_UPDATE_PAGE_NAME, getEditArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}
			}
		};
	}
	
	/**
	 * Renderer for the create grid: the submitter column shows the branch's creator, and the link
	 * opens the approval detail page with getArgs.
	 */
	private SerializableRowRenderer getSubmitRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = -7246874480425097844L;

			@Override
			public void render(Row row, Object item) throws Exception
			{
				renderRow(row, (AVMApplicationData) item);
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws Exception
			{
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if(!(serializedData instanceof Branch))
				{
					row.setParent(null);
					row = null;
				}
				else
				{
					Branch branch = (Branch) serializedData;
					String submitterName = branch.getCreatedBy();
					createDataLink(branch, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}
			}
		};
	}
	
	/**
	 * Renderer for the delete grid: same columns as the create grid, but the submitter is the last
	 * updater, matching the non-create branch in getArgs.
	 */
	private SerializableRowRenderer getDeleteRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = -6915195400219585480L;

			@Override
			public void render(Row row, Object item) throws Exception
			{
				renderRow(row, (AVMApplicationData) item);
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws Exception
			{
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if(!(serializedData instanceof Branch))
				{
					row.setParent(null);
					row = null;
				}
				else
				{
					Branch branch = (Branch) serializedData;
					String submitterName = branch.getLastUpdatedBy();
					// Delete requests reuse getArgs and the submit detail page, so they show the
					// branch data from the request payload without "old" values.
					createDataLink(branch, ZUL_APPROVE_DELETE_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}
			}
		};
	}
}
