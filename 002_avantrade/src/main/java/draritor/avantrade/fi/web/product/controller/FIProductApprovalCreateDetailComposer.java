/*
 * A ZK composer that shows a read-only detail view of a fixed-income product awaiting approval and
 * lets the checker approve or reject it. doAfterCompose reads the product from the creation
 * arguments and fills the labels and grids through the init methods. Those methods resolve IDs
 * through lookup engines fetched from the Spring context and turn enum codes into display text.
 * The approve and reject buttons open a confirm dialog whose map carries an Action key.
 * confirmDialogDoYes reads that key, takes the AVMData entry from the creation arguments, and
 * calls the product engine. It then navigates to the notify page on success or shows the returned
 * error in errCommonError.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.fi.model.constant.AccruedCalculationType;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.CouponFrequency;
import draritor.avantrade.fi.model.constant.CouponType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.constant.ProductSecurityType;
import draritor.avantrade.fi.model.constant.SellType;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.domain.BranchQuota;
import draritor.avantrade.fi.model.domain.Coupon;
import draritor.avantrade.fi.model.domain.FeeStructure;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.ProductEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * The labels, grids and text boxes are never assigned in this class, so they must be wired from
 * the page by the base composer. They are null if the page has no matching component.
 */
public class FIProductApprovalCreateDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -800739489986755885L;

	/**
	 * The enclosing approval window, cast from MainWinFIProductApproval in doAfterCompose. It
	 * supplies the summary window for going back and the create page path for the notify screen.
	 */
	private AbstractMainWindowApproval parent;
	private Window winFIProductApprovalCreateDetail;

	private static final Logger log = LogManager
			.getLogger(FIProductApprovalCreateDetailComposer.class);

	/**
	 * Key in the composer's creation arguments under which the pending approval record
	 * (AVMApplicationData) is passed. Both confirm branches need it.
	 */
	private static final String AVM_DATA = "AVMData";

	private static final String MODULE_NAME = "Product";

	private final String COUPON_FORMAT_KEY = "format.decimal.coupon";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

	/**
	 * Pattern comes from the FI resource key above. Coupon rates are stored as fractions and are
	 * multiplied by multiple before formatting, so 0.0725 is shown from 7.25.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(
			ResourceHelper.getFiResource(COUPON_FORMAT_KEY));
	/**
	 * Used for call and put option prices, which are likewise multiplied by 100 first, so a stored
	 * 1.01 is formatted as 101.
	 */
	private static final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	
	/**
	 * Prefix for the settlement period, so a period of 2 days is shown as "T + 2".
	 */
	private static final String SETTLEMENT_PREFIX = "T + ";

	/**
	 * One date format per composer, shared by every date label and by the fee and coupon row
	 * renderers.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateFormat());

	// product information
	private Label lblSecurityCode;
	private Label lblSecurityName;
	private Label lblProductType;
	private Label lblIssuerName;
	private Label lblCurrency;
	private Label lblCustodyBank;
	private Label lblInstrumentType;
	private Label lblISINCode;
	private Label lblIssuedDate;
	private Label lblFirstCouponDate;
	private Label lblMaturityDate;
	private Label lblProductCategory;
	private Label lblExternalCode;
	private Label lblSecurityType;
	private Label lblCustomerSegment;
	private Label lblCustomerCitizenship;
	private Label lblActive;

	// business rule
	private Label lblBasisType;
	private Label lblRating;
	private Label lblCallOptionFlag;
	private Label lblCallOptionDate;
	private Label lblCallOptionPrice;
	private Label lblPutOptionFlag;
	private Label lblPutOptionDate;
	private Label lblPutOptionPrice;
	private Label lblSellType;

	private Label lblAmountPerUnit;
	private Label lblIncrementAmount;
	private Label lblMinimumBuying;
	private Label lblMaximumBuying;
	private Label lblPrimaryMarket;

	private Label lblOfferingStartDate;
	private Label lblOfferingEndDate;
	private Label lblAllotmentDate;
	private Label lblDistributionDate;
	private Label lblSettlementDate;

	private Label lblSettlementAccountName;
	private Label lblSettlementAccount;
	private Label lblTempSavingAccountName;
	private Label lblTempSavingAccountNumber;
	private Label lblFeeAccountName;
	private Label lblFeeAccountNumber;
	private Label lblCalculationType;

	// coupon
	private Label lblCouponType;
	private Label lblCouponFrequency;
	private Label lblBenchmarkReference;
	private Label lblCouponRate;

	private ListModelList couponModelList;
	private Grid grdCoupon;
	/**
	 * Running row number for the coupon grid. It is reset only when the coupon renderer is created
	 * and is incremented after each rendered row.
	 */
	private int indexCoupon;
	/**
	 * Set in initBusinessRule and read by the coupon renderer to compute day counts. When it stays
	 * null, the day column is left blank.
	 */
	private BasisType basisType = null;

	// quota / branch
	private Label lblDefaultQuota;
	private Label lblCustomerQuota;

	private ListModelList branchModelList;
	private Grid grdBranch;

	// fee
	private ListModelList feeModelList;
	private Grid grdFee;

	// investor
	private Grid grdInvestor;

	// booking window

	private ListModelList bookingWindowModelList;

	// delership view
	private Div divDelershipView;

	private Label lblCurrentInventory;

	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;

	/**
	 * Factor that turns stored fractions (coupon rates, option prices) into percentage figures for
	 * display.
	 */
	private BigDecimal multiple = BigDecimal.valueOf(100);
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

	/**
	 * Map key and its two values exchanged between the button handlers and confirmDialogDoYes.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast assumes this window is placed directly inside the approval main window.
		// Registering it as the parent's detail window lets the parent refer back to it.
		parent = (MainWinFIProductApproval) winFIProductApprovalCreateDetail
				.getParent();
		parent.setWinDetail(winFIProductApprovalCreateDetail);

		// Without a product argument, no label or grid is filled and the page keeps its declared
		// values.
		Product product = (Product) arg.get("product");
		if (product != null) {
			initProductInfo(product);
			initBusinessRule(product);

			// coupon information
			if (product.getInstrumentType().shortValue() == InstrumentType.COUPON
					.getCode()) {
				initCoupon(product);
			}

			// fee structure information
			List<FeeStructure> listFeeStructure = product.getFeeStructures();
			// The fee grid always gets a model and renderer, even when the list is null or empty.
			initFee(listFeeStructure);

			// quota and branch information
			initBranchAndQuota(product);

		}

	}

	/**
	 * Fills the product information section. Each reference ID is resolved through a lookup, and a
	 * null result leaves the label as it was instead of failing.
	 */
	private void initProductInfo(Product product) throws DraritorException {
		lblSecurityCode.setValue(product.getProductCode());
		lblSecurityName.setValue(product.getProductName());

		ProductType productType = getProductType(product.getProductType());
		if (productType != null) {
			lblProductType.setValue(productType.getProductTypeName());
		}
		BondIssuer bondIssuer = getBondIssuer(product.getBondIssuerId());
		if (bondIssuer != null) {
			lblIssuerName.setValue(bondIssuer.getBondIssuerName());
		}
		Currency currency = getCurrency(product.getCurrency());
		if (currency != null) {
			lblCurrency.setValue(currency.getCurrencyName());
		}
		Custodian custodian = getCustodian(product.getCustodyId());
		if (custodian != null) {
			lblCustodyBank.setValue(custodian.getFullName());
		}
		// The instrument type code is turned into its display value through the InstrumentType
		// enum.
		lblInstrumentType.setValue(InstrumentType.getInstrumentType(
				product.getInstrumentType()).getValue());
		lblISINCode.setValue(product.getIsinCode());
		log.debug("getIssuedDate : " + product.getIssuedDate());
		if (product.getIssuedDate() != null) {
			lblIssuedDate.setValue(format.format(product.getIssuedDate()));
		}

		log.debug("getFirstCouponDate : " + product.getFirstCouponDate());
		if (product.getFirstCouponDate() != null) {
			lblFirstCouponDate.setValue(format.format(product
					.getFirstCouponDate()));
		}

		log.debug("getMaturityDate : " + product.getMaturityDate());
		if (product.getMaturityDate() != null) {
			lblMaturityDate.setValue(format.format(product.getMaturityDate()));
		}

		LookupDetail lookupDetail = getLookupDetail(product
				.getProductCategory());
		if (lookupDetail != null) {
			lblProductCategory.setValue(lookupDetail.getLookupValue());
		}
		lblExternalCode.setValue(product.getExternalCode());
		log.info("lalalalal : " + product.getOnshoreFlag());
		if (product.getOnshoreFlag() != null) {
			lblSecurityType.setValue(getSecurityType(product.getOnshoreFlag()));
		}
		if (product.getCustomerSegments() != null
				&& product.getCustomerSegments().size() > 0) {
			lblCustomerSegment.setValue(getCustomerSegment(product
					.getCustomerSegments()));
		}
		// Builds a comma-separated list from the two allow flags. With both set to Yes it grows to
		// "WNI value, WNA value, " and the trailing ", " is cut below. With neither set it stays
		// empty.
		String customerCitizenship = "";
		if (product.getAllowDomesticFlag().shortValue() == BooleanStatus.Yes
				.getCode()) {
			customerCitizenship += Citizenship.WNI.getValue() + ", ";
		}
		if (product.getAllowForeignFlag().shortValue() == BooleanStatus.Yes
				.getCode()) {
			customerCitizenship += Citizenship.WNA.getValue() + ", ";
		}
		if (customerCitizenship.equals("")) {
			lblCustomerCitizenship.setValue("");
		} else {
			// Removes the last two characters, which are always the ", " appended after the final
			// entry.
			lblCustomerCitizenship.setValue(customerCitizenship
					.substring(0, customerCitizenship.length() - 2));
		}

		if (product.getActiveStatus() != null) {
			lblActive.setValue(getActiveStatus(product.getActiveStatus()));
		}

	}

	/**
	 * Fills the business rule section and also stores basisType for the coupon renderer.
	 * initCoupon runs after this method in doAfterCompose.
	 */
	private void initBusinessRule(Product product) {
		if (product.getBasisType() != null) {
			basisType = BasisType.fromInt(product.getBasisType().shortValue());
		}
		lblRating.setValue(product.getRating());
		if (product.getAmountPerUnit() != null) {
			// Amounts, limits and quotas all share the nominal decimal pattern.
			lblAmountPerUnit.setValue(numberFormatDecimal.format(product
					.getAmountPerUnit()));
		}
		if (product.getIncrementAmount() != null) {
			lblIncrementAmount.setValue(numberFormatDecimal.format(product
					.getIncrementAmount()));
		}
		if (product.getMinBuying() != null) {
			lblMinimumBuying.setValue(numberFormatDecimal.format(product
					.getMinBuying()));
		}
		if (product.getMaxBuying() != null) {
			lblMaximumBuying.setValue(numberFormatDecimal.format(product
					.getMaxBuying()));
		}

		lblSettlementAccountName.setValue(product.getSettlementAccountName());
		lblSettlementAccount.setValue(product.getSettlementAccount());

		lblTempSavingAccountName
				.setValue(product.getTempSavingAccountName());
		lblTempSavingAccountNumber.setValue(product.getTempSavingAccountNo());

		lblFeeAccountName.setValue(product.getFeeAccountName());
		lblFeeAccountNumber.setValue(product.getFeeAccountNo());

		if (product.getAccruedCalculationType() != null) {
			// The stored accrued calculation code is turned into its display value through the
			// enum.
			lblCalculationType.setValue(AccruedCalculationType.fromInt(
					product.getAccruedCalculationType().shortValue()).getValue());
		}

		if (product.getOfferingStartDate() != null) {
			lblOfferingStartDate.setValue(format.format(product
					.getOfferingStartDate()));
		}
		if (product.getOfferingEndDate() != null) {
			lblOfferingEndDate.setValue(format.format(product
					.getOfferingEndDate()));
		}
		if (product.getAllotmentDate() != null) {
			lblAllotmentDate.setValue(format.format(product.getAllotmentDate()));
		}
		if (product.getDistributionDate() != null) {
			lblDistributionDate.setValue(format.format(product
					.getDistributionDate()));
		}
		if (product.getBasisType() != null) {
			lblBasisType.setValue(getBasisType(product.getBasisType()));
		}

		if (product.getSellType() != null) {
			lblSellType.setValue(getSellType(product.getSellType()));
		}
		if (product.getCallOptionFlag() != null) {
			lblCallOptionFlag.setValue(BooleanStatus.fromInt(
					product.getCallOptionFlag().shortValue()).getDescription());
		}
		if (product.getCallOptionDate() != null) {
			lblCallOptionDate.setValue(format.format(product.getCallOptionDate()));
		}
		if (product.getCallOptionPrice() != null) {
			// The stored price is a fraction. For example, 0.98 becomes 98 before the percentage
			// pattern is applied.
			lblCallOptionPrice.setValue(numberFormatPercentage.format(product
					.getCallOptionPrice().multiply(multiple)));
		}
		if (product.getPutOptionFlag() != null) {
			lblPutOptionFlag.setValue(BooleanStatus.fromInt(
					product.getPutOptionFlag().shortValue()).getDescription());
		}
		if (product.getPutOptionDate() != null) {
			lblPutOptionDate.setValue(format.format(product.getPutOptionDate()));
		}
		if (product.getPutOptionPrice() != null) {
			lblPutOptionPrice.setValue(numberFormatPercentage.format(product
					.getPutOptionPrice().multiply(multiple)));
		}
		if (product.getPrimaryMarketFlag() != null) {
			lblPrimaryMarket.setValue(getPrimaryMarket(product
					.getPrimaryMarketFlag()));
		}
		if (product.getSettlementPeriod() != null) {
			// The settlement period in days is shown with the T-plus prefix. A period of 3 gives
			// "T + 3".
			lblSettlementDate.setValue(getSettlementAccount(product
					.getSettlementPeriod()));
		}

	}

	/**
	 * Fills the coupon header labels and the coupon schedule grid. The benchmark name is shown
	 * only when the ID resolves to a benchmark.
	 */
	private void initCoupon(Product product) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");

		if (product.getCouponType() != null) {
			lblCouponType.setValue(getCouponType(product.getCouponType()));
		}
		if (product.getCouponFrequency() != null) {
			lblCouponFrequency.setValue(getCouponFreq(product
					.getCouponFrequency()));
		}
		if (product.getBenchmarkId() != null) {
			InterestBenchmark interestBenchmark = fiReferenceLookupEngine
					.getInterestBenchmarkById(product.getBenchmarkId());

			if (interestBenchmark != null) {
				lblBenchmarkReference.setValue(interestBenchmark
						.getBenchmarkName());
			}
		}

		if (product.getCouponRate() != null) {
			// A coupon rate of 0.065 is multiplied to 6.5 before the coupon pattern is applied.
			lblCouponRate.setValue(couponFormat.format(product.getCouponRate()
					.multiply(multiple)));
		}

		// A fresh model is created each time. It is bound to grdCoupon only when the product has
		// at least one coupon.
		couponModelList = new ListModelList();
		if (product.getCoupons() != null && product.getCoupons().size() > 0) {
			getCouponGridList(product);
		}
	}

	private void initFee(List<FeeStructure> listFeeStructure) {
		feeModelList = new ListModelList();
		if (listFeeStructure != null && listFeeStructure.size() > 0) {
			feeModelList.addAll(listFeeStructure);
		}
		grdFee.setModel(feeModelList);
		grdFee.setRowRenderer(createGridFeeStructureRowRenderer());
	}

	/**
	 * Each fee row gets a link labelled with the fee structure name, which opens that structure
	 * through Search.viewFIFeeStructure, followed by its effective date.
	 */
	private SerializableRowRenderer createGridFeeStructureRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 311767376936349502L;

			public void render(final Row row, Object data) throws Exception {

				renderFee(row, (FeeStructure) data);

			}

			private void renderFee(Row row, final FeeStructure feeStructure) {

				A view = new A(feeStructure.getFeeStructureName());
				view.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {
							private static final long serialVersionUID = -512737334436279307L;

							@Override
							public void onEvent(Event event) throws Exception {

								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {

									Map<String, Object> args = new HashMap<String, Object>();
									// The clicked structure is captured by the listener, so each
									// link opens its own row's data.
									args.put("feeStructure", feeStructure);

									Search.viewFIFeeStructure(
											winFIProductApprovalCreateDetail,
											args, feeStructure);

								}

							}
						});
				view.setParent(row);

				new Label(format.format(feeStructure.getEffectiveDate()))
						.setParent(row);

			}

		};

	}

	/**
	 * Shows the default and customer quotas, then binds the per-branch quota list to grdBranch.
	 * The grid gets a model and renderer even when there are no branch quotas.
	 */
	private void initBranchAndQuota(Product product) {
		lblDefaultQuota.setValue(numberFormatDecimal.format(product
				.getDefaultQuota()));
		lblCustomerQuota.setValue(numberFormatDecimal.format(product
				.getCustomerQuota()));
		branchModelList = new ListModelList();

		if (!product.getBranchQuotas().isEmpty()) {
			branchModelList.addAll(product.getBranchQuotas());
		}

		grdBranch.setModel(branchModelList);
		grdBranch.setRowRenderer(createGridBranchQuotaRowRenderer());
	}

	/**
	 * Each lookup helper fetches its engine bean by name from the Spring context on every call and
	 * returns whatever the engine returns for the ID, which callers check for null.
	 */
	private ProductType getProductType(UUID prodType) throws DraritorException{
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		return refEngine.getProductTypeById(prodType);
	}

	private BondIssuer getBondIssuer(UUID bondIssuerId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		BondIssuer bondIssuer = fiReferenceLookupEngine
				.getBondIssuerById(bondIssuerId);
		return bondIssuer;
	}

	private Currency getCurrency(String currencyCode) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		return refEngine.getCurrencyByCode(currencyCode);
	}

	private Custodian getCustodian(UUID custodyId) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		log.debug("getCustodian : " + custodyId);
		return refEngine.getCustodian(custodyId);
	}

	private LookupDetail getLookupDetail(UUID lookupId) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		return refEngine.getLookupById(lookupId);
	}
	
	private Branch getBranchById(UUID branchId) throws DraritorException{
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		return refEngine.getBranchById(branchId);
	}

	/**
	 * Scans the ProductSecurityType values for a matching code and returns its display value, or
	 * null when no code matches.
	 */
	private String getSecurityType(short securityTypeCode) {
		String securityTypeDescription = null;
		for (ProductSecurityType securityType : ProductSecurityType.values()) {
			if (securityType.getCode() == securityTypeCode) {
				securityTypeDescription = securityType.getValue();
				break;
			}
		}
		return securityTypeDescription;
	}

	/**
	 * Re-reads each customer segment by its lookup ID to get the full value. If a lookup throws,
	 * the error is logged and the original list entry's value is used. Values are joined with ", "
	 * only between entries, so three segments A, B, C give "A, B, C".
	 */
	private String getCustomerSegment(List<LookupDetail> customerSegments) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		StringBuffer sb = new StringBuffer();
		LookupDetail lookupDetail;
		int i = 1;
		int size = customerSegments.size();
		for (Iterator<LookupDetail> iterator = customerSegments.iterator(); iterator
				.hasNext();) {
			lookupDetail = iterator.next();
			try {
				lookupDetail = refEngine.getLookupById(lookupDetail.getLookupDtlId());
			} catch (DraritorException e) {
				log.error(e);
			}
			sb.append(lookupDetail.getLookupValue());
			// i counts entries from 1, so the separator is skipped after the last one.
			if (i < size) {
				sb.append(", ");
			}
			i++;
		}
		return sb.toString();
	}

	/**
	 * Only the Yes code maps to Yes. Every other code, including unknown ones, is shown as No.
	 */
	private String getActiveStatus(Short activeStatus) {
		if (activeStatus.shortValue() == BooleanStatus.Yes.getCode()) {
			return BooleanStatus.Yes.toString();
		} else {
			return BooleanStatus.No.toString();
		}
	}

	/**
	 * Linear scan over BasisType values. It returns null when nothing matches. The loop variable
	 * shadows the basisType field, so the field is not changed here.
	 */
	private String getBasisType(Short basisTypeCode) {
		String basisTypeDescription = null;
		for (BasisType basisType : BasisType.values()) {
			if (basisType.getCode() == basisTypeCode) {
				basisTypeDescription = basisType.getValue();
				break;
			}
		}
		return basisTypeDescription;
	}

	/**
	 * Despite its name, the parameter carries the sell type code passed from initBusinessRule. The
	 * result is null when no SellType matches.
	 */
	private String getSellType(Short basisTypeCode) {
		String sellTypeDescription = null;
		for (SellType sellType : SellType.values()) {
			if (sellType.getCode() == basisTypeCode) {
				sellTypeDescription = sellType.getValue();
				break;
			}
		}
		return sellTypeDescription;
	}

	/**
	 * Same mapping as getActiveStatus: Yes only for the Yes code, otherwise No.
	 */
	private String getPrimaryMarket(Short primaryMarketFlag) {
		if (primaryMarketFlag.shortValue() == BooleanStatus.Yes.getCode()) {
			return BooleanStatus.Yes.toString();
		} else {
			return BooleanStatus.No.toString();
		}
	}
	
	private String getSettlementAccount(Integer settlementAccount) {
		return SETTLEMENT_PREFIX + settlementAccount;
	}

	/**
	 * Returns the display value of the matching CouponType, or null if none matches.
	 */
	private String getCouponType(Short couponTypeCode) {
		String couponTypeDescription = null;
		for (CouponType couponType : CouponType.values()) {
			if (couponTypeCode.shortValue() == couponType.getCode()) {
				couponTypeDescription = couponType.getValue();
				break;
			}
		}
		return couponTypeDescription;
	}

	/**
	 * Returns the display value of the matching CouponFrequency, or null if none matches.
	 */
	private String getCouponFreq(Short couponFreqCode) {
		String couponFreqDescription = null;
		for (CouponFrequency couponFrequency : CouponFrequency.values()) {
			if (couponFrequency.getCode() == couponFreqCode) {
				couponFreqDescription = couponFrequency.getValue();
				break;
			}
		}
		return couponFreqDescription;
	}

	/**
	 * Called only when the product has coupons. It loads them into the fresh model created in
	 * initCoupon and attaches the coupon renderer.
	 */
	private void getCouponGridList(Product product) {
		log.debug("getCouponGridList");
		couponModelList.addAll(product.getCoupons());
		grdCoupon.setModel(couponModelList);
		grdCoupon.setRowRenderer(createGridCouponRowRenderer());
	}

	/**
	 * Each coupon row shows a running number, the period start and end dates, the day count under
	 * the product's basis type and the rate as a percentage. Missing values become empty labels so
	 * the columns stay aligned.
	 */
	protected SerializableRowRenderer createGridCouponRowRenderer() {
		indexCoupon = 0;
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -359760197570334240L;

			public void render(final Row row, Object data) throws Exception {

				renderDataRow(row, (Coupon) data);

			}

			private void renderDataRow(Row row, Coupon coupon)
					throws DraritorException {
				// Row numbers follow render order: the first rendered row shows 1, the next 2, and
				// so on.
				new Label(String.valueOf(indexCoupon + 1)).setParent(row);
				if (coupon.getDateFrom() != null) {
					new Label(format.format(coupon.getDateFrom()))
							.setParent(row);
				} else {
					new Label().setParent(row);
				}
				if (coupon.getDateTo() != null) {
					new Label(format.format(coupon.getDateTo()))
							.setParent(row);
				} else {
					new Label().setParent(row);
				}
				// -1 marks "no day count" because no basis type was set. It produces a blank cell
				// instead of a number.
				long dayBetween = -1L;
				if (basisType != null) {
					dayBetween = coupon.getDayBetween(basisType);
				}
				if (dayBetween != -1L) {
					new Label(String.valueOf(dayBetween)).setParent(row);
				} else {
					new Label().setParent(row);
				}
				if (coupon.getCouponRate() != null) {
					new Label(couponFormat.format(coupon.getCouponRate()
							.multiply(multiple))).setParent(row);
				} else {
					new Label().setParent(row);
				}

				indexCoupon++;
			}

		};
	}

	/**
	 * Each branch row looks up the branch by ID to show its code and name, then the formatted
	 * quota. An empty quota label is still added when the quota is null.
	 */
	protected SerializableRowRenderer createGridBranchQuotaRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -2550646853220353998L;

			public void render(final Row row, Object data) throws Exception {

				renderDataRow(row, (BranchQuota) data);

			}

			private void renderDataRow(Row row, BranchQuota branchQuota)
					throws DraritorException {
				Branch branch = getBranchById(branchQuota.getBranchId());
				new Label(branch.getBranchCode()).setParent(row);
				new Label(branch.getBranchName()).setParent(row);
				Label quota = new Label();
				if (branchQuota.getQuota() != null) {
					quota.setValue(numberFormatDecimal.format(branchQuota
							.getQuota()));
				}
				quota.setParent(row);
			}

		};
	}

	/**
	 * Shows each booking window's time as hours and minutes, so 14:30 appears as "14:30".
	 */
	protected SerializableRowRenderer createGridBookingWindowRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 6974444429018278756L;

			public void render(final Row row, Object data) throws Exception {

				renderDataRow(row, (BookingWindow) data);

			}

			private void renderDataRow(Row row, BookingWindow bookingWindow)
					throws DraritorException {

				final String DATE_FORMAT = "HH:mm";
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
				new Label(sdf.format(bookingWindow.getWindowTime()))
						.setParent(row);

			}

		};

	}

	/**
	 * Returns to the parent's summary window, leaving this detail window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winFIProductApprovalCreateDetail);
	}

	/**
	 * Hides any earlier error, then asks for confirmation with Action set to Approve. Approval
	 * needs no rejection note. The local map here shadows the composer's creation arguments.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		showConfirmDialog(
				CommonFns.getLabel("msg.common.approveconfirmation"), arg);
	}

	/**
	 * Rejection requires a note. The check goes through ComponentValidation with
	 * errRejectionNoteEmpty as the error label, and it fails when the text box is empty.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}

	/**
	 * The confirm dialog opens only after validation passes, with Action set to Reject.
	 */
	public void onClick$btnReject(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		if (doValidate()) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}

	}
	
	/**
	 * Runs when the user confirms. The map holds the Action chosen by the button, while arg here
	 * is the composer's creation arguments carrying the AVM data. If no AVM data was passed,
	 * neither branch does anything.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		String action = map.get(Action).toString();
		if (action.equals(Approve)) {

			ProductEngine productEngine = (ProductEngine) ContextHelper
					.getApplicationContext().getBean("FIProductEngine");
			Map<String, Object> args = new HashMap<String, Object>();
			// The notify page receives the create page path and a title, and on success also a
			// Notification message.
			args.put("zul", parent.getCreateZul());
			args.put("title",
					CommonFns.getLabel("lbl.fi.product.approvenotifytitle"));

			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			if (avmData != null) {
				// The product is deserialized from the approval record only to put its name into
				// the success message.
				Product product = (Product) Serialization
						.deserializedObject(avmData.getSerializedData());
				try {
					ReturnCode returnCode = productEngine
							.authorizeProduct(avmData);
					// On success, the message combines the transaction command description, the
					// module name and the product name, and the screen moves to the notify page.
					// Otherwise the engine's return code is turned into a message shown in the
					// error label, scrolled into view.
					if (!returnCode.isError()) {
						args.put(
								"Notification",
								CommonFns
										.getLabel(
												"msg.common.approvesuccess",
												new Object[] {
														TransactionType
																.getCommandDescription(avmData
																		.getTrxType()),
														MODULE_NAME,
														product.getProductName() }));
						navigateTo(ResourceHelper.getFiResource("zul.notify"),
								args, winFIProductApprovalCreateDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));
					}
				} catch (DraritorException e1) {
					// An engine exception is reported through its code, with no message arguments.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(
							e1.getCode(), new Object[] {}));
				}
			}

		} else if (action.equals(Reject)) {
			// Mirrors the approve branch, but calls rejectProduct with the rejection note text and
			// the deserialized product. Here deserialization sits inside the try block.
			ProductEngine productEngine = (ProductEngine) ContextHelper
					.getApplicationContext().getBean("FIProductEngine");
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title",
					CommonFns.getLabel("lbl.fi.product.rejectnotifytitle"));

			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			if (avmData != null) {
				try {
					Product product = (Product) Serialization
							.deserializedObject(avmData.getSerializedData());
					ReturnCode returnCode = productEngine.rejectProduct(
							avmData, txtRejectionNote.getValue(), product);
					if (!returnCode.isError()) {
						args.put(
								"Notification",
								CommonFns
										.getLabel(
												"msg.common.rejectsuccess",
												new Object[] {
														TransactionType
																.getCommandDescription(avmData
																		.getTrxType()),
														MODULE_NAME,
														product.getProductName() }));
						navigateTo(ResourceHelper.getFiResource("zul.notify"),
								args, winFIProductApprovalCreateDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));
					}
				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(
							e1.getCode(), new Object[] {}));
				}
			}

		}
	}

}
