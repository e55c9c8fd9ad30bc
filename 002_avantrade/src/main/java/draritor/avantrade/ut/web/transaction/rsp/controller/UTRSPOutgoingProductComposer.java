/*
 * Lists outgoing RSP transactions for one branch, summarised per product, in a ZK grid, and opens
 * a per-product detail page from each row. doAfterCompose registers this window with the enclosing
 * MainWinUTRSPOutgoing, turns the "trxType" argument into a transaction type code, loads summaries
 * from RSPEngine and binds them to the grid. Each row's product-name link calls getArgs on click
 * to build the detail page's arguments. The back button returns to the per-branch window held by
 * the parent, so it relies on doAfterCompose having run first.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.model.engine.RSPEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTRSPOutgoingProductComposer extends CommonGridComposer {

    private static final long serialVersionUID = 8359332462576025556L;
    /**
     * Window handed to navigateTo and backTo as the current window; its parent must be a
     * MainWinUTRSPOutgoing.
     */
    private Window winUTRSPOutgoingPerProduct;
    
    private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
    /**
     * Time pattern used for cut-off times and the current time; sdf2 below gives the current date.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
    
    private SimpleDateFormat sdf2 = new SimpleDateFormat(FormatterUtil.getDateFormat());
    
    /**
     * Set in doAfterCompose and null before it, so onClick$btnBack depends on composition having
     * finished.
     */
    private MainWinUTRSPOutgoing parent;
    
    private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
    /**
     * Formats transaction counts with the pattern found under the UT resource key below.
     */
    private final java.text.NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
    
    private static final String UT = "ut";

    @Override
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
        	
			private static final long serialVersionUID = 393321176860459927L;

			@Override
            public void render(Row row, Object data) throws Exception {
                TransactionSummaryByProduct d = (TransactionSummaryByProduct) data;
                renderDataRow(row, d);
            }
            
            private void renderDataRow(Row row, final TransactionSummaryByProduct transaction) throws DraritorException {
            	UTReferenceLookupEngine utReferenceLookupEngine=(UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");

        		// One product lookup per rendered row supplies the link text, decimal precision
        		// and currency.
        		Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
            	String productName = product.getProductName();
            	A code = new A(productName);
            	code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					
					private static final long serialVersionUID = 1054885365470656713L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals(Events.ON_CLICK)){
							// getArgs runs at click time, so the detail list is queried again and
							// the date and time labels show the moment of the click, not of
							// rendering.
							navigateTo(ResourceBundle.getBundle(UT).getString("zul.utRSPOutgoingPerDetail"),  getArgs(transaction),winUTRSPOutgoingPerProduct);
						}
					}
				});
            	
            	// The pattern follows the product's amountDecimal, so settlement amounts are shown
            	// with each product's own precision.
            	String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
        		java.text.NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
            	
            	// Cells are added in the order link, cut-off time, settlement amount, currency,
            	// count, which the grid's columns must follow.
            	code.setParent(row);
                new Label(sdf.format(transaction.getDailyCutOffTime())).setParent(row);
                new Label(numberFormatDecimal.format(transaction.getTotalSettlementAmount())).setParent(row);
                new Label(product.getCurrency()).setParent(row);
                new Label(numberFormatInteger.format(transaction.getTotalTransaction())).setParent(row);
            }
        };
    }
    
    @Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");

		
		// Throws ClassCastException if the window sits under any other type; registering the
		// window lets the parent return to this screen.
		parent = (MainWinUTRSPOutgoing) winUTRSPOutgoingPerProduct.getParent();
		parent.setWinPerProduct(winUTRSPOutgoingPerProduct);
	
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		int trxType;
		
		// "create" gives CREATE_RSP and "edit" gives UPDATE_RSP, case-insensitively; any other
		// value, such as "delete", gives DELETE_RSP. A missing trxType throws
		// NullPointerException.
		if(arg.get("trxType").toString().equalsIgnoreCase("create")){
			trxType =  TransactionType.CREATE_RSP.getCode();
		} else if(arg.get("trxType").toString().equalsIgnoreCase("edit")){
			trxType =  TransactionType.UPDATE_RSP.getCode();
		} else {
			trxType =  TransactionType.DELETE_RSP.getCode();
		}
		
		List<TransactionSummaryByProduct> transactions = new ArrayList<TransactionSummaryByProduct>();

		transactions = rspEngine.listTransactionByBranchOutgoing(userId, trxType, (UUID) arg.get("branchId"));
		// modelList and gridResult come from CommonGridComposer.
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}
    
    public void onClick$btnBack(Event e) {
    	// Returns to the per-branch window that the parent has kept.
    	backTo(parent.getWinPerBranch(), winUTRSPOutgoingPerProduct);
    }
    
    @SuppressWarnings("unchecked")
	public Map<String, Object> getArgs(TransactionSummaryByProduct transaction) throws DraritorException {
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
		UTReferenceLookupEngine utReferenceLookupEngine=(UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		
		Map<String, Object> args = new HashMap<String, Object>();
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		int trxType;
		
		// Repeats the mapping in doAfterCompose, so the detail query uses the same type code as
		// the summary list.
		if(arg.get("trxType").toString().equalsIgnoreCase("create")){
			trxType =  TransactionType.CREATE_RSP.getCode();
		} else if(arg.get("trxType").toString().equalsIgnoreCase("edit")){
			trxType =  TransactionType.UPDATE_RSP.getCode();
		} else {
			trxType =  TransactionType.DELETE_RSP.getCode();
		}
		
		// Fetches the individual RSPs behind this summary row, matched by branch argument, product
		// and cut-off time, for the detail page's list.
		List<RSP> trxs = rspEngine.listTransactionByProductOutgoing(userId, trxType, (UUID) arg.get("branchId"), transaction.getProductId(), transaction.getDailyCutOffTime());
		args.put("listTrx", trxs);
		
		Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
		String productCode = product.getProductCode();
		String issinCode = product.getIsinCode();
		String productName = product.getProductName();
		UUID invManagerId = product.getInvManagerId();
		// The investment manager lookup result is dereferenced directly.
		String invManager = utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName();
		String currency = product.getCurrency();
		
		// Both stamps come from separate new Date() calls made while the arguments are built.
		args.put("lblTransactionDate", sdf2.format(new Date()));
		args.put("lblTransactionTime", sdf.format(new Date()));
		args.put("lblProductCode", productCode);
		args.put("lblIsinCode", issinCode);
		args.put("lblProductName", productName);
		args.put("lblCutOffTime", sdf.format(transaction.getDailyCutOffTime()));
		args.put("lblInvManager", invManager);
		args.put("lblCurrency", currency);
		args.put("lblNumberOfTransaction", (transaction.getTotalTransaction()).toString());
		// branchId is taken from the summary row, while the query above used the screen's own
		// branchId argument.
		args.put("branchId", transaction.getTrxBranchId());
		args.put("productId", transaction.getProductId());
		// Passed through from this screen's arguments; a missing branchName throws
		// NullPointerException.
		args.put("branchName", arg.get("branchName").toString());
		args.put("dailyCutOff", arg.get("dailyCutOff"));
		// Lets the detail page format amounts with the same precision as this grid.
		args.put("amountDecimal", product.getAmountDecimal());
		
		return args;
		
	}
}
