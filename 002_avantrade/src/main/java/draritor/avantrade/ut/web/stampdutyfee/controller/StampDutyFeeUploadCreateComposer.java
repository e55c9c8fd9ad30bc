/*
 * Lets a user upload a pipe-delimited stamp duty fee file, turns each data line into a
 * StampDutyFeeUpload, and shows one summary row per uploaded file in a grid before saving.
 * onUpload$btnUpload opens the uploaded media as a reader and hands it to processUpload.
 * processUpload checks each line against earlier uploads in this window and against stored
 * records, then appends a StampDutyFeeList to sdfListFor. The isUpload flag, setDate and
 * sdfListFor build up across uploads in the same window. onClick$btnSubmit passes the whole of
 * sdfListFor to the engine in one insert, then navigates to the common notify page.
 */
package draritor.avantrade.ut.web.stampdutyfee.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.StampDutyFeeSettlementStatus;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.StampDutyFeeList;
import draritor.avantrade.ut.model.domain.StampDutyFeeUpload;
import draritor.avantrade.ut.model.engine.StampDutyFeeUploadEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class StampDutyFeeUploadCreateComposer extends CommonComposer{
	private static final long serialVersionUID = 1L;
	private static final Logger log = LogManager.getLogger(StampDutyFeeUploadCreateComposer.class);	
	
	/**
	 * Set in doAfterCompose from the window's parent; it supplies the create page for the notify
	 * arguments.
	 */
	private AbstractMainWindowCreate parent;
	private Window winUtStampDutyFeeUpload;
	private Textbox txtFileName;
	
	private Grid gridListStampDutyFee;
	private ListModelList stampDutyFeeListModel;
	private Button btnUpload;
	private Label errCommonError;
	
	
	
	private boolean isUpload = false;
	
	/**
	 * Holds one entry per accepted file, in upload order; the grid renders it and submit inserts
	 * it whole.
	 */
	private List<StampDutyFeeList> sdfListFor = new ArrayList<StampDutyFeeList>();
	private List<StampDutyFeeUpload> sdfUpload = new ArrayList<StampDutyFeeUpload>();
	
	
	 /**
	  * Display format for the grid's date column; processUpload parses and compares dates with its
	  * own yyyyMMdd format.
	  */
	 private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	    
    List<String> content = new ArrayList<String>();
    List<String> trxDateForCheck = new ArrayList<String>();
    /**
     * Holds yyyyMMdd strings of dates from files already accepted in this window, used to reject a
     * repeat upload of the same date.
     */
    private Set<String> setDate = new HashSet<String>();
	
	private static final String MODULE_NAME = "Upload Stamp Duty Fee";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit inside an AbstractMainWindowCreate; any other parent makes this cast
		// throw ClassCastException.
		parent = (AbstractMainWindowCreate) winUtStampDutyFeeUpload.getParent();
		parent.setWinCreate(winUtStampDutyFeeUpload);
	
		
		stampDutyFeeListModel = new ListModelList();
		gridListStampDutyFee.setRowRenderer(createGridRowRenderer());
		// The grid gets no model here; processUpload sets one after the first accepted file.
		gridListStampDutyFee.setPageSize(getRecordSize());
		
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (StampDutyFeeList) data);
			}
			// Each row shows the file's transaction date and its count of data lines.
			private void renderDataRow(Row row, StampDutyFeeList sdf) throws DraritorException {
				
				Label trxDate = new Label(dateFormat.format(sdf.getTrxDate()));
				trxDate.setParent(row);
				
				Label rows = new Label(sdf.getRows().toString());
				rows.setParent(row);
				
			}
		};
	}
	
	public void onUpload$btnUpload(UploadEvent e) {
		Media media = e.getMedia();
		txtFileName.setText(media.getName());
		
		
		BufferedReader buffReader = null;
		// The four branches cover every combination of binary and in-memory, so buffReader is
		// always set. Binary content is decoded with the platform default charset.
		if (media.isBinary() && media.inMemory()) {
			buffReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(media.getByteData())));
		} else if (!media.isBinary() && !media.inMemory()) {
			buffReader = new BufferedReader(media.getReaderData());
		}else if (!media.isBinary() && media.inMemory()) {
			buffReader = new BufferedReader(new StringReader(media.getStringData()));
		} else if (media.isBinary() && !media.inMemory()) {
			buffReader = new BufferedReader(new InputStreamReader(media.getStreamData()));
		}
		
		
		
		// Parse, I/O and engine failures are only printed to stderr, so the window shows no error
		// for them and keeps its earlier grid contents.
		try {
				processUpload(buffReader);
		} catch (NumberFormatException ex) {
				ex.printStackTrace();
		} catch (DraritorException ex) {
				ex.printStackTrace();
		} catch (IOException ex) {
				ex.printStackTrace();
		} catch (ParseException ex) {
				ex.printStackTrace();
		}
	}
	
	/**
	 * Skips the first line as a header, splits each later line on '|' and reads fields by position
	 * 0 to 15, so a line with fewer than 16 fields throws ArrayIndexOutOfBoundsException. A
	 * repeated date or an existing record stops processing with a message before anything is
	 * added, so a file is accepted whole or not at all.
	 */
	protected void processUpload(Reader reader) throws DraritorException, NumberFormatException, IOException, ParseException {
		BufferedReader br = new BufferedReader(reader);

		
		StampDutyFeeUploadEngine sdfUploadEngine = (StampDutyFeeUploadEngine) ContextHelper.getApplicationContext()
				.getBean("UTStampDutyFeeUploadEngine");
		
		String line;
		int count = 0;
	
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Is 1 only for the first line; it becomes 2 on the header, and the check never passes
		// again.
		int header = 1;
		
		StampDutyFeeList sdfListPerTrxdate = new StampDutyFeeList();
		List<StampDutyFeeUpload> sdfUploadList = new ArrayList<StampDutyFeeUpload>();
		
		while ((line = br.readLine()) != null) {
			if(header == 1) {
				header ++;
				continue;
			}
			
			StampDutyFeeUpload sdfUploadperTrxDate = new StampDutyFeeUpload();
			
			// Counts data lines only, because the header is skipped before this; a header plus 3
			// data lines gives 3 rows.
			count++;
			
			String row[] = line.split("\\|");
			
			System.out.println("line "+count);
			System.out.println("isi line : "+row);
			short trxTypeCode = 0;
			
			int no =Integer.valueOf(row[0]);
			Date trxDate = sdf.parse(row[1]); 
			String trxType = row[2];
			// Type text that matches none of the four names leaves trxTypeCode at 0, and 0 is
			// still used in the existing-record check and stored.
			if(trxType.equals("Subscription")) {
				trxTypeCode =TrxType.SUBSCRIPTION.getCode();
						
			}else if(trxType.equals("Switch-Out")) {
				trxTypeCode =TrxType.SWITCHING_OUT.getCode();
			}else if(trxType.equals("Switch-In")) {
				trxTypeCode =TrxType.SWITCHING_IN.getCode();
			}else if(trxType.equals("Redemption")) {
				trxTypeCode =TrxType.REDEMPTION.getCode();
			}
		    String sidNumber = row[3];
			String ifuaNumber = row[4];
			String ifuaName =row[5];
			String fundCode =row[6];
			String fundName =row[7];
			String imCode =row[8];
			String imName =row[9];
			String saCode =row[10];
			String saName =row[11];
			String cbCode =row[12];
			String cbName =row[13];
	        // Both amount columns must parse as BigDecimal; otherwise NumberFormatException ends
	        // processing and nothing from the file is kept.
	        BigDecimal trxAmount =new BigDecimal(row[14]);
	        BigDecimal stampDutyFee =new BigDecimal(row[15]);
			
	        
	        // Re-formatting the parsed date gives the same yyyyMMdd key form that setDate holds.
	        String trxDateafterformat = sdf.format(trxDate);
	        log.debug("================ date isi upload "+trxDateafterformat);
	        for(String date : setDate) {
	        	 log.debug("================ isi set date yang uda di upload "+date);
	        }
	       
	        
	        // Runs only after a file has been accepted in this window; the first upload relies
	        // only on the engine lookup below.
	        if (isUpload&&setDate.contains(trxDateafterformat)) {
	        	errCommonError.setVisible(true);
		        errCommonError.setValue("Already Upload Transaction Date " +trxDateafterformat );
		        return;
	        
	        }
	        
	        // Looks up a stored record with the same date, fund, SID, IFUA, type and amount. A
	        // rejected settlement gets its own message, and any other match is reported as already
	        // uploaded.
	        StampDutyFeeUpload checkExisting =sdfUploadEngine.checkExistingTrxDate(trxDate,fundCode, sidNumber, ifuaNumber,trxTypeCode,trxAmount);
	        if(checkExisting != null) {
	        	if(checkExisting.getSettlementStatus() == StampDutyFeeSettlementStatus.Rejected.getCode()) {
	        		errCommonError.setVisible(true);
	        		errCommonError.setValue(CommonFns.getLabel("msg.ut.stampdutyfee.upload.rejected"));
	        		return;
	        	}else {
	        		errCommonError.setVisible(true);
        			errCommonError.setValue("Already Upload Transaction Date " +trxDateafterformat );
	        		return;
	        	
	        	}
	        	
	        }
	    
	        
	        
	        // Each line gets a fresh random id.
	        sdfUploadperTrxDate.setSdfId(UUID.randomUUID());
	        sdfUploadperTrxDate.setNo(new BigDecimal(no));
	        sdfUploadperTrxDate.setSdfTrxDate(trxDate);
	        sdfUploadperTrxDate.setSdfTrxType(trxTypeCode);
	        sdfUploadperTrxDate.setSdfSid(sidNumber);
	        sdfUploadperTrxDate.setSdfIfuaNo(ifuaNumber);
	        sdfUploadperTrxDate.setSdfIfuaName(ifuaName);
	        sdfUploadperTrxDate.setSdfFundCode(fundCode);
	        sdfUploadperTrxDate.setSdfFundName(fundName);
	        sdfUploadperTrxDate.setSdfImCode(imCode);
	        sdfUploadperTrxDate.setSdfImName(imName);
	        sdfUploadperTrxDate.setSdfSaCode(saCode);
	        sdfUploadperTrxDate.setSdfSaName(saName);
	        sdfUploadperTrxDate.setSdfCbCode(cbCode);
	        sdfUploadperTrxDate.setSdfCbName(cbName);
	        sdfUploadperTrxDate.setSdfTrxAmount(trxAmount);
	        sdfUploadperTrxDate.setStampDutyFee(stampDutyFee);
	        
			sdfUploadList.add(sdfUploadperTrxDate);
		
			 // Overwritten on every line, so the summary keeps the date of the last data line.
			 sdfListPerTrxdate.setTrxDate(trxDate);
		
		}
		
		reader.close();
		
		// Only that last date is remembered, so a file mixing dates blocks later uploads of its
		// final date only.
		setDate.add(sdf.format(sdfListPerTrxdate.getTrxDate()));
		
		sdfListPerTrxdate.setRows(count);
		sdfListPerTrxdate.setListStampdutyFee(sdfUploadList);
		
		sdfListFor.add(sdfListPerTrxdate);
		
		// A new model over the whole list replaces the grid's contents and shows every file
		// accepted so far.
		gridListStampDutyFee.setModel(new ListModelList(sdfListFor));
		
		// From here on, later uploads are also checked against setDate.
		isUpload = true;
		errCommonError.setVisible(false);
		
	}
	
	/**
	 * Navigates to the notify page whatever the outcome, including after a DraritorException.
	 */
	public void onClick$btnSubmit(Event e) {
		
	        Map<String, Object> args = new HashMap<String, Object>();
	        args.put("zul", parent.getCreateZul());
	        args.put("title", CommonFns.getLabel("lbl.ut.stampdutyfeeupload.notify"));
	        

	        try {
	            // A null return is shown as an empty-import notice; any other code is turned into
	            // a success message naming this module.
	            ReturnCode result = doInsert();
	            
	            if(result == null){
	                args.put("Notification", CommonFns.getLabel("msg.importdata.create.empty"));
	                
	            }else{
	                args.put("Notification", CommonFns.getLabel("lbl.foundation.customer.corporate.create.successnotify",new Object[] { MessageHelper.getMessage(result.getCode(),new Object[] { MODULE_NAME , "" }) }));
	           
	            }
	            
	        } catch (DraritorException ex) {
	        	// The error is set on this window, but the navigation below still moves on to the
	        	// notify page.
	        	errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.ut.uploadnav.title.failnotify", new Object[] {MessageHelper.getMessage(ex.getCode(), new Object[] { MODULE_NAME, "" }) }));
	           
	        }
	        
	        navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), args, winUtStampDutyFeeUpload);
	        
	    }
	
	private ReturnCode doInsert() throws DraritorException {
		

		StampDutyFeeUploadEngine sdfUploadEngine = (StampDutyFeeUploadEngine) ContextHelper.getApplicationContext()
				.getBean("UTStampDutyFeeUploadEngine");
		
		// Every accumulated file is inserted in a single engine call.
		return sdfUploadEngine.insertStampDutyFeeUpload(sdfListFor);
		
	}
	
	/**
	 * Falls back to 10 rows when the lookup throws DraritorException. A non-numeric parameter value
	 * still throws NumberFormatException.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;
		try {
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return size;
	}
	
}
