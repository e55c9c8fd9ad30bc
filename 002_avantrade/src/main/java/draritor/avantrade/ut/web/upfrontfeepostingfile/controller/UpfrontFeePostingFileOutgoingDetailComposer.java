/*
 * Read-only detail window for the posting files passed under lstPostingFile, with the same columns
 * as the approval detail but no checkboxes or actions. It registers itself as the parent's detail
 * window, and its back button returns to the parent's summary window.
 */
package draritor.avantrade.ut.web.upfrontfeepostingfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.constant.MonthShort;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UpfrontFeePostingFileOutgoingDetailComposer extends CommonComposer{
	private static final Logger log = LogManager.getLogger(UpfrontFeePostingFileOutgoingDetailComposer.class);
	private static final long serialVersionUID = 1L;
	
	private AbstractMainWindowApproval parent;
	
	private Window winUTUpfrontFeePostingFileOutgoingDetail;
	
	private Grid grid;
	
	public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowApproval)winUTUpfrontFeePostingFileOutgoingDetail.getParent();
		parent.setWinDetail(winUTUpfrontFeePostingFileOutgoingDetail);
		
		grid.setRowRenderer(createGridRowRenderer());
		
		// Unchecked cast; the outgoing summary puts the chosen group's posting files under this
		// key.
		List<ManagementFeePostingFile> data = (List<ManagementFeePostingFile>)arg.get(ARGS_LST_POSTING_FILE);
		
		ListModelList lstModel = new ListModelList(data);
		grid.setModel(lstModel);
	}
	
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer(){

			private static final long serialVersionUID = -7916092709632089927L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ManagementFeePostingFile)data);
			}
			
			private void renderDataRow(Row row, ManagementFeePostingFile data) throws DraritorException {
				
				// beginDateRange needs at least 8 characters: for "01032024" the month code is
				// "03" and the year is "2024"; a shorter value throws
				// StringIndexOutOfBoundsException.
				String period = data.getBeginDateRange().substring(2, 4);
				new Label(MonthShort.fromCode(period).getValue()).setParent(row);
				
				String year = data.getBeginDateRange().substring(4, 8);
				new Label(year).setParent(row);
				
				new Label(data.getProductName()).setParent(row);
				
				// Amounts are shown through toString(), so a null value fails the row render.
				new Label(data.getFeeAmountLcy().toString()).setParent(row);
				
				new Label(data.getExchangeRate().toString()).setParent(row);
				
				new Label(data.getFeeAmountIdr().toString()).setParent(row);
				
				new Label(data.getTaxAmount().toString()).setParent(row);
				
			}
		};
	}
	
	/**
	 * Goes back to the summary window held by the parent.
	 */
	public void onClick$btnBack(){
		backTo(parent.getWinSummary(), winUTUpfrontFeePostingFileOutgoingDetail);
	}
}
