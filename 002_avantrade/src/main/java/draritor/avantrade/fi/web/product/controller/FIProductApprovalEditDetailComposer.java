/*
 * Shows a pending edit of a fixed-income product next to the stored version of the same product,
 * and lets the approver approve or reject the edit. doAfterCompose deserializes the pending
 * Product from the AVMApplicationData in arg and fills the first set of labels and grids. It then
 * loads the stored product by the same id and fills the matching "2" labels and grids.
 * setControlVisibility reveals each "2" label whose text differs from its counterpart. Approve and
 * Reject both open a confirm dialog; confirmDialogDoYes then calls the product engine and either
 * moves to the notification page or shows the error label.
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
import draritor.avantrade.fi.model.constant.BookingMethod;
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
import draritor.avantrade.fi.model.domain.InventoryMovement;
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
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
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
 * Label, Grid, Textbox and Div fields are used as if already bound to page components once
 * super.doAfterCompose returns, and onClick$ handlers follow the ZK forward-composer naming, so
 * renaming a field or handler also requires renaming the component id it pairs with.
 */
public class FIProductApprovalEditDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -9030369717567463066L;
	/**
	 * Root window of this page; doAfterCompose requires its parent to be an
	 * AbstractMainWindowApproval and registers the window there as the detail view.
	 */
	private Window winPersonalApprovalEditDetail;
	/**
	 * Set in doAfterCompose; it supplies the summary window for the Back button and the create zul
	 * passed to the notification page after approve or reject.
	 */
	private AbstractMainWindowApproval parent;

	private static final Logger log = LogManager.getLogger(FIProductApprovalEditDetailComposer.class);
	
	/**
	 * Key under which the pending approval record sits in arg; doAfterCompose and
	 * confirmDialogDoYes both read it, so they work on the same serialized product.
	 */
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Product";
	/**
	 * getSettlementAccount prefixes the settlement period with this, so a period of 2 displays as
	 * "T + 2".
	 */
	private static final String SETTLEMENT_PREFIX = "T + ";

	protected static final String DATE_FORMAT_KEY = FormatterUtil.getDateFormat();
	/**
	 * Shared date format for every date label and for the coupon and fee row renderers; the
	 * booking window renderer declares its own time-only format instead.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

	private final String COUPON_FORMAT_KEY = "format.decimal.coupon";
	/**
	 * Pattern read from the FI resources; it formats coupon rates after they are scaled by
	 * multiple, in the header label and in every coupon row.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_KEY));

	private final String NOMINAL_FORMAT_KEY = "format.decimal.nom";
	/**
	 * Pattern for amounts: per-unit amount, increment, min and max buying, quotas, branch quotas
	 * and inventory, on both the pending and the stored side.
	 */
	private final NumberFormat nominalFormat = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_KEY));

	/**
	 * Formats call and put option prices after scaling by multiple, so a stored price of 1.015 is
	 * shown through this pattern as 101.5.
	 */
	private static final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource("format.decimal.percent"));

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

	// Bisnis Rule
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
	private Label lblCalculationType;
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

	// Coupon Information
	private Label lblCouponType;
	private Label lblCouponFrequency;
	private Label lblBenchmarkReference;
	private Label lblCouponRate;

	/**
	 * Backing list for the pending coupon grid, rebuilt on each initCoupon call.
	 */
	private ListModelList couponModelList;
	private Grid grdCoupon;
	/**
	 * Row counters for the two coupon renderers; each is reset to 0 when its renderer is created
	 * and incremented per rendered row, so the number shown depends on rendering order.
	 */
	private int indexCouponNew;
	private int indexCouponOld;

	// distribution quota
	private Label lblDefaultQuota;
	private Label lblCustomerQuota;
	private ListModelList branchModelList;
	private Grid grdBranch;

	private Label lblCurrentInventory;

	// Approval Panel
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;

	/**
	 * Turns stored fractions into percentages before formatting, e.g. a coupon rate of 0.0625
	 * becomes 6.25 and a price of 0.98 becomes 98.
	 */
	private BigDecimal multiple = BigDecimal.valueOf(100);

	// for comparison

	private Label lblSecurityCode2;
	private Label lblSecurityName2;
	private Label lblProductType2;
	private Label lblIssuerName2;
	private Label lblCurrency2;
	private Label lblCustodyBank2;
	private Label lblInstrumentType2;
	private Label lblISINCode2;
	private Label lblIssuedDate2;
	private Label lblFirstCouponDate2;
	private Label lblMaturityDate2;
	private Label lblProductCategory2;
	private Label lblExternalCode2;
	private Label lblSecurityType2;
	private Label lblCustomerSegment2;
	private Label lblCustomerCitizenship2;
	private Label lblActive2;
	private Label lblBasisType2;
	private Label lblRating2;
	private Label lblSellType2;
	private Label lblAmountPerUnit2;
	private Label lblIncrementAmount2;
	private Label lblMinimumBuying2;
	private Label lblMaximumBuying2;
	private Label lblCallOptionFlag2;
	private Label lblCallOptionDate2;
	private Label lblCallOptionPrice2;
	private Label lblPutOptionFlag2;
	private Label lblPutOptionDate2;
	private Label lblPutOptionPrice2;
	private Label lblCalculationType2;
	private Label lblPrimaryMarket2;
	private Label lblOfferingStartDate2;
	private Label lblOfferingEndDate2;
	private Label lblAllotmentDate2;
	private Label lblDistributionDate2;
	private Label lblSettlementDate2;
	private Label lblSettlementAccountName2;
	private Label lblSettlementAccount2;
	private Label lblTempSavingAccountName2;
	private Label lblTempSavingAccountNumber2;
	private Label lblFeeAccountName2;
	private Label lblFeeAccountNumber2;

	// Coupon Information
	private Label lblCouponType2;
	private Label lblCouponFrequency2;
	private Label lblBenchmarkReference2;
	private Label lblCouponRate2;
	/**
	 * Shown together with lblCouponRate2 when the coupon rate text differs.
	 */
	private Label lblCoupon2Percent;

	private ListModelList couponModelList2;
	private Grid grdCoupon2;
	
	//Fee
	private Grid grdFee;
	private ListModelList feeModelList;
	private Grid grdFee2;
	private ListModelList feeModelList2;
	
	//booking method
	private Grid grdInvestor;
	private Grid grdInvestor2;
	private ListModelList bookingWindowModelList;
	private ListModelList bookingWindowModelList2;
	/**
	 * Shared by both sides: either initInventory or initInventoryOld can make it visible when that
	 * product books by dealership.
	 */
	private Div divDelershipView;
	
	// distribution quota
	private Label lblDefaultQuota2;
	private Label lblCustomerQuota2;
	private ListModelList branchModelList2;
	private Grid grdBranch2;

	private Label lblCurrentInventory2;

	/**
	 * Recorded by initBusinessRule and initBusinessRuleOld and read later by the coupon row
	 * renderers to compute each period's day count; while null the day column stays blank.
	 */
	private BasisType basisTypeNew = null;
	private BasisType basisTypeOld = null;

	/**
	 * Key and values of the map given to showConfirmDialog, read back in confirmDialogDoYes to
	 * decide which engine call to make.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	/**
	 * The pending side is filled before the stored side, and initBusinessRule runs before
	 * initCoupon so basisTypeNew is set when the coupon renderer uses it; the same ordering holds
	 * for the stored side and basisTypeOld.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// ClassCastException here if the window is placed under any other parent type.
		parent = (AbstractMainWindowApproval) winPersonalApprovalEditDetail.getParent();
		parent.setWinDetail(winPersonalApprovalEditDetail);
		
		// Without the approval record nothing is filled and no comparison runs; the page keeps its
		// declared content.
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		if (avmData != null) {
			Product newProduct = (Product) Serialization.deserializedObject(avmData.getSerializedData());
			if (newProduct != null) {
				initProductInfo(newProduct);

				initBusinessRule(newProduct);

				// Coupon labels and the coupon grid are only filled for the COUPON instrument
				// type; the instrument type must be non-null here because it is unboxed.
				if (newProduct.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
					initCoupon(newProduct);
				}
				
				initFee(newProduct.getFeeStructures());

				initBranchAndQuota(newProduct);

				initInventory(newProduct);
				
				// Looks up the stored product by the pending product's id; a failed load yields
				// null after logging, and the "2" side is then left unfilled.
				Product oldProduct = getProductById(newProduct.getProductId());
				
				if(oldProduct != null){
					initProductInfoOld(oldProduct);

					initBusinessRuleOld(oldProduct);

					if (oldProduct.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
						initCouponOld(oldProduct);
					}
					
					initFeeOld(oldProduct.getFeeStructures());

					initBranchAndQuotaOld(oldProduct);

					initInventoryOld(oldProduct);
					
				}
				
				// Runs even when oldProduct is null, so every pending value is then compared
				// against the page's declared "2" label text.
				setControlVisibility();
			}
		}
		
		
	}

	/**
	 * Compares the displayed text of each pending label with its stored counterpart and reveals
	 * the stored label on any difference. Because it works on formatted text, two values that
	 * format alike count as unchanged, e.g. 1000 and 1000.00 both pass through nominalFormat.
	 * Grids are not compared here; they always show whatever the init methods set.
	 */
	private void setControlVisibility() {
		if(!lblSecurityName.getValue().equals(lblSecurityName2.getValue())){
			lblSecurityName2.setVisible(true);
		}
		
		if(!lblProductType.getValue().equals(lblProductType2.getValue())){
			lblProductType2.setVisible(true);
		}
		
		if(!lblIssuerName.getValue().equals(lblIssuerName2.getValue())){
			lblIssuerName2.setVisible(true);
		}
		
		if(!lblCurrency.getValue().equals(lblCurrency2.getValue())){
			lblCurrency2.setVisible(true);
		}
		
		if(!lblCustodyBank.getValue().equals(lblCustodyBank2.getValue())){
			lblCustodyBank2.setVisible(true);
		}
		
		if(!lblInstrumentType.getValue().equals(lblInstrumentType2.getValue())){
			lblInstrumentType2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblISINCode.getValue()).equals(StringUtil.nullStr(lblISINCode2.getValue()))){
			lblISINCode2.setVisible(true);
		}
		
		if(!lblIssuedDate.getValue().equals(lblIssuedDate2.getValue())){
			lblIssuedDate2.setVisible(true);
		}
		
		if(!lblFirstCouponDate.getValue().equals(lblFirstCouponDate2.getValue())){
			lblFirstCouponDate2.setVisible(true);
		}
		
		if(!lblMaturityDate.getValue().equals(lblMaturityDate2.getValue())){
			lblMaturityDate2.setVisible(true);
		}
		
		if(!lblProductCategory.getValue().equals(lblProductCategory2.getValue())){
			lblProductCategory2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblExternalCode.getValue()).equals(StringUtil.nullStr(lblExternalCode2.getValue()))){
			lblExternalCode2.setVisible(true);
		}
		
		if(!lblSecurityType.getValue().equals(lblSecurityType2.getValue())){
			lblSecurityType2.setVisible(true);
		}
		
		if(!lblCustomerSegment.getValue().equals(lblCustomerSegment2.getValue())){
			lblCustomerSegment2.setVisible(true);
		}
		
		if(!lblCustomerCitizenship.getValue().equals(lblCustomerCitizenship2.getValue())){
			lblCustomerCitizenship2.setVisible(true);
		}
		
		if(!lblActive.getValue().equals(lblActive2.getValue())){
			lblActive2.setVisible(true);
		}
		
		if(!lblBasisType.getValue().equals(lblBasisType2.getValue())){
			lblBasisType2.setVisible(true);
		}
		
		if(!lblRating.getValue().equals(lblRating2.getValue())){
			lblRating2.setVisible(true);
		}
		
		if(!lblCallOptionFlag.getValue().equals(lblCallOptionFlag2.getValue())){
			lblCallOptionFlag2.setVisible(true);
		}
		
		if(!lblPutOptionFlag.getValue().equals(lblPutOptionFlag2.getValue())){
			lblPutOptionFlag2.setVisible(true);
		}
		
		if(!lblSellType.getValue().equals(lblSellType2.getValue())){
			lblSellType2.setVisible(true);
		}
		
		if(!lblSellType.getValue().equals(lblSellType2.getValue())){
			lblSellType2.setVisible(true);
		}
		
		if(!lblAmountPerUnit.getValue().equals(lblAmountPerUnit2.getValue())){
			lblAmountPerUnit2.setVisible(true);
		}
		
		if(!lblIncrementAmount.getValue().equals(lblIncrementAmount2.getValue())){
			lblIncrementAmount2.setVisible(true);
		}
		
		if(!lblMinimumBuying.getValue().equals(lblMinimumBuying2.getValue())){
			lblMinimumBuying2.setVisible(true);
		}
		
		if(!lblMaximumBuying.getValue().equals(lblMaximumBuying2.getValue())){
			lblMaximumBuying2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblCalculationType.getValue())
				.equals(StringUtil.nullStr(lblCalculationType2.getValue()))){
			lblCalculationType2.setVisible(true);
		}
		
		if(!lblPrimaryMarket.getValue().equals(lblPrimaryMarket2.getValue())){
			lblPrimaryMarket2.setVisible(true);
		}

		
		if(!StringUtil.nullStr(lblCallOptionDate.getValue()).equals(StringUtil.nullStr(lblCallOptionDate2.getValue()))){
			lblCallOptionDate2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblCallOptionPrice.getValue()).equals(StringUtil.nullStr(lblCallOptionPrice2.getValue()))){
			lblCallOptionPrice2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblPutOptionDate.getValue()).equals(StringUtil.nullStr(lblPutOptionDate2.getValue()))){
			lblPutOptionDate2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblPutOptionPrice.getValue()).equals(StringUtil.nullStr(lblPutOptionPrice2.getValue()))){
			lblPutOptionPrice2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblOfferingStartDate.getValue())
				.equals(StringUtil.nullStr(lblOfferingStartDate2.getValue()))){
			lblOfferingStartDate2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblOfferingEndDate.getValue())
				.equals(StringUtil.nullStr(lblOfferingEndDate2.getValue()))){
			lblOfferingEndDate2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblAllotmentDate.getValue()).equals(StringUtil.nullStr(lblAllotmentDate2.getValue()))){
			lblAllotmentDate2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblDistributionDate.getValue())
				.equals(StringUtil.nullStr(lblDistributionDate2.getValue()))){
			lblDistributionDate2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblSettlementDate.getValue()).equals(StringUtil.nullStr(lblSettlementDate2.getValue()))){
			lblSettlementDate2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblSettlementAccountName.getValue())
				.equals(StringUtil.nullStr(lblSettlementAccountName2.getValue()))){
			lblSettlementAccountName2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblSettlementAccount.getValue())
				.equals(StringUtil.nullStr(lblSettlementAccount2.getValue()))){
			lblSettlementAccount2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblTempSavingAccountName.getValue())
				.equals(StringUtil.nullStr(lblTempSavingAccountName2.getValue()))){
			lblTempSavingAccountName2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblTempSavingAccountNumber.getValue())
				.equals(StringUtil.nullStr(lblTempSavingAccountNumber2.getValue()))){
			lblTempSavingAccountNumber2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblFeeAccountName.getValue()).equals(StringUtil.nullStr(lblFeeAccountName2.getValue()))){
			lblFeeAccountName2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblFeeAccountNumber.getValue())
				.equals(StringUtil.nullStr(lblFeeAccountNumber2.getValue()))){
			lblFeeAccountNumber2.setVisible(true);
		}
		
		if(!lblCouponType.getValue().equals(lblCouponType2.getValue())){
			lblCouponType2.setVisible(true);
		}
		
		if(!lblCouponFrequency.getValue().equals(lblCouponFrequency2.getValue())){
			lblCouponFrequency2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblBenchmarkReference.getValue())
				.equals(StringUtil.nullStr(lblBenchmarkReference2.getValue()))){
			lblBenchmarkReference2.setVisible(true);
		}
		
		// A changed coupon rate also reveals the separate percent-sign label that belongs to the
		// stored rate.
		if(!StringUtil.nullStr(lblCouponRate.getValue()).equals(StringUtil.nullStr(lblCouponRate2.getValue()))){
			lblCouponRate2.setVisible(true);
			lblCoupon2Percent.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblDefaultQuota.getValue()).equals(StringUtil.nullStr(lblDefaultQuota2.getValue()))){
			lblDefaultQuota2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblCustomerQuota.getValue()).equals(StringUtil.nullStr(lblCustomerQuota2.getValue()))){
			lblCustomerQuota2.setVisible(true);
		}
		
		if(!StringUtil.nullStr(lblCurrentInventory.getValue())
				.equals(StringUtil.nullStr(lblCurrentInventory2.getValue()))){
			lblCurrentInventory2.setVisible(true);
		}
	}

	/**
	 * Resolves the pending product's reference ids to display names. When a lookup returns null
	 * the label keeps its previous text. Bond issuer, currency and custodian lookups throw
	 * DraritorException out of doAfterCompose, while product type and category lookups are logged
	 * and treated as null.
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

		// getInstrumentType's result is used directly, so the product's instrument type code must
		// map to a known InstrumentType.
		lblInstrumentType.setValue(InstrumentType.getInstrumentType(product.getInstrumentType()).getValue());
		lblISINCode.setValue(product.getIsinCode());

		if (product.getIssuedDate() != null) {
			lblIssuedDate.setValue(sdf.format(product.getIssuedDate()));
		}

		if (product.getFirstCouponDate() != null) {
			lblFirstCouponDate.setValue(sdf.format(product.getFirstCouponDate()));
		}

		if (product.getMaturityDate() != null) {
			lblMaturityDate.setValue(sdf.format(product.getMaturityDate()));
		}

		LookupDetail lookupDetail = getLookupDetail(product.getProductCategory());
		if (lookupDetail != null) {
			lblProductCategory.setValue(lookupDetail.getLookupValue());
		}

		lblExternalCode.setValue(product.getExternalCode());
		log.debug("onshore : " + product.getOnshoreFlag());
		if (product.getOnshoreFlag() != null) {
			// The onshore flag is unboxed into getSecurityType's short parameter only after the
			// null check; an unmatched code yields a null label value.
			lblSecurityType.setValue(getSecurityType(product.getOnshoreFlag()));
		}

		if (product.getCustomerSegments() != null && product.getCustomerSegments().size() > 0) {
			lblCustomerSegment.setValue(getCustomerSegment(product.getCustomerSegments()));
		}

		// Each allowed flag appends its citizenship value followed by ", ", and the last two
		// characters are then cut. With both flags Yes the text becomes "<domestic value>,
		// <foreign value>"; with neither it stays empty. Both flags must be non-null because they
		// are unboxed.
		String customerCitizenship = "";
		if (product.getAllowDomesticFlag().shortValue() == BooleanStatus.Yes.getCode()) {
			customerCitizenship += Citizenship.WNI.getValue() + ", ";
		}
		if (product.getAllowForeignFlag().shortValue() == BooleanStatus.Yes.getCode()) {
			customerCitizenship += Citizenship.WNA.getValue() + ", ";
		}

		if (customerCitizenship.equals("")) {
			lblCustomerCitizenship.setValue("");
		} else {
			lblCustomerCitizenship.setValue(customerCitizenship.substring(0, customerCitizenship.length() - 2));
		}

		if (product.getActiveStatus() != null) {
			lblActive.setValue(getActiveStatus(product.getActiveStatus()));
		}
	}

	/**
	 * Fills the business-rule labels of the pending product and records basisTypeNew for the
	 * coupon renderer. Nullable numbers, dates and codes are formatted only when present, so an
	 * absent value leaves the label's earlier text.
	 */
	private void initBusinessRule(Product product) {
		if (product.getBasisType() != null) {
			basisTypeNew = BasisType.fromInt(product.getBasisType().shortValue());
		}

		lblRating.setValue(product.getRating());
		
		if (product.getAmountPerUnit() != null) {
			lblAmountPerUnit.setValue(nominalFormat.format(product.getAmountPerUnit()));
		}

		if (product.getIncrementAmount() != null) {
			lblIncrementAmount.setValue(nominalFormat.format(product.getIncrementAmount()));
		}

		if (product.getMinBuying() != null) {
			lblMinimumBuying.setValue(nominalFormat.format(product.getMinBuying()));
		}

		if (product.getMaxBuying() != null) {
			lblMaximumBuying.setValue(nominalFormat.format(product.getMaxBuying()));
		}

		if (product.getAccruedCalculationType() != null) {
			lblCalculationType
					.setValue(AccruedCalculationType.fromInt(product.getAccruedCalculationType().shortValue()).getValue());
		}

		if (product.getCallOptionFlag() != null) {
			lblCallOptionFlag
					.setValue(BooleanStatus.fromInt(product.getCallOptionFlag().shortValue()).getDescription());
		}
		if (product.getCallOptionDate() != null) {
			lblCallOptionDate.setValue(sdf.format(product.getCallOptionDate()));
		}
		if (product.getCallOptionPrice() != null) {
			// Example: a call price of 1.02 times 100 gives 102, which numberFormatPercentage then
			// renders.
			lblCallOptionPrice.setValue(numberFormatPercentage.format(product.getCallOptionPrice().multiply(multiple)));

		}

		if (product.getPutOptionFlag() != null) {
			lblPutOptionFlag.setValue(BooleanStatus.fromInt(product.getPutOptionFlag().shortValue()).getDescription());
		}
		if (product.getPutOptionDate() != null) {
			lblPutOptionDate.setValue(sdf.format(product.getPutOptionDate()));
		}
		if (product.getPutOptionPrice() != null) {
			lblPutOptionPrice.setValue(numberFormatPercentage.format(product.getPutOptionPrice().multiply(multiple)));

		}

		// Account names and numbers are copied as-is, without null checks or formatting, so
		// setControlVisibility compares them only through StringUtil.nullStr.
		lblSettlementAccountName.setValue(product.getSettlementAccountName());
		lblSettlementAccount.setValue(product.getSettlementAccount());
		lblTempSavingAccountName.setValue(product.getTempSavingAccountName());
		lblTempSavingAccountNumber.setValue(product.getTempSavingAccountNo());
		lblFeeAccountName.setValue(product.getFeeAccountName());
		lblFeeAccountNumber.setValue(product.getFeeAccountNo());

		if (product.getOfferingStartDate() != null) {
			lblOfferingStartDate.setValue(sdf.format(product.getOfferingStartDate()));
		}
		if (product.getOfferingEndDate() != null) {
			lblOfferingEndDate.setValue(sdf.format(product.getOfferingEndDate()));
		}
		if (product.getAllotmentDate() != null) {
			lblAllotmentDate.setValue(sdf.format(product.getAllotmentDate()));
		}
		if (product.getDistributionDate() != null) {
			lblDistributionDate.setValue(sdf.format(product.getDistributionDate()));
		}
		if (product.getBasisType() != null) {
			lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
		}
		if (product.getSellType() != null) {
			lblSellType.setValue(SellType.fromInt(product.getSellType().shortValue()).getValue());
		}
		if (product.getPrimaryMarketFlag() != null) {
			lblPrimaryMarket.setValue(getPrimaryMarket(product.getPrimaryMarketFlag()));
		}
		// Settlement period 3 displays as "T + 3" via getSettlementAccount.
		if (product.getSettlementPeriod() != null) {
			lblSettlementDate.setValue(getSettlementAccount(product.getSettlementPeriod()));
		}
	}

	/**
	 * Fills coupon type, frequency, benchmark name and headline rate, then lists the coupon
	 * schedule. The benchmark is looked up only when an id is set, and a missing benchmark leaves
	 * the label unchanged.
	 */
	private void initCoupon(Product product) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("FIReferenceLookupEngine");

		if (product.getCouponType() != null) {
			lblCouponType.setValue(CouponType.fromInt((product.getCouponType().shortValue())).getValue());
		}

		if (product.getCouponFrequency() != null) {
			lblCouponFrequency.setValue(CouponFrequency.fromInt(product.getCouponFrequency().shortValue()).getValue());
		}

		if (product.getBenchmarkId() != null) {
			InterestBenchmark interestBenchmark = fiReferenceLookupEngine
					.getInterestBenchmarkById(product.getBenchmarkId());
			if (interestBenchmark != null) {
				lblBenchmarkReference.setValue(interestBenchmark.getBenchmarkName());
			}
		}

		if (product.getCouponRate() != null) {
			// Example: a coupon rate of 0.075 is multiplied by 100 to 7.5 and then formatted with
			// couponFormat.
			lblCouponRate.setValue(couponFormat.format(product.getCouponRate().multiply(multiple)));
		}

		couponModelList = new ListModelList();
		if (product.getCoupons() != null && product.getCoupons().size() > 0) {
			List<Coupon> coupons = product.getCoupons();
			// Sorts the product's own coupon list in place, ascending by start date; every
			// coupon's dateFrom must be non-null for this comparison.
			Collections.sort(coupons, new SerializableComparator<Coupon>() {

				private static final long serialVersionUID = 5839243740384590282L;

				@Override
				public int compare(Coupon o1, Coupon o2) {
					return o1.getDateFrom().compareTo(o2.getDateFrom());
				}
			});
			couponModelList.addAll(product.getCoupons());
			// The model and renderer are only attached when there are coupons; with none the grid
			// keeps whatever model the page gave it.
			grdCoupon.setModel(couponModelList);
			// Creating the renderer resets indexCouponNew to 0, so numbering restarts at 1 for
			// this model.
			grdCoupon.setRowRenderer(createGridNewCouponRowRenderer());
		}
	}

	/**
	 * Unlike the coupon grid, the fee grid always gets a model, so a null or empty list produces
	 * an empty grid rather than leaving the page's own content.
	 */
	private void initFee(List<FeeStructure> listFeeStructure){
		feeModelList = new ListModelList();
		if (listFeeStructure != null && listFeeStructure.size() > 0) {
			feeModelList.addAll(listFeeStructure);
		}
		grdFee.setModel(feeModelList);
		grdFee.setRowRenderer(createGridFeeStructureRowRenderer());
	}
	
	/**
	 * Default and customer quota must be non-null, since NumberFormat.format rejects null.
	 * getBranchQuotas must also return a non-null list; an empty list still gets an empty model
	 * attached.
	 */
	private void initBranchAndQuota(Product product) {
		lblDefaultQuota.setValue(nominalFormat.format(product.getDefaultQuota()));
		lblCustomerQuota.setValue(nominalFormat.format(product.getCustomerQuota()));

		branchModelList = new ListModelList();
		if (!product.getBranchQuotas().isEmpty()) {
			branchModelList.addAll(product.getBranchQuotas());
		}
		grdBranch.setModel(branchModelList);
		grdBranch.setRowRenderer(createGridBranchQuotaRowRenderer());
	}

	/**
	 * The displayed inventory comes from the inventory movement when one exists: beginning amount
	 * plus movement amount, e.g. 1,000,000 + (-250,000) = 750,000. Otherwise it is the product's
	 * stored current inventory, and nothing is shown if that is null.
	 */
	private void initInventory(Product product) {
		BigDecimal currentInventory = BigDecimal.ZERO;
		InventoryMovement movement = product.getInventoryMovement();
		if (movement != null) {
			currentInventory = movement.getBeginningAmount().add(movement.getMovementAmount());
			log.debug("movement current inventory: "+currentInventory);
		} else {
			currentInventory = product.getCurrentInventory();
			log.debug("product current inventory: "+currentInventory);
		}

		if (currentInventory != null) {
			lblCurrentInventory.setValue(nominalFormat.format(currentInventory));
		}
		
		bookingWindowModelList = new ListModelList();
		// Booking windows are listed only for the dealership booking method and a non-null window
		// list; the booking method is unboxed, so it must be non-null when windows are present.
		if(product.getBookingWindows() != null && product.getBookingMethod().shortValue()==BookingMethod.DEALERSHIP.getCode()){
			divDelershipView.setVisible(true);
			bookingWindowModelList.addAll(product.getBookingWindows());
			grdInvestor.setModel(bookingWindowModelList);
			grdInvestor.setRowRenderer(createGridBookingWindowRowRenderer());
		}
	}
	
	/**
	 * Mirrors initProductInfo for the stored product onto the "2" labels. Formatting and lookups
	 * must stay identical on both sides, or setControlVisibility would reveal labels for values
	 * that did not change.
	 */
	private void initProductInfoOld(Product product) throws DraritorException {
		lblSecurityCode2.setValue(product.getProductCode());
		lblSecurityName2.setValue(product.getProductName());

		ProductType productType = getProductType(product.getProductType());
		if (productType != null) {
			lblProductType2.setValue(productType.getProductTypeName());
		}

		BondIssuer bondIssuer = getBondIssuer(product.getBondIssuerId());
		if (bondIssuer != null) {
			lblIssuerName2.setValue(bondIssuer.getBondIssuerName());
		}

		Currency currency = getCurrency(product.getCurrency());
		if (currency != null) {
			lblCurrency2.setValue(currency.getCurrencyName());
		}

		Custodian custodian = getCustodian(product.getCustodyId());
		if (custodian != null) {
			lblCustodyBank2.setValue(custodian.getFullName());
		}

		lblInstrumentType2.setValue(InstrumentType.getInstrumentType(product.getInstrumentType()).getValue());
		lblISINCode2.setValue(product.getIsinCode());

		if (product.getIssuedDate() != null) {
			lblIssuedDate2.setValue(sdf.format(product.getIssuedDate()));
		}

		if (product.getFirstCouponDate() != null) {
			lblFirstCouponDate2.setValue(sdf.format(product.getFirstCouponDate()));
		}

		if (product.getMaturityDate() != null) {
			lblMaturityDate2.setValue(sdf.format(product.getMaturityDate()));
		}

		LookupDetail lookupDetail = getLookupDetail(product.getProductCategory());
		if (lookupDetail != null) {
			lblProductCategory2.setValue(lookupDetail.getLookupValue());
		}

		lblExternalCode2.setValue(product.getExternalCode());
		log.debug("onshore : " + product.getOnshoreFlag());
		if (product.getOnshoreFlag() != null) {
			lblSecurityType2.setValue(getSecurityType(product.getOnshoreFlag()));
		}

		if (product.getCustomerSegments() != null && product.getCustomerSegments().size() > 0) {
			lblCustomerSegment2.setValue(getCustomerSegment(product.getCustomerSegments()));
		}

		String customerCitizenship = "";
		if (product.getAllowDomesticFlag().shortValue() == BooleanStatus.Yes.getCode()) {
			customerCitizenship += Citizenship.WNI.getValue() + ", ";
		}
		if (product.getAllowForeignFlag().shortValue() == BooleanStatus.Yes.getCode()) {
			customerCitizenship += Citizenship.WNA.getValue() + ", ";
		}

		if (customerCitizenship.equals("")) {
			lblCustomerCitizenship2.setValue("");
		} else {
			lblCustomerCitizenship2.setValue(customerCitizenship.substring(0, customerCitizenship.length() - 2));
		}

		if (product.getActiveStatus() != null) {
			lblActive2.setValue(getActiveStatus(product.getActiveStatus()));
		}
	}

	/**
	 * Mirrors initBusinessRule for the stored product and records basisTypeOld for the stored
	 * coupon grid's day counts.
	 */
	private void initBusinessRuleOld(Product product) {
		if (product.getBasisType() != null) {
			basisTypeOld = BasisType.fromInt(product.getBasisType().shortValue());
		}

		lblRating2.setValue(product.getRating());

		if (product.getAmountPerUnit() != null) {
			lblAmountPerUnit2.setValue(nominalFormat.format(product.getAmountPerUnit()));
		}

		if (product.getIncrementAmount() != null) {
			lblIncrementAmount2.setValue(nominalFormat.format(product.getIncrementAmount()));
		}

		if (product.getMinBuying() != null) {
			lblMinimumBuying2.setValue(nominalFormat.format(product.getMinBuying()));
		}

		if (product.getMaxBuying() != null) {
			lblMaximumBuying2.setValue(nominalFormat.format(product.getMaxBuying()));
		}

		if (product.getAccruedCalculationType() != null) {
			lblCalculationType2
					.setValue(AccruedCalculationType.fromInt(product.getAccruedCalculationType().shortValue()).getValue());
		}

		if (product.getCallOptionFlag() != null) {
			lblCallOptionFlag2
					.setValue(BooleanStatus.fromInt(product.getCallOptionFlag().shortValue()).getDescription());
		}
		if (product.getCallOptionDate() != null) {
			lblCallOptionDate2.setValue(sdf.format(product.getCallOptionDate()));
		}
		if (product.getCallOptionPrice() != null) {
			lblCallOptionPrice2.setValue(numberFormatPercentage.format(product.getCallOptionPrice().multiply(multiple)));

		}

		if (product.getPutOptionFlag() != null) {
			lblPutOptionFlag2.setValue(BooleanStatus.fromInt(product.getPutOptionFlag().shortValue()).getDescription());
		}
		if (product.getPutOptionDate() != null) {
			lblPutOptionDate2.setValue(sdf.format(product.getPutOptionDate()));
		}
		if (product.getPutOptionPrice() != null) {
			lblPutOptionPrice2.setValue(numberFormatPercentage.format(product.getPutOptionPrice().multiply(multiple)));

		}

		lblSettlementAccountName2.setValue(product.getSettlementAccountName());
		lblSettlementAccount2.setValue(product.getSettlementAccount());
		lblTempSavingAccountName2.setValue(product.getTempSavingAccountName());
		lblTempSavingAccountNumber2.setValue(product.getTempSavingAccountNo());
		lblFeeAccountName2.setValue(product.getFeeAccountName());
		lblFeeAccountNumber2.setValue(product.getFeeAccountNo());

		if (product.getOfferingStartDate() != null) {
			lblOfferingStartDate2.setValue(sdf.format(product.getOfferingStartDate()));
		}
		if (product.getOfferingEndDate() != null) {
			lblOfferingEndDate2.setValue(sdf.format(product.getOfferingEndDate()));
		}
		if (product.getAllotmentDate() != null) {
			lblAllotmentDate2.setValue(sdf.format(product.getAllotmentDate()));
		}
		if (product.getDistributionDate() != null) {
			lblDistributionDate2.setValue(sdf.format(product.getDistributionDate()));
		}
		if (product.getBasisType() != null) {
			lblBasisType2.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
		}
		if (product.getSellType() != null) {
			lblSellType2.setValue(SellType.fromInt(product.getSellType().shortValue()).getValue());
		}
		if (product.getPrimaryMarketFlag() != null) {
			lblPrimaryMarket2.setValue(getPrimaryMarket(product.getPrimaryMarketFlag()));
		}
		if (product.getSettlementPeriod() != null) {
			lblSettlementDate2.setValue(getSettlementAccount(product.getSettlementPeriod()));
		}
	}

	/**
	 * Mirrors initCoupon for the stored product, filling grdCoupon2 with its own renderer and
	 * counter so the two grids number their rows independently.
	 */
	private void initCouponOld(Product product) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("FIReferenceLookupEngine");

		if (product.getCouponType() != null) {
			lblCouponType2.setValue(CouponType.fromInt((product.getCouponType().shortValue())).getValue());
		}

		if (product.getCouponFrequency() != null) {
			lblCouponFrequency2.setValue(CouponFrequency.fromInt(product.getCouponFrequency().shortValue()).getValue());
		}

		if (product.getBenchmarkId() != null) {
			InterestBenchmark interestBenchmark = fiReferenceLookupEngine
					.getInterestBenchmarkById(product.getBenchmarkId());
			if (interestBenchmark != null) {
				lblBenchmarkReference2.setValue(interestBenchmark.getBenchmarkName());
			}
		}

		if (product.getCouponRate() != null) {
			lblCouponRate2.setValue(couponFormat.format(product.getCouponRate().multiply(multiple)));
		}

		couponModelList2 = new ListModelList();
		if (product.getCoupons() != null && product.getCoupons().size() > 0) {
			List<Coupon> coupons = product.getCoupons();
			// Sorts the stored product's coupon list in place by start date, with the same
			// non-null dateFrom requirement as the pending side.
			Collections.sort(coupons, new SerializableComparator<Coupon>() {

				private static final long serialVersionUID = 552905839783491090L;

				@Override
				public int compare(Coupon o1, Coupon o2) {
					return o1.getDateFrom().compareTo(o2.getDateFrom());
				}
			});
			couponModelList2.addAll(product.getCoupons());
			grdCoupon2.setModel(couponModelList2);
			grdCoupon2.setRowRenderer(createGridOldCouponRowRenderer());
		}
	}

	/**
	 * Mirrors initFee for the stored product; both grids share one renderer type, and each call
	 * builds a fresh instance.
	 */
	private void initFeeOld(List<FeeStructure> listFeeStructure) {
		feeModelList2 = new ListModelList();
		if (listFeeStructure != null && listFeeStructure.size() > 0) {
			feeModelList2.addAll(listFeeStructure);
		}
		grdFee2.setModel(feeModelList2);
		grdFee2.setRowRenderer(createGridFeeStructureRowRenderer());
	}
	
	/**
	 * Builds the renderer used by both fee grids. Each row holds a link with the fee structure's
	 * name, which opens the fee structure view with that structure, followed by its effective date
	 * formatted with sdf, so the effective date must be non-null.
	 */
	private SerializableRowRenderer createGridFeeStructureRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5025468103819413071L;

			public void render(Row arg0, Object arg1) throws Exception {
				
				renderFee(arg0, (FeeStructure) arg1);
				
			}

			private void renderFee(Row row, final FeeStructure feeStructure) {
				
				A view = new A(feeStructure.getFeeStructureName());
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = 1037629368131494573L;

					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						// The listener is registered only for ON_CLICK, so this check passes for
						// every event delivered to it.
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							//tambahkan objek yang akan dibawa ke window view fee structure
							args.put("feeStructure", feeStructure);
							// The structure is passed both in args and as its own argument to
							// Search.viewFIFeeStructure, with this window as the owner of the
							// view.
							Search.viewFIFeeStructure(winPersonalApprovalEditDetail, args, feeStructure);
						}
					}
				});
				
				view.setParent(row);
				
				new Label(sdf.format(feeStructure.getEffectiveDate())).setParent(row);
			}
		};
	}

	/**
	 * Mirrors initBranchAndQuota for the stored product, with the same non-null rules for both
	 * quotas and the branch quota list.
	 */
	private void initBranchAndQuotaOld(Product product) {
		lblDefaultQuota2.setValue(nominalFormat.format(product.getDefaultQuota()));
		lblCustomerQuota2.setValue(nominalFormat.format(product.getCustomerQuota()));

		branchModelList2 = new ListModelList();
		if (!product.getBranchQuotas().isEmpty()) {
			branchModelList2.addAll(product.getBranchQuotas());
		}
		grdBranch2.setModel(branchModelList2);
		grdBranch2.setRowRenderer(createGridBranchQuotaRowRenderer());
	}

	/**
	 * Computes the stored side's inventory differently from the pending side: the stored current
	 * inventory plus the used inventory reported by the engine, e.g. 500,000 + 250,000 = 750,000.
	 * If the engine throws, the error is logged and used inventory stays zero, so only the stored
	 * amount is shown.
	 */
	private void initInventoryOld(Product product) {

		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("FIReferenceLookupEngine");

		BigDecimal currentInventory = product.getCurrentInventory();
		if (currentInventory != null) {
			BigDecimal usedInventory = BigDecimal.ZERO;
			try {
				usedInventory = fiReferenceLookupEngine.getUsedInventory(product.getProductId());
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}
			lblCurrentInventory2.setValue(nominalFormat.format(currentInventory.add(usedInventory)));
		}
		
		bookingWindowModelList2 = new ListModelList();
		// The booking method is checked first; when it is dealership, the booking window list must
		// be non-null because isEmpty is called on it.
		if(product.getBookingMethod().shortValue() == BookingMethod.DEALERSHIP.getCode()
				&& !product.getBookingWindows().isEmpty()){
			divDelershipView.setVisible(true);
			bookingWindowModelList2.addAll(product.getBookingWindows());
			grdInvestor2.setModel(bookingWindowModelList2);
			grdInvestor2.setRowRenderer(createGridBookingWindowRowRenderer());
		}
	}

	/**
	 * Loads the full stored product through the FIProductEngine bean; a DraritorException is
	 * logged and returned as null, which makes doAfterCompose skip the stored side.
	 */
	private Product getProductById(UUID productId){
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("FIProductEngine");
		Product product = null;
		try {
			product = productEngine.loadProductDetail(productId);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return product;
	}
	
	/**
	 * Returns null after logging when the lookup throws, so initProductInfo simply leaves the
	 * product type label unchanged.
	 */
	private ProductType getProductType(UUID prodType) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		ProductType productType = null;
		try {
			productType = refEngine.getProductTypeById(prodType);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		log.debug("productType : " + productType);
		return productType;
	}

	/**
	 * Unlike getProductType, getLookupDetail and getBranchById, these lookups let DraritorException
	 * propagate, which stops filling the current section and doAfterCompose.
	 */
	private BondIssuer getBondIssuer(UUID bondIssuerId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("FIReferenceLookupEngine");
		return fiReferenceLookupEngine.getBondIssuerById(bondIssuerId);
	}

	private Currency getCurrency(String currencyCode) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		return refEngine.getCurrencyByCode(currencyCode);
	}

	private Custodian getCustodian(UUID custodyId) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		return refEngine.getCustodian(custodyId);
	}

	/**
	 * Same log-and-null behaviour as getProductType, used for the product category label on both
	 * sides.
	 */
	private LookupDetail getLookupDetail(UUID lookupId) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		LookupDetail lookupDetail = null;
		try {
			lookupDetail = refEngine.getLookupById(lookupId);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return lookupDetail;
	}

	/**
	 * Used per row by the branch quota renderer; a failed lookup is logged and returns null.
	 */
	private Branch getBranchById(UUID branchId) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Branch branch = null;
		try {
			branch = refEngine.getBranchById(branchId);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return branch;
	}
	
	/**
	 * Linear scan over ProductSecurityType for a matching code; returns null when none matches,
	 * which then becomes the label value.
	 */
	private String getSecurityType(short securityTypeCode) {
		for (ProductSecurityType securityType : ProductSecurityType.values()) {
			if (securityType.getCode() == securityTypeCode) {
				return securityType.getValue();
			}
		}
		return null;
	}

	/**
	 * Sorts the given segment list in place by lookup id, then joins each segment's looked-up
	 * value with ", ". The counter i adds a separator after every element except the last, so
	 * three segments give "a, b, c" and one gives just "a".
	 */
	private String getCustomerSegment(List<LookupDetail> customerSegments) throws DraritorException {

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		StringBuffer sb = new StringBuffer();
		int i = 1, size = customerSegments.size();

		Collections.sort(customerSegments, new SerializableComparator<LookupDetail>() {

			private static final long serialVersionUID = -1951586496639217288L;

			@Override
			public int compare(LookupDetail o1, LookupDetail o2) {
				return o1.getLookupDtlId().compareTo(o2.getLookupDtlId());
			}
		});

		for (LookupDetail lookupDetail : customerSegments) {
			// The list element only supplies the id; the display value comes from a fresh lookup,
			// and any DraritorException from it propagates.
			lookupDetail = refEngine.getLookupById(lookupDetail.getLookupDtlId());
			sb.append(lookupDetail.getLookupValue());

			if (i < size) {
				sb.append(", ");
			}

			i++;
		}

		return sb.toString();
	}

	/**
	 * Any code other than Yes's, including unknown codes, is shown as No; the text comes from the
	 * enum's toString, not getDescription as used for the option flags.
	 */
	private String getActiveStatus(Short activeStatus) {

		if (activeStatus.shortValue() == BooleanStatus.Yes.getCode()) {
			return BooleanStatus.Yes.toString();
		}

		return BooleanStatus.No.toString();
	}

	/**
	 * Same Yes/No mapping as getActiveStatus, applied to the primary market flag.
	 */
	private String getPrimaryMarket(Short primaryMarketFlag) {

		if (primaryMarketFlag.shortValue() == BooleanStatus.Yes.getCode()) {
			return BooleanStatus.Yes.toString();
		}

		return BooleanStatus.No.toString();
	}

	/**
	 * Concatenates rather than formats, so a period of 0 gives "T + 0"; callers check for null
	 * first.
	 */
	private String getSettlementAccount(Integer settlementAccount) {
		return SETTLEMENT_PREFIX + settlementAccount;
	}

	/**
	 * Resets indexCouponNew and returns a renderer that writes one row per coupon: number, start
	 * date, end date, day count and rate. Missing dates or rate produce empty labels so the
	 * columns stay aligned.
	 */
	private SerializableRowRenderer createGridNewCouponRowRenderer() {
		indexCouponNew = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 830914921614076730L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Coupon) data);

			}

			private void renderDataRow(Row row, Coupon coupon) throws DraritorException {
				// The counter is zero-based, so the first rendered row shows "1".
				new Label(String.valueOf(indexCouponNew + 1)).setParent(row);
				if (coupon.getDateFrom() != null) {
					new Label(sdf.format(coupon.getDateFrom())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				if (coupon.getDateTo() != null) {
					new Label(sdf.format(coupon.getDateTo())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				// -1 is the no-value marker: it stays when basisTypeNew is null and also blanks
				// the cell if getDayBetween itself returns -1.
				long dayBetween = -1;
				if (basisTypeNew != null) {
					dayBetween = coupon.getDayBetween(basisTypeNew);
				}
				if (dayBetween != -1) {
					new Label(String.valueOf(dayBetween)).setParent(row);
				} else {
					new Label().setParent(row);
				}

				if (coupon.getCouponRate() != null) {
					new Label(couponFormat.format(coupon.getCouponRate().multiply(multiple))).setParent(row);
				} else {
					new Label().setParent(row);
				}
				indexCouponNew++;
			}
		};
	}

	/**
	 * Same layout as the pending coupon renderer, but it counts with indexCouponOld and computes
	 * day counts with the stored product's basis type.
	 */
	private SerializableRowRenderer createGridOldCouponRowRenderer() {
		indexCouponOld = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8975099080569699728L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Coupon) data);

			}

			private void renderDataRow(Row row, Coupon coupon) throws DraritorException {
				new Label(String.valueOf(indexCouponOld + 1)).setParent(row);
				if (coupon.getDateFrom() != null) {
					new Label(sdf.format(coupon.getDateFrom())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				if (coupon.getDateTo() != null) {
					new Label(sdf.format(coupon.getDateTo())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				long dayBetween = -1;
				if (basisTypeOld != null) {
					dayBetween = coupon.getDayBetween(basisTypeOld); 
				}
				if (dayBetween != -1) {
					new Label(String.valueOf(dayBetween)).setParent(row);
				} else {
					new Label().setParent(row);
				}

				if (coupon.getCouponRate() != null) {
					new Label(couponFormat.format(coupon.getCouponRate().multiply(multiple))).setParent(row);
				} else {
					new Label().setParent(row);
				}
				indexCouponOld++;
			}
		};
	}

	/**
	 * Shared by both branch grids. Each row looks up its branch by id to show code and name, then
	 * shows the quota through nominalFormat, or an empty label when the quota is null.
	 */
	protected SerializableRowRenderer createGridBranchQuotaRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 2608281536879693667L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BranchQuota) data);
			}

			private void renderDataRow(Row row, BranchQuota branchQuota) throws DraritorException {

				Branch branch = getBranchById(branchQuota.getBranchId());
				
				new Label(branch.getBranchCode()).setParent(row);
				new Label(branch.getBranchName()).setParent(row);
				
				Label quota = new Label();
				if (branchQuota.getQuota() != null){
					quota.setValue(nominalFormat.format(branchQuota.getQuota()));
				}
				quota.setParent(row);
			}

		};
	}
	
	/**
	 * Shared by both investor grids; each booking window row shows only its time of day.
	 */
	protected SerializableRowRenderer createGridBookingWindowRowRenderer() {
		return new SerializableRowRenderer()
		{

			private static final long serialVersionUID = 6974444429018278756L;

			public void render(Row row, Object data) throws Exception
			{

				renderDataRow(row, (BookingWindow) data);
			}

			private void renderDataRow(Row row, final BookingWindow bookingWindow) throws DraritorException
			{
				String DATE_FORMAT = "HH:mm";
				// Local format shadows the shared sdf so only hours and minutes appear, e.g. a
				// window at 14:30 on any date shows "14:30".
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
				
				log.error("bookingwindow : "+bookingWindow);
				new Label(sdf.format(bookingWindow.getWindowTime())).setParent(row);
			}
		};
	}
	
	
	/**
	 * Returns to the summary window held by the parent approval window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winPersonalApprovalEditDetail);
	}

	/**
	 * Approve needs no rejection note, so it goes straight to the confirm dialog after clearing
	 * any earlier error.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
	}

	/**
	 * The only validation rule is that the rejection note is not empty, as judged by
	 * ComponentValidation.isEmptyTextbox with errRejectionNoteEmpty as its error label.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}

	/**
	 * The confirm dialog opens only when doValidate passes, so rejectProduct never receives an
	 * empty note from this page.
	 */
	public void onClick$btnReject(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		if (doValidate()) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

	/**
	 * Runs after the user confirms the dialog; the map is the one given to showConfirmDialog, and
	 * its Action value selects approve or reject. On success both branches move to the
	 * notification page and return; on an error return code or a DraritorException they show the
	 * message in errCommonError and stay on this page.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		final String action = map.get(Action).toString();
		if (action.equals(Approve)) {
			final ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext()
					.getBean("FIProductEngine");
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.product.approvenotifytitle"));

			// arg here is the composer's own argument map, not the dialog map, so it reads the
			// same approval record doAfterCompose displayed.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				// Deserialized again only to put the product name in the success notification;
				// authorizeProduct itself receives the approval record.
				Product product = (Product) Serialization.deserializedObject(avmData.getSerializedData());
				try {
					ReturnCode returnCode = productEngine.authorizeProduct(avmData);
					if (!returnCode.isError()) {
						args.put("Notification", CommonFns.getLabel("msg.common.approvesuccess",
								new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,
										product.getProductName() }));
						// The return skips the error handling below once navigation has been
						// requested.
						navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winPersonalApprovalEditDetail);
						return;
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						// An error return code is translated through MessageHelper and shown in
						// place, scrolled into view, so the approver can retry.
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
				}
			}
		} else if (action.equals(Reject)) {

			final ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext()
					.getBean("FIProductEngine");
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.product.rejectnotifytitle"));

			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				try {
					Product product = (Product) Serialization.deserializedObject(avmData.getSerializedData());
					// Rejection passes the approval record, the entered note and the deserialized
					// pending product to the engine.
					ReturnCode returnCode = productEngine.rejectProduct(avmData, txtRejectionNote.getValue(), product);
					if (!returnCode.isError()) {
						args.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",
								new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,
										product.getProductName() }));
						navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winPersonalApprovalEditDetail);
						return;
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					// A thrown DraritorException is shown by its code, using the same error label
					// as an error return code.
					errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
				}
			}
		}

	}
}
