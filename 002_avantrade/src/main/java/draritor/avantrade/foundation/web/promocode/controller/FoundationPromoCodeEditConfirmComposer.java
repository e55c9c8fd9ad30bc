/*
 * Shows a read-only summary of an edited promo code and, on confirmation, submits it as an update.
 * doAfterCompose registers this window with its search parent, then fills one product grid and
 * three fee grids from the same window arguments. The product list and the "feeTiers" list are
 * split by fee type into subscription, redemption and switching grids, each sorted by its own
 * comparator. onClick$btnConfirm calls doInsert, which rebuilds a PromoCode from the arguments and
 * hands it to PromoCodeEngine. The result is either a notification page or an inline error label.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.PromoCodeFeeTier;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Controller for Promo Code Edit Confirmation window.
 *
 */
public class FoundationPromoCodeEditConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -4474595139182285604L;
	private Window winFoundationPromoCodeEditConfirm;
	private Window winFoundationPromoCodeEdit;
	private AbstractMainWindowSearch parent;
	private Checkbox chkTransactionType;
	private Checkbox chkTransactionChannel;
	private Checkbox chkClientType;
	private static final String FOUNDATION = "foundation";
	private int indexSearch;
	private Grid gridProduct;
	private ListModelList modelList;
	private NumberFormat percentageFormat = new DecimalFormat(ResourceHelper.getFoundationResource("format.decimal.percentfeestructure"));
	private NumberFormat nominalFormat = new DecimalFormat(ResourceHelper.getFoundationResource("format.decimal.nom"));
	private NumberFormat intFormat = new DecimalFormat(ResourceHelper.getFoundationResource("format.decimal.int"));
	private List<PromoCodeFeeTier> feeTiers;
	private Grid grdSubsFee;
	private ListModelList modelListSubsFee;
	private Grid grdRedFee;
	private ListModelList modelListRedFee;
	private Grid grdSwitchFee;
	private ListModelList modelListSwitchFee;
	private Label errCommonError;
	private static final Logger log = Logger.getLogger(FoundationPromoCodeEditConfirmComposer.class);

    
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The parent must be a MainWinFoundationPromoCodeSearch or this cast throws; registering
		// the window lets the parent track the open confirm window.
		parent = (MainWinFoundationPromoCodeSearch) winFoundationPromoCodeEditConfirm.getParent();
		parent.setWinConfirm(winFoundationPromoCodeEditConfirm);
	
		// The product renderer increments indexSearch once per rendered row, so it is reset to 1
		// here to number rows from 1.
		indexSearch = 1;
		initProduct();
		
		// All three grids read the same "feeTiers" list and keep its tier objects, not copies, so
		// a renderer that changes a tier also changes what getPromoCodeObject later submits.
		subsFeeList((List<PromoCodeFeeTier>) arg.get("feeTiers"));
		redFeeList((List<PromoCodeFeeTier>) arg.get("feeTiers"));
		switchFeeList((List<PromoCodeFeeTier>) arg.get("feeTiers"));
		
	}

	
	/**
	 * Get Promo Code Object
	 * @throws DraritorException 
	 */
	private PromoCode getPromoCodeObject() throws DraritorException {
		// Builds the update from the window arguments; any missing key makes toString throw a
		// NullPointerException, which is not caught here.
		PromoCode promoCode = new PromoCode();
		// The dates arrive as strings and are parsed with the application's configured date
		// format, so they must match that pattern.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		
		try {
			Date dateFromValue = sdf.parse(arg.get("dateFrom").toString());
			Date dateToValue = sdf.parse(arg.get("dateTo").toString());
			
			Date dateFrom = DateUtil.getDateOnly(dateFromValue);
			Date dateTo = DateUtil.getDateOnly(dateToValue);
			
			promoCode.setDateFrom(dateFrom);
			promoCode.setDateTo(dateTo);
		} catch (ParseException e) {
			// On an unparsable date the error goes to the caller at once, and no other field is read.
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		
		PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper.getApplicationContext().getBean("promoCodeEngine");
		// The stored record is loaded only to copy its lastVersionDate onto the new object for the
		// engine's update.
		PromoCode promoCodeDB = promoCodeEngine.loadPromoCodeDetailById(UUID.fromString(arg.get("promoCodeId").toString()));
		promoCode.setLastVersionDate(promoCodeDB.getLastVersionDate());
		promoCode.setPromoCodeId(UUID.fromString(arg.get("promoCodeId").toString()));
		promoCode.setPromoCode(arg.get("promoCode").toString());
		promoCode.setPromoCodeName(arg.get("promoCodeName").toString());
		promoCode.setPromoCodeDescription(arg.get("promoCodeDescription").toString());
		promoCode.setLimitPerCustomer(Short.valueOf(arg.get("limitPerCustomer").toString()));
		promoCode.setLimitPerProduct(Short.valueOf(arg.get("limitPerProduct").toString()));
		promoCode.setDeleteStatus(BooleanStatus.No.getCode());

		List<UUID> mapList = (List<UUID>)arg.get("products");
		List<UUID> productList = new ArrayList<UUID>();

    	 // Copies the product ids into a fresh list rather than reusing the argument list.
    	 for (UUID productId : mapList ){
    		 productList.add(productId);
    	 }
    	
    	 promoCode.setProductId(productList);
    	 
    	 List<PromoCodeFeeTier> feeTierList = (List<PromoCodeFeeTier>) arg.get("feeTiers");
    	 List<Short> calculationTypeList = new ArrayList<Short>();
    	 
    	 // Gathers one calculation type per tier, in the same order as the tier list.
    	 for(PromoCodeFeeTier feeTier : feeTierList){
    		 calculationTypeList.add(feeTier.getCalculationType());
    	 }
    	 
		promoCode.setFeeTiers(feeTierList);
		promoCode.setCalculationType(calculationTypeList);
		// String.valueOf turns a missing flag into "null", which new Short rejects with a
		// NumberFormatException.
		promoCode.setAllowSubscription(new Short(String.valueOf(arg.get("allowSubscription"))));
		promoCode.setAllowRedemption(new Short(String.valueOf(arg.get("allowRedemption"))));
		promoCode.setAllowSwitching(new Short(String.valueOf(arg.get("allowSwitching"))));
		promoCode.setAllowDRIP(new Short(String.valueOf(arg.get("allowDRIP"))));
		promoCode.setAllowOffline(new Short(String.valueOf(arg.get("allowOffline"))));
		promoCode.setAllowOnline(new Short(String.valueOf(arg.get("allowOnline"))));
		promoCode.setAllowNew(new Short(String.valueOf(arg.get("allowNew"))));
		promoCode.setAllowExisting(new Short(String.valueOf(arg.get("allowExisting"))));

		return promoCode;
	}
	
	/**
	 * Do Insert Promo Code Object
	 * @throws DraritorException 
	 */
	public ReturnCode doInsert() throws DraritorException {
		// The record is loaded again after getPromoCodeObject, and this copy is passed as the old
		// state next to the new one.
		PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper.getApplicationContext().getBean("promoCodeEngine");
		PromoCode newPromoCode = getPromoCodeObject();
		PromoCode oldPromoCode = promoCodeEngine.loadPromoCodeDetailById(newPromoCode.getPromoCodeId());
		// The new object is passed twice, as the two new-state arguments to submitPromoCode.
		return promoCodeEngine.submitPromoCode(TransactionType.UPDATE_PROMO_CODE, newPromoCode, newPromoCode, oldPromoCode);
	}
		
    /**
     * Listbox of Product
     */
    private void initProduct(){
		// The grid model holds the product UUIDs, and each row looks up its product details only
		// when it is rendered.
		modelList = new ListModelList((List<?>) arg.get("products"));
		gridProduct.setModel(modelList);
		gridProduct.setRowRenderer(createGridRowRenderer());
    }
    
    /**
     * Grid Row Renderer for Product
     */
	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer(){
			
			private static final long serialVersionUID = 4849413623421352364L;
	
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (UUID) data);
			}
			
			private void renderDataRow(Row row, UUID product) throws DraritorException{
				PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper.getApplicationContext().getBean("promoCodeEngine");
				Product productDetail = promoCodeEngine.getProductById(product);
				// Three cells: running row number, product code and product name.
				new Label(indexSearch++ + "").setParent(row);
				new Label(productDetail.getProductCode()).setParent(row);
				new Label(productDetail.getProductName()).setParent(row);
				
			}	
		};
	}
	
	/**
     * Grid Row Renderer for Subs Fee
     */
	private SerializableRowRenderer createGridSubsFeeRowRenderer(){
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = -5537395323755129110L;
			
			@Override
			public void render(Row row, Object data) throws Exception {
			
				renderDataRow(row, (PromoCodeFeeTier) data);
			}
	
			private void renderDataRow(Row row, PromoCodeFeeTier feeTier) throws DraritorException{
				Label label = new Label();
				// The last tier has no upper limit shown as such, so its bound gets a "> " prefix,
				// e.g. "> 1,000,000" under the nominal pattern.
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					label.setValue("> " + nominalFormat.format(feeTier.getUpperBoundAmount()));
				} else {
					label.setValue(nominalFormat.format(feeTier.getUpperBoundAmount()));
				}
				label.setStyle("text-align:right");
				label.setParent(row);
				// Fee rates are stored as fractions and multiplied by 100 for display, e.g. 0.015
				// becomes 1.5 before the percentage pattern formats it.
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);
				
				if(feeTier.getFeeAmount() != null){
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				} else {
					// A missing fee amount is written back to the tier as zero, so the submitted
					// tier then carries zero rather than null.
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}
			}

		};
	}
   
	/**
    * Grid Row Renderer for Red Fee
    */
   private SerializableRowRenderer createGridRedFeeRowRenderer(){
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = -3096323762726755580L;
			
			@Override
			public void render(Row row, Object data) throws Exception {
			
				renderDataRow(row, (PromoCodeFeeTier) data);
			}
	
			private void renderDataRow(Row row, PromoCodeFeeTier feeTier) throws DraritorException{
				
				// Redemption tiers are bounded by a holding period, not an amount, so the bound is
				// formatted with the integer pattern.
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					new Label("> " + intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				} else {
					new Label(intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}
				
				// Same fraction-to-percent step as the other fee grids.
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);
				
				if(feeTier.getFeeAmount() != null){
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				} else {
					// As in the subscription grid, a null fee amount is replaced by zero on the
					// tier itself.
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}
			}

		};
   }
   
   /**
    * Grid Row Renderer for Switch Fee
    */
	private SerializableRowRenderer createGridSwitchFeeRowRenderer(){
   		return new SerializableRowRenderer(){
   			private static final long serialVersionUID = -8081325376103933794L;
   			
   			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PromoCodeFeeTier) data);
			}
   
			private void renderDataRow(Row row, PromoCodeFeeTier feeTier) throws DraritorException{

				// Switching tiers are also period-bounded, and the last tier gets the "> " prefix.
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					new Label("> " + intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				} else {
					new Label(intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}
				
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);
				
				if(feeTier.getFeeAmount() != null){
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				} else {
					// The null fee amount is set to zero on the shared tier object before it is
					// formatted.
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}
			}

   		};
   	}
	
	/*
	 * Add Subs Fee Tier to List Model List
	 */
	private void subsFeeList(List<PromoCodeFeeTier> tierList){
		List<PromoCodeFeeTier> subFeeTier = new ArrayList<PromoCodeFeeTier>();
		for(PromoCodeFeeTier feeTier : tierList){
			// Only tiers whose fee type equals the SUBS code are kept; the others go to the
			// redemption or switching grid.
			if(feeTier.getFeeType().shortValue() == FeeType.SUBS.getCode()){
				subFeeTier.add(feeTier);
			}
		}
		
		modelListSubsFee = new ListModelList(subFeeTier);		
		grdSubsFee.setModel(modelListSubsFee);
		// The sort runs on the model already bound to the grid, so the grid shows the sorted
		// order.
		Collections.sort(modelListSubsFee, new FeeTierAmountComparator());
		grdSubsFee.setRowRenderer(createGridSubsFeeRowRenderer());
	}
	
	/*
	 * Add Red Fee Tier to List Model List
	 */
	private void redFeeList(List<PromoCodeFeeTier> tierList){
		List<PromoCodeFeeTier> redFeeTier = new ArrayList<PromoCodeFeeTier>();
		for(PromoCodeFeeTier feeTier : tierList){
			// Keeps REDM tiers only, which are later ordered by upper bound period.
			if(feeTier.getFeeType().shortValue() == FeeType.REDM.getCode()){
				redFeeTier.add(feeTier);
			}
		}
		
		modelListRedFee = new ListModelList(redFeeTier);	
		grdRedFee.setModel(modelListRedFee);
		Collections.sort(modelListRedFee, new FeeTierPeriodComparator());
		grdRedFee.setRowRenderer(createGridRedFeeRowRenderer());
	}
	
	/*
	 * Add Switch Fee Tier to List Model List
	 */
	private void switchFeeList(List<PromoCodeFeeTier> tierList){	
		List<PromoCodeFeeTier> switchFeeTier = new ArrayList<PromoCodeFeeTier>();
		for(PromoCodeFeeTier feeTier : tierList){
			// Keeps SWITCH tiers only, which share the period comparator with redemption.
			if(feeTier.getFeeType().shortValue() == FeeType.SWITCH.getCode()){
				switchFeeTier.add(feeTier);
			}
		}
		
		modelListSwitchFee = new ListModelList(switchFeeTier);		
		grdSwitchFee.setModel(modelListSwitchFee);
		Collections.sort(modelListSwitchFee, new FeeTierPeriodComparator());
		grdSwitchFee.setRowRenderer(createGridSwitchFeeRowRenderer());
	}
	
	/*
	 * Comparator Fee Tier Amount
	 */
	class FeeTierAmountComparator implements SerializableComparator<PromoCodeFeeTier>{

		private static final long serialVersionUID = 4980959370517447398L;

		@Override
		public int compare(PromoCodeFeeTier o1, PromoCodeFeeTier o2) {
			// Returns 1 only when o1's upper amount is at least o2's and o2 is not the last tier,
			// otherwise -1; it never returns 0, and a tier compared against a last tier always
			// goes before it.
			if(o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount()) >= 0 && o2.getLastTierFlag().shortValue() == BooleanStatus.No.getCode()){return 1;}
			else {return -1;}
		}
	}
	
	/*
	 * Comparator Fee Tier Period
	 */
	class FeeTierPeriodComparator implements SerializableComparator<PromoCodeFeeTier>{

		private static final long serialVersionUID = -6244470769439161008L;

		@Override
		public int compare(PromoCodeFeeTier o1, PromoCodeFeeTier o2) {
			// The same rule as the amount comparator, applied to upper bound periods instead of
			// amounts.
			if(o1.getUpperBoundPeriod().compareTo(o2.getUpperBoundPeriod()) >= 0 && o2.getLastTierFlag().shortValue() == BooleanStatus.No.getCode()){return 1;}
			else {return -1;}
		}
	}
   
	/** 
	 * Event onClick btnBack
	 * @param e
	 */
	public void onClick$btnBack(Event e) {
		// Returns to the edit window, which keeps the values the user entered.
		backTo(winFoundationPromoCodeEdit, winFoundationPromoCodeEditConfirm);
	}
	
	/** 
	 * Event onClick btnConfirm
	 * @param e
	 */
	public void onClick$btnConfirm(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		// The arguments name the parent's create page for the notification window.
		args.put("zul", parent.getCreateZul());
		args.put("title", "Promo Code Confirm");	
	
		try {
			// A ReturnCode flagged as an error is shown inline, and so is a thrown
			// DraritorException; only a success moves on to the notification page.
			ReturnCode result = doInsert();
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceBundle.getBundle(FOUNDATION).getString("zul.notify"), args, winFoundationPromoCodeEditConfirm);
			} else {
				errCommonError.setVisible(true);
				// Scrolling brings the error label into view when the user has scrolled away from
				// it.
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("Failed Create Promo Code", new Object[]{MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("Failed Create Promo Code",
					new Object[]{MessageHelper.getMessage(e1.getCode(), new Object[]{"Promo Code", arg.get("promoCodeName")})}));
		}
	}
}
