/*
 * Shows a read-only detail view of one RSP transaction and the product it belongs to.
 * doAfterCompose exposes the composer on the root component as "controller", then initControl
 * fills the product section through populateProduct when a "productID" argument is present. After
 * that it fills the transaction fields from the "rsp" argument. populateProduct also loads the
 * product's subscription fee tiers into a grid, and the anonymous renderer formats each tier. The
 * integer formatter's fraction digits must be set before that grid renders.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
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
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;

public class UTRSPDeleteTransactionDetailComposer extends GenericForwardComposer {

	private static final long serialVersionUID = 7430251552035659148L;

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";

	/**
	 * Amount and percent formatters are built once when the class loads, from resource patterns,
	 * and all instances share them.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

	private static final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));

	private final NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));

	/**
	 * Turns fractional rates into percentages, e.g. a rate of 0.015 becomes 1.500.
	 */
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);

	private Label lblProductName;

	private Label lblCurrency;

	private Label lblInvestmentManager;

	private Label lblUTCategory;

	private Label lblProductCategory;

	private Grid gridSubscriptionFee;

	private ListModelList modelList;

	private Decimalbox txtTransactionAmount;

	private Label lblCalculationType;

	private Label lblFeeType;

	private Label lblFeeAmount;

	private Label lblPaidAmount;

	private Label lblAdminFee;

	private Label lblInstallmentPeriod;

	private Label lblInstallmentDate;

	private Label lblSettlementAccount;

	private Label lblPromoCode;

	/**
	 * Set from the loaded product and used as the key for the fee-tier query.
	 */
	private UUID selectedProductId;

	private static final Logger logger = LogManager
			.getLogger(UTRSPCreateTransactionDetailComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		comp.setAttribute("controller", this, false);

		initControl();
	}

	/**
	 * The product section is filled before the transaction fields. A DraritorException from any
	 * lookup stops filling, and labels not yet reached keep their previous values. An RSP is
	 * expected under "rsp".
	 */
	private void initControl() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper
				.getApplicationContext().getBean("promoCodeEngine");
		
		

		try {
			if (arg.get("productID") != null) {
				populateProduct((UUID) arg.get("productID"));
			}

			RSP rsp = (RSP) arg.get("rsp");

			txtTransactionAmount.setValue(rsp.getTrxAmount());
			txtTransactionAmount.setFormat(ResourceHelper
					.getUtResource("format.decimal.nom"));
			

			// Only the NET code selects the nett label; any other code shows gross.
			if (rsp.getCalculationType().shortValue() == AppliedCalculationType.NET.getCode()) {
				lblCalculationType.setValue(CommonFns
						.getLabel("lbl.ut.subscription.create.nett"));
			} else {
				lblCalculationType.setValue(CommonFns
						.getLabel("lbl.ut.subscription.create.gross"));
			}

			// Three fee-type codes are handled; any other code leaves lblFeeType unchanged. The
			// percentage case appends rate × 100 unformatted (0.02 gives "2.00"), and the amount
			// case appends the raw fee amount.
			short feeType = rsp.getAppliedFeeType();
			if (feeType == AppliedFeeType.FEE_SETUP.getCode()) {
				lblFeeType.setValue(CommonFns
						.getLabel("lbl.ut.subscription.create.basedonfeestructuretiering"));
			} else if (feeType == AppliedFeeType.PERCENTAGE.getCode()) {
				lblFeeType.setValue(CommonFns
						.getLabel("lbl.ut.subscription.create.percentage")
						+ rsp.getNewFeeRate().multiply(ONE_HUNDREDS));
			} else if (feeType == AppliedFeeType.AMOUNT.getCode()) {
				lblFeeType.setValue(CommonFns
						.getLabel("lbl.ut.subscription.create.amount")
						+ rsp.getFeeAmount());
			}

			// Fee, paid (settlement) and admin amounts all use the nominal decimal pattern.
			lblFeeAmount.setValue(numberFormatDecimal.format(rsp.getFeeAmount()));

			lblPaidAmount.setValue(numberFormatDecimal.format(rsp
					.getSettlementAmount()));

			lblAdminFee.setValue(numberFormatDecimal.format(rsp.getAdminFee()));

			lblInstallmentPeriod.setValue(rsp.getInstallmentPeriod().toString());

			lblInstallmentDate.setValue(rsp.getInstallmentDate().toString());

			// Only the account number is shown, resolved from the stored settlement account id.
			SettlementAccount stlAccount = referenceLookupEngine
					.getSettlementAccountById(rsp.getStlAccountId());
			lblSettlementAccount.setValue(stlAccount.getStlAccountNo());

			// Cleared first, so the label stays empty when the RSP has no promo code id or the id
			// no longer resolves.
			lblPromoCode.setValue("");
			if (rsp.getPromoCodeId() != null) {				
				PromoCode promoCode = promoCodeEngine
						.loadPromoCodeDetailById(rsp.getPromoCodeId());
				
				if(promoCode != null){
					lblPromoCode.setValue(promoCode.getPromoCode());
				}
			}

		} catch (DraritorException e) {

		}
	}

	/**
	 * Loads the product and fills its labels, then binds the subscription fee tiers in effect at
	 * the current time to the grid. A DraritorException is logged, and the labels set before it
	 * remain.
	 */
	public void populateProduct(UUID productId) {

		try {
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
					.getApplicationContext().getBean("UTTransactionEngine");
			final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			final UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
					.getApplicationContext()
					.getBean("UTReferenceLookupEngine");

			Product product = transactionEngine.getProductById(productId);

			selectedProductId = product.getProductId();

			lblProductName.setValue(product.getProductName());
			lblCurrency.setValue(product.getCurrency());

			UUID invManagerId = product.getInvManagerId();
			lblInvestmentManager.setValue(utReferenceLookupEngine
					.getInvestmentManagerById(invManagerId).getFullName());

			UUID UTCategory = product.getCategory();
			lblUTCategory.setValue(referenceLookupEngine.getLookupById(
					UTCategory).getLookupValue());

			UUID productCategory = product.getProductCategory();
			lblProductCategory.setValue(referenceLookupEngine.getLookupById(
					productCategory).getLookupValue());

			// Tier periods are formatted with the product's unit-decimal count. The formatter
			// belongs to this instance, so the setting applies only to this view.
			numberFormatInteger.setMaximumFractionDigits(product
					.getUnitDecimal().shortValue());

			// Queries subscription-type tiers for the product, using today's date as the effective
			// date.
			List<FeeTier> listFeeTier = transactionEngine.getFeeRateByProduct(
					selectedProductId, FeeType.SUBS.getCode(), new Date());

			modelList = new ListModelList(listFeeTier);
			gridSubscriptionFee.setModel(modelList);
			gridSubscriptionFee.setRowRenderer(createGridRowRenderer());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Each tier row gets two cells: its upper bound and its fee rate as a percentage.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5248763973055383877L;

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.zkoss.zul.RowRenderer#render(org.zkoss.zul.Row,
			 * java.lang.Object)
			 */
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(Row row, FeeTier feeTier)
					throws DraritorException {

				// Base type 0 means an amount bound, shown with the nominal formatter; any other
				// type means a period bound, shown with the integer formatter. The last tier is
				// prefixed "> " for amounts and ">" for periods. For example, a last amount tier
				// bounded at 1000000 shows "> " followed by the formatted 1000000.
				short baseType = feeTier.getBaseType();
				if (baseType == 0) {
					if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
						new Label("> "
								+ numberFormatDecimal.format(feeTier
										.getUpperBoundAmount())).setParent(row);
					} else {
						new Label(numberFormatDecimal.format(feeTier
								.getUpperBoundAmount())).setParent(row);
					}
				} else {
					if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
						new Label(">"
								+ numberFormatInteger.format(feeTier
										.getUpperBoundPeriod())).setParent(row);
					} else {
						new Label(numberFormatInteger.format(feeTier
								.getUpperBoundPeriod())).setParent(row);
					}
				}

				// The rate is scaled by 100 before the percent pattern is applied, so 0.025 is
				// rendered from 2.500.
				new Label(numberFormatPercentage.format(feeTier.getFeeRate()
						.multiply(ONE_HUNDREDS))).setParent(row);
			}
		};
	}
}
