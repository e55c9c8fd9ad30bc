/*
 * Confirmation step of the STG export: it lists the chosen products in a grid and, on confirm,
 * writes export files for them. doAfterCompose registers this window with its MainWinExportSTGFile
 * parent and fills the grid from the "products" entry of arg. onClick$btnConfirm calls doProcess,
 * which also reads "beginDate", "endDate" and "ltbSecurityTypeValue" from arg, and turns its
 * ReturnCode into a notification page or an error label. Files are written only for unit trust,
 * one per file type that has ordered transactions, under exported/<setting generator
 * name>/<productCode>_<yyyyMMdd>.
 */
package draritor.avantrade.foundation.web.exportfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FileTypeUnitTrust;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductLookup;
import draritor.avantrade.foundation.model.domain.SettingGenerator;
import draritor.avantrade.foundation.model.engine.ExportFileEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SettingGeneratorEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationExportFileSTGCreateConfirmComposer extends
		CommonComposer {

	private static final long serialVersionUID = -5371954257054810939L;

	/*------------ Window --------------*/
	private Window winExportFileSTGConfirm;

	/*------------ Other ---------------*/
	private MainWinExportSTGFile parent;

	/*------------ Errors --------------*/
	private Label errCommonError;

	/*------------ Grid ----------------*/
	private Grid gridSearchResult;

	/**
	 * Wraps the same product list that doProcess later reads from arg, so the grid shows exactly
	 * the products that will be exported.
	 */
	protected ListModelList modelList;

	private static final Logger logger = LogManager
			.getLogger(FoundationExportFileSTGCreateConfirmComposer.class);

	@Override
	@SuppressWarnings({ "unchecked" })
	public void doAfterCompose(Component comp) throws Exception {
		// The window field used on the next line is read only after this call, so it must come
		// first.
		super.doAfterCompose(comp);

		// Main Window
		parent = (MainWinExportSTGFile) winExportFileSTGConfirm.getParent();
		// Hands the parent this window; the back button later asks the same parent for its create
		// window.
		parent.setWinConfirm(winExportFileSTGConfirm);

		/* Init */

		// --------- Grid -----------

		modelList = new ListModelList(
				(List<ProductLookup>) arg.get("products"));

		// The model is set before the renderer, and the renderer turns each ProductLookup in it
		// into one row.
		gridSearchResult.setModel(modelList);
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Each row gets four label cells in a fixed order: product code, product name, investment
	 * display name and currency.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3543102066774887215L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductLookup) data);
			}

			private void renderDataRow(Row row, ProductLookup prod)
					throws DraritorException {

				new Label(prod.getProductCode()).setParent(row);
				new Label(prod.getProductName()).setParent(row);
				// A null display name shows as "-", so every row keeps four cells and the columns
				// stay aligned.
				if (prod.getInvDisplayName() != null)
					new Label(prod.getInvDisplayName()).setParent(row);
				else
					new Label("-").setParent(row);
				new Label(prod.getCurrency()).setParent(row);

			}
		};
	}

	/**
	 * Returns the result of the first failed export file, or else of the last one written. It returns null when nothing was
	 * written, either because no product had transactions or because the security type is not unit
	 * trust.
	 */
	public ReturnCode doProcess() throws DraritorException, IOException {
		
		// The three engines are fetched by bean name from the application context on every call.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		ExportFileEngine engine = (ExportFileEngine) ContextHelper
				.getApplicationContext().getBean("ExportFileEngine");
		SettingGeneratorEngine sEngine = (SettingGeneratorEngine) ContextHelper
				.getApplicationContext().getBean("FoundationSettingGeneratorEngine");

		
		// Stays null unless at least one export file is written; the confirm handler reads null as
		// "nothing to export".
		ReturnCode returnCode = null;

		List<Map<String, Object>> transactions;

		// The time of day is stripped from both range ends before the transactions are queried.
		Date beginDate = DateUtil.getDateOnly((Date) arg.get("beginDate"));
		Date endDate = DateUtil.getDateOnly((Date) arg.get("endDate"));
		// Stamps directory and file names with today's date, not the range, as eight digits
		// yyyyMMdd.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		List<ProductLookup> products = (List<ProductLookup>) arg.get("products");

		for (ProductLookup product : products) {
			// These defaults apply to any product that has no setting generator.
			boolean useHeader = false;
			String extention = ".txt";
			String delimiter = ";";
			UUID productId = product.getProductId();
			String productCode = product.getProductCode();
			String productName = product.getProductName();

			String pathTemplate = null;
			String outputFile = null;
			String type = null;
			SettingGenerator settingGenerator = sEngine
					.getSettingGeneratorByProductId(productId);

			String setGenName = null;
			if (settingGenerator != null) {
				// The header is used only when the stored flag equals the code of
				// BooleanStatus.Yes.
				useHeader = settingGenerator.getHeaderFlag().shortValue() == BooleanStatus.Yes
						.getCode();
				extention = settingGenerator.getExtention();
				delimiter = settingGenerator.getDelimiterValue();
				setGenName = settingGenerator.getSettingGeneratorName();
			}

			// For product code "ABC" this gives "ABC_" followed by today's yyyyMMdd.
			String dirName = productCode + "_" + sdf.format(new Date());
			
			// Stays "" when the DATE_FORMAT lookup has no ID_DATE entry, and is passed that way to
			// the transaction query.
			String dateFormat = "";
			
			List<LookupDetail> lookupDetails = referenceLookupEngine.getLookupByCategory(LookupCategory.DATE_FORMAT);
			// Takes the value of the first lookup entry whose code is "ID_DATE".
			for (LookupDetail detail : lookupDetails) {
				if(detail.getLookupCode().equals("ID_DATE")){
					dateFormat = detail.getLookupValue();
					break;
				}
			}
			
			// Only unit trust exports anything; for other security types the product is skipped
			// and the return code is left unchanged.
			if (Integer.parseInt(arg.get("ltbSecurityTypeValue").toString()) == SecurityType.UNIT_TRUST
					.getCode()) {
				
				String custodyName = product.getCustodyName();
				File f =  ContextHelper.getWorkingDirectory("exported/"+setGenName+"/"+dirName);
				// An existing directory for the same product and day is removed first, so a rerun
				// replaces earlier output.
				if(f.exists()) FileUtils.deleteDirectory(f);
				f.mkdirs();
				
				// Every FileTypeUnitTrust value is tried; only types with transactions produce a
				// file.
				for (FileTypeUnitTrust ft : FileTypeUnitTrust.values()) {
					type = ft.getValue();

					// Loads only ORDERED transactions of this file type and product within the
					// date range.
					transactions = engine.loadTransactionSTGList(type,
							TransactionStatus.ORDERED.getCode(), beginDate,
							endDate, productCode, dateFormat);

					try {
						if (transactions != null && transactions.size() > 0) {
							// The template name appends ft in its string form, which can differ
							// from the type value used elsewhere.
							pathTemplate = ContextHelper.getWorkingDirectory(
									"FileTemplate/" + productCode + ft + ".xml")
									.getAbsolutePath();
							
							// The file name is custody_product_type_yyyyMMdd; the extension is
							// passed to processExportFile separately.
							outputFile = ContextHelper.getWorkingDirectory(
									"exported/"+ setGenName + "/" + dirName + "/"
											+ custodyName + "_" + productName + "_"
											+ type + "_" + sdf.format(new Date()))
									.getAbsolutePath();
							// A failed result is kept; otherwise the caller sees the outcome of
							// the last file written.
							ReturnCode fileReturnCode = engine.processExportFile(type,
									pathTemplate, transactions, outputFile,
									useHeader, extention, delimiter);
							if (returnCode == null || !returnCode.isError())
								returnCode = fileReturnCode;
						}
					} catch (FileNotFoundException e) {
						// Logs the cause here and rethrows, so that onClick$btnConfirm can show
						// its file-not-found message.
						logger.error(e.getMessage(), e);
						throw new FileNotFoundException();
					}

					logger.debug("size transaction="
							+ (transactions != null ?
									transactions.size() : " null"));
				}
				
				// Drop the export directory again when no file was written into it
				if (f.list().length == 0) FileUtils.deleteDirectory(f);
			}
		}
		return returnCode;
	}

	/*------------ OnClick Buttons --------------*/
	public void onClick$btnConfirm(Event e) throws DraritorException {

		// Clears any error left from an earlier attempt before this one runs.
		errCommonError.setVisible(false);

		// This local map, not the composer's arg that doProcess reads, carries the zul and title
		// to the notify page.
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("zul", parent.getCreateZul());
		arg.put("title",
				CommonFns.getLabel("lbl.foundation.exportfile.titlenotif"));

		try {

			ReturnCode returnCode = doProcess();
			// A null result means no file was written, which is shown as the empty message rather
			// than as a failure.
			if (returnCode == null) {
				errCommonError.setVisible(true);
				errCommonError
						.setValue(CommonFns
								.getLabel("msg.exportfile.create.empty"));
			} else if (!returnCode.isError()) {
				arg.put("Notification",
						CommonFns.getLabel("msg.exportfile.create.success"));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
						arg, winExportFileSTGConfirm);
			} else {
				errCommonError.setVisible(true);
				errCommonError
						.setValue(CommonFns
								.getLabel("msg.exportfile.create.failed"));
			}


		} catch (FileNotFoundException fne) {
			// This catch must come before the IOException one, because FileNotFoundException is a
			// subclass of it.
			errCommonError.setVisible(true);
			errCommonError.setValue(CommonFns
					.getLabel("msg.exportfile.create.filenotfound"));
		} catch (IOException ioe) {
			logger.error(ioe.getMessage(), ioe);
			errCommonError.setVisible(true);
			errCommonError.setValue(CommonFns
					.getLabel("msg.exportfile.create.failed"));
		}

	}

	public void onClick$btnBack(Event e) {
		// Returns to the create window that the parent holds.
		backTo(parent.getWinCreate(), winExportFileSTGConfirm);
	}
}
