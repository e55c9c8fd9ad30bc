package draritor.avantrade.sinvest.web.util;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads one sheet into maps of string values, one map per row.
 */
public class ExcelUtil {

    private static final Logger log = LogManager.getLogger(ExcelUtil.class);

    /**
     * Read spreadsheet from input stream
     * @param inputStream {@link InputStream}
     * @param sheetIdx sheet index to read
     * @param headers headers to map
     * @param dateFormat format date
     * @return list of {@link HashMap} with header as key and map cell value as value
     * @throws IOException
     * @throws DraritorException
     * @throws InvalidFormatException
     */
    public static List<HashMap<String, String>> readExcel(InputStream inputStream, int sheetIdx, String[] headers,
    										String dateFormat)
            throws IOException, DraritorException, InvalidFormatException {

        List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        // With null or empty headers, row 0 is read as data and the keys are "column-0",
        // "column-1" and so on.
        boolean hasHeaders = (headers != null && headers.length > 0);

        Workbook workbook = WorkbookFactory.create(inputStream);
        Sheet sheet = workbook.getSheetAt(sheetIdx);
        FormulaEvaluator formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();

        Row row;
        for (int rowIdx = 0; rowIdx <= sheet.getLastRowNum(); rowIdx++) {
            row = sheet.getRow(rowIdx);

            // The header row must have exactly headers.length cells. getLastCellNum is the last
            // cell index plus one.
            if (hasHeaders && rowIdx == 0 && headers.length != row.getLastCellNum()) {
            	throw new DraritorException(ReturnCode.FILE_HEADER_INVALID.getCode(), "Invalid headers");
            }

            if (hasHeaders && rowIdx == 0) {
            	Cell cell;

            	/** Headers must not be empty */
            	for (int colIdx = 0; colIdx < (hasHeaders ? headers.length : row.getLastCellNum()); colIdx++) {
            		cell = row.getCell(colIdx);
            		if (cell == null || formulaEvaluator.evaluateInCell(cell).getCellTypeEnum() == CellType.BLANK) {
                        throw new DraritorException(ReturnCode.FILE_HEADER_INVALID.getCode(), "Invalid headers empty");
                    }
            	}
            	// The header row is validated but never added to the result.
            	continue;
            }

            /** Assumption is that all rows has been proceed if found empty row (Initiated)*/
            if (isBlankRow(row)) {
                log.debug("Found empty rows, assuming all rows has been proceed.");
                break;
            }

            HashMap<String, String> dataColumn = new HashMap<String, String>();
            Cell cell;
            // With headers, only the first headers.length columns are read and any extra cells are
            // ignored. Missing or blank cells map to "".
            for (int colIdx = 0; colIdx < (hasHeaders ? headers.length : row.getLastCellNum()); colIdx++) {
                cell = row.getCell(colIdx);
                if (cell == null || formulaEvaluator.evaluateInCell(cell).getCellTypeEnum() == CellType.BLANK) {
                	/** Assumption is cell without headers is always empty, so this check is enough */
                	dataColumn.put(hasHeaders ? headers[colIdx] : "column-".concat(String.valueOf(colIdx)), "");
                } else {
                	// TRX_AMOUNT keeps the raw number instead of the cell's display format. For
                	// example, 1234.5 shown as "1,234.50" is returned as "1234.5".
                	if(hasHeaders && headers[colIdx].equals("TRX_AMOUNT")) {
                		dataColumn.put((hasHeaders ? headers[colIdx] : "column-".concat(String.valueOf(colIdx))), getCellNumberValueAsString(cell, formulaEvaluator.evaluateInCell(cell).getCellTypeEnum(),dateFormat));
                	}else {
                		dataColumn.put((hasHeaders ? headers[colIdx] : "column-".concat(String.valueOf(colIdx))), getCellValueAsString(cell, formulaEvaluator.evaluateInCell(cell).getCellTypeEnum(),dateFormat));
                	}
                }

            }
            log.debug("Read excel row values : {}", dataColumn);
            result.add(dataColumn);
        }

        return result;
    }

    /**
     * Get cell value as string
     * @param cell 
     * @param cellType 
     * @param dateFormat date format to change date cell value
     * @return cell value as string type
     */
    private static String getCellValueAsString(Cell cell, CellType cellType, String dateFormat) {
        DataFormatter dataFormatter = new DataFormatter();

        if (cell == null || cellType == CellType.BLANK) {
            return "";
        }

        if (cellType == CellType.NUMERIC) {
            if (DateUtil.isCellDateFormatted(cell)) {
                try {
                    // Date-formatted numeric cells use the given pattern. An invalid or null
                    // pattern returns null, not "".
                    return new SimpleDateFormat(dateFormat).format(cell.getDateCellValue());
                } catch (Exception e) {
                    return null;
                }
            }
            
            // Other numeric cells return the text as Excel displays it, using the cell's own
            // number format.
            return dataFormatter.formatCellValue(cell);
        }
        // Only string results are expected here. For boolean or error cells, POI throws instead of
        // returning a value.
        return cell.getStringCellValue();
    }
    
    /**
     * Get cell value as string number
     * @param cell 
     * @param cellType 
     * @param dateFormat date format to change date cell value
     * @return cell value as string type
     */
    private static String getCellNumberValueAsString(Cell cell, CellType cellType, String dateFormat) {
        DataFormatter dataFormatter = new DataFormatter();

        if (cell == null || cellType == CellType.BLANK) {
            return "";
        }

        if (cellType == CellType.NUMERIC) {
            if (DateUtil.isCellDateFormatted(cell)) {
                try {
                    return new SimpleDateFormat(dateFormat).format(cell.getDateCellValue());
                } catch (Exception e) {
                    return null;
                }
            }
			// BigDecimal.valueOf goes through the double's shortest decimal text, so 0.1 gives
			// "0.1" and not the full binary expansion.
			BigDecimal bigDecimal = BigDecimal.valueOf(cell.getNumericCellValue());
			return bigDecimal.toString();
        }
        return cell.getStringCellValue();
    }

    /**
     * Check if row is blank
     * @param row {@link Row}
     * @return true if all cells in given row is blank
     */
    private static boolean isBlankRow(Row row) {
        if (row == null) {
            return true;
        }
        // A row that exists but holds no cells counts as blank.
        if (row.getLastCellNum() <= 0) {
            return true;
        }
        // A cell counts as content only if it is non-blank and has non-whitespace text. A cell
        // holding only spaces leaves the row blank.
        for (int cellNum = row.getFirstCellNum(); cellNum < row.getLastCellNum(); cellNum++) {
            Cell cell = row.getCell(cellNum);
            if (cell != null && cell.getCellTypeEnum() != CellType.BLANK &&
                    StringUtils.isNotBlank(cell.toString())) {
                return false;
            }
        }
        return true;
    }
}
