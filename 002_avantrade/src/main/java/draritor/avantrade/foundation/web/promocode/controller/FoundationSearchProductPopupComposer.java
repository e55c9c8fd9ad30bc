/*
 * Shows a ZK popup that lists products in a grid, with one checkbox per row, and hands the checked
 * products back to the caller supplied in the window arguments. On compose, the page size is read
 * from a system parameter and the grid is filled with all products. A search then counts the
 * matches, loads the first page and wires a paging control whose events reload later pages. The
 * row renderer stores each Product on its checkbox, so selections are recovered from the rendered
 * rows rather than from the model.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FoundationSearchProductPopupComposer extends CommonComposer {

	private static final long serialVersionUID = -5389485341722330858L;

	private static final Logger logger = Logger
			.getLogger(FoundationSearchProductPopupComposer.class);

	/**
	 * Closed by cancel, by the add button in both its branches, and from the confirmation dialog.
	 */
	private Window winFoundationSearchUTProduct;

	private Textbox txtProductName;

	/**
	 * Running row number shown in the first label column. The renderer increments it for each
	 * rendered row, so it is reset to 1 before a search and to offset + 1 before a page reload.
	 */
	private int indexSearch;

	// paging properties
	private Paging paging;
	/**
	 * Zero-based index of the first product on the current page, computed as active page times
	 * limit.
	 */
	private int offset;
	/**
	 * Page size taken from getRecordSize during compose, before any search or paging event can use
	 * it.
	 */
	private int limit;
	/**
	 * Total match count from the last search, used as the paging total size. Page reloads reuse it
	 * without counting again.
	 */
	private int countProduct;
	// --end

	protected Div divSearchResult;

	/**
	 * Replaced with a new model on every load, so rows already rendered belong to the previous
	 * model.
	 */
	protected ListModelList modelList;

	// UI List
	protected Grid gridSearchResult;

	private SimpleDateFormat sdf = new SimpleDateFormat("HH.mm");

	private boolean showConfirm = false;

	/**
	 * Attribute key under which each row checkbox holds the Product it was rendered from.
	 */
	private static final String ATTR_CHK_PRODUCT = "chkProductAttr";

	private Grid gridProduct;
	/**
	 * Header checkbox that toggles every row and is itself kept checked only while all rows are
	 * checked.
	 */
	private Checkbox checkProduct;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		logger.debug("doAfterCompose start");
		super.doAfterCompose(comp);
		// Set before initProduct, so the page size is known before any search or paging event.
		this.limit = getRecordSize();

		initProduct();
		logger.debug("doAfterCompose end");
	}

	/**
	 * Loads products through getProducts with a null filter and shows them without paging. If the
	 * engine throws, the error is logged and the grid is given whatever modelList already holds.
	 */
	private void initProduct() {
		logger.debug("initproduct start");
		PromoCodeEngine utReferenceLookupEngine = (PromoCodeEngine) ContextHelper
				.getApplicationContext().getBean("promoCodeEngine");
		try {
			modelList = new ListModelList(utReferenceLookupEngine
					.getProducts(null));
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		gridProduct.setModel(modelList);
		gridProduct.setRowRenderer(createGridRowRenderer());
		logger.debug("initproduct start");
	}

	public void onClick$btnCancel(Event e) {
		winFoundationSearchUTProduct.onClose();
	}

	/**
	 * Collects the Product attached to each checked row checkbox, in row order, passes that list
	 * to the caller's doAfterSelectProduct and closes the window. With nothing checked, it only
	 * closes the window.
	 */
	public void onClick$btnResultAdd(Event e) throws DraritorException {
		logger.debug("onClick$btnResultAdd start");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		FoundationSearchProductPopupCallerInterface caller = (FoundationSearchProductPopupCallerInterface) arg
				.get("caller");

		// Reads the grid's current rows, so only products on the page being shown can be selected.
		List<Row> rows = (List<Row>) this.gridProduct.getRows().getChildren();
		List<Product> list = new ArrayList<Product>();

		for (Row row : rows) {
			Component firstChild = row.getFirstChild();

			// Every rendered row starts with a Checkbox, since renderDataRow adds it first; other
			// rows are skipped.
			if (firstChild instanceof Checkbox) {
				Checkbox chk = (Checkbox) firstChild;
				if (chk.isChecked()) {
					list.add((Product) chk.getAttribute(ATTR_CHK_PRODUCT));
				}
			}
		}

		if (!list.isEmpty()) {

			Product product = (Product) arg.get("object");
			List<Product> productData = list;
			BeanUtils.copyProperties(productData, product);
			logger.debug("product: " + productData);
			caller.doAfterSelectProduct(list);

			winFoundationSearchUTProduct.onClose();
		} else {
			winFoundationSearchUTProduct.onClose();
		}

		logger.debug("onClick$btnResultAdd end");
	}

	private void messageWarning() {
		try {
			Messagebox
					.show(CommonFns
							.getLabel("lbl.ut.subscription.create.riskprofilewarninglevel"),
							CommonFns.getLabel("common.warning"),
							Messagebox.OK, Messagebox.EXCLAMATION);
			winFoundationSearchUTProduct.onClose();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Asks a yes/no question. On YES, the checked products are gathered as in onClick$btnResultAdd
	 * and passed on when a caller exists, then the window closes. On NO, the window closes and a
	 * prompt to select a product is shown.
	 */
	private void showConfirmation() throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		refEngine.getCustomerById(UUID
				.fromString("8AD24C57-66FB-47C9-8CCA-0C8C57852D1D"));

		try {
			Messagebox
					.show(CommonFns
							.getLabel("msg.ut.subscription.create.popup.riskprofile"),
							CommonFns.getLabel("common.warning"),
							Messagebox.YES | Messagebox.NO,
							Messagebox.QUESTION,
							new SerializableEventListener() {
								private static final long serialVersionUID = 2168211009790080421L;

								public void onEvent(Event event)
										throws Exception {
									// The event data is the code of the button the user pressed,
									// which is matched against YES and NO.
									int data = (Integer) event.getData();
									switch (data) {
									case Messagebox.YES: {
										List<Row> rows = (List<Row>) FoundationSearchProductPopupComposer.this.gridProduct
												.getRows().getChildren();
										List<Product> list = new ArrayList<Product>();

										for (Row row : rows) {
											Component firstChild = row
													.getFirstChild();

											if (firstChild instanceof Checkbox) {
												Checkbox chk = (Checkbox) firstChild;
												if (chk.isChecked()) {
													list.add((Product) chk
															.getAttribute(ATTR_CHK_PRODUCT));
												}
											}
										}

										// With no product checked, YES leaves the window open and
										// does nothing else.
										if (!list.isEmpty()) {

											Product product = (Product) FoundationSearchProductPopupComposer.this.arg
													.get("object");
											List<Product> productData = list;
											BeanUtils.copyProperties(
													productData, product);

											List<Product> fProductData = new ArrayList<Product>();
											BeanUtils.copyProperties(list,
													fProductData);

											FoundationSearchProductPopupCallerInterface caller = (FoundationSearchProductPopupCallerInterface) FoundationSearchProductPopupComposer.this.arg
													.get("caller");
											if (caller != null){
												caller.doAfterSelectProduct(productData);
											}

											FoundationSearchProductPopupComposer.this.winFoundationSearchUTProduct
													.onClose();
										}
										break;
									}
									case Messagebox.NO: {
										FoundationSearchProductPopupComposer.this.winFoundationSearchUTProduct
												.onClose();
										Messagebox
												.show(CommonFns
														.getLabel("msg.ut.product.pleaseselectproduct"),
														CommonFns
																.getLabel("common.warning"),
														Messagebox.OK,
														Messagebox.INFORMATION);
										break;
									}
									}

								}

							});
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Starts a new search from the first page. Numbering restarts at 1, the total is the size of
	 * the full getProducts result for the typed name, and search loads the first limit rows. Value
	 * and engine errors are logged at debug level only, and the grid is left as it was.
	 */
	public void onClick$btnSearch(Event e) throws DraritorException {
		PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper
				.getApplicationContext().getBean("promoCodeEngine");

		this.indexSearch = 1;
		this.offset = 0;
		try {
			this.countProduct = promoCodeEngine.getProducts(txtProductName.getValue()).size();
			search();
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException el) {
			logger.debug(el);
		}
	}

	/**
	 * Returns true only when every row whose first child is a Checkbox is checked. Rows without a
	 * checkbox are ignored, and an empty row list yields true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		Row row;
		Component child;
		for (int i = 0; i < rows.size(); i++) {
			row = rows.get(i);
			child = row.getFirstChild();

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
	 * Copies the header checkbox state onto the checkbox of each row on the current page.
	 */
	public void onCheck$checkProduct(Event e) {
		for (int i = 0; i < this.gridProduct.getRows().getChildren().size(); i++) {
			Row row = (Row) this.gridProduct.getRows().getChildren().get(i);
			Component child = row.getFirstChild();

			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if (this.checkProduct.isChecked()) {
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
			}
		}
	}

	/**
	 * Builds each row as a checkbox followed by labels: running number, code, name, product type
	 * name, investment manager full name and risk profile score name. The last three names come
	 * from engine lookups by the ids on the Product, done once per row.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		SerializableRowRenderer rowRenderer;

		rowRenderer = new SerializableRowRenderer() {
			private static final long serialVersionUID = 3453434367747792535L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Product) data);
			}

			private void renderDataRow(Row row, Product product)
					throws Exception {

				Checkbox chk = new Checkbox();
				chk.setParent(row);
				chk.setAttribute(ATTR_CHK_PRODUCT, product);
				// Every row check rescans all rows, so the header checkbox turns on when the last
				// unchecked row is checked and off as soon as any row is unchecked.
				chk.addEventListener("onCheck", new SerializableEventListener() {

					private static final long serialVersionUID = -9165809048390709362L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals("onCheck")) {
							List<Row> rows = (List<Row>) gridProduct.getRows()
									.getChildren();
							if (doCheckAll(rows)) {
								checkProduct.setChecked(true);
							} else {
								checkProduct.setChecked(false);
							}
						}
					}
				});

				PromoCodeEngine utRefEngine = (PromoCodeEngine) ContextHelper
						.getApplicationContext().getBean("promoCodeEngine");

				ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");

				// Post-increment, so this row shows the current number and the next rendered row
				// gets one more.
				new Label(indexSearch++ + "").setParent(row);
				new Label(product.getProductCode()).setParent(row);
				new Label(product.getProductName()).setParent(row);
				new Label(refEngine.getProductTypeById(product.getProductType())
						.getProductTypeName()).setParent(row);
				new Label(utRefEngine.getInvestmentManagerById(
						product.getInvManagerId()).getFullName()).setParent(row);
				new Label(refEngine.getScoreById(
						product.getRiskProfileId()).getScoreName()).setParent(row);				
			}
		};
		return rowRenderer;
	}

	// paging event listener
	public final class OnPagingEventListener implements
			SerializableEventListener {

		private static final long serialVersionUID = 1358007005044389963L;

		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;

			// Active page is zero-based. Example: page 3 with limit 10 gives offset 30, so rows 31
			// to 40 are requested.
			int pageNo = pe.getActivePage();
			offset = pageNo * limit;
			refreshModel(offset);
		}
	}

	// refresh model
	void refreshModel(int offset) throws DraritorException {
		PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper
				.getApplicationContext().getBean("promoCodeEngine");

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		// Numbering continues from the page start, so offset 30 labels the first row 31.
		this.indexSearch = offset + 1;
		modelList.clear();

		Short riskLevel = (short) 5;

		List<Product> list = null;
		DateUtil.getTodayDate();

		try {
			// Filters by whatever the name box holds at reload time, while the total still comes
			// from the last search.
			list = promoCodeEngine.listProduct(
					txtProductName.getValue(), offset, limit);
			logger.debug("[riskLevel] " + riskLevel);
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je) {
			logger.debug(je);
		}

		// Total size is reapplied from countProduct so the paging control keeps its page count
		// after the reload.
		this.paging.setTotalSize(countProduct);
		modelList = new ListModelList(list);
		gridProduct.setModel(modelList);
	}

	// end of paging event listener

	protected void search() throws DraritorException {

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		Short riskLevel = (short) 5;
		List<Product> list = new ArrayList<Product>();
		DateUtil.getTodayDate();

		try {
			PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper
					.getApplicationContext().getBean("promoCodeEngine");
			// Fetches only one page, starting at the current offset, which onClick$btnSearch has
			// just reset to 0.
			list = promoCodeEngine.listProduct(txtProductName.getValue(),
					offset, limit);
			logger.debug("[riskLevel] " + riskLevel);
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je) {
			logger.debug(je);
		}

		this.paging.setTotalSize(countProduct);
		this.paging.setPageSize(limit);
		// Shows the first page to match the offset reset by onClick$btnSearch.
		this.paging.setActivePage(0);
		this.paging.setDetailed(true);
		this.paging.addEventListener("onPaging", new OnPagingEventListener());
		// Attaches the paging control under the result area, which is made visible once the first
		// page is in the grid.
		this.paging.setParent(divSearchResult);
		modelList = new ListModelList(list);
		gridProduct.setModel(modelList);
		divSearchResult.setVisible(true);
	}

	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// Falls back to 10 rows when the parameter lookup throws DraritorException. A non-numeric
		// value is not covered by this fallback.
		int size = 10;
		// record size
		try {
			// Page size comes from the RECORD_PER_PAGE system parameter and is parsed as an
			// integer.
			SysParam sysParam = refEngine
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}

	/**
	 * Checks whether the approval time lies after the cut-off time on the
	 * same day as the approval.
	 * 
	 * @param cutOffTimeStr
	 *            cut-off time, parsed with cutOffTimePattern
	 */
	public static boolean isApprovalAfterCutOffTime(Date approveDateTime,
			String cutOffTimeStr, String cutOffTimePattern) throws Exception {
		String dateOnlyPattern = "yyyyMMdd";
		String timeOnlyPattern = "HHmmss.SSSS";
		String dateTimePattern = dateOnlyPattern.concat(timeOnlyPattern);

		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern);
		SimpleDateFormat dateOnlyFormat = new SimpleDateFormat(dateOnlyPattern);
		SimpleDateFormat timeOnlyFormat = new SimpleDateFormat(timeOnlyPattern);
		SimpleDateFormat cutOffTimeFormat = new SimpleDateFormat(
				cutOffTimePattern);

		// Places the cut-off on the approval's calendar day by joining the approval's date part to
		// the time of the parsed cut-off. Example: an approval at 14:30 with cut-off "12.00" and
		// pattern "HH.mm" gives 12:00:00 on that day, so the method returns true.
		String cutOffDateTimeStr = dateOnlyFormat.format(approveDateTime)
				.concat(timeOnlyFormat.format(
						cutOffTimeFormat.parse(cutOffTimeStr)));
		Date cutOffDateTime = dateTimeFormat.parse(cutOffDateTimeStr);

		// The comparison is strict, so an approval at exactly the cut-off instant returns false.
		if (approveDateTime.after(cutOffDateTime)) {
			return true;
		}

		return false;
	}

}
