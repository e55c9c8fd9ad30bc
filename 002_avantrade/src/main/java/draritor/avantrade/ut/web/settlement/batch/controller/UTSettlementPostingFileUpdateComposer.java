/*
 * Reads an uploaded settlement result file and sends its records to the UT posting file engine as
 * settlement integration updates. Uploading a file stores the media and enables the update button,
 * and the radio group sets flag to blocking or settlement. On update, flag selects the XML read
 * template and the engine parses the file into one map per record. Each map becomes a
 * SettlementIntegration with a new random id, and the whole list goes to postingFileUpdated. The
 * notify page then shows the result message.
 */
package draritor.avantrade.ut.web.settlement.batch.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.SettlementIntegration;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.engine.PostingFileEngine;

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

public class UTSettlementPostingFileUpdateComposer extends CommonComposer {

	private static final long serialVersionUID = 2500543977387545438L;

	private static final Logger log = LogManager.getLogger(UTSettlementPostingFileUpdateComposer.class);

	private Window winUTSettlementPostingFileUpdate;

	private MainWinUTSettlementPostingFileUpdateComposer parent;

	private static final Logger logger = LogManager.getLogger(UTSettlementPostingFileUpdateComposer.class);

	private Textbox txtFileName;

	private List<SettlementIntegration> settlementIntegrations;

	private SettlementIntegration settlementIntegration;

	private Radiogroup rgrUpdateType;

	/**
	 * Holds "blocking" or "settlement", and onClick$btnUpdate compares against these exact
	 * strings. Any other value skips parsing and reuses the previous list.
	 */
	private String flag = "";

	private Button btnUpdate;

	private Media media;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinUTSettlementPostingFileUpdateComposer) winUTSettlementPostingFileUpdate.getParent();
		settlementIntegrations = new ArrayList<SettlementIntegration>();
		// The flag and the radio selection both start on blocking. Update stays disabled until
		// onUpload$btnBrowse stores a file, so media is set before the first update click.
		flag = "blocking";
		rgrUpdateType.setSelectedIndex(0);
		btnUpdate.setDisabled(true);
	}

	/**
	 * A later upload replaces media, so the next update reads only the newest file.
	 */
	public void onUpload$btnBrowse(UploadEvent e) {
		try {
			UploadEvent ue = e;
			media = ue.getMedia();
			txtFileName.setValue(media.getName());

			btnUpdate.setDisabled(false);

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Strips only leading '0' characters: "000123" gives "123", and "000" gives an empty string
	 * because index reaches the length. Text with no leading zero is returned as is, and null
	 * stays null.
	 */
	public String removeLeadingZeros(String text) {
		if (text == null) {
			return null;
		}
		char[] chars = text.toCharArray();
		int index = 0;
		while (index < text.length() && chars[index] == '0') {
			index++;
		}
		return (index == 0) ? text : text.substring(index);
	}

	/**
	 * Index 0 means blocking and 1 means settlement; any other index leaves flag unchanged.
	 */
	public void onCheck$rgrUpdateType() {
		int id = rgrUpdateType.getSelectedIndex();
		switch (id) {
		case 0:
			flag = "blocking";
			break;
		case 1:
			flag = "settlement";
			break;
		}
	}

	public void onClick$btnUpdate(Event e) throws DraritorException {

		if (flag.equals("blocking")) {
			Map<String, Object>[] maps = null;

			// Binary media is read as a stream and text media as a string, and in both cases the
			// engine also gets the file name and the template path.
			if (media.isBinary()) {
				PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext()
						.getBean("UTPostingFileEngine");
				maps = postingFileEngine.getSettlementIntegration(media.getStreamData(), media.getName(),
						"template/templateReadSettlementBlockingAmount.xml");
			} else {
				PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext()
						.getBean("UTPostingFileEngine");
				maps = postingFileEngine.getSettlementIntegration(media.getStringData(), media.getName(),
						"template/templateReadSettlementBlockingAmount.xml");
			}

			// Cleared so records from an earlier click are not sent again.
			settlementIntegrations.clear();

			for (Map<String, Object> map : maps) {

				settlementIntegration = new SettlementIntegration();

				settlementIntegration.setIntegrationId(UUID.randomUUID());
				// Each map must hold every key read below. A missing key fails on toString with a
				// NullPointerException, which is thrown before the try block and so reaches the
				// caller. The account number loses its leading zeros, and the trimmed referensi
				// value becomes the trx no.
				settlementIntegration.setAccountNo(removeLeadingZeros(map.get("account").toString()));
				settlementIntegration.setBlockingAmount(map.get("blockingAmount").toString());
				settlementIntegration.setBlockingReason(map.get("blockingReason").toString());
				settlementIntegration.setJournalNo(map.get("journalNo").toString());
				settlementIntegration.setSystemDate(map.get("systemDate").toString());
				settlementIntegration.setErrorCode(map.get("errorCode").toString());
				settlementIntegration.setErrorDesc(map.get("errorDesc").toString());
				settlementIntegration.setTrxNo(map.get("referensi").toString().trim());

				settlementIntegrations.add(settlementIntegration);
			}

		} else if (flag.equals("settlement")) {
			Map<String, Object>[] maps = null;

			if (media.isBinary()) {
				PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext()
						.getBean("UTPostingFileEngine");
				maps = postingFileEngine.getSettlementIntegration(media.getStreamData(), media.getName(),
						"template/templateReadSettlementPostingFile.xml");

			} else {
				PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext()
						.getBean("UTPostingFileEngine");
				maps = postingFileEngine.getSettlementIntegration(media.getStringData(), media.getName(),
						"template/templateReadSettlementPostingFile.xml");
			}

			settlementIntegrations.clear();

			for (Map<String, Object> map : maps) {

				settlementIntegration = new SettlementIntegration();

				settlementIntegration.setIntegrationId(UUID.randomUUID());
				// Settlement files fill only the journal, error and trx fields, with the trimmed
				// trfName value as the trx no.
				settlementIntegration.setJournalNo(map.get("journalNo").toString());
				settlementIntegration.setErrorCode(map.get("errorCode").toString());
				settlementIntegration.setErrorDesc(map.get("errorDesc").toString());
				settlementIntegration.setTrxNo(map.get("trfName").toString().trim());

				settlementIntegrations.add(settlementIntegration);
			}
		}

		try {
			// Starts as a failure code, so an empty list skips the engine and still shows the
			// failed update message.
			ReturnCode returnCode = ReturnCode.UT_SETTLEMENT_POSTING_FILE_FAILED_UPDATED;
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());

			if (settlementIntegrations != null && settlementIntegrations.size() > 0) {
				returnCode = doPostingUpdate(settlementIntegrations);
			}

			if (!returnCode.isError()) {
				args.put("Notification", MessageHelper.getMessage(returnCode));
				logger.debug("data successfully update");
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args,
						winUTSettlementPostingFileUpdate);
			} else {
				args.put("Notification", MessageHelper.getMessage(returnCode));
				logger.debug("data failed update");
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args,
						winUTSettlementPostingFileUpdate);
			}

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	private ReturnCode doPostingUpdate(List<SettlementIntegration> settlementIntegrations) throws DraritorException {
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext()
				.getBean("UTPostingFileEngine");
		return postingFileEngine.postingFileUpdated(settlementIntegrations);
	}

}
