/*
 * Shows one page of cooling-off transactions for a product and lets the user pick rows to
 * authorize or reject. On compose, the list passed in as "listTrx" is sliced into a page of at
 * most `limit` items and bound to the grid. The renderer builds each row with a checkbox first and
 * a note textbox last, and the select-all, validation and action handlers all rely on that layout.
 * Paging rebuilds the model from the same list. The action buttons gather the checked rows'
 * transactions, copy each note into its transaction, and navigate to the confirmation page.
 */
package draritor.avantrade.ut.web.transaction.coolingoff.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SettlementTo;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.CoolingOffEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Auxheader;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Column;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * Composer for the per-detail window that sits under the cooling-off approval main window. It
 * keeps the full transaction list plus the current page offset and size, and reads the screen
 * context from the `arg` map.
 */
public class UTCoolingOffApprovalPerDetailComposer extends CommonGridComposer{

	private static final long serialVersionUID = 8359332462576025556L;
	
	private Window winUTCoolingOffApprovalPerDetail;
	/**
	 * The enclosing main window. It is set in doAfterCompose, where it receives this window as its
	 * detail window and is later asked for the per-product window when going back.
	 */
	private AbstractMainWindowAuthorizeAndSettle parent;
	
	//module
	private final String UT = "ut";
	
	//action
	private final String REJECT = "reject";
	/**
	 * These action values travel to the confirmation page under the "action" key.
	 */
	private final String AUTHORIZE = "authorize";
	private Auxheader aux;
	private Checkbox chkSelectAll;
	private Label errCheckEmpty;
	private Label errNoteEmpty;
	private static final Logger logger = LogManager.getLogger(UTCoolingOffApprovalPerDetailComposer.class);
	private Div divTransaction;
	private Paging paging;
	/**
	 * Start index of the current page in `transactions`. It also serves as the running row
	 * counter: the renderer pre-increments it per row, so with limit 10 the second page (offset
	 * 10) shows numbers 11 to 20.
	 */
	private int offset;
	private int limit;
	/**
	 * Full, unpaged list of transactions passed in by the caller. Every page is a slice of it.
	 */
	private List<Transaction> transactions;	
	private Row rowBranch;
	private Row rowSellingAgent;
	private Column colSalesCode;
	
	/**
	 * Date pattern comes from FormatterUtil and is used to print each transaction date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	/**
	 * Application type code read once from system parameters. It decides which header row and
	 * sales column are shown and which account cells a row gets.
	 */
	private short appType;
	

	/**
	 * Requires `arg` to hold a non-null "listTrx", since its size is read directly. The parent
	 * window must be a MainWinUTCoolingOffApproval, or the cast fails.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		
		super.doAfterCompose(comp);
		
		parent = (MainWinUTCoolingOffApproval) winUTCoolingOffApprovalPerDetail.getParent();
		parent.setWinDetail(winUTCoolingOffApprovalPerDetail);		

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		// APPLICATION_TYPE is stored as text and parsed into a short. If the code matches neither
		// type below, the visibility settings from the page are left unchanged.
		appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			//SS -> UI
			rowBranch.setVisible(true);
			rowSellingAgent.setVisible(false);
			colSalesCode.setVisible(true);
			aux.setColspan(10);
		} else if(appType == ApplicationType.CUSTODIAN.getCode()){
			//BK -> UI
			rowBranch.setVisible(false);
			rowSellingAgent.setVisible(true);
			colSalesCode.setVisible(false);
			aux.setColspan(9);
		}
		
		transactions = (List<Transaction>) arg.get("listTrx");
		
		gridResult.setRowRenderer(createGridRowRenderer());		
		// Page size comes from the RECORD_PER_PAGE system parameter (see getRecordSize). Paging
		// starts on the first page.
		limit = getRecordSize();
		offset = 0;		
		
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		// The paging component is moved into divTransaction after its listener is attached. Page
		// changes go to OnPagingEventListener.
		paging.setParent(divTransaction);		
		
		// Same slicing as refreshModel. With 25 transactions and limit 10, this first page takes
		// indexes 0 to 9.
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		//display
		for(int i=offset;(i<(offset+limit) && i<transactions.size());i++){
			displayedTrx.add(transactions.get(i));
		}
		
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);

	}
	
	/**
	 * Builds the renderer for one row per Transaction. Cell order must keep the checkbox first and
	 * the note textbox last, because doValidate, doValidateNote, the select-all handlers and both
	 * action buttons read the first and last children.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 9170782164850502129L;

			@Override
			public void render(Row row, Object data)
				throws Exception {

				renderDataRow(row, (Transaction) data);			
			}

			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				
				// The three engines are looked up from the application context again for every
				// rendered row.
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				CoolingOffEngine coolingOffEngine =(CoolingOffEngine) ContextHelper.getApplicationContext().getBean("UTCoolingOffEngine");
				
				// Each row checkbox re-evaluates the header select-all box whenever it is checked
				// or unchecked.
				Checkbox checkBox = new Checkbox();
				checkBox.addEventListener("onCheck", new SerializableEventListener() {

					private static final long serialVersionUID = 4709423366562805280L;

					@Override
					public void onEvent(org.zkoss.zk.ui.event.Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onCheck")) {
							checkAllSelected();
						}
					}
				});
					
				checkBox.setParent(row);
				// running row number
				new Label(++offset + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				new Label(sdf.format(transaction.getTrxDate())).setParent(row);
				
				// sales code column: only filled for the selling agent model
				if (appType == ApplicationType.SELLINGAGENT.getCode() && transaction.getSalesId() != null){
					String salesCode;
					salesCode = referenceLookupEngine.getSalesById(transaction.getSalesId()).getSalesCode();
					new Label(salesCode).setParent(row);
				} else if (appType == ApplicationType.SELLINGAGENT.getCode() && transaction.getSalesId() == null){
					new Label("-").setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode()){
					new Label("").setParent(row);
				}

				// Customer CIF, then investment account number and name, are resolved by id for
				// every row.
				String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row); 
				
				InvestmentAccount invAcc = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId());
				String invAccNo = invAcc.getInvAccountNo();
				new Label(invAccNo).setParent(row);
				
				new Label(invAcc.getInvAccountName()).setParent(row);
				
				// The selling agent from `arg` is only read in custodian mode. Both the settlement
				// and cash account are looked up either way, and which one is shown depends on the
				// agent's settlement target.
				SellingAgent sa = (SellingAgent) arg.get("sellingAgent");
				SettlementAccount setAcc = utReferenceLookupEngine.getSettlementAccountLookupbyTrxId(transaction.getTrxId());
				CashAccount cashAcc = utReferenceLookupEngine.getCashAccountLookupbyTrxId(transaction.getTrxId());

				// In custodian mode, an agent settling to the customer shows the settlement
				// account number and holder. Any other target shows the cash account instead.
				if(appType == ApplicationType.CUSTODIAN.getCode()){
					//BK -> UI
					if(sa.getSettlementTo() ==SettlementTo.CUSTOMER.getCode()){
						//SELLING AGENT SETTLEMENTTO = CUSTOMER
						new Label(setAcc.getStlAccountNo()).setParent(row);
						new Label(setAcc.getHolderName()).setParent(row);
						
					}else{
						//OTHER SETTLEMENTTO -> CASH ACCOUNT
						new Label(cashAcc.getCashAccountNo()).setParent(row);
						new Label(cashAcc.getHolderName()).setParent(row);
						
						
					}
				
				} else if(appType == ApplicationType.SELLINGAGENT.getCode()){	
					//SS -> UI
					new Label(setAcc.getStlAccountNo()).setParent(row);
					new Label(setAcc.getHolderName()).setParent(row);

				}
				
				// Amount decimals come from `arg` as a Short and become the DecimalFormat pattern
				// used for every amount cell in the row.
				String formatAmount = FormatterUtil.getDecimalFormat((Short) arg.get("amountDecimal"));
				
				NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString()); 											      
				
				// Earlier subscriptions for the same customer and product. Only the first one
				// whose product id equals this row's product fills the four "original" amount
				// cells. If none matches, those four cells are not added, and the cells after them
				// move left.
				List<Transaction> trans = coolingOffEngine.getTrxByFirstSubs(transaction.getCustomerId(), transaction.getProductId());
				
				// One set of four cells is added from the first matching earlier transaction only.
				boolean matched = false;
				for(Transaction translist : trans){
					if(!matched && translist.getProductId().equals(transaction.getProductId())){
						matched = true;
						new Label(numberFormatAmount.format(translist.getNetAmount())).setParent(row);
						new Label(numberFormatAmount.format(translist.getFeeAmount())).setParent(row);
						new Label(numberFormatAmount.format(translist.getTaxAmount())).setParent(row);
						// Total is net plus fee plus tax. For example, net 1000, fee 20 and tax 2
						// give 1022.
						BigDecimal Total = translist.getNetAmount().add(translist.getFeeAmount().add(translist.getTaxAmount()));
						new Label(numberFormatAmount.format(Total)).setParent(row);
					}
				}
				// Current transaction amounts: net, refund fee, refund tax and transaction amount,
				// in that order.
				new Label(numberFormatAmount.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatAmount.format(transaction.getRefundFeeAmount())).setParent(row);
				new Label(numberFormatAmount.format(transaction.getRefundTaxAmount())).setParent(row);
				new Label(numberFormatAmount.format(transaction.getTrxAmount())).setParent(row);
				
				// Free-text note limited to 200 characters. As the row's last child, it is what
				// the validation and the action buttons read as the note.
				Textbox tb=new Textbox();
				tb.setMaxlength(200);
				
				tb.setParent(row);
				
			}
		};
	}
	
	/**
	 * Only needs at least one checked row. It always hides the note error and shows the check
	 * error only when nothing is checked.
	 */
	public boolean doAuthorize(){
		List<Row> rows =gridResult.getRows().getChildren();

		if(doValidate(rows)){
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(false);
			return true;
		} else{
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			return false;
		}
	}

	/**
	 * Reject needs both at least one checked row and a non-empty note on every checked row. The
	 * note check receives errNoteEmpty, and this method leaves that label as it is.
	 */
	public boolean doAuthorizeReject(){
		List<Row> rows =gridResult.getRows().getChildren();

		if(doValidate(rows)){
			errCheckEmpty.setVisible(false);
			if(doValidateNote(rows)){
				return true;
			} else{
				return false;
			}
		} else{
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			return false;
		}
	}
	
	/**
	 * Returns true as soon as any row on the current page has its first-child checkbox ticked. An
	 * empty grid returns false.
	 */
	public boolean doValidate(List<Row> rows){
		boolean checked=false;

		for(Row row:rows){
			Checkbox checkbox=null;
			Component child =row.getFirstChild();
			if(child instanceof Checkbox){
				checkbox=(Checkbox)child;
				if(checkbox.isChecked()){
					checked=true;
				}
			}
		}
		return checked;
	}
	
	/**
	 * Checks every checked row's note, not stopping at the first empty one. Unchecked rows are
	 * ignored, and an empty grid passes.
	 */
	public boolean doValidateNote(List<Row> rows){
		boolean check=true;

		for(Row row:rows){
			Checkbox checkbox=null;
			Component child =row.getFirstChild();
			if(child instanceof Checkbox){
				checkbox=(Checkbox)child;
				// Assumes every row whose first child is a checkbox ends with the note textbox, as
				// the renderer builds it.
				Textbox note = (Textbox)row.getLastChild();
				if(checkbox.isChecked() && ComponentValidation.isEmptyTextbox(note, errNoteEmpty)){
					check=false;
				} 
			}
		}
		return check;
	}

	/**
	 * Copies the header box's state onto every row checkbox of the current page only.
	 */
	public void onClick$chkSelectAll(Event e){
		if (chkSelectAll.isChecked()) {
			Rows rows =gridResult.getRows();
			List<Row> rowList=rows.getChildren();

			for(Row row:rowList){
				Checkbox cb=null;
				Component child =row.getFirstChild();
				if(child instanceof Checkbox){
					cb=(Checkbox)child;
					cb.setChecked(true);
				}
			}
		} else {
			Rows rows =gridResult.getRows();
			List<Row> rowList=rows.getChildren();

			for(Row row:rowList){
				Checkbox cb=null;
				Component child =row.getFirstChild();
				if(child instanceof Checkbox){
					cb=(Checkbox)child;
					cb.setChecked(false);
				}
			}
		}
	}

	/**
	 * Ticks the header box only when every row checkbox on the page is checked. With no rows, the
	 * flag stays true.
	 */
	public void checkAllSelected(){
		boolean flag=true;

		Rows rows=gridResult.getRows();
		List<Row> rowList=rows.getChildren();

		for(Row row:rowList){
			Checkbox cb=null;
			Component child =row.getFirstChild();
			if(child instanceof Checkbox){
				cb=(Checkbox)child;
				if(!cb.isChecked()){
					flag=false;
				}
			}
		}
		chkSelectAll.setChecked(flag);
	}
	
	/**
	 * On a page change, the start index is recomputed and the grid is rebuilt from the full list.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 8754158657344870135L;

		@Override
		public void onEvent(Event event) throws Exception {

			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();

			// Pages are zero-based. Page 2 with limit 10 gives offset 20, so indexes 20 to 29 are
			// shown.
			offset=(pageNo*limit);
			refreshModel(offset);

			// New rows are rendered with fresh, unchecked checkboxes, so the header box is cleared
			// to match. Selections on the previous page are not kept.
			chkSelectAll.setChecked(false);
		}
	}
	
	/**
	 * Rebuilds the current page from `transactions` starting at `offset`. The renderer then
	 * advances `offset` again as it numbers the rows.
	 */
	void refreshModel(int offset) {

		modelList.clear();
		this.offset = offset;
	
		// The loop stops at whichever is reached first, the page end or the list end. With 25
		// items and offset 20, it yields 5 rows.
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		//display
		for(int i=offset;(i<(offset+limit) && i<transactions.size());i++){
			displayedTrx.add(transactions.get(i));
		}

		paging.setTotalSize(transactions.size());
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}
	
	/**
	 * Result is used as both the paging page size and the slice length.
	 */
	private int getRecordSize(){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Only a DraritorException falls back to 10 rows. A non-numeric parameter value throws
		// NumberFormatException from Integer.valueOf.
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
	 * Returns to the per-product window held by the parent, passing this window to backTo.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPerProduct(), winUTCoolingOffApprovalPerDetail);
	}
	
	/**
	 * Copies the header context from `arg` and adds number formats built from the unit and amount
	 * decimal settings. When the selection is valid, it adds the checked transactions and
	 * navigates to the confirmation page named by the "ut" resource bundle.
	 */
	public void onClick$btnAuthorize(Event e){
		Map<String,Object> args=new HashMap<String, Object>();
		
		String formatUnit = FormatterUtil.getDecimalFormat((Short) arg.get("unitDecimal"));
		String formatAmount = FormatterUtil.getDecimalFormat((Short) arg.get("amountDecimal"));
		
		NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString()); 											      
		NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString()); 	
		
		args.put("Notification", "Transaction has been Authorized");
		args.put("transactionDate", arg.get("transactionDate"));
		args.put("transactionTime", arg.get("transactionTime"));
		args.put("productCode", arg.get("productCode"));
		args.put("isinCode", arg.get("isinCode"));
		args.put("productName", arg.get("productName"));
		args.put("cutOffTime", arg.get("cutOffTime"));
		args.put("branchName", arg.get("branchName"));
		args.put("invManager", arg.get("invManager"));
		args.put("currency", arg.get("currency"));
		args.put("numberFormatAmount",numberFormatAmount);
		args.put("numberFormatUnit",numberFormatUnit);
		args.put("action", AUTHORIZE);
		args.put("sellingAgent", arg.get("sellingAgent"));
		args.put("appType", appType);
		
		
		// Nothing is collected or navigated if no row is checked. In that case doAuthorize shows
		// the check error instead.
		if (doAuthorize()){
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction=new ArrayList<Transaction>();
			Textbox txtNote = new Textbox();
			Checkbox chk = new Checkbox();
			
			int numberOfTransaction = 0;
			// Row index i is used directly as the index into modelList. This works because the
			// rows are rendered one per model element, in model order, for the current page only.
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				chk = null;
				Component child = row.getFirstChild();						
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
					txtNote = (Textbox) row.getLastChild();
					if (chk.isChecked()) {
						numberOfTransaction++;		
						Transaction transaction = (Transaction) modelList.get(i);
						// The note is written onto the Transaction object taken from the model,
						// which is the same object held in `transactions`.
						transaction.setNote(txtNote.getValue());
						listTransaction.add(transaction);
					}
				}
			}
			args.put("listTransaction", listTransaction);
			args.put("numberOfTransaction", numberOfTransaction);
			
			args.put("coolingOffPeriod", arg.get("coolingOffPeriod"));
			args.put("coolingOffPrice", arg.get("coolingOffPrice"));
			args.put("coolingOffPriceLabel", arg.get("coolingOffPriceLabel"));
			args.put("refundSubsFee", arg.get("refundSubsFee"));
			args.put("refundSubsFeeLabel", arg.get("refundSubsFeeLabel"));
			args.put("refundTaxFee", arg.get("refundTaxFee"));
			args.put("refundTaxFeeLabel", arg.get("refundTaxFeeLabel"));
			
			
			// The confirmation page is resolved from the "ut" bundle key and receives all
			// collected arguments.
			navigateTo(ResourceBundle.getBundle(UT).getString("zul.utCoolingOffApprovalConfirm"), args, winUTCoolingOffApprovalPerDetail);
			errCheckEmpty.setVisible(false);
		}

	}
	
	/**
	 * Same flow as authorize, but it tags the action as reject and only proceeds when every
	 * checked row also has a note.
	 */
	public void onClick$btnReject(Event e){
		
		
		Map<String,Object> args=new HashMap<String, Object>();
		
		String formatUnit = FormatterUtil.getDecimalFormat((Short) arg.get("unitDecimal"));
		String formatAmount = FormatterUtil.getDecimalFormat((Short) arg.get("amountDecimal"));
		
		NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString()); 											      
		NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString()); 	
		
		args.put("Notification", "Transaction has been Rejected");
		args.put("transactionDate", arg.get("transactionDate"));
		args.put("transactionTime", arg.get("transactionTime"));
		args.put("productCode", arg.get("productCode"));
		args.put("isinCode", arg.get("isinCode"));
		args.put("productName", arg.get("productName"));
		args.put("cutOffTime", arg.get("cutOffTime"));
		args.put("branchName", arg.get("branchName"));
		args.put("invManager", arg.get("invManager"));
		args.put("currency", arg.get("currency"));
		args.put("numberFormatAmount",numberFormatAmount);
		args.put("numberFormatUnit",numberFormatUnit);
		args.put("sellingAgent", arg.get("sellingAgent"));
		args.put("appType", appType);
		
		args.put("action", REJECT);
		
		// When validation fails, the error labels are set by doAuthorizeReject and the note check,
		// and no navigation happens.
		if (doAuthorizeReject()){
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction=new ArrayList<Transaction>();
			Textbox txtNote = new Textbox();
			Checkbox chk = new Checkbox();
			
			BigDecimal totalSelectedNetAmount=BigDecimal.ZERO;
			BigDecimal totalSelectedUnit=BigDecimal.ZERO;
			BigDecimal totalSelectedFeeAmount=BigDecimal.ZERO;
			
			int numberOfTransaction = 0;
			
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				chk = null;
				Component child = row.getFirstChild();						
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
					txtNote = (Textbox) row.getLastChild();
					if (chk.isChecked()) {
						numberOfTransaction++;		
						Transaction transaction = (Transaction) modelList.get(i);
						transaction.setNote(txtNote.getValue());
						listTransaction.add(transaction);
					}
				}
			}
			
			args.put("totalNetAmount", numberFormatAmount.format(totalSelectedNetAmount));
			args.put("totalUnit", numberFormatUnit.format(totalSelectedUnit));
			args.put("totalFeeAmount", numberFormatAmount.format(totalSelectedFeeAmount));
			args.put("listTransaction", listTransaction);
			args.put("numberOfTransaction", numberOfTransaction);
			
			args.put("coolingOffPeriod", arg.get("coolingOffPeriod"));
			args.put("coolingOffPrice", arg.get("coolingOffPrice"));
			args.put("coolingOffPriceLabel", arg.get("coolingOffPriceLabel"));
			args.put("refundSubsFee", arg.get("refundSubsFee"));
			args.put("refundSubsFeeLabel", arg.get("refundSubsFeeLabel"));
			args.put("refundTaxFee", arg.get("refundTaxFee"));
			args.put("refundTaxFeeLabel", arg.get("refundTaxFeeLabel"));
			
			navigateTo(ResourceBundle.getBundle(UT).getString("zul.utCoolingOffApprovalConfirm"), args, winUTCoolingOffApprovalPerDetail);
			errCheckEmpty.setVisible(false);
		}

	}
	
}
