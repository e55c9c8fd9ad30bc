/*
 * Shows the transactions chosen for an ICBS export in a grid and, on request, builds a file from
 * them and offers it as a download. doAfterCompose reads the filter labels and the list of row
 * maps from the inherited arg map, and the renderer turns each map into one grid row.
 * onClick$btnGenerate reads the same "arg" list again, loads each transaction by its id, and hands
 * the result to ICBSEngine to build and write the file. onClick$btnBack returns to the parent
 * window's confirm window.
 */
package draritor.avantrade.ut.web.icbs.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.dao.UTReferenceLookupDAO;
import draritor.avantrade.ut.model.domain.IcbsFile;
import draritor.avantrade.ut.model.domain.TransactionIcbs;
import draritor.avantrade.ut.model.engine.ICBSEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTIcbsViewComposer extends CommonGridComposer {

	private static final long serialVersionUID = -3544768341072550176L;
	
	/**
	 * Set once in doAfterCompose; onClick$btnBack needs it to find the confirm window.
	 */
	private AbstractMainWindowBatch parent;
	
	private Window utIcbsView; 
	private Label lblTransactionType;
	private Label lblDateFrom;
	private Label lblDateTo;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The window's parent must be an AbstractMainWindowBatch, or this cast throws
		// ClassCastException and the view never gets its data.
		parent = (AbstractMainWindowBatch)utIcbsView.getParent();
		
		lblTransactionType.setValue((String)arg.get("trxType"));
		// The "dateFrom" and "dateTo" entries must be Date values, or the cast throws
		// ClassCastException.
		lblDateFrom.setValue(DateUtil.toDefaultDateFormat((Date)arg.get("dateFrom")));
		lblDateTo.setValue(DateUtil.toDefaultDateFormat((Date)arg.get("dateTo")));
		
		// modelList and gridResult come from CommonGridComposer; each element of the "arg" list
		// becomes one row passed to the renderer below.
		modelList = new ListModelList( (List<Map<String, Object>>)arg.get("arg"));
		gridResult.setModel(modelList);
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {


			private static final long serialVersionUID = 2072339702675984214L;

			@SuppressWarnings("unchecked")
			@Override
			public void render(Row row, Object data) throws Exception {
				renderData(row, (Map<String, Object>) data);
				
			}

			// Adds nine labels in a fixed column order, which must match the grid's column
			// headers. Every value is cast to String, so a map holding a number under a key such
			// as "TrxAmount" throws ClassCastException.
			protected void renderData(Row row, Map<String, Object> transaction) {
				
				
				Label trxNo = new Label();
				trxNo.setValue((String) transaction.get("TrxNo"));
				trxNo.setParent(row);
				
				Label inv_no = new Label();
				inv_no.setValue((String) transaction.get("InvNo"));
				inv_no.setParent(row);
				
				Label inv_name = new Label();
				inv_name.setValue((String) transaction.get("InvName"));
				inv_name.setParent(row);
				
				Label sellingAgent = new Label();
				sellingAgent.setValue((String) transaction.get("SellingAgent"));
				sellingAgent.setParent(row);
				
				Label lblAmount = new Label();
				lblAmount.setValue((String) transaction.get("TrxAmount"));
				lblAmount.setParent(row);
				
				Label cif = new Label();
				cif.setValue((String) transaction.get("TrxCIF"));
				cif.setParent(row);
				
				Label lblBranch = new Label();
				lblBranch.setValue((String) transaction.get("TrxBranch"));
				lblBranch.setParent(row);
				
				Label lblCurrency = new Label();
				lblCurrency.setValue((String) transaction.get("TrxCurrency"));
				lblCurrency.setParent(row);
				
				Label lblAction = new Label();
				lblAction.setValue((String) transaction.get("TrxAction"));
				lblAction.setParent(row);
				
			}
		};
	}


	public void onClick$btnBack(Event e) {
		// Passes the parent's confirm window and this view to the inherited backTo.
		backTo(parent.getWinConfirm(), utIcbsView);
	}
	
	/**
	 * Does not reuse the grid's row maps directly: each row is reloaded as a TransactionIcbs, so
	 * the file is built from stored data and not from the displayed strings.
	 */
	public void onClick$btnGenerate(Event e) throws DraritorException {
		TransactionEngine transEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		UTReferenceLookupDAO utReferenceLookupDao = (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
		ICBSEngine icbsEngine = new ICBSEngine();
		
		// The same name goes to both generateIcbs and writeFile.
		String fileName = "INVDATA";
		
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> argTransaction = (List<Map<String, Object>>) arg.get("arg");
		
		List<TransactionIcbs> transaction = new ArrayList<TransactionIcbs>();
		
		// Each row is looked up again by "TrxID", which must be UUID text; UUID.fromString throws
		// IllegalArgumentException otherwise. A DataAccessException stops the generation, so no
		// file is built from fewer transactions than the grid shows.
		for(Map<String, Object> data : argTransaction){
			try {
				TransactionIcbs trxData = utReferenceLookupDao.getTransactionDetailByTrxIdForICBS(UUID.fromString((String) data.get("TrxID")));
				transaction.add(trxData);
			} catch (DataAccessException e1) {
				e1.printStackTrace();
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e1);
			}
		}
		// The transactions keep the grid's order, since the loop above adds them in list order.
		IcbsFile icbsFile = icbsEngine.generateIcbs(fileName, transaction);

		File output = icbsEngine.writeFile(fileName, icbsFile);
		// When writeFile returns null, no download is offered and the user gets no message.
		if(output != null){
			try {
				// The browser receives the file with the "text/xml" content type. A
				// FileNotFoundException is only printed, so the user sees no error.
				Filedownload.save(output, "text/xml");
			} catch (FileNotFoundException er) {
				er.printStackTrace();
			}
		}
		
	}
}
