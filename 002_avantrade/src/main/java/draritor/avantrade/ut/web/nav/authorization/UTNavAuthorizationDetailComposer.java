/*
 * Shows the fund prices of a pending application in a grid and lets the user choose to authorize
 * or reject, handing that choice to a confirmation screen instead of acting on it here.
 * doAfterCompose registers this window as the parent's detail window and fills the grid from the
 * deserialized "avmData" argument. Authorizing first sums, for create-NAV transactions, the
 * duplicates the engine reports per product and price date, and stops on any; rejecting needs a
 * non-empty note. Both forward "avmData", "action" and "txtNote", the keys the confirm composer
 * reads.
 */
package draritor.avantrade.ut.web.nav.authorization;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowListDetail;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.FundPriceGroup;
import draritor.avantrade.ut.model.domain.Product;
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
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTNavAuthorizationDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private Window winUTNavAuthorizationDetail;
	private AbstractMainWindowListDetail parent;
	/**
	 * Name of the resource bundle that maps page keys such as "zul.utNavAuthorizationConfirm" to
	 * page paths.
	 */
	private final String UT = "ut";
	/**
	 * These two values are compared by the confirm composer against its own constants, so they
	 * must stay equal.
	 */
	private final String REJECT = "reject";
	private final String AUTHORIZED = "authorized";
	private String formatDividend;

	private Textbox txtNote;
	/**
	 * Shared by the empty-note message and the duplicate-count message.
	 */
	private Label errNoteEmpty;

	private Grid gridResult;
	private SimpleListModel modelList;

	private static final Logger logger = LogManager.getLogger(UTNavAuthorizationDetailComposer.class);
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowListDetail) winUTNavAuthorizationDetail.getParent();
		// Registering this window lets the confirm screen's Back return here.
		parent.setWinDetail(winUTNavAuthorizationDetail);
		init();
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -624675922521543909L;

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
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				try {
					Product product = utReferenceLookupEngine.getProductById(fundPrice.getProductId());

					// initialize format decimal place
					String productName = product.getProductName();
					// Pricing decimals and rounding are per product, so rows of different products
					// can show different precision.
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

					// Only the first RATE_DECIMAL entry sets the dividend digits.
					if (lookupDetail.get(0) != null) {
						// sets the rate decimal and formats string #,##0.000000
						Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());
						formatDividend = "#,##0";
						// Example: a lookup value of "4" builds "#,##0.0000", so 1234.56789 prints
						// as 1,234.5679; values outside 1 to 15 fall back to fifteen decimal
						// places.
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

					// Label order fixes the column order: product, price date, bid NAV, offer NAV,
					// dividend rate, created date, created by.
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
					// A failed lookup is only logged, leaving the row with just the cells added
					// before it failed.
					logger.error(e.getMessage(), e);
				}
			}
		};
	}

	/**
	 * initiates detail screen
	 */
	private void init() {

		// The renderer is set before the model, and a non-FundPriceGroup payload leaves the grid
		// without any model.
		gridResult.setRowRenderer(createGridRowRenderer());

		// loads the fundprice
		AVMApplicationData avmData = (AVMApplicationData) arg.get("avmData");

		// loads deserialized object
		Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
		if (serializedData instanceof FundPriceGroup) {

			FundPriceGroup fundPriceGroup = (FundPriceGroup) serializedData;

			// gets the list of fundprices
			List<FundPrice> fundPrices = fundPriceGroup.getFundPrices();

			modelList = new SimpleListModel(fundPrices);
			gridResult.setModel(modelList);
		}

	}

	public void onClick$btnAuthorize(Event e) {
		Map<String, Object> args = new HashMap<>();
		args.put("avmData", arg.get("avmData"));
		args.put("action", AUTHORIZED);
		args.put("txtNote", txtNote.getValue());

		AVMApplicationData avmData = (AVMApplicationData) arg.get("avmData");

		if (avmData != null) {

			FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext()
					.getBean("FundPriceEngine");

			try {
				FundPriceGroup applicationData = (FundPriceGroup) Serialization
						.deserializedObject(avmData.getSerializedData());

				int duplicate = 0;
				// Only CREATE_NAV transactions are checked; other types skip straight to the
				// confirm screen.
				if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_NAV) {

					// Example: three prices whose checks return 1, 0 and 1 give duplicate = 2,
					// shown in the message while the user stays here.
					for (FundPrice fundPrice : applicationData.getFundPrices()) {
						// checks the duplication on approving
						duplicate = duplicate + fundPriceEngine.checkDuplicateNAV(fundPrice.getProductId(),
								fundPrice.getPriceDate());
					}
				}

				if (duplicate > 0) {
					errNoteEmpty.setVisible(true);
					errNoteEmpty.setValue(CommonFns.getLabel("msg.ut.navauthorization.nav.failed",
							new Object[] { Integer.valueOf(duplicate) }));
				} else {
					navigateTo(ResourceBundle.getBundle(UT).getString("zul.utNavAuthorizationConfirm"), args,
							winUTNavAuthorizationDetail);
				}

			} catch (DraritorException e1) {
				// An engine failure is only logged; the user gets no message and stays on this
				// window.
				logger.error(e1.getMessage(), e1);
			}

		}
	}

	public void onClick$btnReject(Event e) {

		// The note is checked before any arguments are built; with an empty note the label gets
		// the rejection-note message and nothing else happens.
		if (!ComponentValidation.isEmptyTextbox(txtNote, errNoteEmpty)) {
			Map<String, Object> args = new HashMap<>();
			args.put("avmData", arg.get("avmData"));
			args.put("action", REJECT);
			args.put("txtNote", txtNote.getValue());

			navigateTo(ResourceBundle.getBundle(UT).getString("zul.utNavAuthorizationConfirm"), args,
					winUTNavAuthorizationDetail);
		} else {
			errNoteEmpty.setValue(CommonFns.getLabel("msg.common.rejectionnoteempty"));
		}

	}

	public void onClick$btnBack(Event e) {
		// Returns to the list window the parent holds.
		backTo(parent.getWinList(), winUTNavAuthorizationDetail);
	}
}
