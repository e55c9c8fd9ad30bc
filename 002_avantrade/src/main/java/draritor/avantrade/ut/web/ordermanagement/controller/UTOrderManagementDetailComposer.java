/*
 * Shows one product's transactions that are in pre-order-management status as a locally paged grid
 * with a checkbox per row, and sends the checked ones to a cancellation confirmation page. The
 * product and transaction type come from the "id" and "trxType" arguments. doAfterCompose loads
 * the whole list once into transactions, and paging later only slices it into modelList by offset
 * and limit. The renderer, the select-all handler and the cancel handler all take a row's first
 * child as its checkbox. The offset field is shared: paging sets it and each rendered row
 * increments it.
 */
package draritor.avantrade.ut.web.ordermanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowListDetail;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.OrderManagementTransaction;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.OrderManagementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.transactionauthorization.subscription.controller.UTTransactionSubscriptionDetailComposer;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UTOrderManagementDetailComposer extends CommonGridComposer {	
	private static final long serialVersionUID = 1L;

	private Window winOrderManagementDetail;

    private AbstractMainWindowListDetail parent;
    private Checkbox chkSelectAll;
    private Label msgNoChecked;

    /**
     * Passed to the confirmation page as the "button" argument.
     */
    private final String CANCEL="cancel";
    private static final Logger log = LogManager.getLogger(UTOrderManagementDetailComposer.class);

    /**
     * DecimalFormat pattern built from the product's unit decimal count. It is filled in
     * doAfterCompose before the model is assigned, so it is ready when the first row renders.
     */
    private String formatUnit;
	private String formatAmount;
	
	private static final Logger logger = LogManager.getLogger(UTTransactionSubscriptionDetailComposer.class);
	
	private Div divTransaction;
	private Paging paging;
	/**
	 * Index in transactions of the current page's first row. The renderer also uses it as a
	 * running row counter, so once a page has rendered it has moved past that page's rows.
	 */
	private int offset;
	private int limit;
	/**
	 * Full result list kept for the life of the window; paging slices it and never queries the
	 * engine again.
	 */
	private List<OrderManagementTransaction> transactions;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		
		OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper.getApplicationContext()
				.getBean("OrderManagementEngine");
		
		// The enclosing window must be an AbstractMainWindowListDetail, and registering this
		// window as its detail lets back navigation work.
		parent = (AbstractMainWindowListDetail) winOrderManagementDetail.getParent();
        parent.setWinDetail(winOrderManagementDetail);      
        
		 UUID productId = (UUID) arg.get("id");
		 // The "trxType" argument must be a Short, otherwise the cast throws ClassCastException.
		 transactions = orderManagementEngine.searchTransactionByProductId(productId, ProcessStatus.PRE_ORDER_MANAGEMENT.getCode(),(Short) arg.get("trxType"));
		 log.debug("sizeTransactions="+transactions);
		 
		 gridResult.setRowRenderer(createGridRowRenderer());
		 // The page size must be known before the paging widget is configured. It falls back to 10
		 // when the parameter lookup fails.
		 limit = getRecordSize();
		 offset = 0;
		 // The total is the full list size, so the widget computes the page count itself: for
		 // example, 23 records with a limit of 10 give three pages.
		 paging.setTotalSize(transactions.size());
		 paging.setPageSize(limit);
		 paging.setActivePage(0);
		 paging.setDetailed(true);
		 paging.addEventListener("onPaging", new OnPagingEventListener());
	     paging.setParent(divTransaction);
	     
	        UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext()
	                .getBean("UTReferenceLookupEngine");
	        Product product = utReferenceLookupEngine.getProductById(productId);
	        
	        formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
		    formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
		    
		    List<OrderManagementTransaction> displayedTrx = new ArrayList<OrderManagementTransaction>();
		    // Same slice as refreshModel: up to limit rows starting at offset, stopping early at
		    // the end of the list. An empty list gives an empty grid.
		    for (int i = offset; i < offset + limit && i <transactions.size(); i++) {
				displayedTrx.add(transactions.get(i));
			}
		    
		    modelList = new ListModelList(displayedTrx);
			gridResult.setModel(modelList);
			gridResult.setRowRenderer(createGridRowRenderer());
	    
	}
	
	 protected SerializableRowRenderer createGridRowRenderer() {
	        
	        // result list row renderer
	        return new SerializableRowRenderer() {
	        	private static final long serialVersionUID = -3069180122775579027L;

				public void render(Row row, Object data) throws Exception {
	                // handler for rendering data row
					renderDataRow(row, (OrderManagementTransaction) data);
	            }

	            private void renderDataRow(Row row, OrderManagementTransaction orderManagementTransaction) throws DraritorException {
	                // selection checkbox
	                final Checkbox cbDet = new Checkbox();
	                
	                cbDet.setParent(row);
	                // row number
	                new Label(++offset+"").setParent(row);
	                
	                // transaction code
	                new Label(orderManagementTransaction.getTrxNo()).setParent(row);
	                
	                // Formats the transaction date with the application date pattern. A null date
	                // makes Calendar.setTime throw.
	                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	                Calendar cal = Calendar.getInstance();
	                Date date = orderManagementTransaction.getTrxDate();
	                cal.setTime(date);
	                new Label(sdf.format(cal.getTime())).setParent(row);
	                // customer data
	                new Label(orderManagementTransaction.getCifBank()).setParent(row);
	                new Label(orderManagementTransaction.getAccNo()).setParent(row);
	                new Label(orderManagementTransaction.getCustName()).setParent(row);
	                new Label(orderManagementTransaction.getBranchName()).setParent(row);

	                // Formatters are rebuilt for every row from the patterns prepared in
	                // doAfterCompose.
	                NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
	                NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
	                
	                // unit
	                
	                new Label(numberFormatUnit.format(orderManagementTransaction.getOrderUnit())).setParent(row);

	                // net amount
	                new Label(numberFormatAmount.format(orderManagementTransaction.getNetAmount())).setParent(row);             
	              
	                // fee amount
	                new Label(numberFormatAmount.format(orderManagementTransaction.getFeeAmount())).setParent(row);

	                
	                // keep select-all checkbox in sync with row checkboxes
	                cbDet.addEventListener("onCheck", new SerializableEventListener() {
                    private static final long serialVersionUID = -6539424206768370479L;

                    public void onEvent(Event event) throws Exception {
                    	String eventName = event.getName();
                    	if(eventName.equals("onCheck")){
                        	// Only the rows of the current page are in the grid, so select-all
                        	// reflects that page alone.
                        	List<Row> rows = gridResult.getRows().getChildren();
                           	if (doCheckAll(rows)) {
                            	chkSelectAll.setChecked(true);
                        	} else {
                            	chkSelectAll.setChecked(false);
                        	}
                    	}
                    }
                });
	            }

				
	        };
	        
	        
	    }
	 
	 /**
	  * Returns true unless some row's first-child checkbox is unchecked. Rows whose first child is
	  * not a Checkbox are skipped, and an empty grid returns true.
	  */
	 boolean doCheckAll(List<Row> rows) {
	        boolean checked = true;
	        for (Row row : rows) {
	            Checkbox checkbox = null;
	            Component child = row.getFirstChild();
	            if (child instanceof Checkbox) {
	                checkbox = (Checkbox) child;
	                if (!checkbox.isChecked()) {
	                    checked = false;
	                }
	            }
	        }
	        return checked;
	    }
	 
	
    /**
     * Copies the select-all state onto the checkbox of each row now in the grid, which means the
     * current page only.
     */
    public void onCheck$chkSelectAll(Event e) {
        List<Row> rows = gridResult.getRows().getChildren();
        for (Row row : rows) {
            Checkbox checkbox = null;

            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                checkbox = (Checkbox) child;
                if (chkSelectAll.isChecked()) {
                    checkbox.setChecked(true);
                } else {
                    checkbox.setChecked(false);
                }
            }
        }
    }

    public void onClick$btnBack(Event e) {
        // go back to the order management list
        backTo(parent.getWinList(), winOrderManagementDetail);
    }

    @SuppressWarnings("unchecked")
	public void onClick$btnCancelBooking(Event e) {
    	Map<String, Object> args = new HashMap<String, Object>();
    	args.put("new", org.zkoss.xel.fn.CommonFns.getLabel("btn.common.createnew"));
    	args.put("zul", parent.getCreateZul());
    	args.put("title", org.zkoss.xel.fn.CommonFns.getLabel("lbl.ut.ordermanagement.titlepage"));
    	args.put("button", CANCEL);
    	args.put("composer", parent.getConfirmComposer());
    	args.put("date", arg.get("date"));
    	args.put("time", arg.get("time"));
    	args.put("transactionType", arg.get("transactionType"));
    	args.put("productCode", arg.get("productCode"));
    	args.put("productName", arg.get("productName"));
    	args.put("productId", arg.get("id"));
    	args.put("issuerName", arg.get("issuerName"));
    	args.put("isinCode", arg.get("isinCode"));
    	args.put("cutOffTime", arg.get("cutOffTime"));
    	args.put("currency", arg.get("currency"));
    	args.put("transactionTypeSubmit", arg.get("transactionTypeSubmit"));
      
        // Navigation happens only when at least one row is checked; otherwise the no-selection
        // message is shown and the page stays.
        if (doProcessed()) {
        	List<Row> listRows = gridResult.getRows().getChildren();
        	List<OrderManagementTransaction> listTransaction = new ArrayList<OrderManagementTransaction>(); 
            Checkbox chk = null;
        	for (int i=0; i<listRows.size();i++){
        		Row row = listRows.get(i);
        		 chk = null;

                 Component child = row.getFirstChild();
                 if (child instanceof Checkbox) {
                     chk = (Checkbox) child;
                     if (chk.isChecked()) {
                    	 	log.debug("ordermanagement="+listTransaction);
	                    	 // The row index i is used as the modelList index. This relies on the
	                    	 // grid rows being rendered from modelList in the same order, so only
	                    	 // transactions on the current page can be picked.
	                    	 OrderManagementTransaction orderManagementTransaction = (OrderManagementTransaction) modelList.get(i);
	                    	 log.debug("ordermanagement1="+orderManagementTransaction);
	                    	 listTransaction.add(orderManagementTransaction);
                    	 
                     }
                 }
        	}
        
        args.put("listTransaction", listTransaction);
        navigateTo(ResourceHelper.getUtResource("zul.utOrderManagementConfirm"), args, winOrderManagementDetail);
        } else {
            msgNoChecked.setVisible(true);
        }
    }

    /**
     * Returns true exactly when doValidate finds a checked row.
     */
    public boolean doProcessed() {
        List<Row> rows = gridResult.getRows().getChildren();
        if (doValidate(rows)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if any row's first-child checkbox is checked; once set, the result never goes
     * back to false. An empty grid returns false.
     */
    public boolean doValidate(List<Row> rows) {
        boolean checked = false;
        for (Row row : rows) {
            Checkbox checkbox = null;

            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                checkbox = (Checkbox) child;
                if (checkbox.isChecked()) {
                    checked = true;
                }
            }
        }
        return checked;
    }
  
  //Paging Handling
	public final class OnPagingEventListener implements SerializableEventListener {
		 
		private static final long serialVersionUID = -203452526927303948L;

		/**
		 * Page indexes start at zero: page 2 with a limit of 10 gives offset 20, so transactions
		 * 20 to 29 show. Select-all is cleared because the new page's checkboxes start unchecked.
		 */
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offset = pageNo * limit;
			refreshModel(offset);
			chkSelectAll.setChecked(false);
		}
	}

    /**
     * Replaces the modelList field with a new model holding the slice. The cancel handler reads
     * that field, so it must be the model the grid shows. With 23 transactions, a limit of 10 and
     * an offset of 20, the loop stops at the end of the list and yields three rows.
     */
    void refreshModel(int offset) {
       modelList.clear();
       this.offset = offset;
       List<OrderManagementTransaction> displayedTrx = new ArrayList<OrderManagementTransaction>();
       
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}
		
		paging.setTotalSize(transactions.size());
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
    }
    
    /**
     * A DraritorException from the lookup is logged and 10 is kept. A non-numeric value makes
     * Integer.valueOf throw NumberFormatException, which is not caught here.
     */
    private int getRecordSize() {
		int size = 10;
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
}
