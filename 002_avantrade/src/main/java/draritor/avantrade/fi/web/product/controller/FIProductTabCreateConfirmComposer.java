/*
 * Shows the values entered on the FI product creation form for review, then builds and submits the
 * product when the user confirms. doAfterCompose reads every value from the arg map handed over by
 * the create tab, formats dates and amounts into labels, and binds the branch quota, coupon, fee
 * and optional booking window lists to their grids. onClick$btnConfirm calls doInsert, which
 * builds a Product from the same arg map and model lists through getProductObject and passes it to
 * the product engine. Coupon rates in the shared coupon list are divided into fractions while the
 * product is built and restored afterwards. The result leads either to the notify page or to an
 * inline error label.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.domain.BranchQuota;
import draritor.avantrade.fi.model.domain.Coupon;
import draritor.avantrade.fi.model.domain.FeeStructure;
import draritor.avantrade.fi.model.domain.InventoryMovement;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.ProductEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
import org.zkoss.zul.Window;

public class FIProductTabCreateConfirmComposer extends draritor.avantrade.common.controller.CommonComposer {

   private static final long serialVersionUID = -3902923429679933605L;

   /**
    * Confirm window of this tab; its parent must be a MainWinFIProductCreate, and it is the window
    * that navigation and the fee view dialog start from.
    */
   private Window winFIProductTabConfirm;

   /**
    * Container holding both the create and confirm windows; set in doAfterCompose and used by
    * btnBack and btnConfirm, so neither handler works before composition.
    */
   private MainWinFIProductCreate parent;

   /**
    * Date pattern from FormatterUtil, used by the shared format field for every date label and
    * date cell on this tab.
    */
   private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();

   private static final String MODULE_NAME = "Product";

   /**
    * Amount pattern from the FI resources, used for unit amounts, buying limits, quotas and
    * inventory figures.
    */
   private static final NumberFormat nominalFormat = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.nom"));

   /**
    * Pattern for coupon rates, applied to the rates as entered (percentages), both in the header
    * label and in the coupon grid.
    */
   private static final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.coupon"));

   /**
    * Pattern for call and put option prices, applied to the entered percentage values before they
    * are divided for the product.
    */
   private static final NumberFormat percentageFormat = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.percent"));

   private SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);

   private Grid grdBranch;

   /**
    * Branch quota rows handed over by the create tab; the same list object becomes the product's
    * branch quotas.
    */
   private ListModelList branchModelList;

   private Div chkCustomerSegment;

   private Div chkCustomerCitizenship;

   private Grid grdCoupon;

   /**
    * Coupon rows from the create tab; getProductObject changes their rates in place, and doInsert
    * puts the entered rates back afterwards.
    */
   private ListModelList couponModelList;

   /**
    * Running row number for the coupon grid; it starts at 0 and is advanced by each rendered
    * coupon row.
    */
   private int indexCoupon;

   private Grid grdFee;

   private ListModelList feeModelList;

   private Grid grdInvestor;

   /**
    * Booking windows from the create tab; only shown and tagged with the product id and
    * last-window flag when the booking method is not "0".
    */
   private ListModelList bookingWindowModelList;

   private Div divDelershipView;

   /**
    * Date labels; the optional ones are only set when the matching arg value is non-null,
    * otherwise they keep the text from the page.
    */
   private Label lblIssuedDate, lblFirstCouponDate, lblMaturityDate, lblOfferingStartDate, lblOfferingEndDate, lblCallOptionDate, lblPutOptionDate;

   private Label lblAllotmentDate, lblDistributionDate;

   private Label lblCouponRate, lblCallOptionPrice, lblPutOptionPrice;

   private Label lblAmountPerUnit, lblIncrementAmount, lblMinimumBuying, lblMaximumBuying, lblDefaultQuota, lblCustomerQuota;

   private Label lblCurrentInventory, lblMovement, lblAfterMovement;

   private Label errCommonError;

   private Row rowProductCategory;

   /**
    * Product category switch read from a system parameter; 0 hides the category row, and any other
    * number leaves it shown.
    */
   private int prodCatStat = 0;

   @Override
   public void doAfterCompose(Component comp) throws Exception {
      super.doAfterCompose(comp);

      // The lookup engine serves both the product category system parameter and the customer
      // segment list below.
      ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

      // Registering this window on the parent lets the parent reach the confirm tab, while
      // parent.getWinCreate() is how btnBack finds its way back.
      parent = (MainWinFIProductCreate) winFIProductTabConfirm.getParent();
      parent.setWinConfirm(winFIProductTabConfirm);
      refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
      SysParam productCategoryStatus = refEngine.getSysParamById(SysParamId.PRODUCT_CATEGORY_STATUS);
      // The parameter value must be an integer string; Integer.parseInt throws
      // NumberFormatException otherwise, and composition stops.
      prodCatStat = Integer.parseInt(productCategoryStatus.getParamValue());
      if (prodCatStat == 0) {
         rowProductCategory.setVisible(false);
      }

      // The create tab passes its model lists through arg; the grids below and the product built
      // later use these same list objects.
      branchModelList = (ListModelList) arg.get("branchModelList");
      couponModelList = (ListModelList) arg.get("couponModelList");
      feeModelList = (ListModelList) arg.get("feeModelList");
      bookingWindowModelList = (ListModelList) arg.get("bookingWindowModelList");

      // Renderers are set before the models so each row is drawn by the custom renderer as soon as
      // the model is bound.
      grdBranch.setRowRenderer(createGridBranchQuotaRowRenderer());
      grdCoupon.setRowRenderer(createGridCouponRowRenderer());
      grdFee.setRowRenderer(createGridFeeRowRenderer());

      grdBranch.setModel(branchModelList);
      grdCoupon.setModel(couponModelList);
      grdFee.setModel(feeModelList);

      // booking method other than "0" uses booking windows (dealership)
      if (!arg.get("rgrBookingMethodValue").equals("0")) {
         // A booking method value must be present in arg here, because equals is called on it
         // directly.
         divDelershipView.setVisible(true);
         grdInvestor.setRowRenderer(createGridBookingWindowRowRenderer());
         grdInvestor.setModel(bookingWindowModelList);
      }

      String customerSegments = "";
      for (LookupDetail lookupDetail : refEngine.getLookupByCategory(LookupCategory.CUSTOMER_SEGMENT)) {
         // A segment counts as selected when arg holds a non-null, non-empty value under its
         // lookup code; getProductObject applies the same test when filling the product's
         // segments.
         if (arg.get(lookupDetail.getLookupCode()) != null && !arg.get(lookupDetail.getLookupCode()).equals("")) {
            customerSegments += lookupDetail.getLookupValue() + ", ";
         }
      }

      // Dropping the last two characters removes the trailing separator, so "A, B, " becomes "A,
      // B"; with no segment selected the string is empty and substring(0, -2) throws
      // StringIndexOutOfBoundsException.
      Label label = new Label(customerSegments.substring(0, customerSegments.length() - 2));
      label.setParent(chkCustomerSegment);

      String customerCitizenship = "";
      for (Citizenship citizen : Citizenship.values()) {
         // Citizenship check values are keyed as "chkCustomerCitizenship" plus the enum value, and
         // that same value is what the label shows.
         if (arg.get("chkCustomerCitizenship" + citizen.getValue()) != null && !arg.get("chkCustomerCitizenship" + citizen.getValue()).equals("")) {
            customerCitizenship += citizen.getValue() + ", ";
         }
      }

      // Same trimming as for segments, so at least one citizenship must be selected, or substring
      // throws.
      label = new Label(customerCitizenship.substring(0, customerCitizenship.length() - 2));
      label.setParent(chkCustomerCitizenship);

      // Issued date, maturity date and coupon rate are formatted without a null check, so the
      // create tab must always supply them.
      lblIssuedDate.setValue(format.format(arg.get("dtbIssuedDate")));

      if (arg.get("dtbFirstCouponDate") != null) {
         lblFirstCouponDate.setValue(format.format(arg.get("dtbFirstCouponDate")));
      }
      lblMaturityDate.setValue(format.format(arg.get("dtbMaturityDate")));
      if (arg.get("dtbOfferingStartDate") != null) {
         lblOfferingStartDate.setValue(format.format(arg.get("dtbOfferingStartDate")));
      }
      if (arg.get("dtbOfferingEndDate") != null) {
         lblOfferingEndDate.setValue(format.format(arg.get("dtbOfferingEndDate")));
      }

      if (arg.get("dtbAllotmentDate") != null) {
         lblAllotmentDate.setValue(format.format(arg.get("dtbAllotmentDate")));
      }
      if (arg.get("dtbDistributionDate") != null) {
         lblDistributionDate.setValue(format.format(arg.get("dtbDistributionDate")));
      }

      if (arg.get("dtbCallOptionDate") != null) {
         lblCallOptionDate.setValue(format.format(arg.get("dtbCallOptionDate")));
      }
      if (arg.get("txtCallOptionPrice") != null) {
         // Option prices are shown as entered; only the product copy is divided by
         // BondsConstant.ONE_HUNDREDS.
         lblCallOptionPrice.setValue(percentageFormat.format(arg.get("txtCallOptionPrice")));
      }
      if (arg.get("dtbPutOptionDate") != null) {
         lblPutOptionDate.setValue(format.format(arg.get("dtbPutOptionDate")));
      }
      if (arg.get("txtPutOptionPrice") != null) {
         lblPutOptionPrice.setValue(percentageFormat.format(arg.get("txtPutOptionPrice")));
      }
      if (arg.get("txtAmountPerUnit") != null) {
         lblAmountPerUnit.setValue(nominalFormat.format(arg.get("txtAmountPerUnit")));
      }
      if (arg.get("txtIncrementAmount") != null) {
         lblIncrementAmount.setValue(nominalFormat.format(arg.get("txtIncrementAmount")));
      }
      if (arg.get("txtMinimumBuying") != null) {
         lblMinimumBuying.setValue(nominalFormat.format(arg.get("txtMinimumBuying")));
      }
      if (arg.get("txtMaximumBuying") != null) {
         lblMaximumBuying.setValue(nominalFormat.format(arg.get("txtMaximumBuying")));
      }
      if (arg.get("txtDefaultQuota") != null) {
         lblDefaultQuota.setValue(nominalFormat.format(arg.get("txtDefaultQuota")));
      }
      if (arg.get("txtCustomerQuota") != null) {
         lblCustomerQuota.setValue(nominalFormat.format(arg.get("txtCustomerQuota")));
      }

      if (arg.get("txtCurrentInventory") != null) {
         lblCurrentInventory.setValue(nominalFormat.format(arg.get("txtCurrentInventory")));
      }
      if (arg.get("txtMovement") != null) {
         lblMovement.setValue(nominalFormat.format(arg.get("txtMovement")));
      }
      if (arg.get("txtAfterMovement") != null) {
         lblAfterMovement.setValue(nominalFormat.format(arg.get("txtAfterMovement")));
      }

      // Shows the header coupon rate as entered, even for instruments where getProductObject
      // stores zero instead.
      lblCouponRate.setValue(couponFormat.format(arg.get("txtCouponRate")));
   }

   /**
    * Each branch quota row has three cells: code, name and formatted quota.
    */
   protected SerializableRowRenderer createGridBranchQuotaRowRenderer() {
      return new SerializableRowRenderer() {

         private static final long serialVersionUID = 3423991432347783414L;

         @Override
         public void render(Row row, Object data) throws Exception {
            renderDataRow(row, (BranchQuota) data);
         }

         private void renderDataRow(Row row, BranchQuota branchQuota) throws DraritorException {
            new Label(branchQuota.getBranchCode()).setParent(row);
            new Label(branchQuota.getBranchName()).setParent(row);

            if (branchQuota.getQuota() != null) {
               new Label(nominalFormat.format(branchQuota.getQuota())).setParent(row);
            }
            else {
               // An empty label keeps the quota column aligned when a branch has no quota.
               new Label().setParent(row);
            }
         }
      };
   }

   /**
    * Each booking window row has one cell: the window time formatted as hours and minutes, such as
    * 09:30.
    */
   protected SerializableRowRenderer createGridBookingWindowRowRenderer() {
      return new SerializableRowRenderer() {

         private static final long serialVersionUID = 3423991432347783414L;

         @Override
         public void render(Row row, Object data) throws Exception {
            renderDataRow(row, (BookingWindow) data);
         }

         private void renderDataRow(Row row, BookingWindow bookingWindow) throws DraritorException {

            final String DATE_FORMAT = "HH:mm";
            // A new formatter is created for each row, so rows share no formatter state.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

            new Label(sdf.format(bookingWindow.getWindowTime())).setParent(row);

         }
      };
   }
   
   /**
    * Goes back to the create window kept by the parent, without building or submitting anything.
    */
   public void onClick$btnBack (Event event) {
      backTo(parent.getWinCreate(), winFIProductTabConfirm);
   }
   
   public void onClick$btnConfirm(Event event) throws DraritorException {

      // Hiding the error first clears a message left by an earlier failed confirm, so only the
      // outcome of this attempt is shown.
      errCommonError.setVisible(false);

      Map<String, Object> args = new HashMap<String, Object>();
      // The notify page gets the create page's zul and a title along with the message.
      args.put("zul", parent.getCreateZul());
      args.put("title", CommonFns.getLabel("lbl.fi.product.createnotifytitle"));
      try {
         ReturnCode result = doInsert();
         if (!result.isError()) {
            // On success the message for the result code is filled with the module name and the
            // security name, then wrapped in the success label.
            args.put("Notification", CommonFns.getLabel("msg.fi.product.create.success", new Object[] { MessageHelper.getMessage(result.getCode(), new Object[] { MODULE_NAME, arg.get("txtSecurityName") }) }));
            navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFIProductTabConfirm);
         }
         else {
            // An error result is shown inline and scrolled into view, and the user stays on the
            // confirm tab.
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            errCommonError.setValue(CommonFns.getLabel("msg.fi.product.create.failed", new Object[] { MessageHelper.getMessage(result) }));
         }
      }
      catch (DraritorException e1) {
         errCommonError.setVisible(true);
         Clients.scrollIntoView(errCommonError);
         // An exception is reported through its own code, filled with the module name and the arg
         // value stored under "currency".
         errCommonError.setValue(CommonFns.getLabel("msg.fi.product.create.failed", new Object[] { MessageHelper.getMessage(e1.getCode(), new Object[] { MODULE_NAME, arg.get("currency") }) }));
      }

   }

   /**
    * The product engine is fetched by bean name on each call. DraritorException is passed on to
    * onClick$btnConfirm, which reports it.
    */
   public ReturnCode doInsert() throws DraritorException {

      ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("FIProductEngine");
      // The entered rates are saved before getProductObject divides them in place. For example,
      // 7.5 is saved, becomes 0.075 on the coupon during submission, and is set back to 7.5
      // afterwards.
      List<BigDecimal> enteredCouponRates = new ArrayList<BigDecimal>();
      for (Object obj : couponModelList) {
         enteredCouponRates.add(((Coupon) obj).getCouponRate());
      }
      try {
         Product product = getProductObject();
         // The same product object is passed as both product arguments, with null as the last
         // argument.
         return productEngine.submitProduct(TransactionType.CREATE_FI_PRODUCT, product, product, null);
      }
      finally {
         // The shared coupon list gets its entered percentages back, so a later confirm starts
         // from the same values.
         for (int i = 0; i < enteredCouponRates.size(); i++) {
            ((Coupon) couponModelList.get(i)).setCouponRate(enteredCouponRates.get(i));
         }
      }
   }

   /**
    * Copies the reviewed values from arg and the model lists into a new Product, converting
    * percentages to fractions and dates to date-only values. The create tab must supply the radio
    * group values as numeric strings, because Short.valueOf throws NumberFormatException on
    * anything else.
    */
   private Product getProductObject() throws DraritorException {

      ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

      Product product = new Product();
      // Radio group values arrive as strings and are parsed into short flags.
      product.setActiveStatus(Short.valueOf(((String) arg.get("rgrActiveValue"))));
      if (arg.get("cmbBasisTypeValue") != null) {
         product.setBasisType(((Short) arg.get("cmbBasisTypeValue")));
      }
      product.setBenchmarkId(((UUID) arg.get("cmbBenchmarkReferenceValue")));
      product.setBondIssuerId(((UUID) arg.get("cmbIssuerNameValue")));
      product.setBranchQuotas(branchModelList);
      if (arg.get("cmbCouponFrequencyValue") != null) {
         product.setCouponFrequency(((Short) arg.get("cmbCouponFrequencyValue")));
      }
      product.setInstrumentType(((Short) arg.get("cmbInstrumentTypeValue")));
      // rates are entered as percentages and stored as fractions
      if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
         // With a constant of 100, an entered 7.5 becomes 0.075. Instruments other than coupon get
         // a zero rate whatever was entered.
         product.setCouponRate(((BigDecimal) arg.get("txtCouponRate")).divide(BondsConstant.ONE_HUNDREDS));
      }
      else {
         product.setCouponRate(BigDecimal.ZERO);
      }

      for (Object obj : couponModelList) {
         Coupon cpn = (Coupon) obj;
         // Changes the rate on each coupon object in the shared list, so doInsert has to restore
         // it; every coupon must have a rate, or getCouponRate().divide throws
         // NullPointerException.
         cpn.setCouponRate(cpn.getCouponRate().divide(BondsConstant.ONE_HUNDREDS));
      }

      product.setCoupons(couponModelList);
      if (arg.get("cmbCouponTypeValue") != null) {
         product.setCouponType(((Short) arg.get("cmbCouponTypeValue")));
      }
      product.setCurrency(((String) arg.get("cmbCurrencyValue")));
      // These inventory values are provisional: later in this method both are set from
      // txtAfterMovement, and the dealership branch sets them to zero.
      if (arg.get("txtCurrentInventory") != null) {
         product.setCurrentInventory(((BigDecimal) arg.get("txtCurrentInventory")));
         product.setTotalInventory((BigDecimal) arg.get("txtCurrentInventory"));
      }
      else {
         product.setCurrentInventory(BigDecimal.ZERO);
         product.setTotalInventory(BigDecimal.ZERO);
      }
      product.setCustodyId(((UUID) arg.get("cmbCustodyBankValue")));

      List<LookupDetail> customerSegments = new ArrayList<LookupDetail>();
      for (LookupDetail lookupDetail : refEngine.getLookupByCategory(LookupCategory.CUSTOMER_SEGMENT)) {
         if (arg.get(lookupDetail.getLookupCode()) != null && !arg.get(lookupDetail.getLookupCode()).equals("")) {
            customerSegments.add(lookupDetail);
         }
      }

      product.setCustomerSegments(customerSegments);

      for (Citizenship citizen : Citizenship.values()) {
         if (arg.get("chkCustomerCitizenship" + citizen.getValue()) != null && !arg.get("chkCustomerCitizenship" + citizen.getValue()).equals("")) {
            // Only the WNA and WNI citizenships set flags; each is Yes when its check value is
            // present and non-empty and No otherwise, and other citizenship values change nothing.
            if (citizen.getCode() == Citizenship.WNA.getCode()) {
               product.setAllowForeignFlag(BooleanStatus.Yes.getCode());
            }
            else if (citizen.getCode() == Citizenship.WNI.getCode()) {
               product.setAllowDomesticFlag(BooleanStatus.Yes.getCode());
            }
         }
         else {
            if (citizen.getCode() == Citizenship.WNA.getCode()) {
               product.setAllowForeignFlag(BooleanStatus.No.getCode());
            }
            else if (citizen.getCode() == Citizenship.WNI.getCode()) {
               product.setAllowDomesticFlag(BooleanStatus.No.getCode());
            }
         }
      }

      product.setDeleteStatus(BooleanStatus.No.getCode());
      if (arg.get("txtExternalCode") != null) {
         product.setExternalCode(((String) arg.get("txtExternalCode")));
      }
      product.setFeeStructures(feeModelList);
      product.setFirstCouponDate(DateUtil.getDateOnly((Date) arg.get("dtbFirstCouponDate")));
      product.setAmountPerUnit(((BigDecimal) arg.get("txtAmountPerUnit")));
      product.setIncrementAmount(((BigDecimal) arg.get("txtIncrementAmount")));
      // The accrued calculation type is only taken for coupon instruments and is left unset
      // otherwise.
      if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
         product.setAccruedCalculationType((Short) arg.get("cmbCalculationTypeValue"));
      }
      product.setIsinCode(((String) arg.get("txtISINCode")));
      product.setIssuedDate(DateUtil.getDateOnly((Date) arg.get("dtbIssuedDate")));
      product.setMaturityDate(DateUtil.getDateOnly((Date) arg.get("dtbMaturityDate")));
      product.setMaxBuying(((BigDecimal) arg.get("txtMaximumBuying")));
      product.setMinBuying(((BigDecimal) arg.get("txtMinimumBuying")));
      if (arg.get("dtbOfferingEndDate") != null) {
         product.setOfferingEndDate(DateUtil.getDateOnly((Date) arg.get("dtbOfferingEndDate")));
      }
      if (arg.get("dtbOfferingStartDate") != null) {
         product.setOfferingStartDate(DateUtil.getDateOnly((Date) arg.get("dtbOfferingStartDate")));
      }
      if (arg.get("dtbAllotmentDate") != null) {
         product.setAllotmentDate(DateUtil.getDateOnly((Date) arg.get("dtbAllotmentDate")));
      }
      if (arg.get("dtbDistributionDate") != null) {
         product.setDistributionDate(DateUtil.getDateOnly((Date) arg.get("dtbDistributionDate")));
      }
      product.setOnshoreFlag(Short.valueOf(((String) arg.get("rgrSecurityTypeValue"))));
      product.setCallOptionFlag(Short.valueOf(((String) arg.get("rgrCallOptionValue"))));
      product.setCallOptionDate(DateUtil.getDateOnly((Date) arg.get("dtbCallOptionDate")));
      product.setPutOptionFlag(Short.valueOf(((String) arg.get("rgrPutOptionValue"))));
      product.setPutOptionDate(DateUtil.getDateOnly((Date) arg.get("dtbPutOptionDate")));
      if (arg.get("txtCallOptionPrice") != null) {
         // Option prices are turned into fractions in the same way as the coupon rate, and only
         // when they were entered.
         product.setCallOptionPrice(((BigDecimal) arg.get("txtCallOptionPrice")).divide(BondsConstant.ONE_HUNDREDS));
      }
      if (arg.get("txtPutOptionPrice") != null) {
         product.setPutOptionPrice(((BigDecimal) arg.get("txtPutOptionPrice")).divide(BondsConstant.ONE_HUNDREDS));
      }
      product.setPrimaryMarketFlag(Short.valueOf(((String) arg.get("rgrPrimaryMarketValue"))));
      // Quotas are only taken from the form for primary market products; otherwise both are zero.
      if (product.getPrimaryMarketFlag().shortValue() == BooleanStatus.Yes.getCode()) {
         product.setDefaultQuota(((BigDecimal) arg.get("txtDefaultQuota")));
         product.setCustomerQuota(((BigDecimal) arg.get("txtCustomerQuota")));
      }
      else {
         product.setDefaultQuota(BigDecimal.ZERO);
         product.setCustomerQuota(BigDecimal.ZERO);
      }
      product.setProductCategory((UUID) arg.get("cmbProductCategoryValue"));
      product.setProductCode(((String) arg.get("txtSecurityCode")));
      // A random product id is generated for each build, and the inventory movement and booking
      // windows below point to it.
      product.setProductId(UUID.randomUUID());
      product.setProductName(((String) arg.get("txtSecurityName")));
      product.setProductType(((UUID) arg.get("cmbProductTypeValue")));
      product.setRating(((String) arg.get("txtRating")));
      product.setSellType(Short.valueOf(((String) arg.get("rgrSellTypeValue"))));
      product.setSettlementAccountName(((String) arg.get("txtSettlementAccountName")));
      product.setSettlementAccount(((String) arg.get("txtSettlementAccount")));
      product.setTempSavingAccountName(((String) arg.get("txtTempSavingAccountName")));
      product.setTempSavingAccountNo(((String) arg.get("txtTempSavingAccountNumber")));
      product.setFeeAccountName(((String) arg.get("txtFeeAccountName")));
      product.setFeeAccountNo(((String) arg.get("txtFeeAccountNumber")));
      product.setSettlementPeriod(((Integer) arg.get("cmbSettlementDateValue")));
      // Current and total inventory both end up as the after-movement amount unless the dealership
      // branch below sets them to zero.
      product.setCurrentInventory(((BigDecimal) arg.get("txtAfterMovement")));
      product.setTotalInventory(((BigDecimal) arg.get("txtAfterMovement")));

      if (arg.get("rgrBookingMethodValue") != null) {
         // Booking method "0" records one movement of the after-movement amount starting from
         // zero, so an after-movement of 1,000 gives a movement of 0 to 1,000.
         if (arg.get("rgrBookingMethodValue").equals("0")) {

            InventoryMovement movement = new InventoryMovement();

            movement.setMovementId(UUID.randomUUID());
            movement.setMovementDate(DateUtil.getDateOnly(new Date()));
            movement.setProductId(product.getProductId());
            movement.setBeginningAmount(BigDecimal.ZERO);
            movement.setMovementAmount((BigDecimal) arg.get("txtAfterMovement"));

            product.setInventoryMovement(movement);
         }
         else {
            // For any other booking method the inventory starts empty, with a zero movement, and
            // stock is handled through the booking windows.
            divDelershipView.setVisible(true);

            InventoryMovement movement = new InventoryMovement();

            movement.setMovementId(UUID.randomUUID());
            movement.setMovementDate(DateUtil.getDateOnly(new Date()));
            movement.setProductId(product.getProductId());
            movement.setBeginningAmount(BigDecimal.ZERO);
            movement.setMovementAmount(BigDecimal.ZERO);

            product.setInventoryMovement(movement);
            product.setCurrentInventory(BigDecimal.ZERO);
            product.setTotalInventory(BigDecimal.ZERO);

            // only the last booking window is flagged with -1
            int ind = 0;
            for (Object obj : bookingWindowModelList) {
               BookingWindow bookingWindow = (BookingWindow) obj;
               bookingWindow.setProductId(product.getProductId());

               // With three windows, indexes 0 and 1 get flag 0 and index 2, the last, gets -1; a
               // single window gets -1.
               if (((bookingWindowModelList.size() - 1) == ind)) {
                  bookingWindow.setLastWindowFlag((short) -1);
               }
               else {
                  bookingWindow.setLastWindowFlag((short) 0);
               }

               ind++;
            }
         }

         // Booking windows are attached in both branches, including when the method is "0".
         product.setBookingWindows(bookingWindowModelList);
      }

      // The booking method is parsed outside the null check above, so a missing value throws
      // NumberFormatException here.
      product.setBookingMethod(Short.valueOf(((String) arg.get("rgrBookingMethodValue"))));

      return product;
   }

   private SerializableRowRenderer createGridCouponRowRenderer() {
      return new SerializableRowRenderer() {

         private static final long serialVersionUID = -909555345853682832L;

         @Override
         public void render(Row row, Object data) throws Exception {

            renderDataRow(row, (Coupon) data);
         }

         private void renderDataRow(Row row, Coupon coupon) throws DraritorException {

            // Prefix increment, so the first coupon row shows 1 while the field starts at 0.
            new Label("" + ++indexCoupon).setParent(row);

            if (coupon.getDateFrom() != null) {
               new Label(format.format(DateUtil.getDateOnly(coupon.getDateFrom()))).setParent(row);
            }
            else {
               new Label().setParent(row);
            }
            if (coupon.getDateTo() != null) {
               new Label(format.format(DateUtil.getDateOnly(coupon.getDateTo()))).setParent(row);
            }
            else {
               new Label().setParent(row);
            }

            // A day count of -1 marks a missing value; the cell stays empty when no basis type was
            // chosen or when getDayBetween returns -1.
            long dayBetween = -1;
            if (arg.get("cmbBasisTypeValue") != null) {
               // The day count uses the basis type chosen on the form, converted from the short
               // stored in arg.
               dayBetween = coupon.getDayBetween(BasisType.fromInt(((Short) arg.get("cmbBasisTypeValue")).shortValue()));
            }
            if (dayBetween != -1) {
               new Label(String.valueOf(dayBetween)).setParent(row);
            }
            else {
               new Label().setParent(row);
            }

            if (coupon.getCouponRate() != null) {
               // At compose time the coupon rates are still the entered percentages, so this shows
               // the values the user typed.
               Label couponRate = new Label(couponFormat.format(coupon.getCouponRate()));
               couponRate.setStyle("text-align:right");
               couponRate.setParent(row);
            }
            else {
               new Label().setParent(row);
            }
         }
      };
   }

   protected SerializableRowRenderer createGridFeeRowRenderer() {
      return new SerializableRowRenderer() {

         private static final long serialVersionUID = -2035767402680594112L;

         @Override
         public void render(Row row, Object data) throws Exception {
            renderDataRow(row, (FeeStructure) data);
         }

         private void renderDataRow(Row row, final FeeStructure feeStructure) throws DraritorException {

            // The fee name is shown as a link, and clicking it opens that fee structure's details
            // over the confirm window.
            A view = new A(feeStructure.getFeeStructureName());

            view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

               private static final long serialVersionUID = -2749491945814238162L;

               @Override
               public void onEvent(Event event) throws Exception {
                  String eventName = event.getName();
                  if (eventName.equals(Events.ON_CLICK)) {
                     Map<String, Object> args = new HashMap<String, Object>();
                     args.put("feeStructure", feeStructure);

                     // The clicked fee structure is passed both directly and in the args map under
                     // "feeStructure".
                     Search.viewFIFeeStructure(winFIProductTabConfirm, args, feeStructure);
                  }
               }
            });
            view.setParent(row);

            // The second cell shows the fee structure's effective date, reduced to date-only and
            // formatted with the shared date pattern.
            new Label(format.format(DateUtil.getDateOnly(feeStructure.getEffectiveDate()))).setParent(row);
         }
      };
   }

}
