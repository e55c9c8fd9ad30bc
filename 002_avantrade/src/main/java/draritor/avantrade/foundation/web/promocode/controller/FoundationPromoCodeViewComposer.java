/*
 * Shows one promo code read-only, driven by the arg map handed to this window. doAfterCompose
 * fills the summary labels from the Short flag entries and limits, binds the product list to
 * gridProduct, and splits the fee tiers by fee type into the subscription, redemption and switch
 * grids. Each grid is sorted with one of the inner comparators and drawn by its own row renderer.
 * The renderers share indexSearch and the three number formats. The back button returns to the
 * parent's search window.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ClientTypePromoCode;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.TransactionChannelPromoCode;
import draritor.avantrade.foundation.model.constant.TransactionTypePromoCode;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.PromoCodeFeeTier;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationPromoCodeViewComposer extends CommonComposer{

	
	private static final long serialVersionUID = -4474595139182285604L;
	
	private Window winFoundationPromoCodeViewComposer;
	private AbstractMainWindowSearch parent;
	
	private Checkbox chkTransactionType;
	private Checkbox chkTransactionChannel;
	private Checkbox chkClientType;
	
	private static final String FOUNDATION = "foundation";
	/**
	 * Row number shown in the product grid; doAfterCompose sets it to 1 and the product renderer
	 * increments it once per rendered row, with no other reset in this class.
	 */
	private int indexSearch;
	private Grid gridProduct;
	private ListModelList modelList;

	/**
	 * The patterns come from foundation resources: percentageFormat formats fee rates after
	 * scaling by 100, nominalFormat formats amounts and intFormat formats tier periods.
	 */
	private NumberFormat percentageFormat = new DecimalFormat(ResourceHelper.getFoundationResource("format.decimal.percentfeestructure"));
	private NumberFormat nominalFormat = new DecimalFormat(ResourceHelper.getFoundationResource("format.decimal.nom"));
	private NumberFormat intFormat = new DecimalFormat(ResourceHelper.getFoundationResource("format.decimal.int"));
	
	private Grid grdSubsFee;
	private ListModelList modelListSubsFee;

	private Grid grdRedFee;
	private ListModelList modelListRedFee;

	private Grid grdSwitchFee;
	private ListModelList modelListSwitchFee;
	
	private Label lblTransactionType;
	private Label lblTransactionChannel;
	private Label lblClientType;
	private Label lblLimitPerCustomer;
	private Label lblLimitPerProduct;
	private Label errCommonError;
	
	private static final Logger log = Logger.getLogger(FoundationPromoCodeViewComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Any exception from these steps stops the remaining ones and is only logged at debug
		// level, so a failure in setLabel leaves every grid without a model.
		try {
			super.doAfterCompose(comp);
			
			// The parent window must be an AbstractMainWindowSearch; onClick$btnBack later uses it
			// to return to the search window.
			parent = (AbstractMainWindowSearch) winFoundationPromoCodeViewComposer.getParent();
			indexSearch=1;
			
			setLabel();
			initProduct();

			// A null feeTiers makes the loop in subsFeeList throw, which the surrounding catch
			// absorbs, leaving all three fee grids empty.
			@SuppressWarnings("unchecked")
			List<PromoCodeFeeTier> feeTiers = (List<PromoCodeFeeTier>)arg.get("feeTiers");
			
			subsFeeList(feeTiers);
			redFeeList(feeTiers);
			switchFeeList(feeTiers);
			
			
		} catch (Exception er) {
			log.debug("err:");
			log.debug(er);
		}
	}

	public void setLabel() throws DraritorException{
		// A flag counts as set only when its Short value is -1, and a missing entry fails on
		// unboxing; for example allowNew -1 with allowExisting 0 shows only the NEW description,
		// and if neither is -1 the label keeps its previous value.
		boolean allowExisting = (Short)arg.get("allowExisting") == -1;
		boolean allowNew = (Short)arg.get("allowNew") == -1;
		if (allowNew && allowExisting) {
			lblClientType.setValue(ClientTypePromoCode.NEW.getDescription() 
				+ " & " + ClientTypePromoCode.EXS.getDescription());
		} else if (allowNew) {
			lblClientType.setValue(ClientTypePromoCode.NEW.getDescription());
		} else if (allowExisting) {
			lblClientType.setValue(ClientTypePromoCode.EXS.getDescription());
		}
		
		boolean allowOnline = (Short)arg.get("allowOnline") == -1;
		boolean allowOffline = (Short)arg.get("allowOffline") == -1;
		
		// With both channels allowed the offline description is written first, then " & " and the
		// online one.
		if (allowOnline && allowOffline) {
			lblTransactionChannel.setValue(TransactionChannelPromoCode.OFF.getDescription()
				+ " & " + TransactionChannelPromoCode.ON.getDescription());
		} else if (allowOnline) {
			lblTransactionChannel.setValue(TransactionChannelPromoCode.ON.getDescription());
		} else if (allowOffline) {
			lblTransactionChannel.setValue(TransactionChannelPromoCode.OFF.getDescription());
		}
		
		
		// Descriptions are collected in a fixed order: subscription, redemption, switching, then
		// DRIP, each only when its flag is -1.
		List<String> transactionTypes = new ArrayList<String>();

		if((Short)arg.get("allowSubscription") == -1){
			transactionTypes.add(TransactionTypePromoCode.SUB.getDescription());
		}
		if((Short)arg.get("allowRedemption") == -1){
			transactionTypes.add(TransactionTypePromoCode.RED.getDescription());
		}
		if((Short)arg.get("allowSwitching") == -1){
			transactionTypes.add(TransactionTypePromoCode.SWC.getDescription());
		}
		if((Short)arg.get("allowDRIP") == -1){
			transactionTypes.add(TransactionTypePromoCode.DRP.getDescription());
		}
		
		Iterator<String> iterator = transactionTypes.iterator();
		StringBuilder trxString = new StringBuilder();
		
		// A separator goes only between entries, so subscription plus DRIP gives "SUB-description,
		// DRP-description" and no allowed types gives an empty label.
		while (iterator.hasNext()) {
			trxString.append(iterator.next());
			if (iterator.hasNext()) {
				trxString.append(", ");
			}
		}
		
		lblTransactionType.setValue(trxString.toString());

		// The cast selects String.valueOf(Object), so a missing limit is shown as the text "null"
		// rather than failing.
		lblLimitPerCustomer.setValue(String.valueOf((Short)arg.get("limitPerCustomer")));
		lblLimitPerProduct.setValue(String.valueOf((Short)arg.get("limitPerProduct")));
		
	}
	
	
	@SuppressWarnings({ "" })
	private void initProduct() {
		try {
			// Any failure here, such as a value that is not a list, is swallowed silently and
			// leaves gridProduct without a model.
			modelList = new ListModelList((List<Product>)arg.get("products"));
			
			gridProduct.setModel(modelList);
			gridProduct.setRowRenderer(createGridRowRenderer());
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds the product row renderer with three cells: running number, product code and product
	 * name.
	 */
	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer(){

			private static final long serialVersionUID = 4849413623421352364L;

			@SuppressWarnings("rawtypes")
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Product)data);
			}
			
			private void renderDataRow(Row row, Product product) throws DraritorException {
				try {
					// Concatenating with "" turns the counter into text; rows are numbered 1, 2, 3
					// in the order they are rendered.
					new Label(indexSearch++ + "").setParent(row);
					new Label(product.getProductCode()).setParent(row);
					new Label(product.getProductName()).setParent(row);
				} catch (Exception e) {

				}
			}
		};
	}
	
	

	/**
	 * Builds the subscription renderer with three cells: upper bound amount, fee rate as a
	 * percentage and fee amount.
	 */
	private SerializableRowRenderer createGridSubsFeeRowRenderer() {
		return new SerializableRowRenderer(){

			private static final long serialVersionUID = -5537395323755129110L;

			@SuppressWarnings("rawtypes")
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PromoCodeFeeTier)data);
			}
			
			private void renderDataRow(Row row, PromoCodeFeeTier feeTier) throws DraritorException {
				Label label = new Label();	
				// The tier flagged as last gets "> " before its bound; the amount cell is
				// right-aligned.
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					label.setValue("> " + nominalFormat.format(feeTier.getUpperBoundAmount()));
				}else{
					label.setValue(nominalFormat.format(feeTier.getUpperBoundAmount()));
				}	
				label.setStyle("text-align:right");
				label.setParent(row);
				// Rates are held as fractions and scaled here, so 0.015 becomes 1.5 before
				// percentageFormat is applied.
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);

				if(feeTier.getFeeAmount() != null){
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);					
				}else{
					// A missing fee amount is set to zero on the tier object itself, so the
					// caller's list also sees zero afterwards.
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}
			}
		};
	}

	/**
	 * Builds the redemption renderer, which bounds tiers by period with intFormat rather than by
	 * amount.
	 */
	private SerializableRowRenderer createGridRedFeeRowRenderer() {
		return new SerializableRowRenderer(){

			private static final long serialVersionUID = -3096323762726755580L;

			@SuppressWarnings("rawtypes")
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PromoCodeFeeTier)data);
			}
			
			private void renderDataRow(Row row, PromoCodeFeeTier feeTier) throws DraritorException {				
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					new Label("> " + intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);					
				}else{
					new Label(intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}
					
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);

				if(feeTier.getFeeAmount() != null){
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);					
				}else{
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}
			}
		};
	}

	/**
	 * Builds the switch renderer, whose cells match the redemption renderer's: period bound, rate
	 * and fee amount.
	 */
	private SerializableRowRenderer createGridSwitchFeeRowRenderer() {
		return new SerializableRowRenderer(){

			private static final long serialVersionUID = -8081325376103933794L;

			@SuppressWarnings("rawtypes")
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PromoCodeFeeTier)data);
			}
			
			private void renderDataRow(Row row, PromoCodeFeeTier feeTier) throws DraritorException {				
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){					
					new Label("> " + intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);					
				}else{					
					new Label(intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}
					
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);

				if(feeTier.getFeeAmount() != null){
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);					
				}else{
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}
			}
		};
	}
	
	
	/**
	 * Keeps only tiers whose fee type equals the SUBS code, binds them to grdSubsFee and orders
	 * them by upper bound amount.
	 */
	private void subsFeeList(List<PromoCodeFeeTier> tierList) {		
	
		List<PromoCodeFeeTier> subFeeTier = new ArrayList<PromoCodeFeeTier>();
		
		for(PromoCodeFeeTier feeTier : tierList){
			if (feeTier.getFeeType() == FeeType.SUBS.getCode()) {
				subFeeTier.add(feeTier);
			}
		}
			
		modelListSubsFee = new ListModelList(subFeeTier);
		grdSubsFee.setModel(modelListSubsFee);
		
		// The model is sorted in place after being attached, so the grid shows the sorted order.
		Collections.sort(modelListSubsFee, new FeeTierAmountComparator());
		
		grdSubsFee.setRowRenderer(createGridSubsFeeRowRenderer());
		
	}
	
	/**
	 * Keeps only tiers whose fee type equals the REDM code and orders them by upper bound period.
	 */
	private void redFeeList(List<PromoCodeFeeTier> tierList) {
			
		List<PromoCodeFeeTier> redFeeTier = new ArrayList<PromoCodeFeeTier>();

		for(PromoCodeFeeTier feeTier : tierList){
			if (feeTier.getFeeType() == FeeType.REDM.getCode()) {
				redFeeTier.add(feeTier);
			}
		}
					
		modelListRedFee = new ListModelList(redFeeTier);
		grdRedFee.setModel(modelListRedFee);
		
		Collections.sort(modelListRedFee, new FeeTierPeriodComparator());
		
		grdRedFee.setRowRenderer(createGridRedFeeRowRenderer());
		
	}
	
	/**
	 * Keeps only tiers whose fee type equals the SWITCH code and orders them by upper bound
	 * period.
	 */
	private void switchFeeList(List<PromoCodeFeeTier> tierList) {
		
		List<PromoCodeFeeTier> switchFeeTier = new ArrayList<PromoCodeFeeTier>();

		for(PromoCodeFeeTier feeTier : tierList){
			if (feeTier.getFeeType() == FeeType.SWITCH.getCode()) {
				switchFeeTier.add(feeTier);
			}
		}

			
		modelListSwitchFee = new ListModelList(switchFeeTier);
		grdSwitchFee.setModel(modelListSwitchFee);
		
		Collections.sort(modelListSwitchFee, new FeeTierPeriodComparator());
		
		grdSwitchFee.setRowRenderer(createGridSwitchFeeRowRenderer());
		
	}
	
	/**
	 * Returns 1 only when o1's bound is at least o2's and o2 is not flagged last, otherwise -1,
	 * and never 0; for example bounds 100 and 50 give 1, but if the 50 tier is last the result is
	 * -1, keeping o1 before it.
	 */
	class FeeTierAmountComparator implements SerializableComparator<PromoCodeFeeTier>{

		private static final long serialVersionUID = 4980959370517447398L;
		
		@Override
		public int compare(PromoCodeFeeTier o1, PromoCodeFeeTier o2) {
			if(o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount()) >= 0 && o2.getLastTierFlag() == BooleanStatus.No.getCode()){
				return 1;
			} else {
				return -1;
			}
		}
		
	}


	/**
	 * Same rule as FeeTierAmountComparator, applied to upper bound periods: 1 when o1's period is
	 * at least o2's and o2 is not last, otherwise -1.
	 */
	class FeeTierPeriodComparator implements SerializableComparator<PromoCodeFeeTier>{

		private static final long serialVersionUID = -6244470769439161008L;
		
		@Override
		public int compare(PromoCodeFeeTier o1, PromoCodeFeeTier o2) {			
			if(o1.getUpperBoundPeriod().compareTo(o2.getUpperBoundPeriod()) >= 0 && o2.getLastTierFlag() == BooleanStatus.No.getCode()){
				return 1;
			} else {
				return -1;
			}			
		}
		
	}
	
	/**
	 * Hides this view and returns to the search window of the parent captured in doAfterCompose.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winFoundationPromoCodeViewComposer);	
	}
}
