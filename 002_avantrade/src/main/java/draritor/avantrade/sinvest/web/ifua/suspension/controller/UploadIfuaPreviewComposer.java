/*
 * Shows a read-only preview of the rows in an uploaded IFUA suspension batch inside an approval
 * window. doAfterCompose registers this window as the parent's edit-detail view and deserializes
 * the upload group from the "AVMData" argument. It then gives the grid the upload's row array as
 * its model. The row renderer turns each row list into labels, looks up the customer CIF through
 * the importDataEngine bean and reformats the stored date. The back button returns to the parent's
 * detail window.
 */
package draritor.avantrade.sinvest.web.ifua.suspension.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.sinvest.model.engine.ImportDataEngine;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.domain.UTTrxIfuaSuspensionUpload;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UploadIfuaPreviewComposer extends CommonComposer {

	private AbstractMainWindowApproval parent;
	private Window ifuaSuspensionPreview;
	private Grid gridResult;

	/**
	 * Running row number for the first column, incremented once per rendered row; the shown code
	 * never resets it.
	 */
	private int offset;
	private List<List<Object>> renderData;

	
	private static final Logger log = LogManager.getLogger(UploadIfuaPreviewComposer.class);

	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast requires the preview window to sit directly inside an
		// AbstractMainWindowApproval, otherwise a ClassCastException is thrown before anything is
		// rendered.
		parent = (AbstractMainWindowApproval) ifuaSuspensionPreview.getParent();
		parent.setWinEditDetail(ifuaSuspensionPreview);

		AVMApplicationData data = (AVMApplicationData) arg.get("AVMData");

		// The renderer is set before the model so that every row the model produces goes through
		// it.
		gridResult.setRowRenderer(createGridRowRenderer());

		UTTransactionUploadGroup utTransactionUploadGroup = (UTTransactionUploadGroup) Serialization
				.deserializedObject(data.getSerializedData());
		UTTrxIfuaSuspensionUpload uploadData = utTransactionUploadGroup
				.getTrxIfuaSuspensionUpload();
		@SuppressWarnings("unchecked")
		List<Object>[] trxs = uploadData.getIfuaList();

		renderData = new ArrayList<List<Object>>();
		// Copies the first getSize() entries of the row array; a size larger than the array length
		// throws ArrayIndexOutOfBoundsException here.
		for (int i = 0; i < uploadData.getSize(); i++) {
			renderData.add(trxs[i]);
		}

		// Each element of the array is one List<Object> row, which the renderer casts back to a
		// list.
		ListModelList modelList = new ListModelList(
				trxs);
		gridResult.setModel(modelList);
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinDetail(), ifuaSuspensionPreview);
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		SerializableRowRenderer result = new SerializableRowRenderer() {
			@SuppressWarnings("unchecked")
			public void render(Row row, Object data) throws Exception {
				renderData(row, (List<Object>) data);
			}

			private void renderData(Row row, List<Object> data) {
				
				// The engine bean is fetched from the application context again for every row
				// rendered.
				ImportDataEngine importDataEngine = (ImportDataEngine) ContextHelper.getApplicationContext().getBean("importDataEngine");
				
				// Any failure, such as a short list, a null cell, an unknown SID or an unparsable
				// date, is only logged, and the row keeps just the labels added before it.
				try {
					// Label order must match the grid's column order: number, column 2, CIF, then
					// columns 1, 4, 5, 7 and the date.
					new Label((++offset) + "").setParent(row);
					
					new Label(data.get(2).toString()).setParent(row);

					// Column 4 holds the SID, used both for the CIF lookup here and shown as its
					// own label below.
					new Label(importDataEngine.getCustomerBySID(data.get(4).toString()).getCif().toString()).setParent(row);
					new Label(data.get(1).toString()).setParent(row);
					new Label(data.get(4).toString()).setParent(row);
					new Label(data.get(5).toString()).setParent(row);
					new Label(data.get(7).toString()).setParent(row);
					
					// the date is stored in Date.toString() form
					SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
					// The stored day and month names are parsed as English; the output formatter
					// uses the JVM default locale. The output is the day, the full
					// month name and a two-digit year, joined by hyphens.
					Date date = formatter.parse(data.get(11).toString());
					SimpleDateFormat result = new SimpleDateFormat("dd-MMMM-yy");
					
					new Label(result.format(date)).setParent(row);


				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		};

		return result;
	}
}
