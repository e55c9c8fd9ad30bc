/*
 * Runs a paged search screen for promo codes and renders each hit as a grid row with view, edit
 * and delete links, each gated by a privilege check. doAfterCompose registers the search window
 * with its enclosing window, fixes today's date, reads the page size and installs the row
 * renderer. The search button resets the row counter and offset and calls search, which fetches
 * one page plus a total count and sets up the pager. Paging events recompute the offset and call
 * refreshModel to reload just that page. Every row link builds its navigation arguments through
 * getArgs when clicked.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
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
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FoundationPromoCodeSearchComposer extends CommonSearchComposer {

	private static final Logger logger = LogManager.getLogger(FoundationPromoCodeSearchComposer.class);

	private static final long serialVersionUID = 504167429355126996L;

	/**
	 * Must be bound by the time doAfterCompose runs, because its parent is cast and handed this
	 * window there.
	 */
	private Window winPromoCodeSearch;
	/**
	 * Enclosing window; it receives the search window and supplies the composer for the delete
	 * confirmation page.
	 */
	private MainWinFoundationPromoCodeSearch parent;

	private Textbox txtProductCode;
	private Textbox txtProductName;
	private Radiogroup rgrProductStatus;

	/**
	 * Running number shown in each row's first column; only the search button sets it back to 1,
	 * and every rendered row advances it.
	 */
	private int indexSearch;
	
	private Paging paging;
	/**
	 * Zero-based index of the first record on the current page, always limit times the active page
	 * number.
	 */
	private int offset;
	/**
	 * Page size from the RECORD_PER_PAGE system parameter, or 10 if that lookup fails.
	 */
	private int limit;
	/**
	 * Captured once at compose time, so the search filter and the Active/Inactive label keep using
	 * this date while the screen stays open.
	 */
	private Date todayDate;

	private static final String PROMO_CODE_VIEW = "PROMO_CODE_VIEW";
	private static final String PROMO_CODE_UPDATE = "PROMO_CODE_UPDATE";
	private static final String PROMO_CODE_DELETE = "PROMO_CODE_DELETE";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Throws ClassCastException if the search window is placed inside any other kind of
		// parent.
		parent = (MainWinFoundationPromoCodeSearch) winPromoCodeSearch.getParent();
		parent.setWinSearch(winPromoCodeSearch);
		this.todayDate = DateUtil.getTodaysDate();
		// Set here because search and refreshModel both pass it to the engine as the page size.
		limit = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Loads the full promo code by id and flattens it into the argument map read by the view, edit
	 * and delete-confirm pages. Both dates appear twice: raw as Date objects and formatted as "dd
	 * MMM yyyy" strings. Fee tiers and products are fetched by separate engine calls, so each call
	 * makes three lookups.
	 */
	public Map<String, Object> getArgs(UUID promoCodeId) throws DraritorException {
		
		PromoCodeEngine promoCodeEngine = (PromoCodeEngine)ContextHelper.getApplicationContext().getBean("promoCodeEngine");
		PromoCode promoCode = promoCodeEngine.loadPromoCodeDetailById(promoCodeId);
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
		new SimpleDateFormat(FormatterUtil.getTimeFormat());

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("promoCodeObject", promoCode);
		args.put("promoCodeId", promoCode.getPromoCodeId());
		args.put("promoCode", promoCode.getPromoCode());
		args.put("promoCodeName", promoCode.getPromoCodeName());
		args.put("promoCodeDescription", promoCode.getPromoCodeDescription());
		args.put("dateFromFormat", sdf.format(promoCode.getDateFrom()));
		args.put("dateFrom", promoCode.getDateFrom());
		args.put("dateToFormat", sdf.format(promoCode.getDateTo()));
		args.put("dateTo", promoCode.getDateTo());
		args.put("limitPerCustomer", promoCode.getLimitPerCustomer());
		args.put("limitPerProduct", promoCode.getLimitPerProduct());
		args.put("allowSubscription", promoCode.getAllowSubscription());
		args.put("allowRedemption", promoCode.getAllowRedemption());
		args.put("allowSwitching", promoCode.getAllowSwitching());
		args.put("allowDRIP", promoCode.getAllowDRIP());
		args.put("allowOffline", promoCode.getAllowOffline());
		args.put("allowOnline", promoCode.getAllowOnline());
		args.put("allowNew", promoCode.getAllowNew());
		args.put("allowExisting", promoCode.getAllowExisting());
		args.put("feeTiers", promoCodeEngine.getFeeTierByPromoCodeId(promoCodeId));
		args.put("products", promoCodeEngine.getProductByPromoCodeId(promoCodeId));
		return args;
	}

	/**
	 * Builds the renderer that gridSearchResult uses to turn each PromoCode in the model into one
	 * row of cells.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 37880083934165729L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PromoCode) data);
			}

			private void renderDataRow(final Row row, PromoCode promoCode) throws DraritorException {

				final UUID promoCodeId = promoCode.getPromoCodeId();
				final String thisPromoCode = promoCode.getPromoCode();

				// Post-increment shows the current counter, then moves it on for the next rendered
				// row.
				new Label(indexSearch++ + "").setParent(row);
				
				String activeStatus = "";
				// Comparing date-only values ignores the time of day, so a code whose end date is
				// today shows Active and turns Inactive the following day.
				if (DateUtil.getDateOnly(todayDate).compareTo(DateUtil.getDateOnly(promoCode.getDateTo())) <= 0) {
					activeStatus = "Active";
				} else if (DateUtil.getDateOnly(todayDate).compareTo(DateUtil.getDateOnly(promoCode.getDateTo())) > 0) {
					activeStatus = "Inactive";
				}

				// Users with the view privilege get a clickable code; everyone else sees the code
				// as plain text.
				if (SecurityContextHelper.checkPrivilege(PROMO_CODE_VIEW)) {
					A code = new A(thisPromoCode);
					code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 8393684161849821068L;

						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								// getArgs runs at click time, so the view page gets the record as
								// it stands then, not as it was when the row was drawn.
								navigateTo(ResourceHelper.getFoundationResource("zul.foundationPromoCodeView"), getArgs(promoCodeId),
										winPromoCodeSearch);
							}
						}
					});
					code.setParent(row);
				} else {
					new Label(thisPromoCode).setParent(row);
				}
				
				// Cells go into the row in this order: number, code, name, date range, status,
				// actions.
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
				new Label(promoCode.getPromoCodeName()).setParent(row);
				new Label(sdf.format(promoCode.getDateFrom()) + " - " + sdf.format(promoCode.getDateTo())).setParent(row);
				new Label(activeStatus).setParent(row);

				// Holds the edit and delete links; an empty Div still fills the action cell when
				// neither privilege is held.
				Div div = new Div();

				if (SecurityContextHelper.checkPrivilege(PROMO_CODE_UPDATE)) {
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = -6717647700310536003L;

						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								Map<String, Object> args = getArgs(promoCodeId);
								navigateTo(ResourceHelper.getFoundationResource("zul.foundationPromoCodeEdit"), args, winPromoCodeSearch);
							}
						}
					});
					edit.setParent(div);
					// The spacer goes in only after an edit link, so a lone delete link has no
					// leading gap.
					div.appendChild(new Space());
				}

				if (SecurityContextHelper.checkPrivilege(PROMO_CODE_DELETE)) {
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 1788667561941421292L;

						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								Map<String, Object> args = getArgs(promoCodeId);
								// The confirm page also gets the parent's delete composer and a
								// dialog title on top of the usual promo code arguments.
								args.put("composer", parent.getConfirmDeleteComposer());
								args.put("title", CommonFns.getLabel("lbl.ut.investmentmanager.deleteconfirmtitle"));
								navigateTo(ResourceHelper.getFoundationResource("zul.foundationPromoCodeConfirm"), args, winPromoCodeSearch);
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
	 * Search
	 */
	protected void search() {
		PromoCodeEngine promoCodeEngine = (PromoCodeEngine)ContextHelper.getApplicationContext().getBean("promoCodeEngine");

		int totalSize = 0;
		String activeStatus = null;

		// An index of -1 means no status radio is selected, and null is then passed as the status.
		if (rgrProductStatus.getSelectedIndex() != -1) {
			activeStatus = rgrProductStatus.getItemAtIndexApi(rgrProductStatus.getSelectedIndex()).getValue();
		}

		List<PromoCode> list = null;
		try {
			// The page query and the count query share the same filters. If either throws a caught
			// exception, the stack trace is printed, the list keeps whatever was assigned and the
			// total may stay 0.
			list = promoCodeEngine.searchPromoCode(txtProductCode.getValue(), txtProductName.getValue(), activeStatus, todayDate, offset, limit);

			totalSize = (int) promoCodeEngine.selectCountPromoCodeForPage(txtProductCode.getValue(), txtProductName.getValue(), activeStatus, todayDate, offset, limit);

		} catch (WrongValueException e) {
			e.printStackTrace();
		} catch (DraritorException e) {
			e.printStackTrace();
		}
		// Configures the pager for a new result set and puts it back on the first page, to match
		// offset 0 set by the button handler.
		paging.setPageSize(limit);
		paging.setTotalSize(totalSize);
		paging.setParent(divSearchResult);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setActivePage(0);
		paging.setDetailed(true);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}

	/**
	 * Turns a pager click into a page reload using the shared limit and offset fields.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -2597729732223418373L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// For example, with limit 10 and active page 2 (zero-based), the offset becomes 20, so
			// records 21 to 30 are requested.
			offset = limit * pageNo;
			refreshModel(offset);
		}
	}

	public void onClick$btnSearch(Event e) throws DraritorException {
		// Restarts row numbering and goes back to the first page before a fresh search.
		indexSearch = 1;
		offset = 0;
		search();
	}

	/**
	 * Reads the page size once per compose, from doAfterCompose.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;
		try {
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// Only a DraritorException falls back to the default of 10. A non-numeric parameter value
			// throws NumberFormatException, which is not caught here.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}

	/**
	 * Reloads the grid for the given offset with the current filters. Unlike search, it leaves the
	 * pager's page size, active page and listeners untouched and updates only its total.
	 */
	void refreshModel(int offset) {
		PromoCodeEngine promoCodeEngine = (PromoCodeEngine)ContextHelper.getApplicationContext().getBean("promoCodeEngine");
		
		int totalSize = 0;
		String activeStatus = null;

		if (rgrProductStatus.getSelectedIndex() != -1) {
			activeStatus = rgrProductStatus.getItemAtIndexApi(rgrProductStatus.getSelectedIndex()).getValue();
		}

		List<PromoCode> list = null;
		try {
			list = promoCodeEngine.searchPromoCode(txtProductCode.getValue(), txtProductName.getValue(), activeStatus, todayDate, offset, limit);

			totalSize = (int) promoCodeEngine.selectCountPromoCodeForPage(txtProductCode.getValue(), txtProductName.getValue(), activeStatus, todayDate, offset, limit);
		} catch (WrongValueException e) {
			e.printStackTrace();
		} catch (DraritorException e) {
			e.printStackTrace();
		}

		paging.setTotalSize(totalSize);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}
}
