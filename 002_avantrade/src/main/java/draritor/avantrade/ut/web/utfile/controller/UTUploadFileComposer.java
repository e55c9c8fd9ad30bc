/*
 * Backs a ZK window where a user picks a selling agent and uploads up to four text files:
 * subscription, redemption, switching and customer extension data. Each upload handler accepts
 * only txt media, and its process method reads the upload twice. One reader is parsed into a list
 * of row maps through an XML template, and the other is copied to a uuid-named .csv file under a
 * configured folder. The rows and upload id of a kind are kept only if every row names the
 * selected agent. On the upload button, doValidate rechecks the agents and runs per-row engine
 * checks, and only on success does getArgs pack the agent and kept rows for the confirmation page.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.file.FileTemplate;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.ut.model.constant.SubscriptionType;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.zkoss.util.media.Media;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Per-kind state lives in four pairs of fields (rows and upload id) that the process methods set
 * and doValidate and getArgs read; a new upload of a kind replaces its previous pair.
 */
public class UTUploadFileComposer extends CommonComposer {

	private static final long serialVersionUID = -3714888776869225322L;
	private AbstractMainWindowCreate parent;
	/**
	 * These are resource keys, not paths: each is looked up through
	 * ResourceHelper.getFoundationResource and resolved under the working directory to give the
	 * folder that receives the saved copy of that kind of upload.
	 */
	private static final String CUSTOMER_DIR = "uploadfile.folder.customer";
	private static final String SWITCHING_DIR = "uploadfile.folder.switching";
	private static final String SUBSCRIPTION_DIR = "uploadfile.folder.subscription";
	private static final String REDEMPTION_DIR = "uploadfile.folder.redemption";
	/**
	 * Row-map key that validateSellingAgent reads from each parsed row, so the template must
	 * produce it for a file to pass.
	 */
	private static final String SELLING_AGENT_CODE = "SELLING_AGENT_CODE";
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	private static final String FILE_EXT = ".csv";
	private static final String FILE_JOIN_CHAR = "_";
	/**
	 * The pattern comes from the foundation resource file.format and is formatted into every saved
	 * copy's name, after the upload id.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getFoundationResource("file.format"));
	private Textbox txtCustomerExtFile;
	private Textbox txtSubscriptionFile;
	private Textbox txtSwitchingFile;
	private Textbox txtRedemptionFile;
	private Label errTrxSubUpload;
	private Label errTrxRedUpload;
	private Label errTrxSwiUpload;
	private Window winUTUploadFile;
	private Listbox cmbSellingAgent;
	private Label errSellingAgent;
	/**
	 * Parsed rows per kind; null means no accepted file of that kind, and doValidate and getArgs
	 * skip null lists.
	 */
	private List<Map<String, Object>> dataCustomerExt;
	private List<Map<String, Object>> dataSubsTrx;
	private List<Map<String, Object>> dataRedsTrx;
	private List<Map<String, Object>> dataSwiTrx;
	/**
	 * Random id made for each processed upload; it is also the name prefix of the saved copy, and
	 * getArgs passes it on with the rows.
	 */
	private UUID custUploadId;
	private UUID subsUploadId;
	private UUID redsUploadId;
	private UUID swiUploadId;

	private static final Logger logger = LogManager.getLogger(UTUploadFileComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowCreate, or the cast throws and
		// composition fails; the parent is then given this window as its create window.
		parent = (AbstractMainWindowCreate) winUTUploadFile.getParent();
		parent.setWinCreate(winUTUploadFile);
		initSellingAgent();
	}

	private void initSellingAgent() {
		// The lookup engine is fetched from the application context by bean name on each call.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<SellingAgent> sellingAgents = null;
		try {
			sellingAgents = referenceLookupEngine.getSellingAgents();
		} catch (DraritorException e) {
			// A lookup failure is only logged, and the listbox then has no agents to choose from.
			logger.error(e.getMessage(), e);
		}
		if (sellingAgents != null) {
			for (SellingAgent sa : sellingAgents) {
				// Each item carries the SellingAgent itself as its value; validateSellingAgent and
				// getArgs cast the selected item's value back to SellingAgent.
				Listitem item = new Listitem(sa.getDisplayName(), sa);
				item.setParent(cmbSellingAgent);
			}
		}
	}

	/**
	 * Subscription
	 */
	public void onUpload$btnUploadSubscription(UploadEvent e) throws InterruptedException {
		Media media = e.getMedia();
		if (media != null) {
			// Only media whose format is txt, compared ignoring case, is processed; the textbox
			// shows the name before processing, and processSubsFile clears it again if the agent
			// check fails.
			if (media.getFormat().equalsIgnoreCase("txt")) {
				txtSubscriptionFile.setText(e.getMedia().getName());
				processSubsFile(media);
			} else {
				Messagebox.show("File extension is not valid. Only TXT file allowed.", CommonFns.getLabel("common.warning"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			}
		}
	}

	/**
	 * Parses an uploaded subscription file against SubsTemplate.xml, stores a copy on disk and
	 * keeps the rows only if every row belongs to the selected selling agent. Any failure is only
	 * logged, with no message to the user; a file that fails to parse leaves no rows for this kind.
	 * Rows read before any selling agent was chosen stay and are checked against it by doValidate.
	 */
	private void processSubsFile(Media media) {
		try {
			// Cleared first, so a parse failure below leaves this kind empty instead of keeping
			// rows from an earlier upload.
			dataSubsTrx = null;
			subsUploadId = null;
			BufferedReader in1 = null;
			BufferedReader in2 = null;

			// Two readers over the same upload are built: in1 is parsed into rows, and in2 is
			// copied to disk by writeToFile, which also closes it. The branch picks the Media
			// accessor that matches how the content is held, binary or text, in memory or
			// streamed.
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

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

			logger.info("process subs trx");
			// The row layout comes from SubsTemplate.xml in the folder named by
			// uploadfile.trx.folder.template; FileUtil.parseTemplate turns it into the
			// FileTemplate used to split each line into a map.
			Document doc = docBuilder.parse(new File(ContextHelper.getWorkingDirectory(ResourceHelper.getUtResource("uploadfile.trx.folder.template") + "/SubsTemplate.xml").getPath()));
			FileTemplate fileTemplate = FileUtil.parseTemplate(doc);

			dataSubsTrx = FileUtil.readFileAsListOfMap(in1, fileTemplate);

			// Here the id is made and the copy written only after parsing has succeeded, so an
			// unparseable subscription file leaves no saved copy.
			subsUploadId = UUID.randomUUID();
			
			File dir = new File(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource(SUBSCRIPTION_DIR)).getPath());
			// A folder that cannot be created surfaces as a FileNotFoundException inside
			// writeToFile, which only logs it.
			dir.mkdirs();
			// Saved as the upload id, an underscore, the sdf-formatted time and .csv, even though
			// the upload itself had to be txt.
			writeToFile(in2, new File(dir.getPath() + FILE_SEPARATOR + subsUploadId +FILE_JOIN_CHAR + sdf.format(new Date())+FILE_EXT));
			
			// With no agent selected, validateSellingAgent throws on the null item and the catch
			// below logs it, so this reset is skipped.
			if (!validateSellingAgent(dataSubsTrx)) {
				txtSubscriptionFile.setText(null);
				dataSubsTrx = null;
				subsUploadId = null;
				showIncorrectSellingAgentMessage();
			}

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
	}

	/**
	 * Same job as processSubsFile for redemption files, using RedsTemplate.xml, but the id is made
	 * and the copy saved before the template is parsed, and old rows are cleared only after the
	 * readers are opened. A file that then fails to parse leaves dataRedsTrx null while
	 * redsUploadId stays set and the copy stays on disk; every failure is only logged.
	 */
	private void processRedsFile(Media media) {
		try {
			BufferedReader in1 = null;
			BufferedReader in2 = null;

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
			dataRedsTrx = null;
			redsUploadId = UUID.randomUUID();
			
			File dir = new File(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource(REDEMPTION_DIR)).getPath());
			dir.mkdirs();
			// Copying reads and closes in2 only, so in1 is still unread for the parse below.
			writeToFile(in2, new File(dir.getPath() + FILE_SEPARATOR + redsUploadId+FILE_JOIN_CHAR + sdf.format(new Date())+FILE_EXT));
			
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

			logger.info("process reds trx");
			Document doc = docBuilder.parse(new File(ContextHelper.getWorkingDirectory(ResourceHelper.getUtResource("uploadfile.trx.folder.template") + "/RedsTemplate.xml").getPath()));
			FileTemplate fileTemplate = FileUtil.parseTemplate(doc);

			dataRedsTrx = FileUtil.readFileAsListOfMap(in1, fileTemplate);
			// A mismatch clears the textbox, rows and id and shows the invalid-agent dialog; the
			// saved copy stays on disk.
			if (!validateSellingAgent(dataRedsTrx)) {
				txtRedemptionFile.setText(null);
				dataRedsTrx = null;
				redsUploadId = null;
				showIncorrectSellingAgentMessage();
			}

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
	}

	/**
	 * Redemption
	 */
	public void onUpload$btnUploadRedemption(UploadEvent e) throws InterruptedException {
		Media media = e.getMedia();
		if (media != null) {
			if (media.getFormat().equalsIgnoreCase("txt")) {
				txtRedemptionFile.setText(e.getMedia().getName());
				processRedsFile(media);
			} else {
				Messagebox.show("File extension is not valid. Only TXT file allowed.", CommonFns.getLabel("common.warning"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			}
		}
	}

	/**
	 * Switching
	 */
	public void onUpload$btnUploadSwitching(UploadEvent e) throws InterruptedException {
		Media media = e.getMedia();
		if (media != null) {
			if (media.getFormat().equalsIgnoreCase("txt")) {
				txtSwitchingFile.setText(e.getMedia().getName());
				processSwiFile(media);
			} else {
				Messagebox.show("File extension is not valid. Only TXT file allowed.", CommonFns.getLabel("common.warning"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");

			}
		}
	}

	/**
	 * Switching counterpart of processRedsFile, using SwiTemplate.xml and the switching folder,
	 * with the same save-before-parse order and the same outcomes on failure.
	 */
	private void processSwiFile(Media media) {
		try {
			BufferedReader in1 = null;
			BufferedReader in2 = null;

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
			dataSwiTrx = null;
			swiUploadId = UUID.randomUUID();
			
			File dir = new File(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource(SWITCHING_DIR)).getPath());
			dir.mkdirs();
			writeToFile(in2, new File(dir.getPath() + FILE_SEPARATOR + swiUploadId +FILE_JOIN_CHAR + sdf.format(new Date())+FILE_EXT));

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

			logger.info("process swi trx");
			Document doc = docBuilder.parse(new File(ContextHelper.getWorkingDirectory(ResourceHelper.getUtResource("uploadfile.trx.folder.template") + "/SwiTemplate.xml").getPath()));
			FileTemplate fileTemplate = FileUtil.parseTemplate(doc);

			dataSwiTrx = FileUtil.readFileAsListOfMap(in1, fileTemplate);
			if (!validateSellingAgent(dataSwiTrx)) {
				txtSwitchingFile.setText(null);
				dataSwiTrx = null;
				swiUploadId = null;
				showIncorrectSellingAgentMessage();
			}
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
	}

	/**
	 * Checks every row of every loaded file instead of stopping at the first failure, so one call
	 * lists all bad rows per kind. A selling agent must be selected, and every loaded file's rows
	 * must name it. Returns false if anything failed.
	 */
	public boolean doValidate() throws DraritorException {
		// Starts true and is only ever set to false, so any failing check makes the result false
		// while the remaining checks still run and fill their labels.
		boolean flag = true;

		// All three error labels are hidden first, so a label from an earlier click does not stay
		// shown when that kind now passes.
		errTrxSubUpload.setVisible(false);
		errTrxRedUpload.setVisible(false);
		errTrxSwiUpload.setVisible(false);

		UTTransactionUploadEngine uploadEngine = ContextHelper.getApplicationContext().getBean( UTTransactionUploadEngine.class);

		// The per-row agent checks sit in the else branch because validateSellingAgent
		// dereferences the selected item, so they run only once the combobox check passes.
		// Customer extension rows get only this agent check and no per-row engine checks below.
		if (ComponentValidation.isEmptyCombobox(cmbSellingAgent, errSellingAgent)) {
			flag = false;
		} else if ((dataSubsTrx != null && !validateSellingAgent(dataSubsTrx)) || (dataRedsTrx != null && !validateSellingAgent(dataRedsTrx))
				|| (dataSwiTrx != null && !validateSellingAgent(dataSwiTrx)) || (dataCustomerExt != null && !validateSellingAgent(dataCustomerExt))) {
			showIncorrectSellingAgentMessage();
			flag = false;
		}
		if (dataSubsTrx != null) {
			logger.info("validate sub :" + dataSubsTrx.size());
			List<String> unvalidatedSubRows = new ArrayList<String>();
			int row = 0;
			// row is the 1-based position in the parsed list, used with TRX_NO to label each error
			// entry.
			for (Map<String, Object> data : dataSubsTrx) {
				row++;
				// SUBSCRIPTION_TYPE (a number of the template) must be present in every row; a null throws out of
				// doValidate, and onClick$btnUpload then only logs it.
				int subsType = ((Number) data.get("SUBSCRIPTION_TYPE")).intValue();
				// A holiday failure is the only error reported for that row; the amount checks run
				// only for rows that pass it.
				if (!uploadEngine.validateHoliday(data)) {
					logger.debug("error holiday row :" + row);
					unvalidatedSubRows.add(row + " : " + data.get("TRX_NO")+" "+
							Labels.getLabel("msg.ut.upload.holidayerror"));
					flag = false;
				} else {
					// countSubscription chooses between two checks: with a positive count an
					// AMOUNT-type row goes through validateTrxSubsTopup, otherwise through
					// validateTrxSubs. Rows of any other subscription type pass once the holiday
					// check passes. Example: an AMOUNT row with a count of 0 that fails
					// validateTrxSubs gets the insufficientamount label.
					if (uploadEngine.countSubscription(data) > 0) {
						if (subsType == SubscriptionType.AMOUNT.getCode()&& !uploadEngine.validateTrxSubsTopup(data)) {
							logger.debug("error topup row number :" + row);
							unvalidatedSubRows.add(row + " : " + data.get("TRX_NO") +" "+
									Labels.getLabel("msg.ut.upload.topuperror"));

							flag = false;

						}
					} else {
						if (subsType == SubscriptionType.AMOUNT.getCode()&& !uploadEngine.validateTrxSubs(data)){
							logger.debug("error amount row number :"+ row);
							unvalidatedSubRows.add(row + " : "+ data.get("TRX_NO") + " " + Labels.getLabel("msg.ut.upload.insufficientamount"));	
							flag = false;
						}
					}
				}
			}
			// The label text is the heading label followed by every entry, each with a trailing
			// comma and space; rows 2 and 5 give the heading, then "2 : <TRX_NO> <msg>, 5 :
			// <TRX_NO> <msg>, ".
			if (unvalidatedSubRows.size() > 0) {
				StringBuilder sb = new StringBuilder(Labels.getLabel("msg.ut.upload.errorTrxSubUpload"));
				for (String x : unvalidatedSubRows) {
					sb.append(x);
					sb.append(", ");
				}
				errTrxSubUpload.setVisible(true);
				errTrxSubUpload.setValue(sb.toString());
			}
		}
		// For redemption rows that pass the holiday check, validateTrxReds alone decides, with the
		// insufficientunit message on failure; there is no subscription-type branching here.
		if (dataRedsTrx != null) {
			logger.info("validate sub :" + dataRedsTrx.size());
			List<String> unvalidatedRedsRows = new ArrayList<String>();
			int row = 0;
			for (Map<String, Object> data : dataRedsTrx) {
				row++;
				if (!uploadEngine.validateHoliday(data)) {
					logger.debug("error holiday row :" + row);
					unvalidatedRedsRows.add(row + " : " + data.get("TRX_NO") +" "+
							Labels.getLabel("msg.ut.upload.holidayerror"));
					flag = false;
				} else {
					if (!uploadEngine.validateTrxReds(data)) {
						logger.debug("error row number :" + row);
						unvalidatedRedsRows.add(row + " : " + data.get("TRX_NO") +
								" " + Labels.getLabel("msg.ut.upload.insufficientunit"));
						flag = false;
					}
				}
			}
			if (unvalidatedRedsRows.size() > 0) {
				StringBuilder sb = new StringBuilder(Labels.getLabel("msg.ut.upload.errorTrxRedUpload"));
				for (String x : unvalidatedRedsRows) {
					sb.append(x);
					sb.append(", ");
				}
				errTrxRedUpload.setVisible(true);
				errTrxRedUpload.setValue(sb.toString());
			}

		}
		// Switching rows follow the redemption pattern with validateTrxSwi, and a failure uses the
		// same insufficientunit label.
		if (dataSwiTrx != null) {
			logger.info("validate sub :" + dataSwiTrx.size());
			List<String> unvalidatedSwiRows = new ArrayList<String>();
			int row = 0;
			for (Map<String, Object> data : dataSwiTrx) {
				row++;
				if (!uploadEngine.validateHoliday(data)) {
					logger.debug("error holiday row :" + row);
					unvalidatedSwiRows.add(row + " : " + data.get("TRX_NO") +" "+
							Labels.getLabel("msg.ut.upload.holidayerror"));
					flag = false;
				}
					
				else{
					if (!uploadEngine.validateTrxSwi(data)) {
						logger.debug("error row number :" + row);
						unvalidatedSwiRows.add(row + " : "+ data.get("TRX_NO") +
								" " + Labels.getLabel("msg.ut.upload.insufficientunit"));
						flag = false;
					}
					
				}
			}
			if (unvalidatedSwiRows.size() > 0) {
				StringBuilder sb = new StringBuilder(Labels.getLabel("msg.ut.upload.errorTrxSwiUpload"));
				for (String x : unvalidatedSwiRows) {
					sb.append(x);
					sb.append(", ");
				}
				errTrxSwiUpload.setVisible(true);
				errTrxSwiUpload.setValue(sb.toString());
			}
		}

		return flag;
	}

	/**
	 * Builds the argument map for the confirmation page. It reads the selected agent three times
	 * and throws if nothing is selected, so onClick$btnUpload calls it only after doValidate
	 * returns true. A kind's file name, rows, count and upload id go in only when its rows are
	 * non-null and its textbox has text; otherwise only its count is put, as 0, so every count key
	 * is present.
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("sellingAgentName", ((SellingAgent) cmbSellingAgent.getSelectedItem().getValue()).getDisplayName());
		args.put("sellingAgentCode", ((SellingAgent) cmbSellingAgent.getSelectedItem().getValue()).getSellingAgentCode());
		args.put("sellingAgentId", ((SellingAgent) cmbSellingAgent.getSelectedItem().getValue()).getSellingAgentId());
		
		if (dataSubsTrx != null && txtSubscriptionFile.getText().length() > 0) {
			args.put("txtSubscriptionFile", txtSubscriptionFile.getText());
			args.put("dataSubsTrx", dataSubsTrx);
			args.put("subsCount", dataSubsTrx.size());
			args.put("subsUploadId", subsUploadId);
		}else{
			args.put("subsCount", 0);
		}
		if (dataRedsTrx != null && txtRedemptionFile.getText().length() > 0) {
			args.put("txtRedemptionFile", txtRedemptionFile.getText());
			args.put("dataRedsTrx", dataRedsTrx);
			args.put("redsCount", dataRedsTrx.size());
			args.put("redsUploadId", redsUploadId);
		}else{
			args.put("redsCount", 0);
		}
		if (dataSwiTrx != null && txtSwitchingFile.getText().length() > 0) {
			args.put("txtSwitchingFile", txtSwitchingFile.getText());
			args.put("dataSwiTrx", dataSwiTrx);
			args.put("swiCount", dataSwiTrx.size());
			args.put("swiUploadId", swiUploadId);
		}else{
			args.put("swiCount", 0);
		}
		// Customer extension uses the keys customerExtFilename and customerExtCount, which follow
		// a different pattern from the other kinds' keys.
		if (dataCustomerExt != null && txtCustomerExtFile.getText().length() > 0) {
			args.put("customerExtFilename", txtCustomerExtFile.getText());
			args.put("dataCustomerExt", dataCustomerExt);
			args.put("customerExtCount", dataCustomerExt.size());
			args.put("custUploadId", custUploadId);
		}else{
			args.put("customerExtCount", 0);
		}
		return args;
	}

	/**
	 * Navigates to the page named by zul.utUploadFileConfirm only when doValidate returns true;
	 * any exception from validation or navigation is only logged, and the window stays open as it
	 * is.
	 */
	public void onClick$btnUpload(Event e) {
		try {
			if (doValidate()) {
				navigateTo(ResourceHelper.getUtResource("zul.utUploadFileConfirm"), getArgs(), winUTUploadFile);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Same txt-only gate as the other upload handlers, feeding processCustomerExtFile.
	 */
	public void onUpload$btnUploadCustomerExt(UploadEvent e) throws InterruptedException {
		Media media = e.getMedia();
		if (media != null) {
			if (media.getFormat().equalsIgnoreCase("txt")) {
				txtCustomerExtFile.setText(media.getName());
				processCustomerExtFile(media);
			} else {
				Messagebox.show("File extension is not valid. Only TXT file allowed.", CommonFns.getLabel("common.warning"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			}
		}
	}

	/**
	 * Customer extension counterpart of the process methods: its template is
	 * CifCustomerExtTemplate.xml from the folder under the foundation key
	 * uploadfile.cif.folder.template, its copy is saved before parsing as in processRedsFile, and
	 * a single catch logs any failure.
	 */
	private void processCustomerExtFile(Media media) {
		try{
			BufferedReader in1 = null;
			BufferedReader in2 = null;

			if (media.isBinary() && media.inMemory()) {
				in1 = new BufferedReader(new InputStreamReader(
						new ByteArrayInputStream(media.getByteData())));
				in2 = new BufferedReader(new InputStreamReader(
						new ByteArrayInputStream(media.getByteData())));

			} else if (!media.isBinary() && !media.inMemory()) {
				in1 = new BufferedReader(media.getReaderData());
				in2 = new BufferedReader(media.getReaderData());
			} else if (!media.isBinary() && media.inMemory()) {
				in1 = new BufferedReader(new StringReader(
						media.getStringData()));
				in2 = new BufferedReader(new StringReader(
						media.getStringData()));
			
			} else if (media.isBinary() && !media.inMemory()) {
				in1 = new BufferedReader(new InputStreamReader(
						media.getStreamData()));
				in2 = new BufferedReader(new InputStreamReader(
						media.getStreamData()));

			}
		
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			dataCustomerExt = null;
			custUploadId = UUID.randomUUID();
			File dir =new File(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource(CUSTOMER_DIR)).getPath());
			dir.mkdirs();
			writeToFile(in2, new File(dir.getPath() + FILE_SEPARATOR + custUploadId+FILE_JOIN_CHAR + sdf.format(new Date())+FILE_EXT));

			logger.info("process customer id");
			Document doc = docBuilder.parse(new File(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.template") + "/CifCustomerExtTemplate.xml").getPath()));
			FileTemplate fileTemplate = FileUtil.parseTemplate(doc);

			dataCustomerExt = FileUtil.readFileAsListOfMap(in1, fileTemplate);

			if (!validateSellingAgent(dataCustomerExt)) {
				txtCustomerExtFile.setText(null);
				dataCustomerExt = null;
				custUploadId = null;
				showIncorrectSellingAgentMessage();
			}

		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns true only if every row has a SELLING_AGENT_CODE equal to the selected agent's code,
	 * ignoring case, and stops at the first row that lacks the key or names another agent. An
	 * empty list returns true, and it throws if no item is selected. Example: selected code ABC
	 * with rows abc and ABC gives true, and a third row XYZ makes it false.
	 */
	private boolean validateSellingAgent(List<Map<String, Object>> data) {
		String selectedSellingAgent = ((SellingAgent) cmbSellingAgent.getSelectedItem().getValue()).getSellingAgentCode();
		logger.info("selected : " + selectedSellingAgent);
		for (Map<String, Object> map : data) {
			Object val = map.get(SELLING_AGENT_CODE);
			String sa = null;
			if (val != null) {
				sa = val.toString();
				logger.info("file : " + sa);
				if (!sa.equalsIgnoreCase(selectedSellingAgent)) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	private void showIncorrectSellingAgentMessage() {
		// showErrorDialog is inherited; the text is the msg.ut.upload.invalidsellingagent label.
		showErrorDialog(CommonFns.getLabel("msg.ut.upload.invalidsellingagent"));
	}

	/**
	 * Copies the reader into the file one character at a time through a PrintWriter using the
	 * platform default charset, then closes both in finally. Open and read errors are only logged,
	 * so callers carry on, and the saved copy may be missing or partial.
	 */
	private void writeToFile(BufferedReader in,File file) {
		 
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(file);
			int line=-1;
			while ((line = in.read()) != -1) {
				pw.write(line);
			}
			pw.flush();
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}finally{
			if(pw !=null){
				pw.close();
			}
			if(in !=null){
				try {
					in.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		
	}
}
