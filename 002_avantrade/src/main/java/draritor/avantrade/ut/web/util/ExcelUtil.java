package draritor.avantrade.ut.web.util;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;

import java.io.IOException;
import java.io.InputStream;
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
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelUtil {

  private static final Logger log = LogManager.getLogger(ExcelUtil.class);

  /**
   * Read excel file as {@link List} of {@link HashMap}s.
   *
   * @param inputStream the input stream
   * @param sheetIdx    the 0-based index of sheet to be read
   * @param headers     the headers to be mapped to the excel column, length must be equal to excel sheet
   *                    columns count
   * @param dateFormat  the date format to format excel cell that contains date values
   * @return  the {@link List} of rows as {@link HashMap} where every map contains pair of key value of
   *          excel column as the key and values of excel cells as the values.
   * @throws IOException         the io exception
   * @throws DraritorException      the draritor exception
   * @throws InvalidFormatException the invalid format exception
   */
  @SuppressWarnings("Duplicates")
  public static List<HashMap<String, String>> readExcel(InputStream inputStream, int sheetIdx,
                                                             String[] headers, String dateFormat)
      throws IOException, DraritorException, InvalidFormatException {
    List<HashMap<String, String>> result = new ArrayList<>();
    // Null or empty headers make row 0 ordinary data, with keys generated as column-0, column-1
    // and so on.
    boolean hasHeaders = headers != null && headers.length > 0;
    Workbook workbook = WorkbookFactory.create(inputStream);
    Sheet sheet = workbook.getSheetAt(sheetIdx);
    FormulaEvaluator formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();
    // getLastRowNum is an index, not a count, hence the <=. Reading stops at the first blank row,
    // so rows after a gap are never read.
    for (int rowIdx = 0; rowIdx <= sheet.getLastRowNum(); rowIdx++) {
      Row row = sheet.getRow(rowIdx);
      // Check headers
      if (hasHeaders && rowIdx == 0 && headers.length != row.getLastCellNum()) {
        throw new DraritorException(ReturnCode.FILE_HEADER_INVALID.getCode(),
            "Invalid headers");
      }
      if (!hasHeaders || rowIdx != 0) {
        if (isBlankRow(row)) {
          log.debug("Found empty rows, assuming all rows has been proceed.");
          break;
        }
        // Proceed excel column
        HashMap<String, String> dataColumn = new HashMap<>();
        // Column count comes from headers when given, otherwise from each row's own width, so rows
        // may end up with different keys.
        for (int colIdx = 0; colIdx < (hasHeaders ? headers.length : row.getLastCellNum()); colIdx++) {
          Cell cell = row.getCell(colIdx);
          dataColumn.put(hasHeaders ? headers[colIdx] : "column-".concat(String.valueOf(colIdx)),
                  getCellValueAsString(cell,
                      cell == null ? null : formulaEvaluator.evaluateInCell(cell).getCellTypeEnum(), dateFormat));
        }
        // Add data column to results
        log.debug("Read excel row values : {}", dataColumn);
        result.add(dataColumn);
      }
    }
    return result;
  }

  // Utility method to get cell value as a string
  private static String getCellValueAsString(Cell cell, CellType cellType, String dateFormat) {
    if (cell == null || cellType == CellType.BLANK) {
      return null;
    }
    if (cellType == CellType.NUMERIC) {
      if (DateUtil.isCellDateFormatted(cell)) {
        // A bad date pattern or an unreadable date gives null instead of failing the whole read.
        try {
          return new SimpleDateFormat(dateFormat).format(cell.getDateCellValue());
        } catch (Exception e) {
          return null;
        }
      }
      // Numbers come back as double text, e.g. 5 is returned as "5.0".
      return String.valueOf(cell.getNumericCellValue());
    }
    return cell.getStringCellValue();
  }

  // Utility method to check for a blank row, assuming file has been fully proceed when a blank row is found
  private static boolean isBlankRow(Row row) {
    if ( row == null) {
      return true;
    }
    if ( row.getLastCellNum() <= 0 ) {
      return true;
    }
    // A row with only whitespace or blank cells counts as blank and ends the read.
    for ( int cellNum = row.getFirstCellNum(); cellNum < row.getLastCellNum(); cellNum++ ) {
      Cell cell = row.getCell(cellNum);
      if ( cell != null && cell.getCellTypeEnum() != CellType.BLANK &&
          StringUtils.isNotBlank(cell.toString()) ) {
        return false;
      }
    }
    return true;
  }
}
