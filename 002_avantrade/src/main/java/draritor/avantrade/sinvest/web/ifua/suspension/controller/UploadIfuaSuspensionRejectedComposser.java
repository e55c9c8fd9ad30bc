/*
 * Lists the signed-in user's rejected CREATE_IFUA_SUSPENSION transactions with a checkbox per row
 * and cancels the ticked ones through UTTransactionUploadEngine. doAfterCompose registers the
 * window with the rejected-list parent and calls init, which installs the renderer and loads the
 * model; the same init reloads the grid after cancelling. The renderer stores each
 * AVMApplicationData as the row value and makes the checkbox the row's first child, and the
 * select-all, validation and cancel code all read rows through those two facts. Delete asks for
 * confirmation first, and confirmDialogDoYes performs the cancel.
 */
package draritor.avantrade.sinvest.web.ifua.suspension.controller;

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
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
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
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UploadIfuaSuspensionRejectedComposser extends CommonComposer {

	private static final long serialVersionUID = 1L;
    private Window winUploadIfuaSuspensionRejected;
    private AbstractMainWindowRejected parent;
    private static final String UT = "ut";
	private static final String MODULE_NAME = "Upload Ifua Suspension";
	private Checkbox chkSelectAllIfua;
	private Grid grdIfuaSuspension;
	private SimpleListModel createModel;
	private static final String ENGINE_ID = "UTTransactionUploadEngine";
    private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class); 
	/**
	 * sdf formats the created date in the cancel success message, while format below formats
	 * submit times in the grid.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final Logger logger = LogManager.getLogger(UploadIfuaSuspensionRejectedComposser.class);
	private final SimpleDateFormat format = new SimpleDateFormat(ResourceHelper.getFoundationResource("date.format.authorizationformat"));
	private Label errCommonError;
	private Label errEmptyIfuaSelected;
	/**
	 * Key and value put in the confirm dialog's argument map so confirmDialogDoYes can tell which
	 * action was confirmed.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowRejected or the cast throws.
		parent = (AbstractMainWindowRejected)winUploadIfuaSuspensionRejected.getParent();
		parent.setWinRejectedList(winUploadIfuaSuspensionRejected);	
		
		init();		
	}

	protected SerializableRowRenderer createGridRowRenderer()
	{
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1L;

			@Override
			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (AVMApplicationData) data);
			}

			private void renderDataRow(Row row, final AVMApplicationData data)
			{			
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());			
				// Rows whose payload is not an upload group get no cells and no row value.
				if (serializedData instanceof UTTransactionUploadGroup)
				{
					// Stored first so confirmDialogDoYes can read the AVMApplicationData back from
					// the row.
					row.setValue(data);
					// Any exception while building the cells is logged and leaves the row with the
					// cells added so far.
					try
					{
						final UTTransactionUploadGroup ifuaSuspension = (UTTransactionUploadGroup) serializedData;
						Checkbox chk = new Checkbox();
						// Added before any other cell, because every loop over the rows casts the
						// first child to Checkbox.
						chk.setParent(row);
						
						chk.addEventListener("onCheck", new SerializableEventListener() {

							private static final long serialVersionUID = 1L;
							
							@Override
							public void onEvent(Event event) throws Exception {
								// Each tick or untick recomputes the header box: ticking the last
								// unticked row turns select-all on, and unticking any row turns it
								// off.
								if (event.getName().equals("onCheck")) {
									List<Row> rows = grdIfuaSuspension.getRows().getChildren();	
									chkSelectAllIfua.setChecked(doCheckAll(rows));
								}
							}
						});
						
						final A code = new A(ifuaSuspension.getTrxIfuaSuspensionUpload().getFileName());
						code.setParent(row);
						code.addEventListener("onClick", new SerializableEventListener() {

							private static final long serialVersionUID = 4215998882370156005L;

							@Override
							public void onEvent(Event event)
									throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									Map<String, Object> args = new HashMap<String, Object>();
									args.put("composer", parent.getWinResubmit());
									args.put("AVMData", data);
									args.put("ifuaSuspension", ifuaSuspension);
									args.put("filename", ifuaSuspension.getTrxIfuaSuspensionUpload().getFileName());
									args.put("submitterName", ifuaSuspension.getCreatedBy());
									args.put("trxDate", format.format(data.getSubmitTime()));
								}
							}
						});
						String submitterName = ifuaSuspension.getCreatedBy();
						new Label(submitterName).setParent(row);
						new Label(format.format(data.getSubmitTime())).setParent(row);
					}
					catch(Exception e)
					{
						logger.error(e.getMessage(), e);
					}
				}
			}		

		};
	}
    
    /**
     * Returns true only when every row is ticked; an empty list gives true. Example: ticks true,
     * false, true give false.
     */
    private boolean doCheckAll(List<Row> rows){
		boolean checked = true;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if(checkbox.isChecked()==false){
				checked = false;
			};
		}
		return checked;
	}
	
	/**
	 * Installs the renderer before the model, then loads rejected transactions for the current
	 * user; a DraritorException is logged and the grid keeps its previous model.
	 */
	private void init(){
		try{
			
			grdIfuaSuspension.setRowRenderer(createGridRowRenderer());
			
			UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			int trxType = TransactionType.CREATE_IFUA_SUSPENSION.getCode();
			List<AVMApplicationData> resultListUpload = avmEngine.getRejectedTransactions(userId, trxType);
			
			createModel = new SimpleListModel(resultListUpload);	
	        grdIfuaSuspension.setModel(createModel);	
		} catch(DraritorException ex)
		{
			logger.error(ex.getMessage(),ex);			
		}
	}
	
	/**
	 * Hides the common error and, when at least one row is ticked, asks for confirmation tagged
	 * Action=Create; otherwise it shows the empty-selection message.
	 */
	public void onClick$btnDeleteIfua(Event e){
		errCommonError.setVisible(false);
		List<Row> listRows = grdIfuaSuspension.getRows().getChildren();
		if(doValidate(listRows)){
			HashMap<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		} else {
        	errEmptyIfuaSelected.setVisible(true);
		}
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// Cancels each ticked row through the engine, with one dialog per row showing either
		// success or the engine's error message. A DraritorException on one row is logged and the
		// loop moves on to the next row.
		String action = args.get(Action).toString();	
		try{
			// Only the Create action is handled; any other value does nothing.
			if (action.equals(Create)) {
				List<Row> listRows = grdIfuaSuspension.getRows().getChildren();	
				// The engine is fetched by bean name on each confirmation.
				UTTransactionUploadEngine engine = (UTTransactionUploadEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);			
				ReturnCode returnCode;
				AVMApplicationData avmData;
				UTTransactionUploadGroup utTransactionUploadGroup; 
				for(int i=0; i < listRows.size(); i++){
					Row row = listRows.get(i);
					Checkbox chk = (Checkbox) row.getFirstChild();
					if(chk.isChecked()){
						avmData = (AVMApplicationData) row.getValue();
						// Deserialized only to supply the created date and group id for the
						// dialogs.
						utTransactionUploadGroup = (UTTransactionUploadGroup)Serialization.deserializedObject(avmData.getSerializedData());
						try {
							returnCode = engine.cancelIfuaSuspension(avmData);
							if (!returnCode.isError()) {
								showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object []{ TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, sdf.format(utTransactionUploadGroup.getCreatedDate())}));
							} else {
								showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] {MODULE_NAME, utTransactionUploadGroup.getUtTransactionUploadGroupId() }));
							}
						} catch (DraritorException e) {
							logger.error(e.getMessage(), e);
						}
					}
				}
				// After the loop the header box is cleared, and init re-reads the rejected list
				// and replaces the grid model.
				chkSelectAllIfua.setChecked(false);
				init();
			}
		} catch (Exception e){
			// Any other exception inside the try navigates to the Notify page with the
			// system-error title and the exception's message.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", CommonFns.getLabel("msg.common.systemerror"));
			map.put("Notification", e.getMessage());
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), map, winUploadIfuaSuspensionRejected);
		}
	}
	
	/**
	 * Returns true when at least one row is ticked; an empty list gives false. Example: ticks
	 * false, true, false give true.
	 */
	public boolean doValidate(List<Row> rows){
		boolean checked = false;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if(checkbox.isChecked()==true){
				checked = true;
			};
		}
		return checked;
	}
	
	public void onCheck$chkSelectAllIfua(Event e){
		setCheckBox(chkSelectAllIfua, grdIfuaSuspension);
	}
	
	/**
	 * Copies the header box's state to every row's checkbox, so ticking it ticks all rows and
	 * unticking clears them all.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid){
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		
		boolean state = checkbox.isChecked();
		for(int i=0; i < rows; i++){
			Row row = listRows.get(i);
			Checkbox chk = (Checkbox) row.getFirstChild();
			chk.setChecked(state);
		}
	}
}
