/*
 * Drives the product type search screen. On compose it registers its window with the enclosing
 * main search window, reads the page size from a system parameter, installs the row renderer and
 * fills the security type dropdown. A search resets paging and asks the product type engine for
 * one page of matches and a total count, each query chosen by which filters are filled in; paging
 * events repeat the same queries at a new offset. Each result row can open view, edit or
 * delete-confirm pages, each fed with details reloaded by getArgs.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ProductTypeEngine;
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

public class ProductTypeSearchComposer extends CommonSearchComposer {

	private static final Logger logger = LogManager
			.getLogger(ProductTypeSearchComposer.class);

	private AbstractMainWindowSearch parent;
	private Window winProductTypeSearch;
	private Div divSearchResult;
	/**
	 * Running row number printed in the first column. Search sets it to 1, refreshModel sets it to
	 * start+1, and the renderer advances it once per rendered row.
	 */
	private int index;

	private Textbox txtProductTypeCode;
	private Textbox txtProductTypeName;
	private Listbox cmbSecurityType;

	private Paging paging;
	/**
	 * Zero-based offset of the first row on the current page, passed to the engine as the query
	 * start.
	 */
	private int start;
	/**
	 * Rows per page, taken from getRecordSize once at compose time and used for both queries and
	 * the paging control.
	 */
	private int pageSize;

	private static final long serialVersionUID = -8079407776100614852L;
	/**
	 * Privilege names checked per rendered row to decide whether the code link and the edit and
	 * delete links appear.
	 */
	private static final String PRODTYPE_VIEW = "PRODUCT_TYPE_VIEW";
	private static final String PRODTYPE_UPDATE = "PRODUCT_TYPE_UPDATE";
	private static final String PRODTYPE_DELETE = "PRODUCT_TYPE_DELETE";

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowSearch, or this cast fails. Registering
		// this window there lets the view screen return to it through getWinSearch.
		parent = (AbstractMainWindowSearch) winProductTypeSearch.getParent();
		parent.setWinSearch(winProductTypeSearch);
		pageSize = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
        getSecurityType();
	}

	/**
	 * Adds one Listitem per security type, with the code as value and the display text as label;
	 * search later reads the value back as a string.
	 */
	private void getSecurityType(){		
		for (SecurityType securityType : getSecurityTypeList()) {
			Listitem listitem = new Listitem();
			listitem.setValue(securityType.getCode());
			listitem.setLabel(securityType.getValue());
			listitem.setParent(cmbSecurityType);
		}		
	}

	/**
	 * The same four types also turn stored codes into labels in getArgs and in the renderer. A
	 * code outside these four adds no security-type label.
	 */
	private List<SecurityType> getSecurityTypeList() {
		List<SecurityType> list = new ArrayList<SecurityType>();

		list.add(SecurityType.UNIT_TRUST);
		list.add(SecurityType.FIXED_INCOME);
		list.add(SecurityType.INSSURANCE);
		list.add(SecurityType.DEPOSIT);

		return list;
	}

	public void onClick$btnCancel() {
		((DefaultDesktop) SessionManager.getAppDesktop())
		.closeActiveWindow();
	}

	/**
	 * Restarting at offset 0 with numbering from 1 makes a new search begin on the first page.
	 */
	public void onClick$btnSearch() {
		index = 1;
		start = 0;
		search();
	}

	/**
	 * Reloads the full product type by id for the view, edit and delete pages. If the engine
	 * throws, the notify page is shown and an empty map is returned. The "productTypeId" key is
	 * what the view composer reads, and "cmbSecurityType" carries the display label rather than
	 * the code.
	 */
	private Map<String, Object> getArgs(UUID uuid) {
		final ProductTypeEngine engine = (ProductTypeEngine) ContextHelper.getApplicationContext()
				.getBean("productTypeEngine");

		Map<String, Object> args = new HashMap<String, Object>();
		ProductType productType = null;
		try {
			productType = engine.loadProductTypeDetail(uuid);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					argError, winProductTypeSearch);
		}

		if (productType != null) {
			args.put("productType", productType);
			args.put("txtProductTypeCode", productType.getProductTypeCode());
			args.put("txtProductTypeName", productType.getProductTypeName());
			args.put("productTypeId", productType.getProductTypeId());

			for (SecurityType securityType : getSecurityTypeList()) {
				if (productType.getSecurityType().shortValue() == securityType.getCode()) {
					args.put("cmbSecurityType", securityType.getValue());
				}
			}
		}
		return args;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -7664485916219795647L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductType) data);

			}

			private void renderDataRow(Row row, ProductType pt) {

				String strCode = pt.getProductTypeCode();
				// The id is captured as final so each click listener can reload fresh details
				// through getArgs when it fires.
				final UUID id = pt.getProductTypeId();
				// Post-increment prints the current number and then advances it, so rows on page 1
				// show 1, 2, 3 and so on.
				new Label(index++ + "").setParent(row);
				if (SecurityContextHelper.checkPrivilege(PRODTYPE_VIEW)) {
					A code = new A(strCode);
					code.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = -4110025502687340991L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
								navigateTo(ResourceHelper.getFoundationResource("zul.productTypeView"),
										getArgs(id), winProductTypeSearch);
							}
						}
					});
					code.setParent(row);
				}else{
					new Label(strCode).setParent(row);
				}

				new Label(pt.getProductTypeName()).setParent(row);
				for (SecurityType securityType : getSecurityTypeList()) {
					if (pt.getSecurityType().shortValue() == securityType.getCode()) {
						new Label(securityType.getValue()).setParent(row);
					}
				}

				// Holds the action links. Space is added only after edit, to separate it from
				// delete. The div is attached even when it is empty, so the row keeps its action
				// cell.
				Div div = new Div();
				if (SecurityContextHelper.checkPrivilege(PRODTYPE_UPDATE)) {
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 8934162457143738511L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
								navigateTo(ResourceHelper.getFoundationResource("zul.productTypeEdit"),
										getArgs(id), winProductTypeSearch);
							}
						}
					});
					edit.setParent(div);

					div.appendChild(new Space());
				}
				if (SecurityContextHelper.checkPrivilege(PRODTYPE_DELETE)) {
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 1961950887799349422L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
								// The delete page gets the detail args plus the parent's
								// confirm-delete composer and a title, so the confirmation screen
								// knows what to call and what to display.
								Map<String, Object> args = getArgs(id);
								args.put("composer",parent.getConfirmDeleteComposer());
								args.put("title", CommonFns.getLabel("lbl.foundation.producttype.create.producttypedelete"));
								navigateTo(ResourceHelper.getFoundationResource("zul.productTypeConfirm"),
										args, winProductTypeSearch);
							}
						}
					});
					delete.setParent(div);
				}
				div.setParent(row);
			}
		};
	}

	protected void search() {
		final ProductTypeEngine engine = (ProductTypeEngine) ContextHelper.getApplicationContext()
				.getBean("productTypeEngine");
		// An empty value means no security type is selected. It then selects the unfiltered
		// queries below.
		String value = "";
		if(cmbSecurityType.getSelectedIndex()!=-1){
			value = cmbSecurityType.getSelectedItem().getValue().toString();
		}
		List<ProductType> list = null;
		int totalSize = 0;
		try {
			// True only when a type was selected; only then is the value parsed as an int for the
			// filtered query.
			if(value!="" && !value.equals("")){
				list = engine.searchProductType(
						txtProductTypeCode.getValue(),
						txtProductTypeName.getValue(),
						Integer.parseInt(value),
						start,
						pageSize);
			}else{
				list = engine.searchProductTypeAll(
						txtProductTypeCode.getValue(), 
						txtProductTypeName.getValue(), 
						start, 
						pageSize);
			}

			// The count query mirrors the filters. With no type and both text boxes empty it
			// counts all rows; with no type but some text it counts without the type filter;
			// otherwise it counts with the parsed type.
			if(value =="" && txtProductTypeCode.getValue().isEmpty() 
					&& txtProductTypeName.getValue().isEmpty()){
				totalSize = engine.getRowCountAll();
			}
			else if(value =="" && (!txtProductTypeCode.getValue().isEmpty()||
					!txtProductTypeName.getValue().isEmpty())){
				totalSize = engine.getRowCountWithoutSecurityType(txtProductTypeCode.getValue(),
						txtProductTypeName.getValue());
			}
			else{
				totalSize = engine.getRowCountWithSecurityType(
						txtProductTypeCode.getValue(), 
						txtProductTypeName.getValue(), 
						Integer.parseInt(value));
			}

		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					argError, winProductTypeSearch);
			return;
		}

		// The paging control is reset to page 0, matching start = 0 from onClick$btnSearch, with
		// the total from the count query.
		paging.setPageSize(pageSize);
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
	 * Turns the zero-based active page into a row offset. For example, with pageSize 10, page
	 * index 2 gives start 20, and rows are then numbered from 21.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -5207501393295358073L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				start = pageSize * pageNo;
				refreshModel(start);
			}

		}

	}

	/**
	 * Repeats the search queries at the given offset. Page size and active page are left as the
	 * paging control set them, and only the total is refreshed.
	 */
	void refreshModel(int start) {
		final ProductTypeEngine engine = (ProductTypeEngine) ContextHelper.getApplicationContext()
				.getBean("productTypeEngine");
		index = start+1;
		// Clears the current model before the engine is queried, so the old rows are gone before
		// the new list replaces the model.
		modelList.clear();
		String value = "";
		if(cmbSecurityType.getSelectedIndex()!=-1){
			value = cmbSecurityType.getSelectedItem().getValue().toString();
		}
		List<ProductType> list = null;
		int totalSize = 0;
		try {
			if(value!="" && !value.equals("")){
				list = engine.searchProductType(
						txtProductTypeCode.getValue(),
						txtProductTypeName.getValue(),
						Integer.parseInt(value),
						start,
						pageSize);
			}else{
				list = engine.searchProductTypeAll(
						txtProductTypeCode.getValue(), 
						txtProductTypeName.getValue(), 
						start, 
						pageSize);
			}

			if(value =="" && txtProductTypeCode.getValue().isEmpty() 
					&& txtProductTypeName.getValue().isEmpty()){
				totalSize = engine.getRowCountAll();
			}
			else if(value =="" && (!txtProductTypeCode.getValue().isEmpty()||
					!txtProductTypeName.getValue().isEmpty())){
				totalSize = engine.getRowCountWithoutSecurityType(txtProductTypeCode.getValue(),
						txtProductTypeName.getValue());
			}
			else{
				totalSize = engine.getRowCountWithSecurityType(
						txtProductTypeCode.getValue(), 
						txtProductTypeName.getValue(), 
						Integer.parseInt(value));
			}

		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					argError, winProductTypeSearch);
			return;
		}		
		paging.setTotalSize(totalSize);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}

	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		// Falls back to 10 rows per page when the system parameter lookup throws a DraritorException.
		// The error is logged, not shown to the user.
		int size = 10;
		try {
			// Only DraritorException is caught here. A parameter value that is not numeric makes
			// Integer.valueOf throw NumberFormatException, which leaves doAfterCompose.
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
}
