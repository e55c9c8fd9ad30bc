/*
 * Lets the user pick one of three settlement batch kinds with a radio group and then asks the UT
 * posting file engine to generate that batch. doAfterCompose sets subscription as the default, and
 * onCheck$rgrTransactionType swaps both the transaction type and the list of trade type codes sent
 * to the engine. The generate button passes that pair with a fresh trace code. It then opens the
 * settlement notify page with the engine's message and the parent window's zul path, whether or
 * not the result is an error.
 */
package draritor.avantrade.ut.web.settlement.batch.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.file.FileTemplate;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.engine.PostingFileEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Window;

public class UTSettlementPostingFileGenerateComposer extends CommonComposer {

	private static final long serialVersionUID = 7798682308680517555L;

	private Window winUTSettlementPostingFileGenerate;
	
	private MainWinUTSettlementPostingFileGenerateComposer parent;

	private static final Logger logger = LogManager.getLogger(UTSettlementPostingFileGenerateComposer.class);

	/**
	 * Used only once, to show today's date in the settlement date label when the page is built.
	 */
	private SimpleDateFormat sdfDate = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private Radiogroup rgrTransactionType;
	
	private TransactionType transactionType;
	
	private List<Short> trxTypes;
	
	FileTemplate template = null;
	
	private Label lblSettlementDate;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast holds only when this window sits inside the generate main window; that window's
		// zul path is later handed to the notify page.
		parent = (MainWinUTSettlementPostingFileGenerateComposer) winUTSettlementPostingFileGenerate.getParent();
		lblSettlementDate.setValue(sdfDate.format(new Date()));
		// These defaults match radio index 0, so generating without touching the radio group sends
		// the subscription and RSP codes.
		transactionType = TransactionType.GENERATE_UT_SUBSCRIPTION_SETTLEMENT_BATCH;
		trxTypes = new ArrayList<Short>();
		trxTypes.add(Short.valueOf(TrxType.SUBSCRIPTION.getCode()));
		trxTypes.add(Short.valueOf(TrxType.RSP.getCode()));
	}

	/**
	 * Index 2 leaves the code list empty, so a blocking amount batch is generated with no trade
	 * type codes. Any other index, including -1 when nothing is selected, keeps the previous
	 * choice.
	 */
	public void onCheck$rgrTransactionType() {
		int id = rgrTransactionType.getSelectedIndex();
		switch (id) {
		case 0:
			transactionType = TransactionType.GENERATE_UT_SUBSCRIPTION_SETTLEMENT_BATCH;
			trxTypes.clear();
			trxTypes.add(Short.valueOf(TrxType.SUBSCRIPTION.getCode()));
			trxTypes.add(Short.valueOf(TrxType.RSP.getCode()));
			break;
		case 1:
			transactionType = TransactionType.GENERATE_UT_REDEMPTION_SETTLEMENT_BATCH;
			trxTypes.clear();
			trxTypes.add(Short.valueOf(TrxType.REDEMPTION.getCode()));
			trxTypes.add(Short.valueOf(TrxType.REDEEMED_DIVIDEND.getCode()));
			trxTypes.add(Short.valueOf(TrxType.DISBURSEMENT.getCode()));
			trxTypes.add(Short.valueOf(TrxType.MATURITY.getCode()));
			break;
		case 2:
			transactionType = TransactionType.GENERATE_UT_BLOCKING_AMOUNT_SETTLEMENT_BATCH;
			trxTypes.clear();
			break;
		}
	}

	public void onClick$btnGenerate() throws DraritorException {
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		returnCode = doPostingGenerate();
		if (!returnCode.isError()) {
			args.put("Notification", MessageHelper.getMessage(returnCode));
			logger.debug("data successfully update");
			navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementPostingFileGenerate);
		} else {
			args.put("Notification", MessageHelper.getMessage(returnCode));
			logger.debug("data failed insert");
			navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementPostingFileGenerate);
		}
	}
	
	private ReturnCode doPostingGenerate() throws DraritorException {
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("UTPostingFileEngine");
		// A new random trace code on each click, so each generate run gets its own code.
		String traceCode = UUID.randomUUID().toString();
		return postingFileEngine.postingFileGenerateDanamon(transactionType, trxTypes, traceCode);
	}
	
}
