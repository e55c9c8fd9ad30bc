package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ApprovalModel;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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

public class FoundationApprovalModelOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = -5145516083400058697L;
	
	private AbstractMainWindowApproval parent;
	private Window winApprovalModelOutgoing;
	private Grid grdApprovalModelCreate;
	private Grid grdApprovalModelEdit;
	private Grid grdApprovalModelDelete;
	
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.foundationApprovalModelOutgoingDetail";
	
	/**
	 * Looked up once when the class loads and shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * One formatter per composer, used by both the renderer and getArgs to print submit times.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winApprovalModelOutgoing.getParent();
		// Makes the parent window treat this window as its summary view.
		parent.setWinSummary(winApprovalModelOutgoing);
		
		grdApprovalModelCreate.setRowRenderer(getRowRenderer());
		grdApprovalModelEdit.setRowRenderer(getRowRenderer());
		grdApprovalModelDelete.setRowRenderer(getRowRenderer());
		
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		// The same approver id is queried three times, changing only the transaction type code, so
		// each grid lists one kind of request.
		int trxType = TransactionType.CREATE_APPROVAL_MODEL.getCode();
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(approverId, trxType);
		
		createModel = new SimpleListModel(resultListCreate);
		
		trxType = TransactionType.UPDATE_APPROVAL_MODEL.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(approverId, trxType);
		
		editModel = new SimpleListModel(resultListEdit);
		
		trxType = TransactionType.DELETE_APPROVAL_MODEL.getCode(); 
		List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(approverId, trxType);
		
		deleteModel = new SimpleListModel(resultListDelete);
		
		grdApprovalModelCreate.setModel(createModel);
		grdApprovalModelEdit.setModel(editModel);
		grdApprovalModelDelete.setModel(deleteModel);
	}
	
	
	private Map<String, Object> getArgs(AVMApplicationData data) {
		// The payload is deserialized again here, apart from the copy the renderer already made.
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		ApprovalModel approvalModel = (ApprovalModel) serializedData;
		
		Map<String, Object> args = new HashMap<String, Object>();
		
		// If the payload deserializes to null, no "approvalModel" entry is added, but the other
		// entries still are.
		if(approvalModel != null) {
			args.put("approvalModel", approvalModel);
		}
		
		// The name comes from the logged-in principal's credential, not from the transaction data.
		String submitterName = SecurityContextHelper.getAuthenticatedPrincipal().getCredential().getCredentialName();
		args.put("submitterName", submitterName);
		args.put("title", CommonFns.getLabel("lbl.foundation.approvalmodel.title.outgoing.detail"));
		args.put("trxDate", format.format(data.getSubmitTime()));
		
		return args;
	}
	
	private A createDataLink(final ApprovalModel approvalModel, final String zulName, final Map<String, Object> args) {
		A link = new A(approvalModel.getAvm().getAvmName());
		// The args map is bound when the row is rendered, so the detail page gets the values built
		// at that moment.
		link.addEventListener("onClick", new SerializableEventListener() {
			
			private static final long serialVersionUID = -2030709467130961991L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				// Only onClick is registered above; the name check just guards the navigation.
				if(eventName.equals("onClick")) {
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winApprovalModelOutgoing);
				}
			}
		});
		
		return link;
	}
	
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -7119109130631715094L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}
			
			private void renderRow(Row row, AVMApplicationData data) {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				// Payloads that are not an ApprovalModel get no cells.
				if(serializedData instanceof ApprovalModel) {
					ApprovalModel approvalModel = (ApprovalModel) serializedData;
					String submitterName = SecurityContextHelper.getAuthenticatedPrincipal().getCredential().getCredentialName();
					createDataLink(approvalModel, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime())).setParent(row);
				}else {
					// Detaching the row removes it from the grid, so such an entry shows as no row
					// at all.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
