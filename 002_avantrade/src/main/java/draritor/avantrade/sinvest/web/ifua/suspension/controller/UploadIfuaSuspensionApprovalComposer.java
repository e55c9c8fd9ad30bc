/*
 * Lists the IFUA suspension uploads waiting for the signed-in user's approval and links each one
 * to its detail page. doAfterCompose registers the window as the parent's summary view. It fetches
 * the pending AVM applications for this approver with the CREATE_IFUA_SUSPENSION transaction type
 * and puts them in the grid. For each row the renderer deserializes the upload group and shows a
 * file-name link, the submitter and the action time. Clicking the link opens the approval detail
 * page with the map built by getArgs, whose "AVMData" entry the detail composer reads back.
 */
package draritor.avantrade.sinvest.web.ifua.suspension.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.domain.UTTrxIfuaSuspensionUpload;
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

public class UploadIfuaSuspensionApprovalComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private AbstractMainWindowApproval parent;

	private Window winUploadIfuaSuspensionApproval;
	private Grid gridFile;
	private SimpleListModel createModel;

	// zul
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.UploadIfuaSuspensionApprovalDetail";

	/**
	 * Resolved when the composer instance is created, before doAfterCompose runs.
	 */
	AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);
	
	/**
	 * One formatter, with the application's date-time pattern, is shared by getArgs and the row
	 * renderer so both show the action time the same way.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winUploadIfuaSuspensionApproval
				.getParent();
		parent.setWinSummary(winUploadIfuaSuspensionApproval);
		gridFile.setRowRenderer(getSubmitRowRenderer());
		
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_IFUA_SUSPENSION.getCode();
		
		// Only applications pending for this approver and of this one transaction type are
		// returned, so other upload kinds never reach this grid.
		List<AVMApplicationData>  resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		for (AVMApplicationData data : resultList) {
			createList.add(data);
		}
		
		createModel = new SimpleListModel(createList);
		gridFile.setModel(createModel);
		
	}

	/**
	 * Builds the navigation arguments for one application; it deserializes the stored data itself,
	 * separately from the renderer's own deserialization.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException {

		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		UTTransactionUploadGroup utTransactionUploadGroup = (UTTransactionUploadGroup) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();

		// When deserialization yields null, only AVMData, title and trxDate are put in the map.
		if (utTransactionUploadGroup != null) {
			args.put("utTransactionUploadGroupId",
					utTransactionUploadGroup.getUtTransactionUploadGroupId());

			UTTrxIfuaSuspensionUpload ifua = utTransactionUploadGroup
					.getTrxIfuaSuspensionUpload();
			args.put("fileName", ifua.getFileName());

			if (ifua != null) {
				args.put("customerExtCount", ifua.getSize());
			}

			args.put("submitterName", utTransactionUploadGroup.getCreatedBy());

		}
		// "AVMData" carries the whole application so the detail page can deserialize it again and
		// pass it to the engine.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.ut.uploadnav.title.approval"));
		
		args.put("trxDate", format.format(data.getActionTime()));

		return args;

	}

	/**
	 * The listener captures zulName and args, so the arguments are fixed when the row is rendered,
	 * not when the link is clicked.
	 */
	private A createDataLink(String fileName, String zulName,
			Map<String, Object> args) throws DraritorException {

		A link = new A(fileName);

		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = 9106865948581849001L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					navigateTo(
							ResourceHelper.getSinvestResource(zulName),
							args,
							winUploadIfuaSuspensionApproval);
				}
			}
		});
		return link;
	}

	

	private SerializableRowRenderer getSubmitRowRenderer() {

		SerializableRowRenderer result = new SerializableRowRenderer() {

			private static final long serialVersionUID = -870864252862809289L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {

				// Stored data of any other type adds no cells, which leaves an empty row in the
				// grid.
				Object serializedData = Serialization.deserializedObject(data
						.getSerializedData());
				if (serializedData instanceof UTTransactionUploadGroup) {

					UTTransactionUploadGroup utTransactionUploadGroup = (UTTransactionUploadGroup) serializedData;
					String submitterName = utTransactionUploadGroup.getCreatedBy();
					
					
					if(utTransactionUploadGroup.getTrxIfuaSuspensionUpload() != null){
					
					// Cells are added as link, submitter, action time, matching the grid columns;
					// getArgs runs at render time for each row.
					createDataLink(
							utTransactionUploadGroup
									.getTrxIfuaSuspensionUpload().getFileName(),
							ZUL_APPROVE_SUBMIT_PAGE_NAME,
							getArgs(data)).setParent(row);
					
					new Label(submitterName).setParent(row);
					
					new Label(format.format(data.getActionTime()))
							.setParent(row);
					}
					
					else
					{
						// Detaching the row removes it from the grid, so groups without a
						// suspension upload are not listed.
						row.setParent(null);
					}
					
				}
			}
		};

		return result;
	}
	
	

}
