/*
 * Shows today's subscription and RSP batch orders as a grid with one row per product, and opens a
 * detail page when a product name is clicked. On compose, the window registers itself with its
 * enclosing batch window, fetches per-product summaries for today, and binds them to the grid
 * through the row renderer. Each rendered row looks up its product to get the name and the number
 * of amount decimals used for formatting. A click builds an argument map of that product's
 * PRE_BATCH_ORDER transactions and header label values, then passes it with this window to
 * navigateTo along with the detail page path.
 */
package draritor.avantrade.sinvest.web.batchorder.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.BatchOrderSummaryByProduct;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.BatchOrderEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class SinvestBatchOrderSubscriptionListComposer extends
		CommonGridComposer {

	private static final long serialVersionUID = -2334245714708198179L;	
	/**
	 * Its parent must be an AbstractMainWindowBatch, or the cast in doAfterCompose throws
	 * ClassCastException.
	 */
	private Window winUTBatchOrderSubscriptionList;	
	private AbstractMainWindowBatch parent;
	/**
	 * Time pattern, used both for the cut-off time and for the current time passed to the detail
	 * page; sdf2 below holds the date pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	private SimpleDateFormat sdf2 = new SimpleDateFormat(FormatterUtil.getDateFormat());

	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";

	/**
	 * Built once per class from the UT resource pattern and shared by every row to format
	 * transaction counts.
	 */
	private static final NumberFormat integerFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		BatchOrderEngine batchOrderEngine = (BatchOrderEngine) ContextHelper
				.getApplicationContext().getBean("UTBatchOrderEngine");

		// The parent window is kept so this list can register itself as the window that starts the
		// batch flow.
		parent = (AbstractMainWindowBatch) winUTBatchOrderSubscriptionList
				.getParent();
		parent.setWinInitiate(winUTBatchOrderSubscriptionList);		
		
		// The filter covers subscription and RSP codes. getArgs builds the same list again, so
		// both must change together or the detail page will list different transactions than the
		// summary.
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(Short.valueOf(TrxType.SUBSCRIPTION.getCode()));
		trxTypes.add(Short.valueOf(TrxType.RSP.getCode()));
		
	    // getDateOnly on the current time limits the summaries to today's trading date, whatever
	    // time the page is opened.
	    List<BatchOrderSummaryByProduct> transactions = batchOrderEngine.listTransactionSubBO(trxTypes, DateUtil.getDateOnly(new Date()));

		// modelList and gridResult are inherited fields; the model is set before the renderer,
		// which turns each BatchOrderSummaryByProduct into one row.
		modelList = new ListModelList(transactions);		
	    
	    gridResult.setModel(modelList);	    	    
		gridResult.setRowRenderer(createGridRowRenderer());
	}
	
	/**
	 * Runs on each click, so the transaction list and product details are queried again at that
	 * moment rather than taken from the grid. Only the cut-off time and the transaction count come
	 * from the summary row.
	 */
	private Map<String, Object> getArgs(final BatchOrderSummaryByProduct transaction) throws DraritorException {
		BatchOrderEngine batchOrderEngine = (BatchOrderEngine) ContextHelper
				.getApplicationContext().getBean("UTBatchOrderEngine");
		
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) 
				ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");

		Map<String, Object> args = new HashMap<String, Object>();
		
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(Short.valueOf(TrxType.SUBSCRIPTION.getCode()));
		trxTypes.add(Short.valueOf(TrxType.RSP.getCode()));
		
	    // Only transactions still in PRE_BATCH_ORDER status, of the same types and for today, are
	    // passed to the detail page under the key listTrx.
	    List<Transaction> trxs =  batchOrderEngine.listTrxForBatch(transaction.getProductId(), ProcessStatus.PRE_BATCH_ORDER.getCode(), trxTypes, DateUtil.getDateOnly(new Date()));
	    		
		args.put("listTrx",trxs);		
		
		Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
		
		String productCode = product.getProductCode();
		String issinCode = product.getIsinCode();
		String productName = product.getProductName();
		String issuerProductCode = product.getIssuerProductCode();
		String currency = product.getCurrency();
		
		// Date and time of the click are formatted separately with the date and time patterns.
		args.put("lblTransactionDate",sdf2.format(new Date()));
		args.put("lblTransactionTime",sdf.format(new Date()));
		args.put("lblProductCode",productCode);
		args.put("lblIsinCode",issinCode);
		args.put("lblProductName",productName);
		args.put("lblCutOffTime",sdf.format(transaction.getDailyCutOffTime()));
		args.put("lblIssuer",issuerProductCode);
		
		String invManager = utReferenceLookupEngine.getInvestmentManagerById(product.getInvManagerId()).getFullName();
		
		args.put("investmentManager",invManager);
		args.put("lblCurrency",currency);
		// The count comes from the summary loaded when the grid was built, so it can differ from
		// the size of listTrx if transactions changed in between.
		args.put("lblNumberOfTransaction",transaction.getTotalTransaction().toString());
		// The raw decimal count is passed on so the detail page can format amounts the same way
		// the grid does.
		args.put("amountDecimal",product.getAmountDecimal());
		return args;
	}
	
	/**
	 * Cells are added in the order name link, cut-off time, total settlement amount, transaction
	 * count, which must match the grid's column order.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3694206821012566014L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BatchOrderSummaryByProduct) data);
			}

			private void renderDataRow(Row row, final BatchOrderSummaryByProduct transaction)
					throws DraritorException {
				
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) 		
						ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				
				// One product lookup is made for each rendered row.
				Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
				
				String productName = product.getProductName();
				
				final A code = new A(productName);
				code.setParent(row);
				
				new Label(sdf.format(transaction.getDailyCutOffTime())).setParent(row);

				// The pattern is built per product so that each row's settlement amount shows that
				// product's own number of decimal places.
				String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				
				NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
				
				new Label(numberFormatDecimal.format(transaction.getTotalSettlementAmount())).setParent(row);
				new Label(integerFormatDecimal.format(transaction.getTotalTransaction())).setParent(row);
				
				// The listener keeps the row's summary through the final parameter, so a click
				// opens the detail for that row's product.
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					
					private static final long serialVersionUID = -5412072547511572114L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							navigateTo(SinvestResourceHelper.getSinvestResource("zul.sinvestBatchOrderSubscriptionDetail"),
									getArgs(transaction), winUTBatchOrderSubscriptionList);
						}
					}
				});
			}
		};
	}	
	
}
