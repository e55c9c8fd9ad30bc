/*
 * Fills a read-only detail view for one RSP record and the product it buys: product header labels,
 * a subscription fee tier grid, and the RSP's amounts, schedule, settlement account, due date and
 * promo code. doAfterCompose exposes the composer and then runs initControl, which reads the
 * "productID" and "rsp" entries of the arg map. populateProduct must run first, because the RSP
 * part reads selectedProduct's currency and formats the installment period with the fraction limit
 * that populateProduct sets. Services are fetched by bean name from the application context on
 * each call rather than held in fields.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.AppliedCalculationType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;

public class UTRSPViewTransactionDetailComposer extends GenericForwardComposer {
	private static final long serialVersionUID = -2917603198526668980L;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Static formats are shared by every instance, and their patterns are read from UT resources
	 * by key; the integer format below is per instance because populateProduct changes it.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private static final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	/**
	 * Stored rates are fractions, so multiplying by 100 gives the percentage shown, e.g. 0.015
	 * becomes 1.5.
	 */
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);

	private Label txtProductName;
	private Label lblCurrency;
	private Label lblInvestmentManager;
	private Label lblUTCategory;
	private Label lblProductCategory;
	private Grid gridSubscriptionFee;
	/**
	 * Holds the fee tiers bound to gridSubscriptionFee and is replaced on each populateProduct
	 * call.
	 */
	private ListModelList modelList;
	private Label txtTransactionAmount;
	private Label txtCalculationType;
	private Label txtFeeType;
	private Label txtFeeTypeValue;
	private Label txtFeeAmount;
	private Label txtPaidAmount;
	private Label txtAdminFee;
	private Label txtInstallmentPeriod;
	private Label txtInstallmentDate;
	private Label txtSettlementAccount;
	private Label txtDueDate;
	private Label txtRegDate;
	private Label txtProgress;
	private Label txtPromoCode;

	private UUID selectedProductId;
	/**
	 * Set only by populateProduct; initControl uses its currency to choose which settlement
	 * accounts to search.
	 */
	private Product selectedProduct;

	private static final Logger logger = LogManager.getLogger(UTRSPCreateTransactionDetailComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Stores this composer under "controller" on the root component so the page can reach its
		// methods.
		comp.setAttribute("controller", this, false);
		
		initControl();
	}
	
	private void initControl() {
		final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		final PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper.getApplicationContext()
				.getBean("promoCodeEngine");
		final BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext()
				.getBean("BusinessUtil");
		final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		
		try {
			// Without a productID, selectedProduct stays unset, and the settlement account lookup
			// further down depends on it.
			if (arg.get("productID") != null) {
				populateProduct((UUID) arg.get("productID"));
			}
			
			RSP rsp = (RSP) arg.get("rsp");
			txtTransactionAmount.setValue(numberFormatDecimal.format(rsp.getTrxAmount()));
			
			// fromShort maps the stored short code to its enum, and getValue gives the text shown.
			txtCalculationType.setValue(AppliedCalculationType.fromShort(rsp.getCalculationType()).getValue());
			txtFeeType.setValue(AppliedFeeType.fromShort(rsp.getAppliedFeeType()).getValue());
			
			short feeType = rsp.getAppliedFeeType();
			// A percentage fee shows the new fee rate times 100, e.g. 0.02 as 2; an amount fee
			// shows the fee amount; any other code leaves the label as it was.
			if (feeType == AppliedFeeType.PERCENTAGE.getCode()) {
				txtFeeTypeValue.setValue(numberFormatPercentage.format(rsp.getNewFeeRate().multiply(ONE_HUNDREDS)));
			} else if (feeType == AppliedFeeType.AMOUNT.getCode()) {
				txtFeeTypeValue.setValue(numberFormatDecimal.format(rsp.getFeeAmount()));
			}
			
			txtFeeAmount.setValue(numberFormatDecimal.format(rsp.getFeeAmount()));
			txtPaidAmount.setValue(numberFormatDecimal.format(rsp.getSettlementAmount()));
			txtAdminFee.setValue(numberFormatDecimal.format(rsp.getAdminFee()));
			
			// Uses the fraction-digit limit that populateProduct last set on this composer's
			// format.
			txtInstallmentPeriod.setValue(numberFormatInteger.format(rsp.getInstallmentPeriod()));
			// Uses the value's own toString, not the date pattern applied to the registration and
			// due dates.
			txtInstallmentDate.setValue(rsp.getInstallmentDate().toString());
			// The customer id goes through toString and UUID.fromString, so the lookup always
			// receives a UUID.
			List<SettlementAccount> stlAccounts = referenceLookupEngine.listStlAccountByCurrency(UUID.fromString(rsp.getCustomerId().toString()),
					selectedProduct.getCurrency());
			// Every match is written, so the last matching account wins; if none match, the label
			// keeps its earlier value.
			for (SettlementAccount stlAccount: stlAccounts) {
				if (rsp.getStlAccountId().equals(stlAccount.getStlAccountId())) {
					txtSettlementAccount.setValue(stlAccount.getStlAccountNo());
				}
			}
			
			txtRegDate.setValue(sdf.format(rsp.getRspDate()));
			// Plain concatenation with no number format, e.g. counter 3 and period 12 give "3 of
			// 12".
			String progress = rsp.getCounter() + " of " + rsp.getInstallmentPeriod();
			txtProgress.setValue (progress);
			
			// The due date is the end schedule date plus the RSP_DUE_DAYS system parameter, which
			// must hold an integer for parseInt.
			SysParam dueDaysLookup = referenceLookupEngine.getSysParamById(SysParamId.RSP_DUE_DAYS);
			int dueDays = Integer.parseInt(dueDaysLookup.getParamValue());
			Date dueDate = DateUtil.addDays(rsp.getEndScheduleDate(), dueDays);
			// Only a holiday moves the date, e.g. end date 10th plus 3 days gives the 13th, and if
			// the 13th is a holiday the next business day is shown instead.
			if (businessUtil.isHoliday(dueDate)) {
				dueDate = businessUtil.getNextBusinessDay(dueDate);
			}
			txtDueDate.setValue(sdf.format(dueDate));
			// Cleared first so the label is blank when the RSP has no promo code or the lookup
			// returns null.
			txtPromoCode.setValue("");
			if (rsp.getPromoCodeId() != null) {
				PromoCode promoCode = promoCodeEngine.loadPromoCodeDetailById(rsp.getPromoCodeId());
				if (promoCode != null) {
					txtPromoCode.setValue(promoCode.getPromoCode());			
				}
			}
			
		} catch (DraritorException e) {
			// do nothing
		}
	}
	
	/**
	 * Loads the product, fills the header labels, limits fraction digits from its unit decimal,
	 * and binds today's subscription fee tiers to the grid. On a DraritorException the error is
	 * logged and every step after the failing call is skipped.
	 */
	public void populateProduct(UUID productId) {
		final TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		final UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("UTReferenceLookupEngine");
		
		try {
			Product product = transactionEngine.getProductById(productId);
			
			selectedProductId = product.getProductId();
			selectedProduct = product;
			
			txtProductName.setValue(product.getProductName());
			lblCurrency.setValue(product.getCurrency());
			UUID invManagerId = product.getInvManagerId();
			// The investment manager is looked up by the product's manager id, and its full name
			// is displayed.
			lblInvestmentManager.setValue(utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName());
			
			UUID UTCategory = product.getCategory();
			// Both category ids resolve through the general lookup table to their display values.
			lblUTCategory.setValue(referenceLookupEngine.getLookupById(UTCategory).getLookupValue());
			
			UUID productCategory = product.getProductCategory();
			lblProductCategory.setValue(referenceLookupEngine.getLookupById(productCategory).getLookupValue());
			
			// The format belongs to this composer, so this limit applies only to this view. A
			// unit decimal of 4 allows up to 4 fraction digits.
			numberFormatInteger.setMaximumFractionDigits(product.getUnitDecimal().shortValue());
			
			// Only subscription fee tiers effective at the current moment are loaded.
			List<FeeTier> listFeeTier = transactionEngine.getFeeRateByProduct(selectedProductId, FeeType.SUBS.getCode(), new Date());
			modelList = new ListModelList(listFeeTier);
			gridSubscriptionFee.setModel(modelList);
			// The row renderer turns each FeeTier in the model into one grid row.
			gridSubscriptionFee.setRowRenderer(createGridRowRenderer());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Each row gets two labels, the tier's upper boundary and its fee rate as a percentage;
	 * protected so a subclass can supply a different layout.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3043441820675113050L;
			
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}
		
			private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException {
				short baseType = feeTier.getBaseType();
				// base type 0 = amount boundary, otherwise period boundary; last tier flag -1 = last tier
				if (baseType == 0) {
					if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
						// The amount form puts a space after ">", while the period form below does
						// not.
						new Label("> " + numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
					} else {
						new Label(numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
					}
				} else {
					if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
						// Period boundaries use the per-view integer format, so they follow the
						// unit decimal limit set in populateProduct.
						new Label(">" + numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
					} else {
						new Label(numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
					}
				}
				
				// A rate of 0.015 is multiplied to 1.5 before formatting.
				new Label(numberFormatPercentage.format(feeTier.getFeeRate().multiply(ONE_HUNDREDS))).setParent(row);
			}
		};
	}
}
