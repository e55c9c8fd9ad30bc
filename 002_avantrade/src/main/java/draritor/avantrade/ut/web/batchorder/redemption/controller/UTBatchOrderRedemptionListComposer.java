/*
 * Lists today's redemption batch summaries, one grid row per product summary, and opens a detail
 * page when a product name is clicked. On compose it registers its window with the enclosing batch
 * main window, loads summaries for the redemption transaction type only, and installs a row
 * renderer. The renderer looks up each row's product so units and amounts use that product's
 * decimal settings. Clicking the product link builds an argument map from the product, its
 * investment manager and the summary, then navigates to the redemption detail page named in the UT
 * resources.
 */
package draritor.avantrade.ut.web.batchorder.redemption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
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
import java.util.ArrayList;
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

public class UTBatchOrderRedemptionListComposer extends CommonGridComposer {

	private static final long serialVersionUID = 3391294162954930436L;
	
	private Window winUTBatchOrderRedemptionList;
	private AbstractMainWindowBatch parent;
	
	/**
	 * Time-of-day formatter, used for the cut-off time cells and the current time passed to the
	 * detail page; sdf2 below formats the current date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	private SimpleDateFormat sdf2 = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Pattern read from the UT resources under this key, used only for the transaction count
	 * column, unlike the per-product patterns built in the renderer.
	 */
	private final NumberFormat integerFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		BatchOrderEngine batchOrderEngine = (BatchOrderEngine) ContextHelper.getApplicationContext().getBean("UTBatchOrderEngine");
		
		// The window's parent component must be an AbstractMainWindowBatch or this cast throws
		// ClassCastException; this window is then registered on it as the initiate window.
		parent = (AbstractMainWindowBatch) winUTBatchOrderRedemptionList.getParent();
		parent.setWinInitiate(winUTBatchOrderRedemptionList);
		
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.REDEMPTION.getCode());
		
		// The list holds a single redemption code, and the date is the current date passed through
		// DateUtil.getDateOnly, so only that day's redemption summaries are loaded.
		List<BatchOrderSummaryByProduct> transactions = batchOrderEngine.listTransactionSubBO(trxTypes, DateUtil.getDateOnly(new Date()));
		
		// modelList and gridResult are inherited from CommonGridComposer; each element of the
		// model reaches the renderer as one BatchOrderSummaryByProduct.
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Builds the argument map for the detail page, mixing display strings with raw values
	 * (productId, the cut-off Date, amountDecimal). Date and time are taken when the link is
	 * clicked, not when the list loaded. A failing product or investment manager lookup throws out
	 * of the click listener.
	 */
	private Map<String, Object> getArgs(BatchOrderSummaryByProduct transaction) throws DraritorException {
		
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		Map<String, Object> args = new HashMap<String, Object>();
		
		Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
		
		args.put("transactionDate", sdf2.format(new Date()));
		args.put("transactionTime", sdf.format(new Date()));
		args.put("productCode", product.getProductCode());
		args.put("isinCode", product.getIsinCode());
		args.put("productName", product.getProductName());
		args.put("cutOffTime", sdf.format(transaction.getDailyCutOffTime()));
		args.put("issuer", product.getIssuerProductCode());
		String invManager = utReferenceLookupEngine.getInvestmentManagerById(product.getInvManagerId()).getFullName();
		args.put("investmentManager",invManager);
		args.put("currency", product.getCurrency());
		// The count is passed as plain text here, while the list column formats it with
		// integerFormatDecimal.
		args.put("numberOfTransaction", transaction.getTotalTransaction().toString());
		args.put("productId", transaction.getProductId());
		args.put("dailyCutOffTime", transaction.getDailyCutOffTime());
		args.put("amountDecimal", product.getAmountDecimal());
		
		return args;
	}
	
	/**
	 * Each render call fetches the lookup bean and the product again, so a grid of n summaries
	 * makes n product lookups.
	 */
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -5622795193348998354L;
			
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BatchOrderSummaryByProduct) data);
			}
			
			private void renderDataRow(final Row row, final BatchOrderSummaryByProduct transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				
				Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
				
				String productName =  product.getProductName();
				// Cells are appended in column order: product name link, cut-off time, total
				// units, total settlement amount, transaction count.
				final A code = new A(productName);
				code.setParent(row);
				
				new Label(sdf.format(transaction.getDailyCutOffTime())).setParent(row);
				
				// Units use the product's unit decimal setting and amounts its amount decimal
				// setting, so two products in one grid can show different precision.
				String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
				NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
				NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
				
				new Label(numberFormatInteger.format(transaction.getTotalUnit())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTotalSettlementAmount())).setParent(row);
				new Label(integerFormatDecimal.format(transaction.getTotalTransaction())).setParent(row);
				
				// The listener closes over this row's summary, so a click opens details for that
				// product and getArgs runs its lookups again at click time.
				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 6479356857216731114L;
					
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")) {
							navigateTo(ResourceHelper.getUtResource("zul.utBatchOrderRedemptionDetail"), getArgs(transaction), winUTBatchOrderRedemptionList);
						}
					}
				});
			}
		};
	}
}
