/*
 * Shows the pending FI buy transactions that wait for the signed-in user's approval, as a paged
 * grid with totals. doAfterCompose loads the whole pending list once from the AVM engine, sets up
 * the Paging control and fills the first page. Each paging event recomputes the start index and
 * calls refreshModel, which rebuilds the grid model for that slice of the same in-memory list.
 * Both paths sum face value and settlement amount over the shown page only. The row renderer turns
 * each item back into a Transaction and builds its cells, using the shared offset field as a
 * running row number.
 */
package draritor.avantrade.fi.web.transaction.buy.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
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

/**
 * Composer listing the pending FI Buy transactions awaiting the current user's approval.
 *
 */
public class FIBuyOutgoingComposer extends CommonComposer {

    private static final long serialVersionUID = 1L;

    private AbstractMainWindowApproval parent;

    private Window winFIBuyOutgoing;

    private Label lblTotalFaceValue;

    private Label lblTotalProceed;

    /**
     * Running sum of face values for the page now shown; reset to zero before each page is summed.
     */
    private BigDecimal totalFaceValue = BigDecimal.ZERO;

    private BigDecimal totalProceed = BigDecimal.ZERO;

    private Grid gridResult;
    private ListModelList editModel;

    private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
    /**
     * Turns a fractional final price into a percentage for display.
     */
    private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);

    private static final String ZUL_OUTGOING_PAGE_NAME = "zul.fiBuyOutgoingDetail";
    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

    private final NumberFormat numberFormatPercentage = new DecimalFormat(
            ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
    private final NumberFormat numberFormatDecimal = new DecimalFormat(
            ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

    private Paging paging;
    /**
     * Start index of the current page in resultList, and also the row counter that the renderer
     * increments once per rendered row.
     */
    private int offset;
    /**
     * Page size, read once from the system parameter in doAfterCompose.
     */
    private int limit;

    private static final Logger logger = LogManager.getLogger(FIBuyOutgoingComposer.class);
    /**
     * Full pending list for this user; paging only slices it and never fetches again.
     */
    List<AVMApplicationData> resultList;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
	super.doAfterCompose(comp);
	// The enclosing window must be an AbstractMainWindowApproval or this cast fails; this window
	// is then registered with it as its summary.
	parent = (AbstractMainWindowApproval) winFIBuyOutgoing.getParent();
	parent.setWinSummary(winFIBuyOutgoing);
	// The totals are fields, so they are cleared before the first page is added up.
	this.totalFaceValue = BigDecimal.ZERO;
	this.totalProceed = BigDecimal.ZERO;
	UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
	resultList = avmEngine.getPendingTransactions(approverId,
		TransactionType.CREATE_FI_BUY_TRANSACTION.getCode());

	// The page size must be known before the paging control and the first slice use it.
	limit = getRecordSize();
	this.offset = 0;
	paging.setTotalSize(resultList.size());
	paging.setPageSize(limit);
	paging.setActivePage(0);
	paging.setDetailed(true);
	paging.addEventListener("onPaging", new OnPagingEventListener());

	// put the first page into the grid
	List<AVMApplicationData> displayedTrx = new ArrayList<AVMApplicationData>();
	// Takes at most limit items from offset; with 23 items and a limit of 10 the first page covers
	// indexes 0 to 9.
	for (int i = this.offset; i < (this.offset + limit) && i < resultList.size(); i++) {
	    displayedTrx.add(resultList.get(i));
	    Transaction transaction = (Transaction) Serialization.deserializedObject(resultList.get(i).getSerializedData());
	    totalFaceValue = totalFaceValue.add(transaction.getFaceValue());
	    totalProceed = totalProceed.add(transaction.getSettlementAmount());
	}
	// The labels show totals for the shown page, not for the whole pending list.
	lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
	lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));

	this.editModel = new ListModelList(displayedTrx);
	gridResult.setModel(editModel);
	gridResult.setRowRenderer(createGridRowRenderer());

    }

    /**
     * Builds a link whose text is the transaction number; a click opens the page named by the FI
     * resource key zulName and passes args to it.
     */
    private A createDataLink(Transaction transaction, String zulName, final Map<String, Object> args) {

	A link = new A(transaction.getTrxNo());
	link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

	    private static final long serialVersionUID = -1094473576184653357L;

	    @Override
	    public void onEvent(Event arg0) throws Exception {
		String eventName = arg0.getName();
		if (eventName.equals(Events.ON_CLICK)) {
		    navigateTo(ResourceHelper.getFiResource(zulName), args, winFIBuyOutgoing);
		}
	    }
	});
	return link;
    }

    /**
     * Looks the customer up by the transaction's customer id; when no customer is found the label
     * is built with a null value.
     */
    private Label bindCIF(Transaction transaction) throws DraritorException {

	FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
		.getApplicationContext().getBean("FIReferenceLookupEngine");

	Customer customer = fiReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
	if (customer != null) {
	    return new Label(customer.getCifBank());
	} else {
	    return new Label(null);
	}

    }

    /**
     * Same lookup pattern as bindCIF, but for the product code of the transaction's product.
     */
    private Label bindProductCode(Transaction transaction) throws DraritorException {
	FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
		.getApplicationContext().getBean("FIReferenceLookupEngine");

	Product product = fiReferenceLookupEngine.getProductById(transaction.getProductId());
	if (product != null) {
	    return new Label(product.getProductCode());
	} else {
	    return new Label(null);
	}

    }

    protected SerializableRowRenderer createGridRowRenderer() {

	return new SerializableRowRenderer() {

	    private static final long serialVersionUID = 4769201329612826106L;

	    public void render(Row row, Object data) throws Exception {

		renderDataRow(row, (AVMApplicationData) data);

	    }

	    private void renderDataRow(Row row, AVMApplicationData data) throws DraritorException {

		Transaction transaction = null;

		// Items whose data does not turn back into a Transaction are detached from the grid and
		// get no cells.
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());

		if (serializedData instanceof Transaction) {
		    transaction = (Transaction) serializedData;
		} else {
		    row.setParent(null);
		    row = null;
		    return;
		}

		// Pre-increment makes numbering start at offset + 1; on the third page with a limit of 10,
		// offset is 20, so the first row shows 21.
		new Label(++offset + "").setParent(row);
		createDataLink(transaction, ZUL_OUTGOING_PAGE_NAME, getArgs(data)).setParent(row);
		bindCIF(transaction).setParent(row);
		bindProductCode(transaction).setParent(row);
		// A final price of 0.985 becomes 98.5 before the percent pattern formats it.
		new Label(numberFormatPercentage.format(transaction.getFinalPrice().multiply(ONE_HUNDREDS)))
			.setParent(row);
		new Label(numberFormatDecimal.format((transaction.getFaceValue()))).setParent(row);
		new Label(numberFormatDecimal.format((transaction.getSettlementAmount()))).setParent(row);
		new Label(format.format(data.getSubmitTime())).setParent(row);

	    }

	};
    }

    /**
     * The detail page receives the whole AVM item under the key AVMData.
     */
    private Map<String, Object> getArgs(AVMApplicationData data) {
	Map<String, Object> args = new HashMap<String, Object>();
	args.put("AVMData", data);
	return args;
    }

    /**
     * Reads the rows-per-page system parameter and turns it into an int.
     */
    private int getRecordSize() {

	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
		.getBean("ReferenceLookupEngine");

	// This value is used when the system parameter lookup throws a DraritorException. Other failures,
	// such as a value that is not a number, are not caught here.
	int size = 10;

	try {
	    SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);

	    // Integer.valueOf parses the stored text; a value such as "15" gives a page size of 15.
	    size = Integer.valueOf(sysParam.getParamValue());
	} catch (DraritorException e) {
	    logger.error(e.getMessage(), e);
	}
	return size;
    }

    /**
     * Turns the selected page into a start index and reloads the grid for it.
     */
    public final class OnPagingEventListener implements SerializableEventListener {

	private static final long serialVersionUID = 7571797255564424789L;

	@Override
	public void onEvent(Event event) throws Exception {

	    PagingEvent pe = (PagingEvent) event;

	    int pageNo = pe.getActivePage();
	    // The zero-based page number times the page size gives the first index; page 2 with a
	    // limit of 10 starts at 20.
	    offset = pageNo * limit;
	    refreshModel(offset);
	}

    }

    /**
     * Shows the slice that starts at offset and recomputes the page totals; limit and resultList
     * must already be set by doAfterCompose.
     */
    void refreshModel(int offset) {
	// Clearing the old model and resetting the totals keeps rows and sums from the previous page
	// out of the new one.
	editModel.clear();
	totalFaceValue = BigDecimal.ZERO;
	totalProceed = BigDecimal.ZERO;
	// The field is set before the new model is attached, so the renderer numbers rows from this
	// page's start.
	this.offset = offset;
	List<AVMApplicationData> displayedTrx = new ArrayList<AVMApplicationData>();
	for (int i = offset; i < (offset + limit) && i < resultList.size(); i++) {
	    displayedTrx.add(resultList.get(i));
	    Transaction transaction = (Transaction) Serialization.deserializedObject(resultList.get(i).getSerializedData());
	    totalFaceValue = totalFaceValue.add(transaction.getFaceValue());
	    totalProceed = totalProceed.add(transaction.getSettlementAmount());
	}
	lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
	lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));

	paging.setTotalSize(resultList.size());
	// Attaching a fresh model makes the grid render again with the renderer set in doAfterCompose.
	editModel = new ListModelList(displayedTrx);
	gridResult.setModel(editModel);
    }

}
