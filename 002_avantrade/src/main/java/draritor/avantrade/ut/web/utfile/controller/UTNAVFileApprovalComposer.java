/*
 * Lists the NAV upload transactions waiting for the signed-in user's approval and links each one
 * to its detail page. On compose, the window registers itself with its parent approval window as
 * the summary view, so the detail screen can come back to it. It then fills the grid with the
 * pending items for the create-NAV-upload transaction type. For each row, the renderer
 * deserializes the stored upload group and shows a file-name link, the submitter and the action
 * time. Clicking the link opens the detail page with the arguments that getArgs builds from that
 * row's pending item.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.domain.UTTrxNAVUpload;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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

public class UTNAVFileApprovalComposer extends CommonComposer{

	
	private static final long serialVersionUID = 1L;
	
	private AbstractMainWindowApproval parent;
	private Window winUTNAVFileApproval;
	
	private Grid grdUTUpload;
	private SimpleListModel createModel;
	
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.utUploadNAVFileApprovalDetail";
	/**
	 * The pattern comes from FormatterUtil, and this one instance formats both the grid's time
	 * column and the trxDate argument, so the two show the same text.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The enclosing window must be an AbstractMainWindowApproval or this cast throws;
		// recording this window as the summary lets the detail screen's back button return here.
		parent = (AbstractMainWindowApproval) winUTNAVFileApproval.getParent();
		parent.setWinSummary(winUTNAVFileApproval);
		
		// The renderer is attached before the model, so every row built from the model goes
		// through renderRow.
		grdUTUpload.setRowRenderer(getSubmitRowRenderer());
		
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		int trxType = TransactionType.CREATE_UT_UPLOAD_NAV.getCode();
		
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		
		// Only items pending for this approver and of the NAV upload creation type are returned.
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		for (AVMApplicationData data : resultList) {
			createList.add(data);
		}
		// The model wraps the copied list rather than the list returned by the engine.
		createModel = new SimpleListModel(createList);
		grdUTUpload.setModel(createModel);
	}

	
	/**
	 * Builds the argument map for the detail page; if the stored data deserializes to null, only
	 * AVMData, title and trxDate are put.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException{
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		UTTransactionUploadGroup utTransactionUploadGroup = (UTTransactionUploadGroup) (serializedData);
		
		Map<String, Object> args = new HashMap<String, Object>();
		
		if(utTransactionUploadGroup != null){
			args.put("utTransactionUploadGroupId", utTransactionUploadGroup.getUtTransactionUploadGroupId());
			
			UTTrxNAVUpload trxNavUpload = utTransactionUploadGroup.getTrxNAVUpload();
			args.put("fileName", trxNavUpload.getFileName());
				
			// txtNAVFile and navCount are only added when the group carries a NAV upload.
			if(trxNavUpload != null) {
				args.put("txtNAVFile", trxNavUpload.getFileName());
				args.put("navCount", trxNavUpload.getSize());
			}
			args.put("submitterName", utTransactionUploadGroup.getCreatedBy());
		}
		// The detail composer reads the pending item back under this AVMData key for approve,
		// reject and preview.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.ut.uploadnav.title.approval"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}
	
	/**
	 * The listener captures zulName and the row's own args when the row is rendered, so each link
	 * opens the detail page with the data of its own row.
	 */
	private A createDataLink(String fileName, final String zulName, final Map<String, Object> args) throws DraritorException {
		A link = new A(fileName);
		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = 9106865948581849001L;
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK))
					navigateTo(ResourceHelper.getUtResource(zulName), args, winUTNAVFileApproval);
			}
		});
		return link;
	}

	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = -870864252862809289L;
			public void render(Row row, Object item) throws Exception {
				renderRow(row, (AVMApplicationData)item);
			}
			
			// The item's serialized data must deserialize to a UTTransactionUploadGroup or the
			// cast throws; a group with no NAV upload leaves the row without any cells.
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException{
				
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				UTTransactionUploadGroup utTransactionUploadGroup = (UTTransactionUploadGroup) (serializedData);
				
				String submitterName = utTransactionUploadGroup.getCreatedBy();
				if (utTransactionUploadGroup.getTrxNAVUpload() != null) {
					// Cells are added in a fixed order: link, submitter, then formatted action
					// time.
					createDataLink(utTransactionUploadGroup.getTrxNAVUpload().getFileName(), ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}
						
			}
		};
	}

}
