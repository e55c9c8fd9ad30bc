/*
 * Confirmation step of the IFUA suspension upload. It reads the rows and file details that the
 * create step put in the composer arguments, and builds one IfuaSuspensionUpload per row, with the
 * date columns turned into Date values. On Confirm it sends the file name, the file type, the raw
 * rows and the wrapped upload media to the uploadIfuaSuspensionEngine bean. It then reads
 * returnCode, rowCount, successCount and failedCount from the returned map, and either goes to the
 * notification page or shows the error label. The parent window must be an
 * UploadIfuaSuspensionMainCreate, and setData has to run after it, inside doAfterCompose.
 */
package draritor.avantrade.sinvest.web.ifua.suspension.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.sinvest.model.domain.IfuaSuspensionUpload;
import draritor.avantrade.sinvest.model.engine.UploadIfuaSuspensionEngine;
import draritor.avantrade.ut.model.domain.SerializableMedia;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.domain.UTTrxIfuaSuspensionUpload;

import java.text.ParseException;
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
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class UploadIfuaSuspensionCreateConfirmComposer extends CommonComposer{

	private static final long serialVersionUID = -3714888776869225322L;

	private Window winUploadIfuaSuspensionCreateConfirm;
	private AbstractMainWindowCreate parent;

	private List<Object[]> datas;

	private List<Object>[] dataNAV;

	private static final String MODULE_NAME = "Import Data Sinvest";
	
	private String fileType = "", fileTypeLabel = "", fileName = "";

	private Label errCommonError;
	
	private static final String IFUA = "IFUA Suspension Inquiry";

	private UUID ifuaUploadId;

	/**
	 * Each row is a List<Object> whose positions follow the headers array: 1 classification, 2 SA
	 * code, 4 SID, 5 and 6 account number and name, 7 suspension type, 10 to 13 the dates and
	 * input times.
	 */
	private List<Object>[] dataIFUA, dataIFUAFail;

	private Button btnConfirm;

	/**
	 * Aggregate filled by setData with the file id, file name, selling agent code and one upload
	 * object per non-null row.
	 */
	private IfuaSuspensionUpload ifuaFile = new IfuaSuspensionUpload();

	private Media media;

	private SerializableMedia test;

	private static final String[] headers = { "No." ,"Classification","SA Code", "SA Name", "SID", "Investor Fund Unit A/C No.", "Investor Fund Unit A/C Name", "Suspension Type", "Suspension Reason", "Description", "Effective Date", "Effective Date Input Time", "Closing Date", "Closing Date Input Time", "Message" };

	private static final String FILE_SEPARATOR = System.getProperty( "file.separator" );
	private static final String FILE_JOIN_CHAR = "_";
	/**
	 * Static, so every instance of this composer shares one formatter; its pattern comes from the
	 * foundation resource key.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat( ResourceHelper.getFoundationResource( "file.format" ) );
	private static final String FILE_EXT = ".xls";
	
	private Div divLinkDownload;
	
	private static final Logger logger = LogManager.getLogger( UploadIfuaSuspensionCreateConfirmComposer.class );
	private static final String FILE_IFUA_DATE_PATTERN = "yyyyMMdd";
	private static final String FILE_IFUA_DATE_TIME_PATTERN  = "yyyyMMddHHmmss";

	private UUID sellingAgentId = null;
	private String sellingAgentCode = null;

	@Override
	public void doAfterCompose( Component comp ) throws Exception {
		super.doAfterCompose( comp );

		// The cast requires the window's parent to be UploadIfuaSuspensionMainCreate; any other
		// parent throws ClassCastException before the confirm window is registered.
		parent = ( UploadIfuaSuspensionMainCreate ) winUploadIfuaSuspensionCreateConfirm.getParent();

		
		
		parent.setWinConfirm( winUploadIfuaSuspensionCreateConfirm );

		// setData runs after the parent link is set, so a ParseException from a bad date leaves
		// the parent already holding this window and then fails the whole compose.
		setData();
	}

	/**
	 * Looks up the engine by bean name on every call and re-reads the media from the arguments. It
	 * passes dataIFUA as received, not the ifuaFile aggregate. The caller expects the map to hold
	 * returnCode, plus rowCount, successCount and failedCount as Integers.
	 */
	private Map<String, Object> doInsert() throws DraritorException{
		UploadIfuaSuspensionEngine uploadIfuaSuspensionEngine = ( UploadIfuaSuspensionEngine ) ContextHelper.getApplicationContext().getBean( "uploadIfuaSuspensionEngine" );

		media = ( Media ) arg.get( "media" );
		test = new SerializableMedia( media );
		
		return uploadIfuaSuspensionEngine.processImportFile( fileName, fileType, dataIFUA, test );
	}

	/**
	 * ZK binds this handler to the btnConfirm component through the onClick$ naming convention.
	 */
	public void onClick$btnConfirm( Event e ) {
		// Hides any error left by an earlier click, so a retry that succeeds shows no stale
		// message.
		errCommonError.setVisible( false );

		// The zul and title entries are sent to the notification page along with the result
		// messages.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put( "zul", parent.getCreateZul() );
		args.put( "title", CommonFns.getLabel( "lbl.menu.report.ut.ifua.suspension.confirmation" ) );

		try{
			Map<String, Object> resultMap = doInsert();
			ReturnCode result = ( ( ReturnCode ) resultMap.get( "returnCode" ) );
			if( !result.isError() ){
				// The counts go into the detail label in order; a file of 10 rows with 8 accepted
				// gives the parameters 10, 8, 2.
				int rowCount = ( ( Integer ) resultMap.get( "rowCount" ) ).intValue();
				int successCount = ( ( Integer ) resultMap.get( "successCount" ) ).intValue();
				int failedCount = ( ( Integer ) resultMap.get( "failedCount" ) ).intValue();
				
				args.put( "Notification", CommonFns.getLabel( "lbl.ut.uploadifua.title.successnotify", new Object[] { MessageHelper.getMessage( result ) } ) );
				
				args.put( "IfuaSuspensionDetail", CommonFns.getLabel( "lbl.ut.uploadifua.detail.successnotify", new Object[] { rowCount, successCount, failedCount } ) );

				navigateTo( ResourceHelper.getSinvestResource( "zul.sinvestNotify" ), args, winUploadIfuaSuspensionCreateConfirm );
				
			}else{
				logger.debug( "RETURN CODE IFUA SUSPEND ERROR" );
				// The label is made visible before the scroll so the client has a rendered element
				// to scroll to.
				errCommonError.setVisible( true );
				Clients.scrollIntoView( errCommonError );
				errCommonError.setValue( CommonFns.getLabel( "lbl.ut.uploadifua.title.failnotify", new Object[] { MessageHelper.getMessage( result ) } ) );

			}

		}catch ( DraritorException e1 ){
			logger.debug( "ERROR IFUA SUSPEND" );

			logger.error( e1.getMessage(), e1 );

			errCommonError.setVisible( true );
			Clients.scrollIntoView( errCommonError );
			// The engine error code is turned into text with the module name and an empty string
			// as its two parameters, then wrapped in the generic upload failure label.
			errCommonError.setValue( CommonFns.getLabel( "lbl.ut.upload.title.failnotify", new Object[] { MessageHelper.getMessage( e1.getCode(), new Object[] { MODULE_NAME, "" } ) } ) );
		
		}

	}	

	/**
	 * Does nothing unless the create step passed dataIFUA, and in that case it also needs
	 * ifuaCount as an Integer. When dataIFUA is absent it logs the field, which has not been
	 * assigned at that point, so Arrays.toString prints null.
	 */
	@SuppressWarnings( "unchecked" )
	private void setData() throws ParseException {
		
		if(arg.get("dataIFUA")!=null){
			dataIFUA = (List<Object>[]) arg.get("dataIFUA");

			ifuaFile.setFilename( ( String ) arg.get( "txtFileName" ) );
			fileName = ( String ) arg.get( "txtFileName" );

			ifuaFile.setIfuaFileId( ( UUID ) arg.get( "ifuaUploadId" ) );
			ifuaFile.setSellingAgentCode( ( String ) arg.get( "sellingAgentCode" ) );
			
			fileType = ( String ) arg.get( "fileTypeValue" );

			fileTypeLabel = ( String ) arg.get( "fileTypeLabel" );
			
			media = ( Media ) arg.get( "media" );

			// A count of zero or less disables Confirm, so nothing can be submitted when the
			// create step accepted no rows.
			int ifuaCountSuccess = ( ( Integer ) arg.get( "ifuaCount" ) ).intValue();
			
			if( ifuaCountSuccess <= 0 ){
				btnConfirm.setDisabled( true );
			}else{
				btnConfirm.setDisabled( false );
			}
			
			UUID sellingAgentId = ( UUID ) arg.get( "sellingAgentId" );
			String sellingAgentCode = ( String ) arg.get( "sellingAgentCode" );
			
			// Create IfuaUpload based on dataIFUA
			List<IfuaSuspensionUpload> ifuaUploads = new ArrayList<>();
			// Null array slots are skipped, so the list can be shorter than the array.
			for(int i=0;i<dataIFUA.length;i++){
				if(dataIFUA[i]!=null){
					IfuaSuspensionUpload ifuaUpload = new IfuaSuspensionUpload();
					ifuaUpload.setIfuaSuspensionFileId( ifuaFile.getIfuaFileId() );
					// Both ids are fresh random UUIDs on every row, so building the list twice
					// gives different ids.
					ifuaUpload.setIfuaSuspensionId(UUID.randomUUID());
					ifuaUpload.setSellingAgentId(UUID.randomUUID());
					// Only columns 1, 2, 4, 5, 6 and 7 are copied as text; columns 3, 8 and 9 are
					// not read here.
					ifuaUpload.setSellingAgentCode( (String) dataIFUA[i].get( 2 ) );
					ifuaUpload.setClassification((String) dataIFUA[i].get( 1 ));
					ifuaUpload.setSuspensionType( (String) dataIFUA[i].get( 7 ) );
					ifuaUpload.setSid( (String) dataIFUA[i].get( 4 ) );
					ifuaUpload.setIfuaNo( (String) dataIFUA[i].get( 5 ) );
					ifuaUpload.setIfuaName( (String) dataIFUA[i].get( 6 ) );

					
					
					
					// A non-empty String must match yyyyMMdd; text that cannot be parsed throws
					// ParseException out of setData. An empty string or any type other than String
					// or Date leaves the effective date unset.
					if(dataIFUA[i].get(10) != null) {
						Object dateValue = dataIFUA[i].get(10);
						if(dateValue instanceof String && !((String)dateValue).isEmpty()) {
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
						Date date = simpleDateFormat.parse((String)dateValue);
						ifuaUpload.setEffectiveDate(date);
						} else if(dateValue instanceof Date) {
							// jika nilai dataIFUA[i].get(10) sudah dalam bentuk Date
							ifuaUpload.setEffectiveDate((Date)dateValue);
						}
					}
					
					if(dataIFUA[i].get(12) != null) {
						Object dateValue = dataIFUA[i].get(12);
						if(dateValue instanceof String && !((String)dateValue).isEmpty()) {
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
						Date date = simpleDateFormat.parse((String)dateValue);
						ifuaUpload.setClosingDate(date);
						} else if(dateValue instanceof Date) {
							// jika nilai dataIFUA[i].get(12) sudah dalam bentuk Date
							ifuaUpload.setClosingDate((Date)dateValue);
						}
					}
					
					// Input-time columns use the 14-digit yyyyMMddHHmmss pattern, unlike the
					// 8-digit date columns 10 and 12.
					if(dataIFUA[i].get(11) != null) {
						Object dateValue = dataIFUA[i].get(11);
						if(dateValue instanceof String && !((String)dateValue).isEmpty()) {
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
						Date date = simpleDateFormat.parse((String)dateValue);
						ifuaUpload.setEffectiveDateInputTime(date);
						} else if(dateValue instanceof Date) {
							// jika nilai dataIFUA[i].get(11) sudah dalam bentuk Date
							ifuaUpload.setEffectiveDateInputTime((Date)dateValue);
						}
					}
					
					if(dataIFUA[i].get(13) != null) {
						Object dateValue = dataIFUA[i].get(13);
						if(dateValue instanceof String && !((String)dateValue).isEmpty()) {
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
						Date date = simpleDateFormat.parse((String)dateValue);
						ifuaUpload.setClosingDateInputTime(date);
						} else if(dateValue instanceof Date) {
							// jika nilai dataIFUA[i].get(13) sudah dalam bentuk Date
							ifuaUpload.setClosingDateInputTime((Date)dateValue);
						}
					}
					
					ifuaUploads.add( ifuaUpload );
				}
			}
			
			ifuaFile.setIfuaUploads( ifuaUploads );
		}else{
			logger.info("Ifua content : "+Arrays.toString(dataIFUA));
		}
		
	}

	
	/**
	 * Builds a transaction group with random group and selling agent ids, taking the selling agent
	 * code from the arguments. An IFUA transaction is attached only when ifuaCount is present and
	 * above zero. ifuaCount is parsed from its toString form, so an Integer and a numeric String
	 * both work.
	 */
	private UTTransactionUploadGroup getUTTransactionUploadGroupObject() {
		
		UTTransactionUploadGroup utTransactionGroup = new UTTransactionUploadGroup();
		utTransactionGroup.setUtTransactionUploadGroupId( UUID.randomUUID() );
		utTransactionGroup.setSellingAgentId( UUID.randomUUID() );
		utTransactionGroup.setSellingAgentCode( arg.get("sellingAgentCode").toString());

		// Set Trx IFUA
		// Set IFUA suspension upload
		if( arg.get("ifuaCount") != null ) {
			int countDataIfua = Integer.parseInt( arg.get("ifuaCount").toString() );

			if( countDataIfua > 0 ) {			
				UTTrxIfuaSuspensionUpload utTrxIfua = new UTTrxIfuaSuspensionUpload();

				utTrxIfua.setFileUploadId( (UUID) arg.get( "ifuaUploadId" ) );
				utTrxIfua.setFileName( arg.get( "txtFileName" ).toString() );

				// The rows are converted in place before being attached. A ParseException is only
				// logged, so the list can be attached with earlier rows holding Dates and the
				// failing cell still holding text.
				if(dataIFUA!=null){
					try{
						updateIfuaList();
					}catch( ParseException pe ){
						logger.error( pe.getMessage(), pe );
					}
					utTrxIfua.setIfuaList( dataIFUA );
				}
				utTransactionGroup.setTrxIfuaSuspensionUpload(utTrxIfua);
			}
			
		}
		
		return utTransactionGroup;
	}

	/**
	 * Mutates each row in place. A non-empty String becomes a parsed Date and an existing Date is
	 * kept. Any other non-null value, including an empty string, becomes null. Unlike setData it
	 * does not skip null rows, so every element of dataIFUA must be a non-null list that supports
	 * set and has at least 14 entries.
	 */
	private void updateIfuaList() throws ParseException{
		for( List<Object> data: dataIFUA ){
			if(data.get(10) != null) {
			 	if( data.get( 10 ) instanceof String && !( ( String ) data.get( 10 ) ).isEmpty() ) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
					Date date = simpleDateFormat.parse((String)data.get(10));
					data.set(10, date);
				} else if(! (data.get(10) instanceof Date ) ) {
					data.set(10, null);
				}
			}
			
			if(data.get(12) != null) {
			 	if( data.get( 12 ) instanceof String && !( ( String ) data.get( 12 ) ).isEmpty() ) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
					Date date = simpleDateFormat.parse((String)data.get(12));
					data.set(12, date);
				} else if(! (data.get(12) instanceof Date ) ) {
					data.set(12, null);
				}
			}
			
			if(data.get(11) != null) {
			 	if( data.get( 11 ) instanceof String && !( ( String ) data.get( 11 ) ).isEmpty() ) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					Date date = simpleDateFormat.parse((String)data.get(11));
					data.set(11, date);
				} else if(! (data.get(11) instanceof Date ) ) {
					data.set(11, null);
				}
			}

			if( data.get( 13 ) != null ) {
			 	if( data.get( 13 ) instanceof String && !( ( String ) data.get( 13 ) ).isEmpty() ) {
					// The constant holds the same pattern as the literal used for column 11.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat( FILE_IFUA_DATE_TIME_PATTERN );
					Date date = simpleDateFormat.parse( (String) data.get( 13 ) );
					data.set( 13, date );
				} else if( ! ( data.get( 13 ) instanceof Date ) ) {
					data.set( 13, null );
				}
			}
		}
	}	

	/**
	 * Returns to the create window the parent holds and leaves this confirm window.
	 */
	public void onClick$btnBack( Event e ) {
		backTo( parent.getWinCreate(), winUploadIfuaSuspensionCreateConfirm );
	}

}
