/*
 * Shows coupon transactions awaiting settlement authorization in a paged grid, and lets the user
 * tick rows and send them to a confirmation page to settle or reject. On compose, show loads every
 * coupon transaction for the signed-in principal's context into transactionList, sets up paging
 * and renders the first page. It also totals that page's face value and settlement amount into two
 * labels. Each paging event recomputes offset and calls refreshModel, which rebuilds the model
 * from the cached list. Checkbox ids link rendering to selection: pre-file rows get "file" ids and
 * are left out, other rows get "chk_" ids that doValidate and getTransactionSelectedList look up.
 */
package draritor.avantrade.fi.web.couponauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.SettlementEngine;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FICouponAuthorizationBuyComposer extends CommonGridComposer {

	private static final long serialVersionUID = 1891332408291498173L;

	private static Logger log = LogManager.getLogger(FICouponAuthorizationBuyComposer.class);

	private Checkbox chkSelectAllCreate;
	private Label lblTotalFaceValueSettlement;
	private Label lblTotalCouponAmount;
	/**
	 * Holds the face value of the rows on the current page only, not the whole list; show and
	 * refreshModel reset it to zero.
	 */
	private BigDecimal totalFaceValue;
	private BigDecimal totalCouponAmount;
	private Window winFICouponAuthorization;
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	private Label errEmptySelected;
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
				ResourceHelper.getFiResource("format.decimal.nom"));
	private Paging paging;
	/**
	 * Serves both as the start index of the current page and as the running row number, because
	 * the renderer pre-increments it. For example, on the second page with limit 10, refreshModel
	 * sets it to 10 and the rows show 11, 12 and so on.
	 */
	private int offset; // start from zero
	/**
	 * Rows per page, read once from the system parameter in show and reused by the paging
	 * listener.
	 */
	private int limit;
	List<Transaction> transactionList;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The window must sit directly inside an AbstractMainWindowFIAuthorizeAndSettle, or this
		// cast throws ClassCastException.
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFICouponAuthorization
					.getParent();
		parent.setWinParent(winFICouponAuthorization);

		// Runs after the parent link is set, so the grid loads only once the window is wired to
		// its container.
		show();
	}

	private Map<String, Object> getArgs(Transaction transaction) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("transaction", transaction);
		return args;
	}

	/**
	 * Ticking the header checks each row checkbox except those with "file" ids, which belong to
	 * disabled pre-file rows. Unticking clears every row checkbox, including those.
	 */
	public void onCheck$chkSelectAllCreate(Event e) {
		List<Row> rowList = gridResult.getRows().getChildren();
		for (Iterator<Row> iter = rowList.iterator(); iter.hasNext(); ) {
			Row row = iter.next();
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if (chkSelectAllCreate.isChecked()) {
					if (checkbox.getId().startsWith("file"))
						continue;
					else
						checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
			}
		}
	}

	/**
	 * Returns true only when each row whose first child is a Checkbox is checked. Rows without a
	 * checkbox are ignored, so an empty list returns true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if (!checkbox.isChecked())
					checked = false;
			}
		}
		return checked;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4197672326773232090L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			// Cells are added in a fixed order: checkbox, number, contract no, CIF, name, product,
			// face value, amount, status. This order must match the grid's columns.
			private void renderDataRow(Row row, final Transaction transaction)
						throws DraritorException {

				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
							.getApplicationContext().getBean("ReferenceLookupEngine");

				Checkbox chk = new Checkbox();
				chk.setParent(row);
				// A pre-file row gets a disabled checkbox with a "file" id. Its "chk_" id is then
				// absent, so doValidate and getTransactionSelectedList never find it, and
				// select-all skips it.
				if (isListOfFile(transaction)) {
					chk.setDisabled(true);
					chk.setId("file"
								+ transaction.getTrxId().toString());
				} else {
					chk.setDisabled(false);
					chk.setId("chk_" + transaction.getTrxId().toString());
				}

				chk.addEventListener("onCheck", new SerializableEventListener() {
					private static final long serialVersionUID = -6294652503191579323L;

					@Override
					public void onEvent(Event event) throws Exception {
						// After each single tick, the header checkbox is set to match whether
						// every row on the page is now checked.
						if (event.getName().equals("onCheck")) {
							List<Row> rows = gridResult.getRows().getChildren();
							if (doCheckAll(rows)) {
								chkSelectAllCreate.setChecked(true);
							} else {
								chkSelectAllCreate.setChecked(false);
							}
						}
					}
				});

				// No
				new Label(++offset + "")
					.setParent(row);

				// Data No
				if (isListOfFile(transaction)) {
					// A pre-file row shows its contract number as plain text, so it cannot open
					// the detail page.
					new Label(transaction.getContractNo()).setParent(row);
				} else {
					createDataLink(transaction).setParent(row);
				}

				// CIF
				Customer customer = getCustomerById(transaction
							.getCustomerId());
				new Label(customer.getCifBank()).setParent(row);

				//BeneName
				new Label(customer.getCustomerName()).setParent(row);

				//CPN SEC
				Product product = getProductById(transaction.getProductId());
				new Label(product.getProductName()).setParent(row);

				// Face value
				new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);

				// Total Amount
				if (transaction.getCouponTax() != null) {
					// The settlement amount is shown only when a coupon tax is present. Otherwise
					// an empty label keeps the status cell in its column.
					new Label(numberFormatDecimal
								.format(transaction.getSettlementAmount())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				// Status
				Settlement stl = referenceLookupEngine.loadSettlementByTrxType(transaction.getTrxId(),
							TrxType.COUPON.getCode());
				// The label key is "enum.ut.settlement." plus the value of this transaction's
				// coupon settlement status.
				new Label(CommonFns.getLabel("enum.ut.settlement."
								+ SettlementStatus.fromShort(stl.getSettlementStatus())
											.getValue())).setParent(row);
			}
		};
	}

	/**
	 * Builds a link labelled with the contract number. A click opens the detail page with the
	 * transaction passed under the key "transaction".
	 */
	private A createDataLink(final Transaction transaction) {

		A link = new A();
		link.setLabel(transaction.getContractNo());
		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = 2418493981871753886L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					navigateTo(ResourceHelper
								.getFiResource("zul.fiCouponAuthorizationBuyDetail"),
								getArgs(transaction), winFICouponAuthorization);
				}
			}
		});
		return link;
	}

	/**
	 * Returns null when the lookup throws DraritorException; the error is only logged.
	 */
	private Customer getCustomerById(UUID customerId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("FIReferenceLookupEngine");
		Customer customer = null;
		try {
			customer = fiReferenceLookupEngine.getCustomerById(customerId);
		} catch (DraritorException e) {
			log.error(e);
		}
		return customer;
	}

	/**
	 * Returns null when the lookup throws DraritorException; the error is only logged.
	 */
	private Product getProductById(UUID productId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("FIReferenceLookupEngine");
		Product product = null;
		try {
			product = fiReferenceLookupEngine.getProductById(productId);
		} catch (DraritorException e) {
			log.error(e);
		}
		return product;
	}

	/**
	 * Loads the data, sets up paging and binds the first page. It is called once, from
	 * doAfterCompose, so the onPaging listener below is added only once.
	 */
	private void show(){
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
					.getApplicationContext().getBean("FISettlementEngine");

		// The "nothing selected" error starts hidden until doValidate finds no ticked row.
		errEmptySelected.setVisible(false);
		try {
			// If the engine throws, the error is logged, transactionList stays as it was, and the
			// null checks below give an empty grid.
			transactionList = settlementEngine
					.getAllTransactionListForSettlementCoupon(SecurityContextHelper
					.getAuthenticatedPrincipal().getContextId(), TrxType.COUPON.getCode());

		} catch (DraritorException e) {
			log.error(e);
		}
		totalFaceValue = BigDecimal.ZERO;
		totalCouponAmount = BigDecimal.ZERO;
		limit = getRecordSize();
		offset = 0;

		// The total size is set from the whole list while the page size is limit, so the paging
		// bar counts every transaction even though only one slice is bound.
		paging.setTotalSize(transactionList != null ? transactionList.size() : 0);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);

		paging.addEventListener("onPaging", new OnPagingEventListener());
		List<Transaction> displayedTrx = new ArrayList<Transaction>();

		// The totals labels are set only when there is at least one transaction. With an empty
		// list they keep their previous text.
		if(transactionList != null && transactionList.size() > 0){
			// Takes the slice from offset to offset+limit, capped at the list size. For example,
			// 23 transactions with limit 10 give indices 0 to 9 here.
			for (int i = offset; i< (offset + limit) && (i < transactionList.size()); i++){
				displayedTrx.add(transactionList.get(i));
				totalFaceValue =  totalFaceValue.add(transactionList.get(i).getFaceValue());
				totalCouponAmount = totalCouponAmount.add(transactionList.get(i).getSettlementAmount());
			}

			lblTotalFaceValueSettlement
					.setValue(numberFormatDecimal.format(totalFaceValue));
			lblTotalCouponAmount
					.setValue(numberFormatDecimal.format(totalCouponAmount));
		}

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Checks only the transactions in the current model, so it considers only the page on display.
	 * It returns true if any non-file row's checkbox is ticked and shows the error label
	 * otherwise.
	 */
	public boolean doValidate() {
		boolean flag = false;

		Checkbox chk = null;
		for (Object object : modelList) {
			Transaction transaction = (Transaction) object;
			if(!isListOfFile(transaction)){
				// The lookup finds the checkbox by the "chk_" id the renderer gave it. A null
				// result means the row has not been rendered.
				chk = (Checkbox) gridResult.getFellowIfAny("chk_"+(transaction.getTrxId()));
				if(chk != null){
					if(chk.isChecked()){
						flag = true;
					}
				}
			}
		}
		errEmptySelected.setVisible(!flag);
		log.debug("doValidate : " + flag);
		return flag;
	}

	/**
	 * Gathers the transactions on the current page whose "chk_" checkbox is ticked. The matching
	 * rules are the same as in doValidate.
	 */
	private List<Transaction> getTransactionSelectedList(){
		List<Transaction> transactionList = new ArrayList<Transaction>();
		for (Object object : modelList) {
			Transaction transaction = (Transaction) object;
			if(!isListOfFile(transaction)){
				Checkbox chk = (Checkbox) gridResult.getFellowIfAny("chk_"+(transaction.getTrxId()));
				if(chk != null){
					if(chk.isChecked()){
						transactionList.add(transaction);
					}
				}
			}
		}
		return transactionList;
	}

	/**
	 * Unlike getArgs(Transaction), this overload carries the whole current selection under
	 * "transactionList" for the confirmation page.
	 */
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("transactionList", getTransactionSelectedList());

		return args;
	}

	/**
	 * Settle and reject open the same confirmation page. They differ only in the composer class
	 * name passed in args, so that page decides which action to perform.
	 */
	public void onClick$btnSettle(Event e) {
		log.debug("onClick$btnAuthorize");

		if (doValidate()) {
			Map<String, Object> args = getArgs();
			args.put("composer", ResourceHelper
						.getFiResource("class.FICouponAuthorizationAuthorizeListConfirmComposer"));
			args.put("title", CommonFns.getLabel("lbl.fi.couponauthorization.title"));
			navigateTo(ResourceHelper
						.getFiResource("zul.fiCouponAuthorizationListConfirm"), args, winFICouponAuthorization);
		}
	}

	public void onClick$btnReject(Event e){
		log.debug("onClick$btnReject");
		if(doValidate()){
			Map<String, Object> args = getArgs();
			args.put("composer", ResourceHelper
						.getFiResource("class.FICouponAuthorizationRejectListConfirmComposer"));
			args.put("title", CommonFns.getLabel("lbl.fi.couponauthorization.title"));
			navigateTo(ResourceHelper
						.getFiResource("zul.fiCouponAuthorizationListConfirm"), args, winFICouponAuthorization);
		}
	}

	/**
	 * Returns true when the process status equals the code of PRE_FILE_GENERATION,
	 * PRE_FILE_POSTING or PRE_UPDATE_STATUS. Since equals is called on the code, a null status
	 * gives false.
	 */
	public boolean isListOfFile(Transaction transaction){
		boolean result = false;
		List<String> processStatuses = new ArrayList<String>();
		processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
		processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
		processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());

		for (String processStatus: processStatuses) {
			if(processStatus.equals(transaction.getProcessStatus())){
				result = true;
			}
		}

		return result;
	}

	/**
	 * Falls back to 10 rows when the parameter lookup throws DraritorException. A non-numeric value
	 * makes Integer.valueOf throw NumberFormatException, which is not caught here.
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
			log.error(e.getMessage(),e);
		}
		return size;
	}

	/**
	 * Converts the active page, counted from zero, into a start index. For example, page 2 with
	 * limit 10 gives offset 20, which is passed to refreshModel.
	 */
	public final class OnPagingEventListener implements
				SerializableEventListener {
		private static final long serialVersionUID = 6518204815413931760L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offset = pageNo * limit;
			refreshModel(offset);

		}
	}

	/**
	 * Rebuilds the page slice and its totals from the cached transactionList without calling the
	 * engine again. It assumes show has already set limit and the list.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		totalFaceValue = BigDecimal.ZERO;
		totalCouponAmount = BigDecimal.ZERO;
		// Stores the new start so that the renderer's row numbering continues from it.
		this.offset = offset;
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		for (int i = offset; i< (offset + limit) && (i < transactionList.size()); i++){
			displayedTrx.add(transactionList.get(i));
			totalFaceValue =  totalFaceValue.add(transactionList.get(i).getFaceValue());
			totalCouponAmount = totalCouponAmount.add(transactionList.get(i).getSettlementAmount());
		}

		lblTotalFaceValueSettlement
				.setValue(numberFormatDecimal.format(totalFaceValue));
		lblTotalCouponAmount
				.setValue(numberFormatDecimal.format(totalCouponAmount));

		paging.setTotalSize(transactionList.size());
		// A new model replaces the cleared one, so the grid renders the new page's rows with new
		// checkboxes.
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}
}
