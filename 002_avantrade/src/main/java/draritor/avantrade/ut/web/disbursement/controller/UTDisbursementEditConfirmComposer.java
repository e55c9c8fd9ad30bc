/*
 * Applies the edited values to the stored disbursement and submits them as an update transaction.
 * getDisbursementObject reloads the record by the id in the disbursementId box and overwrites
 * dates, NAV type, type and amount or rate from the labels and values the edit page put in arg.
 * doEdit then loads the same id once more to pass as the previous record. On confirm, success
 * opens the notify page, and any error code or DraritorException is wrapped in the edit failure
 * label and shown on this window.
 */
package draritor.avantrade.ut.web.disbursement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.DisbursementType;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.domain.Disbursement;
import draritor.avantrade.ut.model.engine.DisbursementEngine;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTDisbursementEditConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = -7390670314722239895L;
	@SuppressWarnings("unused")
	private Window winUTDisbursementConfirm;
	/**
	 * Set in doAfterCompose; the click handlers use it for the return zul and for the edit window
	 * to go back to.
	 */
	private AbstractMainWindowSearch parent;
    private static final Logger logger = LogManager.getLogger(UTDisbursementEditConfirmComposer.class);
	private Textbox disbursementId;
	private Label errCommonError;
	private static final String MODULE = "Disbursement";
	
	private static final BigDecimal BD_0 = new BigDecimal(0);

    @Override
    public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowSearch) winUTDisbursementConfirm.getParent();
		parent.setWinConfirm(winUTDisbursementConfirm);
	}

	private Disbursement getDisbursementObject() throws DraritorException {
		DisbursementEngine disbursementEngine = (DisbursementEngine) ContextHelper.getApplicationContext()
				.getBean("DisbursementEngine");
		// A disbursementId that is not a UUID string throws IllegalArgumentException, which
		// onClick$btnConfirm does not catch because it only catches DraritorException.
		Disbursement disbursement = disbursementEngine.loadDisbursementDetail(UUID.fromString(disbursementId.getValue()));

    	Calendar cal = Calendar.getInstance();
    	Date disbursementDate = (Date) arg.get("dtbDisbursementDateValue");
    	cal.setTime(disbursementDate);
    	// Keeps only the calendar day, so any time of day becomes 00:00, as on the create path.
    	cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
    	disbursement.setDisbursementDate(cal.getTime());
    	
		// Unlike the disbursement date, the settlement date is stored as received, with no time
		// trimming here.
		disbursement.setSettlementDate((Date) arg.get("dtbSettlementDateValue"));
		if (arg.get("rgrNAVUsed").equals(DividendNAV.Bid.getLabel())) {
			disbursement.setNavType(DividendNAV.Bid.getCode());
		} else {
			disbursement.setNavType(DividendNAV.Offer.getCode());
		}
		logger.info("editconfirm=" + arg.get("rgrDisbursementType"));
		// Each type sets its code together with the value: Amount fills the amount and zeros the
		// rate, while Rate and RateByInit fill the rate and zero the amount; event and status are
		// not set, so they keep the loaded values.
		if (arg.get("rgrDisbursementType").equals(DisbursementType.Amount.getLabel())) {
			disbursement.setDisbursementType(DisbursementType.Amount.getCode());
			disbursement.setDisbursementAmount((BigDecimal) arg.get("disbursementValue"));
			disbursement.setDisbursementRate(BD_0);
		} else if (arg.get("rgrDisbursementType").equals(DisbursementType.Rate.getLabel())) {
			disbursement.setDisbursementType(DisbursementType.Rate.getCode());
			disbursement.setDisbursementRate((BigDecimal) arg.get("disbursementValue"));
			disbursement.setDisbursementAmount(BD_0);
		} else {
			disbursement.setDisbursementType(DisbursementType.RateByInit.getCode());
			disbursement.setDisbursementRate((BigDecimal) arg.get("disbursementValue"));
			disbursement.setDisbursementAmount(BD_0);
		}

		return disbursement;
    }

	public ReturnCode doEdit() throws DraritorException {
		DisbursementEngine disbursementEngine = (DisbursementEngine) ContextHelper.getApplicationContext()
				.getBean("DisbursementEngine");
		Disbursement disbursement = getDisbursementObject();
		// A second load by the same id supplies the previous record argument that the engine
		// receives next to the edited one.
		Disbursement prevDisbursement = disbursementEngine.loadDisbursementDetail(disbursement.getDisbursementId());
		ReturnCode result = disbursementEngine.submitDisbursement(TransactionType.UPDATE_DISBURSEMENT, 
				disbursement, disbursement, prevDisbursement);
		return result;
	}

	public void onClick$btnConfirm(Event e) {
    	Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		// Besides the return zul and title, the notify page gets the search-again label under
		// "new".
		args.put("new", CommonFns.getLabel("btn.common.searchagain"));
		args.put("title", CommonFns.getLabel("lbl.disbursement.editnotifytitle"));

		try {
			ReturnCode result = doEdit();
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result.getCode(),
						new Object[] { MODULE, arg.get("ltbProductName") }));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTDisbursementConfirm);
			} else {
				// The engine message, built with module and product name, is placed inside the
				// edit failure label, so the user sees it wrapped in that text.
				errCommonError.setValue(CommonFns.getLabel("lbl.ut.disbursement.edit.fail.notif", new Object[] { MessageHelper.getMessage(result.getCode(),
						new Object[] { MODULE, arg.get("ltbProductName") })}));
				errCommonError.setVisible(true);
			}
		} catch (DraritorException e1) {
			errCommonError.setValue(CommonFns.getLabel("lbl.ut.disbursement.edit.fail.notif", new Object[] { MessageHelper.getMessage(e1.getCode(),
					new Object[] { MODULE, arg.get("ltbProductName") })}));
			errCommonError.setVisible(true);
		}
	}

	public void onClick$btnBack(Event e) {
		// Returns to the edit window registered on the parent, not to the search window.
		backTo(parent.getWinEdit(), winUTDisbursementConfirm);
	}
}
