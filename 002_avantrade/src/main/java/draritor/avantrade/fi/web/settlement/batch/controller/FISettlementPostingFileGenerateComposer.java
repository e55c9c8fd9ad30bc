/*
 * Lets the user pick a settlement side and generate an FI settlement posting file for it. The
 * radio selection sets a TransactionType and a list of TrxType codes kept in fields, and Generate
 * passes both to the FIPostingFileEngine bean. A non-error result navigates to the common notify
 * page; an error code or a DraritorException is shown in the inline error label and the page stays
 * open. Cancel closes the active desktop window.
 */
package draritor.avantrade.fi.web.settlement.batch.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.engine.PostingFileEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Window;

public class FISettlementPostingFileGenerateComposer extends CommonComposer {

	private static final long						serialVersionUID				= 7798682308680517555L;
	private Window										winFISettlementPostingFileGenerate;
	private MainWinFISettlementPostingFileGenerateComposer	parent;
	private SimpleDateFormat							sdfDate							= new SimpleDateFormat(FormatterUtil.getDateFormat());
	private Radiogroup									rgrTransactionType;
	private TransactionType								transactionType;
	private List<Short>									trxTypes;
	private Label										lblSettlementDate;

	private Label									errCommonError					= null;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinFISettlementPostingFileGenerateComposer) winFISettlementPostingFileGenerate.getParent();
		// The label shows today's date when the page opens; it is only displayed and is not sent
		// to the engine.
		lblSettlementDate.setValue(sdfDate.format(new Date()));

		// These defaults match radio index 0, so Generate works before any radio is checked.
		transactionType = TransactionType.GENERATE_FI_BUY_SETTLEMENT_BATCH;
		trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.BUY.getCode());
		trxTypes.add(TrxType.IPO.getCode());
	}

	/**
	 * Index 0 selects buy with the BUY and IPO codes, 1 selects sell with SELL, COUPON and
	 * MATURITY, 2 selects blocking amount with an empty code list. Any other index keeps the
	 * previous type and codes.
	 */
	public void onCheck$rgrTransactionType() {
		int id = rgrTransactionType.getSelectedIndex();

		switch (id) {
		case 0:
			transactionType = TransactionType.GENERATE_FI_BUY_SETTLEMENT_BATCH;
			// The same list instance is cleared and refilled, so no codes from an earlier choice
			// carry over.
			trxTypes.clear();
			trxTypes.add(TrxType.BUY.getCode());
			trxTypes.add(TrxType.IPO.getCode());
			break;
		case 1:
			transactionType = TransactionType.GENERATE_FI_SELL_SETTLEMENT_BATCH;
			trxTypes.clear();
			trxTypes.add(TrxType.SELL.getCode());
			trxTypes.add(TrxType.COUPON.getCode());
			trxTypes.add(TrxType.MATURITY.getCode());
			break;
		case 2:
			transactionType = TransactionType.GENERATE_FI_BLOCKING_AMOUNT_SETTLEMENT_BATCH;
			trxTypes.clear();
			break;
		default:
			break;
		}
	}

	public void onClick$btnGenerate() {
		// Hidden first so a message from an earlier attempt does not stay on screen after a
		// success.
		errCommonError.setVisible(false);

		try {
			Map<String, Object> args = new HashMap<>();
			args.put("zul", parent.getCreateZul());

			ReturnCode returnCode = doPostingGenerate();

			if (!returnCode.isError()) {
				args.put("Notification", MessageHelper.getMessage(returnCode));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFISettlementPostingFileGenerate);
			} else {
				errCommonError.setVisible(true);
				errCommonError.setValue(MessageHelper.getMessage(returnCode));
				Clients.scrollIntoView(errCommonError);
			}
		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			// The exception's code is resolved with an empty argument array.
			errCommonError.setValue(MessageHelper.getMessage(je.getCode(), new Object[] {}));
			Clients.scrollIntoView(errCommonError);
		}
	}

	public void onClick$btnCancel() {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}

	private ReturnCode doPostingGenerate() throws DraritorException {
		// The engine is fetched from the application context by bean name on each generate.
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("FIPostingFileEngine");
		return postingFileEngine.postingFileGenerate(transactionType, trxTypes);
	}

}
