/*
 * Backs a ZK upload window where a user picks one of ten import file types, uploads a text, CSV or
 * Excel file, and then confirms it. The upload handler reads the file into instance fields (datas,
 * dataNAV, dataRedmAcct, failReports, dataExcel, count), with a parser for each type. The Upload
 * button handler then runs doValidate against those same fields and, if it passes, opens the
 * confirm page with the map built by getArgs. State therefore carries from one event to the next:
 * an upload must come before validation, and the selected type is read again at each stage.
 * Problems are reported through error labels and a text box rather than returned to the caller.
 */
package draritor.avantrade.sinvest.web.importdata.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.dao.SingleIdentityDAO;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.UploadFailSidReport;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.sinvest.model.engine.ImportDataEngine;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;
import draritor.avantrade.sinvest.web.util.ExcelUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonalDetail;
import draritor.avantrade.ut.model.domain.UploadSubscriptionFileDetail;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;
import draritor.avantrade.ut.model.engine.UploadCustomerPersonalEngine;
import draritor.avantrade.ut.model.engine.UploadSubscriptionFileEngine;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Composer built on CommonComposer. winImportData, ltbFileType, the labels, text boxes and
 * btnUpload are read but never assigned in this class, so they must already be wired from the page
 * before doAfterCompose uses them.
 */
public class SinvestImportDataSearchComposer extends CommonComposer {
	private static final long serialVersionUID = -3714888776869225322L;
	
	/**
	 * The window that holds winImportData. doAfterCompose casts it to AbstractMainWindowCreate and
	 * hands winImportData to it, so the page must nest this window inside such a container.
	 */
	private AbstractMainWindowCreate parent;

	private static final String NAV_DIR = "uploadfile.folder.nav";
	private static final String	FILE_SEPARATOR = System.getProperty("file.separator");
	private static final String	FILE_EXT = ".csv";
	private static final String FILE_JOIN_CHAR = "_";
	/**
	 * Formats the NAV date in the "code(date)" entries that the NAV checks join into their error
	 * messages. It uses the application's configured date format.
	 */
	private SimpleDateFormat fmt = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getFoundationResource("file.format"));
	
	/**
	 * errImportData shows the one-line result of parsing and of the NAV, distributed income,
	 * liquidation and fail report checks. errFileTypeEmpty is handed to the empty-choice check.
	 * errFileNotMatch is shown when the uploaded format is not one the chosen type takes.
	 */
	private Label errImportData,errFileTypeEmpty, errFileNotMatch;
	/**
	 * errImportExcelData shows every row message collected in errTextbox for the customer and
	 * subscription sheets. txtFileName shows the uploaded name, and getArgs forwards parsed data
	 * only while it is non-empty.
	 */
	private Textbox errImportExcelData,txtFileName;
	private Window winImportData;
	private Listbox ltbFileType;
	
	/**
	 * Parsed rows for the pipe-text, CSV, liquidation and SID types, one String[] per line. For
	 * the Excel sheet and fail report types it holds only placeholder rows. getArgs checks this
	 * list for null to decide whether any parsed data is forwarded, which is why those readers
	 * still fill it.
	 */
	private List<Object[]> datas;
	/**
	 * NAV rows built by processCSS, each a seven-slot list. The validate*NAV methods all read it
	 * and skip their check while it is null.
	 */
	private List<Object>[] dataNAV;
	/**
	 * One UploadFailSidReport for each fail report row that had at least one of its key fields
	 * filled. validateFailReport rebuilds it on each upload.
	 */
	private List<UploadFailSidReport> failReports;
	/**
	 * Four-field rows taken from a RED pipe file (columns 0, 6, 7 and 8 of each line), assigned
	 * once the whole file has been read.
	 */
	private List<Object>[] dataRedmAcct;
	/**
	 * Detail records built from dataExcel, but only after doValidate has accepted every row of the
	 * customer sheet.
	 */
	private List<UploadCustomerPersonalDetail> dataUploadCustomerPersonal;
	/**
	 * Detail records built from dataExcel, but only after doValidate has accepted every row of the
	 * subscription sheet.
	 */
	private List<UploadSubscriptionFileDetail> dataUploadSubscriptionFile;
	/**
	 * Rows of the customer or subscription sheet, keyed by header title, as returned by
	 * ExcelUtil.readExcel. doValidate rewrites some entries in place: CIF_BANK is zero-padded, and
	 * fee rates given as percentages are replaced by ratios. The detail records are then built
	 * from these same maps, so they carry the rewritten values.
	 */
	private List<HashMap<String, String>> dataExcel;
	/**
	 * A random UUID made for each upload and put in front of its log lines, so the lines of one
	 * upload can be grouped. It is also passed on to the confirm page.
	 */
	private String traceCode = null;
	
	/**
	 * Values stored on the file type list items. onUpload, processCSS and doValidate compare the
	 * selected item's value against these to choose a path, so each must match the one set in
	 * initFileType.
	 */
	private static final String SID = "SID";
	private static final String SID_INDV = "SID_FAIL_INDV";
	private static final String SID_INST = "SID_FAIL_INST";
	private static final String INV = "INV";
	private static final String RED = "RED";
	private static final String DIS = "DISTRIBUTED";
	private static final String LIQ = "LIQUIDATION";
	private static final String NAV = "NAV";
	private static final String CUS = "CUSTOMER_PERSONAL";
	private static final String SUB = "SUBSCRIPTION";

	/**
	 * Number of data rows read. Each parser resets or sets it, and getArgs passes it on, or passes
	 * 0 when no parsed data is forwarded.
	 */
	private int count;
	/**
	 * Label and value of the chosen file type. doValidate captures them and getArgs passes them
	 * on; they keep their previous values when nothing is selected.
	 */
	private String label = null;
	private String value = null;
	/**
	 * Collects one line for each failed check on the customer and subscription sheets. doValidate
	 * creates a fresh builder before each run. The validateDataExcel* helpers append to it, so
	 * they rely on that having happened first.
	 */
	private StringBuilder errTextbox;

	private Button btnUpload;
	
	/**
	 * The record being filled for the current fail report row. validateFailReport sets it for each
	 * row, and getCustomerByRedPaymentAccounts writes into it directly, so that helper only works
	 * while a row is being built.
	 */
	private UploadFailSidReport uploadFail ;
	/**
	 * Pattern for the Processing Date column of the SID fail report, also quoted in its
	 * date-format error message.
	 */
	private static final String FAIL_SID_DATE_PATTERN = "yyyyMMdd";
	/**
	 * Day-month-year pattern for dates in the customer and subscription sheets.
	 * ExcelUtil.readExcel uses it to render date cells, and validateDataExcelIsValidDate checks
	 * text against it.
	 */
	private final String UPLOAD_CUSTOMER_PERSONAL_DATE_FORMAT ="dd-MM-yyyy";
	private SimpleDateFormat fmtDate = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private SimpleDateFormat fmtDateTime = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	/**
	 * Set by processCSS when any NAV row has a missing, alphabetic, zero or negative price.
	 * doValidate then rejects the NAV upload before running the other NAV checks.
	 */
	private boolean isNavZero = false;
	
	/**
	 * Expected header row of the SID fail report: 79 titles. validateFailReport requires the same
	 * count and each title to match, ignoring case. It then reads data cells by fixed position in
	 * this layout: 1 Processing Date, 2 Type, 5 SID, 8 and 9 status and reason, 10 to 12 the name
	 * parts, 60/68/76 the payment account numbers, 78 Client Code.
	 */
	private final String[] headers = new String[] {
			"No.",
			"Processing Date",
			"Type",
			"Additional Data Amendment",
			"SA Code",
			"SID",
			"Creation Type",
			"User ID",
			"SID Generation Status",
			"Fail Reason",
			"First Name",
			"Middle Name",
			"Last Name",
			"Country of Nationality",
			"ID No.",
			"ID Expiration Date",
			"NPWP No.",
			"NPWP Registration Date",
			"Country of Birth",
			"Place of Birth",
			"Date of Birth",
			"Gender",
			"Educational Background",
			"Mother's Maiden Name",
			"Religion",
			"Occupation",
			"Income Level (IDR)",
			"Marital Status",
			"Spouse's Name",
			"Investor's Risk Profile",
			"Investment Objective",
			"Source of Fund",
			"Asset Owner",
			"KTP Address",
			"KTP City Code",
			"KTP Postal Code",
			"Correspondence Address",
			"Correspondence City Code",
			"Correspondence City Name",
			"Correspondence Postal Code",
			"Country of Correspondence",
			"Domicile Address",
			"Domicile City Code",
			"Domicile City Name",
			"Domicile Postal Code",
			"Country of Domicile",
			"Home Phone",
			"Mobile Phone",
			"Facsimile",
			"Email",
			"Statement Type",
			"FATCA (Status)",
			"TIN / Foreign TIN",
			"TIN / Foreign TIN Issuance Country",
			"REDM Payment Bank BIC Code 1",
			"REDM Payment Bank BI Member Code 1",
			"REDM Payment Bank Name 1",
			"REDM Payment Bank Country 1",
			"REDM Payment Bank Branch 1",
			"REDM Payment A/C CCY 1",
			"REDM Payment A/C No. 1",
			"REDM Payment A/C Name 1",
			"REDM Payment Bank BIC Code 2",
			"REDM Payment Bank BI Member Code 2",
			"REDM Payment Bank Name 2",
			"REDM Payment Bank Country 2",
			"REDM Payment Bank Branch 2",
			"REDM Payment A/C CCY 2",
			"REDM Payment A/C No. 2",
			"REDM Payment A/C Name 2",
			"REDM Payment Bank BIC Code 3",
			"REDM Payment Bank BI Member Code 3",
			"REDM Payment Bank Name 3",
			"REDM Payment Bank Country 3",
			"REDM Payment Bank Branch 3",
			"REDM Payment A/C CCY 3",
			"REDM Payment A/C No. 3",
			"REDM Payment A/C Name 3",
			"Client Code" };

	private final String[] redemptionAccountHeaders = new String[] {
			"No.",
			"Transaction Date",
			"Transaction Type",
			"Investor Fund Unit A/C No.",
			"Investor Fund Unit A/C Name",
			"SID",
			"Fund Code",
			"Fund Name",
			"Fund CCY",
			"IM Code",
			"IM Name",
			"CB Code",
			"CB Name",
			"SA Code",
			"SA Name",
			"Number of Units",
			"NAV per Unit",
			"Gross Transaction Amount",
			"Transaction Fee (Nominal)",
			"Net Transaction Amount",
			"Reference No.",
			"SA Reference No.",
			"Payment Date",
			"REDM Payment A/C Sequential Code",
			"REDM Payment Bank BIC Code",
			"REDM Payment Bank BI Member Code",
			"REDM Payment Bank Name",
			"REDM Payment Bank Country",
			"REDM Payment Bank Branch",
			"REDM Payment A/C No.",
			"REDM Payment A/C Name" };

	/**
	 * Expected header of the distributed income file in all three accepted formats (pipe text, CSV
	 * and Excel). The count and each title, ignoring case, must match. doValidate reads data by
	 * position: 1 Fund Code, 7 Cum-Date, 8 Ex-Date.
	 */
	private final String[] distributedIncomeHeaders = new String[] {
			"Data Type",
			"Fund Code",
			"Fund Name",
			"IM Code",
			"IM Name",
			"CB Code",
			"CB Name",
			"Cum-Date",
			"Ex-Date",
			"Distributed Income per Unit",
			"Distributed Income Policy",
			"Payment Date",
			"Distributed Income No.",
			"Input Date",
			"Total Distributed Income" };

	/**
	 * Expected header of the pipe-delimited liquidation file: nine titles, checked by count and
	 * then by title, ignoring case. doValidate reads column 6, Last NAV Date, from each data row.
	 */
	private final String[] liquidationHeaders = new String[] {
			"Fund Code",
			"Fund Name",
			"IM Code",
			"IM Name",
			"CB Code",
			"CB Name",
			"Last NAV Date",
			"Payment Date",
			"Input Date" };

	/**
	 * Header titles handed to ExcelUtil.readExcel for the customer sheet. Each row map is keyed by
	 * these titles, and doValidate takes some error labels from this array by index, for example 0
	 * for Customer CIF and 19 for ID_TYPE_PERSONAL.
	 */
	private final String[] uploadCustomerPersonalHeaders = new String[] {
			"Customer CIF",
			"CIF_BANK",
			"BRANCH_ID",
			"FIRST_NAME",
			"LAST_NAME",
			"GENDER",
			"BIRTH_DATE",
			"CITIZENSHIP",
			"SEGMENT",
			"INCOME",
			"PROFESSION",
			"EDUCATION_BACKGROUND",
			"RELIGION",
			"COUNTRY_CODE",
			"MOBILE_PHONE_NO",
			"EMAIL_ADDRESS",
			"RESIDENT_PHONE_NO",
			"ID_NUMBER",
			"ID_OWNER_NAME",
			"ID_TYPE_PERSONAL",
			"ISSUED_DATE(ID)",
			"EXPIRED_DATE(ID)",
			"Place of Birth",
			"Marital Status",
			"Spouse Name",
			"Spouse Date of Birth",
			"Interest",
			"Relationship Officer Code",
			"NPWP",
			"Risk Profile",
			"Customer Risk Profile",
			"Investment Purpose",
			"Source of Funds",
			"Address 1",
			"Address 2",
			"Address 3",
			"Address 4",
			"Province",
			"City",
			"Postal Code",
			"TIN",
			"Settlement Account Number IDR" };

	/**
	 * Header titles handed to ExcelUtil.readExcel for the subscription sheet. doValidate and
	 * getUploadSubscriptionFileResult look up row values by these exact titles.
	 */
	private final String[] uploadSubscriptionHeaders = new String[] {
			"CUSTOMER_ID",
			"INV_ACCOUNT_ID",
			"TRX_BRANCH_ID",
			"SALES_ID",
			"SALES_BRANCH_ID",
			"INPUTTER_BRANCH_ID",
			"PRODUCT_ID",
			"TRX_CURRENCY",
			"TRX_DATE",
			"PRICE_DATE",
			"TRX_AMOUNT",
			"FUND_SOURCE",
			"CALCULATION_TYPE",
			"APPLIED_FEE_TYPE",
			"FEE_STRUCTURE_ID",
			"ORIG_FEE_RATE",
			"NEW_FEE_RATE", 
			"FEE_AMOUNT",
			"CHANNEL" };
	
	/**
	 * Formats accepted for any type, compared with the lower-cased media format. onUpload and the
	 * parsers then narrow this further for each type.
	 */
	private final String[] UPLOAD_ALLOWED_FORMAT = new String[] { "txt", "xls", "xlsx", "csv" };
	
	private static final Logger logger = LogManager
			.getLogger(SinvestImportDataSearchComposer.class);
	
	/**
	 * Runs once the page's components are in place. It calls the base first, then registers this
	 * window with its parent and fills the type list. The cast throws ClassCastException if the
	 * window sits in any other kind of container.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowCreate) winImportData.getParent();
		parent.setWinCreate(winImportData);
		initFileType();
	}
	
	/**
	 * Appends the ten file types in a fixed order. Each item gets its constant as value and a
	 * label from the resource bundle. onUpload rejects any selected index below 1, so whichever
	 * item ends up at index 0 of the list cannot start an upload.
	 */
	private void initFileType() {
		Listitem li =new Listitem();
		li.setValue(SID);
		li.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.sid"));
		li.setParent(ltbFileType);
		
		Listitem li0 =new Listitem();
		li0.setValue(SID_INDV);
		li0.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.sid_indv"));
		li0.setParent(ltbFileType);
		
		Listitem li1 =new Listitem();
		li1.setValue(SID_INST);
		li1.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.sid_inst"));
		li1.setParent(ltbFileType);
		
		Listitem li2 =new Listitem();
		li2.setValue(INV);
		li2.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.inv"));
		li2.setParent(ltbFileType);
		
		Listitem li3 =new Listitem();
		li3.setValue(RED);
		li3.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.red"));
		li3.setParent(ltbFileType);
		
		Listitem li4 =new Listitem();
		li4.setValue(DIS);
		li4.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.dis"));
		li4.setParent(ltbFileType);
		
		Listitem li5 =new Listitem();
		li5.setValue(LIQ);
		li5.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.liq"));
		li5.setParent(ltbFileType);
		
		Listitem li6 =new Listitem();
		li6.setValue(NAV);
		li6.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.nav"));
		li6.setParent(ltbFileType);
		
		Listitem li7 =new Listitem();
		li7.setValue(CUS);
		li7.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.cus_personal"));
		li7.setParent(ltbFileType);
		
		Listitem li8 =new Listitem();
		li8.setValue(SUB);
		li8.setLabel(CommonFns.getLabel("lbl.sinvest.filetype.subscription"));
		li8.setParent(ltbFileType);

	}
	
	/**
	 * Handles a file chosen on btnImportData. It checks that a type is chosen and the format is
	 * allowed, resets the error state, enables Upload, opens a reader over the media and
	 * dispatches on the type. Parsers leave their results in the instance fields for doValidate.
	 * Only DraritorException is caught here, so an unchecked exception from a parser leaves this
	 * handler.
	 */
	@SuppressWarnings("unchecked")
	public void onUpload$btnImportData(UploadEvent e) throws InterruptedException {
		// getSelectedIndex returns -1 when nothing is chosen and 0 for the first item; both cases
		// stop here with a warning.
		if(ltbFileType.getSelectedIndex() < 1) {
			Messagebox.show("Please select a file type first.", CommonFns.getLabel("common.warning"), Messagebox.OK, Messagebox.EXCLAMATION);
		}else {

			Media media = e.getMedia();
			// The format is lower-cased before the lookup, so an upper-case XLSX passes. A null
			// media, or a format outside the list, stops the upload before any state is touched.
			if (media == null || !Arrays.asList(UPLOAD_ALLOWED_FORMAT).contains(media.getFormat().toLowerCase())) {
				Messagebox.show(CommonFns.getLabel("lbl.sinvest.err.format"), CommonFns.getLabel("common.warning"),
						Messagebox.OK, Messagebox.EXCLAMATION);
				return;
			}
			errImportData.setVisible(false);
			errImportData.setValue(null);
			txtFileName.setText(media.getName());
			// Upload is enabled before parsing. Any parser that finds a problem disables it again,
			// so the button state after this handler reflects the checks that ran.
			btnUpload.setDisabled(false);
			errFileNotMatch.setVisible(false);
			// A reader is opened for every type, although the Excel paths read the media again
			// themselves. The four branches cover each binary/in-memory combination; byte data is
			// decoded with the platform default charset because no charset is given.
			BufferedReader buffReader = null;
			if (media.isBinary() && media.inMemory()) {
				buffReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(media.getByteData())));
			} else if (!media.isBinary() && !media.inMemory()) {
				buffReader = new BufferedReader((media.getReaderData()));
			} else if (!media.isBinary() && media.inMemory()) {
				buffReader = new BufferedReader(new StringReader(media.getStringData()));
			} else if (media.isBinary() && !media.inMemory()) {
				buffReader = new BufferedReader(new InputStreamReader(media.getStreamData()));
			}
			try {
				// A new trace code for each upload, so the log lines of two uploads in the same
				// window can be told apart.
				traceCode = UUID.randomUUID().toString();
				logger.info("[{}] [COMPS] processing file type {} with format media {}", traceCode, ltbFileType.getSelectedItem().getValue(), media.getFormat());
				// Dispatch on type and format. RED only as txt. SID_INDV and SID_INST both go to
				// the fail report reader, which checks for xls/xlsx itself. SID only when not txt.
				// DIS as txt, csv or xlsx. LIQ does its own format check. CUS and SUB only as
				// xlsx. Everything else, including NAV, INV and a SID txt file, goes to
				// processCSS.
				if((ltbFileType.getSelectedItem().getValue()).equals(RED)) {
					if(media.getFormat().equalsIgnoreCase("txt")) {
						processCSS(buffReader, traceCode);
					}else {
						// A format this type does not take shows errFileNotMatch and disables
						// Upload; the fields filled by any earlier upload are not cleared.
						errFileNotMatch.setVisible(true);
						btnUpload.setDisabled(true);
					}
					 
				} else if((ltbFileType.getSelectedItem().getValue()).equals(SID_INDV)) {
					processFailData(media, traceCode);
				} else if((ltbFileType.getSelectedItem().getValue()).equals(SID_INST)) {
					processFailData(media, traceCode);
				}else if((ltbFileType.getSelectedItem().getValue()).equals(SID) && !media.getFormat().equalsIgnoreCase("txt")) {
					processImportSid(media, traceCode);
				}else if((ltbFileType.getSelectedItem().getValue()).equals(DIS)) { 
					// Each of the three accepted DIS formats has its own reader, and all three
					// fill datas with rows in the same column order.
					if (media.getFormat().equalsIgnoreCase("txt")||media.getFormat().equalsIgnoreCase("xlsx")||media.getFormat().equalsIgnoreCase("csv")) {
						if(media.getFormat().equalsIgnoreCase("txt")) {
							processCSS(buffReader, traceCode);
						}else if(media.getFormat().equalsIgnoreCase("csv")) {
							processDistributedIncomeDataCSV(media, traceCode);
						} else {
							processDistributedIncomeData(media, traceCode);
						}
					} else {
						errFileNotMatch.setVisible(true);
						btnUpload.setDisabled(true);
					}
				} else if((ltbFileType.getSelectedItem().getValue()).equals(LIQ)) {
					processImportLiquidation(media, buffReader, traceCode);
				}else if((ltbFileType.getSelectedItem().getValue()).equals(CUS)) {
					if(media.getFormat().equalsIgnoreCase("xlsx")) {
						processImportCustomerUpload(media, traceCode);
					}else {
						errFileNotMatch.setVisible(true);
						btnUpload.setDisabled(true);
					}
				
				}else if((ltbFileType.getSelectedItem().getValue()).equals(SUB)) {
					if(media.getFormat().equalsIgnoreCase("xlsx")) {
						processImportSubscriptionUpload(media, traceCode);
					}else {
						errFileNotMatch.setVisible(true);
						btnUpload.setDisabled(true);
					}
				} else {
					processCSS(buffReader, traceCode);
				}
			} catch (DraritorException e1) {
				logger.error("[{}] [COMPS] ERROR {}", traceCode, e1);
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads a pipe-delimited text file line by line. The first line is the header and is checked
	 * only for DIS. Every later line increments count and is stored by type: DIS rows in datas,
	 * NAV rows as seven-slot lists for dataNAV, RED rows cut to four fields for dataRedmAcct,
	 * anything else whole in datas. String.split drops trailing empty fields, so "a|b||" yields
	 * two columns.
	 */
	@SuppressWarnings({ "resource", "unchecked" })
	protected void processCSS(Reader reader,String traceCode) throws DraritorException {
		BufferedReader br = new BufferedReader(reader);
		try {
			String sCurrentLine;
			// 1 only while reading the first line. After the header is handled it becomes 2, and
			// every later line goes to the data branch.
			int header = 1;
			count = 0;
			datas = new ArrayList<>();
			List<List<Object>> lisfOfList = new ArrayList<List<Object>>();
			// Reset for each file, so a zero price from an earlier upload does not block this one.
			isNavZero = false;
			while ((sCurrentLine = br.readLine()) != null) {
				if (header == 1) {

					String[] row = sCurrentLine.split("\\|");
					if ((ltbFileType.getSelectedItem().getValue()).equals(DIS)) {
						int rowLen = sCurrentLine.split("\\|").length;
						// A wrong column count ends reading at once with Upload disabled. With the
						// right count, each title is still compared: a wrong title sets the
						// message and disables Upload, but the loop and the reading go on, so the
						// last mismatch found is the one shown.
						if (rowLen != distributedIncomeHeaders.length) {
							errImportData.setVisible(true);
							errImportData.setValue(CommonFns.getLabel(
									"msg.ut.upload.errorDistributeIncomeUploadWrongHeaderCount",
									new Object[] { distributedIncomeHeaders.length, rowLen }));
							btnUpload.setDisabled(true);
							break;
						}

						for (int i = 0; i < rowLen; i++) {
							if (!row[i].equalsIgnoreCase(distributedIncomeHeaders[i])) {
								errImportData.setVisible(true);
								String msg = CommonFns.getLabel("msg.ut.upload.errorDistributeIncomeUploadWrongHeaderData",
										new Object[] { row[i], distributedIncomeHeaders[i] });
								logger.info("[{}] [COMPS] Headers error : {}", traceCode, msg);
								errImportData.setValue(msg);
								btnUpload.setDisabled(true);
							}
						}
					}

					header++;
				} else {
					// Counts every data line, including the ones that are later dropped or skipped
					// below.
					count++;
					String[] row = sCurrentLine.split("\\|");

					if ((ltbFileType.getSelectedItem().getValue()).equals(DIS)) {
						logger.info("[{}] [COMPS] data type : {}", traceCode, row[0]);
						// Only rows with more than one column whose first column is "1" or empty
						// are kept for distributed income. count still includes the dropped rows.
						if (row.length > 1 && (row[0].equalsIgnoreCase("1")||row[0].isEmpty())) {
						datas.add(row);
						}
					}else if ((ltbFileType.getSelectedItem().getValue()).equals(NAV)) {
						String navDateStr;
						String issuerProductCode;
					       String navBid;
					       String navOffer;
					       BigDecimal navValue = new BigDecimal(0);
					       // A NAV row needs at least eight columns, because the price is column
					       // 7. Shorter rows, including rows whose trailing empty columns were
					       // dropped by split, are marked as zero NAV and stored with bid and
					       // offer "0".
					       if(row.length >= 8){
					    	   // A price made only of letters, whitespace, plus signs or
					    	   // underscores, or an empty price, counts as zero. Any other text
					    	   // goes to new BigDecimal, so "12.5" becomes 12.5, and "0" or "-3"
					    	   // are caught by the check below.
					    	   if (row[7].matches("[\\s+a-zA-Z_]+") || row[7].equals("")) {
					    		   isNavZero = true;
					    		   navValue = new BigDecimal(0);
					    	   }else {
					    		   navValue = new BigDecimal(row[7]);
					    	   }
					    	   logger.debug("[{}] [COMPS] ============= pas upload nav nilai nav: {}", traceCode, row[7]);
					    	   logger.debug("[{}] [COMPS] ============= pas upload nav nilai nav big decimal: {}", traceCode, navValue);
					    	   // compareTo is used rather than equals, so 0, 0.00 and negative
					    	   // prices are all flagged.
					    	   if(navValue.compareTo(new BigDecimal(0)) <= 0) {
					    		   isNavZero = true;
					    	   }
					    	   navDateStr = row[0];
				               issuerProductCode = row[1];
				               // The file carries a single price, which is used for both bid and
				               // offer.
				               navBid = row[7];
				               navOffer = row[7];
					       }else{
					    	   isNavZero = true;
					    	   navDateStr = row[0];
				               issuerProductCode = row[1];
				               navBid = "0";
				               navOffer = "0";
					       }
			               
			 
						try {
							DateFormat format; 
					        
					        // NAV date in the file is yyyyMMdd
					        format = new SimpleDateFormat("yyyyMMdd");
					       
							// A date that does not parse as yyyyMMdd throws ParseException: it is
							// logged and the row is left out of the NAV list, while count still
							// includes it. The parser is lenient, so an out-of-range month or day
							// rolls over instead of failing.
							Date navDate = format.parse(navDateStr);
							SimpleDateFormat format2 = new SimpleDateFormat("dd/MM/yyyy");
							logger.info("[{}] [COMPS] navDate : {}", traceCode, navDate);

							UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper
									.getApplicationContext().getBean("UTReferenceLookupEngine");

							logger.info("[{}] [COMPS] Issuer Code : {}", traceCode, issuerProductCode);
							
							// The file carries the issuer's product code, which is mapped to the
							// internal product code here. An unknown code leaves the product code
							// empty for validateProductCode to report.
							Product prod = utEngineRef.getProductByIssuerCode(issuerProductCode);
							logger.info("[{}] [COMPS] product : {}", traceCode, prod);
							String productCode = "";

							if (prod != null)
								productCode = prod.getProductCode();

							// Layout of each NAV row read by the validate*NAV methods and the
							// engine: 0 product code (empty when the issuer code is unknown), 1
							// NAV date, 2 bid, 3 offer, 4 "0", 5 issuer product code, 6 the
							// checker's note ("-", as the UT NAV upload's template gives it).
							Object[] rowNAV = new Object[7];

							rowNAV[0] = productCode;
							rowNAV[1] = navDate;
							rowNAV[2] = navBid;
							rowNAV[3] = navOffer;
							rowNAV[4] = "0";
							rowNAV[5] = issuerProductCode;
							rowNAV[6] = "-";

							logger.info("[{}] [COMPS] rowNAV : {}", traceCode, rowNAV[1]);
							// Arrays.asList returns a fixed-size view. Copying into an ArrayList
							// gives each row an ordinary list before it joins the others.
							List<Object> srcList = Arrays.asList(rowNAV);
							List<Object> targetList = new ArrayList<Object>();
							targetList.addAll(srcList);

							lisfOfList.add(targetList);

						} catch (ParseException e) {
							e.printStackTrace();
							logger.error("[{}] [COMPS] error", traceCode, e);
						} 

				  
					}else if ((ltbFileType.getSelectedItem().getValue()).equals(RED)) {
						// A RED line needs at least nine columns, because column 8 is read. A
						// shorter line sets the empty-row message, disables Upload and is skipped,
						// while count still includes it.
						if (row.length < 9) {
							errImportData.setVisible(true);
							String msg = CommonFns.getLabel("msg.ut.upload.errorEmptyRow");
							logger.info("[{}] [COMPS] Headers error : {}", traceCode, msg);
							errImportData.setValue(msg);
							btnUpload.setDisabled(true);
							continue;
						}
						
						Object[] rowRedAcct = new Object[4];
						
						// Only columns 0, 6, 7 and 8 are kept, in that order, as the four entries
						// of each dataRedmAcct row.
						rowRedAcct[0] = row[0];
						rowRedAcct[1] = row[6];
						rowRedAcct[2] = row[7];
						rowRedAcct[3] = row[8];

						List<Object> listRedAcct = Arrays.asList(rowRedAcct);
						List<Object> listofRedAcctList = new ArrayList<Object>();
						listofRedAcctList.addAll(listRedAcct);
						
						lisfOfList.add(listofRedAcctList);
					} else {
						// INV, a SID txt file and any other remaining type keep the whole split
						// line in datas.
						datas.add(row);
					}
				}

			}
			// NAV rows reach dataNAV only if no zero price was seen. Otherwise dataNAV keeps its
			// earlier value, which doValidate does not reach because it rejects on isNavZero
			// first.
			if ((ltbFileType.getSelectedItem().getValue()).equals(NAV)) {
				if (!isNavZero) {
					// toArray with an empty ArrayList[] returns a raw array of the rows; the
					// unchecked cast is what the method's suppression covers.
					dataNAV = (List<Object>[]) lisfOfList.toArray(new ArrayList[]{});
				}
			} else if ((ltbFileType.getSelectedItem().getValue()).equals(RED)) {
				dataRedmAcct = (List<Object>[]) lisfOfList.toArray(new ArrayList[]{});
			}

		} catch (IOException e) {
			e.printStackTrace();
			logger.error("[{}] [COMPS] error {}", traceCode, e.getMessage());
		}
	}
	
	/**
	 * Runs the checks for the chosen type against the fields filled at upload, and returns whether
	 * the confirm page may open. NAV runs a chain of checks that stops at the first failure. DIS
	 * stops at the first bad row. LIQ marks every bad row. CUS and SUB check every cell of every
	 * row, collect all messages and, when everything passes, build detail records. Other types
	 * pass unless no type is chosen.
	 */
	public boolean doValidate() throws DraritorException {
		boolean flag = true;
		errImportData.setVisible(false);
		errImportData.setValue(null);
		// When nothing is selected, label and value keep their values from the previous run.
		if ((ltbFileType.getSelectedIndex() != -1)) {
			label = ltbFileType.getItemAtIndex(ltbFileType.getSelectedIndex()).getLabel();
			value = (String) ltbFileType.getItemAtIndex(ltbFileType.getSelectedIndex()).getValue();
		}
		// An empty choice only clears flag; the type branches below still run with whatever value
		// holds.
		if (ComponentValidation.isEmptyCombobox(ltbFileType, errFileTypeEmpty)) {
			flag = false;
		}

		logger.info("[{}] [COMPS] value : {}", traceCode, value);
		// Each NAV check runs only while all earlier ones passed, so only the first failing rule
		// is shown. Each check writes its own message to errImportData.
		if (value.equalsIgnoreCase(NAV)) {
			logger.debug("[{}] [COMPS] =============== FLAG NAV zero: {}", traceCode, isNavZero);
    		if (isNavZero) {
    			errImportData.setVisible(true);
        		errImportData.setValue(CommonFns.getLabel("msg.sinvest.nav.navvaluevalidation"));
        		flag = false;
        	}
			if (flag) {
				flag = validateProductCode();
			}
			if (flag) {
				flag = validateDuplicateRow();
			}
			if (flag) {
				flag = validateDateNAV();
			}
			if (flag) {
				flag = validateCutOff();
			}
			if (flag) {
				flag = validateLastPriceNAV();
			}
			if (flag) {
				flag = validateHolidayNAV();
			}
			if (flag) {
				flag = validateDatePendingNAV();
			}
		}
		
		// Every DIS row is checked in order, and the first failure returns at once with its
		// message. A passing step hides the label again.
		if (value.equalsIgnoreCase(DIS)) {
			for (Object[] data : datas) {
				UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
				FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext()
						.getBean("FundPriceEngine");

				// An issuer code with no product returns null here and stops validation with a
				// message.
				Product prod = utEngineRef.getProductByIssuerCode(data[1].toString());
				if (prod == null) {
					errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorNAVUploadProductCodeNotFound",
							new Object[] { data[1].toString() }));
					errImportData.setVisible(true);
					return false;
				}
				// The product is loaded again by id to get the last price date, issue date and
				// product type used below.
				Product selectedProduct = utEngineRef.getProductById(prod.getProductId());
				
				// The NAV date comes from column 8 (Ex-Date) and the record date from column 7
				// (Cum-Date); both are read as yyyyMMdd.
				String navDateStr = (String)data[8]; 
				Date navDate = DateUtil.toDate(navDateStr, "yyyyMMdd"); 
				
				String recordDateStr = (String)data[7]; 
				Date recordDate = DateUtil.toDate(recordDateStr, "yyyyMMdd"); 

				Date now = DateUtil.getDateOnly(new Date());
				
				// The NAV date is rejected when DateUtil.isEqualOrAfter(navDate, last price date)
				// holds, if the product has a last price date, or when DateUtil.isAfter(navDate,
				// issue date) holds. Both cases give the same message.
				if (selectedProduct.getLastPriceDate() != null && DateUtil.isEqualOrAfter(navDate, selectedProduct.getLastPriceDate())) {
					errImportData.setValue(CommonFns.getLabel("msg.dividend.navdateinvalid"));
					errImportData.setVisible(true);
					return false;
				} else if (DateUtil.isAfter(navDate, selectedProduct.getIssueDate())) {
					errImportData.setValue(CommonFns.getLabel("msg.dividend.navdateinvalid"));
					errImportData.setVisible(true);
					return false;
				} else {
					errImportData.setVisible(false);
				}
				
				// Holidays are looked up for the product's own type, so the same date can pass for
				// one product and fail for another.
				if (businessUtil.isHoliday(navDate,selectedProduct.getProductType())) {
					errImportData.setValue(CommonFns.getLabel("msg.dividend.navdateholiday"));
					errImportData.setVisible(true);
					return false;
				} else {
					errImportData.setVisible(false);
				}

				logger.debug("[{}] [COMPS] ========= nav date: {}", traceCode, navDate);
				logger.debug("[{}] [COMPS] ========= record date: {}", traceCode, recordDate);
				logger.debug("[{}] [COMPS] ========= sysdate: {}", traceCode, now);
				// Two date combinations give the same message: isAfter(now, recordDate) together
				// with isAfter(navDate, now), or isAfter(navDate, now) together with
				// isEqualOrAfter(recordDate, now). "now" is today's date with no time part.
				if (DateUtil.isAfter(now, recordDate) && DateUtil.isAfter(navDate, now)) {
					errImportData.setValue(CommonFns.getLabel("lbl.sinvest.upload.dividend.navcantbelowerthansysdate"));
					errImportData.setVisible(true);
					return false;
				} else if (DateUtil.isAfter(navDate, now) && DateUtil.isEqualOrAfter(recordDate, now)) {
					errImportData.setValue(CommonFns.getLabel("lbl.sinvest.upload.dividend.navcantbelowerthansysdate"));
					errImportData.setVisible(true);
					return false;
				} else {
					errImportData.setVisible(false);
				}

				// The record date must not be a holiday for the product's type either; this is the
				// last check for the row.
				if (businessUtil.isHoliday(recordDate,selectedProduct.getProductType())) {
					errImportData.setValue(CommonFns.getLabel("msg.dividend.recorddateholiday"));
					errImportData.setVisible(true);
					logger.debug("[{}] [COMPS] masuk validasi msg.dividend.recorddateholiday: {}", traceCode, CommonFns.getLabel("msg.dividend.recorddateholiday"));
					return false;
				} else {
					errImportData.setVisible(false);
				}
			}
		}
		
		// Every liquidation row is checked, and any bad row clears flag. Each failure writes the
		// same message, so one message is shown however many rows fail.
		if (value.equalsIgnoreCase(LIQ)) {
			for (Object[] data : datas) {
				String liqFormatDate = "yyyyMMdd";
				String lastNavDateStr = (String)data[6]; 
				Date lastNavDate = DateUtil.toDate(lastNavDateStr, liqFormatDate);
				SimpleDateFormat sdf = new SimpleDateFormat(liqFormatDate); 
				// Today's date is formatted and parsed back with the file's pattern to drop the
				// time of day, so it compares with the file date day by day.
				String todayDateStr = sdf.format(new Date()); 
				Date todayDate = DateUtil.toDate(todayDateStr, liqFormatDate); 
				if (DateUtil.isEqualOrAfter(lastNavDate, todayDate)) { // last NAV date must be earlier than today
					flag = false;
					errImportData.setValue(CommonFns.getLabel("msg.liquidation.navdateinvalid"));
					errImportData.setVisible(true);
				}	
			}
		}
		// Checks every column of every customer row without stopping at the first error, so all
		// messages come back in one pass. Lookups are cached per field. For reference data, values
		// found valid are cached so later rows skip the engine call. For the CIF duplicate checks,
		// the lists hold CIFs already found to exist, so a repeat is reported again without a
		// query.
		if (value.equalsIgnoreCase(CUS)) {
			try {
			UploadCustomerPersonalEngine uploadCustomerPersonalEngine = (UploadCustomerPersonalEngine)ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalEngine");
			errTextbox = new StringBuilder();
			errImportData.setVisible(false);
			errImportExcelData.setVisible(false);
			// Starts at 2, so the first data row is reported as row 2 and later rows count up from
			// there.
			int rowUploadCustomerPersonal = 2;
			boolean flagDataExist = true;
			
			// These sets catch duplicates within the file. They are keyed by numeric value, so
			// "0012" and "12" count as the same CIF.
			Set<Long> seen = new HashSet<>();
			Set<Long> seenCifBank = new HashSet<>();
			Set<String> seenIfua = new HashSet<>();

			List<String> mstCustomerList = new ArrayList<>();
			List<String> pendingCustomerList = new ArrayList<>();
			List<String> trxUploadCustomerList = new ArrayList<>();
			
			List<String> lookupIdTypeList = new ArrayList<>();
			List<String> lookupSegmentList = new ArrayList<>();
			List<String> lookupReligionList = new ArrayList<>();
			List<String> lookupEducationBackgroundList = new ArrayList<>();
			List<String> lookupInvestmentPurposeList = new ArrayList<>();
			List<String> lookupMaritalStatusList = new ArrayList<>();
			List<String> lookupProfessionList = new ArrayList<>();
			List<String> lookupSourceOfFundList = new ArrayList<>();
			List<String> lookupIncomeList = new ArrayList<>();
			List<String> lookupInterestList = new ArrayList<>();


			List<String> countryCodeList = new ArrayList<>();
			List<String> branchList = new ArrayList<>();
			List<String> roCodeList = new ArrayList<>();
			List<String> custRiskProfileList = new ArrayList<>();
			List<String> cityList = new ArrayList<>();
			List<String> settlementAccountNumberList = new ArrayList<>();


				for (HashMap<String, String> data : dataExcel) {

				// customerCIF
				//validate empty
				if(data.get("Customer CIF") == null || data.get("Customer CIF").trim().isEmpty() ) {
					flag = false;
					errTextbox.append("row " + rowUploadCustomerPersonal + " is invalid, " + uploadCustomerPersonalHeaders[0] + " cannot be empty").append("\n");
				} else {
					// validateDataExcelIsNumeric returns true, and adds its own message, when the
					// value is not all digits. The negation therefore means "digits only"; a
					// non-numeric CIF just clears flag.
					if(!validateDataExcelIsNumeric(data.get("Customer CIF"),data.get("Customer CIF"), uploadCustomerPersonalHeaders[0])){
						// Three separate sources are checked: existing customers, the pending
						// reserve and earlier uploads. One row can collect up to three "already
						// exist" messages, plus one more for a duplicate within the file.
						if (mstCustomerList.contains(data.get("Customer CIF").trim())) {
							flag = false;
							errTextbox.append("CIF " + data.get("Customer CIF") + " is invalid, " + uploadCustomerPersonalHeaders[0] + " already exist").append("\n");
						} else if (uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInCustomer(data.get("Customer CIF").trim()) > 0L) {
							flag = false;
							mstCustomerList.add(data.get("Customer CIF").trim());
							errTextbox.append("CIF " + data.get("Customer CIF") + " is invalid, " + uploadCustomerPersonalHeaders[0] + " already exist").append("\n");
						}
						if (pendingCustomerList.contains(data.get("Customer CIF").trim())) {
							flag = false;
							errTextbox.append("CIF " + data.get("Customer CIF") + " is invalid, " + uploadCustomerPersonalHeaders[0] + " already exist in reserved").append("\n");
						} else if (uploadCustomerPersonalEngine.checkDuplicatePendingReserve(String.format("%012d",(long)Double.parseDouble(data.get("Customer CIF")))) > 0L) {
							flag = false;
    						pendingCustomerList.add(data.get("Customer CIF").trim());
    						errTextbox.append("CIF " + data.get("Customer CIF") + " is invalid, " + uploadCustomerPersonalHeaders[0] + " already exist in reserved").append("\n");
    					}
						if (trxUploadCustomerList.contains(data.get("Customer CIF").trim())) { 
							flag = false;
							errTextbox.append("CIF " + data.get("Customer CIF") + " is invalid, " + uploadCustomerPersonalHeaders[0] + " already exist in upload").append("\n");
						} else if (uploadCustomerPersonalEngine.checkDuplicateCIFTrxCustomer(data.get("Customer CIF").trim()) > 0L) {
							flag = false;
    						trxUploadCustomerList.add(data.get("Customer CIF").trim());
    						errTextbox.append("CIF " + data.get("Customer CIF") + " is invalid, " + uploadCustomerPersonalHeaders[0] + " already exist in upload").append("\n");
    					}
						// Set.add returns false for a number already present, which flags the
						// second and later copies but not the first.
						if (!seen.add(convertObjectDataToLong(data.get("Customer CIF").trim()))) {
							flag = false;
    						errTextbox.append("CIF " + data.get("Customer CIF") + " is invalid, " + uploadCustomerPersonalHeaders[0] + " cannot be duplicated").append("\n");
    					}

					} else {
						flag = false;
					}
				}
				// cifBank
				if(data.get("CIF_BANK") == null || data.get("CIF_BANK").trim().isEmpty() ) {
					flag = false;
					errTextbox.append("row " + rowUploadCustomerPersonal + " is invalid, " + uploadCustomerPersonalHeaders[1] + " cannot be empty").append("\n");
				}else {
					if(!validateDataExcelIsNumeric(data.get("CIF_BANK"),data.get("CIF_BANK"), uploadCustomerPersonalHeaders[1])){
						// A CIF_BANK shorter than 12 characters is zero-padded and written back
						// into the row map. The duplicate check, later messages and the detail
						// record all use the padded form, so "987" becomes "000000000987".
						if(data.get("CIF_BANK").trim().length() < 12){
							data.put("CIF_BANK", String.format("%012d",(long)Double.parseDouble(data.get("CIF_BANK"))));
						} 
						if (!seenCifBank.add(convertObjectDataToLong(data.get("CIF_BANK").trim()))) {
							flag = false;
    						errTextbox.append("CIF " + data.get("Customer CIF") + " is invalid, " + uploadCustomerPersonalHeaders[1] + " cannot be duplicated").append("\n");
    					}
					} else {
						flag = false;
					}
				}
				//firstName
				if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("FIRST_NAME"),uploadCustomerPersonalHeaders[3])) {
					flag = false;
				}
				//lastName
				if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("LAST_NAME"),uploadCustomerPersonalHeaders[4])) {
					flag = false;
				}
				//gender
				if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("GENDER"),uploadCustomerPersonalHeaders[5])) {
					flag = false;
				} else {
					// Exact text after trimming: "0" and "-1" pass, while "1" or "-1.0" fail.
					if(!data.get("GENDER").trim().equals("0") && !data.get("GENDER").trim().equals("-1")) {
						flag = false;
						errTextbox.append("CIF " + data.get("CIF_BANK") + " is invalid, GENDER 0 or -1 only").append("\n");
					}
				}
				//placeofbirth
				if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("Place of Birth"),"Place of Birth")) {
					flag = false;
				} else {
					// Returns true for any character other than a letter or a space, so a value
					// such as "Kota 1" fails on its digit.
					if(validateDataExcelIsAlphabeticalAndSpace(data.get("CIF_BANK"),data.get("Place of Birth"),"Place of Birth")) {
						flag = false;
					}
				}
				//dob
				if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("BIRTH_DATE"),uploadCustomerPersonalHeaders[6])) {
					flag = false;

				} else {
					// Returns true when the text is not a strict dd-MM-yyyy date; see
					// validateDataExcelIsValidDate for which failures add a message.
					if(validateDataExcelIsValidDate(data.get("CIF_BANK"),data.get("BIRTH_DATE"),uploadCustomerPersonalHeaders[6])) {
						flag = false;
					}
				}
				//citizenship
				if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("CITIZENSHIP"),uploadCustomerPersonalHeaders[7])) {
					flag = false;
				}else {
					// Citizenship must be exactly "0" or "-1". The ID type is checked only when
					// citizenship passes, because the allowed ID type depends on it.
					if(!data.get("CITIZENSHIP").trim().equals("0") && !data.get("CITIZENSHIP").trim().equals("-1")) {
						flag = false;
						errTextbox.append("CIF " + data.get("CIF_BANK") + " is invalid, CITIZENSHIP 0 or -1 only").append("\n");
					} else {
					//idType
						if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("ID_TYPE_PERSONAL"),uploadCustomerPersonalHeaders[19]) ) {
							flagDataExist = true;
							if (!lookupIdTypeList.contains(data.get("ID_TYPE_PERSONAL"))) {
								if(validateDataExcelDoesntExist(data.get("CIF_BANK"), uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInLookup(data.get("ID_TYPE_PERSONAL"), "ID_TYPE"), uploadCustomerPersonalHeaders[19])) {
									flag = false;
									flagDataExist = false;
								} else {
									lookupIdTypeList.add(data.get("ID_TYPE_PERSONAL"));
								}
							}
							if(flagDataExist) {
								if(data.get("CITIZENSHIP").trim().equals("-1")) {
									if (!data.get("ID_TYPE_PERSONAL").trim().equals("NID")) {
											flag = false;
											errTextbox.append("CIF " + data.get("CIF_BANK") + " is invalid ID_TYPE_PERSONAL NID only").append("\n");
									}	
								}else {
									if (!data.get("ID_TYPE_PERSONAL").trim().equals("PAS")) {
										flag = false;
										errTextbox.append("CIF " + data.get("CIF_BANK") + " is invalid ID_TYPE_PERSONAL PAS only").append("\n");
									}								
								}	
							}
							
						} else {
							flag = false;
						}
					}
					
				}
			
				// countryCode
				if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("COUNTRY_CODE"),uploadCustomerPersonalHeaders[13]) ) {
					flagDataExist = true;
					if (!countryCodeList.contains(data.get("COUNTRY_CODE"))) {
						if(validateDataExcelDoesntExist(data.get("CIF_BANK"), uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInCountryCode(data.get("COUNTRY_CODE")), uploadCustomerPersonalHeaders[13])) {
							flag = false;
							flagDataExist = false;
						} else {
							countryCodeList.add(data.get("COUNTRY_CODE"));
						}
					}
					if(flagDataExist) {
						if(data.get("COUNTRY_CODE").equals("US")) {	
							if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("TIN"),"TIN")) {
								flag = false;
							} 
						}else if(data.get("COUNTRY_CODE").equals("ID")) {
							if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("NPWP"),"NPWP")) {
								if(validateDataExcelIsNumeric(data.get("CIF_BANK"),data.get("NPWP"),"NPWP")) {
									flag = false;
								}
								if(data.get("NPWP").trim().length() != 16) {
									flag = false;
									errTextbox.append("CIF " + data.get("CIF_BANK") + " is invalid NPWP maximum size length is 16").append("\n");
								}
							} else {
								flag = false;
							}
						}
					}

				} else {
					flag = false;
				}
				
				//issuedDateId
				if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("ISSUED_DATE(ID)"),"ISSUED_DATE")) {
					flag = false;
				}else {
					if(validateDataExcelIsValidDate(data.get("CIF_BANK"),data.get("ISSUED_DATE(ID)"),"ISSUED_DATE")) {
						flag = false;
					}
				}
				//expiredDateId
				if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("EXPIRED_DATE(ID)"),"EXPIRED_DATE")) {
					flag = false;
				}else {
					if(validateDataExcelIsValidDate(data.get("CIF_BANK"),data.get("EXPIRED_DATE(ID)"),"EXPIRED_DATE")) {
						flag = false;
					}
				}
				//idOwnerName
				if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("ID_OWNER_NAME"),uploadCustomerPersonalHeaders[18])) {
					flag = false;
				}
				
				//segment
				if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("SEGMENT"),uploadCustomerPersonalHeaders[8]) ) {
					if (!lookupSegmentList.contains(data.get("SEGMENT"))) {
						if(validateDataExcelDoesntExist(data.get("CIF_BANK"), uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInLookup(data.get("SEGMENT"), "CUSTOMER_SEGMENT"), uploadCustomerPersonalHeaders[8])) {
							flag = false;
						} else {
							lookupSegmentList.add(data.get("SEGMENT"));
						}
					}
				} else {
					flag = false;
				}
				
				//religion
				if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("RELIGION"),uploadCustomerPersonalHeaders[12]) ) {
					if (!lookupReligionList.contains(data.get("RELIGION"))) {
						if(validateDataExcelDoesntExist(data.get("CIF_BANK"), uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInLookup(data.get("RELIGION"), "RELIGION"), uploadCustomerPersonalHeaders[12])) {
							flag = false;
						} else {
							lookupReligionList.add(data.get("RELIGION"));
						}
					}
				} else {
					flag = false;
				}
				
				//educationBackground
				if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("EDUCATION_BACKGROUND"),uploadCustomerPersonalHeaders[11]) ) {
					if (!lookupEducationBackgroundList.contains(data.get("EDUCATION_BACKGROUND"))) {
						if(validateDataExcelDoesntExist(data.get("CIF_BANK"), uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInLookup(data.get("EDUCATION_BACKGROUND"), "EDUCATIONAL_BACKGROUND"), uploadCustomerPersonalHeaders[11])) {
							flag = false;
						} else {
							lookupEducationBackgroundList.add(data.get("EDUCATION_BACKGROUND"));
						}
					}
				}else {
					flag = false;
				}
				//branchId
				if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("BRANCH_ID"),uploadCustomerPersonalHeaders[2]) ) {
					if (!branchList.contains(data.get("BRANCH_ID"))) {
						if(validateDataExcelDoesntExist(data.get("CIF_BANK"), uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInBranch(String.format("%05d",(long)Double.parseDouble(data.get("BRANCH_ID")))), uploadCustomerPersonalHeaders[2])) {
							flag = false;
						} else {
							branchList.add(data.get("BRANCH_ID"));
						}
					}
				} else {
					flag = false;
				}

				//RelOfficerCode
		
				if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("Relationship Officer Code"),"Relationship Officer Code")) {
					flag = false;
				} else {
					if(!validateDataExcelIsNumeric(data.get("CIF_BANK"),data.get("Relationship Officer Code"),"Relationship Officer Code"))
					{
						if (!roCodeList.contains(data.get("Relationship Officer Code"))) {
							if(validateDataExcelDoesntExist(data.get("CIF_BANK"), uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInSales(data.get("Relationship Officer Code")), "Relationship Officer Code")) {
								flag = false;
							} else {
								roCodeList.add(data.get("Relationship Officer Code"));
							}
						}
					}else {
						flag = false;
					}
  
				} 

				//customerRiskProfile
				if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("Customer Risk Profile"),"Customer Risk Profile") ) {
					if (!custRiskProfileList.contains(data.get("Customer Risk Profile"))) {
						if(validateDataExcelDoesntExist(data.get("CIF_BANK"), uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInRiskProfile(data.get("Customer Risk Profile").toString()), "Customer Risk Profile")) {
							flag = false;
						} else {
							custRiskProfileList.add(data.get("Customer Risk Profile"));
						}
					}
				} else {
					flag = false;
				}

				//riskProfile
				if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("Risk Profile"),"Risk Profile") ) {
					if (!custRiskProfileList.contains(data.get("Risk Profile"))) {
						if(validateDataExcelDoesntExist(data.get("CIF_BANK"), uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInRiskProfile(data.get("Risk Profile").toString()), "Risk Profile")) {
							flag = false;
						} else {
							custRiskProfileList.add(data.get("Risk Profile"));
						}
					}
				} else {
					flag = false;
				}

				//investmentPurpose
				if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("Investment Purpose"),"Investment Purpose") ) {
					if (!lookupInvestmentPurposeList.contains(data.get("Investment Purpose"))) {
						if(validateDataExcelDoesntExist(data.get("CIF_BANK"), uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInLookup(data.get("Investment Purpose").toString(), "INVESTMENT_PURPOSE"), "Investment Purpose")) {
							flag = false;
						} else {
							lookupInvestmentPurposeList.add(data.get("Investment Purpose"));
						}
					}
				} else {
					flag = false;
				}
				//maritalStatus
				if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("Marital Status"),"Marital Status") ) {
					flagDataExist = true;
					if (!lookupMaritalStatusList.contains(data.get("Marital Status"))) {
						if(validateDataExcelDoesntExist(data.get("CIF_BANK"), uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInLookup(data.get("Marital Status").toString(), "MARITAL_STATUS"), "Marital Status")) {
							flag = false;
							flagDataExist = false;
						} else {
							lookupMaritalStatusList.add(data.get("Marital Status"));
						}
					}
					if(flagDataExist) {
						if(data.get("Marital Status").equals("3")) {
							if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("Spouse Name"),"Spouse Name")) {
								flag = false;
							}else {
								if(validateDataExcelIsAlphabeticalAndSpace(data.get("CIF_BANK"),data.get("Spouse Name"),"Spouse Name")) {
									flag = false;
								}
							}
							
							if (data.get("Spouse Date of Birth") != null)  {
								if(!data.get("Spouse Date of Birth").trim().isEmpty()) {
									if(validateDataExcelIsValidDate(data.get("CIF_BANK"),data.get("Spouse Date of Birth"),"Spouse Date of Birth")) {
										flag = false;
									}
								}
							} 
						}
					}
				} else {
					flag = false;
				}

				//profession
				if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("PROFESSION"),"PROFESSION") ) {
					if (!lookupProfessionList.contains(data.get("PROFESSION"))) {
						if(validateDataExcelDoesntExist(data.get("CIF_BANK"), uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInLookup(data.get("PROFESSION").toString(), "PROFESSION"), "PROFESSION")) {
							flag = false;
						} else {
							lookupProfessionList.add(data.get("PROFESSION"));
						}
					}
				} else {
					flag = false;
				}

				//sourceOfFunds
				if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("Source of Funds"),"Source of Funds") ) {
					if (!lookupSourceOfFundList.contains(data.get("Source of Funds"))) {
						if(validateDataExcelDoesntExist(data.get("CIF_BANK"), uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInLookup(data.get("Source of Funds").toString(), "SOURCE_OF_FUNDS"), "Source of Funds")) {
							flag = false;
						} else {
							lookupSourceOfFundList.add(data.get("Source of Funds"));
						}
					}
				} else {
					flag = false;
				}
				
				//income
				if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("INCOME"),"INCOME") ) {
					if (!lookupIncomeList.contains(data.get("INCOME"))) {
						if(validateDataExcelDoesntExist(data.get("CIF_BANK"), uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInLookup(data.get("INCOME").toString(), "ANNUAL_INCOME_PERSONAL"), "INCOME")) {
							flag = false;
						} else {
							lookupIncomeList.add(data.get("INCOME"));
						}
					}
				} else {
					flag = false;
				}

				//address1

				if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("Address 1"),"Address 1")) {
					flag = false;
				} else {
					// Allowed characters are letters, digits, space, dot, comma, # and &, plus the
					// range from the apostrophe to the slash, because '-/ inside the class is read
					// as a range. That range also admits ( ) * + and the hyphen.
					if(validateDataExcelIsAlphaNumericWithSymbol(data.get("CIF_BANK"),data.get("Address 1"),"Address 1")) {
						flag = false;
					}
				}
				
				//postalCode
				if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("Postal Code"),"Postal Code")) {
					flag = false;
				} else {
					// The postal code must be digits only; its length is not checked.
					if(validateDataExcelIsNumeric(data.get("CIF_BANK"),data.get("Postal Code"),"Postal Code")) {
						flag = false;
					}
				}

				//province
				if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("Province"),"Province")) {
					flag = false;
				}
				
				//city
				if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("City"),"City") ) {
					if (!cityList.contains(data.get("City"))) {
						if(validateDataExcelDoesntExist(data.get("CIF_BANK"), uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInCity(data.get("City").toString()), "City")) {
							flag = false;
						} else {
							cityList.add(data.get("City"));
						}
					}
				} else {
					flag = false;
				}
				//emailAddress
				if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("EMAIL_ADDRESS"),"EMAIL_ADDRESS")) {
					flag = false;
				}
				
				//idNumber
				if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("ID_NUMBER"),uploadCustomerPersonalHeaders[17])) {
					if(data.get("ID_NUMBER").trim().length() > 16) {
						flag = false;
						errTextbox.append("CIF " + data.get("CIF_BANK") + " is invalid ID_NUMBER length can not more than 16 digit").append("\n");
					}
				}else {
					flag = false;
				}
				
				//interest
				if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("Interest"),"Interest")) {
					// "Others" is accepted without a lookup. Any other interest goes through a
					// separate engine method against the INTEREST group, and is cached when found.
					if (!data.get("Interest").equals("Others") && !lookupInterestList.contains(data.get("Interest"))) {
						if(validateDataExcelDoesntExist(data.get("CIF_BANK"), uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInLookupInterest(data.get("Interest").toString(), "INTEREST"), "Interest")) {
							flag = false;
						} else {
							lookupInterestList.add(data.get("Interest"));
						}
					}
				}else {
					flag = false;
				}
				
				//mobilePhoneNo
				if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("MOBILE_PHONE_NO"),"MOBILE_PHONE_NO")) {
					flag = false;
				}
				
				//residentPhoneNo
				if(validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("RESIDENT_PHONE_NO"),"RESIDENT_PHONE_NO")) {
					flag = false;
				}
				
				 //SettlementAccountNumberIDR
				if(!validateDataExcelIsEmpty(data.get("CIF_BANK"),data.get("Settlement Account Number IDR"),"Settlement Account Number IDR")) {
					if(settlementAccountNumberList.contains(data.get("Settlement Account Number IDR"))) {
						flag = false;
						errTextbox.append("CIF " + data.get("CIF_BANK") + " is invalid, Settlement Account Number IDR already exist").append("\n");
					} else if (uploadCustomerPersonalEngine.countCustomerPersonalIntegrityInSettlement(data.get("Settlement Account Number IDR"))>0L) {
						flag = false;
						settlementAccountNumberList.add(data.get("Settlement Account Number IDR"));
						errTextbox.append("CIF " + data.get("CIF_BANK") + " is invalid, Settlement Account Number IDR already exist").append("\n");
					}
				}else {
					flag = false;
				}
				
				rowUploadCustomerPersonal++;

			}
			// Detail records are built only when every row passed. Otherwise the collected lines
			// go to errImportExcelData, and the earlier dataUploadCustomerPersonal is left as it
			// was.
			if (flag) {
				dataUploadCustomerPersonal = getUploadCustomerPersonalResult(dataExcel);
			} else {
				errImportExcelData.setValue(errTextbox.toString());
				errImportExcelData.setVisible(true);
			}
			
			} catch(Exception e1) {
					throw new RuntimeException(e1);
				}
			}

		// Checks each subscription row in full, like the customer branch. Customer and product
		// records are cached in maps once loaded, because later checks need their fields:
		// citizenship and tax id from the customer; minimum amount, decimal places, product type
		// and issue date from the product.
		if (value.equalsIgnoreCase(SUB)) {
			try {

			errTextbox = new StringBuilder();
			errImportData.setVisible(false);
			errImportExcelData.setVisible(false);
			UploadSubscriptionFileEngine uploadSubscriptionFileEngine = (UploadSubscriptionFileEngine)ContextHelper.getApplicationContext().getBean("UploadSubscriptionFileEngine");
			BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
			int rowUploadSubscriptionFile = 2;
			boolean flagDataExist = true;
			// Counts distinct customers loaded from the engine; it is only logged.
			int tempCount = 0;
			
				//customer
				List<String> customerIdList = new ArrayList<>();
				Map<String, Customer> customerMap = new HashMap<>();
				//sales
				List<String> salesIdList = new ArrayList<>();
				//branch
				List<String> branchIdList = new ArrayList<>();
				
				List<String> productIdList = new ArrayList<>();
				Map<String, Product> productMap = new HashMap<>();

				List<String> businessDayList = new ArrayList<>();
				
				for (HashMap<String, String> data : dataExcel) {
					// Fresh placeholders for each row, replaced by a cached or loaded record. If
					// the lookup fails, flagDataExist keeps the checks that read these objects
					// from running.
					Product product = new Product();
					Customer customer =  new Customer();
					if(data.get("CUSTOMER_ID") == null || data.get("CUSTOMER_ID").trim().isEmpty() ) {
						flag = false;
						errTextbox.append("row " + rowUploadSubscriptionFile + " is invalid, " + uploadSubscriptionHeaders[0] + " cannot be empty").append("\n");
					} else {
						// CUSTOMER_ID must be digits only before it is looked up. A non-numeric id
						// clears flag, with the message added by the numeric check.
						if(!validateDataExcelIsNumeric(data.get("CUSTOMER_ID"),data.get("CUSTOMER_ID"), "CUSTOMER_ID")){
							flagDataExist = true;
							if(customerIdList.contains(data.get("CUSTOMER_ID"))) {
								customer = customerMap.get(data.get("CUSTOMER_ID"));
							}else {
								if(validateDataExcelDoesntExist(data.get("CUSTOMER_ID"), uploadSubscriptionFileEngine.countSubscriptionIntegrityInCustomer(data.get("CUSTOMER_ID")), "CUSTOMER_ID")) {
									flag = false;
									flagDataExist = false;
								} else {
									customerIdList.add(data.get("CUSTOMER_ID"));
									customer = uploadSubscriptionFileEngine.getSubscriptionCustomer(data.get("CUSTOMER_ID"));
									customerMap.put(data.get("CUSTOMER_ID"), customer);
									tempCount++;
									logger.info("tempCount: {}", tempCount);
								}
							}
							if(flagDataExist) {
								// A customer whose stored citizenship is -1 must already have a
								// tax id on record. This checks the stored customer record, not a
								// column of the sheet.
								if (customer.getCitizenship() == -1 && (customer.getTaxIdNo() == null || customer.getTaxIdNo().isEmpty())) {
									flag = false;
									errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid, customer npwp  cannot be empty").append("\n");
								}							
							}
												
							
						} else {
							flag = false;
						}
					}
					
					//salesId
					if(!validateDataExcelIsEmpty(data.get("CUSTOMER_ID"),data.get("SALES_ID"),"SALES_ID") ) {
						if (!salesIdList.contains(data.get("SALES_ID"))) {
							if(validateDataExcelDoesntExist(data.get("CUSTOMER_ID"), uploadSubscriptionFileEngine.countSubscriptionIntegrityInSales(data.get("SALES_ID").toString()), "SALES_ID")) {
								flag = false;
							} else {
								salesIdList.add(data.get("SALES_ID"));
							}
						}
					} else {
						flag = false;
					}
					
					//salesBranchId
					if(!validateDataExcelIsEmpty(data.get("CUSTOMER_ID"),data.get("SALES_BRANCH_ID"),"SALES_BRANCH_ID") ) {
						if (!branchIdList.contains(data.get("SALES_BRANCH_ID"))) {
							if(validateDataExcelDoesntExist(data.get("CUSTOMER_ID"), uploadSubscriptionFileEngine.countSubscriptionIntegrityInBranch(String.format("%05d",(long)Double.parseDouble(data.get("SALES_BRANCH_ID")))), "SALES_BRANCH_ID")) {
								flag = false;
							} else {
								branchIdList.add(data.get("SALES_BRANCH_ID"));
							}
						}
					} else {
						flag = false;
					}
					
					//trxBranchId
					if(!validateDataExcelIsEmpty(data.get("CUSTOMER_ID"),data.get("TRX_BRANCH_ID"),"TRX_BRANCH_ID") ) {
						if (!branchIdList.contains(data.get("TRX_BRANCH_ID"))) {
							if(validateDataExcelDoesntExist(data.get("CUSTOMER_ID"), uploadSubscriptionFileEngine.countSubscriptionIntegrityInBranch(String.format("%05d",(long)Double.parseDouble(data.get("TRX_BRANCH_ID")))), "TRX_BRANCH_ID")) {
								flag = false;
							} else {
								branchIdList.add(data.get("TRX_BRANCH_ID"));
							}
						}
					} else {
						flag = false;
					}
					
					//inputterBranchId
					if(!validateDataExcelIsEmpty(data.get("CUSTOMER_ID"),data.get("INPUTTER_BRANCH_ID"),"INPUTTER_BRANCH_ID") ) {
						if (!branchIdList.contains(data.get("INPUTTER_BRANCH_ID"))) {
							if(validateDataExcelDoesntExist(data.get("CUSTOMER_ID"), uploadSubscriptionFileEngine.countSubscriptionIntegrityInBranch(String.format("%05d",(long)Double.parseDouble(data.get("INPUTTER_BRANCH_ID")))), "INPUTTER_BRANCH_ID")) {
								flag = false;
							} else {
								branchIdList.add(data.get("INPUTTER_BRANCH_ID"));
							}
						}
					} else {
						flag = false;
					}
					
					//productId
					if(!validateDataExcelIsEmpty(data.get("CUSTOMER_ID"),data.get("PRODUCT_ID"),"PRODUCT_ID") ) {
						flagDataExist = true;
						if(productIdList.contains(data.get("PRODUCT_ID"))) {
							product = productMap.get(data.get("PRODUCT_ID"));
						}else {
							if(validateDataExcelDoesntExist(data.get("CUSTOMER_ID"), uploadSubscriptionFileEngine.countSubscriptionIntegrityInProduct(data.get("PRODUCT_ID")), "PRODUCT_ID")) {
								flag = false;
								flagDataExist = false;
							} else {
								productIdList.add(data.get("PRODUCT_ID"));
								product = uploadSubscriptionFileEngine.getSubscriptionProduct(data.get("PRODUCT_ID"));
								productMap.put(data.get("PRODUCT_ID"), product);
							}
						}
						if(flagDataExist) {
							if(validateDataExcelIsEmpty(data.get("CUSTOMER_ID"),data.get("TRX_AMOUNT"),"TRX_AMOUNT")) {
								flag = false;
							}else {
								// TRX_AMOUNT must be digits with an optional decimal part, at
								// least the product's minimum, and have no more decimals than the
								// product allows. "1000.555" has 3 decimals and fails for a
								// product set to 2.
								if(!validateDataExcelIsNumericWithDecimal(data.get("CUSTOMER_ID"),data.get("TRX_AMOUNT"),"TRX_AMOUNT")) {
									BigDecimal trxAmount = convertObjectDataToBigDecimal(data.get("TRX_AMOUNT")); 
									if(trxAmount.compareTo(product.getMinSubscriptionAmount()) < 0) {
											flag = false;
											errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid TRX_AMOUNT is less than min subscription amount").append("\n");
									}
									if(getDecimalData(data.get("TRX_AMOUNT")) > product.getAmountDecimal()) {
										flag = false;
										errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid TRX_AMOUNT decimal is more than product setup").append("\n");
									}
								}else {
									flag = false;
								}
							}
							
							if(validateDataExcelIsEmpty(data.get("CUSTOMER_ID"),data.get("TRX_DATE"),"TRX_DATE")) {
								flag = false;
							}else {
								if(validateDataExcelIsValidDate(data.get("CUSTOMER_ID"),data.get("TRX_DATE"),"TRX_DATE")) {
									flag = false;
								}else {
									// businessDayList is keyed only by the date text. A date
									// confirmed as a business day for one product's type is not
									// checked again for a later row whose product has another
									// type.
									if(!businessDayList.contains(data.get("TRX_DATE"))) {
										if(!businessUtil.isBusinessDay(convertObjectDataToDate(data.get("TRX_DATE")), product.getProductType())) {
											flag = false;
											errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid TRX_DATE is not business day").append("\n");
										}else {
											businessDayList.add(data.get("TRX_DATE"));
										}
									}
								}
							}
							
							if(validateDataExcelIsEmpty(data.get("CUSTOMER_ID"),data.get("PRICE_DATE"),"PRICE_DATE")) {
								flag = false;
							}else {
								if(validateDataExcelIsValidDate(data.get("CUSTOMER_ID"),data.get("PRICE_DATE"),"PRICE_DATE")) {
									flag = false;
								}else {
									if(!businessDayList.contains(data.get("PRICE_DATE"))) {
										if(!businessUtil.isBusinessDay(convertObjectDataToDate(data.get("PRICE_DATE")), product.getProductType())) {
											flag = false;
											errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid PRICE_DATE is not business day").append("\n");
										}else {
											businessDayList.add(data.get("PRICE_DATE"));
										}
									}
									// convertObjectDataToDate returns midnight of the given day,
									// and it is compared with the product issue date by
									// Date.equals.
									if(!convertObjectDataToDate(data.get("PRICE_DATE")).equals(product.getIssueDate())) {
										flag = false;
										errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid PRICE_DATE is not issued date").append("\n");
									}
								}
							}
						}
						
					} else {
						flag = false;
					}
					
					//calculationType
					if(validateDataExcelIsEmpty(data.get("CUSTOMER_ID"),data.get("CALCULATION_TYPE"),"CALCULATION_TYPE")) {
						flag = false;
					}else {
						// CALCULATION_TYPE must be exactly "0" or "-1" after trimming.
						if(!data.get("CALCULATION_TYPE").trim().equals("0") && !data.get("CALCULATION_TYPE").trim().equals("-1")) {
							flag = false;
							errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid CALCULATION_TYPE must be filled with 0 or -1").append("\n");
						} 
					}
					
					//fundSource
					if(validateDataExcelIsEmpty(data.get("CUSTOMER_ID"),data.get("FUND_SOURCE"),"FUND_SOURCE")) {
						flag = false;
					}else {
						// FUND_SOURCE is compared exactly, without trimming and with case, against
						// CUR, SAV and OTH.
						if(!data.get("FUND_SOURCE").equals("CUR") && !data.get("FUND_SOURCE").equals("SAV") && !data.get("FUND_SOURCE").equals("OTH")) {
							flag = false;
							errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid FUND_SOURCE must be filled with CUR or SAV or OTH").append("\n");
						} 
					} 
					
					//origFeeRate
					if(validateDataExcelIsEmpty(data.get("CUSTOMER_ID"),data.get("ORIG_FEE_RATE"),"ORIG_FEE_RATE")) {
						flag = false;
					}else {
						// Any minus sign fails first; the value is then classified. A ratio below
						// 1, such as "0.25", passes as it is. "1" or "1.0" is classed as a ratio
						// but fails the below-1 test. A percentage is rewritten in the row map as
						// a ratio and must be at least 0 and below 100. A plain "0" passes, and
						// anything else, such as "5", fails.
						if (data.get("ORIG_FEE_RATE").contains("-")) {
							flag = false;
							errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid ORIG_FEE_RATE cant be negative").append("\n");
						}
						if(validateDataExcelIsPercentage(data.get("ORIG_FEE_RATE")) == 0) {
							if(convertObjectDataToDouble(data.get("ORIG_FEE_RATE")) >= 1) {
								flag = false;
								errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid ORIG_FEE_RATE cant be above/equal 100%").append("\n");
							}
						} else if(validateDataExcelIsPercentage(data.get("ORIG_FEE_RATE")) == 1) {
							String numPart = data.get("ORIG_FEE_RATE").trim().substring(0, (data.get("ORIG_FEE_RATE").length()-1));
							// For "12.5%" the value is 12.5; 0.125 replaces the cell, so
							// getUploadSubscriptionFileResult stores a ratio.
							double value = Double.parseDouble(numPart);
							data.put("ORIG_FEE_RATE", String.valueOf(value/100));
							if(!(value >= 0) || !(value < 100)) {
								flag = false;
								errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid ORIG_FEE_RATE cant be above/equal 100%").append("\n");
							}
						} else if(validateDataExcelIsPercentage(data.get("ORIG_FEE_RATE")) == 2) {
							// zero rate is accepted as is
						} else {
							flag = false;
							errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid ORIG_FEE_RATE must be percentage").append("\n");
						}
					}
					
					//newFeeRate
					if(validateDataExcelIsEmpty(data.get("CUSTOMER_ID"),data.get("NEW_FEE_RATE"),"NEW_FEE_RATE")) {
						flag = false;
					}else {
						// NEW_FEE_RATE follows the same rules and the same rewriting as
						// ORIG_FEE_RATE.
						if (data.get("NEW_FEE_RATE").contains("-")) {
							flag = false;
							errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid NEW_FEE_RATE cant be negative").append("\n");
						}
						if(validateDataExcelIsPercentage(data.get("NEW_FEE_RATE")) == 0) {
							if(convertObjectDataToDouble(data.get("NEW_FEE_RATE")) >= 1) {
								flag = false;
								errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid NEW_FEE_RATE cant be above/equal 100%").append("\n");
							}
						} else if(validateDataExcelIsPercentage(data.get("NEW_FEE_RATE")) == 1) {
							String numPart = data.get("NEW_FEE_RATE").trim().substring(0, (data.get("NEW_FEE_RATE").length()-1));
							double value = Double.parseDouble(numPart);
							data.put("NEW_FEE_RATE", String.valueOf(value/100));
							if(!(value >= 0) || !(value < 100)) {
								flag = false;
								errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid NEW_FEE_RATE cant be above/equal 100%").append("\n");
							}
						} else if(validateDataExcelIsPercentage(data.get("NEW_FEE_RATE")) == 2) {
							// zero rate is accepted as is
						} else {
							flag = false;
							errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid NEW_FEE_RATE must be percentage").append("\n");
						}
					}
					
					
					//trxCurrency
					if(validateDataExcelIsEmpty(data.get("CUSTOMER_ID"),data.get("TRX_CURRENCY"),"TRX_CURRENCY")) {
						flag = false;
					}else {
						// Currency must be exactly "IDR" or "USD"; it is not checked against the
						// product's currency.
						if(!data.get("TRX_CURRENCY").equals("IDR") && !data.get("TRX_CURRENCY").equals("USD")) {
							flag = false;
							errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid " + data.get("TRX_CURRENCY")+" can only be IDR/USD").append("\n");
						}
					}
					
					
					//invAccountId
					if(validateDataExcelIsEmpty(data.get("CUSTOMER_ID"),data.get("INV_ACCOUNT_ID"),"INV_ACCOUNT_ID")) {
						// INV_ACCOUNT_ID is checked only for presence.
						flag = false;
					}
					
					//appliedFeeType
					if(validateDataExcelIsEmpty(data.get("CUSTOMER_ID"),data.get("APPLIED_FEE_TYPE"),"APPLIED_FEE_TYPE")) {
						flag = false;
					}else {
						// APPLIED_FEE_TYPE must be exactly "0", "-1" or "1" after trimming.
						if(!data.get("APPLIED_FEE_TYPE").trim().equals("0") && !data.get("APPLIED_FEE_TYPE").trim().equals("-1") && !data.get("APPLIED_FEE_TYPE").trim().equals("1")) {
							flag = false;
							errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid APPLIED_FEE_TYPE must be filled with 0 or -1 or 1").append("\n");
						} 
					}
					
					//feeStructureId
					if(validateDataExcelIsEmpty(data.get("CUSTOMER_ID"),data.get("FEE_STRUCTURE_ID"),"FEE_STRUCTURE_ID")) {
						// FEE_STRUCTURE_ID is checked only for presence. FEE_AMOUNT is not checked
						// here but is converted to BigDecimal when the detail records are built.
						flag = false;
					}
					
					// CHANNEL must be exactly "0", "1" or "2" after trimming.
					if(validateDataExcelIsEmpty(data.get("CUSTOMER_ID"),data.get("CHANNEL"),"CHANNEL")) {
						flag = false;
					}else {
						if(!data.get("CHANNEL").trim().equals("1") && !data.get("CHANNEL").trim().equals("2") && !data.get("CHANNEL").trim().equals("0")) {
							flag = false;
							errTextbox.append("CIF " + data.get("CUSTOMER_ID") + " is invalid CHANNEL must be filled with 0 or 1 or 2").append("\n");
						}
					}
					
					rowUploadSubscriptionFile++;
				}
				
				// As with the customer sheet, details are built only when all rows passed;
				// otherwise every collected message is shown together.
				if (flag) {
					dataUploadSubscriptionFile = getUploadSubscriptionFileResult(dataExcel);
				} else {
					errImportExcelData.setValue(errTextbox.toString());
					errImportExcelData.setVisible(true);
				}
			} catch(Exception e1) {
					throw new RuntimeException(e1);
				}		
		}

		return flag;
	}
	
	/**
	 * Returns true, after adding a message naming the row and column, when the value is null or
	 * blank. Callers treat true as a failure.
	 */
	private boolean validateDataExcelIsEmpty(String cif, String data, String header) {
		if(data == null || data.trim().isEmpty()) {
			errTextbox.append("CIF " + cif + " is invalid " + header + " cannot be empty").append("\n");
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true, with a "doesnt exist" message, when the engine count is zero or less. Any
	 * positive count is enough to pass.
	 */
	private boolean validateDataExcelDoesntExist(String cif, long dataCount, String header) {
		if(dataCount <= 0) {
			errTextbox.append("CIF " + cif + " is invalid " + header + " doesnt exist").append("\n");
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true, with a message, unless the trimmed text is one or more digits. "12.0" and "-5"
	 * fail, and a null value throws NullPointerException, so each caller checks for emptiness
	 * first.
	 */
	private boolean validateDataExcelIsNumeric(String cif, String data, String header) {
		if(!data.trim().matches("\\d+")) {
			errTextbox.append("CIF " + cif + " is invalid " + header + " numeric only").append("\n");
			return true;
		}
		
		return false;
	}
	/**
	 * Accepts digits with an optional dot followed by more digits: "100" and "100.25" pass, while
	 * "100.", ".5", "1,000" and signed values fail.
	 */
	private boolean validateDataExcelIsNumericWithDecimal(String cif, String data, String header) {
		
		if(!data.trim().matches("^[0-9]+(?:\\.[0-9]+)?$")) {
			errTextbox.append("CIF " + cif + " is invalid " + header + " numeric with decimal only").append("\n");
			return true;
		}
		
		return false;
	}
	
	/**
	 * Letters are ASCII only, so accented letters fail as well as digits and punctuation.
	 */
	private boolean validateDataExcelIsAlphabeticalAndSpace(String cif, String data, String header) {
		if(!data.trim().matches("^[a-zA-Z ]+$")) {
			errTextbox.append("CIF " + cif + " is invalid " + header + " alphabetical and space only").append("\n");
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true, with a message, when the trimmed text holds any character outside the allowed
	 * class; see the range note at the Address 1 check.
	 */
	private boolean validateDataExcelIsAlphaNumericWithSymbol(String cif, String data, String header) {
		if(!data.trim().matches("^[a-zA-Z0-9 .,'-/#&]+$")) {
			errTextbox.append("CIF " + cif + " is invalid " + header + " alphanumeric with symbol only").append("\n");
			return true;
		}
		return false;
	}
	
	/**
	 * Strict dd-MM-yyyy check. Parsing with leniency off rejects impossible days and months, and
	 * the parsed date must format back to exactly the given text, so values without leading zeros,
	 * with trailing characters after the year, or with surrounding spaces are also invalid. Only a
	 * parse failure adds a message line; a round-trip mismatch returns true without one.
	 */
	public boolean validateDataExcelIsValidDate(String cif, String dateStr, String header)
    {
		String DATE_FORMAT_EXCEL = UPLOAD_CUSTOMER_PERSONAL_DATE_FORMAT;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_EXCEL);
		sdf.setLenient(false);
        try { 
            Date date = sdf.parse(dateStr); 
			String reformatted = sdf.format(date);
			if(reformatted.equals(dateStr)) {
				return false;
			}
        } 
        catch (ParseException e) { 
            errTextbox.append("CIF " + cif + " is invalid " + header + " does not match with format").append("\n");
            return true; 
        } 
        return true; 
    } 

	/**
	 * ".5", "0.75", "1" and "1.000" return 0; "50%", "0%" and "12.5%" return 1; "0" returns 2;
	 * "5", "1.5" and "%" return -1.
	 */
	public int validateDataExcelIsPercentage(String input) { // 0 ratio, 1 percentage, 2 zero, -1 invalid
		if (input == null || input.trim().isEmpty()) {
			return -1;
		}
		String trimmed = input.trim();
		// Ratio check
		if (trimmed.matches("^0?\\.\\d+$") || trimmed.matches("^1(\\.0+)?$")) {
			return 0;
		}
		// Percentage check (e.g., 50%, 12.5%)
		if (trimmed.matches("^\\d+(\\.\\d+)?%$")) {
			return 1;
		}
		// zero
		if(trimmed.equals("0")) {
			return 2;
		}
		return -1;
	}
	
	/**
	 * Parses through double and truncates, so "12345.0" and "12345.9" both give 12345. Digits
	 * beyond what a double holds exactly, roughly 15 or 16 significant digits, are lost.
	 */
	private long convertObjectDataToLong(Object data) {
		String stringValue = String.valueOf(data);
		return (long)Double.parseDouble(stringValue);
	}
	
	/**
	 * Plain double parse. A null becomes the text "null", and that throws NumberFormatException.
	 */
	private double convertObjectDataToDouble(Object data) {
		String stringValue = String.valueOf(data);
		return Double.parseDouble(stringValue);
	}
	
	/**
	 * Removes commas before parsing, so "1,000.50" gives 1000.50. A null becomes the text "null",
	 * which BigDecimal rejects with NumberFormatException.
	 */
	private BigDecimal convertObjectDataToBigDecimal(Object data) {
		String stringValue = String.valueOf(data);
		stringValue = stringValue.replace(",", "");
		return new BigDecimal(stringValue);
	}
	
	/**
	 * Counts the digits after the dot, trailing zeros included: "100.250" gives 3, "100" gives 0,
	 * blank gives 0, and non-numeric text such as "1,000" gives -1.
	 */
	private int getDecimalData(String numberString) {
		if (numberString == null || numberString.trim().isEmpty()) {
			return 0;
		}
		String trimmed = numberString.trim();
		// Must match a number with optional decimal
		if (!trimmed.matches("^[0-9]+(?:\\.[0-9]+)?$")) {
			// Not numeric with optional decimal part
			return -1;
		}
		if (!trimmed.contains(".")) {
			return 0;
		}
		String decimalPart = trimmed.split("\\.")[1];
		return decimalPart.length();
	}
	
	
	// input date must be "dd-MM-yyyy"
    private Date convertObjectDataToDate(Object data) {
    	try {
	        String stringValue = String.valueOf(data);
			SimpleDateFormat[] possibleFormats = new SimpleDateFormat[] {
					new SimpleDateFormat("dd-MM-yyyy") };
			SimpleDateFormat targetFormat = new SimpleDateFormat("yyyyMMdd");
			boolean formatFound = false;
			Date parsedDate = null;
			for (SimpleDateFormat sdformat : possibleFormats) {
				sdformat.setLenient(false);
				try {
					parsedDate = sdformat.parse(stringValue);
					formatFound = true;
					break;
				} catch (ParseException e) {
				}
			}
			if (formatFound) {
				String formatted = targetFormat.format(parsedDate);
				return targetFormat.parse(formatted);
			} else {
				throw new RuntimeException("Cannot parse date: " + stringValue);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Builds the argument map for the confirm page. Parsed data is sent only when datas is
	 * non-null and a file name is shown, which is why the Excel readers put a placeholder row in
	 * datas. Otherwise only the type and file name are sent, with count 0.
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<>();
		if ((datas != null) && (txtFileName.getText().length() > 0)) {
			logger.info("[{}] [COMPS] file type datas",traceCode);
			args.put("fileTypeLabel", label);
			args.put("fileTypeValue", value);
			args.put("txtFileName", txtFileName.getText());
			args.put("datas", datas);
			args.put("dataNAV", dataNAV);
			args.put("dataRedmAcct", dataRedmAcct);
			args.put("dataUploadCustomerPersonal", dataUploadCustomerPersonal);
			args.put("dataUploadSubscriptionFile", dataUploadSubscriptionFile);
			args.put("count", count);
			args.put("failReports",failReports);
			args.put("traceCode", traceCode);
		}else {
			args.put("fileTypeLabel", label);
			args.put("fileTypeValue", value);
			args.put("txtFileName", txtFileName.getText());
			args.put("count", 0);
		}
		return args;
	}
	
	/**
	 * Validates first and, on success, opens the confirm page in place of winImportData with
	 * getArgs. Any exception during validation, including the unchecked ones rethrown by the sheet
	 * checks, is logged and the window stays as it is.
	 */
	public void onClick$btnUpload(Event event) {
		try{
	        if(doValidate()) {
	        	navigateTo(SinvestResourceHelper.getSinvestResource("zul.importDataConfirm"), this.getArgs(), winImportData);
	        }
		}catch(Exception e) {
			logger.error(e.getMessage(),e);
		}
    }
	
	/**
	 * Asks the upload engine whether each row's product code exists; a row with an empty code from
	 * an unknown issuer code fails here. The message lists the failing rows' issuer codes from
	 * slot 5, the codes as written in the file, separated by commas.
	 */
	private boolean validateProductCode() throws DraritorException {
		boolean isValid = true;
		if (dataNAV != null) {
			UTTransactionUploadEngine uploadEngine = ContextHelper.getApplicationContext()
					.getBean(UTTransactionUploadEngine.class);
			List<String> missingProductCodes = new ArrayList<>();
			for (List<Object> data : dataNAV) {
				String productCode = (String) data.get(0);
				String issuerProductCode = (String) data.get(5);
				boolean isProductCodeExists = uploadEngine.validateProductCode(productCode);
				if (!isProductCodeExists) {
					isValid = false;
					missingProductCodes.add(issuerProductCode);
				}
			}
			if (!isValid) {
				StringBuilder missingProductCodesString = new StringBuilder();
				for (Iterator<String> iterator = missingProductCodes.iterator(); iterator.hasNext();) {
					missingProductCodesString.append(iterator.next());
					if (iterator.hasNext()) {
						missingProductCodesString.append(", ");
					}
				}
				errImportData.setVisible(true);
				errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorNAVUploadProductCodeNotFound",
						new Object[] { missingProductCodesString.toString() }));
			}
		}
		return isValid;
	}

	/**
	 * The engine receives each row's product code and date together with the whole dataNAV list,
	 * and decides whether that row repeats. Each failing "code(date)" entry is listed once, even
	 * when several rows share it.
	 */
	private boolean validateDuplicateRow() {
		if (dataNAV != null) {
			UTTransactionUploadEngine uploadEngine = ContextHelper.getApplicationContext()
					.getBean(UTTransactionUploadEngine.class);
			List<String> incorrectProduct = new ArrayList<>();

			int row = 0;
			for (List<Object> data : dataNAV) {
				logger.info("[{}] [COMPS] data : {}", traceCode,data);
				logger.info("[{}] [COMPS] date : {}", traceCode,data.get(1));
				if (!uploadEngine.validateDuplicateRow(data.get(0).toString(),(Date) data.get(1), dataNAV)) {
					logger.debug("[{}] [COMPS] error row number : {} => {} - {}",traceCode, row++, data.get(0), data.get(1));
					String message = data.get(0).toString() + "(" + fmt.format(data.get(1)) + ")";
					logger.debug("[{}] [COMPS] message : {}",traceCode,message);
					if(!incorrectProduct.contains(message)) incorrectProduct.add(message);
				}
			}
			if (incorrectProduct.size() > 0) {
				errImportData.setVisible(true);
				errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorNAVUploadDuplicateRow",
						new Object[] { StringUtils.join(incorrectProduct, ", ") }));
				return false;
			}
		}
		return true;
	}

	/**
	 * Each row is checked by the engine against today's date with no time part. Failing
	 * "code(date)" entries are listed once each, under the greater-than-today message.
	 */
	private boolean validateDateNAV() throws DraritorException {
		if (dataNAV != null) {
			UTTransactionUploadEngine uploadEngine = ContextHelper.getApplicationContext()
					.getBean(UTTransactionUploadEngine.class);
			logger.info("[{}] [COMPS] validate date nav : {}",traceCode, dataNAV.length);
			List<String> incorrectProduct = new ArrayList<>();

			int row = 0;
			Date now = DateUtil.getDateOnly(new Date());
			for (List<Object> data : dataNAV) {
				if (!uploadEngine.validateDateNAV(now, data)) {
					logger.debug("[{}] [COMPS] error row number : {} => {} - {} ",traceCode, row++, data.get(0), data.get(1));
					String message = data.get(0).toString() + "(" + fmt.format(data.get(1))  + ")";
					if(!incorrectProduct.contains(message)) incorrectProduct.add(message);
				}
			}
			if(incorrectProduct.size()>0) {
				errImportData.setVisible(true);
				errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorNAVUploadGreaterThanToday",
						new Object[] { StringUtils.join(incorrectProduct, ", ") }));
				return false;	
			}
		}
		return true;
	}
	
	/**
	 * Only rows dated today are checked. For each of them the product is loaded by code, and the
	 * fund price engine checks the cut-off for that one product at the current time. Rows whose
	 * product cannot be loaded are skipped.
	 */
	private boolean validateCutOff() throws DraritorException {
		if(dataNAV!=null) {
			UTTransactionUploadEngine uploadEngine = ContextHelper.getApplicationContext().getBean(UTTransactionUploadEngine.class);
			ProductEngine productEngine = ContextHelper.getApplicationContext().getBean(ProductEngine.class);
			FundPriceEngine fundPriceEngine = (FundPriceEngine)ContextHelper.getApplicationContext().getBean("FundPriceEngine");
		
			logger.info("[{}] [COMPS] validate cutoff : {}",traceCode, dataNAV.length);
			List<String> incorrectProduct = new ArrayList<>();
			
			int row = 0;
			Date today = new Date();
			for (List<Object> data : dataNAV) {
				List<UUID> productIds = new ArrayList<>();
			    Product product = productEngine.loadProductDetailByCode(data.get(0).toString());
			    Date navDate = (Date) data.get(1);
			    if (product != null) {
			    	productIds.add(product.getProductId());
			        // cutoff is only checked when the NAV date is today
			        if (DateUtil.getDateOnly(today).equals(DateUtil.getDateOnly(navDate))) {
			            if (!fundPriceEngine.validateCutoff(productIds, today)) {
							logger.debug("[{}] [COMPS] error row number : {} => {} - {}",traceCode, row++, data.get(0), data.get(1));
							String message = data.get(0).toString() + "(" + fmt.format(data.get(1))  + ")";
							if (!incorrectProduct.contains(message)) { 
								incorrectProduct.add(message);
							}
						}
			        }
			    }
				
			    
			}
			if(incorrectProduct.size()>0) {
				errImportData.setVisible(true);
				errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorNAVUploadCutOffIssuer", 
						new Object[] { StringUtils.join(incorrectProduct, ", ") }));
				return false;				
			}
			
		}
		return true;
	}
	
	/**
	 * The engine decides for each row. Unlike the checks above, a repeated code and date is listed
	 * as many times as it fails.
	 */
	private boolean validateLastPriceNAV() throws DraritorException {
		if(dataNAV!=null) {
			UTTransactionUploadEngine uploadEngine = ContextHelper.getApplicationContext().getBean(UTTransactionUploadEngine.class);
			logger.info("[{}] [COMPS] validate last price nav : {}", traceCode,dataNAV.length);
			List<String> incorrectProduct = new ArrayList<>();
			
			int row = 0;
			for (List<Object> data : dataNAV) {
				if(!uploadEngine.validateLastPriceNAV(data)){
					logger.debug("[{}] [COMPS] error row number : {} => {} - {}",traceCode, row++, data.get(0), data.get(1));
					String message = data.get(0).toString() + "(" + fmt.format(data.get(1))  + ")";
					incorrectProduct.add(message);
				}
			}			
			if(incorrectProduct.size()>0) {
				errImportData.setVisible(true);
				errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorNAVUploadAlreadyPriceIssuer", 
						new Object[] { StringUtils.join(incorrectProduct, ", ") }));
				return false;	
			}
		}
		return true;
	}
	
	/**
	 * Same shape as the last-price check: one engine call per row, with every failure listed under
	 * the holiday message.
	 */
	private boolean validateHolidayNAV() throws DraritorException {
		if(dataNAV!=null) {
			UTTransactionUploadEngine uploadEngine = ContextHelper.getApplicationContext().getBean(UTTransactionUploadEngine.class);
			logger.info("[{}] [COMPS] validate holiday nav : {}", traceCode,dataNAV.length);			
			List<String> incorrectProduct = new ArrayList<>();
			int row = 0;
			for (List<Object> data : dataNAV) {
				if(!uploadEngine.validateHolidayNAV(data)){
					logger.debug("[{}] [COMPS] error row number : {} => {} - {}",traceCode, row++, data.get(0), data.get(1));
					String message = data.get(0).toString() + "(" + fmt.format(data.get(1))  + ")";
					incorrectProduct.add(message);
				}
			}			
			if(incorrectProduct.size()>0) {
				errImportData.setVisible(true);
				errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorNAVUploadHolidayIssuer", 
						new Object[] { StringUtils.join(incorrectProduct, ", ") }));
				return false;	
			}
		}
		return true;
	}
	
	/**
	 * Rows failing the engine's pending-date check are listed under the
	 * already-exists-on-same-date message. This is the last check in the NAV chain.
	 */
	private boolean validateDatePendingNAV() throws DraritorException {
		if(dataNAV!=null) {
			UTTransactionUploadEngine uploadEngine = ContextHelper.getApplicationContext().getBean(UTTransactionUploadEngine.class);
			logger.info("[{}] [COMPS] validate last price nav : {}", traceCode,dataNAV.length);
			List<String> incorrectProduct = new ArrayList<>();
			int row = 0;
			for (List<Object> data : dataNAV) {
				if(!uploadEngine.validateDatePendingNAV(data)){
					logger.debug("[{}] [COMPS] error row number : {} => {} - {}",traceCode, row++, data.get(0), data.get(1));
					String message = data.get(0).toString() + "(" + fmt.format(data.get(1))  + ")";
					incorrectProduct.add(message);
				}
			}			
			if(incorrectProduct.size()>0) {
				errImportData.setVisible(true);
				errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorNAVUploadAlreadyExistSameDate", 
						new Object[] { StringUtils.join(incorrectProduct, ", ") }));
				return false;	
			}
		}
		return true;
	}

	/**
	 * Accepts only xls or xlsx. When the sheet is read, it hides the error and enables Upload. A
	 * false result leaves the button as onUpload set it, together with whatever message
	 * validateFailReport showed.
	 */
	private void processFailData(Media media, String traceCode) {
		try {
			if (media.getFormat().equalsIgnoreCase("xls") || media.getFormat().equalsIgnoreCase("xlsx")) {
				errImportData.setVisible(false);
				if(validateFailReport(media,traceCode)) {
					errImportData.setVisible(false);
					btnUpload.setDisabled(false);
				}
			} else {
				errImportData.setValue(CommonFns.getLabel("lbl.sinvest.err.format"));
				errImportData.setVisible(true);				
			}
		} catch (Exception e) {
			logger.info("[{}] [COMPS] Process Fail Data error : ",traceCode);
			logger.error(e.getMessage(), e);
		}
		return;
	}
	
	/**
	 * Upload is enabled exactly when the workbook could be read into datas.
	 */
	private void processImportSid(Media media, String traceCode) {

		try {
			btnUpload.setDisabled(!validateImportSid(media,traceCode));
		} catch (Exception e) {
			logger.info("[{}] [COMPS] Error processing import data",traceCode);
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Reads the first sheet of the workbook into datas, one String[] per row after the first, with
	 * numbers rendered as Excel displays them through DataFormatter. The header row is skipped
	 * without being checked, and any exception returns false.
	 */
	private boolean validateImportSid(Media media, String traceCode) {
		try {
			datas = new ArrayList<Object[]>();
			Workbook workbook = WorkbookFactory.create(media.getStreamData());
			Sheet sheet = workbook.getSheetAt(0);
			FormulaEvaluator formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();
			DataFormatter dataFormatter = new DataFormatter();
			
			for(int i=0; i < sheet.getLastRowNum()+1 ; i++) {
				Row row = sheet.getRow(i);
				List<String> dataRow=null;
				dataRow = new ArrayList<String>();
				for(int j=0; j<row.getLastCellNum(); j++) {
					Cell cell = row.getCell(j);
					String dataCell = "";
					// evaluateInCell replaces a formula in the cell with its result, so the switch
					// sees the type of the result rather than FORMULA.
					switch(formulaEvaluator.evaluateInCell(cell).getCellTypeEnum()) {
					case STRING:
						dataCell = cell.getStringCellValue().trim();
						break;
					case NUMERIC:
						dataCell = dataFormatter.formatCellValue(cell).trim();
						break;
					default:
						dataCell = cell.getStringCellValue().trim();
						break;
					}
					dataRow.add(dataCell);
				}
				
				if(i == 0) {
					logger.info("[{}] [COMPS] No header checker !", traceCode);
				} else {
					String[] content = dataRow.toArray(new String[]{});
					datas.add(content);
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			return false;
		}

		return true;
	}
	/**
	 * Reads a SID fail report. Row 0 must match headers exactly. Each later row is padded to 79
	 * columns and turned into an UploadFailSidReport: status, reason, report date and name come
	 * from fixed columns, and the customer is found from the client code, the SID or the payment
	 * accounts, depending on the row type. Rows with data join failReports, and each adds a
	 * placeholder to datas.
	 */
	private boolean validateFailReport(Media media, String traceCode) {

		try {
			SingleIdentityDAO singleIdentityDAO = (SingleIdentityDAO)ContextHelper.getApplicationContext().getBean("singleIdentityDAO");
			ImportDataEngine importDataEngine = (ImportDataEngine)ContextHelper.getApplicationContext().getBean("importDataEngine");
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FAIL_SID_DATE_PATTERN);
			failReports= new ArrayList<>();
			Date currDate = new Date();
			Timestamp currTime = new Timestamp(currDate.getTime());
			String branchName = null;
			String branchCode = null;

			datas = new ArrayList<Object[]>();
			Workbook workbook = WorkbookFactory.create(media.getStreamData());
			Sheet sheet = workbook.getSheetAt(0);
			FormulaEvaluator formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();
			DataFormatter dataFormatter = new DataFormatter();

			// The index of the last row, which equals the number of rows below the header when the
			// sheet has no gaps. It is compared with errDataCount at the end.
			int totalDataCount = sheet.getLastRowNum();
			int errDataCount = 0;

			for(int i=0; i < sheet.getLastRowNum() + 1 ; i++) {
				Row row = sheet.getRow(i);
				// Missing rows, and rows with no cells (getLastCellNum returns -1), are skipped
				// entirely.
				if(row != null) {
					short lastCellNum = row.getLastCellNum();

					if(lastCellNum != -1) {

						Customer customer = null;
						Branch branch = null;
						// Reset for each row before getCustomerByRedPaymentAccounts can write into
						// it.
						uploadFail = null;

						List<String> dataRow=null;
						dataRow = new ArrayList<String>();

						for(int j=0; j<row.getLastCellNum(); j++) {
							
							Cell cell = row.getCell(j);
							String dataCell = "";
							// A missing cell becomes an empty string, so later cells keep their
							// positions in the header layout.
							if (cell == null) {
								dataRow.add(dataCell);
								continue;
							}
							
							switch(formulaEvaluator.evaluateInCell(cell).getCellTypeEnum()) {
							case STRING:
								dataCell = cell.getStringCellValue().trim();
								break;
							case NUMERIC:
								dataCell = dataFormatter.formatCellValue(cell).trim();
								break;
							default:
								dataCell = cell.getStringCellValue().trim();
								break;
							}
							dataRow.add(dataCell);
						}

						if(i == 0) {
							// A wrong header count or any wrong title ends the whole read with a
							// message; no data row is read after that.
							if(headers.length != dataRow.size()) {
								errImportData.setVisible(true);
								errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorSidFailReportUploadWrongHeaderCount",
										new Object[] { headers.length, dataRow.size() }));
								return false;
							}
							for (int k = 0; k < headers.length; k++) {
								if(!headers[k].equalsIgnoreCase(dataRow.get(k))){
									errImportData.setVisible(true);
									String msg = CommonFns.getLabel("msg.ut.upload.errorSidFailReportUploadWrongHeaderData");									
									logger.info("[{}] [COMPS] Headers error : {}", traceCode, msg);
									errImportData.setValue(msg);
									return false;
								}
							}		
						}else {
							//RECORD
							boolean isDataNull = true;
							// Empty trailing cells are not stored, so short rows are padded to the
							// header width.
							while (dataRow.size() < headers.length) {
								dataRow.add("");
							}
							
							uploadFail = new UploadFailSidReport();

							// Registrant Status
							if (dataRow.get(8) != null && !dataRow.get(8).isEmpty() && dataRow.get(8)!= "") {
								isDataNull = false;
								uploadFail.setRegistrationStatus(dataRow.get(8));
							}

							// SID Failed Reason
							if (dataRow.get(9) != null && !dataRow.get(9).isEmpty() && dataRow.get(9)!= "") {
								isDataNull = false;
								uploadFail.setFailedReason(dataRow.get(9));
							}else{
								uploadFail.setFailedReason(null);
							}

							// Report Date
							try {
								// The Processing Date (column 1) must be yyyyMMdd. If it contains
								// dots, its first nine characters are kept and the dots removed
								// before parsing. A date that fails aborts the whole file, with a
								// message naming the column, value, pattern and row index.
								if(dataRow.get(1) != null && !dataRow.get(1).isEmpty() && dataRow.get(1)!= "") {
									isDataNull = false;
									String dates = dataRow.get(1);
									logger.info("[{}] [COMPS] input processing dates {}",traceCode,dates);
									if(dates.contains(".")){
										dates = dataRow.get(1).substring(0, 9);
										dates = dates.replace(".","");
									}
									Date effectiveDate = simpleDateFormat.parse(dates);
									uploadFail.setReportDate(effectiveDate);
								}
							}catch(ParseException e) {
								logger.error(e.getMessage(),e);
								errImportData.setVisible(true);
								errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorSidFailReportUploadWrongDateFormat",
										new Object[] { headers[1], dataRow.get(1), FAIL_SID_DATE_PATTERN, i }));
								return false;
							}

							//fullName
							try {
								String name = null; 
								// The full name joins first, middle and last name with single
								// spaces, skipping a blank middle or last part.
								if(dataRow.get(10) != null && !dataRow.get(10).isEmpty() && !Objects.equals(dataRow.get(10),"")) {
									isDataNull = false;
									name = dataRow.get(10);
								}

								if(dataRow.get(11) != null && !dataRow.get(11).isEmpty() && !Objects.equals(dataRow.get(11),"")) {
									name += ' '+ dataRow.get(11);
								}

								if(dataRow.get(12) != null && !dataRow.get(12).isEmpty() && !Objects.equals(dataRow.get(12),"")) {
									name += ' '+ dataRow.get(12);
								}
								uploadFail.setFullName(name);
							}catch(Exception e) {
								logger.error(e.getMessage(),e);
								uploadFail.setFullName(null);
							}

							// Creation Type
							if(dataRow.get(2) != null && !dataRow.get(2).isEmpty() && !Objects.equals(dataRow.get(2),"")) {
								isDataNull = false;
								List<String> redmPaymentAccounts = Arrays.asList(
										dataRow.get(60),  // REDM Payment A/C No. 1
										dataRow.get(68),  // REDM Payment A/C No. 2
										dataRow.get(76)   // REDM Payment A/C No. 3
										);
								if (dataRow.get(2).equalsIgnoreCase("amendment")) {
									// An amendment without a SID aborts the whole file rather than
									// just skipping the row.
									if ((dataRow.get(5) == null || dataRow.get(5).isEmpty() || Objects.equals(dataRow.get(5),""))) {
										errImportData.setVisible(true);
										errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorEmptyRow",
												new Object[] { headers[1], dataRow.get(5), i }));
										return false;
									}else if (dataRow.get(5) != null && !dataRow.get(5).isEmpty() && !Objects.equals(dataRow.get(5),"")) {
										try {
											// The SID's registration date is looked up; an error
											// in the lookup only leaves it null, and the SID is
											// then not set from the file.
											Date sidRegisterDate = singleIdentityDAO.searchSidRegistrationDate(dataRow.get(5));
											
											if(sidRegisterDate != null){
												uploadFail.setSidRegisterDate(sidRegisterDate);
											}else{
												uploadFail.setSidRegisterDate(null);
											}
											uploadFail.setSid(dataRow.get(5));
										}catch (Exception ex){
											logger.error(ex.getMessage(),ex);
											uploadFail.setSidRegisterDate(null);
										}
									}

									try {
										
										// Customer lookup order for amendments: by client code
										// (column 78), then by SID, then by payment accounts. With
										// no client code, by SID and then by payment accounts. A
										// row where no customer is found counts toward
										// errDataCount but is still added to the report.
										if(dataRow.get(78) != null && !dataRow.get(78).isEmpty() && !Objects.equals(dataRow.get(78),"")) {

											customer = importDataEngine.getCustomerByClientCode(dataRow.get(78));

											if (customer != null) {
												 branch = referenceLookupEngine.getBranchById(customer.getBranchId());
												 
												 uploadFail.setBranchName(branch.getBranchName());
												 uploadFail.setBranchCode(branch.getBranchCode());
												 uploadFail.setCif(customer.getCif());
												 uploadFail.setCustomerId(customer.getCustomerId());

												// The SID from the file wins; the customer's own SID
												// is used only when the row had none, and likewise
												// for the registration date.
												if(uploadFail.getSid() == null){
													uploadFail.setSid(customer.getSid());
												}

												uploadFail.setInvestmentAccountNo(importDataEngine.getCustomerInvestmentAccountNo(customer.getCustomerId()));

												uploadFail.setIfua(importDataEngine.getCustomerIfua(customer.getCustomerId()));

												if(uploadFail.getSidRegisterDate() == null){
													uploadFail.setSidRegisterDate(singleIdentityDAO.searchSidRegistrationDate(customer.getSid()));
												}
												// existingSid is true for customers found by client
												// code or SID; getCustomerByRedPaymentAccounts sets
												// it false.
												uploadFail.setExistingSid(true);
												uploadFail.setCustomer(customer);

											}else if(dataRow.get(5) != null && !dataRow.get(5).isEmpty() && !Objects.equals(dataRow.get(5),"")){
													 customer = importDataEngine.getCustomerBySID(dataRow.get(5));
													 if(customer != null) {
															branch = referenceLookupEngine.getBranchById(customer.getBranchId());

															uploadFail.setBranchName(branch.getBranchName());
															uploadFail.setBranchCode(branch.getBranchCode());
															uploadFail.setCif(customer.getCif());
															uploadFail.setCustomerId(customer.getCustomerId());

															if(uploadFail.getSid() == null){
																uploadFail.setSid(customer.getSid());
															}


															uploadFail.setInvestmentAccountNo(importDataEngine.getCustomerInvestmentAccountNo(customer.getCustomerId()));

															uploadFail.setIfua(importDataEngine.getCustomerIfua(customer.getCustomerId()));

															if(uploadFail.getSidRegisterDate() == null){
																uploadFail.setSidRegisterDate(singleIdentityDAO.searchSidRegistrationDate(customer.getSid()));
															}
															uploadFail.setExistingSid(true);
															uploadFail.setCustomer(customer);
													 }else{

														customer = getCustomerByRedPaymentAccounts(redmPaymentAccounts, dataRow.get(78),traceCode);
														if(customer == null){
															errDataCount ++;
														}else{
															uploadFail.setCustomer(customer);
														}

													 }
											}
										} else {
											if(dataRow.get(5) != null && !dataRow.get(5).isEmpty() && !Objects.equals(dataRow.get(5),"")){
												customer = importDataEngine.getCustomerBySID(dataRow.get(5));
											}
											if(customer!= null){
												branch = referenceLookupEngine.getBranchById(customer.getBranchId());
												
												uploadFail.setBranchName(branch.getBranchName());
												uploadFail.setBranchCode(branch.getBranchCode());
												uploadFail.setCif(customer.getCif());
												uploadFail.setInvestmentAccountNo(importDataEngine.getCustomerInvestmentAccountNo(customer.getCustomerId()));
												uploadFail.setIfua(importDataEngine.getCustomerIfua(customer.getCustomerId()));
												uploadFail.setCustomerId(customer.getCustomerId());
												uploadFail.setExistingSid(true);
												uploadFail.setCustomer(customer);

											}else{
												customer = getCustomerByRedPaymentAccounts(redmPaymentAccounts, null, traceCode);

												if(customer == null){
													errDataCount ++;
												}else{
													uploadFail.setCustomer(customer);
												}
											}
										}
									} catch (Exception e) {

										logger.error(e.getMessage(), e);
										
										errDataCount ++;
										continue; // Skip to next record
									}
									
								} else {

									try {

										// Non-amendment rows never carry a SID registration date,
										// investment account or IFUA from the file, and the SID is
										// set only once a client code is present.
										uploadFail.setSidRegisterDate(null);
										uploadFail.setSid(null);

										uploadFail.setIfua(null);
										uploadFail.setInvestmentAccountNo(null);


										if(dataRow.get(78) != null && !dataRow.get(78).isEmpty() && !Objects.equals(dataRow.get(78),"")) {

											customer = importDataEngine.getCustomerByClientCode(dataRow.get(78));

											if(customer!= null){
												branch = referenceLookupEngine.getBranchById(customer.getBranchId());
												uploadFail.setBranchName(branch.getBranchName());
												uploadFail.setBranchCode(branch.getBranchCode());
												uploadFail.setCif(customer.getCif());

												uploadFail.setCustomerId(customer.getCustomerId());
												uploadFail.setExistingSid(true);

												if(dataRow.get(5) != null && !dataRow.get(5).isEmpty()){
													uploadFail.setSid(dataRow.get(5));
												}
												uploadFail.setCustomer(customer);

											}else{

												customer = getCustomerByRedPaymentAccounts(redmPaymentAccounts, dataRow.get(78), traceCode);

												if(dataRow.get(5) != null && !dataRow.get(5).isEmpty()){
													uploadFail.setSid(dataRow.get(5));
												}


												if(customer == null){
													errDataCount ++;
												}else{
													uploadFail.setCustomer(customer);
												}
											}
										}else {
											errDataCount ++;
										}

										// These checks run after the lookup above. An empty client
										// code or empty first payment account aborts the whole
										// file with the empty-row message.
										if(dataRow.get(78) == null || dataRow.get(78).isEmpty()) {
											errImportData.setVisible(true);
											errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorEmptyRow",
													new Object[] { headers[1], dataRow.get(60), i }));
											return false;
										}

										if(dataRow.get(60) == null || dataRow.get(60).isEmpty()) {
											errImportData.setVisible(true);
											errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorEmptyRow",
													new Object[] { headers[1], dataRow.get(60), i }));
											return false;
										}
									}catch (Exception e){
										errDataCount ++;
										continue; // Skip to next record
									}

								}
							}

							// Add data if there is field data
							if(!isDataNull) {
								failReports.add(uploadFail);
								datas.add(new Object[] {"FOR NOT NULL"});
							}
						}
					}
				}
			}

			// count is the number of report rows kept; failReports is always created above, so it
			// is never null at this point.
			if(failReports == null) {
				count = 0;
			} else {
				count = failReports.size();
			}
			workbook.close();
			// When every data row failed to resolve, the content message is shown, but the method
			// still returns true and processFailData enables Upload.
			if(errDataCount == totalDataCount){
				errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorSidFailReportUploadContent"));
				errImportData.setVisible(true);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			return false;
		}
		return true;
	}
	/**
	 * Takes only txt, using the reader opened in onUpload. The first line must have the nine
	 * liquidation titles, in any case. Each later line becomes a String[] in datas and is counted.
	 * A wrong header count stops reading with Upload disabled; a wrong title disables Upload but
	 * reading continues.
	 */
	private void processImportLiquidation(Media media, BufferedReader bufferedReader,String traceCode) {
		try {
			if(!media.getFormat().equalsIgnoreCase("txt")) {
				errImportData.setValue(CommonFns.getLabel("lbl.sinvest.err.format"));
				errImportData.setVisible(true);
				btnUpload.setDisabled(true);
			} else {

				BufferedReader br = new BufferedReader(bufferedReader);
				try {
					String sCurrentLine;
					int header = 1;
					count = 0;
					datas = new ArrayList<>();
					while ((sCurrentLine = br.readLine()) != null) {
						if (header == 1) {

							String[] row = sCurrentLine.split("\\|");
							int rowLen = sCurrentLine.split("\\|").length;
							if (rowLen != liquidationHeaders.length) {
								errImportData.setVisible(true);
								errImportData.setValue(CommonFns.getLabel(
										"msg.ut.upload.errorLiquidationUploadWrongHeaderCount",
										new Object[] { liquidationHeaders.length, rowLen }));
								btnUpload.setDisabled(true);
								break;
							}

							for (int i = 0; i < rowLen; i++) {
								if (!row[i].equalsIgnoreCase(liquidationHeaders[i])) {
									errImportData.setVisible(true);
									String msg = CommonFns.getLabel("msg.ut.upload.errorLiquidationUploadWrongHeaderData",
											new Object[] { row[i], liquidationHeaders[i] });
									logger.info("[{}] [COMPS] Header Liquidation data error : {}", traceCode, msg);
									errImportData.setValue(msg);
									btnUpload.setDisabled(true);
								}
							}
							header++;
						} else {
							count++;
							String[] row = sCurrentLine.split("\\|");
							datas.add(row);
						}
					}
				} catch (IOException e) {
					logger.error("[{}] [COMPS] error process import data liquidation {}", traceCode, e.getMessage());
				}			
			}
		} catch (Exception e) {
			logger.info("[{}] [COMPS] Process Fail Data error :", traceCode);
			logger.error(e.getMessage(),e);
		}
	}


	/**
	 * Reads the first sheet into dataExcel as maps keyed by uploadSubscriptionHeaders, with dates
	 * read as dd-MM-yyyy. datas gets only one placeholder row so that getArgs forwards the upload,
	 * and count is the number of sheet rows. Structure errors disable Upload and show the reader's
	 * message; any other exception is only logged.
	 */
	private void processImportSubscriptionUpload(Media media, String traceCode) throws DraritorException {
		try {
			errImportData.setVisible(false);
			btnUpload.setDisabled(false);
			errImportExcelData.setVisible(false);
			dataExcel = new ArrayList<HashMap<String, String>>();
			dataExcel = ExcelUtil.readExcel(media.getStreamData(), 0, uploadSubscriptionHeaders, UPLOAD_CUSTOMER_PERSONAL_DATE_FORMAT); // data is read from the first sheet

			datas = new ArrayList<Object[]>();
			Object[] temp = {"dataTemp"};
			datas.add(temp);
			count = dataExcel.size();

		} catch (DraritorException | IOException | InvalidFormatException  e) {
			String msg = CommonFns.getLabel("msg.ut.uploadcustomerpersonal.invalidfilestructure", new Object[] { e.getMessage() });
			errImportData.setValue(msg);
			errImportData.setVisible(true);
			logger.info("[{}] [COMPS] Process Fail Data error :", traceCode);
			logger.error(e.getMessage(), e);
			btnUpload.setDisabled(true);

		} catch (Exception e1) {
			logger.error(e1.getMessage(),e1);
		}
	}

	/**
	 * Turns each validated row map into an UploadSubscriptionFileDetail with a new random id.
	 * Codes are parsed through double and cast down, so "-1" and "-1.0" both give -1. Amounts and
	 * fee rates go through convertObjectDataToBigDecimal, so percentage fee rates arrive as the
	 * ratios doValidate wrote back. Blank dates are left unset.
	 */
	private List<UploadSubscriptionFileDetail> getUploadSubscriptionFileResult(List<HashMap<String, String>> values) throws ParseException {
		
		String[] header = uploadSubscriptionHeaders;
		List<UploadSubscriptionFileDetail> result = new ArrayList<>();
		for (HashMap<String, String> valueMap : values) {
			UploadSubscriptionFileDetail uploadSubscriptionFileDetail = new UploadSubscriptionFileDetail();
			
			uploadSubscriptionFileDetail.setCustomerId(convertObjectDataToLong(valueMap.get("CUSTOMER_ID")));
			uploadSubscriptionFileDetail.setInvAccId(valueMap.get("INV_ACCOUNT_ID"));
			uploadSubscriptionFileDetail.setTrxBranchId(valueMap.get("TRX_BRANCH_ID"));
			uploadSubscriptionFileDetail.setSalesId(valueMap.get("SALES_ID"));
			uploadSubscriptionFileDetail.setSalesBranchId(valueMap.get("SALES_BRANCH_ID"));
			uploadSubscriptionFileDetail.setInputterBranchId(valueMap.get("INPUTTER_BRANCH_ID"));
			uploadSubscriptionFileDetail.setProductId(valueMap.get("PRODUCT_ID"));
			uploadSubscriptionFileDetail.setTrxCurrency(valueMap.get("TRX_CURRENCY"));
			if(validateDateIsEmpty(valueMap.get("TRX_DATE"))) {
				uploadSubscriptionFileDetail.setTrxDate(convertObjectDataToDate(valueMap.get("TRX_DATE")));
			}
			if(validateDateIsEmpty(valueMap.get("PRICE_DATE"))) {
				uploadSubscriptionFileDetail.setPriceDate(convertObjectDataToDate(valueMap.get("PRICE_DATE")));
			}
			uploadSubscriptionFileDetail.setTrxAmount(convertObjectDataToBigDecimal(valueMap.get("TRX_AMOUNT")));
			uploadSubscriptionFileDetail.setFundSource(valueMap.get("FUND_SOURCE"));
			uploadSubscriptionFileDetail.setCalculationType((short)(int)Double.parseDouble(String.valueOf(valueMap.get("CALCULATION_TYPE"))));
			uploadSubscriptionFileDetail.setAppliedFeeType((short)(int)Double.parseDouble(String.valueOf(valueMap.get("APPLIED_FEE_TYPE"))));
			uploadSubscriptionFileDetail.setFeeStructureId(valueMap.get("FEE_STRUCTURE_ID"));
			uploadSubscriptionFileDetail.setOrigFeeRate(convertObjectDataToBigDecimal(valueMap.get("ORIG_FEE_RATE")));
			uploadSubscriptionFileDetail.setNewFeeRate(convertObjectDataToBigDecimal(valueMap.get("NEW_FEE_RATE")));
			uploadSubscriptionFileDetail.setFeeAmount(convertObjectDataToBigDecimal(valueMap.get("FEE_AMOUNT")));
			uploadSubscriptionFileDetail.setChannel((short)(int)Double.parseDouble(String.valueOf(valueMap.get("CHANNEL"))));

			uploadSubscriptionFileDetail.setUploadDetailId(UUID.randomUUID());
				
			result.add(uploadSubscriptionFileDetail);
		}
		
		return result;
	}
	
	/**
	 * Same reading as the subscription upload, with the customer headers. Unlike the subscription
	 * reader, exceptions other than the three listed are not caught here and leave onUpload.
	 */
	private void processImportCustomerUpload(Media media, String traceCode) throws DraritorException {
		try {
			errImportData.setVisible(false);
			btnUpload.setDisabled(false);
			errImportExcelData.setVisible(false);
			dataExcel = new ArrayList<HashMap<String, String>>();
			dataExcel = ExcelUtil.readExcel(media.getStreamData(), 0, uploadCustomerPersonalHeaders, UPLOAD_CUSTOMER_PERSONAL_DATE_FORMAT); // data is read from the first sheet

			datas = new ArrayList<Object[]>();
			Object[] temp = {"dataTemp"};
			datas.add(temp);
			count = dataExcel.size();

		} catch (DraritorException | IOException | InvalidFormatException  e) {
			String msg = CommonFns.getLabel("msg.ut.uploadcustomerpersonal.invalidfilestructure", new Object[] { e.getMessage() });
			errImportData.setValue(msg);
			errImportData.setVisible(true);
			logger.info("[{}] [COMPS] Process Fail Data error :", traceCode);
			logger.error(e.getMessage(), e);
			btnUpload.setDisabled(true);

		}
	}
	
	
	/**
	 * Builds one UploadCustomerPersonalDetail for each validated row. The customer CIF becomes a
	 * long, and CIF_BANK is padded to 12 digits again. isEmployee is always 0 and statementType
	 * always 2. Spouse fields are copied only for marital status "3", and blank dates stay unset.
	 */
	private List<UploadCustomerPersonalDetail> getUploadCustomerPersonalResult(List<HashMap<String, String>> values) throws ParseException {
		
		String[] header = uploadCustomerPersonalHeaders;
		List<UploadCustomerPersonalDetail> result = new ArrayList<>();
		for (HashMap<String, String> valueMap : values) {
			UploadCustomerPersonalDetail uploadCustomerPersonalDetail = new UploadCustomerPersonalDetail();
			
			uploadCustomerPersonalDetail.setCustomerCif(convertObjectDataToLong(valueMap.get("Customer CIF")));
			uploadCustomerPersonalDetail.setCifBank(String.format("%012d",(long)Double.parseDouble(valueMap.get("CIF_BANK"))));
			uploadCustomerPersonalDetail.setBranchId(valueMap.get("BRANCH_ID"));
			uploadCustomerPersonalDetail.setFirstName(valueMap.get("FIRST_NAME"));
			uploadCustomerPersonalDetail.setLastName(valueMap.get("LAST_NAME"));
			uploadCustomerPersonalDetail.setGender((int)Double.parseDouble(String.valueOf(valueMap.get("GENDER"))));
			if(validateDateIsEmpty(valueMap.get("BIRTH_DATE"))) {
				uploadCustomerPersonalDetail.setBirthDate(convertObjectDataToDate(valueMap.get("BIRTH_DATE")));
			}
			uploadCustomerPersonalDetail.setCitizenship((int)Double.parseDouble(String.valueOf(valueMap.get("CITIZENSHIP"))));
			uploadCustomerPersonalDetail.setSegment(valueMap.get("SEGMENT"));
			uploadCustomerPersonalDetail.setIncome(valueMap.get("INCOME"));
			uploadCustomerPersonalDetail.setProfession(valueMap.get("PROFESSION"));
			uploadCustomerPersonalDetail.setEducationBackground(valueMap.get("EDUCATION_BACKGROUND"));
			uploadCustomerPersonalDetail.setReligion(valueMap.get("RELIGION"));
			uploadCustomerPersonalDetail.setCountryCode(valueMap.get("COUNTRY_CODE"));
			uploadCustomerPersonalDetail.setMobilePhoneNo(valueMap.get("MOBILE_PHONE_NO"));
			uploadCustomerPersonalDetail.setEmailAddress(valueMap.get("EMAIL_ADDRESS"));
			uploadCustomerPersonalDetail.setResidentPhoneNo(valueMap.get("RESIDENT_PHONE_NO"));
			uploadCustomerPersonalDetail.setIdNumber(valueMap.get("ID_NUMBER"));
			uploadCustomerPersonalDetail.setIdOwnerName(valueMap.get("ID_OWNER_NAME"));
			uploadCustomerPersonalDetail.setIdTypePersonal(valueMap.get("ID_TYPE_PERSONAL"));
			if(validateDateIsEmpty(valueMap.get("ISSUED_DATE(ID)"))) {
				uploadCustomerPersonalDetail.setIssuedDate(convertObjectDataToDate(valueMap.get("ISSUED_DATE(ID)")));
			}
			if(validateDateIsEmpty(valueMap.get("EXPIRED_DATE(ID)"))) {
				uploadCustomerPersonalDetail.setExpiredDate(convertObjectDataToDate(valueMap.get("EXPIRED_DATE(ID)")));
			}
			uploadCustomerPersonalDetail.setIsEmployee(0);
			uploadCustomerPersonalDetail.setStatementType(2);
			uploadCustomerPersonalDetail.setPlaceOfBirth(valueMap.get("Place of Birth"));
			uploadCustomerPersonalDetail.setMaritalStatus(valueMap.get("Marital Status"));
			if(uploadCustomerPersonalDetail.getMaritalStatus().equals("3")) {
				uploadCustomerPersonalDetail.setSpouseName(valueMap.get("Spouse Name"));
				if(validateDateIsEmpty(valueMap.get("Spouse Date of Birth"))) {
					uploadCustomerPersonalDetail.setSpouseDateOfBirth(convertObjectDataToDate(valueMap.get("Spouse Date of Birth")));
				}
			}
			uploadCustomerPersonalDetail.setInterest(valueMap.get("Interest"));
			uploadCustomerPersonalDetail.setRelationshipOfficerCode(valueMap.get("Relationship Officer Code"));
			uploadCustomerPersonalDetail.setNpwp(valueMap.get("NPWP"));
			uploadCustomerPersonalDetail.setRiskProfile(valueMap.get("Risk Profile"));
			uploadCustomerPersonalDetail.setCustomerRiskProfile(valueMap.get("Customer Risk Profile"));
			uploadCustomerPersonalDetail.setInvestmentPurpose(valueMap.get("Investment Purpose"));
			uploadCustomerPersonalDetail.setSourceOfFunds(valueMap.get("Source of Funds"));
			uploadCustomerPersonalDetail.setAddress1(valueMap.get("Address 1"));
			uploadCustomerPersonalDetail.setAddress2(valueMap.get("Address 2"));
			uploadCustomerPersonalDetail.setAddress3(valueMap.get("Address 3"));
			uploadCustomerPersonalDetail.setAddress4(valueMap.get("Address 4"));
			uploadCustomerPersonalDetail.setProvince(valueMap.get("Province"));
			uploadCustomerPersonalDetail.setCity(valueMap.get("City"));
			uploadCustomerPersonalDetail.setPostalCode(valueMap.get("Postal Code"));
			uploadCustomerPersonalDetail.setTin(valueMap.get("TIN"));
			uploadCustomerPersonalDetail.setSettlementAccountNumberIDR(valueMap.get("Settlement Account Number IDR"));
			uploadCustomerPersonalDetail.setUploadDetailId(UUID.randomUUID());
			
			
			result.add(uploadCustomerPersonalDetail);
		}
		
		return result;
	}
	
	/**
	 * Returns true when the text is not blank, meaning there is a date to convert; callers use it
	 * that way.
	 */
	private boolean validateDateIsEmpty(String date) {
		if (date == null || date.trim().isEmpty()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Reads the distributed income CSV. The first line must match distributedIncomeHeaders, and
	 * each non-blank line after it is split on commas into datas; count is the number of rows
	 * kept. Header errors disable Upload but do not stop reading. No quoting is recognised, so a
	 * comma inside a value starts a new column, and trailing empty columns are dropped.
	 */
	private void processDistributedIncomeDataCSV(Media media, String traceCode) {
		BufferedReader in1 = null;
		datas = new ArrayList<Object[]>();
		try {
			// The media is opened again here rather than using the reader from onUpload; the four
			// branches match the ones there.
			if (media.isBinary() && media.inMemory()) {
				in1 = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(media.getByteData())));
			} else if (!media.isBinary() && !media.inMemory()) {
				in1 = new BufferedReader((media.getReaderData()));
			} else if (!media.isBinary() && media.inMemory()) {
				in1 = new BufferedReader(new StringReader(media.getStringData()));
			} else if (media.isBinary() && !media.inMemory()) {
				in1 = new BufferedReader(new InputStreamReader(media.getStreamData()));
			}

			String COMMA_DELIMITER = ",";

			String headerLine = in1.readLine();
			if (headerLine != null) {
				String[] headers = headerLine.split(COMMA_DELIMITER);
				if (headers.length != distributedIncomeHeaders.length) {
					errImportData.setVisible(true);
					errImportData.setValue(CommonFns.getLabel(
							"msg.ut.upload.errorDistributeIncomeUploadWrongHeaderCount",
							new Object[] { distributedIncomeHeaders.length, headers.length }));
					btnUpload.setDisabled(true);
				}
				for (int j = 0; j < headers.length; j++) {
					if (!headers[j].equalsIgnoreCase(distributedIncomeHeaders[j])) {
						errImportData.setVisible(true);
						String msg = CommonFns.getLabel("msg.ut.upload.errorDistributeIncomeUploadWrongHeaderData",
								new Object[] { headers[j], distributedIncomeHeaders[j] });
						errImportData.setValue(msg);
						btnUpload.setDisabled(true);
					}
				}
			}

			for (String line; (line = in1.readLine()) != null;) {
				if (line.trim().isEmpty()) {
					continue;
				}
				String[] columns = line.trim().split(COMMA_DELIMITER);
				// Each row gets its own array. Only the whole line is trimmed, so spaces around
				// individual values are kept.
				String[] row = new String[columns.length];
				for (int i = 0; i < columns.length; i++) {
					String value = columns[i];
					row[i] = value;
				}
				datas.add(row);
			}

			count = datas.size();
			logger.info("[{}] [COMPS] datas from csv = {}", traceCode,datas);
		} catch (IOException e1) {
			logger.error(e1.getMessage(), e1);
		} catch (Exception e) {
			logger.error("[{}] [COMPS] error process import data distributed income {}", traceCode, e.getMessage());
		}
	}

	/**
	 * Reads the first sheet of a DIS workbook. The loop runs up to getPhysicalNumberOfRows, the
	 * count of rows that exist, and stops at the first missing or blank row, so data after a gap
	 * is ignored. Row 0 is the header: a wrong cell count stops reading with Upload disabled,
	 * while wrong titles disable Upload but reading goes on.
	 */
	private void processDistributedIncomeData(Media media, String traceCode) {
		try {
			datas = new ArrayList<Object[]>();
			Workbook workbook = WorkbookFactory.create(media.getStreamData());
			Sheet sheet = workbook.getSheetAt(0);
			FormulaEvaluator formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();
			DataFormatter dataFormatter = new DataFormatter();
			
			int totalDataCount = sheet.getPhysicalNumberOfRows();
			for(int i=0; i < totalDataCount ; i++) {
				Row row = sheet.getRow(i);
				List<String> dataRow=new ArrayList<>();
				
				if (row == null || isBlankRow(row)) {
				    break;
				}
				
				for(int j=0; j<row.getLastCellNum(); j++) {
					
					Cell cell = row.getCell(j);
					String dataCell = "";
					
					//getting cell type whether it is blank,String, int, double etc and get the Data accordingly
					switch(formulaEvaluator.evaluateInCell(cell).getCellTypeEnum()) {
					case STRING:
						dataCell = cell.getStringCellValue().trim();
						break;
					case NUMERIC:
						dataCell = dataFormatter.formatCellValue(cell).trim();
						break;
					case BLANK:
						dataCell = "";
						break;
					default:
						dataCell = cell.getStringCellValue().trim();
						break;
					}
					dataRow.add(dataCell);
				}
				
				//checking headers
				if(i==0) {
					if(dataRow.size() != distributedIncomeHeaders.length) {
						errImportData.setVisible(true);
						errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorDistributeIncomeUploadWrongHeaderCount",
								new Object[] { distributedIncomeHeaders.length, dataRow.size() }));
						btnUpload.setDisabled(true);					
						break;
					}
					for (int j = 0; j < dataRow.size(); j++) {
						if(!dataRow.get(j).equalsIgnoreCase(distributedIncomeHeaders[j])){
							errImportData.setVisible(true);
							String msg = CommonFns.getLabel("msg.ut.upload.errorDistributeIncomeUploadWrongHeaderData",
									new Object[] { dataRow.get(j), distributedIncomeHeaders[j] });

							logger.info("[{}] [COMPS] Headers error : {}", traceCode, msg);

							errImportData.setValue(msg);
							btnUpload.setDisabled(true);

						}
					}
			
				} else {
					String[] data = dataRow.toArray(new String[]{});
					datas.add(data);
				}
				
			}
			count = datas.size();
			workbook.close();
		} catch(IOException e1) {
			logger.error("[{}] [COMPS] error process import data distributed income {}", traceCode, e1.getMessage());
		} catch (Exception ex) {
			logger.info("[{}] [COMPS] Process Failed Data error : ",traceCode);
			logger.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * A row is blank when it is null, has no cells, or every cell is null, of BLANK type, or
	 * prints as whitespace.
	 */
	private static boolean isBlankRow(Row row) {
	    if (row == null)
	        return true;
	    if (row.getLastCellNum() <= 0)
	        return true;
	    for (int cellNum = row.getFirstCellNum(); cellNum < row.getLastCellNum(); cellNum++) {
	        Cell cell = row.getCell(cellNum);
	        if (cell != null && cell.getCellTypeEnum() != CellType.BLANK && StringUtils.isNotBlank(cell.toString())) {
	            return false;
	        }
	    }
	    return true;
	}

	/**
	 * Tries the payment account numbers in order and stops at the first one whose settlement
	 * account maps to a customer. On a match it fills the shared uploadFail with branch, CIF,
	 * investment account, IFUA, customer id and the given client code, and marks the SID as not
	 * existing. It returns null, leaving uploadFail untouched, when no account matches.
	 */
	private Customer getCustomerByRedPaymentAccounts(List<String> redmPaymentAccounts, String clientCode, String traceCode) throws DraritorException {
		ImportDataEngine importDataEngine = (ImportDataEngine)ContextHelper.getApplicationContext().getBean("importDataEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Customer customer = null;
		for (String account : redmPaymentAccounts) {
			// Empty account numbers are skipped. customer keeps its value from the previous
			// account, which stays null until a match, because the loop breaks on the first match.
			if (account != null && !account.isEmpty()) {
				logger.info("[{}] [COMPS] redm payment account no: {}", traceCode,account);
				customer = importDataEngine.getCustomerBySettlementAccount(account);
			}

			if(customer != null){
				Branch branch = referenceLookupEngine.getBranchById(customer.getBranchId());

				uploadFail.setBranchName(branch.getBranchName());
				uploadFail.setBranchCode(branch.getBranchCode());
				uploadFail.setCif(customer.getCif());
				uploadFail.setInvestmentAccountNo(importDataEngine.getCustomerInvestmentAccountNo(customer.getCustomerId()));
				uploadFail.setIfua(importDataEngine.getCustomerIfua(customer.getCustomerId()));
				uploadFail.setCustomerId(customer.getCustomerId());
				uploadFail.setClientCode(clientCode);
				uploadFail.setExistingSid(false);
				uploadFail.setCustomer(customer);
				break;
			}
		}
		return customer;

	}
}
