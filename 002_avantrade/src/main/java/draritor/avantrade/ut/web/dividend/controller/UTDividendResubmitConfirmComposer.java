/*
 * Confirms a dividend resubmission. onClick$btnConfirm calls doResubmit, which uses
 * getDividendObject to rebuild the dividend: it deserializes the stored Dividend from the AVM
 * data, copies it, and overwrites the dates, the NAV type and the value with the entries put in by
 * UTDividendResubmitComposer.getArgs. The result goes to DividendEngine.resubmitDividend. A
 * success leads to the notify page; an error code or a DraritorException is shown in
 * errCommonError and the user stays on this page.
 */
package draritor.avantrade.ut.web.dividend.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.constant.DividendType;
import draritor.avantrade.ut.model.domain.Dividend;
import draritor.avantrade.ut.model.engine.DividendEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class UTDividendResubmitConfirmComposer extends CommonComposer{

	private static final long serialVersionUID = -3529010858984854539L;
	
	/*----- BEGIN PROPERTY -----*/
	private Window winDividendResubmitConfirm;
	private AbstractMainWindowRejected parent;
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Dividend";
	/**
	 * Used to zero the value field that was not chosen: an amount dividend stores rate 0, and a
	 * rate dividend stores amount 0.
	 */
	private static final BigDecimal BD_0 = new BigDecimal(0);
	/*----- END PROPERTY -----*/
	private Label errCommonError;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
	
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowRejected) winDividendResubmitConfirm.getParent();
		parent.setWinConfirm(winDividendResubmitConfirm);
	}
	
	/**
	 * Changes go onto the copy returned by Cloner.clone, not onto the deserialized current
	 * dividend. The returned map holds a single "newObject" entry, or the method returns null when
	 * there is no AVM data.
	 */
	private Map<String, Object> getDividendObject(){
		
		AVMApplicationData AVMData				   = (AVMApplicationData) arg.get(AVM_DATA);
		if(AVMData!=null){
			
			Object serializedObject					= Serialization.deserializedObject(AVMData.getSerializedData());
			
			Dividend currentDividend				= (Dividend)serializedObject;
			Dividend newDividend					= (Dividend) Cloner.clone(currentDividend);
			
			newDividend.setNavDate((Date)arg.get("dtbNAVDateValue"));
			newDividend.setRecordDate((Date)arg.get("dtbNAVRecordDateValue"));
			newDividend.setReinvestedDate((Date)arg.get("dtbReInvestedDateValue"));
			
			// Any label other than Bid, including the empty string getArgs sends when nothing was
			// selected, is stored as Offer.
			if(arg.get("rgrNAVUsed").equals(DividendNAV.Bid.getLabel())){
				newDividend.setNavType(DividendNAV.Bid.getCode());
			}else{
				newDividend.setNavType(DividendNAV.Offer.getCode());
			}
			
			// Likewise, any label other than Amount is stored as a Rate dividend.
			if(arg.get("rgrDividendType").equals(DividendType.Amount.getLabel())){
				newDividend.setDividendType(DividendType.Amount.getCode());
				newDividend.setDividendAmount((BigDecimal)arg.get("dividendValue"));
				newDividend.setDividendRate(BD_0);
			}else{
				newDividend.setDividendType(DividendType.Rate.getCode());
				newDividend.setDividendRate((BigDecimal)arg.get("dividendValue"));
				newDividend.setDividendAmount(BD_0);
			}
			
			Map<String, Object> dividendObjects 	= new HashMap<String, Object>();
			dividendObjects.put("newObject", newDividend);
			
			return dividendObjects;
		
		}
		
		return null;
	}
	
	public ReturnCode doResubmit() throws DraritorException{

		DividendEngine dividendEngine						   = (DividendEngine) ContextHelper.getApplicationContext().getBean("dividendEngine");
		ReturnCode result;

		Map<String, Object> dividendObjects				        = getDividendObject();
		
		Dividend newDividend									 = (Dividend) dividendObjects.get("newObject");
		
		AVMApplicationData avmData					   = (AVMApplicationData) arg.get(AVM_DATA);
		
		// Failures come back either as an error ReturnCode or as a DraritorException;
		// onClick$btnConfirm handles both.
		result 										   = dividendEngine.resubmitDividend(avmData, newDividend);
		
		return result;
	}
	
	/*----- BEGIN EVENT -----*/
	public void onClick$btnConfirm(Event e){
		
		Map<String, Object> args = new HashMap<String, Object>();
		
		// Picks the notify page's button label: Back when a rejection note key came with the args,
		// otherwise Search Again.
		if (arg.containsKey("rejectionNote")) {
			args.put("new", CommonFns.getLabel("btn.common.back"));
		} else {
			args.put("new", CommonFns.getLabel("btn.common.searchagain"));
		}
		
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.dividend.resubmitnotify"));
		
		try {
			ReturnCode result = doResubmit();
			
			//tidak ada result error maka notifikasi sukses
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[] {MODULE_NAME, arg.get("ltbProductName")}));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winDividendResubmitConfirm);
			} else {
			//result error dengan kode tersebut	
				errCommonError.setValue(MessageHelper.getMessage(result.getCode(), new Object[] {MODULE_NAME, arg.get("ltbProductName")}));
				errCommonError.setVisible(true);
			}	
		} catch (DraritorException e1) {
		//bila ada error eksepsi	
			errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));
			errCommonError.setVisible(true);
		}
	}

	public void onClick$btnBack(Event e){
		// Returns to the resubmit window that UTDividendResubmitComposer registered on the parent
		// with setWinResubmit.
		backTo(parent.getWinResubmit(), winDividendResubmitConfirm);
	}
	/*----- END EVENT -----*/
}
