/*
 * Runs a ZK popup that lists one investment manager's products in a paged grid with a checkbox per
 * row, and hands the checked products back to whoever opened it. doAfterCompose binds an empty
 * model and the row renderer, reads the page size and fills the manager list. If the opener passed
 * an invManagerId, it runs a first search at once. The Search button stores the match count,
 * resets to the first page and calls search(), which loads that page and sets up the Paging bar.
 * Paging events reach OnPagingEventListener, which reloads one page through refreshModel. The
 * handlers share invManagerId, offset, limit, countProduct and indexSearch, and the Add button
 * reads the row checkboxes back through their attribute.
 */
package draritor.avantrade.ut.web.productsearchpopup.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.InvestmentManager;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UTSearchProductsPopupComposer extends CommonComposer {

	private static final long serialVersionUID = -5389485341722330858L;
	private static final Logger  logger              =  Logger.getLogger(UTSearchProductsPopupComposer.class);

	/**
	 * The popup window; Cancel and Add both close it.
	 */
	private Window winSearchUTProduct;

	private Textbox	txtProductName;

	// SearchProduct
	private int indexSearch;
	/**
	 * Paging bar that search() configures and attaches to divSearchResult; its page changes drive
	 * refreshModel.
	 */
	private Paging  paging;

	/**
	 * Zero-based index of the first record on the current page, passed to the lookup as the start
	 * position.
	 */
	private int offset;
	/**
	 * Page size from getRecordSize(); it is both the paging bar's page size and the fetch limit
	 * per lookup.
	 */
	private int     limit;

	/**
	 * Total match count stored by the last Search click; search() and refreshModel put it into the
	 * paging bar's total size.
	 */
	private int countProduct;

	protected Div     divSearchResult;
	/**
	 * Replaced with a new ListModelList on every load rather than changed in place.
	 */
	protected ListModelList modelList;
	protected Grid    gridSearchResult;

	private Listbox cmbInvManager;
	private Label	errInvManager;

	/**
	 * Set from the opener's argument or from a manager-list selection; while it is null, Search
	 * shows the error label and paging does nothing.
	 */
	private UUID invManagerId;

	@SuppressWarnings("unused")
	private SimpleDateFormat sdf = new SimpleDateFormat("HH.mm");

	@SuppressWarnings("unused")
	private boolean showConfirm = false;

	/**
	 * Attribute key that ties each row checkbox to its Product, so the Add handler can read the
	 * product back.
	 */
	private final static String ATTR_CHK_PRODUCT  = "chkProductAttr";

	/**
	 * Header select-all checkbox: its check event copies its state to every row, and each row's
	 * check listener sets it back.
	 */
	private Checkbox checkProduct;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The superclass composition runs before the grid, paging and arg fields are used below.
		super.doAfterCompose(comp);

		modelList = new ListModelList();
		gridSearchResult.setModel(modelList);
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		limit = getRecordSize();

		loadInvManager();

		// When the opener names a manager, the first page is loaded at offset 0 without waiting
		// for the Search button.
		if(arg.get("invManagerId") != null){
			invManagerId = (UUID) arg.get("invManagerId");
			search();
		}
	}

	/**
	 * Closes without calling the caller, so nothing is returned.
	 */
	public void onClick$btnCancel(Event e) {
		winSearchUTProduct.onClose();
	}

	public void onClick$btnResultAdd(Event e) throws DraritorException{
		logger.debug("onClick$btnResultAdd start");

		// The opener must put an implementation of the callback interface under "caller", or this
		// cast throws ClassCastException.
		UTSearchProductsPopupCallerInterface caller = (UTSearchProductsPopupCallerInterface) arg.get("caller");

		// Only the rows of the page on screen are scanned; paging replaces the model and rows are
		// rendered again with new checkboxes.
		List<Row> rows = gridSearchResult.getRows().getChildren();
		List<Product> list = new ArrayList<Product>();
		for (Row row : rows) {
			Component firstChild = row.getFirstChild();
			if (firstChild instanceof Checkbox) {
				Checkbox chk = (Checkbox) firstChild;

				if (chk.isChecked()) {
					list.add((Product) chk.getAttribute(ATTR_CHK_PRODUCT));
				}
			}
		}

		// With nothing checked the window simply closes and the caller is not called.
		if(!list.isEmpty()){
			Product product = (Product) arg.get("object");
			List<Product> object = list;
			BeanUtils.copyProperties(object, product);
			logger.debug("product: "+object);
			// Passes the checked products together with the manager id that was active for this
			// search.
			caller.doAfterSelectProduct(list, invManagerId);
			winSearchUTProduct.onClose();
		}else{
			winSearchUTProduct.onClose();
		}
		logger.debug("onClick$btnResultAdd end");
	}

	public void onClick$btnSearch(Event e) throws DraritorException{
		// The error label is hidden first so that a valid second click clears an earlier warning.
		errInvManager.setVisible(false);
		if(invManagerId != null){
			UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");

			// A new search restarts row numbering at 1 and fetching at record 0.
			indexSearch = 1;
			offset = 0;

			try {
				// The count uses the same manager, null and name filter as the page lookups, so
				// the paging total matches the pages. If a lookup fails, the exception is only
				// logged and the grid keeps its previous content.
				countProduct = (int) utEngineRef.countProductByInvestmentManager(invManagerId, null, txtProductName.getValue());
				search();
			} catch (WrongValueException wve) {
				logger.debug(wve);
			} catch (DraritorException el){
				logger.debug(el);
			}
		}else{
			errInvManager.setVisible(true);
		}
	}

	/**
	 * Returns true only when every checkbox in a first cell is checked; an empty row list also
	 * gives true.
	 */
	private boolean doCheckAll(List<Row> rows) {

		boolean checked = true;

		for (Row row : rows) {
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;

				if (!checkbox.isChecked()) {
					checked = false;
				}
			}
		}

		return checked;
	}

	/**
	 * Sets every row checkbox on the current page to the header checkbox's state.
	 */
	public void onCheck$checkProduct(Event e) {

		for (int i = 0; i < gridSearchResult.getRows().getChildren().size(); i++) {

			Row row = (Row) gridSearchResult.getRows().getChildren().get(i);
			Component child = row.getFirstChild();

			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;

				if (checkProduct.isChecked()) {
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
			}
		}
	}

	/**
	 * Each Product becomes a checkbox, a running number, the product code and the product name, in
	 * that order. The checkbox must stay the first cell because the Add and check-all code read
	 * getFirstChild().
	 */
	protected SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3453434367747792535L;

			@SuppressWarnings("unchecked")
			@Override
			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (Product) data);

			}

			private void renderDataRow(Row row, Product product) throws Exception{

				Checkbox chk = new Checkbox();
				chk.setParent(row);

				chk.setAttribute(ATTR_CHK_PRODUCT, product);

				// After any row check, the header checkbox is checked only if all rows on the page
				// are checked.
				chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
					private static final long serialVersionUID = -9165809048390709362L;

					@SuppressWarnings("unchecked")
					@Override
					public void onEvent(Event event) throws Exception {

						if (event.getName().equals(Events.ON_CHECK)) {

							List<Row> rows = gridSearchResult.getRows().getChildren();

							if(doCheckAll(rows)){
								checkProduct.setChecked(true);
							}else{
								checkProduct.setChecked(false);
							}
						}
					}
				});

				(new Label(indexSearch++ +"")).setParent(row);
				(new Label(product.getProductCode())).setParent(row);
				(new Label(product.getProductName())).setParent(row);
			}
		};
	}

	/**
	 * The active page is zero-based, so page 2 with a limit of 10 gives offset 20, and
	 * refreshModel then numbers rows from 21.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 1358007005044389963L;

		@Override
		public void onEvent(Event event) throws Exception {

			if (invManagerId != null) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo     = pe.getActivePage();

				offset = (pageNo * limit);
				refreshModel(offset);
			}
		}
	}

	/**
	 * Reloads one page at the given offset without counting again; the paging total keeps the
	 * count from the last Search click.
	 */
	void refreshModel(int offset) throws DraritorException {
		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		// The renderer increments indexSearch for each row it draws, so starting at offset + 1
		// numbers rows continuously across pages.
		indexSearch = offset + 1;
		modelList.clear();

		List<Product> list = null;
		try {
			list = utEngineRef.getProductListByInvestmentManager(invManagerId, null, txtProductName.getValue(), offset, limit);
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je){
			logger.debug(je);
		}

		paging.setTotalSize(countProduct);

		modelList = new ListModelList(list);

		gridSearchResult.setModel(modelList);
	}

	@SuppressWarnings("unchecked")
	protected void search() throws DraritorException {

		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		Short riskLevel = (short) 5;
		logger.debug("invManagerId "+invManagerId);

		List<Product> list = new ArrayList<Product>();
		try {
			list = utEngineRef.getProductListByInvestmentManager(invManagerId, null, txtProductName.getValue(), offset, limit);
			logger.debug("[riskLevel] "+riskLevel);
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je){
			logger.debug(je);
		}

		try {
			logger.debug("check1---------------------------------------------------------------");
			paging.setTotalSize(countProduct);
			logger.debug("check2---------------------------------------------------------------");
			paging.setPageSize(limit);
			// The bar shows the first page, which matches the offset 0 that Search sets before
			// calling here.
			paging.setActivePage(0);

			paging.setDetailed(true);
			paging.addEventListener(org.zkoss.zul.event.ZulEvents.ON_PAGING, new OnPagingEventListener());
			paging.setParent(divSearchResult);
			logger.debug("check3---------------------------------------------------------------");

			modelList = new ListModelList(list);

			logger.debug(list);
			logger.debug("modelList==null? "+(modelList==null));
			logger.debug("check4---------------------------------------------------------------");
			logger.debug("gridSearchResult==null? "+(gridSearchResult==null));

			gridSearchResult.setModel(modelList);
			logger.debug("check5---------------------------------------------------------------");
			divSearchResult.setVisible(true);
		} catch (Exception err) {
			logger.debug("---------------------------------------------------------------");
			logger.debug(err);
			logger.debug("---------------------------------------------------------------");
		}
	}

	/**
	 * Page size comes from the RECORD_PER_PAGE system parameter. It stays 10 only when the lookup
	 * throws DraritorException.
	 */
	private int getRecordSize() {

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		int size = 10;

		try {

			SysParam sysParam = refEngine
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// A value that is not a number throws NumberFormatException, which this catch does not
			// handle, so it leaves doAfterCompose.
			size = Integer.valueOf(sysParam.getParamValue());

		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;
	}

	/**
	 * Adds one list item per manager, labelled with the full name and carrying the UUID as value.
	 * The item that matches the opener's invManagerId is preselected, so the list agrees with the
	 * search that doAfterCompose starts.
	 */
	private void loadInvManager() throws DraritorException{
		logger.debug("loadInvManager----------------------------------------------------------------");

		logger.debug(arg.get("invManagerId"));
		logger.debug((arg.get("invManagerId")!=null));

		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		List<InvestmentManager> invManagerList = engineRef.getInvestmentManagers();

		for (InvestmentManager invManager : invManagerList) {
			logger.debug("invManager.getInvManagerId() "+invManager.getInvManagerId());
			logger.debug(invManager.getInvManagerId().equals((UUID)arg.get("invManagerId")));
			Listitem listitem = new Listitem();
			listitem.setLabel(invManager.getFullName());
			listitem.setValue(invManager.getInvManagerId());
			if(arg.get("invManagerId") != null){
				if (invManager.getInvManagerId().equals((UUID)arg.get("invManagerId"))) {
					listitem.setSelected(true);
				}
			}
			listitem.setParent(cmbInvManager);
		}
	}

	/**
	 * Only stores the chosen id; the grid stays as it is until Search is clicked.
	 */
	public void onSelect$cmbInvManager(Event e) throws DraritorException{
		invManagerId = (UUID) cmbInvManager.getSelectedItem().getValue();
	}
}
