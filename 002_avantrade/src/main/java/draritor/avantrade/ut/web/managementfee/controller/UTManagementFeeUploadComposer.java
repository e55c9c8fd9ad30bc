/*
 * Drives a ZK window for uploading management or switching fees for one product and period from an
 * Excel sheet. Browsing parses the sheet, using the layout for the chosen fee type, into
 * ManagementFeeFileUpload rows held in fileUploadedValues. The upload button then checks every
 * row's SINVEST code against the chosen product and records that product and the fee type. Submit
 * checks the form again and requires that the recorded fee type and product are still selected. It
 * then checks each distinct trail date against the product's period and the engine's eligibility
 * before handing the rows to ManagementFeeEngine, so the order must be browse, upload, submit.
 */
package draritor.avantrade.ut.web.managementfee.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.StringUtil;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.ManagementFeeType;
import draritor.avantrade.ut.model.domain.ManagementFeeFileUpload;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ManagementFeeEngine;
import draritor.avantrade.ut.web.util.ExcelUtil;
import draritor.avantrade.ut.web.util.InputDataUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTManagementFeeUploadComposer extends CommonComposer {

	private static final Logger logger = LogManager.getLogger(UTManagementFeeUploadComposer.class);
	private Window winUTManagementFeeUpload;
	private UTManagementFeeUploadMainComposer parent;
	
	/**
	 * Keys looked up in each parsed row map; getManagementFeeUploadResult reads them by array
	 * position, so reordering entries changes which field each cell fills.
	 */
	private final String[] MANAGEMENT_FEE_XLS_HDR 
										= {"TRAIL_DATE","SINVEST_CODE","PRODUCT_NAME","UNIT","OFFER_NAV","AUM","MANAGEMENT_FEE"};
	/**
	 * Read by position from 0 to 24 in getSwitchingFeeUploadResult, so inserting or moving a
	 * header shifts every later field.
	 */
	private final String[] SWITCHING_FEE_XLS_HDR
										= {"No.","Transaction Date","Transaction Type","Investor Fund Unit A/C No.",
								"Investor Fund Unit A/C Name","SID","Fund Code","Fund Name","Fund CCY","IM Code","IM Name",
								"CB Code","CB Name","SA Code","SA Name","Number of Units","NAV per Unit","Gross Transaction Amount",
								"Transaction Fee (Nominal)","Net Transaction Amount","Reference No.","SA Reference No.","Input Date",
								"Realized Gain/Loss","Remarks"};
	
	/**
	 * A switching-fee row is kept only if its trimmed Transaction Type is one of these; any other
	 * row is skipped without an error.
	 */
	private final String[] SWITCHING_FEE_TRX_TYPE = { "Switch-Out" };
	private final String[] UPLOAD_ALLOWED_FORMAT = { "xls", "xlsx" };
	/**
	 * Used both by ExcelUtil when reading cells and by the row converters to parse date text into
	 * Date.
	 */
	private final String MANAGEMENT_FEE_DATE_FORMAT = "yyyyMMdd";

	private List<ManagementFeeFileUpload> fileUploadedValues;
	private Media fileUploaded;
	private Textbox txtFileName;
	private Label errPeriodEmpty, errPeriodInvalid, errInvManagerEmpty,
					errProductEmpty, errFeeTypeEmpty, successUploadFile,
					errUploadFileEmpty, errUploadFile, errCommonError;
	private Listbox cmbPeriodMonth, cmbPeriodYear, cmbInvManager, cmbProduct;
	private Radiogroup rgrFeeType;
	private Button btnUploadFile;
	/**
	 * False until onClick$btnUploadFile has matched every row to the product; reset on each browse
	 * and on any failure.
	 */
	private boolean isUploaded = false;
	private Object uploadedProductId;
	/**
	 * Set to -1 until a file passes the structure check, so the fee-type match in
	 * isSameUploadSelection fails until then.
	 */
	private int uploadedFeeTypeIndex = -1;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit directly under a UTManagementFeeUploadMainComposer, or this cast
		// throws; submit later reads its create page from this parent.
		parent = (UTManagementFeeUploadMainComposer) winUTManagementFeeUpload.getParent();
		
		InputDataUtils.setManagementFeeType(rgrFeeType);
		InputDataUtils.setManagementFeePeriodMonth(cmbPeriodMonth, null);
		InputDataUtils.setManagementFeePeriodYear(cmbPeriodYear, null);
		InputDataUtils.setInvestmentManager(cmbInvManager, null);
		// Enabled only after a browsed file passes isValidFileStructure.
		btnUploadFile.setDisabled(true);
	}
	
	public void onSelect$cmbInvManager(Event event) throws DraritorException {
		errInvManagerEmpty.setVisible(false);
		
		// The product list depends on the manager, so the old choice is cleared before the list is
		// rebuilt.
		cmbProduct.setSelectedIndex(-1);
		UUID invManagerId = (UUID) cmbInvManager.getItemAtIndex(cmbInvManager.getSelectedIndex()).getValue();
		InputDataUtils.setProductsByInvestmentManager(cmbProduct, invManagerId, null); 
	}
	
	public void onUpload$btnBrowseFile(UploadEvent event) {
		// The fee type must be chosen first because it decides which header layout the sheet is
		// parsed with.
		if (ComponentValidation.isEmptyRadio(rgrFeeType, errFeeTypeEmpty))
			return;
		
		successUploadFile.setVisible(false);
		errUploadFileEmpty.setVisible(false);
		errUploadFile.setVisible(false);
		btnUploadFile.setDisabled(true);
		
		txtFileName.setValue("");
		// A new browse drops earlier rows and the confirmed state, so submit is blocked until this
		// file is confirmed too.
		fileUploadedValues = new ArrayList<ManagementFeeFileUpload>();
		fileUploaded = event.getMedia();
		isUploaded = false;
		// The extension is compared in lower case, so a format reported as "XLSX" is accepted.
		if (!Arrays.asList(UPLOAD_ALLOWED_FORMAT).contains(fileUploaded.getFormat().toLowerCase())) {
			errUploadFile.setValue(CommonFns.getLabel("msg.ut.managementfee.invalidfileformat"));
			errUploadFile.setVisible(true);
		} else if (isValidFileStructure(fileUploaded)) {
			txtFileName.setValue(fileUploaded.getName());
			uploadedFeeTypeIndex = rgrFeeType.getSelectedIndex();
			btnUploadFile.setDisabled(false);
		}
		
	}
	
	public void onClick$btnUploadFile(Event event) {
		successUploadFile.setVisible(false);
		errUploadFile.setVisible(false);
		if (fileUploaded == null) {
			errUploadFileEmpty.setVisible(true);
			return;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbProduct, errProductEmpty))
			return;
		
		try {
			Product product = (Product) cmbProduct.getSelectedItem().getValue();
			// Each row must carry the product's issuer code, with both sides trimmed; a null code
			// counts as a mismatch, and the first mismatch stops the loop.
			for (ManagementFeeFileUpload upload : fileUploadedValues) {
				if (upload.getSinvestCode() == null 
						|| !product.getIssuerProductCode().trim().equals(upload.getSinvestCode().trim())) {
					
					logger.error("Found not match SINVEST product code : [{}] - [{}]",
										upload.getSinvestCode(), upload.getSinvestCode());
					throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "Found not match SINVEST product code : "
															.concat(upload.getSinvestCode()));
				}
			}
			
			successUploadFile.setVisible(true);
			uploadedProductId = product.getProductId();
			isUploaded = true;
		} catch (DraritorException | RuntimeException e) {
			logger.error("Failed to process upload file : {}", e.getMessage(), e);
			// Parsed rows are discarded on a mismatch, so the user has to browse again before any
			// submit.
			fileUploadedValues = new ArrayList<ManagementFeeFileUpload>();
			errUploadFile.setValue(CommonFns.getLabel("msg.ut.managementfee.invalidfilestructure", new Object[] {e.getMessage()}));
			errUploadFile.setVisible(true);
			isUploaded = false;
		}
		
	}
	
	public void onClick$btnSubmit(Event event) {
		errCommonError.setVisible(false);
		try {
			// Validation runs first because isEligibleUpload reads the selected items without null
			// checks.
			if (!validate())
				return;
			
			if (!isEligibleUpload())
				return;

			logger.debug("Upload fee for period {}-{} and products : {}",
					cmbPeriodYear.getSelectedItem().getValue(), cmbPeriodMonth.getSelectedItem().getValue(),
					cmbProduct.getSelectedItem().getValue());
			ReturnCode result = doUploadFee();
			Map<String, Object> args = new HashMap<String, Object>();
			// The parent's create page and the message for the engine's return code are passed to
			// the notification page, whether or not the engine reported success.
			args.put("zul", parent.getCreateZul());
			args.put("Notification", MessageHelper.getMessage(result));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTManagementFeeUpload);
		} catch (DraritorException | RuntimeException e) {
			logger.error("Failed to upload fee : {}", e.getMessage(), e);
			errCommonError.setValue(CommonFns.getLabel("msg.ut.managementfee.faileduploadfee",
												new Object[] {e.getMessage()}));
			errCommonError.setVisible(true);
		}
	}
	
	
	
	/********** -- START : HELPER METHOD -- **********/

	private boolean validate() throws DraritorException {
		// Every check below runs, not stopping at the first failure, so each empty field shows its
		// own error label at once.
		boolean flag = true;
		
		errProductEmpty.setVisible(false);
		errPeriodInvalid.setVisible(false);
		if (!ComponentValidation.isEmptyCombobox(cmbPeriodMonth, errPeriodEmpty) 
				&& !ComponentValidation.isEmptyCombobox(cmbPeriodYear, errPeriodEmpty)) {
			
			// must be smaller than current period
			Date currDate = new Date();
			String currPeriod = DateUtil.getYear(currDate).concat(DateUtil.getMonth(currDate));
			// The month is left-padded to two digits so that a plain string comparison of year and
			// month orders periods in time (month 7 becomes "07"); the period must be strictly
			// before the current one.
			String selectedPeriod = cmbPeriodYear.getSelectedItem().getValue().toString()
								.concat(StringUtil.pad(cmbPeriodMonth.getSelectedItem().getValue().toString(),
															2, '0', 0));
			if (currPeriod.compareTo(selectedPeriod) <= 0) {
				errPeriodInvalid.setVisible(true);
				flag = false;
			} else 
				errPeriodInvalid.setVisible(false);
			
		} else
			flag = false;
		
		if (ComponentValidation.isEmptyRadio(rgrFeeType, errFeeTypeEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbInvManager, errInvManagerEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbProduct, errProductEmpty))
			flag = false;
		
		// Submit needs a confirmed upload made with the fee type and product that are still
		// selected.
		if (fileUploaded == null || !isUploaded || !isSameUploadSelection()) {
			errUploadFileEmpty.setVisible(true);
			flag = false;
		} else
			errUploadFileEmpty.setVisible(false);

		return flag;
	}

	private boolean isSameUploadSelection() {
		// Products are compared by id through Objects.equals, so a changed product selection fails
		// even if the rows would match.
		return rgrFeeType.getSelectedIndex() == uploadedFeeTypeIndex && cmbProduct.getSelectedItem() != null
				&& Objects.equals(((Product) cmbProduct.getSelectedItem().getValue()).getProductId(), uploadedProductId);
	}

	private boolean isEligibleUpload() throws DraritorException {
		Calendar startPeriod = Calendar.getInstance();
		Calendar endPeriod = Calendar.getInstance();
		ManagementFeeType feeType = ManagementFeeType
									.valueOf(Short.parseShort(rgrFeeType.getSelectedItem().getValue()));
		Product product = (Product) cmbProduct.getSelectedItem().getValue();
		// The period list values are cast to int, so the lists must hold Integer values.
		int periodYear = (int) cmbPeriodYear.getSelectedItem().getValue();
		int periodMonth = (int) cmbPeriodMonth.getSelectedItem().getValue();
		// Duplicate trail dates collapse by Date equality, which compares exact milliseconds.
		List<Date> listUploadedFeeDate = fileUploadedValues.stream()
				.map(ManagementFeeFileUpload::getTrailDate)
				.distinct()
				.collect(Collectors.toList());

		try {
			// startPeriod and endPeriod are outputs: the engine fills them in place for this
			// product and period.
			getEngine().setStartAndEndPeriodFromProductSetup(product.getProductId(), periodYear, periodMonth, startPeriod, endPeriod);
			for (Date feeDate : listUploadedFeeDate) {
				// Both bounds are inclusive, so a date equal to the start or the end is accepted.
				if ((feeDate.before(startPeriod.getTime()))
						|| (feeDate.after(endPeriod.getTime()))) {
					throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
									CommonFns.getLabel("msg.ut.managementfee.faileduploadfeedatenotfound",
														new Object[] {CommonFns.getLabel(feeType.getLabel()), product.getProductName(),
																new SimpleDateFormat("dd-MM-yyyy").format(feeDate)}));
				}
			}

			// With no rows, for example a switching sheet that has no Switch-Out lines, the engine
			// eligibility check is skipped and true is returned.
			if (!listUploadedFeeDate.isEmpty()) {
				ReturnCode result = getEngine().isEligibleUploadFee(feeType, product, listUploadedFeeDate);
				if (result != ReturnCode.MANAGEMENT_FEE_ELIGIBLE_TO_SUBMIT)
					throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), 
							MessageHelper.getMessage(result));
			}

			return true;
		} catch (DraritorException e) {
			errCommonError.setValue(e.getMessage());
			errCommonError.setVisible(true);
		}
		
		return false;
	}
	
	private boolean isValidFileStructure(Media media) {
		try {
			// The radio value must be a numeric string that ManagementFeeType can map, or parsing
			// throws into the catch below.
			ManagementFeeType feeType = ManagementFeeType.valueOf(Short.parseShort(rgrFeeType.
					                                        getSelectedItem().getValue()));
			if (feeType == ManagementFeeType.SWITCHING_FEE)
				fileUploadedValues = getSwitchingFeeUploadResult(ExcelUtil
									.readExcel(media.getStreamData(), 0, SWITCHING_FEE_XLS_HDR, MANAGEMENT_FEE_DATE_FORMAT));
			else
				fileUploadedValues = getManagementFeeUploadResult(ExcelUtil
							.readExcel(media.getStreamData(), 0, MANAGEMENT_FEE_XLS_HDR, MANAGEMENT_FEE_DATE_FORMAT));
			
			return true;
		} catch (DraritorException | IOException | InvalidFormatException 
											| ParseException | RuntimeException e) {
			logger.error("Failed to validate values from file uploaded : {}", e.getMessage(), e);
			fileUploadedValues = new ArrayList<ManagementFeeFileUpload>();
			errUploadFile.setValue(CommonFns.getLabel("msg.ut.managementfee.invalidfilestructure", new Object[] {e.getMessage()}));
			errUploadFile.setVisible(true);
		}
		
		return false;
	}
	
	private List<ManagementFeeFileUpload> getManagementFeeUploadResult(List<HashMap<String, String>> values) throws ParseException {
		final String[] header = MANAGEMENT_FEE_XLS_HDR;
		List<ManagementFeeFileUpload> result = new ArrayList<ManagementFeeFileUpload>();
		for (HashMap<String, String> valueMap : values) {
			ManagementFeeFileUpload item = new ManagementFeeFileUpload();
			// A missing cell gives null, which the date or number parser rejects with a runtime
			// exception; isValidFileStructure catches it.
			item.setTrailDate(new SimpleDateFormat(MANAGEMENT_FEE_DATE_FORMAT).parse(valueMap.get(header[0])));
			item.setSinvestCode(valueMap.get(header[1]));
			item.setProductName(valueMap.get(header[2]));
			item.setUnit(Double.parseDouble(valueMap.get(header[3])));
			item.setOfferNav(Double.parseDouble(valueMap.get(header[4])));
			item.setAum(Double.parseDouble(valueMap.get(header[5])));
			item.setFeeAmount(Double.parseDouble(valueMap.get(header[6])));
			
			result.add(item);
		}
		
		return result;
	}
	
	private List<ManagementFeeFileUpload> getSwitchingFeeUploadResult(List<HashMap<String, String>> values) throws ParseException {
		final String[] header = SWITCHING_FEE_XLS_HDR;
		List<ManagementFeeFileUpload> result = new ArrayList<ManagementFeeFileUpload>();
		for (HashMap<String, String> valueMap : values) {
			// Rows with no transaction type are skipped, as are rows of any type not in
			// SWITCHING_FEE_TRX_TYPE.
			if (valueMap.get(header[2]) == null 
					|| !Arrays.asList(SWITCHING_FEE_TRX_TYPE).contains(valueMap.get(header[2]).trim()))
				continue;
			
			ManagementFeeFileUpload item = new ManagementFeeFileUpload();
			item.setTrailDate(new SimpleDateFormat(MANAGEMENT_FEE_DATE_FORMAT).parse(valueMap.get(header[1])));
			item.setTrxType(valueMap.get(header[2]));
			item.setFundAccUnitNo(valueMap.get(header[3]));
			item.setFundAccUnitName(valueMap.get(header[4]));
			item.setSid(valueMap.get(header[5]));
			item.setSinvestCode(valueMap.get(header[6]));
			item.setProductName(valueMap.get(header[7]));
			item.setFundCCY(valueMap.get(header[8]));
			item.setInvManagerCode(valueMap.get(header[9]));
			item.setInvManagerName(valueMap.get(header[10]));
			item.setCbCode(valueMap.get(header[11]));	
			item.setCbName(valueMap.get(header[12]));
			item.setSaCode(valueMap.get(header[13]));
			item.setSaName(valueMap.get(header[14]));
			item.setUnit(Double.parseDouble(valueMap.get(header[15])));
			item.setOfferNav(Double.parseDouble(valueMap.get(header[16])));
			item.setGrossTrxAmount(Double.parseDouble(valueMap.get(header[17])));
			item.setFeeAmount(Double.parseDouble(valueMap.get(header[18])));
			item.setNetTrxAmount(Double.parseDouble(valueMap.get(header[19])));
			item.setReferenceNo(valueMap.get(header[20]));
			item.setSaReferenceNo(valueMap.get(header[21]));
			item.setInputDate(new SimpleDateFormat(MANAGEMENT_FEE_DATE_FORMAT).parse(valueMap.get(header[22])));
			item.setRealizedGainLoss(Double.parseDouble(valueMap.get(header[23])));
			item.setRemarks(valueMap.get(header[24]));
			// The switching sheet has no AUM column, so AUM is derived as units times NAV per unit
			// (100 units at 1.5 gives 150).
			item.setAum(item.getUnit() * item.getOfferNav());
			
			result.add(item);
		}
		
		return result;
	}

	private ReturnCode doUploadFee() throws DraritorException {
		ManagementFeeType feeType = ManagementFeeType
				.valueOf(Short.parseShort(rgrFeeType.getSelectedItem().getValue()));
		logger.debug("Fee type : {}", feeType);
		
		// Sends the rows from the last successful parse, which onClick$btnUploadFile has already
		// matched to this product.
		return getEngine().uploadFee(feeType, (Product) cmbProduct.getSelectedItem().getValue(),
										fileUploadedValues);
	}
	
	private ManagementFeeEngine getEngine() {
		// The engine bean is fetched from the application context by name on every call.
		return (ManagementFeeEngine) ContextHelper.getApplicationContext().
				                    getBean("ManagementFeeEngine");
	}
	
	/********** -- END   : HELPER METHOD -- **********/
	
}
