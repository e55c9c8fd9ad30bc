/*
 * Handles one uploaded NAV text file on a ZK page and checks its rows before handing them to the
 * confirm page. onUpload$btnUploadNAV passes the file to processNAVFile, which saves a copy under
 * the working directory, parses the rows through an XML template into dataNAV and sets a fresh
 * navUploadId. Pressing upload runs doValidate, whose checks read dataNAV and stop at the first
 * failure, writing a list of product code and date pairs to the error label. Only when every check
 * passes does getArgs bundle the rows, file name, count and upload id for the confirm page.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.file.FileTemplate;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTUploadNAVFileComposer extends CommonComposer {

	private static final long serialVersionUID = -3714888776869225322L;
	private AbstractMainWindowCreate parent;

	/**
	 * Resource key, not a path: it is looked up through ResourceHelper and resolved against the
	 * working directory to find the folder where uploaded copies are saved.
	 */
	private static final String NAV_DIR = "uploadfile.folder.nav";
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	private static final String FILE_EXT = ".csv";
	private static final String FILE_JOIN_CHAR = "_";

	/**
	 * Formats the NAV date of a failing row in error messages, so each entry reads as the product
	 * code followed by the date in brackets, and several entries are joined with ", ".
	 */
	private SimpleDateFormat fmt = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Formats the current time into the saved copy's file name, after the upload id and the join
	 * character.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			ResourceHelper.getFoundationResource("file.format"));

	private Label errNAVUpload;
	private Textbox txtNAVFile;

	private Window winUTUploadNAVFile;

	/**
	 * Parsed rows, one list per line; index 0 holds the product code and index 1 the NAV date, as
	 * the validators read them. Null means nothing was parsed, which every validator treats as
	 * passing and getArgs reports as a count of zero.
	 */
	private List<Object>[] dataNAV;
	/**
	 * Random id of the current upload; it names the saved copy and reaches the confirm page as
	 * navUploadId, where it becomes the upload's file id.
	 */
	private UUID navUploadId;

	private static final Logger logger = LogManager.getLogger(UTUploadNAVFileComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registers this window as the parent's create window, so the confirm page can later come
		// back to it.
		parent = (AbstractMainWindowCreate) winUTUploadNAVFile.getParent();
		parent.setWinCreate(winUTUploadNAVFile);
	}

	/**
	 * Only media whose format is txt is processed; anything else shows a warning box and leaves
	 * the previous upload's file name and rows in place.
	 */
	public void onUpload$btnUploadNAV(UploadEvent e) throws InterruptedException {
		Media media = e.getMedia();
		if (media != null) {
			if (media.getFormat().equalsIgnoreCase("txt")) {
				errNAVUpload.setVisible(false);
				errNAVUpload.setValue(null);
				txtNAVFile.setText(media.getName());
				processNAVFile(media);

			} else {
				Messagebox.show("File extension is not valid. Only TXT file allowed.", CommonFns.getLabel("common.warning"), 1, "z-msgbox z-msgbox-exclamation");
			}
		}
	}

	/**
	 * Builds two readers over the same upload because each is consumed once: in2 is copied to disk
	 * and closed by writeToFile, and in1 is parsed. Exceptions are logged, not thrown, and the
	 * user sees the generic failure message whenever dataNAV ends up null.
	 */
	private void processNAVFile(Media media) {

		BufferedReader in1 = null;
		BufferedReader in2 = null;
		// Cleared first so that a failed parse of a new file never leaves the previous file's rows
		// to be validated.
		dataNAV = null;

		try {

			// Each of the four binary and in-memory combinations needs a different accessor on
			// Media; both readers are built the same way in every branch.
			if (media.isBinary() && media.inMemory()) {
				in1 = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(media.getByteData())));
				in2 = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(media.getByteData())));
			} else if (!media.isBinary() && !media.inMemory()) {
				in1 = new BufferedReader(media.getReaderData());
				in2 = new BufferedReader(media.getReaderData());
			} else if (!media.isBinary() && media.inMemory()) {
				in1 = new BufferedReader(new StringReader(media.getStringData()));
				in2 = new BufferedReader(new StringReader(media.getStringData()));
			} else if (media.isBinary() && !media.inMemory()) {
				in1 = new BufferedReader(new InputStreamReader(media.getStreamData()));
				in2 = new BufferedReader(new InputStreamReader(media.getStreamData()));
			}

			navUploadId = UUID.randomUUID();
			File dir = new File(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource(NAV_DIR)).getPath());
			dir.mkdirs();
			// The copy is written before parsing, so it is saved even if the template or the rows
			// later fail; writeToFile logs its own I/O errors, so a failed copy does not stop the
			// parse.
			writeToFile(in2, new File(dir.getPath() + FILE_SEPARATOR + navUploadId + FILE_JOIN_CHAR + sdf.format(new Date()) + FILE_EXT));

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder;
			docBuilder = docBuilderFactory.newDocumentBuilder();

			logger.info("process nav");
			// The column layout comes from NAVTemplate.xml in the template folder; FileUtil turns
			// it into the FileTemplate that drives how each line of in1 is read.
			Document doc = docBuilder.parse(new File(ContextHelper.getWorkingDirectory(
					ResourceHelper.getUtResource("uploadfile.trx.folder.template") + "/NAVTemplate.xml").getPath()));

			FileTemplate fileTemplate = FileUtil.parseTemplate(doc);

			// dataNAV is assigned only at the end. If any earlier step throws, it stays null.
			dataNAV = FileUtil.readFileAsList(in1, fileTemplate);

		} catch (ParserConfigurationException e) {
			logger.error(e.getMessage(), e);
		} catch (SAXException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		if (dataNAV == null) {
			errNAVUpload.setVisible(true);
			errNAVUpload.setValue(CommonFns.getLabel("msg.common.upload.fail"));
		}

	}

	/**
	 * Clears the error label, then runs the checks in a fixed order, each only if all before it
	 * passed, so the label shows only the first failing check's message. If some rows fail both
	 * the duplicate check and the date check, only the duplicate message appears.
	 */
	public boolean doValidate() throws DraritorException {
		boolean flag = true;
		errNAVUpload.setVisible(false);
		errNAVUpload.setValue(null);

		if (flag)
			flag = validateDuplicateRow();
		if (flag)
			flag = validateDateNAV();
		if (flag)
			flag = validateCutOff();
		if (flag)
			flag = validateLastPriceNAV();
		if (flag)
			flag = validateHolidayNAV();
		if (flag)
			flag = validateDatePendingNAV();

		return flag;
	}

	/**
	 * Asks the engine about each row's code and date against the whole dataNAV array; a failing
	 * pair is listed once even if it fails on many rows, because the list is checked with contains
	 * before adding.
	 */
	private boolean validateDuplicateRow() {
		if (dataNAV != null) {
			UTTransactionUploadEngine uploadEngine = ContextHelper.getApplicationContext().getBean(
					UTTransactionUploadEngine.class);
			List<String> incorrectProduct = new ArrayList<String>();
			int row = 0;
			for (List<Object> data : dataNAV) {
				if (!uploadEngine.validateDuplicateRow(data.get(0).toString(), (Date) data.get(1), dataNAV)) {
					logger.debug("error row number :" + row++ + " => " + data.get(0) + " - " + data.get(1));
					String message = data.get(0).toString() + "(" + fmt.format(data.get(1)) + ")";
					logger.debug("message : " + message);
					if (!incorrectProduct.contains(message))
						incorrectProduct.add(message);
				}
			}

			if (incorrectProduct.size() > 0) {
				errNAVUpload.setVisible(true);
				errNAVUpload.setValue(CommonFns.getLabel("msg.ut.upload.errorNAVUploadDuplicateRow",
						new Object[] { StringUtils.join(incorrectProduct, ", ") }));
				return false;
			}
		}

		return true;
	}

	private boolean validateDateNAV() throws DraritorException {
		if (dataNAV != null) {
			UTTransactionUploadEngine uploadEngine = ContextHelper.getApplicationContext().getBean(
					UTTransactionUploadEngine.class);
			logger.info("validate date nav :" + dataNAV.length);
			List<String> incorrectProduct = new ArrayList<String>();
			int row = 0;
			// The time of day is stripped, so the engine gets a calendar date only.
			Date now = DateUtil.getDateOnly(new Date());
			for (List<Object> data : dataNAV) {
				if (!uploadEngine.validateDateNAV(now, data)) {
					logger.debug("error row number :" + row++ + " => " + data.get(0) + " - " + data.get(1));
					String message = data.get(0).toString() + "(" + fmt.format(data.get(1)) + ")";
					if (!incorrectProduct.contains(message))
						incorrectProduct.add(message);
				}
			}

			if (incorrectProduct.size() > 0) {
				errNAVUpload.setVisible(true);
				errNAVUpload.setValue(CommonFns.getLabel("msg.ut.upload.errorNAVUploadGreaterThanToday",
						new Object[] { StringUtils.join(incorrectProduct, ", ") }));
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks only rows whose product code is found and whose NAV date is today's date; the engine
	 * gets a one-element id list and the current time with its time of day. Rows with unknown
	 * codes or other dates pass here.
	 */
	private boolean validateCutOff() throws DraritorException {
		if (dataNAV != null) {
			UTTransactionUploadEngine uploadEngine = ContextHelper.getApplicationContext()
					.getBean(UTTransactionUploadEngine.class);
			ProductEngine productEngine = ContextHelper.getApplicationContext().getBean(ProductEngine.class);
			FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext().getBean("FundPriceEngine");
			logger.info("validate cutoff :" + dataNAV.length);
			List<String> incorrectProduct = new ArrayList<String>();
			Product product = null;
			int row = 0;
			Date today = new Date();

			for (List<Object> data : dataNAV) {
				List<UUID> productIds = new ArrayList<UUID>();
				product = productEngine.loadProductDetailByCode(data.get(0).toString());
				Date navDate = (Date) data.get(1);

				if (product != null) {
					productIds.add(product.getProductId());

					if (DateUtil.getDateOnly(today).equals(DateUtil.getDateOnly(navDate))) {
						if (!fundPriceEngine.validateCutoff(productIds, today)) {
							logger.debug("error row number :" + row++ + " => " + data.get(0) + " - " + data.get(1));
							String message = data.get(0).toString() + "(" + fmt.format(data.get(1)) + ")";
							if (!incorrectProduct.contains(message))
								incorrectProduct.add(message);
						}
					}
				}
			}

			if (incorrectProduct.size() > 0) {
				errNAVUpload.setVisible(true);
				errNAVUpload.setValue(CommonFns.getLabel("msg.ut.upload.errorNAVUploadCutOff",
						new Object[] { StringUtils.join(incorrectProduct, ", ") }));
				return false;
			}
		}

		return true;
	}

	/**
	 * This check and the two after it add a message for every failing row without the contains
	 * test, so a pair that fails on several rows is listed once per row.
	 */
	private boolean validateLastPriceNAV() throws DraritorException {

		if (dataNAV != null) {
			UTTransactionUploadEngine uploadEngine = ContextHelper.getApplicationContext().getBean(
					UTTransactionUploadEngine.class);
			logger.info("validate last price nav :" + dataNAV.length);
			List<String> incorrectProduct = new ArrayList<String>();
			int row = 0;
			for (List<Object> data : dataNAV) {
				if (!uploadEngine.validateLastPriceNAV(data)) {
					logger.debug("error row number :" + row++ + " => " + data.get(0) + " - " + data.get(1));
					String message = data.get(0).toString() + "(" + fmt.format(data.get(1)) + ")";
					incorrectProduct.add(message);
				}
			}

			if (incorrectProduct.size() > 0) {
				errNAVUpload.setVisible(true);
				errNAVUpload.setValue(CommonFns.getLabel("msg.ut.upload.errorNAVUploadAlreadyPrice",
						new Object[] { StringUtils.join(incorrectProduct, ", ") }));
				return false;
			}
		}

		return true;
	}

	private boolean validateHolidayNAV() throws DraritorException {

		if (dataNAV != null) {
			UTTransactionUploadEngine uploadEngine = ContextHelper.getApplicationContext().getBean(
					UTTransactionUploadEngine.class);

			logger.info("validate holiday nav :" + dataNAV.length);
			List<String> incorrectProduct = new ArrayList<String>();
			int row = 0;
			for (List<Object> data : dataNAV) {
				if (!uploadEngine.validateHolidayNAV(data)) {
					logger.debug("error row number :" + row++ + " => " + data.get(0) + " - " + data.get(1));
					String message = data.get(0).toString() + "(" + fmt.format(data.get(1)) + ")";
					incorrectProduct.add(message);
				}
			}

			if (incorrectProduct.size() > 0) {
				errNAVUpload.setVisible(true);
				errNAVUpload.setValue(CommonFns.getLabel("msg.ut.upload.errorNAVUploadHoliday",
						new Object[] { StringUtils.join(incorrectProduct, ", ") }));
				return false;
			}
		}

		return true;
	}

	private boolean validateDatePendingNAV() throws DraritorException {
		if (dataNAV != null) {
			UTTransactionUploadEngine uploadEngine = ContextHelper.getApplicationContext().getBean(
					UTTransactionUploadEngine.class);

			logger.info("validate last price nav :" + dataNAV.length);
			List<String> incorrectProduct = new ArrayList<String>();
			int row = 0;
			for (List<Object> data : dataNAV) {
				if (!uploadEngine.validateDatePendingNAV(data)) {
					logger.debug("error row number :" + row++ + " => " + data.get(0) + " - " + data.get(1));
					String message = data.get(0).toString() + "(" + fmt.format(data.get(1)) + ")";
					incorrectProduct.add(message);
				}
			}

			if (incorrectProduct.size() > 0) {
				errNAVUpload.setVisible(true);
				errNAVUpload.setValue(CommonFns.getLabel("msg.ut.upload.errorNAVUploadAlreadyExistSameDate",
						new Object[] { StringUtils.join(incorrectProduct, ", ") }));
				return false;
			}
		}
		return true;
	}

	/**
	 * The confirm page reads navCount to decide whether to build the NAV upload; the other keys
	 * are put only when rows exist and a file name is shown, otherwise only navCount 0 is passed.
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		if (dataNAV != null && txtNAVFile.getText().length() > 0) {
			args.put("txtNAVFile", txtNAVFile.getText());
			args.put("dataNAV", dataNAV);
			args.put("navCount", dataNAV.length);
			args.put("navUploadId", navUploadId);
		} else {
			args.put("navCount", 0);
		}

		return args;
	}

	/**
	 * Exceptions from validation or navigation are only logged, so the user stays on this page and
	 * this method adds no message.
	 */
	public void onClick$btnUpload(Event e) {
		try {
			if (doValidate()) {
				navigateTo(ResourceHelper.getUtResource("zul.utUploadNAVFileConfirm"), getArgs(), winUTUploadNAVFile);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Copies the reader one character at a time into the file, then closes both the writer and the
	 * reader on every path; errors are logged and the caller is not told.
	 */
	private void writeToFile(BufferedReader in, File file) {
		PrintWriter pw = null;

		try {
			pw = new PrintWriter(file);
			int line = -1;

			while ((line = in.read()) != -1) {
				pw.write(line);
			}

			pw.flush();
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (pw != null)
				pw.close();
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
		}
	}

}
