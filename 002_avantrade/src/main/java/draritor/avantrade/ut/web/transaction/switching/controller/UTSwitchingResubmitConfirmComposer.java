/*
 * Drives the confirmation window for resubmitting a rejected fund switching order. It shows the
 * entered switch details and document numbers read-only, then on confirm rebuilds the switch-out
 * and switch-in transactions and hands them to the transaction engine. doAfterCompose must run
 * first: it links the window to its parent rejected-switching window, renders one detail component
 * per entry of the transactionDetails list and fixes appType. The confirm handler calls
 * doResubmit, which fills the out leg of each detail map through getOutTransactionObject and the
 * in leg through getInTransactionObject. All inputs come from the arg map given by the previous
 * step, under keys such as switching, transactionDetails, AVMData and txtbox0, txtbox1 and so on.
 */
package draritor.avantrade.ut.web.transaction.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.AppliedCalculationType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.TransactionTypeGroup;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.OrderSwitching;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.transaction.redemption.controller.UTRedemptionConfirmComposer;
import draritor.avantrade.ut.web.transactionauthorization.switching.controller.MainWinUTTransactionSwitchingRejected;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

/**
 * Confirmation step for resubmitting a rejected switching transaction.
 */

public class UTSwitchingResubmitConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 4237926015005075200L;
	/**
	 * Set in doAfterCompose from the window's parent; the back and confirm handlers use it to
	 * reach the resubmit window and the create zul.
	 */
	private MainWinUTTransactionSwitchingRejected parent; 
	private Window winUTSwitchingResubmitConfirm;
	private static final String MODULE_NAME = "Transaction";
	private Label errCommonError, transactionDate;
	private Grid gridTransactionDocuments;
	private Vbox vbxConfirmTransactionDetail;
	private static final Logger logger = LogManager.getLogger(UTRedemptionConfirmComposer.class);
	/**
	 * Sequence number for the next switch built by doResubmit. It starts at 1 and is a field, so a
	 * second doResubmit on the same composer continues from where the first stopped.
	 */
	private Long trxSeq = 1L;
	/**
	 * Index of the next txtbox key the document grid renderer reads. It is never reset, so it
	 * follows the render order of the rows.
	 */
	private int id = 0;
	private Row rowSalesCode, rowSalesName, rowReferralId, rowReferralInfo;
	private Groupbox grpbxSellingAgent, grpbxBranch;
	/**
	 * Read from arg in doAfterCompose. It decides which rows are shown and whether the legs carry
	 * sales ids or a selling agent id.
	 */
	private short appType;
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast assumes this window is opened inside the rejected switching window. Registering
		// itself lets the parent reach the confirm window later.
		parent = (MainWinUTTransactionSwitchingRejected) winUTSwitchingResubmitConfirm.getParent();
		parent.setWinConfirm(winUTSwitchingResubmitConfirm);
		winUTSwitchingResubmitConfirm.setAttribute("controller", this);
		// Each detail map becomes its own detail component. doResubmit later reads these same
		// maps, so the priceDateSdf entry added here stays in them.
		setTransactionList((ArrayList<Map<String, Object>>) arg.get("transactionDetails"));
		transactionDate.setValue(arg.get("transactionDate").toString());
		ListModelList trxDocuments = (ListModelList) arg.get("modelListTrxDocs");
		gridTransactionDocuments.setModel(trxDocuments);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());
		appType = (Short) arg.get("appType");
		// Selling agent users see the sales and referral rows plus the branch box, while custodian
		// users see the selling agent box instead. Any other type leaves the rows and boxes as the
		// page defined them.
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			rowSalesCode.setVisible(true);
			rowSalesName.setVisible(true);
			rowReferralId.setVisible(true);
			rowReferralInfo.setVisible(true);
			grpbxBranch.setVisible(true);
			grpbxSellingAgent.setVisible(false);
		} else if(appType == ApplicationType.CUSTODIAN.getCode()){
			rowSalesCode.setVisible(false);
			rowSalesName.setVisible(false);
			rowReferralId.setVisible(false);
			rowReferralInfo.setVisible(false);
			grpbxBranch.setVisible(false);
			grpbxSellingAgent.setVisible(true);
		}
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -917349097415171074L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}
			
			// Each row shows the document name and, in a second column, the number entered for it,
			// read from the next txtbox key. The counter moves on only when that key is present.
			// With keys txtbox0 and txtbox1 and three documents, rows one and two show those
			// values and row three shows an empty label.
			private void renderDataRow(Row row, final LookupDetail transactionDocs) throws DraritorException {

				new Label(transactionDocs.getLookupValue()).setParent(row);
				if(arg.get("txtbox"+id)!=null){
					new Label(arg.get("txtbox"+id++).toString()).setParent(row);
				} else {
					new Label("").setParent(row);
				}

			}
		};
	}
	
	/**
	 * Formats each detail's price date with the application date pattern and stores it under
	 * priceDateSdf, so the created component can read it through its arguments.
	 */
	public void setTransactionList(ArrayList<Map<String, Object>> arg){
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		for(Map<String, Object> map : arg){
			map.put("priceDateSdf", sdf.format(map.get("priceDate")));
			Executions.createComponents(ResourceHelper.getUtResource("zul.utSwitchingConfirmTransactionDetail"), vbxConfirmTransactionDetail, map);
		}
	}
	
	public void onClick$btnBack(Event e) {
		// Goes back to the resubmit form kept by the parent window.
		backTo(parent.getWinResubmit(), winUTSwitchingResubmitConfirm);
	}
	
	/**
	 * Resubmits, then either navigates to the common notice page with the transaction number or
	 * shows the engine's message in the error label. A DraritorException from the resubmit is only
	 * logged, so the window stays as it was.
	 */
	public void onClick$btnConfirm() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.switching.title.resubmitnotify"));
		try {
			ReturnCode result = doResubmit();
			logger.info("return code : "+result);
			if (!result.isError()) {
				AVMApplicationData avmData = (AVMApplicationData) arg.get("AVMData");
				// The transaction number shown comes from the switching stored inside the AVM
				// data, not from the object that was just resubmitted.
				Switching switching = (Switching)Serialization.deserializedObject(avmData.getSerializedData());
				
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[]{"Transaction", switching.getSwitchingOut().getTrxNo()}));
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winUTSwitchingResubmitConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Builds one order holding a switch per detail map and passes it, with the AVM data, to the
	 * engine's resubmitOrderSwitching. The engine's return code is handed back.
	 */
	public ReturnCode doResubmit() throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		OrderSwitching order = new OrderSwitching();
		Switching switching = (Switching)arg.get("switching");
		List<Switching> listSwitching = new ArrayList<Switching>();
		List<LookupDetail> transactionDocuments = (List<LookupDetail>)arg.get("transactionDocuments"); 
		ArrayList<Map<String, Object>> details = (ArrayList<Map<String, Object>>) arg.get("transactionDetails");
		// Every pass reuses the single Switching from arg and the Transaction objects it already
		// holds. The two builders change those objects in place before the switch is added to the
		// list.
		for(Map<String, Object> map : details){
			List<TransactionDocument> listDocuments = new ArrayList<TransactionDocument>();
			Transaction outTransaction = getOutTransactionObject(map);
			Transaction inTransaction = getInTransactionObject(map);
			// Both legs of one switch share a sequence number. With two details, the first gets 1
			// and the second gets 2.
			outTransaction.setTrxSeq(trxSeq);
			inTransaction.setTrxSeq(trxSeq);
			trxSeq++;
			// This local index shadows the renderer's field and restarts at zero for every detail.
			// Each detail therefore pairs documents with txtbox0, txtbox1 and so on in list order,
			// advancing only when a key exists.
			int id=0;
			for(LookupDetail detail : transactionDocuments){
				TransactionDocument utDocuments =new TransactionDocument();
				utDocuments.setLookupDtlId(detail.getLookupDtlId());
	            utDocuments.setLookupValue(detail.getLookupValue());
	            if(arg.get("txtbox"+id)!=null){
	    			utDocuments.setDocumentNo(arg.get("txtbox"+id++).toString());
	    		}
	            listDocuments.add(utDocuments);
			}
			// Documents are attached only to the switch-out leg.
			outTransaction.setTransactionDocuments(listDocuments);
			switching.setSwitchingOut(outTransaction);
			switching.setSwitchingIn(inTransaction);
			listSwitching.add(switching);
		}
		order.setSwitchings(listSwitching);
		return transactionEngine.resubmitOrderSwitching(order, (AVMApplicationData)arg.get("AVMData"));
	}
	
	
	/**
	 * Fills the switch-out leg. This is the redemption side: it carries the amount, fee, tax and
	 * unit values taken from the detail map, with status fields set to submitted and pending.
	 */
	public Transaction getOutTransactionObject(Map<String, Object> details) throws DraritorException{
		Switching switching = (Switching)arg.get("switching");
		Transaction transaction = switching.getSwitchingOut();
		transaction.setProductId(UUID.fromString(details.get("productID").toString()));
		
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			transaction.setSalesId(UUID.fromString(arg.get("salesID").toString()));
			transaction.setSalesBranchId(UUID.fromString(arg.get("salesBranchID").toString()));
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			transaction.setSellingAgentId(((SellingAgent) arg.get("sellingAgent")).getSellingAgentId());
		}
		
		// Branch ids arrive in arg as strings and are parsed as UUIDs. The inputter branch is the
		// logged-in user's context id.
		transaction.setTrxBranchId(UUID.fromString(arg.get("trxBranchID").toString()));
		transaction.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		// The out leg is grouped as a redemption and the in leg as a subscription.
		transaction.setTrxTypeGroup(TransactionTypeGroup.REDEMPTION.getCode());
		transaction.setTrxType(TrxType.SWITCHING_OUT.getCode());
		transaction.setTrxDate(DateUtil.getDateOnly((Date) details.get("trxDate")));
		transaction.setPriceDate(DateUtil.getDateOnly((Date) details.get("priceDate")));
		transaction.setTrxCurrency(details.get("currency1").toString());
		transaction.setTrxAmount(new BigDecimal(details.get("transactionAmount").toString()));
		// The switching type from the form is stored as the redemption type.
		transaction.setRedemptionType(new Short(details.get("switchingType").toString()));
		transaction.setCalculationType(AppliedCalculationType.NET.getCode());
		transaction.setAppliedFeeType(new Short(details.get("appliedFeeType").toString()));
		// The fee structure is optional and is left unchanged when absent.
		if(details.get("feeStructureId")!=null){ 
			transaction.setFeeStructureId(UUID.fromString(details.get("feeStructureId").toString()));
		}
		transaction.setOrigFeeRate(new BigDecimal(details.get("originalFeeRate").toString()));
		// A percentage fee arrives as a whole percent, so 1.5 becomes a rate of 0.015, while other
		// fee types store a zero new rate. Dividing by 100 always gives an exact decimal, so no
		// scale is needed.
		if(transaction.getAppliedFeeType().equals(AppliedFeeType.PERCENTAGE.getCode())){
			transaction.setNewFeeRate(new BigDecimal(details.get("feeTypeValue").toString()).divide(new BigDecimal("100")));
		} else {
			transaction.setNewFeeRate(BigDecimal.ZERO);		
		}
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		// PatchFSIDMMA115 gets the leg with its fee rates already set. The tax, fee, net and unit
		// fields set after this call come straight from the detail map.
		PatchFSIDMMA115.overrideFeeRateWithDanamonFeeRateBehavior(transaction , FeeType.SWITCH, transactionEngine);		
		
		// The tax rate is a whole percent scaled to ten places with half-up rounding, so 10
		// becomes 0.1000000000.
		transaction.setTaxRate(new BigDecimal(details.get("taxRate").toString()).divide(new BigDecimal(100), 10, RoundingMode.HALF_UP));
		transaction.setTaxAmount(new BigDecimal(details.get("taxAmount").toString()));
		transaction.setAdminFee(BigDecimal.ZERO);
		transaction.setFeeAmount(new BigDecimal(details.get("feeAmount").toString()));
		transaction.setNetAmount(new BigDecimal(details.get("netAmount").toString()));
		transaction.setSettlementAmount(BigDecimal.ZERO);
		transaction.setOrderUnit(new BigDecimal(details.get("orderUnit").toString()));
		transaction.setRemainingUnit(BigDecimal.ZERO);
		transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		transaction.setProcessStatus(ProcessStatus.PENDING_SWITCHING.getCode());
		// Referral fields are copied only when the form supplied them; otherwise whatever the
		// reused leg held stays.
		if(arg.get("txtReferralInfo")!=null){
			transaction.setReferralInfo(arg.get("txtReferralInfo").toString());
		}
		if(arg.get("txtReferralId")!=null){
			transaction.setReferralId(arg.get("txtReferralId").toString());
		}
		
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		// PatchFSIDMMA389 receives the fully filled out leg; only the reason fields are set after
		// it.
		PatchFSIDMMA389.overrideSwitchingOutValuesForSwitchInFeeChargeFund(transaction, utReferenceLookupEngine);
		
		
		if(details.get("reasonId")!=null){
			transaction.setReasonId(UUID.fromString(details.get("reasonId").toString()));
		}
		
		if(details.get("reasonOthers")!=null){
			transaction.setReasonOthers((String)details.get("reasonOthers"));
		}
		
		return transaction;
	}
	
	/**
	 * Fills the switch-in leg. This is the subscription side: its amounts, fees, tax and units all
	 * start at zero, and its price date is the switch-to settlement date.
	 */
	public Transaction getInTransactionObject(Map<String, Object> details) throws DraritorException{
		Switching switching = (Switching)arg.get("switching");
		Transaction transaction = switching.getSwitchingIn();
		transaction.setProductId(UUID.fromString(details.get("productID2").toString()));
		// Unlike in the out leg, these are two separate checks. They behave the same, since
		// appType holds one value.
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			transaction.setSalesId(UUID.fromString(arg.get("salesID").toString()));
			transaction.setSalesBranchId(UUID.fromString(arg.get("salesBranchID").toString()));
		}
		if(appType == ApplicationType.CUSTODIAN.getCode()){	
			transaction.setSellingAgentId(((SellingAgent)arg.get("sellingAgent")).getSellingAgentId());
		}
		
		transaction.setTrxBranchId(UUID.fromString(arg.get("trxBranchID").toString()));
		transaction.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		transaction.setTrxTypeGroup(TransactionTypeGroup.SUBSCRIPTION.getCode());
		transaction.setTrxType(TrxType.SWITCHING_IN.getCode());
		transaction.setTrxDate(DateUtil.getDateOnly((Date) details.get("trxDate")));
		transaction.setPriceDate(DateUtil.getDateOnly((Date) details.get("switchToSettlementDate")));
		transaction.setTrxCurrency(details.get("currency2").toString());
		transaction.setTrxAmount(BigDecimal.ZERO);
		transaction.setRedemptionType(new Short(details.get("switchingType").toString()));
		transaction.setCalculationType(AppliedCalculationType.NET.getCode());
		transaction.setAppliedFeeType(AppliedFeeType.FEE_SETUP.getCode());
		transaction.setOrigFeeRate(BigDecimal.ZERO);
		transaction.setTaxRate(BigDecimal.ZERO);
		transaction.setTaxAmount(BigDecimal.ZERO);
		transaction.setAdminFee(BigDecimal.ZERO);
		transaction.setNewFeeRate(BigDecimal.ZERO);
		transaction.setFeeAmount(BigDecimal.ZERO);
		transaction.setNetAmount(BigDecimal.ZERO);
		transaction.setSettlementAmount(BigDecimal.ZERO);
		transaction.setOrderUnit(BigDecimal.ZERO);
		transaction.setRemainingUnit(BigDecimal.ZERO);
		transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		transaction.setProcessStatus(ProcessStatus.PENDING_SWITCHING.getCode());
		
		if(arg.get("txtReferralInfo")!=null){
			transaction.setReferralInfo(arg.get("txtReferralInfo").toString());
		}
		if(arg.get("txtReferralId")!=null){
			transaction.setReferralId(arg.get("txtReferralId").toString());
		}
		
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");

		// The out leg's fee values are recomputed here from the same detail map, with the same
		// percent and tax scaling as in getOutTransactionObject. They are passed to
		// PatchFSIDMMA389 together with the zeroed in leg, the switch-out product id and both
		// engines.
		UUID siwtchOutProductId = UUID.fromString(details.get("productID").toString());
		AppliedFeeType appliedFeeType = AppliedFeeType.fromShort(new Short(details.get("appliedFeeType").toString()));
		BigDecimal specialFeeRate = AppliedFeeType.PERCENTAGE.getCode() == appliedFeeType.getCode() ? new BigDecimal(details.get("feeTypeValue").toString()).divide(new BigDecimal("100")):BigDecimal.ZERO;
		BigDecimal specialFeeAmount = new BigDecimal(details.get("feeAmount").toString()); 
		BigDecimal taxRate = new BigDecimal(details.get("taxRate").toString()).divide(new BigDecimal(100), 10, RoundingMode.HALF_UP);
		BigDecimal taxAmount = new BigDecimal(details.get("taxAmount").toString());
		
		PatchFSIDMMA389.overrideSwitchingInValuesForSwitchInFeeChargeFund(transaction, siwtchOutProductId, appliedFeeType, specialFeeRate, specialFeeAmount, taxRate, taxAmount, utReferenceLookupEngine, transactionEngine);
		
		
		// Reason fields are applied after PatchFSIDMMA389, as in the out leg, and are left
		// unchanged when the map has no value.
		if(details.get("reasonId")!=null){
			transaction.setReasonId(UUID.fromString(details.get("reasonId").toString()));
		}
		
		if(details.get("reasonOthers")!=null){
			transaction.setReasonOthers((String)details.get("reasonOthers"));
		}
		
		// Only the in leg carries a promo code.
		if(details.get("promoCodeId")!=null){
			transaction.setPromoCodeId(UUID.fromString(details.get("promoCodeId").toString()));
		}
		
		return transaction;	
	}
	

}
