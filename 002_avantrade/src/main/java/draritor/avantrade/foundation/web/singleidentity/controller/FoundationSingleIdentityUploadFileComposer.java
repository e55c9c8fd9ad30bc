/*
 * Handles a screen where a user uploads a .csv or .txt file of CIF and SID pairs, previews them in
 * a grid and submits them for the create-upload transaction. onUpload$btnUpload reads the file
 * into normalised lines in content. uploadSingleIdentityFile maps those lines through an XML
 * template into SingleIdentityUpload rows, checking each pair with validateCIFandSID.
 * onClick$btnSubmit then attaches those rows to sidFile and hands sidFile to SingleIdentityEngine.
 * The handlers share sidFile, sidUploads, content and isSuccess, so an upload must come before a
 * submit; otherwise sidUploads is still null when it is attached.
 */
package draritor.avantrade.foundation.web.singleidentity.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SingleIdentityFile;
import draritor.avantrade.foundation.model.domain.SingleIdentityUpload;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SingleIdentityEngine;
import draritor.avantrade.foundation.model.file.FileDomain;
import draritor.avantrade.foundation.model.file.FileTemplate;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationSingleIdentityUploadFileComposer extends CommonComposer
{
	private static final long serialVersionUID = 152643083853881614L;
	private static final Logger log = LogManager.getLogger(FoundationSingleIdentityUploadFileComposer.class);
	/**
	 * Enclosing create window that hosts this one; it also supplies the create zul path passed to
	 * the notify page after a submit.
	 */
	private AbstractMainWindowCreate parent;
	private Window winFoundationSingleIdentityUploadFile;
	private Textbox txtFileName;
	private Grid gridListSingleIdentity;
	private ListModelList singleIdentityListModel;
	private Button btnUpload;
	private Label errCommonError;
	/**
	 * Normalised lines of the latest upload, cleared at the start of each upload before the file
	 * is read.
	 */
	List<String> content = new ArrayList<String>();
	/**
	 * Outcome of the latest parse: set true when parsing starts, and false on the first invalid
	 * row or on any exception.
	 */
	private boolean isSuccess;
	/**
	 * Cached once per composition, so a change to the SID_LENGTH parameter is picked up only when
	 * the window is composed again.
	 */
	private int sidLength;
	/**
	 * Header of the current upload; each upload replaces it with a fresh instance and a new random
	 * id, which every parsed row copies.
	 */
	private SingleIdentityFile sidFile = new SingleIdentityFile();
	/**
	 * Parsed rows: null until the first parse, and emptied when a row fails validation.
	 */
	private List<SingleIdentityUpload> sidUploads = null;
	
	
	/**
	 * Registers this window with its parent as the create window, then reads the SID length and
	 * page size once, before any upload is handled.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowCreate) winFoundationSingleIdentityUploadFile.getParent();
		parent.setWinCreate(winFoundationSingleIdentityUploadFile);
		sidLength = getSidLength();
		singleIdentityListModel = new ListModelList();
		gridListSingleIdentity.setRowRenderer(createGridRowRenderer());
		gridListSingleIdentity.setPageSize(getRecordSize());
	}
	/**
	 * Required SID length for CIFs that already exist. It is 15 unless the SID_LENGTH parameter is
	 * present. A DraritorException from the lookup is logged, and the default is kept.
	 */
	private int getSidLength()
	{
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		int length = 15;
		try {
			SysParam sidSetting = refEngine.getSysParamById(SysParamId.SID_LENGTH);
			if (sidSetting != null)
				length = Integer.parseInt(sidSetting.getParamValue());
		} catch (DraritorException e) {
			log.error(e.getMessage());
		}
		return length;
	}
	
	/**
	 * Each grid row gets two labels, CIF first and then SID; the status and description columns
	 * are stored but not shown.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SingleIdentityUpload) data);
			}

			private void renderDataRow(Row row, SingleIdentityUpload sid) throws DraritorException {
				new Label(sid.getCIF()).setParent(row);
				new Label(sid.getSID()).setParent(row);
			}
		};
	}

	
	/**
	 * On a non-error return code, navigates to the common notify page with the engine's message.
	 * On an error code, shows the inline label naming the uploaded file. A DraritorException is
	 * turned into a dialog built from its code.
	 */
	public void onClick$btnSubmit()
	{
		try 
		{
			sidFile.setSidUploads(sidUploads);
			ReturnCode result = uploadSid();
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.foundation.title.upload.sid.notify"));
			args.put("composer", "draritor.avantrade.foundation.web.singleidentity.controller.FoundationSingleIdentityUploadFileComposer");
			
			if (!result.isError())
			{
		        args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), args, winFoundationSingleIdentityUploadFile);
			}
			else
			{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.sid.create.failnotify",new Object[]{sidFile.getFilename()}));
			}
		} 
		catch (DraritorException e)
		{
			showErrorDialog(MessageHelper.getMessage(e.getCode(), new Object[0]));
			log.error(e.getMessage(),e);
		}
	}

	/**
	 * Passes sidFile as both engine arguments. CREATE_UPLOAD_SID is also the type the approval
	 * list filters on, so a submission is listed there.
	 */
	public ReturnCode uploadSid() throws DraritorException {
		SingleIdentityEngine engine = (SingleIdentityEngine) ContextHelper.getApplicationContext().getBean("singleIdentityEngine");
		return engine.uploadSingleIdentity(TransactionType.CREATE_UPLOAD_SID, sidFile, sidFile);
	}

	/**
	 * Disables the upload button while the file is processed, and re-enables it once parsing ends,
	 * whether or not the parse succeeded.
	 */
	public void onUpload$btnUpload(UploadEvent e) {
		try {
			btnUpload.setDisabled(true);
			content.clear();
			Media media = e.getMedia();
			if (media != null) {
				// Resets the header and rows before reading, so rows from an earlier file cannot
				// be submitted under this file's id.
				sidFile = new SingleIdentityFile();
				sidUploads = null;
				sidFile.setSingleIdentityFileId(UUID.randomUUID());
				// The stored filename is upper-cased, while the text box shows the name as
				// uploaded.
				sidFile.setFilename(media.getName().toUpperCase());
				txtFileName.setValue(media.getName());
				FileDomain domain = new FileDomain();
				boolean check = true;
				domain.setFileName(media.getName());
				
				// The extension test ignores case, so "DATA.CSV" and "data.txt" pass and anything
				// else ends with the extension error.
				if(media.getName().toLowerCase().endsWith(".csv") | (media.getName().toLowerCase().endsWith(".txt"))){
					if(!check)
					{
						showErrorDialog(CommonFns.getLabel("msg.foundation.sub.registry.filenameerror"));
						return;
					}
					else
						domain.setStatus("Valid");
				}
				else
				{
					showErrorDialog(CommonFns.getLabel("msg.common.fileextensionerror"));
					return;
				}
				BufferedReader reader = null;
				// Chooses a reader for each of the four combinations of binary and in-memory
				// media; byte data is decoded with the platform default charset.
				if (media.isBinary() && media.inMemory()) {
					reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(media.getByteData())));
				} else if (!media.isBinary() && !media.inMemory()) {
					reader = new BufferedReader(media.getReaderData());
				} else if (!media.isBinary() && media.inMemory()) {
					reader = new BufferedReader(new StringReader(media.getStringData()));
				} else if (media.isBinary() && !media.inMemory()) {
					reader = new BufferedReader(new InputStreamReader(media.getStreamData()));
				}
				String line = null;
				while ((line = reader.readLine()) != null) 
				{
					// Pipes become commas so both delimiters reach the template parser alike; for
					// example "C01|S01|" becomes "C01,S01," and then "C01,S01,-".
					line = line.replace('|', ',');
					// fill a trailing empty column with a placeholder
					if(line.endsWith(","))
						line = line + '-';
					content.add(line);
				}
				// Parsing sets isSuccess, which decides the failure dialog just below.
				uploadSingleIdentityFile(content);
				if (!isSuccess) {
					showErrorDialog(CommonFns.getLabel("msg.common.upload.fail"));
				}
				btnUpload.setDisabled(false);
			}
		} catch (Exception e1) {
			log.error(e1.getMessage(), e1);
			showErrorDialog(CommonFns.getLabel("msg.common.upload.fail"));
		}
	}

	/**
	 * Loads templateUploadSingleIdentity.xml from the configured template directory, and FileUtil
	 * turns the lines into one list per row. Columns 0 to 3 become CIF, SID, status and
	 * description. Any exception is logged and marks the parse failed, and the grid keeps its
	 * previous model.
	 */
	private void uploadSingleIdentityFile(List<String> content) throws DraritorException {
		isSuccess = true;

		try
		{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder;
			docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = null;
			doc = docBuilder.parse(new File(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("directory.template.singleidentity")) + "/templateUploadSingleIdentity.xml"));
			FileTemplate fileTemplate = FileUtil.parseTemplate(doc);
			List<Object>[] data = FileUtil.readFileAsList2(content, fileTemplate);
			sidUploads = new ArrayList<SingleIdentityUpload>();
			for (int i = 0; i < data.length; i++)
			{
				// Null entries in the parsed array are skipped, not treated as errors.
				if (data[i] != null)
				{
					isSuccess = validateCIFandSID(data[i].get(0).toString(), data[i].get(1).toString());
					if(!isSuccess)
					{
						// Validation stops at the first bad row and drops every row parsed so far,
						// so a partly valid file leaves nothing to submit and the grid shows
						// empty.
						sidUploads.clear();
						break;
					}
					SingleIdentityUpload sidUpload = new SingleIdentityUpload();
					sidUpload.setSingleIdentityFileId(sidFile.getSingleIdentityFileId());
					sidUpload.setSingleIdentityId(UUID.randomUUID());
					sidUpload.setCIF((String) data[i].get(0));
					sidUpload.setSID((String) data[i].get(1));
					sidUpload.setStatus((String) data[i].get(2));
					sidUpload.setDescription((String) data[i].get(3));
					sidUploads.add(sidUpload);
				}
			}
			// A new model replaces the grid contents on every completed parse, including the empty
			// list left by a failed validation.
			this.singleIdentityListModel = new ListModelList(sidUploads);
			gridListSingleIdentity.setModel(singleIdentityListModel);
		}
		catch (Exception e1)
		{
			log.error(e1.getMessage(), e1);
			isSuccess = false;
		}
	}
	
	/**
	 * The length rule applies only to CIFs with at least one customer record; an unknown CIF
	 * passes with any SID. For example, with sidLength 15, an existing CIF with a 12-character SID
	 * fails and the label names that CIF. A lookup error fails the row with a generic message.
	 */
	private boolean validateCIFandSID(String cif, String sid)
	{
		CustomerEngine custEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		boolean flag = true;

		try
		{
			if (custEngine.countCustomerByCifBank(cif) > 0 && sid.length() != sidLength) 
			{
				flag = false;
				errCommonError.setVisible(true);
				errCommonError.setValue(CommonFns.getLabel("msg.foundation.upload.sid.maxlength", new Object[] { cif}));
			}
		}
		catch (DraritorException e) {
			log.error(e.getMessage());
			errCommonError.setVisible(true);
			errCommonError.setValue("Unexpected error occurred.");
			flag = false;
		}
		return flag;
	}

	/**
	 * Page size for the preview grid comes from RECORD_PER_PAGE. When the parameter is absent or
	 * the lookup throws a DraritorException, it stays at 10.
	 */
	private int getRecordSize() 
	{
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;
		SysParam sysParam;
		try 
		{
			sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			if (sysParam != null)
				size = Integer.valueOf(sysParam.getParamValue());
		} 
		catch (DraritorException e)
		{
			log.error(e.getMessage(), e);
		}
		return size;
	}
}
