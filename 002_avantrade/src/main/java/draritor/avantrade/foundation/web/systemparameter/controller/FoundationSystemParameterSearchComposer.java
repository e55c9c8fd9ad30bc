/*
 * Drives the system parameter search page: it fills a category listbox, runs paged searches
 * through the sysParamEngine bean and renders each result row with view and edit links that depend
 * on the user's privileges. doAfterCompose must run first, since it sets the page size, the row
 * renderer and the category list. A search click resets the row counter and start offset, then
 * searchSystemParameter counts and fetches one page and sets up the shared paging control. Later
 * page changes go through OnPagingEventListener to refreshModel. The fields index, start and
 * pageSize are shared by these methods and the renderer, which numbers rows by incrementing index.
 */
package draritor.avantrade.foundation.web.systemparameter.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SysParamEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * 
 * SEARCH CONTROLLER for System Parameter
 *
 */
public class FoundationSystemParameterSearchComposer extends
		CommonSearchComposer {
	private static final Logger logger = LogManager
			.getLogger(FoundationSystemParameterSearchComposer.class);
	private static final long serialVersionUID = 8270048126466241597L;

	/**
	 * Main search window this page belongs to; it supplies the confirm-edit composer name that the
	 * edit link passes on.
	 */
	private AbstractMainWindowSearch parent;

	private Window winFoundationSystemParameterSearch;

	/**
	 * Privilege names checked for each rendered row: view turns the category into a link, and
	 * update adds the edit link.
	 */
	private static final String SYSPARAM_VIEW = "SYSTEM_PARAMETER_VIEW";
	private static final String SYSPARAM_UPDATE = "SYSTEM_PARAMETER_UPDATE";
	
	private Listbox cmbCategory;
	private Paging paging;
	
	/**
	 * Number shown in the first column of the next rendered row; the renderer increments it per
	 * row, and it is reset to start plus one for each page.
	 */
	private int index;
	/**
	 * Offset of the first record of the current page, passed to searchSysParam.
	 */
	private int start;
	/**
	 * Rows per page from getRecordSize, used both for the engine query and for the paging control.
	 */
	private int pageSize;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winFoundationSystemParameterSearch
				.getParent();
		parent.setWinSearch(winFoundationSystemParameterSearch);
		// The page size has to be known before any search, because searchSystemParameter and the
		// paging listener both use it.
		pageSize = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		init();
	}

	/**
	 * initialize the page
	 */
	private void init() {
		// Fills the category list from the engine. On DraritorException the user is sent to the
		// notification page and the list stays empty, so the listbox gets no items.
		SysParamEngine sysParamEngine = (SysParamEngine) ContextHelper.getApplicationContext().getBean("sysParamEngine");
		List<SysParam> sysParamCatList = new ArrayList<SysParam>();
		try {
			sysParamCatList = sysParamEngine.listSysParamCategory();
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationSystemParameterSearch);
		}
		for (SysParam sysParam : sysParamCatList) {
			Listitem listitem = new Listitem();
			// The category text serves as both value and label; searchSystemParameter reads the
			// value back as its filter.
			listitem.setValue(sysParam.getSysParamCat());
			listitem.setLabel(sysParam.getSysParamCat());
			listitem.setParent(cmbCategory);
		}
	}

	/**
	 * make search index start from 0 then distribute the search event to
	 * searchSystemParameter method
	 * 
	 */
	public void onClick$btnShowDetail(Event e) throws DraritorException {
		// Numbering starts at 1 and fetching at offset 0, so a new search always shows the first
		// page.
		index = 1;
		start = 0;
		searchSystemParameter();
	}

	@SuppressWarnings("rawtypes")
	private Map<String, Object> getArgs(String code) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("txtSystemParameterCategory", "category1");
		args.put("txtSystemParameterKey", "key1");
		args.put("txtSystemParameterValue", "value1");
		args.put("txtSystemParameterDescription", "description1");
		return args;
	}

	/**
	 * create instance of SerializableRowRenderer.
	 * 
	 * @return SerializableRowRenderer
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		// Anonymous renderer that reads and increments the composer's index field for each row it
		// renders.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1311691163378688486L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SysParam) data);
			}

			/**
			 * Render Data.
			 * 
			 * @param row
			 * @param sysParam
			 */
			@SuppressWarnings("unchecked")
			private void renderDataRow(Row row, final SysParam sysParam) {
				// Values are copied into final locals so that the click listeners created below
				// can capture them.
				final String sysParamCat = sysParam.getSysParamCat();
				final String sysParamKey = sysParam.getSysParamId();
				final String sysParamValue = sysParam.getParamValue();
				final String sysParamDesc = sysParam.getParamDescription();
				final String sysParamDataType = sysParam.getDataType();
				String passwordMasked = null;

				// IS PASSWORD FIELD
				boolean isPassword = false;
				// Values whose key matches one of these listed ids are masked in the grid and on
				// the view page; the edit link still passes the raw value.
				if (sysParamKey.equals(SysParamId.DB_REPORT_PASSWORD.getId())
						|| sysParamKey.equals(SysParamId.ENCRYPT_PASSWORD
								.getId())
						|| sysParamKey.equals(SysParamId.ENCRYPT_PASSWORD_UNHOLD
								.getId())
						|| sysParamKey.equals(SysParamId.MIS_DB_PASSWORD
								.getId())
						|| sysParamKey.equals(SysParamId.GENERATE_FILE_ZIP
								.getId())
						|| sysParamKey.equals(SysParamId.DEFAULT_NEW_PASSWORD
								.getId())
						|| sysParam.getSysParamId().equals(
								SysParamId.MAIL_PASSWORD.getId())
						|| sysParam
								.getSysParamId()
								.equals(SysParamId.ARCHIVED_ENCRYPT_PASSWORD
										.getId())) {
					// Replacing non-digits and then digits with '*' turns every character into '*'
					// and keeps the length, so a value "ab12" becomes "****".
					String password = sysParam.getParamValue().replaceAll(
							"\\D", "*");
					passwordMasked = password.replaceAll("\\d", "*");
					isPassword = true;
				}
				// Effectively final copies that the view listener can capture.
				final boolean isPasswordFinal = isPassword;
				final String passwordMaskedFinal = passwordMasked;

				// ROW NUMBER
				new Label(index++ + "").setParent(row);
				
				// CATEGORY 
				if (SecurityContextHelper.checkPrivilege(SYSPARAM_VIEW)) {
					// With view privilege the category becomes a link to the view page; without
					// it, the category is plain text.
					A category = new A(sysParamCat);
					/* Add Event : VIEW System Parameter */
					category.addEventListener("onClick",
							new SerializableEventListener() {

								private static final long serialVersionUID = -3412246685236934296L;

								@SuppressWarnings("rawtypes")
								@Override
								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals("onClick")) {
										Map<String, Object> args = getArgs(sysParamCat);
										args.put(
												"title",
												CommonFns
														.getLabel("lbl.foundation.systemparameter.viewsystemparameter"));
										args.put("sysParamCat", sysParamCat);
										args.put("sysParamKey", sysParamKey);
										// For masked keys the view page receives the masked value,
										// never the raw one.
										args.put(
												"sysParamValue",
												isPasswordFinal ? passwordMaskedFinal
														: sysParamValue);
										args.put("sysParamDesc", sysParamDesc);
										args.put("sysParamDataType",
												sysParamDataType);
										navigateTo(
												ResourceHelper
														.getFoundationResource("zul.foundationSystemParameterView"),
												args,
												winFoundationSystemParameterSearch);
									}
								}
							});
					category.setParent(row);
				} else {
					new Label(sysParamCat).setParent(row);
				}
				
				// KEY
				new Label(sysParam.getSysParamId()).setParent(row);
				
				// VALUE
				if (isPassword) {
					new Label(passwordMasked).setParent(row);
				} else {
					new Label(sysParam.getParamValue()).setParent(row);
				}
				
				// DESCRIPTION 
				new Label(sysParam.getParamDescription()).setParent(row);
				
				// ACTION
				Div div = new Div();
				// The action cell is always added but holds an edit link only with update
				// privilege, so rows without it show an empty cell.
				if (SecurityContextHelper.checkPrivilege(SYSPARAM_UPDATE)) {
					/* Add Event : EDIT System Parameter */
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener("onClick",
							new SerializableEventListener() {

								private static final long serialVersionUID = 2791736333771809500L;

								@SuppressWarnings("rawtypes")
								@Override
								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals("onClick")) {
										Map<String, Object> args = getArgs(sysParamCat);
										// The edit page gets the parent's confirm-edit composer
										// name, the raw value and the whole SysParam object.
										args.put("composer",
												parent.getConfirmEditComposer());
										args.put("title",
												CommonFns.getLabel("lbl.foundation.systemparameter.edittitle"));
										args.put("sysParamCat", sysParamCat);
										args.put("sysParamKey", sysParamKey);
										args.put("sysParamValue", sysParamValue);
										args.put("sysParamDesc", sysParamDesc);
										args.put("sysParam", sysParam);
										args.put("sysParamDataType",
												sysParamDataType);
										navigateTo(
												ResourceHelper
														.getFoundationResource("zul.foundationSystemParameterEdit"),
												args,
												winFoundationSystemParameterSearch);
									}
								}
							});
					edit.setParent(div);
				}
				div.setParent(row);
			}
		};

	}

	/**
	 * search System Parameter
	 * 
	 */
	protected void searchSystemParameter() {
		SysParamEngine sysParamEngine = (SysParamEngine) ContextHelper.getApplicationContext().getBean("sysParamEngine");
		
		// An empty category string is sent when nothing is selected in the listbox.
		String category = "";
		int totalSize = 0;
		List<SysParam> sysParamList = new ArrayList<SysParam>();
		
		try {
			// The total starts as the count for the empty category and is replaced by the selected
			// category's count when one is chosen; the long count is narrowed to int.
			totalSize = (int) sysParamEngine.countSysParam(category);
			if (cmbCategory.getSelectedIndex() != -1) {
				category = cmbCategory.getSelectedItem().getValue().toString();
				totalSize = (int) sysParamEngine.countSysParam(category);
			}
			// Fetches at most pageSize records from offset start, which is 0 after a new search.
			sysParamList = sysParamEngine.searchSysParam(category,
					start, pageSize);
		} catch (DraritorException e1) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e1.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationSystemParameterSearch);
		}
		// These steps run even after a DraritorException, leaving a total of 0 and an empty list in
		// the grid.
		paging.setTotalSize(totalSize);
		paging.setPageSize(pageSize);
		paging.setParent(divSearchResult);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		// Puts the control back on its first page to match the zero offset just fetched.
		paging.setActivePage(0);
		paging.setDetailed(true);
		// A new model replaces the old one, so the grid shows only the page just fetched.
		modelList = new ListModelList(sysParamList);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}

	/* ************** LISTENER ****************** */

	/**
	 * The Class OnPagingEventListener is implementation of
	 * SerializableEventListener
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {

		private static final long serialVersionUID = 3141706278380657221L;

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.zkoss.zk.ui.event.EventListener#onEvent(org.zkoss.zk.ui.event.Event)
		 */
		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				final PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// The active page is zero-based, so with pageSize 10, page 2 gives start 20 and
				// refreshModel numbers its rows from 21.
				start = pageSize * pageNo;
				refreshModel(start);
			}
		}
	}

	/**
	 * Fetches one page at the given offset for whatever is selected in the listbox now, and
	 * updates the total but not the page size or active page.
	 */
	void refreshModel(int start) {
		SysParamEngine sysParamEngine = (SysParamEngine) ContextHelper.getApplicationContext().getBean("sysParamEngine");
		// The first row of the page will show start plus one.
		index = start + 1;
		modelList.clear();
		
		String category = "";
		int totalSize = 0;
		List<SysParam> sysParamList = new ArrayList<SysParam>();
		try {
			totalSize = (int) sysParamEngine.countSysParam(category);
			if (cmbCategory.getSelectedIndex() != -1) {
				category = cmbCategory.getSelectedItem().getValue().toString();
				totalSize = (int) sysParamEngine.countSysParam(category);
			}
			sysParamList = sysParamEngine.searchSysParam(category,
					start, pageSize);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationSystemParameterSearch);
		}
		paging.setTotalSize(totalSize);
		modelList = new ListModelList(sysParamList);
		gridSearchResult.setModel(modelList);
	}

	/**
	 * Left empty; this page searches through onClick$btnShowDetail and refreshModel instead.
	 */
	@Override
	protected void search() {
	}
	
	/**
	 * Falls back to 10 rows per page when the lookup throws DraritorException. The exception is only
	 * logged.
	 */
	private int getRecordSize() {
		// Reads the RECORD_PER_PAGE parameter and parses its value as an integer.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;
		try {
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}

}
