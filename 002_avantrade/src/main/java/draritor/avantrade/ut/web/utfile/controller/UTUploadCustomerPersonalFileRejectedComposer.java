/*
 * Lists the signed-in user's rejected upload customer personal transactions in a grid and lets the
 * user resubmit one or cancel several. init loads the rejected list from AVMEngine and binds it
 * through a row renderer that builds a checkbox, file name, customer count and resubmit link for
 * each row. The select-all checkbox and the row checkboxes keep each other in step. Delete checks
 * that a row is selected and asks for confirmation. confirmDialogDoYes then cancels each checked
 * upload through UploadCustomerPersonalEngine and calls init again to reload the grid. The
 * resubmit link opens the rejected detail page with arguments built by getArgs.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonal;
import draritor.avantrade.ut.model.engine.UploadCustomerPersonalEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Controller of Rejected File List
 */
public class UTUploadCustomerPersonalFileRejectedComposer extends CommonComposer {
	private static final Logger logger = LogManager
			.getLogger(UTUploadCustomerPersonalFileRejectedComposer.class);
	private static final long serialVersionUID = 1L;
	private Window winUTUploadCustomerPersonalFileRejected;
	private AbstractMainWindowRejected parent;
	/**
	 * Replaced with a fresh model built from the engine's list on each successful init.
	 */
	private ListModelList modelListUpload;
	/**
	 * Static, so it is looked up from the application context once, when the class loads, and
	 * shared by all instances.
	 */
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);
	private Label errCommonError;
	/**
	 * Shown when delete is pressed with no row checked.
	 */
	private Label msgNoCheckedCreate;
	private Checkbox chkSelectAllUpload;
	private Grid gridUploadResult; //List Of Upload 

	/**
	 * Key and value put into the confirmation map; confirmDialogDoYes acts only when Action equals
	 * Delete.
	 */
	private static final String Action = "Action";
	private static final String Delete = "Delete";
	
	/**
	 * Instance field built from FormatterUtil's date-time pattern; getArgs uses it to format
	 * trxDate.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	/**
	 * Registers this window with the parent as the rejected list before loading rows, so the
	 * detail page's back button can return to it.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winUTUploadCustomerPersonalFileRejected.getParent();
		parent.setWinRejectedList(winUTUploadCustomerPersonalFileRejected);
		init();
	}

	/**
	 * This also runs again after a delete to reload the list. The renderer is set before the model
	 * so rows added by setModel are drawn with it. Only rejected CREATE_UPLOAD_CUSTOMER_PERSONAL
	 * transactions of the signed-in user are listed. On DraritorException the error is logged and the
	 * grid keeps its previous model.
	 */
	private void init() {
		try {
			gridUploadResult.setRowRenderer(createGridRowRenderer());
			
			// Initialization the List Of Upload Customer Personal that is rejected
			// and displaying it in view
			UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			
			int trxType = TransactionType.CREATE_UPLOAD_CUSTOMER_PERSONAL.getCode();
			List<AVMApplicationData> resultListUpload = avmEngine.getRejectedTransactions(userId,trxType);
			
			logger.info("rejected upload customer personal list: " + resultListUpload.size());
			modelListUpload = new ListModelList(resultListUpload);
			gridUploadResult.setModel(modelListUpload);

		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Each data item must be an AVMApplicationData, since render casts it. A row whose serialized
	 * data is not an UploadCustomerPersonal is left with no children and no value.
	 */
	protected SerializableRowRenderer createGridRowRenderer(){
        return new SerializableRowRenderer(){
                        
            @Override public void render(Row row, Object data)
            throws Exception {
                renderDataRow(row,(AVMApplicationData)data);
            }

            private void renderDataRow(final Row row, final AVMApplicationData avmData) {
	        	      final Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
					  if(serializedData instanceof UploadCustomerPersonal)
						  {
						  	// The row keeps its AVM data so confirmDialogDoYes can read it back
						  	// when cancelling.
						  	row.setValue(avmData);
					        
						  final UploadCustomerPersonal uploadCustomerPersonal = (UploadCustomerPersonal)serializedData;
					        
			                // The checkbox must be the first child: doValidate, setCheckBox,
			                // doCheckAll and confirmDialogDoYes all cast getFirstChild to
			                // Checkbox.
			                Checkbox chk = new Checkbox();
		               		chk.setParent(row);
		               		chk.addEventListener("onCheck",new SerializableEventListener() {
			                    public void onEvent(Event event) throws Exception {
									// After any row check, select-all is set to whether every row
									// is now checked. With three rows and two checked, it becomes
									// unchecked.
									if(event.getName().equals("onCheck")){
										List<Row> rows = gridUploadResult.getRows().getChildren();
										chkSelectAllUpload.setChecked(doCheckAll(rows));
									}
								}
			                });
							
			                new Label(uploadCustomerPersonal.getFileName()).setParent(row);
			                new Label(String.valueOf(uploadCustomerPersonal.getCustomerCount())).setParent(row);
			                
			                // The detail page path comes from the ut resource bundle, and getArgs
			                // deserializes the upload again to fill the page's arguments.
			                final A resubmit = new A("Resubmit Upload Customer Personal");
			                resubmit.setParent(row);
			                resubmit.addEventListener("onClick", new SerializableEventListener() {
								@Override
								public void onEvent(Event event) throws Exception {
									String eventName = event.getName();
									if(eventName.equals("onClick")){
										navigateTo(ResourceBundle
												.getBundle("ut").getString("zul.utUploadCustomerPersonalFileRejectedDetail"),
												getArgs(avmData), winUTUploadCustomerPersonalFileRejected);
									}
								}
							});
	        			}
            }
        };
    }

	/**
	 * Builds the arguments for the rejected detail page. Upload fields are added only when
	 * deserialization gives a non-null upload, and the file name goes under both fileName and
	 * txtUploadCustomerPersonalFile. AVMData, title, trxDate from the action time, and
	 * rejectionNote from the remarks are always added; the detail page reads AVMData back.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException {

		final Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		final UploadCustomerPersonal uploadCustomerPersonal = (UploadCustomerPersonal) serializedData;
		
		Map<String, Object> args = new HashMap<String, Object>();
		
		if (uploadCustomerPersonal != null) {
			args.put("uploadCustomerPersonalId", uploadCustomerPersonal.getUploadCustomerPersonalId());
			args.put("fileName", uploadCustomerPersonal.getFileName());
			if (uploadCustomerPersonal != null) {
				args.put("txtUploadCustomerPersonalFile", uploadCustomerPersonal.getFileName());
				args.put("customerCount", uploadCustomerPersonal.getCustomerCount());
			}
			args.put("submitterName", uploadCustomerPersonal.getCreatedBy());
		}
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.ut.uploadnav.title.approval"));
		args.put("trxDate", format.format(data.getActionTime()));
		args.put("rejectionNote", data.getRemarks());
		
		return args;
	}
	
	/**
	 * Clears the common error first. With at least one row checked it asks for confirmation
	 * carrying Action=Delete; otherwise it only shows msgNoCheckedCreate.
	 */
	public void onClick$btnDeleteUpload(Event e) {
		errCommonError.setVisible(false);
		List<Row> listRows = gridUploadResult.getRows().getChildren();
		if (doValidate(listRows)) {
			HashMap<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Delete);
			showConfirmDialog(CommonFns
					.getLabel("msg.common.cancelconfirmation"), arg);
		} else {
			msgNoCheckedCreate.setVisible(true);
		}
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> arg) {
		String action = arg.get(Action).toString();
		try {
		if (action.equals(Delete)) {
			List<Row> listRows = gridUploadResult.getRows().getChildren();
			UploadCustomerPersonalEngine uploadCustomerPersonalEngine = (UploadCustomerPersonalEngine) ContextHelper
					.getApplicationContext().getBean("UploadCustomerPersonalEngine");
			// Each checked row is cancelled on its own. Every success opens its own information
			// dialog, and a failure on one row does not stop the rest. An error code opens an
			// error dialog; a DraritorException is only logged.
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Checkbox chk = (Checkbox) row.getFirstChild();
				if (chk.isChecked()) {
					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
					UploadCustomerPersonal uploadCustomerPersonal = (UploadCustomerPersonal) Serialization
							.deserializedObject(avmData.getSerializedData());
					try {
						//call engine to cancel upload customer personal
						ReturnCode returnCode = uploadCustomerPersonalEngine.cancelUploadCustomerPersonal(avmData,uploadCustomerPersonal);
						if (!returnCode.isError()) {
								showInformationDialog(CommonFns
										.getLabel(
												"msg.common.cancelsuccess",
												new Object[] {
														TransactionType.getCommandDescription(avmData.getTrxType()),
														"Upload Customer Personal", 
														uploadCustomerPersonal.getFileName() }));
						} else {
							showErrorDialog(MessageHelper.getMessage(
									returnCode.getCode(),
									new Object[] { "Upload Customer Personal", uploadCustomerPersonal.getFileName() }));
						}
					} catch (DraritorException ex) {
						logger.error(ex.getMessage(), ex);
					}
					
				}
			}
			// Clears select-all and reloads the grid from the engine, whether or not any
			// cancellation failed.
			chkSelectAllUpload.setChecked(false);
			//refresh
			init();
		}
		}catch (Exception e) {			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", CommonFns.getLabel("msg.common.systemerror"));
			map.put("Notification", e.getMessage());
			navigateTo(ResourceHelper.getUtResource("zul.Notify"),
					map, winUTUploadCustomerPersonalFileRejected);
		}
	}

	/**
	 * Returns true when at least one row is checked; an empty grid gives false.
	 */
	public boolean doValidate(List<Row> rows) {
		boolean flag = true;
		boolean checked = false;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if (checkbox.isChecked()) {
				checked = true;
			}
		}
		if (!checked) {
			return false;
		}
		return flag;
	}
	
	/**
	 * Copies the select-all state to every row checkbox.
	 */
	public void onCheck$chkSelectAllUpload(Event e) {
		setCheckBox(chkSelectAllUpload, gridUploadResult);
	}
	
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		boolean state = checkbox.isChecked();
		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			Checkbox chk = (Checkbox) row.getFirstChild();
			chk.setChecked(state);
		}
	}

	/**
	 * True only when every row is checked; an empty grid gives true.
	 */
	private boolean doCheckAll(List<Row> rows){
		boolean checked = true;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if(!checkbox.isChecked()){
				checked = false;
			}
		}
		return checked;
	}
	
}
