/*
 * Shows a list of management-fee posting files, passed in as an argument, with a checkbox on each
 * row so the user can authorize or reject the ticked ones. doAfterCompose registers the window as
 * its parent's detail view, reads the arguments and binds the list to the grid. The row renderer
 * records every checkbox in lstCheckbox, which getCheckedValue later scans. The approve and reject
 * handlers store the selection in a field and open a confirm dialog; confirmDialogDoYes then reads
 * the ACTION entry, calls doAuthorize or doReject (which read that field) and navigates to a
 * notification page.
 */
package draritor.avantrade.ut.web.upfrontfeepostingfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.MonthShort;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.model.engine.ManagementFeePostingFileEngine;
import draritor.avantrade.ut.web.util.CheckBoxValueWrapper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UpfrontFeePostingFileApprovalDetailComposer extends CommonComposer{
	private static final Logger log = LogManager.getLogger(UpfrontFeePostingFileApprovalDetailComposer.class);
	private static final long serialVersionUID = 1L;
	
	private AbstractMainWindowApproval parent;
	
	private Window winUTUpfrontFeePostingFileApprovalDetail;
	
	private Grid grid;
	private Checkbox chkAll;
	private Textbox txtRejectionNote;
	
	private Label errCheckEmpty;
	private Label errRejectionNoteEmpty;
	
	/**
	 * Grid model wrapping the argument list as given, so rows render in the list's order.
	 */
	private ListModelList lstModel;
	
	/**
	 * Key in the args map given to showConfirmDialog and handed back to confirmDialogDoYes; its
	 * value is AUTHORIZE or REJECT and picks the branch to run.
	 */
	private static final String ACTION = "ACTION";
	private static final String AUTHORIZE = "AUTHORIZE";
	private static final String REJECT = "REJECT";
	
	/**
	 * Keys the opening page uses for its arguments; the value under lstPostingFile must be a List
	 * of ManagementFeePostingFile.
	 */
	public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";
	public static final String ARGS_INV_MANAGER_NAME = "invManager";
	public static final String ARGS_SUBMITTER_NAME = "submitterName";
	public static final String ARGS_SUBMIT_DATE = "submitDate";
	
	/**
	 * One wrapper per rendered row, pairing its checkbox with its posting file; the select-all
	 * handler and getCheckedValue both work only on these entries.
	 */
	private List<CheckBoxValueWrapper<ManagementFeePostingFile>> lstCheckbox = new ArrayList<>();
	
	/**
	 * Selections captured when approve or reject is clicked and read only after the user confirms,
	 * by doAuthorize or doReject.
	 */
	ArrayList<ManagementFeePostingFile> lstAuthorizePostingFile;
	ArrayList<ManagementFeePostingFile> lstRejectPostingFile;
	List<ManagementFeePostingFile> lstPostingFile;
	
	String invManagerName;
	String submitterName;
	String submitDate;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The window must sit under an AbstractMainWindowApproval, or this cast throws;
		// registering it as the detail window lets the parent switch between summary and detail.
		parent = (AbstractMainWindowApproval)winUTUpfrontFeePostingFileApprovalDetail.getParent();
		parent.setWinDetail(winUTUpfrontFeePostingFileApprovalDetail);
		
		invManagerName = (String)arg.get(ARGS_INV_MANAGER_NAME);
		submitterName = (String)arg.get(ARGS_SUBMITTER_NAME);
		submitDate = (String)arg.get(ARGS_SUBMIT_DATE);
		
		// The renderer is set before the model so each row is drawn through it, which also fills
		// lstCheckbox.
		grid.setRowRenderer(createGridRowRenderer());
		
		// Unchecked cast; the list must not be null, because size() is called on it right after.
		lstPostingFile = (List<ManagementFeePostingFile>)arg.get(ARGS_LST_POSTING_FILE);
		
		log.info("data length: " + lstPostingFile.size());
		
		lstModel = new ListModelList(lstPostingFile);
		grid.setModel(lstModel);
	}
	
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer(){

			private static final long serialVersionUID = -7487948194458148674L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ManagementFeePostingFile)data);
			}
			
			private void renderDataRow(Row row, final ManagementFeePostingFile data) throws DraritorException {
				// The checkbox is the row's first cell; the remaining cells are labels in column
				// order.
				final Checkbox chk = new Checkbox();
				chk.setParent(row);
				lstCheckbox.add(new CheckBoxValueWrapper<>(chk, data));
				
				// Unticking any row also unticks chkAll, so select-all does not claim a full
				// selection; ticking a row leaves chkAll unchanged.
				chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
					
					@Override
					public void onEvent(Event event) throws Exception {
						Checkbox chk = (Checkbox)event.getTarget();
						if(chk.isChecked() == false){
							chkAll.setChecked(false);
						}
					}
				});
				
				// beginDateRange needs at least 8 characters: for "01032024" the month code is
				// "03" and the year is "2024"; a shorter value throws
				// StringIndexOutOfBoundsException.
				String period = data.getBeginDateRange().substring(2, 4);
				new Label(MonthShort.fromCode(period).getValue()).setParent(row);
				log.info("period: " + MonthShort.fromCode(period).getValue());
				
				String year = data.getBeginDateRange().substring(4, 8);
				new Label(year).setParent(row);
				log.info("year: " + year);
				
				new Label(data.getProductName()).setParent(row);
				log.info("product name: " + data.getProductName());
				
				// Each amount is shown through toString(), so a null fee, rate or tax value fails
				// the row render.
				new Label(data.getFeeAmountLcy().toString()).setParent(row);
				log.info("Amount LCY: " + data.getFeeAmountLcy());
				
				new Label(data.getExchangeRate().toString()).setParent(row);
				log.info("exchange rate: " + data.getExchangeRate());
				
				new Label(data.getFeeAmountIdr().toString()).setParent(row);
				log.info("fee amount IDR: " + data.getFeeAmountIdr());
				
				new Label(data.getTaxAmount().toString()).setParent(row);
				log.info("tax amount: " + data.getTaxAmount());
				
			}
		};
	}
	
	/**
	 * Returns to the summary window that the parent holds.
	 */
	public void onClick$btnBack(){
		backTo(parent.getWinSummary(), winUTUpfrontFeePostingFileApprovalDetail);
	}
	
	/**
	 * With nothing ticked, the error label is shown and no dialog opens.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException{
		if(getCheckedValue().isEmpty()){
			errCheckEmpty.setVisible(true);
		} else {
			Map<String, Object> args = new HashMap<String, Object>();
			
			// The old selection list is emptied before the field is pointed at the fresh list
			// built by getCheckedValue.
			if(lstAuthorizePostingFile != null && !lstAuthorizePostingFile.isEmpty()){
				lstAuthorizePostingFile.clear();
			}
			
			lstAuthorizePostingFile = getCheckedValue();
			args.put(ACTION, AUTHORIZE);
			showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), args);
		}
	}
	
	/**
	 * Rejecting needs both a selection and a rejection note; the note is checked only once
	 * something is ticked.
	 */
	public void onClick$btnReject(Event e) throws DraritorException{
		if(getCheckedValue().isEmpty()){
			errCheckEmpty.setVisible(true);
		} else if(doValidate()){
			Map<String, Object> args = new HashMap<String, Object>();
			
			if(lstRejectPostingFile != null && !lstRejectPostingFile.isEmpty()){
				lstRejectPostingFile.clear();
			}
			
			lstRejectPostingFile = getCheckedValue();
			args.put(ACTION, REJECT);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), args);
		}
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String)args.get(ACTION);
		Map<String, Object> params = new HashMap<>();
		ReturnCode returnCode;
		
		params.put("zul", parent.getCreateZul());
		
		if(AUTHORIZE.equals(action)){
			returnCode = null;
			params.put("zul", parent.getCreateZul());
			params.put("title", CommonFns.getLabel("lbl.ut.upfrontfee.postingfile.approval.notification.approve"));
			
			try{
				// A null return code would throw at isError() and end in the catch block with the
				// failure message.
				returnCode = doAuthorize();
				
				if(returnCode.isError() == false){
					params.put("Notification", CommonFns.getLabel("msg.ut.upfrontfee.postingfile.approval.approve.success"));
				} else {
					params.put("Notification", CommonFns.getLabel("msg.ut.upfrontfee.postingfile.approval.approve.fail"));
				}
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), 
						params, winUTUpfrontFeePostingFileApprovalDetail);
			} catch (Exception ex){
				log.error(ex.getMessage(), ex);
				params.put("Notification", CommonFns.getLabel("msg.ut.upfrontfee.postingfile.approval.approve.fail"));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), 
						params, winUTUpfrontFeePostingFileApprovalDetail);
			}
		} else if(REJECT.equals(action)){
			returnCode = null;
			params.put("zul", parent.getCreateZul());
			params.put("title", CommonFns.getLabel("lbl.ut.upfrontfee.postingfile.approval.notification.reject"));
			
			try{
				returnCode = doReject();
				
				if(returnCode.isError() == false){
					params.put("Notification", CommonFns.getLabel("msg.ut.upfrontfee.postingfile.approval.reject.success"));
				} else {
					params.put("Notification", CommonFns.getLabel("msg.ut.upfrontfee.postingfile.approval.reject.fail"));
				}
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), 
						params, winUTUpfrontFeePostingFileApprovalDetail);
			} catch (Exception ex){
				log.error(ex.getMessage(), ex);
				params.put("Notification", CommonFns.getLabel("msg.ut.upfrontfee.postingfile.approval.reject.fail"));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), 
						params, winUTUpfrontFeePostingFileApprovalDetail);
			}
		}
	}
	
	/**
	 * The engine bean is looked up by name on each call; the chosen files are authorized under the
	 * upfront-fee transaction type and module.
	 */
	private ReturnCode doAuthorize() throws DraritorException{
		ManagementFeePostingFileEngine postingFileEngine = (ManagementFeePostingFileEngine)ContextHelper.getApplicationContext()
				.getBean("managementFeePostingFileEngine");
		
		ReturnCode result = postingFileEngine.authorizeManagementFeePostingFile(
				lstAuthorizePostingFile,
				TransactionType.CREATE_UPFRONT_FEE_POSTING_FILE,
				Module.UPFRONT_FEE_POSTING_FILE);
		
		return result;
	}
	
	/**
	 * Same lookup as doAuthorize, and the rejection note's current text is passed along with the
	 * files.
	 */
	private ReturnCode doReject() throws DraritorException{
		ManagementFeePostingFileEngine postingFileEngine = (ManagementFeePostingFileEngine)ContextHelper.getApplicationContext()
				.getBean("managementFeePostingFileEngine");
		
		ReturnCode result = postingFileEngine.rejectManagementFeePostingFile(
				lstRejectPostingFile,
				TransactionType.CREATE_UPFRONT_FEE_POSTING_FILE,
				Module.UPFRONT_FEE_POSTING_FILE,
				txtRejectionNote.getValue());
		
		return result;
	}
	
	/**
	 * Copies chkAll's state onto every checkbox recorded in lstCheckbox.
	 */
	public void onCheck$chkAll(Event e){
		for(CheckBoxValueWrapper<ManagementFeePostingFile> chkWrapper : lstCheckbox){
			chkWrapper.getCheckbox().setChecked(chkAll.isChecked());
		}
	}
	
	/**
	 * Builds a new list of the ticked rows' posting files in render order; it is empty when
	 * nothing is ticked, which the approve and reject handlers test.
	 */
	private ArrayList<ManagementFeePostingFile> getCheckedValue(){
		ArrayList<ManagementFeePostingFile> lstTransfer = new ArrayList<>();
		
		for(CheckBoxValueWrapper<ManagementFeePostingFile> chkWrapper : lstCheckbox){
			if(chkWrapper.getCheckbox().isChecked()){
				lstTransfer.add(chkWrapper.getValue());
			}
		}
		
		return lstTransfer;
	}
	
	/**
	 * Returns false when ComponentValidation reports the note box empty, with
	 * errRejectionNoteEmpty passed as the label for that check.
	 */
	public boolean doValidate(){
		boolean flag = true;
		
		if(ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)){
			flag = false;
		}
		
		return flag;
	}
}
