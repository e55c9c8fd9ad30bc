/*
 * Shows, page by page, the redemption transactions pending cancellation for the product passed in
 * the productId argument. doAfterCompose registers the window as the parent's detail view, fetches
 * the full list once and configures the Paging control with a page size from a system parameter.
 * It builds decimal patterns from the product and binds the first slice of the list to the grid.
 * The paging listener computes a new offset and refreshModel swaps in the matching slice. The row
 * renderer numbers rows by pre-incrementing the shared offset, so offset must hold the page start
 * before each model is bound. The back button returns to the summary window.
 */
package draritor.avantrade.ut.web.ordermanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.OrderManagementTransaction;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.OrderManagementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.transactionauthorization.subscription.controller.UTTransactionSubscriptionDetailComposer;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UTOrderManagementRedemptionOutgoingDetailComposer extends CommonComposer {
	private static final long serialVersionUID = -4286855834505860300L;

	private Window winUTOrderManagementOutgoingDetail;
	private AbstractMainWindowApproval parent;
	private ListModelList modelList;
	private Grid gridResult;
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * Decimal pattern strings built from the product's amount and unit decimals in doAfterCompose;
	 * the renderer reads them, so they must be set before any row renders.
	 */
	private String formatAmount;
	private String formatUnit;
	private static final Logger logger = LogManager.getLogger(UTTransactionSubscriptionDetailComposer.class);
	
	private Div divTransaction;
	private Paging paging;
	/**
	 * offset is the start index of the current page and also the running row counter advanced by
	 * the renderer; limit is the page size.
	 */
	private int offset,limit;
	/**
	 * Holds the whole result list for the product; pages are in-memory slices of it, and it is not
	 * fetched again when paging.
	 */
	private List<Transaction> transactions;

	// -- Standard constructor -- //
	public UTOrderManagementRedemptionOutgoingDetailComposer() {

	}
	    
	/*
	 * Overridden methods
	 */
	@Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        
        OrderManagementEngine orderManagementEngine = (OrderManagementEngine)ContextHelper.getApplicationContext().getBean("OrderManagementEngine");
        parent = (AbstractMainWindowApproval) winUTOrderManagementOutgoingDetail.getParent();
        // Registering as the detail window pairs with the summary composer's registration, which
        // btnBack relies on.
        parent.setWinDetail(winUTOrderManagementOutgoingDetail);
        UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        int trxType = TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_REDEMPTION.getCode();
        avmEngine.getPendingTransactions(userId, trxType);
        transactions = new ArrayList<Transaction>();
        
        // Pending cancellations of the selected product
        transactions = orderManagementEngine.listCancellationbyProductForApprovalOutgoing((UUID)arg.get("productId"), ProcessStatus.PENDING_CANCELLATION.getCode(), userId, trxType);
        
        gridResult.setRowRenderer(createGridRowRenderer());

        // Paging
        limit = getRecordSize();
        offset = 0;
        
        // Total size and page size fix the page count, e.g. 25 records with a limit of 10 give 3
        // pages.
        paging.setTotalSize(transactions.size());
        paging.setPageSize(limit);
        paging.setActivePage(0);
        paging.setDetailed(true);
        paging.addEventListener("onPaging", new OnPagingEventListener());
        paging.setParent(divTransaction);

        UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
        
        Product product = utReferenceLookupEngine.getProductById((UUID)arg.get("productId"));
        
        formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
        formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());

        List<Transaction> displayedTrx = new ArrayList<Transaction>();
        // Copies indices offset to offset+limit-1, stopping at the list end; with 25 records,
        // offset 20 and limit 10 it copies indices 20 to 24.
        for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
            displayedTrx.add(transactions.get(i));
        }
        
        modelList = new ListModelList(displayedTrx);
        gridResult.setModel(modelList);
        gridResult.setRowRenderer(createGridRowRenderer());
    }	

	public void onClick$btnBack(Event e){
		// Hides this detail window and brings back the summary window that the summary composer
		// stored in the parent.
		backTo(parent.getWinSummary(), winUTOrderManagementOutgoingDetail);
	}
	
	
    // Create row renderer for trx grid
	protected SerializableRowRenderer createGridRowRenderer() {
	    return new SerializableRowRenderer() {
	        
            private static final long serialVersionUID = 1668275845619097672L;
	        
	        @Override
	        public void render(Row row, Object data) throws Exception {
	            // Model elements are cast to OrderManagementTransaction here, so each element of
	            // the list must be of that type.
	            renderDataRow(row, (OrderManagementTransaction) data);
	        }
	        
	        /**
	         * Method that renders rows for each transaction variable
	         * @param row - Row
	         * @param orderManagementTransaction - OrderManagementTransaction object
	         * @throws DraritorException - exception 
	         */
	        private void renderDataRow(Row row, OrderManagementTransaction orderManagementTransaction) throws DraritorException {
                // The row number comes from pre-incrementing offset; on the second page offset
                // starts at 10, so rows show 11, 12 and so on, leaving offset advanced.
                new Label(++offset + "").setParent(row);
                new Label(orderManagementTransaction.getTrxNo()).setParent(row);
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
                Calendar cal = Calendar.getInstance();
                Date trxDate = orderManagementTransaction.getTrxDate();
                cal.setTime(trxDate);
                new Label(sdf.format(cal.getTime())).setParent(row);
                new Label(orderManagementTransaction.getCifBank()).setParent(row);
                new Label(orderManagementTransaction.getAccNo()).setParent(row);
                new Label(orderManagementTransaction.getCustName()).setParent(row);
                new Label(orderManagementTransaction.getBranchName()).setParent(row);
                
                // Units use the product's unit-decimal pattern; net and fee amounts below use the
                // amount-decimal pattern.
                NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
                NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
                
                new Label(numberFormatUnit.format(orderManagementTransaction.getOrderUnit())).setParent(row);;
                new Label(numberFormatAmount.format(orderManagementTransaction.getNetAmount())).setParent(row);;
                new Label(numberFormatAmount.format(orderManagementTransaction.getFeeAmount())).setParent(row);;
                
            }
	    };           
	}

    public final class OnPagingEventListener implements SerializableEventListener {
        private static final long serialVersionUID = -7436087753970876073L;
        
        @Override
        public void onEvent(Event event) throws Exception {
            PagingEvent pe = (PagingEvent) event;
            int pageNo = pe.getActivePage();
            // Active pages are zero-based, so page index 2 with a limit of 10 gives offset 20.
            offset = pageNo * limit;
            refreshModel(offset);
        }
        
    }	

    void refreshModel(int offset) {
        modelList.clear();
        // Setting offset before the new model is bound makes the renderer number rows from the
        // start of the page.
        this.offset = offset;
        List<Transaction> displayedTrx = new ArrayList<Transaction>();
        for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
            displayedTrx.add(transactions.get(i));
        }
        // The list does not change between pages, so the total stays the same and the page count
        // holds.
        paging.setTotalSize(transactions.size());
        modelList = new ListModelList(displayedTrx);
        gridResult.setModel(modelList);
    }
    
    private int getRecordSize() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        // Default page size, used when the parameter lookup throws DraritorException.
        int size = 10;
        try {
            SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
            // Only DraritorException falls back to 10. A non-numeric parameter value throws
            // NumberFormatException, which propagates out of doAfterCompose.
            size = Integer.valueOf(sysParam.getParamValue());
        } catch (DraritorException e) {
            // The failure is logged and the default of 10 is kept, so the page still loads.
            logger.error(e.getMessage(), e);
        }
        return size;
    }
}
