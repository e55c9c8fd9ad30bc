/*
 * Backs a ZK import window for transaction reconciliation. The user picks a date, may enter a CIF
 * filter, and uploads either an .xls workbook or a pipe-separated .txt file, which is parsed into
 * TransactionReconciliation rows held in a TransactionReconciliationUpload. The upload handler
 * chooses processExcelData or processTextFile by file format and enables the upload button only
 * when the parser returns true. The click handler then passes the shared upload field, the chosen
 * date and the file name to a confirmation window. Both parsers skip rows that fail the date
 * match, the customer lookup by SID or IFUA, the CIF filter or the SA reference number check.
 */
package draritor.avantrade.ut.web.transactionreconciliation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.dao.CustomerDAO;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.sinvest.model.engine.ImportDataEngine;
import draritor.avantrade.ut.model.dao.TransactionDAO;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionReconciliation;
import draritor.avantrade.ut.model.domain.TransactionReconciliationUpload;
import draritor.avantrade.ut.model.engine.ProductEngine;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class TransactionReconciliationImportComposer extends CommonComposer
{

	private static final long serialVersionUID = 61239510L;

	private static final Logger log = LogManager.getLogger(TransactionReconciliationImportComposer.class);

	private Label errTransactionDateEmpty;

	/**
	 * Error label shared by the handlers: onUpload$btnImportData hides it before each new file,
	 * and the parsers and onClick write their messages into it.
	 */
	private Label errorMessage;
	/**
	 * customerCif is the optional CIF filter read by isCifValid; fileName holds the uploaded
	 * file's name, and onClick uses its emptiness to tell whether any file was chosen.
	 */
	private Textbox customerCif, accountIfua, fileName;
	/**
	 * Enabled only while the last parse returned true, so confirmation is reachable only after a
	 * file was parsed.
	 */
	private Button btnUpload;
	/**
	 * The date that parsed rows must carry, as yyyyMMdd text, to be kept; doAfterCompose sets it
	 * to today.
	 */
	private DateboxRefined transactionDate;

	/**
	 * Set in doAfterCompose; its own parent is passed to the confirmation window as "zul".
	 */
	private AbstractMainWindowCreate parent;

	private Window winTransactionReconciliationImport;

	/**
	 * Rows gathered by the current parse; each parser creates a new list and hands it to upload
	 * only if it is non-empty.
	 */
	private List<TransactionReconciliation> record = null;

	/**
	 * Result of the latest parse, read by onClick. Its data stays null when no row survived, which
	 * onClick treats as a chosen file with zero rows.
	 */
	private TransactionReconciliationUpload upload = null;

	/**
	 * Looked up when the composer is built; used to confirm that an SA reference number belongs to
	 * an existing transaction with a customer.
	 */
	private final TransactionDAO transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

	private final CustomerDAO customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");

	/**
	 * The 41 expected headers of the subscription and redemption sheet layout, compared
	 * case-insensitively with sheet row 0 when that row has 41 cells. Column 36 here, "SA
	 * Reference No.", is the one read as the transaction number.
	 */
	private final String[] header_subs =
	{ "No.", "Transaction Date", "Transaction Type", "Reference No.", "Status", "IM Fee Amendment", "IM Payment Date Amendment", "SA Code",
			"SA Name", "Investor Fund Unit A/C No.", "Investor Fund Unit A/C Name", "SID", "Fund Code", "Fund Name", "IM Code", "IM Name",
			"CB Code", "CB Name", "Fund CCY", "Amount (Nominal)", "Amount (Unit)", "Amount (All Units)", "Fee (Nominal)", "Fee (Unit)",
			"Fee (%)", "Transfer Path", "REDM Payment A/C Sequential Code", "REDM Payment Bank BIC Code", "REDM Payment Bank BI Member Code",
			"REDM Payment Bank Name", "REDM Payment A/C No.", "REDM Payment A/C Name", "Payment Date", "Transfer Type", "Input Date",
			"Upload Reference No.", "SA Reference No.", "SA Status", "IM Status", "CB Status", "CB Completion Status" };

	/**
	 * The 47 expected headers of the switching sheet layout, checked when row 0 has 47 cells;
	 * column 40, "SA Reference No.", is read as the transaction number.
	 */
	private final String[] header_switch =
	{ "No.", "Transaction Date", "Transaction Type", "Reference No.", "Switch-Out/In", "Status", "IM Fee Amendment",
			"IM Payment Date Amendment", "SA Code", "SA Name", "Investor Fund Unit A/C No.", "Investor Fund Unit A/C Name", "SID", "IM Code",
			"IM Name", "Switch-Out Fund Code", "Switch-Out Fund Name", "Switch-Out CB Code", "Switch-Out CB Name", "Switch-Out Fund CCY",
			"Switch-Out Amount (Nominal)", "Switch-Out Amount (Unit)", "Switch-Out Amount (All Units)", "Switching Fee Charge Fund",
			"Fee (Nominal)", "Fee (Unit)", "Fee (%)", "Switch-In Fund Code", "Switch-In Fund Name", "Switch-In CB Code", "Switch-In CB Name",
			"Switch-In Fund CCY", "Switch-In Amount CCY", "Switch-In Amount (Nominal)", "Switch-In Fund Subscription A/C Name",
			"Switch-In Fund Subscription A/C No.", "Payment Date", "Transfer Type", "Input Date", "Upload Reference No.", "SA Reference No.",
			"SA Status", "IM Status", "Switch-Out CB Status", "Switch-In CB Status", "Switch-Out CB Completion Status",
			"Switch-In CB Completion Status" };

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		// Must run first: it sets up the wired components, such as the window and date box, that
		// the following lines read.
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowCreate, otherwise the cast throws and
		// the window fails to open.
		parent = (AbstractMainWindowCreate) winTransactionReconciliationImport.getParent();

		parent.setWinCreate(winTransactionReconciliationImport);

		// Defaults the filter date to today, so a file for another day yields no rows unless the
		// date is changed first.
		transactionDate.setValue(new Date());
	}

	/**
	 * Runs on the onUpload event of the btnImportData component. It resets the error state,
	 * records the file name, then sets the upload button from the parser's result: enabled on
	 * true, disabled on false.
	 */
	public void onUpload$btnImportData(UploadEvent e)
	{
		errorMessage.setVisible(false);
		btnUpload.setDisabled(false);

		Media media = e.getMedia();

		fileName.setText(media.getName());

		// The format from the Media decides the parser; any format other than xls or txt leaves
		// upload untouched and shows the invalid-format message.
		if (media.getFormat().equalsIgnoreCase("xls"))
		{
			btnUpload.setDisabled(!processExcelData(media));
		}
		else if (media.getFormat().equalsIgnoreCase("txt"))
		{
			btnUpload.setDisabled(!processTextFile(media));
		}
		else
		{
			btnUpload.setDisabled(true);
			errorMessage.setValue(CommonFns.getLabel("lbl.menu.backoffice.reconciliation.upload.invalid.format"));
			errorMessage.setVisible(true);
		}
	}

	/**
	 * Opens the confirmation window with the parsed rows. Three cases: parsed data exists, no file
	 * was chosen at all, or a file was chosen but no row survived the filters.
	 */
	public void onClick$btnUpload(Event e)
	{
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("zul", parent.getParent());
		args.put("title", CommonFns.getLabel("lbl.menu.backoffice.reconciliation.confirm"));

		args.put("transDate", transactionDate.getValue());
		// Both the composer class and the zul page of the confirmation window are looked up by key
		// from the UT resources.
		args.put("composer", ResourceHelper.getUtResource("class.TransactionReconciliationConfirmComposer"));
		// Case one: rows survived, so the whole upload and its row count go to the confirmation
		// window; a navigation failure is only logged.
		if (upload != null && upload.getData() != null)
		{

			args.put("transData", upload);
			args.put("dataCount", upload.getData().size());
			args.put("fileName", fileName.getValue());

			try
			{
				navigateTo(ResourceHelper.getUtResource("zul.winTransactionReconciliationConfirmComposer"), args, winTransactionReconciliationImport);
			}
			catch (Exception ex)
			{
				log.error(ex.getMessage(), ex);
			}
		}
		else if ("".equals(fileName.getValue()))
		{
			errorMessage.setValue(CommonFns.getLabel("lbl.menu.backoffice.reconciliation.upload.empty"));
			errorMessage.setVisible(true);
			btnUpload.setDisabled(true);
		}
		else if (!"".equals(fileName.getValue()) && upload.getData() == null)
		{
			args.put("transData", null);
			args.put("dataCount", 0);
			args.put("fileName", fileName.getValue());

			navigateTo(ResourceHelper.getUtResource("zul.winTransactionReconciliationConfirmComposer"), args, winTransactionReconciliationImport);
		}

	}

	/**
	 * Parses the first sheet of an .xls workbook. Row 0 is checked against header_subs or
	 * header_switch by its cell count; each later row is read into a list of strings, filtered by
	 * date, customer and SA reference number, and mapped into a TransactionReconciliation. It
	 * returns false on a header problem or any exception, and true otherwise, even when no row was
	 * kept.
	 */
	private boolean processExcelData(Media media)
	{
		try
		{
			ImportDataEngine importDataEngine = (ImportDataEngine) ContextHelper.getApplicationContext().getBean("importDataEngine");

			int productType = 0;

			// Replaces the previous result before reading, so a failed parse never leaves an older
			// file's rows in upload.
			upload = null;
			upload = new TransactionReconciliationUpload();
			record = null;

			record = new ArrayList<TransactionReconciliation>();
			upload.setFileName(media.getName());

			HSSFWorkbook workbook = new HSSFWorkbook(media.getStreamData());
			HSSFSheet sheet = workbook.getSheetAt(0);

			FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();

			DataFormatter formatter = new DataFormatter();

			// Runs over rows 0 through getLastRowNum inclusive; absent rows come back null from
			// getRow and are passed over.
			for (int i = 0; i < sheet.getLastRowNum() + 1; i++)
			{

				// Starts as an empty Customer rather than null, so with an empty SID column the
				// IFUA check below calls isIfuaValid instead of showing the not-found message.
				Customer customer = new Customer();

				HSSFRow row = sheet.getRow(i);

				if (row != null)
				{

					// getLastCellNum returns -1 for a row with no cells; such rows are passed over
					// entirely.
					short lastCellNum = row.getLastCellNum();
					if (lastCellNum != -1)
					{
						TransactionReconciliation trans = new TransactionReconciliation();

						List<String> dataRow = null;

						dataRow = new ArrayList<String>();

						// A missing cell still adds an empty string, so list index j always equals
						// the sheet column j, which the fixed column numbers below rely on.
						for (int j = 0; j < row.getLastCellNum(); j++)
						{

							Cell cell = row.getCell(j);
							String dataCell = "";

							if (cell == null)
							{
								dataRow.add(dataCell);
								continue;
							}

							// evaluateInCell replaces a formula with its computed value, so only
							// the result's type is switched on. A blank cell gives an empty
							// string; a boolean or error cell makes getStringCellValue throw,
							// which ends the whole import in the catch with false.
							switch (evaluator.evaluateInCell(cell).getCellTypeEnum())
							{
							case STRING:
								dataCell = cell.getStringCellValue();
								break;
							case NUMERIC:
								// String.valueOf gives Java double text: 1000 becomes "1000.0" and
								// 20240131 becomes "2.0240131E7". Amounts and fees are therefore
								// re-read below through DataFormatter.
								dataCell = String.valueOf(cell.getNumericCellValue());
								break;
							default:
								dataCell = cell.getStringCellValue();
								break;
							}

							//add to arraylist
							dataRow.add(dataCell);
						}

						//check headers
						if (i == 0)
						{
							// The header check runs only on sheet row 0, and only if that row
							// exists and has cells; 41 cells select the subscription layout, 47
							// the switching layout, and any other count rejects the file.
							if (dataRow.size() == 41)
							{
								for (int k = 0; k < header_subs.length; k++)
								{
									if (!header_subs[k].equalsIgnoreCase(dataRow.get(k)))
									{
										errorMessage.setVisible(true);
										String msg = CommonFns.getLabel("msg.backoffice.upload.error.headerMismatch");
										log.info("Headers subs error : {}", msg);
										errorMessage.setValue(msg);
										return false;
									}
								}

							}
							else if (dataRow.size() == 47)
							{
								for (int k = 0; k < header_switch.length; k++)
								{
									if (!header_switch[k].equalsIgnoreCase(dataRow.get(k)))
									{
										errorMessage.setVisible(true);
										String msg = CommonFns.getLabel("msg.backoffice.upload.error.headerMismatch");
										log.info("Headers switch error : {}", msg);
										errorMessage.setValue(msg);
										return false;
									}
								}
							}
							else
							{
								errorMessage.setVisible(true);
								errorMessage.setValue(CommonFns.getLabel("msg.backoffice.upload.error.headerCountInvalid"));
								return false;
							}
							// The header row itself is never turned into a transaction.
							continue;
						}

						// productType is declared outside the row loop, so a row with an empty
						// type column keeps the previous row's type; an unknown type text gives 4.
						if (dataRow.get(2) != null && !dataRow.get(2).isEmpty())
						{
							log.info("Trans type : " + dataRow.get(2));
							trans.setTransType(dataRow.get(2));

							if (dataRow.get(2).equalsIgnoreCase("subscription"))
							{
								productType = 1;
							}
							else if (dataRow.get(2).equalsIgnoreCase("redemption"))
							{
								productType = 2;
							}
							else if (dataRow.get(2).equalsIgnoreCase("switching"))
							{
								productType = 3;
							}
							else
							{
								productType = 4;
							}
						}

						//transaction date
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

						if (dataRow.get(1) != null && !dataRow.get(1).isEmpty())
						{
							String date = dataRow.get(1);
							// A numeric date cell is read from the cell itself: a date-formatted
							// cell is formatted as yyyyMMdd, and a plain number such as 20240131
							// is taken as its whole value, for comparison with the chosen date.
							Cell dateCell = row.getCell(1);
							if (dateCell.getCellTypeEnum() == CellType.NUMERIC)
							{
								date = DateUtil.isCellDateFormatted(dateCell) ? simpleDateFormat.format(dateCell.getDateCellValue())
										: String.valueOf((long) dateCell.getNumericCellValue());
							}
							else if (date.contains("."))
							{
								// A text date containing a dot keeps its first nine characters and
								// drops the dots: "2.0240131E7" becomes "2.0240131" and then
								// "20240131". Text shorter than nine characters throws and ends
								// the import with false.
								date = dataRow.get(1).substring(0, 9);
								date = date.replace(".", "");
							}

							// A row dated on another day is skipped with only a log entry, not an
							// error message.
							if (!date.equalsIgnoreCase(simpleDateFormat.format(transactionDate.getValue())))
							{
								log.info("Date invalid ! Skipping current row");
								log.info("Get : " + dataRow.get(1) + " mismatch with " + transactionDate.getValue() + " on format : "
										+ simpleDateFormat.format(transactionDate.getValue()));
								continue;
							}

							// The stored date is the yyyyMMdd text compared above, the form the
							// reconciliation compares with. A row with an empty date column is
							// kept without a date.
							trans.setTransDate(date);
						}

						// Only productType 3, or 0 when no type was seen yet, uses the switching
						// column layout; types 1, 2 and 4 use the subscription layout in the else
						// branch.
						if (productType != 1 && productType != 4 && productType != 2)
						{
							//name
							if (dataRow.get(11) != null && !dataRow.get(11).isEmpty())
							{
								trans.setFullName(dataRow.get(11));
							}

							// With an SID, the customer is looked up by it. A found customer must
							// pass the CIF filter; a missing one is skipped only when a CIF filter
							// is set.
							if (dataRow.get(12) != null && !dataRow.get(12).isEmpty())
							{
								trans.setSid(dataRow.get(12));
								customer = importDataEngine.getCustomerBySID(dataRow.get(12));
								if (customer != null)
								{
									if (!isCifValid(customer.getCif()))
									{
										continue;
									}
								}
								else if (!customerCif.getValue().equals(""))
								{
									continue;
								}
							}

							// An IFUA is kept only if it equals, case-insensitively, the one
							// stored for the customer found by SID; each failure shows its own
							// message box.
							if (dataRow.get(10) != null && !dataRow.get(10).isEmpty())
							{
								if (customer == null)
								{
									Messagebox.show("Customer with IFUA : " + dataRow.get(10) + " not found !");
									continue;
								}

								if (!isIfuaValid(customer.getCustomerId(), dataRow.get(10)))
								{
									Messagebox.show("Customer with IFUA : " + dataRow.get(10) + " not found !");
									continue;
								}

								trans.setIfua(dataRow.get(10));
							}

							// Column 15 is stored as the switch-in product name and column 16 as
							// the product name.
							if (dataRow.get(15) != null && !dataRow.get(15).isEmpty())
							{
								trans.setSwitchInProductName(dataRow.get(15));
							}

							if (dataRow.get(16) != null && !dataRow.get(16).isEmpty())
							{
								trans.setProductName(dataRow.get(16));
							}

							// Only one of amount and order unit is set, with amount taking
							// precedence. When both columns are empty, both are set to "0".
							// DataFormatter returns the cell's displayed text, so 1000 stays
							// "1000" rather than "1000.0".
							if (dataRow.get(20) != null && !dataRow.get(20).isEmpty())
							{
								String cellSinvestAmount = formatter.formatCellValue(row.getCell(20));
								trans.setSinvestTransAmount(cellSinvestAmount);
							}
							else if (dataRow.get(21) != null && !dataRow.get(21).isEmpty())
							{
								String cellSinvestOrderUnit = formatter.formatCellValue(row.getCell(21));
								trans.setSinvestOrderUnit(cellSinvestOrderUnit);
							}
							else
							{
								trans.setSinvestTransAmount("0");
								trans.setSinvestOrderUnit("0");
							}

							// The fee is the first non-empty of nominal, unit and percentage, in
							// that order, or "0" when all three are empty.
							if (dataRow.get(24) != null && !dataRow.get(24).isEmpty())
							{
								String cellSinvestFee = formatter.formatCellValue(row.getCell(24));
								trans.setSinvestTransFee(cellSinvestFee);
							}
							else if (dataRow.get(25) != null && !dataRow.get(25).isEmpty())
							{
								String cellSinvestFee = formatter.formatCellValue(row.getCell(25));
								trans.setSinvestTransFee(cellSinvestFee);
							}
							else if (dataRow.get(26) != null && !dataRow.get(26).isEmpty())
							{
								String cellSinvestFee = formatter.formatCellValue(row.getCell(26));
								trans.setSinvestTransFee(cellSinvestFee);
							}
							else
							{
								trans.setSinvestTransFee("0");
							}

							// The SA reference number must name a stored transaction with a
							// customer id. Otherwise the row is dropped, with a message box if the
							// number was given and only a log entry if it was empty.
							if (dataRow.get(40) != null && !dataRow.get(40).isEmpty())
							{

								Transaction trxData = transactionDAO.selectTransactionByTrxNo(dataRow.get(40));
								if (trxData.getCustomerId() == null)
								{
									Messagebox.show(CommonFns.getLabel("msg.backoffice.upload.error.dataNotFound"));
									continue;
								}
								else
								{
									trans.setTransNo(dataRow.get(40));

								}
							}
							else
							{
								log.info("SA Reference No. Cannot be empty ! Skipping data");
								continue;
							}

						}
						else
						// non-switching data
						{
							// Reads the subscription layout at header_subs positions: IFUA at 9,
							// name at 10, SID at 11, fund code at 12, fund name at 13.
							if (dataRow.get(10) != null && !dataRow.get(10).isEmpty())
							{
								trans.setFullName(dataRow.get(10));
							}

							if (dataRow.get(11) != null && !dataRow.get(11).isEmpty())
							{
								trans.setSid(dataRow.get(11));
								customer = importDataEngine.getCustomerBySID(dataRow.get(11));
								if (customer != null)
								{
									if (!isCifValid(customer.getCif()))
									{
										continue;
									}
								}
								else if (!customerCif.getValue().equals(""))
								{
									continue;
								}
							}

							if (dataRow.get(9) != null && !dataRow.get(9).isEmpty())
							{
								if (customer == null)
								{
									Messagebox.show("Customer with IFUA : " + dataRow.get(9) + " not found !");
									continue;
								}

								if (!isIfuaValid(customer.getCustomerId(), dataRow.get(9)))
								{
									Messagebox.show("Customer with IFUA : " + dataRow.get(9) + " not found !");
									continue;
								}

								trans.setIfua(dataRow.get(9));
							}

							if (dataRow.get(12) != null && !dataRow.get(12).isEmpty())
							{
								trans.setSinvestProductCode(dataRow.get(12));
							}

							if (dataRow.get(13) != null && !dataRow.get(13).isEmpty())
							{
								trans.setProductName(dataRow.get(13));
								trans.setSwitchInProductName("");
							}

							// Amount (Nominal) at 19 wins over Amount (Unit) at 20; fees come from
							// columns 22, 23 and 24 in that order.
							if (dataRow.get(19) != null && !dataRow.get(19).isEmpty())
							{
								String cellSinvestAmount = formatter.formatCellValue(row.getCell(19));
								trans.setSinvestTransAmount(cellSinvestAmount);
							}
							else if (dataRow.get(20) != null && !dataRow.get(20).isEmpty())
							{
								String cellSinvestOrderUnit = formatter.formatCellValue(row.getCell(20));
								trans.setSinvestOrderUnit(cellSinvestOrderUnit);
							}
							else
							{
								trans.setSinvestTransAmount("0");
								trans.setSinvestOrderUnit("0");
							}

							if (dataRow.get(22) != null && !dataRow.get(22).isEmpty())
							{
								String cellSinvestFee = formatter.formatCellValue(row.getCell(22));
								trans.setSinvestTransFee(cellSinvestFee);
							}
							else if (dataRow.get(23) != null && !dataRow.get(23).isEmpty())
							{
								String cellSinvestFee = formatter.formatCellValue(row.getCell(23));
								trans.setSinvestTransFee(cellSinvestFee);
							}
							else if (dataRow.get(24) != null && !dataRow.get(24).isEmpty())
							{
								String cellSinvestFee = formatter.formatCellValue(row.getCell(24));
								trans.setSinvestTransFee(cellSinvestFee);
							}
							else
							{
								trans.setSinvestTransFee("0");
							}

							// Column 36 is the SA reference number of this layout, with the same
							// existence check as the switching branch.
							if (dataRow.get(36) != null && !dataRow.get(36).isEmpty())
							{

								Transaction trxData = transactionDAO.selectTransactionByTrxNo(dataRow.get(36));
								if (trxData.getCustomerId() == null)
								{
									Messagebox.show(CommonFns.getLabel("msg.backoffice.upload.error.dataNotFound"));
									continue;
								}
								else
								{
									trans.setTransNo(dataRow.get(36));

								}
							}
							else
							{
								log.info("SA Reference No. Cannot be empty ! Skipping data");
								continue;
							}
						}
						log.info("Trans content : " + trans);
						// Only rows that passed every filter reach this point; a row shorter than
						// the highest column read above throws instead, failing the whole import.
						record.add(trans);
					}
				}

			}

			// An empty result leaves upload's data null, which onClick treats as a file with zero
			// rows.
			if (!record.isEmpty())
			{
				upload.setData(record);
			}

			return true;

		}
		catch (Exception ex)
		{

			// Any exception, including malformed rows, discards the partly filled result by
			// returning false, which disables the upload button.
			log.error(ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Parses a pipe-separated text file. The first line is skipped, each remaining line is split
	 * into fields, and the field count picks one of three layouts: 40 or 41, 46 or 47, or 15 to
	 * 18. Rows are filtered and mapped as in processExcelData, except that the short layout finds
	 * its customer by IFUA. A read failure or exception returns false; otherwise the result is
	 * true.
	 */
	@SuppressWarnings("unused")
	private boolean processTextFile(Media media)
	{
		BufferedReader buffReader = null;

		// The four branches cover every pairing of isBinary and inMemory. Binary data is decoded
		// with the platform default charset, since InputStreamReader is given none.
		if (media.isBinary() && media.inMemory())
		{
			buffReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(media.getByteData())));
		}
		else if (!media.isBinary() && !media.inMemory())
		{
			buffReader = new BufferedReader(media.getReaderData());
		}
		else if (!media.isBinary() && media.inMemory())
		{
			buffReader = new BufferedReader(new StringReader(media.getStringData()));
		}
		else if (media.isBinary() && !media.inMemory())
		{

			buffReader = new BufferedReader(new InputStreamReader(media.getStreamData()));
		}

		ImportDataEngine importDataEngine = (ImportDataEngine) ContextHelper.getApplicationContext().getBean("importDataEngine");

		CustomerEngine custEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		ProductEngine productEngine = ContextHelper.getApplicationContext().getBean(ProductEngine.class);

		BufferedReader br = buffReader;

		List<List<String>> data = null;

		data = new ArrayList<List<String>>();
		boolean header = true;
		try
		{

			String sCurrentLine;
			while ((sCurrentLine = br.readLine()) != null)
			{

				// String.split drops trailing empty fields, so a 41-field line whose last field is
				// empty arrives as 40 elements; the size checks below accept 40, 41, 46 and 47 for
				// this reason.
				String[] row = sCurrentLine.split("\\|");
				List<String> dataRow = new ArrayList<String>();

				log.info("Curr length : {}", sCurrentLine.split("\\|").length);

				// The first line is treated as a header and discarded without any check of its
				// contents.
				if (header)
				{
					header = false;
					continue;
				}

				dataRow.addAll(Arrays.asList(row));

				data.add(dataRow);

			}

			log.info("Data content : {}", data.toString());

		}
		catch (Exception ex)
		{

			log.error(ex.getMessage(), ex);
			errorMessage.setValue(CommonFns.getLabel("msg.backoffice.upload.error.headerCountInvalid"));

			return false;
		}

		try
		{
			if (data != null)
			{
				upload = null;
				upload = new TransactionReconciliationUpload();
				record = null;

				record = new ArrayList<TransactionReconciliation>();
				upload.setFileName(media.getName());

				for (List<String> test : data)
				{

					// Starts as null, unlike the Excel path, so an IFUA without a customer found
					// by SID always shows the not-found message.
					Customer customer = null;

					TransactionReconciliation trans = new TransactionReconciliation();

					log.info("Content : {}", test.toString());

					//transaction type
					if (test.get(1) != null && !test.get(1).isEmpty())
					{
						String trxType = null;

						// "1" maps to Subscription, "2" to Redemption, and any other non-empty
						// code to Switching; the layout below is chosen by field count, not by
						// this type.
						if (test.get(1).equals("1"))
						{
							trxType = "Subscription";
						}
						else if (test.get(1).equals("2"))
						{
							trxType = "Redemption";
						}
						else
						{
							trxType = "Switching";
						}

						trans.setTransType(trxType);
					}

					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

					if (test.get(0) != null && !test.get(0).isEmpty())
					{
						// transaction date
						String date = test.get(0);
						if (date.contains("."))
						{
							date = test.get(0).substring(0, 9);
							date = date.replace(".", "");
							trans.setTransDate(date);
						}
						log.info("Data row 1 content : " + test.get(1));

						// The comparison uses the raw first field, so it must already be yyyyMMdd
						// text, for example "20240131", to match.
						if (!test.get(0).equalsIgnoreCase(simpleDateFormat.format(transactionDate.getValue())))
						{
							log.info("Date invalid ! Skipping current row");
							log.info("Get : " + test.get(0) + " mismatch with " + transactionDate.getValue() + " on format : "
									+ simpleDateFormat.format(transactionDate.getValue()));
							continue;
						}

						trans.setTransDate(test.get(0));
					}

					// The 40 and 41 field layout reads the same positions as the Excel
					// subscription layout, with the SA reference number at 36.
					if (test.size() == 41 || test.size() == 40)
					{
						// name
						if (test.get(10) != null && !test.get(10).isEmpty())
						{
							trans.setFullName(test.get(10));
						}

						// SID
						if (test.get(11) != null && !test.get(11).isEmpty())
						{
							trans.setSid(test.get(11));
							// The same SID, CIF and IFUA rules as the Excel path apply: a missing
							// customer is skipped only under a CIF filter, and then fails at the
							// IFUA check if an IFUA is given.
							customer = importDataEngine.getCustomerBySID(test.get(11));
							if (customer != null)
							{
								if (!isCifValid(customer.getCif()))
								{
									continue;
								}
							}
							else if (!customerCif.getValue().equals(""))
							{
								continue;
							}
						}

						// IFUA
						if (test.get(9) != null && !test.get(9).isEmpty())
						{
							if (customer == null)
							{
								Messagebox.show("Customer with IFUA : " + test.get(9) + " not found !");
								continue;
							}

							if (!isIfuaValid(customer.getCustomerId(), test.get(9)))
							{
								Messagebox.show("Customer with IFUA : " + test.get(9) + " not found !");
								continue;
							}

							trans.setIfua(test.get(9));
						}

						//SinvestProductCode
						if (test.get(12) != null && !test.get(12).isEmpty())
						{
							trans.setSinvestProductCode(test.get(12));
						}

						// product name
						if (test.get(13) != null && !test.get(13).isEmpty())
						{
							trans.setProductName(test.get(13));
							trans.setSwitchInProductName("");
						}

						//detect istrans amount or order unit
						if (test.get(19) != null && !test.get(19).isEmpty())
						{
							trans.setSinvestTransAmount(test.get(19));
						}
						else if (test.get(20) != null && !test.get(20).isEmpty())
						{
							trans.setSinvestOrderUnit(test.get(20));
						}
						else
						{
							trans.setSinvestTransAmount("0");
							trans.setSinvestOrderUnit("0");
						}

						if (test.get(22) != null && !test.get(22).isEmpty())
						{
							trans.setSinvestTransFee(test.get(22));
						}
						else if (test.get(23) != null && !test.get(23).isEmpty())
						{
							trans.setSinvestTransFee(test.get(23));
						}
						else if (test.get(24) != null && !test.get(24).isEmpty())
						{
							trans.setSinvestTransFee(test.get(24));
						}
						else
						{
							trans.setSinvestTransFee("0");
						}

						//sa ref no.
						if (test.get(36) != null && !test.get(36).isEmpty())
						{

							// The row is kept only if the SA reference number names a stored
							// transaction with a customer id.
							Transaction trxData = transactionDAO.selectTransactionByTrxNo(test.get(36));
							if (trxData.getCustomerId() == null)
							{
								Messagebox.show(CommonFns.getLabel("msg.backoffice.upload.error.dataNotFound"));
								continue;
							}
							else
							{
								trans.setTransNo(test.get(36));

							}
						}
						else
						{
							log.info("SA Reference No. Cannot be empty ! Skipping data");
							continue;
						}

					}
					else if (test.size() == 47 || test.size() == 46)
					{
						// name
						if (test.get(11) != null && !test.get(11).isEmpty())
						{
							trans.setFullName(test.get(11));
						}

						// SID
						if (test.get(12) != null && !test.get(12).isEmpty())
						{
							trans.setSid(test.get(12));
							// The 46 and 47 field layout reads the Excel switching positions: IFUA
							// at 10, name at 11, SID at 12, switch-in name at 15, product name at
							// 16, SA reference at 40.
							customer = importDataEngine.getCustomerBySID(test.get(12));
							if (customer != null)
							{
								if (!isCifValid(customer.getCif()))
								{
									continue;
								}
							}
							else if (!customerCif.getValue().equals(""))
							{
								continue;
							}
						}

						// IFUA
						if (test.get(10) != null && !test.get(10).isEmpty())
						{
							if (customer == null)
							{
								Messagebox.show("Customer with IFUA : " + test.get(10) + " not found !");
								continue;
							}

							if (!isIfuaValid(customer.getCustomerId(), test.get(10)))
							{
								Messagebox.show("Customer with IFUA : " + test.get(10) + " not found !");
								continue;
							}

							trans.setIfua(test.get(10));
						}

						//switchin
						if (test.get(15) != null && !test.get(15).isEmpty())
						{
							trans.setSwitchInProductName(test.get(15));
						}

						//switchout
						if (test.get(16) != null && !test.get(16).isEmpty())
						{
							trans.setProductName(test.get(16));
						}

						//detect istrans amount or order unit
						if (test.get(20) != null && !test.get(20).isEmpty())
						{
							trans.setSinvestTransAmount(test.get(20));
						}
						else if (test.get(21) != null && !test.get(21).isEmpty())
						{
							trans.setSinvestOrderUnit(test.get(21));
						}
						else
						{
							trans.setSinvestTransAmount("0");
							trans.setSinvestOrderUnit("0");
						}

						if (test.get(24) != null && !test.get(24).isEmpty())
						{
							trans.setSinvestTransFee(test.get(24));
						}
						else if (test.get(25) != null && !test.get(25).isEmpty())
						{
							trans.setSinvestTransFee(test.get(25));
						}
						else if (test.get(26) != null && !test.get(26).isEmpty())
						{
							trans.setSinvestTransFee(test.get(26));
						}
						else
						{
							trans.setSinvestTransFee("0");
						}

						//sa ref no.
						if (test.get(40) != null && !test.get(40).isEmpty())
						{

							Transaction trxData = transactionDAO.selectTransactionByTrxNo(test.get(40));
							if (trxData.getCustomerId() == null)
							{
								Messagebox.show(CommonFns.getLabel("msg.backoffice.upload.error.dataNotFound"));
								continue;
							}
							else
							{
								trans.setTransNo(test.get(40));

							}
						}
						else
						{
							log.info("SA Reference No. Cannot be empty ! Skipping data");
							continue;
						}

					}
					//if data/row length == 15, 16, 17, 18
					else if (test.size() >= 15 && test.size() <= 18)
					{
						// IFUA
						if (test.get(3) != null && !test.get(3).isEmpty())
						{
							// The short layout finds the customer by IFUA in field 3 and takes the
							// name and SID from that customer. No CIF filter is applied here, and
							// an empty IFUA leaves the customer fields unset.
							Customer cust = custEngine.getCustomerByIfua(test.get(3));

							if (cust == null)
							{
								Messagebox.show("Customer with IFUA : " + test.get(3) + " not found !");
								continue;
							}
							else
							{
								trans.setIfua(test.get(3));
								String fullName = cust.getFirstName() + " " + cust.getLastName();
								trans.setFullName(fullName);
								trans.setSid(cust.getSid());
							}
						}

						// Field 4 is an issuer code; the product name is filled only when a
						// product with that code is found.
						Product product = null;
						//SinvestProductCode/issuer code
						if (test.get(4) != null && !test.get(4).isEmpty())
						{
							trans.setSinvestProductCode(test.get(4));
							product = productEngine.loadProductDetailByIssuerCode(test.get(4));
							if (product != null)
							{
								trans.setProductName(product.getProductName());
							}
						}
						//trans amount
						if (test.get(5) != null && !test.get(5).isEmpty())
						{
							// Unlike the longer layouts, amount and order unit are set
							// independently, each defaulting to "0".
							trans.setSinvestTransAmount(test.get(5));
						}
						else
						{
							trans.setSinvestTransAmount("0");
						}
						//order unit
						if (test.get(6) != null && !test.get(6).isEmpty())
						{
							trans.setSinvestOrderUnit(test.get(6));
						}
						else
						{
							trans.setSinvestOrderUnit("0");
						}
						//total fee
						if (test.get(9) != null && !test.get(9).isEmpty())
						{
							trans.setSinvestTransFee(test.get(9));
						}
						else if (test.get(10) != null && !test.get(10).isEmpty())
						{
							trans.setSinvestTransFee(test.get(10));
						}
						else if (test.get(11) != null && !test.get(11).isEmpty())
						{
							trans.setSinvestTransFee(test.get(11));
						}
						else
						{
							trans.setSinvestTransFee("0");
						}

						// 15 or 16 fields mean a switching row, whose switch-in issuer code sits
						// in field 12. A 15-field row has no index 15, so it is always skipped for
						// lacking an SA reference number.
						if (test.size() == 15 || test.size() == 16)
						{
							// switching

							//switchin issuer name
							if (test.get(12) != null && !test.get(12).isEmpty())
							{
								Product switchInProduct = productEngine.loadProductDetailByIssuerCode(test.get(12));
								if (switchInProduct != null)
								{
									trans.setSwitchInProductName(switchInProduct.getProductName());
								}
							}

							//sa ref no.
							if (test.size() > 15 && test.get(15) != null && !test.get(15).isEmpty())
							{

								// The short layout stores the SA reference number without checking
								// it against stored transactions.
								trans.setTransNo(test.get(15));

							}
							else
							{
								log.info("SA Reference No. Cannot be empty ! Skipping data");
								continue;
							}
						}
						else
						{
							//other (non switching)

							//sa ref no.

							if (test.size() > 17 && test.get(17) != null && !test.get(17).isEmpty())
							{
								trans.setTransNo(test.get(17));

							}
							else
							{
								log.info("SA Reference No. Cannot be empty ! Skipping data");
								continue;
							}
						}
					}
					else
					{
						// An unexpected field count stops the loop; rows already kept are still
						// stored and the method returns true.
						log.info("Invalid data size ! Should be : 41 or 47 !");
						break;
					}

					record.add(trans);
				}

				if (!record.isEmpty())
				{
					upload.setData(record);
				}

				// true is returned even when no row survived; onClick then sees null data.
				return true;

			}

		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);

			return false;
		}

		return true;
	}

	/**
	 * Looks up the IFUA stored for the customer id and compares it case-insensitively with the
	 * given one. It returns false when the stored IFUA or the id is null; the lookup runs before
	 * the null check.
	 */
	private boolean isIfuaValid(UUID customerId, String ifua) throws DraritorException
	{
		ImportDataEngine importDataEngine = (ImportDataEngine) ContextHelper.getApplicationContext().getBean("importDataEngine");

		String custIfua = importDataEngine.getCustomerIfua(customerId);

		if (custIfua != null && customerId != null)
		{
			return custIfua.equalsIgnoreCase(ifua);
		}

		return false;
	}

	/**
	 * Applies the optional CIF filter. An empty filter accepts any customer; a set filter rejects
	 * a null CIF and any CIF whose decimal text differs. For example, 1234 against a filter of
	 * "01234" fails, because "1234" is compared as text.
	 */
	private boolean isCifValid(Long cif)
	{
		if (cif != null)
		{
			if (!customerCif.getValue().equals(""))
			{
				if (!cif.toString().equals(customerCif.getValue()))
				{
					log.info("CIF invalid, skipping data");
					return false;
				}
			}
		}
		else if (!customerCif.getValue().equals(""))
			return false;

		return true;
	}

}
