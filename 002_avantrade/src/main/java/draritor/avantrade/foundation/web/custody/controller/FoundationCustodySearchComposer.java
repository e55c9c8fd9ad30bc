/*
 * Runs the custodian search screen: a paged result grid whose rows link to the view, edit and
 * delete-confirm pages. The search button counts the matching custodians, then search() loads the
 * first page and sets up the Paging component, and OnPagingEventListener reloads the grid through
 * refreshModel for every later page. Several fields are shared by these steps: the page size read
 * once at compose time, the query offset, the total count and the running row number that the
 * renderer increments. Each link builds its arguments at click time through getArgs, which fetches
 * the custodian again by its id and flattens it into a map of named values.
 */
package draritor.avantrade.foundation.web.custody.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.CustodianContact;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CustodianEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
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

public class FoundationCustodySearchComposer extends CommonSearchComposer {
	private static final Logger logger = LogManager.getLogger(FoundationCustodySearchComposer.class);
	private static final long serialVersionUID = -4325692635292837248L;
	private Window winFoundationCustodySearch;
	private AbstractMainWindowSearch parent;
	private Textbox txtCustodyCode;
	private Textbox txtCustodyName;
	/**
	 * This is the row number shown in the first grid column. The renderer increments it once per
	 * row. It is reset to 1 by a new search and to offset + 1 by paging.
	 */
	private int indexSearch;
	/**
	 * This is the zero-based index of the first record requested from the engine.
	 */
	private int offSet;
	/**
	 * This is the page size from getRecordSize, loaded once at compose time.
	 */
	private int limit;
	private Paging paging;

	/**
	 * This is the total match count from the last search. It is used as the paging total size.
	 */
	private int countCustody;

	private static final String CUSTODY_VIEW = "CUSTODY_VIEW";
	private static final String CUSTODY_UPDATE = "CUSTODY_UPDATE";
	private static final String CUSTODY_DELETE = "CUSTODY_DELETE";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The parent must be an AbstractMainWindowSearch. Registering this window lets the view
		// page return to it through getWinSearch.
		parent = (AbstractMainWindowSearch)winFoundationCustodySearch.getParent();
		parent.setWinSearch(winFoundationCustodySearch);
		limit = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	public void onClick$btnSearch(Event event){
		indexSearch = 1;
		offSet = 0;
		try{
			CustodianEngine engine =(CustodianEngine) ContextHelper
					.getApplicationContext().getBean("custodianEngine");
			// The count query is chosen by which boxes hold trimmed text. Code only uses the code
			// count, and name only uses the name count. Both or neither use the combined count.
			// For example, code "ABC" with an empty name calls
			// countCustodiansByCodeForPaging("ABC").
			if (!txtCustodyCode.getValue().trim().isEmpty() && txtCustodyName.getValue().trim().isEmpty()){
				countCustody = engine.countCustodiansByCodeForPaging(txtCustodyCode.getValue().trim());
			}else if(!txtCustodyName.getValue().trim().isEmpty() && txtCustodyCode.getValue().trim().isEmpty()){
				countCustody = engine.countCustodiansByNameForPaging(txtCustodyName.getValue().trim());
			}else{
				countCustody = engine.countCustodiansForPaging(txtCustodyCode.getValue().trim(), txtCustodyName.getValue().trim());
			}
		} catch (DraritorException je) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(je.getCode(), new Object[0]));
			// After this notification, search() below still runs, using whatever count was last
			// stored.
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationCustodySearch);
		}
		search();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getArgs(UUID custodyId) throws DraritorException{
		Map<String, Object> args = new HashMap<String, Object>();
		CustodianEngine engine =(CustodianEngine) ContextHelper
				.getApplicationContext().getBean("custodianEngine");
		Custodian custodian = engine.getCustodianById(custodyId);


		if (custodian != null){
			args.put("prevCustodian", custodian);

			args.put("custodyCode", custodian.getCustodyCode());
			args.put("fullName", custodian.getFullName());
			args.put("displayName", custodian.getDisplayName());
			args.put("custodyCodeSwift", custodian.getCustodyCodeSwift());
			args.put("custodyCodeSx", custodian.getCustodyCodeSx());;
			args.put("custodyCodeCb", custodian.getCustodyCodeCb());
			args.put("taxIdentificationNo", custodian.getTaxIdNo());
			if (custodian.getCustodianAddress() != null){
				args.put("addrLine1", custodian.getCustodianAddress().getLine1());
				args.put("addrLine2", custodian.getCustodianAddress().getLine2());
				args.put("addrLine3", custodian.getCustodianAddress().getLine3());
				args.put("addrLine4", custodian.getCustodianAddress().getLine4());
				args.put("phoneNo", custodian.getCustodianAddress().getPhoneNo());
				args.put("addrFaxNo", custodian.getCustodianAddress().getFaxNo());
				args.put("addrPostalCode", custodian.getCustodianAddress().getPostalCode());

				ReferenceLookupEngine refEngine =(ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");

				// The country is looked up whenever an address exists, and its code and short name
				// are stored. State and city below are looked up only when their codes are
				// non-null; otherwise they default to empty strings.
				Country country = refEngine.getCountryByCode(custodian.getCustodianAddress().getCountry());
				args.put("countryValue", country.getCountryCode());
				args.put("countryLabel", country.getShortName());

				String stateValue = "";
				String stateLabel = "";
				if (custodian.getCustodianAddress().getProvince() != null){
					State state = refEngine.getStateByCode(custodian.getCustodianAddress().getProvince());
					stateValue = state.getStateCode();
					stateLabel = state.getStateName();
				}
				args.put("stateValue", stateValue);
				args.put("stateLabel", stateLabel);

				String cityValue = "";
				String cityLabel = "";
				if (custodian.getCustodianAddress().getCity() != null){
					City city = refEngine.getCityByCode(custodian.getCustodianAddress().getCity());
					cityValue = city.getCityCode();
					cityLabel = city.getCityName();
				}
				args.put("cityValue", cityValue);
				args.put("cityLabel", cityLabel);
			}
			if (custodian.getCustodianContacts() != null){

				// Only the first two contacts are read. Index 0 is treated as primary only when it
				// is typed primary; otherwise index 1 is the primary and index 0 is the second
				// contact.
				if(custodian.getCustodianContacts().size() > 1){
					CustodianContact primaryContact = null;
					CustodianContact secondContact = null;
					if (custodian.getCustodianContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()){
						primaryContact = custodian.getCustodianContacts().get(0);
						secondContact = custodian.getCustodianContacts().get(1);;
					} else {
						primaryContact = custodian.getCustodianContacts().get(1);;
						secondContact = custodian.getCustodianContacts().get(0);;
					}

					args.put("primaryContactName", primaryContact.getFirstName());
					args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
					args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
					args.put("primaryContactEmail", primaryContact.getEmailAddress());

					args.put("secondContactName", secondContact.getFirstName());
					args.put("secondOfficePhone", secondContact.getOfficePhoneNo());
					args.put("secondMobilePhone", secondContact.getMobilePhoneNo());
					args.put("secondContactEmail", secondContact.getEmailAddress());
				} else if (!custodian.getCustodianContacts().isEmpty()) {
					// An empty contact list adds no contact keys. In this branch no
					// second-contact keys are added.
					CustodianContact primaryContact = custodian.getCustodianContacts().get(0);

					args.put("primaryContactName", primaryContact.getFirstName());
					args.put("primaryOfficePhone", primaryContact.getOfficePhoneNo());
					args.put("primaryMobilePhone", primaryContact.getMobilePhoneNo());
					args.put("primaryContactEmail", primaryContact.getEmailAddress());
				}
			}

			args.put("custodianId", custodian.getCustodyId());
		}

		// Every caller gets the parent's delete-confirm composer and the delete-confirm title. The
		// delete link replaces this title with its own label.
		args.put("composer", parent.getConfirmDeleteComposer());
		args.put("title", CommonFns.getLabel("lbl.custody.title.deleteconfirm"));

		return args;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return (new SerializableRowRenderer() {

			private static final long serialVersionUID = -3135320372961861358L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Custodian) data);
			}

			private void renderDataRow(Row row, Custodian custodian) {
				String strCode = custodian.getCustodyCode();
				final UUID custodyId = custodian.getCustodyId();
				// Numbering follows render order. After paging to offset 20, the first row
				// rendered shows 21.
				new Label(indexSearch ++ + "").setParent(row);
				// Without the view privilege the code is shown as plain text, with no link.
				if(SecurityContextHelper.checkPrivilege(CUSTODY_VIEW)){
					A code = new A(strCode);
					code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = -5479377223029689070L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();

							if(eventName.equals(Events.ON_CLICK)){
								// The custodian id is captured when the row is rendered, but
								// getArgs runs at click time, so the page shows the record as it
								// is when clicked.
								navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustodyView"), getArgs(custodyId), winFoundationCustodySearch);
							}
						}
					});
					code.setParent(row);
				}else{
					new Label(strCode).setParent(row);
				}
				new Label(custodian.getFullName()).setParent(row);

				Div div = new Div();
				if(SecurityContextHelper.checkPrivilege(CUSTODY_UPDATE)){
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = 3330384933934506279L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();

							if(eventName.equals(Events.ON_CLICK)){
								navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustodyEdit"), getArgs(custodyId), winFoundationCustodySearch);
							}
						}
					});
					edit.setParent(div);
					// The space is added only after the edit link, separating it from a delete
					// link that may follow in the same cell.
					div.appendChild(new Space());
				}
				if(SecurityContextHelper.checkPrivilege(CUSTODY_DELETE)){
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = -7408781161304794252L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();

							if(eventName.equals(Events.ON_CLICK)){
								Map<String, Object> args = getArgs(custodyId);
								// This overwrites the "title" set by getArgs, so the confirm page
								// shows the delete-specific label.
								args.put("title", CommonFns.getLabel("lbl.custody.deleteconfirm"));
								navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustodyConfirm"), args, winFoundationCustodySearch);
							}
						}
					});
					delete.setParent(div);
				}


				div.setParent(row);
			}
		});
	}

	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 2185529777964835332L;

		@Override
		public void onEvent(Event event) throws Exception {
            if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                // The active page is zero-based, so the offset is the page number times the page
                // size. For example, page 2 with a page size of 10 gives an offset of 20.
                int pageNo = pe.getActivePage();
                offSet = pageNo * limit;
                refreshModel(offSet);
            }
        }
    }

    @SuppressWarnings("unchecked")
	void refreshModel(int offset) throws WrongValueException, DraritorException {
    	// Resetting the counter before the model is replaced makes the re-rendered rows start at
    	// offset + 1.
    	indexSearch = offset + 1;
		modelList.clear();

		CustodianEngine engine =(CustodianEngine) ContextHelper
				.getApplicationContext().getBean("custodianEngine");

		// The search uses the current text box values, so a change typed after the last search
		// also applies to later pages.
		List<Custodian> custodians = engine.searchCustodian(txtCustodyCode.getValue(), txtCustodyName.getValue(), offSet, limit);

		// The total size is taken from countCustody and is not counted again here. It stays as set
		// by the last search-button click.
		paging.setTotalSize(countCustody);
		modelList = new ListModelList(custodians);
		gridSearchResult.setModel(modelList);
    }

    @SuppressWarnings("unchecked")
	protected void search() {
    	List<Custodian> custodians = new ArrayList<Custodian>();
    	try {
			CustodianEngine engine =(CustodianEngine) ContextHelper
					.getApplicationContext().getBean("custodianEngine");
			// When this lookup throws, the list stays empty, so the grid is cleared rather than
			// keeping the previous results.
			custodians = engine.searchCustodian(txtCustodyCode.getValue(), txtCustodyName.getValue(), offSet, limit);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationCustodySearch);
		}

		paging.setTotalSize(countCustody);
		paging.setPageSize(limit);
		// The paging bar returns to the first page, matching the offset of 0 set by the search
		// button.
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divSearchResult);

		modelList = new ListModelList(custodians);
		gridSearchResult.setModel(modelList);

		divSearchResult.setVisible(true);

	}


	private int getRecordSize(){
		// 10 is used when the lookup throws DraritorException. A non-numeric parameter value throws
		// NumberFormatException, which is not caught here.
		int size = 10;
		try{
			ReferenceLookupEngine refEngine =(ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch(DraritorException e){
			logger.error(e.getMessage(), e);
		}
		return size;
	}
}
