/*
 * Runs the allotment upload screen. It fills the product list from the reference lookup engine and
 * makes the user pick a product and an allotment date. With those set, the user can either
 * download a generated allotment file or upload one for the allotment engine to parse. A parsed
 * upload is kept in fields, summed into face value and allotted totals, and shown in a grid whose
 * rows link to a detail screen. The upload button then passes the kept list, date and product code
 * to the confirm screen, so a file must be parsed before that button does anything.
 */
package draritor.avantrade.fi.web.allotmentupload.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Allotment;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.AllotmentEngine;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FIAllotmentUploadComposer extends CommonComposer {

	private static final long serialVersionUID = -5824795573657777482L;

	private Window winFIAllotmentUpload;
	private AbstractMainWindowCreate parent;
	private Label errAllotmentUpload;
	private Label errAllotmentDownload;
	private Label errProductCode;
	private Label errAllotmentDate;
	private Textbox txtUpload;
	private Listbox cmbProductCode;
	private DateboxRefined dtAllotmentDate;
	private Label lblTotalFaceValue;
	private Label lblTotalAlloted;

	/**
	 * Running sums, reset to zero on each refreshGrid, so a second upload replaces the earlier
	 * totals instead of adding to them.
	 */
	private BigDecimal totalFaceValue = BigDecimal.ZERO;
	private BigDecimal totalAlloted = BigDecimal.ZERO;

	private ListModelList modelList;
	private Grid gridResult;
	private Div divResult;
	/**
	 * Row counter shared with the row renderer; refreshGrid sets it to 1 before a new model is
	 * attached, so numbering restarts for each upload.
	 */
	private int index;

	/**
	 * Last parsed upload, null until a file is read. A later read that returns null overwrites it
	 * with null, so btnUpload then shows the upload error.
	 */
	private List<Allotment> allotments;
	/**
	 * Product code and date are captured at upload time, so changing the combo or date after
	 * uploading does not change what goes to the confirm screen.
	 */
	private Date allotmentDate;
	private String productCode;	
	private Button btnBrowse;

	/**
	 * Pattern read from the FI resources under format.decimal.nom; used for both the total labels
	 * and the grid cells.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource("format.decimal.nom"));

	protected static final String ZUL_DETAIL_NAME = "zul.fiAllotmentDetail";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);
		// The parent must be an AbstractMainWindowCreate or the cast fails; registering this
		// window on it lets the confirm screen's back button return here.
		parent = (AbstractMainWindowCreate) winFIAllotmentUpload.getParent();
		parent.setWinCreate(winFIAllotmentUpload);

		loadProductCode();

		dtAllotmentDate.setFormat(FormatterUtil.getDateFormat());
		dtAllotmentDate.setValue(DateUtil.getDateOnly(new Date()));


		modelList = new ListModelList();
		gridResult.setRowRenderer(createGridRowRenderer());
		
		// Called once at load so the browse button starts disabled until a product is chosen.
		onSelect$cmbProductCode();

	}

	/**
	 * Each IPO product becomes one item labelled with its code and holding its product id, which
	 * the upload and download handlers later cast to UUID.
	 */
	private void loadProductCode() throws DraritorException {

		Listitem listitem;
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		List<Product> productList = fiReferenceLookupEngine.listProductIPO();

		for (Product product : productList) {

			listitem = new Listitem();
			listitem.setLabel(product.getProductCode());
			listitem.setValue(product.getProductId());
			listitem.setParent(cmbProductCode);
		}
	}

	/**
	 * Reads the file only when both a product and a date are set; otherwise it only shows the
	 * matching error labels. A null result from the engine shows the upload error and leaves the
	 * previous grid on screen.
	 */
	public void onUpload$btnBrowse(UploadEvent e) throws DraritorException {

		// Errors from earlier actions are hidden first, so only this attempt's outcome is shown.
		errAllotmentUpload.setVisible(false);
		errAllotmentDownload.setVisible(false);
		errAllotmentDate.setVisible(false);
		errProductCode.setVisible(false);
		
		if (ComponentValidation.isSelected(cmbProductCode) && dtAllotmentDate.getValue() != null) {

			AllotmentEngine engine = (AllotmentEngine) ContextHelper
					.getApplicationContext().getBean("AllotmentEngine");

			UploadEvent ue = e;
			Media media = ue.getMedia();

			txtUpload.setValue(media.getName());
			productCode = cmbProductCode.getSelectedItem().getLabel();
			allotmentDate = dtAllotmentDate.getValue();

			allotments = engine.readAllotmentFile(media.getStreamData(),
					(UUID) cmbProductCode.getSelectedItem().getValue(),
					cmbProductCode.getSelectedItem().getLabel(),
					allotmentDate);

			if (allotments != null) {

				refreshGrid();

			} else {

				errAllotmentUpload.setVisible(true);
			}
		} else {

			if (!ComponentValidation.isSelected(cmbProductCode)) {
				errProductCode.setVisible(true);
			}
			if (dtAllotmentDate.getValue() == null) {
				errAllotmentDate.setVisible(true);
			}
		}

	}

	public void onSelect$cmbProductCode() throws DraritorException {

		if (ComponentValidation.isSelected(cmbProductCode)) {

			btnBrowse.setDisabled(false);

		} else {

			btnBrowse.setDisabled(true);
		}

	}

	/**
	 * Example: two rows with face values 100 and 250 and allotted values 80 and 250 give totals of
	 * 350 and 330.
	 */
	private void refreshGrid() {

		totalFaceValue = BigDecimal.ZERO;
		totalAlloted = BigDecimal.ZERO;
		for (Allotment allotment : allotments) {

			totalFaceValue = totalFaceValue.add(allotment.getFaceValue());
			totalAlloted = totalAlloted.add(allotment.getAllottedValue());
		}

		index = 1;

		modelList = new ListModelList(allotments);
		gridResult.setModel(modelList);

		divResult.setVisible(true);
		lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
		lblTotalAlloted.setValue(numberFormatDecimal.format(totalAlloted));

	}

	/**
	 * Uses the same product and date check as upload. The engine builds a file for that choice,
	 * which is sent to the browser as application/x-msaccess; a null file shows the download error
	 * instead.
	 */
	public void onClick$btnDownload(Event e) throws DraritorException, FileNotFoundException {

		errAllotmentDownload.setVisible(false);
		errAllotmentUpload.setVisible(false);
		errProductCode.setVisible(false);
		errAllotmentDate.setVisible(false);
		
		if (ComponentValidation.isSelected(cmbProductCode) && dtAllotmentDate.getValue() != null) {

			AllotmentEngine engine = (AllotmentEngine) ContextHelper
					.getApplicationContext().getBean("AllotmentEngine");

			File file = engine.generateAllotmentFile(
					(UUID) cmbProductCode.getSelectedItem().getValue(),
					cmbProductCode.getSelectedItem().getLabel(),
					dtAllotmentDate.getValue());

			if (file != null) {

				Filedownload.save(file, "application/x-msaccess");

			} else {

				errAllotmentDownload.setVisible(true);
			}
		} else {

			if (!ComponentValidation.isSelected(cmbProductCode)) {
				errProductCode.setVisible(true);
			}
			if (dtAllotmentDate.getValue() == null) {
				errAllotmentDate.setVisible(true);
			}

		}
	}

	public void onClick$btnUpload(Event e) {

		errAllotmentDate.setVisible(false);
		errProductCode.setVisible(false);
		errAllotmentUpload.setVisible(false);
		errAllotmentDownload.setVisible(false);
		
		// The confirm screen iterates this list, so it is only entered with at least one parsed
		// allotment.
		if (allotments != null && allotments.size() > 0) {

			navigateTo(ResourceHelper
					.getFiResource("zul.fiAllotmentUploadConfirm"), getArgs(),
					winFIAllotmentUpload);
		} else {
			// ShowMessage
			errAllotmentUpload.setVisible(true);
		}
	}

	/**
	 * Keys must match what FIAllotmentUploadConfirmComposer reads from arg: allotments,
	 * allotmentDate and productCode.
	 */
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("allotments", allotments);
		args.put("allotmentDate", allotmentDate);
		args.put("productCode", productCode);
		return args;
	}

	/**
	 * Each row gets four cells: running number, transaction link, formatted face value and
	 * formatted allotted value.
	 */
	private SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -2989774925161685280L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Allotment) data);
			}

			private void renderDataRow(Row row, Allotment allotment) {

				// Post-increments the composer's shared counter, so the first row rendered after
				// refreshGrid shows 1.
				new Label(index++ + "").setParent(row);
				createDataLink(allotment).setParent(row);
				new Label(numberFormatDecimal.format(allotment.getFaceValue()))
						.setParent(row);
				new Label(numberFormatDecimal.format(allotment
						.getAllottedValue())).setParent(row);
			}
		};
	}

	/**
	 * The link shows the transaction number. A click opens the detail screen in place of this
	 * window, passing the transaction id under transactionId.
	 */
	private A createDataLink(final Allotment allotment) {

		A link = new A();
		link.setLabel(allotment.getTrxNo());

		link.addEventListener(Events.ON_CLICK,
				new SerializableEventListener() {

					private static final long serialVersionUID = 5711561342545296500L;

					@Override
					public void onEvent(Event event) throws Exception {

						if (event.getName().equals(Events.ON_CLICK)) {

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("transactionId", allotment.getTrxId());
							navigateTo(ResourceHelper
									.getFiResource(ZUL_DETAIL_NAME), args,
									winFIAllotmentUpload);

						}
					}

				});
		return link;
	}

}
