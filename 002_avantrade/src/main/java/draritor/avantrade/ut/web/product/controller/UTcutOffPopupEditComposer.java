/*
 * Edits one redemption cut-off schedule in a popup. On open, the date and time inputs are filled
 * from the CutOff passed as modelCutOff and its id is kept. On OK the inputs are validated,
 * written back into that CutOff, stored as a parent attribute and handed to an optional caller,
 * and then the popup closes. Validation takes its context from the same creation arguments: the
 * previous from and to dates, the count of redemption transactions and the list of cut-offs
 * already added.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.TimeboxRefined;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.domain.CutOff;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class UTcutOffPopupEditComposer extends CommonComposer {
	
	

	private static final long serialVersionUID = 6902398858041904022L;
	
	/* declaration UI */
	private Window winScheduleCutOffPopupEdit;

	/* declaration zul component */
	private UUID cutOffId;
	private DateboxRefined dbCutOffRedemption;
	private DateboxRefined dbCutOffDateToRedemption;
	private DateboxRefined dbValueCutOffRedemption;
	private TimeboxRefined tbCutOffRedemption;
	private TimeboxRefined tbCutOffRedemptionHourTo;
	private Label errValueCutOffDateGreaterThanCutOffDate;
	private Label errCutOffDateFromInvalid;
	private Label errCutOffDateToInvalid;
	private Label errDuplicateCutOffDate;
	private Label errOngoingTransactionOnCutOffDate;
	private Label errCutOffFromGreaterThanCutOffTo;

	/* override method */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		/* setting initial value */	
		cutoffRedemption();
	}
	
	/* private method */
	
	private void cutoffRedemption() {
		
		CutOff co = (CutOff) arg.get("modelCutOff");
		
		dbCutOffRedemption.setValue(co.getCutOffDate());
		dbValueCutOffRedemption.setValue(co.getValueDate());
		tbCutOffRedemption.setValue(co.getCutOffTime());
		dbCutOffDateToRedemption.setValue(co.getCutOffDateTo());
		tbCutOffRedemptionHourTo.setValue(co.getCutOffTimeTo());
		
		// Kept so that the duplicate check can skip the entry being edited when it walks the added
		// list.
		cutOffId = co.getCutOffId();
		
	}
	
	/* event */
	
	/* button cancel on popup */
	public void onClick$btnCancelSchedulePopup(Event e) {
		// Closes without writing anything back, so the CutOff keeps its earlier values.
		winScheduleCutOffPopupEdit.onClose();
	}
	
	/* button ok */
	public void onClick$btnOk(Event e) throws DraritorException { 
		if(validateAddSchedulePopup()) {
			
			CutOff co = (CutOff) arg.get("modelCutOff");
			// A new random id replaces the one read at open, so the CutOff handed back no longer
			// carries the id used by the duplicate check.
			co.setCutOffId(UUID.randomUUID());
			
			/* setting value popup */
				co.setCutOffDate(DateUtil.getDateOnly(dbCutOffRedemption.getValue()));
				co.setCutOffTime(tbCutOffRedemption.getValue());
				co.setValueDate(DateUtil.getDateOnly(dbValueCutOffRedemption.getValue()));
				// The type is always set to redemption, whatever type the CutOff had when it was
				// passed in.
				co.setCutOffType(CutOffType.CutOffRedemption.getCode());
				co.setCutOffDateTo(DateUtil.getDateOnly(dbCutOffDateToRedemption.getValue()));
				co.setCutOffTimeTo(tbCutOffRedemptionHourTo.getValue());
			
			/* record on click ok on popup */
			if(arg.get("processName").equals(ProcessName.CREATE)) {
				// The attribute is set only for the create, edit and resubmit process names; the
				// caller below is notified for any process.
				winScheduleCutOffPopupEdit.getParent().setAttribute("cutOffRedemptionAttribute", co);
			}
			if(arg.get("processName").equals(ProcessName.EDIT_EDIT)) {
				winScheduleCutOffPopupEdit.getParent().setAttribute("cutOffRedemptionAttribute", co);
			}
			if(arg.get("processName").equals(ProcessName.RESUBMIT)) {
				winScheduleCutOffPopupEdit.getParent().setAttribute("cutOffRedemptionAttribute", co);
			}
			
			// The caller is optional; when present it gets the edited CutOff together with the row
			// index passed at open.
			UTCutOffPopupEditCallerInterface caller = (UTCutOffPopupEditCallerInterface) arg.get("caller");
				if(caller != null) {				
					caller.doAfterEditCutOffRedemption((Integer) arg.get("index"), co);
				}
			winScheduleCutOffPopupEdit.onClose();	
		}	
		
	}
	 
	/* private method validation */
	private  boolean validateAddSchedulePopup() throws DraritorException{
		
		// Hidden first so that a value-date message from an earlier attempt clears once the later
		// checks pass.
		errValueCutOffDateGreaterThanCutOffDate.setVisible(false);
			Date cutOffDate = DateUtil.getDateOnly(dbCutOffRedemption.getValue());
			Date cutOffDateTo = DateUtil.getDateOnly(dbCutOffDateToRedemption.getValue());
			Date valueCutOffDate = DateUtil.getDateOnly(dbValueCutOffRedemption.getValue());
			
		Date cutOffDateBefore = (Date) arg.get("cutOffDateFromBefore");
		Date cutOffDateToBefore = (Date) arg.get("cutOffDateToBefore");
		// Stays zero when countTrxRed is absent, which sends validation to the duplicate check
		// instead of the ongoing-transaction rule.
		long trxCount = 0l;
		if(arg.get("countTrxRed") != null)
			trxCount = (long) arg.get("countTrxRed");	
						
			// Any empty date fails quietly, with no error label shown.
			if (cutOffDate == null || cutOffDateTo == null || valueCutOffDate == null) {
				return false;
			}
			// From must not come after to: from day 10 with to day 5 gives compareTo > 0 and is
			// rejected.
			if(cutOffDate.compareTo(cutOffDateTo) > 0) {
				errCutOffFromGreaterThanCutOffTo.setVisible(true);
				return false;
			}
			/* with ongoing transactions the date from must stay and the date to may only be extended */
			if(trxCount > 0) {
				// Example: previous range day 1 to day 10; day 1 to day 8 is rejected, day 1 to
				// day 12 passes, day 2 to day 12 is rejected. Whenever the count is positive, both
				// previous dates must be present in the arguments.
				if((cutOffDate.compareTo(cutOffDateBefore) != 0) ||
						(cutOffDateTo.compareTo(cutOffDateToBefore) < 0)) {
					errOngoingTransactionOnCutOffDate.setVisible(true);
					return false;
				}else {
					errOngoingTransactionOnCutOffDate.setVisible(false);
				}
			}else{
				List<CutOff> addedCutOffs = (List<CutOff>) arg.get("addedList");
				for(CutOff added :addedCutOffs) {
					if(cutOffId.compareTo(added.getCutOffId()) != 0){
						// A duplicate needs both ends equal; a range that shares only its from
						// date or only its to date passes.
						if(DateUtil.getDateOnly(added.getCutOffDate()).compareTo(cutOffDate) == 0 && DateUtil.getDateOnly(added.getCutOffDateTo()).compareTo(cutOffDateTo) == 0) {
							errDuplicateCutOffDate.setVisible(true);
							errCutOffDateFromInvalid.setVisible(true);
							errCutOffDateToInvalid.setVisible(true);
							return false;
						}else {
							errDuplicateCutOffDate.setVisible(false);
							errCutOffDateFromInvalid.setVisible(false);
							errCutOffDateToInvalid.setVisible(false);
						}
					}
		}
	}

			// The value date must fall on or after the to date: to day 10 with value day 9 fails,
			// and value day 10 passes.
			if(cutOffDateTo.compareTo(valueCutOffDate) > 0) {
				errValueCutOffDateGreaterThanCutOffDate.setVisible(true);
				return false;
			}
		return true;
	}
	
}
