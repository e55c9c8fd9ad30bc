/*
 * Validates and forwards a resubmission of a rejected business parameter (lookup detail).
 * doAfterCompose registers this window with the rejected-list parent and fills the status list
 * from the rejected record. On Save, doValidate checks the form and then getArgs packs the edited
 * values and the incoming rejection data for the confirm screen. Back returns to the parent's
 * rejected list.
 */
package draritor.avantrade.foundation.web.businessparameter.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationBusinessParameterResubmitComposer extends CommonComposer {
	
	private static final long serialVersionUID = -2829882208618839971L;
	
	// GUI properties
	private Window winBusinessParameterResubmit;
	/**
	 * Rejected-list container window; it keeps references to this window and the list window so
	 * other screens can navigate back.
	 */
	private AbstractMainWindowRejected parent;
	private Textbox txtCategory;
	private Textbox txtKey;
	private Textbox txtValue;
	private Textbox txtDescription;
	private Listbox cmbStatus;
	private Label errBusinessParameterCategoryEmpty;
	private Label errBusinessParameterKeyEmpty;
	private Label errBusinessParameterValueEmpty;
	private Label errBusinessParameterDescEmpty;
	private Label errSACodeAlert;
	private Label errSACodeKey;
	private Label errSACodeKeyLength;
	private ReferenceLookupEngine referenceLookupEngine;
	
	private static final Logger log = LogManager.getLogger(FoundationBusinessParameterResubmitComposer.class);
	/**
	 * Its value is forwarded as "lookupDetailId" to the confirm screen.
	 */
	private Textbox txtLookupDetailId;
	
	/**
	 * Key under which the pending AVM application data arrives in arg and is passed on unchanged.
	 */
	private static final String AVM_DATA = "AVMData";
	
	public boolean doValidate(){
		// The engine is looked up by bean name on every validation and kept in the field.
		referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		boolean flag = true;
		List<LookupDetail> lookupDetailList=null;

		if(ComponentValidation.isEmptyTextbox(txtCategory, errBusinessParameterCategoryEmpty)){
			flag = false;
		}
		if(ComponentValidation.isEmptyTextbox(txtKey, errBusinessParameterKeyEmpty)){
			flag = false;
		}
		if(ComponentValidation.isEmptyTextbox(txtValue, errBusinessParameterValueEmpty)){
			flag = false;
		}
		if(ComponentValidation.isEmptyTextbox(txtDescription, errBusinessParameterDescEmpty)){
			flag = false;
		}

		// SA code parameters get extra checks
		if(((String)arg.get("category")).equals(LookupCategory.SINVEST_SA_CODE.toString())){
			// Extra checks for the SA-code category only. When the selected status is Active and
			// the SA-code category already has entries, the input is rejected and errSACodeAlert
			// is shown. For example, three existing entries give size 3, which is not 0, so flag
			// becomes false. An empty list passes this check. The key must also pass the
			// character-only and SA-code length checks.
			try {
				lookupDetailList=referenceLookupEngine.getLookupByCategory(LookupCategory.SINVEST_SA_CODE);
				
				if(lookupDetailList !=null && cmbStatus.getSelectedItem().getValue().equals(Status.Active.getCode())){
					if(lookupDetailList.size() != 0){
						flag = false;
						errSACodeAlert.setVisible(true);
					}else if(lookupDetailList.size() == 1){
						flag = false;
						errSACodeAlert.setVisible(true);
					}
				}
				
				if(ComponentValidation.isEmptyTextbox(txtKey, errBusinessParameterKeyEmpty)){
					flag = false;
				}
				if(!ComponentValidation.isCharacterOnly(txtKey, errSACodeKey)){
					flag = false;
				}
				if(!ComponentValidation.isMaxLenghtSaCode(txtKey, errSACodeKeyLength)){
					flag = false;
				}
				if(ComponentValidation.isEmptyTextbox(txtCategory, errBusinessParameterCategoryEmpty)){
					flag = false;
				}
				if(ComponentValidation.isEmptyTextbox(txtValue, errBusinessParameterValueEmpty)){
					flag = false;
				}
				if(ComponentValidation.isEmptyTextbox(txtDescription, errBusinessParameterDescEmpty)){
					flag = false;
				}
			} catch (WrongValueException e) {
				e.printStackTrace();
			} catch (DraritorException e) {
				e.printStackTrace();
			}
		}
		
		return flag;
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The window's parent must be an AbstractMainWindowRejected, or the cast fails. The
		// confirm screen's Back button reaches this window through setWinResubmit.
		parent = (AbstractMainWindowRejected)winBusinessParameterResubmit.getParent();
        parent.setWinResubmit(winBusinessParameterResubmit);
        
        // The rejected record arrives in arg under this key and must be present, because its
        // allowInactive and activeStatus fields are read below.
        LookupDetail newLookupDetail = (LookupDetail) arg.get("lookupdDetailDb");
        // Each item's value is the status code as a Short, and getArgs forwards it as
        // "activeStatus" for the confirm screen to cast back to Short.
        Listitem itemActive = new Listitem(Status.Active.toString(),(Short)( Status.Active.getCode() ) );
        Listitem itemInactive = new Listitem(Status.Inactive.toString(),(Short)( Status.Inactive.getCode() ) );
        itemActive.setParent(cmbStatus);
        itemInactive.setParent(cmbStatus);
 
        // Disable the status combo when Allow Inactive = 0
        if(newLookupDetail.getAllowInactive() == 0)	{
        	cmbStatus.setDisabled(true);
        }
        
        // Any status code other than Active's selects the Inactive item.
        if(newLookupDetail.getActiveStatus() == Status.Active.getCode()){
        	cmbStatus.setSelectedItem(itemActive);
        }else{
        	cmbStatus.setSelectedItem(itemInactive);
        }
	}
	
	public Map<String, Object> getArgs(){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("category", txtCategory.getValue());
		args.put("key", txtKey.getValue());
		args.put("value", txtValue.getValue());
		args.put("description", txtDescription.getValue());
		// getSelectedItem is never empty here because doAfterCompose always selects one of the two
		// items.
		args.put("activeStatus", cmbStatus.getSelectedItem().getValue());
		args.put("activeStatusLabel", cmbStatus.getSelectedItem().getLabel());
		args.put("title", CommonFns.getLabel("lbl.bussinesparameter.title.resubmitconfirm"));
		args.put("lookupDetailId",txtLookupDetailId.getValue());
		// The rejection note, rejecter and AVM data are passed through so the confirm screen can
		// resubmit against the same pending request.
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		args.put(AVM_DATA, arg.get(AVM_DATA));

		return args;
	}
	
	public void onClick$btnSave(Event e){
		// Navigation happens only when every check passes. Otherwise the error labels set during
		// validation stay visible.
		if(doValidate()){
			navigateTo(ResourceHelper.getFoundationResource("zul.businessParameterResubmitConfirm"),getArgs(),winBusinessParameterResubmit);
		}
	}
	
	public void onClick$btnBack(Event e){
		backTo(parent.getWinRejectedList(),winBusinessParameterResubmit);
	}
}
