/*
 * Backs the confirmation window of a promo-code creation flow: it shows what the previous window
 * collected (products and tiered fees) and, on confirm, builds a PromoCode from the same values
 * and submits it. doAfterCompose reads the fee tiers from the window arguments (`arg`) and splits
 * them by fee type into three sorted grids, each with its own row renderer; the products grid
 * looks up every product as its row is drawn. Rendering and submission share the same fee tier
 * objects, so a renderer that fills in a missing fee amount also changes what is submitted.
 * Confirm either moves on to the notification page or shows the error in errCommonError.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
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

public class FoundationPromoCodeConfirmComposer extends CommonComposer{
	
	private static final long serialVersionUID = -4474595139182285604L;
	
	/**
	 * Wired by component id; its parent must be an AbstractMainWindowCreate, which the cast in
	 * doAfterCompose relies on.
	 */
	private Window winFoundationPromoCodeConfirm;
	private Window winFoundationPromoCodeCreate ;
	private AbstractMainWindowCreate parent;
	
	private Checkbox chkTransactionType;
	private Checkbox chkTransactionChannel;
	private Checkbox chkClientType;
	
	/**
	 * Name of the resource bundle that holds the notification page path.
	 */
	private static final String FOUNDATION = "foundation";
	
	/**
	 * Running row number for the products grid; doAfterCompose sets it to 1 and each rendered
	 * product row takes the current value and then increments it.
	 */
	private int indexSearch;
	private Grid gridProduct;
	private ListModelList modelList;
	/**
	 * The percentage formatter receives rates already multiplied by 100, so its pattern describes
	 * the percent number, not a fraction.
	 */
	private NumberFormat percentageFormat = new DecimalFormat(ResourceHelper
			.getFoundationResource("format.decimal.percentfeestructure"));
	private NumberFormat nominalFormat = new DecimalFormat(ResourceHelper
			.getFoundationResource("format.decimal.nom"));
	/**
	 * Used for the period bounds of redemption and switching tiers.
	 */
	private NumberFormat intFormat = new DecimalFormat(ResourceHelper
			.getFoundationResource("format.decimal.int"));
	
	private Grid grdSubsFee;
	private ListModelList modelListSubsFee ; 
	private Grid grdRedFee;
	private ListModelList modelListRedFee;
	private Grid grdSwitchFee;
	private ListModelList modelListSwitchFee;
	
	private Label errCommonError; 
	private static final Logger log = Logger.getLogger(FoundationPromoCodeConfirmComposer.class);
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registering this window with the parent lets the create window find its confirm window.
		parent  = (AbstractMainWindowCreate) winFoundationPromoCodeConfirm.getParent();
		parent.setWinConfirm(winFoundationPromoCodeConfirm);
		// The same list objects are later read again by getPromoCodeObject, so any change the
		// renderers make to a tier is visible there.
		List<PromoCodeFeeTier> feeTiers =  (List<PromoCodeFeeTier>) arg.get("feeTiers");
		// Reset before initProduct so product numbering starts at 1 each time this window is
		// composed.
		indexSearch = 1;
		initProduct();
		subsFeeList(feeTiers);
		redFeeList(feeTiers);
		switchFeeList(feeTiers);
	}
	
	//get promoCode object
		private PromoCode getPromoCodeObject() throws DraritorException {
			PromoCode promoCode = new PromoCode();
			// Dates arrive as strings and are parsed with the application-wide date pattern, then
			// reduced to the date part by DateUtil.getDateOnly.
			SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			try {
				Date d = sdf.parse(arg.get("dateFrom").toString());
				Date d2 = sdf.parse(arg.get("dateTo").toString());
				Date dateFrom = DateUtil.getDateOnly(d);
				Date dateTo = DateUtil.getDateOnly(d2);
				promoCode.setDateFrom(dateFrom);
				promoCode.setDateTo(dateTo);
			} catch (ParseException e) {
				// If either date fails to parse, the error goes to the caller before any other field is set.
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
			}
			// A new random id is made on every call, so each confirm attempt submits a promo code
			// with a different id.
			promoCode.setPromoCodeId(UUID.randomUUID());
			promoCode.setPromoCode(arg.get("promoCode").toString());
			promoCode.setPromoCodeName(arg.get("promoCodeName").toString());
			promoCode.setPromoCodeDescription(arg.get("promoCodeDescription").toString());
			// Short.valueOf throws NumberFormatException for text that is not a number or does not
			// fit in a short; that exception is not a DraritorException.
			promoCode.setLimitPerCustomer(Short.valueOf(arg.get("limitPerCustomer").toString()));
			promoCode.setLimitPerProduct(Short.valueOf(arg.get("limitPerProduct").toString()));
			promoCode.setDeleteStatus(BooleanStatus.No.getCode());
			
			// The product ids are copied into a new list rather than handed on as the argument
			// list.
			List<UUID> mapList = (List<UUID>) arg.get("products"); 
			List<UUID> productList = new ArrayList<UUID>();
			for (UUID productId : mapList) {
				productList.add(productId);
			}
			promoCode.setProductId(productList);
			
			List<PromoCodeFeeTier> feeTierList = (List<PromoCodeFeeTier>) arg.get("feeTiers");
			// Holds one calculation type per fee tier, in the same order as the tiers list, so
			// index i of both lists describes the same tier.
			List<Short> calculationTypeList = new ArrayList<Short>();
			for (PromoCodeFeeTier feeTier : feeTierList) {
				calculationTypeList.add(feeTier.getCalculationType());
			}
			promoCode.setFeeTiers(feeTierList);
			log.debug("feetier in confirm: "+promoCode.getFeeTiers().size());
			log.debug(feeTierList);
			promoCode.setCalculationType(calculationTypeList);
			
			// String.valueOf turns a missing argument into the text "null", which new Short
			// rejects with NumberFormatException.
			promoCode.setAllowSubscription( new Short( String.valueOf(arg.get("allowSubscription"))) );
			promoCode.setAllowRedemption(new Short( String.valueOf(arg.get("allowRedemption")) ) );
		    promoCode.setAllowSwitching(new Short( String.valueOf(arg.get("allowSwitching"))) );
			promoCode.setAllowDRIP( new Short( String.valueOf(arg.get("allowDRIP"))) );
			promoCode.setAllowOffline( new Short( String.valueOf(arg.get("allowOffline")) ) );
			promoCode.setAllowOnline( new Short( String.valueOf(arg.get("allowOnline"))));
			promoCode.setAllowNew( new Short( String.valueOf(arg.get("allowNew"))));
			promoCode.setAllowExisting( new Short( String.valueOf(arg.get("allowExisting")) ) );
			
			return promoCode;
		}
	
	public ReturnCode doInsert() throws DraritorException {
		// The engine is fetched from the Spring application context on each call instead of being
		// kept in a field.
		PromoCodeEngine promoCodeEngine = (PromoCodeEngine)ContextHelper.getApplicationContext().getBean("promoCodeEngine");
		PromoCode promoCode = getPromoCodeObject();
		// The promo code is passed twice with a null fourth argument; the return code tells
		// onClick$btnConfirm whether to navigate or show an error.
		return promoCodeEngine.submitPromoCode(TransactionType.CREATE_PROMO_CODE, promoCode, promoCode,null);
	}
	
	private void initProduct(){
		// The grid model holds bare product UUIDs; codes and names are fetched only when a row is
		// rendered.
		modelList = new ListModelList((List<UUID>) arg.get("products"));
		gridProduct.setModel(modelList);
		gridProduct.setRowRenderer(createGridRowRenderer());
	}
	
	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4849413623421352364L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (UUID)data);
			}
		
			private void renderDataRow(Row row, UUID productId) throws DraritorException {
				
				// One engine lookup and one product fetch happen per rendered row.
				PromoCodeEngine promoEngine = (PromoCodeEngine)ContextHelper.getApplicationContext().getBean("promoCodeEngine");
				Product product = promoEngine.getProductById(productId);
				
			
				// Columns are row number, product code and product name, in that order.
				new Label(indexSearch++ + "").setParent(row);
				new Label(product.getProductCode()).setParent(row);
				new Label(product.getProductName()).setParent(row);
			}
		};
	}
	
	private SerializableRowRenderer createGridSubsFeeRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5537395323755129110L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PromoCodeFeeTier)data);
			}
		
			private void renderDataRow(Row row, PromoCodeFeeTier feeTier) throws DraritorException {
				Label label = new Label();

				// The last tier is the open-ended one, so its upper bound is shown as a lower
				// limit, for example "> 1,000,000".
				if (feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					label.setValue("> " + nominalFormat.format(feeTier.getUpperBoundAmount()));
				}else{
					label.setValue(nominalFormat.format(feeTier.getUpperBoundAmount()));
				}
				
				label.setStyle("text-align:right");
				label.setParent(row);
				// Rates are stored as fractions: a rate of 0.015 becomes 1.5 before formatting.
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);
				
				if (feeTier.getFeeAmount() != null){
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}else{	
					// A missing fee amount is written back to the tier as zero, not just
					// displayed, so the shared tier submitted later carries 0 instead of null once
					// its row has been rendered.
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}
			} 	
		};
	}
	
	private SerializableRowRenderer createGridRedFeeRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3096323762726755580L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PromoCodeFeeTier)data);
			}
		
			private void renderDataRow(Row row, PromoCodeFeeTier feeTier) throws DraritorException {
				// Redemption tiers are bounded by holding period, not amount, so the integer
				// formatter is used.
				if (feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					new Label("> " + intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}else{
					new Label(intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}
				
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);
				
				if (feeTier.getFeeAmount() != null){
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}else{	
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}
			} 	
		};
	}
	
	private SerializableRowRenderer createGridSwitchFeeRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8081325376103933794L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PromoCodeFeeTier)data);
			}
		
			private void renderDataRow(Row row, PromoCodeFeeTier feeTier) throws DraritorException {
				// Switching tiers are also bounded by period and follow the same display rules as
				// redemption.
				if (feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					new Label("> " + intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}else{
					new Label(intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}
				
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);
				
				if (feeTier.getFeeAmount() != null){
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}else{	
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}
			} 	
		};
	}
	
	private void subsFeeList(List<PromoCodeFeeTier> feeTierList){
		List<PromoCodeFeeTier> subFeeTier = new ArrayList<PromoCodeFeeTier>();
		for (PromoCodeFeeTier feeTier : feeTierList) {
			// Only tiers whose fee type code matches SUBS go to this grid; the same filtering by
			// REDM and SWITCH feeds the other two grids.
			if (feeTier.getFeeType().shortValue() == FeeType.SUBS.getCode()){
				subFeeTier.add(feeTier);
			}
		}
		modelListSubsFee = new ListModelList(subFeeTier);
		grdSubsFee.setModel(modelListSubsFee);
		// Sorting is applied to the model that is already bound to the grid.
		Collections.sort(modelListSubsFee, new FeeTierAmountComparator());
		
		grdSubsFee.setRowRenderer(createGridSubsFeeRowRenderer());
	}
	
	private void redFeeList(List<PromoCodeFeeTier> feeTierList){
		List<PromoCodeFeeTier> redFeeTier = new ArrayList<PromoCodeFeeTier>();
		for (PromoCodeFeeTier feeTier : feeTierList) {
			if (feeTier.getFeeType().shortValue() == FeeType.REDM.getCode()){
				redFeeTier.add(feeTier);
			}
		}
		modelListRedFee = new ListModelList(redFeeTier);
		grdRedFee.setModel(modelListRedFee);
		// Redemption tiers are ordered by period bound rather than amount.
		Collections.sort(modelListRedFee, new FeeTierPeriodComparator());
		
		grdRedFee.setRowRenderer(createGridRedFeeRowRenderer());
	}
	
	private void switchFeeList(List<PromoCodeFeeTier> feeTierList){
		List<PromoCodeFeeTier> switchFeeTier = new ArrayList<PromoCodeFeeTier>();
		for (PromoCodeFeeTier feeTier : feeTierList) {
			if (feeTier.getFeeType().shortValue() == FeeType.SWITCH.getCode()){
				switchFeeTier.add(feeTier);
			}
		}
		
		modelListSwitchFee = new ListModelList(switchFeeTier);
		grdSwitchFee.setModel(modelListSwitchFee);
		Collections.sort(modelListSwitchFee, new FeeTierPeriodComparator());
		
		grdSwitchFee.setRowRenderer(createGridSwitchFeeRowRenderer());
	}
	
	/**
	 * Orders subscription tiers by upper amount bound while keeping the last tier at the end.
	 * compare returns 1 only when o1's bound is greater than or equal to o2's and o2 is not the
	 * last tier; otherwise it returns -1, and it never returns 0. Example: bounds 100 and 50,
	 * neither last, gives compare(100, 50) = 1, so 100 comes after 50; any comparison against a
	 * last-tier o2 returns -1, which places that tier after o1.
	 */
	class FeeTierAmountComparator implements SerializableComparator<PromoCodeFeeTier> {

		private static final long serialVersionUID = 4980959370517447398L;

		@Override
		public int compare(PromoCodeFeeTier o1, PromoCodeFeeTier o2) {

				if (o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount()) >= 0 && o2.getLastTierFlag().shortValue() == BooleanStatus.No.getCode()){
					return 1;
				}
			
			return -1;
		}
	}

	/**
	 * The same rule as FeeTierAmountComparator, applied to the upper period bound of redemption
	 * and switching tiers.
	 */
	class FeeTierPeriodComparator implements SerializableComparator<PromoCodeFeeTier> {

		private static final long serialVersionUID = -6244470769439161008L;

		@Override
		public int compare(PromoCodeFeeTier o1, PromoCodeFeeTier o2) {

				if (o1.getUpperBoundPeriod().compareTo(o2.getUpperBoundPeriod()) >= 0 && o2.getLastTierFlag().shortValue() == BooleanStatus.No.getCode()){
					return 1;
				}
			
			return -1;
		}
	}
	
	//back to previous
		public void onClick$btnBack(Event e){
			// Returns to the create window; nothing is submitted.
			backTo(winFoundationPromoCodeCreate, winFoundationPromoCodeConfirm);
		}
		
		public void onClick$btnConfirm(Event e){
			Map<String, Object> args = new HashMap<String, Object>();
			// The create page path and title are passed on with the notification arguments.
			args.put("zul",parent.getCreateZul());
			args.put("title","Promo Code Confirm");
			
			try{
				ReturnCode result = doInsert();
				// A returned code can signal failure without an exception; both paths display the
				// message in the same error label.
				if (! result.isError()){
					args.put("Notification", MessageHelper.getMessage(result));
					navigateTo(ResourceBundle.getBundle(FOUNDATION).getString("zul.notify"),args, winFoundationPromoCodeConfirm);
				} else {
					errCommonError.setVisible(true);
					// Scrolling brings the error label into view, which helps on a long confirm
					// page.
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(CommonFns.getLabel("Failed Create Promo Code", new Object[]{MessageHelper.getMessage(result)}));
				}
			}catch (DraritorException e1) {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// For an exception, the message is built from the exception's code, with the text
				// "Promo Code" and the entered promo code name as message parameters.
				errCommonError.setValue(CommonFns.getLabel("Failed Create Promo Code", new Object[]{MessageHelper.getMessage(e1.getCode(), new Object[] {"Promo Code", arg.get("promoCodeName")})}));
			}
		}

}
