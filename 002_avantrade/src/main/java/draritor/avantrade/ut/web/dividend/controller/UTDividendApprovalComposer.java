/*
 * Lists the dividend create and update requests waiting for the signed-in user's approval, in two
 * grids. When composed, it asks the approval engine for pending items of both transaction types.
 * It keeps only those whose serialized payload is a Dividend and sends each to its grid. Each row
 * renderer builds the full argument map for its detail page up front, through getArgs or
 * getEditArgs. It also attaches a product-name link that opens that page in place of this window.
 * Both argument builders overwrite the shared formatter fields on every call, and each builder
 * uses those fields straight after setting them.
 */
package draritor.avantrade.ut.web.dividend.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.constant.DividendType;
import draritor.avantrade.ut.model.domain.Dividend;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.DividendEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UTDividendApprovalComposer extends CommonComposer

{

	private static final long serialVersionUID = 5458374701459418840L;

	/**
	 * Enclosing approval window; this window is registered with it as the summary so detail pages
	 * can return here.
	 */
	private AbstractMainWindowApproval parent;

	private Window winDividendApproval; // auto wired

	private Grid grdDividendCreate; // auto wired

	private Grid grdDividendEdit;

	/**
	 * Row models for the two grids; replaced on every pass of the loop in doAfterCompose.
	 */
	private SimpleListModel createModel;

	private SimpleListModel editModel;

	private static final String DIVIDEND_ENGINE_ID = "dividendEngine";

	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.utDividendApprovalDetail";

	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.utDividendApprovalEditDetail";

	private static final Logger logger = LogManager.getLogger(UTDividendApprovalComposer.class);

	/**
	 * Date-time pattern, used for the approval action time; sdf below formats the dividend's own
	 * dates with the date-only pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

	/**
	 * Scratch formatter state shared by getArgs and getEditArgs. Each call rebuilds all four
	 * fields from the current product and lookup before formatting, so rows do not depend on each
	 * other's values.
	 */
	private NumberFormat numberFormatAmount;

	private NumberFormat numberFormatUnit;

	private String formatAmount;

	private String formatUnit;

	@Override

	public void doAfterCompose(final Component comp) throws Exception

	{

		// The parent call performs the ZK wiring of winDividendApproval and both grids, so it must
		// come before any of them is read.
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowApproval) winDividendApproval.getParent();

		parent.setWinSummary(winDividendApproval);

		// Renderers are attached before any model is set, so every row is drawn by the matching
		// renderer.
		grdDividendCreate.setRowRenderer(getSubmitRowRenderer());

		grdDividendEdit.setRowRenderer(getEditRowRenderer());

		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

		int trxType = TransactionType.CREATE_DIVIDEND.getCode();

		// Pending create-dividend items come first, then update-dividend items are appended to the
		// same list.
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);

		trxType = TransactionType.UPDATE_DIVIDEND.getCode();

		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));

		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();

		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();

		for (AVMApplicationData data : resultList)

		{

			int tType = data.getTrxType();

			if (tType == TransactionType.CREATE_DIVIDEND.getCode())

			{

				// The payload is deserialized here only to check its type; each renderer
				// deserializes it again when drawing the row.
				if (Serialization.deserializedObject(data.getSerializedData()) instanceof Dividend)

				{

					createList.add(data);

				}

			}

			else if (tType == TransactionType.UPDATE_DIVIDEND.getCode())

			{

				if (Serialization.deserializedObject(data.getSerializedData()) instanceof Dividend)

				{

					editList.add(data);

				}

			}

			// Both models are rebuilt from the lists so far on every pass, so after the last pass
			// they hold the complete lists. If nothing is pending, the loop never runs and neither
			// grid receives a model.
			createModel = new SimpleListModel(createList);

			editModel = new SimpleListModel(editList);

			grdDividendCreate.setModel(createModel);

			grdDividendEdit.setModel(editModel);

		}

	}

	/**
	 * Builds the arguments for the create-approval detail page from the dividend in the approval
	 * payload. It looks up the investment manager and the product by the dividend's product id,
	 * formats the three dates with the date-only pattern, and turns the NAV and dividend type
	 * codes into labels. It formats the dividend value by type and adds the common keys AVMData,
	 * title, trxDate and submitterName.
	 */
	private Map<String, Object> getArgs(final AVMApplicationData data)

	throws DraritorException

	{

		UTReferenceLookupEngine engineRef = ((UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine"));

		Object serializedData = Serialization.deserializedObject(data.getSerializedData());

		Dividend dividend = (Dividend) serializedData;

		logger.info("tes approval");

		InvestmentManager invManager = null;

		Map<String, Object> args = new HashMap<String, Object>();

		invManager = engineRef.getInvestmentManagerByProductId(dividend.getProductId());

		String invName = invManager.getFullName();

		Product product = engineRef.getProductById(dividend.getProductId());

		String productName = product.getProductName();

		if (dividend != null)

		{

			args.put("invesmentManager", invName);

			args.put("productName", productName);

			args.put("navDate", sdf.format(dividend.getNavDate()));

			args.put("navRecordDate", sdf.format(dividend.getRecordDate()));

			args.put("reInvestedDate", sdf.format(dividend.getReinvestedDate()));

			// Any NAV code other than Bid's is labelled Offer.
			if (dividend.getNavType().shortValue() == DividendNAV.Bid.getCode())

			{

				args.put("navUsed", DividendNAV.Bid.getLabel());

			}

			else

			{

				args.put("navUsed", DividendNAV.Offer.getLabel());

			}

			// Any dividend type code other than Amount's is labelled Rate.
			if (dividend.getDividendType().shortValue() == DividendType.Amount.getCode())

			{

				args.put("dividendType", DividendType.Amount.getLabel());

			}

			else

			{

				args.put("dividendType", DividendType.Rate.getLabel());

			}

			// Amount pattern comes from the product's configured amount decimals.
			formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());

			numberFormatAmount = new DecimalFormat(formatAmount);

			ReferenceLookupEngine referenceLookupEngine = ((ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine"));

			List<LookupDetail> lookupDetail = referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);

			// Rate pattern uses the configured number of decimals, falling back to 15
			if (!lookupDetail.isEmpty() && lookupDetail.get(0) != null)

			{

				// The first RATE_DECIMAL lookup entry is parsed as an integer; a non-numeric value
				// makes Integer.valueOf throw NumberFormatException.
				Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());

				formatUnit = "#,##0";

				// Only 1 to 15 decimals are honoured; 0, negatives or more than 15 fall back to
				// fifteen zeros. Example: a lookup value of 4 builds "#,##0.0000", so a rate of
				// 1234.5 shows as "1,234.5000".
				if (rateDecimal > 0 && rateDecimal <= 15)

				{

					formatUnit = formatUnit + ".";

					for (int i = 0; i < rateDecimal.intValue(); i++)

					{

						formatUnit = formatUnit + "0";

					}

				}

				else

				{

					formatUnit = "#,##0.000000000000000";

				}

			}

			else

			{

				formatUnit = "#,##0.000000000000000";

			}

			numberFormatUnit = new DecimalFormat(formatUnit);

			// Amount dividends show the amount with the product's amount pattern; all others show
			// the rate with the rate pattern.
			if (dividend.getDividendType().shortValue() == DividendType.Amount.getCode())

			{

				args.put("dividendValue", numberFormatAmount.format(dividend.getDividendAmount()));

			}

			else

			{

				args.put("dividendValue", numberFormatUnit.format(dividend.getDividendRate()));

			}

		}

		args.put("AVMData", data);

		args.put("title", CommonFns.getLabel("lbl.ut.dividend.titleapproval"));

		args.put("trxDate", format.format(data.getActionTime()));

		// For a create request, the submitter is the dividend's creator.
		args.put("submitterName", dividend.getCreatedBy());

		return (args);

	}

	/**
	 * Builds the arguments for the update-approval detail page. They include the proposed values
	 * under the same keys as getArgs, plus dividendId. They also include the currently stored
	 * dividend under old-prefixed keys, so both versions can be shown side by side.
	 */
	private Map<String, Object> getEditArgs(final AVMApplicationData data)

	throws DraritorException

	{

		DividendEngine dividendEngine = (DividendEngine) ContextHelper.getApplicationContext().getBean(DIVIDEND_ENGINE_ID);

		UTReferenceLookupEngine engineRef = ((UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine"));

		Object serializedData = Serialization.deserializedObject(data.getSerializedData());

		Dividend dividend = (Dividend) serializedData;

		Dividend oldDividend = null;

		Map<String, Object> args = new HashMap<String, Object>();

		InvestmentManager invManager = engineRef.getInvestmentManagerByProductId(dividend.getProductId());

		String invName = invManager.getFullName();

		Product product = engineRef.getProductById(dividend.getProductId());

		String productName = product.getProductName();

		// Formatters are prepared before the null check because both the new and the old dividend
		// values are formatted with them.
		formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());

		numberFormatAmount = new DecimalFormat(formatAmount);

		ReferenceLookupEngine referenceLookupEngine = ((ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine"));

		List<LookupDetail> lookupDetail = referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);

		// Rate pattern uses the configured number of decimals, falling back to 15
		if (!lookupDetail.isEmpty() && lookupDetail.get(0) != null)

		{

			Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());

			formatUnit = "#,##0";

			if (rateDecimal > 0 && rateDecimal <= 15)

			{

				formatUnit = formatUnit + ".";

				for (int i = 0; i < rateDecimal.intValue(); i++)

				{

					formatUnit = formatUnit + "0";

				}

			}

			else

			{

				formatUnit = "#,##0.000000000000000";

			}

		}

		else

		{

			formatUnit = "#,##0.000000000000000";

		}

		numberFormatUnit = new DecimalFormat(formatUnit);

		if (dividend != null)

		{

			// Loads the stored dividend with the same id; it becomes the old side of the
			// comparison.
			oldDividend = dividendEngine.loadDividendDetail(dividend.getDividendId());

			args.put("invesmentManager", invName);

			args.put("productName", productName);

			args.put("navDate", sdf.format(dividend.getNavDate()));

			args.put("navRecordDate", sdf.format(dividend.getRecordDate()));

			args.put("reInvestedDate", sdf.format(dividend.getReinvestedDate()));

			if (dividend.getNavType().shortValue() == DividendNAV.Bid.getCode())

			{

				args.put("navUsed", DividendNAV.Bid.getLabel());

			}

			else

			{

				args.put("navUsed", DividendNAV.Offer.getLabel());

			}

			logger.info("appComp=" + dividend.getDividendType());

			if (dividend.getDividendType().shortValue() == DividendType.Amount.getCode())

			{

				args.put("dividendType", DividendType.Amount.getLabel());

			}

			else

			{

				args.put("dividendType", DividendType.Rate.getLabel());

			}

			if (dividend.getDividendType().shortValue() == DividendType.Amount.getCode())

			{

				args.put("dividendValue", numberFormatAmount.format(dividend.getDividendAmount()));

			}

			else

			{

				args.put("dividendValue", numberFormatUnit.format(dividend.getDividendRate()));

			}

			args.put("dividendId", dividend.getDividendId());

			// For an update request, the submitter is the dividend's last updater, not its
			// creator.
			args.put("submitterName", dividend.getLastUpdatedBy());

		}

		// The old-prefixed keys exist only when loadDividendDetail returns a dividend; otherwise
		// the page gets the new values alone.
		if (oldDividend != null)

		{

			// Manager and product names are reused from the new dividend's product lookup, not
			// looked up for the old one.
			args.put("oldInvesmentManager", invName);

			args.put("oldProductName", productName);

			args.put("oldNavDate", sdf.format(oldDividend.getNavDate()));

			args.put("oldNavRecordDate", sdf.format(oldDividend.getRecordDate()));

			args.put("oldReInvestedDate", sdf.format(oldDividend.getReinvestedDate()));

			if (oldDividend.getNavType().shortValue() == DividendNAV.Bid.getCode())

			{

				args.put("oldNavUsed", DividendNAV.Bid.getLabel());

			}

			else

			{

				args.put("oldNavUsed", DividendNAV.Offer.getLabel());

			}

			if (oldDividend.getDividendType().shortValue() == DividendType.Amount.getCode())

			{

				args.put("oldDividendType", DividendType.Amount.getLabel());

			}

			else

			{

				args.put("oldDividendType", DividendType.Rate.getLabel());

			}

			if (oldDividend.getDividendType().shortValue() == DividendType.Amount.getCode())

			{

				args.put("oldDividendValue", numberFormatAmount.format(oldDividend.getDividendAmount()));

			}

			else

			{

				args.put("oldDividendValue", numberFormatUnit.format(oldDividend.getDividendRate()));

			}

			args.put("oldDividendId", oldDividend.getDividendId());

		}

		args.put("AVMData", data);

		args.put("title", CommonFns.getLabel("lbl.ut.dividend.titleapproval"));

		args.put("trxDate", format.format(data.getActionTime()));

		return (args);

	}

	/**
	 * Creates the row's link, labelled with the product name. Clicking it navigates from the
	 * summary window to the named UT page and passes the argument map built when the row was
	 * rendered.
	 */
	private A createDataLink(final Dividend dividend, final String zulName,

	final Map<String, Object> args)

	throws DraritorException

	{

		UTReferenceLookupEngine engineRef = ((UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine"));

		Product product = engineRef.getProductById(dividend.getProductId());

		String productName = product.getProductName();

		A link = new A(productName);

		link.addEventListener("onClick", new SerializableEventListener()

				{

					private static final long serialVersionUID = -7099166707580311911L;

					@Override

					public void onEvent(final Event event)

					throws Exception

					{

						String eventName = event.getName();

						// Only onClick is handled; the listener is registered for that event
						// alone.
						if (eventName.equals("onClick"))

						{

							navigateTo(ResourceHelper.getUtResource(zulName),

								args, winDividendApproval);

						}

					}

				});

		return (link);

	}

	/**
	 * Renders update-request rows: a link to the edit-approval page, the last updater, and the
	 * action time.
	 */
	private SerializableRowRenderer getEditRowRenderer()

	{

		return new SerializableRowRenderer()

				{

					private static final long serialVersionUID = -2811222844744390324L;

					@Override

					public void render(final Row row, final Object value)

					throws Exception

					{

						// Grid model entries are AVMApplicationData, as placed by doAfterCompose.
						renderRow(row, (AVMApplicationData) value);

					}

					private void renderRow(Row row,

					final AVMApplicationData data)

					throws DraritorException

					{

						Object serializedData =

						Serialization.deserializedObject(data.getSerializedData());

						if (serializedData instanceof Dividend)

						{

							Dividend dividend = (Dividend) serializedData;

							String submitterName = dividend.getLastUpdatedBy();

							// getEditArgs runs for every row at render time, so each rendered row
							// costs engine lookups and a detail load even if its link is never
							// clicked.
							createDataLink(dividend, ZUL_APPROVE_UPDATE_PAGE_NAME,

									getEditArgs(data)).setParent(row);

							new Label(submitterName).setParent(row);

							new Label(format.format(data.getActionTime())).setParent(row);

						}

						else

						{

							// Rows not holding a dividend are detached from the grid
							row.setParent(null);

							row = null;

						}

					}

				};

	}

	/**
	 * Renders create-request rows: a link to the create-approval page, the creator, and the action
	 * time.
	 */
	private SerializableRowRenderer getSubmitRowRenderer()

	{

		return new SerializableRowRenderer()

				{

					private static final long serialVersionUID = 7395251070167571998L;

					@Override

					public void render(final Row row, final Object value)

					throws Exception

					{

						renderRow(row, (AVMApplicationData) value);

					}

					private void renderRow(Row row,

					final AVMApplicationData data)

					throws DraritorException

					{

						Object serializedData =

						Serialization.deserializedObject(data.getSerializedData());

						if (serializedData instanceof Dividend)

						{

							Dividend dividend = (Dividend) serializedData;

							// Create rows credit the dividend's creator, matching submitterName in
							// getArgs.
							String submitterName = dividend.getCreatedBy();

							createDataLink(dividend, ZUL_APPROVE_SUBMIT_PAGE_NAME,

									getArgs(data)).setParent(row);

							new Label(submitterName).setParent(row);

							new Label(format.format(data.getActionTime())).setParent(row);

						}

						else

						{

							// Rows not holding a dividend are detached from the grid
							row.setParent(null);

							row = null;

						}

					}

				};

	}

}
