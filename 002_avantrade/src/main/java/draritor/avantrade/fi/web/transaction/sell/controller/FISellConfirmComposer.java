/*
 * Shows a read-only confirmation of one or more fixed-income sell transactions. When the user
 * confirms, it turns the same input into an order and sends it to the transaction engine.
 * doAfterCompose registers this window with its parent transaction window. It fills customer,
 * account, sales, branch and document labels from the creation arguments, then builds one detail
 * component for each entry of the "transactionDetails" list. On confirm, getOrderObject reads that
 * list again and maps each entry into a Transaction with its own Settlement and the shared
 * document list. The engine's ReturnCode then leads either to the notify page or to an inline
 * error label.
 */
package draritor.avantrade.fi.web.transaction.sell.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.FeeType;
import draritor.avantrade.fi.model.constant.PriceType;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.domain.TransactionDocument;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.fi.model.util.CalculationUtil;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementMethod;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

public class FISellConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 7182741069615559243L;

	private static final Logger log = LogManager
			.getLogger(FISellConfirmComposer.class);

	private Window winFISellConfirm;

	private Vbox boxTransaction;

	private AbstractMainWindowTransaction parent;

	/**
	 * Divisor that turns percentage figures from the detail maps into fractions before submission;
	 * for example, a capital gain tax of 15 is stored as 0.15.
	 */
	private static final BigDecimal multiply = new BigDecimal(100);

	private Label lblCustomerCif;
	private Label lblCustomerName;
	private Label lblInvesmentAccountNo;
	private Label lblInvesmentAccountCurrency;
	private Label lblSalesCode;
	private Label lblSalesName;
	private Label lblBranchCode;
	private Label lblBranchName;
	private Label lblTransactionDate;
	private Grid grdDocument;
	private ListModelList docModelList;
	private Label errCommonError;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The parent component must be an AbstractMainWindowTransaction or this cast fails. It is
		// kept because confirm and back both navigate through the parent's create zul and
		// transaction window.
		this.parent = (AbstractMainWindowTransaction) winFISellConfirm
				.getParent();

		parent.setWinConfirm(winFISellConfirm);

		// Stores this composer on the window under "controller", so it can be looked up from the
		// window itself.
		winFISellConfirm.setAttribute("controller", this);

		initTransaction();

		// Runs after initTransaction. The same list is read again by getOrderObject at confirm
		// time, so any change to these maps in between also changes what is submitted.
		setTransactionList((ArrayList<Map<String, Object>>) arg
				.get("transactionDetails"));
	}

	private void initTransaction() {
		Customer customer = (Customer) arg.get("customer");
		if (customer != null) {
			lblCustomerCif.setValue(customer.getCifBank());

			// For a personal customer with first name "Ann", no middle name and last name "Lee",
			// this gives "Ann Lee". Middle and last names always get a leading space, so a
			// non-personal customer with last name "Lee" shows " Lee".
			StringBuffer custName = new StringBuffer();
			if (customer.getCustomerType().equals(
					CustomerType.PERSONAL.getCode())
					&& customer.getFirstName() != null) {
				custName.append(customer.getFirstName());
			}

			if (customer.getMiddleName() != null) {
				custName.append(" ").append(customer.getMiddleName());
			}

			if (customer.getLastName() != null) {
				custName.append(" ").append(customer.getLastName());
			} else if (customer.getCompanyName() != null) {
				custName.append(customer.getCompanyName());
			}

			lblCustomerName.setValue(custName.toString());
		}

		InvestmentAccountExt investmentAccountExt = (InvestmentAccountExt) arg
				.get("investmentAccountExt");
		if (investmentAccountExt != null) {
			lblInvesmentAccountNo.setValue(investmentAccountExt.getInvAccountNo());
		}
		
		lblInvesmentAccountCurrency
				.setValue((String) arg.get("investmentAccountCurrency"));
		lblSalesCode.setValue((String) arg.get("txtSalesCode"));
		lblSalesName.setValue((String) arg.get("txtSalesName"));
		lblBranchCode.setValue((String) arg.get("txtBranchCode"));
		lblBranchName.setValue((String) arg.get("txtBranchName"));
		
		// Shows the current date in the configured format; getTransactionDate also uses the
		// current date for the submitted trxDate.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
				.getDateFormat());
		lblTransactionDate.setValue(sdf.format(new Date()));
		
		docModelList = new ListModelList();
		
		@SuppressWarnings("unchecked")
		List<TransactionDocument> trxDocList = (List<TransactionDocument>) arg.get("trxDocList");
		
		// A missing or empty document list leaves the grid with an empty model rather than no
		// model.
		if (trxDocList != null && trxDocList.size() > 0) {
			docModelList.addAll(trxDocList);
		}
		
		grdDocument.setModel(docModelList);
		grdDocument.setRowRenderer(documentGridRowRenderer());
	}
	
	private void setTransactionList(ArrayList<Map<String, Object>> arg) {

		// The parameter shadows the composer's arg field. Each map becomes the creation argument
		// of one detail component appended to boxTransaction, in list order. A null list throws
		// NullPointerException.
		for (Map<String, Object> map : arg) {

			Executions.createComponents(ResourceHelper
					.getFiResource("zul.fiSellConfirmTransactionDetail"),
					boxTransaction, map);
		}

	}

	public void onClick$btnConfirm() {
		// Clears any error left over from an earlier attempt before resubmitting.
		errCommonError.setVisible(false);
		
		Map<String, Object> args = new HashMap<String, Object>();
		// Arguments for the notify page: the zul to return to for a new entry and the page title.
		args.put("zul", parent.getCreateZul());
		args.put("title",CommonFns.getLabel("lbl.fi.fitransactionselling.title.createnotify"));
		
		// Only DraritorException becomes an on-screen message. Parsing errors from malformed or
		// missing map values are not caught here.
		try {

			ReturnCode result = doSubmitTransaction();
			log.info("return code : " + result);
			
			// Non-error codes leave this window for the notify page with the code's message. Error
			// codes keep the user here, showing the message next to the scrolled-to error label.
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args,
						winFISellConfirm);
				
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}

		} catch (DraritorException e) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
		}

	}

	public ReturnCode doSubmitTransaction() throws DraritorException {
		// The engine is looked up by bean name on every submit instead of being held in a field.
		TransactionEngine engine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("FITransactionEngine");

		Order order = getOrderObject();

		ReturnCode result = engine.submitTransaction(
				TransactionType.CREATE_FI_SELL_TRANSACTION, order);

		return result;
	}

	private Order getOrderObject() throws DraritorException {
		Order order = new Order();
		List<Transaction> transactions = new ArrayList<Transaction>();

		@SuppressWarnings("unchecked")
		ArrayList<Map<String, Object>> transactionDetails = (ArrayList<Map<String, Object>>) arg
				.get("transactionDetails");
		
		@SuppressWarnings("unchecked")
		List<TransactionDocument> trxDocList = (List<TransactionDocument>) arg.get("trxDocList");

		// Builds one Transaction per detail map. Every transaction gets the same document list
		// reference, so all lines of the order carry identical documents.
		for (Map<String, Object> map : transactionDetails) {
			Transaction transaction = getTransactionObject(map);

			Settlement settlement = getSettlementObject(map);
			transaction.setTransactionSettlement(settlement);
			transaction.setTransactionDocuments(trxDocList);

			transactions.add(transaction);
		}

		order.setTransactions(transactions);

		return order;
	}

	private Transaction getTransactionObject(Map<String, Object> map)
			throws DraritorException {
		ReferenceNoGenerator transactionNoGenerator = (ReferenceNoGenerator) ContextHelper
				.getApplicationContext().getBean("FITransactionNoGenerator");

		Customer customer = (Customer) arg.get("customer");
		
		InvestmentAccountExt investmentAccount = (InvestmentAccountExt) arg.get("investmentAccountExt");
		// salesId and branchId must be present and hold UUID text; a null value throws
		// NullPointerException and malformed text throws IllegalArgumentException, and neither is
		// caught by onClick$btnConfirm.
		UUID salesId = UUID.fromString(arg.get("salesId").toString());
		UUID salesBranchId = UUID.fromString(arg.get("branchId").toString());
		UUID inputterBranchId = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
		
		Transaction transaction = new Transaction();
		transaction.setTrxId(UUID.randomUUID());
		
		UUID productId = UUID.fromString(map.get("lblSecurityId").toString());
		transaction.setProductId(productId);

		transaction.setContractNo(map.get("cmbContractNo").toString());
		transaction.setCustomerId(customer.getCustomerId());
		transaction.setInvAccountId(investmentAccount.getInvAccountId());
		
		transaction.setSalesId(salesId);
		// The sales branch serves as both the transaction branch and the sales branch. The
		// inputter branch comes from the logged-in principal's context id.
		transaction.setTrxBranchId(salesBranchId);
		transaction.setSalesBranchId(salesBranchId);
		transaction.setInputterBranchId(inputterBranchId);
		transaction.setTrxType(TrxType.SELL.getCode());
		
		// Order and transaction numbers are generated per transaction, so an order with several
		// entries gets a separate order number on each line.
		transaction.setOrderNo(transactionNoGenerator
				.generateOrderNo(TrxType.SELL.getCode()));
		transaction.setTrxNo(transactionNoGenerator
				.generateTrxNo(TrxType.SELL.getCode()));
		
		transaction.setTrxDate(getTransactionDate());
		
		transaction.setNote(map.get("txtNote").toString());
		
		BigDecimal faceValue = new BigDecimal(map.get("txtFaceValue").toString());
		transaction.setFaceValue(faceValue);
		
		// Any text other than "true" (case-insensitive) gives the DEFAULT price type.
		Boolean isOverride = Boolean.valueOf(map.get("isOverride").toString());
		if (isOverride) {
			transaction.setPriceType(PriceType.OVERRIDE.getCode());
		} else {
			transaction.setPriceType(PriceType.DEFAULT.getCode());
		}
		
		// These three values are cast, not parsed, so the map must already hold a Short and
		// BigDecimals rather than strings.
		transaction.setPriceMethod((Short)map.get("priceMethod"));
		transaction.setNormalPrice((BigDecimal)map.get("normalPrice"));
		transaction.setFinalPrice((BigDecimal)map.get("finalPrice"));
		transaction.setAdministrationFee(new BigDecimal(map.get("txtAdministrationFee").toString()));
		
		// The clean price is taken from the proceed value of the detail map.
		transaction.setCleanPrice(new BigDecimal(map.get("lblProceed").toString()));
		transaction.setAccruedInterest(new BigDecimal(map.get("lblAccruedInterest").toString()));
		transaction.setAccruedDay(Long.valueOf(map.get("lblAccruedDays").toString()));
		
		transaction.setFeeType(FeeType.SELLING_FEE.getCode());
		// The fee structure is optional, but when the key is present its value must be a UUID
		// String.
		if (map.containsKey("feeStructureId")) {
			transaction.setFeeStructureId(UUID.fromString((String) map.get("feeStructureId")));
		}
		
		// Without a selling fee rate, the rate is zero and the fee amount reduces to the
		// administration fee alone.
		BigDecimal sellingFee = BigDecimal.ZERO;
		if (map.get("lblSellingFee") != null) {
			sellingFee = new BigDecimal(map.get("lblSellingFee").toString());	
		}
		
		transaction.setOrigFeeRate(sellingFee);
		transaction.setNewFeeRate(sellingFee);
		
		// Example: if calculateFee yields 250 and the administration fee is 10, the fee amount is
		// 260. With a total proceed of 100,000, the net amount below is 99,740, while the
		// settlement amount stays at 100,000.
		BigDecimal feeAmount = CalculationUtil.calculateFee(faceValue, sellingFee).add(transaction.getAdministrationFee());
		transaction.setFeeAmount(feeAmount);
		
		transaction.setSettlementAmount(new BigDecimal(map.get("lblTotalProceed").toString()));
		transaction.setNetAmount(new BigDecimal(map.get("lblTotalProceed").toString()).subtract(feeAmount));
		
		transaction.setCouponTax(new BigDecimal(map.get("couponFee").toString()));
		transaction.setCapitalGain(new BigDecimal(map.get("lblCapitalGain").toString()));
		// The tax rate arrives as a percentage and is stored as a fraction; dividing by 100 always
		// terminates, so no rounding mode is needed.
		transaction.setCapitalGainTax(new BigDecimal(map.get("lblTaxCapitalGain").toString()).divide(multiply));
		
		// The presence of the "lblYtc" key marks a callable security. When it is present, the
		// date-to-call, call date and call price entries must be present too, and the yield is
		// stored as a fraction.
		if (map.containsKey("lblYtc")) {
			transaction.setDateToCall(Long.valueOf(map.get("lblDateToCall").toString()));
			transaction.setCallDate((Date)map.get("lblCallDateValue"));
			transaction.setCallPrice(new BigDecimal(map.get("callPrice").toString()));
			transaction.setYieldToCall(new BigDecimal(map.get("lblYtc").toString()).divide(multiply));
		}

		// Coupon and maturity dates are optional and, when present, must already be Date objects.
		if (map.get("lblLastCouponDateValue") != null) {
			transaction.setLastCouponDate((Date)map.get("lblLastCouponDateValue"));	
		}
		
		if (map.get("lblMaturityDateValue") != null) {
			transaction.setMaturityDate((Date)map.get("lblMaturityDateValue"));
		}
		
		if (map.get("lblNextCouponDateValue") != null) {
			transaction.setNextCouponDate((Date)map.get("lblNextCouponDateValue"));	
		}
		
		if (map.get("cmbCounterPartyValue") != null) {
			UUID counterPartyId = UUID.fromString(map.get("cmbCounterPartyValue").toString());
			transaction.setCounterPartyId(counterPartyId);
		}
		
		if (map.get("cmbCustodyValue") != null) {
			UUID custodyId = UUID.fromString(map.get("cmbCustodyValue").toString());
			transaction.setCustodyId(custodyId);
		}
		
		// The coupon rate is required; a missing entry throws NullPointerException.
		transaction.setCouponRate(new BigDecimal(map.get("lblCouponRateValue").toString()));
		
		// Every new sell line starts as submitted, pending sell and pending in the flow.
		transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		transaction.setProcessStatus(ProcessStatus.PENDING_SELL.getCode());
		transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		
		if (map.get("trxCurrency") != null) {
			transaction.setTrxCurrency(map.get("trxCurrency").toString());	
		}
		
		if (map.get("windowTime") != null) {
			transaction.setWindowTime((Date)map.get("windowTime"));
		}
		
		return transaction;
	}

	/**
	 * Its amount equals the transaction's settlement amount because both read "lblTotalProceed".
	 * The settlement date is cut to its date part, and the settlement account must be UUID text.
	 */
	private Settlement getSettlementObject(Map<String, Object> map) {
		Settlement settlement = new Settlement();
		settlement.setTrxSettlementId(UUID.randomUUID());
		settlement.setModuleId(TransactionId.FI.toString());
		settlement.setSettlementMethod(SettlementMethod.SettlementAccount
				.getCode());
		settlement.setTrxType(TrxType.SELL.getCode());

		settlement.setSettlementAmount(new BigDecimal(map.get(
				"lblTotalProceed")
				.toString()));
		settlement.setStlAccountId(UUID.fromString(map.get("cmbSettlementAccountValue").toString()));
		
		settlement.setSettlementDate(DateUtil.getDateOnly(((Date) map.get("lblSettlementDateValue"))));
		settlement
				.setSettlementStatus(SettlementStatus.Submitted.getCode());

		return settlement;
	}

	/**
	 * Returns to the parent's transaction entry window.
	 */
	public void onClick$btnBack() {
		backTo(parent.getWinTransaction(), self);
	}
	
	/**
	 * Each document row shows one label with its lookup value, plus the document number when that
	 * is not blank. For example, lookup "ID" with number "123" shows "ID : 123", and a number of "
	 * " shows just "ID".
	 */
	protected SerializableRowRenderer documentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8366431137871960975L;

			@Override
			public void render(Row row, Object data) throws Exception {
				dataRender(row, (TransactionDocument)data);
			}

			private void dataRender(Row row, TransactionDocument document) {
				Label label = new Label();
				StringBuilder sb = new StringBuilder();
				sb.append(document.getLookupValue());
				
				if (document.getDocumentNo() != null && document.getDocumentNo().trim().length() > 0) {
					sb.append(" : ");
					sb.append(document.getDocumentNo());
				}
				
				label.setValue(sb.toString());
				label.setParent(row);
			}
		};
	}
	
	/**
	 * Strips the time of day so the transaction date holds only today's date.
	 */
	private Date getTransactionDate() {
		return DateUtil.getDateOnly(new Date());
	}

}
