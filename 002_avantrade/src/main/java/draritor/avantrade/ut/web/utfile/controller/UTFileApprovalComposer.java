/*
 * Lists the UT upload groups waiting for the current user's approval and opens a detail page for
 * the one clicked. doAfterCompose registers this window as the parent's summary, asks AVMEngine
 * for pending records of type CREATE_UT_UPLOAD_TRANSACTION for the logged-in approver, and binds
 * them to the grid. The row renderer deserializes each record's upload group, then adds a link
 * named after its selling agent, the submitter name and the action time. getArgs builds, at render
 * time, the argument map that the link later passes to the detail page, including the "AVMData"
 * record and the "sellingAgentName" that UTFileApprovalDetailComposer reads.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.UTCustomerExtUpload;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.domain.UTTrxRedsUpload;
import draritor.avantrade.ut.model.domain.UTTrxSubsUpload;
import draritor.avantrade.ut.model.domain.UTTrxSwiUpload;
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

public class UTFileApprovalComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;

	private AbstractMainWindowApproval parent;
	private Window winUTFileApproval;
	private Grid grdUTUpload;
	private static final Logger log = LogManager.getLogger(UTFileApprovalComposer.class);
	/**
	 * Model of pending AVM records; each element is one AVMApplicationData and one grid row.
	 */
	private SimpleListModel createModel;
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.utUploadFileApprovalDetail";
	/**
	 * Pattern from FormatterUtil, used for both the trxDate argument and the action-time column.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowApproval) winUTFileApproval.getParent();
		// Registering as the summary window lets the detail composer's Back button return here.
		parent.setWinSummary(winUTFileApproval);

		grdUTUpload.setRowRenderer(getSubmitRowRenderer());
		
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_UT_UPLOAD_TRANSACTION.getCode();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

		// Only records pending for this approver with the upload-create transaction type are
		// shown; an empty result gives an empty grid.
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		// The results are copied one by one into a new list before being wrapped in the model.
		List<AVMApplicationData> createList = new ArrayList<>();
		for (AVMApplicationData data : resultList) {
			createList.add(data);
		}

		createModel = new SimpleListModel(createList);
		grdUTUpload.setModel(createModel);
		
	}

	/**
	 * Builds the detail-page arguments from one AVM record: the group id, the selling agent's code
	 * and display name, each file's name and row count, the submitter, the record itself and the
	 * formatted action time.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {

		// The serialized data must hold a UTTransactionUploadGroup or the cast below throws
		// ClassCastException.
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		UTTransactionUploadGroup utTransactionUploadGroup = (UTTransactionUploadGroup) serializedData;
		
		SellingAgentEngine saEngine = ContextHelper
				.getApplicationContext().getBean(SellingAgentEngine.class);
		SellingAgent sa = saEngine
				.getSellingAgentById(utTransactionUploadGroup.getSellingAgentId());

		Map<String, Object> args = new HashMap<>();

		if (utTransactionUploadGroup != null) {
			args.put("utTransactionUploadGroupId",	utTransactionUploadGroup.getUtTransactionUploadGroupId());
			args.put("sellingAgentCode",	utTransactionUploadGroup.getSellingAgentCode());
			args.put("sellingAgentName", sa.getDisplayName());
			log.info("getSellingAgentCode : " + utTransactionUploadGroup.getSellingAgentCode()); 

			UTTrxSubsUpload trxSubsUpload = utTransactionUploadGroup.getTrxSubUpload();
			// A missing subscription upload still sets subsCount to 0 but leaves out
			// txtSubscriptionFile; the redemption, switching and customer-extension blocks follow
			// the same rule, so the detail page gets counts of 0 and no file names.
			if(trxSubsUpload != null) {
				args.put("txtSubscriptionFile", trxSubsUpload.getFileName());
				args.put("subsCount", trxSubsUpload.getSize());
			} else {
				args.put("subsCount", 0);
			}
			
			UTTrxRedsUpload trxRedsUpload = utTransactionUploadGroup.getTrxRedUpload();
			if (trxRedsUpload != null) {
				args.put("txtRedemptionFile", trxRedsUpload.getFileName());
				args.put("redsCount", trxRedsUpload.getSize());
			} else {
				args.put("redsCount", 0);
			}
			
			UTTrxSwiUpload trxSwiUpload  = utTransactionUploadGroup.getTrxSwiUpload();
			if (trxSwiUpload != null) {
				args.put("txtSwitchingFile", trxSwiUpload.getFileName());
				args.put("swiCount", trxSwiUpload.getSize());
			} else {
				args.put("swiCount", 0);
			}
			
			UTCustomerExtUpload dataCustomerExt = utTransactionUploadGroup.getCustomerExtUpload();
			if (dataCustomerExt != null) {
				args.put("customerExtFilename", dataCustomerExt.getFileName());
				args.put("customerExtCount", dataCustomerExt.getSize());
			} else {
				args.put("customerExtCount", 0);
			}
			
			args.put("submitterName", utTransactionUploadGroup.getCreatedBy());
		}
		// The record stored under "AVMData" is what the detail composer reads back in order to
		// authorize or reject.
		args.put("AVMData", data);
		args.put("title",CommonFns.getLabel("lbl.ut.upload.title.approval"));
		args.put("trxDate", format.format(data.getActionTime()));

		return args;
	}

	/**
	 * Makes a link labelled with the selling agent's display name; a click navigates to zulName
	 * with the args map built when the row was drawn, not at click time.
	 */
	private A createDataLink(UTTransactionUploadGroup utTransactionUploadGroup, final String zulName, final Map<String, Object> args)
			throws DraritorException {

		SellingAgentEngine saEngine = ContextHelper
				.getApplicationContext().getBean(SellingAgentEngine.class);
		SellingAgent sa = saEngine
				.getSellingAgentById(utTransactionUploadGroup.getSellingAgentId());
		A link = new A(sa.getDisplayName());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 9106865948581849001L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK))
					navigateTo(ResourceHelper.getUtResource(zulName), args,
							winUTFileApproval);
			}
		});
		return link;
	}
	
	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -870864252862809289L;

			@Override
			public void render(Row row, Object data) throws Exception {
				// Each model element must be an AVMApplicationData or this cast throws.
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {
				// Each row deserializes the group here and again inside getArgs, and it fetches
				// the selling agent in both createDataLink and getArgs.
				Object serializedData = Serialization.deserializedObject(data
						.getSerializedData());
				UTTransactionUploadGroup utTransactionUploadGroup = (UTTransactionUploadGroup) serializedData;

				String submitterName = utTransactionUploadGroup
						.getCreatedBy();

				// Columns are, in order, the link, the submitter name and the action time; the
				// link's argument map is built now from this record.
				createDataLink(utTransactionUploadGroup, ZUL_APPROVE_SUBMIT_PAGE_NAME,
						getArgs(data)).setParent(row);
				new Label(submitterName).setParent(row);
				new Label(format.format(data.getActionTime())).setParent(row);
			}
		};
	}

}
