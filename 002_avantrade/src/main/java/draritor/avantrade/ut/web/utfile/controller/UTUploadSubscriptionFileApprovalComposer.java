/*
 * Lists, in a grid, the upload subscription file transactions waiting for the logged-in user's
 * approval, and links each row to an approval detail page. doAfterCompose registers this window
 * with its parent approval window as the summary, installs the row renderer, then loads the
 * pending AVM records for this approver and transaction type into the grid model. For each record
 * the renderer deserializes the stored payload into an UploadSubscriptionFile and builds the row
 * from it. Clicking the file-name link opens the detail page with the argument map from getArgs.
 * One date format field serves both the row's time column and the trxDate argument.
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
import draritor.avantrade.ut.model.domain.UploadSubscriptionFile;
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

public class UTUploadSubscriptionFileApprovalComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;
	/**
	 * Taken from the window's parent in doAfterCompose; it has to be an
	 * AbstractMainWindowApproval.
	 */
	private AbstractMainWindowApproval parent;

	private Window winUTUploadSubscriptionFileApproval;
	private Grid grdUTUpload;
	private SimpleListModel createModel;
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.utUploadSubscriptionFileApprovalDetail";
	
	/**
	 * The pattern comes from FormatterUtil, so the grid time column and the trxDate passed to the
	 * detail page show the same format.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());

	

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);

		// Registering this window as the summary is what the detail composer's Back button returns
		// to through parent.getWinSummary().
		this.parent = (AbstractMainWindowApproval) winUTUploadSubscriptionFileApproval
				.getParent();
		this.parent.setWinSummary(winUTUploadSubscriptionFileApproval);

		// The renderer is installed before the model is assigned, so the rows built from the model
		// go through it.
		this.grdUTUpload.setRowRenderer(getSubmitRowRenderer());

		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();

		int trxType = TransactionType.CREATE_UPLOAD_SUBSCRIPTION_FILE
				.getCode();

		AVMEngine avmEngine = ContextHelper
				.getBean(AVMEngine.class);

		List<AVMApplicationData> resultList;

		// Only records pending for this approver with the create-upload transaction type are
		// returned.
		resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(
				approverId, trxType);

		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();

		// The grid model wraps this copy rather than the list the engine returned.
		for (AVMApplicationData data : resultList) {
			createList.add(data);
		}

		this.createModel = new SimpleListModel(createList);
		this.grdUTUpload.setModel(createModel);

	}
	
	/*
	 * Create Subscription Grid Content
	 */
	private SerializableRowRenderer getSubmitRowRenderer() {

		return new SerializableRowRenderer() {
			public void render(Row row, Object data) throws Exception {
				// The model holds only AVMApplicationData, because doAfterCompose builds it from
				// the engine's result.
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				UploadSubscriptionFile uploadSubscriptionFile = (UploadSubscriptionFile) serializedData;
				
				// A payload that deserializes to null leaves the row with no cells.
				if (uploadSubscriptionFile != null) {

					// find submitter name
					String submitterName = uploadSubscriptionFile.getCreatedBy();

					// The cells are added in this order: file-name link, creator, action time. The
					// link's arguments are built now, while the row is rendered.
					createDataLink(uploadSubscriptionFile.getFileName(),ZUL_APPROVE_SUBMIT_PAGE_NAME,getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					// The time shown is the AVM record's action time, not a field of the file.
					new Label(format.format(data.getActionTime())).setParent(row);

				}
			}
		};
	}

	/*
	 * Action on Click Filename
	 */
	private A createDataLink(final String fileName, final String zulName,
			final Map<String, Object> args) throws DraritorException {
		A link = new A(fileName);
		link.addEventListener("onClick", new SerializableEventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				// The listener is registered only for onClick, so this check always passes here.
				if (eventName.equals("onClick")) {

					// The args were captured when the row was rendered, so the detail page gets
					// that row's data, including the AVM record under "AVMData".
					navigateTo(ResourceHelper.getUtResource(zulName), args, winUTUploadSubscriptionFileApproval);

				}
			}
		});

		return link;
	}

	/*
	 * Get Argument Passing To Approval Detail
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException {

		// The payload is deserialized again here, separately from the renderer's copy.
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		UploadSubscriptionFile uploadSubscriptionFile = (UploadSubscriptionFile) serializedData;

		// Parameter
		Map<String, Object> args = new HashMap<String, Object>();
		
		// With a null payload the map holds only AVMData, title and trxDate.
		if (uploadSubscriptionFile != null) {
			args.put("uploadSubscriptionFileId", uploadSubscriptionFile.getUploadSubscriptionFileId());
			args.put("fileName", uploadSubscriptionFile.getFileName());
			
			if(uploadSubscriptionFile != null){
				
				// The file name is stored a second time, under the key txtUploadSubscriptionFile.
				args.put("txtUploadSubscriptionFile", uploadSubscriptionFile.getFileName());
				args.put("subscriptionCount", uploadSubscriptionFile.getSubscriptionCount());
				
				
			}

			args.put("submitterName", uploadSubscriptionFile.getCreatedBy());
		}

		// The detail composer reads this record back under the same key and approves or rejects
		// it.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.ut.uploadnav.title.approval"));
		args.put("trxDate", format.format(data.getActionTime()));
		
		return args;
	}
}
