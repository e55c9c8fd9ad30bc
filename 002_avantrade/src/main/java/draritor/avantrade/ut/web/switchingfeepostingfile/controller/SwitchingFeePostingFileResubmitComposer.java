/*
 * Shows the posting files of one rejected group so their exchange rates can be edited, and sends
 * the checked files on to the resubmit confirmation page. doAfterCompose reads the manager name,
 * rejector name and date passed by the rejected-list link. It registers this window with the
 * parent, then renders the result of Cloner.clone on the passed file list. Each rendered row adds
 * a checkbox wrapper to lstPostingFile. Resubmit collects the checked files and pairs each one
 * with the file of the same AVM transaction id in the passed list. It then navigates with both
 * lists and the header values; Back returns to the rejected list window held by the parent.
 */
package draritor.avantrade.ut.web.switchingfeepostingfile.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.MonthShort;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.web.util.CheckBoxValueWrapper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class SwitchingFeePostingFileResubmitComposer extends CommonComposer {
	private static final Logger log = LogManager.getLogger(SwitchingFeePostingFileApprovalComposer.class);
	private static final long serialVersionUID = 1L;
	
	private AbstractMainWindowRejected parent;
	private Window winUTSwitchingFeePostingFileResubmit;
    private Grid grid;
    private Checkbox chkAll;
    private Label errCheckEmpty;
    
    /**
     * Checkbox wrappers for the rows currently drawn. They are refilled on every render and
     * cleared before an exchange rate change redraws the grid.
     */
    List<CheckBoxValueWrapper<ManagementFeePostingFile>> lstPostingFile = new ArrayList<CheckBoxValueWrapper<ManagementFeePostingFile>>();
	
	public static final String ARGS_LST_POSTING_FILE			= "lstPostingFile";
	public static final String ARGS_LST_PREV_POSTING_FILE		= "lstPrevPostingFile";
	public static final String ARGS_INV_MANAGER					= "invManager";
	public static final String ARGS_REJECTOR_NAME				= "rejectorName";
	public static final String ARGS_REJECT_DATE					= "rejectionDate";
	public static final String ZUL_RESUBMIT_CONFIRMATION_PAGE 	= "zul.utSwitchingFeePostingFileResubmitConfirm";
	
	List<ManagementFeePostingFile> postingFiles;
	String invManagerName;
	String rejectorName;
	String rejectionDate;
	ListModelList lstModel;
	
	
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winUTSwitchingFeePostingFileResubmit.getParent();
		parent.setWinResubmit(winUTSwitchingFeePostingFileResubmit);
		// These values come from the argument map built by the rejected-list composer's getArgs.
		invManagerName = (String) arg.get(ARGS_INV_MANAGER);
		rejectorName = (String) arg.get(ARGS_REJECTOR_NAME);
		rejectionDate = (String) arg.get(ARGS_REJECT_DATE);
		
		
		grid.setRowRenderer(createGridRowRenderer());
		
		// The grid shows and edits the cloned list, while getPrevPostingFile reads the list still
		// held in arg.
		postingFiles = (List<ManagementFeePostingFile>) Cloner.clone(arg.get(ARGS_LST_POSTING_FILE));
		lstModel = new ListModelList(postingFiles);
		grid.setModel(lstModel);
	}
	
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -4888807153606524335L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ManagementFeePostingFile)data);
			}

			private void renderDataRow(Row row, final ManagementFeePostingFile data) throws DraritorException{
				row.setValue(data);

				Checkbox chk = new Checkbox();
				chk.setParent(row);
				lstPostingFile.add(new CheckBoxValueWrapper<ManagementFeePostingFile>(chk, data));

				chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
					@Override
					public void onEvent(Event event) throws Exception {
						Checkbox chk = (Checkbox) event.getTarget();
						if (!chk.isChecked()) {
							chkAll.setChecked(false);
						}
					}
				});
				// Needs a beginDateRange of at least 8 characters. For "01032024", characters 2 to
				// 4 give the month code "03" and characters 4 to 8 give the year "2024".
				String period = data.getBeginDateRange().substring(2,4);
				new Label(MonthShort.fromCode(period).getValue()).setParent(row);
				String year = data.getBeginDateRange().substring(4,8);
				new Label(year).setParent(row);
				new Label(data.getProductName()).setParent(row);
				new Label(data.getFeeAmountLcy().toString()).setParent(row);
				
				// Editable exchange rate; changing it re-renders the grid.
				final Decimalbox dbExchangeRate = new Decimalbox();
				dbExchangeRate.setValue(data.getExchangeRate());					
				dbExchangeRate.setParent(row);
				dbExchangeRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = -164889789466708140L;

					@Override
					public void onEvent(Event event) throws Exception {
						// Only onChange triggers the update, although the listener is registered
						// for that event alone.
						if (event.getName().equals(Events.ON_CHANGE)) {
							data.setExchangeRate(dbExchangeRate.getValue());
							// Setting the same model again re-renders every row, so the local
							// currency column is recalculated with the new rate. Wrappers are
							// cleared first because each redraw adds new, unchecked checkboxes.
							lstPostingFile.clear();
							grid.setModel(lstModel);
						}
						
					}
				});
				
				// Fee amount times exchange rate, e.g. 100.50 × 15000 = 1507500.00, since
				// BigDecimal adds the scales. An empty rate, for example after the Decimalbox is
				// cleared, shows no amount.
				BigDecimal feeAmountIdr = data.getExchangeRate() == null ? null : data.getFeeAmountLcy().multiply(data.getExchangeRate());
				new Label(feeAmountIdr == null ? "" : feeAmountIdr.toString()).setParent(row);
				// The tax amount is shown as stored and does not change when the exchange rate is
				// edited.
				new Label(data.getTaxAmount().toString()).setParent(row);	
			}
		};
	}
	
	/**
	 * Sets every tracked row checkbox to chkAll's state. After an exchange rate redraw, only the
	 * new checkboxes are tracked.
	 */
	public void onCheck$chkAll(Event e){
		for (CheckBoxValueWrapper<ManagementFeePostingFile> chkWrapper : lstPostingFile) {
			chkWrapper.getCheckbox().setChecked(chkAll.isChecked());
		}
	}
	
	/**
	 * Returns the file objects from checked rows, which carry any exchange rate edits, in render
	 * order.
	 */
	private ArrayList<ManagementFeePostingFile> getCheckedValue() {
		ArrayList<ManagementFeePostingFile> postingFiles = new ArrayList<ManagementFeePostingFile>();
		for (CheckBoxValueWrapper<ManagementFeePostingFile> chkWrapper : lstPostingFile) {
			if (chkWrapper.getCheckbox().isChecked()) {
				postingFiles.add(chkWrapper.getValue());
			}
		}

		return postingFiles;
	}
	
	/**
	 * Goes back to the rejected list window that the rejected-list composer registered on the
	 * parent.
	 */
	public void onClick$btnBack(){
		backTo(parent.getWinRejectedList(), winUTSwitchingFeePostingFileResubmit);
	}
	
	/**
	 * Shows the error label when nothing is checked. Otherwise it passes the checked files and
	 * their matching originals from arg to the confirmation page.
	 */
	public void onClick$btnResubmit(Event e) throws DraritorException{
		if(getCheckedValue().isEmpty()){
			errCheckEmpty.setVisible(true);
		}else{
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("Notifications", "Upfront Fee Posting File has been Resubmit");
			List<ManagementFeePostingFile> resubmitPostingFiles = getCheckedValue(); 
			List<ManagementFeePostingFile> prevPostingFiles = getPrevPostingFile(resubmitPostingFiles);
			args.put(ARGS_LST_POSTING_FILE, resubmitPostingFiles);
			args.put(ARGS_LST_PREV_POSTING_FILE, prevPostingFiles);
			args.put(ARGS_INV_MANAGER, invManagerName);
			args.put(ARGS_REJECTOR_NAME, rejectorName);
			args.put(ARGS_REJECT_DATE, rejectionDate);
			navigateTo(ResourceHelper.getUtResource(ZUL_RESUBMIT_CONFIRMATION_PAGE), args, winUTSwitchingFeePostingFileResubmit);

		}
	}
	
	/**
	 * Each resubmitted file's AVM transaction id must be non-null. For every resubmitted file,
	 * each original with an equal id is added, so the result follows the resubmit order.
	 */
	private List<ManagementFeePostingFile> getPrevPostingFile(List<ManagementFeePostingFile> resubmitPostingFiles) {
		List<ManagementFeePostingFile> prevPostingFiles = new ArrayList<ManagementFeePostingFile>();
		List<ManagementFeePostingFile> avmPostingFiles = (List<ManagementFeePostingFile>) arg.get(ARGS_LST_POSTING_FILE);
		for(ManagementFeePostingFile resubmitPostingFile : resubmitPostingFiles){
			for(ManagementFeePostingFile avmPostingFile : avmPostingFiles){
				if(resubmitPostingFile.getAvmTrxId().equals(avmPostingFile.getAvmTrxId())){
					prevPostingFiles.add(avmPostingFile);
				}
			}
		}
		
		return prevPostingFiles;
	}

}
