/*
 * Shows a read-only preview of an uploaded reconciliation file in a grid. On compose it registers
 * its window as the edit-detail window of the enclosing approval main window. It then reads the
 * upload passed under the "record" argument and binds that upload's data list to the grid, through
 * a renderer that writes one label per column. The back button returns to the parent's detail
 * window.
 */
package draritor.avantrade.ut.web.transactionreconciliation.approval.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.ut.model.domain.TransactionReconciliation;
import draritor.avantrade.ut.model.domain.TransactionReconciliationUpload;
import draritor.infinity.web.ui.SerializableRowRenderer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class TransactionReconciliationPreviewComposer extends CommonComposer{

	private AbstractMainWindowApproval parent;
	
	private Window transReconPreview;
	private Grid gridResult;

	/**
	 * Running row number shown in the first column. It is incremented once for each row rendered,
	 * so the first rendered row shows 1 and the third shows 3.
	 */
	private int offset;
	private ListModelList modelList;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowApproval) transReconPreview.getParent();
		parent.setWinEditDetail(transReconPreview);
		
		// The caller must pass the upload under "record", and its data list becomes the grid
		// model.
		TransactionReconciliationUpload data = (TransactionReconciliationUpload) (super.arg.get("record"));
		
		gridResult.setRowRenderer(createGridRowRenderer());
		modelList = new ListModelList(data.getData());
		gridResult.setModel(modelList);
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinDetail(), transReconPreview);
	}

	protected SerializableRowRenderer createGridRowRenderer() {
	   return new SerializableRowRenderer() {
	       
			public void render(Row row, Object data) throws Exception {
				renderData(row,(TransactionReconciliation) data);
			}

			// Labels are appended in order, so each position here lines up with one grid column.
			// Inserting or reordering a label shifts every later column.
			private void renderData(Row row, TransactionReconciliation data) {
				new Label(++offset+"").setParent(row);
				new Label(data.getTransDate()).setParent(row);
				new Label((data.getTransNo())).setParent(row);
				new Label(data.getTransType()).setParent(row);
				
				// The CIF is the only value converted with toString(); every other getter here is
				// passed straight to the String constructor of Label.
				new Label((data.getCif().toString())).setParent(row);
				new Label(data.getInvAccNo()).setParent(row);
				new Label((data.getSid())).setParent(row);
				new Label((data.getIfua())).setParent(row);

				new Label(data.getFullName()).setParent(row);
				new Label(data.getBranchCode()).setParent(row);
				new Label(data.getBranchName()).setParent(row);
				new Label(data.getProductName()).setParent(row);

	
				new Label(data.getCurrency()).setParent(row);
				new Label(data.getSinvestProductCode()).setParent(row);
				
				new Label(data.getSwitchInProductName()).setParent(row);
				new Label(data.getAvantradeOrderUnit()).setParent(row);
				new Label(data.getSinvestOrderUnit()).setParent(row);
				new Label(data.getAvantradeTransAmount()).setParent(row);
				new Label(data.getSinvestTransAmount()).setParent(row);
				new Label(data.getAvantradeTransFee()).setParent(row);
				new Label(data.getSinvestTransFee()).setParent(row);
				new Label(data.getReconResult()).setParent(row);
				
			}

		};
	
	}
}
