/*
 * A ZK composer lists redeemed-dividend transactions for one product and date that are still in a
 * pre-settlement process stage, shown a page at a time in a grid. Each row holds a selection
 * checkbox, read-only details, an account cell and a note textbox. Settle or reject gathers the
 * checked rows, copies their notes (and the account, for settle) into the Transaction objects, and
 * opens the dividend confirmation window. doAfterCompose and the search button load the
 * transactions list, and the paging listener and refreshModel slice it into modelList. The settle
 * and reject handlers rely on the row layout (checkbox first, account at child 6, note last) and
 * on row i matching modelList.get(i).
 */
package draritor.avantrade.ut.web.dividendExRedemp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.SettlementEngine;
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
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Column;
import org.zkoss.zul.Div;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

public class DividendExRedempDividendDetailComposer extends CommonGridComposer {

	private Window divExRedempSettlementDetail;

	private static final long serialVersionUID = 1302183L;

	/**
	 * Owning main window, taken from the detail window's parent; it supplies the back-navigation
	 * target, the create zul and the confirm composer passed on to the confirmation window.
	 */
	private AbstractMainWindowAuthorizeAndSettle parent;
	private Checkbox chkSelectAll;

	private static final String REJECT = "reject";
	private static final String AUTHORIZE = "authorize";
	private Label errCheckEmpty;
	private Label errNoteEmpty;
	private Button btnReject;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final DateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final Logger logger = LogManager.getLogger(DividendExRedempDividendDetailComposer.class);
	

	private Div divTransaction;
	
	private Paging paging;
	/**
	 * Start index of the current page, which renderDataRow also pre-increments to number each row.
	 * After a page renders it has moved past that page's rows.
	 */
	private int offset;
	/**
	 * Page size from getRecordSize; it also bounds every slice taken from transactions.
	 */
	private int limit;
	/**
	 * Full, unpaged result of the last load or search; the grid model only ever holds a slice of
	 * it.
	 */
	private List<Transaction> transactions;
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Column colTrxDate;
	
	private short appType;
	
	private Groupbox groupboxRedFilter;
	private Listbox lbxTrxType;
	private DateboxRefined dtTransactionDateFrom;
	private DateboxRefined dtTransactionDateTo;
	
	/**
	 * Default type filter holding only REDEEMED_DIVIDEND; the search uses it when the type listbox
	 * has no usable selection.
	 */
	List<Short> trxTypes = new ArrayList<>();
	/**
	 * Four pre-settlement stages used by both the initial load and the search, unlike the three
	 * file stages in isListOfFile.
	 */
	private List<String> processStatuses = new ArrayList<>();
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean(
			"UTSettlementEngine");
	
		parent = (AbstractMainWindowAuthorizeAndSettle)divExRedempSettlementDetail.getParent();
		parent.setWinDetail(divExRedempSettlementDetail);
		
		btnReject.setVisible(false);
		
		trxTypes.add(TrxType.REDEEMED_DIVIDEND.getCode());
		
		// The cast unboxes to short, so arg must carry a non-null Short under "appType" or this
		// line throws.
		appType = (Short)arg.get("appType");
		
		// For app types other than the two handled below, this initial value is passed to the
		// query unchanged.
		UUID categoryId = new UUID(0L, 0L);
		
		// Both known app types hide the branch and selling-agent rows and the date column; they
		// differ only in where categoryId comes from: the branch id for selling agents, the
		// selling agent's own id for custodians.
		if(appType == ApplicationType.SELLINGAGENT.getCode()) {
			categoryId = (UUID)arg.get("branchId");
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);
			
		} else if(appType == ApplicationType.CUSTODIAN.getCode()) {
			categoryId = ((SellingAgent)arg.get("sellingAgent")).getSellingAgentId();
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);
		}
			
		processStatuses.add(ProcessStatus.PRE_SETTLEMENT.getCode());
		processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
		processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
		processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());
		
		// The initial query filters by category, product and trade date, the four stages and
		// REDEEMED_DIVIDEND. Today's date, truncated to midnight, is also passed.
		transactions = settlementEngine.listTransactionbyBranchandProduct_prestl(categoryId, 
				(UUID)arg.get("productId"), (Date)arg.get("transactionDate"), processStatuses, trxTypes, DateUtil.getDateOnly(new Date()));
		
		this.gridResult.setRowRenderer(createGridRowRenderer());
		
		// The first page is sliced by hand. With limit 10 and 25 transactions, indices 0 to 9 are
		// shown and the pager reports 3 pages.
		limit = this.getRecordSize();
		offset = 0;
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit); 
		paging.setActivePage(0); 
		paging.setDetailed(true);
		paging.addEventListener(ZulEvents.ON_PAGING, new OnPagingEventListener());
		paging.setParent(divTransaction);
		
		List<Transaction> displayedTrx = new ArrayList<>();
		for (int i = this.offset; i < this.offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
		
		// The type listbox gets a single REDEEMED_DIVIDEND entry, and both date pickers default to
		// today.
		groupboxRedFilter.setVisible(true);
		Listitem listitem = new Listitem();
		listitem.setLabel(TrxType.REDEEMED_DIVIDEND.getDescription());
		listitem.setValue(TrxType.REDEEMED_DIVIDEND.getCode());
		listitem.setParent(lbxTrxType);
		
		dtTransactionDateFrom.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		dtTransactionDateTo.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDateTo.setValue(DateUtil.getDateOnly(new Date()));
		
	}

	/**
	 * Select-all skips checkboxes whose id starts with "file", the ids given to rows in a file
	 * stage, so only selectable rows are ticked. Unticking clears every row. Each row's first
	 * child is expected to be its checkbox.
	 */
	public void onCheck$chkSelectAll(Event e) {
		List<Row> rows = gridResult.getRows().getChildren();
		Iterator<Row> execiterator = rows.iterator();
		Row row;
		while (execiterator.hasNext()) {
			row = execiterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			if (chkSelectAll.isChecked()) {
				if (! checkbox.getId().startsWith("file"))
					checkbox.setChecked(true);
			} else {
				checkbox.setChecked(false);
			}
		}

	}
	/**
	 * The renderer builds every row in a fixed child order: checkbox, row number, trx no, CIF,
	 * date (blank for selling agents), investment account, account cell, name, four amounts, two
	 * status labels, note textbox. The settle and reject handlers read cells by that order.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				// A random id ties together the debug lines for one row.
				String logRef = UUID.randomUUID().toString();
			    if (logger.isDebugEnabled())
			        logger.debug("[{}] rendering row of trx {}.", logRef, transaction.getTrxNo());
			    
			    ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
			    		"ReferenceLookupEngine");
			    
			    ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean(
			    		"utProductEngine");
			    
			    // The product is loaded only for its currency, which limits the settlement
			    // accounts offered for this customer.
			    Product product = productEngine.loadProductDetail(transaction.getProductId());

			    Checkbox cbDet = new Checkbox();
				cbDet.setValue(transaction.getTrxId().toString());
				cbDet.setParent(row);
			
				// Rows already in a file stage get an id prefixed "file" and a disabled checkbox,
				// and select-all uses that id to skip them.
				if (isListOfFile(transaction)) {
					cbDet.setId("file" + transaction.getTrxId().toString());
					cbDet.setDisabled(true);
				} else
					cbDet.setDisabled(false);
				
				// Pre-increment gives 1-based numbers. On the page with offset 20 the rows read
				// 21, 22 and so on.
				new Label(++offset + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				new Label(transaction.getCifBank()).setParent(row);
				
				// An empty label keeps the date column slot filled, so later cells stay at the
				// same child index.
				if(appType == ApplicationType.SELLINGAGENT.getCode()) {
					new Label().setParent(row);
	        	} else {
	        		new Label(dateFormat.format(transaction.getTrxDate())).setParent(row);
	        	}
				new Label(transaction.getInvAccountNo()).setParent(row);
				List<SettlementAccount> settlementAccounts = referenceLookupEngine
						.listStlAccountByCurrency(transaction.getCustomerId(), product.getCurrency());
				
				if (logger.isDebugEnabled()) {
					logger.debug("[{}] transaction.getSettlementStatus(): {}", logRef, transaction.getSettlementStatus());
					logger.debug("[{}] transaction.getAccountNo(): {}", logRef, transaction.getAccountNo());
					logger.debug("[{}] settlementAccounts: {}", logRef, settlementAccounts);
				}
				
				// A failed inactive settlement gets a dropdown so the user can pick a different
				// settlement account; other statuses show the stored account number as plain text.
				if (null != transaction.getSettlementStatus() && transaction.getSettlementStatus() == SettlementStatus.FailedInActive.getCode()) {
					final Listbox listbox = new Listbox();
					if (!settlementAccounts.isEmpty()) {
						for (SettlementAccount settlementAccount : settlementAccounts) {
							Listitem listitem = new Listitem();
							listitem.setValue(settlementAccount.getStlAccountId());
							listitem.setLabel(settlementAccount.getStlAccountNo());
							// The customer's current settlement account, matched by account
							// number, is preselected. If none matches, the first item is selected.
							if (settlementAccount.getStlAccountNo().equals(transaction.getAccountNo())) {
								listitem.setSelected(true);
							}
							listitem.setParent(listbox);
						}
						if (listbox.getSelectedItem() == null) {
							listbox.setSelectedIndex(0);
						}
					} else {
						// With no accounts, a single blank item is selected so the dropdown always
						// has a selected item for the settle handler to read.
						Listitem listitem = new Listitem();
						listitem.setSelected(true);
						listitem.setParent(listbox);
					}
					listbox.setMold("select");
					listbox.setStyle("font-size:12px;font-weight:normal;font-family:arial,sans-serif;");
					listbox.setParent(row);
				} else {
					new Label(transaction.getAccountNo()).setParent(row);
				}
				
				new Label(transaction.getCustomerFullName()).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
				
				// For a failed inactive row, the first status column shows the submitted label and
				// the second shows the actual status. Other non-null statuses fill only the first
				// column, and a null status leaves both blank.
				if (null != transaction.getSettlementStatus() && transaction.getSettlementStatus() == SettlementStatus.FailedInActive.getCode()) {
					new Label(CommonFns.getLabel("enum.ut.settlement.STL_Submitted")).setParent(row);
					new Label(CommonFns.getLabel("enum.ut.settlement."+SettlementStatus.fromShort(transaction.getSettlementStatus()).getValue())).setParent(row);
				} else if (null != transaction.getSettlementStatus()) {
					new Label(CommonFns.getLabel("enum.ut.settlement."+SettlementStatus.fromShort(transaction.getSettlementStatus()).getValue())).setParent(row);
					new Label("").setParent(row);
				} else {
					new Label("").setParent(row);
					new Label("").setParent(row);
				}
					
				Textbox txtBox = new Textbox();
				txtBox.setParent(row);
				
				if (isListOfFile(transaction)) {
					txtBox.setDisabled(true);
				} else
					txtBox.setDisabled(false);
				
				// Each row checkbox re-syncs select-all: it is ticked only when every rendered row
				// is checked.
				cbDet.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
					private static final long serialVersionUID = 897592183L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onCheck")) {
							List<Row> rows = gridResult.getRows().getChildren();
							if (doCheckAll(rows)) {
								chkSelectAll.setChecked(true);
							} else
								chkSelectAll.setChecked(false);
						}
					}
				});
			}
		};
	}

	/**
	 * Returns true only if every row's checkbox is checked. An unchecked disabled file row makes
	 * it false, and an empty list gives true.
	 */
	boolean doCheckAll(List<Row> rows) {

		boolean checked = true;
		for (Row row : rows) {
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
	 * Returns true when at least one row is checked; an empty grid gives false.
	 */
	public boolean doValidate(List<Row> rows) {
		boolean checked = false;
		for (Row row : rows) {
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

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPerProduct(), divExRedempSettlementDetail);
	}
	/**
	 * Settling needs only one checked row. When none is checked, the checkbox error shows and the
	 * note error hides.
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
	 * Rejecting also needs a non-empty note on every checked row. That check is delegated to
	 * doValidateNote, which passes errNoteEmpty to ComponentValidation.isEmptyTextbox.
	 */
	public boolean doSettleReject() {
		List<Row> rows = gridResult.getRows().getChildren();
		if (doValidate(rows)) {
			errCheckEmpty.setVisible(false);
			if (doValidateNote(rows)) {
				return true;
			} else { return false; }

		} else {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			return false;
		}
	}
	/**
	 * The loop does not stop at the first failure, so every checked row's note goes through the
	 * validation call. Rows left unchecked are ignored.
	 */
	public boolean doValidateNote(List<Row> rows) {
		boolean check = true;
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			// The note textbox is expected to be the last child of each row.
			final Textbox note = (Textbox) row.getLastChild();
			if (checkbox.isChecked()) {
				if (ComponentValidation.isEmptyTextbox(note, errNoteEmpty))
					check = false;
			}
		}
		return check;
	}
	@SuppressWarnings("unchecked")
	public void onClick$btnSettle(Event e) {
		String logRef = UUID.randomUUID().toString();
		
		if (logger.isDebugEnabled())
			logger.debug("[{}][BEGIN] DividendExRedempDividendDetailComposer.onClick$btnSettle()", logRef);
		
		try {
			Map<String, Object> args = new HashMap<>();

			args.put("new", CommonFns.getLabel("btn.common.createnew"));
			args.put("zul", parent.getCreateZul());
			
			args.put("title", CommonFns.getLabel("lbl.ut.settlement.redemptionsettleconfirm"));
			args.put("button", AUTHORIZE);
			args.put("composer", parent.getPerConfirmComposer());
			
			
			
			args.put("productName", arg.get("productName"));
			args.put("branchName", arg.get("branchName"));
			args.put("sellingAgent", arg.get("sellingAgent"));
			args.put("appType", appType);
	
			boolean doSettle = doSettle();
			if (logger.isDebugEnabled())
				logger.debug("[{}] doSettle: {}", logRef, doSettle);
			
			if (doSettle) {
				List<Row> listRows = gridResult.getRows().getChildren();
				List<Transaction> listTransaction = new ArrayList<>();
				Textbox txtNote = null;
				Checkbox chk = null;
				
				if (logger.isDebugEnabled())
					logger.debug("[{}] listRows.size(): {}", logRef, listRows.size());
				
				// Row index i maps straight to modelList.get(i), which depends on the grid rows
				// being in the same order as the current page model.
				for (int i = 0; i < listRows.size(); i++) {
					Row row = listRows.get(i);
					Component child = row.getFirstChild();
					if (child instanceof Checkbox) {
						chk = (Checkbox) child;
					}
					txtNote = (Textbox) row.getLastChild();
					
					boolean isRowChecked = chk.isChecked();
					
					if (logger.isDebugEnabled())
						logger.debug("[{}] row: index={}, isChecked={}", logRef, i, isRowChecked);
					
					if (isRowChecked) {
						Transaction transaction = (Transaction) modelList.get(i);
						if (logger.isDebugEnabled())
							logger.debug("[{}] transaction: trxNo={}, settlementStatus={}",
								logRef, transaction.getTrxNo(), transaction.getSettlementStatus());
							
						transaction.setNote(txtNote.getValue());
						// The account comes from child 6, the account cell: the selected dropdown
						// item's label for failed inactive rows, otherwise the label text. This is
						// how a changed account reaches the confirmation window.
						if (null != transaction.getSettlementStatus() && transaction.getSettlementStatus() == SettlementStatus.FailedInActive.getCode()) {
							Listbox listbox = (Listbox) row.getChildren().get(6);
							Listitem listitem = listbox.getSelectedItem();
							transaction.setAccountNo(listitem.getLabel());
						} else {
							Label label = (Label) row.getChildren().get(6);
							transaction.setAccountNo(label.getValue());
						}
						listTransaction.add(transaction);
					}
				}
				args.put("listTransaction", listTransaction);
				
				if (logger.isDebugEnabled())
					logger.debug("[{}] args: {}", logRef, args);
				
				navigateTo(ResourceHelper.getUtResource("zul.winDividendConfirmComposer"), args,
					divExRedempSettlementDetail);
			}
			
		} catch (Exception exception) {
			// The failure is logged with its reference and then rethrown, so the caller still sees
			// it.
			logger.error("[{}] {}", logRef, exception.getMessage(), exception);
			throw exception;
			
		} finally {
			if (logger.isDebugEnabled())
				logger.debug("[{}][END] DividendExRedempDividendDetailComposer.onClick$btnSettle()", logRef);
			
		}
		
	}
	@SuppressWarnings("unchecked")
	public void onClick$btnReject(Event e) {
		Map<String, Object> args = new HashMap<>();

		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("zul", parent.getCreateZul());

		args.put("title", CommonFns.getLabel("lbl.ut.settlement.redemptionrejectconfirm"));
		args.put("button", REJECT);
		args.put("composer", parent.getPerConfirmComposer());

		args.put("productName", arg.get("productName"));
		args.put("branchName", arg.get("branchName"));
		args.put("sellingAgent", arg.get("sellingAgent"));
		args.put("appType", appType);
		
		// Unlike settle, reject copies only the note and leaves each transaction's account number
		// as loaded.
		if (doSettleReject()) {
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<>();
			Textbox txtNote = null;
			Checkbox chk = null;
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
			navigateTo(ResourceHelper.getUtResource("zul.winDividendConfirmComposer"), args,
					divExRedempSettlementDetail);
		}
	}
	/**
	 * True when the process status is one of the three file stages. A PRE_SETTLEMENT transaction
	 * gives false and stays selectable. The local list hides the field of the same name.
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
	 * On page change the offset becomes pageNo times limit; page 2 with limit 10 gives offset 20,
	 * rows 20 to 29. Select-all is cleared because the new rows render unchecked.
	 */
	public final class OnPagingEventListener  implements SerializableEventListener {
		
		private static final long serialVersionUID = 617283L;
		
		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			
			offset = pageNo * limit;
			refreshModel(offset);
			chkSelectAll.setChecked(false);
		}
	}
	
	/**
	 * Clears the old model, resets offset to the new page start and installs a fresh model with
	 * that slice. The total size is re-set from the current transactions list.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		this.offset = offset;
		
		List<Transaction> displayedTrx = new ArrayList<>();
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}
		
		paging.setTotalSize(transactions.size());
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}
	
	/**
	 * Page size comes from the RECORD_PER_PAGE system parameter. Only a DraritorException from the
	 * lookup falls back to 10.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
			"ReferenceLookupEngine");
		
		int size = 10;
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
			
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		
		return size;
	}
	
	/**
	 * Search reloads by product, date range and type within the same four stages, without the
	 * branch or selling-agent filter used by the initial load.
	 */
	public void onClick$btnSearch(Event e) throws InterruptedException, DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean(
		"UTSettlementEngine");
		
		List<Short> trxTypeList = new ArrayList<>();
		// A selected type with a value narrows the search to that type; otherwise the default
		// REDEEMED_DIVIDEND list is used.
		if(lbxTrxType.getSelectedItem() != null && lbxTrxType.getSelectedItem().getValue() != null){
			trxTypeList.add((Short) lbxTrxType.getSelectedItem().getValue());
		} else {
			trxTypeList = trxTypes;
		}

		// All three dates are truncated to day precision before comparing. Each failed check shows
		// a message and returns, leaving the current grid untouched.
		Date today = DateUtil.getDateOnly(new Date());
		Date dateFrom = DateUtil.getDateOnly(dtTransactionDateFrom.getValue());
		Date dateTo = DateUtil.getDateOnly(dtTransactionDateTo.getValue());

		if (DateUtil.isAfter(today, dateFrom)) {
			Messagebox.show("Transaction date (from) can't be greater than today");
			return;
		}

		if (DateUtil.isAfter(today, dateTo)) {
			Messagebox.show("Transaction date (to) can't be greater than today");
			return;
		}

		if (DateUtil.isAfter(dateTo, dateFrom)) {
			Messagebox.show("Transaction date (from) can't be greater than transaction date (to)");
			return;
		}
		
		// The new result replaces transactions, then paging is reset to page 0 and the first slice
		// is rebuilt, as in doAfterCompose. Each search also registers another paging listener.
		transactions = settlementEngine.listTrxRedSettlementByParam((UUID)arg.get("productId"), processStatuses, trxTypeList, dateFrom, dateTo);
		
		this.gridResult.setRowRenderer(createGridRowRenderer());
		
		limit = this.getRecordSize();
		offset = 0;
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit); 
		paging.setActivePage(0); 
		paging.setDetailed(true);
		paging.addEventListener(ZulEvents.ON_PAGING, new OnPagingEventListener());
		paging.setParent(divTransaction);
		
		List<Transaction> displayedTrx = new ArrayList<>();
		for (int i = this.offset; i < this.offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
		
	}
}
