/*
 * Confirms and submits a product closure built on the create page. On compose it reads the closure
 * object, unit format and total from the passed args and shows the formatted total. On confirm, if
 * there is at least one outstanding row, doInsert builds one zero-amount redemption transaction
 * with its own settlement for each row. All of them share one order number and are wrapped in an
 * OrderProductClosure, which the closure engine submits. Success opens the notify page; an error
 * result or exception shows a message on this page. Back returns to the create window that the
 * parent still holds.
 */
package draritor.avantrade.ut.web.productclosure.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementMethod;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.AppliedCalculationType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TransactionTypeGroup;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.OrderProductClosure;
import draritor.avantrade.ut.model.domain.ProductClosure;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.ProductClosureEngine;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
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

public class UtProductClosureCreateConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	
	private Window winProductClosureCreateConfirm;
	private AbstractMainWindowTransaction parent;
	private Label errCommonError;
	
	private Label lblOutstanding;
	
	/**
	 * Generated once per doInsert and stamped on every transaction of that order.
	 */
	private String orderNo = null;
	private ProductClosure data;
	/**
	 * A sequence counter shared across getTransactionObject calls. It is never reset, so a second
	 * confirm on the same page continues from where the first stopped.
	 */
	private Long trxSeq = 0L;

	private StringBuilder formatUnit;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowTransaction) winProductClosureCreateConfirm.getParent();
		// Registers this window with the parent as its confirm window.
		parent.setWinConfirm(winProductClosureCreateConfirm);
		
		data = (ProductClosure) arg.get("productClosure");
		formatUnit = (StringBuilder) arg.get("formatUnit");
		
		//reference data to ctrl.getArg()
		BigDecimal totalOutstanding = (BigDecimal) arg.get("totalOutstanding");
		// Example: with format "#,##0.00", a total of 1234.5 shows as "1,234.50".
		NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
		lblOutstanding.setValue(numberFormatInteger.format(totalOutstanding));
	}
	
	/**
	 * The settlement account comes from the row, but the date comes from the shared closure object
	 * with its time stripped. The amount is zero and the status is submitted.
	 */
	private Settlement getSettlementObject(ProductClosure pc) throws DraritorException  {
		
		
		Settlement settlement = new Settlement();
		
		settlement.setStlAccountId(pc.getStlAccountId());
		
		settlement.setTrxSettlementId(UUID.randomUUID());
		settlement.setModuleId(TransactionId.UT.toString());

		Short stlMethod = SettlementMethod.SettlementAccount.getCode() ;
		settlement.setSettlementMethod(stlMethod); 
		settlement.setTrxType(TrxType.REDEMPTION.getCode());
		settlement.setSettlementAmount(BigDecimal.ZERO);			
		settlement.setSettlementDate(DateUtil.getDateOnly(data.getProductClosureDate()));
		settlement.setSettlementStatus(SettlementStatus.Submitted.getCode());
		return settlement;
	}
	
	/**
	 * Customer, account, product, currency and unit count come from the row, and the branches from
	 * the signed-in principal's context id. Both dates come from the shared closure date. Every
	 * amount, fee and tax field starts at zero, and each call draws a new transaction number.
	 */
	public Transaction getTransactionObject(ProductClosure pc) throws DraritorException {
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext()
				.getBean("UTTransactionNoGenerator");

		Transaction transaction = new Transaction();
		transaction.setTrxId(UUID.randomUUID());
		transaction.setCustomerId(pc.getCustomerId());
		transaction.setInvAccountId(pc.getInvAccountId());
		transaction.setTrxBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		transaction.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		transaction.setProductId(pc.getProductId());
		transaction.setTrxCurrency(pc.getCurrency());
		transaction.setTrxTypeGroup(TransactionTypeGroup.REDEMPTION.getCode());
		transaction.setTrxType(TrxType.REDEMPTION.getCode());
		transaction.setTrxDate(DateUtil.getDateOnly(data.getProductClosureDate()));
		transaction.setPriceDate(DateUtil.getDateOnly(data.getProductClosureDate()));
		transaction.setTrxNo(refNoGen.generateTrxNo(TrxType.REDEMPTION.getCode()));
		// The value is read before the increment, so on a fresh page the first transaction gets 0,
		// the next 1, and so on.
		Long trxSeq = this.trxSeq;
		this.trxSeq++;
		transaction.setTrxSeq(trxSeq);
		transaction.setTrxAmount(BigDecimal.ZERO);
		transaction.setRedemptionType(RedemptionType.Redemption_All.getCode());
		transaction.setCalculationType(AppliedCalculationType.NET.getCode());
		transaction.setAppliedFeeType(AppliedFeeType.FEE_SETUP.getCode());
		transaction.setOrigFeeRate(BigDecimal.ZERO);
		transaction.setFeeAmount(BigDecimal.ZERO);
		transaction.setNetAmount(BigDecimal.ZERO);
		transaction.setSettlementAmount(BigDecimal.ZERO);
		transaction.setTaxRate(BigDecimal.ZERO); //init
		transaction.setTaxAmount(BigDecimal.ZERO); //init
		transaction.setAdminFee(BigDecimal.ZERO);
		// The row's full outstanding unit count is the order quantity, in line with the redeem-all
		// type set below.
		transaction.setOrderUnit(pc.getTotalOutstanding());
		transaction.setRemainingUnit(BigDecimal.ZERO);
		transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		transaction.setProcessStatus(ProcessStatus.PENDING_REDEMPTION.getCode());
		// Ties every transaction to the closure id drawn on the create page.
		transaction.setProductClosureId(data.getProductClosureId());
		// The create page passes the fee structure id as a string, or null when the product has no
		// fee structure for the closure date, so it is parsed back here.
		transaction.setFeeStructureId(arg.get("feeStructureId") != null ? UUID.fromString(arg.get("feeStructureId").toString()) : null);
		transaction.setCoolingOffFlag(BooleanStatus.No.getCode());
		return transaction;
	}

	/**
	 * The order number is made once before the loop, so all transactions share it. Header id,
	 * total and date come from the closure object, and product name and id from the args. The
	 * engine's return code is passed back unchanged.
	 */
	public ReturnCode doInsert() throws DraritorException {
		ProductClosureEngine productClosureEngine = (ProductClosureEngine) ContextHelper.getApplicationContext()
				.getBean("ProductClosureEngine");
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext()
				.getBean("UTTransactionNoGenerator");
		OrderProductClosure orderProductClosure = new OrderProductClosure();
		List<Transaction> listTransaction = new ArrayList<Transaction>();
		
		List<ProductClosure> listProductClosure = (List<ProductClosure>) arg.get("listProductClosure");
		orderNo = refNoGen.generateOrderNo(TrxType.REDEMPTION.getCode());
		
		for (ProductClosure pc : listProductClosure) {
			Settlement settlement = getSettlementObject(pc);
			Transaction transaction = getTransactionObject(pc);
			transaction.setTransactionSettlement(settlement);
			transaction.setOrderNo(orderNo);
			listTransaction.add(transaction);
		}
		
		orderProductClosure.setTransactions(listTransaction);
		orderProductClosure.setProductClosureId(data.getProductClosureId());

		// The header total is the closure object's total, not a sum of the rows.
		orderProductClosure.setTotalOutstanding(data.getTotalOutstanding());
		orderProductClosure.setProductClosureDate(data.getProductClosureDate());
		orderProductClosure.setProductName(arg.get("productName").toString());
		orderProductClosure.setProductId((UUID) arg.get("productId"));
		orderProductClosure.setLiquidationFlag(false);
		
		return productClosureEngine.submitOrderProductClosure(TransactionType.CREATE_UT_PRODUCT_CLOSURE, orderProductClosure);
	}
	
	/**
	 * Checks first that at least one row exists. With no rows, an
	 * error shows and nothing is submitted.
	 */
	public void onClick$btnConfirm(Event e) throws DraritorException {
		// Hidden first so that an error from an earlier attempt does not stay on screen.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page reloads this zul on close, which is the parent's create page.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.productclosure.createnotifytitle"));
		
		try {
			List<ProductClosure> listProductClosure = (List<ProductClosure>) arg.get("listProductClosure");
			
			if(listProductClosure.size() == 0) {
				errCommonError.setValue(CommonFns.getLabel("msg.ut.productclosure.create.failed", 
						new Object[] { CommonFns.getLabel("msg.ut.productclosure.create.failed.notrx")}));
				errCommonError.setVisible(true);
			}else {
				ReturnCode result = doInsert();
				// On success, the message text for the engine's result code is placed in the
				// notification.
				if (!result.isError()){
					args.put("Notification",
							CommonFns.getLabel("msg.ut.productclosure.create.success",
									new Object[] { MessageHelper.getMessage(result) }));
					navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,winProductClosureCreateConfirm);
				}else {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(CommonFns.getLabel("msg.ut.productclosure.create.failed", 
								new Object[] { MessageHelper.getMessage(result)}));
				}
			}
		}catch (DraritorException je) {
			// A thrown error is turned into a message from its code, filled with the module name
			// and the product name.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("msg.ut.productclosure.create.failed", 
					new Object[] {MessageHelper.getMessage(je.getCode(), 
							new Object[] {Module.UT_PRODUCT_CLOSURE.toString(), arg.get("productName").toString()})}));
		}
	}

	public void onClick$btnBack(Event e) {
		// Returns to the create window registered by the create page, which still holds the user's
		// entries.
		backTo(parent.getWinTransaction(), winProductClosureCreateConfirm);
	}

}
