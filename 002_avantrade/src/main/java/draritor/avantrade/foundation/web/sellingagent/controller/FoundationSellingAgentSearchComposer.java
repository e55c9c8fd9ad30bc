/*
 * Drives the selling agent search window: the search button counts matching agents, and search()
 * then loads the first page into the result grid and sets up the pager. Page changes go through
 * OnPagingEventListener into refreshModel. Both read the fields offSet, limit and
 * countSellingAgent, so the count must be taken before a page is loaded. Each grid row is numbered
 * from the shared counter indexSearch. A row gets view, edit and delete links only when the user
 * holds the matching privilege. Each link builds its arguments with getArgs and opens another
 * screen in this window.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.SettlementTo;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SellingAgentContact;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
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

public class FoundationSellingAgentSearchComposer extends CommonSearchComposer {
	/**
	 * Initialize logger
	 */
	private static final Logger logger = LogManager.getLogger(FoundationSellingAgentSearchComposer.class);
	private static final long serialVersionUID = -4325692635292837248L;
	/**
	 * The search window itself: doAfterCompose registers it with its parent, and every navigateTo
	 * call opens other screens from it.
	 */
	private Window winFoundationSellingAgentSearch;
	private AbstractMainWindowSearch parent;
	
	private Textbox txtSellingAgentCode;
	private Textbox txtSellingAgentName;
	
	/**
	 * Row number for the next rendered row: set to 1 by a new search and to offset + 1 by paging,
	 * then raised by one for each row the renderer draws.
	 */
	private int indexSearch;
	
	/**
	 * Zero-based position of the first record on the current page, sent to searchSellingAgent
	 * together with limit.
	 */
	private int offSet;
	/**
	 * Page size, read once from the RECORD_PER_PAGE system parameter in doAfterCompose.
	 */
	private int limit;
	private Paging paging;
	/**
	 * Total number of matches from the last search button click, used as the pager's total size by
	 * search() and refreshModel.
	 */
	private int countSellingAgent;
	
	//Privilege
	private static final String SELLING_AGENT_VIEW = "SELLING_AGENT_VIEW";
	private static final String SELLING_AGENT_UPDATE = "SELLING_AGENT_UPDATE";
	private static final String SELLING_AGENT_DELETE = "SELLING_AGENT_DELETE";
	
	@Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The window must sit inside an AbstractMainWindowSearch, or this cast throws. Registering
        // the window lets other screens, such as the view composer, return to it through
        // getWinSearch.
        parent = (AbstractMainWindowSearch)winFoundationSellingAgentSearch.getParent();
        parent.setWinSearch(winFoundationSellingAgentSearch);
        
        limit = getRecordSize();
        // Starts with an empty model; search() and refreshModel replace it with a new list each
        // time.
        modelList = new ListModelList ();
        gridSearchResult.setRowRenderer(createGridRowRenderer());
    }
	
	public void onClick$btnSearch(Event event){
		// A new search always starts at the first page, so row numbering restarts at 1 and offset
		// returns to 0.
		indexSearch = 1;
		offSet = 0;
		try{
			SellingAgentEngine engine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
			// Chooses the count query: code only calls the by-code count, name only calls the
			// by-name count, and both filled or both empty call the two-argument count. Example:
			// code " AB " with an empty name calls countSellingAgentsByCodeForPaging("AB").
			if(!txtSellingAgentCode.getValue().trim().isEmpty() && txtSellingAgentName.getValue().trim().isEmpty()){
				countSellingAgent = engine.countSellingAgentsByCodeForPaging(txtSellingAgentCode.getValue().trim());
			}
			else if(!txtSellingAgentName.getValue().trim().isEmpty() && txtSellingAgentCode.getValue().trim().isEmpty()){
				countSellingAgent = engine.countSellingAgentsByNameForPaging(txtSellingAgentName.getValue().trim());
			}else{
				countSellingAgent = engine.countSellingAgentsForPaging(txtSellingAgentCode.getValue().trim(), txtSellingAgentName.getValue().trim());
			}
		}catch(DraritorException je){
			// If counting fails, a notification window shows the message for the exception code.
			// countSellingAgent keeps its previous value and the search below still runs.
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(je.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationSellingAgentSearch);
		}
		
		// Runs with the offSet of 0 set above, so the grid always shows the first page after a
		// button click.
		search();
	}
	
	/**
	 * Loads the agent by id and flattens its fields, address, contacts, cash accounts and
	 * settlement choice into one map for the view, edit and delete screens. If no agent is found,
	 * the map holds only the composer and title entries.
	 */
	private Map<String, Object> getArgs(UUID sellingagentId) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		SellingAgentEngine engine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
		SellingAgent sellingagent = engine.getSellingAgentById(sellingagentId);
		
		if(sellingagent != null){
			args.put("prevSellingAgent", sellingagent);
			args.put("sellingagentCode", sellingagent.getSellingAgentCode());
			args.put("fullName", sellingagent.getFullName());
			args.put("displayName", sellingagent.getDisplayName());
			args.put("sellingagentCodeSwift", sellingagent.getSellingAgentCodeSwift());
			args.put("sellingagentCodeSx", sellingagent.getSellingAgentCodeSx());
			args.put("sellingagentCodeCb", sellingagent.getSellingAgentCodeCb());
			args.put("taxIdentificationNo", sellingagent.getTaxIdNo());
			
			if(sellingagent.getSellingAgentAddress() != null) {
				args.put("addrLine1", sellingagent.getSellingAgentAddress().getLine1());
				args.put("addrLine2", sellingagent.getSellingAgentAddress().getLine2());
				args.put("addrLine3", sellingagent.getSellingAgentAddress().getLine3());
				args.put("addrLine4", sellingagent.getSellingAgentAddress().getLine4());
				args.put("phoneNo", sellingagent.getSellingAgentAddress().getPhoneNo());
				args.put("addrFaxNo", sellingagent.getSellingAgentAddress().getFaxNo());
				args.put("addrPostalCode", sellingagent.getSellingAgentAddress().getPostalCode());
				
				ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				// The address stores codes, so country, state and city are each looked up to get
				// both a code and a display name.
				Country country=refEngine.getCountryByCode(sellingagent.getSellingAgentAddress().getCountry());
				args.put("countryValue", country.getCountryCode());
				args.put("countryLabel", country.getShortName());
				
				// State and city default to empty strings when the address has no province or
				// city, so both keys are always present whenever an address exists.
				String stateValue = "";
				String stateLabel = "";
				
				if(sellingagent.getSellingAgentAddress().getProvince() != null) {
					State state=refEngine.getStateByCode(sellingagent.getSellingAgentAddress().getProvince());
					stateValue = state.getStateCode();
					stateLabel = state.getStateName();
				}
				
				args.put("stateValue", stateValue);
				args.put("stateLabel", stateLabel);
				
				String cityValue = "";
				String cityLabel = "";
				
				if(sellingagent.getSellingAgentAddress().getCity() != null) {
					City city=refEngine.getCityByCode(sellingagent.getSellingAgentAddress().getCity());
					cityValue = city.getCityCode();
					cityLabel = city.getCityName();
				}
					
				args.put("cityValue", cityValue);
				args.put("cityLabel", cityLabel);
			}
			
			if(sellingagent.getSellingAgentContacts() != null) {
				// With two or more contacts, only the first two are used. If the first has the
				// primary contact type it is the primary, otherwise the second is taken as
				// primary. Example: [secondary, primary] gives primaryContact = index 1.
				if(sellingagent.getSellingAgentContacts().size() > 1) {
					SellingAgentContact primaryContact = null;
					SellingAgentContact secondContact = null;
					if(sellingagent.getSellingAgentContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()){
						primaryContact = sellingagent.getSellingAgentContacts().get(0);
						secondContact = sellingagent.getSellingAgentContacts().get(1);
					}else{
						primaryContact = sellingagent.getSellingAgentContacts().get(1);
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
				}else if(!sellingagent.getSellingAgentContacts().isEmpty()) {
					// A single contact fills the primary fields whatever its contact type is.
					SellingAgentContact primaryContact = sellingagent.getSellingAgentContacts().get(0);
					
					args.put("primaryContactName", primaryContact.getFirstName());
					args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
					args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
					args.put("primaryContactEmail", primaryContact.getEmailAddress());
				}
			}
			
			args.put("cashAccountList", sellingagent.getCashAccounts());
			args.put("settlementTo", sellingagent.getSettlementTo());
			// The stored settlement code is cast to short and mapped through SettlementTo to a
			// label key, which is then resolved to display text.
			args.put("settlementToLabel", CommonFns.getLabel(SettlementTo.getSettlementTo((short) sellingagent.getSettlementTo()).getValue()));
			
			args.put("sellingagentId", sellingagent.getSellingAgentId());
		}
		
		// These entries are added even when no agent was found. The delete link later replaces
		// this title with its own.
		args.put("composer", parent.getConfirmDeleteComposer());
		args.put("title", CommonFns.getLabel("lbl.sellingagent.title.deleteconfirm"));
		
		
		return args;
	}
	
	/**
	 * Renders one SellingAgent per grid row with these columns: running number, code (a link if
	 * the user may view it), full name, and a cell holding the edit and delete links.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3135320372961861358L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SellingAgent)data);
			}
			
			private void renderDataRow(Row row, final SellingAgent sellingagent){
				final String strCode = sellingagent.getSellingAgentCode();
				final UUID sellingagentId = sellingagent.getSellingAgentId(); 
				
				// Post-increment, so the first row after a search shows 1 and the first row of the
				// page at offset 20 shows 21.
				new Label(indexSearch++ + "").setParent(row);
				
				// Without the view privilege the code is shown as plain text that does nothing
				// when clicked.
				if(SecurityContextHelper.checkPrivilege(SELLING_AGENT_VIEW)) {
					A code = new A(strCode);
					code.addEventListener(Events.ON_CLICK, new SerializableEventListener(){

						private static final long serialVersionUID = -5479377223029689070L;

						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if ("onClick".equals(eventName)) {
								// The agent is loaded again by id at click time, so the view shows
								// the data as it stands when clicked, not as it was when the row
								// was drawn.
								navigateTo(ResourceHelper.getFoundationResource("zul.foundationSellingAgentTabView"), getArgs(sellingagentId), winFoundationSellingAgentSearch);
							}
						}
						
					});
					code.setParent(row);
				}else
					new Label(strCode).setParent(row);
				
				new Label(sellingagent.getFullName()).setParent(row);
				
				// Edit and delete share one cell. The spacer is added only after an edit link, so
				// a row with only a delete link has no leading gap.
				Div div = new Div();
				if(SecurityContextHelper.checkPrivilege(SELLING_AGENT_UPDATE)) {
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener(Events.ON_CLICK, new SerializableEventListener(){

						private static final long serialVersionUID = 3330384933934506279L;

						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if ("onClick".equals(eventName)) {
								navigateTo(ResourceHelper.getFoundationResource("zul.foundationSellingAgentTabEdit"), getArgs(sellingagentId), winFoundationSellingAgentSearch);
							}
						}
						
					});
					edit.setParent(div);

					div.appendChild(new Space());
				}
				
				if(SecurityContextHelper.checkPrivilege(SELLING_AGENT_DELETE)) {
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = -7408781161304794252L;

						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if ("onClick".equals(eventName)) {
								Map<String, Object> args = getArgs(sellingagentId);
								// Replaces the title set by getArgs with the delete confirmation
								// label before opening the confirm screen.
								args.put("title", CommonFns.getLabel("lbl.sellingagent.deleteconfirm"));
								navigateTo(ResourceHelper.getFoundationResource("zul.foundationSellingAgentTabConfirm"), args, winFoundationSellingAgentSearch);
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
	 * Turns a pager click into a page load. The active page is zero-based and is multiplied by
	 * limit to get the record offset.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 2185529777964835332L;

		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Example: page index 2 with limit 10 gives offSet 20, and rows are numbered from
				// 21.
				offSet = pageNo * limit;
				refreshModel(offSet);
			}

		}
	}
	
	/**
	 * Reloads the grid with the page at the current offSet, using the count from the last button
	 * search as the pager total. Exceptions from the engine go to the caller rather than to a
	 * notification.
	 */
	void refreshModel(int offset) throws WrongValueException, DraritorException {
		indexSearch=(offset+1);
		modelList.clear();

		SellingAgentEngine engine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
		List<SellingAgent> sellingagents = engine.searchSellingAgent(txtSellingAgentCode.getValue(), txtSellingAgentName.getValue(), offSet, limit);
		
		paging.setTotalSize(countSellingAgent);
		modelList = new ListModelList(sellingagents);
		gridSearchResult.setModel(modelList);
	}
	
	/**
	 * Loads the page at offSet and points the pager at it. On a DraritorException a notification
	 * is shown and the grid gets an empty list. The pager is placed in divSearchResult and the
	 * result area is made visible.
	 */
	protected void search(){
		List<SellingAgent> sellingagents = new ArrayList<SellingAgent>();
		try{
			SellingAgentEngine engine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
			sellingagents = engine.searchSellingAgent(txtSellingAgentCode.getValue(), txtSellingAgentName.getValue(), offSet, limit);
		}catch(DraritorException e){
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationSellingAgentSearch);
		}
		
		paging.setTotalSize(countSellingAgent);
		paging.setPageSize(limit);
		// Moves the pager back to page 0 to match the offSet of 0 that the search button sets.
		paging.setActivePage(0);
		paging.setDetailed(true);
		// Page changes after this go through OnPagingEventListener, which updates offSet and calls
		// refreshModel.
		paging.addEventListener(org.zkoss.zul.event.ZulEvents.ON_PAGING, new OnPagingEventListener());
		paging.setParent(divSearchResult);
		
		modelList = new ListModelList(sellingagents);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
		
	}
	
	/**
	 * Returns the page size from RECORD_PER_PAGE, falling back to 10 only when the lookup throws
	 * DraritorException. A non-numeric value raises NumberFormatException out of this method.
	 */
	private int getRecordSize() {
		int size = 10;
		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
}
