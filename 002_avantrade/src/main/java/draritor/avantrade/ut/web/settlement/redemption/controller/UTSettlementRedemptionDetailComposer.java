/*
 * Lists the redemption-family transactions (redemption, disbursement, maturity, liquidation) that
 * are waiting for settlement on one product and lets the user tick rows, type notes and, for
 * failed rows, pick a settlement account before going to a confirmation page to settle or reject
 * them. doAfterCompose and onClick$btnSearch load the full result into `transactions`; the paging
 * listener and refreshModel show it one page at a time through `modelList`. The row renderer puts
 * each cell at a fixed position, and the settle, reject and validation methods read those
 * positions back: the checkbox is the first child, the account cell is child 6 and the note
 * textbox is the last child. Grid row i is paired with modelList.get(i), so the grid rows and the
 * model must stay in the same order.
 */
package draritor.avantrade.ut.web.settlement.redemption.controller;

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
import draritor.avantrade.foundation.model.domain.SuspensionType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.sinvest.model.dao.InvestmentAccountMappingDAO;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.settlement.subscription.controller.UTSettlementSubscriptionDetailComposer;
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

/**
 * gridResult, modelList, arg, navigateTo and backTo come from CommonGridComposer; this class fills
 * the grid and handles the screen's button and checkbox events.
 */
public class UTSettlementRedemptionDetailComposer extends CommonGridComposer {
	private static final long serialVersionUID = -7921472241681522378L;
	private Window winUTSettlementDetail;
	private AbstractMainWindowAuthorizeAndSettle parent;
	private Checkbox chkSelectAll;
	private static final String REJECT = "reject";
	private static final String AUTHORIZE = "authorize";
	private Label errCheckEmpty;
	private Label errNoteEmpty;
	private Button btnReject;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Pattern comes from the UT resource key above and formats the net, fee, tax and settlement
	 * amount columns.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final DateFormat dateFormat = new SimpleDateFormat(
			FormatterUtil.getDateFormat());
	private static final Logger logger = LogManager
			.getLogger(UTSettlementSubscriptionDetailComposer.class);
	private Div divTransaction;
	private Paging paging;
	/**
	 * Index in `transactions` of the first row on the current page; the renderer also increments
	 * it once per rendered row to print row numbers, so after a page renders it has moved past
	 * that page.
	 */
	private int offset;
	/**
	 * Page size, taken from getRecordSize when data is loaded.
	 */
	private int limit;
	/**
	 * Full result of the last query; each page shown is a slice of this list.
	 */
	private List<Transaction> transactions;
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Column colTrxDate;
	/**
	 * Decides which id is used as the category for the initial query and whether the transaction
	 * date is shown.
	 */
	private short appType;
	private Groupbox groupboxRedFilter;
	private Listbox lbxTrxType;
	private DateboxRefined dtTransactionDateFrom;
	private DateboxRefined dtTransactionDateTo;
	/**
	 * The four redemption-family type codes, used by the initial load and by a search that has no
	 * type selected.
	 */
	List<Short> trxTypes = new ArrayList<Short>();
	/**
	 * Pre-settlement process stages passed to both queries; isListOfFile uses its own list of the
	 * last three.
	 */
	private List<String> processStatuses = new ArrayList<String>();
	private Label errIfua;
	/**
	 * Suspension type found for the investment account of the row most recently ticked.
	 */
	private SuspensionType suspensionStatus = null;
	private Button btnSettle;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
				.getApplicationContext().getBean("UTSettlementEngine");
		// The detail window sits inside the authorize-and-settle main window, which is told that
		// this is its detail window.
		parent = (AbstractMainWindowAuthorizeAndSettle) winUTSettlementDetail
				.getParent();
		parent.setWinDetail(winUTSettlementDetail);

		// Only the settle button is shown at first; the reject handler stays wired but can't be
		// reached until the button is shown again.
		btnReject.setVisible(false);

		trxTypes.add(TrxType.REDEMPTION.getCode());
		trxTypes.add(TrxType.DISBURSEMENT.getCode());
		trxTypes.add(TrxType.MATURITY.getCode());
		trxTypes.add(TrxType.LIQUIDATION.getCode());

		// arg must carry appType, because unboxing a null Short would throw.
		appType = (Short) arg.get("appType");
		// For app types other than the two handled below, categoryId keeps this initial value.
		UUID categoryId = new UUID(0, 0);

		// A selling agent is scoped by the branch in arg and a custodian by the selling agent's
		// id; both hide the branch and selling agent name rows and the date column header.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			categoryId = (UUID) arg.get("branchId");
			rowBranchName.setVisible(false);
			
			rowSellingAgentName.setVisible(false);
			
			colTrxDate.setVisible(false);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			categoryId = ((SellingAgent) arg.get("sellingAgent"))
					.getSellingAgentId();
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);
			
		}
		
		processStatuses.add(ProcessStatus.PRE_SETTLEMENT.getCode());
		processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
		processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
		processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());
		
		// Initial load, filtered by category, product, the transaction date passed in, the process
		// stages, the four types and today's date.
		transactions = settlementEngine
				.listTransactionbyBranchandProduct_prestl(categoryId, 
						(UUID) arg.get("productId"), (Date) arg.get("transactionDate"), 
						processStatuses, trxTypes, DateUtil.getDateOnly(new Date()));
		
		// The renderer must be set before the model so the first page's rows are built by
		// renderDataRow.
		gridResult.setRowRenderer(createGridRowRenderer());

		limit = getRecordSize();
		offset = 0;

		// Paging is driven by the full list size, while the grid only holds the current slice.
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);

		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		// Takes rows offset to offset+limit-1, stopping at the list end; with 25 transactions and
		// limit 10 this is indices 0 to 9.
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
		
		// The filter items below carry the type code as their value, which onClick$btnSearch reads
		// from the selected item.
		groupboxRedFilter.setVisible(true);
		
		// Tambah bentuk listitem
		Listitem listitem = new Listitem();
		listitem.setLabel(TrxType.REDEMPTION.getDescription());
		listitem.setValue(TrxType.REDEMPTION.getCode());
		listitem.setParent(lbxTrxType);
		
		listitem = new Listitem();
		listitem.setLabel(TrxType.DISBURSEMENT.getDescription());
		listitem.setValue(TrxType.DISBURSEMENT.getCode());
		listitem.setParent(lbxTrxType);

		listitem = new Listitem();
		listitem.setLabel(TrxType.MATURITY.getDescription());
		listitem.setValue(TrxType.MATURITY.getCode());
		listitem.setParent(lbxTrxType);
		
		listitem = new Listitem();
		listitem.setLabel(TrxType.LIQUIDATION.getDescription());
		listitem.setValue(TrxType.LIQUIDATION.getCode());
		listitem.setParent(lbxTrxType);

		// Both filter dates start at today's date with the time part cut off.
		dtTransactionDateFrom.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		dtTransactionDateTo.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDateTo.setValue(DateUtil.getDateOnly(new Date()));
	}

	/**
	 * Ticking select-all ticks every row except those whose checkbox id starts with "file"
	 * (file-stage rows, named so by the renderer); unticking clears every row, including those.
	 */
	public void onCheck$chkSelectAll(Event e) {
		List<Row> rows = gridResult.getRows().getChildren();
		for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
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
	 * Each row gets its cells in this order: 0 checkbox, 1 row number, 2 transaction no, 3 CIF, 4
	 * date or blank, 5 investment account no, 6 account cell, 7 customer name, 8 to 11 the four
	 * amounts, 12 and 13 status, 14 note textbox. The settle and reject handlers rely on index 6
	 * and on the last child.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -2135638648449449244L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			@SuppressWarnings("unchecked")
			private void renderDataRow(Row row, final Transaction transaction)
					throws DraritorException {

				// Engines are looked up for every rendered row; the product is loaded only to
				// learn its currency for the settlement account lookup.
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");
				final AccountEngine accountEngine = (AccountEngine) ContextHelper
						.getApplicationContext().getBean("accountEngine");
				final ProductEngine productEngine = (ProductEngine) ContextHelper
						.getApplicationContext().getBean("utProductEngine");
				Product product = productEngine.loadProductDetail(transaction
						.getProductId());
				final Checkbox cbDet = new Checkbox();
				// The checkbox value holds the transaction id.
				cbDet.setValue(transaction.getTrxId().toString());
				cbDet.setParent(row);

				// Rows already in a file stage can't be ticked, and the "file" id prefix lets
				// select-all skip them.
				if (isListOfFile(transaction)) {
					cbDet.setId("file" + transaction.getTrxId().toString());
					cbDet.setDisabled(true);
				} else {
					cbDet.setDisabled(false);
				}
				
				// row number continues from the current page offset
				new Label(++offset + "").setParent(row);

				new Label(transaction.getTrxNo()).setParent(row);
				new Label(transaction.getCifBank()).setParent(row);

				// The SELLINGAGENT branch adds an empty label in place of the date so later
				// columns keep the same positions as for the other types.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					new Label().setParent(row);
				} else {
					new Label(dateFormat.format(transaction.getTrxDate()))
							.setParent(row); 
				}

				new Label(transaction.getInvAccountNo()).setParent(row);
				// The customer's settlement accounts in the product currency, used only by the
				// failed-status branch below.
				List<SettlementAccount> settlementAccounts = referenceLookupEngine.listStlAccountByCurrency(transaction.getCustomerId(), product.getCurrency());
				
				// olah data transaction untuk status failed
				if (transaction.getSettlementStatus() != null && transaction.getSettlementStatus() == SettlementStatus.FailedInActive
						.getCode()) {
					final Listbox listbox = new Listbox();
					if (!settlementAccounts.isEmpty()) {
						for(SettlementAccount settlementAccount : settlementAccounts){
							Listitem listitem = new Listitem();
							listitem.setValue(settlementAccount.getStlAccountId());
							listitem.setLabel(settlementAccount.getStlAccountNo());
							if(settlementAccount.getStlAccountNo().equals(transaction.getAccountNo())){
								listitem.setSelected(true);
							}
							listitem.setParent(listbox);
						}
						// When no account number matched, the first account is selected so the
						// dropdown never starts empty.
						if (listbox.getItemCount() > 0 && listbox.getSelectedItem() == null) {
							listbox.setSelectedIndex(0);
						}	
					}else{
						// With no accounts, a single blank item with no value is selected;
						// onClick$btnSettle rejects it because its value is null.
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
				new Label(numberFormatDecimal.format(transaction
						.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction
						.getFeeAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction
						.getTaxAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction
						.getSettlementAmount())).setParent(row);
				
				// Two status cells are added on every branch, so the note textbox stays the last
				// child: a failed row shows the submitted label followed by its failed status, any
				// other status shows its label and a blank, and no status shows two blanks.
				if (transaction.getSettlementStatus() != null && transaction.getSettlementStatus() == SettlementStatus.FailedInActive
						.getCode()) {
					new Label(CommonFns.getLabel("enum.ut.settlement.STL_Submitted")).setParent(row);
					new Label(
							CommonFns.getLabel("enum.ut.settlement."
									+ SettlementStatus.fromShort(
											transaction.getSettlementStatus()).getValue()))
							.setParent(row);
				} else if (transaction.getSettlementStatus() != null) {
					new Label(
							CommonFns.getLabel("enum.ut.settlement."
									+ SettlementStatus.fromShort(
											transaction.getSettlementStatus()).getValue()))
							.setParent(row);
					new Label("").setParent(row);
				} else {
					new Label("").setParent(row);
					new Label("").setParent(row);
				}
				
				// The note for this row; doValidateNote and both click handlers read it through
				// getLastChild.
				final Textbox txtBox = new Textbox();
				txtBox.setParent(row);

				if (isListOfFile(transaction)) {
					txtBox.setDisabled(true);
				} else {
					txtBox.setDisabled(false);
				}
				
				// On each tick change, a row whose transaction has a product closure id is checked
				// for suspension, and select-all is then brought in line with the page's row
				// checkboxes.
				cbDet.addEventListener("onCheck",
						new SerializableEventListener() {
							private static final long serialVersionUID = 7025071064344696753L;

							@Override
							public void onEvent(Event event) throws Exception {
								final CustomerEngine customerEngine = (CustomerEngine) ContextHelper
										.getApplicationContext().getBean("customerEngine");
								String eventName = event.getName();
								if (eventName.equals("onCheck")) {
									List<Row> rows = gridResult.getRows()
											.getChildren();
									if (transaction.getProductClosureId() != null) {
										if (cbDet.isChecked()) {
											InvestmentAccountMappingDAO investmentAccountMappingDAO =
													(InvestmentAccountMappingDAO)ContextHelper
													.getApplicationContext()
													.getBean("investmentAccountMappingDAO2");
											customerEngine.checkCustomerEffectiveSuspensionStatus(transaction.getCustomerId());
											UUID invAccId = transaction.getInvAccountId();
											String invAccNo = transaction.getInvAccountNo();
											// A non-zero redemption flag on the account's
											// suspension type shows the IFUA error with the
											// investment account number and hides the other two
											// errors; the row stays ticked.
											suspensionStatus = investmentAccountMappingDAO.getSuspensionTypeFromInvAccId(invAccId);
						  					if ((suspensionStatus != null) && (suspensionStatus.getRedemption() != 0)) {
						  	                      errIfua.setValue(CommonFns.getLabel("msg.error.ifua.being.suspend", new Object[] {invAccNo}));
						  	                  	  errCheckEmpty.setVisible(false);
						  	                  	  errNoteEmpty.setVisible(false);
						  					      errIfua.setVisible(true);
						  					} else {
						  						errIfua.setVisible(false);
						  					}
										} else {
											errIfua.setVisible(false);
										}
									} else {
										errIfua.setVisible(false);
									}
									// Select-all is ticked only when every row on the page is
									// ticked.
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
	 * Returns true only if every row's first-child checkbox is ticked, and also for an empty page.
	 * Disabled file-stage rows are counted, so a page with one of them keeps select-all unticked.
	 */
	boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
			Row row = iterator.next();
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
	 * Returns true when at least one row is ticked; an empty page gives false.
	 */
	public boolean doValidate(List<Row> rows) {
		boolean checked = false;
		for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
			Row row = iterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			if (checkbox.isChecked()!=false) {
				checked = true;
			}
		}
		return checked;
	}

	public void onClick$btnBack(Event e) {
		// Goes back to the parent's per-product window.
		backTo(parent.getWinPerProduct(), winUTSettlementDetail);
	}

	/**
	 * Settling needs at least one ticked row; otherwise only the "nothing checked" error stays
	 * visible.
	 */
	public boolean doSettle() {
		List<Row> rows = gridResult.getRows().getChildren();
		if (doValidate(rows)) {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(false);
			errIfua.setVisible(false);
			return true;
		} else {
			errIfua.setVisible(false);
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);

			return false;
		}

	}

	/**
	 * Rejecting also needs a note on each ticked row, checked by doValidateNote.
	 */
	public boolean doSettleReject() {
		List<Row> rows = gridResult.getRows().getChildren();
		if (doValidate(rows)) {
			errCheckEmpty.setVisible(false);
			if(doValidateNote(rows)){
				return true;
			}else{
				return false;
			}
		} else {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			errIfua.setVisible(false);
			return false;
		}

	}

	/**
	 * Goes through every row with no early exit, passing errNoteEmpty to
	 * ComponentValidation.isEmptyTextbox for each ticked row. Any ticked row with an empty note
	 * makes the result false.
	 */
	public boolean doValidateNote(List<Row> rows) {
		
		boolean check = true;
		
		for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
			Row row = iterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			Textbox note = (Textbox) row.getLastChild();
			if (checkbox.isChecked() && ComponentValidation.isEmptyTextbox(note, errNoteEmpty)) {
				check = false;
			} 
		}
		return check;
	}
	
	public void onClick$btnSettle(Event e) throws InterruptedException {
		// Arguments for the confirmation page; "button" tells it whether to authorize or reject,
		// and the product, branch and selling agent names are passed through from this window's
		// arg.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.settlement.redemptionsettleconfirm"));
		args.put("button", "authorize");
		args.put("composer", parent.getPerConfirmComposer());
		args.put("productName",arg.get("productName"));
		args.put("branchName", arg.get("branchName"));
		args.put("sellingAgent", arg.get("sellingAgent"));
		args.put("appType", appType);

		if (doSettle()) {

			List<Row> listRows = gridResult.getRows().getChildren();

			List<Transaction> listTransaction = new ArrayList<Transaction>();
			Textbox txtNote = null;
			Checkbox chk = null;
			// Row i is taken to show modelList.get(i), so the transaction objects updated here are
			// the ones on the current page.
			for (int i =0; i < listRows.size(); i++) {
	            Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
				}
				txtNote = (Textbox) row.getLastChild();
				Transaction transaction = null;
				if (chk.isChecked()) {
					transaction = (Transaction) modelList.get(i);
					// The typed note is stored on the transaction object before it is handed to
					// the confirmation page.
					transaction.setNote(txtNote.getValue());
					if (transaction.getSettlementStatus() != null
							&& transaction.getSettlementStatus() == SettlementStatus.FailedInActive
							.getCode()) {
						// Only failed rows reach this point. Their chosen account number (the
						// label) and account id (the value, parsed as a UUID) are copied into the
						// transaction.
						if (row.getChildren().get(6) instanceof Listbox) {
							Listbox listbox = (Listbox) row.getChildren().get(6);
							logger.info("Row {}: selectedItem = {}", i+1, listbox.getSelectedItem());
							// A missing selection, or a selected item with no label or value,
							// shows a message naming the row (i+1, so 1-based) and stops the whole
							// settle without navigating.
							if(listbox.getSelectedItem() == null) {
								Messagebox.show("Row ke-" + (i + 1) + " belum memilih Account No!", "Validate Account No", Messagebox.OK, Messagebox.EXCLAMATION);
								return;
							}
							logger.info("Row {}: selectedItem Label = {}", i+1, listbox.getSelectedItem().getLabel());
							logger.info("Row {}: selectedItem Value = {}", i+1, listbox.getSelectedItem().getValue());
							if(listbox.getSelectedItem().getLabel() == null || listbox.getSelectedItem().getValue() == null) {
								Messagebox.show("Row ke-" + (i + 1) + " belum memilih Account No!", "Validate Account No", Messagebox.OK, Messagebox.EXCLAMATION);
								return;
							}
							transaction.setAccountNo(listbox.getSelectedItem().getLabel());
							transaction.setStlAccountId(UUID.fromString(listbox.getSelectedItem().getValue().toString()));
						}

						if (row.getChildren().get(6) instanceof Label) {
							Label label = (Label) row.getChildren().get(6);
							transaction.setAccountNo(label.getValue());
						}
					} 
					listTransaction.add(transaction);
				}
			}
			
			// Only the ticked transactions are passed to the confirmation page.
			args.put("listTransaction", listTransaction);
			navigateTo(ResourceHelper.getUtResource("zul.utSettlementConfirm"), args,
					winUTSettlementDetail);
		}
	}

	public void onClick$btnReject(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.settlement.redemptionrejectconfirm"));
		args.put("button", "reject");
		args.put("composer", parent.getPerConfirmComposer());
		args.put("productName",arg.get("productName"));
		args.put("branchName", arg.get("branchName"));
		args.put("sellingAgent", arg.get("sellingAgent"));
		args.put("appType", appType);
		
		// Runs the same loop as settle, with "reject" as the button, except that every ticked
		// row's account cell is copied by its type whatever the settlement status.
		if (doSettleReject()) {

			List<Row> listRows = gridResult.getRows().getChildren();

			List<Transaction> listTransaction = new ArrayList<Transaction>();
			Textbox txtNote = null;
			Checkbox chk = null;
			for (int i =0; i < listRows.size(); i++) {
	            Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
				}
				txtNote = (Textbox) row.getLastChild();
				Transaction transaction = null;
				if (chk.isChecked()) {
					transaction = (Transaction) modelList.get(i);

					transaction.setNote(txtNote.getValue());
					
					if (row.getChildren().get(6) instanceof Listbox) {
						Listbox listbox = (Listbox) row.getChildren().get(6);
						transaction.setAccountNo(listbox.getSelectedItem()
								.getLabel());
						transaction.setStlAccountId(UUID.fromString(listbox
								.getSelectedItem().getValue().toString()));
					}

					if (row.getChildren().get(6) instanceof Label) {
						Label label = (Label) row.getChildren().get(6);
						transaction.setAccountNo(label.getValue());

					}
					listTransaction.add(transaction);
				}
			}
			args.put("listTransaction", listTransaction);

			navigateTo(ResourceHelper.getUtResource("zul.utSettlementConfirm"), args,
					winUTSettlementDetail);
		}
	}

	// transactions already in a file stage cannot be selected or noted
	public boolean isListOfFile(Transaction transaction) {
		// True when the transaction's process status equals file generation, file posting or
		// update status; a pre-settlement row, or a null status, gives false.
		boolean result = false;
		List<String> processStatuses = new ArrayList<String>();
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
	 * Switching pages rebuilds the model for the new slice and clears select-all, because the tick
	 * state belonged to the old page's rows.
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {
		private static final long serialVersionUID = -6498850713553068937L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) (Object) event;
			int pageNo = pe.getActivePage();
			// Pages are zero-based: with limit 10, the third page (index 2) starts at offset 20.
			offset = pageNo * limit;
			refreshModel(offset);
			chkSelectAll.setChecked(false);
		}
	}

	/**
	 * Resets the shared offset before the new model renders, so row numbers on the page start at
	 * offset+1; a new ListModelList replaces the old one that was cleared.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		this.offset = offset;

		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}
		paging.setTotalSize(transactions.size());
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}
	
	/**
	 * Reads the rows-per-page system parameter and parses it as an int.
	 */
	private int getRecordSize(){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Page size falls back to 10 when the system parameter lookup throws DraritorException.
		int size = 10;
		try {
            SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
            size = Integer.valueOf(sysParam.getParamValue());
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }
		return size;
	}
	
	public void onClick$btnSearch(Event e) throws InterruptedException, DraritorException {

		final SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
				.getApplicationContext().getBean("UTSettlementEngine");

		List<Short> trxTypeList = new ArrayList<Short>();
		
		// A selected type filters to that one code; with no selection, the search uses all four
		// types.
		if ((lbxTrxType.getSelectedItem() != null) && (lbxTrxType.getSelectedItem().getValue() != null)) {
			trxTypeList.add((Short) lbxTrxType.getSelectedItem().getValue());
		} else {
			trxTypeList = trxTypes;
		}

		// All three dates drop their time part, so the checks below compare calendar days only.
		final Date today = DateUtil.getDateOnly(new Date());
		final Date dateFrom = DateUtil.getDateOnly(dtTransactionDateFrom.getValue());
		final Date dateTo = DateUtil.getDateOnly(dtTransactionDateTo.getValue());
		
		// Each failed date check shows its message and returns before anything is queried or
		// changed.
		if (DateUtil.isAfter(today, dateFrom)) {
			Messagebox.show("Transaction date (from) can't be greater than today");
			return;
		} else if (DateUtil.isAfter(today, dateTo)) {
			Messagebox.show("Transaction date (to) can't be greater than today");
			return;
		} else if (DateUtil.isAfter(dateTo, dateFrom)) {
			Messagebox.show("Transaction date (from) can't be greater than transaction date (to)");
			return;
		}
		
		// Unlike the initial load, this query uses the product, stages, types and date range but
		// no branch or selling agent category.
		transactions = settlementEngine.listTrxRedSettlementByParam((UUID) arg.get("productId"),
				processStatuses, trxTypeList, dateFrom, dateTo);
		
		// Resets the renderer, page size and paging to page one exactly as doAfterCompose does,
		// then shows the first slice of the new result.
		gridResult.setRowRenderer(createGridRowRenderer());

		limit = getRecordSize();
		offset = 0;

		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);

		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	 }

}
