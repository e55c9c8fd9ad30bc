/*
 * Shows a read-only approval view of a pending promo-code request and lets the checker approve,
 * reject or close it. doAfterCompose registers the window with its parent approval window and
 * fills the confirm labels, product grid and three fee-tier grids from the values in arg. The
 * Approve, Reject and Close buttons each open a confirm dialog whose map carries an Action value.
 * confirmDialogDoYes dispatches on that value: it authorizes or rejects through PromoCodeEngine,
 * then goes to the notify page or shows the error in errCommonError. Approve first checks that the
 * name and code are unique and that the dates are valid, except for delete requests.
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
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.PromoCodeDAO;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.PromoCodeFeeTier;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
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

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@SuppressWarnings({"rawtypes", "deprecation", "unchecked"})
public class FoundationPromoCodeApprovalDetailComposer extends
		CommonComposer {
	private static final long serialVersionUID = 3158830352537828078L;
	// The enclosing approval window, set in doAfterCompose. It supplies the summary window for
	// Back and the create page that both notify paths get as "zul".
	private AbstractMainWindowApproval parent;

	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	private Label errDateInvalid;
	private Label errPromoNameExist;
	private Label errPromoCodeExist;
	private static final String FOUNDATION = "foundation";
	// Running row number for the product grid. Only doAfterCompose resets it, and each rendered
	// product row takes the current value and then increments it.
	private int indexSearch;

	// product
	private Grid gridProduct;
	// Holds the product UUIDs from arg "products"; the row renderer looks up each product by id.
	private ListModelList modelListProduct;
	// formatter
	private NumberFormat percentageFormat = new DecimalFormat(
			ResourceHelper.getFoundationResource("format.decimal.percentfeestructure"));
	private NumberFormat nominalFormat = new DecimalFormat(
			ResourceHelper.getFoundationResource("format.decimal.nom"));
	private NumberFormat intFormat = new DecimalFormat(
			ResourceHelper.getFoundationResource("format.decimal.int"));

	// grid
	private Grid grdSubsFee;
	// One model per fee type, each holding only the tiers whose fee type matches its grid.
	private ListModelList modelListSubsFee;
	private Grid grdRedFee;
	private ListModelList modelListRedFee;
	private Grid grdSwitchFee;
	private ListModelList modelListSwitchFee;


	private Hbox chkTransactionType;
	private Hbox chkTransactionChannel;
	private Hbox chkClientType;


	// Filled once in doAfterCompose with the selected option descriptions joined by ", ".
	private Label lblTransactionTypeConfirm;
	private Label lblTransactionChannelConfirm;
	private Label lblClientTypeConfirm;

	private static final String JOIN_SEPARATOR = ", ";
	private static final String ENGINE_ID = "promoCodeEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "PromoCode";
	private Window winPromoCodeApprovalDetail;


	// Key and values of the map given to showConfirmDialog; confirmDialogDoYes reads the key back
	// and compares the value against Approve, Reject and Cancel to pick its branch.
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Cancel = "Cancel";
	private static final String Reject = "Reject";

	private static final Logger log = Logger
			.getLogger(FoundationPromoCodeApprovalDetailComposer.class);
	@SuppressWarnings("deprecation")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs first because every later step reads the wired window fields and arg.
		super.doAfterCompose(comp);

		// The detail window must sit inside an AbstractMainWindowApproval; any other parent makes
		// this cast throw.
		parent = (AbstractMainWindowApproval)winPromoCodeApprovalDetail.getParent();


		parent.setWinDetail(winPromoCodeApprovalDetail);

		// If only allowSubscription and allowSwitching are true, the label shows the SUB
		// description, then ", ", then the SWC description; with no flags set the join gives an
		// empty string.
		lblTransactionTypeConfirm.setValue(StringUtils.join(getSelectedTransactionTypes(), JOIN_SEPARATOR));
		lblTransactionChannelConfirm.setValue(StringUtils.join(getSelectedTransactionChannel(), JOIN_SEPARATOR));
		lblClientTypeConfirm.setValue(StringUtils.join(getSelectedClientType(), JOIN_SEPARATOR));

		// Set before initProduct so the first product row is numbered 1.
		indexSearch = 1;
		initProduct();
		// All three grids get the same "feeTiers" list and each keeps only its own fee type; a
		// null or empty list leaves all three grids empty.
		subsFeeList((List<PromoCodeFeeTier>)arg.get("feeTiers"));
		redFeeList((List<PromoCodeFeeTier>)arg.get("feeTiers"));
		switchFeeList((List<PromoCodeFeeTier>)arg.get("feeTiers"));


	}

	// Returns to the parent's summary window without any confirmation.
	public void onClick$btnBack(Event e) throws DraritorException{
		backTo(parent.getWinSummary(), winPromoCodeApprovalDetail);
	}
	@Override
	@SuppressWarnings("unused")
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// Set by the button handler that opened the dialog: Approve by onClick$btnApprove, Reject
		// by onClick$btnReject, Cancel by onClick$btnClose.
		String action = (String) args.get(Action);
		if (action.equals(Approve)) {
			@SuppressWarnings("rawtypes")
			Map<String, Object> approveArgs = new HashMap();
			approveArgs.put("zul", parent.getCreateZul());
			approveArgs.put("title", CommonFns
					.getLabel("lbl.promocode.approvenotify"));

			// When arg holds no AVMData, neither Approve nor Reject does anything and the user
			// gets no message.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			if (avmData != null) {
				PromoCodeEngine engine = (PromoCodeEngine) ContextHelper
						.getApplicationContext().getBean(ENGINE_ID);

				try {
					// On success the user moves to the notify page. On an error code or a
					// DraritorException the message is shown in errCommonError and the window stays
					// open.
					ReturnCode returnCode = engine.authorizePromoCode(avmData);

					if (!returnCode.isError()) {
						// The success text is filled with the command description of the request's
						// transaction type, the module name and the promo code name from arg.
						approveArgs.put(
								"Notification",
								CommonFns
										.getLabel(
												"msg.common.approvesuccess",
												new Object[] {
														TransactionType
																.getCommandDescription(avmData
																		.getTrxType()),
														MODULE_NAME,
														arg.get("promoCodeName") }));

						navigateTo(
								ResourceHelper
										.getFoundationResource("zul.notify"),
								approveArgs, winPromoCodeApprovalDetail);
					} else {
						// The error label is made visible and scrolled into view before its text
						// is set, and the window stays open so the user can retry.
						errCommonError.setVisible(true);

						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(
							e.getCode(), new Object[0]));
				}
			}
		} else if (action.equals(Reject)) {
			@SuppressWarnings("rawtypes")
			Map<String, Object> rejectArgs = new HashMap();
			rejectArgs.put("zul", parent.getCreateZul());
			rejectArgs.put("title", CommonFns
					.getLabel("lbl.promocode.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			if (avmData != null) {
				PromoCodeEngine engine = (PromoCodeEngine) ContextHelper
						.getApplicationContext().getBean(ENGINE_ID);

				try {
					// The promo code is rebuilt from the request's serialized data and passed to
					// the engine together with the rejection note. doValidate has already required
					// that note to be non-empty.
					PromoCode promoCode = (PromoCode) Serialization.deserializedObject(avmData.getSerializedData());
					ReturnCode returnCode = engine.rejectPromoCode(avmData,
							txtRejectionNote.getValue(),promoCode);

					if (!returnCode.isError()) {
						rejectArgs.put(
								"Notification",
								CommonFns
										.getLabel(
												"msg.common.rejectsuccess",
												new Object[] {
														TransactionType
																.getCommandDescription(avmData
																		.getTrxType()),
														MODULE_NAME,
														arg.get("promoCodeName") }));

						navigateTo(
								ResourceHelper
										.getFoundationResource("zul.notify"),
								rejectArgs, winPromoCodeApprovalDetail);
					} else {
						errCommonError.setVisible(true);

						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(
							e.getCode(), new Object[0]));
				}
			}
		} else if (action.equals(Cancel)) {
			((DefaultDesktop) SessionManager.getAppDesktop())
					.closeActiveWindow();
		}
	}
	@SuppressWarnings("unchecked")
	public void onClick$btnApprove(Event e) throws ParseException, DataAccessException{
		// Hides the messages left by an earlier attempt so only the failures of this attempt show.
		errCommonError.setVisible(false);
		errDateInvalid.setVisible(false);
		errPromoNameExist.setVisible(false);
		errPromoCodeExist.setVisible(false);
		PromoCodeDAO promoCodeDAO = (PromoCodeDAO)ContextHelper.getApplicationContext().getBean("PromoCodeDAO");
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		// Delete requests skip the uniqueness and date checks and go straight to the confirmation
		// dialog.
		if(avmData.getTrxType() != TransactionType.DELETE_PROMO_CODE.getCode()){
			SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			boolean flag = true;
			// Counts stored promo codes with this name, passing this record's promoCodeId along
			// with it; any count above zero fails the check. arg must hold promoCodeId whenever it
			// holds promoCodeName or promoCode, or the UUID parse fails.
			if(arg.get("promoCodeName")!=null && promoCodeDAO.countPromoCodeByPromoCodeName((String)arg.get("promoCodeName"), 
					UUID.fromString(arg.get("promoCodeId").toString()))>0){
				errPromoNameExist.setVisible(true);
				flag = false;
			}

			if(arg.get("promoCode")!=null && promoCodeDAO.countPromoCodeByPromoCode((String)arg.get("promoCode"),
					UUID.fromString(arg.get("promoCodeId").toString()))>0){
				errPromoCodeExist.setVisible(true);
				flag = false;
			}

			// Compares dates only, without time. If dateFrom or dateTo is earlier than today, the
			// compareTo result is positive and the check fails; a date equal to today passes. Both
			// dates are parsed from their string form with the app's date format, and a
			// ParseException leaves the method.
			if(DateUtil.getDateOnly(new Date()).compareTo(DateUtil.getDateOnly(sdf.parse(arg.get("dateFrom").toString()))) > 0
					|| DateUtil.getDateOnly(new Date()).compareTo(DateUtil.getDateOnly(sdf.parse(arg.get("dateTo").toString())))> 0){
				errDateInvalid.setVisible(true);
				flag = false;
			}

			// All three checks run before this return, so every failing message is shown at once
			// rather than only the first.
			if(!flag){
				return;
			}
		}

		@SuppressWarnings("rawtypes")
		Map<String, Object> map = new HashMap();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),
				map);
	}

	// Opens the reject confirmation only after doValidate confirms a rejection note was entered.
	public void onClick$btnReject(Event e){
		errCommonError.setVisible(false);
		if (doValidate()) {
			@SuppressWarnings("rawtypes")
			Map<String, Object> map = new HashMap();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns
					.getLabel("msg.common.rejectconfirmation"), map);
		}
	}

	@Override
	public void onClick$btnClose(Event e){
		@SuppressWarnings("rawtypes")
		Map<String, Object> map = new HashMap();
		map.put(Action, Cancel);
		showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"),
				map);
	}

	// A missing flag counts as false. Descriptions are always added in the order SUB, RED, SWC,
	// DRP, whatever order they were chosen in.
	private List<String> getSelectedTransactionTypes(){
		Boolean allowSubscription = (Boolean)arg.get("allowSubscription");
		Boolean allowRedemption = (Boolean)arg.get("allowRedemption");
		Boolean allowSwitching = (Boolean)arg.get("allowSwitching");
		Boolean allowDRIP = (Boolean)arg.get("allowDRIP");

		List<String> transactionType = new ArrayList<String>();

		if(allowSubscription != null && allowSubscription){
			transactionType.add(TransactionTypePromoCode.SUB.getDescription());
		}
		if(allowRedemption != null && allowRedemption){
			transactionType.add(TransactionTypePromoCode.RED.getDescription());
		}
		if(allowSwitching != null && allowSwitching){
			transactionType.add(TransactionTypePromoCode.SWC.getDescription());
		}
		if(allowDRIP != null && allowDRIP){
			transactionType.add(TransactionTypePromoCode.DRP.getDescription());
		}
		return transactionType;
	}
	// Offline is listed before online when both are set.
	private List<String> getSelectedTransactionChannel(){
		Boolean allowOnline = (Boolean)arg.get("allowOnline");
		Boolean allowOffline = (Boolean)arg.get("allowOffline");
		List<String> transactionChannel = new ArrayList<String>();
		if(allowOffline != null && allowOffline){
			transactionChannel.add(TransactionChannelPromoCode.OFF.getDescription());
		}
		if(allowOnline != null && allowOnline){
			transactionChannel.add(TransactionChannelPromoCode.ON.getDescription());
		}
		return transactionChannel;
	}
	private List<String> getSelectedClientType(){
		Boolean allowExisting = (Boolean)arg.get("allowExisting");
		Boolean allowNew = (Boolean)arg.get("allowNew");
		List<String> clientType = new ArrayList<String>();
		if(allowExisting != null && allowExisting){
			clientType.add(ClientTypePromoCode.EXS.getDescription());
		}
		if(allowNew != null && allowNew){
			clientType.add(ClientTypePromoCode.NEW.getDescription());
		}
		return clientType;
	}

	// product grid
	private void initProduct() {
		// The model holds the raw product ids, and names and codes are fetched only when each row
		// is rendered.
		modelListProduct = new ListModelList((List<UUID>) arg.get("products"));
		gridProduct.setModel(modelListProduct);
		gridProduct.setRowRenderer(createGridRowRenderer());
	}

	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4849413623421352364L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (UUID) data);
			}

			private void renderDataRow(Row row, UUID productId) throws DraritorException {
				
				PromoCodeEngine promoEngine = (PromoCodeEngine) ContextHelper
						.getApplicationContext().getBean(ENGINE_ID);
				// Looks up the engine and the product once for every rendered row.
				Product product = promoEngine.getProductById(productId);
				// Post-increment gives "1" to the first row and then advances the shared counter
				// for the next row.
				new Label((indexSearch++) + "").setParent(row);
				new Label(product.getProductCode()).setParent(row);
				new Label(product.getProductName()).setParent(row);

			}
		};
	}

	// Fee Structure
	private SerializableRowRenderer createGridSubsFeeRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5537395323755129110L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PromoCodeFeeTier) data);
			}

			private void renderDataRow(Row row, PromoCodeFeeTier feeTier)
					throws DraritorException {
				// The first column shows the tier's upper amount bound; the last tier gets a "> "
				// prefix, so a last tier bounded at 1000 reads as "> " followed by the formatted
				// 1000.
				Label label = new Label();
				if (feeTier.getLastTierFlag().equals(
						BooleanStatus.Yes.getCode())) {
					label.setValue("> " + nominalFormat.format(feeTier.getUpperBoundAmount()));
				} else {
					label.setValue(nominalFormat.format(feeTier.getUpperBoundAmount()));
				}
				label.setStyle("text-align:right");
				label.setParent(row);
				// The rate is multiplied by 100 before formatting, so a rate of 0.015 becomes 1.5
				// under the percent pattern.
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);
				if (feeTier.getFeeAmount() != null) {
					new Label(nominalFormat.format(feeTier
							.getFeeAmount())).setParent(row);;
				} else {
					// A null fee amount is replaced with zero on the tier object itself, so any
					// later code reading the same tier also sees zero rather than null.
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier
							.getFeeAmount())).setParent(row);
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

			private void renderDataRow(Row row, PromoCodeFeeTier feeTier)
					throws DraritorException {

				// Redemption tiers are bounded by period, not amount, so the bound is formatted
				// with intFormat; the last tier again gets the "> " prefix.
				if (feeTier.getLastTierFlag().equals(
						BooleanStatus.Yes.getCode())) {
					new Label("> " + intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);;
				} else {
					new Label(intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}

				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);

				if (feeTier.getFeeAmount() != null) {
					new Label(nominalFormat.format(feeTier
							.getFeeAmount())).setParent(row);;
				} else {
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier
							.getFeeAmount())).setParent(row);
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

			// Same layout as the redemption renderer: period bound, rate scaled by 100, and a fee
			// amount that is set to zero when null.
			private void renderDataRow(Row row, PromoCodeFeeTier feeTier) throws DraritorException {
				if (feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())) {
					new Label("> " + intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				} else {
					new Label(intFormat.format(feeTier
							.getUpperBoundPeriod())).setParent(row);
				}
				new Label(percentageFormat.format(feeTier
						.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);
				if (feeTier.getFeeAmount() != null) {
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				} else {
					feeTier.setFeeAmount(BigDecimal.ZERO);
					new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
				}
			}
		};
	}

	private void subsFeeList(List<PromoCodeFeeTier> feeTierList) {
		List<PromoCodeFeeTier> subFeeTier = new ArrayList<PromoCodeFeeTier>();

		if ((feeTierList != null) && (!feeTierList.isEmpty())) {
			for (PromoCodeFeeTier feeTier : feeTierList) {
				// Compares the fee type's short value with the SUBS code; the redemption and
				// switching lists do the same with REDM and SWITCH.
				if (feeTier.getFeeType().shortValue() == FeeType.SUBS.getCode()) {
					subFeeTier.add(feeTier);
				}
			}
		}

		modelListSubsFee = new ListModelList(subFeeTier);
		grdSubsFee.setModel(modelListSubsFee);
		// The model is sorted in place after being bound, so the grid shows tiers ordered by
		// amount bound.
		Collections.sort(modelListSubsFee, new FeeTierAmountComparator());
		grdSubsFee.setRowRenderer(createGridSubsFeeRowRenderer());

	}

	private void redFeeList(List<PromoCodeFeeTier> feeTierList) {
		List<PromoCodeFeeTier> redFeeTier = new ArrayList<PromoCodeFeeTier>();

		if ((feeTierList != null) && (!feeTierList.isEmpty())) {
			for (PromoCodeFeeTier feeTier : feeTierList) {
				if (feeTier.getFeeType().shortValue() == FeeType.REDM.getCode()) {
					redFeeTier.add(feeTier);
				}
			}
		}

		modelListRedFee = new ListModelList(redFeeTier);
		grdRedFee.setModel(modelListRedFee);
		// Redemption and switching tiers are ordered by period bound rather than amount.
		Collections.sort(modelListRedFee, new FeeTierPeriodComparator());
		grdRedFee.setRowRenderer(createGridRedFeeRowRenderer());

	}

	private void switchFeeList(List<PromoCodeFeeTier> feeTierList) {
		List<PromoCodeFeeTier> switchFeeTier = new ArrayList<PromoCodeFeeTier>();

		if ((feeTierList != null) && (!feeTierList.isEmpty())) {
			for (PromoCodeFeeTier feeTier : feeTierList) {
				if (feeTier.getFeeType().shortValue() == FeeType.SWITCH
						.getCode()) {
					switchFeeTier.add(feeTier);
				}
			}
		}

		modelListSwitchFee = new ListModelList(switchFeeTier);
		grdSwitchFee.setModel(modelListSwitchFee);
		Collections.sort(modelListSwitchFee, new FeeTierPeriodComparator());
		grdSwitchFee.setRowRenderer(createGridSwitchFeeRowRenderer());

	}

	// Orders subscription tiers by upper amount bound. It returns 1 only when o1's bound is at
	// least o2's and o2 is not the last tier, and -1 in every other case. For tiers bounded 100
	// (not last) and 500 (last), compare(500, 100) gives 1 and compare(100, 500) gives -1, so the
	// last tier sorts after the other.
	class FeeTierAmountComparator implements SerializableComparator<PromoCodeFeeTier>{
		private static final long serialVersionUID = 4980959370517447398L;

		@Override
		public int compare(PromoCodeFeeTier o1, PromoCodeFeeTier o2){
			if ((o1.getUpperBoundAmount()
					.compareTo(o2.getUpperBoundAmount()) >= 0) && o2.getLastTierFlag() == BooleanStatus.No.getCode()){
				return 1;
			}else{
				return -1;
			}
		}
	}
	// Same ordering rule as FeeTierAmountComparator, applied to the upper period bound; it is used
	// for the redemption and switching grids.
	class FeeTierPeriodComparator implements SerializableComparator<PromoCodeFeeTier>{
		private static final long serialVersionUID = -6244470769439161008L;

		@Override
		public int compare(PromoCodeFeeTier o1, PromoCodeFeeTier o2){
			if ((o1.getUpperBoundPeriod()
					.compareTo(o2.getUpperBoundPeriod()) >= 0) && o2.getLastTierFlag() == BooleanStatus.No.getCode()){
				return 1;
			}else{
				return -1;
			}
		}
	}
	// Returns false when ComponentValidation.isEmptyTextbox reports the rejection note empty.
	// errRejectionNoteEmpty is passed along so that helper can deal with the error label.
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;
	}

}
