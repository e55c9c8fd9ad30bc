/*
 * Shows a paged ZK grid of subscription and RSP transactions that are in pre-settlement process
 * statuses for one product and transaction date, and passes the rows the user ticks to a
 * confirmation page for authorizing or rejecting. doAfterCompose loads the whole list once from
 * the settlement engine, then cuts it into pages whose size comes from a system parameter. The row
 * renderer builds every row with a checkbox as its first child and a note textbox as its last
 * child. The select-all box, the validation methods and the settle and reject handlers all depend
 * on that layout. Settle and reject validate the ticks, copy each note onto its transaction by row
 * position and navigate with the collected list.
 */
package draritor.avantrade.ut.web.settlement.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Column;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * gridResult, modelList, arg, navigateTo and backTo are not declared here and are inherited from
 * the superclass chain.
 */
public class UTSettlementSubscriptionDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = -7921472241681522378L;
	private Window winUTSettlementDetail;
	/**
	 * The enclosing window, cast in doAfterCompose; it supplies the back target, the create zul
	 * and the confirm composer that both buttons pass on.
	 */
	private AbstractMainWindowAuthorizeAndSettle parent;
	private Checkbox chkSelectAll;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	/**
	 * Formats the net, fee, tax and settlement amount columns with the pattern read from the UT
	 * resource key format.decimal.nom.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

	private final DateFormat dateFormat = new SimpleDateFormat(
			FormatterUtil.getDateFormat());
	private Label errCheckEmpty;
	private Label errNoteEmpty;

	/**
	 * Passed as the "button" argument so the confirmation page knows which action it confirms.
	 */
	private final String REJECT = "reject";
	private final String AUTHORIZE = "authorize";

	private static final Logger logger = LogManager
			.getLogger(UTSettlementSubscriptionDetailComposer.class);
	private Div divTransaction;

	private Paging paging;
	/**
	 * Index in transactions of the first row on the current page; the renderer also increments it
	 * once per rendered row to number the rows.
	 */
	private int offset;
	/**
	 * Page size, read once from the record-per-page parameter.
	 */
	private int limit;

	/**
	 * Full result of the engine query; each page is a slice copied from this list.
	 */
	private List<Transaction> transactions;

	private Row rowBranchName;

	private Row rowSellingAgentName;

	private Column colTrxDate;

	/**
	 * Copied from arg; it picks the category id used in the query and decides what goes in the
	 * date cell.
	 */
	private short appType;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {

		// Must run first, because the component fields used below are only read after it returns.
		super.doAfterCompose(comp);
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
				.getApplicationContext().getBean("UTSettlementEngine");

		parent = (AbstractMainWindowAuthorizeAndSettle) winUTSettlementDetail
				.getParent();

		// Registers this detail window with the parent window.
		parent.setWinDetail(winUTSettlementDetail);

		List<Short> trxTypes = new ArrayList<>();
		trxTypes.add(TrxType.SUBSCRIPTION.getCode());
		trxTypes.add(TrxType.RSP.getCode());

		// Only the two application types handled below replace this value.
		UUID categoryId = new UUID(0, 0);

		// The arg value is unboxed through Short, so it must be a Short.
		appType = (short) arg.get("appType");

		if (appType == ApplicationType.SELLINGAGENT.getCode()) {

			// Selling agent users filter by branch.
			categoryId = (UUID) arg.get("branchId");

			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);

		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {

			// Custodian users filter by the selling agent's id.
			categoryId = ((SellingAgent) arg.get("sellingAgent"))
					.getSellingAgentId();

			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);

		}

		// Transactions in any of these five statuses are listed, and the three file statuses among
		// them also lock the row (see isListOfFile).
		List<String> processStatuses = new ArrayList<>();
		processStatuses.add(ProcessStatus.PRE_SETTLEMENT.getCode());
		processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
		processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
		processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());
		processStatuses.add(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode());

		// The last argument is today's date with the time stripped.
		transactions = settlementEngine.listTransactionbyBranchandProduct_prestl(
				categoryId, (UUID) arg.get("productId"),
				(Date) arg.get("transactionDate"), processStatuses, trxTypes,
				DateUtil.getDateOnly(new Date()));
		gridResult.setRowRenderer(createGridRowRenderer());

		// Defaults to 10 when the parameter lookup fails.
		limit = getRecordSize();

		offset = 0;

		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);

		// Recomputes offset from the chosen page and reloads the slice.
		paging.addEventListener("onPaging",
				new OnPagingEventListener());
		paging.setParent(divTransaction);
		List<Transaction> displayedTrx = new ArrayList<>();

		// First page slice; with 25 transactions and limit 10 this copies indices 0 to 9.
		for (int i = offset; i < (offset + limit) && i < transactions.size(); i++) {

			displayedTrx.add(transactions.get(i));

		}

		modelList = new ListModelList(displayedTrx);


		gridResult.setModel(modelList);
	}

	/**
	 * Ticking select-all ticks every row except those whose checkbox id starts with "file" (rows
	 * locked by the renderer), while unticking it clears all rows. Each row's first child is used
	 * as a Checkbox.
	 */
	public void onCheck$chkSelectAll(Event e) {
		
		
		List<Row> rows = gridResult.getRows().getChildren();
		
		Iterator<Row> iterator = rows.iterator();
		while (iterator.hasNext()) {
			Row row = iterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}

			if (chkSelectAll.isChecked()) {
				if (!checkbox.getId().startsWith("file")) {
					checkbox.setChecked(true);
				}

			} else {
				checkbox.setChecked(false);

			}

		}
	
	}

	/**
	 * The column order here must match the grid columns; other methods rely on the checkbox being
	 * the first child and the note textbox being the last child.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1502214767421014166L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, final Transaction transaction)
					throws DraritorException {
				// The three engines are looked up again for each rendered row.
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"UTReferenceLookupEngine");

				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"ReferenceLookupEngine");

				AccountEngine accountEngine = (AccountEngine) ContextHelper
						.getApplicationContext().getBean("accountEngine");

				Checkbox cbDet = new Checkbox();
				// The checkbox value carries the transaction id as text.
				cbDet.setValue(transaction.getTrxId().toString());
				
				cbDet.setParent(row);
				
			
				
				// Rows in a file stage get a disabled box and a "file"-prefixed id, which
				// select-all uses to skip them; adding the transaction id keeps each id distinct.
				if (isListOfFile(transaction)) {
					cbDet.setDisabled(true);
					cbDet.setId("file" + transaction.getTrxId().toString());
				} else {
					cbDet.setDisabled(false);

				}

				// Running row number taken from the shared offset; on page 2 with limit 10,
				// refreshModel sets offset to 10, so the first row shows 11.
				new Label(++offset + "").setParent(row);

				new Label(transaction.getTrxNo()).setParent(row);

				Customer customer = utReferenceLookupEngine
						.getCustomerById(transaction.getCustomerId());

				new Label(customer.getCifBank()).setParent(row);

				// Selling agent rows get an empty label so that each row has the same number of
				// cells; custodian rows show the formatted transaction date.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					new Label().setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					new Label(dateFormat.format(transaction.getTrxDate()))
							.setParent(row);
				}

				String invAccountNo = accountEngine.loadInvestmentAccount(
						transaction.getInvAccountId()).getInvAccountNo();

				new Label(invAccountNo).setParent(row);

				String stlAccNo = utReferenceLookupEngine
						.getSettlementAccountLookupbyTrxId(transaction.getTrxId())
						.getStlAccountNo();

				new Label(stlAccNo).setParent(row);

				// The name starts with the first name only for personal customers, then adds the
				// middle and last names; the company name is used only when there is no last name.
				// For example first "A", no middle, last "B" gives "A B", and a non-personal
				// customer with only a company "X" gives "X".
				StringBuffer customerName = new StringBuffer();

				if (customer.getCustomerType().equals(
						CustomerType.PERSONAL.getCode())) {
					if (customer.getFirstName() != null) {
						customerName.append(customer.getFirstName());
					}
				}

				if (customer.getMiddleName() != null) {
					customerName.append(" ").append(customer.getMiddleName());
				}

				if (customer.getLastName() != null) {
					customerName.append(" ").append(customer.getLastName());
				} else if (customer.getCompanyName() != null) {
					customerName.append(customer.getCompanyName());
				}

				new Label(customerName.toString()).setParent(row);

				new Label(numberFormatDecimal.format(transaction
						.getNetAmount())).setParent(row);

				new Label(numberFormatDecimal.format(transaction
						.getFeeAmount())).setParent(row);

				new Label(numberFormatDecimal.format(transaction
						.getTaxAmount())).setParent(row);

				new Label(numberFormatDecimal.format(transaction
						.getSettlementAmount())).setParent(row);

				// The settlement is loaded by transaction id; its status becomes the label key
				// "enum.ut.settlement." plus the status value.
				Settlement stl = referenceLookupEngine.loadSettlement(transaction.getTrxId());

				// Keeps an empty cell in this column position.
				new Label("").setParent(row);

				new Label(CommonFns.getLabel("enum.ut.settlement."
						+ SettlementStatus.fromShort(
								stl.getSettlementStatus()).getValue()))
						.setParent(row);

				// The note textbox is added last, so row.getLastChild() returns it in the
				// validation and button handlers.
				Textbox txtBox = new Textbox();
				txtBox.setParent(row);

				if (isListOfFile(transaction)) {
					txtBox.setDisabled(true);
				} else {
					txtBox.setDisabled(false);
				}
				
				// After each row check, select-all is ticked only if every checkbox on the current
				// page is ticked.
				cbDet.addEventListener(Events.ON_CHECK, new SerializableEventListener() {

					private static final long serialVersionUID = -1016733060150032220L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CHECK)) {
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
	 * Returns true only when every row's first-child checkbox is checked; an empty list gives
	 * true.
	 */
	boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row: rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			if (!checkbox.isChecked()) {
				checked = false;
			}
		}
		return checked;
	}
	
	
	/**
	 * Returns true as soon as any row is ticked, with the loop still scanning all rows; an empty
	 * list gives false.
	 */
	public boolean doValidate(List<Row> rows) {
		
		boolean checked = false;

		for (Row row: rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			if (checkbox.isChecked()) {
				checked = true;
			}
		}
		
		return checked;

	}

	/**
	 * Returns to the parent's per-product window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPerProduct(), winUTSettlementDetail);

	}

	/**
	 * Needs at least one ticked row; it hides both error labels on success and shows only the
	 * check error otherwise.
	 */
	public boolean doSettle() {

		List<Row> rows = gridResult.getRows().getChildren();
		
		if (doValidate(rows)) {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(false);
			return true;
		} else {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			return false;
		}
		

	}
	
	/**
	 * Like doSettle but also requires notes; showing the note error is left to doValidateNote and
	 * ComponentValidation.
	 */
	public boolean doSettleReject() {

		List<Row> rows = gridResult.getRows().getChildren();
		
		if (doValidate(rows)) {
			errCheckEmpty.setVisible(false);
			if (doValidateNote(rows)) {
				return true;
			} else {
				return false;
			}
		} else {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			return false;
		}
		

	}
	
	/**
	 * Checks the note textbox of every ticked row with ComponentValidation.isEmptyTextbox, passing
	 * the note error label, and does not stop early, so every ticked row is checked; the result is
	 * true only if no check reported empty.
	 */
	public boolean doValidateNote (List<Row> rows) {
		boolean check = true;
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}

			Textbox note = (Textbox) row.getLastChild();

			if (checkbox.isChecked()) {
				
				if (ComponentValidation.isEmptyTextbox(note, errNoteEmpty)) {
					check = false;
				}

			}

		}
		return check;

	}

	/**
	 * Authorize path: it builds the confirmation arguments and forwards only if doSettle passes.
	 */
	public void onClick$btnSettle(Event e) {

		Map<String, Object> args = new HashMap<>();
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns.getLabel("lbl.ut.settlement.subscriptionsettleconfirm"));
		args.put("button", AUTHORIZE);
		args.put("composer", parent.getPerConfirmComposer());
		args.put("productName", arg.get("productName"));
		args.put("branchName", arg.get("branchName"));
		args.put("sellingAgent", arg.get("sellingAgent"));
		args.put("appType", appType);

		if (doSettle()) {

			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<Transaction>();
			Textbox txtNote = null;
			Checkbox chk = null;

			// Row i is rendered from modelList item i, so the same index links a ticked row to its
			// transaction; the row's note is written onto that transaction.
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);

				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;

				}

				txtNote = (Textbox) row.getLastChild();

				if (chk.isChecked()) {

					Transaction transaction = (Transaction) modelList.get(i);
					transaction.setNote(txtNote.getValue());

					listTransaction.add(transaction);
				}

			}

			args.put("listTransaction", listTransaction);

			navigateTo(ResourceHelper.getUtResource("zul.utSettlementConfirm"),
					args, winUTSettlementDetail);
		}

	}

	/**
	 * Reject path: it is the same as settle but sends REJECT and requires a note on every ticked
	 * row through doSettleReject.
	 */
	public void onClick$btnReject(Event e) {

		Map<String, Object> args = new HashMap<>();
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns.getLabel("lbl.ut.settlement.subscriptionrejectconfirm"));
		args.put("button", REJECT);
		args.put("composer", parent.getPerConfirmComposer());
		args.put("productName", arg.get("productName"));
		args.put("branchName", arg.get("branchName"));
		args.put("sellingAgent", arg.get("sellingAgent"));
		args.put("appType", appType);

		if (doSettleReject()) {

			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<Transaction>();
			Textbox txtNote = null;
			Checkbox chk = null;

			// The index pairing and note copy work as in onClick$btnSettle.
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);

				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;

				}

				txtNote = (Textbox) row.getLastChild();

				if (chk.isChecked()) {

					Transaction transaction = (Transaction) modelList.get(i);
					transaction.setNote(txtNote.getValue());

					listTransaction.add(transaction);
				}

			}

			args.put("listTransaction", listTransaction);

			navigateTo(ResourceHelper.getUtResource("zul.utSettlementConfirm"),
					args, winUTSettlementDetail);
		}

	}

	/**
	 * True when the process status equals one of the three file-stage statuses; the constant is on
	 * the left of equals, so a null status gives false.
	 */
	public boolean isListOfFile(Transaction transaction) {

		boolean result = false;

		List<String> processStatuses = new ArrayList<>();
		processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
		processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
		processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());

		for (String processStatus : processStatuses) {
			if (processStatus.equals(transaction.getProcessStatus())) {
				result = true;
			}

		}

		return result;

	}

	/**
	 * Page n shows rows from n times limit, so page 2 with limit 10 starts at 20; select-all is
	 * cleared because the newly rendered rows start unticked.
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {

		private static final long serialVersionUID = 1430611474030004608L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();

			offset = pageNo * limit;
			refreshModel(offset);
			chkSelectAll.setChecked(false);
		}

	}

	@SuppressWarnings("unchecked")
	void refreshModel(int offset) {
		modelList.clear();
		this.offset = offset;
		List<Transaction> displayedTrx = new ArrayList<>();
		for (int i = offset; i < (offset + limit) && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}

		paging.setTotalSize(transactions.size());
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);

	}

	/**
	 * Reads the RECORD_PER_PAGE system parameter; doAfterCompose calls it once to set limit.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// Falls back to 10 rows per page when the system parameter lookup throws DraritorException. A
		// value that cannot be parsed as an integer is not caught here.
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

}
