/*
 * Read-only detail view of one pending benchmark-create submission, opened from the outgoing list.
 * doAfterCompose registers the window as the approval window's detail step and init fills the grid
 * from the "mapList" argument that the outgoing list passes. The rows format the stored fractional
 * rates back into percent, and Back returns to the summary window.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.ProductBenchmark;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 7755429690093415993L;
	private Window winFIInterestBenchmarkOutgoingDetail;
	private AbstractMainWindowApproval parent;
	private Grid grdInterestBenchmarkConfirm;
	private ListModelList modelList;

	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));

	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.CommonComposer#doAfterCompose(org.zkoss.zk.ui.Component)
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The detail window must sit inside an AbstractMainWindowApproval, or this cast throws
		// ClassCastException.
		parent = (AbstractMainWindowApproval) winFIInterestBenchmarkOutgoingDetail.getParent();
		parent.setWinDetail(winFIInterestBenchmarkOutgoingDetail);
        init();
	}


	public void onClick$btnBack (Event e){
        // Back goes to the summary window that the outgoing list registered with setWinSummary.
        backTo (parent.getWinSummary(), winFIInterestBenchmarkOutgoingDetail);
    }


	/**
     * Fill the grid with the submitted product benchmarks
     */
	private void init(){
		// "mapList" is the group's benchmark list from getArgs; when the deserialized group was
		// null that key is absent and the list passed on here is null.
		List mapList = (List) arg.get("mapList");
		modelList = new ListModelList(mapList);
		grdInterestBenchmarkConfirm.setModel(modelList);
		grdInterestBenchmarkConfirm.setRowRenderer(createGridRowRenderer());
	}

	/**
	* Create row renderer for create interest bank reference grid
	* @return SerializableRowRenderer
	*/
	private SerializableRowRenderer createGridRowRenderer ()
	{
	    return new SerializableRowRenderer ()
	    {
	        private static final long serialVersionUID = 1286741854793498525L;

					public void render(Row row, Object data) throws Exception
	        {
	            renderDataRow(row, (ProductBenchmark)data);
	        }

	        private void renderDataRow(Row row, ProductBenchmark productBenchmark)
	        {
	            new Label(productBenchmark.getProductCode()).setParent(row);
	            new Label(productBenchmark.getProductName()).setParent(row);
	            new Label(sdf.format(productBenchmark.getEffectiveDate())).setParent(row);
	            // Rates are stored as fractions after doInsert divided them, so multiplying by
	            // ONE_HUNDREDS shows them in percent again: 0.0525 appears as 5.25.
	            new Label(couponFormat.format(productBenchmark.getBenchmarkRate().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
	            new Label(couponFormat.format(productBenchmark.getAdditionalRate().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
	        }

	    };
	}


}
