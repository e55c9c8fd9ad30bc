/*
 * Lists the details of a business-parameter category in a paged grid and opens the view, edit and
 * create pages for them. doAfterCompose fills the category list from the lookup headers. The
 * Detail button counts the selected category and calls search, which loads the first page, sets up
 * paging and loads the category header; the paging listener then reloads later pages through
 * refreshModel. Offset, page size, row counter, total count and lookup type are shared fields read
 * by the row renderer and the add button. A DraritorException from any load sends the user to the
 * notify page with a system-error title.
 */
package draritor.avantrade.foundation.web.businessparameter.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.LookupHeader;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

public class FoundationBusinessParameterListComposer extends
		CommonSearchComposer {

	private static final Logger logger = LogManager
			.getLogger(FoundationBusinessParameterListComposer.class);

	private static final long serialVersionUID = 5655556028506783638L;

	private Window winBusinessParamaterList;

	private MainWinBusinessParameter parent;

	private Listbox ltbCategory;

	/**
	 * Number shown in the first column of the next rendered row; reset to 1 by the Detail button
	 * and to offset + 1 on each page change, then incremented once per row.
	 */
	private int indexSearch;

	/**
	 * Zero-based index of the first record of the current page, passed to loadLookupList.
	 */
	private int offSet;

	/**
	 * Page size, read once in doAfterCompose from the records-per-page parameter.
	 */
	private int limit;

	private Paging paging;

	/**
	 * Total records of the selected category, counted when Detail is clicked and used as the
	 * paging total.
	 */
	private int countLookup;

	private Button btnAdd;

	/**
	 * Lookup type of the selected header, loaded by search; type 1 replaces the edit component in
	 * each row, and types 1 and 2 hide the add button.
	 */
	private Short lookupType;

	/**
	 * Header of the category loaded by the last search; getArgs(LookupDetail) reads its data type
	 * for the edit page.
	 */
	private LookupHeader lookupHeader;

	private static final String BIZPARAM_VIEW = "BUSINESS_PARAMETER_VIEW";

	private static final String BIZPARAM_UPDATE = "BUSINESS_PARAMETER_UPDATE";

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (MainWinBusinessParameter) winBusinessParamaterList
				.getParent();
		parent.setWinSearch(winBusinessParamaterList);
		// limit is set here, before search or refreshModel can use it.
		limit = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		List<LookupHeader> lookupHeaders = new ArrayList<LookupHeader>();
		try {
			LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext()
					.getBean("lookupEngine");
			lookupHeaders = lookupEngine.loadLookupHeaderList();
		} catch (DraritorException e) {
			// After a load failure the user is sent to the notify page, and the loop below runs
			// over the empty list.
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(),
					new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winBusinessParamaterList);
		}

		for (LookupHeader lookupHeader : lookupHeaders) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupHeader.getLookupHdrId());
			listitem.setLabel(lookupHeader.getDescription());
			listitem.setParent(ltbCategory);
		}
		// The first category starts selected, so getArgs and the Detail button normally find a
		// selected item.
		ltbCategory.setSelectedIndex(0);
	}

	public void getOffsetLimit() {
		offSet += 1;
	}

	/**
	 * Builds the arguments for the view and edit pages from a detail reloaded by id, so those
	 * pages get the stored values rather than the row object. If that load fails, only the two
	 * category entries are added.
	 */
	public Map<String, Object> getArgs(LookupDetail lookupDetail) {
		Map<String, Object> arg = new HashMap<String, Object>();
		String categoryLabel = "";
		LookupDetail lookupdDetailDb = null;

		try {
			LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext()
					.getBean("lookupEngine");
			lookupdDetailDb = lookupEngine.loadLookupdetail(lookupDetail
					.getLookupDtlId());
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(),
					new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winBusinessParamaterList);
		}

		// An index of -1 means nothing is selected, which leaves the label empty.
		if (!(ltbCategory.getSelectedIndex() == -1)) {
			categoryLabel = ltbCategory.getItemAtIndex(ltbCategory.getSelectedIndex())
					.getLabel();
		}

		arg.put("category", categoryLabel);
		arg.put("categoryValue", ltbCategory.getSelectedItem().getValue());
		if (lookupdDetailDb != null) {
			arg.put("key", lookupdDetailDb.getLookupCode());
			arg.put("value", lookupdDetailDb.getLookupValue());
			arg.put("description", lookupdDetailDb.getDescription());
			// dataType comes from the header loaded by the last search, not from the detail.
			arg.put("dataType", lookupHeader.getDataType());
			if (lookupdDetailDb.getActiveStatus() == Status.Active.getCode()) {
				arg.put("activeStatusLabel", Status.Active.toString());
			} else {
				arg.put("activeStatusLabel", Status.Inactive.toString());
			}
			arg.put("lookupdDetailDb", lookupdDetailDb);
		}

		return arg;
	}

	/**
	 * Arguments for the create page: the selected category's label as category and its header id
	 * as categoryValue.
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> arg = new HashMap<String, Object>();
		String categoryLabel = "";
		if (!(ltbCategory.getSelectedIndex() == -1)) {
			categoryLabel = ltbCategory.getItemAtIndex(ltbCategory.getSelectedIndex())
					.getLabel();
		}
		arg.put("category", categoryLabel);
		arg.put("categoryValue", ltbCategory.getSelectedItem().getValue());
		return arg;
	}

	/**
	 * onclick Detail
	 * 
	 * @param e
	 * @throws DraritorException
	 */
	public void onClick$btnDetail(Event e) throws DraritorException {
		// A new search restarts row numbering at 1 and fetching at the first record.
		indexSearch = 1;
		offSet = 0;
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext()
				.getBean("lookupEngine");
		// The count is taken here, not in search or refreshModel, so paging keeps the total from
		// the last Detail click.
		countLookup = lookupEngine.countLookupByCategory(ltbCategory
				.getSelectedItem().getValue().toString());
		search();
	}

	/**
	 * onclick Add
	 * 
	 * @param e
	 */
	public void onClick$btnAdd(Event e) {
		navigateTo(ResourceHelper.getFoundationResource("zul.businessParameterCreate"),
				this.getArgs(), winBusinessParamaterList);
	}

	/**
	 * create search Result
	 */

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 917936725818459744L;

			public void render(final Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}

			private void renderDataRow(final Row row,
					final LookupDetail lookupDetail) {
				final String lookupCode = lookupDetail.getLookupCode();
				// indexSearch is read and then incremented, so the rows of one page are numbered
				// in sequence, e.g. 11, 12, 13 after moving to the second page with a page size of
				// 10.
				new Label(indexSearch++ + "").setParent(row);
				// Users without the view privilege get the code as a plain Label, with no click
				// listener leading to the view page.
				if (SecurityContextHelper.checkPrivilege(BIZPARAM_VIEW)) {
					A code = new A(lookupCode);
					code.addEventListener(Events.ON_CLICK,
							new SerializableEventListener() {

								private static final long serialVersionUID = 7984062659918721328L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals(Events.ON_CLICK)) {
										navigateTo(
												ResourceHelper.getFoundationResource("zul.businessParameterView"),
												getArgs(lookupDetail),
												winBusinessParamaterList);
									}
								}
							});
					code.setParent(row);
				} else {
					new Label(lookupCode).setParent(row);
				}
				new Label(lookupDetail.getLookupValue()).setParent(row);
				new Label(lookupDetail.getDescription()).setParent(row);
				new Label(Status.getStatus(lookupDetail.getActiveStatus())
						.getLabel()).setParent(row);

				Div div = new Div();
				// Without the update privilege the action cell stays an empty Div; with it, lookup
				// type 1 shows a fixed "Unmaintainable" label in place of the clickable edit
				// component.
				if (SecurityContextHelper.checkPrivilege(BIZPARAM_UPDATE)) {
					if (lookupType.shortValue() == 1) {
						new Label("Unmaintainable").setParent(div);
					} else {
						A edit = new A(CommonFns.getLabel("lbl.common.edit"));
						edit.addEventListener(Events.ON_CLICK,
								new SerializableEventListener() {

									private static final long serialVersionUID = -2449854402408987688L;

									@Override
									public void onEvent(Event event)
											throws Exception {
										String eventName = event.getName();
										if (eventName.equals(Events.ON_CLICK)) {
											navigateTo(
													ResourceHelper.getFoundationResource("zul.businessParameterEdit"),
													getArgs(lookupDetail),
													winBusinessParamaterList);
										}
									}
								});
						edit.setParent(div);

					}

				}
				div.setParent(row);
			}

		};
	}

	/**
	 * search action
	 */
	protected void search() {
		// Loads the first page for the selected category at the current offset, which the Detail
		// button has just reset to 0.
		List<LookupDetail> list = new ArrayList<LookupDetail>();
		try {
			LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext()
					.getBean("lookupEngine");
			list = lookupEngine.loadLookupList(ltbCategory.getSelectedItem()
					.getValue().toString(), offSet, limit);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(),
					new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
					winBusinessParamaterList);
		}

		// The paging control is reset to the first page, using the total counted by the Detail
		// button.
		paging.setTotalSize(countLookup);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener(ZulEvents.ON_PAGING,
				new OnPagingEventListener());
		paging.setParent(divSearchResult);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);

		try {
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
					.getBean("ReferenceLookupEngine");
			// The header is loaded after the grid model is set; its lookup type drives the add
			// button below and is read by the row renderer.
			lookupHeader = engineRef.loadLookupHeaderById(ltbCategory
					.getSelectedItem().getValue().toString());
			lookupType = lookupHeader.getLookupType();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(),
					new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
					winBusinessParamaterList);
		}

		// If no lookup type has been loaded yet, the add button keeps its current visibility.
		if (lookupType != null) {
			if (lookupType.shortValue() == 1
					|| lookupType.shortValue() == 2) {
				btnAdd.setVisible(false);
			} else {
				btnAdd.setVisible(true);
			}
		}
	}

	public final class OnPagingEventListener implements
			SerializableEventListener {

		private static final long serialVersionUID = 4122538176019361926L;

		public void onEvent(Event event) throws Exception {

			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Pages are zero-based, so page 2 with a page size of 10 starts at record 20.
				offSet = pageNo * limit;
				refreshModel(offSet);
			}
		}
	}

	/**
	 * Reloads one page for the selected category starting at offset; its rows are numbered from
	 * offset + 1, e.g. offset 20 gives 21.
	 */
	void refreshModel(final int offset) {
		this.indexSearch = offset + 1;
		modelList.clear();

		List<LookupDetail> lookupDetails = new ArrayList<LookupDetail>();
		try {
			LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext()
					.getBean("lookupEngine");
			lookupDetails = lookupEngine.loadLookupList(
					ltbCategory.getSelectedItem().getValue().toString(),
					offset, limit);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(),
					new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winBusinessParamaterList);
		}

		// Only the total is set again; the page the user chose stays active.
		paging.setTotalSize(countLookup);
		modelList = new ListModelList(lookupDetails);
		gridSearchResult.setModel(modelList);
	}

	/**
	 * Falls back to 10 records per page when the parameter lookup throws DraritorException. A value
	 * that is not a number throws NumberFormatException, which this method does not catch.
	 */
	private int getRecordSize() {
		int size = 10;
		try {
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
					.getBean("ReferenceLookupEngine");
			SysParam sysParam = engineRef
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;
	}

}
