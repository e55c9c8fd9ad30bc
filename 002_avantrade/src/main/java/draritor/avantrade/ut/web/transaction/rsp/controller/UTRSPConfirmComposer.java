/*
 * Drives the confirmation step for creating regular savings plans (RSPs). On compose it renders
 * one detail component per transaction map and fills the documents grid from the previous screen's
 * arguments. Confirm calls doInsert, which generates a single order number and turns each detail
 * map into an RSP through getRSPObject. Each RSP gets the shared order number, a new RSP number, a
 * running sequence and the entered documents, and is submitted one at a time. A successful run
 * opens the notification page; an error or exception shows its message in errCommonError.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.InstallmentType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.domain.RSPDocument;
import draritor.avantrade.ut.model.engine.RSPEngine;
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

public class UTRSPConfirmComposer extends CommonComposer {
	private Window winUTRSPConfirm;
	private AbstractMainWindowTransaction parent;
	private static final long serialVersionUID = -3106212604972598069L;
	private String orderNo;
	private Label errCommonError;
	private Label lblTransactionDate;
	private Grid gridTransactionDocuments;
	private Vbox boxTransactionDetail;
	/**
	 * Restarts at 1 on every doInsert, so the RSPs of one order are numbered 1, 2, 3 and so on.
	 */
	private Long rspSeq = 1l;
	/**
	 * Suffix counter for the renderer's "txtbox" keys; it lives for the whole composer and is not
	 * reset between renders.
	 */
	private int id = 0;
	private final static Logger logger = LogManager.getLogger(UTRSPConfirmComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Stores this composer on the window so components created beneath it can reach it.
		winUTRSPConfirm.setAttribute("controller", this);

		// Must run before the grid is set up. It adds a formatted "priceDateSdf" to each detail
		// map and creates the detail components inside boxTransactionDetail.
		setTransactionList((ArrayList<Map<String, Object>>) arg.get("transactionDetails"));
		parent = (AbstractMainWindowTransaction) winUTRSPConfirm.getParent();
		lblTransactionDate.setValue(getCurrentDate());

		// The documents model is passed in by the previous screen and is shown here unchanged.
		ListModelList trxDocuments = (ListModelList) arg.get("modelListTrxDocs");
		gridTransactionDocuments.setModel(trxDocuments);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());
	}
	
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = -3215861203201657481L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}
			
			// Shows the document name and, when present, the number entered as "txtbox" plus the
			// current suffix; id advances only after a value is found, otherwise the cell is
			// blank.
			private void renderDataRow(Row row, LookupDetail transactionDocs) throws DraritorException{
				new Label(transactionDocs.getLookupValue()).setParent(row);
				
				if (arg.get("txtbox"+id) != null){
					new Label(arg.get("txtbox"+id++).toString()).setParent(row);
				}
				else {
					new Label("").setParent(row);
				}
			}
		};
	}
	
	/**
	 * Builds and submits one RSP per detail map and returns the last ReturnCode. It returns null
	 * when the detail list is empty.
	 */
	public ReturnCode doInsert() throws DraritorException {
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");

		ReturnCode result = null;
		List<LookupDetail> rspDocuments = (List<LookupDetail>) arg.get("transactionDocuments");
		ArrayList<Map<String, Object>> details = ((ArrayList<Map<String, Object>>) arg.get("transactionDetails"));
		// The sequence restarts so getRSPObject numbers this order's RSPs from 1.
		this.rspSeq = 1l;
		
		// A single order number is generated per confirmation and shared by every RSP in it.
		orderNo = refNoGen.generateOrderNo(TrxType.RSP.getCode());
		for (Map<String, Object> map : details){
			List<RSPDocument> listDocuments = new ArrayList<RSPDocument>();
			RSP rsp = getRSPObject(map);
			rsp.setOrderNo(orderNo);			
			
			// This local index shadows the field. For document N, the key "lookupvalueN" must
			// exist or toString throws, while "txtboxN" is optional.
			int id  = 0;
			for (LookupDetail detail : rspDocuments){
				RSPDocument document = new RSPDocument();
				document.setLookupDtlId(detail.getLookupDtlId());
				document.setLookupValue(arg.get("lookupvalue"+id).toString());
				
				if (arg.get("txtbox"+id) != null){
					document.setDocumentNo(arg.get("txtbox"+id).toString());
				}
				id++;
				
				listDocuments.add(document);
			}
			rsp.setRspDocuments(listDocuments);
			result = rspEngine.submitOrderRSP(TransactionType.CREATE_RSP, rsp, rsp, null);
			// The loop stops at the first error result; RSPs submitted before it are left as they
			// are by this method.
			if (result.isError()){
				break;
			}
		}
		return result;
	}
	
	/**
	 * Runs doInsert and either navigates to the notification page with the create zul, message,
	 * title and order number, or shows the error.
	 */
	public void onClick$btnConfirm() {
		Map<String, Object> args = new HashMap<String, Object>();
		try {
			ReturnCode result = doInsert();
			if (!result.isError()){
				args.put("zul", parent.getCreateZul());
				// The message is filled with "RSP" and the generated order number.
				args.put("Notification", MessageHelper.getMessage(result.getCode(), new Object[]{"RSP", orderNo}));
				args.put("title", CommonFns.getLabel("lbl.ut.rsp.title.createnotify"));
				args.put("orderNo", orderNo);
				navigateTo(ResourceHelper.getUtResource("zul.utRSPNotification"), args, winUTRSPConfirm);
			}			
			else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}
			
		}
		catch (DraritorException e) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// A thrown DraritorException is shown by its code with no message parameters.
			errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[]{}));
		}
	}
	
	/**
	 * Maps one detail map, plus the shared header arguments, onto a new RSP. Any required key that
	 * is missing throws NullPointerException, and a malformed UUID throws
	 * IllegalArgumentException.
	 */
	public RSP getRSPObject(Map<String, Object> details) throws DraritorException{
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
		
		RSP rsp = new RSP();
		rsp.setRspId(UUID.randomUUID());
		rsp.setCustomerId(UUID.fromString(arg.get("customerID").toString()));
		rsp.setInvAccountId(UUID.fromString(arg.get("invAccountID").toString()));
		rsp.setTrxBranchId(UUID.fromString(arg.get("trxBranchID").toString()));
		rsp.setSalesId(UUID.fromString(arg.get("salesID").toString()));
		rsp.setSalesBranchId(UUID.fromString(arg.get("salesBranchID").toString()));
		// The inputter branch comes from the signed-in principal's context id, not from the
		// arguments.
		rsp.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());

		rsp.setProductId(UUID.fromString(details.get("productID").toString()));
		rsp.setStlAccountId((UUID.fromString(details.get("stlAccountId").toString())));
		rsp.setTrxCurrency(details.get("currency").toString());
		rsp.setRspDate(DateUtil.getDateOnly((Date) details.get("rspDate")));
		// Each RSP gets its own RSP number, unlike the shared order number.
		rsp.setRspNo(refNoGen.generateRspNo(TrxType.RSP.getCode()));
		
		// Takes the current value and then increments it, so successive calls in one doInsert
		// yield 1, 2, 3.
		Long rspSeq = this.rspSeq;
		this.rspSeq++;
		rsp.setRspSeq(rspSeq);
		
		rsp.setTrxAmount(new BigDecimal(details.get("txtTransactionAmount").toString()));
		rsp.setCalculationType(new Short(details.get("calculationType").toString()));
		rsp.setAppliedFeeType(new Short(details.get("appliedFeeType").toString()));
		if (details.get("feeStructureId") != null) {
			rsp.setFeeStructureId(UUID.fromString(details.get("feeStructureId").toString()));
		}
		rsp.setOrigFeeRate(new BigDecimal(details.get("originalFeeRate").toString()));
		
		// For a percentage fee the entered value is divided by 100, so "1.5" becomes 0.015;
		// division by 100 always terminates, so BigDecimal.divide does not throw. Other fee types
		// keep the original rate.
		if (rsp.getAppliedFeeType().equals(AppliedFeeType.PERCENTAGE.getCode())) {
			rsp.setNewFeeRate(new BigDecimal(details.get("txtPercentage").toString()).divide(new BigDecimal("100")));
		}
		else {
			rsp.setNewFeeRate(new BigDecimal(details.get("originalFeeRate").toString()));
		}

		rsp.setFeeAmount(new BigDecimal(details.get("txtFeeAmount").toString()));
		rsp.setNetAmount(new BigDecimal(details.get("subscriptionAmount").toString()));
		rsp.setSettlementAmount(new BigDecimal(details.get("txtPaidAmount").toString()));
		rsp.setAdminFee(new BigDecimal(details.get("adminFee").toString()));
		// The installment type is always monthly, whatever the detail map holds.
		rsp.setInstallmentType(InstallmentType.MONTHLY.getCode());
		rsp.setInstallmentPeriod(new Integer(details.get("installmentPeriod").toString()));
		rsp.setInstallmentDate(new Short(details.get("installmentDate").toString()));		
		rsp.setMaxRetry(new Short(details.get("maxRetry").toString()));		
		// Referral values come from the shared arguments, so every RSP in the order gets the same
		// ones.
		if(arg.get("txtReferralInfo") != null){
			rsp.setReferralInfo(arg.get("txtReferralInfo").toString());			
		}
		if(arg.get("txtReferralId") != null){
			rsp.setReferralId(arg.get("txtReferralId").toString());			
		}
		
		// Schedule dates go through DateUtil.getDateOnly, while the first and end schedule dates
		// below are stored as given.
		rsp.setNextSchedule(DateUtil.getDateOnly((Date) details.get("nextSchedule")));
		rsp.setNextActualSchedule(DateUtil.getDateOnly((Date) details.get("nextActualSchedule")));
		// A new plan starts with a counter of 0 and active status Yes.
		rsp.setCounter(0);
		rsp.setActiveStatus(BooleanStatus.Yes.getCode());
		rsp.setFirstScheduleDate((Date)details.get("firstScheduleDate"));
		rsp.setEndScheduleDate((Date)details.get("endScheduleDate"));
		
		logger.debug("==================== reason id rsp " +details.get("reasonId"));
		// Reason, reason text and promo code are optional and are left unset when absent.
		if (details.get("reasonId") != null) {
			rsp.setReasonId(UUID.fromString(details.get("reasonId").toString()));			
		}
		if (details.get("reasonOthers") != null) {
			rsp.setReasonOthers((String)details.get("reasonOthers"));
		}
		if (details.get("promoCodeId") != null) {
			rsp.setPromoCodeId(UUID.fromString(details.get("promoCodeId").toString()));
		}

		return rsp;
	}
	
	public void onClick$btnBack() {
		// Returns to the transaction-entry window held by the parent.
		backTo(parent.getWinTransaction(), self);
	}
	
	public void setTransactionList(ArrayList<Map<String, Object>> arg){
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		
		for(Map<String, Object> map : arg){
			// Writes into the same maps that doInsert later reads; "rspDate" must hold a Date or
			// format throws IllegalArgumentException.
			map.put("priceDateSdf", sdf.format(map.get("rspDate")));
			
			// Each map is passed as the arguments of its own detail component.
			Executions.createComponents(ResourceHelper.getUtResource("zul.UTRSPConfirmTransactionDetail"), boxTransactionDetail, map);
		}
	}
	
	/**
	 * Today's date in the configured date format, shown as the transaction date label.
	 */
	private String getCurrentDate(){
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		return sdf.format(new Date());
	}
}
