/*
 * Drives a popup that edits one disbursement cut-off, the CutOff object passed in the
 * "modelDisbursement" arg. On compose, its cut-off date, value date and time are copied into the
 * input boxes, and its id is kept. On OK, validation runs first. If it passes, the edited values
 * are written back into that same CutOff, which is stored on the window's parent for three process
 * names and handed to an optional caller with the "index" arg. The window then closes.
 */
package draritor.avantrade.ut.web.product.controller;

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

public class UTDisbursementEditComposer extends CommonComposer
{
	private static final long			  serialVersionUID = 6902398858041904022L;
	
	private Window						  winScheduleDisbursementPopupEdit;
	
	/**
	 * Id of the entry being edited, set at compose time so the duplicate-date check can skip this
	 * entry's own old date in "addedList".
	 */
	private UUID cutOffId;								 
	
	private DateboxRefined				  dbDisbursement;		
	private DateboxRefined				  dbValueDisbursement;
	private TimeboxRefined			      tbDisbursement;		  

	/*** <h1>Error Label</h1> ***/
	private Label						  errValueDisbursementDateGreaterThanCutOffDate;
	private Label						  errDisbursementDateInvalid;
	
	
	

	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		cutoffDisbursement();
	}
	
	/**
	 * The arg must hold "modelDisbursement". It is cast straight to CutOff, and this must run
	 * before any OK click, because validation reads cutOffId.
	 */
	private void cutoffDisbursement() {
		CutOff co = (CutOff) arg.get("modelDisbursement");
		dbDisbursement.setValue(co.getCutOffDate());
		dbValueDisbursement.setValue(co.getValueDate());
		tbDisbursement.setValue(co.getCutOffTime());
		cutOffId = co.getCutOffId();
		
	}
	
	public void onClick$btnCancelDisbursementPopup(Event e)
	{
		winScheduleDisbursementPopupEdit.onClose();
	}
	
	@SuppressWarnings("unchecked")
	public void onClick$btnOk(Event e)
	{
		if(validateAddSchedulePopup())
		{
			// The CutOff from the arg is changed in place, so whoever passed it sees the new
			// values even without the callback.
			CutOff co = (CutOff) arg.get("modelDisbursement");
			
			co.setCutOffId(co.getCutOffId());
			co.setCutOffDate(DateUtil.getDateOnly(dbDisbursement.getValue()));
			co.setCutOffTime(tbDisbursement.getValue());
	 		co.setValueDate(DateUtil.getDateOnly(dbValueDisbursement.getValue()));
	 		co.setCutOffType(CutOffType.Disbursement.getCode());
	 		
	 		// The parent attribute is set only for CREATE, EDIT_EDIT and RESUBMIT; any other
	 		// process name leaves it untouched. "processName" must be present, since equals is
	 		// called on it.
	 		if(arg.get("processName").equals(ProcessName.CREATE))
	 			winScheduleDisbursementPopupEdit.getParent().setAttribute("cutOffDisbursementAttribute", co);
	 		
	 		if(arg.get("processName").equals(ProcessName.EDIT_EDIT))
	 			winScheduleDisbursementPopupEdit.getParent().setAttribute("cutOffDisbursementAttribute", co);
	 		
	 		if(arg.get("processName").equals(ProcessName.RESUBMIT))
	 			winScheduleDisbursementPopupEdit.getParent().setAttribute("cutOffDisbursementAttribute", co);
	 		
	 		UTDisbursementEditCallerInterface caller = (UTDisbursementEditCallerInterface) arg.get("caller");
			if(caller != null){
				caller.doAfterEditCutOffDisbursement((Integer) arg.get("index"), co);
			}
	 		
	 		winScheduleDisbursementPopupEdit.onClose();
		}
	}

	@SuppressWarnings("unchecked")
	private boolean validateAddSchedulePopup(){
		
		// Only the value-date error is hidden up front; errDisbursementDateInvalid is hidden only
		// when a later check reaches it.
		errValueDisbursementDateGreaterThanCutOffDate.setVisible(false);
		
		Date currentDate = DateUtil.getDateOnly(new Date());
		Date disbursementDate = DateUtil.getDateOnly(dbDisbursement.getValue());
		Date valueDate = DateUtil.getDateOnly(dbValueDisbursement.getValue());
		
		// If either date box is empty, the popup rejects silently and no error label is shown.
		if(disbursementDate != null && valueDate != null ){
			// The comparison is against today's date-only value. If today is the 10th, a
			// disbursement on the 9th is rejected and the 10th passes.
			if(disbursementDate.compareTo(currentDate) < 0){
				errDisbursementDateInvalid.setVisible(true);
				return false;
			}
				
			// "addedList" must be present. Each entry with a different id whose cut-off date
			// equals the new one blocks the save, so two cut-offs cannot share a date.
			List<CutOff> addedCutOffs = (List<CutOff>) arg.get("addedList");
			for(CutOff added : addedCutOffs){
				if(cutOffId.compareTo(added.getCutOffId()) != 0){
					if(DateUtil.getDateOnly(added.getCutOffDate()).compareTo(disbursementDate) == 0 ){
						errDisbursementDateInvalid.setVisible(true);
						return false;
					}else {
						errDisbursementDateInvalid.setVisible(false);
					}
				}
			}
			
			// The value date may equal the disbursement date but not precede it. A disbursement on
			// the 5th with a value date on the 4th is rejected.
			if(disbursementDate.compareTo(valueDate) > 0){
				errValueDisbursementDateGreaterThanCutOffDate.setVisible(true);
				return false;
			}
			
			return true;
		}
		return false;
	}
	
}
