/*
 * Registers its window with the create main window, and on confirm builds the Dividend from the
 * arguments and submits it, then moves to the UT notify page on success or shows the message on
 * this page otherwise. The static setNavAndValue holds the NAV and amount-or-rate mapping so other
 * confirm steps can reuse it. Back returns to the parent's create window without submitting.
 */
package draritor.avantrade.ut.web.dividend.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.constant.DividendStatus;
import draritor.avantrade.ut.model.constant.DividendType;
import draritor.avantrade.ut.model.domain.Dividend;
import draritor.avantrade.ut.model.engine.DividendEngine;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

/**
 * Confirmation step of the dividend create flow (class.UTDividendCreateConfirmationComposer, which
 * UTDividendCreateComposer hands on as the confirm page's composer). It builds a new Dividend from
 * the values the create page passed in arg and submits it as CREATE_DIVIDEND.
 */
public class UTDividendCreateConfirmationComposer extends CommonComposer {

	private static final long serialVersionUID = 2190384416870349213L;
	private Window winUTDividendConfirm;
	private AbstractMainWindowCreate parent;
	private Label errCommonError;
	/**
	 * Zero, written to whichever of amount and rate the chosen dividend type leaves unused.
	 */
	private static final BigDecimal BD_0 = new BigDecimal(0);
	/**
	 * First message argument, followed by the product name, in every success and failure text.
	 */
	private static final String MODULE_NAME = "Dividend";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The confirm window must sit directly in an AbstractMainWindowCreate or the cast fails;
		// registering lets the main window reach it.
		parent = (AbstractMainWindowCreate) winUTDividendConfirm.getParent();
		parent.setWinConfirm(winUTDividendConfirm);
	}

	private Dividend getDividendObject() {
		Dividend dividend = new Dividend();
		// A new random id on each call, so every confirm click submits a dividend with a different
		// id.
		dividend.setDividendId(UUID.randomUUID());
		// The product arrives as an object whose string form is a UUID and is parsed here; a
		// malformed string throws.
		dividend.setProductId(UUID.fromString(arg.get("ltbProductNameValue").toString()));
		// Each of the three dates is cut to its date part.
		dividend.setNavDate(DateUtil.getDateOnly((Date) arg.get("dtbNAVDateValue")));
		dividend.setRecordDate(DateUtil.getDateOnly((Date) arg.get("dtbNAVRecordDateValue")));
		dividend.setReinvestedDate(DateUtil.getDateOnly((Date) arg.get("dtbReInvestedDateValue")));
		setNavAndValue(dividend, arg);
		// The reinvest choice must arrive as a Short.
		dividend.setReinvestDividend((Short) arg.get("reinvestDividendCreate"));
		// A new dividend always starts as Unproceed.
		dividend.setStatus(DividendStatus.Unproceed.getCode());
		return dividend;
	}

	/**
	 * The NAV used and the amount or rate, from the page's choices; they arrive as labels, as the
	 * resubmit confirmation reads them. The edit confirmation takes them the same way.
	 */
	static void setNavAndValue(Dividend dividend, Map<?, ?> arg) {
		// Any value other than the Bid label gives Offer.
		if (DividendNAV.Bid.getLabel().equals(arg.get("rgrNAVUsed"))) {
			dividend.setNavType(DividendNAV.Bid.getCode());
		} else {
			dividend.setNavType(DividendNAV.Offer.getCode());
		}
		// Example: when the type matches the Amount label and dividendValue is 1.5, amount is 1.5
		// and rate 0; any other type gives rate 1.5 and amount 0.
		if (DividendType.Amount.getLabel().equals(arg.get("rgrDividendType"))) {
			dividend.setDividendType(DividendType.Amount.getCode());
			dividend.setDividendAmount((BigDecimal) arg.get("dividendValue"));
			dividend.setDividendRate(BD_0);
		} else {
			dividend.setDividendType(DividendType.Rate.getCode());
			dividend.setDividendRate((BigDecimal) arg.get("dividendValue"));
			dividend.setDividendAmount(BD_0);
		}
	}

	public ReturnCode doInsert() throws DraritorException {
		DividendEngine dividendEngine = (DividendEngine) ContextHelper.getApplicationContext().getBean("dividendEngine");
		Dividend dividend = getDividendObject();
		// Returns the engine's ReturnCode; a DraritorException passes up to onClick$btnConfirm.
		return dividendEngine.submitDividend(TransactionType.CREATE_DIVIDEND, dividend, dividend, null);
	}

	public void onClick$btnConfirm(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page is given the parent's create page as "zul".
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.dividend.createconfirm"));
		try {
			ReturnCode returnCode = doInsert();
			if (!returnCode.isError()) {
				// The success text is looked up from the returned code and filled with the module
				// name and the product's display name.
				args.put("Notification", MessageHelper.getMessage(returnCode.getCode(),
						new Object[] { MODULE_NAME, arg.get("ltbProductName") }));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTDividendConfirm);
			} else {
				// An error result keeps the user on this page with the message, so they can go
				// back or confirm again; a second confirm builds a dividend with a new id.
				errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(),
						new Object[] { MODULE_NAME, arg.get("ltbProductName") }));
				errCommonError.setVisible(true);
			}
		} catch (DraritorException e1) {
			// Exceptions are shown in the same label as error results.
			errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] { MODULE_NAME, arg.get("ltbProductName") }));
			errCommonError.setVisible(true);
		}
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinCreate(), winUTDividendConfirm);
	}
}
