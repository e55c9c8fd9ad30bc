/*
 * Shows the signed-in user's rejected NAV transactions in two grids, one for CREATE_NAV entries
 * (upload) and one for UPDATE_NAV entries (edit), and lets the user cancel ticked entries or open
 * one for resubmission. init loads both lists from AVMEngine and gives each grid a renderer that
 * unpacks each entry's serialized FundPriceGroup into a checkbox, NAV date, investment manager and
 * Resubmit link. The row checkboxes and each grid's select-all box keep each other in step. A
 * delete button first checks that at least one row is ticked, then asks for confirmation. On
 * confirmation, confirmDialogDoYes cancels each ticked entry through FundPriceEngine and calls
 * init again to reload both grids.
 */
package draritor.avantrade.ut.web.nav.authorization;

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
import draritor.avantrade.ut.model.domain.FundPriceGroup;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UTNavRejectedListComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private Window winUTNavRejectedList;
	/**
	 * Enclosing window, cast in doAfterCompose; the Resubmit links take the resubmit window from
	 * it.
	 */
	private AbstractMainWindowRejected parent;
	private static final String UT = "ut";
	private static final String MODULE_NAME = "NAV";
	/**
	 * Select-all boxes, one per grid; row listeners tick one only while every row of its grid is
	 * ticked.
	 */
	private Checkbox chkSelectAllUpload, chkSelectAllEdit;
	private Grid gridUploadResult, gridEditResult;
	private SimpleListModel modelListUpload, modelListEdit;
	/**
	 * Static, so it is looked up once when the class loads and shared by all instances.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * Formats the NAV date in the cancel-success message; the renderers build their own formatter.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private final static Logger logger = LogManager.getLogger(UTNavOutgoingListComposer.class);
	private Label errCommonError, msgNoCheckedCreate, msgNoCheckedEdit;
	
	// Argument
	private static final String Action = "Action";

	// Value
	private static final String Create = "Create";
	private static final String Edit = "Edit";
	
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);

		// The cast throws ClassCastException unless this window sits directly inside an
		// AbstractMainWindowRejected; the parent is handed this window and later supplies the
		// resubmit window.
		parent  = (AbstractMainWindowRejected) winUTNavRejectedList.getParent();
		parent.setWinRejectedList(winUTNavRejectedList);
		init();
	}
	
	/**
	 * Renders one rejected CREATE_NAV entry per row. The checkbox must be the row's first child,
	 * because doCheckAll, doValidate, setCheckBox and confirmDialogDoYes all cast getFirstChild to
	 * Checkbox.
	 */
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2134196062424061031L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (AVMApplicationData) data);
			}
			
			private void renderDataRow(Row row, final AVMApplicationData data) {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
    			// An entry whose payload is not a FundPriceGroup gets no cells and no row value.
    			if(serializedData instanceof FundPriceGroup) {   	
				    UTReferenceLookupEngine utReferenceLookupEngine =  (UTReferenceLookupEngine) 
				    		ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				    // confirmDialogDoYes reads this value back to know which entry to cancel.
				    row.setValue(data);
					try {
						
						final FundPriceGroup fundPriceGroup = (FundPriceGroup) serializedData;
						Checkbox chk = new Checkbox();
			            chk.setParent(row);
			            chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
			 					private static final long serialVersionUID = 2510069075783191939L;

			 				@Override
			 			    public void onEvent(Event event) throws Exception {
			 				    if (event.getName().equals(Events.ON_CHECK)) {
			 				    	// Every tick or untick rescans the whole upload grid, so
			 				    	// select-all ends up ticked only if no row is left unticked.
			 				    	List<Row> rows = gridUploadResult.getRows().getChildren();
			 				    	if(doCheckAll(rows))
			 				    		chkSelectAllUpload.setChecked(true);
			 				    	else
			 				    		chkSelectAllUpload.setChecked(false);
			 				    }
			 				}
			 			});
						
			            SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			            new Label(sdf.format(fundPriceGroup.getNAVDate())).setParent(row);
						
			            String invManager;
			            UUID invManagerId = fundPriceGroup.getInvestmentManagerId();
			            // A group with no investment manager id is shown as All.
			            if(invManagerId != null) {
			            	invManager = utReferenceLookupEngine.getInvestmentManagerById(fundPriceGroup.getInvestmentManagerId())
									.getFullName();
			            }else {
			            	invManager = "All";
			            }
			            new Label(invManager).setParent(row);
						
			            A code = new A("Resubmit");
			            code.setParent(row);
			            code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						
						private static final long serialVersionUID = 4215998882370156005L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							// The detail page gets the parent's resubmit window, the raw AVM entry
							// and the group already deserialized from it.
							args.put("composer", parent.getWinResubmit());
							args.put("avmData", data);
							args.put("fundPriceGroup", fundPriceGroup);
							// The page path is the value of key zul.utNAVRejectedDetail in the ut
							// resource bundle.
							navigateTo(ResourceBundle.getBundle(UT).getString("zul.utNAVRejectedDetail"), 
									args, winUTNavRejectedList);
						}
					}
				});
					} catch (DraritorException e) {
						// A DraritorException is only logged; cells added before it stay in the
						// row, so the row can be short of columns.
						logger.error(e.getMessage(), e);
					}
    			}
			}
		};
	}

	/**
	 * Same layout as the upload renderer, but for rejected UPDATE_NAV entries. Here too a group
	 * with no investment manager shows "All".
	 */
	protected SerializableRowRenderer editGridRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1270629286236467998L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (AVMApplicationData) data);
			}
			
			private void renderDataRow(Row row, final AVMApplicationData data) {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
    			if(serializedData instanceof FundPriceGroup) {   	
				    UTReferenceLookupEngine utReferenceLookupEngine =  (UTReferenceLookupEngine) 
				    		ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				    row.setValue(data);
					try {						
						final FundPriceGroup fundPriceGroup = (FundPriceGroup) serializedData;
						Checkbox chk = new Checkbox();
			            chk.setParent(row);
			            chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
			 					private static final long serialVersionUID = -3756908352380848597L;

			 				@Override
			 			    public void onEvent(Event event) throws Exception {
			 				    if (event.getName().equals(Events.ON_CHECK)) {
			 				    	// Same check as in the upload grid, but against gridEditResult
			 				    	// and chkSelectAllEdit.
			 				    	List<Row> rows = gridEditResult.getRows().getChildren();
			 				    	if(doCheckAll(rows))
			 				    		chkSelectAllEdit.setChecked(true);
			 				    	else
			 				    		chkSelectAllEdit.setChecked(false);
			 				    }
			 				}
			 			});
						
			            SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			            new Label(sdf.format(fundPriceGroup.getNAVDate())).setParent(row);
						
			            String invManager;
			            UUID invManagerId = fundPriceGroup.getInvestmentManagerId();
			            if(invManagerId != null) {
			            	invManager = utReferenceLookupEngine.getInvestmentManagerById(invManagerId)
										.getFullName();
			            }else {
			            	invManager = "All";
			            }
			            new Label(invManager).setParent(row);
						
			            A code = new A("Resubmit");
			            code.setParent(row);
			            code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						
						private static final long serialVersionUID = -6316253252443816274L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("composer", parent.getWinResubmit());
							args.put("avmData", data);
							args.put("fundPriceGroup", fundPriceGroup);
							navigateTo(ResourceBundle.getBundle(UT).getString("zul.utNAVRejectedDetail"), 
									args, winUTNavRejectedList);
						}
					}
				});
					} catch (DraritorException e) {
						logger.error(e.getMessage(), e);
					}
    			}
			}
		};
	}
	
	/**
	 * Returns true only when every row's first-child checkbox is ticked, and true for an empty
	 * list. It walks all rows without stopping early.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if (!checkbox.isChecked())
				checked = false;
		}
		return checked;
	}
	
	/**
	 * Sets new renderers and new models on every call; confirmDialogDoYes relies on this to redraw
	 * both grids after cancelling.
	 */
	private void init(){
		try {
			gridUploadResult.setRowRenderer(createGridRowRenderer());
			
			// Both queries are limited to the authenticated user's id.
			UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();			
			int trxType = TransactionType.CREATE_NAV.getCode();
			List<AVMApplicationData> resultListUpload = avmEngine.getRejectedTransactions(userId, trxType);
			modelListUpload = new SimpleListModel(resultListUpload);
			gridUploadResult.setModel(modelListUpload);
			
			gridEditResult.setRowRenderer(editGridRowRenderer());
			
			// Reuses userId for the edit grid. A DraritorException from the first query skips this
			// grid and is only logged.
			trxType = TransactionType.UPDATE_NAV.getCode();
			List<AVMApplicationData> resultListEdit = avmEngine.getRejectedTransactions(userId, trxType);
			modelListEdit = new SimpleListModel(resultListEdit);
			gridEditResult.setModel(modelListEdit);
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Asks for confirmation only when at least one upload row is ticked; otherwise shows the
	 * create-side no-selection message.
	 */
	public void onClick$btnDeleteUpload(Event e){
		errCommonError.setVisible(false);
		List<Row> listRows = gridUploadResult.getRows().getChildren();
		if(doValidate(listRows)){
			HashMap<String, Object> arg = new HashMap<String, Object>();
			// Tells confirmDialogDoYes to work on the upload grid.
			arg.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		}else{
			msgNoCheckedCreate.setVisible(true);
		}
	}
	
	public void onClick$btnDeleteEdit(Event e){
		errCommonError.setVisible(false);
		List<Row> listRows = gridEditResult.getRows().getChildren();
		if(doValidate(listRows)){
			HashMap<String, Object> arg = new HashMap<String, Object>();
			// Tells confirmDialogDoYes to work on the edit grid.
			arg.put(Action, Edit);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		}else{
			msgNoCheckedEdit.setVisible(true);
		}
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// Holds the Create or Edit value put in by a delete handler; any other value matches
		// neither branch and does nothing.
		String action = args.get(Action).toString();
		try {
			if (action.equals(Create)) {
				// Ticks are read from the grid when the user confirms, not when the button was
				// pressed.
				List<Row> listRows = gridUploadResult.getRows().getChildren();
				FundPriceEngine fundPriceEngine =  (FundPriceEngine) 
	    		ContextHelper.getApplicationContext().getBean("FundPriceEngine");
				// Each ticked row is cancelled separately and gets its own success or error
				// dialog. A DraritorException on one row is only logged, and the loop moves on to the
				// next row.
				for(int i=0; i<listRows.size(); i++) {
					Row row = listRows.get(i);
					Checkbox chk = (Checkbox) row.getFirstChild();
					if(chk.isChecked()) {
						AVMApplicationData avmData = (AVMApplicationData) row.getValue();
						FundPriceGroup fundPriceGroup = (FundPriceGroup) 
								Serialization.deserializedObject(avmData.getSerializedData());
						try {
							ReturnCode returnCode = fundPriceEngine.cancelFundPrice(avmData);
							if (!returnCode.isError()) {
								// The success text is filled with the command description of the
								// entry's transaction type, the module name NAV and the formatted
								// NAV date.
								showInformationDialog(
										CommonFns.getLabel("msg.common.cancelsuccess", 
										new Object[] { 
										TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME,
										sdf.format(fundPriceGroup.getNAVDate()) }));
							} else {
								// On an error code, that code's message is filled with NAV and the
								// group's price group id.
								showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), 
										new Object[] { MODULE_NAME, fundPriceGroup.getPriceGroupId() }));
							}
						} catch (DraritorException e) {
							logger.error(e.getMessage(), e);
						}
					}
				}
				// Select-all is cleared before init rebuilds the grid; the new row checkboxes also
				// start unticked.
				chkSelectAllUpload.setChecked(false);
				init();
			} else if (action.equals(Edit)) {
				List<Row> listRows = gridEditResult.getRows().getChildren();
				// Same per-row cancellation as the Create branch, here on the edit grid, with the
				// engine fetched for each ticked row.
				for(int i=0; i<listRows.size(); i++) {
					Row row = listRows.get(i);
					Checkbox chk = (Checkbox) row.getFirstChild();	
					if(chk.isChecked()) {	
						FundPriceEngine fundPriceEngine =  (FundPriceEngine) 
			    		ContextHelper.getApplicationContext().getBean("FundPriceEngine");
						AVMApplicationData avmData = (AVMApplicationData) row.getValue();
						FundPriceGroup fundPriceGroup = (FundPriceGroup) 
								Serialization.deserializedObject(avmData.getSerializedData());
						try {
							ReturnCode returnCode = fundPriceEngine.cancelFundPrice(avmData);
							if (!returnCode.isError()) {
								showInformationDialog(
										CommonFns.getLabel("msg.common.cancelsuccess", 
										new Object[] { 
										TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME,
										sdf.format(fundPriceGroup.getNAVDate()) }));
							} else {
								showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), 
										new Object[] { MODULE_NAME, fundPriceGroup.getPriceGroupId() }));
							}
						} catch (DraritorException e){
							logger.error(e.getMessage(), e);
						}
					}
				}
				chkSelectAllEdit.setChecked(false);
				init();
			}
		} catch (Exception e) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", CommonFns.getLabel("msg.common.systemerror"));
			map.put("Notification", e.getMessage());
			this.navigateTo(ResourceHelper.getUtResource("zul.Notify"), map,
					winUTNavRejectedList);
		}
	}
	
	/**
	 * True when at least one row's first-child checkbox is ticked; an empty list gives false.
	 */
	public boolean doValidate(List<Row> rows){
		boolean checked = false;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if (checkbox.isChecked()) checked = true;
		}
		return checked;
	}
	
	public void onCheck$chkSelectAllUpload(Event e){
		setCheckBox(chkSelectAllUpload, gridUploadResult);
	}
	
	public void onCheck$chkSelectAllEdit(Event e){
		setCheckBox(chkSelectAllEdit, gridEditResult);
	}
	
	/**
	 * Copies the select-all box's current state onto the first-child checkbox of every row in the
	 * given grid.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		boolean state = checkbox.isChecked();
		for(int i=0; i<rows; i++) {
			Row row = listRows.get(i);				
			Checkbox chk = ((Checkbox)row.getFirstChild());				
			chk.setChecked(state);
		}
	}
	
}
