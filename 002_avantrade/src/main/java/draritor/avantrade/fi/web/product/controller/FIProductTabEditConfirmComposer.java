/*
 * Shows a read-only confirmation of an edited fixed-income product and then submits it.
 * doAfterCompose reads the values the edit page passed in arg, formats the dates and amounts into
 * labels, and binds the branch quota, coupon and fee lists to grids through the row renderers
 * defined below; the booking window list is bound as well when the booking method is not "0". The
 * parent search window links the edit and confirm windows: this composer registers its window
 * there, and Back returns to the edit window the parent holds. Confirm calls doEdit, which
 * converts the coupon rates, attaches the fee and booking window lists to the product from arg and
 * submits it as an update through the product engine. The result is shown either as a notification
 * page or as an inline error.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.BookingMethod;
import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.domain.BranchQuota;
import draritor.avantrade.fi.model.domain.Coupon;
import draritor.avantrade.fi.model.domain.FeeStructure;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.ProductEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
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

public class FIProductTabEditConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -6234691072112296230L;
	private Window winFIProductTabConfirm;
	private MainWinFIProductSearch parent;
	/**
	 * Passed as the first message argument, with the security name as the second, when the success
	 * or exception message is built.
	 */
	private static final String MODULE_NAME = "Product";

	// utils
	private static final NumberFormat nominalFormat = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.nom"));
	private static final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.coupon"));
	private static final NumberFormat percentageFormat = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.percent"));
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());

	// branch and quota
	private Grid grdBranch;
	private ListModelList branchModelList;

	// segment and citizen
	private Div chkCustomerSegment;
	private Div chkCustomerCitizenship;

	// coupon rate and fees
	private Label lblCouponRate;
	private Grid grdFee;
	private ListModelList feeModelList;
	/**
	 * Running row number for the coupon grid; it is reset when the coupon renderer is created and
	 * incremented once for each rendered row.
	 */
	private int indexCoupon;

	// coupon
	private Grid grdCoupon;
	private ListModelList couponModelList;

	// dates
	private Label lblIssuedDate;
	private Label lblFirstCouponDate;
	private Label lblMaturityDate;
	private Label lblOfferingStartDate;
	private Label lblOfferingEndDate;
	private Label lblCallOptionDate;
	private Label lblPutOptionDate;
	private Label lblAllotmentDate;
	private Label lblDistributionDate;

	// amounts and prices
	private Label lblAmountPerUnit;
	private Label lblCallOptionPrice;
	private Label lblPutOptionPrice;
	private Label lblIncrementAmount;
	private Label lblMinimumBuying;
	private Label lblMaximumBuying;
	private Label lblDefaultQuota;
	private Label lblCustomerQuota;
	private Label lblCurrentInventory;
	private Label lblMovement;
	private Label lblAfterMovement;
	private Label errCommonError;
	
	private Row rowProductCategory;
	
	//investor
	private Grid grdInvestor;
	private ListModelList bookingWindowModelList;
	
	private Div divDelershipView;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// The confirm window must sit directly under the search window, because the cast fails
		// otherwise; registering it lets the parent reach it, while Back uses the parent's edit
		// window.
		parent = (MainWinFIProductSearch) winFIProductTabConfirm.getParent();
		parent.setWinConfirm(winFIProductTabConfirm);
		
		// These lists come from the edit page, and doEdit attaches the fee and booking window
		// lists to the product, so the rows shown here are the ones that get submitted.
		branchModelList = (ListModelList) arg.get("branchModelList");
		couponModelList = (ListModelList) arg.get("couponModelList");
		feeModelList = (ListModelList) arg.get("feeModelList");
		bookingWindowModelList = (ListModelList) arg.get("bookingWindowModelList");

		grdBranch.setRowRenderer(createGridBranchQuotaRowRenderer());
		grdCoupon.setRowRenderer(createGridCouponRowRenderer());
		grdFee.setRowRenderer(createGridFeeRowRenderer());
		
		grdBranch.setModel(branchModelList);
		grdCoupon.setModel(couponModelList);
		grdFee.setModel(feeModelList);
		
		//Product Category
		refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam productCategoryStatus = refEngine.getSysParamById(SysParamId.PRODUCT_CATEGORY_STATUS);
		// The system parameter must hold an integer, or parseInt throws; a value of 0 hides the
		// product category row, and any other value leaves it as it is.
		int prodCatStat = Integer.parseInt(productCategoryStatus.getParamValue());
		if (prodCatStat == 0) {
			rowProductCategory.setVisible(false);
		}
		
		// The booking method arrives as a string, and doEdit later parses it with Short.valueOf;
		// any value other than "0" shows the investor section and binds the booking window grid.
		if(!arg.get("rgrBookingMethodValue").equals("0")){
			divDelershipView.setVisible(true);
			grdInvestor.setRowRenderer(createGridBookingWindowRowRenderer());
			grdInvestor.setModel(bookingWindowModelList);
		}

		StringBuilder customerSegments = new StringBuilder();
		for (LookupDetail lookupDetail : refEngine.getLookupByCategory(LookupCategory.CUSTOMER_SEGMENT)) {
			// A segment counts as chosen when arg holds a non-empty value under its lookup code;
			// each chosen segment's display value is appended followed by ", ".
			if (arg.get(lookupDetail.getLookupCode()) != null && !arg.get(lookupDetail.getLookupCode()).equals("")) {
				customerSegments.append(lookupDetail.getLookupValue()).append(", ");
			}
		}
		// Dropping the last two characters removes the trailing ", ", so segments A and B give "A,
		// B"; this needs at least one segment to be chosen, otherwise substring gets a negative
		// end.
		Label label = new Label(customerSegments.substring(0, customerSegments.length() - 2));
        label.setParent(chkCustomerSegment);

		StringBuilder customerCitizenship = new StringBuilder();
        for (Citizenship citizen : Citizenship.values()) {
			// Each citizenship's checkbox value is read under "chkCustomerCitizenship" plus the
			// enum value and counts only when it equals the Yes code; the label is trimmed the
			// same way as the segments.
			Short val = (Short) arg.get("chkCustomerCitizenship" + citizen.getValue());
			if (val != null && val.shortValue() == BooleanStatus.Yes.getCode()) {
				customerCitizenship.append(citizen.getValue()).append(", ");
			}
		}
        label = new Label(customerCitizenship.substring(0, customerCitizenship.length() - 2));
        label.setParent(chkCustomerCitizenship);
		
		// The issued and maturity dates are formatted without a null check, so arg must hold a
		// Date for both; every other field is filled only when present, otherwise its label keeps
		// its initial value.
		lblIssuedDate.setValue(format.format(arg.get("dtbIssuedDate")));
		if(arg.get("dtbFirstCouponDate") != null) 
			lblFirstCouponDate.setValue(format.format(arg.get("dtbFirstCouponDate")));
		lblMaturityDate.setValue(format.format(arg.get("dtbMaturityDate")));
		if(arg.get("dtbOfferingStartDate") != null) 
			lblOfferingStartDate.setValue(format.format(arg.get("dtbOfferingStartDate")));
		if(arg.get("dtbOfferingEndDate") != null) 
			lblOfferingEndDate.setValue(format.format(arg.get("dtbOfferingEndDate")));
		if(arg.get("dtbAllotmentDate") != null) 
			lblAllotmentDate.setValue(format.format(arg.get("dtbAllotmentDate")));
		if(arg.get("dtbDistributionDate") != null) 
			lblDistributionDate.setValue(format.format(arg.get("dtbDistributionDate")));
		if(arg.get("dtbCallOptionDate") != null) 
			lblCallOptionDate.setValue(format.format(arg.get("dtbCallOptionDate")));
		if(arg.get("txtCallOptionPrice") != null) 
			lblCallOptionPrice.setValue(percentageFormat.format(arg.get("txtCallOptionPrice")));
		if(arg.get("dtbPutOptionDate") != null) 
			lblPutOptionDate.setValue(format.format(arg.get("dtbPutOptionDate")));
		if(arg.get("txtPutOptionPrice") != null) 
			lblPutOptionPrice.setValue(percentageFormat.format(arg.get("txtPutOptionPrice")));
		if(arg.get("txtAmountPerUnit") != null) 
			lblAmountPerUnit.setValue(nominalFormat.format(arg.get("txtAmountPerUnit")));
		if(arg.get("txtIncrementAmount") != null) 
			lblIncrementAmount.setValue(nominalFormat.format(arg.get("txtIncrementAmount")));
		if(arg.get("txtMinimumBuying") != null) 
			lblMinimumBuying.setValue(nominalFormat.format(arg.get("txtMinimumBuying")));
		if(arg.get("txtMaximumBuying") != null) 
			lblMaximumBuying.setValue(nominalFormat.format(arg.get("txtMaximumBuying")));
		if(arg.get("txtDefaultQuota") != null) 
			lblDefaultQuota.setValue(nominalFormat.format(arg.get("txtDefaultQuota")));
		if(arg.get("txtCustomerQuota") != null) 
			lblCustomerQuota.setValue(nominalFormat.format(arg.get("txtCustomerQuota")));
		if(arg.get("txtCurrentInventory") != null)
			lblCurrentInventory.setValue(nominalFormat.format(arg.get("txtCurrentInventory")));
		if(arg.get("txtMovement") != null)
			lblMovement.setValue(nominalFormat.format(arg.get("txtMovement")));
		if(arg.get("txtAfterMovement") != null)
			lblAfterMovement.setValue(nominalFormat.format(arg.get("txtAfterMovement")));
		if(arg.get("txtCouponRate") != null) 
			lblCouponRate.setValue(couponFormat.format((BigDecimal) arg.get("txtCouponRate")));

	}

	protected SerializableRowRenderer createGridBranchQuotaRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1514688577465447803L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BranchQuota) data);
			}

			private void renderDataRow(Row row, BranchQuota branchQuota)
					throws DraritorException {

				// Every row makes its own branch lookup through the reference engine, so the grid
				// costs one lookup per branch quota.
				Branch branch = getBranchById(branchQuota.getBranchId());

				new Label(branch.getBranchCode()).setParent(row);
				new Label(branch.getBranchName()).setParent(row);

				// quota
				if (branchQuota.getQuota() != null) {
					// When the quota is missing, an empty label is still added so the third column
					// stays aligned.
					new Label(nominalFormat.format(branchQuota.getQuota())).setParent(row);
				} else {
					new Label().setParent(row);
				}
			}
		};
	}
	
	protected SerializableRowRenderer createGridBookingWindowRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 3423991432347783414L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BookingWindow) data);
			}

			private void renderDataRow(Row row, BookingWindow bookingWindow)
					throws DraritorException {

				// Only the hour and minute of each booking window are shown.
				String DATE_FORMAT = "HH:mm";
				java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(DATE_FORMAT);
				
				new Label(sdf.format(bookingWindow.getWindowTime())).setParent(row);
			}
		};
	}

	protected SerializableRowRenderer createGridPriceRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -7396429939218219855L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Price) data);
			}

			private void renderDataRow(Row row, Price price) {

				// Each price row has three cells: the price date, then the buy and sell prices in
				// the nominal format.
				new Label(format.format(price.getPriceDate())).setParent(row);
				new Label(nominalFormat.format(price.getBuyPrice())).setParent(row);
				new Label(nominalFormat.format(price.getSellPrice())).setParent(row);
			}
		};
	}

	public void onClick$btnBack(Event event) {
		// Returns to the edit window the parent holds, leaving this confirmation window.
		backTo(parent.getWinEdit(), winFIProductTabConfirm);
	}

	@SuppressWarnings("unchecked")
	public void onClick$btnConfirm(Event event) throws DraritorException {
		// Hides any error from an earlier attempt before the new submission.
		errCommonError.setVisible(false);

		final Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.product.editnotifytitle"));

		try {
			ReturnCode result = doEdit();

			// On success, the message code from the result is expanded with the module name and
			// security name, then placed inside the success label shown on the notification page.
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("msg.fi.product.edit.success", new Object[] { MessageHelper.getMessage(result.getCode(),
						new Object[] { MODULE_NAME, arg.get("txtSecurityName") }) }));
				navigateTo(ResourceHelper.getFiResource("zul.notify"), args,
						winFIProductTabConfirm);
			} else {
				errCommonError.setVisible(true);
				// The error label may be outside the visible area, so it is scrolled into view
				// before its text is set.
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.fi.product.edit.failed", new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException e) {
			// A DraritorException from doEdit is reported here, using the exception's code instead
			// of a ReturnCode.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("msg.fi.product.create.failed", new Object[] { MessageHelper.getMessage(e.getCode(),
					new Object[] { MODULE_NAME, arg.get("txtSecurityName") }) }));
		}
	}

	@SuppressWarnings("unchecked")
	private ReturnCode doEdit() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("FIProductEngine");

		Product product = (Product) arg.get("product");
		
		// Coupon rates are entered as percentages and divided by BondsConstant.ONE_HUNDREDS in
		// place on the product taken from arg, so the same objects are changed before submitting,
		// and get the entered rates back if the submission fails.
		List<BigDecimal> enteredRates = new ArrayList<BigDecimal>();
		for (Coupon coupon : product.getCoupons()) {
			enteredRates.add(coupon.getCouponRate());
			coupon.setCouponRate(coupon.getCouponRate().divide(BondsConstant.ONE_HUNDREDS));
		}
		if (arg.get("txtCouponRate") != null) {
			product.setCouponRate(((BigDecimal) arg.get("txtCouponRate")).divide(BondsConstant.ONE_HUNDREDS));
		}
		// The booking method chosen on the edit form is set first, so booking windows are set when
		// the new method is DEALERSHIP.
		product.setBookingMethod((Short.valueOf((String) arg.get("rgrBookingMethodValue"))));
		// Booking windows are replaced only for the dealership method; for other methods the
		// product keeps whatever booking windows it already had.
		if(product.getBookingMethod() == BookingMethod.DEALERSHIP.getCode()) 
			product.setBookingWindows(bookingWindowModelList);
		// The fee list from the edit page replaces the product's fee structures in every case.
		product.setFeeStructures(feeModelList);

		ReturnCode returnCode = null;
		try {
			// The stored product is reloaded by id and passed to submitProduct as the previous
			// state, next to the edited product.
			Product prevProduct = productEngine.loadProductDetail(product.getProductId());

			returnCode = productEngine.submitProduct(TransactionType.UPDATE_FI_PRODUCT, product, product, prevProduct);
		} finally {
			// The rates are restored both when the result is an error and when an exception leaves
			// returnCode null. Without this, a second Confirm would divide rates that were already
			// divided.
			if (returnCode == null || returnCode.isError()) {
				for (int i = 0; i < enteredRates.size(); i++) {
					product.getCoupons().get(i).setCouponRate(enteredRates.get(i));
				}
			}
		}
		return returnCode;
	}

	private Branch getBranchById(UUID branchId) throws DraritorException {
		// The engine bean is looked up from the application context on each call.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		return refEngine.getBranchById(branchId);
	}

	protected SerializableRowRenderer createGridFeeRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1034651178272471868L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeStructure) data);
			}

			private void renderDataRow(Row row, final FeeStructure feeStructure) throws DraritorException {

				// The fee name is rendered as a link that opens the fee structure view for that
				// row; the second cell is the effective date with its time part removed.
				A view = new A(feeStructure.getFeeStructureName());
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = 6140145856133620503L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						// The name check is kept even though the listener is registered only for
						// ON_CLICK.
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("feeStructure", feeStructure);
							Search.viewFIFeeStructure(winFIProductTabConfirm, args, feeStructure);
						}
					}
				});
				view.setParent(row);
				new Label(format.format(DateUtil.getDateOnly(feeStructure.getEffectiveDate()))).setParent(row);
			}
		};
	}

	private SerializableRowRenderer createGridCouponRowRenderer() {
		// indexCoupon is a field of the composer, shared with the anonymous renderer, so numbering
		// starts at 1 from the first row rendered after this call.
		indexCoupon = 0;
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1025412924404716281L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Coupon) data);
			}

			private void renderDataRow(Row row, Coupon coupon)
					throws DraritorException {

				// no
				new Label("" + (++indexCoupon)).setParent(row);

				// date from
				if (coupon.getDateFrom() != null) {
					new Label(format.format(DateUtil.getDateOnly(coupon.getDateFrom()))).setParent(row);
				} else {
					new Label().setParent(row);
				}

				// date to
				if (coupon.getDateTo() != null) {
					new Label(format.format(DateUtil.getDateOnly(coupon.getDateTo()))).setParent(row);
				} else {
					new Label().setParent(row);
				}

				// day between
				long dayBetween = -1;
				if(arg.get("cmbBasisTypeValue") != null)
					dayBetween = coupon.getDayBetween(BasisType.fromInt(((Short) arg.get("cmbBasisTypeValue")).shortValue()));
				if (dayBetween != -1) {
					new Label(String.valueOf(dayBetween)).setParent(row);
				} else {
					new Label().setParent(row);
				}

				// coupon rate
				if (coupon.getCouponRate() != null) {
					// The rate cell is right-aligned, and rates here are the percentages as
					// entered because doEdit divides them only at submit time.
					Label couponRate = new Label(couponFormat.format(coupon.getCouponRate()));
					couponRate.setStyle("text-align:right");
					couponRate.setParent(row);
				} else {
					new Label().setParent(row);
				}
			}
		};
	}
}
