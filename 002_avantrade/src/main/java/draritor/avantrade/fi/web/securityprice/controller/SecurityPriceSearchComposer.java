/*
 * Searches stored security prices by product and price date and shows them one page at a time in a
 * grid. doAfterCompose fills the code listbox with an "ALL" item whose value is null, followed by
 * one item per product, reads the page size, and installs the row renderer. The search button
 * resets the paging state and calls search, which builds a Price filter, fetches one page and the
 * total count, sets up the pager and binds the grid. Paging events recompute the offset and reload
 * through refreshModel. The renderer shares indexPrice, productId and product with these methods.
 */
package draritor.avantrade.fi.web.securityprice.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.PriceEngine;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class SecurityPriceSearchComposer extends CommonComposer {
	private static final long serialVersionUID = -1204822628825622604L;
	private Window winSecurityPriceSearch;
	
	private AbstractMainWindowSearch parent;
	private Listbox ltbSecurityCode;
	private Label lblSecurityName;
	private DateboxRefined dtbPriceDate;
	/**
	 * Row number shown in the first grid column; the renderer uses and then increments it once per
	 * rendered row, so it has to be set before a model is bound.
	 */
	private int indexPrice;
	private ListModelList modelList;
	private Grid grdSecurityPrice;
	private Div divSearchResult;
	private Paging paging;
	
	/**
	 * Zero-based index of the first record of the current page; it is passed with limit to
	 * listPrice.
	 */
	private int offset;
	private int limit;
	
	private static final Logger log = LogManager
			.getLogger(SecurityPriceSearchComposer.class);
	
	private List<Product> products;
	private List<Price> prices;
	/**
	 * productId and product hold the last product looked up, so consecutive rows with the same
	 * product id reuse it instead of querying again.
	 */
	private UUID productId;
	private Product product;
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat(); 
	private final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource("format.decimal.percent"));
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		PriceEngine priceEngine = (PriceEngine) ContextHelper.getApplicationContext()
				.getBean("PriceEngine");
		this.parent = (AbstractMainWindowSearch) this.winSecurityPriceSearch
				.getParent();
		this.parent.setWinSearch(this.winSecurityPriceSearch);
		// The "ALL" item carries a null value, which search and refreshModel treat as no product
		// filter.
		Listitem all = new Listitem("ALL", null);
		all.setParent(this.ltbSecurityCode);
		products = priceEngine.getListPrice(null);
		for (Product product : this.products) {
			Listitem listitem = new Listitem(product.getProductCode(), product);
			listitem.setParent(ltbSecurityCode);
		}
		this.ltbSecurityCode.setSelectedItem(all);
		dtbPriceDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_PROPERTIES));
		
		// The page size is read once here, so a changed system parameter only takes effect when
		// the window is composed again.
		limit = this.getRecordSize();
		modelList = new ListModelList();
		grdSecurityPrice.setRowRenderer(getRowRenderer());
	}
	
	/**
	 * @return the configured number of records per page, or 10 if it cannot be read
	 */
	private int getRecordSize(){
		int size = 10;
		
		try{
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// The default of 10 is kept only when the lookup throws DraritorException.
			size = Integer.valueOf(sysParam.getParamValue());
		}catch(DraritorException e){
			log.error(e.getMessage(), e);
		}
		
		return size;
	}

	// event start here
	public void onClick$btnSearch(Event e) {
		// A new search always starts from the first record, with the first row numbered 1.
		indexPrice = 1;
		offset = 0;
		this.search();		
	}
	
	protected void search(){
		int totalSize = 0;
		prices = null;
		
		try {
			PriceEngine priceEngine = (PriceEngine) ContextHelper
					.getApplicationContext().getBean("PriceEngine");
			
			Price price = new Price();
			// For the "ALL" item this yields null, so the filter gets no product id and is limited
			// only by the date, if one is entered.
			product = (Product) ltbSecurityCode.getSelectedItem().getValue();
			if(null != product){
				price.setProductId(product.getProductId());
			}
			
			if(null != dtbPriceDate.getValue()){
				Date dateData = DateUtil.getDateOnly(dtbPriceDate.getValue());
				price.setPriceDate(dateData);
			}
			
			// One page of at most limit rows is fetched from offset, while the count uses the same
			// filter without paging to size the pager; for example, limit 10 and a count of 35
			// give four pages.
			prices = priceEngine.listPrice(price, offset, limit);			
			totalSize = priceEngine.getRowCountListPrice(price);
			log.debug("Size-prices: "+prices.size());
			// The first row's product id seeds the renderer's cache, so the first row needs no
			// extra lookup; on an empty page the previous productId is kept.
			if(prices.size() != 0){
				Price price1 = prices.get(0);
				productId = price1.getProductId();
			}
			product = priceEngine.getProductById(productId);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		
		paging.setPageSize(limit);
		paging.setTotalSize(totalSize);
		paging.setParent(divSearchResult);
		paging.addEventListener("onPaging",
				new OnPagingEventListener());
		// The view is reset to page 0 because search always loads from offset 0.
		paging.setActivePage(0);
		paging.setDetailed(true);
		
		// Binding a new model makes the grid call the renderer for each row, starting from
		// indexPrice.
		modelList = new ListModelList(prices);
		grdSecurityPrice.setModel(modelList);
		divSearchResult.setVisible(true);
		log.debug("limit: "+limit+" offset: "+offset+" totalSize: "+totalSize);
	}
	
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 1L;

		@Override
		public void onEvent(Event event) throws Exception {

			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// The page number is zero-based; for example, limit 10 on the third page (pageNo
				// 2) gives offset 20, and refreshModel numbers those rows from 21.
				offset = (limit * pageNo);
				refreshModel(offset);
			}
		}

		void refreshModel(int offset) {
			indexPrice = offset+1;
			
			// The old rows are cleared before the same filter is rebuilt from the current listbox
			// and date values.
			modelList.clear();
			int totalSize = 0;
			
			try {
				PriceEngine priceEngine = (PriceEngine) ContextHelper
						.getApplicationContext().getBean("PriceEngine");
				
				Price price = new Price();
				product = (Product) ltbSecurityCode.getSelectedItem().getValue();
				if(null != product){
					price.setProductId(product.getProductId());
				}
				if(null != dtbPriceDate.getValue()){
					Date dateData = DateUtil.getDateOnly(dtbPriceDate.getValue());
					price.setPriceDate(dateData);
				}
				
				prices = priceEngine.listPrice(price, offset, limit);			
				totalSize = priceEngine.getRowCountListPrice(price);
				
				log.debug("Size-prices: "+prices.size());
				
				if(prices.size() != 0){
					Price price1 = prices.get(0);
					productId = price1.getProductId();
				}
				
				product = priceEngine.getProductById(productId);
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}
			
			log.debug("limit: "+limit+" offset: "+offset+" totalSize: "+totalSize);
			// Only the total is refreshed here; the active page stays on the one the user chose.
			paging.setTotalSize(totalSize);
			modelList = new ListModelList(prices);
			grdSecurityPrice.setModel(modelList);
		}
	}
	
	public void onSelect$ltbSecurityCode(Event event) throws DraritorException{
		indexPrice = 0;
		// The name label is changed only for a real product; choosing "ALL" leaves the previous
		// name shown.
		if (ltbSecurityCode.getSelectedItem()!=null && ltbSecurityCode.getSelectedItem().getValue() != null) {
			product = (Product) ltbSecurityCode.getSelectedItem().getValue();
			lblSecurityName.setValue(product.getProductName());
		}
	}
	
	// row renderer
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -7804627494460238614L;

			@Override
			public void render(Row row, Object item) throws Exception {
				this.renderRow(row, (Price) item);
			}

			private void renderRow(Row row, Price price)
					throws DraritorException {
				PriceEngine priceEngine = (PriceEngine) ContextHelper
						.getApplicationContext().getBean("PriceEngine");
				// The number is read before it is incremented, so rows on a page are numbered
				// consecutively from the value set by search or refreshModel.
				new Label(indexPrice++ + "").setParent(row);
				
				// A lookup happens only when no product is cached or the row belongs to a
				// different product than the previous row.
				if(productId == null){
					productId = price.getProductId();
					product = priceEngine.getProductById(productId);
				}else{
					if(!productId.equals(price.getProductId())){
						productId = price.getProductId();
						product = priceEngine.getProductById(productId);
					}
				}
				
				new Label(product.getProductCode()).setParent(row);
				new Label(product.getProductName()).setParent(row);
				// The sell price goes in this column and the buy price in the next; both are
				// multiplied by BondsConstant.ONE_HUNDREDS before the percent pattern is applied.
				new Label(numberFormatPercentage.format(price.getSellPrice().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
				new Label(numberFormatPercentage.format(price.getBuyPrice().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
				new Label(format.format(price.getPriceDate())).setParent(row);
			}
		};
	}
}
