/*
 * Shows a confirmation page for resubmitting rejected RSP transactions and, on confirm, sends each
 * one to RSPEngine.resubmitOrder. doAfterCompose reads the caller's arg map: it builds one detail
 * component per transaction map, registers this window with the parent MainWinUTRSPRejected, and
 * binds the document grid. On confirm, doResubmit turns every transaction map into a copy of arg
 * "rsp" filled from that map. It attaches the documents, numbered from the txtbox<n> args, and
 * returns a combined result that keeps the first error. The back button returns to the parent's
 * resubmit window.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.model.util.objectcopy.DeepCopy;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.InstallmentType;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.domain.RSPDocument;
import draritor.avantrade.ut.model.engine.RSPEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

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

public class UTRSPResubmitConfirmComposer extends CommonComposer{
	private static final long serialVersionUID = -1277570710924624959L;
	private Window winUTRSPResubmitConfirm;
	private MainWinUTRSPRejected parent;
	// Error
	private Label errCommonError;
	
	private Label lblTransactionDate;
	private Grid gridTransactionDocuments;
	private Vbox boxTransactionDetail;
	
	/**
	 * Next sequence number handed out by getTransactionObject; doResubmit resets it to 1, so each
	 * confirm numbers its transactions 1, 2, 3 in the order of transactionDetails.
	 */
	private Long rspSeq = 1L;
	/**
	 * Index of the next txtbox<n> arg the grid renderer shows; it advances only when that key
	 * exists and is not reset between renders.
	 */
	private int id = 0;
	private static final Logger logger = LogManager.getLogger(UTRSPResubmitConfirmComposer.class);
	private static final String MODULE_NAME = "RSP";
	
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		winUTRSPResubmitConfirm.setAttribute("controller", this);
		// Each transaction map gains a priceDateSdf entry and gets its own detail component inside
		// boxTransactionDetail.
		setTransactionList((ArrayList<Map<String, Object>>) arg.get("transactionDetails"));
		
		parent = (MainWinUTRSPRejected) winUTRSPResubmitConfirm.getParent();
		parent.setWinConfirm(winUTRSPResubmitConfirm);
		lblTransactionDate.setValue(getCurrentDate());
		
		
		// The grid lists the document lookups passed in by the caller, and the renderer pairs each
		// one with a typed document number.
		ListModelList trxDocuments = (ListModelList) arg.get("modelListTrxDocs");
		gridTransactionDocuments.setModel(trxDocuments);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5582516867556462881L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}

			private void renderDataRow(Row row, LookupDetail rspDocs)
					throws DraritorException {
				new Label(rspDocs.getLookupValue()).setParent(row);
				// A row shows txtbox<id> only if that arg exists, and a miss leaves id unchanged.
				// So with txtbox0 present and txtbox1 absent, the first row shows txtbox0's value
				// and every later row checks txtbox1 and shows an empty label.
				if (arg.get("txtbox" + id) != null) {
					new Label(arg.get("txtbox" + id++).toString()).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
		};
	}
	
	/**
	 * Resubmits each transaction map and returns one ReturnCode. Rows overwrite it until a result
	 * with isError set is stored, and that error is then kept. With two rows where the first fails
	 * and the second succeeds, the first row's error is returned. It stays null when
	 * transactionDetails is empty.
	 */
	public ReturnCode doResubmit() throws DraritorException{
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext()
				.getBean("RSPEngine");
		ReturnCode result = null;
		
		List<LookupDetail> rspDocuments = (List<LookupDetail>) arg.get("transactionDocuments");
		ArrayList<Map<String, Object>> details = (ArrayList<Map<String, Object>>) arg.get("transactionDetails");
		this.rspSeq = 1L;
		
		for (Map<String, Object> map : details) {
			
			List<RSPDocument> listDocuments = new ArrayList<RSPDocument>();
			RSP transaction = getTransactionObject(map);
			
			// This local index shadows the field of the same name, so each transaction starts
			// matching documents from txtbox0 and every transaction gets the same document
			// numbers.
			int id = 0;
			for (LookupDetail detail : rspDocuments) {
				RSPDocument utDocuments = new RSPDocument();
				utDocuments.setLookupDtlId(detail.getLookupDtlId());
				utDocuments.setLookupValue(detail.getLookupValue());
				// The index advances only on a hit, so documents take the existing txtbox args in
				// order; with txtbox0 and txtbox1 present and three documents, the third checks
				// txtbox2 and gets no number.
				if (arg.get("txtbox"+id) != null) {
					utDocuments.setDocumentNo(arg.get("txtbox"+id).toString());
					id++;
				}
				listDocuments.add(utDocuments);
			}
			
			transaction.setRspDocuments(listDocuments);
			ReturnCode rowResult = rspEngine.resubmitOrder(transaction, (AVMApplicationData) arg.get("AVMData"));
			if (result == null || !result.isError()) {
				result = rowResult;
			}
		}
		return result;
	}
	
	public void onClick$btnBack() {
		backTo(parent.getWinResubmit(), winUTRSPResubmitConfirm);
	}
	
	public void onClick$btnConfirm(){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.rsp.title.resubmitnotify"));
		
		try{
			ReturnCode result = doResubmit();
			logger.info("return code : " + result);
			if(!result.isError()){
				AVMApplicationData avmData = (AVMApplicationData) arg.get("AVMData");
				// The RSP number for the success message comes from the deserialized AVMData
				// payload, not from the RSP copies just submitted.
				RSP transaction = (RSP) Serialization.deserializedObject(avmData.getSerializedData());
				
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[]{MODULE_NAME, transaction.getRspNo()}));
				navigateTo(
					ResourceHelper.getUtResource("zul.commonNotify"),
					args,
					winUTRSPResubmitConfirm);
			}else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}
		}catch (DraritorException e) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[]{
					
			}));
		}
	}
	
	/**
	 * Builds one RSP for a transaction map. Shared fields (branches, sales, referral) come from
	 * arg and per-row fields come from the map. Numbers and UUIDs are parsed from their string
	 * forms, so a missing or malformed required entry throws. Each call takes the current rspSeq
	 * and advances it by one.
	 */
	public RSP getTransactionObject(Map<String, Object> details) throws DraritorException {

		// Each call starts from a copy of arg "rsp", and the fields below are set on that copy.
		RSP rsp = (RSP) DeepCopy.copy(arg.get("rsp"));
		rsp.setTrxBranchId(UUID.fromString(arg.get("trxBranchID").toString()));
		rsp.setSalesId(UUID.fromString(arg.get("salesID").toString()));
		rsp.setSalesBranchId(UUID.fromString(arg.get("salesBranchID").toString()));
		rsp.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		rsp.setProductId(UUID.fromString(details.get("productID").toString()));
		rsp.setStlAccountId(UUID.fromString(details.get("stlAccountId").toString()));
		rsp.setTrxCurrency(details.get("currency").toString());
		rsp.setRspDate(DateUtil.getDateOnly((Date) details.get("rspDate")));
		Long rspSeq = this.rspSeq;
		this.rspSeq = rspSeq + 1;
		rsp.setRspSeq(rspSeq);
		rsp.setTrxAmount(new BigDecimal(details.get("txtTransactionAmount").toString()));
		rsp.setCalculationType(new Short(details.get("calculationType").toString()));
		rsp.setAppliedFeeType(new Short(details.get("appliedFeeType").toString()));
		if (details.get("feeStructureId") != null) {
			rsp.setFeeStructureId(UUID.fromString(details.get("feeStructureId").toString()));
		}
		rsp.setOrigFeeRate(new BigDecimal(details.get("originalFeeRate").toString()));
		// For percentage fees the entered percent becomes a fraction: txtPercentage "2.5" gives
		// 2.5 / 100 = 0.025. Other fee types reuse the original fee rate.
		if (rsp.getAppliedFeeType().equals(AppliedFeeType.PERCENTAGE.getCode())) {
			rsp.setNewFeeRate(new BigDecimal(details.get("txtPercentage").toString()).divide(new BigDecimal("100")));
		} else {
			rsp.setNewFeeRate(new BigDecimal(details.get("originalFeeRate").toString()));
		}
		rsp.setFeeAmount(new BigDecimal(details.get("txtFeeAmount").toString()));
		rsp.setNetAmount(new BigDecimal(details.get("subscriptionAmount").toString()));
		rsp.setSettlementAmount(new BigDecimal(details.get("txtPaidAmount").toString()));
		
		rsp.setAdminFee(new BigDecimal(details.get("adminFee").toString()));
		// The installment type is set to monthly whatever the map holds.
		rsp.setInstallmentType(InstallmentType.MONTHLY.getCode());
		rsp.setInstallmentPeriod(new Integer(details.get("installmentPeriod").toString()));
		rsp.setInstallmentDate(new Short(details.get("installmentDate").toString()));
		rsp.setMaxRetry(new Short(details.get("maxRetry").toString()));
		
		if(arg.get("txtReferralInfo")!= null)
			rsp.setReferralInfo(arg.get("txtReferralInfo").toString());
		
		if(arg.get("txtReferralId")!= null)
			rsp.setReferralId(arg.get("txtReferralId").toString());

		rsp.setNextSchedule(DateUtil.getDateOnly((Date) details.get("nextSchedule")));
		rsp.setNextActualSchedule(DateUtil.getDateOnly((Date) details.get("nextActualSchedule")));
		
		// Optional dates are copied as given, without the getDateOnly trimming applied to rspDate
		// and the schedule dates.
		if (details.get("firstScheduleDate") != null) {
			rsp.setFirstScheduleDate((Date) details.get("firstScheduleDate"));
		}
		if (details.get("endScheduleDate") != null) {
			rsp.setEndScheduleDate((Date) details.get("endScheduleDate"));
		}
		logger.debug("============== reason id " + details.get("reasonId"));
		logger.debug("============== reason others " + details.get("reasonOthers"));
		if (details.get("reasonId") != null) {
			rsp.setReasonId(UUID.fromString(details.get("reasonId").toString()));
		}
		if (details.get("reasonOthers") != null) {
			rsp.setReasonOthers((String) details.get("reasonOthers"));
		}
		if (details.get("promoCodeId") != null) {
			rsp.setPromoCodeId(UUID.fromString(details.get("promoCodeId").toString()));
		}

		return rsp;
	}
	
	/**
	 * Adds priceDateSdf to each map, which is rspDate in the configured date format. It then
	 * passes that same map as the args of a new detail component, so rspDate must be a Date or the
	 * format call throws.
	 */
	public void setTransactionList(ArrayList<Map<String, Object>> arg) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		for (Map<String, Object> map : arg) {
			map.put("priceDateSdf", sdf.format(map.get("rspDate")));
			Executions.createComponents(
					ResourceHelper.getUtResource("zul.UTRSPConfirmTransactionDetail"), 
					boxTransactionDetail, 
					map);
		}
	}
	
	private String getCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		return sdf.format(new Date());
	}
}
