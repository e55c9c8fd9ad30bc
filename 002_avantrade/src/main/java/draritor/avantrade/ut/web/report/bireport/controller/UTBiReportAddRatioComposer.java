/*
 * Drives a window where the user enters one percentage ratio per product for a portfolio date,
 * then passes the rows to a confirmation page. doAfterCompose installs the row renderer, copies
 * the ratioDate argument into the date box and loads products, taken from a productRatioList
 * argument when one is passed, otherwise from ProductRatioEngine.selectProductRatio. Each rendered
 * row holds an index label, a code label, a name label and a Div containing a Decimalbox and two
 * error labels. getArg and doValidateAdd read cells back by these fixed positions, so the
 * renderer's child order must stay in step with them. Ratios are shown as percentages and stored
 * as fractions, scaled by 100.
 */
package draritor.avantrade.ut.web.report.bireport.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductRatio;
import draritor.avantrade.ut.model.engine.ProductRatioEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * @Class Name {@code UTBiReportAddRatioComposer}
 * @Description This class is controller for UT Add Ratio Window
 * 
 * 
 */
@SuppressWarnings("rawtypes")
public class UTBiReportAddRatioComposer extends CommonComposer {
	private static final long serialVersionUID = 8716098565200763008L;

	/**
	 * Running row counter used by the renderer for the shown row number and component ids;
	 * refreshGrid resets it to 0 before rendering again.
	 */
	private int indexSearch;
	private Grid gridSearchResult;
	private ListModelList modelList;
	private Div divSearchResult;
	private Window winAddRatio;
	private DateboxRefined dtPortfolioDate;
	private Label errAddProductRatio;
	private Label errAddProductRatioEmpty;
	/**
	 * Scale between the shown percentage and the stored ratio: the renderer multiplies by it and
	 * getArg divides by it.
	 */
	private static BigDecimal multiplicand = BigDecimal.valueOf(100);
	private static String RED_COLOR = "color:red";

	/**
	 * Display-format formatter used only for the ratioDateLabel text handed to the confirm page.
	 */
	private SimpleDateFormat formatDate = new SimpleDateFormat(
			FormatterUtil.getDateFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		dtPortfolioDate.setValue((Date) arg.get("ratioDate"));
		productList();
	}

	public Map<String, Object> getArg() throws DraritorException {

		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("month", arg.get("month"));
		args.put("year", arg.get("year"));
		args.put("desc", arg.get("desc"));
		args.put("ratioDateLabel", formatDate.format(dtPortfolioDate.getValue()));
		args.put("ratioDate", dtPortfolioDate.getValue());
		args.put("composer",
				ResourceHelper.getUtResource("class.utBiReportAddConfirm"));

		// Rows are read from the rendered components rather than modelList, so the values typed
		// into the Decimalboxes are the ones collected.
		List<Row> productRatioRows = gridSearchResult.getRows().getChildren();
		List<ProductRatio> products = new ArrayList<ProductRatio>();
		ProductRatio product = null;

		for (Row row : productRatioRows) {
			product = new ProductRatio();

			// Positions follow the renderer: 0 is the row number, 1 the code, 2 the name, 3 the
			// Div whose first child is the Decimalbox.
			Label productCode = (Label) row.getChildren().get(1);
			Label productName = (Label) row.getChildren().get(2);
			Div div = (Div) row.getChildren().get(3);
			Decimalbox decimalBox = (Decimalbox) div.getChildren().get(0);

			// The product is looked up again by code to get its id, which the grid does not hold.
			Product prod = utEngineRef.getProductByCode(productCode.getValue());

			product.setProductId(prod.getProductId());
			product.setProductCode(productCode.getValue());
			product.setProductName(productName.getValue());
			product.setRatioDate(DateUtil.getDateOnly(dtPortfolioDate
					.getValue()));
			// Example: an entered 12.5 becomes 0.125. onClick$btnSubmit calls this only after
			// doValidateAdd has rejected empty boxes.
			product.setRatioValue(decimalBox.getValue()
					.divide(multiplicand));
			// The created and last-updated fields both get the current user and the current time.
			product.setCreatedBy(SecurityContextHelper
					.getAuthenticatedPrincipal().getUsername());
			product.setCreatedDate(new Date());
			product.setLastUpdatedBy(SecurityContextHelper
					.getAuthenticatedPrincipal().getUsername());
			product.setLastUpdatedDate(new Date());
			products.add(product);
		}

		args.put("productRatioList", products);

		return args;
	}

	private SerializableRowRenderer createGridRowRenderer() {
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {

			private static final long serialVersionUID = -4865397930310484903L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductRatio) data);
			}

			private void renderDataRow(Row row, ProductRatio products)
					throws DraritorException {

				// ind keeps the value before the increment, so the first row shows 1 but gets ids
				// ending in 0, such as ratioValue0.
				final Integer ind = indexSearch;
				new Label(++indexSearch + "").setParent(row);
				new Label(products.getProductCode()).setParent(row);
				new Label(products.getProductName()).setParent(row);

				Div div = new Div();
				final Label errLabel = new Label();
				final Label errLabelNull = new Label();

				final Decimalbox decimalBox = new Decimalbox();
				decimalBox.setStyle("text-align:right");
				decimalBox.setId("ratioValue" + ind);
				// A stored 0.25 is shown as 25; a null ratio leaves the box empty.
				decimalBox.setValue(products.getRatioValue() == null ? null
						: products.getRatioValue().multiply(multiplicand));
				decimalBox.addEventListener("onChange",
						new SerializableEventListener() {

							private static final long serialVersionUID = -3850428723701172985L;

							@Override
							public void onEvent(Event arg0) throws Exception {
								// Only the upper bound of 100 is checked here; a cleared box
								// leaves this label as it was, and emptiness is handled on blur.
								if (decimalBox.getValue() != null) {
									if (decimalBox.getValue().compareTo(
											new BigDecimal(100)) > 0) {
										errLabel.setVisible(true);
									} else {
										errLabel.setVisible(false);
									}
								}

							}
						});
				decimalBox.addEventListener("onBlur",
						new SerializableEventListener() {

							private static final long serialVersionUID = -5383233972936877963L;

							@Override
							public void onEvent(Event arg0) throws Exception {
								if (decimalBox.getValue() != null) {
									errLabelNull.setVisible(false);
								} else {
									errLabelNull.setVisible(true);
								}

							}
						});
				// Child order in the Div is Decimalbox, range label, empty label; doValidateAdd
				// relies on index 0 and index 2.
				decimalBox.setParent(div);

				errLabel.setId("errManage_" + ind);
				errLabel.setValue("Ratio Value exceeds the max allowed value");
				errLabel.setStyle(RED_COLOR);
				errLabel.setVisible(false);
				errLabel.setParent(div);

				errLabelNull.setId("errManage_" + ind);
				errLabelNull.setValue("Please fill out");
				errLabelNull.setStyle(RED_COLOR);
				errLabelNull.setVisible(false);
				errLabelNull.setParent(div);

				div.setParent(row);
			}
		};

		return rowRenderer;
	}

	@SuppressWarnings("unchecked")
	protected void productList() throws DraritorException {

		// arg is the map handed over on navigation; a productRatioList entry takes precedence over
		// a fresh load.
		List<ProductRatio> products = (List<ProductRatio>) arg
				.get("productRatioList");

		if (products == null) {
			ProductRatioEngine productRatioEngine = (ProductRatioEngine) ContextHelper
					.getApplicationContext().getBean("ProductRatioEngine");
			products = productRatioEngine.selectProductRatio();
		}

		// Setting the model makes the grid call the renderer for each product, which advances
		// indexSearch.
		modelList = new ListModelList(products);

		gridSearchResult.setModel(modelList);

		divSearchResult.setVisible(true);
	}

	/**
	 * Returns to the BI report page without passing any arguments.
	 */
	public void onClick$btnBack(Event e) {
		navigateTo(ResourceHelper.getUtResource("zul.UTBiReport"), null,
				winAddRatio);
	}

	/**
	 * Returns false when the date is empty, a ratio set already exists for that date, the count
	 * lookup fails, or any row box is empty. The row loop runs even after a date failure, so every
	 * empty box shows its label.
	 */
	private boolean doValidateAdd() {
		boolean flag = true;

		if (ComponentValidation.isEmptyDatebox(dtPortfolioDate,
				errAddProductRatioEmpty)) {
			flag = false;
		} else {
			ProductRatioEngine productRatioEngine = (ProductRatioEngine) ContextHelper
					.getApplicationContext().getBean("ProductRatioEngine");
			Date ratioDate = DateUtil
					.getDateOnly(dtPortfolioDate.getValue());
			try {
				long check = productRatioEngine
						.selectCountProductRatioByDate(ratioDate);
				// Any existing ratio for the time-stripped date blocks the add.
				if (check > 0) {
					flag = false;
					errAddProductRatio.setVisible(true);
				} else {
					flag = true;
					errAddProductRatio.setVisible(false);
				}
			} catch (DraritorException e) {
				// A failed count query fails validation without showing a label.
				flag = false;
			}
		}
		List<Row> productRatioRows = gridSearchResult.getRows().getChildren();

		for (Row row : productRatioRows) {
			Div div = (Div) row.getChildren().get(3);
			Decimalbox decimalBox = (Decimalbox) div.getChildren().get(0);
			if (decimalBox.getValue() == null) {
				Label errLabelNull = (Label) div.getChildren().get(2);
				errLabelNull.setVisible(true);
				flag = false;
			}
		}

		return flag;
	}

	/**
	 * The result is ignored; the call only refreshes the error labels for the new date.
	 */
	public void onChange$dtPortfolioDate() throws DraritorException {
		doValidateAdd();
	}

	/**
	 * Resets the counter and installs a fresh renderer before reloading, so numbering and ids
	 * start again from the beginning.
	 */
	public void refreshGrid() throws DraritorException {
		indexSearch = 0;
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		productList();
	}

	public void onClick$btnSubmit(Event e) throws DraritorException {

		// The confirm page is reached only when every check passes; otherwise the labels set
		// during validation stay on screen.
		if (doValidateAdd()) {
			navigateTo(ResourceHelper.getUtResource("zul.utBiReportAddRatioConfirm"), getArg(),
					winAddRatio);
		}
	}
}
