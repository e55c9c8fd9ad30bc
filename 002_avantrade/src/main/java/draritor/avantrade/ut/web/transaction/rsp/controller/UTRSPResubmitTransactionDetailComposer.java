/*
 * Backs the resubmit screen for a regular subscription plan (RSP): it loads the stored RSP into
 * the form, recomputes fee, paid and subscription amounts as inputs change, and derives the
 * schedule and due dates from the chosen installment day and period. doAfterCompose fills the
 * controls and shared state such as the selected product, the fee rate for the amount and the
 * core-banking account map. The event handlers and countAmounts keep that state and the amount
 * boxes in step. validate checks the form, and getArg then packs the form values and computed
 * dates into a map for the caller.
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
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.product.controller.UTTransactionSearchProductPopupCallerInterface;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Button;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * ZK composer wired to the detail window; also implements the product-popup caller interface,
 * whose doAfterSelectProduct receives the product chosen in the popup.
 */
public class UTRSPResubmitTransactionDetailComposer extends GenericForwardComposer implements UTTransactionSearchProductPopupCallerInterface{
	private static final long serialVersionUID = 7430251552035659148L;
	private Window winTransactionDetail;
	
	//format
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Shared formatters built once from UT resource patterns; the fee-tier grid renderer uses them
	 * for tier bounds and rates.
	 */
	private static final NumberFormat numberFormatDecimal   = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private static final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	private static final NumberFormat numberFormatInteger  = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	/**
	 * Fee rates are stored as fractions and percentages are entered as whole numbers, so this
	 * constant converts between them, e.g. a rate of 0.015 shows as 1.5.
	 */
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);
	
	/**
	 * Formats the due date label and the "today" value in getArg with the application's configured
	 * date pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private Button btnProductSearch;

	private Label lblBranchId;
	private Label errBranchCode;
	
	private Textbox txtProductName;
	private Label lblCurrency;
	private Label lblInvestmentManager;
	private Label lblUTCategory;
	private Label lblProductCategory;
	private Grid gridSubscriptionFee;
	/**
	 * Fee tiers of the selected product for the subscription fee grid; getArg passes this same
	 * instance on to the caller.
	 */
	private ListModelList modelList;
	
	private Decimalbox txtTransactionAmount;
	
	//fee structure
	private UUID feeStructureId;
	/**
	 * Fee rate, as a fraction, of the tier matching the current transaction amount; set to zero
	 * when no tier matches, and used by countAmounts when fee type index 0 (fee setup) is
	 * selected.
	 */
	private BigDecimal feeRateByAmount;
	
	//calculation type
	private Radiogroup rgrCalculationType;
	private Radio rdoNett;
	private Radio rdoGross;
	
	//fee type
	private Radiogroup rgrFeeType;
	private Radio rdoBasedOnFeeStructureTiering;
	private Radio rdoPercentage;
	private Radio rdoAmount;
	
	private Decimalbox txtPercentage;
	private Decimalbox txtAmount;
	private Decimalbox txtFeeAmount;
	/**
	 * Amount that actually goes into the product, written by countAmounts: the transaction amount
	 * for net calculation, or the amount minus fee and admin fee for gross. validate and getArg
	 * read it, so countAmounts must have run first.
	 */
	private BigDecimal subscriptionAmount;
	private Decimalbox txtPaidAmount;
	private Decimalbox txtAdminFee;
	private Decimalbox txtInstallmentPeriod;
	
	private Listbox cmbInstallmentDate;
	private Listbox cmbSettlementAccount;
	
	private Label lblDueDate;
	
	private Label errProductName;
	private Label errInvalidProductName;
	private Label errTransactionAmount;
	private Label errTransactionAmountValue;
	private Label errCalculationType;
	private Label errPaymentType;
	private Label errPercentage;
	private Label errPercentageValue;
	private Label errAmount;
	private Label errAmountValue;
	private Label errAdminFee;
	private Label errAdminFeeValue;
	private Label errInstallmentPeriod;
	private Label errInstallmentPeriodValue;
	private Label errInstallmentPeriodValue2;
	private Label errInstallmentDate;
	
	/**
	 * Set together with selectedProduct when the stored RSP loads or a product is picked in the
	 * popup; most handlers do nothing, or skip the calculation, while it is null.
	 */
	private UUID selectedProductId;
	private Product selectedProduct;
	private Listitem pleaseSelect;
	private static final Logger logger = LogManager.getLogger(UTRSPCreateTransactionDetailComposer.class);	
	
	//risk profile related
	private Listbox cmbRiskProfileReason;
	private Textbox txtReason;
	private Label reasonMandatory;
	private Label errReasonMandatory;
	private Label reasonOthersMandatory;
	private Label errReasonOthersMandatory;
	/**
	 * True when the product or the stored RSP needs a higher-risk-profile reason; validate then
	 * requires a reason, and free text when the reason is "OTHERS".
	 */
	private boolean isRiskLevelWarning = false;
	List<LookupDetail> riskProfileReason = new ArrayList<LookupDetail>();
	
	private Label errFeeAmountEmpty;
	
	private Label settlementaccountactivebalance;
	private Listbox cmbPromoCode;
	/**
	 * Core-banking account details keyed by settlement account number. doAfterCompose fills this
	 * map from the customer's CIF, and it is then reused when filtering accounts after a product
	 * change and when showing the balance of a selected account.
	 */
	Map<String, NcbsAccountInfo> settlementAccountFromNcbs = new HashMap<String, NcbsAccountInfo>();
	
	/**
	 * Looks up the engines from the application context, applies the decimal formats, and for the
	 * "default" flag copies the RSP passed in the arguments into every control. The order matters:
	 * the fee radios and admin fee are set before onCheck$rgrFeeType recalculates, and the
	 * settlement account map is loaded before the account list is filtered.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		NcbsCifIntegration ncbsCifIntegration = (NcbsCifIntegration)ContextHelper.getApplicationContext().getBean("NcbsCifIntegration");
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
		// Exposes this composer to the page under "controller" so the ZUL side can call validate,
		// getArg and the action methods.
		comp.setAttribute("controller", this, false);
		winTransactionDetail = (Window) comp;
		initControl();
		// The flag argument is compared without a null check, so callers must always supply it.
		String flag = (String)arg.get("flag");
		if(flag.equals("default")){
			RSP rsp = (RSP)arg.get("rsp");
			
			// Without a product id nothing is loaded. A DraritorException from any lookup stops
			// loading at that point and is only logged, so the fields after it stay unfilled.
			if(rsp.getProductId()!=null){
				
				try {
					//selectedProductData
					selectedProductId = rsp.getProductId();
					// The product is reloaded by id instead of being taken from the RSP, so the
					// labels show the product's current name, currency, manager and categories.
					selectedProduct = transactionEngine.getProductById(rsp.getProductId());
					
					txtProductName.setValue(selectedProduct.getProductName());
					lblCurrency.setValue(selectedProduct.getCurrency());
					UUID invManagerId = selectedProduct.getInvManagerId();
					lblInvestmentManager.setValue(utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName());
					
					UUID UTCategory = selectedProduct.getCategory();
					lblUTCategory.setValue(referenceLookupEngine.getLookupById(UTCategory).getLookupValue());
					UUID productCategory = selectedProduct.getProductCategory();
					lblProductCategory.setValue(referenceLookupEngine.getLookupById(productCategory).getLookupValue());
					
					// Transaction and settlement amounts come straight from the stored RSP;
					// countAmounts later rewrites the paid amount from them.
					txtTransactionAmount.setValue(rsp.getTrxAmount());
					txtPaidAmount.setValue(rsp.getSettlementAmount());
					
					Date today = new Date();
					//fee
					if(rsp.getCalculationType().shortValue()==AppliedCalculationType.NET.getCode()){
						rgrCalculationType.setSelectedIndex(0);
					}else{
						rgrCalculationType.setSelectedIndex(1);
					}
					FeeTierExt feeTier = new FeeTierExt();
					// Rate lookup for the stored amount as of today, so the rate may differ from
					// the one stored on the RSP if the fee structure has changed since.
					feeTier = transactionEngine.getFeeRateByAmount(selectedProductId, txtTransactionAmount.getValue(), FeeType.SUBS.getCode(), today);
					if(feeTier!=null){
						feeRateByAmount = feeTier.getFeeRate();
						feeStructureId = feeTier.getFeeStructureId();
					}else{
						feeRateByAmount = BigDecimal.ZERO;
						feeStructureId = null;
					}
					
					// Full tier list for today's date, rendered in the grid by
					// createGridRowRenderer.
					List<FeeTier> listFeeTier = transactionEngine.getFeeRateByProduct(selectedProductId, FeeType.SUBS.getCode(), today);
					
					modelList = new ListModelList(listFeeTier);
					gridSubscriptionFee.setModel(modelList);
					gridSubscriptionFee.setRowRenderer(createGridRowRenderer());
					// Settlement accounts of the RSP's customer in the product currency; the
					// customer's CIF is then used to fetch live account details from core banking
					// into settlementAccountFromNcbs.
					List<SettlementAccount> stlAccounts = referenceLookupEngine.listStlAccountByCurrency(UUID.fromString(rsp.getCustomerId().toString()), selectedProduct.getCurrency());
					Customer customer = referenceLookupEngine.getCustomerById(rsp.getCustomerId());
					String customerCif = customer.getCifBank();
					settlementAccountFromNcbs = ncbsCifIntegration.getNcbsAccSumAndInfoByCif(customerCif, SysParamId.TYPE_ID_MCA_DANAMON);
					// Maps the stored fee type code to a radio index: fee setup 0, percentage 1,
					// amount 2. An unknown code leaves index 0.
					short feeType = rsp.getAppliedFeeType();

					short selectedIndex=0;
					if(feeType==AppliedFeeType.FEE_SETUP.getCode()){
						selectedIndex = 0;
					}else if(feeType==AppliedFeeType.PERCENTAGE.getCode()){
						selectedIndex = 1;
						// The stored rate is a fraction, so it is shown as a percentage, e.g. 0.02
						// becomes 2.
						txtPercentage.setValue(rsp.getNewFeeRate().multiply(ONE_HUNDREDS));
					}else if(feeType==AppliedFeeType.AMOUNT.getCode()){
						selectedIndex = 2;
						txtAmount.setValue(rsp.getFeeAmount());
					}
					rgrFeeType.setSelectedIndex(selectedIndex);
					txtAdminFee.setValue(rsp.getAdminFee());
					//recalculate after set
					onCheck$rgrFeeType();
					// Puts the stored fee amount back after the recalculation, so the form shows
					// the fee that was saved on the RSP rather than the newly computed one.
					txtFeeAmount.setValue(rsp.getFeeAmount());

					
					pleaseSelect = new Listitem();
					//settlement account
					txtInstallmentPeriod.setValue(rsp.getInstallmentPeriod().toString());
					cmbSettlementAccount.getItems().clear();
					pleaseSelect.setValue("0");
					pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
					pleaseSelect.setParent(cmbSettlementAccount);
					// The lookup value is a comma-separated list of core-banking account statuses
					// that count as active; each entry is trimmed before matching, so "A, B"
					// yields "A" and "B".
					LookupDetail lookupDetail = referenceLookupEngine.getLookupByCode("STL_SUBS_ACCT_STATUS_ACTIVE");
					logger.info("STL_SUBS_ACCT_STATUS_ACTIVE: {}", lookupDetail);
					List<String> accountStatusActives = new ArrayList<>();
					Arrays.asList(lookupDetail.getLookupValue().split(",")).stream().forEach(acctStatus -> accountStatusActives.add(acctStatus.trim()));
					for(SettlementAccount stlAccount : stlAccounts)
					{
						
						NcbsAccountInfo ncbsAccountInfo = settlementAccountFromNcbs.get(stlAccount.getStlAccountNo());
						if(ncbsAccountInfo!=null) {
							boolean isValidAccount = accountStatusActives.contains(ncbsAccountInfo.getAccountStatus());
							Listitem listitem = new Listitem();
							// An account is listed only if core banking knows it, its status is in
							// the active list and it is not a joint account.
							if(isValidAccount && Boolean.TRUE.equals(!ncbsAccountInfo.isAccountJoin())) {
								String accountNo = stlAccount.getStlAccountNo();
								// The MCA account number is shown in place of the settlement
								// account number whenever one exists; the item value is always the
								// settlement account id.
								if(stlAccount.getMcaAcctNo()!=null){
									accountNo = stlAccount.getMcaAcctNo();
								}
								listitem.setValue(stlAccount.getStlAccountId());
								listitem.setLabel(accountNo);
								listitem.setParent(cmbSettlementAccount);
								// Reselects the account saved on the RSP; if it no longer passes
								// the filter, nothing besides the placeholder is selected.
								if(rsp.getStlAccountId().equals(stlAccount.getStlAccountId())){
									listitem.setSelected(true);
								}
							}
							
						}
					}
					
					//installment date
					SysParam maxInstallmentDate = referenceLookupEngine.getSysParamById(SysParamId.RSP_MAX_INSTALLMENT_DATE);
					// Installment day choices run from 1 to the configured maximum, with no
					// placeholder, so list index 0 is day 1; e.g. a maximum of 28 gives days 1 to
					// 28.
					int maxInstallmentDateInt = Integer.parseInt(maxInstallmentDate.getParamValue());
					for(int i=1;i<=maxInstallmentDateInt;i++){
						Listitem listitem = new Listitem();
						listitem.setValue(i);
						listitem.setLabel(i+"");
						listitem.setParent(cmbInstallmentDate);
						// Preselects the stored installment day; a stored day above the maximum
						// leaves no item selected.
						if(rsp.getInstallmentDate().shortValue()==i){
							listitem.setSelected(true);
						}
					}
					
					//due date
					SysParam dueDaysLookup = referenceLookupEngine.getSysParamById(SysParamId.RSP_DUE_DAYS);
					int dueDays = Integer.parseInt(dueDaysLookup.getParamValue());
					
					// Due date is the RSP's end schedule date plus the configured due days, moved
					// to the next business day when it falls on a holiday.
					Date dueDate = DateUtil.addDays(rsp.getEndScheduleDate(), dueDays);
					if(businessUtil.isHoliday(dueDate)) {
						dueDate = businessUtil.getNextBusinessDay(dueDate);
					}

					lblDueDate.setValue(sdf.format(dueDate));
					
					// Rebuilds the risk reason list with a placeholder whose value is empty, so
					// validate's empty-combobox check catches it.
					Listitem pleaseSelectRisk = new Listitem();
					//RiskProfileReason
					cmbRiskProfileReason.getItems().clear();
					pleaseSelectRisk.setValue("");
					pleaseSelectRisk.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
					pleaseSelectRisk.setParent(cmbRiskProfileReason);
					
					this.riskProfileReason = referenceLookupEngine.getLookupByCategory(LookupCategory.HIGHER_RISK_PROFILE_REASONING);
					
					// A stored reason id means the RSP was saved with a risk warning, so the
					// reason list is enabled and marked mandatory.
					if(rsp.getReasonId() != null) {
						isRiskLevelWarning = true;
						cmbRiskProfileReason.setDisabled(false);
						for (LookupDetail riskProfileReason : this.riskProfileReason) {
							Listitem listitem = new Listitem();
							listitem.setValue(riskProfileReason.getLookupDtlId());
							listitem.setLabel(riskProfileReason.getLookupValue());
							listitem.setParent(cmbRiskProfileReason);
							if(rsp.getReasonId().equals(riskProfileReason.getLookupDtlId())) {
								listitem.setSelected(true);
							}
						}
						
						reasonMandatory.setVisible(true);
						
						// Free-text reason is restored and editable only when the RSP saved one.
						if(rsp.getReasonOthers() != null) {
							txtReason.setValue(rsp.getReasonOthers());
							txtReason.setDisabled(false);
							reasonOthersMandatory.setVisible(true);
						}else {
							txtReason.setDisabled(true);
							reasonOthersMandatory.setVisible(false);
						}
					}else {
						isRiskLevelWarning = false;
						cmbRiskProfileReason.setDisabled(true);
					}
					
					// Rebuilds the promo code list for this product and preselects the RSP's
					// stored promo code if it is still offered.
					getPromoCode(selectedProductId,rsp.getPromoCodeId());
				} catch (DraritorException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * Applies the nominal pattern to the money boxes and the percent pattern to the percentage
	 * box; doAfterSelectProduct later overrides the money formats with the product's own decimal
	 * places.
	 */
	private void initControl() {
		txtTransactionAmount.setFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
		txtAmount.setFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
		txtFeeAmount.setFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
		txtPaidAmount.setFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
		txtPercentage.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
		txtAdminFee.setFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	}
	
	/**
	 * Collects the form into a map for the caller. Values and labels go in side by side, fee-type
	 * branches put zero for the inputs that do not apply, and the schedule dates use the same
	 * derivation as the installment handlers. Anything thrown from the date and promo section is
	 * logged and the map is returned with only the keys filled so far.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map<String, Object> getArg() {
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
		Map<String, Object> args = new HashMap<String, Object>();
		
		// The RSP from the opening arguments supplies the sales ids, counter, first schedule date,
		// last actual schedule, reason id and stored promo code.
		RSP transaction = (RSP)arg.get("rsp");
		
		args.put("salesId", transaction.getSalesId());
		args.put("salesBranchId", transaction.getSalesBranchId());
		args.put("productID", selectedProductId);
		args.put("product", selectedProduct);
		args.put("txtProductName", txtProductName.getValue());
		String str = "";
		if(txtTransactionAmount.getValue() != null)
			args.put("txtTransactionAmount", txtTransactionAmount.getValue());

		str = "";
		if(lblCurrency.getValue() != null)
			str = lblCurrency.getValue();
		
		args.put("currency", str);
		args.put("investmentManager",lblInvestmentManager.getValue());
		args.put("UTCategory", lblUTCategory.getValue());
		args.put("productCategory", lblProductCategory.getValue());
		args.put("modelList", modelList);
		args.put("gridSubscriptionFee", gridSubscriptionFee);
		
		//fee
		args.put("rgrCalculationType", rgrCalculationType.getSelectedItem().getLabel());
		if(rgrCalculationType.getSelectedIndex()==0){
			args.put("calculationType", AppliedCalculationType.NET.getCode());
		}else{
			args.put("calculationType", AppliedCalculationType.GROSS.getCode());
		}
		
		int index = rgrFeeType.getSelectedIndex();
		args.put("rgrFeeType", index);
		// Index 0 uses the tier rate, 1 the typed percentage and 2 the typed amount; the tier rate
		// is sent as originalFeeRate in every case.
		if(index==0){
			args.put("appliedFeeType", AppliedFeeType.FEE_SETUP.getCode());
			args.put("originalFeeRate", feeRateByAmount);
			args.put("txtPercentage", BigDecimal.ZERO);
			args.put("txtAmount", BigDecimal.ZERO);
		}else if(index==1){
			args.put("appliedFeeType", AppliedFeeType.PERCENTAGE.getCode());
			if(txtPercentage.getValue() != null)
				args.put("txtPercentage", txtPercentage.getValue());
			args.put("originalFeeRate", feeRateByAmount);
			args.put("txtAmount", BigDecimal.ZERO);
		}else if(index==2){
			args.put("appliedFeeType", AppliedFeeType.AMOUNT.getCode());
			if(txtAmount.getValue() != null)
				args.put("txtAmount", txtAmount.getValue());
			args.put("originalFeeRate", feeRateByAmount);
			args.put("txtPercentage", BigDecimal.ZERO);
		}
		
		// feeStructureId is left out when no tier matched the amount.
		if(feeStructureId!=null){
			args.put("feeStructureId", feeStructureId);
		}
		str = "0";
		if(txtFeeAmount.getValue() != null)
			args.put("txtFeeAmount", txtFeeAmount.getValue());

		str = "0";
		if(subscriptionAmount != null)
			args.put("subscriptionAmount", subscriptionAmount);

		str = "0";
		if(txtPaidAmount.getValue() != null)
			args.put("txtPaidAmount", txtPaidAmount.getValue());
		
		// Installment day is read from the selected item; with no selection this cast dereferences
		// null, so validate must pass first.
		Integer installmentDate = (Integer) cmbInstallmentDate.getSelectedItem().getValue();
		if(txtInstallmentPeriod.getValue()!=null)
			args.put("installmentPeriod", txtInstallmentPeriod.getValue());
		
		args.put("installmentDate", installmentDate);
		
		if(txtAdminFee.getValue()!=null)
			args.put("adminFee", txtAdminFee.getValue());
		
		// The placeholder item has the value "0", so selecting it passes "0" as stlAccountId.
		args.put("stlAccountId", cmbSettlementAccount.getSelectedItem().getValue());
		args.put("cmbSettlementAccount", cmbSettlementAccount.getSelectedItem().getLabel());
		
		Date today = new Date();
		args.put("today", sdf.format(today));
		args.put("rspDate", DateUtil.getDateOnly(today));
			
		// Next schedule: if the installment day is later this month, diff moves today forward,
		// capped at the month length from getNumberOfDaysInAMonth. Example: today is the 10th, day
		// 15, so diff 5 gives the 15th of this month. Otherwise it moves one month ahead and back
		// by diff: today the 20th, day 5, diff -15, so the 20th of next month minus 15 days gives
		// the 5th of next month.
		try {
			RSP rsp = (RSP)arg.get("rsp");
			String action = arg.get("action").toString();
			
			Date nextMonth = new Date();
			
			Integer parsedDate = Integer.parseInt(DateUtil.getDay(today));
			
			int diff = installmentDate - parsedDate;

			if(diff>0){
				if(installmentDate>DateUtil.getNumberOfDaysInAMonth(today)){
					diff = DateUtil.getNumberOfDaysInAMonth(today) - parsedDate;
				}
				
				nextMonth = DateUtil.getDateOnly(DateUtil.addDays(nextMonth,diff));
				
			}else{
				// When adding a month lands on a smaller day than today, diff becomes min(day,
				// landed day) minus landed day. Example: landed on 30, installment day 31, diff 0,
				// so the schedule stays on the 30th.
				Integer addMonthResult = Integer.parseInt(DateUtil.getDay(DateUtil.getDateOnly(DateUtil.addMonth(nextMonth,1))));
				if(addMonthResult<Integer.parseInt(DateUtil.getDay(nextMonth))){
					diff= Math.min(installmentDate, addMonthResult)-addMonthResult;
				}
				nextMonth = DateUtil.getDateOnly(DateUtil.addMonth(nextMonth,1));
				nextMonth = DateUtil.addDays(nextMonth,diff);
			}
			
			// If the last actual schedule has the same month value as the computed date, the
			// schedule moves one more month so that month is not collected twice.
			if(rsp.getLastActualSchedule()!=null && DateUtil.getMonth(rsp.getLastActualSchedule()).equals(DateUtil.getMonth(nextMonth))){
				nextMonth = DateUtil.getDateOnly(DateUtil.addMonth(nextMonth, 1));
			}
			
			args.put("nextSchedule", nextMonth);
			
			Date actual = nextMonth;
			// The actual schedule is the nominal date moved to the next business day for the
			// product type when it is a holiday.
			if(businessUtil.isHoliday(nextMonth,selectedProduct.getProductType())){
				actual = businessUtil.getNextBusinessDay(nextMonth,selectedProduct.getProductType());
			}
			
			args.put("nextActualSchedule", actual);
			
			// For "create" the first schedule is the computed next date, and the end date counts
			// from it; for other actions the end date counts from the RSP's stored first schedule
			// date.
			if(action.equals("create")){
				args.put("firstScheduleDate", nextMonth);
				
				// End date is period minus one months after the start. Example: start 5 January
				// with period 12 gives 5 December. A positive diff2 puts back an installment day
				// lost to a short month, e.g. day 31 landing on the 30th adds one day.
				Date endScheduleDate = DateUtil.addMonth(nextMonth, txtInstallmentPeriod.getValue().intValue()-1);
				
				int diff2 = installmentDate - Integer.parseInt(DateUtil.getDay(endScheduleDate));
				
				if(diff2>0){
					endScheduleDate = DateUtil.addDays(endScheduleDate, diff2);
				}
				if(businessUtil.isHoliday(endScheduleDate,selectedProduct.getProductType())){
					endScheduleDate = businessUtil.getNextBusinessDay(endScheduleDate,selectedProduct.getProductType());
				}
				
				args.put("endScheduleDate", endScheduleDate);
			}else{
				// A counter of zero means no installment has run yet, so the first schedule date
				// may still be moved to the new next date.
				if(rsp.getCounter().intValue()==0){
					args.put("firstScheduleDate", nextMonth);
				}
				
				// Same end-date rule as for create, anchored on the stored first schedule date so
				// runs already made keep their place.
				Date endScheduleDate = DateUtil.addMonth(rsp.getFirstScheduleDate(), txtInstallmentPeriod.getValue().intValue()-1);
				
				int diff2 = installmentDate - Integer.parseInt(DateUtil.getDay(endScheduleDate));
				
				if(diff2>0){
					endScheduleDate = DateUtil.addDays(endScheduleDate, diff2);
				}
				if(businessUtil.isHoliday(endScheduleDate,selectedProduct.getProductType())){
					endScheduleDate = businessUtil.getNextBusinessDay(endScheduleDate,selectedProduct.getProductType());
				}
				
				args.put("endScheduleDate", endScheduleDate);
			}
			
			
			
			
			args.put("dueDate", lblDueDate.getValue());
			
			args.put("maxRetry", selectedProduct.getMaxRetry());
			
			// Reason fields are sent only when the RSP carried a reason; list index 0 is the
			// placeholder and gives a null reason id.
			if(rsp.getReasonId() != null) {
				//RiskProfileReason
				if(cmbRiskProfileReason.getSelectedIndex() != 0){
					args.put("reasonId", cmbRiskProfileReason.getSelectedItem().getValue());
					args.put("reasonName", cmbRiskProfileReason.getSelectedItem().getLabel());
				}else {
					args.put("reasonId", null);
					args.put("reasonName", "");
				}
	
				if(txtReason.getValue() != null)
					args.put("reasonOthers", txtReason.getValue());
				else {
					args.put("reasonOthers", "");
				}
			}else {
				args.put("reasonId", null);
				args.put("reasonName", "");
				args.put("reasonOthers", "");
			}

			String lblPromoCode="";
			UUID lblPromoCodeId=null;
			//get promo code
			if(rsp.getPromoCodeId() != null) {
				lblPromoCodeId = rsp.getPromoCodeId();
				PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper.getApplicationContext().getBean("promoCodeEngine");
				lblPromoCode = promoCodeEngine.loadPromoCodeDetailById(lblPromoCodeId).getPromoCode(); 
			}
			
			if(ComponentValidation.isSelected(cmbPromoCode)){
				lblPromoCode = cmbPromoCode.getSelectedItem().getLabel();
				lblPromoCodeId = (UUID)cmbPromoCode.getSelectedItem().getValue();
			}
			
			args.put("promoCodeId", lblPromoCodeId);
			args.put("promoCode", lblPromoCode);
			args.put("cmbPromoCode", lblPromoCode);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		return args;
	}
	
	/**
	 * Recomputes the due date when the installment day changes: next schedule date, then end
	 * schedule date, then due days and holiday shift. It repeats the date steps of getArg, and any
	 * failure is only logged, leaving the old due date shown.
	 */
	public void onSelect$cmbInstallmentDate(){
		try {
		
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
			Integer installmentDate = (Integer) cmbInstallmentDate.getSelectedItem().getValue();
			SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			Date today = new Date();
			
			Date nextMonth = new Date();
			
			Integer parsedDate = Integer.parseInt(DateUtil.getDay(today));
			
			int diff = installmentDate - parsedDate;

			if(diff>0){
				if(installmentDate>DateUtil.getNumberOfDaysInAMonth(today)){
					diff = DateUtil.getNumberOfDaysInAMonth(today) - parsedDate;
				}
				
				nextMonth = DateUtil.getDateOnly(DateUtil.addDays(nextMonth,diff));
				
			}else{
				Integer addMonthResult = Integer.parseInt(DateUtil.getDay(DateUtil.getDateOnly(DateUtil.addMonth(nextMonth,1))));
				if(addMonthResult<Integer.parseInt(DateUtil.getDay(nextMonth))){
					diff= Math.min(installmentDate, addMonthResult)-addMonthResult;
				}
				nextMonth = DateUtil.getDateOnly(DateUtil.addMonth(nextMonth,1));
				nextMonth = DateUtil.addDays(nextMonth,diff);
			}
			
			// The end date derived here only feeds the due date; getArg derives it again when the
			// form is submitted.
			Date endScheduleDate = new Date();
			
			String action = arg.get("action").toString();
			
			if(action.equals("create")){
				endScheduleDate = DateUtil.addMonth(nextMonth, txtInstallmentPeriod.getValue().intValue()-1);
				
				int diff2 = installmentDate - Integer.parseInt(DateUtil.getDay(endScheduleDate));
				
				if(diff2>0){
					endScheduleDate = DateUtil.addDays(endScheduleDate, diff2);
				}
				if(businessUtil.isHoliday(endScheduleDate,selectedProduct.getProductType())){
					endScheduleDate = businessUtil.getNextBusinessDay(endScheduleDate,selectedProduct.getProductType());
				}
				
			}else{
				RSP rsp = (RSP)arg.get("rsp");
				
				endScheduleDate = DateUtil.addMonth(rsp.getFirstScheduleDate(), txtInstallmentPeriod.getValue().intValue()-1);
				
				int diff2 = installmentDate - Integer.parseInt(DateUtil.getDay(endScheduleDate));
				
				if(diff2>0){
					endScheduleDate = DateUtil.addDays(endScheduleDate, diff2);
				}
				if(businessUtil.isHoliday(endScheduleDate,selectedProduct.getProductType())){
					endScheduleDate = businessUtil.getNextBusinessDay(endScheduleDate,selectedProduct.getProductType());
				}
			}

			//due date
			SysParam dueDaysLookup = referenceLookupEngine.getSysParamById(SysParamId.RSP_DUE_DAYS);
			// Due days come from a system parameter as text and are parsed as an integer; a
			// non-numeric value ends up in the catch and is logged.
			int dueDays = Integer.parseInt(dueDaysLookup.getParamValue());
			
			// Unlike the schedule dates, the due date uses the holiday check without the product
			// type.
			Date dueDate = DateUtil.addDays(endScheduleDate, dueDays);
			if(businessUtil.isHoliday(dueDate)) {
				dueDate = businessUtil.getNextBusinessDay(dueDate);
			}
			
			lblDueDate.setValue(sdf.format(dueDate));

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Same due date recomputation as onSelect$cmbInstallmentDate, triggered by a change in the
	 * period; an empty period throws on intValue and is caught and logged.
	 */
	public void onChange$txtInstallmentPeriod(){
		try {
		
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
			Integer installmentDate = (Integer) cmbInstallmentDate.getSelectedItem().getValue();
			SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			Date today = new Date();
			
			Date nextMonth = new Date();
			
			Integer parsedDate = Integer.parseInt(DateUtil.getDay(today));
			
			int diff = installmentDate - parsedDate;

			if(diff>0){
				if(installmentDate>DateUtil.getNumberOfDaysInAMonth(today)){
					diff = DateUtil.getNumberOfDaysInAMonth(today) - parsedDate;
				}
				
				nextMonth = DateUtil.getDateOnly(DateUtil.addDays(nextMonth,diff));
				
			}else{
				Integer addMonthResult = Integer.parseInt(DateUtil.getDay(DateUtil.getDateOnly(DateUtil.addMonth(nextMonth,1))));
				if(addMonthResult<Integer.parseInt(DateUtil.getDay(nextMonth))){
					diff= Math.min(installmentDate, addMonthResult)-addMonthResult;
				}
				nextMonth = DateUtil.getDateOnly(DateUtil.addMonth(nextMonth,1));
				nextMonth = DateUtil.addDays(nextMonth,diff);
			}
			
			Date endScheduleDate = new Date();
			
			String action = arg.get("action").toString();
			
			if(action.equals("create")){
				endScheduleDate = DateUtil.addMonth(nextMonth, txtInstallmentPeriod.getValue().intValue()-1);
				
				int diff2 = installmentDate - Integer.parseInt(DateUtil.getDay(endScheduleDate));
				
				if(diff2>0){
					endScheduleDate = DateUtil.addDays(endScheduleDate, diff2);
				}
				if(businessUtil.isHoliday(endScheduleDate,selectedProduct.getProductType())){
					endScheduleDate = businessUtil.getNextBusinessDay(endScheduleDate,selectedProduct.getProductType());
				}
				
			}else{
				RSP rsp = (RSP)arg.get("rsp");
				
				endScheduleDate = DateUtil.addMonth(rsp.getFirstScheduleDate(), txtInstallmentPeriod.getValue().intValue()-1);
				
				int diff2 = installmentDate - Integer.parseInt(DateUtil.getDay(endScheduleDate));
				
				if(diff2>0){
					endScheduleDate = DateUtil.addDays(endScheduleDate, diff2);
				}
				if(businessUtil.isHoliday(endScheduleDate,selectedProduct.getProductType())){
					endScheduleDate = businessUtil.getNextBusinessDay(endScheduleDate,selectedProduct.getProductType());
				}
			}

			//due date
			SysParam dueDaysLookup = referenceLookupEngine.getSysParamById(SysParamId.RSP_DUE_DAYS);
			int dueDays = Integer.parseInt(dueDaysLookup.getParamValue());
			
			Date dueDate = DateUtil.addDays(endScheduleDate, dueDays);
			if(businessUtil.isHoliday(dueDate)) {
				dueDate = businessUtil.getNextBusinessDay(dueDate);
			}
			
			lblDueDate.setValue(sdf.format(dueDate));

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Product search requires a branch code in the branch label; otherwise the error is shown and
	 * scrolled into view.
	 */
	public boolean preProductSearchValidate(){
		if(ComponentValidation.isEmptyLabel(lblBranchId, errBranchCode)){
			Clients.scrollIntoView(errBranchCode);
			return false;
		}
		return true;
	}
	
	/**
	 * Opens the product search popup modally over this window, passing customer, investment
	 * account, branch and "no" for switching.
	 */
	public void onClick$btnProductSearch() {
		if(preProductSearchValidate()){
			Map<String, Object> args = new HashMap<String, Object>();
			Product product = new Product();
			String switchingFlag = "no";
			args.put("object", product);
			args.put("customerID", arg.get("customerID"));
			args.put("switching", switchingFlag);
			args.put("invAccountID", arg.get("invAccountID"));
			args.put("branchId", lblBranchId.getValue());
			args.put("caller", this);
			// The popup gets this composer as "caller", through which doAfterSelectProduct
			// receives the chosen product.
			Component c = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.RSPProductSearchProductPopup"),
					winTransactionDetail, args);
			try {
				((Window) c).doModal();
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Applies a product chosen in the popup: labels, per-product decimal formats, fee tiers, rate
	 * for the current amount, settlement accounts, promo codes and risk warning state. A product
	 * without an id is ignored, and a DraritorException stops the update part way and is only
	 * logged.
	 */
	@Override
	public void doAfterSelectProduct(Product product) {
		if (null != product.getProductId()) {
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
			try {
				//selectedProductData
				selectedProductId = product.getProductId();
				selectedProduct = product;
				
				// The money boxes switch to the product's own decimal places, e.g. a product with
				// 0 decimals shows whole amounts.
				String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				
				txtTransactionAmount.setFormat(format);
				txtAmount.setFormat(format);
				txtFeeAmount.setFormat(format);
				txtPaidAmount.setFormat(format);
				txtProductName.setValue(product.getProductName());
				
				lblCurrency.setValue(product.getCurrency());
				UUID invManagerId = product.getInvManagerId();
				lblInvestmentManager.setValue(utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName());
				
				UUID UTCategory = product.getCategory();
				lblUTCategory.setValue(referenceLookupEngine.getLookupById(UTCategory).getLookupValue());
				UUID productCategory = product.getProductCategory();
				lblProductCategory.setValue(referenceLookupEngine.getLookupById(productCategory).getLookupValue());
				
				//fee
				Date today = new Date();
				List<FeeTier> listFeeTier = transactionEngine.getFeeRateByProduct(selectedProductId, FeeType.SUBS.getCode(), today);
				
				modelList = new ListModelList(listFeeTier);
				gridSubscriptionFee.setModel(modelList);
				gridSubscriptionFee.setRowRenderer(createGridRowRenderer());
				
				FeeTierExt feeTier = new FeeTierExt();
				// With no amount yet entered, the lookup is made with a null amount.
				feeTier = transactionEngine.getFeeRateByAmount(selectedProductId, txtTransactionAmount.getValue(), FeeType.SUBS.getCode(), today);
				if(feeTier!=null){
					feeRateByAmount = feeTier.getFeeRate();
					feeStructureId = feeTier.getFeeStructureId();
				}else{
					feeRateByAmount = BigDecimal.ZERO;
					feeStructureId = null;
				}
				
				//settlement account
				List<SettlementAccount> stlAccounts = referenceLookupEngine.listStlAccountByCurrency(UUID.fromString(arg.get("customerID").toString()), product.getCurrency());
				cmbSettlementAccount.getItems().clear();
				Listitem pleaseSelect = new Listitem();
				pleaseSelect.setValue("0");
				pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
				pleaseSelect.setParent(cmbSettlementAccount);
				
				LookupDetail lookupDetail = referenceLookupEngine.getLookupByCode("STL_SUBS_ACCT_STATUS_ACTIVE");
				logger.info("STL_SUBS_ACCT_STATUS_ACTIVE: {}", lookupDetail);
				List<String> accountStatusActives = new ArrayList<>();
				Arrays.asList(lookupDetail.getLookupValue().split(",")).stream().forEach(acctStatus -> accountStatusActives.add(acctStatus.trim()));
				for(SettlementAccount stlAccount : stlAccounts)
				{
					
					// The same active-status and non-joint filter as in doAfterCompose; amounts
					// are recomputed for each account added.
					NcbsAccountInfo ncbsAccountInfo = settlementAccountFromNcbs.get(stlAccount.getStlAccountNo());
					if(ncbsAccountInfo!=null) {

						logger.info("rsp resubmit: ncbsAccountInfo: " + ncbsAccountInfo.getAccountNo());
						
						boolean isValidAccount = accountStatusActives.contains(ncbsAccountInfo.getAccountStatus());
						if(isValidAccount && Boolean.TRUE.equals(!ncbsAccountInfo.isAccountJoin())) {
							
							logger.info("rsp resubmit: account valid: " + ncbsAccountInfo.getAccountStatus());
							
							String accountNo = stlAccount.getStlAccountNo();
							if(stlAccount.getMcaAcctNo()!=null) {
								accountNo = stlAccount.getMcaAcctNo();
							}
							
							Listitem listitem = new Listitem();
							listitem.setValue(stlAccount.getStlAccountId());
							listitem.setLabel(accountNo);
							listitem.setParent(cmbSettlementAccount);
							countAmounts();
						}
					}
				}
				
				// Resets the installment day to day 1 (index 0) for the new product.
				cmbInstallmentDate.setSelectedIndex(0);
				// Promo codes depend on the amount, so they are loaded only once an amount exists;
				// the previous selection is matched by label.
				if(txtTransactionAmount.getValue()!=null) {
					getPromoCode(product.getProductId(), null);
				}
				
				// The risk warning comes from the product here, not from a stored reason.
				if(product.isRiskLevelWarning()) {
					isRiskLevelWarning = true;
					cmbRiskProfileReason.setDisabled(false);
					reasonMandatory.setVisible(true);
				}else {
					isRiskLevelWarning = false;
					cmbRiskProfileReason.setDisabled(true);
					reasonMandatory.setVisible(false);
				}
				
			} catch (DraritorException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Renders one fee-tier row as two labels: the tier's upper bound, then its rate as a
	 * percentage.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2109651375406405111L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}
			
			private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException {
				// Amount-based bounds use the nominal format and period-based bounds the integer
				// format; the last tier gets a ">" prefix.
				short baseType = feeTier.getBaseType();
				// base type 0 is amount based, otherwise period based; last tier flag -1 marks the open-ended tier
				if(baseType == 0) {
					if(feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
						new Label("> "+numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
					} else {
						new Label(numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
					}	
				} else {
					if(feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
						new Label(">" + numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
					} else {
						new Label(numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
					}	
				}
				// The rate fraction is shown as a percentage, e.g. 0.0125 formats from 1.25.
				new Label(numberFormatPercentage.format(feeTier.getFeeRate().multiply(ONE_HUNDREDS))).setParent(row);
			}
		};
	}
	
	/**
	 * A new amount can fall into another tier, so the rate and structure id are looked up again
	 * before the amounts are recomputed and the promo list, which depends on the amount, is
	 * rebuilt.
	 */
	public void onChange$txtTransactionAmount(){
		if(selectedProductId!=null && txtTransactionAmount.getValue()!=null){
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
			try {
				FeeTierExt feeTier = new FeeTierExt();
				feeTier = transactionEngine.getFeeRateByAmount(selectedProductId, txtTransactionAmount.getValue(), FeeType.SUBS.getCode(), new Date());
				if(feeTier!=null){
					feeRateByAmount = feeTier.getFeeRate();
					feeStructureId = feeTier.getFeeStructureId();
				}else{
					feeRateByAmount = BigDecimal.ZERO;
					feeStructureId = null;
				}
				countAmounts();
				// Passing null as the preselected id keeps whichever promo code label was selected
				// before, if it is still offered.
				getPromoCode(selectedProductId, null);
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
	}
	
	public void onCheck$rgrCalculationType(){
		countAmounts();
	}
	
	/**
	 * Percentage (1) and amount (2) enable their own box and recompute; fee setup (0 or no
	 * selection) disables both boxes and fetches the tier rate for the current amount first.
	 */
	public void onCheck$rgrFeeType(){
		int index = rgrFeeType.getSelectedIndex();
		if(index==1){
			txtPercentage.setDisabled(false);
			txtAmount.setDisabled(true);
			countAmounts();
		}else if(index==2){
			txtAmount.setDisabled(false);
			txtPercentage.setDisabled(true);
			countAmounts();
		}else{
			txtAmount.setDisabled(true);
			txtPercentage.setDisabled(true);
			
			if(selectedProductId!=null && txtTransactionAmount!=null){
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				try {
					FeeTierExt feeTier = new FeeTierExt();
					feeTier = transactionEngine.getFeeRateByAmount(selectedProductId, txtTransactionAmount.getValue(), FeeType.SUBS.getCode(), new Date());
					if(feeTier!=null){
						feeRateByAmount = feeTier.getFeeRate();
						feeStructureId = feeTier.getFeeStructureId();
					}else{
						feeRateByAmount = BigDecimal.ZERO;
						feeStructureId = null;
					}
					countAmounts();
				} catch (Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			}
		}
	}
	
	public void onChange$txtPercentage(){
		if(txtPercentage.getValue()!=null && (txtPercentage.getValue().compareTo(new BigDecimal("0"))!=-1 || txtPercentage.getValue().compareTo(ONE_HUNDREDS)!=1)){
			countAmounts();
		}
	}
	
	public void onChange$txtAmount(){
		if(txtAmount.getValue()!=null && (txtAmount.getValue().compareTo(new BigDecimal("0"))!=-1 || txtAmount.getValue().compareTo(txtTransactionAmount.getValue())!=1)){
			countAmounts();
		}
	}
	
	public void onChange$txtAdminFee(){
		if(txtAdminFee.getValue()!=null && (txtAdminFee.getValue().compareTo(new BigDecimal("0"))!=-1 || txtAdminFee.getValue().compareTo(txtTransactionAmount.getValue())!=1)){
			countAmounts();
		}
	}
	
	/**
	 * Computes the fee and the paid and subscription amounts from the current radios and inputs.
	 * Nothing happens without a product or amount. A fee type whose input is empty yields a zero
	 * fee, and a calculation type with no selection (-1) leaves the boxes unchanged.
	 */
	public void countAmounts(){
		if(selectedProduct!=null){
			int indexCalcType = rgrCalculationType.getSelectedIndex();
			int indexFeetype = rgrFeeType.getSelectedIndex();
			BigDecimal transactionAmount = txtTransactionAmount.getValue();
			BigDecimal feeAmount = new BigDecimal("0");
			
			// Rounding mode and the product's decimal count are used in the divisions below, which
			// need a scale to avoid non-terminating results.
			int roundingAmount = FormatterUtil.getIntRoundingMode(selectedProduct.getAmountRounding());
			
			if(transactionAmount!=null){
				// Net: the fee is added on top. Example: amount 1,000,000 at rate 0.01 gives fee
				// 10,000, subscription 1,000,000 and paid 1,010,000 plus any admin fee.
				if(indexCalcType==0){
					if(indexFeetype==0 && feeRateByAmount!=null){
						// The tier rate product is not rounded here, so its scale follows the
						// operands.
						feeAmount = transactionAmount.multiply(feeRateByAmount);
					}else if(indexFeetype==1 && txtPercentage.getValue()!=null){
						BigDecimal percentage = txtPercentage.getValue();
						// Percentage p gives amount times p over 100, e.g. 1,000,000 at 1.5 gives
						// 15,000.
						feeAmount = transactionAmount.multiply(percentage).divide(ONE_HUNDREDS, selectedProduct.getAmountDecimal().shortValue(), roundingAmount);
					}else if(indexFeetype==2 && txtAmount.getValue()!=null){
						feeAmount = txtAmount.getValue();
					}
					txtFeeAmount.setValue(feeAmount);
					subscriptionAmount = txtTransactionAmount.getValue();
					txtPaidAmount.setValue(transactionAmount.add(feeAmount));
					if(txtAdminFee.getValue()!=null) {
						txtPaidAmount.setValue(transactionAmount.add(feeAmount.add(txtAdminFee.getValue())));
					}

				}else if(indexCalcType==1){
					// Gross: the fee is carved out of the amount so that subscription plus fee
					// equals it. Example: 1,010,000 at rate 0.01 gives 1,010,000 × 0.01 / 1.01 =
					// 10,000.
					if(indexFeetype==0 && feeRateByAmount!=null){
						feeAmount = transactionAmount
							.multiply(feeRateByAmount)
							.divide(feeRateByAmount.add(BigDecimal.ONE), selectedProduct.getAmountDecimal().shortValue(), roundingAmount);
					}else if(indexFeetype==1 && txtPercentage.getValue()!=null){
						BigDecimal percentage = txtPercentage.getValue();
						// Same carve-out with a typed percentage: 1,010,000 × 1 / 101 = 10,000.
						feeAmount = transactionAmount.multiply(percentage).divide(percentage.add(ONE_HUNDREDS), selectedProduct.getAmountDecimal().shortValue(), roundingAmount);
					}else if(indexFeetype==2 && txtAmount.getValue()!=null){
						feeAmount = txtAmount.getValue();
					}
					txtFeeAmount.setValue(feeAmount);
					// Admin fee is also taken out of the subscription in gross mode, while the
					// paid amount stays equal to the transaction amount.
					subscriptionAmount = transactionAmount.subtract(feeAmount);
					if(txtAdminFee.getValue()!=null) {
						subscriptionAmount = transactionAmount.subtract(feeAmount).subtract(txtAdminFee.getValue());
					}
					txtPaidAmount.setValue(txtTransactionAmount.getValue());
				}
				
			}
			
		}
	}
	
	/**
	 * Runs every field check and returns false if any fails, showing each failure's error label.
	 * refresh clears earlier errors first. The subscription limits depend on subscriptionAmount,
	 * so countAmounts must have run.
	 */
	public boolean validate(){
		boolean check = true;
		refresh();
		
		if(ComponentValidation.isEmptyTextbox(txtProductName, errProductName)){
			check = false;
		}else{
			if(selectedProductId == null){
				errInvalidProductName.setVisible(true);
				check = false;
			}
		}
		
		if(ComponentValidation.isEmptyDecimalbox(txtTransactionAmount, errTransactionAmount)){
			check = false;
		}else{
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
			UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
			try {
				Customer customer = utReferenceLookupEngine.getCustomerById(UUID.fromString(arg.get("customerID").toString()));
				// Available units in the investment account at the product's last price date
				// decide between first-subscription and top-up limits.
				BigDecimal currentUnit = transactionEngine.getAvailableUnit(UUID.fromString(arg.get("invAccountID").toString()), selectedProductId, selectedProduct.getLastPriceDate());
				
				BigDecimal minSubsAmount = null;
				BigDecimal maxSubsAmount = null;
				// Employment status -1 applies the employee minimum; otherwise holding units uses
				// the top-up minimum and holding none the first-subscription minimum.
				if(customer.getEmployementStatus() != null && customer.getEmployementStatus() == -1){
					minSubsAmount = selectedProduct.getMinEmployeeSubsAmount();
				}else{
					if(currentUnit != null && currentUnit.compareTo(BigDecimal.ZERO) != 0) {
						minSubsAmount = selectedProduct.getMinSubscriptionTopup();
					}else {
						minSubsAmount = selectedProduct.getMinSubscriptionAmount();
					}
					
				}
				
				// The maximum follows the same units rule but has no employee case.
				if(currentUnit != null && currentUnit.compareTo(BigDecimal.ZERO) != 0) {
					maxSubsAmount = selectedProduct.getMaxSubscriptionTopup();
				}else {
					maxSubsAmount = selectedProduct.getMaxSubscriptionAmount();
				}
				
				// Limits are checked against the subscription amount, so in gross mode the fee and
				// admin fee count against the minimum.
				if(subscriptionAmount.compareTo(minSubsAmount)<0){
					errTransactionAmountValue.setValue(CommonFns.getLabel("msg.ut.subscription.create.trxamountminexceeded", new Object[]{minSubsAmount}));
					errTransactionAmountValue.setVisible(true);
					check = false;
				}else if(subscriptionAmount.compareTo(maxSubsAmount)>0){
					errTransactionAmountValue.setValue(CommonFns.getLabel("msg.ut.subscription.create.trxamountmaxexceeded", new Object[]{maxSubsAmount}));
					errTransactionAmountValue.setVisible(true);
					check = false;
				}
				
				// The risk reason checks run inside this try, so an exception from the limit
				// lookups also skips them.
				if(isRiskLevelWarning) {
					if(ComponentValidation.isEmptyCombobox(cmbRiskProfileReason, errReasonMandatory)){
						check = false;
					}else {
						// "OTHERS" is matched on the item label, ignoring case, and then needs
						// free text.
						if(cmbRiskProfileReason.getSelectedItem().getLabel().equalsIgnoreCase("OTHERS")) {
							if(ComponentValidation.isEmptyTextbox(txtReason, errReasonOthersMandatory)){
								check = false;
							}
						}
					}
				}
				
			} catch (DraritorException e) {
				logger.error(e.getMessage(), e);
			}
		}
		
		if(ComponentValidation.isEmptyRadio(rgrCalculationType,errCalculationType)){
			check = false;
		}
		
		if(rgrFeeType.getSelectedIndex()==1){
			if(ComponentValidation.isEmptyDecimalbox(txtPercentage, errPercentage)){
				check = false;
			}else{
				// Percentage must be between 0 and 100 inclusive.
				if(txtPercentage.getValue().compareTo(BigDecimal.ZERO)==-1 || txtPercentage.getValue().compareTo(ONE_HUNDREDS)==1){
					errPercentageValue.setVisible(true);
					check = false;
				}
			}
		}else if(rgrFeeType.getSelectedIndex()==2){
			if(ComponentValidation.isEmptyDecimalbox(txtAmount, errAmount)){
				check = false;
			}else{
				// A fixed fee amount must lie between zero and the transaction amount inclusive.
				if(txtTransactionAmount.getValue()!=null && (txtAmount.getValue().compareTo(BigDecimal.ZERO)==-1 || txtAmount.getValue().compareTo(txtTransactionAmount.getValue())==1)){
					errAmountValue.setVisible(true);
					check = false;
				}
			}
		}
		
		if(ComponentValidation.isEmptyCombobox(cmbSettlementAccount, errPaymentType)){
			check = false;
		}
		
		if(ComponentValidation.isEmptyDecimalbox(txtAdminFee, errAdminFee)){
			check = false;
		}else{
			// The admin fee has the same bounds: at least zero and not above the transaction
			// amount.
			if(txtTransactionAmount.getValue()!=null && (txtAdminFee.getValue().compareTo(BigDecimal.ZERO)==-1 || txtAdminFee.getValue().compareTo(txtTransactionAmount.getValue())==1)){
				errAdminFeeValue.setVisible(true);
				check = false;
			}
		}
		
		if(ComponentValidation.isEmptyDecimalbox(txtInstallmentPeriod, errInstallmentPeriod)){
			check = false;
		}else{
			String action = arg.get("action").toString();
			RSP rsp = (RSP)arg.get("rsp");
			
			// For edit, create and delete the period must exceed the number of installments
			// already counted on the RSP, e.g. a counter of 3 needs at least 4.
			if(action.equals("edit") && txtInstallmentPeriod.getValue().intValue()<=rsp.getCounter().intValue()){
				check = false;
				errInstallmentPeriodValue.setVisible(true);
			}else if(action.equals("create") && txtInstallmentPeriod.getValue().intValue()<=rsp.getCounter().intValue()){
				check = false;
				errInstallmentPeriodValue2.setVisible(true);
			}else if(action.equals("delete") && txtInstallmentPeriod.getValue().intValue()<=rsp.getCounter().intValue()){
				check = false;
				errInstallmentPeriodValue.setVisible(true);
			}else{
				errInstallmentPeriodValue.setVisible(false);
			}
		}
		
		// The list has no placeholder item: index 0 is day 1, so only no selection is empty.
		errInstallmentDate.setVisible(cmbInstallmentDate.getSelectedIndex() < 0);
		if(errInstallmentDate.isVisible()){
			check = false;
		}
		
		// Maps the radio index to a fee type code; index 2 and no selection both give the amount
		// type.
		short indexFeetype = 0;
		if(rgrFeeType.getSelectedIndex()==0){
			indexFeetype =  AppliedFeeType.FEE_SETUP.getCode();
		}else if(rgrFeeType.getSelectedIndex()==1){
			indexFeetype =  AppliedFeeType.PERCENTAGE.getCode();
		}else{
			indexFeetype =  AppliedFeeType.AMOUNT.getCode();
		}
		// A positive percentage that rounds to a zero fee is rejected, e.g. amount 10 at 1% on a
		// product with 0 decimals can round 0.1 down to 0, depending on the rounding mode.
		if((indexFeetype ==  AppliedFeeType.PERCENTAGE.getCode() && txtPercentage.getValue()!= null && txtPercentage.getValue().compareTo(new BigDecimal(0))>0) && (txtFeeAmount.getValue()!=null && txtFeeAmount.getValue().compareTo(new BigDecimal(0))==0)) {
			errFeeAmountEmpty.setVisible(true);
			check= false;
		}
		
		return check;
	}
	
	/**
	 * Hides every error label and the balance info. The placeholder-related value errors for
	 * installment period (both variants) are not reset here.
	 */
	public void refresh(){
		errProductName.setVisible(false);
		errInvalidProductName.setVisible(false);
		errTransactionAmount.setVisible(false);
		errTransactionAmountValue.setVisible(false);
		errCalculationType.setVisible(false);
		errPaymentType.setVisible(false);
		errPercentage.setVisible(false);
		errPercentageValue.setVisible(false);
		errAmount.setVisible(false);
		errAmountValue.setVisible(false);
		errAdminFee.setVisible(false);
		errAdminFeeValue.setVisible(false);
		errInstallmentPeriod.setVisible(false);
		errInstallmentDate.setVisible(false);
		errReasonMandatory.setVisible(false);
		errReasonOthersMandatory.setVisible(false);
		settlementaccountactivebalance.setVisible(false);
		errFeeAmountEmpty.setVisible(false);
	}
	
	/**
	 * Puts the form in read-only mode for deletion: product search, amounts, radios, installment
	 * fields and settlement account are locked and the balance info is hidden.
	 */
	public void deleteAction(){
		btnProductSearch.setDisabled(true);
		txtTransactionAmount.setReadonly(true);
		
		rdoNett.setDisabled(true);
		rdoGross.setDisabled(true);
		rdoBasedOnFeeStructureTiering.setDisabled(true);
		rdoPercentage.setDisabled(true);
		txtPercentage.setReadonly(true);
		rdoAmount.setDisabled(true);
		txtAmount.setReadonly(true);
		txtFeeAmount.setReadonly(true);
		txtPaidAmount.setReadonly(true);
		
		txtAdminFee.setReadonly(true);
		txtInstallmentPeriod.setReadonly(true);
		cmbInstallmentDate.setDisabled(true);
		cmbSettlementAccount.setDisabled(true);
		settlementaccountactivebalance.setVisible(false);
		
	}
	
	/**
	 * Edit keeps the product fixed but leaves the other fields editable.
	 */
	public void editAction(){
		btnProductSearch.setDisabled(true);
	}
	
	/**
	 * "OTHERS" enables the free-text reason and marks it mandatory; any other reason disables and
	 * clears it.
	 */
	public void onSelect$cmbRiskProfileReason() {
		if(cmbRiskProfileReason.getSelectedIndex() != -1) {
			if(cmbRiskProfileReason.getSelectedItem().getLabel().equalsIgnoreCase("OTHERS")) {
				txtReason.setDisabled(false);
				reasonOthersMandatory.setVisible(true);
			}else {
				txtReason.setDisabled(true);
				txtReason.setValue(null);
			}
		}
	}
	
	/**
	 * Shows the live balance of the chosen settlement account from the core-banking map. The
	 * placeholder is recognised by its label, and choosing it hides the balance.
	 */
	public void onSelect$cmbSettlementAccount() throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Listitem selectedItem = cmbSettlementAccount.getSelectedItem();
		if (!(CommonFns.getLabel("lbl.common.pleaseselect").equals(selectedItem.getLabel()))) {
			SettlementAccount settlementAccount = referenceLookupEngine.getSettlementAccountById((UUID) selectedItem.getValue());
			String selectedStlAccountNo = settlementAccount.getStlAccountNo();
			NcbsAccountInfo ncbsAccountInfo = settlementAccountFromNcbs.get(selectedStlAccountNo);
			// Listed accounts were filtered on being present in settlementAccountFromNcbs, so the
			// lookup by account number finds their details.
			BigDecimal activeBalance = ncbsAccountInfo.getBalance();
			String balanceFormated = StringUtil.formatAmountWithCurrency(activeBalance, lblCurrency.getValue());
			errPaymentType.setVisible(false);
			settlementaccountactivebalance.setVisible(true);
			settlementaccountactivebalance.setValue(CommonFns.getLabel("msg.ut.subscription.create.activebalanceinfo", new Object[] {
				"settlement",
				balanceFormated
			}));
		}else {
			settlementaccountactivebalance.setVisible(false);
		}
	}
	/**
	 * Rebuilds the promo code list for the product, customer, investment account and current
	 * amount. It keeps the current selection by label and also selects the code with the given id;
	 * a null id relies on the label alone.
	 */
	private void getPromoCode(UUID productId, UUID selectedPromoCodeId) throws DraritorException {
		PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper.getApplicationContext().getBean("promoCodeEngine");
		Short dripTrxType = TransactionTypePromoCode.DRP.getCode();
		Date todayDate = new Date();
		// The trailing 0 is passed as given to the promo search.
		List<PromoCode> listPromoCode = promoCodeEngine.searchPromoCodeTrx(dripTrxType, todayDate, productId, UUID.fromString(arg.get("customerID").toString()), 
				UUID.fromString(arg.get("invAccountID").toString()),txtTransactionAmount.getValue(), 0);
		String selectedPromoCode = CommonFns.getLabel("lbl.common.pleaseselect");
		
		// The current label is captured before the list is cleared, so the selection survives the
		// rebuild.
		if(ComponentValidation.isSelected(cmbPromoCode)){
			selectedPromoCode = cmbPromoCode.getSelectedItem().getLabel();
		}
		
		cmbPromoCode.getItems().clear();
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue("0");
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(cmbPromoCode);
		for (PromoCode promoCode : listPromoCode) {
			Listitem listitem = new Listitem();
			listitem.setValue(promoCode.getPromoCodeId());
			listitem.setLabel(promoCode.getPromoCode());
			// The id match and the label match can both select an item.
			if(selectedPromoCodeId!=null && selectedPromoCodeId.equals(promoCode.getPromoCodeId())) {
				listitem.setSelected(true);
			}
			if(!CommonFns.getLabel("lbl.common.pleaseselect").equals(selectedPromoCode) && promoCode.getPromoCode().equals(selectedPromoCode)) {
				listitem.setSelected(true);
			}
			listitem.setParent(cmbPromoCode);
		}
	}
}
