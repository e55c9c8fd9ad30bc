/*
 * Builds a new disbursement from the values the create page passed in the inherited arg map and
 * submits it as a create transaction. doAfterCompose registers this window with the parent create
 * window, and both click handlers then rely on that parent for the return zul and the window to go
 * back to. On confirm, getDisbursementObject turns the arg labels and values into a Disbursement,
 * and doInsert hands it to the DisbursementEngine bean. The returned code either opens the notify
 * page or fills the error label.
 */
package draritor.avantrade.ut.web.disbursement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.DisbursementEvent;
import draritor.avantrade.ut.model.constant.DisbursementType;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.constant.DividendStatus;
import draritor.avantrade.ut.model.constant.DividendType;
import draritor.avantrade.ut.model.domain.Disbursement;
import draritor.avantrade.ut.model.engine.DisbursementEngine;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTDisbursementCreateConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 8325651422082574560L;

	@SuppressWarnings("unused")
	private Window winUTDisbursementConfirm;
	/**
	 * Set in doAfterCompose, so both click handlers assume compose has run before any button
	 * event.
	 */
	private AbstractMainWindowCreate parent;
	@SuppressWarnings("unused")
	private Textbox productId;
	/**
	 * Receives the failure text on confirm; it is only made visible when the engine returns an
	 * error code or throws.
	 */
	private Label errCommonError;
	
	/**
	 * Fills whichever of amount or rate the chosen type does not use, so the record carries a
	 * value in both fields.
	 */
	private static final BigDecimal BD_0 = new BigDecimal(0);

	private static final String MODULE = "Disbursement";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowCreate) winUTDisbursementConfirm.getParent();
		parent.setWinConfirm(winUTDisbursementConfirm);
	}

	/**
	 * Reads the keys the form wrote: dates as Date objects under the "...Value" keys, radio
	 * choices as their display labels, and the number under disbursementValue.
	 */
	private Disbursement getDisbursementObject() {
    	Disbursement disbursement = new Disbursement();
    	
		Calendar cal = Calendar.getInstance();
    	Date nav = (Date) arg.get("dtbDisbursementDateValue");
    	
    	// Clearing hour, minute, second and millisecond keeps only the calendar day, so 14:35 on a
    	// given date is stored as 00:00 of that date.
    	cal.setTime(nav);
    	cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
    	disbursement.setDisbursementDate(cal.getTime());
    	
    	
    	Date settlementDate = (Date) arg.get("dtbSettlementDateValue");
    	cal.setTime(settlementDate);
    	
    	
    	// Each call generates a new random id for the record; nothing here reuses an earlier one.
    	disbursement.setDisbursementId(UUID.randomUUID());
		// productId must hold a UUID string. Otherwise IllegalArgumentException is thrown, and
		// onClick$btnConfirm does not catch it because it only catches DraritorException.
		disbursement.setProductId(UUID.fromString(productId.getValue()));
		disbursement.setSettlementDate(DateUtil.getDateOnly(settlementDate));
		// The radio choice arrives as its label; any label other than Bid's maps to the Offer
		// code.
		if (arg.get("rgrNAVUsed").equals(DividendNAV.Bid.getLabel())) {
			disbursement.setNavType(DividendNAV.Bid.getCode());
		} else {
			disbursement.setNavType(DividendNAV.Offer.getCode());
		}
		// Amount and Rate are matched by label, and every other label falls to RateByInit.
		if (arg.get("rgrDisbursementType").equals(DisbursementType.Amount.getLabel())) {
			disbursement.setDisbursementType(DisbursementType.Amount.getCode());
		} else if (arg.get("rgrDisbursementType").equals(DisbursementType.Rate.getLabel())) {
			disbursement.setDisbursementType(DisbursementType.Rate.getCode());
		} else	{
			disbursement.setDisbursementType(DisbursementType.RateByInit.getCode());
		}
		// The amount or rate split compares the same label with DividendType.Amount's label: on a
		// match the value becomes the amount and the rate is zero, otherwise the value becomes the
		// rate and the amount is zero.
		if (arg.get("rgrDisbursementType").equals(DividendType.Amount.getLabel())) {
			disbursement.setDisbursementAmount((BigDecimal) arg.get("disbursementValue"));
			disbursement.setDisbursementRate(BD_0);
		} else {
			disbursement.setDisbursementRate((BigDecimal) arg.get("disbursementValue"));
			disbursement.setDisbursementAmount(BD_0);
		}
		// New records start with the Disbursement event and Unproceed status.
		disbursement.setDisbursementEvent(DisbursementEvent.Disbursement.getCode());
		disbursement.setStatus(DividendStatus.Unproceed.getCode());

		return disbursement;
    }

	public ReturnCode doInsert() throws DraritorException {
		DisbursementEngine disbursementEngine = (DisbursementEngine) ContextHelper.getApplicationContext()
				.getBean("DisbursementEngine");
		Disbursement disbursement = getDisbursementObject();
		// The same object fills both record slots and the last argument is null, whereas the edit
		// confirm passes the previously stored record there.
		return disbursementEngine.submitDisbursement(TransactionType.CREATE_DISBURSEMENT, disbursement, disbursement, null);
	}

	/**
	 * On success this opens the notify page. On an error code or a DraritorException, the message,
	 * built with the module and product name, is shown in errCommonError and the window stays
	 * open.
	 */
	public void onClick$btnConfirm(Event e) {
    	// Map for the notify page: the zul to return to and its title, plus the Notification text
    	// on success.
    	Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.disbursement.createnotify"));


		try {
			ReturnCode returnCode = doInsert();
			if (!returnCode.isError()) {
				args.put("Notification", MessageHelper.getMessage(returnCode.getCode(),
						new Object[] { MODULE, arg.get("ltbProductName") }));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTDisbursementConfirm);
			} else {
				errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(),
						new Object[] { MODULE, arg.get("ltbProductName") }));
				errCommonError.setVisible(true);
			}
		} catch (DraritorException e1) {
			errCommonError.setValue(MessageHelper.getMessage(e1.getCode(),
					new Object[] { MODULE, arg.get("ltbProductName") }));
			errCommonError.setVisible(true);
		}
	}

	/**
	 * Goes back to the create window registered on the parent.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinCreate(), winUTDisbursementConfirm);
	}
}
