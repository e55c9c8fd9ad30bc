/*
 * Lists IFUA suspension inquiry files from the folder named by the LOCAL_UPLOAD_FOLDER system
 * parameter, keeping only files modified within the last month. Each file becomes a grid row with
 * a download link, its last-modified time and a status read from its first sheet. doAfterCompose
 * registers the window with its UploadIfuaSuspensionMainDownload parent and then calls init. init
 * fills the grid model, and the row renderer opens each workbook when its row is drawn.
 */
package draritor.avantrade.sinvest.web.ifua.suspension.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UploadIfuaSuspensionDownloadComposer extends CommonGridComposer {

	private static final long serialVersionUID = 1L;

	private Window uploadIfuaSuspensionDownload;

	private UploadIfuaSuspensionMainDownload parent;

	/**
	 * An instance field, so each composer keeps its own formatter, with the pattern taken from
	 * FormatterUtil.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat( FormatterUtil.getDateTimeFormat() );
	private static final Logger logger = LogManager.getLogger( UploadIfuaSuspensionDownloadComposer.class );

	@Override
	public void doAfterCompose( Component comp ) throws Exception {
		super.doAfterCompose( comp );

		parent = ( UploadIfuaSuspensionMainDownload ) uploadIfuaSuspensionDownload.getParent();
		parent.setWinCreate( uploadIfuaSuspensionDownload );

		init();
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			public void render( Row row, Object data ) throws Exception {
				final File file = ( File ) data;
				renderDataRow( row, file );
			}

			private void renderDataRow( Row row, final File file ) {
				String codeStr = file.getName();

				// init already filters on the same marker, so this check only matters for files
				// added to the model some other way; such a row stays empty.
				if( codeStr.contains( "IFUA_SUSPENSION_INQUIRY" ) ) {
					A code = new A( codeStr );
					code.setParent( row );

					new Label( sdf.format( new Date( file.lastModified() ) ) ).setParent( row );

					// Get status from column 14 of each row
					String status = getStatusFromFile( file );
					
					new Label( status ).setParent( row );
					
					
					// The listener keeps a reference to the File, so a click streams whatever the
					// file holds at that moment.
					code.addEventListener( "onClick", new SerializableEventListener() {

						private static final long serialVersionUID = -2369467626555803570L;

						public void onEvent( Event event ) throws Exception {
							String eventName = event.getName();
							if( eventName.equals( "onClick" ) ) {
								Filedownload.save( file, null );
							}
						}
					} );
				}
			}
			
			// Starts from "Failed" and scans every row of the first sheet at cell index 14, the
			// Message column of the upload headers. The first cell equal to "Success", ignoring
			// case, sets the status to that cell's own text, so "SUCCESS" is shown as written. An
			// IOException is logged and the status stays "Failed". The file is read again each
			// time its row is rendered.
			private String getStatusFromFile(File file) {
				String status = "Failed";
				
				// Try-with-resources closes both the workbook and the stream, including when an
				// exception is thrown.
				try (FileInputStream fis = new FileInputStream(file);
						Workbook workbook = new HSSFWorkbook(fis)) {
					Sheet sheet = workbook.getSheetAt(0);

					// A row with no cell at index 14 or a non-text cell there is skipped.
					for (org.apache.poi.ss.usermodel.Row row : sheet) {
	                    Cell statusCell = row.getCell(14); // Kolom Status
	                    if (statusCell == null) {
	                    	continue;
	                    }
	                    String statusValue;
	                    try {
	                    	// A numeric or formula cell makes getStringCellValue throw
	                    	// IllegalStateException, and the row is then skipped.
	                    	statusValue = statusCell.getStringCellValue();
	                    } catch (IllegalStateException e) {
	                    	continue;
	                    }

	                    if ("Success".equalsIgnoreCase(statusValue)) {
	                    	
	                    	status = statusValue;
	                        break; // Jika ada satu baris dengan status "Success", maka seluruh file dianggap "Success"
	                    }
	                }

				} catch (IOException e) {
					logger.error( e.getMessage(), e );
				}
				return status;
			} 
		};
	}

	/**
	 * A failed system parameter lookup is rethrown unchecked and stops the compose. listFiles
	 * returns null when the path is missing or is not a directory, and the grid is then empty.
	 */
	public void init() {
		File directory = null;
		ReferenceLookupEngine referenceLookupEngine = ( ReferenceLookupEngine ) ContextHelper.getApplicationContext().getBean( "ReferenceLookupEngine" );
		
		try {
			directory = new File( referenceLookupEngine.getSysParamById( SysParamId.LOCAL_UPLOAD_FOLDER ).getParamValue() );
		} catch( DraritorException e ) {
			throw new RuntimeException( e );
		}
		
		File[] listFiles = directory.listFiles();
		List<File> list = new ArrayList<>();
		if( listFiles != null ) {
			for( File theFile: listFiles ) {
				if( theFile.getName().contains( "IFUA_SUSPENSION_INQUIRY" ) ) {
					
					Date lastMod = DateUtil.getDateOnly( new Date( theFile.lastModified() ) );
					// Both sides have their time removed, so a file modified exactly one month
					// before today, at any hour, still passes the >= 0 test.
					if( lastMod.compareTo( DateUtil.addMonth( DateUtil.getDateOnly( new Date() ), -1 ) ) >= 0 )
						list.add( theFile );
				}
			}
		}

		// modelList and gridResult come from CommonGridComposer; setting the model causes the
		// renderer to run for each file.
		modelList = new ListModelList( list );

		gridResult.setModel( modelList );
	}

	/**
	 * Closes the active window of the application desktop instead of going back to a parent
	 * window.
	 */
	public void onClick$btnHome( Event e ) {
		( ( DefaultDesktop ) SessionManager.getAppDesktop() ).closeActiveWindow();
	}

}
