/*
 * Confirms a disbursement resubmission built from the map the resubmit form passes in. On confirm,
 * it deserializes the rejected disbursement from the AVM data, applies the edited dates, NAV, type
 * and value to the object returned by Cloner.clone, and passes it with the AVM data to
 * DisbursementEngine.resubmitDisbursement. A result without error opens the notify page. An error
 * code, or an exception's code, is shown in errCommonError instead. The back button returns to the
 * resubmit window that the form registered with the shared parent.
 */
package draritor.avantrade.ut.web.disbursement.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.DisbursementType;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.domain.Disbursement;
import draritor.avantrade.ut.model.engine.DisbursementEngine;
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

public class UTDisbursementResubmitConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 4142289196243098600L;
	private Window winDisbursementResubmitConfirm;
	private AbstractMainWindowRejected parent;
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Disbursement" ;
	/**
	 * Zero is written to whichever of amount and rate the chosen type does not use.
	 */
	private static final BigDecimal BD_0 = new BigDecimal(0);
	private Label errCommonError;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowRejected) winDisbursementResubmitConfirm
				.getParent();
		// Registers this window with the parent that the resubmit composer also uses, so both
		// pages share navigation state.
		parent.setWinConfirm(winDisbursementResubmitConfirm);
	}

	/**
	 * 
	 * @return map holding the updated copy of the rejected disbursement, or null without AVM data
	 */
	private Map<String, Object> getDisbursementObject() {
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		if(AVMData != null) {
			// The stored serialized data is turned back into the rejected Disbursement, and the
			// edits go on the object that Cloner.clone returns.
			Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
			Disbursement currentDisbursement = (Disbursement)serializedObject;
			Disbursement newDisbursement = (Disbursement)Cloner.clone(currentDisbursement);
			newDisbursement.setDisbursementDate((Date)arg.get("dtbDisbursementDateValue"));
			newDisbursement.setSettlementDate((Date)arg.get("dtbSettlementDateValue"));
			// Only the Bid label maps to the Bid code, and any other label becomes Offer; getArgs
			// always puts at least an empty string here, so the value is not null.
			if(arg.get("rgrNAVUsed").equals(DividendNAV.Bid.getLabel())){
				newDisbursement.setNavType(DividendNAV.Bid.getCode());
			}
			else {
				newDisbursement.setNavType(DividendNAV.Offer.getCode());
			}
			// Amount sets the amount and zeroes the rate. Rate, and any other label including
			// RateByInit, sets the rate and zeroes the amount.
			if(arg.get("rgrDisbursementType").equals(DisbursementType.Amount.getLabel())) {
				newDisbursement.setDisbursementType(DisbursementType.Amount.getCode());
				newDisbursement.setDisbursementAmount((BigDecimal)arg.get("disbursementValue"));
				newDisbursement.setDisbursementRate(BD_0);
			}
			else if (arg.get("rgrDisbursementType").equals(DisbursementType.Rate.getLabel())){
				newDisbursement.setDisbursementType(DisbursementType.Rate.getCode());
				newDisbursement.setDisbursementRate((BigDecimal)arg.get("disbursementValue"));
				newDisbursement.setDisbursementAmount(BD_0);
			}
			else {
				newDisbursement.setDisbursementType(DisbursementType.RateByInit.getCode());
				newDisbursement.setDisbursementRate((BigDecimal)arg.get("disbursementValue"));
				newDisbursement.setDisbursementAmount(BD_0);
			}
			
			Map<String, Object> DisbursementObjects = new HashMap<String, Object>();
			DisbursementObjects.put("newObject", newDisbursement);
			return DisbursementObjects;
		}
		return null;
	}
	
	/**
	 * to process resubmit data
	 * @throws DraritorException
	 */
	public ReturnCode doResubmit() throws DraritorException {
		// getDisbursementObject returns null when AVMData is missing, so this path requires the
		// AVM data forwarded by the resubmit form.
		DisbursementEngine disbursementEngine = (DisbursementEngine) ContextHelper
				.getApplicationContext().getBean("DisbursementEngine");
		Map<String, Object> DisbursementObjects = getDisbursementObject();

		Disbursement newDisbursement = (Disbursement) DisbursementObjects
				.get("newObject");
		
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		
		return disbursementEngine.resubmitDisbursement(avmData, newDisbursement);
	}
	
	/**
	 * The form's getArgs always puts the "rejectionNote" key, even with a null value, so arriving
	 * from that form gives the "back" caption rather than "search again".
	 */
	public void onClick$btnConfirm(Event e) {
		Map<String, Object> args = new HashMap<String, Object> ();
		if(arg.containsKey("rejectionNote")){
			args.put("new", CommonFns.getLabel("btn.common.back"));
		}
		else {
			args.put("new", CommonFns.getLabel("btn.common.searchagain"));
		}
		args.put("zul", parent.getCreateZul());
		args.put("title",CommonFns.getLabel("lbl.ut.disbursement.resubmitnotify"));
		try {
			ReturnCode result = doResubmit();
			// On success, the notification names the module and product. On an error code, the
			// same arguments fill the message shown on this page, and the user stays here to
			// retry.
			if (!result.isError()) {
				args.put("Notification",
						CommonFns.getLabel("msg.common.resubmitsuccess", new Object[]{MODULE_NAME, arg.get("ltbProductName")}));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"),
						args, winDisbursementResubmitConfirm);
			} else {
				errCommonError.setValue(MessageHelper.getMessage(result.getCode(), new Object[]{MODULE_NAME, arg.get("ltbProductName")}));
				errCommonError.setVisible(true);
			}
		} catch (DraritorException e1) {
			// An exception's message is looked up by its code with no arguments.
			errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[]{}));
			errCommonError.setVisible(true);
		}
	}

	/**
	 * Returns to the resubmit form window registered by UTDisbursementResubmitComposer.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinResubmit(), winDisbursementResubmitConfirm);
	}
}
