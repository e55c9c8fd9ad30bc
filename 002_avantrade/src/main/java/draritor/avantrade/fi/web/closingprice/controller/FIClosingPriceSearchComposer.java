/*
 * Searches closing prices by price date and pages through the results. doAfterCompose defaults the
 * date to today, reads the page size, and installs the row renderer. btnSearch resets to the first
 * page and calls search, which fetches one page plus the total count and attaches the paging
 * listener. The listener turns a page number into an offset and reloads. The fields offset, limit,
 * indexPrice, prices and modelList are shared by all these paths. Rows are numbered from
 * indexPrice, which is set to match the page's offset before each load.
 */
package draritor.avantrade.fi.web.closingprice.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.ClosingPrice;
import draritor.avantrade.fi.model.engine.ClosingPriceEngine;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

public class FIClosingPriceSearchComposer extends CommonComposer {

	private static final long serialVersionUID = -1204822628825622604L;
	private Window winClosingPriceSearch;
	private AbstractMainWindowSearch parent;
	private static final Logger log = LogManager.getLogger(FIClosingPriceSearchComposer.class);
	private DateboxRefined dtbPriceDate;
	/**
	 * Row number of the next row rendered; it is set to offset + 1 before each load, so with 10
	 * rows per page the second page starts at 11.
	 */
	private int indexPrice;
	private ListModelList modelList;
	private Grid grdClosingPrice;
	private Div divSearchResult;

	private Paging paging;
	/**
	 * Zero-based position of the first record on the current page, computed as limit times the
	 * page index.
	 */
	private int offset;
	private int limit;

	private List<ClosingPrice> prices;

	private final OnPagingEventListener onPagingListener = new OnPagingEventListener();

	private static final String CLOSING_PRICE_FORMAT_PROPERTIES = "format.decimal.closing.price";
	private final NumberFormat numberFormatClosingPrice = new DecimalFormat(
			ResourceHelper.getFiResource(CLOSING_PRICE_FORMAT_PROPERTIES));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winClosingPriceSearch.getParent();
		parent.setWinSearch(winClosingPriceSearch);
		dtbPriceDate.setValue(DateUtil.getDateOnly(new Date()));
		// Page size comes from the RECORD_PER_PAGE system parameter, or 10 if the lookup throws
		// DraritorException.
		limit = getRecordSize();

		modelList = new ListModelList();

		grdClosingPrice.setRowRenderer(getRowRenderer());
	}

	public void onClick$btnSearch(Event e) {
		// A new search always starts at the first record and row number 1, whatever page was
		// showing.
		indexPrice = 1;
		offset = 0;
		search();
	}

	protected void search() {
		int totalSize = 0;
		// If the engine throws, the error is logged and the grid is built from whatever prices and
		// total were set before the failure, or from an empty list if no prices were set.
		prices = null;
		try {
			ClosingPriceEngine closingPriceEngine = (ClosingPriceEngine) ContextHelper.getApplicationContext().getBean(
					"ClosingPriceEngine");

			prices = closingPriceEngine.listClosingPriceByPriceDate(DateUtil.getDateOnly(dtbPriceDate.getValue()),
					offset, limit);
			totalSize = closingPriceEngine.getRowCountClosingPriceByPriceDate(DateUtil.getDateOnly(dtbPriceDate
					.getValue()));
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
		}

		// Page size and total count drive how many pages the Paging control offers.
		paging.setPageSize(limit);

		paging.setTotalSize(totalSize);
		paging.setParent(divSearchResult);
		paging.addEventListener(ZulEvents.ON_PAGING, onPagingListener);
		// Moves the control back to the first page to match offset 0.
		paging.setActivePage(0);

		paging.setDetailed(true);

		// If the fetch threw before prices was set, the grid gets an empty model instead of
		// failing.
		modelList = prices != null ? new ListModelList(prices) : new ListModelList();
		grdClosingPrice.setModel(modelList);

		divSearchResult.setVisible(true);

		log.debug("limit: " + limit + " offset: " + offset + " totalSize: " + totalSize);
	}

	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 1L;

		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();

				// Example: with limit 10 and the third page selected (index 2), offset becomes 20
				// and rows are numbered from 21.
				offset = limit * pageNo;

				refreshModel(offset);
			}
		}

		void refreshModel(int offset) {
			indexPrice = offset + 1;
			// The old model is emptied first, then replaced by a new model built from the freshly
			// fetched page.
			modelList.clear();

			int totalSize = 0;
			try {
				ClosingPriceEngine closingPriceEngine = (ClosingPriceEngine) ContextHelper.getApplicationContext()
						.getBean("ClosingPriceEngine");

				prices = closingPriceEngine.listClosingPriceByPriceDate(
						DateUtil.getDateOnly(dtbPriceDate.getValue()), offset, limit);
				// The total is re-read on every page change, so the page count follows rows added
				// or removed since the search.
				totalSize = closingPriceEngine.getRowCountClosingPriceByPriceDate(DateUtil.getDateOnly(dtbPriceDate
						.getValue()));
			} catch (DraritorException ex) {
				log.error(ex.getMessage(), ex);
			}
			log.debug("limit: " + limit + " offset: " + offset + " totalSize: " + totalSize);
			paging.setTotalSize(totalSize);
			modelList = new ListModelList(prices);
			grdClosingPrice.setModel(modelList);
		}
	}

	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 5493371892170316453L;

			@Override
			public void render(Row row, Object data) {
				renderRow(row, (ClosingPrice) data);
			}

			private void renderRow(Row row, ClosingPrice closingPrice) {
				new Label(indexPrice++ + "").setParent(row);
				new Label(closingPrice.getProductCode()).setParent(row);
				// The price is scaled by ONE_HUNDREDS only for display; the ClosingPrice object
				// itself is not changed.
				new Label(numberFormatClosingPrice.format(closingPrice.getPrice().multiply(
						BondsConstant.ONE_HUNDREDS))).setParent(row);

				// indexPrice has already been incremented at this point, so the logged value is
				// one past this row's number.
				log.info("render cp :" + indexPrice);
				log.info("size child  :" + row.getChildren().size());

			}
		};
	}

	/**
	 * Starts from 10 and replaces it with the RECORD_PER_PAGE parameter value when the lookup
	 * succeeds.
	 */
	private int getRecordSize() {
		int size = 10;
		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
					"ReferenceLookupEngine");
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
		}
		return size;
	}
}
