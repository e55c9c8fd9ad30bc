/*
 * Drives an approval screen for pending IPO booking cancellation requests. On composition it
 * fetches the approval items assigned to the logged-in user, shows one page of them in a grid with
 * a checkbox, a link and a rejection-note box per row, and sums the page's face value and
 * settlement amount into footer labels. Each row's components get ids built from the order's
 * transaction id, and the select-all, validation and selection methods look them up again by those
 * ids. Approve and Reject validate the selection and open a confirm dialog whose map carries the
 * action. confirmDialogDoYes then calls the order management engine and, on approval, a
 * posting-file engine before navigating to a notification page.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.OrderIPO;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.OrderManagementEngine;
import draritor.avantrade.fi.model.engine.PostingFileEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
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
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * Uses CommonComposer's showConfirmDialog and navigateTo, and overrides its confirmDialogDoYes
 * hook to carry out the confirmed action.
 */
public class FIIPOBookingCancelationApprovalComposer extends CommonComposer {

    private static final long serialVersionUID = 4069162805515842983L;
    private static final Logger log = LogManager
	    .getLogger(FIIPOBookingCancelationApprovalComposer.class);

    private static final String width = "98%";
    private static final String style = "color : red";
    /**
     * Text of the error label placed under each rejection note. It is static, so it is resolved
     * once when the class loads.
     */
    private static String errMessage = CommonFns
	    .getLabel("msg.common.rejectionnoteempty");
    /**
     * Shown by doValidateCheckbox when no row checkbox is ticked.
     */
    private Label errEmptySelected;

    /**
     * Formats each item's action time. It is per instance because SimpleDateFormat keeps mutable
     * state.
     */
    private SimpleDateFormat format = new SimpleDateFormat(
	    FormatterUtil.getDateTimeFormat());

    private Window winFIIpoBookingCancelApproval;
    /**
     * Enclosing approval window, taken from the window's parent in doAfterCompose; it supplies
     * getCreateZul for the notification page arguments.
     */
    private AbstractMainWindowApproval parent;

    /**
     * Pattern from the FI resource bundle, used for face value, settlement amount and both page
     * totals.
     */
    private static final NumberFormat numberFormatDecimal = new DecimalFormat(
	    ResourceHelper.getFiResource("format.decimal.nom"));

    /**
     * Used only for the final price column, after the price is multiplied by
     * BondsConstant.ONE_HUNDREDS.
     */
    private static final NumberFormat numberFormatPercentage = new DecimalFormat(
	    ResourceHelper.getFiResource("format.decimal.percent"));

    private static final int TXT_NOTE_MAX_LENGTH = 255;

    /**
     * Resource key that resolves to the detail page opened from a row's transaction-number link.
     */
    private static final String ZUL_DETAIL_NAME = "zul.fiBookingOrderIPOApprovalDetail";

    private Grid grdResult;
    /**
     * Holds only the current page's items. Every selection and validation loop iterates this list,
     * so ticked rows on other pages are never considered.
     */
    private ListModelList resultModelList;

    private Checkbox selectAll;

    private Label errCommonError;

    private Label lblTotalFaceValue, lblTotalProceed;

    /**
     * Sums over the displayed page only, not over the whole result list.
     */
    private BigDecimal totalFaceValue = BigDecimal.ZERO,
	    totalTotalProceed = BigDecimal.ZERO;

    /**
     * Key and values of the argument map passed to showConfirmDialog and read back in
     * confirmDialogDoYes.
     */
    private static final String Action = "Action";
    private static final String Approve = "Approve";
    private static final String Reject = "Reject";

    private Paging paging;
    /**
     * Index of the first item on the current page; the row renderer also increments it once per
     * rendered row.
     */
    private int offset;
    private int limit;
    /**
     * All pending items fetched in refreshGrid; paging slices this list without fetching again.
     */
    List<AVMApplicationData> resultList;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
	super.doAfterCompose(comp);

	// Registers this window as the summary window of the enclosing approval container. The cast
	// fails if the window sits under another kind of parent.
	parent = (AbstractMainWindowApproval) winFIIpoBookingCancelApproval
		.getParent();
	parent.setWinSummary(winFIIpoBookingCancelApproval);

	log.debug("doAfterCompose");

	// The renderer is set before refreshGrid assigns a model, so the first render already uses it.
	grdResult.setRowRenderer(getRowRenderer());
	refreshGrid();
    }

    /**
     * Fetches the pending items, resets paging to the first page and shows that page with its
     * totals. A DraritorException is logged and leaves the grid as it was.
     */
    private void refreshGrid() {

	try {

	    AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	    UUID inputterId = SecurityContextHelper
		    .getAuthenticatedPrincipal().getUserId();
	    // Restricted to items where the current user is the approver and the transaction type is
	    // IPO cancellation.
	    resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(
		    inputterId,
		    TransactionType.CREATE_FI_IPO_CANCELLATION.getCode());

	    // Example: with a page size of 10 and 23 items, the paging control shows 3 pages and the
	    // loop below fills items 0 to 9.
	    limit = getRecordSize();
	    offset = 0;
	    paging.setTotalSize(resultList.size());
	    paging.setPageSize(limit);
	    paging.setActivePage(0);
	    paging.setDetailed(true);

	    paging.addEventListener("onPaging",
		    new OnPagingEventListener());

	    List<AVMApplicationData> displayedTrx = new ArrayList<AVMApplicationData>();
	    // The loop stops at the page end or the list end, whichever comes first, so a short last
	    // page or an empty list needs no special case.
	    for (int i = offset; i < offset + limit
		    && i < resultList.size(); i++) {

		displayedTrx.add(resultList.get(i));
		// The payload is cast to IPOOrder, so every pending item of this type is expected to carry
		// one.
		IPOOrder transaction = (IPOOrder) Serialization
			.deserializedObject(
				resultList.get(i).getSerializedData());

		totalFaceValue = totalFaceValue.add(transaction.getFaceValue());

		totalTotalProceed = totalTotalProceed
			.add(transaction.getSettlementAmount());
	    }

	    lblTotalFaceValue.setValue(numberFormatDecimal.format(
		    totalFaceValue));

	    lblTotalProceed.setValue(numberFormatDecimal
		    .format(totalTotalProceed));

	    // Setting a new model makes the grid render each item through the row renderer, which
	    // advances offset as it goes.
	    resultModelList = new ListModelList(displayedTrx);

	    grdResult.setModel(resultModelList);
	} catch (DraritorException ex) {
	    log.error(ex.getMessage(), ex);
	}
    }

    /**
     * Builds the transaction-number link. Clicking it opens the detail page inside this window,
     * with the raw approval item passed as avmData.
     */
    private A createDataLink(final IPOOrder transaction,
	    final AVMApplicationData data) {

	A link = new A();
	link.setLabel(transaction.getTrxNo());

	link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
	    private static final long serialVersionUID = 2231374012324827710L;

	    @Override
	    public void onEvent(Event event) throws Exception {

		if (event.getName().equals(Events.ON_CLICK)) {
		    Map<String, Object> args = new HashMap<String, Object>();
		    args.put("avmData", data);
		    navigateTo(ResourceHelper.getFiResource(ZUL_DETAIL_NAME),
			    args, winFIIpoBookingCancelApproval);
		}
	    }
	});
	return link;
    }

    /**
     * Lays out one row per approval item in column order: checkbox, row number, link, customer,
     * product, face value, price, proceeds, submitter, action time, and a box holding the note and
     * its error label.
     */
    private SerializableRowRenderer getRowRenderer() {
	return new SerializableRowRenderer() {
	    private static final long serialVersionUID = -4705945997679407423L;

	    @Override
	    public void render(Row row, Object data) throws Exception {

		renderRow(row, (AVMApplicationData) data);
	    }

	    private void renderRow(Row row, AVMApplicationData data)
		    throws Exception {

		Object serializedData = Serialization
			.deserializedObject(data.getSerializedData());

		// An item whose payload is not an IPOOrder is left as an empty row.
		if (serializedData instanceof IPOOrder) {

		    row.setValue(data);

		    IPOOrder ipoOrder = (IPOOrder) serializedData;

		    Checkbox chk = new Checkbox();
		    // This id ties the checkbox to its order, so checkSelectAll, onCheck$selectAll,
		    // doValidate and getSelectedOrder can find it by trxId.
		    chk.setId("chk_" + ipoOrder.getTrxId());
		    chk.addEventListener(Events.ON_CHECK,
			    new SerializableEventListener() {
				private static final long serialVersionUID = -2498427192976161002L;

				@Override
				public void onEvent(Event event)
					throws Exception {
				    if (Events.ON_CHECK
					    .equals(event.getName())) {
					// Keeps the select-all box in step whenever a single row is ticked or
					// unticked.
					checkSelectAll();
				    }
				}
			    });
		    // This must stay the row's first child, because doValidateCheckbox inspects only the
		    // first child of each row.
		    chk.setParent(row);

		    // offset doubles as the running row number
		    new Label(++offset + "").setParent(row);

		    createDataLink(ipoOrder, data).setParent(row);

		    // One customer lookup is made per rendered row.
		    Customer customer = getCustomerById(ipoOrder
			    .getCustomerId());

		    new Label(customer.getCustomerName())
			    .setParent(row);

		    Product product = getProductById(ipoOrder.getProductId());

		    Label productLabel = new Label();
		    // A product lookup that throws or finds nothing leaves this cell blank.
		    productLabel.setValue(product != null ? product.getProductCode() : "");
		    productLabel.setParent(row);

		    Label facevalueLabel = new Label();
		    facevalueLabel.setValue(numberFormatDecimal
			    .format(ipoOrder.getFaceValue()));
		    facevalueLabel.setParent(row);

		    Label priceLabel = new Label();
		    priceLabel.setValue(numberFormatPercentage.format(ipoOrder
			    .getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS)));
		    priceLabel.setParent(row);

		    Label proceedLabel = new Label();
		    proceedLabel.setValue(numberFormatDecimal.format(ipoOrder
			    .getSettlementAmount()));
		    proceedLabel.setParent(row);

		    String submitterName = ipoOrder.getCreatedBy();

		    new Label(submitterName).setParent(row);

		    new Label(format.format(data.getActionTime()))
			    .setParent(row);

		    Vbox vbox = new Vbox();

		    Textbox rejectionNote = new Textbox();
		    // This id lets doValidate and the reject branch of confirmDialogDoYes read this note
		    // by trxId.
		    rejectionNote.setId("note_" + ipoOrder.getTrxId());
		    rejectionNote.setRows(4);
		    rejectionNote.setWidth(FIIPOBookingCancelationApprovalComposer.width);
		    rejectionNote.setParent(vbox);
		    rejectionNote.setMaxlength(TXT_NOTE_MAX_LENGTH);

		    Label errLabel = new Label();
		    errLabel.setValue(FIIPOBookingCancelationApprovalComposer.errMessage);
		    errLabel
			    .setStyle(FIIPOBookingCancelationApprovalComposer.style);
		    errLabel.setId("err_" + ipoOrder.getTrxId());
		    // Starts hidden. doValidate later hands it to ComponentValidation.isEmptyTextbox
		    // together with the note.
		    errLabel.setVisible(false);
		    errLabel.setParent(vbox);

		    vbox.setParent(row);

		    log.debug("errLabel - row : " + errLabel.isVisible());
		}
	    }
	};
    }

    /**
     * Fetches the FI reference lookup bean on each call. On DraritorException it logs the error
     * and returns null.
     */
    private Customer getCustomerById(UUID customerId) {
	FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
		.getApplicationContext().getBean("FIReferenceLookupEngine");
	Customer customer = null;
	try {
	    customer = fiReferenceLookupEngine.getCustomerById(customerId);
	} catch (DraritorException e) {
	    log.error(e.getMessage(), e);
	}
	log.debug("customer : " + customer);
	return customer;
    }

    /**
     * Same lookup pattern as getCustomerById: the bean is fetched per call, and null is returned
     * when the engine throws.
     */
    private Product getProductById(UUID productId) {
	FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
		.getApplicationContext().getBean("FIReferenceLookupEngine");
	Product product = null;
	try {
	    product = fiReferenceLookupEngine.getProductById(productId);
	} catch (DraritorException e) {
	    log.error(e.getMessage(), e);
	}
	return product;
    }

    /**
     * Ticks select-all only if every checkbox found for the current page is ticked; items with no
     * checkbox are skipped. On an empty page isChecked stays true, so select-all ends up ticked.
     */
    private void checkSelectAll() {
	boolean isChecked = true;

	List<AVMApplicationData> avmDataList = resultModelList;
	for (AVMApplicationData data : avmDataList) {

	    Object serializedData = Serialization
		    .deserializedObject(data.getSerializedData());
	    if (serializedData instanceof IPOOrder) {
		IPOOrder ipoOrder = (IPOOrder) serializedData;
		Checkbox chk = (Checkbox) grdResult.getFellowIfAny("chk_" + ipoOrder.getTrxId());

		if (chk != null) {
		    isChecked = isChecked && chk.isChecked();
		}
	    }
	}

	selectAll.setChecked(isChecked);
    }

    /**
     * Copies the select-all state to every row checkbox found for the current page's items.
     */
    public void onCheck$selectAll(Event e) {

	List<AVMApplicationData> avmDataList = resultModelList;
	for (AVMApplicationData data : avmDataList) {

	    Object serializedData = Serialization
		    .deserializedObject(data.getSerializedData());
	    if (serializedData instanceof IPOOrder) {
		IPOOrder ipoOrder = (IPOOrder) serializedData;
		Checkbox chk = (Checkbox) grdResult.getFellowIfAny("chk_" + ipoOrder.getTrxId());
		if (chk != null) {
		    chk.setChecked(selectAll.isChecked());
		}
	    }
	}
    }

    /**
     * Returns true as soon as any row's first child is a ticked checkbox. Otherwise it shows
     * errEmptySelected and returns false. The message is hidden first, so an earlier failure does
     * not linger.
     */
    private boolean doValidateCheckbox(Grid grid) {
	errEmptySelected.setVisible(false);
	List<Row> rows = grid.getRows().getChildren();
	for (Row row : rows) {
	    Component child = row.getFirstChild();
	    if (child instanceof Checkbox) {
		Checkbox checkbox = (Checkbox) child;
		if (checkbox.isChecked()) {
		    errEmptySelected.setVisible(false);
		    return true;
		}
	    }
	}
	errEmptySelected.setVisible(true);
	return false;
    }

    /**
     * Approval requires only a selection; no rejection note is checked.
     */
    public void onClick$btnApprove(Event e) {

	errCommonError.setVisible(false);

	if (doValidateCheckbox(grdResult)) {
	    HashMap<String, Object> arg = new HashMap<String, Object>();
	    arg.put(Action, Approve);
	    showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),
		    arg);
	}
    }

    public void onClick$btnReject(Event e) {

	errCommonError.setVisible(false);

	// Because of the short-circuit, doValidate runs only when at least one row is ticked; it then
	// checks the note of every ticked row.
	if (doValidateCheckbox(grdResult) && doValidate()) {

	    Map<String, Object> arg = new HashMap<String, Object>();
	    arg.put(Action, Reject);
	    showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
	}
    }

    /**
     * Checks the rejection note of each ticked row on the current page. It does not stop at the
     * first empty note, so every ticked row is passed to isEmptyTextbox with its own error label.
     * Returns false if any of those checks reports an empty note.
     */
    public boolean doValidate() {

	boolean flag = true;

	List<AVMApplicationData> orderList = resultModelList;

	for (AVMApplicationData data : orderList) {

	    Object serializedData = Serialization
		    .deserializedObject(data.getSerializedData());

	    if (serializedData instanceof IPOOrder) {
		IPOOrder ipoOrder = (IPOOrder) serializedData;

		Checkbox chk = (Checkbox) grdResult.getFellowIfAny("chk_" + ipoOrder.getTrxId());

		if (chk != null && chk.isChecked()) {

		    Textbox rejectionNote = (Textbox) grdResult.getFellowIfAny("note_" + ipoOrder.getTrxId());
		    Label errLabel = (Label) grdResult.getFellowIfAny("err_" + ipoOrder.getTrxId());

		    if (ComponentValidation.isEmptyTextbox(rejectionNote,
			    errLabel)) {
			flag = false;
		    }

		    log.debug("errLabel - validate : " + errLabel.isVisible());
		}
	    }

	}

	log.debug("doValidate : " + flag);

	return flag;
    }

    /**
     * Collects the approval items whose row checkbox is ticked, in the order of the current page's
     * model.
     */
    private List<AVMApplicationData> getSelectedOrder() {

	List<AVMApplicationData> avmDataList = new ArrayList<>();

	List<AVMApplicationData> orderList = resultModelList;

	for (AVMApplicationData data : orderList) {

	    Object serializedData = Serialization
		    .deserializedObject(data.getSerializedData());

	    if (serializedData instanceof IPOOrder) {
		IPOOrder ipoOrder = (IPOOrder) serializedData;

		Checkbox chk = (Checkbox) grdResult.getFellowIfAny("chk_"
			+ ipoOrder.getTrxId());

		if (chk != null && chk.isChecked()) {
		    avmDataList.add(data);
		}
	    }

	}

	log.debug("avmDataList : " + avmDataList);
	return avmDataList;
    }

    /**
     * Builds a Transaction for each order that has an IPO blocking on the posting side, copying
     * its id, number, currency, product and settlement amount. All of them are submitted in one
     * cancellation posting call. Orders without a blocking are left out; if no order has one, an
     * empty list is still submitted.
     */
    private ReturnCode doGenerateReleaseBlocking(List<IPOOrder> temp)
	    throws DraritorException {

	PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper
		.getApplicationContext().getBean("FIPostingFileEngine");

	List<Transaction> transactions = new ArrayList<>();

	for (IPOOrder ipoOrder : temp) {

	    if (postingFileEngine.isThereIPOBlocking(ipoOrder.getTrxId())) {
		Transaction trx = new Transaction();
		trx.setTrxId(ipoOrder.getTrxId());
		trx.setTrxNo(ipoOrder.getTrxNo());
		trx.setTrxCurrency(ipoOrder.getTrxCurrency());
		trx.setProductId(ipoOrder.getProductId());
		trx.setSettlementAmount(ipoOrder.getSettlementAmount());
		transactions.add(trx);
	    }

	}

	ReturnCode result = postingFileEngine.submitIPOCancellation(
		TransactionType.CREATE_FI_IPO_CANCELLATION, transactions);

	return result;
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> map) {
	// The action value set by onClick$btnApprove or onClick$btnReject decides the branch.
	String action = map.get("Action").toString();
	if (action.equals(Approve)) {

	    ReturnCode returnCode = null;

	    // Approval sends every selected order together inside one OrderIPO, in a single engine
	    // call.
	    OrderIPO order = new OrderIPO();
	    order.setIPOOrders(new ArrayList<>());

	    List<AVMApplicationData> avmDataList = getSelectedOrder();

	    for (AVMApplicationData data : avmDataList) {

		Object serializedData = Serialization
			.deserializedObject(data.getSerializedData());
		IPOOrder ipoOrder = (IPOOrder) serializedData;

		order.getIPOOrders().add(ipoOrder);

	    }

	    try {
		OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper
			.getApplicationContext().getBean(
				"FIOrderManagementEngine");
		returnCode = orderManagementEngine.approveTransaction(
			TransactionType.CREATE_FI_IPO_CANCELLATION, order);

		if (!returnCode.isError()) {

		    Map<String, Object> args = new HashMap<String, Object>();
		    args.put("zul", parent.getCreateZul());
		    args.put("title",
			    CommonFns.getLabel("lbl.fi.ipocancellation.create.successnotify"));

		    PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper
			    .getApplicationContext().getBean(
				    "FIPostingFileEngine");

		    // Blocking release runs only after the approval succeeds. Its return code replaces the
		    // approval's code, so the notification shows the release result.
		    if (postingFileEngine.isThereIPOBlocking(order
			    .getIPOOrders())) {

			returnCode = doGenerateReleaseBlocking(order
				.getIPOOrders());

			if (!returnCode.isError()) {
			    args.put("Notification",
				    MessageHelper.getMessage(returnCode));
			    navigateTo(
				    ResourceHelper.getFiResource("zul.notify"),
				    args, winFIIpoBookingCancelApproval);
			} else {
			    errCommonError.setVisible(true);
			    Clients.scrollIntoView(errCommonError);
			    errCommonError.setValue(MessageHelper
				    .getMessage(returnCode));
			}
		    } else {
			args.put("Notification",
				MessageHelper.getMessage(returnCode));
			navigateTo(ResourceHelper.getFiResource("zul.notify"),
				args, winFIIpoBookingCancelApproval);
		    }

		} else {
		    // An approval error is shown inline, scrolled into view, and the user stays on this
		    // page.
		    errCommonError.setVisible(true);
		    Clients.scrollIntoView(errCommonError);
		    errCommonError
			    .setValue(MessageHelper.getMessage(returnCode));
		}
	    } catch (DraritorException e) {
		// Engine exceptions are reported by their code with an empty argument array.
		errCommonError.setVisible(true);
		Clients.scrollIntoView(errCommonError);
		errCommonError.setValue(MessageHelper.getMessage(
			e.getCode(), new Object[] {}));
	    }

	} else if (action.equals(Reject)) {

	    // Rejection goes one order at a time, each order with its own note text.
	    OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper
		    .getApplicationContext().getBean("FIOrderManagementEngine");
	    ReturnCode returnCode = null;

	    List<AVMApplicationData> avmDataList = getSelectedOrder();

	    for (AVMApplicationData data : avmDataList) {

		Object serializedData = Serialization
			.deserializedObject(data.getSerializedData());
		IPOOrder ipoOrder = (IPOOrder) serializedData;
		Textbox rejectionNote = (Textbox) grdResult.getFellowIfAny("note_" + ipoOrder.getTrxId());

		// An exception ends the whole action at once. Orders already rejected in earlier
		// iterations stay rejected, and no notification page is shown.
		try {
		    returnCode = orderManagementEngine.rejectTransaction(
			    TransactionType.CREATE_FI_IPO_CANCELLATION,
			    ipoOrder, rejectionNote.getValue());
		} catch (DraritorException e) {
		    errCommonError.setVisible(true);
		    Clients.scrollIntoView(errCommonError);
		    errCommonError.setValue(MessageHelper.getMessage(
			    e.getCode(), new Object[] {}));
		    return;
		}

		// An error code stops the remaining rejections, and that last return code decides the
		// outcome below.
		if (returnCode.isError()) {
		    break;
		}

	    }

	    // Reject opens the dialog only after a ticked row was found, so the loop has run at least
	    // once and set returnCode.
	    if (!returnCode.isError()) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title",
			CommonFns.getLabel("lbl.fi.ipocancellation.create.successnotify"));
		args.put("Notification", MessageHelper.getMessage(returnCode));
		navigateTo(ResourceHelper.getFiResource("zul.notify"), args,
			winFIIpoBookingCancelApproval);
	    } else {
		errCommonError.setVisible(true);
		Clients.scrollIntoView(errCommonError);
		errCommonError.setValue(MessageHelper.getMessage(returnCode));
	    }
	}
    }

    /**
     * Reads the page size from the RECORD_PER_PAGE system parameter. The parameter value is parsed
     * as a whole number.
     */
    private int getRecordSize() {
	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
		.getApplicationContext().getBean("ReferenceLookupEngine");
	// A lookup that throws DraritorException leaves the default of 10 rows per page.
	int size = 10;

	try {
	    SysParam sysParam = referenceLookupEngine
		    .getSysParamById(SysParamId.RECORD_PER_PAGE);
	    size = Integer.valueOf(sysParam.getParamValue()).intValue();
	} catch (DraritorException e) {
	    log.error(e.getMessage(), e);
	}
	return size;
    }

    /**
     * Recomputes the start offset from the chosen zero-based page. Example: page 2 with a limit of
     * 10 gives offset 20.
     */
    public final class OnPagingEventListener
	    implements
	    org.zkoss.zk.ui.event.SerializableEventListener {

	private static final long serialVersionUID = -6894094396179630309L;

	@Override
	public void onEvent(Event event) throws Exception {

	    PagingEvent pe = (PagingEvent) event;
	    int pageNo = pe.getActivePage();
	    offset = pageNo * limit;

	    refreshModel(offset);
	}
    }

    /**
     * Rebuilds the model and footer totals for the page that starts at offset. The totals are
     * reset first, so they cover only this page. Offset is stored before the model is set, so with
     * offset 20 the renderer numbers the rows from 21.
     */
    void refreshModel(int offset) {

	resultModelList.clear();
	totalFaceValue = BigDecimal.ZERO;
	totalTotalProceed = BigDecimal.ZERO;
	this.offset = offset;
	List<AVMApplicationData> displayedTrx = new ArrayList<AVMApplicationData>();
	for (int i = offset; i < offset + limit
		&& i < resultList.size(); i++) {
	    displayedTrx.add(resultList.get(i));
	    // Each payload on the page is deserialized only to add its face value and settlement
	    // amount to the totals.
	    Transaction transaction = (Transaction) Serialization
		    .deserializedObject(
			    resultList.get(i).getSerializedData());

	    totalFaceValue = totalFaceValue.add(transaction.getFaceValue());

	    totalTotalProceed = totalTotalProceed.add(transaction
		    .getSettlementAmount());
	}

	lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));

	lblTotalProceed.setValue(numberFormatDecimal
		.format(totalTotalProceed));

	// The total stays the size of the full result list, so the paging control keeps showing every
	// page.
	paging.setTotalSize(resultList.size());

	resultModelList = new ListModelList(displayedTrx);

	grdResult.setModel(resultModelList);

    }

}
