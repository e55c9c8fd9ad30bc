/*
 * Shows the product benchmarks entered on the create screen in a read-only grid and submits them
 * as one benchmark group when the user confirms. doAfterCompose registers the window with its
 * enclosing create window, then init binds the "mapList" argument to the grid. On Confirm,
 * doInsert turns each rate from percent into a fraction, wraps the list in a new group and hands
 * it to the product benchmark engine. The outcome becomes the text of a notification page, and
 * Back returns to the create window without submitting.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.ProductBenchmark;
import draritor.avantrade.fi.model.domain.ProductBenchmarkGroup;
import draritor.avantrade.fi.model.engine.ProductBenchmarkEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkCreateConfirmComposer extends CommonComposer {

    /**
     * Enclosing create window, set in doAfterCompose; it supplies the window that Back returns to
     * and the create page that the notification offers as its "new" target.
     */
    private AbstractMainWindowCreate parent;

    private Window winFoundationInterestBenchmarkConfirm;
    private Grid grdInterestBenchmarkConfirm;
    private ListModelList modelList;

    private static final long serialVersionUID = -5538285410106436023L;

    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

    private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
    /**
     * Built once per composer from the configured pattern; the grid uses it to format rates while
     * they are still in percent.
     */
    private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));


    private static final String MODULE_NAME = "Benchmark Rate";


    /* (non-Javadoc)
     * @see draritor.avantrade.common.controller.CommonComposer#doAfterCompose(org.zkoss.zk.ui.Component)
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The confirm window must sit inside an AbstractMainWindowCreate, or this cast throws
        // ClassCastException.
        parent = (AbstractMainWindowCreate) winFoundationInterestBenchmarkConfirm.getParent();
        parent.setWinConfirm(winFoundationInterestBenchmarkConfirm);
        // Runs only after super.doAfterCompose, which wires grdInterestBenchmarkConfirm and arg;
        // init needs both.
        init();
    }


    /**
     * get data from zul
     * @return
     * @throws DraritorException
     */
    private List<ProductBenchmark> getInterestBenchmarkObject() throws DraritorException {
        // Unchecked cast: the caller must put a List of ProductBenchmark under "mapList", the same
        // list that init shows in the grid.
        return (List<ProductBenchmark>) arg.get("mapList");
    }

    /**
     * Execute the creation process
     * @return
     * @throws DraritorException
     */
    private ReturnCode doInsert() throws DraritorException {
        ProductBenchmarkEngine engine = (ProductBenchmarkEngine) ContextHelper.getApplicationContext().getBean("productBenchmarkEngine");
        List<ProductBenchmark> lstProductBenchmarks = getInterestBenchmarkObject();
        ProductBenchmarkGroup productBenchmarkGroup= new ProductBenchmarkGroup();
        // Each call makes a new random group id.
        productBenchmarkGroup.setProductBenchmarkGroupId(UUID.randomUUID());
        productBenchmarkGroup.setProductBenchmarks(lstProductBenchmarks);
    	// The caller must pass "cmbBenchmarkReference"; a missing value throws
    	// NullPointerException here, before any rate is changed.
    	productBenchmarkGroup.setBenchmarkName(arg.get("cmbBenchmarkReference").toString());
    	// Counts the entries whose two rates the loop has divided, so the catch reverses only
    	// those.
    	int converted = 0;
    	try {
    	//change 100% to 1
    	for (ProductBenchmark productBenchmark : lstProductBenchmarks) {
    		// Per the note above, 100 percent becomes 1, so an entered 5.25 is submitted as
    		// 0.0525.
    		productBenchmark.setAdditionalRate(productBenchmark.getAdditionalRate().divide(BondsConstant.ONE_HUNDREDS));
    		productBenchmark.setBenchmarkRate(productBenchmark.getBenchmarkRate().divide(BondsConstant.ONE_HUNDREDS));
    		converted++;
    	}
        return engine.submitProductBenchmark(TransactionType.CREATE_PRODUCT_BENCHMARK,productBenchmarkGroup,productBenchmarkGroup,null);
    	} catch (RuntimeException e) {
    		// The window stays open, so put the shared rates back in percent.
    		for (ProductBenchmark productBenchmark : lstProductBenchmarks.subList(0, converted)) {
    			productBenchmark.setAdditionalRate(productBenchmark.getAdditionalRate().multiply(BondsConstant.ONE_HUNDREDS));
    			productBenchmark.setBenchmarkRate(productBenchmark.getBenchmarkRate().multiply(BondsConstant.ONE_HUNDREDS));
    		}
    		// Rethrown after the restore, so onClick$btnConfirm sees the original exception.
    		throw e;
    	}
    }

    public void onClick$btnBack (){
        // Goes back without calling doInsert, so the rates stay in percent.
        backTo (parent.getWinCreate(), winFoundationInterestBenchmarkConfirm);
    }

    /**
     * Create row renderer for interest bank reference grid
     * @return
     */
    private SerializableRowRenderer createGridRowRenderer ()
    {
        return new SerializableRowRenderer ()
        {
            	private static final long serialVersionUID = -4929844845022285503L;
				public void render(Row row, Object data) throws Exception
            {
                renderDataRow(row, (ProductBenchmark)data);
            }

            private void renderDataRow(Row row, ProductBenchmark productBenchmark)
            {
                new Label(productBenchmark.getProductCode()).setParent(row);
                new Label(productBenchmark.getProductName()).setParent(row);
                new Label(sdf.format(productBenchmark.getEffectiveDate())).setParent(row);
                // Formats the rate as held in the entry, which is percent here because doInsert
                // divides only when Confirm is pressed.
                new Label(couponFormat.format(productBenchmark.getBenchmarkRate())).setParent(row);
                new Label(couponFormat.format(productBenchmark.getAdditionalRate())).setParent(row);
            }

        };
    }


	private void init() {
		List mapList = (List) arg.get("mapList");
		// The model is built from the entries the caller passed in, so each row renders one
		// ProductBenchmark from that list.
		modelList = new ListModelList(mapList);
		grdInterestBenchmarkConfirm.setModel(modelList);
		grdInterestBenchmarkConfirm.setRowRenderer(createGridRowRenderer());
	}

    public void onClick$btnConfirm (){

        // Arguments for the notification page: a label for its "new" button, the create page to
        // reopen and the title. "Notification" is added below, once the outcome is known.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("new",CommonFns.getLabel("btn.common.createnew"));
        args.put("zul",parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.fi.ib.create.confirm.title"));

        try{
            // Only DraritorException becomes a failure notice. Any other exception skips navigateTo
            // and leaves this window open.
            ReturnCode result = doInsert();
            if (!result.isError())
            {
                // The text is looked up from the engine's result code, filled with MODULE_NAME and
                // the chosen reference name.
                args.put("Notification",CommonFns.getLabel("lbl.fi.ib.create.notifysuccess",new Object[]{MessageHelper.getMessage(result.getCode(),new Object[] {MODULE_NAME, arg.get("cmbBenchmarkReference")})}));
            }
            else
            {
                args.put("Notification",CommonFns.getLabel("lbl.fi.ib.create.notifyfail",new Object[]{MessageHelper.getMessage(result.getCode(), new Object[] {MODULE_NAME, arg.get("cmbBenchmarkReference")})}));
            }
        }catch (DraritorException e) {
            args.put("Notification",CommonFns.getLabel("lbl.fi.ib.create.notifyfail",new Object[]{MessageHelper.getMessage(e.getCode(), new Object[] {MODULE_NAME, arg.get("cmbBenchmarkReference")})}));
        }

        // Reached after success, an error return code, or a caught DraritorException alike.
        navigateTo (ResourceHelper.getFiResource("zul.notify"),args,winFoundationInterestBenchmarkConfirm);

    }

}
