/*
 * Runs an investment manager search screen hosted inside a parent search window. A search click
 * first counts the matches by company name, then loads the first page into a grid. Later page
 * changes reload one slice each, and the pager's total reuses the count from the last click. The
 * grid renderer builds one row per result, with view, edit and delete links, each gated by its own
 * privilege. Each link loads the full record through getArgs and opens another page with that
 * record's fields as arguments. The page size comes from a system parameter read once when the
 * screen is composed.
 */
package draritor.avantrade.ut.web.investmentmanager.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Classification;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.InvestmentManagerSearchResult;
import draritor.avantrade.ut.model.domain.InvmgrContact;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UTInvestmentManagerSearchComposer extends CommonSearchComposer {
	private static final Logger logger = LogManager.getLogger(UTInvestmentManagerSearchComposer.class);
	private static final long serialVersionUID = -6988106530452496000L;
	/**
	 * Enclosing main window, captured in doAfterCompose; it holds the registered search window and
	 * supplies the confirm-delete composer.
	 */
	private AbstractMainWindowSearch parent;
	private Window winUTInvestmentManagerSearch;
	private Textbox txtCompanyName;
	private static final String UT = "ut";
	private final String IM_VIEW = "INVESTMENT_MANAGER_VIEW";
	private final String IM_UPDATE = "INVESTMENT_MANAGER_UPDATE";
	private final String IM_DELETE = "INVESTMENT_MANAGER_DELETE";
	/**
	 * Running row number shown in the first grid column. It resets to 1 on a search click and to
	 * offset + 1 on a page change, then goes up by one per rendered row.
	 */
	private int indexSearch;
	private int offSet;
	/**
	 * Rows per page, which is also the fetch size passed to every engine search.
	 */
	private int limit;
	private Paging paging;
	/**
	 * Total match count from the last search click, used as the pager's total size for the first
	 * page and for every later page.
	 */
	int countInvManag;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the window to sit directly inside an AbstractMainWindowSearch.
		// Registering it here is what lets the view page return to it through getWinSearch.
		parent = (AbstractMainWindowSearch) winUTInvestmentManagerSearch.getParent();
		parent.setWinSearch(winUTInvestmentManagerSearch);
		// Must be set before any search, because search and refreshModel both pass it as the fetch
		// limit.
		limit = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Resets the row counter and offset, stores the total match count, then loads page one.
	 */
	public void onClick$btnSearch(Event e) {
		InvestmentManagerEngine invEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");
		indexSearch = 1;
		offSet = 0;
		try {
		// Blank or whitespace-only input counts all managers; otherwise the untrimmed text is
		// passed to the count by code.
		if(txtCompanyName.getValue().trim().isEmpty()){
			countInvManag = (int) invEngine.countInvestmentManager();
		}
		else{
			countInvManag = (int) invEngine.countInvestmentManagerByCode(txtCompanyName.getValue());
		}
		}
		catch (DraritorException je) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(je.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTInvestmentManagerSearch);
		}
		search();
	}

	/**
	 * Loads one manager's full record and flattens it into the argument map read by the view, edit
	 * and confirm pages. If the record is not found, an empty map is returned.
	 */
	private Map<String, Object> getArgs(UUID invMgrId) throws DraritorException {
		InvestmentManagerEngine invEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		InvestmentManager investmentManager = invEngine.loadInvestmentManagerdetail(invMgrId);
		Map<String, Object> args = new HashMap<String, Object>();
		if (investmentManager != null) {
			args.put("txtCode", investmentManager.getInvManagerCode());
			// Any classification code other than Bank's maps to NonBank.
			if(investmentManager.getClassification()==Classification.Bank.getCode()){
				args.put("rgrClassification", Classification.Bank);								
			}
			else {
				args.put("rgrClassification", Classification.NonBank);								
			}
			// Any show-fee code other than Yes's is shown with No's description.
			if(investmentManager.getShowFee()==BooleanStatus.Yes.getCode()){
				args.put("rgrShowFee", BooleanStatus.Yes.getDescription());	
			}
			else {
				args.put("rgrShowFee", BooleanStatus.No.getDescription());	
			}
			args.put("txtFullName", investmentManager.getFullName());
			args.put("txtDisplayName", investmentManager.getDisplayName());
			args.put("txtIssuerRegulatoryCode", investmentManager.getIssuerRegulatoryCode());
			args.put("txtAddrLine1", investmentManager.getAddress().getLine1());
			args.put("txtAddrLine2", investmentManager.getAddress().getLine2());
			args.put("txtAddrLine3", investmentManager.getAddress().getLine3());
			args.put("txtAddrLine4", investmentManager.getAddress().getLine4());
			args.put("txtPhoneNo", investmentManager.getAddress().getPhoneNo());
			args.put("txtFaxNo", investmentManager.getAddress().getFaxNo());
			// The address holds a country code; the page gets the country's short name.
			Country country = engineRef.getCountryByCode(investmentManager.getAddress().getCountry());
			args.put("cmbAddrCountry", country.getShortName());			
			args.put("cmbAddrProvince", investmentManager.getAddress().getProvince());
			// provinceLabel is only added when a province code is present and the state lookup
			// finds a record.
			if(investmentManager.getAddress().getProvince()!=null){
				State state = engineRef.getStateByCode(investmentManager.getAddress().getProvince());	
				if(state!=null){
					args.put("provinceLabel", state.getStateName());	
				}
			}
			args.put("cmbAddrCity", investmentManager.getAddress().getCity());	
			// cityLabel is added whenever a city code exists, and is null if the lookup finds no
			// city.
			if(investmentManager.getAddress().getCity()!=null){
				City city = engineRef.getCityByCode(investmentManager.getAddress().getCity());	
				String cityName = null;
				if(city!=null){
					 cityName = city.getCityName();	
				}
				args.put("cityLabel", cityName);	
			}
			args.put("txtAddrPostalCode", investmentManager.getAddress().getPostalCode());
			// With two or more contacts, only the first two are used. If element 0 has the
			// PRIMARY_CONTACT code, it is primary and element 1 is secondary; otherwise the two
			// swap. For example, types [other, primary] give primary = get(1) and secondary =
			// get(0).
			if(investmentManager.getInvmgrContacts().size()>1){
				InvmgrContact primaryContact = null;
				InvmgrContact secondaryContact = null;
				
				if(investmentManager.getInvmgrContacts().get(0).getContactType()==ContactType.PRIMARY_CONTACT.getCode()) {
					primaryContact = investmentManager.getInvmgrContacts().get(0);
					secondaryContact = investmentManager.getInvmgrContacts().get(1);					
				}
				else {
					primaryContact = investmentManager.getInvmgrContacts().get(1);
					secondaryContact = investmentManager.getInvmgrContacts().get(0);									
				}
				args.put("txtPrimaryContactName", primaryContact.getFirstName());
				args.put("txtPrimaryContactOfficePhone", primaryContact.getOfficePhoneNo());
				args.put("txtPrimaryContactMobilePhone", primaryContact.getMobilePhoneNo());
				args.put("txtPrimaryContactEmail", primaryContact.getEmailAddress());
				args.put("txtSecondContactName", secondaryContact.getFirstName());
				args.put("txtSecondContactOfficePhone", secondaryContact.getOfficePhoneNo());
				args.put("txtSecondContactMobilePhone", secondaryContact.getMobilePhoneNo());
				args.put("txtSecondContactEmail", secondaryContact.getEmailAddress());
			}
			else {
				args.put("txtPrimaryContactName", investmentManager.getInvmgrContacts().get(0).getFirstName());
				args.put("txtPrimaryContactOfficePhone", investmentManager.getInvmgrContacts().get(0).getOfficePhoneNo());
				args.put("txtPrimaryContactMobilePhone", investmentManager.getInvmgrContacts().get(0).getMobilePhoneNo());
				args.put("txtPrimaryContactEmail", investmentManager.getInvmgrContacts().get(0).getEmailAddress());

			}
			args.put("invMgrId", investmentManager.getInvManagerId());
			args.put("composer", parent.getConfirmDeleteComposer());
		}

		return args;
	}

	/**
	 * Each row shows the running number and the full name, which is a view link with the view
	 * privilege and a plain label otherwise. It then shows the first contact's first name, taken
	 * from a detail load, and an action cell holding edit and delete links by privilege.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4017133649310717452L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (InvestmentManagerSearchResult) data);
			}

			private void renderDataRow(Row row, final InvestmentManagerSearchResult InvMgr) throws DraritorException {
				InvestmentManagerEngine invEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");
				final UUID invMgrId = InvMgr.getInvManagerId();

				final String fullName = InvMgr.getFullName();
				
				// The post-increment numbers rows consecutively in render order, so page three
				// with 10 rows per page shows 21 to 30.
				new Label(indexSearch++ + "").setParent(row);
				if (SecurityContextHelper.checkPrivilege(IM_VIEW)) {
					A code = new A(fullName);
					code.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = -2877665151336018856L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								// getArgs runs only when the link is clicked, so the record is
								// reloaded at that moment rather than when the row was drawn.
								navigateTo(ResourceBundle.getBundle(UT).getString("zul.utInvestmentManagerView"), getArgs(invMgrId), winUTInvestmentManagerSearch);
							}
						}
					});
					code.setParent(row);
				} else {
					new Label(fullName).setParent(row);
				}
				// A full detail load is made for every rendered row, only to show the first
				// contact's first name.
				InvestmentManager investmentManager = invEngine.loadInvestmentManagerdetail(invMgrId);
				if (investmentManager != null) {
					new Label(investmentManager.getInvmgrContacts().get(0).getFirstName()).setParent(row);
				} else {
					new Label().setParent(row);
				}
				Div div = new Div();
				if (SecurityContextHelper.checkPrivilege(IM_UPDATE)) {
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 5031137531996383763L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								navigateTo(ResourceBundle.getBundle(UT).getString("zul.utInvestmentManagerEdit"), getArgs(invMgrId), winUTInvestmentManagerSearch);
							}
						}
					});
					edit.setParent(div);
					// The space separates edit from delete and is added only when the edit link
					// exists.
					div.appendChild(new Space());
				}

				if (SecurityContextHelper.checkPrivilege(IM_DELETE)) {
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = -5677743100004510236L;

					@Override
					public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								Map<String, Object> args = getArgs(invMgrId);
								// Put again because getArgs adds the composer only when the record
								// is found, so the confirm page gets it even for a missing record.
								args.put("composer", parent.getConfirmDeleteComposer());
								// Only the confirm page receives a title argument.
								args.put("title", CommonFns.getLabel("lbl.ut.investmentmanager.deleteconfirmtitle"));
								navigateTo(ResourceBundle.getBundle(UT).getString("zul.utInvestmentManagerConfirm"), args, winUTInvestmentManagerSearch);
							}
						}
					});
					delete.setParent(div);
				}		
				
				
				
				div.setParent(row);
			}
		};
	}
	
	/**
	 * Page numbers from the pager are zero-based: active page 2 with limit 10 gives offSet 20, and
	 * rows are numbered from 21.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -6142673408281886880L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {

				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				offSet = pageNo * limit;
				refreshModel(offSet);
			}
		}
	}
	
	/**
	 * Fetches one page from offset using the current text box value and replaces the grid model.
	 * The total stays the count from the last search click, even if the box was edited since.
	 */
	void refreshModel(int offset) throws WrongValueException, DraritorException {
		InvestmentManagerEngine invEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");
		indexSearch = offset + 1;
		modelList.clear();
		List<InvestmentManagerSearchResult> invMgr = invEngine.searchInvestmentManager(this.txtCompanyName.getValue(), offset, limit);
		paging.setTotalSize(countInvManag);
		modelList = new ListModelList(invMgr);
		gridSearchResult.setModel(modelList);
	}

	/**
	 * Loads the first page and sets up the pager and result area. If the fetch fails, a
	 * notification opens and the grid gets an empty list.
	 */
	protected void search() {
		InvestmentManagerEngine invEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");
		List<InvestmentManagerSearchResult> list = new ArrayList<InvestmentManagerSearchResult>();
		try {
			list = invEngine.searchInvestmentManager(txtCompanyName.getValue(), 0, limit);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTInvestmentManagerSearch);
		}
		paging.setTotalSize(countInvManag);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		// Every call registers another paging listener on the same pager.
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divSearchResult);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		// The result area is shown only after the pager and model are in place.
		divSearchResult.setVisible(true);
	}
	
	/**
	 * Falls back to 10 rows when the parameter lookup throws DraritorException. A non-numeric value
	 * throws NumberFormatException, which is not caught here.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysParam;
		int size = 10;
		try {
			// For example, a stored value of 25 gives 25 rows per page.
			sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}

}
