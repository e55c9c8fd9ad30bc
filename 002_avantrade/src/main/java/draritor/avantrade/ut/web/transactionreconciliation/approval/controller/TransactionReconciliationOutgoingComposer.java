/*
 * Lists the AVM transactions that the engine reports as pending for the logged-in user and the
 * create-reconciliation type, and opens an outgoing detail page on click. doAfterCompose registers
 * this window as the parent's summary window, installs the row renderer and binds the query result
 * to the grid. Each row deserializes its payload into an upload and shows a file-name link, the
 * creator and the creation date. The link's arguments describe the upload but carry no
 * AVMApplicationData.
 */
package draritor.avantrade.ut.web.transactionreconciliation.approval.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.TransactionReconciliationUpload;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class TransactionReconciliationOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 1321758017207081L;
	private AbstractMainWindowApproval parent;
	private Window transReconOutgoing;
	private Grid gridResult;

	private String title = CommonFns.getLabel("lbl.menu.outgoing.reconciliation.title.outgoing");
	private SimpleListModel listModel;
	/**
	 * Static, so the engine is looked up once at class initialisation and shared by all instances.
	 */
	private static final AVMEngine engine = ContextHelper.getBean(AVMEngine.class);
	private static final Logger log = LogManager.getLogger(TransactionReconciliationOutgoingComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);

	
		
		// The enclosing window must be an AbstractMainWindowApproval. Registering as the summary
		// window gives the detail page a window to return to.
		parent = (AbstractMainWindowApproval) transReconOutgoing
				.getParent();
		parent.setWinSummary(transReconOutgoing);
		gridResult.setRowRenderer(getRowRenderer());
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();

		int trxType = TransactionType.CREATE_TRANSACTION_RECONCILIATION_RECORD
				.getCode();
		// Pending items are filtered by both the current user's id and the transaction type code.
		List<AVMApplicationData> resultListCreate = engine
				.getPendingTransactions(userId, trxType);

		listModel = new SimpleListModel(resultListCreate);
		gridResult.setModel(listModel);
		
		
	}

	/**
	 * Builds three cells per row: link, creator and creation date. Their order must match the
	 * grid's columns.
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			@Override
			public void render(Row row, Object data) throws Exception {
				renderData(row, (AVMApplicationData) data);
			}

			private void renderData(Row row, AVMApplicationData data) {
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());

				TransactionReconciliationUpload record = (TransactionReconciliationUpload) Serialization
						.deserializedObject(data.getSerializedData());
				// Rows whose payload is not an upload are detached from the grid instead of
				// rendered.
				if (serializedData instanceof TransactionReconciliationUpload) {
					createDataLink(
							record,
							"zul.transactionReconciliationOutgoingDetail",
							getArgs(data)).setParent(row);
					new Label(record.getCreatedBy()).setParent(row);
					new Label(record.getCreatedDate().toString())
							.setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}
	
	/**
	 * Deserializes the payload again. dataCount is the number of reconciliation lines, for example
	 * 5 for an upload of five lines.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		TransactionReconciliationUpload record = (TransactionReconciliationUpload) Serialization.deserializedObject(data.getSerializedData());
		
		Map<String, Object> args = new HashMap<String, Object>();
			args.put("record", record);
			args.put("createdBy", record.getCreatedBy());
			args.put("recordDate", record.getCreatedDate());
			args.put("fileName", record.getFileName());
			args.put("dataCount", record.getData().size());
			
		return args;
	}
	
	/**
	 * The link text is the file name. The args map is captured at render time, and a click opens
	 * the outgoing detail page inside transReconOutgoing.
	 */
	private A createDataLink(final Object data, final String zulDetail,
			 final Map<String, Object> args) {
		final String fileName;
		
		fileName = ((TransactionReconciliationUpload) data).getFileName();
			
		final A link = new A(fileName);
		link.addEventListener("onClick", new SerializableEventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					navigateTo(
							ResourceHelper.getUtResource(zulDetail),
							args, transReconOutgoing);
				}
			}
		});

		return link;
	}



	
}
