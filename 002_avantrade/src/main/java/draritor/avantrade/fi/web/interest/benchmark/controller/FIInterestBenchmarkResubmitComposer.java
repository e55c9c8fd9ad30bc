/*
 * Lets a user correct the benchmark rates of a rejected request and then go on to confirmation. At
 * composition, the request's product benchmarks are deserialized from the AVM data argument and
 * shown in a grid with editable rate boxes. On save, the rows are checked for empty rates, rebuilt
 * into a product benchmark group and passed with the other arguments to the confirm page. The
 * parent rejected window holds shared state: this window registers itself there, and the back
 * button returns to the parent's rejected list.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.ProductBenchmark;
import draritor.avantrade.fi.model.domain.ProductBenchmarkGroup;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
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
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkResubmitComposer extends CommonComposer {
	private static final long serialVersionUID = -2603635328057740173L;
	private Window winFIInterestBenchmarkResubmit;
	private AbstractMainWindowRejected parent;
	private static final String AVM_DATA = "AVMData";
	private Grid grdInterestBenchmarkConfirm;
	private ListModelList modelList;
	private Label errNotCompleteData;
	/**
	 * The same date pattern is used to render the date and to parse it in getArg, so the label
	 * text turns back into a date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	/**
	 * Formats rates for display in the boxes; its pattern comes from the same resource key that is
	 * set as each box's format.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	private static final Logger log = LogManager.getLogger(FIInterestBenchmarkResubmitComposer.class);

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit inside an AbstractMainWindowRejected or this cast fails; once
		// registered, the confirm page's back button can return here.
		parent = (AbstractMainWindowRejected) winFIInterestBenchmarkResubmit.getParent();
		parent.setWinResubmit(winFIInterestBenchmarkResubmit);
		init();
	}

	private void init() {
		// Expects an AVMApplicationData under AVM_DATA in the arguments, and its serialized
		// payload must deserialize to a ProductBenchmarkGroup.
		ProductBenchmarkGroup productBenchmarkGroup = (ProductBenchmarkGroup) Serialization
		        .deserializedObject(((AVMApplicationData) arg.get(AVM_DATA))
		                .getSerializedData());
		List<ProductBenchmark> mapList  = productBenchmarkGroup.getProductBenchmarks();
		modelList = new ListModelList(mapList);
		grdInterestBenchmarkConfirm.setModel(modelList);
		grdInterestBenchmarkConfirm.setRowRenderer(createGridRowRenderer());
	}

	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6746293928727967576L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductBenchmark) data);
			}

			private void renderDataRow(Row row, ProductBenchmark productBenchmark) {
				// The product id is kept as the row value in string form so getArg can parse it
				// back with UUID.fromString.
				row.setValue(productBenchmark.getProductId().toString());
				// Children are added in a fixed order: code, name, date, rate, additional rate.
				// getArg and doValidate read them back by index 0 to 4, so this order must not
				// change.
				new Label(productBenchmark.getProductCode()).setParent(row);
				new Label(productBenchmark.getProductName()).setParent(row);
				new Label(sdf.format(productBenchmark.getEffectiveDate())).setParent(row);
				Decimalbox rateDecimalBox = new Decimalbox();
				Decimalbox additionalRateDecimalBox = new Decimalbox();
				rateDecimalBox.setVisible(true);
				rateDecimalBox.setParent(row);
				rateDecimalBox.setWidth("90%");
				rateDecimalBox.setFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
				// Stored rates are multiplied by BondsConstant.ONE_HUNDREDS for editing, and
				// getArg divides by the same constant when it reads them back.
				rateDecimalBox.setValue(couponFormat.format(productBenchmark.getBenchmarkRate().multiply(BondsConstant.ONE_HUNDREDS)));
				additionalRateDecimalBox.setVisible(true);
				additionalRateDecimalBox.setParent(row);
				additionalRateDecimalBox.setWidth("90%");
				additionalRateDecimalBox.setValue(couponFormat.format(productBenchmark.getAdditionalRate().multiply(BondsConstant.ONE_HUNDREDS)));
				additionalRateDecimalBox.setFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
			}
		};
	}

	/**
	 * Builds the arguments for the confirm page: the rejection details and AVM data passed
	 * straight through, a title, and a product benchmark group whose list is rebuilt from the
	 * current grid rows so that edited rates are carried forward.
	 */
	public Map<String, Object> getArg() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("interestBenchmarkName", arg.get("interestBenchmarkName"));
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		args.put(AVM_DATA, arg.get(AVM_DATA));
		args.put("title", CommonFns.getLabel("lbl.fi.ib.br.resubmit.confirmtitle"));
		List<ProductBenchmark> products = new ArrayList<ProductBenchmark>();
		List<Row> rows = grdInterestBenchmarkConfirm.getRows().getChildren();
		// The group is deserialized again from the stored payload so that its other fields are
		// kept while its product list is replaced below.
		ProductBenchmarkGroup  productBenchmarkGroup = (ProductBenchmarkGroup) Serialization
		        .deserializedObject(((AVMApplicationData) arg.get(AVM_DATA))
		                .getSerializedData());
		for (Row row : rows) {
			Label effectiveDateTextbox;
			Label productCodeTextbox = (Label) row.getChildren().get(0);
			Label productNameTextbox = (Label) row.getChildren().get(1);
			effectiveDateTextbox = (Label) row.getChildren().get(2);
			Decimalbox rateDecimalBox = (Decimalbox) row.getChildren().get(3);
			Decimalbox additionalRateDecimalBox = (Decimalbox) row.getChildren().get(4);
			ProductBenchmark productBenchmark = new ProductBenchmark();
			// Each rebuilt entry takes the benchmark id of the first stored entry; the grid has
			// one row per stored entry, so the list has an element whenever this loop runs.
			productBenchmark.setBenchmarkId(productBenchmarkGroup.getProductBenchmarks().get(0).getBenchmarkId());
			productBenchmark.setProductId(UUID.fromString(row.getValue().toString()));
			productBenchmark.setProductCode(productCodeTextbox.getValue());
			productBenchmark.setProductName(productNameTextbox.getValue());
			try {
				// If the label text does not parse, the error is logged and the entry has no
				// effective date set, and the save goes on.
				productBenchmark.setEffectiveDate(sdf.parse(effectiveDateTextbox.getValue()));
			} catch (ParseException pe) {
				log.error(pe.getMessage(), pe);
			}
			// getValue is non-null here only because onClick$btnSave runs doValidate before
			// calling getArg.
			productBenchmark.setBenchmarkRate(rateDecimalBox.getValue().divide(BondsConstant.ONE_HUNDREDS));
			productBenchmark.setAdditionalRate(additionalRateDecimalBox.getValue().divide(BondsConstant.ONE_HUNDREDS));
			products.add(productBenchmark);
		}
		productBenchmarkGroup.setProductBenchmarks(products);
		args.put("productBenchmarkGroup", productBenchmarkGroup);
		return args;
	}

	/**
	 * Returns false and shows the error label when any row's rate or additional rate box is empty,
	 * stopping at the first such row. The label is hidden first so that a corrected form clears an
	 * earlier error.
	 */
	public boolean doValidate() {
		errNotCompleteData.setVisible(false);
		boolean flag = true;
		List<Row> rows = grdInterestBenchmarkConfirm.getRows().getChildren();
		for (Row row : rows) {
			Decimalbox rateDecimalBox = (Decimalbox) row.getChildren().get(3);
			Decimalbox additionalRateDecimalBox = (Decimalbox) row.getChildren().get(4);
			if ((rateDecimalBox.getValue() == null) || (additionalRateDecimalBox.getValue() == null)) {
				flag = false;
				break;
			}
		}
		if (!flag) {
			errNotCompleteData.setVisible(true);
		}
		return flag;
	}

	/**
	 * Validation must come first, because getArg divides the box values without checking for null.
	 */
	public void onClick$btnSave(final Event e) {
		if (doValidate()) {
			navigateTo(ResourceHelper.getFiResource("zul.fiInterestBenchmarkeResubmitConfirm"), getArg(),
			        winFIInterestBenchmarkResubmit);
		}
	}

	/**
	 * Returns to the rejected list window held by the parent.
	 */
	public void onClick$btnBack(final Event e) {
		backTo(parent.getWinRejectedList(), winFIInterestBenchmarkResubmit);
	}
}
