/*
 * Shows the logged-in user's pending approvals for customer-personal upload files and links each
 * one to a detail page. doAfterCompose registers this window as the summary window of its
 * AbstractMainWindowApproval parent. It then asks AVMEngine for pending items for the current
 * approver and the CREATE_UPLOAD_CUSTOMER_PERSONAL transaction type and binds them to the grid.
 * The renderer deserializes each item's payload into an UploadCustomerPersonal to build the
 * file-name link, submitter and action-time cells. getArgs deserializes the same payload again to
 * build the argument map the link passes to navigateTo.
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
import draritor.avantrade.ut.model.domain.UploadCustomerPersonal;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UTUploadCustomerPersonalApprovalComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private AbstractMainWindowApproval parent;
	private Window winUTUploadCustomerPersonalFileApproval;

	private Grid grdUTUpload;

	private SimpleListModel createModel;

	/**
	 * Resource key that is resolved through ResourceHelper.getUtResource when the link is clicked.
	 */
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.utUploadCustomerPersonalFileApprovalDetail";

	/**
	 * Date-time pattern from FormatterUtil, shared by the row cells and the trxDate argument so
	 * both show the same text.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil
			.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The parent must be an AbstractMainWindowApproval, or the cast fails during compose.
		parent = (AbstractMainWindowApproval) winUTUploadCustomerPersonalFileApproval
				.getParent();
		parent.setWinSummary(winUTUploadCustomerPersonalFileApproval);
		// The renderer is set before the model so rows are drawn with it when the model is bound.
		grdUTUpload.setRowRenderer(getSubmitRowRenderer());

		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		int trxType = TransactionType.CREATE_UPLOAD_CUSTOMER_PERSONAL.getCode();

		AVMEngine avmEngine = ContextHelper
				.getBean(AVMEngine.class);
		List<AVMApplicationData> resultList = avmEngine
				.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		// Copies every pending item into a new list that backs the model.
		for(AVMApplicationData data : resultList){
			createList.add(data);
		}
		createModel = new SimpleListModel(createList);
		grdUTUpload.setModel(createModel);
	}

	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer() {

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				// A payload of any other type makes this cast throw a ClassCastException while
				// rendering.
				UploadCustomerPersonal uploadCustomerPersonal = (UploadCustomerPersonal) serializedData;
				
				
				String submitterName = uploadCustomerPersonal != null ? uploadCustomerPersonal.getCreatedBy() : null;

				// Rows whose payload deserializes to null get no cells at all.
				if (uploadCustomerPersonal != null) {

					// getArgs runs at render time, so the arguments, including trxDate, are fixed
					// when the row is drawn rather than when it is clicked.
					createDataLink(uploadCustomerPersonal.getFileName(),
							ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data))
							.setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime()))
							.setParent(row);
				}
			}
		};
	}

	private A createDataLink(String fileName,
			final String zulName, final Map<String, Object> args) throws DraritorException {
		A link = new A(fileName);
		link.addEventListener("onClick", new SerializableEventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();

				if (eventName.equals("onClick")) {
					// Opens the detail page with the row's arguments and hands this approval
					// window to navigateTo.
					navigateTo(ResourceHelper.getUtResource(zulName), args, winUTUploadCustomerPersonalFileApproval);
				}
			}
		});
		return link;
	}

	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException {
		Object serializedData = Serialization
				.deserializedObject(data.getSerializedData());
		UploadCustomerPersonal uploadCustomerPersonal = (UploadCustomerPersonal) serializedData;

		Map<String, Object> args = new HashMap<String, Object>();

		// The file name is stored under both "fileName" and "txtUploadCustomerPersonalFile" for
		// the detail page.
		if (uploadCustomerPersonal != null) {
			args.put("uploadCustomerPersonalId", uploadCustomerPersonal.getUploadCustomerPersonalId());
			args.put("fileName", uploadCustomerPersonal.getFileName());
			
			if(uploadCustomerPersonal != null)
			{
				args.put("txtUploadCustomerPersonalFile", uploadCustomerPersonal.getFileName());
				args.put("customerCount", uploadCustomerPersonal.getCustomerCount());

			}
			
			args.put("submitterName", uploadCustomerPersonal.getCreatedBy());
		}

		// The AVM item, title and action time are added even when the payload is null.
		args.put("AVMData", data);
		args.put("title",CommonFns.getLabel("lbl.ut.uploadnav.title.approval"));
		args.put("trxDate", format.format(data.getActionTime()));

		return args;
	}
}
