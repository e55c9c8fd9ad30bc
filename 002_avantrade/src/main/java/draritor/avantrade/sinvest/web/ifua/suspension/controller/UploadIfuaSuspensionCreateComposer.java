/*
 * Reads an uploaded .xls file of suspension rows in a ZK window, checks it, and passes the parsed
 * rows on to a confirmation page. The upload handler calls readFileXls. That method reads the
 * first sheet, checks its header row against headers, looks up each data row's SID through
 * ImportDataEngine and normalises four date columns. It leaves the results in dataIFUA,
 * ifuaUploadId, sellingAgentCode and uploadMedia. The upload button then runs doValidate, which
 * records the file type's label and value, and getArgs packs these shared fields for navigateTo.
 * With no successful import first, getArgs sends only the file type, the file name and a count of
 * zero.
 */
package draritor.avantrade.sinvest.web.ifua.suspension.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.sinvest.model.engine.ImportDataEngine;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UploadIfuaSuspensionCreateComposer extends CommonComposer {

	private static final long serialVersionUID = -3714888776869225322L;

	/**
	 * Holds the enclosing window, cast in doAfterCompose; this window registers itself with it
	 * there.
	 */
	private AbstractMainWindowCreate                  parent;
    private static final SimpleDateFormat             sdf = new SimpleDateFormat(ResourceHelper.getFoundationResource("file.format"));

    private Label                                     errImportData;
    private Label                                     errFileTypeEmpty;
    private Textbox                                   txtFileName;
    private Window                                    winUploadIfuaSuspensionCreate;
    private Listbox                                   ltbFileType;
    
    /**
     * The only value initFileType puts in the file-type list, and the value onUpload$btnImportData
     * requires before it reads a file.
     */
    private static final String						  IFUA = "IFUA Suspension Inquiry";

    /**
     * label and value are copied from the selected list item by doValidate, and keep their old
     * values when nothing is selected.
     */
    private String                                    label = null;
    private String                                    value = null;
    /**
     * Taken from column 2 of data rows read while i is still 1, so the last row read before the
     * first accepted row sets it.
     */
    private String									  sellingAgentCode = null;

    /**
     * A new random id is assigned after every read that gets through the row loop, even when no
     * row was accepted.
     */
    private UUID 									  ifuaUploadId;
    /**
     * Each element is one accepted row: the 14 sheet columns, with columns 10 to 13 replaced by
     * the checked date strings, then the customer id appended at index 14.
     */
    private List<Object>[]                            dataIFUA;
    private Media                                     uploadMedia;

    /**
     * The date-only pattern has 8 characters and the date-time pattern 14, which is why the
     * columns are cut with substring(0, 8) and substring(0, 14).
     */
    private static final String                       FILE_IFUA_DATE_PATTERN = "yyyyMMdd";
    private static final String                       FILE_IFUA_DATE_TIME_PATTERN = "yyyyMMddHHmmss";
    
    /**
     * The header row must match these 14 names in order, ignoring case. Later code reads data
     * columns by these positions: 2 SA code, 4 SID, 5 account number, 10 to 13 dates.
     */
    private static final String[] headers = { "No.", "Classification", "SA Code", "SA Name",
			"SID", "Investor Fund Unit A/C No.", "Investor Fund Unit A/C Name",
			"Suspension Type", "Suspension Reason", "Description",
			"Effective Date", "Effective Date Input Time", "Closing Date",
			"Closing Date Input Time" };
    private static final Logger logger = LogManager.getLogger(UploadIfuaSuspensionCreateComposer.class);


    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // The superclass runs first so that the component fields are set before they are used
        // below.
        super.doAfterCompose(comp);

        parent = (AbstractMainWindowCreate) winUploadIfuaSuspensionCreate.getParent();
        parent.setWinCreate(winUploadIfuaSuspensionCreate);

        initFileType();
    }

    /**
     * Adds the single IFUA entry, whose visible text comes from a label key and whose value is the
     * IFUA constant.
     */
    private void initFileType() {
        Listitem listitem1 = new Listitem();

        listitem1.setValue(IFUA);
        listitem1.setLabel(CommonFns.getLabel("lbl.ut.ut.ifuadropdown"));
        listitem1.setParent(ltbFileType);
    }

    /**
     * Clears any old error and shows the uploaded file's name before checking it, so the name
     * appears even when the file is rejected.
     */
    public void onUpload$btnImportData(UploadEvent e) {
        Media media = null;

    	media = e.getMedia();
        errImportData.setVisible(false);
        errImportData.setValue(null);
        txtFileName.setText(media.getName());

        try {

	        // Only an xls file uploaded with the IFUA type selected is read; anything else gets
	        // the generic format error.
	        if(ltbFileType.getSelectedItem().getValue().equals(IFUA)
						&& media.getFormat().equalsIgnoreCase("xls")){

				readFileXls(media);

			}else{
				errImportData.setValue(CommonFns.getLabel("lbl.sinvest.err.format"));
				errImportData.setVisible(true);
			}

		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
		}
    }


	/**
	 * Returns false when the file-type list is empty; the error label is passed to
	 * ComponentValidation to report that case.
	 */
	public boolean doValidate() throws DraritorException {
		boolean flag = true;
        errImportData.setVisible(false);
        errImportData.setValue(null);

        if (ltbFileType.getSelectedIndex() != -1) {
            label = ltbFileType.getItemAtIndex(ltbFileType.getSelectedIndex()).getLabel();
            value = (String) ltbFileType.getItemAtIndex(ltbFileType.getSelectedIndex()).getValue();
        }

        if (ComponentValidation.isEmptyCombobox(ltbFileType, errFileTypeEmpty)) {
        	flag = false;
        }

        logger.info("value : " + value);
        return flag;
    }

	public Map<String, Object> getArgs() {
        Map<String, Object> args = new HashMap<String, Object>();
        // The full argument set is sent only when a read has produced dataIFUA and a file name is
        // shown. Otherwise the name goes under txtIFUAFile instead of txtFileName, and ifuaCount
        // is 0. After a read that accepted no rows, dataIFUA is an empty array, so the first
        // branch runs with ifuaCount 0.
        if (dataIFUA != null && txtFileName.getText().length() > 0) {
        	args.put("dataIFUA", dataIFUA);
        	args.put("fileTypeLabel", label);
        	args.put("fileTypeValue", value);
        	args.put("ifuaCount", dataIFUA.length);
        	args.put("ifuaUploadId", ifuaUploadId);
        	args.put("sellingAgentCode", sellingAgentCode);
        	args.put("txtFileName", txtFileName.getText());
        	args.put("media", uploadMedia);
        } else {
        	args.put("fileTypeLabel", label);
        	args.put("fileTypeValue", value);
        	args.put("txtIFUAFile", txtFileName.getText());
            args.put("ifuaCount", 0);
        }
        return args;
    }
	
	/**
	 * Navigates only when doValidate passes. Any exception from validation or navigation is just
	 * logged.
	 */
	public void onClick$btnUpload(Event e){
		errImportData.setVisible(false);
		errImportData.setValue("");
		try {
			if(doValidate()){
				navigateTo(SinvestResourceHelper.getSinvestResource("zul.UploadIfuaSuspensionCreateConfirm"), getArgs(), winUploadIfuaSuspensionCreate);
			}
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

    private void readFileXls(Media media) {
    	try {
    		// The engine is fetched from the application context for the SID and account lookups.
    		ImportDataEngine importDataEngine = (ImportDataEngine) ContextHelper.getApplicationContext().getBean("importDataEngine");
    		HSSFWorkbook workbook = new HSSFWorkbook(media.getStreamData());
            HSSFSheet sheet = workbook.getSheetAt(0);
            // evaluateInCell replaces a formula with its result, so the switch below sees the type
            // of the value, not FORMULA.
            HSSFFormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            DataFormatter dataFormatter = new DataFormatter();

            List<ArrayList<String>> dataIFUAList = null;
            dataIFUAList = new ArrayList<ArrayList<String>>();

            // i counts the header plus each accepted row. It selects the header check at 0 and the
            // selling agent code at 1, and appears as the row number in date error messages.
            int i = 0;

            // isDataEmpty stays true unless some row has an SID, which suppresses the not-found
            // messages at the end; ifuaNotFound records a known SID whose account number is
            // missing or different.
            boolean isDataEmpty = true;
            boolean isErrorHeader = false;
            boolean ifuaNotFound = false;
            String effectiveDates = null;
            String effectiveDateInputs = null;
            String closingDates = null;
            String closingDateInputs = null;

            for (Row row : sheet) {
            	Customer customer = null;
            	if (row == null) {
                    // row is empty
                    continue;
                }
            	// Blank rows are skipped before the header check, so leading blank rows are not
            	// taken as the header.
            	if(isRowEmpty(row)) {
            		continue;
            	}
				ArrayList<String> dataRow = new ArrayList<String>();
                // Iterating a row visits only cells that exist in the file, so an undefined cell
                // in the middle adds no entry and later values shift one position left.
                for (Cell cell : row) {
                    String dataCell = "";
                    switch (evaluator.evaluateInCell(cell).getCellTypeEnum()) {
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
                if ( i == 0) {
					// check header
                	if(headers.length != dataRow.size()){
                		errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorIFUAUploadWrongHeaderCount",
								new Object[] { headers.length, dataRow.size() }));
						errImportData.setVisible(true);
						isErrorHeader = true;
                	}
                    for(int k=0; k<headers.length; k++){
                    	if(!headers[k].equalsIgnoreCase(dataRow.get(k))) {
                    		String msg = CommonFns.getLabel("msg.ut.upload.errorIFUAUploadWrongHeaderData");
							errImportData.setValue(msg);
							errImportData.setVisible(true);
							isErrorHeader = true;
                    	}
                    }
                    // The header row is counted but not stored.
                    i++;
                    continue;
				}else if(isErrorHeader){
					break;
				}

                if(i==1){
					if(dataRow.size() > 2){
						sellingAgentCode = dataRow.get(2);
					}
                }

                try {
                	// Rows without an SID in column 4 are skipped. An unknown SID also skips the
                	// row without setting ifuaNotFound, which leads to the SID not-found message
                	// if nothing is accepted.
                	if(dataRow.get(4)!= null && !dataRow.get(4).isEmpty() && !dataRow.get(4).equals("")){
                		isDataEmpty = false;
                		customer = importDataEngine.getCustomerBySID(dataRow.get(4));
                		if(customer == null){
                			continue;
                		}else{
                			// The account number in column 5 is compared only when present. When
                			// it is given, it must equal the account stored for the customer.
                			if(dataRow.get(5) != null && !dataRow.get(5).isEmpty() && !dataRow.get(5).equals("")){
                				String ifua = importDataEngine.getCustomerIfua(customer.getCustomerId());
                    			if(ifua == null){
                    				ifuaNotFound = true;
                    				continue;
                    			}else if(!ifua.equals(dataRow.get(5))){
                    				ifuaNotFound = true;
                    				continue;
                    			}
                			}
                		}
						
	                }else{
	                	// rows without SID are skipped
	                	continue;
	                }
				} catch (Exception ex) {
					// A lookup failure is logged and the row goes on to the date checks.
					logger.error(ex.getMessage(), ex);
				}

                // Missing trailing cells are filled with empty strings, so the date columns 10 to
                // 13 can always be read.
                while (dataRow.size() < headers.length) {
                	dataRow.add("");
                }
                // Reset for each row so a value from the previous row is never reused.
                effectiveDates = null;
                effectiveDateInputs = null;
                closingDates = null;
                closingDateInputs = null;
                try {
                    // effectiveDates and the other three date strings are declared outside the
                    // loop and cleared for each row. An empty cell, or one that fails to parse,
                    // leaves the value null.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FILE_IFUA_DATE_PATTERN);
                    if(dataRow.get(10) != null && !dataRow.get(10).isEmpty()) {
                    	String date = dataRow.get(10);
                    	// A numeric cell may show a decimal part. For example, "12345678.0" is cut
                    	// to its first 9 characters, "12345678.", and the dot is removed, giving
                    	// "12345678".
                    	if (date.contains(".")) {
                    		date = dataRow.get(10).substring(0, 9);
                    		date = date.replace(".", "");
                    	}
                    	// The parse only checks the text; the parsed value is discarded and the
                    	// string itself is stored.
                    	simpleDateFormat.parse(date);
                    	effectiveDates = date;
                    }
                } catch (ParseException e) {
                	logger.error(e.getMessage(), e);
                    // The message gets the column header, the raw cell text, the expected pattern
                    // and i as the row number. The row is still stored, with a null date.
                    errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorIFUAUploadWrongDateFormat",
                    		new Object[] { headers[10], dataRow.get(10), FILE_IFUA_DATE_PATTERN, i }));
                    errImportData.setVisible(true);
				}
                
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FILE_IFUA_DATE_TIME_PATTERN);
                    if(dataRow.get(11) != null && !dataRow.get(11).isEmpty()) {
                    	// Text shorter than 14 characters throws IndexOutOfBoundsException, which
                    	// this catch reports as a wrong date format.
                    	String date = dataRow.get(11).substring(0, 14);
                    	if (date.contains(".")) {
                    		date = dataRow.get(11).substring(0, 14);
                    		date = date.replace(".", "");
                    	}
                    	simpleDateFormat.parse(date);
                    	effectiveDateInputs = date;
                    }
                } catch (ParseException | IndexOutOfBoundsException e) {
                	logger.error(e.getMessage(), e);
                    errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorIFUAUploadWrongDateFormat",
                    		new Object[] { headers[11], dataRow.get(11), FILE_IFUA_DATE_TIME_PATTERN, i }));
                    errImportData.setVisible(true);
				}

                if(dataRow.size() > 11) {
                	try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FILE_IFUA_DATE_PATTERN);
                        if(dataRow.get(12) != null && !dataRow.get(12).isEmpty()) {
                        	// The closing date uses the same 8-character date pattern as column
                        	// 10, and column 13 uses the 14-character date-time pattern.
                        	String date = dataRow.get(12).substring(0, 8);
                        	if (date.contains(".")) {
                        		date = dataRow.get(12).substring(0, 9);
                        		date = date.replace(".", "");
                        	}
                        	simpleDateFormat.parse(date);
                        	closingDates = date;
                        }
                    } catch (ParseException e) {
                    	logger.error(e.getMessage(), e);
                        errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorIFUAUploadWrongDateFormat",
                        		new Object[] { headers[12], dataRow.get(12), FILE_IFUA_DATE_PATTERN, i }));
                        errImportData.setVisible(true);
					}

	                try {
	                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FILE_IFUA_DATE_TIME_PATTERN);
	                    if(dataRow.get(13) != null && !dataRow.get(13).isEmpty()) {
	                    	String date = dataRow.get(13).substring(0, 14);
	                    	if (date.contains(".")) {
	                    		date = dataRow.get(13).substring(0, 15);
	                    		date = date.replace(".", "");
	                    	}
	                    	simpleDateFormat.parse(date);
	                    	closingDateInputs = date;
	                    }
	                } catch (ParseException e) {
	                	logger.error(e.getMessage(), e);
	                    errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorIFUAUploadWrongDateFormat",
	                    		new Object[] { headers[13], dataRow.get(13), FILE_IFUA_DATE_TIME_PATTERN, i }));
	                    errImportData.setVisible(true);
					}
                }else{
                	closingDates = "";
                	closingDateInputs = "";
                }

                // The customer id goes after the 14 padded columns, at index 14, before columns 10
                // to 13 are overwritten with the checked values.
                dataRow.add(customer.getCustomerId().toString());
                dataRow.set(10, effectiveDates);
                dataRow.set(11, effectiveDateInputs);
                dataRow.set(12, closingDates);
                dataRow.set(13, closingDateInputs);
                // A copy is stored, so the list kept for the page is separate from the dataRow
                // built for this row.
                dataIFUAList.add(new ArrayList<String>(dataRow));
                i++;
            }

            // Converted to an array of lists, the type dataIFUA and the ifuaCount argument use.
            dataIFUA = dataIFUAList.toArray(new ArrayList[0]);

            ifuaUploadId = UUID.randomUUID();
            logger.info("count data IFUA : " + dataIFUA.length);

            workbook.close();
            // This runs when no row was accepted although some row had an SID and the header was
            // correct. For example, if every SID is unknown, the SID message is shown; if a known
            // SID had a different account number, the IFUA message wins. The return leaves
            // uploadMedia unchanged.
            if(dataIFUA.length == 0 && !isDataEmpty && !isErrorHeader) {
        		if(ifuaNotFound) {
            		errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorIFUAUpload.ifua.not.found"));
        		}else {
            		errImportData.setValue(CommonFns.getLabel("msg.ut.upload.errorIFUAUpload.sid.not.found"));
        		}
                errImportData.setVisible(true);
            	return;
            }
            
            uploadMedia = media;
            
    	} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Clearing dataIFUA makes getArgs send only the file type and name with a count of
			// zero.
			dataIFUA = null;
			errImportData.setValue(CommonFns.getLabel("lbl.sinvest.err.format"));
			errImportData.setVisible(true);
		}
    }

	/**
	 * Returns true when every existing cell is BLANK. getLastCellNum is one past the last cell,
	 * and a row with no cells gives -1 for both bounds, so the loop does not run and the row
	 * counts as empty.
	 */
	private boolean isRowEmpty(Row row) {
		if (row == null)
			return true;

		for (int cellNum = row.getFirstCellNum(); cellNum < row
				.getLastCellNum(); cellNum++) {
			Cell cell = row.getCell(cellNum);
			if (cell != null && cell.getCellTypeEnum() != CellType.BLANK)
				return false;
		}

		return true;
	}
}
