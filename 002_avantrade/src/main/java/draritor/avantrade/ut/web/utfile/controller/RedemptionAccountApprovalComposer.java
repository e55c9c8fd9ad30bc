/*
 * Lists redemption-account upload applications that wait for the signed-in user's approval, and
 * lets the user open each one on a detail approval page. doAfterCompose registers this window as
 * the approval main window's summary, installs the row renderer, and loads the pending AVM
 * applications for the current user and the create-redemption-account transaction type into the
 * grid. For each row the renderer deserializes the application's payload into a
 * UTTransactionUploadGroup. It then shows a file-name link, the row count, the submitter and the
 * action time, and builds the detail page's arguments with getArgs. The date format field is
 * shared by the rows and getArgs.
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
import draritor.avantrade.ut.model.domain.UTRedemptionAccountUpload;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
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

public class RedemptionAccountApprovalComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private AbstractMainWindowApproval parent;

	private Window winRedemptionAccountApproval;
	
	private Grid grdRedAcc;
	
	private SimpleListModel createModel;
	
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.redemptionAccountDetailApproval";
	
	/**
	 * One formatter per composer, built from the application's date-time pattern, formats both the
	 * grid's time column and the trxDate argument.
	 */
	@SuppressWarnings("deprecation")
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit directly inside an AbstractMainWindowApproval, or this cast throws.
		parent = (AbstractMainWindowApproval) winRedemptionAccountApproval
				.getParent();
		parent.setWinSummary(winRedemptionAccountApproval);

		grdRedAcc.setRowRenderer(getSubmitRowRenderer());
		
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		int trxType = TransactionType.CREATE_REDEMPTION_ACCOUNT.getCode();
		
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		
		// Only applications where the authenticated user is a pending approver and whose
		// transaction type is CREATE_REDEMPTION_ACCOUNT are fetched.
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		
		// Every result is copied unfiltered into a new list, so the grid model holds its own list
		// instead of the one the engine returned.
		for(AVMApplicationData data : resultList) {
			
			createList.add(data); 
		}
		
		createModel = new SimpleListModel(createList);
		grdRedAcc.setModel(createModel);		
		
	}


	
	/**
	 * Builds the detail page's arguments from the deserialized upload group. If the payload
	 * deserializes to null, only AVMData, title and trxDate are set. If the group has no
	 * redemption-account upload, fileName is put as null and the file, count and account-data keys
	 * are left out. A payload of any other type makes the cast throw ClassCastException.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		
		UTTransactionUploadGroup utTransactionUploadGroup = (UTTransactionUploadGroup) serializedData;
		
		Map<String, Object> args = new HashMap<String, Object>();
		
		if(utTransactionUploadGroup != null) {
			
			args.put("utTransactionUploadGroupId", utTransactionUploadGroup.getUtTransactionUploadGroupId());
			
			UTRedemptionAccountUpload redmAccUpload = utTransactionUploadGroup.getRedemptionAccountUpload();
			
			args.put("fileName", redmAccUpload != null ? redmAccUpload.getFileName() : null);
			
			if(redmAccUpload != null) {
				
				args.put("txtRedmAccFile", redmAccUpload.getFileName());
				
				args.put("redmAccCount", redmAccUpload.getSize());
				
				args.put("redmAcctDatas", redmAccUpload.getRedemptionAccounts());
		
			}
			
			args.put("submitterName", utTransactionUploadGroup.getCreatedBy());
			
		}
		
		args.put("AVMData", data);
		
		args.put("title", CommonFns.getLabel("lbl.ut.uploadredmacc.title.approval"));
		
		args.put("trxDate", format.format(data.getActionTime()));
		
		return args;
		
	}
	
	/**
	 * The args map is captured when the row is rendered, so a click navigates with the values
	 * computed at render time and leaves this window for the page found under zulName.
	 */
	private A createDataLink(String fileName, String zulName, Map<String, Object> args) throws DraritorException {

		A link = new A(fileName);
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 9106865948581849001L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
				
					navigateTo(ResourceHelper.getUtResource(zulName), args, winRedemptionAccountApproval);

				}
			}
		});
		return link;
	}
	
	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -870864252862809289L;

			public void render(Row row, Object data) throws Exception {

				renderRow(row, (AVMApplicationData) data);
				
			}

			// The payload must deserialize to a non-null group, because getCreatedBy is called
			// without a check. rowCount is the length of the redemption-accounts array, so three
			// accounts give the label 3.
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				
				Object serializedData =  Serialization.deserializedObject(data.getSerializedData());
				
				UTTransactionUploadGroup utTransactionUploadGroup = (UTTransactionUploadGroup) serializedData;
				
				String submitterName = utTransactionUploadGroup.getCreatedBy();
				
				String rowCount = utTransactionUploadGroup.getRedemptionAccountUpload() != null
						? String.valueOf(utTransactionUploadGroup.getRedemptionAccountUpload().getRedemptionAccounts().length)
						: null;
				
				// A group without a redemption-account upload adds no cells, so that row stays
				// empty.
				if(utTransactionUploadGroup.getRedemptionAccountUpload() != null) {
				
					// getArgs deserializes the payload a second time to build this row's link
					// arguments.
					createDataLink(utTransactionUploadGroup.getRedemptionAccountUpload().getFileName(), ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(rowCount).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				
				}
			}

		};
	}
	
}
