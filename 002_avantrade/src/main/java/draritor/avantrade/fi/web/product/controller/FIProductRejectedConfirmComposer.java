/*
 * Shows a read-only confirmation page for resubmitting a rejected fixed-income product, then sends
 * the product to the product engine. doAfterCompose registers this window with the enclosing
 * AbstractMainWindowRejected and fills labels from the caller's arg map. It also attaches row
 * renderers and the caller's list models to the branch-quota, coupon, fee and booking-window
 * grids. Confirm runs doResubmit, which changes the Product held in arg in place, then opens the
 * notify page or shows errCommonError. Back returns to the parent's resubmit window, and Cancel
 * closes the active desktop window.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.domain.BranchQuota;
import draritor.avantrade.fi.model.domain.Coupon;
import draritor.avantrade.fi.model.domain.FeeStructure;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.ProductEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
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

public class FIProductRejectedConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = -168386511210784636L;
	
	//Zul Content
	private Window winFIProductTabConfirm;	
	
	//Caller Window Instance
	private AbstractMainWindowRejected parent;
	
	//Constant
	private static final String MODULE_NAME = "Product";
	/**
	 * Key under which the caller puts the AVMApplicationData that doResubmit hands to the engine
	 * with the product.
	 */
	private static final String AVM_DATA = "AVMData";
	
	//Formatter
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Static, so every instance shares it; its pattern is read once from the FI resources when the
	 * class loads. nominalFormat formats amounts, quotas and inventory, couponFormat formats
	 * coupon rates, and percentageFormat formats option prices.
	 */
	private static final NumberFormat nominalFormat = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.nom"));
	private static final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.coupon"));
	private static final NumberFormat percentageFormat = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.percent"));
	
	//Issuing grid
	private Grid grdBranch;
	@SuppressWarnings("rawtypes")
	private ListModelList branchModelList;
	
	//Label Customer Segment
	private Div chkCustomerSegment;

	//Label Customer Citizenship
	private Div chkCustomerCitizenship;
	
	//Coupon Structure Grid
	private Grid grdCoupon;
	@SuppressWarnings("rawtypes")
	private ListModelList couponModelList;
	/**
	 * Running number for the coupon grid's first column, increased by one for each rendered coupon
	 * row; the code here never resets it.
	 */
	private int indexCoupon=0;
	/**
	 * Set by doResubmit after the first division of the coupon rates, so pressing Confirm again
	 * after a failure does not divide the same Product's rates a second time.
	 */
	private boolean couponRatesDivided = false;
	
	//Fee Grid
	private Grid grdFee;
	@SuppressWarnings("rawtypes")
	private ListModelList feeModelList;
	
	//Component Tab Basic Information
	private Label lblIssuedDate;
	private Label lblFirstCouponDate;
	private Label lblMaturityDate;
	
	//Component Tab Bookbuilding Stage
	private Label lblOfferingStartDate;
	private Label lblOfferingEndDate;
	private Label lblAllotmentDate;
	private Label lblDistributionDate;
	
	//Component Tab Detail
	private Label lblCallOptionDate;
	private Label lblPutOptionPrice;
	private Label lblPutOptionDate;
	private Label lblCouponRate;
	private Label lblAmountPerUnit;
	private Label lblCallOptionPrice;
	private Label lblIncrementAmount;
	private Label lblMinimumBuying;
	private Label lblMaximumBuying;
	
	//Quota and inventory
	private Label lblDefaultQuota;
	private Label lblCustomerQuota;
	private Label lblCurrentInventory;
	private Label lblMovement;
	private Label lblAfterMovement;
	
	//Error message
	private Label errCommonError; 
	
	//Delership
	private Grid grdInvestor;
	@SuppressWarnings("rawtypes")
	private ListModelList bookingWindowModelList;
	private Div divDelershipView;
	
	@SuppressWarnings({ "unchecked" })
	public void doAfterCompose(Component comp) throws Exception{
		// The rest of this method reads wired components such as winFIProductTabConfirm and the
		// arg map, so it runs only after the superclass setup.
		super.doAfterCompose(comp);
		
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		//Receiving Parent Window
		parent = (AbstractMainWindowRejected)winFIProductTabConfirm.getParent();
		// Lets the parent keep a handle on this confirm window; the Back handler in turn asks the
		// parent for its resubmit window.
		parent.setWinConfirm(winFIProductTabConfirm);
		
		//------------------------------------
		//	Receiving arguments from caller window
		//------------------------------------
		branchModelList = (ListModelList) arg.get("branchModelList");
		// These are the caller's model objects themselves, so the grids here show exactly the rows
		// the caller built.
		couponModelList = (ListModelList) arg.get("couponModelList");
		feeModelList = (ListModelList) arg.get("feeModelList");
		bookingWindowModelList = (ListModelList) arg.get("bookingWindowModelList");
		
		//------------------------------------
		//	1. Populates Issuing Tab
		//------------------------------------
		
		//Grids
		//	Setup Row Renderer
		grdBranch.setRowRenderer(createGridBranchQuotaRowRenderer());			
		grdCoupon.setRowRenderer(createGridCouponRowRenderer());
		grdFee.setRowRenderer(createGridFeeRowRenderer());
		
		//	Set Model from caller window
		grdBranch.setModel(branchModelList);		
		// Renderers are attached above before the models are set, because assigning a model makes
		// the grid build its rows with whatever renderer it has at that moment.
		grdCoupon.setModel(couponModelList);		
		grdFee.setModel(feeModelList);
		
		//Booking window grid is shown for any booking method other than "0"
		if(!arg.get("rgrBookingMethodValue").equals("0")){
			// equals is called on the arg value, so the caller must always supply
			// rgrBookingMethodValue; for example "1" shows the booking-window grid, while "0"
			// leaves it hidden and unrendered.
			divDelershipView.setVisible(true);
			grdInvestor.setRowRenderer(createGridBookingWindowRowRenderer());
			grdInvestor.setModel(bookingWindowModelList);
		}
		
		// Builds a comma list of the lookup values whose lookup code has a non-null, non-empty
		// entry in arg; for example codes matching "A" and "B" give "A, B, ".
		String customerSegments = "";
		for(LookupDetail lookupDetail : refEngine.getLookupByCategory(LookupCategory.CUSTOMER_SEGMENT)){
			if(arg.get(lookupDetail.getLookupCode()) != null && !arg.get(lookupDetail.getLookupCode()).equals(""))
				customerSegments += lookupDetail.getLookupValue()+", ";
		}
		// Cutting the last two characters removes the trailing ", ", giving "A, B"; this relies on
		// at least one segment having been appended, since an empty string would give a negative
		// end index.
		Label label = new Label(customerSegments.substring(0, customerSegments.length()-2));
		label.setParent(chkCustomerSegment);
		
		//Customer Citizenship
		String customerCitizenship = "";
		for(Citizenship citizen : Citizenship.values()){
			// The flag key is "chkCustomerCitizenship" followed by the enum's value, and a flag
			// equal to BooleanStatus.Yes adds that same value text to the list.
			Short val = (Short)arg.get("chkCustomerCitizenship"+citizen.getValue());
			if(val != null && val == BooleanStatus.Yes.getCode())
				customerCitizenship +=citizen.getValue()+", ";
		}
		// Same trailing ", " trim as for the segments, relying on at least one citizenship being
		// marked Yes.
		label = new Label(customerCitizenship.substring(0, customerCitizenship.length()-2));
		label.setParent(chkCustomerCitizenship);
		
		//Issued Date
		lblIssuedDate.setValue( format.format( arg.get("dtbIssuedDate") ) );
		
		//First Coupon Date
		if(arg.get("dtbFirstCouponDate") != null)
			lblFirstCouponDate.setValue( format.format( arg.get("dtbFirstCouponDate") ) );
		
		//Maturity Date
		lblMaturityDate.setValue( format.format( arg.get("dtbMaturityDate") ));
		
		//------------------------------------
		//	2. Populates Bookbuilding Tab
		//------------------------------------
		
		//Offering Start Date
		if(arg.get("dtbOfferingStartDate") != null)
			lblOfferingStartDate.setValue( format.format( arg.get("dtbOfferingStartDate")));
			
		//Offering End Date
		if(arg.get("dtbOfferingEndDate") != null)
			lblOfferingEndDate.setValue( format.format( arg.get("dtbOfferingEndDate")));
		
		//Allotment Date 
		if(arg.get("dtbAllotmentDate") != null){
			// Optional dates are only written when present, so a missing one leaves its label at
			// whatever the page defined; issued and maturity dates are formatted without a check
			// and must be supplied.
			lblAllotmentDate.setValue( format.format( arg.get("dtbAllotmentDate")));
		} 
		
		//Distribution Date
		if(arg.get("dtbDistributionDate") != null){
			lblDistributionDate.setValue( format.format( arg.get("dtbDistributionDate")));
		} 
		
		//------------------------------------
		//	3. Populates Product Detail Tab
		//------------------------------------
		
		//Amount per Unit 
		if(arg.get("txtAmountPerUnit") != null)
			lblAmountPerUnit.setValue( nominalFormat.format(arg.get("txtAmountPerUnit")).toString() );
		
		//Call Option Date
		if(arg.get("dtbCallOptionDate") != null)
			lblCallOptionDate.setValue( format.format( arg.get("dtbCallOptionDate")));
		
		//Call Option Price
		if(arg.get("txtCallOptionPrice") != null)
			lblCallOptionPrice.setValue( percentageFormat.format(arg.get("txtCallOptionPrice")));
		
		//Put Option Date
		if(arg.get("dtbPutOptionDate") != null)
			lblPutOptionDate.setValue( format.format( arg.get("dtbPutOptionDate")));
		
		//Put Option Price
		if(arg.get("txtPutOptionPrice") != null)
			lblPutOptionPrice.setValue( percentageFormat.format(arg.get("txtPutOptionPrice")));
		
		//Increment Amount
		if(arg.get("txtIncrementAmount") != null)
			lblIncrementAmount.setValue( nominalFormat.format(arg.get("txtIncrementAmount")));
		
		//Minimum Buying
		if(arg.get("txtMinimumBuying") != null)
			lblMinimumBuying.setValue( nominalFormat.format(arg.get("txtMinimumBuying")));
		
		//Maximum Buying
		if(arg.get("txtMaximumBuying") != null)
			lblMaximumBuying.setValue( nominalFormat.format(arg.get("txtMaximumBuying")));
		
		//Default Quota
		if(arg.get("txtDefaultQuota") != null)
			lblDefaultQuota.setValue( nominalFormat.format(arg.get("txtDefaultQuota")));
		
		//Customer Quota
		if(arg.get("txtCustomerQuota") != null)
			lblCustomerQuota.setValue( nominalFormat.format(arg.get("txtCustomerQuota")));
		
		//Current inventory
		if(arg.get("txtCurrentInventory") != null)
			lblCurrentInventory.setValue( nominalFormat.format(arg.get("txtCurrentInventory")));
		
		//Movement
		if(arg.get("txtMovement") != null)
			lblMovement.setValue( nominalFormat.format(arg.get("txtMovement")));
		
		//After Movement
		if(arg.get("txtAfterMovement") != null)
			lblAfterMovement.setValue( nominalFormat.format(arg.get("txtAfterMovement")));
		
		//Coupon Rate
		lblCouponRate.setValue( couponFormat.format(arg.get("txtCouponRate")));
	}	
	
	
	/*************************************************
	 * 
	 * Grid Populator
	 * 
	 *************************************************/
	@SuppressWarnings("rawtypes")
	protected SerializableRowRenderer createGridBranchQuotaRowRenderer(){
		// Each branch-quota row gets three cells: branch code, branch name and the formatted
		// quota.
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = 7936767306250043404L;

			@Override
			public void render(Row row, Object data) throws Exception {			
				renderDataRow(row, (BranchQuota)data);
			}
			private void renderDataRow(Row row, BranchQuota branchQuota)
					throws DraritorException {
				
				// Does one reference lookup per rendered row, through getBranchById, and uses the
				// returned Branch directly, so the id must match an existing branch.
				Branch branch = getBranchById(branchQuota.getBranchId());				
				new Label(branch.getBranchCode()).setParent(row);
				new Label(branch.getBranchName()).setParent(row);
				// A null quota still adds an empty label, keeping every row at three cells.
				if(branchQuota.getQuota() != null)
					new Label(nominalFormat.format(branchQuota.getQuota())).setParent(row);
				else
					new Label().setParent(row);
			}
			
		};
	}
	
	/*************************************************
	 * 
	 * Listeners
	 * 
	 *************************************************/
	@SuppressWarnings("unused")
	public void onClick$btnCancel( Event event ){	
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
  
	@SuppressWarnings("unused")
	public void onClick$btnBack( Event event ){
		// Switches back from this confirm window to the parent's resubmit window without sending
		// anything.
		backTo(parent.getWinResubmit(), winFIProductTabConfirm);
	}
	
	@SuppressWarnings({ "unused", "unchecked" })
	public void onClick$btnConfirm( Event event ) throws DraritorException{
		// Hides any message left from a previous attempt before trying again.
		errCommonError.setVisible(false);		
		// The notify page receives the parent's create page and a resubmit title; the success text
		// is added only when the engine reports no error.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.product.resubmitnotifytitle"));

		try 
		{
			// A returned error code and a thrown DraritorException are both shown in errCommonError,
			// and the window stays open. Only a successful result moves on to the notify page.
			ReturnCode result = doResubmit();
			if(!result.isError()){
				// The success text is filled with the module name "Product" and the product's
				// name.
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[]{MODULE_NAME, 
										((Product)arg.get("product")).getProductName()}));
				navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFIProductTabConfirm);	
			}else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);	
				// The engine's return code is turned into a message that gets the module and
				// product names, which is then wrapped in the generic resubmit-failed label.
				errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", new Object[]{MessageHelper.getMessage( result.getCode(), new Object[]{MODULE_NAME, ((Product)arg.get("product")).getProductName()}) }));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);	
			// For an exception, the message for its code is built with no parameters, unlike the
			// return-code path above.
			errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", new Object[]{MessageHelper.getMessage( e1.getCode(), new Object[0]) }));
		}	
	}
	
	/*************************************************
	 * 
	 * @throws DraritorException 
	 * 
	 * Engine Proxy Implementation
	 * 
	 *************************************************/
	private ReturnCode doResubmit() throws DraritorException {
		// The engine bean is fetched from the application context on every resubmit.
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("FIProductEngine");
		
		Product product = (Product)arg.get("product");
		
		// The product taken from arg is changed in place here, so its coupon rates, and those of
		// its coupons, stay divided by BondsConstant.ONE_HUNDREDS on that same object after this
		// method returns, whatever the engine result. The division is done only once per window.
		if(!couponRatesDivided){
			// Divides the product's own rate and then each coupon's rate by the same constant.
			product.setCouponRate(product.getCouponRate().divide(BondsConstant.ONE_HUNDREDS));
			for(Coupon coupon:product.getCoupons()){
				coupon.setCouponRate(coupon.getCouponRate().divide(BondsConstant.ONE_HUNDREDS));
			}
			couponRatesDivided = true;
		}
		
		// The radio-group value is stored as a String and parsed to a Short; a non-numeric value
		// would make Short.valueOf throw NumberFormatException.
		product.setBookingMethod(Short.valueOf((String)arg.get("rgrBookingMethodValue")));
		// The product is given the fee grid's model list object itself as its fee structures.
		product.setFeeStructures(feeModelList);
		
		
		// The AVM data is passed to the engine unchanged together with the modified product.
		AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
			
		ReturnCode result =  productEngine.resubmitProduct( avmData, product);
		
		return result;
	}
	
	/**************************************************
	 * 
	 * @param branchId
	 * @return
	 * @throws DraritorException
	 * 
	 * Grab branch data
	 * 
	 **************************************************/
	private Branch getBranchById(UUID branchId) throws DraritorException
	{
		// The ReferenceLookupEngine bean is looked up on each call, so rendering N branch rows
		// performs N bean lookups and N branch queries.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		Branch branch = refEngine.getBranchById(branchId);
		return branch;
	}
	
	/*************************************************
	 * 
	 * Grid Populator
	 * 
	 *************************************************/
	protected SerializableRowRenderer createGridCouponRowRenderer(){
		// Each coupon row gets five cells: a running number, from date, to date, day count and
		// formatted coupon rate.
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = -5222061391131435613L;
			
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Coupon)data);
			}
			
			private void renderDataRow(Row row, Coupon coupon) throws DraritorException{
				// Uses the composer-level counter, so the first row rendered shows 1, the next 2,
				// and so on.
				new Label(""+(++indexCoupon)).setParent(row);
				
				if(coupon.getDateFrom()!=null)
					new Label(format.format(coupon.getDateFrom())).setParent(row);
				else
					new Label().setParent(row);
				
				if(coupon.getDateTo()!=null)
					new Label(format.format(coupon.getDateTo())).setParent(row);
				else
					new Label().setParent(row);
				
				// -1 means no day count is available; it stays -1 when no basis type was chosen,
				// and the cell is then left blank.
				long dayBetween = -1;
				
				if(arg.get("cmbBasisTypeValue")!=null)
					dayBetween = coupon.getDayBetween(BasisType.fromInt((Short)arg.get("cmbBasisTypeValue")));
				
				if(dayBetween!=-1)
					new Label(String.valueOf(dayBetween)).setParent(row);
				else
					new Label().setParent(row);
				
				// Null dates, null rate or a missing day count each still add an empty label, so
				// every row keeps five cells.
				if(coupon.getCouponRate()!=null)
					new Label(couponFormat.format(coupon.getCouponRate())).setParent(row);
				else
					new Label().setParent(row);
			}
			
		};
	}
	
	/*************************************************
	 * 
	 * Grid Populator
	 * 
	 *************************************************/
	@SuppressWarnings("rawtypes")
	protected SerializableRowRenderer createGridFeeRowRenderer(){
		// Each fee row shows the structure name as a link and its effective date.
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = 7218986290638165025L;

			@Override
			public void render(Row row, Object data) throws Exception {			
				renderDataRow(row, (FeeStructure)data);
			}			
			private void renderDataRow(Row row, final FeeStructure feeStructure) throws DraritorException{
				A view = new A(feeStructure.getFeeStructureName());
				// Clicking the link opens the fee structure view from Search, with this window as
				// owner and the structure passed in args.
				view.addEventListener("onClick", new SerializableEventListener(){				
					private static final long serialVersionUID = -5518091540297612830L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName( );
						if( eventName.equals(Events.ON_CLICK ) ){
							Map<String, Object> args = new HashMap<String, Object>();
							// feeStructure is declared final so this listener can capture the
							// row's own fee structure.
							args.put("feeStructure", feeStructure);
							Search.viewFIFeeStructure( winFIProductTabConfirm, args, feeStructure );
						}
					}
				});
				view.setParent(row);
				// The effective date is formatted without a null check, so every fee structure in
				// the model must have one.
				new Label(format.format(feeStructure.getEffectiveDate())).setParent(row);			
			}			
		};
	}
	
	@SuppressWarnings("rawtypes")
	protected SerializableRowRenderer createGridBookingWindowRowRenderer(){
		// Each booking-window row has one cell with the window time.
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = 3423991432347783414L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BookingWindow)data);
			}
			private void renderDataRow(Row row, final BookingWindow bookingWindow) throws DraritorException{
				// A formatter is created per row and shows only hours and minutes on a 24-hour
				// clock; for example, a time of half past two in the afternoon appears as 14:30.
				String DATE_FORMAT = "HH:mm";
			    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
				new Label(sdf.format(bookingWindow.getWindowTime())).setParent(row);
			}			
		};
	}
}
