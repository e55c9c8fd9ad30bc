/*
 * Searches bond issuers by company name and shows the results in a paged grid. The search button
 * counts the matches and resets to the first page, then search loads one page and sets up the
 * paging control; paging events later reload other pages through refreshModel. The row renderer
 * builds each row with links that depend on the user's privileges, and each link loads the full
 * issuer through getArgs and opens the view, edit or delete-confirm page. Row numbering, page
 * offset, page size and match count are fields shared by these paths.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.BndisrContact;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.domain.BondIssuerSearchResult;
import draritor.avantrade.fi.model.engine.BondIssuerEngine;
import draritor.avantrade.foundation.model.constant.Classification;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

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

public class FIBondIssuerSearchComposer extends CommonSearchComposer {

	private static final Logger logger = LogManager.getLogger(FIBondIssuerSearchComposer.class);

	private static final long serialVersionUID = -4634908528915797002L;
	private static final String VIEW = "view";
	private static final String EDIT = "edit";
	private static final String DELETE = "delete";
	private AbstractMainWindowSearch parent;
	private Window 	winFIBondIssuerSearch;
	private Textbox txtBondIssuerCompanyName;

	/**
	 * indexSearch is the next row number to display and is advanced by the renderer for each row;
	 * offSet is the zero-based record offset of the current page.
	 */
	private int indexSearch, offSet;
	private int limit;

	private final String BI_VIEW = "FIXED_INCOME_ISSUER_VIEW";
	private final String BI_UPDATE = "FIXED_INCOME_ISSUER_UPDATE";
	private final String BI_DELETE = "FIXED_INCOME_ISSUER_DELETE";
	
	private Paging paging;
	/**
	 * Total number of matches from the last successful count, used as the paging total size.
	 */
	int count;
	@Override
	public void doAfterCompose(Component comp) throws Exception {
	
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winFIBondIssuerSearch.getParent();
		parent.setWinSearch(winFIBondIssuerSearch);

		// The page size is read once, when the window is composed.
		limit = getRecordSize();
		modelList = new ListModelList();
		// The renderer is installed before any search, so every model set later is rendered
		// through it.
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	public void onClick$btnSearch(Event e) {

		BondIssuerEngine engine = (BondIssuerEngine) ContextHelper
				.getApplicationContext().getBean("bondIssuerEngine");

		// A new search restarts row numbering at 1 and fetches from offset 0.
		indexSearch = 1;
		offSet = 0;

		try {
			// The count is fetched before search so that the paging total is ready when the first
			// page is shown.
			count = engine.countBondIssuerByName(txtBondIssuerCompanyName
					.getValue().trim());
		} catch (DraritorException e1) {
			// count keeps its previous value
		}

		search();
	}

	/**
	 * Loads the issuer by id and copies its fields into args keyed by the component names of the
	 * target page. The action only picks the title; any action other than view or edit is treated
	 * as delete, which also passes the parent's confirm-delete composer.
	 */
	private Map<String, Object> getArgs(UUID bondIssuerId, String action)
			throws DraritorException {
		BondIssuerEngine engine = (BondIssuerEngine) ContextHelper
				.getApplicationContext().getBean("bondIssuerEngine");
		
		
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		Map<String, Object> args = new HashMap<String, Object>();
		
		BondIssuer bondIssuer = engine.getBondIssuerById(bondIssuerId);

		args.put("txtBondIssuerCode", bondIssuer.getBondIssuerCode());
		
		String classifyUnder = "";
		// Only the Bank code gives the Bank label; every other class value gives NonBank.
		if(bondIssuer.getBondIssuerClass().shortValue()== Classification.Bank.getCode())
		{
			classifyUnder = Classification.Bank.toString();
		}else{
			classifyUnder = Classification.NonBank.toString();
		}
		args.put("classifyUnderCode", bondIssuer.getBondIssuerClass());
		args.put("classifyUnder", classifyUnder);
		
		args.put("txtFullName", bondIssuer.getBondIssuerName());
		args.put("txtClearstreamNumber", bondIssuer.getExternalCode1());
		args.put("txtEuroclearNumber", bondIssuer.getExternalCode2());
		args.put("txtOthers", bondIssuer.getExternalCode3());
		args.put("txtAddrLine1", bondIssuer.getBndisrAddress().getLine1());
		args.put("txtAddrLine2", bondIssuer.getBndisrAddress().getLine2());
		args.put("txtAddrLine3", bondIssuer.getBndisrAddress().getLine3());
		args.put("txtAddrLine4", bondIssuer.getBndisrAddress().getLine4());
		args.put("txtPhoneNo", bondIssuer.getBndisrAddress().getPhoneNo());
		args.put("txtFaxNo", bondIssuer.getBndisrAddress().getFaxNo());
		
		String countryLabel = "";
		String statelabel = "";
		String citylabel = "";
		// A display name is looked up only for a non-null code; a null code leaves the label
		// empty.
		if(bondIssuer.getBndisrAddress().getCountry()!=null){
			 countryLabel = refEngine.getCountryByCode(bondIssuer.getBndisrAddress().getCountry()).getShortName();
		}
		if(bondIssuer.getBndisrAddress().getProvince()!=null){
			 statelabel = refEngine.getStateByCode(bondIssuer.getBndisrAddress().getProvince()).getStateName();
		}
		if(bondIssuer.getBndisrAddress().getCity()!=null){
			 citylabel = refEngine.getCityByCode(bondIssuer.getBndisrAddress().getCity()).getCityName();
		}
		
		args.put("lbAddrCountry", bondIssuer.getBndisrAddress().getCountry());
		args.put("lbAddrCountryLabel", countryLabel);
		
		args.put("lbAddrProvince", bondIssuer.getBndisrAddress().getProvince());
		args.put("lbAddrProvinceLabel", statelabel);
		
		args.put("lbAddrCity", bondIssuer.getBndisrAddress().getCity());
		args.put("lbAddrCityLabel", citylabel);
		
		
		args.put("cmbAddrCity", bondIssuer.getBndisrAddress().getCity());
		args.put("lbAddrProvince", bondIssuer.getBndisrAddress().getProvince());
		args.put("lbAddrCountry", bondIssuer.getBndisrAddress().getCountry());
		args.put("txtAddrPostalCode", bondIssuer.getBndisrAddress().getPostalCode());
		
		// With two or more contacts, index 0 is primary if it is typed PRIMARY, and otherwise
		// index 1 is primary and index 0 is secondary. With a single contact, that contact fills
		// the primary fields and no secondary keys are set.
		if(bondIssuer.getBndisrContacts().size() > 1){
			BndisrContact primaryContact = null;
			BndisrContact secondaryContact = null;
			
			if(bondIssuer.getBndisrContacts().get(0).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode()){
				primaryContact = bondIssuer.getBndisrContacts().get(0);
				secondaryContact = bondIssuer.getBndisrContacts().get(1);
			} else {
				primaryContact = bondIssuer.getBndisrContacts().get(1);
				secondaryContact = bondIssuer.getBndisrContacts().get(0);
			}
			
			args.put("txtSecondContactName", secondaryContact.getFirstName());
			args.put("txtSecondContactOfficePhone", secondaryContact.getOfficePhoneNo());
			args.put("txtSecondContactMobilePhone", secondaryContact.getMobilePhoneNo());
			args.put("txtSecondContactEmail", secondaryContact.getEmailAddress());

			args.put("txtPrimaryContactName", primaryContact.getFirstName());
			args.put("txtPrimaryContactOfficePhone", primaryContact.getOfficePhoneNo());
			args.put("txtPrimaryContactMobilePhone", primaryContact.getMobilePhoneNo());
			args.put("txtPrimaryContactEmail", primaryContact.getEmailAddress());
		} else {
			args.put("txtPrimaryContactName", bondIssuer.getBndisrContacts().get(0).getFirstName());
			args.put("txtPrimaryContactOfficePhone", bondIssuer.getBndisrContacts().get(0).getOfficePhoneNo());
			args.put("txtPrimaryContactMobilePhone", bondIssuer.getBndisrContacts().get(0).getMobilePhoneNo());
			args.put("txtPrimaryContactEmail", bondIssuer.getBndisrContacts().get(0).getEmailAddress());
		}
		
		if (action.equals(VIEW)) {
			args.put("title", CommonFns.getLabel("lbl.fi.bondissuer.viewtitle"));
		} else if (action.equals(EDIT)) {
			args.put("title", CommonFns.getLabel("lbl.fi.bondissuer.edittitle"));
		} else {
			args.put("composer", parent.getConfirmDeleteComposer());
			args.put("title", CommonFns
					.getLabel("lbl.fi.bondissuer.deletetitle"));
		}

		// The id travels with the args so the target page can act on the same record.
		args.put("bondIssuerId", bondIssuerId);
		return args;
	}

	/**
	 * Builds one grid row per search result, with four cells: the row number, the name (a link or
	 * plain text), the first name, and a div holding the action links.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 6124744117741111820L;

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (BondIssuerSearchResult) data);

			}

			private void renderDataRow(
					Row row,
					final BondIssuerSearchResult resultBondSearch) {
				final String strCode = resultBondSearch.getBondIssuerName();
				final UUID bondIssuerId = resultBondSearch.getBondIssuerId();

				// Post-increment numbering continues across rows. After moving to page index 1
				// with a limit of 10, refreshModel sets indexSearch to 11, so the first row shows
				// 11.
				Label lblIndex = new Label(indexSearch++ + "");
				lblIndex.setParent(row);

				if (SecurityContextHelper.checkPrivilege(BI_VIEW)) {
					A code = new A(strCode);
					code.addEventListener(Events.ON_CLICK,
							new SerializableEventListener() {

								private static final long serialVersionUID = 6522360236370263190L;

								@Override
								public void onEvent(Event event)
										throws Exception {

									String eventName = event.getName();

									if (eventName.equals(Events.ON_CLICK)) {
										String action = VIEW;

										// getArgs runs when the link is clicked, not when the row
										// is rendered, so the issuer is read fresh at that moment.
										navigateTo(
												ResourceHelper
														.getFiResource("zul.fiBondIssuerView"),
												getArgs(bondIssuerId, action),
												winFIBondIssuerSearch);
									}

								}
							});
					code.setParent(row);
				} else {
					// No view privilege: show the name as plain text
					Label codeLabel = new Label(strCode);
					codeLabel.setParent(row);
				}

				Label lblName = new Label(resultBondSearch.getFirstName());
				lblName.setParent(row);
				
				// The div is always added to the row, even when the user has neither the update
				// nor the delete privilege, which keeps the column count steady.
				Div div = new Div();
				if (SecurityContextHelper.checkPrivilege(BI_UPDATE)) {
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener(Events.ON_CLICK,
							new SerializableEventListener() {

								private static final long serialVersionUID = -4333618051620962635L;

								@Override
								public void onEvent(Event event)
										throws Exception {

									String eventName = event.getName();

									if (eventName.equals(Events.ON_CLICK)) {
										String action = EDIT;

										navigateTo(
												ResourceHelper
														.getFiResource("zul.fiBondIssuerEdit"),
												getArgs(bondIssuerId, action),
												winFIBondIssuerSearch);
									}

								}
							});
					edit.setParent(div);
					div.appendChild(new Space());
				}


				
				if (SecurityContextHelper.checkPrivilege(BI_DELETE)) {
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener(Events.ON_CLICK,
							new SerializableEventListener() {

								private static final long serialVersionUID = -6388400790512029354L;

								@Override
								public void onEvent(Event event)
										throws Exception {

									String eventName = event.getName();

									if (eventName.equals(Events.ON_CLICK)) {
										String action = DELETE;

										navigateTo(
												ResourceHelper
														.getFiResource("zul.fiBondIssuerConfirm"),
												getArgs(bondIssuerId, action),
												winFIBondIssuerSearch);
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
	 * Fetches the page at offSet and resets the paging control to the first page with the current
	 * count. On DraritorException the error is only logged, and the grid and paging stay as they
	 * were.
	 */
	protected void search() {
		BondIssuerEngine engine = (BondIssuerEngine) ContextHelper
				.getApplicationContext().getBean("bondIssuerEngine");

		try {
			List<BondIssuerSearchResult> list = engine.searchBondIssuer(
					txtBondIssuerCompanyName.getValue(), offSet, limit);

			paging.setTotalSize(count);
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			paging.addEventListener("onPaging", new OnPagingEventListener());
			paging.setParent(divSearchResult);

			modelList = new ListModelList(list);
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);

		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Turns the selected page index into a record offset: page index 2 with a limit of 10 gives
	 * offset 20.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 4288864171571976879L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
			      PagingEvent pe = (PagingEvent) event;
			      int pageNo = pe.getActivePage(); // current page index
			      offSet = pageNo * limit;
			      refreshModel(offSet);
			    }
		}
	}
	
	/**
	 * Restarts row numbering at offset plus one and reloads that page. The query reads the offSet
	 * field, which the paging listener assigns just before calling here.
	 */
	void refreshModel(int offset) throws WrongValueException, DraritorException {
	    BondIssuerEngine engine = (BondIssuerEngine) ContextHelper.getApplicationContext().getBean("bondIssuerEngine");
	    indexSearch = offset + 1;
	    modelList.clear();
	    List<BondIssuerSearchResult> searchResults = engine.searchBondIssuer(txtBondIssuerCompanyName.getValue(), offSet, limit);
	    paging.setTotalSize(count);
	    modelList = new ListModelList(searchResults);
	    gridSearchResult.setModel(modelList);
	  }

	/**
	 * Page size comes from the RECORD_PER_PAGE system parameter and falls back to 10 only when the
	 * lookup throws DraritorException.
	 */
	private int getRecordSize() {

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
	
		// The default is 10, and it stays in effect when the system parameter lookup fails.
		int size = 10;

		try {
			SysParam sysParam = refEngine
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}

}
