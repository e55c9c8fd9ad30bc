/*
 * Reads an uploaded result file and feeds its rows back as FI settlement integration updates.
 * Upload keeps the Media and enables Update, so Update can rely on a file being there. The radio
 * choice sets flag, which picks the XML template used for parsing and which fields are copied.
 * Update parses the file through FIPostingFileEngine, rebuilds the SettlementIntegration list with
 * new UUIDs, sends a non-empty list to postingFileUpdated and navigates to the common notify page
 * with the resulting message.
 */
package draritor.avantrade.fi.web.settlement.batch.controller;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.engine.PostingFileEngine;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.SettlementIntegration;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Button;

public class FISettlementPostingFileUpdateComposer extends CommonComposer {

	private static final long					serialVersionUID			= -2596249115444003673L;
	private Window								winFISettlementPostingFileUpdate;
	private MainWinFISettlementPostingFileUpdateComposer	parent;
	private static final Logger				logger						= LogManager.getLogger(FISettlementPostingFileUpdateComposer.class);
	private Textbox								txtFileName;
	private List<SettlementIntegration>		settlementIntegrations;
	/**
	 * Holds the last item built; each loop pass replaces it with a new object before adding it to
	 * the list.
	 */
	private SettlementIntegration				settlementIntegration;
	private Radiogroup							rgrUpdateType;
	/**
	 * Holds "blocking" or "settlement" after compose; it is compared with equals, so any other
	 * value skips parsing and leaves the list as it was.
	 */
	private String										flag						= "";
	private Button										btnUpdate;

	/**
	 * Set only by an upload; Update is disabled until then because onClick$btnUpdate reads it
	 * without a null check.
	 */
	private Media										media;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinFISettlementPostingFileUpdateComposer) winFISettlementPostingFileUpdate.getParent();

		settlementIntegrations = new ArrayList<SettlementIntegration>();
		flag = "blocking";
		rgrUpdateType.setSelectedIndex(0);
		// Update stays disabled until a file is uploaded.
		btnUpdate.setDisabled(true);
	}

	public void onUpload$btnBrowse(UploadEvent e) {
		try {
			UploadEvent ue = e;
			media = ue.getMedia();
			// A later upload replaces the stored media and the shown file name.
			txtFileName.setValue(media.getName());
			btnUpdate.setDisabled(false);
		}
		catch (Exception e2) {
			// Upload failures are only logged; the Update button keeps its earlier state.
			logger.error(e2.getMessage(), e2);
		}
	}

	/**
	 * Skips leading '0' characters: "000123" gives "123", "1020" keeps its inner zero as "1020",
	 * "123" is returned as the same string, all zeros give an empty string and null gives null.
	 */
	public String removeLeadingZeros(String str) {
		if (str == null)
			return null;
		char[] chars = str.toCharArray();
		int index;
		for (index = 0; index < str.length(); index++) {
			if (chars[index] != '0')
				break;
		}
		return (index == 0) ? str : str.substring(index);
	}

	public void onCheck$rgrUpdateType() {
		// Index 0 means blocking and 1 means settlement; any other index leaves the flag
		// unchanged.
		int id = rgrUpdateType.getSelectedIndex();

		switch (id) {
		case 0:
			flag = "blocking";
			break;
		case 1:
			flag = "settlement";
			break;
		default:
			break;
		}
	}

	public void onClick$btnUpdate(Event e) throws DraritorException {
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("FIPostingFileEngine");
		if (flag.equals("blocking")) {
			Map<String, Object> maps[] = null;
			// Binary uploads pass stream data and text uploads pass string data; both are parsed
			// with the blocking-amount template.
			if (media.isBinary())
				maps = postingFileEngine.getSettlementIntegration(media.getStreamData(), media.getName(), "template/templateReadSettlementBlockingAmount.xml");
			else
				maps = postingFileEngine.getSettlementIntegration(media.getStringData(), media.getName(), "template/templateReadSettlementBlockingAmount.xml");

			// Cleared before refilling so repeated clicks do not resend rows from an earlier
			// parse.
			settlementIntegrations.clear();
			for (Map<String, Object> map : maps) {
				settlementIntegration = new SettlementIntegration();
				settlementIntegration.setIntegrationId(UUID.randomUUID());
				// Every map must hold each key read here, since toString on an absent value throws
				// outside the try block. The account number has its leading zeros removed.
				settlementIntegration.setAccountNo(removeLeadingZeros(map.get("account").toString()));
				settlementIntegration.setBlockingAmount(map.get("blockingAmount").toString());
				settlementIntegration.setBlockingReason(map.get("blockingReason").toString());
				settlementIntegration.setJournalNo(map.get("journalNo").toString());
				settlementIntegration.setSystemDate(map.get("systemDate").toString());
				settlementIntegration.setErrorCode(map.get("errorCode").toString());
				settlementIntegration.setErrorDesc(map.get("errorDesc").toString());
				// The "referensi" value is trimmed and stored as the transaction number.
				settlementIntegration.setTrxNo(map.get("referensi").toString().trim());
				settlementIntegrations.add(settlementIntegration);
			}

		}
		else if (flag.equals("settlement")) {
			Map<String, Object> maps[] = null;
			if (media.isBinary())
				maps = postingFileEngine.getSettlementIntegration(media.getStreamData(), media.getName(), "template/templateReadSettlementPostingFile.xml");
			else
				maps = postingFileEngine.getSettlementIntegration(media.getStringData(), media.getName(), "template/templateReadSettlementPostingFile.xml");

			// Cleared here too, so a switch between modes never mixes rows from both templates.
			settlementIntegrations.clear();
			for (Map<String, Object> map : maps) {
				settlementIntegration = new SettlementIntegration();
				settlementIntegration.setIntegrationId(UUID.randomUUID());
				// Settlement files fill only journal number, error code, error description and a
				// transaction number taken from "trfName".
				settlementIntegration.setJournalNo(map.get("journalNo").toString());
				settlementIntegration.setErrorCode(map.get("errorCode").toString());
				settlementIntegration.setErrorDesc(map.get("errorDesc").toString());
				settlementIntegration.setTrxNo(map.get("trfName").toString().trim());
				settlementIntegrations.add(settlementIntegration);
			}
		}

		try {
			// Kept when the list is empty, so a file with no rows is reported as failed without
			// calling the engine.
			ReturnCode returnCode = ReturnCode.FI_SETTLEMENT_POSTING_FILE_FAILED_UPDATED;
			Map<String, Object> args = new HashMap<>();
			args.put("zul", parent.getCreateZul());

			if (settlementIntegrations != null && settlementIntegrations.size() > 0)
				returnCode = doPostingUpdate(settlementIntegrations);

			// Both outcomes navigate with the code's message to the notify page named in the UT
			// resources; they differ only in the debug log.
			if (!returnCode.isError()) {
				args.put("Notification", MessageHelper.getMessage(returnCode));
				logger.debug("data successfully update");
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winFISettlementPostingFileUpdate);
			}
			else {
				args.put("Notification", MessageHelper.getMessage(returnCode));
				logger.debug("data failed update");
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winFISettlementPostingFileUpdate);
			}
		}

		catch (Exception e1) {
			// Any exception here, including a DraritorException from the engine, is only logged
			// and the page stays without a message.
			logger.error(e1.getMessage(), e1);
		}
	}

	private ReturnCode doPostingUpdate(List<SettlementIntegration> settlementIntegrations) throws DraritorException {
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("FIPostingFileEngine");
		ReturnCode returnCode = ReturnCode.FI_SETTLEMENT_POSTING_FILE_FAILED_UPDATED;

		// The engine's code replaces the default failure code that was set above.
		returnCode = postingFileEngine.postingFileUpdated(settlementIntegrations);

		return returnCode;
	}

}
