/*
 * Runs the branch search screen. After composition it registers its window with the enclosing main
 * search window, fills the branch-class dropdown from lookup data, reads the page size from a
 * system parameter and installs a grid row renderer. A search or page change calls loadSearchList,
 * which limits results to the branch nodes of the principal's context, optionally filters by
 * class, and fills the grid model and the paging total. Each rendered row gets view, edit and
 * delete links according to privilege. Those links build a branch detail map with getArgs and
 * navigate to the matching page. The fields indexSearch, offset, limit and modelList are shared by
 * the search, paging and rendering code.
 */
package draritor.avantrade.foundation.web.branch.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.BranchContact;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.entity.api.manager.DomainManager;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Domain;
import draritor.entity.model.domain.Node;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FoundationBranchSearchComposer extends CommonSearchComposer {

	private static final long serialVersionUID = 1315132131836718817L;

	/**
	 * The parent of this window must be an AbstractMainWindowSearch, because doAfterCompose casts
	 * it without a check.
	 */
	private Window winBranchSearch;
	private AbstractMainWindowSearch parent;
	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	private Listbox cmbBranchClass;
	/**
	 * Running row number shown in the first grid column; the renderer increments it per row, a
	 * search resets it to 1 and paging sets it to offset + 1.
	 */
	private int indexSearch;
	private Paging paging;
	/**
	 * Zero-based index of the first record on the current page, passed to the engine together with
	 * limit, which is the page size.
	 */
	private int offset;
	private int limit;

	private static final Logger log = LogManager.getLogger(FoundationBranchSearchComposer.class);

	/**
	 * Privilege names checked for every rendered row to decide which links appear.
	 */
	private static final String BRANCH_VIEW = "BRANCH_VIEW";
	private static final String BRANCH_UPDATE = "BRANCH_UPDATE";
	private static final String BRANCH_DELETE = "BRANCH_DELETE";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Registering the window with the parent lets other composers return to it later through
		// getWinSearch.
		parent = (AbstractMainWindowSearch) winBranchSearch.getParent();
		parent.setWinSearch(winBranchSearch);
		getBranchClass();
		// The page size must be known before the first search, because both the engine query and
		// the paging bar use it.
		limit = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(this.createGridRowRenderer());
	}

	/**
	 * Each item's value is a lookup detail id; loadSearchList later parses the selected value back
	 * into a UUID.
	 */
	private void getBranchClass() throws DraritorException  {
		List<LookupDetail> list = getReferenceLookupEngine().getLookupByCategory(LookupCategory.BRANCH_TYPE);
		for (LookupDetail lookupDetail : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbBranchClass);
		}
	}

	/**
	 * Collects the values that the view, edit and delete-confirm pages read. Address keys are
	 * added only when the branch has an address, and contact keys only when its contact list is
	 * non-null. The target pages therefore have to treat a missing key as empty.
	 */
	public Map<String,Object> getArgs(UUID branchId) throws Exception {
		Map<String,Object> args = new HashMap<String,Object>();

		ReferenceLookupEngine referenceLookupEngine = this.getReferenceLookupEngine();
		BranchEngine branchEngine = this.getBranchEngine();

		Branch branch = branchEngine.loadBranchDetail(branchId);
		log.debug("Branch detail : " + branch.toString());

		args.put("branchId", branch.getBranchId());
		args.put("branchCode", branch.getBranchCode());
		args.put("branchName", branch.getBranchName());
		args.put("branch", branch);
		args.put("remarks", branch.getRemarks());

		// The affiliate label is added only when a branch is found for the affiliate id.
		Branch branchAff = branchEngine.loadBranchDetail(branch.getAffiliateBranchId());
		if (branchAff != null) {
			args.put("branchAffiliateLabel", branchAff.getBranchName());
		}
		this.setBranchMapping(args, branch, branchEngine);
		this.setBranchClass(args, branch, referenceLookupEngine);
		this.setBranchAddress(args, branch, referenceLookupEngine);
		if (branch.getBranchContacts() != null) {
			this.setBranchContacts(args, branch);
		}

		return args;
	}

	/**
	 * The stored class id is first tried as a domain id. If a domain is found, its name is used as
	 * a lookup code and its id becomes branchClassValue. Otherwise the id is looked up directly as
	 * a lookup detail, and branchClassValue is left unset. The label is the lookup description, or
	 * null when nothing is found.
	 */
	private void setBranchClass(Map<String,Object> args, Branch branch, 
			ReferenceLookupEngine referenceLookupEngine) throws Exception {
		DomainManager dm = ContextHelper.getBean(DomainManager.class);
		Domain domain = dm.getDomain(branch.getBranchClass());
		LookupDetail branchClass = null;
		if (domain != null) {
			branchClass = referenceLookupEngine.getLookupByCode(domain.getDomainName());
			args.put("branchClassValue", domain.getDomainId());
		} else {
			branchClass = referenceLookupEngine.getLookupById(branch.getBranchClass());
		} 
		args.put("branchClassLabel", branchClass != null ? branchClass.getDescription() : null);
	}

	private void setBranchMapping(Map<String,Object> args, Branch branch, BranchEngine branchEngine) 
			throws DraritorException {
		// The APERD flag is always set; the mapping keys appear only when a mapping branch id
		// exists.
		args.put("branchAperd", branch.getIsAperd());
		if (branch.getBranchMappingId() != null) {
			Branch branchMapping = branchEngine.loadBranchDetail(branch.getBranchMappingId());
			args.put("branchMapping", branchMapping);
			args.put("branchCodeMapping", branchMapping.getBranchCode());
			args.put("branchNameMapping", branchMapping.getBranchName());
		}
	}

	private void setBranchAddress(Map<String,Object> args, Branch branch, 
			ReferenceLookupEngine referenceLookupEngine) throws DraritorException {
		if (branch.getBranchAddress() != null) {
			Address address = branch.getBranchAddress();

			args.put("address1", address.getLine1());
			args.put("address2", address.getLine2());
			args.put("address3", address.getLine3());
			args.put("address4", address.getLine4());

			args.put("city", address.getCity());
			// The city, state and country labels are resolved through reference lookups only when
			// the code is present; otherwise the label is null.
			args.put("cityLabel", address.getCity() != null ? 
					referenceLookupEngine.getCityByCode(address.getCity()).getCityName() : null);

			args.put("stateValue", address.getProvince());
			args.put("stateLabel", address.getProvince() != null ? 
					referenceLookupEngine.getStateByCode(address.getProvince()).getStateName() : null);

			args.put("countryValue", address.getCountry() != null ? address.getCountry() : null);
			args.put("countryLabel", address.getCountry() != null ?
					referenceLookupEngine.getCountryByCode(address.getCountry()).getShortName() : null);

			args.put("postalCode", address.getPostalCode());
			args.put("phoneNumber", address.getPhoneNo());
			args.put("faxNumber", address.getFaxNo());
		}
	}

	/**
	 * Only the first two contacts are read. If the first is not PRIMARY_CONTACT, the second
	 * becomes the primary whatever its type. For example, the list [secondary, primary] gives
	 * primary = index 1 and secondary = index 0. An empty list adds nothing.
	 */
	private void setBranchContacts(Map<String,Object> args, Branch branch) {
		if(branch.getBranchContacts().size() > 1) {
			BranchContact primaryContact = null;
			BranchContact secondContact = null;
			// the primary contact may be stored either first or second
			if (branch.getBranchContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()) {
				primaryContact = branch.getBranchContacts().get(0);
				secondContact = branch.getBranchContacts().get(1);
			} else {
				primaryContact = branch.getBranchContacts().get(1);
				secondContact = branch.getBranchContacts().get(0);
			}

			args.put("primaryPersonName", primaryContact.getFirstName());
			args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
			args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
			args.put("primaryEmailAddress", primaryContact.getEmailAddress());

			args.put("secondaryPersonName", secondContact.getFirstName());
			args.put("secondaryOfficePhone", secondContact.getOfficePhoneNo());
			args.put("secondaryMobilePhone", secondContact.getMobilePhoneNo());
			args.put("secondaryEmailAddress", secondContact.getEmailAddress());
		} else if (branch.getBranchContacts().size() == 1) {
			args.put("primaryPersonName", branch.getBranchContacts().get(0).getFirstName());
			args.put("primaryOfficePhone", branch.getBranchContacts().get(0).getOfficePhoneNo());
			args.put("primaryMobilePhone", branch.getBranchContacts().get(0).getMobilePhoneNo());
			args.put("primaryEmailAddress", branch.getBranchContacts().get(0).getEmailAddress());
		}
	}

	/**
	 * A new search always starts at page 0, with row numbering from 1.
	 */
	public void onClick$btnSearch(Event e) {
		indexSearch = 1;
		offset = 0;
		search();
	}

	/**
	 * Each row gets five cells in this order: row number, code (a link when BRANCH_VIEW is held),
	 * name, class description and an action div.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 4647323784217857727L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Branch) data);
			}
			
			private void renderDataRow(Row row, Branch branch) throws Exception {
				final UUID branchId = branch.getBranchId();
				final String branchCode = branch.getBranchCode();
				
				// The numbering relies on render order and the shared counter; with limit 10 on
				// the third page (index 2) the rows are numbered 21 to 30.
				new Label(indexSearch++ + "").setParent(row);
				
				if (SecurityContextHelper.checkPrivilege(BRANCH_VIEW)) {
					A code = new A(branchCode);
					code.setParent(row);
					code.addEventListener("onClick", viewOnClickListener(branchId));
				} else {
					new Label(branchCode).setParent(row);
				}

				new Label(branch.getBranchName()).setParent(row);
				
				// The class is resolved through the domain and then the lookup code, with no
				// fallback to a direct lookup id. A blank label fills the cell when either step
				// finds nothing, so the column count stays fixed.
				DomainManager manager = ContextHelper.getBean(DomainManager.class);
				Domain domain = manager.getDomain(branch.getBranchClass());

				if (domain == null) {
					new Label("").setParent(row);
				} else {
					String code = domain.getDomainName();
					LookupDetail lookupDetail = getReferenceLookupEngine().getLookupByCode(code);
					if (lookupDetail == null) {
						new Label("").setParent(row);
					} else {
						String lookUpDescription = lookupDetail.getDescription();
						new Label(lookUpDescription).setParent(row);
					}
				}
				
				Div div = new Div();
				
				if (SecurityContextHelper.checkPrivilege(BRANCH_UPDATE)) {
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener("onClick", editOnClickListener(branchId));
					edit.setParent(div);
					// The space separates the edit link from a following delete link.
					div.appendChild(new Space());
				}

				if (SecurityContextHelper.checkPrivilege(BRANCH_DELETE)) {
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener("onClick", deleteOnClickListener(branchId));
					delete.setParent(div);
				}

				// The div is appended even when no action privilege is held, so every row keeps
				// the same cell count.
				div.setParent(row);
			}
		};
	}

	private SerializableEventListener viewOnClickListener(final UUID branchId) {
		return new SerializableEventListener() {
			
			private static final long serialVersionUID = 8919958986487159274L;

			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onClick")) {
					// getArgs is called at click time, so the view page shows the branch as
					// currently stored rather than the row's rendered data.
					navigateTo(ResourceHelper.getFoundationResource
							("zul.branchView"), getArgs(branchId), winBranchSearch);
				}
			}
		};
	}

	private SerializableEventListener editOnClickListener(final UUID branchId) {
		return new SerializableEventListener() {
			
			private static final long serialVersionUID = 8886030278887954073L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					navigateTo(ResourceHelper.getFoundationResource
							("zul.branchEdit"), getArgs(branchId), winBranchSearch);
				}
			}
		};
	}

	private SerializableEventListener deleteOnClickListener(final UUID branchId) {
		return new SerializableEventListener() {
			
			private static final long serialVersionUID = 4532036558556038464L;
			
			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					// Besides the branch details, the confirm page gets a title and the parent's
					// delete-confirm composer.
					Map<String, Object> args = getArgs(branchId);
					args.put("title", CommonFns.getLabel("lbl.branch.deleteconfirmbranch"));
					args.put("composer", parent.getConfirmDeleteComposer());
					navigateTo(ResourceHelper.getFoundationResource
							("zul.branchConfirm"), args, winBranchSearch);
				}
			}
		};
	}

	/**
	 * Loads the first page of results, then attaches the paging bar below the result area at page
	 * 0 with page size limit, and shows the result area.
	 */
	protected void search() {
		loadSearchList();
		paging.setPageSize(limit);
		paging.setParent(divSearchResult);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setActivePage(0);
		paging.setDetailed(true);
		divSearchResult.setVisible(true);
	}

	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -8556708546805621503L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// For example, with limit 10 and active page 2 (zero-based), offset becomes 20 and
				// row numbering starts at 21.
				offset = limit * pageNo;
				indexSearch = offset + 1; 
				modelList.clear();
				loadSearchList();
			}
		}
	}

	/**
	 * A failure to load branch nodes is only logged. The search then runs with an empty id list.
	 */
	private void loadSearchList() {
		List<Node> branchNodes = null;
		try {
			NodeManager nodeMgr = (NodeManager)ContextHelper.getApplicationContext().getBean("NodeManager");
			branchNodes = nodeMgr.getBranchList(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		}catch (Exception e1) {
			log.error(e1.getMessage());
		}
		// An empty string means no class filter; it stays empty when nothing is selected or when
		// resolving the class fails.
		String branchClass = "";
		List<UUID> branchList = new ArrayList<UUID>();
		if (branchNodes != null){
			for(Node node : branchNodes){
				branchList.add(node.getNodeId());
			}
		}
		if (ComponentValidation.isSelected(cmbBranchClass)) {
			try {
				// The class is resolved in a chain: selected lookup id, then lookup detail, then
				// its lookup code, then the domain with that name, then the domain id. Any
				// exception along the chain is logged and the class filter is dropped.
				LookupDetail lookUpDetail = getReferenceLookupEngine().getLookupById(UUID.fromString(cmbBranchClass.getSelectedItem().getValue().toString()));
				DomainManager manager = ContextHelper.getBean(DomainManager.class);
				Domain domain = manager.getOneDomainByDomainName(lookUpDetail.getLookupCode());
				branchClass = domain.getDomainId().toString();
			} catch(Exception e) {
				log.error(e.getMessage(),e);	
			}
		}

		try {
			BranchEngine branchEngine = getBranchEngine();
			// Both paths fetch one page of rows plus a total count, and the total sets how many
			// pages the paging bar offers.
			if(branchClass.equals("")) {
				modelList = new ListModelList(branchEngine.searchBranchByCodeAndName(txtBranchCode.getValue(),
						txtBranchName.getValue(), branchList, offset, limit));
				paging.setTotalSize(branchEngine.getRowCountByCodeOrName(txtBranchCode.getValue(),
						txtBranchName.getValue(), branchList));
			} else {
				modelList = new ListModelList(branchEngine.searchBranchByClass(txtBranchCode.getValue(),
						txtBranchName.getValue(),UUID.fromString(branchClass),  branchList, offset, limit));
				paging.setTotalSize(branchEngine.getRowCountByClass(txtBranchCode.getValue(),
						txtBranchName.getValue(), UUID.fromString(branchClass), branchList));
			}
		} catch (DraritorException e) {
			log.error("Failed to search branch : " + e.getMessage(), e);
		}
		// If the engine threw, modelList keeps its previous contents, which are empty after a
		// paging clear or on the first search.
		gridSearchResult.setModel(modelList);
	}

	/**
	 * Returns an empty string when no lookup detail exists for the id. It uses the lookupEngine
	 * bean rather than the reference lookup engine.
	 */
	public String getLookupValue(UUID lookupDetailId) throws DraritorException {
		String lookupValue = "";
		LookupEngine lookupEngine = 
				(LookupEngine)ContextHelper.getApplicationContext().getBean("lookupEngine");
		LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
		if (lookupDetail != null) {
			lookupValue = lookupDetail.getLookupValue();
		}
		return lookupValue;
	}

	/**
	 * Falls back to 10 records per page only when the parameter lookup throws DraritorException.
	 */
	private int getRecordSize() {
		int size = 10;
		try {
			SysParam sysParam = getReferenceLookupEngine().getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return size;
	}

	/**
	 * Both engines are fetched by bean name from the application context on every call and are not
	 * cached.
	 */
	private ReferenceLookupEngine getReferenceLookupEngine() {
		return (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	}

	private BranchEngine getBranchEngine() {
		return (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
	}
}
