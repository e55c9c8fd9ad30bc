/*
 * Lists the reconciliation uploads that wait for the logged-in user's approval, and opens a detail
 * page when one is clicked. doAfterCompose registers this window as the parent's summary window
 * and installs the row renderer. It then asks the AVM engine for pending approvals of the
 * create-reconciliation transaction type for this user and binds them to the grid. Each row
 * deserializes the AVMApplicationData payload into an upload and shows a file-name link, the
 * creator and the creation date. The link opens the detail page with the map from getArgs, whose
 * "AVMData" entry the detail composer reads back to approve or reject.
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

public class TransactionReconciliationApprovalComposer extends CommonComposer {

	private static final long serialVersionUID = 5691237L;
	private AbstractMainWindowApproval parent;
	private Window transReconApproval;
	private Grid gridResult;

	private String title = CommonFns.getLabel("lbl.menu.outgoing.reconciliation.title.approval");
	private SimpleListModel listModel;
	/**
	 * Static, so it is looked up once when the class is initialised and shared by every instance
	 * of this composer.
	 */
	private static final AVMEngine engine = ContextHelper.getBean(AVMEngine.class);
	private static final Logger log = LogManager.getLogger(TransactionReconciliationApprovalComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

	
		// The enclosing window must be an AbstractMainWindowApproval, or this cast throws.
		// Registering as the summary window lets the detail page's Back button return here.
		parent = (AbstractMainWindowApproval) transReconApproval
				.getParent();
		parent.setWinSummary(transReconApproval);
		gridResult.setRowRenderer(getRowRenderer());
		
		// The user id narrows the query to items where this user is the approver.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();

		int trxType = TransactionType.CREATE_TRANSACTION_RECONCILIATION_RECORD
				.getCode();
		List<AVMApplicationData> resultListCreate = engine
				.getPendingApprovalByApproverIdAndTrxType(userId, trxType);
		listModel = new SimpleListModel(resultListCreate);
		gridResult.setModel(listModel);
	}

	

	/**
	 * Turns each AVMApplicationData in the list model into grid cells. There are three cells per
	 * row, so their order must match the grid's columns.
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
				// A payload that is not an upload is not rendered: its row is detached from the
				// grid.
				if (serializedData instanceof TransactionReconciliationUpload) {
					createDataLink(
							record,
							"zul.transactionReconciliationApprovalDetail",
							getArgs(data)).setParent(row);
					new Label(record.getCreatedBy())
							.setParent(row);
					new Label(record.getCreatedDate()
							.toString()).setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}
	
	/**
	 * Deserializes the payload again and packs everything the detail page shows. For example, an
	 * upload holding 3 reconciliation lines gives dataCount 3. The outgoing list builds the same
	 * map but without the AVMData entry.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		TransactionReconciliationUpload record = (TransactionReconciliationUpload) Serialization.deserializedObject(data.getSerializedData());
		
		Map<String, Object> args = new HashMap<String, Object>();
			args.put("record", record);
			args.put("createdBy", record.getCreatedBy());
			args.put("recordDate", record.getCreatedDate());
			args.put("fileName", record.getFileName());
			args.put("dataCount", record.getData().size());
			args.put("AVMData", data);
		return args;
	}
	
	/**
	 * The link text is the upload's file name. The args map is captured when the row is rendered,
	 * so a click opens the detail page with that snapshot, inside transReconApproval.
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
							args, transReconApproval);
				}
			}
		});

		return link;
	}

}
