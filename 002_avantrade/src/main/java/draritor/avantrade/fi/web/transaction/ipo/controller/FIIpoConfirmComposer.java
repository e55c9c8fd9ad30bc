/*
 * Drives the confirmation screen of an IPO order. It shows the customer, investment account, sales
 * and document data passed in the window arguments, and embeds one detail view per transaction
 * map. On confirmation it turns those same maps into an OrderIPO and submits it through the
 * IPOOrderEngine bean. doAfterCompose hands the window to the parent transaction window, and both
 * btnBack and the success notice rely on that parent. Each detail map yields one IPOOrder with its
 * own Settlement, while all of them share the document list; percent inputs are stored as
 * fractions by dividing by 100.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.FeeType;
import draritor.avantrade.fi.model.constant.PriceType;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.IPODocument;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.OrderIPO;
import draritor.avantrade.fi.model.engine.IPOOrderEngine;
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
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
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

public class FIIpoConfirmComposer extends CommonComposer {

	private Window winFIIpoConfirm;
	private Vbox boxTransaction;
	private AbstractMainWindowTransaction parent;

	private static final long serialVersionUID = -7189162571924167184L;
	private static Logger log = LogManager
			.getLogger(FIIpoConfirmComposer.class);

	/**
	 * Divisor that turns percent-style inputs into fractions, so a price of 98.5 becomes 0.985.
	 * Division by 100 always terminates, so BigDecimal.divide without a scale cannot throw here.
	 */
	private final static BigDecimal multiply = new BigDecimal(100);

	private Label lblCustomerCif;
	private Label lblCustomerName;
	private Label lblCustBranchName;
	private Label lblInvestmentAccountNo;
	private Label lblSalesCode;
	private Label lblSalesName;
	private Label lblBranchCode;
	private Label lblBranchName;
	private Label lblTransactionDate;

	private Grid grdDocument;
	/**
	 * Backs grdDocument. It is filled once in initCustomer from the trxDocList argument and stays
	 * empty when that list is null or empty.
	 */
	private ListModelList docModelList;
	private Label errCommonError;

	/**
	 * Links the window to its parent before filling it. The cast assumes this confirm window sits
	 * inside an AbstractMainWindowTransaction, and the controller attribute exposes this composer
	 * to code that holds only the window. Header labels are set before the detail views are
	 * created from transactionDetails.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowTransaction) winFIIpoConfirm.getParent();
		parent.setWinConfirm(winFIIpoConfirm);
		winFIIpoConfirm.setAttribute("controller", this);

		initCustomer();
		setTransactionList((ArrayList<Map<String, Object>>) arg
				.get("transactionDetails"));

	}

	/**
	 * Fills the header labels from the window arguments. A missing customer, branch or account
	 * leaves its labels untouched instead of failing. Personal customers show their first name and
	 * other customers the company name. The transaction date shown is today's date in the
	 * configured display format, not a date passed in.
	 */
	private void initCustomer() {
		Customer customer = (Customer) arg.get("customer");

		if (customer != null) {
			lblCustomerCif.setValue(customer.getCifBank());
			String custName = null;
			if (customer.getCustomerType().shortValue() == CustomerType.PERSONAL
					.getCode()) {
				custName = customer.getFirstName();
			} else {
				custName = customer.getCompanyName();
			}
			lblCustomerName.setValue(custName);

			// getBranchById returns null on a null id or a failed lookup, so the branch name
			// simply stays blank.
			Branch branch = getBranchById(customer.getBranchId());
			if (branch != null) {
				lblCustBranchName.setValue(branch.getBranchName());
			}
		}

		InvestmentAccountExt investmentAccountExt = (InvestmentAccountExt) arg
				.get("investmentAccountExt");
		if (investmentAccountExt != null) {
			lblInvestmentAccountNo.setValue(investmentAccountExt
					.getInvAccountNo());
		}

		lblSalesCode.setValue((String) arg.get("txtSalesCode"));
		lblSalesName.setValue((String) arg.get("txtSalesName"));
		lblBranchCode.setValue((String) arg.get("txtBranchCode"));
		lblBranchName.setValue((String) arg.get("txtBranchName"));

		SimpleDateFormat sdf = new SimpleDateFormat(
				FormatterUtil.getDateFormat());
		lblTransactionDate.setValue(sdf.format(new Date()));

		docModelList = new ListModelList();

		List<IPODocument> trxDocList = (List<IPODocument>) arg.get("trxDocList");
		if (trxDocList != null && trxDocList.size() > 0) {
			docModelList.addAll(trxDocList);
		}

		grdDocument.setModel(docModelList);
		grdDocument.setRowRenderer(documentGridRowRenderer());

	}

	/**
	 * Creates one detail component per transaction map inside boxTransaction and passes the map
	 * itself as that component's arguments. FIIpoConfirmTransactionDetailComposer reads that map,
	 * and the list order is the display order.
	 */
	@SuppressWarnings("unchecked")
	private void setTransactionList(ArrayList<Map<String, Object>> args) {
		for (Map<String, Object> map : args) {
			Executions.createComponents(
					ResourceHelper
							.getFiResource("zul.fiIpoConfirmTransactionDetail"),
					boxTransaction, map);
		}
	}

	/**
	 * Submits the order, then either opens the common notification page, carrying the parent's
	 * create page and a title, or shows the error on this window. The error label is hidden first
	 * so a message from an earlier attempt does not linger after a retry. An error ReturnCode and
	 * a DraritorException both end in the same label, scrolled into view.
	 */
	public void onClick$btnConfirm() {
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		ReturnCode result = null;
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns.getLabel("lbl.fi.ipotransaction.createnotify"));
		try {
			result = doSubmitTransaction();

			log.info("return code : " + result);

			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));

				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"),
						args, winFIIpoConfirm);
			}

			else {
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

	/**
	 * Returns to the parent's transaction window without submitting anything.
	 */
	public void onClick$btnBack() {
		backTo(parent.getWinTransaction(), self);
	}

	/**
	 * Looks up a branch through the ReferenceLookupEngine bean. A null id skips the lookup, and a
	 * DraritorException is logged, so both cases give null instead of an exception.
	 */
	private Branch getBranchById(UUID branchId) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		Branch branch = null;
		try {
			if (branchId != null) {
				branch = refEngine.getBranchById(branchId);
			}
		} catch (DraritorException e) {
			log.error(e);
		}
		log.debug("getBranchById : " + branch);
		return branch;
	}

	/**
	 * Renders each IPODocument as one label: the lookup value, then " : " and the document number
	 * only when that number has non-blank text. For example, lookup value ID with number 123 shows
	 * "ID : 123", and with number "  " it shows just "ID".
	 */
	protected SerializableRowRenderer documentGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2990736882837650650L;

			@Override
			public void render(Row row, Object data) throws Exception {
				dataRender(row, (IPODocument) data);
			}

			private void dataRender(Row row, IPODocument document) {
				Label label = new Label();
				StringBuilder sb = new StringBuilder();
				sb.append(document.getLookupValue());
				if (document.getDocumentNo() != null
						&& document.getDocumentNo().trim().length() > 0) {
					sb.append(" : ");
					sb.append(document.getDocumentNo());
				}
				label.setValue(sb.toString());
				label.setParent(row);
			}

		};
	}

	/**
	 * Builds the order from the window arguments and submits it as CREATE_FI_IPO_TRANSACTION. A
	 * DraritorException from building or submitting propagates to onClick$btnConfirm.
	 */
	public ReturnCode doSubmitTransaction() throws DraritorException {
		IPOOrderEngine engine = (IPOOrderEngine) ContextHelper
				.getApplicationContext().getBean("IPOOrderEngine");
		OrderIPO order = getOrderObject();
		ReturnCode result = engine.submitIPO(
				TransactionType.CREATE_FI_IPO_TRANSACTION, order);
		return result;
	}

	/**
	 * Converts each transactionDetails map into an IPOOrder with its own Settlement. Every order
	 * receives the same trxDocList instance, so the documents are attached to each transaction of
	 * the order.
	 */
	private OrderIPO getOrderObject() throws DraritorException {
		OrderIPO order = new OrderIPO();
		List<IPOOrder> transactions = new ArrayList<IPOOrder>();

		ArrayList<Map<String, Object>> transactionDetails = (ArrayList<Map<String, Object>>) arg
				.get("transactionDetails");
		List<IPODocument> trxDocList = (List<IPODocument>) arg.get("trxDocList");

		for (Map<String, Object> map : transactionDetails) {
			IPOOrder transaction = getTransactionObject(map);
			Settlement settlement = getSettlementObject(map);
			transaction.setIpoSettlement(settlement);
			transaction.setIpoDocuments(trxDocList);
			transactions.add(transaction);
		}
		order.setIPOOrders(transactions);

		return order;
	}

	/**
	 * Maps one detail map to an IPOOrder, taking header data from the window arguments and
	 * per-transaction data from the map. productId, txtFaceValue, txtPrice, lblYtm, lblProceed,
	 * txtFee, custodianFee, lblTotalProceed and txtNote are read through toString, so each must be
	 * present. maturityDate, couponRate, counterparty, custody and trxCurrency are set only when
	 * present.
	 */
	private IPOOrder getTransactionObject(Map<String, Object> map)
			throws DraritorException {
		ReferenceNoGenerator transactionNoGenerator = (ReferenceNoGenerator) ContextHelper
				.getApplicationContext().getBean("FITransactionNoGenerator");
		Customer customer = (Customer) arg.get("customer");
		InvestmentAccountExt investmentAccount = (InvestmentAccountExt) arg
				.get("investmentAccountExt");
		UUID salesId = (UUID) arg.get("salesId");
		UUID salesBranchId = (UUID) arg.get("branchId");
		// The inputter branch is the authenticated user's context id, while the transaction branch
		// and the sales branch both take the branchId argument.
		UUID inputterBranchId = SecurityContextHelper
				.getAuthenticatedPrincipal().getContextId();
		// The time of day is dropped, so trxDate holds only today's date.
		Date currentDate = DateUtil.getDateOnly(new Date());

		IPOOrder ipoTransaction = new IPOOrder();

		ipoTransaction.setTrxId(UUID.randomUUID());
		// add product Id

		UUID productId = UUID.fromString(map.get("productId").toString());
		ipoTransaction.setProductId(productId);

		ipoTransaction.setCustomerId(customer.getCustomerId());

		ipoTransaction.setInvAccountId(investmentAccount.getInvAccountId());

		ipoTransaction.setSalesId(salesId);

		ipoTransaction.setTrxBranchId(salesBranchId);

		ipoTransaction.setSalesBranchId(salesBranchId);

		ipoTransaction.setInputterBranchId(inputterBranchId);

		ipoTransaction.setTrxType(TrxType.IPO.getCode());

		// The FITransactionNoGenerator bean issues one order number and one transaction number per
		// IPOOrder, so an order with three detail maps draws three of each.
		ipoTransaction.setOrderNo(transactionNoGenerator
				.generateOrderNo(TrxType.IPO.getCode()));

		ipoTransaction.setTrxNo(transactionNoGenerator.generateTrxNo(TrxType.IPO
				.getCode()));

		ipoTransaction.setTrxDate(currentDate);

		if (map.get("maturityDate") != null) {
			ipoTransaction.setMaturityDate((Date) map.get("maturityDate"));
		}

		if (map.get("couponRate") != null) {
			ipoTransaction.setCouponRate((BigDecimal) map.get("couponRate"));
		}

		log.info("counterpart : " + map.get("cmbCounterPartyValue"));

		if (map.get("cmbCounterPartyValue") != null) {
			UUID counterPartyId = UUID.fromString(map
					.get("cmbCounterPartyValue").toString());
			ipoTransaction.setCounterPartyId(counterPartyId);
		}

		if (map.get("cmbCustodyValue") != null) {
			UUID custodyId = UUID.fromString(map.get("cmbCustodyValue")
					.toString());
			ipoTransaction.setCustodyId(custodyId);
		}

		BigDecimal faceValue = new BigDecimal(map.get("txtFaceValue")
				.toString());
		ipoTransaction.setFaceValue(faceValue);

		// The price is stored as an override, so normal and final price hold the same value: an
		// entered 101.25 becomes 1.0125 in both. Yield to maturity is divided the same way.
		ipoTransaction.setPriceType(PriceType.OVERRIDE.getCode());

		BigDecimal price = new BigDecimal(map.get("txtPrice").toString());
		ipoTransaction.setNormalPrice(price.divide(multiply));

		ipoTransaction.setFinalPrice(price.divide(multiply));

		ipoTransaction.setYieldToMaturity(new BigDecimal(map.get("lblYtm")
				.toString()).divide(multiply));

		// CleanPrice & ProceedAmount
		ipoTransaction.setCleanPrice(new BigDecimal(map.get("lblProceed")
				.toString()));

		// Fee Data
		ipoTransaction.setFeeType(FeeType.BUYING_FEE.getCode());
		// The entered fee rate is a percent and is stored divided by 100 as both the original and
		// the new rate. custodianFee is stored as given.
		BigDecimal feeRate = new BigDecimal(map.get("txtFee").toString());
		BigDecimal custodianFee = new BigDecimal(map.get("custodianFee")
				.toString());

		ipoTransaction.setFeeStructureId((UUID) map.get("feeStructureId"));
		ipoTransaction.setOrigFeeRate(feeRate.divide(multiply));
		ipoTransaction.setCustodianFeeRate(custodianFee);
		ipoTransaction.setNewFeeRate(feeRate.divide(multiply));

		// FeeAmount
		BigDecimal feeAmount = CalculationUtil.calculateFee(faceValue, feeRate)
				.add(CalculationUtil.calculateFee(faceValue, custodianFee));
		// The fee amount sums CalculationUtil.calculateFee on the face value for the entered fee
		// rate and for the custodian fee, both passed undivided. The settlement amount is
		// lblTotalProceed, and the net amount is that total minus the fee amount, so a total of
		// 1000000 with a fee of 2500 nets 997500.
		ipoTransaction.setFeeAmount(feeAmount);

		// SettlementAmount
		ipoTransaction.setSettlementAmount(new BigDecimal(map.get(
				"lblTotalProceed").toString()));

		// Net Amount
		ipoTransaction.setNetAmount(new BigDecimal(map.get("lblTotalProceed")
				.toString()).subtract(feeAmount));

		// Call data is read only when the map holds lblYtc, and then lblDateToCall,
		// lblCallDateValue and callPrice must be present too. Yield to call is stored as a
		// fraction, like yield to maturity.
		if (map.containsKey("lblYtc")) {
			ipoTransaction.setDateToCall(Long.valueOf(map.get("lblDateToCall")
					.toString()));
			ipoTransaction.setCallDate((Date) map.get("lblCallDateValue"));
			ipoTransaction.setCallPrice(new BigDecimal(map.get("callPrice")
					.toString()));

			ipoTransaction.setYieldToCall(new BigDecimal(map.get("lblYtc")
					.toString()).divide(multiply));
		}

		// Notes
		ipoTransaction.setNote(map.get("txtNote").toString());

		// Accrued Interest

		ipoTransaction.setAccruedDay(Long.valueOf(0));
		// Accrued days and accrued interest are fixed at zero for an IPO order.
		ipoTransaction.setAccruedInterest(BigDecimal.ZERO);

		// A new order starts as submitted, pending buy, and pending in the transaction flow.
		ipoTransaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		ipoTransaction.setProcessStatus(ProcessStatus.PENDING_BUY.getCode());
		ipoTransaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());

		if (map.get("trxCurrency") != null) {
			ipoTransaction.setTrxCurrency(map.get("trxCurrency").toString());
		}
		return ipoTransaction;
	}

	/**
	 * Builds the settlement for one transaction, paid through the settlement-account method for
	 * the FI module. Its amount equals the transaction's settlement amount, lblTotalProceed, and
	 * its date is reduced to the date only. The settlement account, source of fund and bank
	 * transfer name keys must all be present.
	 */
	private Settlement getSettlementObject(Map<String, Object> map) {
		Settlement settlement = new Settlement();

		settlement.setTrxSettlementId(UUID.randomUUID());
		settlement.setModuleId(TransactionId.FI.toString());
		settlement.setSettlementMethod(SettlementMethod.SettlementAccount
				.getCode());
		settlement.setTrxType(TrxType.IPO.getCode());
		settlement.setSettlementAmount(new BigDecimal(map
				.get("lblTotalProceed").toString()));
		settlement.setSettlementDate(DateUtil.getDateOnly((Date) map
				.get("lblSettlementDateValue")));
		settlement.setStlAccountId(UUID.fromString(map.get(
				"cmbSettlementAccountValue").toString()));
		settlement.setFundSource(UUID.fromString(map.get("cmbSourceFundValue")
				.toString()));
		settlement.setTransferBankName(map.get("lblBankTransferName")
				.toString());
		settlement.setSettlementStatus(SettlementStatus.Submitted.getCode());

		return settlement;
	}
}
