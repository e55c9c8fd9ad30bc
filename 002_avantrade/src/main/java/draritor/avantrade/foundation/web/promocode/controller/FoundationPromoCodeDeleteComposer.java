/*
 * Runs the confirmation window for deleting a promo code: it shows the code's settings read-only
 * and deletes it when the user confirms. doAfterCompose registers the window with its parent
 * search window, fills the client type, channel and transaction type labels from the arguments
 * passed in arg, and binds the product grid and three fee tier grids. Each fee grid takes the same
 * tier list filtered by fee type and is sorted before its renderer is set. On confirm, a DAO count
 * first checks whether any transaction still refers to the promo code; only if none does is the
 * code marked deleted and submitted through the engine, after which the window moves to a
 * notification page or shows an error. Cancel and Back return to the parent's confirm or search
 * window.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ClientTypePromoCode;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionChannelPromoCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.constant.TransactionTypePromoCode;
import draritor.avantrade.foundation.model.dao.PromoCodeDAO;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.PromoCodeFeeTier;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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

public class FoundationPromoCodeDeleteComposer extends CommonComposer {

	private static final long serialVersionUID = -4474595133242223104L;

	private Window winFoundationPromoCodeConfirm;

	/**
	 * Window that contains this one, cast in doAfterCompose; it supplies the windows and page used
	 * by the cancel, back and notification steps.
	 */
	private AbstractMainWindowSearch parent;

	private Checkbox chkTransactionType;
	private Checkbox chkTransactionChannel;
	private Checkbox chkClientType;
	private Label lblClientType;
	private Label lblTransactionChannel;
	private Label lblTransactionType;
	private static final String FOUNDATION = "foundation";

	/**
	 * Running row number for the product grid, set to 1 in doAfterCompose and increased once for
	 * each product row rendered.
	 */
	private int indexSearch;
	private Grid gridProduct;
	private ListModelList modelList;
	
	/**
	 * Display formats are built from patterns held in the foundation resources, so the formatting
	 * of rates, amounts and periods is set there and not in this class.
	 */
	private NumberFormat percentageFormat = new DecimalFormat(
			ResourceHelper.getFoundationResource("format.decimal.percentfeestructure"));
	private NumberFormat nominalFormat = new DecimalFormat(
			ResourceHelper.getFoundationResource("format.decimal.nom"));
	private NumberFormat intFormat = new DecimalFormat(
			ResourceHelper.getFoundationResource("format.decimal.int"));

	private Grid grdSubsFee;
	private ListModelList modelListSubsFee;

	private Grid grdRedFee;
	private ListModelList modelListRedFee;

	private Grid grdSwitchFee;
	private ListModelList modelListSwitchFee;
	
	private Label errCommonError;
	private Label errIntegrity;

	private static final Logger log = LogManager.getLogger(FoundationPromoCodeDeleteComposer.class);

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);
		// The cast throws ClassCastException if this window is not placed inside an
		// AbstractMainWindowSearch.
		this.parent = (AbstractMainWindowSearch) this.winFoundationPromoCodeConfirm.getParent();
		this.parent.setWinEdit(this.winFoundationPromoCodeConfirm);

		// Set before initProduct so that the first product row rendered is numbered 1.
		this.indexSearch = 1;

		setLabel();

		initProduct();

		// The fee tiers come in unfiltered, and each of the three helpers below picks out its own
		// fee type from this same list.
		List<PromoCodeFeeTier> feeTiers = (List<PromoCodeFeeTier>) arg.get("feeTiers");

		subsFeeList(feeTiers);
		redFeeList(feeTiers);
		switchFeeList(feeTiers);

	}

	/**
	 * Changes the PromoCode held in arg itself, so the caller's instance stays marked as deleted
	 * even if the later submit returns an error.
	 */
	private PromoCode getPromoCodeObject() throws DraritorException {
		PromoCode promoCode = (PromoCode) arg.get("promoCodeObject");
		promoCode.setDeleteStatus(BooleanStatus.Yes.getCode());
		return promoCode;

	}

	/**
	 * Looks the engine up by bean name on each call and passes the promo code as both the second
	 * and the fourth argument, with null between them.
	 */
	private ReturnCode doDelete() throws DraritorException {
		PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper.getApplicationContext()
				.getBean("promoCodeEngine");
		PromoCode promoCode = getPromoCodeObject();
		return promoCodeEngine.submitPromoCode(TransactionType.DELETE_PROMO_CODE, promoCode, null,
				promoCode);

	}

	@SuppressWarnings("unchecked")
	private void initProduct() {
		try {
			// If building or binding the model fails, the exception is caught and ignored, so the
			// window still opens and the product grid keeps whatever model it had.
			modelList = new ListModelList((List<Product>) arg.get("products"));
			gridProduct.setModel(modelList);
			gridProduct.setRowRenderer(createGridRowRenderer());
		} catch (Exception e) {

		}
	}

	private SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 4849413623421352364L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Product) data);

			}

			private void renderDataRow(Row row, Product product) throws DraritorException {
				try {
					// Each product row has three cells: the running number, the product code and
					// the product name.
					new Label((indexSearch++) + "").setParent(row);
					new Label(product.getProductCode()).setParent(row);
					new Label(product.getProductName()).setParent(row);
				} catch (Exception e) {

				}
			}

		};

	}
	public void setLabel() throws DraritorException {

		// Each flag is unboxed from a Short, so a missing key throws NullPointerException. If
		// neither client flag equals the Yes code, the label keeps its existing value.
		boolean allowExisting = ((Short) this.arg.get("allowExisting")).shortValue() == BooleanStatus.Yes.getCode();
		boolean allowNew = ((Short) this.arg.get("allowNew")).shortValue() == BooleanStatus.Yes.getCode();
		if (allowNew && allowExisting) {
			lblClientType
					.setValue(ClientTypePromoCode.NEW.getDescription() + " & " + ClientTypePromoCode.EXS.getDescription());
		} else if (allowNew) {
			lblClientType.setValue(ClientTypePromoCode.NEW.getDescription());
		} else if (allowExisting) {
			lblClientType.setValue(ClientTypePromoCode.EXS.getDescription());
		}

		boolean allowOnline = ((Short) this.arg.get("allowOnline")).shortValue() == BooleanStatus.Yes.getCode();
		boolean allowOffline = ((Short) this.arg.get("allowOffline")).shortValue() == BooleanStatus.Yes.getCode();
		if (allowOnline && allowOffline) {
			// When both channels are allowed, the offline description is written first, then " &
			// ", then the online one.
			lblTransactionChannel.setValue(TransactionChannelPromoCode.OFF.getDescription() + " & "
					+ TransactionChannelPromoCode.ON.getDescription());
		} else if (allowOnline) {
			lblTransactionChannel.setValue(TransactionChannelPromoCode.ON.getDescription());
		} else if (allowOffline) {
			lblTransactionChannel.setValue(TransactionChannelPromoCode.OFF.getDescription());
		}

		List<String> transactionTypes = new ArrayList<>();

		// Unlike the flags above, these are compared with the literal -1: a value of -1 adds the
		// type, and any other value leaves it out. Types are added in the order subscription,
		// redemption, switching, DRIP.
		if (((Short) this.arg.get("allowSubscription")).shortValue() == -1) {
			transactionTypes.add(TransactionTypePromoCode.SUB.getDescription());
		}

		if (((Short) this.arg.get("allowRedemption")).shortValue() == -1) {
			transactionTypes.add(TransactionTypePromoCode.RED.getDescription());
		}

		if (((Short) this.arg.get("allowSwitching")).shortValue() == -1) {
			transactionTypes.add(TransactionTypePromoCode.SWC.getDescription());
		}

		if (((Short) this.arg.get("allowDRIP")).shortValue() == -1) {
			transactionTypes.add(TransactionTypePromoCode.DRP.getDescription());
		}

		Iterator<String> iterator = transactionTypes.iterator();

		StringBuilder trxString = new StringBuilder();

		// Joins the descriptions with ", " and puts none after the last one. With only
		// subscription and DRIP set this gives "SUB description, DRP description"; with none set
		// the label becomes empty.
		while (iterator.hasNext()) {
			trxString.append(iterator.next());
			if (iterator.hasNext()) {
				trxString.append(", ");
			}
		}

		lblTransactionType.setValue(trxString.toString());
	}
	private SerializableRowRenderer createGridSubsFeeRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5537395323755129110L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PromoCodeFeeTier) data);
			}

			private void renderDataRow(Row row, PromoCodeFeeTier feeTier) throws DraritorException {
				Label label = new Label();
				
				// The last tier shows its bound with a "> " prefix, so a last tier of 1000 reads
				// as "> 1000" in the nominal format.
				if (feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())) {
					label.setValue("> "+nominalFormat.format(feeTier.getUpperBoundAmount()));
				}else {
					label.setValue(nominalFormat.format(feeTier.getUpperBoundAmount()));
				}
				label.setStyle("text-align:right");
				label.setParent(row);
				
				// The rate is multiplied by 100 before formatting, so a stored 0.015 is passed to
				// the percentage pattern as 1.5.
				new Label(percentageFormat
						.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100L))))
								.setParent(row);
				if (feeTier.getFeeAmount() != null) {
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}else {
					// A null fee amount is replaced with zero on the tier object itself, so the
					// tier in the model list keeps the zero after rendering.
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
				renderDataRow(row, (PromoCodeFeeTier) data);
			}

			// Redemption tiers are bounded by a period, not an amount, so the bound uses the
			// integer format and getUpperBoundPeriod.
			private void renderDataRow(Row row, PromoCodeFeeTier feeTier) throws DraritorException {
				if (feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())) {
					new Label("> "+intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}else {
					new Label(intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}
				new Label(percentageFormat
						.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100L))))
								.setParent(row);
				if (feeTier.getFeeAmount() != null) {
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}else {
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
				renderDataRow(row, (PromoCodeFeeTier) data);
			}

			// Switching tiers are shown exactly like redemption tiers: the period bound, then the
			// rate as a percentage, then the fee amount with zero for null.
			private void renderDataRow(Row row, PromoCodeFeeTier feeTier) throws DraritorException {
				if (feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())) {
					new Label("> "+intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}else {
					new Label(intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}
				new Label(percentageFormat
						.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100L))))
								.setParent(row);
				if (feeTier.getFeeAmount() != null) {
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}else {
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}
			}
		};
	}

	/**
	 * Keeps only tiers whose fee type equals the SUBS code. Sorting the model list after it is
	 * bound still changes the row order, because the grid reads from that same model.
	 */
	private void subsFeeList(List<PromoCodeFeeTier> tierList) {
		List<PromoCodeFeeTier> subFeeTier = new ArrayList<>();
		for (PromoCodeFeeTier feeTier : tierList) {
			if (feeTier.getFeeType().shortValue() == FeeType.SUBS.getCode()) {
				subFeeTier.add(feeTier);
			}
		}
		modelListSubsFee = new ListModelList(subFeeTier);
		grdSubsFee.setModel(modelListSubsFee);
		Collections.sort(modelListSubsFee, new FeeTierAmountComparator());
		grdSubsFee.setRowRenderer(createGridSubsFeeRowRenderer());
	}

	// Orders tiers by upper bound amount, keeping the last tier at the end.
	class FeeTierAmountComparator implements SerializableComparator<PromoCodeFeeTier> {

		private static final long serialVersionUID = 4980959370517447398L;

		@Override
		public int compare(PromoCodeFeeTier o1, PromoCodeFeeTier o2) {
			// Never returns 0. It returns 1 only when o1's bound is at least o2's and o2 is not
			// the last tier. For bounds 500 and 100, both not last, compare(500,100) is 1 and
			// compare(100,500) is -1. When o2 is the last tier, the result is -1 whatever the
			// bounds, which pushes the last tier to the end.
			if (o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount()) >= 0 && o2.getLastTierFlag().shortValue() == BooleanStatus.No.getCode()) {
				return 1;
			}
			return -1;
		}
	}

	/**
	 * Same steps as subsFeeList, but it keeps REDM tiers and orders them by upper bound period.
	 */
	private void redFeeList(List<PromoCodeFeeTier> tierList) {
		List<PromoCodeFeeTier> redFeeTier = new ArrayList<>();
		for (PromoCodeFeeTier feeTier : tierList) {
			if (feeTier.getFeeType().shortValue() == FeeType.REDM.getCode()) {
				redFeeTier.add(feeTier);
			}
		}
		modelListRedFee = new ListModelList(redFeeTier);
		grdRedFee.setModel(modelListRedFee);
		Collections.sort(modelListRedFee, new FeeTierPeriodComparator());
		grdRedFee.setRowRenderer(createGridRedFeeRowRenderer());

	}

	/**
	 * Keeps SWITCH tiers and orders them by period, like the redemption list.
	 */
	private void switchFeeList(List<PromoCodeFeeTier> tierList) {
		List<PromoCodeFeeTier> switchFeeTier = new ArrayList<>();
		for (PromoCodeFeeTier feeTier : tierList) {
			if (feeTier.getFeeType().shortValue() == FeeType.SWITCH.getCode()) {
				switchFeeTier.add(feeTier);
			}
		}
		modelListSwitchFee = new ListModelList(switchFeeTier);
		grdSwitchFee.setModel(modelListSwitchFee);
		Collections.sort(modelListSwitchFee, new FeeTierPeriodComparator());
		grdSwitchFee.setRowRenderer(createGridSwitchFeeRowRenderer());
	}

	// Orders tiers by upper bound period, keeping the last tier at the end.
	class FeeTierPeriodComparator implements SerializableComparator<PromoCodeFeeTier> {

		private static final long serialVersionUID = -6244470769439161008L;

		@Override
		public int compare(PromoCodeFeeTier o1, PromoCodeFeeTier o2) {
			// Same rule as the amount comparator, applied to upper bound period. For periods 30
			// and 12, both not last, compare(30,12) is 1, and any comparison against a last tier
			// as o2 gives -1.
			if (o1.getUpperBoundPeriod().compareTo(o2.getUpperBoundPeriod()) >= 0 && o2.getLastTierFlag().shortValue() == BooleanStatus.No.getCode()) {
				return 1;
			}
			return -1;
		}
	}

	public void onClick$btnConfirm(Event e) throws DraritorException {
		// Both error labels are hidden first, so a message from an earlier click does not stay on
		// screen alongside the new result.
		errCommonError.setVisible(false);
		errIntegrity.setVisible(false);
		
		try {
			PromoCodeDAO promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext().getBean("PromoCodeDAO");
			PromoCode promoCode = (PromoCode) arg.get("promoCodeObject");
			
			// A count above zero means transactions still refer to this promo code. Deletion then
			// stops with an integrity message naming the code, and the engine is never called.
			if(promoCodeDAO.countPromoCodeIntegrityInTransaction(promoCode.getPromoCodeId()) > 0) {
				errIntegrity.setValue("Promo failed to delete. Reason: The system has found that Promo "+promoCode.getPromoCodeName()+" is still being used by another module, such as Transaction. Please make sure to clear out the dependency first then try again.");
				errIntegrity.setVisible(true);
				return;
			}
		}catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			this.errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			this.errCommonError.setValue(CommonFns.getLabel("lbl.foundation.holidaysettings.faileddeleteholiday",
					new Object[] { ex.getMessage() }));
			return;
			
		}
		
		// Arguments for the notification page: the parent's create page and a title, plus the
		// result message added on success.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.holiday.deletenotify"));
		
		try {
			ReturnCode result = doDelete();

			// On success the window moves to the notification page with the engine's message. An
			// error result keeps the window open and shows the message in the common error label.
			if (!result.isError()) {

				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
						this.winFoundationPromoCodeConfirm);
			} else {
				this.errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				this.errCommonError.setValue(CommonFns.getLabel("lbl.foundation.holidaysettings.faileddeleteholiday",
						new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException e1) {
			this.errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			this.errCommonError.setValue(CommonFns.getLabel("lbl.foundation.holidaysettings.faileddeleteholiday",
					new Object[] { MessageHelper.getMessage(e1.getCode(),
							new Object[] { "Holiday", arg.get("promoCodeName") }) }));
		}
	}

	/**
	 * Cancel returns to the parent's confirm window, leaving the promo code unchanged.
	 */
	public void onClick$btnCancel(Event e) {
		backTo(this.parent.getWinConfirm(), this.winFoundationPromoCodeConfirm);
	}

	/**
	 * Back returns straight to the parent's search window, not to the confirm window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), this.winFoundationPromoCodeConfirm);
	}
}
