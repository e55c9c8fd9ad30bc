/*
 * Drives the ZK screen on which a rejected unit trust redemption is edited and sent again.
 * doAfterCompose deserializes the stored Transaction from the "AVMData" argument and fills the
 * customer, document, sales, branch, product, radio, fee tier and promo code sections in a fixed
 * order. populateProduct derives the shared state that later steps read (selectedProduct,
 * availableUnit, NAVAsOfValue, trxDate, NAVDate, stlDate and the cut-off flags), so it must run
 * before getFeeTier, getPromoCode, validate and getArg. Change and click handlers re-run those
 * steps as inputs change, and the resubmit button validates before passing getArg's map to the
 * confirmation page.
 */
package draritor.avantrade.ut.web.transaction.redemption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.Rounding;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionTypePromoCode;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.NcbsAccountInfo;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.integration.NcbsCifIntegration;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.common.controller.UTCommonSelectBranchInterface;
import draritor.avantrade.ut.web.common.controller.UTCommonSelectSalesInterface;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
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
import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * The two interfaces are the callback side of the sales and branch search dialogs:
 * onClick$btnSalesSearch and onClick$btnBranchSearch pass this object as "caller", and the dialogs
 * report the user's pick back through doAfterSelectSales, doAfterSelectReferral or
 * doAfterSelectBranch.
 */
public class UTRedemptionResubmitComposer extends CommonComposer implements UTCommonSelectSalesInterface, UTCommonSelectBranchInterface
{

	private static final long	serialVersionUID					= 1L;

	private Window				winUTRedemptionResubmit;

	/**
	 * Host window taken from this window's parent in doAfterCompose; this window registers itself
	 * there as the resubmit window, and onClick$btnBack returns to the host's rejected list, so
	 * the page must be created inside an AbstractMainWindowRejected.
	 */
	private AbstractMainWindowRejected parent;

	private static final String	AVM_DATA							= "AVMData";

	private Grid gridTransactionDocuments;
	List<LookupDetail> transactionDocuments	= new ArrayList<LookupDetail>();
	/**
	 * Shared formatter for the transaction date label, the NAV-as-of label and the
	 * "transactionDate" argument; all three show the same pattern from FormatterUtil.
	 */
	private SimpleDateFormat	sdf									= new SimpleDateFormat(FormatterUtil.getDateFormat());
	private SimpleDateFormat sdfTime = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	/**
	 * Model behind the document grid, rebuilt by initDocument from the stored transaction and
	 * passed as is to the confirmation page by getArg.
	 */
	private ListModelList		trxDocsModelList;
	/**
	 * Holds FeeTier rows for ordinary products but a single BigDecimal rate for DSC products,
	 * depending on which branch getFeeTier took. The change and click handlers call clear() on it,
	 * so getFeeTier must already have run in doAfterCompose, or the field is still null.
	 */
	private ListModelList feeTierModelList;
	private final static Logger	logger								= LogManager.getLogger(UTRedemptionCreateComposer.class);

	private Label				lblCustomerCIF;
	private Label				lblCustomerName;
	private Label				lblInvestmentAccountNo;
	private Label				lblInvestmentAccountCurrency;
	private Textbox				txtSalesCode;
	private Textbox				txtSalesName;
	private Textbox				txtReferralInfo;
	private Textbox				txtBranchCode;
	private Textbox				txtBranchName;
	private Label				lblBranchId;

	private Row rowSalesCode;
	private Row rowSalesName;
	private Row rowReferralInfo;

	private Groupbox			grpbxSellingAgent;
	private Textbox				txtSACode;
	private Textbox				txtSAName;
	private Listbox cmbPromoCode;
	
	private Groupbox			grpbxBranch;
	private Label				lblTransactionDate;
	private Label errNoScheduleRedemptionCPF;

	private Label				errInvalidFeeRedRate;
	private Label				errInvalidFeeRedAmount;
	
	/**
	 * Sales and branch ids chosen for the resubmission; set from the stored transaction by
	 * initSales and initBranch, replaced by the search dialog callbacks, and sent on by getArg as
	 * salesID, trxBranchID and salesBranchID.
	 */
	private UUID				salesId;
	private UUID				branchId;
	private UUID				salesBranchId;
	
	private static final String NOMINAL_FORMAT_PROPERTIES					= "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES					= "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES					= "format.decimal.int";

	/**
	 * Used by the fee tier renderer for period bounds; amount bounds and rates use the two formats
	 * below, all built from patterns in the UT resource file.
	 */
	private final NumberFormat	numberFormatInteger			= new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));

	private final NumberFormat	numberFormatDecimal			= new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

	private final NumberFormat	numberFormatPercentage
															= new DecimalFormat(ResourceHelper
																	.getUtResource(PERCENT_FORMAT_PROPERTIES));

	/**
	 * Converts between stored fractional rates and the percentages the user sees: 0.0125 is shown
	 * as 1.25, and an entered tax rate of 10 is divided back to 0.1 before use.
	 */
	private final static BigDecimal		ONE_HUNDREDS						= new BigDecimal(100);

	/**
	 * Compared with availableUnit in validate through BigDecimal.equals, which also compares
	 * scale, so a value of 0 with scale 0 matches while 0.0000 does not.
	 */
	private final static BigDecimal unitzero						= new BigDecimal(0);

	/**
	 * Read from the APPLICATION_TYPE system parameter; SELLINGAGENT and CUSTODIAN pick different
	 * visible fields, a different date for available units and NAV, and different sales checks in
	 * validateSales.
	 */
	private short				appType;
	
	private Listbox cmbProductName;
	private Label lblCutOffTime;
	private Label lblCurrency;
	private Label lblInvestmentManager;
	private Label lblUTCategory;
	private Label lblProductCategory;
	private Label lblMinRedUnit;
	private Label lblMaxRedUnit;
	private DateboxRefined dtbTransactionDate;
	private Label errTransactionDate;
	private Label lblMinRedAmount;
	private Label lblMaxRedAmount;

	private Grid gridRedemptionFee;
	private Label lblAvailableUnit;
	
	private Label lblNAVAsOf;
	private Label lblNAVAsOfValue;
	private Radiogroup rgrRedemptionType;
	private Radiogroup rgrRedemptionBy;
	private Radio rdoUnit;
	private Decimalbox txtRedemptionByUnit;
	private Radio rdoAmountRedemptionBy;
	private Decimalbox txtRedemptionByAmount;
	private Radiogroup rgrFeeType;
	private Decimalbox txtPercentage;
	private Decimalbox txtAmount;
	private Decimalbox txtTaxRate;
	private Listbox cmbSettlementAccount;
	
	private Product selectedProduct;
	private UUID selectedProductId;
	
	/**
	 * Redemption limits and holdings copied from the product by populateProduct; validate and
	 * checkProductQuota compare the user's input against them. NAVAsOfValue is the bid NAV of the
	 * chosen price date, or the product's initial NAV when no price row exists.
	 */
	private BigDecimal minRedUnit;
	private BigDecimal maxRedUnit;
	private BigDecimal minRedAmount;
	private BigDecimal maxRedAmount;
	private BigDecimal availableUnit;
	private BigDecimal	NAVAsOfValue;

	/**
	 * Dates derived in populateProduct: trxDate is the business day the order counts on, NAVDate
	 * the price date, and stlDate is NAVDate plus the product's settlement period. getArg sends
	 * all three as date-only values.
	 */
	private Date				trxDate;
	private Date				NAVDate;
	private Date				stlDate;
	
	private Label errSalesCode;
	private Label errBranchCode;
	private Label errTrxDocuments;
	private Label errProductName;
	private Label errNoSchedule;
	private Label errRedemptionByUnit;
	private Label errOutOfUnit;
	private Label errOutOfAmount;
	private Label errRedemptionByUnitValue;
	private Label errRedemptionByMinUnitValue;
	private Label errRedemptionByMaxUnitValue;
	private Label errRedemptionByAmount;
	private Label errRedemptionByAmountValue;
	private Label errRedemptionByMinAmountValue;
	private Label errRedemptionByMaxAmountValue;
	private Label errRedemptionByAmountAvailable;
	private Label errBasedOnFeeStructureTiering;
	private Label errPercentage;
	private Label errPercentageValue;
	private Label errAmount;
	private Label errAmountValue;
	private Label errSettlementAccount;
	private Label errMaxTrxPerYear;

	private Label		errUnitRedMaxLimitPctg;
	private Label		errAmountRedMaxLimitPctg;
	private Label		errAvailableUnit;
	private Transaction transaction;
	/**
	 * Set by populateProduct. hasCutOffSchedule says the product has any redemption cut-off rows;
	 * hasNextCutOffSchedule says one applies now. validate rejects the case where rows exist but
	 * none applies, and the resubmit button uses the window times to judge a passed daily cut-off.
	 */
	private boolean hasCutOffSchedule;
	private boolean hasNextCutOffSchedule;

	private Date nextCutOffScheduleTime;
	private Date nextEndCutOffScheduleTime;
	
	/**
	 * NCBS account data for the customer's CIF, keyed by account number and loaded once in
	 * doAfterCompose; populateCustomerSettlementAccount offers only stored settlement accounts
	 * that appear here.
	 */
	Map<String, NcbsAccountInfo> settlementAccountFromNcbs = new HashMap<>();
	
	/**
	 * getFeeTier fills one of these and sets the other to null, so getArg sends either
	 * "dscAppliedFeeRate" or "appliedFeeRate", never both once getFeeTier has run.
	 */
	private BigDecimal			dscAppliedFeeRate;
	private BigDecimal			appliedRedFeeRate;
	
	/**
	 * Scale for fee conversions in specialFeeConverter; stays 2 until populateProduct replaces it
	 * with the product's amount decimals.
	 */
	private int productDecimal = 2;

	@Override
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		NcbsCifIntegration ncbsCifIntegration = (NcbsCifIntegration) ContextHelper.getApplicationContext()
				.getBean("NcbsCifIntegration");
		c.setAttribute("controller", this, true);

		// The system parameter is parsed as a short; a non-numeric value makes Short.valueOf throw
		// and the window fails to open.
		appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

		transaction = getTransaction();

		dtbTransactionDate.setFormat(FormatterUtil.getDateFormat());

		// The date box is filled before any population step because populateProduct and
		// getProductTypes read the transaction date from this box, not from the transaction.
		dtbTransactionDate.setValue(transaction.getTrxDate());
		refresh();
		initControl();

		// Default tax rate; populateProduct later overwrites it only for products whose taxApplied
		// flag is -1.
		txtTaxRate.setValue(BigDecimal.ZERO);

		if (transaction != null) {
			Customer customer = referenceLookupEngine.getCustomerById(transaction.getCustomerId());

			String customerCif = customer.getCifBank();
			// Loaded before initTransactionDetails on purpose: populateProduct reaches
			// populateCustomerSettlementAccount, which filters accounts through this map, and an
			// empty map would leave only the placeholder entry.
			settlementAccountFromNcbs = ncbsCifIntegration.getNcbsAccSumAndInfoByCif(customerCif,
					SysParamId.TYPE_ID_MCA_DANAMON);

			logger.info("settlementAccountFromNcbs do after compose {}", settlementAccountFromNcbs);

			// Order matters here: initBranch sets lblBranchId, which getProductTypes needs;
			// populateProduct inside initTransactionDetails sets availableUnit and NAVAsOfValue,
			// and initRadio sets the radio groups; getFeeTier reads all of these to work out the
			// transaction unit.
			initCustomer(transaction.getCustomerId());
			initDocument(transaction);
			initInvesmentAccount(transaction);
			initSales(transaction.getSalesId());
			initBranch(transaction.getTrxBranchId());
			getProductTypes(transaction);
			initTransactionDetails(transaction);
			initRadio(transaction);
			getFeeTier(transaction.getProductId());
		}

		// Registers this window with the host so the host can reach the resubmit window later.
		parent = (AbstractMainWindowRejected) winUTRedemptionResubmit.getParent();
		parent.setWinResubmit(winUTRedemptionResubmit);

		// Selling agent users see the date as a read-only label and the branch and sales rows;
		// custodian users get an editable date box and the selling agent group instead. Each
		// branch also fills the code and name fields for its party.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			dtbTransactionDate.setVisible(false);
			lblTransactionDate.setVisible(true);
			grpbxSellingAgent.setVisible(false);
			grpbxBranch.setVisible(true);

			rowSalesCode.setVisible(true);
			rowSalesName.setVisible(true);
			rowReferralInfo.setVisible(true);

			Sales sales = referenceLookupEngine.getSalesById(transaction.getSalesId());
			txtSalesCode.setValue(sales.getSalesCode());
			txtSalesName.setValue(sales.getSalesName());

		}
		else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			dtbTransactionDate.setVisible(true);
			lblTransactionDate.setVisible(false);
			grpbxSellingAgent.setVisible(true);
			grpbxBranch.setVisible(false);

			rowSalesCode.setVisible(false);
			rowSalesName.setVisible(false);
			rowReferralInfo.setVisible(false);

			SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext()
					.getBean("sellingAgentEngine");
			SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
			txtSACode.setValue(sa.getSellingAgentCode());
			txtSAName.setValue(sa.getDisplayName());

		}
		// Run last because getPromoCode reads trxDate, NAVDate, availableUnit and NAVAsOfValue;
		// passing the stored promo code id preselects it when it is still offered.
		getPromoCode(transaction.getProductId(), transaction.getPromoCodeId());
	}
	
	/**
	 * Hides the listed error labels; validate calls this first so only errors found in the current
	 * pass stay visible.
	 */
	public void refresh()
	{
		errSalesCode.setVisible(false);
		errBranchCode.setVisible(false);
		errTrxDocuments.setVisible(false);
		errProductName.setVisible(false);
		errRedemptionByUnit.setVisible(false);
		errRedemptionByUnitValue.setVisible(false);
		errRedemptionByMinUnitValue.setVisible(false);
		errRedemptionByMaxUnitValue.setVisible(false);
		errRedemptionByAmount.setVisible(false);
		errRedemptionByAmountValue.setVisible(false);
		errRedemptionByMinAmountValue.setVisible(false);
		errRedemptionByMaxAmountValue.setVisible(false);
		errRedemptionByAmountAvailable.setVisible(false);
		errBasedOnFeeStructureTiering.setVisible(false);
		errPercentage.setVisible(false);
		errPercentageValue.setVisible(false);
		errAmount.setVisible(false);
		errAmountValue.setVisible(false);
		errSettlementAccount.setVisible(false);
		errMaxTrxPerYear.setVisible(false);
		errUnitRedMaxLimitPctg.setVisible(false);
		errAmountRedMaxLimitPctg.setVisible(false);
		errAvailableUnit.setVisible(false);
		errOutOfAmount.setVisible(false);
		errOutOfUnit.setVisible(false);
		errNoScheduleRedemptionCPF.setVisible(false);
		errInvalidFeeRedRate.setVisible(false);
		errInvalidFeeRedAmount.setVisible(false);

	}

	/**
	 * Reads the serialized payload from the window arguments; the result is null when the payload
	 * is not a Transaction. populateProduct and doAfterSelectBranch call this again rather than
	 * reusing the field.
	 */
	private Transaction getTransaction() {
		Transaction transaction = null;
		AVMApplicationData data = (AVMApplicationData) arg.get(AVM_DATA);
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		if (serializedData instanceof Transaction) {
			transaction = (Transaction) serializedData;
		}
		return transaction;
	}

	private void initControl()
	{
		txtPercentage.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
		txtTaxRate.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	}

	/**
	 * Corporate customers are shown by company name; any other customer type by first name.
	 * Nothing is set when the lookup returns null.
	 */
	private void initCustomer(UUID customerId) throws DraritorException {
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		Customer customer = utReferenceLookupEngine.getCustomerById(customerId);
		if (customer != null) {
			lblCustomerCIF.setValue(customer.getCif().toString());
			if (customer.getCustomerType().shortValue() == CustomerType.CORPORATE.getCode()) {
				lblCustomerName.setValue(customer.getCompanyName());
			} else {
				lblCustomerName.setValue(customer.getFirstName());
			}
		}
	}
	
	/**
	 * Shows the transaction's stored documents; with no documents the grid gets an empty model
	 * rather than keeping old rows.
	 */
	private void initDocument(Transaction transaction)
	{
		trxDocsModelList = new ListModelList();

		List<TransactionDocument> transactionDocuments = transaction.getTransactionDocuments();
		if (transactionDocuments != null && transactionDocuments.size() > 0)
		{
			trxDocsModelList.addAll(transactionDocuments);
		}

		gridTransactionDocuments.setModel(trxDocsModelList);
		gridTransactionDocuments.setRowRenderer(documentsGridRowRenderer());
	}
	
	/**
	 * Each row holds a checkbox first and a document number textbox last. validate reads the first
	 * child as the checkbox and getArg reads the last child as the textbox, so this column order
	 * must be kept.
	 */
	protected SerializableRowRenderer documentsGridRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long	serialVersionUID	= -5688040574007521627L;

			@Override
			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (TransactionDocument) data);
			}

			private void renderDataRow(Row row, TransactionDocument transactionDocs) throws DraritorException
			{
				Checkbox cbDet = new Checkbox();
				// The lookup code becomes the component id, so codes must be unique within the
				// window's ID space or ZK rejects the second checkbox.
				cbDet.setId(transactionDocs.getLookupCode());
				cbDet.setValue(transactionDocs.getLookupDtlId().toString());
				cbDet.setLabel(transactionDocs.getLookupValue());
				// Documents start ticked; in selling agent mode validate refuses resubmission if
				// the user unticks any of them.
				cbDet.setChecked(true);
				cbDet.setParent(row);

				Textbox docNo = new Textbox();
				docNo.setMaxlength(30);
				if (transactionDocs.getDocumentNo() != null && transactionDocs.getDocumentNo().trim().length() > 0)
				{
					docNo.setValue(transactionDocs.getDocumentNo());
				}
				docNo.setParent(row);
			}

		};
	}
	/**
	 * Renders one fee tier row: the upper bound, then the rate as a percentage. A base type of 0
	 * shows the amount bound with the decimal format; any other base type shows the period bound
	 * as an integer.
	 */
	protected SerializableRowRenderer feeTierGridRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = 3071928944096434967L;

			@Override
			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (draritor.avantrade.ut.model.domain.FeeTier) data);
			}

			private void renderDataRow(Row row, draritor.avantrade.ut.model.domain.FeeTier feeTier) throws DraritorException
			{
				short baseType = feeTier.getBaseType();
				// a last tier flag of -1 marks the open-ended last tier
				if (baseType == 0)
				{
					if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode())
					{
						new Label("> " + numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
					}
					else
					{
						new Label(numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
					}
				}
				else
				{
					if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode())
					{
						new Label("> " + numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
					}
					else
					{
						new Label(numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
					}
				}
				// Rates are stored as fractions, so 0.0125 is shown as 1.25 through the percent
				// pattern.
				new Label(numberFormatPercentage.format(feeTier.getFeeRate().multiply(ONE_HUNDREDS))).setParent(row);
			}
		};
	}
	
	/**
	 * Shows the investment account number and currency; both labels stay empty when no account
	 * record is found.
	 */
	private void initInvesmentAccount(Transaction transaction) throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		InvestmentAccountExt investmentAccountExt = transactionEngine
				.getInvestmentAccountExt(transaction.getCustomerId(), transaction.getInvAccountId());
		if (investmentAccountExt != null) {
			lblInvestmentAccountNo.setValue(investmentAccountExt.getInvAccountNo());
			lblInvestmentAccountCurrency.setValue(investmentAccountExt.getCurrencyCode());
		}
	}
	
	/**
	 * Only a found sales record updates salesId and salesBranchId; the referral info is copied
	 * from the stored transaction either way.
	 */
	private void initSales(UUID salesId) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Sales sales = null;
		if (salesId != null) {
			sales = referenceLookupEngine.getSalesById(salesId);
		}
		if (sales != null) {
			this.salesId = salesId;
			this.salesBranchId = sales.getBranchId();
			txtSalesCode.setValue(sales.getSalesCode());
			txtSalesName.setValue(sales.getSalesName());
		}

		// Referral Info
		txtReferralInfo.setValue(transaction.getReferralInfo());
	}
	
	/**
	 * After filling the branch fields, the product list is reloaded only when the branch differs
	 * from the one in lblBranchId, since the offered products depend on the branch.
	 */
	private void initBranch(UUID branchId) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Branch branch = null;
		if (branchId != null) {
			branch = referenceLookupEngine.getBranchById(branchId);
		}
		if (branch != null) {
			this.branchId = branchId;
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
		}
		// Example: lblBranchId empty on first open and a stored branch id present, so the label
		// takes that id and getProductTypes runs with it.
		if (lblBranchId.getValue().compareTo(branchId.toString()) != 0) {
			lblBranchId.setValue(branch.getBranchId().toString());
			getProductTypes(transaction);
		}
	}

	/**
	 * Product errors are logged and swallowed, so the window still opens, with empty product
	 * fields, when the product cannot be loaded.
	 */
	private void initTransactionDetails(Transaction transaction) {
		if (transaction.getTrxDate() != null) {
			lblTransactionDate.setValue(sdf.format(transaction.getTrxDate()));
		}
		try {
			if (transaction.getProductId() != null) {
				populateProduct(transaction.getProductId());
			}
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Maps stored codes to radio indexes: redemption type 0 selects the first option with every
	 * input disabled, 1 selects partial by unit with the unit value, and any other code partial by
	 * amount. Fee type 0 selects index 0, -1 index 1 with the stored rate times 100, and 1 index 2
	 * with the stored fee amount; other fee codes leave the fee radio untouched.
	 */
	private void initRadio(Transaction transaction) {
		short redemptionType = transaction.getRedemptionType();
		short feeType = transaction.getAppliedFeeType();
		if (redemptionType == (short) 0) {
			rgrRedemptionType.setSelectedIndex(0);
			rgrRedemptionBy.setSelectedIndex(0);
			rdoAmountRedemptionBy.setDisabled(true);
			rdoUnit.setDisabled(true);
			txtRedemptionByAmount.setDisabled(true);
			txtRedemptionByUnit.setDisabled(true);

		} else {
			rgrRedemptionType.setSelectedIndex(1);
			if (redemptionType == (short) 1) {
				rgrRedemptionBy.setSelectedIndex(0);
				txtRedemptionByUnit.setValue(transaction.getOrderUnit());
				txtRedemptionByAmount.setDisabled(true);
			} else {
				rgrRedemptionBy.setSelectedIndex(1);
				txtRedemptionByAmount.setValue(transaction.getTrxAmount());
				txtRedemptionByUnit.setDisabled(true);
			}
		}
		if (feeType == (short) 0) {
			rgrFeeType.setSelectedIndex(0);
			txtPercentage.setDisabled(true);
			txtAmount.setDisabled(true);
		} else if (feeType == (short) -1) {
			rgrFeeType.setSelectedIndex(1);
			txtPercentage.setValue(transaction.getNewFeeRate().multiply(ONE_HUNDREDS));
			txtAmount.setDisabled(true);
		} else if (feeType == (short) 1) {
			rgrFeeType.setSelectedIndex(2);
			txtAmount.setValue(transaction.getFeeAmount());
			txtPercentage.setDisabled(true);
		}
	}
	
	/**
	 * Loads the product and derives everything the rest of the screen reads: display formats and
	 * rounding for the input boxes, product labels, redemption limits, available units, the
	 * cut-off flags, trxDate, NAVDate, stlDate, the NAV value and the settlement account list.
	 */
	public void populateProduct(UUID productId) throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
		FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper
				.getApplicationContext().getBean("FundPriceEngine");
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		Product product = transactionEngine.getProductById(productId);

		// Each product has its own decimals for units, amounts and prices; formats are rebuilt
		// from them on every call so switching products updates the input boxes.
		String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
		String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
		String format = FormatterUtil.getDecimalFormat(product.getPricingDecimal());
		NumberFormat numberFormatPricing = new DecimalFormat(format);

		NumberFormat numberFormatUnit = new DecimalFormat(formatUnit);
		NumberFormat numberFormatAmount = new DecimalFormat(formatAmount);
		
		// Kept for specialFeeConverter, which rounds fee conversions to this scale.
		productDecimal = product.getAmountDecimal().shortValue();
		
		txtPercentage.setFormat(formatAmount);
		txtAmount.setFormat(formatAmount);

		// Decimalbox takes an int rounding mode while the number formats below take a
		// RoundingMode, hence the two conversions from the same product setting.
		int roundingUnit = FormatterUtil.getIntRoundingMode(product.getUnitRounding());
		int roundingAmount = FormatterUtil.getIntRoundingMode(product.getAmountRounding());

		txtRedemptionByUnit.setFormat(formatUnit);
		txtRedemptionByUnit.setRoundingMode(roundingUnit);

		txtRedemptionByAmount.setFormat(formatAmount);
		txtRedemptionByAmount.setRoundingMode(roundingAmount);

		txtAmount.setFormat(formatAmount);

		
		selectedProduct = product;
		selectedProductId = productId;

		// trxDate starts as the stored transaction date and is replaced further down once the
		// business day rules are applied.
		transaction = getTransaction();
		trxDate = transaction.getTrxDate();

		lblCutOffTime.setValue(sdfTime.format(product.getDailyCutOffTime()));
		lblCurrency.setValue(product.getCurrency());

		UUID invManagerId = product.getInvManagerId();
		lblInvestmentManager.setValue(utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName());

		UUID UTCategory = product.getCategory();
		lblUTCategory.setValue(referenceLookupEngine.getLookupById(UTCategory).getLookupValue());

		UUID productCategory = product.getProductCategory();
		lblProductCategory.setValue(referenceLookupEngine.getLookupById(productCategory).getLookupValue());

		numberFormatUnit.setMaximumFractionDigits(product.getUnitDecimal().shortValue());

		minRedUnit = product.getMinRedemptionUnit();
		lblMinRedUnit.setValue(numberFormatUnit.format(minRedUnit));

		maxRedUnit = product.getMaxRedemptionUnit();
		lblMaxRedUnit.setValue(numberFormatUnit.format(maxRedUnit));

		minRedAmount = product.getMinRedemptionAmount();
		lblMinRedAmount.setValue(numberFormatAmount.format(minRedAmount));

		maxRedAmount = product.getMaxRedemptionAmount();
		lblMaxRedAmount.setValue(numberFormatAmount.format(maxRedAmount));
		
		// Stored tax rates are fractions, so 0.1 appears as 10.
		if (selectedProduct.getTaxApplied().shortValue() == -1)
		{
			txtTaxRate.setValue(selectedProduct.getTaxRate().multiply(ONE_HUNDREDS));
		}
		
		// Selling agent mode counts units at the product's last price date. Custodian mode uses
		// the last price date when it is on or after the entered date; otherwise it steps back
		// from the entered date to the nearest business day, so a date on a non-business day
		// counts units at the business day before.
		if (ApplicationType.SELLINGAGENT.getCode() == appType)
		{
			availableUnit = transactionEngine.getAvailableUnit(transaction.getInvAccountId(), productId, product.getLastPriceDate());
			
		}
		else
		{
			if (DateUtil.isAfter(product.getLastPriceDate(), dtbTransactionDate.getValue()) || DateUtil.isEqual(product.getLastPriceDate(), dtbTransactionDate.getValue()))
			{
				availableUnit = transactionEngine.getAvailableUnit(transaction.getInvAccountId(), productId, product.getLastPriceDate());
			}
			else
			{
				// The loop works on a copy so the date box's own Date object is not the loop
				// variable.
				Date yesterday = (Date) dtbTransactionDate.getValue().clone();
				while (!businessUtil.isBusinessDay(yesterday, product.getProductType()))
				{
					yesterday = DateUtil.getDateMinusDay(yesterday, 1);
				}
				
				availableUnit = transactionEngine.getAvailableUnit(transaction.getInvAccountId(), productId, yesterday);
			}
		}
        
        RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(product.getUnitRounding());
        numberFormatUnit.setRoundingMode(roundingModeUnit);
        
        lblAvailableUnit.setValue(numberFormatUnit.format(availableUnit));
		
		NAVDate = null;
		Date today = dtbTransactionDate.getValue();
		Timestamp now = new Timestamp(System.currentTimeMillis());

		List<CutOff> listCutOff = new ArrayList<>();
		// Any redemption cut-off row for the product sets hasCutOffSchedule; it is recomputed on
		// every call, so a product change resets it.
		listCutOff = productEngine.searchCutOffByProductIdAndType(product.getProductId(), Short.valueOf(CutOffType.CutOffRedemption.getCode()));
		if (listCutOff.size() > 0) {
			this.hasCutOffSchedule = true;
		} else {
			this.hasCutOffSchedule = false;
		}

		// On a business day the order counts today. A cut-off window that applies now gives
		// NAVDate from its value date, but products whose offer period flag is No fall back to the
		// daily cut-off rule: next business day when DateUtil.isAfterTime(dailyCutoff, today)
		// holds, otherwise today. With no window the same daily rule decides.
		if (businessUtil.isBusinessDay(today, selectedProduct.getProductType()))
		{
			trxDate = today;

			CutOff cutOff = transactionEngine.getCutOffFromTo(product.getProductId(),
					CutOffType.CutOffRedemption.getCode(), now);
			if (cutOff != null) {
				this.hasNextCutOffSchedule = true;
				this.nextCutOffScheduleTime = cutOff.getCutOffTime();
				this.nextEndCutOffScheduleTime = cutOff.getCutOffTimeTo();

				NAVDate = cutOff.getValueDate();
				if (product.getOfferPeriodFlag().shortValue() == BooleanStatus.No.getCode()) {

					Date dailyCutoff = product.getDailyCutOffTime();
					if (DateUtil.isAfterTime(dailyCutoff, today)) {
						NAVDate = DateUtil.getDateOnly(businessUtil.getNextBusinessDay(today, product.getProductType()));
					} else {
						NAVDate = DateUtil.getDateOnly(today);
					}
				}
			} else {
				this.hasNextCutOffSchedule = false;
				Date dailyCutoff = product.getDailyCutOffTime();
				if (DateUtil.isAfterTime(dailyCutoff, today)) {
					NAVDate = DateUtil.getDateOnly(businessUtil.getNextBusinessDay(today, product.getProductType()));
				} else {
					NAVDate = DateUtil.getDateOnly(today);
				}
			}
		} else {

			// On a non-business day the order moves to the next business day. A cut-off found for
			// that date still gives NAVDate from its value date unless the offer period flag is
			// No; in every case here hasNextCutOffSchedule ends true.
			trxDate = DateUtil.getDateOnly(businessUtil.getNextBusinessDay(today, product.getProductType()));

			CutOff cutOff = transactionEngine.getCutOff(product.getProductId(), CutOffType.CutOffRedemption.getCode(),
					today);
			if (cutOff != null) {
				this.hasNextCutOffSchedule = true;
				this.nextCutOffScheduleTime = cutOff.getCutOffTime();

				NAVDate = cutOff.getValueDate();
				if (product.getOfferPeriodFlag().shortValue() == BooleanStatus.No.getCode())
				{
					NAVDate = DateUtil
							.getDateOnly(businessUtil.getNextBusinessDay(today, product.getProductType()));
				}
			}
			else
			{
				this.hasNextCutOffSchedule = true;
				NAVDate = DateUtil.getDateOnly(businessUtil.getNextBusinessDay(today, product.getProductType()));

			}
		}

		// Example: a NAVDate and a settlement period of 3 give a settlement date three days later,
		// as DateUtil.addDays counts them.
		stlDate = DateUtil.addDays(NAVDate, product.getSettlementPeriod());
		RoundingMode roundingModePricing = FormatterUtil.getRoundingMode(product.getPricingRounding());
        numberFormatPricing.setRoundingMode(roundingModePricing);
        // Chooses the NAV date by the same rule as the available units above, so units and NAV
        // refer to the same day; a missing price row falls back to the product's initial NAV.
        if(ApplicationType.SELLINGAGENT.getCode() == appType) {
        	lblNAVAsOf.setValue(sdf.format(product.getLastPriceDate()));
        	FundPrice fp = fundPriceEngine.getFundPriceByProductAndDate(productId, product.getLastPriceDate());
        	if(fp != null)
			{
				NAVAsOfValue = fp.getBidNav();
			}else{
				NAVAsOfValue = product.getInitialNav();
			}
        }else {
			if (DateUtil.isAfter(product.getLastPriceDate(), today)
					|| DateUtil.isEqual(product.getLastPriceDate(), today)) {

				lblNAVAsOf.setValue(sdf.format(product.getLastPriceDate()));
				FundPrice fp = fundPriceEngine.getFundPriceByProductAndDate(productId, product.getLastPriceDate());
				if (fp != null) {
					NAVAsOfValue = fp.getBidNav();
				} else {
					NAVAsOfValue = product.getInitialNav();
				}

			} else {
				Date yesterday = (Date) today.clone();
				while (!businessUtil.isBusinessDay(yesterday, product.getProductType())) {
					yesterday = DateUtil.getDateMinusDay(yesterday, 1);
				}
				lblNAVAsOf.setValue(sdf.format(yesterday));
				FundPrice fp = fundPriceEngine.getFundPriceByProductAndDate(productId, yesterday);
				if (fp != null) {
					NAVAsOfValue = fp.getBidNav();
				} else {
					NAVAsOfValue = product.getInitialNav();
				}

			}
		}
		lblNAVAsOfValue.setValue(numberFormatPricing.format(NAVAsOfValue));
		
		// The stored settlement decides the list: a customer settlement account lists the
		// customer's accounts, a selling agent cash account lists that agent's cash accounts. With
		// neither set, the combobox keeps its previous items.
		Settlement settlement = transaction.getTransactionSettlement();
		if(settlement.getStlAccountId() != null){
			logger.info("redemption confirm: apptype custodian - settlement to customer or apptype selling agent");
			populateCustomerSettlementAccount(product);
		} else if(settlement.getSaCashAccountId() != null){
			logger.info("redemption confirm: apptype custodian - settlement to selling agent");
			SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext()
					.getBean("sellingAgentEngine");
			SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
			List<CashAccount> cashAccounts = sa.getCashAccounts();
			cmbSettlementAccount.getItems().clear();
			
			//Please Select
			Listitem pleaseSelect = new Listitem();
			// The placeholder uses value "0" and sits at index 0; validate treats index 0 as no
			// account chosen.
			pleaseSelect.setValue("0");
			pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
			pleaseSelect.setParent(cmbSettlementAccount);
			// Only cash accounts tied to this product, or flagged for all products, are offered;
			// the stored account is preselected when it survives this filter.
			for (CashAccount cashAccount : cashAccounts) {
				if (product.getProductId().equals(cashAccount.getProductId())
						|| cashAccount.getAllowForAllProducts().shortValue() == BooleanStatus.Yes.getCode()) {
					Listitem listitem = new Listitem();
					listitem.setValue(cashAccount.getCashAccountId());
					listitem.setLabel(cashAccount.getCashAccountNo());
					listitem.setParent(cmbSettlementAccount);
					if (transaction.getTransactionSettlement().getSaCashAccountId()
							.equals(cashAccount.getCashAccountId())) {
						listitem.setSelected(true);
					}
				}

			}
		}
	}
	
	/**
	 * Lists the customer's settlement accounts in the product currency and offers only those that
	 * NCBS reports with an active status and as non-joint accounts.
	 */
	private void populateCustomerSettlementAccount(Product product) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<SettlementAccount> stlAccounts = referenceLookupEngine
				.listStlAccountByCurrency(transaction.getCustomerId(), product
				.getCurrency());
		cmbSettlementAccount.getItems().clear();
		//Please Select
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue("0");
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(cmbSettlementAccount);

		LookupDetail lookupDetail = referenceLookupEngine.getLookupByCode("STL_REDM_ACCT_STATUS_ACTIVE");
		logger.info("STL_REDM_ACCT_STATUS_ACTIVE: {}", lookupDetail);
		List<String> accountStatusActives = new ArrayList<>();
		// The active statuses come from one comma-separated lookup value, each part trimmed, so
		// "X, Y" yields the two entries X and Y.
		Arrays.asList(lookupDetail.getLookupValue().split(",")).stream()
				.forEach(acctStatus -> accountStatusActives.add(acctStatus.trim()));

		for (SettlementAccount stlAccount : stlAccounts) {
			NcbsAccountInfo ncbsAccountInfo = settlementAccountFromNcbs.get(stlAccount.getStlAccountNo());
			// Accounts the NCBS data does not contain are skipped completely, so a failed NCBS
			// lookup in doAfterCompose leaves only the placeholder.
			if (ncbsAccountInfo != null) {
				logger.info("redemption resubmit: ncbsAccountInfo: " + ncbsAccountInfo.getAccountNo());

				boolean isValidStlAcc = accountStatusActives.contains(ncbsAccountInfo.getAccountStatus());
				Listitem listitem = new Listitem();

				if (isValidStlAcc && Boolean.TRUE.equals(!ncbsAccountInfo.isAccountJoin())) {
					logger.info("redemption resubmit: account valid: " + ncbsAccountInfo.getAccountStatus());

					// string account
					String accountNo = stlAccount.getStlAccountNo();
					// The MCA account number, when present, is the label shown; the item value
					// stays the settlement account id, which getArg sends as stlAccountNo.
					if (stlAccount.getMcaAcctNo() != null) {
						accountNo = stlAccount.getMcaAcctNo();
					}

					listitem.setValue(stlAccount.getStlAccountId());
					listitem.setLabel(accountNo);
					listitem.setParent(cmbSettlementAccount);

					if (transaction.getTransactionSettlement().getStlAccountId()
							.equals(stlAccount.getStlAccountId())) {
						listitem.setSelected(true);
					}

				}
			}

		}
	}
	
	/**
	 * Rebuilds the product combobox for the transaction's investment account, the branch in
	 * lblBranchId and the entered date. Without a branch only the placeholder is added. On an
	 * engine error a notification window opens and the list keeps just the placeholder; the stored
	 * product is preselected when it is offered.
	 */
	public void getProductTypes(Transaction transaction) {
		if (cmbProductName.getItems() != null) {
			cmbProductName.getItems().clear();
		}
		List<Product> products = new ArrayList<>();
		// Please Select
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue("0");
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(cmbProductName);
		if (preSelectProductValidation()) {
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			try {
				products = transactionEngine.getProductbyInvAccNoRedemption(transaction.getInvAccountId(),
						UUID.fromString(lblBranchId.getValue()), dtbTransactionDate.getValue());
			} catch (DraritorException e) {
				Map<String, Object> argError = new HashMap<String, Object>();
				argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
				argError.put("Notification", MessageHelper.getMessage(e.getCode()));
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTRedemptionResubmit);
			}
			for (Product product : products) {
				Listitem listitem = new Listitem();
				listitem.setValue(product.getProductId());
				listitem.setLabel(product.getProductName());
				listitem.setParent(cmbProductName);
				if (product.getProductId().equals(transaction.getProductId())) {
					listitem.setSelected(true);
				}
			}
		}
	}

	/**
	 * Shows the branch error and scrolls to it when lblBranchId is empty; getProductTypes needs
	 * the branch id to parse as a UUID.
	 */
	public boolean preSelectProductValidation() {
		if (ComponentValidation.isEmptyLabel(lblBranchId, errBranchCode)) {
			Clients.scrollIntoView(errBranchCode);
			return false;
		}
		return true;
	}
	
	/**
	 * Builds the argument map the confirmation page reads. It expects validate to have passed,
	 * since it dereferences the selected product and settlement items and the entered redemption
	 * values without checks.
	 */
	public Map<String, Object> getArg() throws DraritorException
	{
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		
		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("appType", appType);

		SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");

		// A failed selling agent lookup opens a notification window but does not stop the map from
		// being built; "sellingAgent" is then absent.
		try
		{
			SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
			args.put("sellingAgent", sa);
		}
		catch (DraritorException je)
		{
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(je.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError, winUTRedemptionResubmit);
		}

		args.put(AVM_DATA, arg.get(AVM_DATA));
		args.put("customerID", arg.get("customerID"));
		args.put("invAccountID", arg.get("invAccountID"));
		args.put("trxBranchID", branchId);
		args.put("salesID", salesId);
		args.put("salesBranchID", salesBranchId);

		args.put("customerCIF", lblCustomerCIF.getValue());
		args.put("customerName", lblCustomerName.getValue());
		args.put("investmentAccountNo", lblInvestmentAccountNo.getValue());
		args.put("investmentAccountCurrency", lblInvestmentAccountCurrency.getValue());

		args.put("salesName", txtSalesName.getValue());
		args.put("salesCode", txtSalesCode.getValue());
		if (txtReferralInfo.getValue() != null) {
			args.put("referralInfo", txtReferralInfo.getValue());
		} else {
			args.put("referralInfo", "");
		}
		args.put("trxDocsModelList", trxDocsModelList);
		args.put("transactionDocuments", transactionDocuments);
		List<Row> rows = gridTransactionDocuments.getRows().getChildren();
		Textbox txtbox;
		Row row;
		int id = 0;
		// Each document row's number is stored under "txtbox0", "txtbox1" and so on in grid row
		// order, matching the order of trxDocsModelList.
		for (Object obj : rows) {
			row = (Row) obj;
			txtbox = (Textbox) row.getLastChild();
			args.put("txtbox" + id, txtbox.getValue());
			id++;
		}

		args.put("branchName", txtBranchName.getValue());
		args.put("branchCode", txtBranchCode.getValue());
		args.put("transactionDate", sdf.format(dtbTransactionDate.getValue()));

		args.put("productName", cmbProductName.getSelectedItem().getLabel());
		args.put("product", selectedProduct);
		args.put("productId", selectedProductId);
		args.put("cutOffTime", lblCutOffTime.getValue());
		args.put("currency", lblCurrency.getValue());

		args.put("investmentManager", lblInvestmentManager.getValue());
		args.put("UTCategory", lblUTCategory.getValue());
		args.put("productCategory", lblProductCategory.getValue());

		args.put("minRedUnit", lblMinRedUnit.getValue());
		args.put("maxRedUnit", lblMaxRedUnit.getValue());
		args.put("minRedAmount", lblMinRedAmount.getValue());
		args.put("maxRedAmount", lblMaxRedAmount.getValue());

		args.put("feeTierModelList", feeTierModelList);

		args.put("availableUnit", availableUnit);
		args.put("NAVAsOf", lblNAVAsOf.getValue());
		args.put("NAVAsOfValue", NAVAsOfValue);

		args.put("rgrRedemptionType", rgrRedemptionType.getSelectedIndex());
		args.put("rgrRedemptionBy", rgrRedemptionBy.getSelectedIndex());

		// The product is reloaded from the selected item to get its scales and rounding; values
		// are rounded to them before leaving the screen.
		UUID productId = (UUID) cmbProductName.getSelectedItem().getValue();
		Product product = transactionEngine.getProductById(productId);
		int productscale = product.getAmountDecimal().shortValue();
		int productscale1 = product.getUnitDecimal().shortValue();
		RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(product.getUnitRounding());
		RoundingMode roundingModeAmount = FormatterUtil.getRoundingMode(product.getAmountRounding());
		BigDecimal trxAmount = BigDecimal.ZERO;

		// Full redemption sends the available units as the order unit. Partial by unit rounds the
		// entry to the unit scale, for example 10.12345 becomes 10.1235 with four decimals and a
		// half-up rule. Partial by amount sends zero units and puts the rounded amount into
		// trxAmount.
		if (rgrRedemptionType.getSelectedIndex() == 0) {
			args.put("redemptionType", RedemptionType.Redemption_All.getCode());
			args.put("redemptionBy", rgrRedemptionBy.getSelectedItem().getLabel());
			args.put("redemptionByValue", availableUnit);
			args.put("orderUnit", availableUnit);

			args.put("remainingUnit", BigDecimal.ZERO);
		} else {
			if (rgrRedemptionBy.getSelectedIndex() == 0) {// redemption By Unit for Partial_By_Unit
				args.put("redemptionType", RedemptionType.Partial_By_Unit.getCode());
				args.put("redemptionBy", rgrRedemptionBy.getSelectedItem().getLabel());
				args.put("redemptionByValue", txtRedemptionByUnit.getValue().setScale(productscale1, roundingModeUnit));
				args.put("orderUnit", txtRedemptionByUnit.getValue().setScale(productscale1, roundingModeUnit));
				args.put("remainingUnit", BigDecimal.ZERO);
			} else { // redemption By Amount for Partial_By_Amount
				args.put("redemptionType", RedemptionType.Partial_By_Amount.getCode());
				args.put("redemptionBy", rgrRedemptionBy.getSelectedItem().getLabel());
				args.put("redemptionByValue",
						txtRedemptionByAmount.getValue().setScale(productscale, roundingModeAmount));
				trxAmount = trxAmount.add(txtRedemptionByAmount.getValue().setScale(productscale, roundingModeAmount));
				args.put("orderUnit", BigDecimal.ZERO);
				args.put("remainingUnit", BigDecimal.ZERO);
			}
		}
		// transactionAmount and netAmount both carry trxAmount, which stays zero unless the
		// redemption is by amount.
		args.put("transactionAmount", trxAmount);
		
		args.put("originalFeeRate", BigDecimal.ZERO);
		
		UUID feeStructureId = null;
		FeeStructure feeStructure = new FeeStructure();
		try {
			// The fee structure is looked up for the NAV date, so populateProduct must have set
			// NAVDate; a lookup error is logged and rethrown to the caller.
			feeStructure = transactionEngine.getFeeStructureIdByProduct(selectedProductId, NAVDate);
			if (feeStructure != null) {
				feeStructureId = feeStructure.getFeeStructureId();
			}
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
		args.put("feeStructureId", feeStructureId);

		args.put("rgrFeeType", rgrFeeType.getSelectedIndex());
		// Fee index 0 sends the fee setup type with zero values, index 1 the entered percentage,
		// and index 2 the entered amount. Only the amount case computes tax.
		if (rgrFeeType.getSelectedIndex() == 0) {
			args.put("appliedFeeType", AppliedFeeType.FEE_SETUP.getCode());
			args.put("feeType", AppliedFeeType.FEE_SETUP.getValue());
			args.put("feeTypeValue", BigDecimal.ZERO);
			args.put("feeAmount", BigDecimal.ZERO);
			args.put("taxAmount", BigDecimal.ZERO);
		} else if (rgrFeeType.getSelectedIndex() == 1) {
			args.put("appliedFeeType", AppliedFeeType.PERCENTAGE.getCode());
			args.put("feeType", AppliedFeeType.PERCENTAGE.getValue());
			args.put("feeTypeValue", txtPercentage.getValue());
			args.put("feeAmount", BigDecimal.ZERO);
			args.put("taxAmount", BigDecimal.ZERO);
		} else {
			args.put("appliedFeeType", AppliedFeeType.AMOUNT.getCode());
			args.put("feeType", AppliedFeeType.AMOUNT.getValue());
			args.put("feeTypeValue", txtAmount.getValue());
			args.put("feeAmount", txtAmount.getValue());
			// Tax is the fee times the rate over 100, the rate divided to 10 places half-up: a fee
			// of 50000 at 10 gives 50000 x 0.1000000000 = 5000.0000000000.
			args.put("taxAmount", txtAmount.getValue()
					.multiply(txtTaxRate.getValue().divide(ONE_HUNDREDS, 10, RoundingMode.HALF_UP)));
		}

		args.put("taxRate", txtTaxRate.getValue());
		args.put("netAmount", trxAmount);

		// The visible label and the item value of the chosen settlement entry go separately, the
		// value being the account id.
		args.put("creditToValue", cmbSettlementAccount.getSelectedItem().getLabel());
		args.put("stlAccountNo", cmbSettlementAccount.getSelectedItem().getValue());

		args.put("trxDate", DateUtil.getDateOnly(trxDate));
		args.put("priceDate", DateUtil.getDateOnly(NAVDate));
		args.put("stlDate", DateUtil.getDateOnly(stlDate));
		
		String lblPromoCode = "";
		UUID lblPromoCodeId = null;
		// With no promo code chosen, the id is null and the code an empty string.
		if(ComponentValidation.isSelected(cmbPromoCode)) {
			lblPromoCode = cmbPromoCode.getSelectedItem().getLabel();
			lblPromoCodeId = (UUID) cmbPromoCode.getSelectedItem().getValue();
		}
		
		args.put("promoCodeId", lblPromoCodeId);
		args.put("promoCode", lblPromoCode);
		
		//DSC
		if ( dscAppliedFeeRate != null ) {
			args.put("dscAppliedFeeRate", dscAppliedFeeRate);
		}
		
		if ( appliedRedFeeRate != null ) {
			args.put("appliedFeeRate", appliedRedFeeRate);
		}
		
		return args;
	}
	
	/**
	 * Runs every check and shows each failure's label, continuing after most failures so the user
	 * sees all problems at once. The product-dependent checks run only when a product is selected;
	 * the closed-end branch can return early.
	 */
	public boolean validate() throws DraritorException
	{
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");

		refresh();
		boolean flag = true;

		// Only selling agent mode needs every document ticked and sales and branch codes filled;
		// custodian mode skips these checks.
		if (appType == ApplicationType.SELLINGAGENT.getCode())
		{
			List<Row> rows = gridTransactionDocuments.getRows().getChildren();
			for (Object obj : rows)
			{
				Row row = (Row) obj;
				Checkbox checkbox = (Checkbox) row.getFirstChild();
				if (!checkbox.isChecked())
				{
					flag = false;
					errTrxDocuments.setVisible(true);
					break;
				}
				else
				{
					this.errTrxDocuments.setVisible(false);
				}
			}

			if (ComponentValidation.isEmptyTextbox(txtSalesCode, errSalesCode))
			{
				flag = false;
			}
			if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCode))
			{
				flag = false;
			}
		}

		if (ComponentValidation.isEmptyCombobox(cmbProductName, errProductName))
		{
			flag = false;
		}
		else
		{
			
			if(availableUnit.equals(unitzero))
			{
				errAvailableUnit.setVisible(true);
				flag = false;
			}
			else
			{
				errAvailableUnit.setVisible(false);
			}

			if (ComponentValidation.isEmptyDatebox(dtbTransactionDate, errTransactionDate))
			{
				flag = false;
			}
			else if (ComponentValidation.isFuture(dtbTransactionDate, errTransactionDate))
			{
				flag = false;
			}
			// Blocks when the product has redemption cut-off rows but none applies now; only when
			// that passes is the yearly transaction limit checked, so at most one of the two
			// errors shows.
			if (this.hasCutOffSchedule && !this.hasNextCutOffSchedule) {
				errNoSchedule.setVisible(true);
				errMaxTrxPerYear.setVisible(false);
				
				flag = false;
			} else if (!transactionEngine.checkMaxTransactionPerYear(TrxType.REDEMPTION.getCode(),
					selectedProductId, UUID.fromString(arg.get("customerID").toString()))) {
				errMaxTrxPerYear.setVisible(true);
				errNoSchedule.setVisible(false);
				flag=false;
			} else {
				errNoSchedule.setVisible(false);
				errMaxTrxPerYear.setVisible(false);
			}
			
			Boolean isCloseEndProduct = false;
			// Products whose offer period flag is Yes get the quota check, and without any
			// redemption cut-off rows they fail at once, returning before the fee and settlement
			// checks run.
			if (selectedProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode() ) {
				isCloseEndProduct = true;
			}
			
			logger.debug("is cpf product: {}", isCloseEndProduct);
			
			if(isCloseEndProduct){
				
				logger.debug("validating quota");
				
				if(checkProductQuota()==false){
					flag = false;
				}
				// no redeem schedule
				if(!this.hasCutOffSchedule) {
					errNoScheduleRedemptionCPF.setVisible(true);
					flag=false;
					return flag;
				}

			}
			
			// The special redemption fee tier decides whether the entered fee is capped; with no
			// tier or no calculation type the fee entry is not checked here.
			FeeTier feeTier = productEngine.selectFeeTierByProductId(selectedProductId, FeeType.REDM_SPECIAL.getCode());
			
			if (this.rgrRedemptionType.getSelectedIndex() == 1)
			{
				int selectedIndex = this.rgrRedemptionBy.getSelectedIndex();
				BigDecimal amountValue = BigDecimal.ZERO;
				
				if(selectedIndex == 0){
					if (ComponentValidation.isEmptyDecimalbox(this.txtRedemptionByUnit, errRedemptionByUnit)) {
						flag = false;
					} else {
						// The unit must lie between zero and the available units, then within the
						// product's min and max, then within the engine's percentage limit; only
						// the first failing rule shows. Example: available 100, min 10, max 50: 60
						// shows the max error, 120 the range error.
						BigDecimal unitValue = this.txtRedemptionByUnit.getValue();
						// The unit value is turned into an amount at the displayed NAV for the fee
						// checks: 20 units at 1500 give 30000.
						amountValue = unitValue.multiply(NAVAsOfValue);
						if ((unitValue.compareTo(BigDecimal.ZERO) >= 0) && (unitValue.compareTo(availableUnit) <= 0)) {
							if (unitValue.compareTo(this.minRedUnit) < 0) {
								errRedemptionByMinUnitValue.setVisible(true);
								flag = false;
							} else if (unitValue.compareTo(this.maxRedUnit) > 0) {
								errRedemptionByMaxUnitValue.setVisible(true);
								flag = false;
							} else if (!transactionEngine.checkUnitRedemptionMaxLimitPctg(selectedProductId,
									UUID.fromString(arg.get("invAccountID").toString()), unitValue)) {
								errUnitRedMaxLimitPctg.setVisible(true);
								flag = false;
							}
						} else {
							errRedemptionByUnitValue.setVisible(true);
							flag = false;
						}
					}
				}else if(selectedIndex == 1){
					if (ComponentValidation.isEmptyDecimalbox(this.txtRedemptionByAmount, errRedemptionByAmount)) {
						flag = false;
					} else {
						amountValue = this.txtRedemptionByAmount.getValue();
						// The amount may not exceed the holding's value at the displayed NAV, then
						// must respect the product's min and max and the engine's percentage
						// limit, in that order.
						if ((amountValue.compareTo(this.availableUnit.multiply(NAVAsOfValue)) > 0)) {
							errRedemptionByAmountAvailable.setVisible(true);
							flag = false;
						} else if (amountValue.compareTo(this.minRedAmount) < 0) {
							errRedemptionByMinAmountValue.setVisible(true);
							flag = false;
						} else if (amountValue.compareTo(this.maxRedAmount) > 0) {
							errRedemptionByMaxAmountValue.setVisible(true);
							flag = false;
						} else if (!(transactionEngine.checkAmountRedemptionMaxLimitPctg(selectedProductId,
								UUID.fromString(arg.get("invAccountID").toString()), amountValue, NAVAsOfValue))) {
							errAmountRedMaxLimitPctg.setVisible(true);
							flag = false;
						}
					}
				}
				
				if (feeTier != null && feeTier.getCalculationType() != null) {

					try {
						
							if(this.rgrFeeType.getSelectedIndex() == 1 ) {
								
								BigDecimal feeRate = productEngine.selectFeeRateForRedSpecialByProductId(amountValue,
										selectedProductId);
								// The fee check's result is joined with the earlier result, so a
								// failure found above is kept even when the fee passes.
								flag = this.checkByPercentage(feeRate, amountValue,
										feeTier.getCalculationType()) && flag;
							}else if (this.rgrFeeType.getSelectedIndex() == 2) {
								
								BigDecimal feeAmount = productEngine.selectFeeAmountForRedSpecialByProductId(amountValue,
										selectedProductId);
								flag =this.checkByAmount(feeAmount, amountValue,
										feeTier.getCalculationType()) && flag;
								
								
							}
					} catch (Exception e) {
						logger.error("Error during fee calculation for partial redemption", e);
						flag = false;
					}
					
					
				} 
			}

			else
			{
				// all redemption
				BigDecimal amountValue = availableUnit.multiply(NAVAsOfValue);

				if (feeTier != null && feeTier.getCalculationType() != null) {

					try { 
						
							if(this.rgrFeeType.getSelectedIndex() == 1 ) {
								
								BigDecimal feeRate = productEngine.selectFeeRateForRedSpecialByProductId(amountValue,
										selectedProductId);
								flag = this.checkByPercentage(feeRate, amountValue,
										feeTier.getCalculationType()) && flag;
							}else if (this.rgrFeeType.getSelectedIndex() == 2) {
								
								BigDecimal feeAmount = productEngine.selectFeeAmountForRedSpecialByProductId(amountValue,
										selectedProductId);
								flag =this.checkByAmount(feeAmount, amountValue,
										feeTier.getCalculationType()) && flag;
								
							}
					} catch (Exception e) {
						logger.error("Error during fee calculation for all redemption", e);
						flag = false;
					}					
				} 
			}

			// Nothing chosen, or the placeholder at index 0, counts as no settlement account.
			if (cmbSettlementAccount.getSelectedItem() == null || cmbSettlementAccount.getSelectedIndex() == 0)
			{
				errSettlementAccount.setVisible(true);
				flag = false;
			}
		}

		return flag;
	}
	
	/**
	 * In selling agent mode the sales person must hold the product type's certifications: missing
	 * ones are reported first, and only when none are missing are expired ones looked up. Names
	 * are joined as "A, B" into the message. Custodian mode passes; any other application type or
	 * any error fails.
	 */
	private boolean validateSales() {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			try {
				List<UUID> productTypes = new ArrayList<>();
				productTypes.add(selectedProduct.getProductType());
				List<LookupDetail> certs = transactionEngine.getRequiredCertification(productTypes, salesId);

				StringBuffer sb = null;
				String message = null;

				if (certs.size() > 0) {
					for (LookupDetail cert : certs) {
						if (sb == null) {
							sb = new StringBuffer(cert.getLookupValue());
							continue;
						}
						sb.append(", ").append(cert.getLookupValue());
					}
					message = "msg.ut.redemption.create.missingcertificate";
				} else {
					certs = transactionEngine.getExpiredCertification(productTypes, salesId);
					for (LookupDetail cert : certs) {
						if (sb == null) {
							sb = new StringBuffer(cert.getLookupValue());
							continue;
						}
						sb.append(", ").append(cert.getLookupValue());
					}
					message = "msg.ut.redemption.create.expiredcertificate";
				}

				if (sb != null) {
					org.zkoss.zul.Messagebox.show(CommonFns.getLabel(message, new Object[] { sb.toString() }),
							CommonFns.getLabel("error.error"), Messagebox.OK, "z-msgbox z-msgbox-error");
					return false;
				} else {
					return true;
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				return false;
			}
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			return true;

		}
		return false;
		
	}
	
	/**
	 * Runs validate, then validateSales, then date checks on the entered date. Only the first of
	 * holiday, issue date or passed cut-off is shown and stops the resubmission; a missing NAV
	 * only warns and the flow continues to the confirmation page.
	 */
	public void onClick$btnResubmit(Event e) throws DraritorException
	{
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");

		if (validate())
		{
			try
			{
				if (validateSales())
				{
					FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext()
							.getBean("FundPriceEngine");

					Date date = this.dtbTransactionDate.getValue();
					Date now = new Date();
					StringBuffer sbHoliday = null;
					StringBuffer sb = null;
					StringBuilder sbIssuedDate = null;
					StringBuilder sbNoNAV = null;

					Date cutoff = this.selectedProduct.getDailyCutOffTime();
					if (businessUtil.isHoliday(date, selectedProduct.getProductType()))
					{
						sbHoliday = new StringBuffer(selectedProduct.getProductName());
					}
					// Once the daily cut-off has passed, an active cut-off window still allows the
					// order when now lies between its start and end; without a window the order is
					// stopped.
					if (DateUtil.isAfterTime(cutoff, date))
					{
						if (hasNextCutOffSchedule)
						{
							if (now.compareTo(nextCutOffScheduleTime) < 0 || now.compareTo(nextEndCutOffScheduleTime) > 0)
							{
								sb = new StringBuffer(selectedProduct.getProductName());
							}
						}
						else
						{
							sb = new StringBuffer(selectedProduct.getProductName());
						}
					}

					if (DateUtil.isAfter(date, selectedProduct.getIssueDate()))
					{
						sbIssuedDate = new StringBuilder(selectedProduct.getProductName());
					}

					// Warns when the entered date is not today and no fund price exists for it.
					if (    	       
							!DateUtil.isEqual(date, now)
					    && 
							null == fundPriceEngine.getFundPriceByProductAndDate(selectedProduct.getProductId(), date)
				    )
					{
						sbNoNAV = new StringBuilder(selectedProduct.getProductName());
					}
					

					if (sbHoliday != null)
					{
						try
						{
							org.zkoss.zul.Messagebox.show(
									CommonFns.getLabel("msg.ut.redemption.create.holiday",
											new Object[] { sbHoliday.toString() }),
									CommonFns.getLabel("error.error"), Messagebox.OK, "z-msgbox z-msgbox-error");

						}
						catch (InterruptedException e1)
						{
							logger.error(e1.getMessage(), e1);
						}
					}
					else if (sbIssuedDate != null)
					{
						try
						{
							org.zkoss.zul.Messagebox.show(
									CommonFns.getLabel("msg.ut.redemption.create.issueddate",
											new Object[] { sbIssuedDate.toString() }),
									CommonFns.getLabel("error.error"), Messagebox.OK,
									"z-msgbox z-msgbox-information");

						}
						catch (InterruptedException ie)
						{
							logger.error(ie.getMessage(), ie);
						}
					}
					else if (sb != null)
					{
						try
						{
							org.zkoss.zul.Messagebox.show(
									CommonFns.getLabel("msg.ut.redemption.create.cutoffexceeded",
											new Object[] { sb.toString() }),
									CommonFns.getLabel("error.error"), Messagebox.OK, "z-msgbox z-msgbox-error");

						}
						catch (InterruptedException e1)
						{
							logger.error(e1.getMessage(), e1);
						}
					}
					else
					{
						if (sbNoNAV != null)
						{
							try
							{
								org.zkoss.zul.Messagebox.show(
										CommonFns.getLabel("msg.ut.redemption.create.nonav",
												new Object[] { sbNoNAV.toString() }),
										CommonFns.getLabel("common.warning"), Messagebox.OK,
										"z-msgbox z-msgbox-information");

							}
							catch (InterruptedException ie)
							{
								logger.error(ie.getMessage(), ie);
							}
						}

						// The map goes to the confirmation page with this window as the one to
						// leave; errors from getArg end up in the catch below and are only logged.
						Map<String, Object> arg = getArg();

						navigateTo(ResourceHelper.getUtResource("zul.UTRedemptionRejectedConfirm"), arg, self);
					}

				}
			}
			catch (DraritorException e2)
			{
				logger.error(e2.getMessage(), e2);
			}
		}
	}
	
	public void onClick$btnBack(Event e)
	{

		backTo(parent.getWinRejectedList(), winUTRedemptionResubmit);
	}
	
	/**
	 * Opens the sales search as a modal window; the dialog calls back through doAfterSelectSales
	 * or doAfterSelectReferral on this composer.
	 */
	public void onClick$btnSalesSearch(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();
		args.put("caller", this);
		args.put("object", sales);
		args.put("for", "sales");

		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchSales"), winUTRedemptionResubmit,
				args);

		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e1) {
			logger.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			logger.error(e1.getMessage(), e1);
		}
	}

	@Override
	public void doAfterSelectSales(Sales sales) {
		if (sales.getSalesId() != null) {
			this.txtSalesCode.setValue(sales.getSalesCode());
			this.txtSalesName.setValue(sales.getSalesName());
			this.salesId = sales.getSalesId();
			this.salesBranchId = sales.getBranchId();
		}

	}

	@Override
	public void doAfterSelectReferral(Sales sales) {
		if (sales.getSalesId() != null) {
			this.txtReferralInfo.setValue(sales.getSalesCode());
		}
	}
	
	public void onClick$btnBranchSearch(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();
		args.put("caller", this);
		args.put("object", branch);

		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchBranch"), winUTRedemptionResubmit,
				args);

		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e1) {
			logger.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			logger.error(e1.getMessage(), e1);
		}
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		if (branch.getBranchId() != null) {
			this.txtBranchCode.setValue(branch.getBranchCode());
			this.txtBranchName.setValue(branch.getBranchName());
			this.branchId = branch.getBranchId();
			this.lblBranchId.setValue(branch.getBranchId().toString());
		}
		getProductTypes(getTransaction());
	}
	
	/**
	 * Full redemption forces the by-unit option and locks every redemption input; partial
	 * redemption unlocks both options and the box that matches the current choice.
	 */
	public void onCheck$rgrRedemptionType()
	{
		int id = this.rgrRedemptionType.getSelectedIndex();
		if (id != -1)
		{
			switch (id)
			{
				case 0:
					this.rgrRedemptionBy.setSelectedIndex(0);
					this.rdoUnit.setDisabled(true);
					this.txtRedemptionByUnit.setDisabled(true);
					this.rdoAmountRedemptionBy.setDisabled(true);
					this.txtRedemptionByAmount.setDisabled(true);
					break;
				case 1:
					this.rdoUnit.setDisabled(false);
					this.rdoAmountRedemptionBy.setDisabled(false);
					int idRedby = this.rgrRedemptionBy.getSelectedIndex();
					if (idRedby != -1)
					{
						switch (idRedby)
						{
							case 0:
								this.txtRedemptionByUnit.setDisabled(false);
								this.txtRedemptionByAmount.setDisabled(true);
								break;
							case 1:
								this.txtRedemptionByUnit.setDisabled(true);
								this.txtRedemptionByAmount.setDisabled(false);
								break;
						}
					}
					break;
			}
		}
	}
	
	public void onCheck$rgrRedemptionBy()
	{
		int id = this.rgrRedemptionBy.getSelectedIndex();
		if (id != -1)
		{
			switch (id)
			{
				case 0:
					this.txtRedemptionByUnit.setDisabled(false);
					this.txtRedemptionByAmount.setDisabled(true);
					break;
				case 1:
					this.txtRedemptionByUnit.setDisabled(true);
					this.txtRedemptionByAmount.setDisabled(false);
					break;
			}
		}
	}
	/**
	 * Checks that the request fits the branch's redemption quota: it fails when quota is below the
	 * request plus what is already used. Example: quota 1000, used 800, request 250 gives 1050,
	 * over the quota. Full redemption uses the available units; partial uses the entered unit or
	 * amount. Any exception is logged and the check passes.
	 */
	public boolean checkProductQuota(){

		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		ProductQuota quota = null;

		BigDecimal quotaUnit = new BigDecimal(0);
		BigDecimal quotaAmount = new BigDecimal(0);

		if (rgrRedemptionType.getSelectedIndex() == 0) {
			try {
				quota = productEngine.searchCorrespondentRedmUnitQuotaByProductIdAndBranchId(selectedProductId,
						UUID.fromString(lblBranchId.getValue()));
				quotaUnit = quota.getRedmQuotaUnit();
				BigDecimal usedQuotaUnit = quota.getCurrRedmUnit();

				logger.debug("used quota: " + usedQuotaUnit);
				logger.debug("redm unit: " + availableUnit);
				logger.debug(quotaUnit.compareTo(availableUnit.add(usedQuotaUnit)) < 0);

				if (quotaUnit.compareTo(availableUnit.add(usedQuotaUnit)) < 0) {
					errOutOfUnit.setVisible(true);

					return false;
				}

			} catch (Exception e) {
				logger.debug(e);
			}
			return true;
		}

		if (rgrRedemptionBy.getSelectedIndex() == 0) {
			try {
				quota = productEngine.searchCorrespondentRedmUnitQuotaByProductIdAndBranchId(selectedProductId,
						UUID.fromString(lblBranchId.getValue()));
				quotaUnit = quota.getRedmQuotaUnit();
				BigDecimal usedQuotaUnit = quota.getCurrRedmUnit();

				logger.debug("used quota: " + usedQuotaUnit);
				logger.debug("redm unit: " + txtRedemptionByUnit.getValue());
				logger.debug(quotaUnit.compareTo(txtRedemptionByUnit.getValue().add(usedQuotaUnit)) < 0);

				if (quotaUnit.compareTo(txtRedemptionByUnit.getValue().add(usedQuotaUnit)) < 0) {
					errOutOfUnit.setVisible(true);

					return false;
				}

			} catch (Exception e) {
				logger.debug(e);
			}
			return true;
		}

		if (rgrRedemptionBy.getSelectedIndex() == 1) {
			try {
				quota = productEngine.searchCorrespondentRedmAmountQuotaByProductIdAndBranchId(selectedProductId,
						UUID.fromString(lblBranchId.getValue()));
				quotaAmount = quota.getRedmQuotaAmount();
				BigDecimal usedQuotaAmount = quota.getCurrRedmAmount();

				logger.debug("used quota: " + usedQuotaAmount);
				logger.debug("redm amount: " + txtRedemptionByAmount.getValue());
				logger.debug(quotaAmount.compareTo(txtRedemptionByAmount.getValue().add(usedQuotaAmount)) < 0);

				if (quotaAmount.compareTo(txtRedemptionByAmount.getValue().add(usedQuotaAmount)) < 0) {
					errOutOfAmount.setVisible(true);

					return false;
				}

			} catch (Exception e) {
				logger.debug(e);
			}
			return true;
		}
		return true;

	}
	
	/**
	 * Enables only the input that matches the chosen fee type; index 0 disables both.
	 */
	public void onCheck$rgrFeeType()
	{
		int id = this.rgrFeeType.getSelectedIndex();
		if (id != -1)
		{
			switch (id)
			{
				case 0:
					this.txtPercentage.setDisabled(true);
					this.txtAmount.setDisabled(true);
					break;
				case 1:
					this.txtPercentage.setDisabled(false);
					this.txtAmount.setDisabled(true);
					break;
				case 2:
					this.txtPercentage.setDisabled(true);
					this.txtAmount.setDisabled(false);
					break;
			}
		}
	}
	
	/**
	 * Reloads the product data and the promo code list for the chosen product, without
	 * preselecting a promo code.
	 */
	public void onSelect$cmbProductName(Event e) {
		try {
			if (this.cmbProductName.getSelectedItem().getValue() != "0") {
				populateProduct(UUID.fromString(this.cmbProductName.getSelectedItem().getValue().toString()));
				getPromoCode(UUID.fromString(this.cmbProductName.getSelectedItem().getValue().toString()), null);
			}
		} catch (DraritorException e1) {
			logger.error(e1.getMessage(), e1);
		}
	}
	
	/**
	 * Reloads redemption fee tiers for the entered date into the fee grid; errors are logged and
	 * the grid keeps the row renderer getFeeTier installed last.
	 */
	public void populateFeeTier() {
		try {
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			List<draritor.avantrade.ut.model.domain.FeeTier> listFeeTier = transactionEngine.getFeeRateByProduct(
					this.selectedProductId, FeeType.REDM.getCode(), dtbTransactionDate.getValue());
			feeTierModelList = new ListModelList(listFeeTier);
			this.gridRedemptionFee.setModel(feeTierModelList);
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * A new date can change business day, cut-off, available units and NAV, so the product is
	 * repopulated before the fee tiers are reloaded.
	 */
	public void onChange$dtbTransactionDate(Event e)
	{
		try
		{
			populateProduct(UUID.fromString(cmbProductName.getSelectedItem().getValue().toString()));
		}
		catch(Exception e1)
		{
			logger.error(e1.getMessage(), e1);
		}
		populateFeeTier();
	}
	
	/**
	 * Works out the transaction unit from the current inputs and asks the engine for the applied
	 * fee rate, rounded to 2 places half-even, so 1.255 becomes 1.26 and 1.245 becomes 1.24. DSC
	 * products show that single rate in the fee grid; other products show the redemption fee tiers
	 * for trxDate.
	 */
	public void getFeeTier(UUID productId) throws DraritorException
	{
		logger.info("start get fee tier");
		
		BigDecimal trxUnit = getRedTrxUnit(productId);
		logger.info("trxUnit: " + trxUnit);
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		Product product = transactionEngine.getProductById(productId);
		Map<String, Object> redFeeRate = transactionEngine.getRedemptionFeeRate(productId, transaction.getCustomerId(), trxUnit, dtbTransactionDate.getValue());
		if(product.getDsc() != null && product.getDsc().equals(BooleanStatus.Yes.getCode())) {
			this.dscAppliedFeeRate = ((BigDecimal) redFeeRate.get("FEE_RATE")).setScale(2, RoundingMode.HALF_EVEN);
			this.appliedRedFeeRate = null;

			logger.info("dsc applied fee rate: " + this.dscAppliedFeeRate);
			List<BigDecimal> listFeeRate = new ArrayList<>();

			listFeeRate.add(this.dscAppliedFeeRate);
			
			feeTierModelList = new ListModelList(listFeeRate);
			this.gridRedemptionFee.setModel(feeTierModelList);
			this.gridRedemptionFee.setRowRenderer(createDSCRedemptionFeeRateRowRenderer());
		} else {
			this.appliedRedFeeRate = ((BigDecimal) redFeeRate.get("FEE_RATE")).setScale(2, RoundingMode.HALF_EVEN);
			this.dscAppliedFeeRate = null;
			
			logger.info("applied fee rate: " + this.appliedRedFeeRate);
			
			List<FeeTier> listFeeTier = transactionEngine.getFeeRateByProduct(productId, FeeType.REDM.getCode(), this.trxDate);
			feeTierModelList = new ListModelList(listFeeTier);
			this.gridRedemptionFee.setModel(feeTierModelList);
			this.gridRedemptionFee.setRowRenderer(feeTierGridRowRenderer());
		}
	
	}
	
	/**
	 * Full redemption uses all available units; partial by unit uses the entry, or zero when
	 * empty; partial by amount divides the rounded amount by the NAV. That division keeps the
	 * amount's scale: 1000.00 over 1234.5678 gives 0.81, then 0.8100 at four unit decimals.
	 */
	private BigDecimal getRedTrxUnit(UUID productId) throws DraritorException {
		logger.info("==================== Start getRedTrxUnit ====================");
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");

		Product product = transactionEngine.getProductById(productId);
        RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(product.getUnitRounding());
        RoundingMode roundingModeAmount = FormatterUtil.getRoundingMode(product.getAmountRounding());
        BigDecimal trxUnit = null;
        
        if (this.rgrRedemptionType.getSelectedIndex() == 0) {
			trxUnit = this.availableUnit.setScale(product.getUnitDecimal().shortValue(), roundingModeUnit);
		} else if (this.rgrRedemptionBy.getSelectedIndex() == 0) {
			if (this.txtRedemptionByUnit.getValue() != null) {
				trxUnit = this.txtRedemptionByUnit.getValue().setScale(product.getUnitDecimal().shortValue(), roundingModeUnit);
			} else {
				trxUnit = BigDecimal.ZERO;
			}
		} else if (this.txtRedemptionByAmount.getValue() != null) {
			BigDecimal trxAmount = this.txtRedemptionByAmount.getValue().setScale(product.getAmountDecimal().shortValue(), roundingModeAmount);
			trxUnit = trxAmount.divide(this.NAVAsOfValue, RoundingMode.HALF_UP).setScale(product.getUnitDecimal().shortValue(), roundingModeUnit);
		} else {
			trxUnit = BigDecimal.ZERO;
		}
        
		logger.info("transaction unit: " + trxUnit);
		
		logger.info("==================== End getRedTrxUnit ====================");
		return trxUnit;
	}
	
	/**
	 * DSC fee grid rows show a dash in the bound column and the rate's plain string, for example
	 * 1.26.
	 */
	protected SerializableRowRenderer createDSCRedemptionFeeRateRowRenderer() {
		return new SerializableRowRenderer() {
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BigDecimal) data);
			}
			
			private void renderDataRow(Row row, BigDecimal feeRate) {
				new Label("-").setParent(row);
				logger.info("fee rate: " + feeRate);
				new Label(feeRate.toString()).setParent(row);
			}
		};
	}

	/**
	 * Only reacts when by-unit is the active option and a value is present; then the fee grid and
	 * promo list are recomputed for the new unit.
	 */
	public void onChange$txtRedemptionByUnit(Event e) throws DraritorException
	{
		if (this.rgrRedemptionBy.getSelectedIndex() == 0)
		{
			if (this.txtRedemptionByUnit.getValue() != null) {
				this.feeTierModelList.clear();
				getFeeTier(this.selectedProductId);
				getPromoCode(this.selectedProductId, null);
			}
		}
	}

	public void onChange$txtRedemptionByAmount(Event e) throws DraritorException
	{
		if (this.rgrRedemptionBy.getSelectedIndex() == 1)
		{
			if (this.txtRedemptionByAmount.getValue() != null) {
				this.feeTierModelList.clear();
				getFeeTier(this.selectedProductId);
				getPromoCode(this.selectedProductId, null);
			}
		}
	}
	
	/**
	 * The chosen radio's value attribute, set in the page, decides which box is checked: "1" looks
	 * at the unit box, anything else at the amount box. The fee grid is recomputed only when that
	 * box has a value; promo codes are not refreshed.
	 */
	public void onClick$rgrRedemptionBy(Event e) throws DraritorException
	{
		if (this.rgrRedemptionBy.getSelectedItem().getValue().equals("1"))
		{
			if (this.txtRedemptionByUnit.getValue() != null) {
				this.feeTierModelList.clear();
				getFeeTier(this.selectedProductId);
			}
		}
		else
		{
			if (this.txtRedemptionByAmount.getValue() != null) {
				this.feeTierModelList.clear();
				getFeeTier(this.selectedProductId);
			}
		}
	}
	
	/**
	 * Value "1" recomputes fees and promo codes unconditionally; for the other option, fees are
	 * recomputed only when the active redemption box holds a value.
	 */
	public void onClick$rgrRedemptionType(Event e) throws DraritorException {
		if (this.rgrRedemptionType.getSelectedItem().getValue().equals("1")) {
			this.feeTierModelList.clear();
			getFeeTier(this.selectedProductId);
			getPromoCode(this.selectedProductId, null);
		} else {
			if ((this.rgrRedemptionBy.getSelectedIndex() == 0 && this.txtRedemptionByUnit.getValue() != null) || (this.rgrRedemptionBy.getSelectedIndex() == 1 && this.txtRedemptionByAmount.getValue() != null)) {
				this.feeTierModelList.clear();
				getFeeTier(this.selectedProductId);
			}
		}
	}
	
	/**
	 * Lists promo codes valid for a redemption of this product on trxDate, for the customer,
	 * account, amount and holding days; without trxDate or NAVDate the current time is used. The
	 * stored or earlier selection is kept when still offered.
	 */
	private void getPromoCode(UUID productId, UUID selectedPromoCodeId) throws DraritorException {
		PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper.getApplicationContext()
				.getBean("promoCodeEngine");
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");

		Short redTrxType = TransactionTypePromoCode.RED.getCode();
		Date todayDate = trxDate != null ? trxDate : new Date();
		Date priceDate = NAVDate != null ? NAVDate : new Date();
		Integer holdingDays = transactionEngine.getHoldingDays((UUID) arg.get("customerID"), productId, priceDate);
		BigDecimal trxAmountValue = new BigDecimal(0);

		// The amount follows the same rules as getRedTrxUnit: 100 available units at a NAV of 1500
		// give 150000 for a full redemption. With no usable input the amount stays zero.
		if (rgrRedemptionType.getSelectedIndex() == 0 && availableUnit != null) {
			trxAmountValue = availableUnit.multiply(NAVAsOfValue);
		} else if (rgrRedemptionBy.getSelectedIndex() == 0 && txtRedemptionByUnit.getValue() != null) {
			trxAmountValue = txtRedemptionByUnit.getValue().multiply(NAVAsOfValue);
		} else if (txtRedemptionByAmount.getValue() != null) {
			trxAmountValue = txtRedemptionByAmount.getValue();
		}

		if ((trxAmountValue != null)) {
			// search promo code
			List<PromoCode> listPromoCode = promoCodeEngine.searchPromoCodeTrx(redTrxType, todayDate, productId,
					(UUID) arg.get("customerID"), (UUID) arg.get("invAccountID"), trxAmountValue, holdingDays);
			// The current choice's label is saved before the list is cleared, so an item with the
			// same code can be reselected afterwards.
			String selectedPromoCode = CommonFns.getLabel("lbl.common.pleaseselect");
			if (ComponentValidation.isSelected(cmbPromoCode)) {
				selectedPromoCode = cmbPromoCode.getSelectedItem().getLabel();
			}
			cmbPromoCode.getItems().clear();

			// Please Select
			Listitem pleaseSelect = new Listitem();
			pleaseSelect.setValue("0");
			pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
			pleaseSelect.setParent(cmbPromoCode);

			// data
			for (PromoCode promoCode : listPromoCode) {
				Listitem listitem = new Listitem();
				listitem.setValue(promoCode.getPromoCodeId());
				listitem.setLabel(promoCode.getPromoCode());

				if (selectedPromoCodeId != null && selectedPromoCodeId.equals(promoCode.getPromoCodeId())) {
					listitem.setSelected(true);
				}

				if (!CommonFns.getLabel("lbl.common.pleaseselect").equals(selectedPromoCode)
						&& promoCode.getPromoCode().equals(selectedPromoCode)) {
					listitem.setSelected(true);
				}

				listitem.setParent(cmbPromoCode);
			}

		}
	}
	/**
	 * Checks the entered fee percentage: it must be present and between 0 and 100, and may not
	 * exceed the special tier's cap. A percentage tier caps it at the rate directly; an amount
	 * tier's fee is first turned into a percentage of the redemption. Example: 2500 on 200000 at
	 * two places gives 1.25, so 1.5 fails.
	 */
	private boolean checkByPercentage(BigDecimal feeRate, BigDecimal amount, Short calculationType) throws DraritorException {
		
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		
		boolean flag = true;
		if ( this.txtPercentage.getValue() == null) {
			flag = false;
			this.errPercentageValue.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.percentage"));
			this.errPercentageValue.setVisible(true);
		} else {
			if ((this.txtPercentage.getValue().compareTo(BigDecimal.ZERO) == -1)
					|| (this.txtPercentage.getValue().compareTo(UTRedemptionResubmitComposer.ONE_HUNDREDS) == 1)) {
				this.errPercentageValue.setValue((CommonFns.getLabel("msg.ut.redemption.percentagevalue")));
				this.errPercentageValue.setVisible(true);
				flag = false;
			}
			
			if ( feeRate != null && calculationType.equals(FeeCalculationType.PERCENTAGE.getCode())) {
			
				if (this.txtPercentage.getValue().compareTo(feeRate) > 0) {
					String rate = feeRate.toString();
					this.errPercentageValue
							.setValue((CommonFns.getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[] {rate })));
					this.errPercentageValue.setVisible(true);
					flag = false;
				}
			}else {
				
				BigDecimal feeAmount = productEngine.selectFeeAmountForRedSpecialByProductId(amount,
						selectedProductId);
				
				if ( feeAmount != null && calculationType.equals(FeeCalculationType.AMOUNT.getCode())) {
					BigDecimal valueCheck = specialFeeConverter(feeAmount, amount, false);
					if (this.txtPercentage.getValue().compareTo(valueCheck) > 0) {
						flag = false;
						String value = valueCheck.toString();
						this.errPercentageValue.setValue(
								(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[] { value })));
						this.errPercentageValue.setVisible(true);
					}
				}
				
				
			}
		}
		return flag;

	}
	/**
	 * Checks the entered fee amount: it must be present, between zero and the redemption amount,
	 * and within the special tier's cap. An amount tier caps it directly; a percentage tier's rate
	 * is turned into an amount. Example: 1.5 on 200000 gives 3000.00, so 3500 fails.
	 */
	private boolean checkByAmount(BigDecimal feeAmount, BigDecimal amountValue, Short calculationType) throws DraritorException {

		
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");

		boolean flag = true;
			if ( ComponentValidation.isEmptyDecimalbox(this.txtAmount, this.errAmount)) {
				flag = false;
				this.errAmount.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount"));
			} else {
				if ((this.txtAmount.getValue().compareTo(BigDecimal.ZERO) == -1)
						|| (this.txtAmount.getValue().compareTo(amountValue) == 1)) {
					this.errAmountValue.setValue((CommonFns.getLabel("msg.ut.redemption.amountvalue")));
					this.errAmountValue.setVisible(true);
					flag = false;
				}
				
				if ( feeAmount != null && calculationType.equals(FeeCalculationType.AMOUNT.getCode())) {
					
					if (this.txtAmount.getValue().compareTo(feeAmount) > 0) {
						String value = feeAmount.toString();
						this.errAmountValue
								.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[] { value }));
						this.errAmountValue.setVisible(true);
						flag = false;
					}
				} else {
					BigDecimal feeRate = productEngine.selectFeeRateForRedSpecialByProductId(amountValue,
							selectedProductId);
					
					if ( feeRate != null && calculationType.equals(FeeCalculationType.PERCENTAGE.getCode())) {
				
						BigDecimal valueCheck = specialFeeConverter(feeRate, amountValue, true);
						
						if (this.txtAmount.getValue().compareTo(valueCheck) > 0) {
							flag = false;
							String value = valueCheck.toString();
							this.errAmountValue.setValue(
									(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[] { value })));
							this.errAmountValue.setVisible(true);
						}
					}
				}
			}
		
		return flag;
	}
	
	/**
	 * With true the rate is treated as a percentage and turned into an amount; with false an
	 * amount is turned into a percentage of the redemption. Both round to productDecimal with the
	 * product's amount rounding; on any failure the result is zero, so the caller's cap becomes
	 * zero.
	 */
	private BigDecimal specialFeeConverter( BigDecimal feeRate, BigDecimal amount, boolean calculationType) {
		
		BigDecimal result = BigDecimal.ZERO;
		
		try {
			ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
			Product product = productEngine.loadProductDetail(selectedProductId);
			if(calculationType) {
				// Dividing by 100 always ends in a finite decimal, so this division without a
				// scale cannot throw for lack of an exact result.
				result = feeRate.divide(ONE_HUNDREDS);
				result = result.multiply(amount).setScale(productDecimal, Rounding.roundingFrom(product.getAmountRounding().shortValue()).getRoundingMode());
			} else {
				// The fee is multiplied by 100 before the division, so the percentage itself keeps
				// productDecimal places. So a fee of 15000 on 1000000, at two places, gives 1.50.
				result = feeRate.multiply(ONE_HUNDREDS);
				result = result.divide(amount, productDecimal, Rounding.roundingFrom(product.getAmountRounding().shortValue()).getRoundingMode());
			}
			 
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return result;
	}
}
