/*
 * Drives the screen where a user picks an interest benchmark and assigns rates to fixed-income
 * products linked to it. On compose it fills the benchmark listbox, and picking a benchmark runs
 * search, which loads one page of products through the interest benchmark engine and hooks up the
 * paging listener. Each grid row pairs a checkbox with hidden rate boxes that appear only while
 * the row is checked. On submit, doValidate checks the selection and the rates, and getArg reads
 * the checked rows back into ProductBenchmark objects for the confirmation page.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.ProductBenchmark;
import draritor.avantrade.fi.model.engine.InterestBenchmarkEngine;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * Reads values back from grid components by child position, so the row renderer, getArg and
 * doValidate must keep the same column order.
 */
public class FIInterestBenchmarkCreateComposer extends CommonSearchComposer {
	private static final Logger logger = LogManager.getLogger(FIInterestBenchmarkCreateComposer.class);	
	private static final long serialVersionUID = 1L;
	private AbstractMainWindowCreate parent;
	private Window winFoundationInterestBenchmarkCreate;
	private Listbox cmbBenchmarkReference;
	private Grid grdInterestBenchmarkCreate;
	private Label errBenchmarkReferenceEmpty;
	private Label errNotCompleteData;

	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	/**
	 * offSet is set to 1 when a benchmark is chosen and to (page + 1) * limit by the paging
	 * listener.
	 */
	private int offSet;
	private int limit;
	private Paging paging;
	
	/**
	 * Total product count for the selected benchmark, passed to paging as the total size; it keeps
	 * its last value if a count query fails or is skipped.
	 */
	int countIntBench=1;
	
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		InterestBenchmarkEngine intBenchRefEngine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext()
				.getBean("intBenchRefEngine");
		// Exposes this composer as the "controller" attribute on the root component and its
		// descendants.
		comp.setAttribute("controller",this, true);
		parent = (AbstractMainWindowCreate) winFoundationInterestBenchmarkCreate
				.getParent();
		parent.setWinCreate(winFoundationInterestBenchmarkCreate);
		// Page size comes from the RECORD_PER_PAGE system parameter and is read once, when the
		// window opens.
		limit = getRecordSize();
		List<InterestBenchmark> benchmarks = null;
		try {
			benchmarks = intBenchRefEngine
					.loadInterestBenchmarkForListBox("");
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		// If the benchmark load fails, the listbox stays empty and the row renderer is never set.
		if (benchmarks != null) {
			Listitem listitem = null;
			for (InterestBenchmark benchmark : benchmarks) {
				listitem = new Listitem();
				listitem.setValue(benchmark.getBenchmarkId());
				listitem.setLabel(benchmark.getBenchmarkName());
				listitem.setParent(cmbBenchmarkReference);
			}
			modelList = new ListModelList();
			grdInterestBenchmarkCreate.setRowRenderer(createGridRowRenderer());
		}
	}

	/**
	 * Builds the confirmation page's arguments: the chosen benchmark's label and its id as text,
	 * plus the checked rows as a ProductBenchmark list under "mapList".
	 */
	private Map<String, Object> getArg() throws ParseException, DraritorException  {
		Map<String, Object> args = new HashMap<String, Object>();
		String tempRef = "";
		String valRef = "";
		if (cmbBenchmarkReference.getSelectedIndex() != -1)
		{
			tempRef = cmbBenchmarkReference.getItemAtIndex(cmbBenchmarkReference.getSelectedIndex()).getLabel();
			valRef = cmbBenchmarkReference.getItemAtIndex(cmbBenchmarkReference.getSelectedIndex()).getValue().toString();
		}
		args.put("cmbBenchmarkReference", tempRef);
		args.put("cmbBenchmarkReferenceValue", valRef);
		// Only rows currently in the grid are read, so products on other pages are not included.
		List<Row> rows = grdInterestBenchmarkCreate.getRows().getChildren();
		
		List<ProductBenchmark> products = new ArrayList<ProductBenchmark>();
		ProductBenchmark productBenchmark = null;
		for (Row row : rows) {
			productBenchmark = new ProductBenchmark(); 
			Checkbox chk = (Checkbox)row.getChildren().get(0);
			Hbox hbox = (Hbox)row.getChildren().get(1);
			Label labelProductId = (Label)hbox.getChildren().get(0);
			Label lblSecurityCode = (Label)hbox.getChildren().get(1);
			Label lblSecurityName = (Label)row.getChildren().get(2);
			Label lblEffDate = (Label)row.getChildren().get(3);
			Decimalbox rateDecimalBox = (Decimalbox)row.getChildren().get(4);
			Decimalbox additionalRateDecimalBox = (Decimalbox)row.getChildren().get(5);
			if (chk.isChecked()) 
			{
				// Each checked row gets the selected benchmark's UUID; the id is stored as the
				// listitem value when the listbox is filled.
				productBenchmark.setBenchmarkId((UUID)cmbBenchmarkReference
						.getItemAtIndex(cmbBenchmarkReference.getSelectedIndex()).getValue());
				productBenchmark.setProductId(UUID.fromString(labelProductId.getValue()));
				productBenchmark.setProductCode(lblSecurityCode.getValue());
				productBenchmark.setProductName(lblSecurityName.getValue());
				// The date is parsed back with the same pattern the renderer used to format it, so
				// the round trip matches.
				productBenchmark.setEffectiveDate(sdf.parse(lblEffDate.getValue()));
				productBenchmark.setBenchmarkRate(rateDecimalBox.getValue());
				productBenchmark.setAdditionalRate(additionalRateDecimalBox.getValue());
				products.add(productBenchmark);
			}

		}
		args.put("mapList", products);
		
		return args;
	}
	
	public void onSelect$cmbBenchmarkReference(Event e) {
		// Resets to page 1; with limit 10, search then asks for rows (0, 10).
		offSet = 1;
		search();
	}
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6013454951473497662L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Product)data);
			}
			
			// Columns: 0 checkbox, 1 Hbox holding a hidden product-id label and the code label, 2
			// name, 3 effective date, 4 rate box, 5 additional-rate box.
			private void renderDataRow(Row row, Product product){
				final Checkbox chk = new Checkbox();
				chk.setParent(row);
				Hbox hbox = new Hbox();
				Label label = new Label();
				label.setVisible(false);
				label.setValue(product.getProductId().toString());
				Label label2 = new Label();
				label2.setValue(product.getProductCode());
				label.setParent(hbox);
				label2.setParent(hbox);
				hbox.setParent(row);
				new Label(product.getProductName()).setParent(row);
				// The effective date shown is the first coupon's start date, so a product with no
				// coupons throws here.
				new Label(sdf.format(product.getCoupons().get(0).getDateFrom())).setParent(row);
				final Decimalbox rateDecimalBox = new Decimalbox();
				final Decimalbox additionalRateDecimalBox = new Decimalbox();
				// The rate boxes start hidden; the check listener below shows them for checked
				// rows only.
				rateDecimalBox.setVisible(false);
				rateDecimalBox.setFormat(ResourceHelper
						.getFiResource(COUPON_FORMAT_PROPERTIES));
				rateDecimalBox.setParent(row);
				rateDecimalBox.setWidth("90%");
				rateDecimalBox.setStyle("text-align:right");
				additionalRateDecimalBox.setVisible(false);
				additionalRateDecimalBox.setParent(row);
				additionalRateDecimalBox.setWidth("90%");
				additionalRateDecimalBox.setStyle("text-align:right");
				additionalRateDecimalBox.setFormat(ResourceHelper
						.getFiResource(COUPON_FORMAT_PROPERTIES));
				chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
					private static final long serialVersionUID = -1163905747662701679L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals(Events.ON_CHECK))
						{
							if (chk.isChecked())
							{
								rateDecimalBox.setVisible(true);
								additionalRateDecimalBox.setVisible(true);
							}
							else
							{
								rateDecimalBox.setVisible(false);
								additionalRateDecimalBox.setVisible(false);
							}
						}
					}
				});
			}
		};
	}
	
	/**
	 * Works out a new offset from the clicked page and reloads the grid for the selected
	 * benchmark.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8597849663018469117L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				final PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				logger.info("pagenum : " + pageNo);
				// For example, page index 2 with limit 10 gives offSet 30.
				offSet = ((pageNo + 1) * limit);
				logger.info("offset : " + offSet);
				refreshModel();
			}
		}
	}
	
	/**
	 * Reloads after a page change: it re-counts the products, passes activePage * limit and offSet
	 * to the engine, and replaces the grid model.
	 */
	void refreshModel() {
		InterestBenchmarkEngine intBenchRefEngine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext()
				.getBean("intBenchRefEngine");
		modelList.clear();
		List<Product> lstProduct = new ArrayList<Product>();
		if (cmbBenchmarkReference.getSelectedIndex() != -1)
			try {
				// With no selection, the engine is not called, the grid gets an empty list and the
				// last count is kept.
				countIntBench = (int) intBenchRefEngine
						.countFIProductByBenchmarkId(((UUID)cmbBenchmarkReference
								.getItemAtIndexApi(cmbBenchmarkReference.getSelectedIndex())
								.getValue()));
				lstProduct = intBenchRefEngine.getFIProductByBenchmarkId(
						((UUID)cmbBenchmarkReference.getItemAtIndexApi(
								cmbBenchmarkReference.getSelectedIndex())
								.getValue()), paging.getActivePage()*limit, offSet);
			} catch (DraritorException je) {
				logger.error(je.getMessage(), je);
			}
		
		paging.setTotalSize(countIntBench);
		modelList = new ListModelList(lstProduct);

		grdInterestBenchmarkCreate.setModel(modelList);
	}
	
	/**
	 * Runs when a benchmark is selected and shows the result area with a fresh paging control set
	 * to the first page.
	 */
	@Override
	protected void search() {
		InterestBenchmarkEngine intBenchRefEngine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext()
				.getBean("intBenchRefEngine");
		List<Product> lstProduct = new ArrayList<Product>();
		// Needs an index above 0, so when the first listbox item is selected no query runs and the
		// grid shows an empty list.
		if (cmbBenchmarkReference.getSelectedIndex() > 0)
			try {
				countIntBench = (int) intBenchRefEngine
						.countFIProductByBenchmarkId(((UUID)cmbBenchmarkReference
								.getItemAtIndexApi(cmbBenchmarkReference.getSelectedIndex())
								.getValue()));
				lstProduct = intBenchRefEngine.getFIProductByBenchmarkId(
						((UUID)cmbBenchmarkReference.getItemAtIndexApi(
								cmbBenchmarkReference.getSelectedIndex())
								.getValue()), (offSet-1)*limit, offSet*limit);
				
			} catch (DraritorException je) {
				logger.error(je.getMessage(), je);
			}
		paging.setTotalSize(countIntBench);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		// Each search call adds another OnPagingEventListener to the same paging component.
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(this.divSearchResult);
		divSearchResult.setVisible(true);
		modelList = new ListModelList(lstProduct);
		grdInterestBenchmarkCreate.setModel(modelList);
	}
	
	/**
	 * Shows errBenchmarkReferenceEmpty when no benchmark is selected, and errNotCompleteData
	 * unless at least one row is checked and every checked row has both rates.
	 */
	public boolean doValidate() {
		errBenchmarkReferenceEmpty.setVisible(false);
		errNotCompleteData.setVisible(false);
		boolean flag = false;
		if (cmbBenchmarkReference.getSelectedIndex() != -1) {
			List<Row> rows = grdInterestBenchmarkCreate.getRows().getChildren();
			for (Row row : rows) {
				Checkbox chk = (Checkbox)row.getChildren().get(0);
				// For example, rows A checked with both rates and B unchecked pass; if B is also
				// checked with an empty rate, the second loop sets flag back to false.
				if (chk.isChecked()) flag = true;
			}
			for (Row row : rows) {
				Checkbox chk = (Checkbox)row.getChildren().get(0);
				Decimalbox rateDecimalBox = (Decimalbox)row.getChildren().get(4);
				Decimalbox additionalRateDecimalBox = (Decimalbox)row.getChildren().get(5);
				if (chk.isChecked()&&(rateDecimalBox.getValue() == null || additionalRateDecimalBox.getValue() == null)){
					flag = false;
					break;
				}
			}
			if(!flag)
			{
				errNotCompleteData.setVisible(true);
			}
			return flag;
		}else {
			errBenchmarkReferenceEmpty.setVisible(true);
			return flag;
		}
		
	}
	
	/**
	 * Navigates only after validation passes; getArg may throw ParseException or DraritorException
	 * out of this handler.
	 */
	public void onClick$btnSubmit() throws ParseException, DraritorException {
		if (doValidate())
			navigateTo(ResourceHelper.getFiResource("zul.interestBenchmarkCreateConfirm"), getArg(), winFoundationInterestBenchmarkCreate);
	}
	
	/**
	 * Falls back to 10 rows per page when the system parameter lookup throws DraritorException; a
	 * value that is not a number is not caught.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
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
