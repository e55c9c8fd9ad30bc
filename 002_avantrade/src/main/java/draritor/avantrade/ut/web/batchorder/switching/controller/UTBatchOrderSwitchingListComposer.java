/*
 * Shows today's pre-batch switching orders as one grid row per product summary, and opens a detail
 * screen when a row's source product link is clicked. doAfterCompose fetches the summaries from
 * the batch order engine, registers its window with the parent batch window, and wires the model
 * and renderer into the grid. The renderer looks up each row's source and target products to build
 * its cells. The link's click listener builds the detail screen's arguments through getArgs. The
 * time and date formatters and the integer format are shared fields, used both when rendering and
 * when building arguments.
 */
package draritor.avantrade.ut.web.batchorder.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.BatchOrderSummaryByProduct;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.BatchOrderEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTBatchOrderSwitchingListComposer extends CommonGridComposer {
	private static final long serialVersionUID = 3391294162954930436L;
	private Window winUTBatchOrderSwitchingList;
	private AbstractMainWindowBatch parent;
	/**
	 * Time pattern, used for the cut-off column and for the transactionTime and cutOffTime
	 * arguments; sdf2 below holds the date pattern used for transactionDate.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat ( FormatterUtil.getTimeFormat() );
	private SimpleDateFormat sdf2 = new SimpleDateFormat ( FormatterUtil.getDateFormat() );
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Built once per composer from the UT resource pattern and applied to the transaction-count
	 * column of every row.
	 */
	private final NumberFormat integerFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		BatchOrderEngine batchOrderEngine = (BatchOrderEngine) ContextHelper.getApplicationContext().getBean("UTBatchOrderEngine");
		// The window must sit directly inside an AbstractMainWindowBatch, otherwise this cast
		// throws ClassCastException; the parent is then given this window as its initiating
		// window.
		parent = (AbstractMainWindowBatch) winUTBatchOrderSwitchingList.getParent();
		parent.setWinInitiate(winUTBatchOrderSwitchingList);
		// The switching-out and switching-in codes, the pre-batch-order status and today's date
		// with its time stripped restrict the list to today's pre-batch switching summaries; an
		// empty result gives an empty grid.
		List<BatchOrderSummaryByProduct> transactions = batchOrderEngine.listTransactionSwiBO(TrxType.SWITCHING_OUT.getCode(), TrxType.SWITCHING_IN.getCode(), ProcessStatus.PRE_BATCH_ORDER.getCode(), DateUtil.getDateOnly(new Date()));
		modelList = new ListModelList( transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		
	}
	
	/**
	 * Collects the values the detail screen reads: both product ids, the current date and time,
	 * the cut-off time, the transaction count as a string, and the switch-from product's
	 * descriptive fields plus its investment manager's name. No field of the switch-to product
	 * other than its id is included.
	 */
	private Map<String, Object> getArgs(BatchOrderSummaryByProduct transaction) throws DraritorException{
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("productId", transaction.getSwitchFrom());
		args.put("productIdIn", transaction.getSwitchTo());
		args.put("dailyCutOffTime", transaction.getDailyCutOffTime());	
		Product product = utReferenceLookupEngine.getProductById(transaction.getSwitchFrom());
		args.put("transactionDate", sdf2.format( new Date()));
		args.put("transactionTime", sdf.format( new Date()));
		args.put("productCode", product.getProductCode());
		args.put("isinCode", product.getIsinCode());
		args.put("productName", product.getProductName());
		args.put("cutOffTime", sdf.format(transaction.getDailyCutOffTime()));
		args.put("issuer", product.getIssuerProductCode());
		
		// The manager is resolved by the product's investment manager id, and only the full name
		// is passed on.
		String invManager = utReferenceLookupEngine.getInvestmentManagerById(product.getInvManagerId()).getFullName();
		args.put("investmentManager", invManager);
		args.put("currency", product.getCurrency());
		args.put("numberOfTransaction", transaction.getTotalTransaction().toString());
		args.put("amountDecimal", product.getAmountDecimal());
		return args;
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -6697524898102901281L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BatchOrderSummaryByProduct) data);
			}
			
			// Adds six cells in column order: source product name as a clickable link, target
			// product name, cut-off time, total units, total settlement amount and transaction
			// count.
			private void renderDataRow(Row row, final BatchOrderSummaryByProduct transaction) throws DraritorException{	
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				Product product = utReferenceLookupEngine.getProductById(transaction.getSwitchFrom());
				
				String switchFrom = product.getProductName();
				A code = new A(switchFrom);
				code.setParent(row);
				
				String switchTo  = utReferenceLookupEngine.getProductById(transaction.getSwitchTo()).getProductName();
				new Label(switchTo).setParent(row);
				
				new Label(sdf.format(transaction.getDailyCutOffTime())).setParent(row);
				
				// Both patterns come from the switch-from product's amount and unit decimal
				// settings, so precision can differ from row to row; the unit pattern is the one
				// held in numberFormatInteger.
				String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());	
				String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());	
				
				NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
				NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
				
				new Label(numberFormatInteger.format(transaction.getTotalUnit())).setParent(row);

				new Label(numberFormatDecimal.format(transaction.getTotalSettlementAmount())).setParent(row);
				
				new Label(integerFormatDecimal.format(transaction.getTotalTransaction())).setParent(row);
				
				// Only the link cell is clickable, and the listener captures this row's summary,
				// so a click opens the detail screen for that row.
				code.addEventListener("onClick", new SerializableEventListener() {
					
					private static final long serialVersionUID = -1445970964220077829L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							Map<String, Object> arg = new HashMap<String, Object>();
							arg.put("gridResult", gridResult);
							// The arguments are built when the click happens, so transactionDate
							// and transactionTime reflect the moment of the click, not the moment
							// of rendering.
							navigateTo(ResourceHelper.getUtResource("zul.utBatchOrderSwitchingDetail"), getArgs(transaction), winUTBatchOrderSwitchingList);
						}
					}
				});
			
			}		
		};
	}
	
	

}
