/*
 * Shows a read-only detail view of one fixed-income product inside a ZK window, using the Product
 * passed in the composer arguments. After composition, a fixed sequence of init methods fills
 * labels and grids: general info, business rules, coupon schedule, fees, branch quotas and
 * inventory. Codes and ids on the product are turned into display text in two ways: by scanning
 * enum values, or by lookup engines fetched by bean name from the application context.
 * initBusinessRule stores the basis type in a field, and the coupon row renderer later reads it,
 * so that call has to come before initCoupon. The back button hands control to the parent approval
 * window's summary view.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.fi.model.constant.AccruedCalculationType;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.BondsConstant;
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
import draritor.avantrade.fi.model.domain.InventoryMovement;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.InterestBenchmarkEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

@SuppressWarnings("serial")
public class FIProductOutgoingDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Root window of this view; it must sit directly under an AbstractMainWindowApproval, since
	 * doAfterCompose casts its parent to that type.
	 */
	private Window winFIProductOutGoingDetail;
	
	/**
	 * Parent approval window; it provides the summary window that the back button returns to.
	 */
	private AbstractMainWindowApproval parent;
	
	private static final Logger log = LogManager
	        .getLogger(FIProductOutgoingDetailComposer.class);
	
	/**
	 * Resource keys for the decimal patterns; each is read once, when the class loads, to build
	 * the shared NumberFormat constants below.
	 */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	/**
	 * Date pattern used by the fee grid; a new SimpleDateFormat is built from it for each fee row.
	 */
	private static final String DATE_FORMAT_KEY = FormatterUtil.getDateFormat();
	/**
	 * Format for nominal amounts: unit amount, buying limits, quotas, inventory and branch quota.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(
	        ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	/**
	 * Format for coupon rates, applied after they are multiplied by 100.
	 */
	private static final NumberFormat couponFormat = new DecimalFormat(
	        ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	/**
	 * Format for call and put option prices, also applied after multiplying by 100.
	 */
	private static final NumberFormat numberFormatPercentage = new DecimalFormat(
	        ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	/**
	 * Per-instance date formatter shared by the product dates and the coupon rows.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
	        FormatterUtil.getDateFormat());
	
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
	private Label lblCouponType;
	private Label lblCouponFrequency;
	private Label lblBenchmarkReference;
	private Label lblCouponRate;
	
	private Label lblDefaultQuota;
	private Label lblCustomerQuota;
	
	/**
	 * Backing list for the coupon grid; it is always recreated in initCoupon, but only bound to
	 * grdCoupon when the product has coupons.
	 */
	private ListModelList couponModelList;
	private Grid grdCoupon;
	
	/**
	 * Running row counter for the coupon grid; createGridCouponRowRenderer sets it to zero and
	 * each rendered row increments it to give a 1-based row number.
	 */
	private int indexCoupon;
	
	private ListModelList branchModelList;
	private Grid grdBranch;
	
	private ListModelList feeModelList;
	private Grid grdFee;
	
	private Label lblCurrentInventory;
	
	private Grid grdInvestor;
	private ListModelList bookingWindowModelList;
	private Div divDelershipView;
	
	
	/**
	 * Scale from fractional rate to percent, e.g. 0.0575 times 100 gives 5.75 before formatting.
	 */
	private BigDecimal multiple = BigDecimal.valueOf(100);
	/**
	 * Day-count basis taken from the product in initBusinessRule; while it is null, the coupon
	 * grid leaves the day column empty.
	 */
	private BasisType basisType = null;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The init methods below read the label and grid fields, so they run only after the
		// superclass composition step.
		super.doAfterCompose(comp);
		
		
		parent = (AbstractMainWindowApproval) winFIProductOutGoingDetail
		        .getParent();
		// Registers this window as the parent's detail view, which is what lets backTo swap
		// between detail and summary.
		parent.setWinDetail(winFIProductOutGoingDetail);
		
		// With no product in the arguments, nothing is initialised and every label stays blank.
		// The call order matters: initBusinessRule sets basisType, and initCoupon's renderer then
		// uses it.
		Product product = (Product) arg.get("product");
		if (product != null) {
			this.initProductInfo(product);
			this.initBusinessRule(product);
			this.initCoupon(product);
			this.initFee(product.getFeeStructures());
			this.initBranchAndQuota(product);
			this.initInventory(product);
		}
		
	}
	
	/**
	 * Click handler for the btnBack component, bound by the ZK onClick$id naming convention; it
	 * goes back from this window to the parent's summary window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winFIProductOutGoingDetail);
	}
	
	@SuppressWarnings("unused")
	private void initProductInfo(Product product) throws DraritorException{
		lblSecurityCode.setValue(product.getProductCode());
		lblSecurityName.setValue(product.getProductName());
		
		ProductType productType = this.getProductType(product.getProductType());
		if(productType!=null){
			lblProductType.setValue(productType.getProductTypeName());
		}
		
		BondIssuer bondIssuer = this.getBondIssuer(product.getBondIssuerId());
		if(bondIssuer!=null){
			lblIssuerName.setValue(bondIssuer.getBondIssuerName());
		}
		
		Currency currency = this.getCurrency(product.getCurrency());
		if(currency!=null){
			lblCurrency.setValue(currency.getCurrencyName());
		}
		
		Custodian custodian = this.getCustodian(product.getCustodyId());
		if(custodian!=null){
			lblCustodyBank.setValue(custodian.getFullName());
		}
		
		// The instrument type code is resolved through the enum's own lookup. Unlike most fields
		// here, it has no null guard around it.
		lblInstrumentType.setValue(InstrumentType.getInstrumentType(product.getInstrumentType()).getValue());
		lblISINCode.setValue(product.getIsinCode());

		if (product.getIssuedDate() != null) {
			lblIssuedDate.setValue(sdf.format(product.getIssuedDate()));
		}
		if (product.getFirstCouponDate() != null) {
			lblFirstCouponDate.setValue(sdf.format(product
			        .getFirstCouponDate()));
		}
		if (product.getMaturityDate() != null) {
			lblMaturityDate.setValue(sdf.format(product.getMaturityDate()));
		}
		
		LookupDetail lookupDetail = this.getLookupDetail(product.getProductCategory());
		if(lookupDetail!=null){
			lblProductCategory.setValue(lookupDetail.getLookupValue());
		}
		
		lblExternalCode.setValue(product.getExternalCode()) ;
		
		if(product.getOnshoreFlag()!=null){
			lblSecurityType.setValue(getSecurityType(product.getOnshoreFlag()));
		}
		
		if(product.getCustomerSegments()!=null && product.getCustomerSegments().size()>0){
			lblCustomerSegment.setValue(getCustomerSegment(product.getCustomerSegments()));
		}
		
		// Builds a comma list from the two allow flags, each entry followed by ", ". The trailing
		// two characters are then cut off. With both flags on, the text is the WNI value, ", ",
		// the WNA value. With neither flag on, the label is set to an empty string.
		String customerCitizenship = "";
		if(product.getAllowDomesticFlag().shortValue()==BooleanStatus.Yes.getCode()){
			customerCitizenship+=Citizenship.WNI.getValue()+", ";
		}
		if(product.getAllowForeignFlag().shortValue()==BooleanStatus.Yes.getCode()){
			customerCitizenship+=Citizenship.WNA.getValue()+", ";
		}
		
		if(customerCitizenship.equals("")){
			lblCustomerCitizenship.setValue("");
		}else{
			lblCustomerCitizenship.setValue(customerCitizenship.substring(0,customerCitizenship.length()-2));
		}
		
		if(product.getActiveStatus()!=null){
			lblActive.setValue(getActiveStatus(product.getActiveStatus()));
		}
		
	}
	
	@SuppressWarnings("unused")
	private void initBusinessRule(Product product) {
		
		// basisType is kept in a field because the coupon renderer created later in initCoupon
		// needs it to compute day counts per row.
		if(product.getBasisType()!=null){
			basisType = BasisType.fromInt(product.getBasisType());
			
		}
		lblRating.setValue(product.getRating());
		if(product.getAmountPerUnit()!=null){
			lblAmountPerUnit.setValue(numberFormatDecimal.format(product.getAmountPerUnit()));
		}
		
		if(product.getIncrementAmount()!=null){
			lblIncrementAmount.setValue(numberFormatDecimal.format(product.getIncrementAmount()));
		}
		if(product.getMinBuying()!=null){
			lblMinimumBuying.setValue(numberFormatDecimal.format(product.getMinBuying()));
		}
		if(product.getMaxBuying()!=null){
			lblMaximumBuying.setValue(numberFormatDecimal.format(product.getMaxBuying()));
		}
		
		if(product.getAccruedCalculationType()!=null){
			lblCalculationType.setValue(AccruedCalculationType.fromInt(product.getAccruedCalculationType()).getValue());
		}
		
		if(product.getOfferingStartDate()!=null){
			lblOfferingStartDate.setValue(sdf.format(product.getOfferingStartDate()));
		}
		if(product.getOfferingEndDate()!=null){
			lblOfferingEndDate.setValue(sdf.format(product.getOfferingEndDate()));
		}
		if(product.getAllotmentDate()!=null){
			lblAllotmentDate.setValue(sdf.format(product.getAllotmentDate()));
		}
		if(product.getDistributionDate()!=null){
			lblDistributionDate.setValue(sdf.format(product.getDistributionDate()));
		}
		if(product.getBasisType()!=null){
			lblBasisType.setValue(getBasisType(product.getBasisType()));
		}
		if(product.getSellType()!=null){
			lblSellType.setValue(getSellType(product.getSellType()));
		}
		if(product.getCallOptionFlag()!=null){
			lblCallOptionFlag.setValue(BooleanStatus.fromInt(product.getCallOptionFlag()).getDescription());
		}
		if(product.getCallOptionDate()!=null){
			lblCallOptionDate.setValue(sdf.format(product.getCallOptionDate()));
		}
		if(product.getCallOptionPrice()!=null){
			// Option prices are stored as fractions and shown as percentages, e.g. 0.995 becomes
			// 99.5 before the percent pattern is applied. The call price is scaled by
			// BondsConstant.ONE_HUNDREDS and the put price by the multiple field.
			lblCallOptionPrice.setValue(numberFormatPercentage.format(product.getCallOptionPrice().multiply(BondsConstant.ONE_HUNDREDS)));
		}
		if(product.getPutOptionFlag()!=null){
			lblPutOptionFlag.setValue(BooleanStatus.fromInt(product.getPutOptionFlag()).getDescription());
		}
		if(product.getPutOptionDate()!=null){
			lblPutOptionDate.setValue(sdf.format(product.getPutOptionDate()));
		}
		if(product.getPutOptionPrice()!=null){
			lblPutOptionPrice.setValue(numberFormatPercentage.format(product.getPutOptionPrice().multiply(multiple)));
		}
		if(product.getPrimaryMarketFlag()!=null){
			lblPrimaryMarket.setValue(getPrimaryMarket(product.getPrimaryMarketFlag()));
			
		}
		if(product.getSettlementPeriod()!=null){
			// The settlement period is displayed in T-plus form, e.g. 2 gives "T + 2".
			lblSettlementDate.setValue(getSettlementAccount(product.getSettlementPeriod()));
		}
		lblSettlementAccountName.setValue(product.getSettlementAccountName());
		lblSettlementAccount.setValue(product.getSettlementAccount());
		lblTempSavingAccountName.setValue(product.getTempSavingAccountName());
		lblTempSavingAccountNumber.setValue(product.getTempSavingAccountNo());
		lblFeeAccountName.setValue(product.getFeeAccountName());
		lblFeeAccountNumber.setValue(product.getFeeAccountNo());
		
	}
	
	@SuppressWarnings("unused")
	private void initCoupon(Product product) throws DraritorException{
		InterestBenchmarkEngine interestBenchmarkEngine = (InterestBenchmarkEngine) ContextHelper
		        .getApplicationContext().getBean("intBenchRefEngine");
		
		if(product.getCouponType()!=null){
			lblCouponType.setValue(getCouponType(product.getCouponType()));
			
		}
		if(product.getCouponFrequency()!=null){
			lblCouponFrequency.setValue(getCouponFreq(product.getCouponFrequency()));
		}
		
		if(product.getBenchmarkId()!=null){
			lblBenchmarkReference.setValue(interestBenchmarkEngine.loadInterestBenchmarkDetail(product.getBenchmarkId()).getBenchmarkName());
		}
		if(product.getCouponRate()!=null){
			// Coupon rate is a fraction scaled to percent, e.g. 0.065 times 100 gives 6.5, then
			// formatted with the coupon pattern.
			lblCouponRate.setValue(couponFormat.format(product.getCouponRate().multiply(multiple)));
		}
		
		// A new list is created on every call. When there are no coupons, grdCoupon is given
		// neither a model nor a renderer here.
		couponModelList = new ListModelList();
		if(product.getCoupons()!=null && product.getCoupons().size()>0){
			this.getCouponGridList(product);
		}
	}
	
	/**
	 * Binds the fee grid to a new list holding the product's fee structures. The model is set even
	 * when the list is null or empty, so the grid then shows no rows.
	 */
	private void initFee (List<FeeStructure> listFeeStructure){
		feeModelList = new ListModelList();
		if(listFeeStructure!=null && listFeeStructure.size()>0){
			feeModelList.addAll(listFeeStructure);
		}
		grdFee.setModel(feeModelList);
		grdFee.setRowRenderer(createGridFeeStructureRowRenderer());
	}

	/**
	 * Each fee row has two cells: a link with the fee structure name that opens its detail view,
	 * and the effective date formatted with DATE_FORMAT_KEY.
	 */
	private SerializableRowRenderer createGridFeeStructureRowRenderer() {
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = 5667517683295015226L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderFee(row, (FeeStructure) data);				
			}
			
			private void renderFee(Row row, final FeeStructure feeStructure){
				
				A view = new A(feeStructure.getFeeStructureName());
				// The listener captures the row's final feeStructure, so each link opens the fee
				// structure it was rendered for.
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -7776232374404316569L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						
						if (eventName.equals(Events.ON_CLICK)) {
							// The fee structure is passed both inside the argument map and as a
							// separate parameter to the search helper.
							Map <String,Object> args = new HashMap<String, Object>();
							args.put("feeStructure",feeStructure);
							
							Search.viewFIFeeStructure(winFIProductOutGoingDetail, args, feeStructure);							
						}	
					}					
				});
				view.setParent(row);
				
				// A new formatter per row is built from the shared date pattern; the effective
				// date is expected to be non-null.
				SimpleDateFormat format = new SimpleDateFormat(
				        DATE_FORMAT_KEY);
				new Label(
				        format.format(feeStructure.getEffectiveDate()))
				        .setParent(row);	
			}
			
		};
	}
	
	/**
	 * Fills both quota labels and binds the branch grid. getBranchQuotas must return a non-null
	 * list, since isEmpty is called on it directly.
	 */
	private void initBranchAndQuota (Product product){
		lblDefaultQuota.setValue(numberFormatDecimal.format(product.getDefaultQuota()));
		lblCustomerQuota.setValue(numberFormatDecimal.format(product.getCustomerQuota()));
		
		branchModelList = new ListModelList();
		if(!product.getBranchQuotas().isEmpty()){
			branchModelList.addAll(product.getBranchQuotas());
		}
		
		grdBranch.setModel(branchModelList);
		// The branch renderer looks up each branch by id while rendering, so it makes one engine
		// call per row.
		grdBranch.setRowRenderer(this.createGridBranchQuotaRowRenderer());
	}
	
	/**
	 * Current inventory is the beginning amount plus the movement amount when a movement amount
	 * exists, e.g. 1,000,000 plus -250,000 gives 750,000. Otherwise it falls back to the product's
	 * stored current inventory. The product must carry a non-null InventoryMovement.
	 */
	private void initInventory (Product product){
		BigDecimal currentInventory = BigDecimal.ZERO;
		
		InventoryMovement movement = product.getInventoryMovement();
		
		if(movement.getMovementAmount()!=null){
			currentInventory = movement.getBeginningAmount().add(movement.getMovementAmount());
		}else{
			currentInventory = product.getCurrentInventory();
		}
		
		if(currentInventory!=null){
			lblCurrentInventory.setValue(numberFormatDecimal.format(currentInventory));	
		}
		
		
		bookingWindowModelList = new ListModelList();		
		// Only dealership booking shows the booking-window section and binds its grid; for any
		// other method the section is hidden and the grid is left unbound.
		if(product.getBookingMethod() == BookingMethod.DEALERSHIP.getCode()){			
	        divDelershipView.setVisible(true);	
	
			bookingWindowModelList.addAll(product.getBookingWindows());
			grdInvestor.setModel(bookingWindowModelList);
			grdInvestor.setRowRenderer(createGridBookingWindowRowRenderer());
     
        } else {
        	divDelershipView.setVisible(false);
        }
	}
	
	
	/**
	 * Like the other lookup helpers below, this fetches its engine from the application context by
	 * bean name on every call and returns what the engine returns, which callers treat as possibly
	 * null.
	 */
	private ProductType getProductType(UUID prodType) throws DraritorException{
		ReferenceLookupEngine refEngine =
		        (ReferenceLookupEngine) ContextHelper.getApplicationContext()
		                .getBean("ReferenceLookupEngine");
		return refEngine.getProductTypeById(prodType);
	}
	
	private BondIssuer getBondIssuer(UUID bondIssuerId) throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine =
		        (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
		                .getBean("FIReferenceLookupEngine");
		return fiReferenceLookupEngine.getBondIssuerById(bondIssuerId);
	}
	
	
	private Currency getCurrency(String currencyCode) throws DraritorException{
		ReferenceLookupEngine refEngine =
		        (ReferenceLookupEngine) ContextHelper.getApplicationContext()
		                .getBean("ReferenceLookupEngine");
		return refEngine.getCurrencyByCode(currencyCode);
	}
	
	private Custodian getCustodian(UUID custodyId) throws DraritorException{
		ReferenceLookupEngine refEngine =
		        (ReferenceLookupEngine) ContextHelper.getApplicationContext()
		                .getBean("ReferenceLookupEngine");
		return refEngine.getCustodian(custodyId);
	}
	
	private LookupDetail getLookupDetail(UUID lookupId) throws DraritorException{
		ReferenceLookupEngine refEngine =
		        (ReferenceLookupEngine) ContextHelper.getApplicationContext()
		                .getBean("ReferenceLookupEngine");
		return refEngine.getLookupById(lookupId);
	}
	
	/**
	 * Used by the branch quota renderer for each row; it loads the full branch detail to get its
	 * code and name.
	 */
	private Branch getBranchById(UUID branchId) throws DraritorException{
		BranchEngine branchEngine = (BranchEngine) ContextHelper
		        .getApplicationContext().getBean("branchEngine");

		return branchEngine.loadBranchDetail(branchId);
	}
	
	/**
	 * Scans the ProductSecurityType values for a matching code and returns its display value, or
	 * null when none match.
	 */
	private String getSecurityType (short securityTypeCode){
		for(ProductSecurityType securityType : ProductSecurityType.values()){
			if(securityType.getCode() == securityTypeCode){
				return securityType.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Joins the segment values with ", " in list order. Each segment is fetched again by its id,
	 * and the fetched value is used. With three segments, i equals 1 and 2 add a separator, but i
	 * equals 3 does not, giving "A, B, C".
	 */
	private String getCustomerSegment (List<LookupDetail> customerSegments) throws DraritorException{
		ReferenceLookupEngine refEngine =
		        (ReferenceLookupEngine) ContextHelper.getApplicationContext()
		                .getBean("ReferenceLookupEngine");
		StringBuffer sb = new StringBuffer();
		int i = 1;
		int size = customerSegments.size();
		
		for(LookupDetail lookupDetail : customerSegments){
			lookupDetail = refEngine.getLookupById(lookupDetail.getLookupDtlId());
			sb.append(lookupDetail.getLookupValue());
			if(i<size){
				sb.append(", ");
			}
			i++;
		}
		
		return sb.toString();
	}

	/**
	 * Any code other than Yes's code is shown as No; the text is the enum constant's toString.
	 */
	private String getActiveStatus (Short activeStatus){
		if(activeStatus.shortValue() == BooleanStatus.Yes.getCode()){
			return BooleanStatus.Yes.toString();
		}
		
		return BooleanStatus.No.toString();
	}
	

	/**
	 * Linear scan of BasisType values by code; null means the code is not one of its constants.
	 */
	private String getBasisType (Short basisTypeCode){
		for(BasisType basisType :BasisType.values() ){
			if(basisType.getCode()==basisTypeCode.shortValue()){
				return basisType.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Linear scan of SellType values by code; the parameter holds a sell type code and returns
	 * null on no match.
	 */
	private String getSellType (Short basisTypeCode){
		for(SellType sellType :SellType.values() ){
			if(sellType.getCode()==basisTypeCode.shortValue()){
				return sellType.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Same Yes/No mapping as getActiveStatus: only Yes's code maps to Yes, everything else shows
	 * No.
	 */
	private String getPrimaryMarket (Short primaryMarketFlag){
		if(primaryMarketFlag.shortValue() == BooleanStatus.Yes.getCode()){
			return BooleanStatus.Yes.toString();
		}
		
		return BooleanStatus.No.toString();
	}
	
	/**
	 * Turns a day count into settlement text, e.g. 3 gives "T + 3"; callers pass only non-null
	 * values.
	 */
	private String getSettlementAccount (Integer settlementAccount){
		return "T + "+settlementAccount;
	}
	
	/**
	 * Linear scan of CouponType values; null when no constant has the given code.
	 */
	private String getCouponType(Short couponTypeCode){
		for(CouponType couponType :CouponType.values() ){
			if(couponTypeCode.shortValue()==couponType.getCode() ){
				return couponType.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Linear scan of CouponFrequency values; null when no constant has the given code.
	 */
	private String getCouponFreq(Short couponFreqCode){
		for(CouponFrequency couponFrequency :CouponFrequency.values() ){
			if(couponFrequency.getCode()==couponFreqCode.shortValue() ){
				return couponFrequency.getValue();
			}
		}		
		return null;
	}
	
	/**
	 * Adds the product's coupons to the list created in initCoupon, then binds that list and a new
	 * coupon renderer to grdCoupon. The caller has already checked that the coupons are non-null
	 * and non-empty.
	 */
	private void getCouponGridList(Product product) {
		log.debug("getCouponGridList");
		
		couponModelList.addAll(product.getCoupons());
		grdCoupon.setModel(couponModelList);
		grdCoupon.setRowRenderer(this.createGridCouponRowRenderer());
		
	}
	
	/**
	 * Resets the shared row counter and returns a renderer. Each coupon row gets five cells: row
	 * number, date from, date to, day count and rate. Missing values get an empty Label, so the
	 * columns stay aligned.
	 */
	protected SerializableRowRenderer createGridCouponRowRenderer() {
		indexCoupon = 0;

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8630244105598122718L;

			@Override
			public void render(Row row, Object data) throws Exception {		
				renderDataRow(row, (Coupon) data);
			}
			
			private void renderDataRow(Row row, Coupon coupon) throws DraritorException {
				
				new Label(String.valueOf(indexCoupon + 1)).setParent(row);
				
				if (coupon.getDateFrom() != null) {
					new Label(sdf.format(coupon
					        .getDateFrom())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				if (coupon.getDateTo() != null) {
					new Label(sdf.format(coupon
							.getDateTo())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				// -1 marks "no day count". It stays -1 when basisType is null, and the day cell is
				// then left empty.
				long dayBetween = -1;
				
				if(basisType != null){
					dayBetween = coupon.getDayBetween(basisType);
				} 
				
				if(dayBetween != -1){
					new Label(String
							.valueOf(dayBetween)).setParent(row);
				}else{
					new Label().setParent(row);
				}

				if (coupon.getCouponRate() != null) {
					// Rate scaled to percent, e.g. 0.0725 gives 7.25, right-aligned in the cell.
					Label couponRate = new Label(
					        couponFormat.format(coupon
					                .getCouponRate().multiply(multiple)));
					couponRate.setStyle("text-align:right");
					couponRate.setWidth("99%");
					couponRate.setParent(row);					
				} else {
					new Label().setParent(row);
				}
				
				// Incremented after the row is built, so the next row's number is one higher.
				indexCoupon++;
			}
		};
	}
	
	/**
	 * Each branch quota row shows branch code, branch name and formatted quota. A null quota gives
	 * an empty cell. The branch lookup is expected to return a non-null branch.
	 */
	protected SerializableRowRenderer createGridBranchQuotaRowRenderer() {	
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -9051768677043230760L;

			@Override
			public void render(Row row, Object data) throws Exception {			
				renderDataRow(row, (BranchQuota) data);
			}
			
			private void renderDataRow(Row row, BranchQuota branchQuota) throws DraritorException {				
				
				Branch branch = getBranchById(branchQuota.getBranchId());		
				
				new Label(branch.getBranchCode()).setParent(row);
				new Label(branch.getBranchName()).setParent(row);
				
				Label quota = new Label();
				if(branchQuota.getQuota()!=null){
					quota.setValue(numberFormatDecimal.format(branchQuota.getQuota()));
				}
				quota.setParent(row);
			}
		};
	} 
	
	/**
	 * Each booking-window row has one cell: the window time formatted as 24-hour hours and
	 * minutes.
	 */
	protected SerializableRowRenderer createGridBookingWindowRowRenderer() {	
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6974444429018278756L;

			@Override
			public void render(Row row, Object data) throws Exception {			
				renderDataRow(row, (BookingWindow) data);
			}
			
			private void renderDataRow(Row row, BookingWindow bookingWindow) throws DraritorException {
				final String DATE_FORMAT = "HH:mm";				
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
				new Label(sdf.format(bookingWindow.getWindowTime())).setParent(row);
			
			}
		};
	} 
}
