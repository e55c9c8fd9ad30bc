/*
 * Lists FI settlement batch files waiting to be posted and posts one on request. On compose it
 * asks FIPostingFileEngine for settlement processes with GENERATED status, the FI transaction id
 * and the BUY or SELL settlement types, and binds them to the grid once. Each row shows the batch
 * file name, its creation time and a "Post" link whose listener sends that row's SettlementProcess
 * through doPost. The returned code's message is shown on the common notify page that replaces
 * this window.
 */
package draritor.avantrade.fi.web.settlement.batch.controller;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.SettlementType;
import draritor.avantrade.fi.model.engine.PostingFileEngine;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SettlementProcess;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FISettlementPostingFilePostComposer extends CommonComposer {

	private static final long				serialVersionUID						= 9044483999575731689L;
	private Window										winFISettlementPostingFilePost;
	/**
	 * Taken from the enclosing window on compose; it supplies the create zul passed on to the
	 * notify page.
	 */
	private MainWinFISettlementPostingFilePostComposer	parent;
	private static final Logger						logger									= LogManager.getLogger(FISettlementPostingFilePostComposer.class);

	private SimpleDateFormat							sdf										= new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	private Grid										gridResult;
	private ListModelList								modelList;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The engine is fetched from the application context by bean name.
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("FIPostingFileEngine");

		parent = (MainWinFISettlementPostingFilePostComposer) winFISettlementPostingFilePost.getParent();

		logger.debug("doAfterCompose");
		modelList = new ListModelList();
		List<Short> settlementTypes = new ArrayList<Short>();
		settlementTypes.add(SettlementType.BUY.getCode());
		settlementTypes.add(SettlementType.SELL.getCode());

		// The status is passed as its code, the transaction id as its string form and the types as
		// short codes, so only generated FI batches of buy or sell settlement are listed.
		List<SettlementProcess> listSettlementProcess = postingFileEngine.getFIPostSettlementBatch(TransactionFlowStatus.GENERATED.getCode(), TransactionId.FI.toString(), settlementTypes);

		modelList = new ListModelList(listSettlementProcess);
		// Each SettlementProcess in the model becomes one row through the renderer below.
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());

	}

	private SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long	serialVersionUID	= -4882434036955886811L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (SettlementProcess) data);
			}

			// The process is final so the link's listener captures this row's own instance.
			private void renderRow(Row row, final SettlementProcess settlementProcess) throws Exception {
				new Label(settlementProcess.getBatchFileName()).setParent(row);
				// The created date is shown with the date-time format and must not be null for
				// formatting.
				new Label(sdf.format(settlementProcess.getCreatedDate())).setParent(row);
				A code = new A("Post");
				code.setParent(row);
				// One listener per row, each bound to its own settlementProcess.
				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long	serialVersionUID	= 3496819944628085069L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						// The event name is checked as well, so only an onClick event posts the
						// batch.
						if (settlementProcess != null && eventName.equals("onClick")) {
							Map<String, Object> args = new HashMap<>();
							args.put("zul", parent.getCreateZul());

							// A DraritorException from doPost is not caught here; it leaves the
							// listener and no navigation happens.
							ReturnCode returnCode = doPost(settlementProcess);

							// Both branches navigate with the code's message and differ only in
							// the debug log text.
							if (!returnCode.isError()) {
								args.put("Notification", MessageHelper.getMessage(returnCode));
								logger.debug("data successfully update");
								navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFISettlementPostingFilePost);
							} else {
								args.put("Notification", MessageHelper.getMessage(returnCode));
								logger.debug("data failed insert");
								navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFISettlementPostingFilePost);
							}
						}
					}
				});

			}
		};
	}

	/**
	 * A DraritorException from the engine is rethrown unchanged. Any other exception is logged and
	 * wrapped in a DraritorException with the ERROR_MANAGER code.
	 */
	private ReturnCode doPost(SettlementProcess settlementProcess) throws DraritorException {
		ReturnCode returnCode = null;
		// The engine is fetched again by bean name for each post.
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("FIPostingFileEngine");
		try {

			// Posting uses the POST_FI_SETTLEMENT_BATCH transaction type with the row's process as
			// given.
			returnCode = postingFileEngine.postingFilePost(TransactionType.POST_FI_SETTLEMENT_BATCH, settlementProcess);

			return returnCode;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}

}
