/*
 * Shows the fund prices held in a pending application as a read-only grid and, on confirm, either
 * authorizes or rejects that price group through FundPriceEngine before moving to a notification
 * page. doAfterCompose registers this window with its parent list-detail window, fills the note
 * label and grid from the "txtNote" and "avmData" arguments, then reads the "action" argument that
 * decides which branch btnConfirm takes. Each row formats bid and offer NAV with the product's own
 * decimals and rounding, and the dividend rate with a digit count taken from the rate-decimal
 * lookup. Back returns to the detail window the parent holds.
 */
package draritor.avantrade.ut.web.nav.authorization;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowListDetail;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.FundPriceGroup;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProtectedAccountInformation;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTNavAuthorizationConfirmComposer extends CommonGridComposer {

	private static final long serialVersionUID = 1L;
	private Window winUTNavAuthorizationConfirm;
	private AbstractMainWindowListDetail parent;
	/**
	 * Holds the "action" argument set by the detail screen; it is empty until doAfterCompose ends,
	 * and btnConfirm does nothing unless it equals AUTHORIZED or REJECT.
	 */
	private String ACTION = "";
	private static final String REJECT = "reject";
	private static final String AUTHORIZED = "authorized";
	/**
	 * Rebuilt for every rendered row, so it only keeps the pattern of the last row drawn.
	 */
	private String formatDividend;
	private Label lblNote;

	private static final Logger logger = LogManager.getLogger(UTNavAuthorizationDetailComposer.class);
	/**
	 * Used by the renderer for the price date; the created date gets its own local formatter.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast needs this window to sit inside an AbstractMainWindowListDetail; registering it
		// as the confirm window lets the parent move between its list, detail and confirm windows.
		parent = (AbstractMainWindowListDetail) winUTNavAuthorizationConfirm.getParent();
		parent.setWinConfirm(winUTNavAuthorizationConfirm);
		init();
		// Read after init, so nothing in init may rely on ACTION.
		ACTION = arg.get("action").toString();

	}

	/**
	 * Initializes the grid and some components
	 */
	private void init() {

		String note = null;
		// A missing note is shown as an empty label instead of the text "null".
		if (arg.get("txtNote") != null) {
			note = arg.get("txtNote").toString();
		} else {
			note = "";
		}

		lblNote.setValue(note);

		// loads the fundprice
		AVMApplicationData avmData = (AVMApplicationData) arg.get("avmData");

		// loads deserialized object
		Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
		// Any other payload type gives the grid no model, so it stays empty.
		if (serializedData instanceof FundPriceGroup) {

			FundPriceGroup fundPriceGroup = (FundPriceGroup) serializedData;

			// gets the list of fundprices
			List<FundPrice> fundPrices = fundPriceGroup.getFundPrices();

			modelList = new ListModelList(fundPrices);
			gridResult.setModel(modelList);
			gridResult.setRowRenderer(createGridRowRenderer());
		}

	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2042142746830317640L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FundPrice) data);
			}

			/**
			 * Renders each row data
			 *
			 * @param row
			 * @param fundPrice
			 */
			private void renderDataRow(Row row, FundPrice fundPrice) {
				// The lookup engines are fetched from the application context again for every row.
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				try {
					Product product = utReferenceLookupEngine.getProductById(fundPrice.getProductId());

					// initialize format decimal place
					String productName = product.getProductName();
					// Pricing decimals and rounding come from the product, so bid and offer NAV of
					// different products can show different precision.
					String format = FormatterUtil.getDecimalFormat(product.getPricingDecimal());
					NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
					RoundingMode roundingMode = FormatterUtil.getRoundingMode(product.getPricingRounding());
					numberFormatDecimal.setRoundingMode(roundingMode);

					// get divident decimal
					ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
							.getApplicationContext().getBean("ReferenceLookupEngine");
					// looks up the rate decimal
					List<LookupDetail> lookupDetail = referenceLookupEngine
							.getLookupByCategory(LookupCategory.RATE_DECIMAL);

					// Only the first entry of the RATE_DECIMAL category decides the dividend
					// digits.
					if (lookupDetail.get(0) != null) {
						// sets the rate decimal and formats string #,##0.000000
						Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());
						formatDividend = "#,##0";
						// Example: a lookup value of "6" builds "#,##0.000000", so 0.0123456789
						// prints as 0.012346; a value of 0 or 20 falls outside 1 to 15 and gives
						// fifteen decimal places.
						if (rateDecimal > 0 && rateDecimal <= 15) {
							formatDividend = formatDividend + ".";

							for (int i = 0; i < rateDecimal; i++) {
								formatDividend = formatDividend + "0";
							}
						} else {
							formatDividend = "#,##0.000000000000000";
						}
					} else {
						formatDividend = "#,##0.000000000000000";
					}

					NumberFormat numberFormatDividend = new DecimalFormat(formatDividend);

					// The order of these labels sets the column each value lands in: product,
					// price date, bid NAV, offer NAV, dividend rate, created date, created by.
					new Label(productName).setParent(row);
					new Label(sdf.format(fundPrice.getPriceDate())).setParent(row);

					String bidNav = numberFormatDecimal.format(fundPrice.getBidNav());
					new Label(bidNav).setParent(row);

					String offerNav = numberFormatDecimal.format(fundPrice.getOfferNav());
					new Label(offerNav).setParent(row);

					String dividendRate = numberFormatDividend.format(fundPrice.getDividendRate());
					new Label(dividendRate).setParent(row);

					SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
					new Label(sdf.format(fundPrice.getCreatedDate())).setParent(row);
					new Label(fundPrice.getCreatedBy()).setParent(row);
				} catch (DraritorException e) {
					// A failed lookup is only logged, and the row keeps only the cells added
					// before the failure.
					logger.error(e.getMessage(), e);
				}
			}
		};
	}

	/**
	 * Every path that navigates puts a "Notification" text in args, with "zul" carrying the
	 * parent's create page, and opens the notify page in place of this window.
	 */
	public void onClick$btnConfirm(Event e) {
		Map<String, Object> args = new HashMap<>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.navauthorization.titlepage.notify"));

		AVMApplicationData avmData = (AVMApplicationData) arg.get("avmData");

		if (avmData != null) {

			// Authorization goes ahead only when checkDividendAccount passes; otherwise a modal
			// listing the dividend accounts with a different currency opens and the user stays on
			// this window.
			if (ACTION.equals(AUTHORIZED)) {

				FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext()
						.getBean("FundPriceEngine");

				try {

					FundPriceGroup applicationData = (FundPriceGroup) Serialization
							.deserializedObject(avmData.getSerializedData());

					if (fundPriceEngine.checkDividendAccount(applicationData)) {

						ReturnCode returnCode = fundPriceEngine.authorizeFundPriceGroup(avmData);

						if (!returnCode.isError()) {
							args.put("Notification", (CommonFns.getLabel("msg.ut.navauthorization.nav.authorized")));
						} else {
							// An error return code shows the fixed text "Approve Failed" instead
							// of a resource label.
							args.put("Notification", "Approve Failed");
						}

						navigateTo(ResourceHelper.getUtResource("zul.utNavAuthorizationNotify"), args,
								winUTNavAuthorizationConfirm);
					} else {

						List<ProtectedAccountInformation> dividendAccount = fundPriceEngine
								.getDividendAccountWithDiffCurrency(applicationData);

						Map<String, Object> args2 = new HashMap<>();
						args2.put("dividendAccount", dividendAccount);

						// The modal is created under the parent window with its own argument map
						// holding only the account list.
						Component c = (Window) Executions.createComponents(
								ResourceHelper.getUtResource("zul.utDividendAccountCurrencyInformation"),
								winUTNavAuthorizationConfirm.getParent(), args2);

						try {
							((Window) c).doModal();
						} catch (Exception ex) {
							logger.error(ex.getMessage(), ex);
						}
					}

				} catch (DraritorException e1) {
					// An engine error code is turned into its message and still leads to the
					// notify page.
					args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[0]));
					navigateTo(ResourceHelper.getUtResource("zul.utNavAuthorizationNotify"), args,
							winUTNavAuthorizationConfirm);
				}
			}

			// The reject branch passes the note from the arguments together with the group, and
			// navigates whether or not the engine threw.
			if (ACTION.equals(REJECT)) {

				FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext()
						.getBean("FundPriceEngine");

				try {
					FundPriceGroup fundPriceGroup = (FundPriceGroup) Serialization
							.deserializedObject(avmData.getSerializedData());

					ReturnCode returnCode = fundPriceEngine.rejectFundPriceGroup(avmData,
							arg.get("txtNote").toString(), fundPriceGroup);

					if (!returnCode.isError()) {
						args.put("Notification", (CommonFns.getLabel("msg.ut.navauthorization.nav.rejected")));
					} else {
						args.put("Notification", "Approve Failed");
					}

				} catch (DraritorException e1) {
					args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[0]));
				}

				navigateTo(ResourceHelper.getUtResource("zul.utNavAuthorizationNotify"), args,
						winUTNavAuthorizationConfirm);
			}

		}

	}

	/**
	 * Returns to the detail window the detail composer registered with the parent.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinDetail(), winUTNavAuthorizationConfirm);
	}
}
