/*
 * Shows a pending promo-code edit request as two sets of settings, one read from the window
 * arguments' plain keys and one from the keys ending in Old, and lets the user approve or reject
 * it. doAfterCompose registers the window with its parent approval window, fills six confirm
 * labels from Boolean flags, and builds product and fee-tier grids whose row renderers format each
 * tier and look up each product through the promo-code engine bean. The Approve and Reject buttons
 * each open a confirm dialog with an Action entry in its map. The overridden confirmDialogDoYes
 * branches on that value, calls the engine to authorize or reject the AVM application data, and
 * then either moves to the notify page or shows the error in errCommonError. Reject first requires
 * a non-empty rejection note.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ClientTypePromoCode;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionChannelPromoCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.constant.TransactionTypePromoCode;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.PromoCodeFeeTier;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * State lives in the wired components and in the list models created during doAfterCompose; the
 * models are kept as fields so the in-place sorts act on the same lists the grids already hold.
 */
public class FoundationPromoCodeApprovalEditDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	/**
	 * Its parent must be an AbstractMainWindowApproval. It is registered as that parent's detail
	 * window and is the window left behind when navigating to the notify page.
	 */
	private Window winPromoCodeApprovalEditDetail;
	/**
	 * Set in doAfterCompose; onClick$btnBack reads the summary window from it and
	 * confirmDialogDoYes reads the create zul from it.
	 */
	private AbstractMainWindowApproval parent;

	/**
	 * Read only when rejecting: doValidate checks that it is not empty, and its value goes to
	 * rejectPromoCode as the note.
	 */
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;

	/* Grid Product New*/
	private int indexSearch;
	private Grid gridProduct;
	/**
	 * Holds product UUIDs, not Product objects; each row resolves its product through the engine
	 * when it is rendered.
	 */
	private ListModelList modelListProduct;
	
	/* Grid Product Old*/
	private Grid gridProductOld;
	private ListModelList modelListProductOld;

	/* Number formats */
	private NumberFormat percentageFormat = new DecimalFormat(ResourceHelper.getFoundationResource("format.decimal.percentfeestructure"));
	/**
	 * Patterns come from foundation resources: nominalFormat formats fee amounts and subscription
	 * upper-bound amounts, intFormat formats redemption and switching upper-bound periods, and
	 * percentageFormat formats fee rates after they are scaled by 100.
	 */
	private NumberFormat nominalFormat = new DecimalFormat(ResourceHelper.getFoundationResource("format.decimal.nom"));
	private NumberFormat intFormat = new DecimalFormat(ResourceHelper.getFoundationResource("format.decimal.int"));

	/* Grid SubsFee */
	private Grid grdSubsFee;
	private Grid grdSubsFeeOld;
	/**
	 * Each fee model holds only tiers of its own fee type, filtered from the shared feeTiers or
	 * feeTiersOld list.
	 */
	private ListModelList modelListSubsFee;
	private ListModelList modelListSubsFeeOld;

	/* Grid RedFee */
	private Grid grdRedFee;
	private Grid grdRedFeeOld;
	private ListModelList modelListRedFee;
	private ListModelList modelListRedFeeOld;

	/* Grid SwitchFee */
	private Grid grdSwitchFee;
	private Grid grdSwitchFeeOld;
	private ListModelList modelListSwitchFee;
	private ListModelList modelListSwitchFeeOld;

	/* Label Confirm */
	private Label lblTransactionTypeConfirm;
	private Label lblTransactionTypeConfirmOld;
	private Label lblTransactionChannelConfirm;
	private Label lblTransactionChannelConfirmOld;
	private Label lblClientTypeConfirm;
	private Label lblClientTypeConfirmOld;

	/* Label Error Message */
	private Label errCommonError;
	private Label errDateInvalid;

	/**
	 * Joins the selected descriptions, so two chosen types show as "A, B"; with none chosen the
	 * label is empty.
	 */
	private static final String JOIN_SEPARATOR = ", ";
	/**
	 * Bean name looked up in the application context each time the engine is needed, both while
	 * rendering product rows and in confirmDialogDoYes.
	 */
	private static final String ENGINE_ID = "promoCodeEngine";
	private static final String AVM_DATA = "AVMData";
	/**
	 * Passed as the second parameter of the approve and reject success messages.
	 */
	private static final String MODULE_NAME = "PromoCode";
	/**
	 * Key and its two values for the map given to showConfirmDialog; confirmDialogDoYes compares
	 * the Action value with Approve and Reject.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	private static final Logger log = Logger.getLogger(FoundationPromoCodeApprovalEditDetailComposer.class);

	/**
	 * Fills everything in one pass from arg: first the six confirm labels, then the new product
	 * and fee grids, then the Old ones. If the parent lookup throws, the exception is only logged
	 * at debug level and the labels and grids are still built.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {

		try {
			super.doAfterCompose(comp);

			parent = (AbstractMainWindowApproval) winPromoCodeApprovalEditDetail.getParent();
			parent.setWinDetail(winPromoCodeApprovalEditDetail);
		} catch (Exception er) {
			log.debug(er);
		}

		// Each label joins the descriptions of the flags that are true; a flag that is missing
		// counts as false.
		lblTransactionTypeConfirm.setValue(StringUtils.join(getSelectedTransactionTypes(), JOIN_SEPARATOR));
		log.debug(lblTransactionTypeConfirm.getValue());

		lblTransactionChannelConfirm.setValue(StringUtils.join(getSelectedTransactionChannel(), JOIN_SEPARATOR));
		log.debug(lblTransactionChannelConfirm.getValue());

		lblClientTypeConfirm.setValue(StringUtils.join(getSelectedClientType(), JOIN_SEPARATOR));
		log.debug(lblClientTypeConfirm.getValue());

		lblTransactionTypeConfirmOld.setValue(StringUtils.join(getSelectedTransactionTypesOld(), JOIN_SEPARATOR));
		log.debug(lblTransactionTypeConfirmOld.getValue());

		lblTransactionChannelConfirmOld.setValue(StringUtils.join(getSelectedTransactionChannelOld(), JOIN_SEPARATOR));
		log.debug(lblTransactionChannelConfirmOld.getValue());

		lblClientTypeConfirmOld.setValue(StringUtils.join(getSelectedClientTypeOld(), JOIN_SEPARATOR));
		log.debug(lblClientTypeConfirmOld.getValue());

		indexSearch = 1;
		initProduct();
		// The same feeTiers list feeds all three splitters, and each keeps only its own fee type,
		// so a tier whose type is none of SUBS, REDM or SWITCH appears in no grid.
		subsFeeList((List) arg.get("feeTiers"));
		redFeeList((List) arg.get("feeTiers"));
		switchFeeList((List) arg.get("feeTiers"));

		indexSearch = 1;
		initProductOld();
		// The Old grids repeat the same steps on feeTiersOld with the same renderer factories and
		// comparators, so both sets are formatted and sorted alike.
		subsFeeListOld((List) arg.get("feeTiersOld"));
		redFeeListOld((List) arg.get("feeTiersOld"));
		switchFeeListOld((List) arg.get("feeTiersOld"));
	}

	/**
	 * Builds descriptions in the fixed order SUB, RED, SWC, DRP, whatever order the arguments
	 * have. For example, allowSubscription and allowDRIP true with the rest false or absent give
	 * the SUB description followed by the DRP description.
	 */
	private List<String> getSelectedTransactionTypes() {

		log.debug(arg.get("allowSubscription"));
		log.debug(arg.get("allowRedemption"));
		Boolean allowSubscription = (Boolean) arg.get("allowSubscription");
		Boolean allowRedemption = (Boolean) arg.get("allowRedemption");
		Boolean allowSwitching = (Boolean) arg.get("allowSwitching");
		Boolean allowDRIP = (Boolean) arg.get("allowDRIP");

		List<String> transactionType = new ArrayList<String>();

		// Checking for null before unboxing lets an absent key behave as false instead of
		// throwing.
		if (allowSubscription != null && allowSubscription) {

			transactionType.add(TransactionTypePromoCode.SUB.getDescription());
		}

		if (allowRedemption != null && allowRedemption) {

			transactionType.add(TransactionTypePromoCode.RED.getDescription());
		}

		if (allowSwitching != null && allowSwitching) {

			transactionType.add(TransactionTypePromoCode.SWC.getDescription());
		}

		if (allowDRIP != null && allowDRIP) {

			transactionType.add(TransactionTypePromoCode.DRP.getDescription());
		}
		
		log.debug(transactionType);

		return transactionType;
	}

	/**
	 * Same as getSelectedTransactionTypes, but it reads the keys ending in Old.
	 */
	private List<String> getSelectedTransactionTypesOld() {

		Boolean allowSubscription = (Boolean) arg.get("allowSubscriptionOld");
		Boolean allowRedemption = (Boolean) arg.get("allowRedemptionOld");
		Boolean allowSwitching = (Boolean) arg.get("allowSwitchingOld");
		Boolean allowDRIP = (Boolean) arg.get("allowDRIPOld");

		List<String> transactionType = new ArrayList<String>();
		
		log.debug(arg.get("allowSubscriptionOld"));
		log.debug(arg.get("allowRedemptionOld"));

		if (allowSubscription != null && allowSubscription) {

			transactionType.add(TransactionTypePromoCode.SUB.getDescription());
		}

		if (allowRedemption != null && allowRedemption) {

			transactionType.add(TransactionTypePromoCode.RED.getDescription());
		}

		if (allowSwitching != null && allowSwitching) {

			transactionType.add(TransactionTypePromoCode.SWC.getDescription());
		}

		if (allowDRIP != null && allowDRIP) {

			transactionType.add(TransactionTypePromoCode.DRP.getDescription());
		}
		
		log.debug(transactionType);

		return transactionType;
	}

	/**
	 * Offline is added before online, so with both set the result is the OFF description followed
	 * by the ON description.
	 */
	private List<String> getSelectedTransactionChannel() {

		Boolean allowOnline = (Boolean) arg.get("allowOnline");
		Boolean allowOffline = (Boolean) arg.get("allowOffline");

		List<String> transactionChannel = new ArrayList<String>();

		if (allowOffline != null && allowOffline) {

			transactionChannel.add(TransactionChannelPromoCode.OFF.getDescription());

		}

		if (allowOnline != null && allowOnline) {

			transactionChannel.add(TransactionChannelPromoCode.ON.getDescription());
		}
		
		log.debug(transactionChannel);

		return transactionChannel;
	}

	/**
	 * Existing clients come before new ones in the result, and null flags are skipped.
	 */
	private List<String> getSelectedClientType() {

		Boolean allowExisting = (Boolean) arg.get("allowExisting");
		Boolean allowNew = (Boolean) arg.get("allowNew");

		List<String> clientType = new ArrayList<String>();

		if (allowExisting != null && allowExisting) {

			clientType.add(ClientTypePromoCode.EXS.getDescription());

		}

		if (allowNew != null && allowNew) {

			clientType.add(ClientTypePromoCode.NEW.getDescription());
		}
		
		log.debug(clientType);

		return clientType;
	}

	/**
	 * Old-key counterpart of getSelectedTransactionChannel, with the same offline-then-online
	 * order.
	 */
	private List<String> getSelectedTransactionChannelOld() {

		Boolean allowOnline = (Boolean) arg.get("allowOnlineOld");
		Boolean allowOffline = (Boolean) arg.get("allowOfflineOld");

		List<String> transactionChannel = new ArrayList<String>();

		if (allowOffline != null && allowOffline) {

			transactionChannel.add(TransactionChannelPromoCode.OFF.getDescription());

		}

		if (allowOnline != null && allowOnline) {

			transactionChannel.add(TransactionChannelPromoCode.ON.getDescription());
		}
		
		log.debug(transactionChannel);

		return transactionChannel;
	}

	/**
	 * Old-key counterpart of getSelectedClientType, with the same existing-then-new order.
	 */
	private List<String> getSelectedClientTypeOld() {

		Boolean allowExisting = (Boolean) arg.get("allowExistingOld");
		Boolean allowNew = (Boolean) arg.get("allowNewOld");

		List<String> clientType = new ArrayList<String>();

		if (allowExisting != null && allowExisting) {

			clientType.add(ClientTypePromoCode.EXS.getDescription());

		}

		if (allowNew != null && allowNew) {

			clientType.add(ClientTypePromoCode.NEW.getDescription());
		}
		
		log.debug(clientType);

		return clientType;
	}

	/**
	 * The rows are the UUIDs themselves; product codes and names are fetched only at render time
	 * by createGridRowRenderer.
	 */
	private void initProduct() {

		modelListProduct = new ListModelList((List<UUID>) arg.get("products"));

		gridProduct.setModel(modelListProduct);
		gridProduct.setRowRenderer(createGridRowRenderer());
	}

	private void initProductOld() {

		indexSearch = 1;

		modelListProductOld = new ListModelList((List<UUID>) arg.get("productsOld"));

		gridProductOld.setModel(modelListProductOld);
		gridProductOld.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Shared by both product grids. Each rendered row makes its own engine lookup and
	 * getProductById call, so a grid of N rows makes N such calls. Each row gets three labels:
	 * position, product code and product name.
	 */
	private SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 4849413623421352364L;

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (UUID) data);
			}

			private void renderDataRow(final Row row, final UUID productId) throws DraritorException {

				PromoCodeEngine promoEngine = (PromoCodeEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);

				// A DraritorException from this lookup is declared by renderDataRow and passes out
				// through render.
				Product product = promoEngine.getProductById(productId);

				// Row numbers come from the row's position within its own grid, so each list
				// starts numbering at 1 and keeps the same numbers when rows are rendered again.
				new Label((row.getParent().getChildren().indexOf(row) + 1) + "").setParent(row);
				new Label(product.getProductCode()).setParent(row);
				new Label(product.getProductName()).setParent(row);
			}
		};
	}

	/**
	 * Subscription tiers are bounded by amount, so the first column applies nominalFormat to
	 * getUpperBoundAmount, while the redemption and switching renderers use periods. The columns
	 * are bound, rate in percent and fee amount.
	 */
	private SerializableRowRenderer createGridSubsFeeRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5537395323755129110L;

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (PromoCodeFeeTier) data);
			}

			private void renderDataRow(final Row row, final PromoCodeFeeTier feeTier) throws DraritorException {

				Label label = new Label();
				// The tier flagged as last shows its bound prefixed with "> ". For example, a last
				// tier with bound 1000 shows "> " followed by 1000 in the nominal pattern.
				if (feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())) {

					label.setValue("> " + nominalFormat.format(feeTier.getUpperBoundAmount()));

				} else {

					label.setValue(nominalFormat.format(feeTier.getUpperBoundAmount()));
				}
				// Only this bound label is right-aligned; the other two columns get no style here.
				label.setStyle("text-align:right");
				label.setParent(row);

				// Rates are held as fractions and shown as percentages: a rate of 0.025 becomes
				// 2.5 before percentageFormat applies its pattern.
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);

				if (feeTier.getFeeAmount() != null) {

					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);

				} else {
					// A missing fee amount is written back to the tier as zero, so the tier object
					// itself changes and later readers of the same list see zero rather than null.
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);

				}

			}
		};
	}

	/**
	 * Same three columns as the subscription renderer, but the bound is getUpperBoundPeriod
	 * formatted with intFormat, with the same "> " prefix for the last tier.
	 */
	private SerializableRowRenderer createGridRedFeeRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3096323762726755580L;

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (PromoCodeFeeTier) data);
			}

			private void renderDataRow(final Row row, final PromoCodeFeeTier feeTier) throws DraritorException {

				if (feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())) {

					new Label("> " + intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);

				} else {
					new Label(intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}

				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);

				if (feeTier.getFeeAmount() != null) {

					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);

				} else {
					// As in the subscription renderer, a null amount is replaced by zero on the
					// tier itself before it is shown.
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);

				}
			}
		};
	}

	/**
	 * Gives the same output as the redemption renderer and is used for both switching grids.
	 */
	private SerializableRowRenderer createGridSwitchFeeRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8081325376103933794L;

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (PromoCodeFeeTier) data);
			}

			private void renderDataRow(final Row row, final PromoCodeFeeTier feeTier) throws DraritorException {

				if (feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())) {

					new Label("> " + intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);

				} else {

					new Label(intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}

				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);

				if (feeTier.getFeeAmount() != null) {

					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);

				} else {

					feeTier.setFeeAmount(BigDecimal.ZERO);

					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);

				}
			}
		};
	}

	/**
	 * Filters the SUBS tiers, wraps them in a new model, binds it to grdSubsFee, sorts it by upper
	 * bound amount, and then sets the renderer. A null or empty input gives an empty grid.
	 */
	private void subsFeeList(List<PromoCodeFeeTier> feeTierList) {

		List<PromoCodeFeeTier> subFeeTier = new ArrayList<PromoCodeFeeTier>();

		log.debug(feeTierList);

		if (feeTierList != null && !feeTierList.isEmpty()) {

			for (PromoCodeFeeTier feeTier : feeTierList) {

				// getFeeType is unboxed to a short and compared with the enum code, so each tier
				// in the list needs a non-null fee type.
				if (feeTier.getFeeType().shortValue() == FeeType.SUBS.getCode()) {

					subFeeTier.add(feeTier);

					log.debug(feeTier);
				}

			}
		}
		modelListSubsFee = new ListModelList(subFeeTier);

		grdSubsFee.setModel(modelListSubsFee);

		// The sort runs on the model already set on the grid, so the grid uses the sorted order;
		// the renderer is attached only afterwards.
		Collections.sort(modelListSubsFee, new FeeTierAmountComparator());

		grdSubsFee.setRowRenderer(createGridSubsFeeRowRenderer());
	}

	/**
	 * Same pattern for REDM tiers, sorted by upper bound period.
	 */
	private void redFeeList(List<PromoCodeFeeTier> feeTierList) {

		List<PromoCodeFeeTier> redFeeTier = new ArrayList<PromoCodeFeeTier>();

		if (feeTierList != null && !feeTierList.isEmpty()) {

			for (PromoCodeFeeTier feeTier : feeTierList) {

				if (feeTier.getFeeType().shortValue() == FeeType.REDM.getCode()) {

					redFeeTier.add(feeTier);
				}
			}
		}

		modelListRedFee = new ListModelList(redFeeTier);

		grdRedFee.setModel(modelListRedFee);

		Collections.sort(modelListRedFee, new FeeTierPeriodComparator());

		grdRedFee.setRowRenderer(createGridRedFeeRowRenderer());
	}

	/**
	 * Same pattern for SWITCH tiers, also sorted by upper bound period.
	 */
	private void switchFeeList(List<PromoCodeFeeTier> feeTierList) {

		List<PromoCodeFeeTier> switchFeeTier = new ArrayList<PromoCodeFeeTier>();

		if (feeTierList != null && !feeTierList.isEmpty()) {

			for (PromoCodeFeeTier feeTier : feeTierList) {

				if (feeTier.getFeeType().shortValue() == FeeType.SWITCH.getCode()) {

					switchFeeTier.add(feeTier);
				}

			}
		}
		modelListSwitchFee = new ListModelList(switchFeeTier);

		grdSwitchFee.setModel(modelListSwitchFee);
		Collections.sort(modelListSwitchFee, new FeeTierPeriodComparator());

		grdSwitchFee.setRowRenderer(createGridSwitchFeeRowRenderer());

	}

	/**
	 * Old-set counterparts of the three methods above, bound to the Old grids and models but
	 * otherwise identical.
	 */
	private void subsFeeListOld(List<PromoCodeFeeTier> feeTierList) {

		List<PromoCodeFeeTier> subFeeTier = new ArrayList<PromoCodeFeeTier>();

		log.debug(feeTierList);

		if (feeTierList != null && !feeTierList.isEmpty()) {

			for (PromoCodeFeeTier feeTier : feeTierList) {

				if (feeTier.getFeeType().shortValue() == FeeType.SUBS.getCode()) {

					subFeeTier.add(feeTier);

					log.debug(feeTier);
				}

			}
		}
		modelListSubsFeeOld = new ListModelList(subFeeTier);

		grdSubsFeeOld.setModel(modelListSubsFeeOld);

		Collections.sort(modelListSubsFeeOld, new FeeTierAmountComparator());

		grdSubsFeeOld.setRowRenderer(createGridSubsFeeRowRenderer());
	}

	private void redFeeListOld(List<PromoCodeFeeTier> feeTierList) {

		List<PromoCodeFeeTier> redFeeTier = new ArrayList<PromoCodeFeeTier>();

		if (feeTierList != null && !feeTierList.isEmpty()) {

			for (PromoCodeFeeTier feeTier : feeTierList) {

				if (feeTier.getFeeType().shortValue() == FeeType.REDM.getCode()) {

					redFeeTier.add(feeTier);
				}
			}
		}

		modelListRedFeeOld = new ListModelList(redFeeTier);

		grdRedFeeOld.setModel(modelListRedFeeOld);

		Collections.sort(modelListRedFeeOld, new FeeTierPeriodComparator());

		grdRedFeeOld.setRowRenderer(createGridRedFeeRowRenderer());
	}

	private void switchFeeListOld(List<PromoCodeFeeTier> feeTierList) {

		List<PromoCodeFeeTier> switchFeeTier = new ArrayList<PromoCodeFeeTier>();

		if (feeTierList != null && !feeTierList.isEmpty()) {

			for (PromoCodeFeeTier feeTier : feeTierList) {

				if (feeTier.getFeeType().shortValue() == FeeType.SWITCH.getCode()) {

					switchFeeTier.add(feeTier);
				}

			}
		}
		modelListSwitchFeeOld = new ListModelList(switchFeeTier);

		grdSwitchFeeOld.setModel(modelListSwitchFeeOld);
		Collections.sort(modelListSwitchFeeOld, new FeeTierPeriodComparator());

		grdSwitchFeeOld.setRowRenderer(createGridSwitchFeeRowRenderer());

	}

	/**
	 * Returns 1 only when o1's upper bound amount is at least o2's and o2 is not flagged as last;
	 * otherwise it returns -1, and it never returns 0. For example, with bounds 500 and 1000 and
	 * neither tier last, compare(1000, 500) is 1 and compare(500, 1000) is -1. When o2 is the last
	 * tier the result is -1 whatever the bounds, so o1 is placed before it.
	 */
	class FeeTierAmountComparator implements SerializableComparator<PromoCodeFeeTier> {

		private static final long serialVersionUID = 4980959370517447398L;

		@Override
		public int compare(PromoCodeFeeTier o1, PromoCodeFeeTier o2) {

			if (o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount()) >= 0 && o2.getLastTierFlag().shortValue() == BooleanStatus.No.getCode()) {

				return 1;
			} else {
				return -1;

			}
		}
	}

	/**
	 * Same rule as FeeTierAmountComparator, applied to getUpperBoundPeriod for redemption and
	 * switching tiers. With periods 12 and 6 and neither last, compare(12, 6) is 1 and compare(6,
	 * 12) is -1.
	 */
	class FeeTierPeriodComparator implements SerializableComparator<PromoCodeFeeTier> {

		private static final long serialVersionUID = -6244470769439161008L;

		@Override
		public int compare(PromoCodeFeeTier o1, PromoCodeFeeTier o2) {

			if (o1.getUpperBoundPeriod().compareTo(o2.getUpperBoundPeriod()) >= 0 && o2.getLastTierFlag().shortValue() == BooleanStatus.No.getCode()) {

				return 1;

			} else {

				return -1;
			}
		}
	}

	/**
	 * Returns to the summary window held by the parent and passes this detail window as the one
	 * being left.
	 */
	public void onClick$btnBack(Event e) {

		backTo(parent.getWinSummary(), winPromoCodeApprovalEditDetail);
	}

	/**
	 * Acts on the Action value in args. An Action other than Approve or Reject does nothing, and
	 * so does a null AVMData argument. Each branch first builds the notify-page arguments: the
	 * parent's create zul and a title label.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {

		String action = (String) args.get(Action);

		if (action.equals(Approve)) {

			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.promocode.approvenotify"));

			// The pending request comes from arg under AVMData; if it is absent, the branch ends
			// without showing anything.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			if (avmData != null) {

				PromoCodeEngine engine = (PromoCodeEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);

				try {
					// Success goes to the notify page. A returned error code or a thrown
					// DraritorException keeps the user here, with the message shown in errCommonError
					// and scrolled into view.
					ReturnCode returnCode = engine.authorizePromoCode(avmData);

					if (!returnCode.isError()) {

						// The success message takes three parameters: the command description for
						// the request's transaction type, the module name and the promoCodeName
						// argument.
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, arg.get("promoCodeName") }));

						// Moves to the notify zul named in foundation resources, with zul, title
						// and Notification as its arguments.
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winPromoCodeApprovalEditDetail);

					} else {

						// The error label is made visible and scrolled into view, then gets the
						// message looked up from the return code.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);

						errCommonError.setValue(MessageHelper.getMessage(returnCode));

					}

				} catch (DraritorException e1) {

					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);

					// A thrown DraritorException is shown through its code with an empty parameter
					// array.
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
				}
			}

		} else if (action.equals(Reject)) {

			Map<String, Object> args3 = new HashMap<String, Object>();
			args3.put("zul", parent.getCreateZul());
			args3.put("title", CommonFns.getLabel("lbl.promocode.rejectnotify"));

			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			if (avmData != null) {

				PromoCodeEngine engine = (PromoCodeEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);

				try {

					// Rejection also needs the PromoCode object, rebuilt by deserializing the
					// request's serialized data; the note typed by the user is sent with it to
					// rejectPromoCode.
					PromoCode promoCode = (PromoCode)  Serialization.deserializedObject(avmData.getSerializedData());

					ReturnCode returnCode = engine.rejectPromoCode(avmData, txtRejectionNote.getValue(), promoCode);
					if (!returnCode.isError()) {

						args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, arg.get("promoCodeName") }));

						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3, winPromoCodeApprovalEditDetail);

					} else {

						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);

						errCommonError.setValue(MessageHelper.getMessage(returnCode));

					}

				} catch (DraritorException e1) {

					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);

					errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
				}
			}

		}
	}

	/**
	 * Clears both error labels and then asks for confirmation with Action set to Approve. Approval
	 * needs no rejection note, and no validation runs here.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {

		errCommonError.setVisible(false);
		errDateInvalid.setVisible(false);

		SimpleDateFormat sdfDate = new SimpleDateFormat(FormatterUtil.getDateFormat());

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);

	}

	/**
	 * errCommonError is cleared in every case, but the confirmation with Action set to Reject
	 * appears only after doValidate passes.
	 */
	public void onClick$btnReject(Event e) throws DraritorException {

		errCommonError.setVisible(false);

		if (doValidate()) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}

	/**
	 * Closes whichever window is active on the session's application desktop, which is cast to
	 * DefaultDesktop.
	 */
	@Override
	public void onClick$btnClose(Event e) {

		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}

	/**
	 * Returns false when ComponentValidation reports the rejection note empty, passing
	 * errRejectionNoteEmpty as the error label for that check; otherwise it returns true.
	 */
	public boolean doValidate() {

		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;

	}

}
