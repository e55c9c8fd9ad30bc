/*
 * Shows the current user's pending FI buy settlement approvals and pending settlement rejections
 * in two paged grids, with a face value total and a proceeds total beside each grid.
 * doAfterCompose registers the window with its approval parent and calls show, which fetches both
 * full lists once. show then sets up the pagers, totals the first page, and binds each grid's
 * model and row renderer. On a page change, a paging listener works out the new offset and calls
 * refreshModelSettle or refreshModelCancel, which rebuild only that grid's page slice and its
 * totals. The row renderers read and advance the shared offset fields as row counters.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

public class FISettlementBuyOutgoingComposer extends CommonComposer {
	private static final long serialVersionUID = 1891332408291498173L;
	private Window winFISettlementOutgoing;
	private AbstractMainWindowApproval parent;
	private static Logger log = LogManager
			.getLogger(FISettlementBuyOutgoingComposer.class);
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	/**
	 * Used for face value, settlement amount and all four total labels; the pattern is read from
	 * the FI resource key format.decimal.nom.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper
			.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	/**
	 * Static, so the bean is fetched once when the class loads and is shared by every instance of
	 * this composer.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper
			.getFiResource(PERCENT_FORMAT_PROPERTIES));
	/**
	 * These two transaction type codes choose which pending items avmEngine returns for the
	 * settlement grid and for the cancel grid.
	 */
	private static final int TRX_TYPE_SETTLEMENT = TransactionType.CREATE_FI_BUY_SETTLEMENT.getCode();
	private static final int TRX_TYPE_CANCEL = TransactionType.CREATE_FI_BUY_REJECT_SETTLEMENT.getCode();
    /**
     * Formats each row's submit time in the last column of both grids.
     */
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	private	static final String ZUL_DETAIL_NAME = "zul.fiSettlementBuyOutgoingDetail";
	
	private Grid gridResultSettlement;
	private Grid gridResultCancel;
	private ListModelList modelListSettlement;
	private ListModelList modelListCancel;
	private Label lblTotalFaceValueSettlement;
	private Label lblTotalProceedSettlement;
	private Label lblTotalFaceValueCancel;
	private Label lblTotalProceedCancel;

	/**
	 * Each total covers only the rows on the page being shown, not the whole pending list; show
	 * and the refresh methods reset it to zero before summing.
	 */
	private BigDecimal totalProceedSettlement = BigDecimal.ZERO;
	private BigDecimal totalFaceValueSettlement = BigDecimal.ZERO;
	private BigDecimal totalProceedCancel = BigDecimal.ZERO;
	private BigDecimal totalFaceValueCancel = BigDecimal.ZERO;
	private static final Logger logger = LogManager.getLogger(FISettlementBuyOutgoingComposer.class);

	// paging Settlement
	private Paging pagingSettle;
	/**
	 * Holds the index of the first row on the current settlement page, and is also incremented by
	 * the settlement renderer as each row draws, so it ends up past the page's last row.
	 */
	private int offsetSettle;
	private int limitSettle;
	/**
	 * Full pending settlement list, fetched once in show; paging slices it in memory and does not
	 * query again.
	 */
	List<AVMApplicationData> settlementList;

	// paging Cancel
	private Paging pagingCancel;
	private int offsetCancel;
	private int limitCancel;
	List<AVMApplicationData> cancelList;

	public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The window must sit inside an AbstractMainWindowApproval, otherwise this cast fails;
        // setWinSummary hands the parent this window.
        parent = (AbstractMainWindowApproval) winFISettlementOutgoing.getParent();
        parent.setWinSummary(winFISettlementOutgoing);
		show();
	}
	
    /**
     * Builds the contract number cell; a click opens the detail page named by
     * zul.fiSettlementBuyOutgoingDetail and passes the transaction's id under the key
     * transactionId.
     */
    private A createDataLink(final Transaction transaction) {
        A link = new A();
        link.setLabel(transaction.getContractNo());
        link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
            private static final long serialVersionUID = -909736163705135472L;

            public void onEvent(Event event) throws Exception {
                if (event.getName().equals(Events.ON_CLICK)) {
                    Map<String, Object> args = new HashMap<String, Object>();
                    args.put("transactionId", transaction.getTrxId());
                    navigateTo(ResourceHelper.getFiResource(ZUL_DETAIL_NAME),
                            args, winFISettlementOutgoing);
                }
            }
        });
        return link;
    }
    
   protected SerializableRowRenderer createGridRowRendererSettlement() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 4524881678061774603L;
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (AVMApplicationData) data);
            }

            // Deserialises the stored Transaction and looks up its customer and product, so each
            // row makes two lookup calls; a settlement row holds number, contract link, CIF,
            // product name, price, face value, settlement amount and submit time.
            private void renderDataRow(Row row, AVMApplicationData avmData)
                    throws DraritorException {
                Transaction transaction = (Transaction) Serialization
                        .deserializedObject(avmData.getSerializedData());

                // Pre-increment, so with offsetSettle at 20 (third page of 10) the first row is
                // labelled 21 and the next 22.
                new Label(++offsetSettle + "").setParent(row);
                Customer customer = getCustomerById(transaction.getCustomerId());
                Product product = getProductById(transaction.getProductId());
                
                log.debug("transaction : "+transaction.getTrxId());
                createDataLink(transaction).setParent(row);
                new Label(customer.getCifBank()).setParent(row);
                new Label(product.getProductName()).setParent(row);
                // The final price is multiplied by BondsConstant.ONE_HUNDREDS before formatting
                // with the percent pattern from format.decimal.percent.
                new Label(numberFormatPercentage.format(transaction.getFinalPrice()
                        .multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
                new Label(numberFormatDecimal.format(transaction.getFaceValue()))
                		.setParent(row);
                new Label(numberFormatDecimal.format(transaction.getSettlementAmount()))
                		.setParent(row);
                new Label(format.format(avmData.getSubmitTime())).setParent(row);
            }
        };
    }
			
	protected SerializableRowRenderer createGridRowRendererCancel() {
        return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8453917411076168375L;
			public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (AVMApplicationData) data);
            }

            // Draws the same columns as the settlement renderer plus a customer name cell after
            // the CIF, so the cancel grid has one more column.
            private void renderDataRow(Row row, AVMApplicationData avmData)
                    throws DraritorException {
                Transaction transaction = (Transaction) Serialization
                        .deserializedObject(avmData.getSerializedData());

                // Uses offsetCancel as the running row counter, the same way the settlement
                // renderer uses offsetSettle.
                new Label(++offsetCancel + "").setParent(row);
                Customer customer = getCustomerById(transaction.getCustomerId());
                Product product = getProductById(transaction.getProductId());
                
                log.debug("transaction : "+transaction.getTrxId());
                createDataLink(transaction).setParent(row);
                new Label(customer.getCifBank()).setParent(row);
				// Personal customers show their first name; every other customer type shows the
				// company name.
				if (CustomerType.PERSONAL.getCode() == customer
						.getCustomerType().shortValue()) {
					new Label(customer.getFirstName()).setParent(row);
				} else {
					new Label(customer.getCompanyName()).setParent(row);
				}
                new Label(product.getProductName()).setParent(row);
                new Label(numberFormatPercentage.format(transaction.getFinalPrice()
                        .multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
                new Label(numberFormatDecimal.format(transaction.getFaceValue()))
                		.setParent(row);
                new Label(numberFormatDecimal.format(transaction.getSettlementAmount()))
                		.setParent(row);
                new Label(format.format(avmData.getSubmitTime())).setParent(row);
            }
        };
	}
	
	/**
	 * Runs once from doAfterCompose, so each pager gets exactly one paging listener; the renderers
	 * are set here and are kept when the refresh methods later replace only the models.
	 */
	private void show() throws DraritorException {
		settlementList = avmEngine.getPendingTransactions(
				SecurityContextHelper.getAuthenticatedPrincipal().getUserId(),
				TRX_TYPE_SETTLEMENT);
		cancelList = avmEngine.getPendingTransactions(
				SecurityContextHelper.getAuthenticatedPrincipal().getUserId(),
				TRX_TYPE_CANCEL);

		// dapatkan limit record per page
		int limit = getRecordSize();

		// Settlement
		limitSettle = limit;
		offsetSettle = 0;

		// The total size is the full list length, so the pager can show every page even though
		// each model holds only one page.
		pagingSettle.setTotalSize(settlementList.size());
		pagingSettle.setPageSize(limitSettle);
		pagingSettle.setActivePage(0);
		pagingSettle.setDetailed(true);
		pagingSettle.addEventListener(ZulEvents.ON_PAGING, new OnPagingEventListenerSettle());

		// Cancel
		limitCancel = limit;
		offsetCancel = 0;
		
		pagingCancel.setTotalSize(cancelList.size());
		pagingCancel.setPageSize(limitCancel);
		pagingCancel.setActivePage(0);
		pagingCancel.setDetailed(true);
		pagingCancel.addEventListener(ZulEvents.ON_PAGING, new OnPagingEventListenerCancel());
		
		// Settlement
		totalFaceValueSettlement = BigDecimal.ZERO;
		totalProceedSettlement = BigDecimal.ZERO;
		
		// Settlement
		// tampung transaction on display page
		// dan gabungkan nilainya
		List<AVMApplicationData> displayedSettleTrx = new ArrayList<AVMApplicationData>();
		// Entries are added to the page before the type check, so an item that does not
		// deserialise to a Transaction is still listed but is left out of both totals.
		if (settlementList != null && settlementList.size() > 0) {
			// With a limit of 10 and 25 items, this takes indexes 0 to 9; the size bound stops a
			// short last page, such as 20 to 24, from reading past the end.
			for (int i = offsetSettle; i < offsetSettle + limit
					&& i < settlementList.size(); i++) {
				displayedSettleTrx.add(settlementList.get(i));
				Object obj = Serialization
						.deserializedObject(settlementList.get(i)
								.getSerializedData());
				if (obj instanceof Transaction) {
					Transaction transaction = (Transaction) obj;

					totalFaceValueSettlement = totalFaceValueSettlement
							.add(transaction.getFaceValue());
					totalProceedSettlement = totalProceedSettlement
							.add(transaction.getSettlementAmount());
				}
			}
		}
		
		// Cancel
		totalFaceValueCancel = BigDecimal.ZERO;
		totalProceedCancel = BigDecimal.ZERO;
		List<AVMApplicationData> displayedCancelTrx = new ArrayList<AVMApplicationData>();
		if (cancelList != null && cancelList.size() > 0) {
			// tampung transaction on display page
			// dan gabungkan nilainya
			for (int i = offsetCancel; i < offsetCancel + limit
					&& i < cancelList.size(); i++) {
				displayedCancelTrx.add(cancelList.get(i));
				Object obj = Serialization.deserializedObject(cancelList
						.get(i).getSerializedData());
				if (obj instanceof Transaction) {
					Transaction transaction = (Transaction) obj;

					totalFaceValueCancel = totalFaceValueCancel
							.add(transaction.getFaceValue());
					totalProceedCancel = totalProceedCancel
							.add(transaction.getSettlementAmount());
				}
			}
		}
		
		// The labels are set before the grids are bound, and show the first page's sums.
		lblTotalProceedSettlement.setValue(numberFormatDecimal
				.format(totalProceedSettlement));
		lblTotalFaceValueSettlement.setValue(numberFormatDecimal
				.format(totalFaceValueSettlement));

		lblTotalProceedCancel.setValue(numberFormatDecimal
				.format(totalProceedCancel));
		lblTotalFaceValueCancel.setValue(numberFormatDecimal
				.format(totalFaceValueCancel));
		
		//Settlement
        modelListSettlement = new ListModelList(displayedSettleTrx);
        gridResultSettlement.setModel(modelListSettlement);
        gridResultSettlement.setRowRenderer(createGridRowRendererSettlement());

        //Cancel
        modelListCancel = new ListModelList(displayedCancelTrx);
        gridResultCancel.setModel(modelListCancel);
        gridResultCancel.setRowRenderer(createGridRowRendererCancel());
	}
	
	/**
	 * Closes whichever window is active on the application desktop, which need not be this one.
	 */
	public void onClick$btnOk(Event e) {
		((DefaultDesktop) (Object) SessionManager
				.getAppDesktop())
				.closeActiveWindow();
	}

	/**
	 * Fetches the engine bean by name from the application context on every call, once per
	 * rendered row.
	 */
	private Customer getCustomerById(UUID customerId)
			throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		return fiReferenceLookupEngine.getCustomerById(customerId);
	}

	private Product getProductById(UUID productId)
			throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		return fiReferenceLookupEngine.getProductById(productId);
	}

	/**
	 * Page size from the RECORD_PER_PAGE system parameter. If the lookup throws DraritorException,
	 * the error is logged and 10 is used.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;

		try {
			SysParam sysParam = referenceLookupEngine
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;
	}

	public final class OnPagingEventListenerSettle implements
			SerializableEventListener {
		private static final long serialVersionUID = 1288707524112311286L;

		/**
		 * Turns the zero-based active page into a row offset; for example page 3 with a limit of
		 * 10 gives offset 30.
		 */
		public void onEvent(Event evt) throws Exception {
			PagingEvent pe = (PagingEvent) evt;
			int pageNo = pe.getActivePage();

			offsetSettle = pageNo * limitSettle;
			refreshModelSettle(offsetSettle);
		}
	}
	/**
	 * Rebuilds the settlement page starting at offset, resets and recomputes both settlement
	 * totals for that slice, and updates the labels; the cancel grid is untouched.
	 */
	void refreshModelSettle(int offset) {

		// Empties the model currently bound to the grid before a new one replaces it.
		modelListSettlement.clear();

		totalFaceValueSettlement = BigDecimal.ZERO;
		totalProceedSettlement = BigDecimal.ZERO;

		// offsetSettle must be reset to the page start before the loop, because rendering the
		// previous page moved it forward.
		offsetSettle = offset;

		// tampung transaction on display page dan gabungkan nilainya
		List<AVMApplicationData> displayedSettleTrx = new ArrayList<AVMApplicationData>();
		if (settlementList != null && settlementList.size() > 0) {

			for (int i = offsetSettle; i < offsetSettle + limitSettle
					&& i < settlementList.size(); i++) {
				displayedSettleTrx.add(settlementList.get(i));
				Object obj = Serialization.deserializedObject(settlementList
						.get(i).getSerializedData());
				if (obj instanceof Transaction) {
					Transaction transaction = (Transaction) obj;

					totalFaceValueSettlement = totalFaceValueSettlement.add(transaction
							.getFaceValue());
					totalProceedSettlement = totalProceedSettlement
							.add(transaction.getSettlementAmount());
				}
			}
		}
		lblTotalFaceValueSettlement.setValue(numberFormatDecimal
				.format(totalFaceValueSettlement));
		lblTotalProceedSettlement.setValue(numberFormatDecimal
				.format(totalProceedSettlement));
		
        // A new model is bound rather than the cleared one being refilled; the renderer set in
        // show draws it and numbers rows from offset plus one.
        modelListSettlement = new ListModelList(displayedSettleTrx);
        gridResultSettlement.setModel(modelListSettlement);
	}
	
	public final class OnPagingEventListenerCancel implements
			SerializableEventListener {
		private static final long serialVersionUID = -7317403237083006477L;

		/**
		 * Same calculation as the settlement listener, applied to limitCancel and offsetCancel;
		 * for example page 1 with a limit of 10 gives offset 10.
		 */
		public void onEvent(Event evt) throws Exception {
			PagingEvent pe = (PagingEvent) evt;
			int pageNo = pe.getActivePage();

			offsetCancel = pageNo * limitCancel;
			refreshModelCancel(offsetCancel);
		}
	}
	/**
	 * Mirrors refreshModelSettle for the cancel list: it clears the old model, rebuilds the slice
	 * from offset, resets and sums both cancel totals, and rebinds the grid.
	 */
	void refreshModelCancel(int offset) {

		modelListCancel.clear();

		totalFaceValueCancel = BigDecimal.ZERO;
		totalProceedCancel = BigDecimal.ZERO;

		// Resetting here undoes the advance the cancel renderer made while drawing the previous
		// page, so the loop and the row numbers both start at the new page.
		offsetCancel = offset;

		// tampung transaction on display page dan gabungkan nilainya
		List<AVMApplicationData> displayedCancelTrx = new ArrayList<AVMApplicationData>();
		if (cancelList != null && cancelList.size() > 0) {

			for (int i = offsetCancel; i < offsetCancel + limitCancel
					&& i < cancelList.size(); i++) {
				displayedCancelTrx.add(cancelList.get(i));
				Object obj = Serialization.deserializedObject(cancelList.get(i)
						.getSerializedData());
				if (obj instanceof Transaction) {
					Transaction transaction = (Transaction) obj;

					totalFaceValueCancel = totalFaceValueCancel.add(transaction
							.getFaceValue());
					totalProceedCancel = totalProceedCancel.add(transaction
							.getSettlementAmount());
				}
			}
		}
		lblTotalFaceValueCancel.setValue(numberFormatDecimal
				.format(totalFaceValueCancel));
		lblTotalProceedCancel.setValue(numberFormatDecimal
				.format(totalProceedCancel));
		
        // The cancel grid's renderer stays as set in show; only the model changes, and rows are
        // numbered from offset plus one.
        modelListCancel = new ListModelList(displayedCancelTrx);
        gridResultCancel.setModel(modelListCancel);
	}
}
