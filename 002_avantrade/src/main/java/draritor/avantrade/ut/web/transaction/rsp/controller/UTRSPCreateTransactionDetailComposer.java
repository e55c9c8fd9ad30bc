/*
 * Drives one RSP transaction detail panel in a ZK page. The user picks a product, enters an amount
 * and an installment plan, and the panel derives the fee, paid and installment amounts and the
 * schedule dates. doAfterCompose fills the installment-day and risk-reason lists and loads the
 * customer's NCBS accounts into settlementAccountFromNcbs. The product popup returns through
 * doAfterSelectProduct, which loads fee tiers, limits and eligible settlement accounts. Event
 * handlers keep feeRateByAmount, subscriptionAmount and the schedule dates current through
 * countAmounts and recalculateDueDate, and validate followed by getArg hands the shared state on
 * as a map.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionTypePromoCode;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.NcbsAccountInfo;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.integration.NcbsCifIntegration;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.constant.AppliedCalculationType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.FeeTierExt;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.product.controller.UTTransactionSearchProductPopupCallerInterface;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.infinity.web.ui.TabbedDesktop;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTRSPCreateTransactionDetailComposer extends GenericForwardComposer implements UTTransactionSearchProductPopupCallerInterface {
	
	private static final long serialVersionUID = 7430251552035659148L;
	
	/**
	 * The composed window; onClick$hypRemove also removes and detaches this node from the parent
	 * composer's detail list.
	 */
	private Window winTransactionDetail;
	
	private static final String NOMINAL_FORMAT_PROPERTIES="format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES="format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES="format.decimal.int";

	/**
	 * Built once per class from UT resource patterns and shared by every instance: the nominal one
	 * formats amounts and limits, the percentage one the fee rate column, the integer one tier
	 * periods.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private static final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	private static final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	
	/**
	 * Converts between percent values and rate fractions: a tier rate of 0.015 shows as 1.5, and a
	 * 2 percent entry becomes 0.02 of the amount.
	 */
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);
	
	/**
	 * Must be non-empty before a product search, since its value is passed to the search popup.
	 */
	private Label lblBranchId;
	
	private Label errBranchCode;
	
	private Textbox txtProductName;
	
	private Label lblCurrency;
	
	private Label lblInvestmentManager;
	
	private Label lblUTCategory;
	
	private Label lblProductCategory;
	
	
	private Grid gridSubscriptionFee;
	/**
	 * Fee tiers of the selected product for the subscription fee type; getArg passes the model
	 * together with the grid.
	 */
	private ListModelList modelList;
	private Decimalbox txtTransactionAmount;
	private Decimalbox txtTransactionRegularInstallAmount;
	
	/**
	 * Fee structure and rate of the subscription fee tier matching the current transaction amount,
	 * where the rate is a fraction, not a percent. Null and zero when no tier matches. Refreshed
	 * when the product, the amount or the tier fee type is chosen.
	 */
	private UUID feeStructureId;
	private BigDecimal feeRateByAmount;
	
	private Radiogroup rgrCalculationType;
	private Radiogroup rgrFeeType;
	private Decimalbox txtPercentage;
	private Decimalbox txtAmount;
	private Decimalbox txtFeeAmount;
	
	/**
	 * Net amount invested, written only by countAmounts: the whole transaction amount for NET, or
	 * the amount less the fee and the admin fee for GROSS.
	 */
	private BigDecimal subscriptionAmount;
	
	private Decimalbox txtPaidAmount;
	
	private Decimalbox txtAdminFee;
	private Decimalbox txtInstallmentPeriod;
	
	/**
	 * Holds the day of month for installments, from 1 up to the configured maximum; each item's
	 * value is an Integer.
	 */
	private Listbox cmbInstallmentDate;
	private Listbox cmbSettlementAccount;
	
	private Label lblDueDate;
	
	/**
	 * Written by recalculateDueDate: the first installment date, that date moved to a business day
	 * for the product type, and the last installment date. They stay null until recalculateDueDate
	 * has run, and getArg passes them on as they are.
	 */
	private Date nextMonth;
	private Date nextActual;
	private Date endScheduleDate;
	
	private Label lblMinimumSubscriptionRspAmount;
	private Label lblMaximumSubscriptionRspAmount;
	/**
	 * RSP subscription limits from the loaded product detail; either may be null, in which case
	 * validate skips that bound.
	 */
	private BigDecimal minSubRspAmount;
	private BigDecimal maxSubRspAmount;
	
	private Label errProductName;
	private Label errInvalidProductName;
	private Label errTransactionAmount;
	private Label errTransactionAmountValue;
	
	private Label errInstallmentPeriodNotZero;
	
	private Label errCalculationType;
	private Label errPaymentType;
	
	private Label errPercentage;
	private Label errPercentageValue;
	
	private Label errAmount;
	private Label errAmountValue;
	
	private Label errAdminFee;
	private Label errAdminFeeValue;
	
	private Label errInstallmentPeriod;
	private Label errInstallmentDate;
	
	/**
	 * Both set together in doAfterSelectProduct; countAmounts does nothing while selectedProduct
	 * is null, and getArg reads its max retry.
	 */
	private UUID selectedProductId;
	private Product selectedProduct;
	

	private Listbox cmbRiskProfileReason;
	private Textbox txtReason;
	private Label reasonMandatory;
	private Label errReasonMandatory;
	private Label reasonOthersMandatory;
	private Label errReasonOthersMandatory;
	
	/**
	 * The first item is a placeholder valued with the string 0, and each other item's value is a
	 * promo code UUID.
	 */
	private Listbox cmbPromoCode;
	
	/**
	 * Copies the product's risk warning flag; when it is true, validate requires a risk profile
	 * reason.
	 */
	private boolean isRiskLevelWarning=false;
	List <LookupDetail> riskProfileReason = new ArrayList<LookupDetail>();
	
	private Label settlementaccountactivebalance;
	
	/**
	 * NCBS account data for the customer's CIF, keyed by account number and filled once in
	 * doAfterCompose. Only settlement accounts found here are offered, so
	 * onSelect$cmbSettlementAccount can look up the balance of any listed account. The map stays
	 * empty if the call fails.
	 */
	Map<String, NcbsAccountInfo> settlementAccountFromNcbs = new HashMap<String, NcbsAccountInfo>();
	
	
	private static final Logger logger = LogManager.getLogger(UTRSPCreateTransactionDetailComposer.class);
	private Label errFeeAmountEmpty;
	
	/**
	 * Stores this composer as the controller attribute so other components can reach it, fills the
	 * static lists, then loads the customer's NCBS accounts. customerID must be among the creation
	 * arguments. If the NCBS call fails, the error is logged with a trace reference and a dialog
	 * is shown whose OK button closes the active window.
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// One reference per composition, sent with the NCBS call and repeated in the log and the
		// error message so the two can be matched.
		String traceRef = UUID.randomUUID().toString();
		
		comp.setAttribute("controller", this, false);
		winTransactionDetail = (Window) comp;
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		NcbsCifIntegration ncbsCifIntegration = (NcbsCifIntegration) ContextHelper.getApplicationContext().getBean("NcbsCifIntegration");
		
		SysParam maxInstallmentDate=referenceLookupEngine.getSysParamById(SysParamId.RSP_MAX_INSTALLMENT_DATE);
		// A parameter value that is not an integer throws NumberFormatException here and aborts
		// composition.
		int maxInstallmentDateInt=Integer.parseInt(maxInstallmentDate.getParamValue());
		
		// One item per day from 1 to the maximum, with no placeholder item, so index 0 is day 1.
		for(int i=1;i<=maxInstallmentDateInt;i++) {
			Listitem listitem = new Listitem();
			listitem.setValue(i);
			listitem.setLabel(i+"");
			listitem.setParent(cmbInstallmentDate);
		}
		
		initControl();
		// The admin fee starts at zero and is read-only, so countAmounts adds zero to the paid
		// amount.
		initAdminFee();
		
		// Each reason item's value is a lookup detail id; validate treats a label of OTHERS,
		// ignoring case, as needing free text.
		riskProfileReason=referenceLookupEngine.getLookupByCategory(LookupCategory.HIGHER_RISK_PROFILE_REASONING);
		for(LookupDetail fundSource : riskProfileReason){
			Listitem listitem = new Listitem();
			listitem.setValue(fundSource.getLookupDtlId());
			listitem.setLabel(fundSource.getLookupValue());
			listitem.setParent(cmbRiskProfileReason);
		}

		Customer customer = referenceLookupEngine.getCustomerById((UUID) arg.get("customerID"));

		String customerCif = customer.getCifBank();
		try {

			settlementAccountFromNcbs = ncbsCifIntegration.getNcbsAccSumAndInfoByCif(customerCif, SysParamId.TYPE_ID_MCA_DANAMON, traceRef);
		} catch (Exception e) {
			logger.error("[{}] fail to get response from api: {}", traceRef, e.getMessage());
			String message = new StringBuilder("Error getting CIF and settlement account info from API: ").append(e.getMessage()).append(" [traceRef: ").append(traceRef).append("]").toString();
			// The map keeps its empty value, so no settlement account can be offered later.
			showInformationDialogAndCancel(message);
		}
		
		
	}
	
	private void initAdminFee() {
		txtAdminFee.setValue(new BigDecimal(0));
		txtAdminFee.setDisabled(true);
	}
	
	private void initControl(){
		txtPercentage.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	}
	
	/**
	 * Collects the entered values and the derived state into the map handed to the next step. It
	 * reads the selected calculation type, installment date, settlement account and product
	 * without null checks, so all of them must exist; validate checks each of them. Numeric
	 * entries that are null are left out of the map instead of being stored as null.
	 */
	public Map<String, Object> getArg() {
		Map<String, Object> arg = new HashMap<String, Object>();
		
		arg.put("productID", selectedProductId);
		
		arg.put("product", this.selectedProduct);
		
		arg.put("txtProductName", txtProductName.getValue());
		String value = "";
		value ="";
		if(txtTransactionAmount.getValue() != null)
			arg.put("txtTransactionAmount", txtTransactionAmount.getValue());
		
		value = "";
		
		if(lblCurrency.getValue() != null)
			value = lblCurrency.getValue();
		arg.put("currency", value);
		
		arg.put("investmentManager", lblInvestmentManager.getValue());
		arg.put("UTCategory", lblUTCategory.getValue());
		arg.put("productCategory", lblProductCategory.getValue());
		
		arg.put("modelList", this.modelList);
		arg.put("gridSubscriptionFee", this.gridSubscriptionFee);
		arg.put("minSubRspAmount", this.lblMinimumSubscriptionRspAmount.getValue());
		arg.put("maxSubRspAmount", this.lblMaximumSubscriptionRspAmount.getValue());
		
		arg.put("rgrCalculationType", rgrCalculationType.getSelectedItem().getLabel());
		
		// Index 0 of the calculation radio group is NET and any other index is GROSS, the same
		// mapping countAmounts uses.
		if(rgrCalculationType.getSelectedIndex()==0){
			arg.put("calculationType", AppliedCalculationType.NET.getCode());
		}else {
			arg.put("calculationType", AppliedCalculationType.GROSS.getCode());
		}
		
		int index=rgrFeeType.getSelectedIndex();
		
		arg.put("rgrFeeType", index);
		
		// For each fee type, the inputs of the other types are sent as zero, and the tier rate
		// always goes along as originalFeeRate.
		if(index==0) {
			arg.put("appliedFeeType", AppliedFeeType.FEE_SETUP.getCode());
			arg.put("originalFeeRate", feeRateByAmount);
			arg.put("txtPercentage", BigDecimal.ZERO);
			arg.put("txtAmount",  BigDecimal.ZERO);
		}
		if(index==1){
			
			arg.put("appliedFeeType", AppliedFeeType.PERCENTAGE.getCode());
			if(txtPercentage.getValue()!=null)
			arg.put("txtPercentage", txtPercentage.getValue());
			arg.put("originalFeeRate", feeRateByAmount);
			arg.put("txtAmount",  BigDecimal.ZERO);
		}
		if(index==2){
			
			arg.put("appliedFeeType", AppliedFeeType.AMOUNT.getCode());
			if(txtAmount.getValue()!=null)
			arg.put("txtAmount", txtAmount.getValue());
			arg.put("originalFeeRate", feeRateByAmount);
			arg.put("txtPercentage",  BigDecimal.ZERO);
		}
		
		// Left out when no tier matched the amount.
		if(this.feeStructureId!=null)
			arg.put("feeStructureId", this.feeStructureId);
		
		value = "0";
		if(txtFeeAmount.getValue() != null)
			arg.put("txtFeeAmount", txtFeeAmount.getValue());
		value = "0";
		if(subscriptionAmount != null)
			arg.put("subscriptionAmount", this.subscriptionAmount);
		
		value = "0";
		if(txtPaidAmount.getValue() != null)
			arg.put("txtPaidAmount", txtPaidAmount.getValue());
		
		if(txtTransactionRegularInstallAmount.getValue() != null)
			arg.put("txtTransactionRegularInstallAmount", txtTransactionRegularInstallAmount.getValue());
		
		Integer installmentDate = (Integer) this.cmbInstallmentDate.getSelectedItem().getValue();
		
		if(txtAdminFee.getValue()!=null)
			arg.put("adminFee", txtAdminFee.getValue());
		
		if(txtInstallmentPeriod.getValue() != null)
			arg.put("installmentPeriod", this.txtInstallmentPeriod.getValue());
		
		
		arg.put("installmentDate", installmentDate);
		arg.put("stlAccountId", this.cmbSettlementAccount.getSelectedItem().getValue());
		arg.put("cmbSettlementAccount", this.cmbSettlementAccount.getSelectedItem().getLabel());
		
		Date today = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		arg.put("today", sdf.format(today));
		arg.put("rspDate", DateUtil.getDateOnly(today));
		// At creation, the next schedule and the first schedule are the same date.
		arg.put("nextSchedule", this.nextMonth);
		arg.put("nextActualSchedule", this.nextActual);
		arg.put("firstScheduleDate", this.nextMonth);
		arg.put("endScheduleDate", this.endScheduleDate);
		arg.put("dueDate", this.lblDueDate.getValue());
		arg.put("maxRetry", this.selectedProduct.getMaxRetry());
				
		arg.put("txtTransactionRegularInstallAmount", this.txtTransactionRegularInstallAmount.getValue());
		
		
		// Index 0 is taken as no reason: the id is null and the name is empty.
		if(cmbRiskProfileReason.getSelectedIndex()!=0){
			arg.put("reasonId",cmbRiskProfileReason.getSelectedItem().getValue());
			arg.put("reasonName",cmbRiskProfileReason.getSelectedItem().getLabel());
		}else{
			arg.put("reasonId",null);
			arg.put("reasonName","");
		}

		
		if(txtReason.getValue()!=null){
			arg.put("reasonOthers", txtReason.getValue());
		}else{
			arg.put("reasonOthers", "");
		}
		  
		
		String lblPromoCode = "";
		UUID lblPromoCodeId = null;
	    // Only a selected item whose value is a UUID is a real promo code; the placeholder's value
	    // is the string 0, so its label is blanked and the id stays null.
	    if (cmbPromoCode != null && cmbPromoCode.getSelectedIndex() >= 0) {
	    	lblPromoCode = cmbPromoCode.getSelectedItem().getLabel();
	    	if (cmbPromoCode.getSelectedItem().getValue() instanceof UUID) {
	    		lblPromoCodeId = (UUID) cmbPromoCode.getSelectedItem().getValue();
	    	} else {
	    		lblPromoCode = "";
	    	}
	    }
	    
	    arg.put("promoCodeId", lblPromoCodeId);
	    arg.put("promoCode", lblPromoCode);
	    arg.put("cmbPromoCode", lblPromoCode);

		return arg;
	}
	
	/**
	 * A new installment day moves the schedule and the due date.
	 */
	public void onSelect$cmbInstallmentDate(){
		this.recalculateDueDate();
	}
	
	/**
	 * A new period moves the last installment date and the due date.
	 */
	public void onChange$txtInstallmentPeriod(){
		this.recalculateDueDate();
	}

	/**
	 * Works out the first installment date, the last installment date and the due date from today,
	 * the chosen day of month and the period. It needs a product, a chosen day and an entered
	 * period. Any exception, such as a missing period, is only logged: the due date label keeps
	 * its old text, but dates already assigned keep their new values.
	 */
	private void recalculateDueDate(){
		try{
			
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
			
			Integer installmentDate = (Integer) this.cmbInstallmentDate.getSelectedItem().getValue();
			SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			Date today = new Date();
			this.nextMonth = new Date();
			Integer parsedDate=Integer.parseInt(DateUtil.getDay(today));
			
			// A positive diff means the chosen day is still ahead in the current month.
			int diff=installmentDate - parsedDate;
			
			if(diff>0){
					
				// A chosen day beyond this month's length is clamped to the month's last day: on
				// the 10th of a 30-day month with day 31 chosen, diff becomes 20 and the first
				// date is the 30th.
				if(installmentDate > DateUtil.getNumberOfDaysInAMonth(today)){
					diff=DateUtil.getNumberOfDaysInAMonth(today)-parsedDate;
					this.nextMonth=DateUtil.getDateOnly(DateUtil.addDays(this.nextMonth, diff));
				}
				else{
					this.nextMonth=DateUtil.getDateOnly(DateUtil.addDays(this.nextMonth, diff));
				}
			}else{
				// Otherwise the first date falls next month and diff stays the chosen day minus
				// today, so on the 15th with day 5 the date a month on is moved back 10 days. If
				// adding a month lands on a smaller day number, diff is taken from that day
				// instead: on 31 January in a non-leap year with day 10, the step gives 28
				// February, diff is 10 minus 28, and the date is 10 February.
				Integer addMonthResult=Integer.parseInt(DateUtil.getDay(DateUtil.getDateOnly(DateUtil.addMonth(this.nextMonth, 1))));
				
				if (addMonthResult < Integer.parseInt(DateUtil.getDay(this.nextMonth))) {
					diff=Math.min(installmentDate, addMonthResult)-addMonthResult;
				}
				this.nextMonth=DateUtil.getDateOnly(DateUtil.addMonth(this.nextMonth, 1));
				
				this.nextMonth=DateUtil.addDays(this.nextMonth, diff);
			}
			
			// Only the actual date is moved off holidays; nextMonth keeps the nominal day.
			this.nextActual = this.nextMonth;
			if(businessUtil.isHoliday(this.nextMonth, this.selectedProduct.getProductType())) {
				this.nextActual = businessUtil.getNextBusinessDay(this.nextMonth, this.selectedProduct.getProductType());
			}
			
			
			// The last installment is the period minus one months after the first. If the
			// resulting day number is below the chosen day, the difference is added: a date on the
			// 28th with day 31 chosen moves forward 3 days.
			this.endScheduleDate = DateUtil.addMonth(this.nextMonth, this.txtInstallmentPeriod.getValue().intValue() - 1);
			int diff2 = installmentDate - Integer.parseInt(DateUtil.getDay(this.endScheduleDate));
			
			if(diff2 > 0) {
				this.endScheduleDate = DateUtil.addDays(this.endScheduleDate, diff2);
			}
			
			
			if(businessUtil.isHoliday(this.endScheduleDate, this.selectedProduct.getProductType())) {
				this.endScheduleDate = businessUtil.getNextBusinessDay(this.endScheduleDate, this.selectedProduct.getProductType());
			}
			
			// The due date is RSP_DUE_DAYS days after the last installment date, moved to the next
			// business day on a holiday; unlike the schedule dates, this holiday check takes no
			// product type.
			SysParam dueDaysLookup = referenceLookupEngine.getSysParamById(SysParamId.RSP_DUE_DAYS);
			int dueDays = Integer.parseInt(dueDaysLookup.getParamValue());
			Date dueDate = DateUtil.addDays(this.endScheduleDate, dueDays);
			
			if(businessUtil.isHoliday(dueDate)) {
				dueDate = businessUtil.getNextBusinessDay(dueDate);
			}
			
			this.lblDueDate.setValue(sdf.format(dueDate));
			
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
	}
	
	/**
	 * On failure, the branch error label is scrolled into view and the search does not open.
	 */
	public boolean preProductSearchValidate(){
		if(ComponentValidation.isEmptyLabel(lblBranchId, errBranchCode)){
			Clients.scrollIntoView(errBranchCode);
			return false;
		}
		return true;
	}
	
	/**
	 * Button Advance Search Product Popup press
	 */
	public void onClick$btnProductSearch(){
		// Opens the product search popup as a modal child of this window. It passes the customer,
		// investment account and branch, a switching flag of no, and this composer as caller;
		// doAfterSelectProduct is this class's side of the caller interface.
		if(preProductSearchValidate()){
			Map<String, Object> args = new HashMap<String, Object>();
			Product product=new Product();
			String switchingFlag="no";
			
			args.put("object", product);
			args.put("customerID", this.arg.get("customerID"));
			args.put("switching", switchingFlag);
			args.put("invAccountID", this.arg.get("invAccountID") );
			args.put("branchId", this.lblBranchId.getValue() );
			args.put("caller", this);
			
			
			Component c = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.RSPProductSearchProductPopup"), winTransactionDetail, args);
			
			try {
				((Window) c).doModal();
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Rebuilds the promo code list from the codes offered today for DRP transactions with this
	 * product, customer, investment account and amount. A placeholder item comes first. A
	 * previously chosen code is selected again if its label is still offered; otherwise no item is
	 * selected. customerID and invAccountID must be among the creation arguments.
	 */
	private void getPromoCode(UUID productId) throws DraritorException {
		PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper.getApplicationContext().getBean("promoCodeEngine");
		Short dripTrxType = TransactionTypePromoCode.DRP.getCode();
		Date todayDate = new Date();
		
		
		List<PromoCode> listPromoCode = promoCodeEngine.searchPromoCodeTrx(dripTrxType, todayDate, productId, UUID.fromString(this.arg.get("customerID").toString()), UUID.fromString(this.arg.get("invAccountID").toString()), this.txtTransactionAmount.getValue(), 0);
		
		// The chosen label is saved before the list is cleared, because clearing drops the
		// selection.
		String selectedPromoCode = CommonFns.getLabel("lbl.common.pleaseselect");
		if(ComponentValidation.isSelected(cmbPromoCode)) {
			selectedPromoCode = cmbPromoCode.getSelectedItem().getLabel();
		}
		
		cmbPromoCode.getItems().clear();
		Listitem pleaseSelect = new Listitem();
   	 	pleaseSelect.setValue("0");
   	 	pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(cmbPromoCode);
		
		for(PromoCode promoCode: listPromoCode) {
			Listitem listitem = new Listitem();
			listitem.setValue(promoCode.getPromoCodeId());
			listitem.setLabel(promoCode.getPromoCode());
			
			if(!CommonFns.getLabel("lbl.common.pleaseselect").equals(selectedPromoCode) && promoCode.getPromoCode().equals(selectedPromoCode)) {
				listitem.setSelected(true);
			}
			listitem.setParent(cmbPromoCode);
		}
	}
	
	/**
	 * Loads everything that depends on the chosen product: amount formats, descriptive labels, RSP
	 * limits from the full product detail, the fee tier grid, the tier rate for the current amount
	 * and the settlement accounts in its currency. It then selects day 1 and works out the
	 * schedule if a period exists, and sets the risk reason controls and the promo codes. A
	 * product without an id is ignored, and a DraritorException stops the remaining steps and is
	 * only logged.
	 */
	@Override
	public void doAfterSelectProduct(Product product) {
		if(product.getProductId() != null){
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
			
			
			
			
			try {
				this.selectedProductId = product.getProductId();
				this.selectedProduct = product;
				// Every amount box uses the product's amount decimals.
				String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				this.txtTransactionAmount.setFormat(format.toString());
				this.txtAmount.setFormat(format.toString());
				this.txtFeeAmount.setFormat(format.toString());
				this.txtPaidAmount.setFormat(format.toString());
				this.txtTransactionRegularInstallAmount.setFormat(format.toString());
				this.txtAdminFee.setFormat(format.toString());
				this.txtProductName.setValue(product.getProductName());
				this.lblCurrency.setValue(product.getCurrency());

				UUID invManagerId = product.getInvManagerId();
				this.lblInvestmentManager.setValue(utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName());
				
				UUID UTCategory = product.getCategory();
				this.lblUTCategory.setValue(referenceLookupEngine.getLookupById(UTCategory).getLookupValue());
				
				UUID productCategory = product.getProductCategory();
				this.lblProductCategory.setValue(referenceLookupEngine.getLookupById(productCategory).getLookupValue());
				
				ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
				Product loadedProduct = productEngine.loadProductDetail(selectedProductId);
				this.minSubRspAmount = loadedProduct.getMinRspSubscriptionAmount();
				this.maxSubRspAmount = loadedProduct.getMaxRspSubscriptionAmount();
				
				lblMinimumSubscriptionRspAmount.setValue(
						this.minSubRspAmount != null
								? numberFormatDecimal.format(this.minSubRspAmount)
								: "");
				lblMaximumSubscriptionRspAmount.setValue(
						this.maxSubRspAmount != null
								? numberFormatDecimal.format(this.maxSubRspAmount)
								: "");
				
				Date today = new Date();
				// Tier periods are shown with the product's unit decimals; the formatter is a
				// static field shared by all instances of this class.
				numberFormatInteger.setMaximumFractionDigits(product.getUnitDecimal().shortValue());
				List<FeeTier> listFeeTier = transactionEngine.getFeeRateByProduct(this.selectedProductId , FeeType.SUBS.getCode(), today);
				this.modelList = new ListModelList(listFeeTier);
				gridSubscriptionFee.setModel(modelList);
				gridSubscriptionFee.setRowRenderer(createGridRowRenderer());
				
				// The transaction amount may still be empty here; the rate is looked up again when
				// the amount changes.
				FeeTierExt feeTier = transactionEngine.getFeeRateByAmount(this.selectedProductId, this.txtTransactionAmount.getValue(), FeeType.SUBS.getCode(), today);
				if(feeTier!=null){
					this.feeRateByAmount = feeTier.getFeeRate();
					this.feeStructureId = feeTier.getFeeStructureId();
				}else {
					this.feeRateByAmount = BigDecimal.ZERO;
					this.feeStructureId = null;
				}
				
				// Settlement accounts in the product currency are listed after a placeholder
				// valued with the string 0.
				List<SettlementAccount> stlAccounts = referenceLookupEngine.listStlAccountByCurrency(UUID.fromString(this.arg.get("customerID").toString()), product.getCurrency());
				cmbSettlementAccount.getItems().clear();
		    	 Listitem pleaseSelect = new Listitem();
		    	 pleaseSelect.setValue("0");
		    	 pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		         pleaseSelect.setParent(cmbSettlementAccount);
		         
		     	
				// The lookup value is a comma-separated list of NCBS account statuses that count
				// as active, each trimmed before matching.
				LookupDetail lookupDetail =  referenceLookupEngine.getLookupByCode("STL_SUBS_ACCT_STATUS_ACTIVE");
				logger.info("STL_SUBS_ACCT_STATUS_ACTIVE: {}", lookupDetail);
				List<String> accountStatusActives = new ArrayList<>();
				Arrays.asList(lookupDetail.getLookupValue().split(",")).stream().forEach(acctStatus -> {
					accountStatusActives.add(acctStatus.trim());
				});
				// An account is offered only if NCBS knows its number, its status is in the active
				// list and it is not a joint account. The label shows the MCA account number when
				// one exists, while the value is always the settlement account id.
				for (SettlementAccount stlAccount : stlAccounts) {
					NcbsAccountInfo ncbsAccountInfo = settlementAccountFromNcbs.get(stlAccount.getStlAccountNo());
					if(ncbsAccountInfo != null) {						
						logger.info("rsp create: ncbsAccountInfo: " + ncbsAccountInfo.getAccountNo());
						boolean isValidAccount = accountStatusActives.contains(ncbsAccountInfo.getAccountStatus());
						if (isValidAccount && Boolean.TRUE.equals(!ncbsAccountInfo.isAccountJoin())) {
							logger.info("rsp create: account valid: " + ncbsAccountInfo.getAccountStatus());
							String accountNo = stlAccount.getStlAccountNo();
							if(stlAccount.getMcaAcctNo()!=null){
								accountNo = stlAccount.getMcaAcctNo();
							}
							
							Listitem listitem = new Listitem();
							listitem.setValue(stlAccount.getStlAccountId());
							listitem.setLabel(accountNo);
							listitem.setParent(cmbSettlementAccount);
							// The amounts do not depend on the account, so repeating this call for
							// each account gives the same result.
							this.countAmounts();
						}
					}
				}
				
				// The first installment day, day 1, is selected by default. A selection made in code
				// fires no onSelect, so its schedule and due date are worked out here once a period exists.
				cmbInstallmentDate.setSelectedIndex(0);
				if(this.txtInstallmentPeriod.getValue() != null)
					this.recalculateDueDate();
				
				
				// For a product with a risk warning, the reason list is enabled and marked
				// mandatory; otherwise it is disabled and the mark hidden.
				if(product.isRiskLevelWarning())
				{
					isRiskLevelWarning=true;
					cmbRiskProfileReason.setDisabled(false);
					reasonMandatory.setVisible(true);
				}else{
					isRiskLevelWarning=false;
					cmbRiskProfileReason.setDisabled(true);
					reasonMandatory.setVisible(false);
				}
				
				// Promo codes are searched only once an amount exists, since the search takes the
				// amount.
				if(this.txtTransactionAmount.getValue() != null) {
					getPromoCode(product.getProductId());
				}
				
			} catch (DraritorException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Each grid row shows a tier's upper bound followed by its rate.
	 */
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = 4792401603452787378L;
			
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}
			
			private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException {
				short baseType = feeTier.getBaseType();
				
				// Tiers with base type 0 are bounded by amount and the others by period; the last
				// tier's bound is prefixed with a greater-than sign.
				if(baseType == 0){
					if(feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()){
						new Label(	"> " + numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
						}
					else{
					new Label(	numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
					}
				}
				else{
					if(feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()){
					new Label(	">" + numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
					}
					else{
					new Label(	numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
					}
				}
				// Rates are stored as fractions and shown multiplied by 100, so 0.015 shows as
				// 1.5.
				new Label(	numberFormatPercentage.format(feeTier.getFeeRate().multiply(ONE_HUNDREDS))).setParent(row);
			}
		};
	}
	
	/**
	 * The parent space owner's controller attribute must hold a UTRSPCreateComposer; its detail
	 * list drops this window before the window is detached.
	 */
	public void onClick$hypRemove() {
		Component parent = (Component) winTransactionDetail.getParent().getSpaceOwner();
		UTRSPCreateComposer composer = (UTRSPCreateComposer) parent.getAttribute("controller");
		composer.getTransactionDetails().remove(winTransactionDetail);
		winTransactionDetail.setParent(null);
		
	}
	
	/**
	 * The tier lookup takes the amount, so the rate is fetched again before the amounts are
	 * recomputed, and promo codes are searched again because that search also takes the amount.
	 * Nothing happens until both a product and an amount exist.
	 */
	public void onChange$txtTransactionAmount(){
		if(this.selectedProductId != null && txtTransactionAmount.getValue() != null){
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
			
			try {
				FeeTierExt feeTier = transactionEngine.getFeeRateByAmount(this.selectedProductId, this.txtTransactionAmount.getValue(), FeeType.SUBS.getCode(), new Date());
				if(feeTier != null){
					this.feeRateByAmount = feeTier.getFeeRate();
					this.feeStructureId = feeTier.getFeeStructureId();
				} else {
					this.feeRateByAmount = BigDecimal.ZERO;
					this.feeStructureId = null;
				}
				
				this.countAmounts();
				getPromoCode(this.selectedProductId);
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
			
		}
	}
	
	/**
	 * Switching between NET and GROSS changes every derived amount.
	 */
	public void onCheck$rgrCalculationType(){
		this.countAmounts();
	}
	
	/**
	 * Index 1 enables the percentage box and index 2 the amount box. Index 0, the tier fee,
	 * disables both and fetches the tier rate again for the current amount before recomputing.
	 */
	public void onCheck$rgrFeeType(){
		int index = rgrFeeType.getSelectedIndex();
		if(index == 1){
			txtPercentage.setDisabled(false);
			txtAmount.setDisabled(true);
			this.countAmounts();
		}
		else if(index == 2){
			txtAmount.setDisabled(false);
			txtPercentage.setDisabled(true);
			this.countAmounts();
		}
		else{
			txtAmount.setDisabled(true);
			txtPercentage.setDisabled(true);
			if(this.selectedProductId != null && txtTransactionAmount != null){
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				try {
					FeeTierExt feeTier = transactionEngine.getFeeRateByAmount(this.selectedProductId, this.txtTransactionAmount.getValue(), FeeType.SUBS.getCode(), new Date());
					if(feeTier != null){
						this.feeRateByAmount = feeTier.getFeeRate();
						this.feeStructureId = feeTier.getFeeStructureId();
					} else {
						this.feeRateByAmount = BigDecimal.ZERO;
						this.feeStructureId = null;
					}
					this.countAmounts();
				} catch (Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
				
			}
		}
	}
	
	/**
	 * Recomputes once a percentage is entered; validate reports values outside the range.
	 */
	public void onChange$txtPercentage(){
		if(txtPercentage.getValue() != null){
			if(txtPercentage.getValue().compareTo(new BigDecimal("0")) != -1 || txtPercentage.getValue().compareTo(ONE_HUNDREDS) != 1){
				this.countAmounts();
			}
		}
	}
	
	public void onChange$txtAmount(){
		if(txtAmount.getValue() != null){
			if(txtAmount.getValue().compareTo(new BigDecimal("0")) != -1 || txtAmount.getValue().compareTo(txtTransactionAmount.getValue()) != 1){
				this.countAmounts();
			}
		}
	}
	
	/**
	 * Recomputes once an admin fee is entered; validate reports values outside the range.
	 */
	public void onChange$txtAdminFee(){
		if(txtAdminFee.getValue() != null) {
			if (txtAdminFee.getValue().compareTo(new BigDecimal("0")) != -1 || txtAdminFee.getValue().compareTo(txtTransactionAmount.getValue()) != 1) {
				this.countAmounts();
			}
		}
	}
	
	/**
	 * Derives the fee, paid, subscription and regular installment amounts from the transaction
	 * amount, rounding half up to the product's amount decimals. NET adds the fee on top of the
	 * amount and GROSS takes it out of the amount. Does nothing without a product or an amount,
	 * and a fee type whose input is empty gives a fee of zero.
	 */
	public void countAmounts(){
		if(this.selectedProduct != null){
			short indexCalcType;
			
			if(rgrCalculationType.getSelectedIndex() == 0){
				indexCalcType = AppliedCalculationType.NET.getCode();
			}
			else{
				indexCalcType = AppliedCalculationType.GROSS.getCode();
			}
			
			short indexFeetype;
			if(rgrFeeType.getSelectedIndex() == 0){
				indexFeetype = AppliedFeeType.FEE_SETUP.getCode();
			}
			else if(rgrFeeType.getSelectedIndex() == 1){
				indexFeetype = AppliedFeeType.PERCENTAGE.getCode();
			}
			else{
				indexFeetype = AppliedFeeType.AMOUNT.getCode();
			}
			
			BigDecimal transactionAmount = txtTransactionAmount.getValue();
			BigDecimal feeAmount = new BigDecimal("0");
			int productScale = this.selectedProduct.getAmountDecimal().shortValue();
			
			RoundingMode amountRoundingMode = RoundingMode.HALF_UP;
			
			if(transactionAmount != null){
				// NET example with scale 2: an amount of 1,000,000 and a tier rate of 0.02 give a
				// fee of 20,000.00, a subscription of 1,000,000.00 and a paid amount of
				// 1,020,000.00 plus any admin fee; the regular installment equals the amount.
				if(indexCalcType == AppliedCalculationType.NET.getCode()){
					if(indexFeetype == AppliedFeeType.FEE_SETUP.getCode() && this.feeRateByAmount != null){
						feeAmount = transactionAmount.multiply(this.feeRateByAmount).setScale(productScale, amountRoundingMode);
					}
					else if(indexFeetype == AppliedFeeType.PERCENTAGE.getCode() && txtPercentage.getValue() != null){
						BigDecimal percentage = txtPercentage.getValue();
						// The percent entry is divided by 100 here, so 2.5 means 2.5 percent of
						// the amount.
						feeAmount = transactionAmount.multiply(percentage).divide(ONE_HUNDREDS, productScale, amountRoundingMode);
					}
					else if(indexFeetype == AppliedFeeType.AMOUNT.getCode() && txtAmount.getValue() != null){
						feeAmount = txtAmount.getValue().setScale(productScale, amountRoundingMode);
					}
					
					this.txtFeeAmount.setValue(feeAmount);
					this.subscriptionAmount=txtTransactionAmount.getValue().setScale(productScale, amountRoundingMode);
					this.txtPaidAmount.setValue(transactionAmount.add(feeAmount).setScale(productScale, amountRoundingMode));
					this.txtTransactionRegularInstallAmount.setValue(this.txtTransactionAmount.getValue());
					// Replaces the paid amount just set with one that includes the admin fee.
					if(txtAdminFee.getValue()!=null)
						this.txtPaidAmount.setValue(transactionAmount.add(feeAmount.add(this.txtAdminFee.getValue())).setScale(productScale, amountRoundingMode));
					}
				else if(indexCalcType == AppliedCalculationType.GROSS.getCode()){
					if(indexFeetype == AppliedFeeType.FEE_SETUP.getCode() && this.feeRateByAmount != null){
						feeAmount = transactionAmount.multiply(this.feeRateByAmount).divide(this.feeRateByAmount.add(BigDecimal.ONE), productScale, amountRoundingMode);
					}
					else if(indexFeetype == AppliedFeeType.PERCENTAGE.getCode() && txtPercentage.getValue() != null){
						BigDecimal  percentage = txtPercentage.getValue();
						// The same calculation in percent: 1,050,000 at 5 gives 1,050,000 times 5
						// divided by 105, which is 50,000.
						feeAmount = transactionAmount.multiply(percentage).divide((percentage.add(ONE_HUNDREDS)), productScale, amountRoundingMode);
					}
					else if(indexFeetype == AppliedFeeType.AMOUNT.getCode() && txtAmount.getValue() != null){
						feeAmount = txtAmount.getValue().setScale(productScale, amountRoundingMode);
					}
					
					this.txtFeeAmount.setValue(feeAmount);
					this.subscriptionAmount=transactionAmount.subtract(feeAmount).setScale(productScale, amountRoundingMode);
					if(txtAdminFee.getValue()!=null)
						this.subscriptionAmount = transactionAmount.subtract(feeAmount).subtract(txtAdminFee.getValue()).setScale(productScale, amountRoundingMode);
					this.txtPaidAmount.setValue(this.txtTransactionAmount.getValue().setScale(productScale, amountRoundingMode));
					this.txtTransactionRegularInstallAmount.setValue(transactionAmount.subtract(feeAmount).setScale(productScale, amountRoundingMode));
				}
			}
		}
	}
	
	/**
	 * Hides every error label through refresh, then runs all checks without stopping at the first
	 * failure, so every error shows at once; returns false if any check failed.
	 */
	public boolean validate() {
		boolean check = true;
		refresh();
		
		if(ComponentValidation.isEmptyTextbox(txtProductName, errProductName)){
			check = false;
		} else if (this.selectedProductId == null) {
			this.errInvalidProductName.setVisible(true);
			check = false;
		}
		
		if(ComponentValidation.isEmptyDecimalbox(txtTransactionAmount, errTransactionAmount)){
			check = false;
		} else {
			// The limits are checked against the regular installment amount, not the entered
			// amount: under GROSS, an entry of 1,020,000 at rate 0.02 is checked as 1,000,000. If
			// countAmounts has not filled that box, both limit checks are skipped.
			BigDecimal transactionAmount = txtTransactionRegularInstallAmount.getValue();
			if (minSubRspAmount != null && transactionAmount != null && minSubRspAmount.compareTo(transactionAmount) == 1) {
				this.errTransactionAmountValue
						.setValue(CommonFns.getLabel("msg.ut.subscription.create.errminamount", new Object[] { minSubRspAmount }));
				this.errTransactionAmountValue.setVisible(true);
				check = false;
			}
			if (maxSubRspAmount != null && transactionAmount != null && maxSubRspAmount.compareTo(transactionAmount) == -1) {
				this.errTransactionAmountValue
						.setValue(CommonFns.getLabel("msg.ut.subscription.create.errmaxamount", new Object[] { maxSubRspAmount }));
				this.errTransactionAmountValue.setVisible(true);
				check = false;
			}
		}
		
		if(ComponentValidation.isEmptyRadio(rgrCalculationType, errCalculationType)){
			check = false;
		}
		
		// A percentage fee must lie from 0 to 100 inclusive, and a fixed fee from 0 to the
		// transaction amount.
		if(rgrFeeType.getSelectedIndex() == 1){
			if(ComponentValidation.isEmptyDecimalbox(txtPercentage, errPercentage)){
				check = false;
			}
			else if(txtPercentage.getValue().compareTo(BigDecimal.ZERO) == -1 || txtPercentage.getValue().compareTo(ONE_HUNDREDS) == 1){
				errPercentageValue.setVisible(true);
				check = false;
			}
		}
		
		else if(rgrFeeType.getSelectedIndex() == 2){
			if(ComponentValidation.isEmptyDecimalbox(txtAmount, errAmount)){
				check = false;
			}
			else if(txtTransactionAmount.getValue() != null){
				if(txtAmount.getValue().compareTo(BigDecimal.ZERO) == -1 || txtAmount.getValue().compareTo(txtTransactionAmount.getValue()) == 1){
					errAmountValue.setVisible(true);
					check = false;
				}
			}
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbSettlementAccount, errPaymentType)) {
			check = false;
		}
		
		// The admin fee must lie from 0 to the transaction amount.
		if(ComponentValidation.isEmptyDecimalbox(this.txtAdminFee, this.errAdminFee)){
			check = false;
		}
		else if(txtTransactionAmount.getValue() != null){
			if(this.txtAdminFee.getValue().compareTo(BigDecimal.ZERO) == -1 || this.txtAdminFee.getValue().compareTo(txtTransactionAmount.getValue()) == 1){
				errAdminFeeValue.setVisible(true);
				check = false;
			}
		}
		
		// The list has no placeholder item: index 0 is day 1, so only no selection is empty.
		this.errInstallmentDate.setVisible(this.cmbInstallmentDate.getSelectedIndex() < 0);
		if(this.errInstallmentDate.isVisible()){
			check = false;
		}
		
		if(ComponentValidation.isEmptyDecimalbox(this.txtInstallmentPeriod, errInstallmentPeriod)) {
			check = false;
		}
		
		// An empty period makes intValue throw; the exception is swallowed because the empty check
		// above has already flagged it. A value such as 0.5 truncates to 0 and is rejected.
		try {
			
			BigDecimal installmentAmt = txtInstallmentPeriod.getValue();
			int instAmt = installmentAmt.intValue();
				if(instAmt<1)
				{
					this.errInstallmentPeriodNotZero.setVisible(true);
					check = false;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With a risk warning, a reason must be chosen, and the OTHERS reason, matched ignoring
		// case, also needs free text.
		if(isRiskLevelWarning){
			if(ComponentValidation.isEmptyCombobox(cmbRiskProfileReason, errReasonMandatory))
				check=false;
			else if(cmbRiskProfileReason.getSelectedItem().getLabel().equalsIgnoreCase("OTHERS"))
				if(ComponentValidation.isEmptyTextbox(txtReason, errReasonOthersMandatory))
					check=false;
		}


		short indexFeetype;
		if(rgrFeeType.getSelectedIndex() == 0){
			indexFeetype = AppliedFeeType.FEE_SETUP.getCode();
		}
		else if(rgrFeeType.getSelectedIndex() == 1){
			indexFeetype = AppliedFeeType.PERCENTAGE.getCode();
		}
		else{
			indexFeetype = AppliedFeeType.AMOUNT.getCode();
		}
	
		// A positive percentage whose fee rounds to zero is rejected: at scale 0, 0.01 percent of
		// 10 is 0.001, which rounds to 0.
		if(indexFeetype == AppliedFeeType.PERCENTAGE.getCode()){
			if(txtPercentage!=null && txtPercentage.getValue() != null){
				if(txtPercentage.getValue().compareTo(new BigDecimal(0))>0  
					&& txtFeeAmount.getValue()!=null	
					&& txtFeeAmount.getValue().compareTo(new BigDecimal(0))==0){
						this.errFeeAmountEmpty.setVisible(true);
						check=false;
				}		
			}
		}
		
			
		return check;
		
	}
	
	/**
	 * Also hides the settlement balance line; validate calls this first so that only current
	 * errors show.
	 */
	public void refresh(){
		this.errInstallmentPeriodNotZero.setVisible(false);
		this.errProductName.setVisible(false);
		this.errInvalidProductName.setVisible(false);
		this.errTransactionAmount.setVisible(false);
		this.errTransactionAmountValue.setVisible(false);
		this.errCalculationType.setVisible(false);
		this.errPaymentType.setVisible(false);
		this.errPercentage.setVisible(false);
		this.errPercentageValue.setVisible(false);
		this.errAmount.setVisible(false);
		this.errAmountValue.setVisible(false);
		this.errAdminFee.setVisible(false);
		this.errAdminFeeValue.setVisible(false);
		this.errInstallmentPeriod.setVisible(false);
		this.errInstallmentDate.setVisible(false);
		this.errReasonMandatory.setVisible(false);
		this.errReasonOthersMandatory.setVisible(false);
		this.settlementaccountactivebalance.setVisible(false);
		this.errFeeAmountEmpty.setVisible(false);
		
	}
	
	/**
	 * OTHERS enables the free-text reason and shows its mandatory mark; any other reason clears
	 * and disables the text box.
	 */
	public void onSelect$cmbRiskProfileReason()
	{
		if(cmbRiskProfileReason.getSelectedIndex() != -1) {
			if(cmbRiskProfileReason.getSelectedItem().getLabel().equalsIgnoreCase("OTHERS")){
				txtReason.setDisabled(false);
				reasonOthersMandatory.setVisible(true);
			}else{
				txtReason.setDisabled(true);
				txtReason.setValue(null);
			}
		}
		
	}
	
	/**
	 * A UUID value marks a real account, while the placeholder's value is the string 0 and hides
	 * the balance line. The NCBS entry is found by settlement account number, which exists for
	 * every listed account because only accounts in the map were added. The balance is shown with
	 * the product currency.
	 */
	public void onSelect$cmbSettlementAccount() throws DraritorException {
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		if(cmbSettlementAccount.getSelectedItem().getValue() instanceof UUID) {
			SettlementAccount settlementAccount = referenceLookupEngine.getSettlementAccountById((UUID) cmbSettlementAccount.getSelectedItem().getValue());
			String selectedStlAccountNo = settlementAccount.getStlAccountNo();
			
			NcbsAccountInfo ncbsAccountInfo = settlementAccountFromNcbs.get(selectedStlAccountNo);
			
			BigDecimal activeBalance = ncbsAccountInfo.getBalance();
			String balanceFormated = StringUtil.formatAmountWithCurrency(activeBalance, lblCurrency.getValue()); 
			this.errPaymentType.setVisible(false);
			this.settlementaccountactivebalance.setVisible(true);
			this.settlementaccountactivebalance.setValue(CommonFns.getLabel("msg.ut.subscription.create.activebalanceinfo", new Object[] { "settlement", balanceFormated }));
		} else {
			this.settlementaccountactivebalance.setVisible(false);
		}
		
	}
	
	 /**
	  * Shows an information dialog with the application's message box template; pressing OK closes
	  * the active window of the tabbed desktop, abandoning the form.
	  */
	 private void showInformationDialogAndCancel(final String message) {
			Messagebox.setTemplate("/WEB-INF/zul/html/messagebox.zul");
			try {
				Messagebox.show(message, CommonFns.getLabel("msg.common.information"), Messagebox.OK, Messagebox.INFORMATION, new SerializableEventListener() {
					
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						// The message box passes the pressed button as an Integer in the event
						// data.
						int data = (Integer) event.getData();
						
						switch (data) {
						case Messagebox.OK:
							((TabbedDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
							break;
						default:
							break;
						}
					}
				});
			} catch (InterruptedException e) {
				logger.error(e.getMessage(), e);
			}

		}

}
