/*
 * Drives the confirmation step of editing an RSP. doAfterCompose renders one detail page per
 * transaction detail map and fills the documents grid. The confirm button calls doEdit, which
 * builds a new RSP from each detail map by copying the original and submits it to RSPEngine as an
 * update. On success the page moves to the notification page with the order number; on an error
 * code or a DraritorException the message appears in errCommonError. The rspSeq field is shared by
 * doEdit and getTransactionObject: doEdit resets it, and each built RSP takes the next number.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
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
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.model.util.objectcopy.DeepCopy;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.InstallmentType;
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

public class UTRSPEditConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -1277570710924624959L;
	
	private Window winUTRSPEditConfirm;
	private UTRSPUpdateMainComposer parent;
	
	private Label errCommonError;
	private Label lblTransactionDate;
	private Grid gridTransactionDocuments;
	private Vbox boxTransactionDetail;
	
	/**
	 * Sequence number handed to the next RSP that getTransactionObject builds. doEdit sets it back
	 * to 1, so the first detail map gets 1, the second 2, and so on.
	 */
	private Long rspSeq = 1l;
	/**
	 * Index of the next "txtbox" argument that the row renderer reads. It moves forward only when
	 * a document number is found for a row.
	 */
	private int id = 0;

	private final static Logger logger = LogManager.getLogger(UTRSPEditConfirmComposer.class);
	
	private final static String MODULE_NAME = "RSP";
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Stores this composer as the window's "controller" attribute, so code holding the window
		// can reach it.
		winUTRSPEditConfirm.setAttribute("controller", this);
		// Must run after super.doAfterCompose, because boxTransactionDetail is only wired at that
		// point.
		setTransactionList((ArrayList<Map<String, Object>>) arg.get("transactionDetails"));
		parent = (UTRSPUpdateMainComposer) winUTRSPEditConfirm.getParent();
		// Registers this window with the parent main window, which holds the window of each step.
		parent.setWinConfirm(winUTRSPEditConfirm);
		lblTransactionDate.setValue(getCurrentDate());
		
		// The caller supplies the document lookup rows, and each row is paired below with its
		// entered document number.
		ListModelList trxDocuments = (ListModelList)arg.get("modelListTrxDocs");
		gridTransactionDocuments.setModel(trxDocuments);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6559317005645955852L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}

			private void renderDataRow(Row row, LookupDetail rspDocs)
					throws DraritorException {
				// The first column is the document name and the second is its number, or an empty
				// label.
				new Label(rspDocs.getLookupValue()).setParent(row);
				// document numbers are passed as "txtbox0", "txtbox1", ... in row order
				if(arg.get("txtbox"+id) != null){
					// The post-increment reads txtbox{id} and then moves on, and a row without a
					// value keeps id unchanged. For example, if only txtbox0 is set, row 0 shows
					// it and id becomes 1, and rows 1 and 2 both look up txtbox1 and show "".
					new Label(arg.get("txtbox"+id++).toString()).setParent(row);
				}
				else{
					new Label("").setParent(row);
				}
	}};}
	
	/**
	 * Builds and submits one RSP per detail map. The first error code is returned, otherwise the
	 * last submission's code, and the result is null when the details list is empty.
	 */
	public ReturnCode doEdit() throws DraritorException{
		// Fetches the engine as the "RSPEngine" bean from the application context on each call.
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
		ReturnCode result = null;

		// The RSP that was opened for editing. It is passed to the engine as the previous state,
		// and getTransactionObject uses it as the template for every new RSP.
		RSP  oldRSP = (RSP) arg.get("rsp");
		
		List<LookupDetail> rspDocuments = (List<LookupDetail>) arg.get("transactionDocuments");
		ArrayList<Map<String, Object>> details = (ArrayList<Map<String, Object>>) arg.get("transactionDetails");
		// Restarts numbering so that pressing confirm again still numbers the RSPs from 1.
		this.rspSeq = 1l;
		
		for (Map<String, Object> map : details) {
			List<RSPDocument> listDocuments = new ArrayList<>();
			// Also advances this.rspSeq by one.
			RSP transaction = getTransactionObject(map);
		
			// This local id shadows the field and restarts at 0 for each detail map, so every
			// submitted RSP gets the same document numbers in the same order.
			int id = 0;
			for (LookupDetail detail : rspDocuments) { 
				RSPDocument utDocuments = new RSPDocument();
				utDocuments.setLookupDtlId(detail.getLookupDtlId());
				utDocuments.setLookupValue(detail.getLookupValue());
				// A lookup with no entered number gets no document number and does not advance id,
				// which matches the pairing the grid renderer shows.
				if(arg.get("txtbox"+id) != null){
					utDocuments.setDocumentNo(arg.get("txtbox"+id).toString());
					id++;
				}
				listDocuments.add(utDocuments);
			}
			transaction.setRspDocuments(listDocuments);
			
			// The new RSP is passed as both the second and third arguments, and the original comes
			// last.
			ReturnCode code = rspEngine.submitOrderRSP(TransactionType.UPDATE_RSP, transaction, transaction, oldRSP);
			// Once result holds an error, later codes no longer replace it. For example, the codes
			// success, error A, error B leave error A.
			if (result == null || !result.isError()) {
				result = code;
			}
		}
		
		return result;
	}
	
	public void onClick$btnBack(){
		backTo(parent.getWinTransaction(), winUTRSPEditConfirm);
	}
	
	public void onClick$btnConfirm(){
		Map<String, Object> args = new HashMap<String, Object>();
		// The notification page reloads this page into the parent when it is closed.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.rsp.title.editnotify"));
		try {
			ReturnCode result = doEdit();
			logger.info("return code : "+result);
			RSP rsp = (RSP) arg.get("rsp");
			if(!result.isError()){
				// The message key takes the module name and the original RSP number.
				args.put("Notification",CommonFns.getLabel("msg.rsp.editsuccess",new Object[]{MODULE_NAME,rsp.getRspNo()}));
				args.put("orderNo", rsp.getOrderNo());
				navigateTo(ResourceHelper.getUtResource("zul.utRSPEditNotification"),args,winUTRSPEditConfirm);
			}
			else{
				// The label is made visible and scrolled into view before its text is set. The
				// message uses the engine's code with the same parameters as the success message.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result.getCode(), new Object[]{MODULE_NAME,rsp.getRspNo()}));
			}
		} catch (DraritorException e) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[]{}));
		}
		
	}
	
	/**
	 * The deprecation warning comes from the Short and Integer constructors used below.
	 */
	@SuppressWarnings("deprecation")
	public RSP getTransactionObject(Map<String, Object> details) throws DraritorException{
		
		// A deep copy keeps each built RSP separate from the others and leaves the original, still
		// used as oldRSP, unchanged. Any field not set below keeps the original's value.
		RSP rsp = (RSP) DeepCopy.copy(arg.get("rsp"));
		
		// Each built RSP gets a fresh random id.
		rsp.setRspId(UUID.randomUUID());
		// Branch and sales ids come from the page arguments, so they are the same for every detail
		// map. The detail map supplies the per-product fields.
		rsp.setTrxBranchId(UUID.fromString(arg.get("trxBranchID").toString()));
		rsp.setSalesId(UUID.fromString(arg.get("salesID").toString()));
		rsp.setSalesBranchId(UUID.fromString(arg.get("salesBranchID").toString()));
		// The inputter branch is the context id of the logged-in principal.
		rsp.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());	
			
		rsp.setProductId(UUID.fromString(details.get("productID").toString()));
		rsp.setStlAccountId(UUID.fromString(details.get("stlAccountId").toString()));
		rsp.setTrxCurrency(details.get("currency").toString());
		
				
		// Removes the time of day from the RSP date.
		rsp.setRspDate(DateUtil.getDateOnly((Date)details.get("rspDate")));
		// Takes the current number and then advances the shared counter, so successive calls get
		// 1, 2, 3 after a reset.
		Long rspSeq = this.rspSeq;
		this.rspSeq = this.rspSeq + 1l;
		rsp.setRspSeq(rspSeq);
		
		// Values are parsed through toString, so the map may hold either BigDecimal or String
		// here. A null value throws NullPointerException.
		rsp.setTrxAmount(new BigDecimal(details.get("txtTransactionAmount").toString()));
		rsp.setCalculationType(new Short(details.get("calculationType").toString()));
		rsp.setAppliedFeeType(new Short(details.get("appliedFeeType").toString()));
		// An absent fee structure keeps the original RSP's value.
		if(details.get("feeStructureId") != null){
		rsp.setFeeStructureId(UUID.fromString(details.get("feeStructureId").toString()));
		}
		rsp.setOrigFeeRate(new BigDecimal(details.get("originalFeeRate").toString()));

		if(rsp.getAppliedFeeType().equals(AppliedFeeType.PERCENTAGE.getCode())){
			// The percentage is entered as a whole percent and stored as a fraction, so "2.5"
			// becomes 0.025. Dividing by 100 always terminates, so this exact divide does not
			// throw.
			rsp.setNewFeeRate(new BigDecimal(details.get("txtPercentage").toString()).divide(new BigDecimal("100")));
		}else{
			// For any other fee type the new rate equals the original rate.
			rsp.setNewFeeRate(new BigDecimal(details.get("originalFeeRate").toString()));
		}
		
		
		rsp.setFeeAmount(new BigDecimal(details.get("txtFeeAmount").toString()));
		rsp.setNetAmount(new BigDecimal(details.get("subscriptionAmount").toString()));
		rsp.setSettlementAmount(new BigDecimal(details.get("txtPaidAmount").toString()));
		rsp.setAdminFee(new BigDecimal(details.get("adminFee").toString()));
		
		
		// The installment type is always set to monthly, whatever the detail map holds.
		rsp.setInstallmentType(InstallmentType.MONTHLY.getCode());
		rsp.setInstallmentPeriod(new Integer(details.get("installmentPeriod").toString()));
		rsp.setInstallmentDate(new Short(details.get("installmentDate").toString()));
		rsp.setMaxRetry(new Short(details.get("maxRetry").toString()));
		
		// Referral data comes from the page arguments, not the detail map, so every built RSP gets
		// the same value.
		if(arg.get("txtReferralInfo") != null){
			rsp.setReferralInfo(arg.get("txtReferralInfo").toString());
		}
		if(arg.get("txtReferralId") != null){
			rsp.setReferralId(arg.get("txtReferralId").toString());
		}

		rsp.setNextSchedule(DateUtil.getDateOnly((Date)details.get("nextSchedule")));
		rsp.setNextActualSchedule(DateUtil.getDateOnly((Date)details.get("nextActualSchedule")));
		
		// Every built RSP is marked active.
		rsp.setActiveStatus(BooleanStatus.Yes.getCode());
		

		
		
		// The optional dates, reason and promo code overwrite the copied values only when the
		// detail map provides them.
		if(details.get("firstScheduleDate") != null){
			rsp.setFirstScheduleDate((Date)details.get("firstScheduleDate"));
		}
		if(details.get("endScheduleDate") != null){
			rsp.setEndScheduleDate((Date)details.get("endScheduleDate"));
		}
		
		if(details.get("reasonId") != null){
			rsp.setReasonId(UUID.fromString(details.get("reasonId").toString()));
		}
		if(details.get("reasonOthers") != null){
			rsp.setReasonOthers((String)details.get("reasonOthers"));
		}
		if(details.get("promoCodeId") != null){
			rsp.setPromoCodeId(UUID.fromString(details.get("promoCodeId").toString()));
		}
		return rsp;
		 
	}
	
	/**
	 * Adds the formatted RSP date to each map under "priceDateSdf" and then creates a detail page
	 * with that same map as its argument. The caller's maps are therefore changed, and each detail
	 * composer reads its values from them.
	 */
	public void setTransactionList(ArrayList<Map<String, Object>> arg) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		for (Map<String, Object> map : arg) 
		{
			map.put("priceDateSdf", sdf.format(map.get("rspDate")));
			Executions.createComponents(ResourceHelper.getUtResource("zul.UTRSPEditConfirmTransactionDetail"),
							boxTransactionDetail, map);
		}
	}
	
	/**
	 * Today's date in the configured date format, shown as the transaction date.
	 */
	private String getCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		return sdf.format(new Date());
	}
}
