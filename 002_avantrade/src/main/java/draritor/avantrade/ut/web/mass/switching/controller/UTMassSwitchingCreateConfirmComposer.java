/*
 * Confirms a mass switch and submits it. The page shows the outstanding total formatted with the
 * unit pattern from the create page. On Confirm it turns each source holding in listMassSwitching
 * into a pair of pending transactions: a switch-out that redeems all units of the source product,
 * and a switch-in into the target product. All pairs share one order number and one mass switching
 * id, while each pair has its own switching id and sequence number. The whole order goes to the
 * engine in a single submit. Success leads to a notification page; failure shows a message here.
 */
package draritor.avantrade.ut.web.mass.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.AppliedCalculationType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TransactionTypeGroup;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.MassSwitching;
import draritor.avantrade.ut.model.domain.OrderMassSwitching;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.MassSwitchingEngine;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class UTMassSwitchingCreateConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private Window winUTMassSwitchingCreateConfirm;
	private AbstractMainWindowTransaction parent;
	private Label errCommonError;
	/**
	 * Order number made by the latest doInsert and shared by every transaction of that order.
	 */
	private String orderNoOut = null;
	/**
	 * Sequence counter for transaction pairs. It is a field and is not reset inside doInsert, so a
	 * second insert from the same page continues from the last value instead of starting again at
	 * 0.
	 */
	private Long trxSeq = 0L;
	private StringBuilder formatUnit;
	private Label lblOutstanding;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowTransaction) winUTMassSwitchingCreateConfirm.getParent();
		parent.setWinConfirm(winUTMassSwitchingCreateConfirm);
		
		// The pattern comes from the create page; for example, "#,##0.00" shows a total of 1234.5
		// as "1,234.50".
		formatUnit = (StringBuilder) arg.get("formatUnit");
		BigDecimal totalOutstanding = (BigDecimal) arg.get("totalOutstanding");
		NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
		lblOutstanding.setValue(numberFormatInteger.format(totalOutstanding));
	}
	
	/**
	 * Builds the switch-in half of a pair for one holding. The customer, account and currency come
	 * from the holding, the product is the target product, and both branch ids come from the
	 * signed-in principal's context. Amounts and units start at zero and the status is pending
	 * switching.
	 */
	public Transaction getTransactionInObject(MassSwitching ms, Product product) throws DraritorException{
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
		Transaction transaction = new Transaction();
			transaction.setTrxId(UUID.randomUUID());
			transaction.setCustomerId(ms.getCustomerId());
			transaction.setInvAccountId(ms.getInvAccountId());
			transaction.setTrxBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			transaction.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			transaction.setProductId(product.getProductId());
			transaction.setTrxCurrency(ms.getCurrency());
			// Switch-in is grouped with subscriptions, while the matching switch-out is grouped
			// with redemptions.
			transaction.setTrxTypeGroup(TransactionTypeGroup.SUBSCRIPTION.getCode());
			transaction.setTrxType(TrxType.SWITCHING_IN.getCode());
			// Trade date and price date are both the create page's app date, reduced to the day.
			transaction.setTrxDate(DateUtil.getDateOnly((Date)arg.get("appDate")));
			transaction.setPriceDate(DateUtil.getDateOnly((Date)arg.get("appDate")));
			// Every call draws a new transaction number from the generator, so each half of each
			// pair gets its own.
			transaction.setTrxNo(refNoGen.generateTrxNo(TrxType.SWITCHING_IN.getCode()));
			transaction.setTrxAmount(BigDecimal.ZERO);
			transaction.setRedemptionType(RedemptionType.Redemption_All.getCode());
			transaction.setCalculationType(AppliedCalculationType.NET.getCode());
			transaction.setAppliedFeeType(AppliedFeeType.FEE_SETUP.getCode());
			transaction.setOrigFeeRate(BigDecimal.ZERO);
			transaction.setFeeAmount(BigDecimal.ZERO);
			transaction.setNetAmount(BigDecimal.ZERO);
			transaction.setSettlementAmount(BigDecimal.ZERO);
			transaction.setTaxRate(BigDecimal.ZERO);
			transaction.setTaxAmount(BigDecimal.ZERO);
			transaction.setAdminFee(BigDecimal.ZERO);
			// The switch-in carries zero units here; only the switch-out carries the unit count.
			transaction.setOrderUnit(BigDecimal.ZERO);
			transaction.setRemainingUnit(BigDecimal.ZERO);
			transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
			transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
			transaction.setProcessStatus(ProcessStatus.PENDING_SWITCHING.getCode());
			transaction.setCoolingOffFlag(BooleanStatus.No.getCode());
		
			return transaction;
	}

	/**
	 * Builds the switch-out half for one holding, on the holding's source product. It differs from
	 * the switch-in in its group, its type and its order unit.
	 */
	public Transaction getTransactionOutObject(MassSwitching ms) throws DraritorException{
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
		Transaction transaction = new Transaction();
			transaction.setTrxId(UUID.randomUUID());
			transaction.setCustomerId(ms.getCustomerId());
			transaction.setInvAccountId(ms.getInvAccountId());
			transaction.setTrxBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			transaction.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			transaction.setProductId(ms.getProductIdFrom());
			transaction.setTrxCurrency(ms.getCurrency());
			transaction.setTrxTypeGroup(TransactionTypeGroup.REDEMPTION.getCode());
			transaction.setTrxType(TrxType.SWITCHING_OUT.getCode());
			transaction.setTrxDate(DateUtil.getDateOnly((Date)arg.get("appDate")));
			transaction.setPriceDate(DateUtil.getDateOnly((Date)arg.get("appDate")));
			transaction.setTrxNo(refNoGen.generateTrxNo(TrxType.SWITCHING_OUT.getCode()));
			transaction.setTrxAmount(BigDecimal.ZERO);
			// Redemption-all pairs with an order unit equal to the holding's full outstanding
			// balance.
			transaction.setRedemptionType(RedemptionType.Redemption_All.getCode());
			transaction.setCalculationType(AppliedCalculationType.NET.getCode());
			transaction.setAppliedFeeType(AppliedFeeType.FEE_SETUP.getCode());
			transaction.setOrigFeeRate(BigDecimal.ZERO);
			transaction.setFeeAmount(BigDecimal.ZERO);
			transaction.setNetAmount(BigDecimal.ZERO);
			transaction.setSettlementAmount(BigDecimal.ZERO);
			transaction.setTaxRate(BigDecimal.ZERO);
			transaction.setTaxAmount(BigDecimal.ZERO);
			transaction.setAdminFee(BigDecimal.ZERO);
			// The holding's whole outstanding balance is ordered out.
			transaction.setOrderUnit(ms.getTotalOutstanding());
			transaction.setRemainingUnit(BigDecimal.ZERO);
			transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
			transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
			transaction.setProcessStatus(ProcessStatus.PENDING_SWITCHING.getCode());
			transaction.setCoolingOffFlag(BooleanStatus.No.getCode());
		return transaction;
	}
	
	/**
	 * Builds the complete order from the arg map and submits it in one engine call. An empty
	 * holdings list still submits an order, with empty transaction lists.
	 */
	public ReturnCode doInsert() throws DraritorException {
		Product productTo = (Product) arg.get("productTo");
		
		MassSwitchingEngine massSwitchingEngine = (MassSwitchingEngine) ContextHelper.getApplicationContext().getBean("MassSwitchingEngine");
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
		
		OrderMassSwitching orderMassSwitching = new OrderMassSwitching();
		List<Transaction> listTransactionOut = new ArrayList<>();
		List<Transaction> listTransactionIn = new ArrayList<>();
		List<MassSwitching> listMassSwitching = (List<MassSwitching>) arg.get("listMassSwitching");
		
		
		//generate one order no shared by the switch out and switch in transactions
		orderNoOut = refNoGen.generateOrderNo(TrxType.SWITCHING_OUT.getCode());
		// One mass switching id groups all pairs of this submission.
		UUID massSwitchingId = UUID.randomUUID();
		for(MassSwitching ms : listMassSwitching){
			//get transactionOut and transactionIn
			Transaction transactionOut = getTransactionOutObject(ms);
			Transaction transactionIn = getTransactionInObject(ms, productTo); 
			
			transactionOut.setOrderNo(orderNoOut);
			transactionIn.setOrderNo(orderNoOut);
			transactionOut.setMassSwitchingID(massSwitchingId);
			transactionIn.setMassSwitchingID(massSwitchingId);
			//generate switching id
			UUID switchingId = UUID.randomUUID();	
			transactionOut.setSwitchingId(switchingId);
			transactionIn.setSwitchingId(switchingId);
			// Both halves of a pair get the same sequence number; for example, three holdings give
			// pairs numbered 0, 1 and 2.
			transactionOut.setTrxSeq(trxSeq);
			transactionIn.setTrxSeq(trxSeq);
			trxSeq++;
			listTransactionOut.add(transactionOut);
			listTransactionIn.add(transactionIn);
		}

		//set order mass switching
		orderMassSwitching.setTransactionsOut(listTransactionOut);
		orderMassSwitching.setTransactionsIn(listTransactionIn);
		orderMassSwitching.setProductIdNameFrom(arg.get("productNameFrom").toString());
		orderMassSwitching.setProductIdNameTo(arg.get("productNameTo").toString());
		orderMassSwitching.setTotalOutStanding((BigDecimal)arg.get("totalOutstanding"));
		orderMassSwitching.setMassSwitchingDate((Date) arg.get("appDate"));
		
		// The engine's return code, not an exception, signals a business failure; the caller
		// checks isError on it.
		return massSwitchingEngine.submitMassSwitching(TransactionType.CREATE_UT_MASS_SWITCHING, orderMassSwitching);

	}
	
	/**
	 * Any earlier error is hidden first, so a retry that succeeds does not leave an old message
	 * showing.
	 */
	public void onClick$btnConfirm(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notification page gets the create page path from the parent, so it can lead back to
		// a new create.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.massswitching.createnotifytitle"));

		try {
			ReturnCode result = doInsert();

			// On success the engine's message is placed into the success text. On failure the same
			// message goes into the failure label, which is scrolled into view.
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("msg.ut.massswitching.create.success",
						new Object[] { MessageHelper.getMessage(result) }));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTMassSwitchingCreateConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.ut.massswitching.create.failed",
						new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError
					.setValue(CommonFns.getLabel("msg.ut.massswitching.create.failed", new Object[] {
							MessageHelper.getMessage(je.getCode(), new Object[] { Module.UT_MASS_SWITCHING.toString(),
									arg.get("productNameFrom"), arg.get("productNameTo") }) }));
		}
	}
	/**
	 * Returns to the create window that the create composer registered on the parent, keeping its
	 * selections.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinTransaction(), winUTMassSwitchingCreateConfirm);
	}
}
