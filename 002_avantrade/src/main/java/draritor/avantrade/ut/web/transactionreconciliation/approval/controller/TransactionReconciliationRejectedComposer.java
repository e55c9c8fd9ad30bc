/*
 * Lists the current user's rejected reconciliation uploads so they can be opened for resubmission.
 * On compose it registers its window as the rejected-list window of the enclosing main window. It
 * then asks the AVM engine for the logged-in user's rejected transactions of the
 * create-reconciliation type and binds them to the grid. Each row deserializes the stored upload
 * and shows a file-name link, the creator and the creation date. Clicking the link opens the
 * resubmission page, passing the upload and its summary values as arguments.
 */
package draritor.avantrade.ut.web.transactionreconciliation.approval.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class TransactionReconciliationRejectedComposer extends CommonComposer{

	private static final long serialVersionUID = 789163765L;

	private AbstractMainWindowRejected parent;

	//grid
	private Window transReconRejected;
	private Grid gridResult;
	private String title = CommonFns.getLabel("lbl.menu.outgoing.reconciliation.title.outgoing");

	private SimpleListModel listModel;
	/**
	 * The engine bean is fetched once when the class loads and is shared by every instance.
	 */
	private static final AVMEngine engine = ContextHelper.getBean(AVMEngine.class);

	private static final Logger log = LogManager.getLogger(TransactionReconciliationRejectedComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowRejected) transReconRejected.getParent();
		parent.setWinRejectedList(transReconRejected);

		this.gridResult.setRowRenderer(getRowRenderer());

		// Rejections are filtered both to the logged-in user and to the create-reconciliation
		// transaction type.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_TRANSACTION_RECONCILIATION_RECORD.getCode();
		List<AVMApplicationData> resultListCreate = engine.getRejectedTransactions(userId, trxType);
		
		listModel = new SimpleListModel(resultListCreate);
		gridResult.setModel(listModel);
	}

	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			public void render(Row row, Object data) throws Exception {
				renderData(row,(AVMApplicationData) data);
				
			}

			private void renderData(Row row, AVMApplicationData data) {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				TransactionReconciliationUpload record = (TransactionReconciliationUpload)Serialization.deserializedObject(data.getSerializedData());
				// Cells are added only when the payload is an upload. When the instanceof check
				// fails, the row is detached from its grid instead of being filled.
				if(serializedData instanceof TransactionReconciliationUpload) {
					// The link target is the resubmission page key, which is resolved through the
					// UT resource lookup at click time.
					createDataLink(record, "zul.transactionReconciliationResubmittedComposer",
							getArgs(data)).setParent(row);
					new Label(record.getCreatedBy()).setParent(row);
					new Label(record.getCreatedDate().toString()).setParent(row);
				}
				else {
					row.setParent(null);
					row=null;
				}	
			}

		};
	}

	/**
	 * Deserializes the payload again and packs the upload, its creator, creation date, file name
	 * and record count under fixed keys. For example, dataCount is 12 for an upload holding 12
	 * rows.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		TransactionReconciliationUpload record = (TransactionReconciliationUpload) Serialization
				.deserializedObject(data.getSerializedData());

		Map<String, Object> args = new HashMap<>();
		args.put("record", record);
		args.put("createdBy", record.getCreatedBy());
		args.put("recordDate", record.getCreatedDate());
		args.put("fileName", record.getFileName());
		args.put("dataCount",record.getData().size());
		return args;
	}

	/**
	 * Builds a link labelled with the file name. The args map is built while the row renders and
	 * is captured by the listener, so a click navigates away from the rejected-list window using
	 * those values.
	 */
	private A createDataLink(TransactionReconciliationUpload trans, String zulDetail, Map<String, Object> args) {

		A link = new A(trans.getFileName());

		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getUtResource(zulDetail), args, transReconRejected);
				}
			}
		});
		return link;
	}
}
