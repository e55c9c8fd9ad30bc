/*
 * Runs a paged counter-party search screen. The search button stores the total match count in
 * countCountParty, then search loads the first page into the grid and sets up the pager; each
 * paging event reloads one page at its offset through refreshModel. Each row shows a running
 * number, the code, the name and action links, each shown only when the user holds its privilege.
 * Clicking a link loads the full record through getArgs and opens the view, edit or delete-confirm
 * page in place of this window. countCountParty must be set before search or refreshModel runs,
 * because both pass it to the pager as the total size.
 */
package draritor.avantrade.fi.web.counterparty.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.CounterPartyContact;
import draritor.avantrade.fi.model.engine.CounterPartyEngine;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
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
import org.zkoss.zul.event.ZulEvents;

public class FICounterPartySearchComposer extends CommonSearchComposer {

	private static final Logger logger = LogManager
			.getLogger(FICounterPartySearchComposer.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Read in doAfterCompose right after the super call, so it must already be bound to the window
	 * component by then.
	 */
	private Window winCounterPartySearch;

	private AbstractMainWindowSearch parent;

	private Textbox txtCountPartyCode;
	private Textbox txtCountPartyName;

	/**
	 * Running row number shown in the first grid column. It is set to 1 on a new search and to
	 * offset + 1 on a page change, and each rendered row increments it.
	 */
	private int indexSearch;
	/**
	 * Zero-based index of the first record of the current page, passed to the engine as the query
	 * offset.
	 */
	private int offSet;
	/**
	 * Page size, taken from the RECORD_PER_PAGE system parameter; used both as the query limit and
	 * as the pager's page size.
	 */
	private int limit;

	private Paging paging;

	/**
	 * Total number of matches from the last button search; refreshModel reuses it as the pager
	 * total without counting again.
	 */
	int countCountParty;

	/**
	 * Privilege names checked on every rendered row to decide which links appear.
	 */
	private final String CP_VIEW = "COUNTER_PARTY_VIEW";
	private final String CP_UPDATE = "COUNTER_PARTY_UPDATE";
	private final String CP_DELETE = "COUNTER_PARTY_DELETE";

	/**
	 * super runs first so the wired components exist. The window is then registered with the
	 * enclosing main window so other pages can return to it, and results stay hidden until the
	 * first search.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winCounterPartySearch.getParent();
		parent.setWinSearch(winCounterPartySearch);
		limit = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		divSearchResult.setVisible(false);
	}

	/**
	 * Starts a new search at page one and row number 1. The count uses trimmed criteria, and
	 * search runs after the count whether or not the count threw.
	 */
	public void onClick$btnSearch(Event event) {
		CounterPartyEngine countPartyEngine = (CounterPartyEngine) ContextHelper
				.getApplicationContext().getBean("countPartyEngine");
		indexSearch = 1;
		this.offSet = 0;
		try {
			this.countCountParty = (int) countPartyEngine
					.countCounterParty(txtCountPartyCode.getValue().trim(),
							txtCountPartyName.getValue().trim());
		} catch (DraritorException je) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title",
					CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",
					MessageHelper.getMessage(je.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					argError, winCounterPartySearch);
		}
		search();
	}

	/**
	 * Loads the full counter party and flattens it into a map whose keys match the component ids
	 * of the target page. It also resolves the country, province and city codes into display
	 * labels through the reference engine.
	 */
	private Map<String, Object> getArgs(UUID countPartyId)
			throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		CounterPartyEngine countPartyEngine = (CounterPartyEngine) ContextHelper
				.getApplicationContext().getBean("countPartyEngine");

		CounterParty counterParty = countPartyEngine
				.loadCounterPartyDetail(countPartyId);

		Map<String, Object> args = new HashMap<String, Object>();

		args.put("txtCounterPartyCode", counterParty.getCounterPartyCode());
		args.put("txtFullName", counterParty.getCounterPartyName());
		args.put("txtDisplayName", counterParty.getDisplayName());
		args.put("txtSWIFTCode", counterParty.getExternalCode1());
		args.put("txtJSXCode", counterParty.getExternalCode2());
		args.put("txtBICode", counterParty.getExternalCode3());
		args.put("txtNPWP", counterParty.getTaxIdNo());
		args.put("txtAddrLine1", counterParty.getCounterPartyAddress()
				.getLine1());
		args.put("txtAddrLine2", counterParty.getCounterPartyAddress()
				.getLine2());
		args.put("txtAddrLine3", counterParty.getCounterPartyAddress()
				.getLine3());
		args.put("txtAddrLine4", counterParty.getCounterPartyAddress()
				.getLine4());
		args.put("txtPhoneNo", counterParty.getCounterPartyAddress()
				.getPhoneNo());
		args.put("txtFaxNo", counterParty.getCounterPartyAddress().getFaxNo());

		args.put("cmbAddrCountry", counterParty.getCounterPartyAddress()
				.getCountry());

		Country country = refEngine.getCountryByCode(counterParty
				.getCounterPartyAddress().getCountry());
		String countryLabel = country.getShortName();

		args.put("countryLabel", countryLabel);

		args.put("cmbAddrProvince", counterParty.getCounterPartyAddress()
				.getProvince());

		State state = refEngine.getStateByCode(counterParty
				.getCounterPartyAddress().getProvince());
		String stateLabel = state.getStateName();

		args.put("stateLabel", stateLabel);

		args.put("cmbAddrCity", counterParty.getCounterPartyAddress().getCity());

		City city = refEngine.getCityByCode(counterParty
				.getCounterPartyAddress().getCity());
		String cityLabel = city.getCityName();

		args.put("cityLabel", cityLabel);

		args.put("txtAddrPostalCode", counterParty.getCounterPartyAddress()
				.getPostalCode());

		// With two or more contacts only the first two are used: index 0 becomes primary if its
		// type code equals PRIMARY_CONTACT, otherwise index 1 does, and the other becomes
		// secondary. With a single contact only the primary keys are filled.
		if (counterParty.getCounterPartyContacts().size() > 1) {
			CounterPartyContact primaryContact = null;
			CounterPartyContact secondaryContact = null;
			if (counterParty
					.getCounterPartyContacts()
					.get(0)
					.getContactType()
					.shortValue() == ContactType.PRIMARY_CONTACT
						.getCode()) {
				primaryContact = counterParty.getCounterPartyContacts().get(0);
				secondaryContact = counterParty.getCounterPartyContacts()
						.get(1);
			} else {
				primaryContact = counterParty.getCounterPartyContacts().get(1);
				secondaryContact = counterParty.getCounterPartyContacts()
						.get(0);
			}

			args.put("txtPrimaryContactName", primaryContact.getFirstName());
			args.put("txtPrimaryContactOfficePhone",
					primaryContact.getOfficePhoneNo());
			args.put("txtPrimaryContactMobilePhone",
					primaryContact.getMobilePhoneNo());
			args.put("txtPrimaryContactEmail", primaryContact.getEmailAddress());

			args.put("txtSecondContactName", secondaryContact.getFirstName());
			args.put("txtSecondContactOfficePhone",
					secondaryContact.getOfficePhoneNo());
			args.put("txtSecondContactMobilePhone",
					secondaryContact.getMobilePhoneNo());
			args.put("txtSecondContactEmail",
					secondaryContact.getEmailAddress());
		} else {
			args.put("txtPrimaryContactName", counterParty
					.getCounterPartyContacts().get(0).getFirstName());
			args.put("txtPrimaryContactOfficePhone", counterParty
					.getCounterPartyContacts().get(0).getOfficePhoneNo());
			args.put("txtPrimaryContactMobilePhone", counterParty
					.getCounterPartyContacts().get(0).getMobilePhoneNo());
			args.put("txtPrimaryContactEmail", counterParty
					.getCounterPartyContacts().get(0).getEmailAddress());
		}

		// The id and the parent's delete-confirm composer go along so the opened page can act on
		// this record.
		args.put("countPartyId", countPartyId);
		args.put("composer", parent.getConfirmDeleteComposer());

		return args;

	}

	/**
	 * Builds one grid row per CounterParty, with columns for the number, the code, the name and a
	 * div of action links.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -2267242939994317142L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CounterParty) data);
			}

			private void renderDataRow(Row row, CounterParty counterParty)
					throws DraritorException {

				// Held in a final local so the click listeners below can capture it.
				final UUID countPartyId = counterParty.getCounterPartyId();
				String strCode = counterParty.getCounterPartyCode();

				// Post-increment numbers rows in render order. For example, page index 2 with
				// limit 10 makes refreshModel set indexSearch to 21, so the rows are labelled 21
				// to 30.
				new Label(indexSearch++ + "").setParent(row);

				// Users with the view privilege get the code as a link that opens the detail page;
				// everyone else sees plain text.
				if (SecurityContextHelper.checkPrivilege(CP_VIEW)) {
					A code = new A(strCode);
					code.setParent(row);
					code.addEventListener(Events.ON_CLICK,
							new SerializableEventListener() {

								private static final long serialVersionUID = 3912661630504619069L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals("onClick")) {
										navigateTo(ResourceHelper
												.getFiResource("zul.fiCounterPartyView"),
												getArgs(countPartyId),
												winCounterPartySearch);
									}
								}
							});
				} else {
					Label code = new Label(strCode);
					code.setParent(row);
				}
				new Label(counterParty.getCounterPartyName()).setParent(row);

				Div div = new Div();

				if (SecurityContextHelper.checkPrivilege(CP_UPDATE)) {
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener(Events.ON_CLICK,
							new SerializableEventListener() {

								private static final long serialVersionUID = 7028563038117920391L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals("onClick")) {
										Map<String, Object> args = new HashMap<String, Object>();
										args.put("title", CommonFns
												.getLabel("lbl.fi.counterparty.edittitle"));
										navigateTo(ResourceHelper
												.getFiResource("zul.fiCounterPartyEdit"),
												getArgs(countPartyId),
												winCounterPartySearch);
									}
								}
							});
					edit.setParent(div);

					// The space follows the edit link only, separating it from the delete link
					// when both are shown.
					div.appendChild(new Space());

				}
				if (SecurityContextHelper.checkPrivilege(CP_DELETE)) {
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener(Events.ON_CLICK,
							new SerializableEventListener() {

								private static final long serialVersionUID = -4110868576923143515L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals("onClick")) {
										Map<String, Object> args = new HashMap<String, Object>();
										args.put("composer",
												parent.getConfirmDeleteComposer());
										args.put("title", CommonFns
												.getLabel("lbl.fi.counterparty.deletetitle"));
										navigateTo(
												ResourceHelper
														.getFiResource("zul.fiCounterPartyConfirm"),
												getArgs(countPartyId),
												winCounterPartySearch);
									}
								}
							});
					delete.setParent(div);
				}

				// Attached last so the action links form the final column.
				div.setParent(row);

			}

		};
	}

	/**
	 * The pager's active page is zero-based, so the offset is pageNo * limit. For example, page 2
	 * with limit 10 gives offset 20.
	 */
	final public class OnPagingEventListener implements
			SerializableEventListener {

		private static final long serialVersionUID = -4510099449003885056L;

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
	 * Resets the row counter to offset + 1 before the model is replaced, so the renderer continues
	 * numbering from that record. If the engine throws, the notification page opens and the grid
	 * gets an empty list.
	 */
	void refreshModel(int offset) {
		CounterPartyEngine countPartyEngine = (CounterPartyEngine) ContextHelper
				.getApplicationContext().getBean("countPartyEngine");
		indexSearch = offset + 1;
		modelList.clear();
		List<CounterParty> counterParties = new ArrayList<>();
		try {
			counterParties = countPartyEngine.searchCounterParty(
					txtCountPartyCode.getValue(),
					txtCountPartyName.getValue(), offset, limit);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title",
					CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					argError, winCounterPartySearch);
		}
		paging.setTotalSize(countCountParty);
		modelList = new ListModelList(counterParties);
		gridSearchResult.setModel(modelList);
	}

	/**
	 * Fetches the first page using offSet (set to 0 by the button handler), configures the pager
	 * with limit as its size and page 0 as active, attaches it below the results, and shows the
	 * results area.
	 */
	protected void search() {
		CounterPartyEngine countPartyEngine = (CounterPartyEngine) ContextHelper
				.getApplicationContext().getBean("countPartyEngine");
		List<CounterParty> list = null;
		try {
			list = countPartyEngine.searchCounterParty(
					txtCountPartyCode.getValue(),
					txtCountPartyName.getValue(), offSet, limit);
			paging.setTotalSize(countCountParty);
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			paging.addEventListener(ZulEvents.ON_PAGING,
					new OnPagingEventListener());
			paging.setParent(divSearchResult);
			modelList = new ListModelList(list);
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title",
					CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					argError, winCounterPartySearch);
		}
	}

	/**
	 * Closes the desktop's active window without running a search.
	 */
	public void onClick$btnCancel(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}

	/**
	 * Reads the page size from a system parameter and keeps the default of 10 when the lookup
	 * throws DraritorException, which is logged.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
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
