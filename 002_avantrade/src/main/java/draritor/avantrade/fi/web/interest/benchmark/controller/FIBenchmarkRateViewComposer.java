/*
 * Shows the product benchmark rates that belong to a chosen interest benchmark in a paged grid.
 * After composition the listbox holds one item per benchmark, with the benchmark id as value and
 * its name as label, and the grid gets its row renderer. Selecting a benchmark resets offset, sets
 * limit from the records-per-page system parameter and calls search. search loads the first page
 * and the total count, sets up paging and binds a new model. The paging listener reads the shared
 * limit, offset, totalSize and modelList fields to reload later pages. Any engine failure
 * navigates to a notify page with a system-error title.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.domain.ProductBenchmarkRate;
import draritor.avantrade.fi.model.engine.InterestBenchmarkEngine;
import draritor.avantrade.fi.model.engine.ProductEngine;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FIBenchmarkRateViewComposer extends CommonComposer{
	private static final long serialVersionUID = -906299732909085745L;
	
	private MainWinFiBenchmarkRateView parent;
	private Window winFiBenchmarkRateView;
	private Listbox cmbBenchmarkReference;
	private Grid grdBenchmarkRate;
	private Paging paging;
	/**
	 * limit is the page size, offset the index of the first row to fetch, and totalSize the count
	 * from the last search; the paging listener reads all three.
	 */
	private int limit;
	private int offset;
	private int totalSize;
	
	/**
	 * A new ListModelList is bound on every load rather than this one being updated in place.
	 */
	private ListModelList modelList;
	
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Coupon pattern comes from the FI resource key format.decimal.coupon and formats both rate
	 * columns.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.coupon"));
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		InterestBenchmarkEngine intBenchRefEngine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext().getBean("intBenchRefEngine");
		// Stores this composer under the attribute name "controller" so the page can reach it.
		comp.setAttribute("controller", this, true);
		parent = (MainWinFiBenchmarkRateView) winFiBenchmarkRateView.getParent();
		parent.setWin1(winFiBenchmarkRateView);
		// Starts empty, so when loading fails and the notify page is shown, the loop below adds no
		// items.
		List<InterestBenchmark> benchmarks = new ArrayList<InterestBenchmark>();
		try{
			benchmarks = intBenchRefEngine.loadInterestBenchmarkForListBox("");
		}catch(DraritorException e){
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFiBenchmarkRateView);
		}
		
		for(InterestBenchmark benchmark : benchmarks){
			Listitem listitem = new Listitem();
			// The value is the benchmark id, cast back to UUID when rates are queried.
			listitem.setValue(benchmark.getBenchmarkId());
			listitem.setLabel(benchmark.getBenchmarkName());
			listitem.setParent(cmbBenchmarkReference);
		}
		modelList = new ListModelList();
		// Only the renderer is set here, so the grid stays empty until a benchmark is selected.
		grdBenchmarkRate.setRowRenderer(createGridRowRenderer());
	}
	
	private SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 6427974231923479861L;

			public void render(Row arg0, Object arg1) throws Exception {
				// Every model element is cast to ProductBenchmarkRate, which holds because each
				// model is built from lists of that type.
				renderBenchmarkRef(arg0, (ProductBenchmarkRate)arg1);
			}

			private void renderBenchmarkRef(Row row, ProductBenchmarkRate productBenchmarkRate){
				new Label(productBenchmarkRate.getProductCode()).setParent(row);
				new Label(productBenchmarkRate.getProductName()).setParent(row);
				new Label(sdf.format(productBenchmarkRate.getEffectiveDate())).setParent(row);
				// Both rates are multiplied by BondsConstant.ONE_HUNDREDS before formatting, and a
				// null rate would fail here.
				new Label(couponFormat.format(productBenchmarkRate.getBenchmarkRate().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
				new Label(couponFormat.format(productBenchmarkRate.getAdditionalRate().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
			}
		};
	}
	
	@SuppressWarnings({ "unchecked", "unused" })
	public void onSelect$cmbBenchmarkReference(Event e){
		
		ReferenceLookupEngine lookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// A new selection always starts from the first page.
		offset = 0;
		
		/*
		 * retrieving record per page,
		 * if no record, by default 10 record will be displayed
		 * */
		SysParam param = null;
		try{
			param = lookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
		}catch(DraritorException je){
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(je.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFiBenchmarkRateView);
		}
		if (param != null)
			limit = Integer.valueOf(param.getParamValue());
		else
			limit = 10;
		
		// Reset so that when no rates are queried, paging shows a total of zero.
		totalSize = 0;
		search();
	}
	
	@SuppressWarnings({ "unchecked", "unused" })
	private void search(){
		ProductEngine fiProductEngine = (ProductEngine)ContextHelper.getApplicationContext().getBean("FIProductEngine");
		List<ProductBenchmarkRate> lstProductBenchmarkRate = new ArrayList<ProductBenchmarkRate>();
		
		// Only an index above 0 is queried; at 0 or -1 the list stays empty and totalSize keeps
		// its reset 0. For example, selecting item 3 fetches rows from offset 0, limit 10 for that
		// item's UUID.
		if(cmbBenchmarkReference.getSelectedIndex() > 0){
			try{
				lstProductBenchmarkRate = fiProductEngine.getProductBenchmarkRateByBenchmarkRef
						((UUID) cmbBenchmarkReference.getItemAtIndexApi(cmbBenchmarkReference.getSelectedIndex()).getValue(), offset, limit);
				// The count covers the whole benchmark and drives the page count, not just the
				// rows fetched above.
				totalSize = fiProductEngine.countProductBenchmarkRateByBenchmarkRef
						((UUID) cmbBenchmarkReference.getItemAtIndexApi(cmbBenchmarkReference.getSelectedIndex()).getValue());
			}catch (DraritorException je){
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification", MessageHelper.getMessage(je.getCode(), new Object[0]));
				navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFiBenchmarkRateView);
			}
		}
		paging.setTotalSize(totalSize);
		paging.setPageSize(limit);
		// Each search returns the pager to its first page.
		paging.setActivePage(0);
		paging.setDetailed(true);
		
		paging.addEventListener("onPaging", new SerializableEventListener() {
			
			private static final long serialVersionUID = 4209211374889269786L;

			@Override
			public void onEvent(Event e) throws Exception {
				if (e instanceof PagingEvent) {
					
					PagingEvent pe = (PagingEvent)e;
					int activePage = pe.getActivePage();
					// Pages are zero-based: with limit 10, active page 2 gives offset 20, which is
					// rows 21 to 30.
					offset = activePage * limit;
					refreshModel(offset);
				}
			}
			
			@SuppressWarnings({ "unchecked", "unused" })
			void refreshModel(int offset) {
				ProductEngine fiProductEngine = (ProductEngine)ContextHelper.getApplicationContext().getBean("FIProductEngine");
				modelList.clear();
				
				List<ProductBenchmarkRate> lstProductBenchmarkRate = new ArrayList<ProductBenchmarkRate>();
				// Queries whenever any item is selected; totalSize is not recounted here, so the
				// count from the last search stays in effect.
				if(cmbBenchmarkReference.getSelectedIndex() != -1){
					try{
						lstProductBenchmarkRate = fiProductEngine.getProductBenchmarkRateByBenchmarkRef
								((UUID) cmbBenchmarkReference.getItemAtIndexApi(cmbBenchmarkReference.getSelectedIndex()).getValue(), offset, limit);
					}catch (DraritorException je){
						Map<String, Object> args = new HashMap<String, Object>();
						args.put("title", CommonFns.getLabel("msg.common.systemerror"));
						args.put("Notification", MessageHelper.getMessage(je.getCode(), new Object[0]));
						navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFiBenchmarkRateView);
					}
				}
				paging.setTotalSize(totalSize);
				// A fresh model is bound in place of the cleared one, so the grid shows only the
				// page just fetched.
				modelList = new ListModelList(lstProductBenchmarkRate);
				grdBenchmarkRate.setModel(modelList);
			}
		});
		// Binds the first page; when nothing was queried this is an empty model.
		modelList = new ListModelList(lstProductBenchmarkRate);
		grdBenchmarkRate.setModel(modelList);
	}
}
