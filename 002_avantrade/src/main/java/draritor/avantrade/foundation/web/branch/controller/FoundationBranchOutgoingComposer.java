/*
 * Shows the signed-in user's pending branch create, update and delete submissions in three grids,
 * and opens a detail page for any row. doAfterCompose registers this window with the enclosing
 * approval window as its summary window. It then fetches the pending list for each transaction
 * type and binds each list as the model of its grid. One row renderer serves all three grids: it
 * deserializes each entry's payload and writes a link, the submitter and the submit time. getArgs
 * builds the detail page's values from the same payload, and createDataLink binds them to the
 * link's click.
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

public class FoundationBranchOutgoingComposer extends CommonComposer{

	private static final long serialVersionUID = 1L;
	private AbstractMainWindowApproval parent;
	private Window winFoundationBranchOutgoing;
	private Grid grdBranchCreate;
	private Grid grdBranchEdit;
	private Grid grdBranchDelete;
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	/**
	 * Shared by getArgs and the row renderer, so the trxDate value and the submit-time cell use
	 * the same date-time pattern from FormatterUtil.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	/**
	 * Resource key that ResourceHelper.getFoundationResource turns into the page opened when a
	 * row's link is clicked.
	 */
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.foundationBranchOutgoingDetail";
	/**
	 * Bean names that getArgs looks up by name in the application context, unlike AVMEngine and
	 * DomainManager, which are fetched by class.
	 */
	private static final String BRANCH_ENGINE_ID = "branchEngine";
	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";
	
	public FoundationBranchOutgoingComposer() {
		super();
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowApproval or this cast throws.
		// Registering the summary window lets the detail composer's back button return to it.
		parent = (AbstractMainWindowApproval) winFoundationBranchOutgoing.getParent();
		parent.setWinSummary(winFoundationBranchOutgoing);
		// Each getRowRenderer call makes a new renderer instance, but all three grids render their
		// rows the same way.
		grdBranchCreate.setRowRenderer(getRowRenderer());
		grdBranchEdit.setRowRenderer(getRowRenderer());
		grdBranchDelete.setRowRenderer(getRowRenderer());
		// All three lookups use this user id, so the grids list pending transactions for the
		// signed-in user only.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_BRANCH.getCode();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
		
		createModel = new SimpleListModel(resultListCreate);
		
		// trxType is reused for each fetch; only the type code changes between the three calls.
		trxType = TransactionType.UPDATE_BRANCH.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);
		
		editModel = new SimpleListModel(resultListEdit);
		
		trxType = TransactionType.DELETE_BRANCH.getCode();
		List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(userId, trxType);
		
		deleteModel = new SimpleListModel(resultListDelete);
		
		grdBranchCreate.setModel(createModel);
		grdBranchEdit.setModel(editModel);
		grdBranchDelete.setModel(deleteModel);
	}
	
	/**
	 * Deserializes the pending payload as a Branch and flattens it into display values for the
	 * detail page. If the payload is null, the map holds only title and trxDate.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws Exception {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Branch branch = (Branch) serializedData;
		Map<String, Object> args = new HashMap<>();
		if(branch != null) {
			args.put("branchCode", branch.getBranchCode());
			args.put("branchName", branch.getBranchName());
			
			DomainManager dm = ContextHelper.getBean(DomainManager.class);
			// The branch class id resolves to a domain, and that domain's name is the lookup code.
			// Both class keys are added only when the lookup finds a match.
			Domain domain = dm.getDomain(branch.getBranchClass());
			BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean(BRANCH_ENGINE_ID);
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
			LookupDetail branchClass = referenceLookupEngine.getLookupByCode(domain.getDomainName());
			if(branchClass != null){
				args.put("branchClassName", branchClass.getLookupValue());
				args.put("branchClassId", branch.getBranchClass());
			}
			
			Branch branchAffiliate = branchEngine.loadBranchDetail(branch.getAffiliateBranchId());
			// A missing affiliate shows as "-", but branchAffiliateId is still put, even when it
			// is null.
			if(branchAffiliate != null){
				args.put("branchAffiliateName", branchAffiliate.getBranchName());
			}else{
				args.put("branchAffiliateName", "-");
			}
			
			args.put("branchAffiliateId", branch.getAffiliateBranchId());
			
			args.put("branchAperd", branch.getIsAperd());

			// The mapped branch is loaded only when a mapping id is set. The whole Branch is
			// stored along with its code and name.
			if(branch.getBranchMappingId() != null){
				Branch branchMapping = branchEngine.loadBranchDetail(branch.getBranchMappingId());
				args.put("branchMapping", branchMapping);
				args.put("branchCodeMapping", branchMapping.getBranchCode());
				args.put("branchNameMapping", branchMapping.getBranchName());
			}
			
			args.put("remarks", branch.getRemarks());
			
			// Address keys exist only when an address is present. A country that is not found
			// leaves addrCountry absent, while a province or city that is not found becomes an
			// empty string.
			if(branch.getBranchAddress() != null){
				args.put("addrLine1", branch.getBranchAddress().getLine1());
				args.put("addrLine2", branch.getBranchAddress().getLine2());
				args.put("addrLine3", branch.getBranchAddress().getLine3());
				args.put("addrLine4", branch.getBranchAddress().getLine4());
				Country country = referenceLookupEngine.getCountryByCode(branch.getBranchAddress().getCountry());
				if(country != null) args.put("addrCountry", country.getShortName());
				State state = referenceLookupEngine.getStateByCode(branch.getBranchAddress().getProvince());
				if(state != null) 
					args.put("addrProvince", state.getStateName());
				else
					args.put("addrProvince", "");
				City city = referenceLookupEngine.getCityByCode(branch.getBranchAddress().getCity());
				if(city != null) 
					args.put("addrCity", city.getCityName());
				else
					args.put("addrCity", "");
				args.put("addrPostalCode", branch.getBranchAddress().getPostalCode());
				args.put("phoneNo", branch.getBranchAddress().getPhoneNo());
				args.put("addrFaxNo", branch.getBranchAddress().getFaxNo());
			}
			
			// With two or more contacts, only the first two are read. Index 0 is primary if its
			// type code is PRIMARY_CONTACT; otherwise index 1 is taken as primary whatever its
			// type. For example, [secondary, primary] gives primary = index 1 and second = index
			// 0.
			if(branch.getBranchContacts().size() > 1){
				BranchContact primaryContact = null;
				BranchContact secondContact = null;
				if(branch.getBranchContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()){
					primaryContact = branch.getBranchContacts().get(0);
					secondContact = branch.getBranchContacts().get(1);
				}else{
					primaryContact = branch.getBranchContacts().get(1);
					secondContact = branch.getBranchContacts().get(0);
				}
				
				args.put("primaryContactName", primaryContact.getFirstName());
				args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("primaryContactEmail", primaryContact.getEmailAddress());
				
				// The second contact's keys are added only when the branch's delete status is Yes
				// or the second contact's delete status is No. For example, a branch not marked
				// deleted with a second contact marked deleted gets no second* keys.
				if(branch.getDeleteStatus().shortValue() == BooleanStatus.Yes.getCode() || secondContact.getDeleteStatus().shortValue() == BooleanStatus.No.getCode()){
					args.put("secondContactName", secondContact.getFirstName());
					args.put("secondOfficePhone", secondContact.getOfficePhoneNo());
					args.put("secondMobilePhone", secondContact.getMobilePhoneNo());
					args.put("secondContactEmail", secondContact.getEmailAddress());
				}
				
			}else{
				// With a single contact, only the primary* keys are filled.
				BranchContact primaryContact = null;
				
				primaryContact = branch.getBranchContacts().get(0);
				
				args.put("primaryContactName", primaryContact.getFirstName());
				args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("primaryContactEmail", primaryContact.getEmailAddress());
				
			}
			
			args.put("branchId", branch.getBranchId());
			
			String submitterName = "";
			// Create submissions credit the branch's creator; update and delete submissions credit
			// its last updater.
			if(data.getTrxType() == TransactionType.CREATE_BRANCH.getCode()){
				submitterName = branch.getCreatedBy();
			}else{
				submitterName = branch.getLastUpdatedBy();
			}
			
			args.put("submitterName", submitterName);
			
		}
		args.put("title", CommonFns.getLabel("lbl.foundation.branch.paneltitle.outgoingdetail"));
		args.put("trxDate", format.format(data.getSubmitTime()));
		return args;
	}
	
	/**
	 * The args map is captured when the link is built, so the detail page shows the values
	 * computed when the row was rendered, not values recomputed on click.
	 */
	private A createDataLink(Branch branch, final String zulName, final Map<String, Object> args) {
		A link = new A(branch.getBranchCode());
		link.addEventListener("onClick", new SerializableEventListener() {
			
			private static final long serialVersionUID = -4144334297786524892L;

			@Override
			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();
				if(eventName.equals("onClick")){
					// Opens the detail page with the captured args and passes this window along
					// with them.
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winFoundationBranchOutgoing);
				}
			}
		});
		
		return link;
	}
	
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -4044293128025663719L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception {
				// Each model element is assumed to be an AVMApplicationData, because the grids'
				// models are built only from getPendingTransactions results.
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			// Adds three cells in order: a code link, the submitter and the formatted submit time.
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if(serializedData instanceof Branch) {
					Branch branch = (Branch) serializedData;
					String submitterName = "";
					// Uses the same submitter rule as getArgs, so the grid and the detail page
					// agree on who submitted.
					if(data.getTrxType() == TransactionType.CREATE_BRANCH.getCode()){
						submitterName = branch.getCreatedBy();
					}else{
						submitterName = branch.getLastUpdatedBy();
					}
					// getArgs runs here for each rendered row, so its lookups and a second
					// deserialization of the payload happen at render time, not when the link is
					// clicked.
					createDataLink(branch, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime())).setParent(row);
				} else {
					// rows whose pending data is not a branch are detached from the grid
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
