/*
 * Lets a user generate the stamp duty fee posting file from a ZK window and then shows the outcome
 * on a notification page. When the window is composed, doAfterCompose keeps the enclosing main
 * composer as parent and shows today's date in the settlement date label. A click on btnGenerate
 * calls doPostingGenerate, which runs the engine's generation. The click handler then navigates to
 * the settlement notify page with the message for the returned code. Both outcomes navigate the
 * same way and differ only in the debug log text.
 */
package draritor.avantrade.ut.web.postingfilestampdutyfee.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.engine.StampDutyFeePostingFileEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class StampDutyFeePostingFileGenerateComposer extends CommonComposer{
	private static final long serialVersionUID = 1L;
	private Window winUTStampDutyFeePostingFileGenerate;
	/**
	 * Set only in doAfterCompose, and read by onClick$btnGenerate for the create zul, so a click
	 * before composition would find it null.
	 */
	private StampDutyFeePostingFileGenerateMainComposer parent;
	private static final Logger logger = Logger
			.getLogger(StampDutyFeePostingFileGenerateComposer.class);
	private SimpleDateFormat sdfDate = new SimpleDateFormat(
			FormatterUtil.getDateFormat());
	private Label lblSettlementDate;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The direct parent component is cast to the main composer class, so this window must sit
		// directly inside that main window, or composition fails with a ClassCastException.
		parent = ((StampDutyFeePostingFileGenerateMainComposer) winUTStampDutyFeePostingFileGenerate
				.getParent());
		// Shows the current date in the application's date format; it is not read from the engine
		// or from any stored settlement record.
		lblSettlementDate.setValue(sdfDate.format(new Date()));

	}

	/**
	 * Bound to the onClick event of the btnGenerate component by the ZK composer naming
	 * convention.
	 */
	public void onClick$btnGenerate() throws DraritorException {
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<>();
		// The parent's create zul travels under "zul" with the notification, next to the
		// "Notification" message added below.
		args.put("zul", parent.getCreateZul());
		returnCode = doPostingGenerate();
		if (!returnCode.isError()) {
			args.put("Notification", MessageHelper.getMessage(returnCode));
			logger.debug("data successfully update");
			navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"),
					args, winUTStampDutyFeePostingFileGenerate);
		} else {
			args.put("Notification", MessageHelper.getMessage(returnCode));
			logger.debug("data failed insert");
			navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"),
					args, winUTStampDutyFeePostingFileGenerate);
		}

	}

	/**
	 * Looks up the engine bean by name on every call, and lets any DraritorException from
	 * generation propagate to the click handler without navigating.
	 */
	private ReturnCode doPostingGenerate() throws DraritorException {
		StampDutyFeePostingFileEngine postingFileEngine = (StampDutyFeePostingFileEngine) ContextHelper
				.getApplicationContext().getBean("stampDutyFeePostingFileEngine");
		return postingFileEngine.generateSettlementStampDutyFee();
	}
}
