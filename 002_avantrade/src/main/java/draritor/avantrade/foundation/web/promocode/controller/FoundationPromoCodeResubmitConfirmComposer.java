/*
 * Shows a confirmation window for resubmitting a rejected promo code and sends the edited promo
 * code on when the user confirms. On compose it registers its window with the parent, fills a
 * product grid and three fee tier grids from the window arguments, and splits the fee tiers by fee
 * type. Confirming builds a new PromoCode from a clone of the stored record in the AVM data,
 * overlays the form values from the same arguments, and passes it with the AVM data to the promo
 * code engine. A successful result opens the notify page; an error code or exception shows the
 * error label instead.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.PromoCodeFeeTier;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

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
import java.util.UUID;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationPromoCodeResubmitConfirmComposer extends CommonComposer {
	private Window winPromoCodeResubmitConfirm;
	private AbstractMainWindowRejected parent;
	private Checkbox chkTransactionType;
	private Checkbox chkTransactionChannel;
	private Checkbox chkClientType; 
	private static final String FOUNDATION = "foundation";
	/**
	 * Row number for the product grid; set to 1 before the grid is filled and incremented once per
	 * rendered product row, and nothing here resets it afterwards.
	 */
	private int indexSearch;
	private Grid gridProduct;
	private ListModelList modelList;
	/**
	 * Applied to fee rates after they are multiplied by 100, so a stored fraction prints as a
	 * percentage.
	 */
	private NumberFormat percentageFormat = new DecimalFormat(
			ResourceHelper.getFoundationResource("format.decimal.percentfeestructure"));
	private NumberFormat nominalFormat = new DecimalFormat(
			ResourceHelper.getFoundationResource("format.decimal.nom"));
	private NumberFormat intFormat = new DecimalFormat(
			ResourceHelper.getFoundationResource("format.decimal.int"));
	private List<PromoCodeFeeTier> feeTiers;
	private Grid grdSubsFee;
	private ListModelList modelListSubsFee;
	private Grid grdRedFee;
	private ListModelList modelListRedFee;
	private Grid grdSwitchFee;
	private ListModelList modelListSwitchFee;
	private Label errCommonError;

	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "PromoCode";
	private static final long serialVersionUID = -5538285410106436023L;
	private static final Logger log = LogManager.getLogger(FoundationPromoCodeResubmitConfirmComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must be an AbstractMainWindowRejected or the cast fails; handing it this
		// window lets the parent refer back to the confirm step.
		parent = (AbstractMainWindowRejected) winPromoCodeResubmitConfirm.getParent();
		parent.setWinConfirm(winPromoCodeResubmitConfirm);
		// Reset before initProduct so the first rendered product row is numbered 1.
		indexSearch = 1;
		
		initProduct();
		// The same "feeTiers" argument feeds all three grids; each method keeps only the tiers of
		// its own fee type.
		subsFeeList((List<PromoCodeFeeTier>) arg.get("feeTiers"));
		redFeeList((List<PromoCodeFeeTier>) arg.get("feeTiers"));
		switchFeeList((List<PromoCodeFeeTier>) arg.get("feeTiers"));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getPromoCodeObject() throws DraritorException {
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		if (AVMData != null) {
			Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
			PromoCode currentPromoCode = (PromoCode) serializedObject;
			// Working on a clone means properties not set below keep the stored record's values,
			// while the deserialized original is not modified.
			PromoCode newPromoCode = (PromoCode) Cloner.clone(currentPromoCode);
			SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			try {
				// Both dates are parsed with the application's date format and then cut to date
				// only; a parse failure is rethrown as a DraritorException carrying the
				// ERROR_MANAGER code.
				Date d = sdf.parse(arg.get("dateFrom").toString());
				Date d2 = sdf.parse(arg.get("dateTo").toString());
				Date dateFrom = DateUtil.getDateOnly(d);
				Date dateTo = DateUtil.getDateOnly(d2);
				newPromoCode.setDateFrom(dateFrom);
				newPromoCode.setDateTo(dateTo);
			} catch (ParseException e) {
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
			}
			// The version date comes from the stored record, not from the form arguments.
			newPromoCode.setLastVersionDate(currentPromoCode.getLastVersionDate());
			// UUID.fromString throws IllegalArgumentException if the argument text is not a valid
			// UUID.
			newPromoCode.setPromoCodeId(UUID.fromString(arg.get("promoCodeId").toString()));
			newPromoCode.setPromoCode(arg.get("promoCode").toString());
			newPromoCode.setPromoCodeName(arg.get("promoCodeName").toString());
			newPromoCode.setPromoCodeDescription(arg.get("promoCodeDescription").toString());
			// Short.valueOf throws NumberFormatException for non-numeric text or a value outside
			// the short range, for example "40000".
			newPromoCode.setLimitPerCustomer(Short.valueOf(arg.get("limitPerCustomer").toString()));
			newPromoCode.setLimitPerProduct(Short.valueOf(arg.get("limitPerProduct").toString()));
			newPromoCode.setDeleteStatus(BooleanStatus.No.getCode());
			List<UUID> mapList = (List<UUID>) arg.get("products");
			// Product ids are copied into a new list instead of reusing the argument list.
			List<UUID> productList = new ArrayList<>();
			for (UUID productId : mapList) {
				productList.add(productId);
			}
			newPromoCode.setProductId(productList);
			List<PromoCodeFeeTier> feeTierList = (List<PromoCodeFeeTier>) arg.get("feeTiers");
			// Holds one entry per fee tier in the same order, for example tiers with calculation
			// types 1 then 2 give [1, 2].
			List<Short> calculationTypeList = new ArrayList<Short>();
			for (PromoCodeFeeTier feeTier : feeTierList) {
				calculationTypeList.add(feeTier.getCalculationType());
			}
			
			newPromoCode.setFeeTiers(feeTierList);
			newPromoCode.setCalculationType(calculationTypeList);
			
			// A missing argument becomes the text "null" through String.valueOf, which new Short
			// rejects with NumberFormatException.
			newPromoCode.setAllowSubscription(new Short(String.valueOf(arg.get("allowSubscription"))));
			newPromoCode.setAllowRedemption(new Short(String.valueOf(arg.get("allowRedemption"))));
			newPromoCode.setAllowSwitching(new Short(String.valueOf(arg.get("allowSwitching"))));
			newPromoCode.setAllowDRIP(new Short(String.valueOf(arg.get("allowDRIP"))));
			newPromoCode.setAllowOffline(new Short(String.valueOf(arg.get("allowOffline"))));
			newPromoCode.setAllowOnline(new Short(String.valueOf(arg.get("allowOnline"))));
			newPromoCode.setAllowNew(new Short(String.valueOf(arg.get("allowNew"))));
			newPromoCode.setAllowExisting(new Short(String.valueOf(arg.get("allowExisting"))));
			
			Map<String, Object> promoCodeObjects = new HashMap();
			promoCodeObjects.put("newObject", newPromoCode);
			return promoCodeObjects;
		}
		return null;
	}
	
	public void onClick$btnConfirm() {
		// Hidden on every click so a message from an earlier failed attempt does not stay on
		// screen after a success.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<>();
		// The notify page receives the parent's create page and a title along with the message.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.promocode.resubmitnotify"));
		try {
			ReturnCode result = doResubmit();
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", 
					new Object[]{MODULE_NAME, arg.get("promoCodeName")}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winPromoCodeResubmitConfirm);
			} else {
				// An error return code is shown in the window with its text from MessageHelper
				// instead of leaving the page.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed",
					new Object[]{MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException e) {
			// Exceptions from building or resubmitting the promo code are shown the same way,
			// using the message for the exception's code.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed",
				new Object[]{MessageHelper.getMessage(e.getCode(), new Object[0])}));
		}
	}

	/**
	 * Looks up the engine bean by name on each call, builds the new promo code and resubmits it
	 * together with the original AVM data.
	 */
	public ReturnCode doResubmit() throws DraritorException {
		PromoCodeEngine engine = (PromoCodeEngine) ContextHelper.getApplicationContext().getBean("promoCodeEngine");
		Map<String, Object> promoCodeObjects = getPromoCodeObject();
		PromoCode newPromoCode = (PromoCode) promoCodeObjects.get("newObject");
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		return engine.resubmitPromoCode(avmData, newPromoCode);
	}

	public void onClick$btnBack() {
		// Returns to the parent's resubmit window and leaves this confirm window.
		backTo(parent.getWinResubmit(), winPromoCodeResubmitConfirm);
	}

	@SuppressWarnings("unchecked")
	private void initProduct() {
		// The same "products" argument is read again in getPromoCodeObject when building the promo
		// code.
		List<UUID> products = (List<UUID>) arg.get("products");
		modelList = new ListModelList(products);
		gridProduct.setModel(modelList);
		gridProduct.setRowRenderer(createGridRowRenderer());
	}

	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4849413623421352364L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (UUID) data);
			}

			private void renderDataRow(Row row, UUID product) throws DraritorException {
				// Each row looks up the engine and loads its product by id, so one engine call is
				// made per listed product.
				PromoCodeEngine promoEngine = (PromoCodeEngine) ContextHelper.getApplicationContext()
						.getBean("promoCodeEngine");
				Product productDetail = promoEngine.getProductById(product);
				// Columns are the running row number, the product code and the product name.
				new Label(indexSearch++ + "").setParent(row);
				new Label(productDetail.getProductCode()).setParent(row);
				new Label(productDetail.getProductName()).setParent(row);
			}

		};
	}
	
	private SerializableRowRenderer createGridSubsFeeRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5537395323755129110L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PromoCodeFeeTier) data);
			}

			private void renderDataRow(Row row, PromoCodeFeeTier feeTier) throws DraritorException {
				Label label = new Label();
				// The last tier has no upper limit, so its bound is shown with a "> " prefix, for
				// example "> " followed by the formatted amount.
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())) {
					label.setValue("> "+nominalFormat.format(feeTier.getUpperBoundAmount()));
				} else {
					label.setValue(nominalFormat.format(feeTier.getUpperBoundAmount()));
				}
						
						
				label.setStyle("text-align:right");
				label.setParent(row);
				// A stored rate of 0.015 becomes 1.5 before formatting.
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);
				if(feeTier.getFeeAmount() != null) {
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				} else {	
					// A null fee amount is set to zero on the tier object itself; that object is
					// also in the "feeTiers" argument list, so the zero is in place when the promo
					// code is built later.
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}
			}
		};
	}
	
	private SerializableRowRenderer createGridRedFeeRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3096323762726755580L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PromoCodeFeeTier) data);
			}

			private void renderDataRow(Row row, PromoCodeFeeTier feeTier) throws DraritorException {	

				// Redemption tiers are bounded by a period, formatted as an integer instead of an
				// amount.
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())) {
					new Label("> "+intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				} else {
					new Label(intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);
				if(feeTier.getFeeAmount() != null) {
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				} else {	
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}
			}
		};
	}
	
	private SerializableRowRenderer createGridSwitchFeeRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8081325376103933794L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PromoCodeFeeTier) data);
			}

			private void renderDataRow(Row row, PromoCodeFeeTier feeTier) throws DraritorException {
				// Switching tiers use the same period layout as redemption tiers.
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())) {
					new Label("> "+ intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				} else {
					new Label(intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);
				if(feeTier.getFeeAmount() != null) {
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				} else {	
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}
			}
		};
	}
	
	private void subsFeeList(List<PromoCodeFeeTier> tierList) {
		List<PromoCodeFeeTier> subFeeTier = new ArrayList<>();
		for (PromoCodeFeeTier feeTier : tierList) {
			// Only subscription tiers are kept; a tier with a null fee type would throw here.
			if(feeTier.getFeeType().shortValue() == FeeType.SUBS.getCode())
				subFeeTier.add(feeTier);
		}
		modelListSubsFee = new ListModelList(subFeeTier);
		// Sorting after setModel orders the model in place, and the model is what the grid
		// renders.
		grdSubsFee.setModel(modelListSubsFee);
		// Subscription tiers sort by amount, while redemption and switching tiers sort by period.
		Collections.sort(modelListSubsFee, new FeeTierAmountComparator());
		grdSubsFee.setRowRenderer(createGridSubsFeeRowRenderer());
	}
	
	private void redFeeList(List<PromoCodeFeeTier> tierList) {
		List<PromoCodeFeeTier> redFeeTier = new ArrayList<>();
		for (PromoCodeFeeTier feeTier : tierList) {
			if(feeTier.getFeeType().shortValue() == FeeType.REDM.getCode())
				redFeeTier.add(feeTier);
		}
		modelListRedFee = new ListModelList(redFeeTier);
		grdRedFee.setModel(modelListRedFee);
		// Redemption tiers are ordered by period with the last tier after the rest.
		Collections.sort(modelListRedFee, new FeeTierPeriodComparator());
		grdRedFee.setRowRenderer(createGridRedFeeRowRenderer());
	}
	
	private void switchFeeList(List<PromoCodeFeeTier> tierList) {
		List<PromoCodeFeeTier> switchFeeTier = new ArrayList<>();
		for (PromoCodeFeeTier feeTier : tierList) {
			if(feeTier.getFeeType().shortValue() == FeeType.SWITCH.getCode())
				switchFeeTier.add(feeTier);
		}
		// Switching tiers get their own model list, sorted the same way as redemption tiers.
		modelListSwitchFee = new ListModelList(switchFeeTier);
		grdSwitchFee.setModel(modelListSwitchFee);
		Collections.sort(modelListSwitchFee, new FeeTierPeriodComparator());
		grdSwitchFee.setRowRenderer(createGridSwitchFeeRowRenderer());
	}
	
	// Orders tiers by upper bound amount; the last tier sorts after the others
	class FeeTierAmountComparator implements SerializableComparator<PromoCodeFeeTier> {
		private static final long serialVersionUID = 4980959370517447398L;

		/**
		 * Returns 1, placing o1 after o2, only when o1's bound is at least o2's and o2 is not the
		 * last tier; every other pair gives -1, including any pair where o2 is the last tier. For
		 * example bounds 500 and 100 with neither last give 1, while 100 against a last tier of
		 * 500 gives -1.
		 */
		public int compare(PromoCodeFeeTier o1, PromoCodeFeeTier o2) {
			if (o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount())>=0 && o2.getLastTierFlag().shortValue() == BooleanStatus.No.getCode()) {
	            return 1;
	        }else{
	            return -1;
	        }
		}
	}
	
	// Orders tiers by upper bound period; the last tier sorts after the others
	class FeeTierPeriodComparator implements SerializableComparator<PromoCodeFeeTier> {
		private static final long serialVersionUID = -6244470769439161008L;

		/**
		 * Same rule as the amount comparator using the period bound, for example periods 90 and 30
		 * with neither last give 1, so 30 sorts first.
		 */
		public int compare(PromoCodeFeeTier o1, PromoCodeFeeTier o2) {
			if (o1.getUpperBoundPeriod().compareTo(o2.getUpperBoundPeriod())>=0 && o2.getLastTierFlag().shortValue() == BooleanStatus.No.getCode()) {
	            return 1;
	        }else{
	            return -1;
	        }
		}
	}
	
}
