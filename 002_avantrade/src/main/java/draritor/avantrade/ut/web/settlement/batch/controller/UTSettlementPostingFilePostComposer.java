/*
 * Lists settlement batches that are ready to post and posts one when its link is clicked.
 * doAfterCompose reads the batches once through the UT posting file engine and binds them to the
 * grid. The grid's renderer builds one row per batch with its file name, creation time, record
 * count and a Post link. Clicking a link disables it and sends that batch to the engine through
 * doPost. It then re-enables the link and opens the settlement notify page with the engine's
 * message and the parent window's zul path.
 */
package draritor.avantrade.ut.web.settlement.batch.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SettlementProcess;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.SettlementType;
import draritor.avantrade.ut.model.engine.PostingFileEngine;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTSettlementPostingFilePostComposer extends CommonComposer {

	private static final long serialVersionUID = 412997510510647222L;

	private Window winUTSettlementPostingFilePost;
	
	private MainWinUTSettlementPostingFilePostComposer parent;
	
	private static final Logger logger = LogManager.getLogger(UTSettlementPostingFilePostComposer.class);

	/**
	 * Date and time pattern for the created date column, shared by every row the renderer draws.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	private Grid gridResult;
	
	private ListModelList modelList;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext()
				.getBean("UTPostingFileEngine");

		// The parent's zul path is put into the notify page arguments on every post.
		parent = (MainWinUTSettlementPostingFilePostComposer) winUTSettlementPostingFilePost.getParent();

		logger.debug("doAfterCompose");

        modelList = new ListModelList();

        // Only batches in GENERATED status under the UT transaction id with these settlement
        // types are listed. The grid is read once here and is not refreshed after a post.
        List<Short> settlementTypes = new ArrayList<Short>();
        settlementTypes.add(Short.valueOf(SettlementType.SUBSCRIPTION.getCode()));
        settlementTypes.add(Short.valueOf(SettlementType.REDEMPTION.getCode()));
        settlementTypes.add(Short.valueOf(SettlementType.BLOCKING_AMOUNT.getCode()));
        
        // The status and transaction id are passed in their code and string forms. This call runs
        // while the page is composed, so an exception here propagates out of doAfterCompose.
        List<SettlementProcess> listSettlementProcess = postingFileEngine.getUTPostSettlementBatch(TransactionFlowStatus.GENERATED.getCode(), TransactionId.UT.toString(), settlementTypes);
        
        modelList = new ListModelList(listSettlementProcess);
        gridResult.setModel(modelList);
        // ZK calls this renderer for each SettlementProcess in the model, which is why render
        // casts data without a check.
        gridResult.setRowRenderer(createGridRowRenderer());
	}
	
	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -6099421054393987357L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (SettlementProcess) data);
			}
			
			// Cells are added in this order, so the grid's columns must be declared as file name,
			// created date, total records and action.
			private void renderRow(Row row, final SettlementProcess settlementProcess) throws Exception {
				new Label(settlementProcess.getBatchFileName()).setParent(row);
				new Label(sdf.format(settlementProcess.getCreatedDate())).setParent(row);
				new Label(String.valueOf(settlementProcess.getTotalRecords())).setParent(row);
				// Final so the click listener below can disable and re-enable this same link.
				final A code = new A("Post");
				code.setParent(row);
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					
					private static final long serialVersionUID = -56892215011335807L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (settlementProcess != null && eventName.equals(Events.ON_CLICK)) {
							// Disabling first blocks a second click on this link while the post
							// runs, and both result branches enable it again before navigating
							// away. If doPost throws, neither branch runs and the link stays
							// disabled.
							code.setDisabled(true);
							ReturnCode returnCode = null;
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("zul", parent.getCreateZul());
							returnCode = doPost(settlementProcess);
							if (!returnCode.isError()){
								code.setDisabled(false);
								args.put("Notification", MessageHelper.getMessage(returnCode));
								logger.debug("data successfully update");
								navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementPostingFilePost);
							}
							else{
								code.setDisabled(false);
								args.put("Notification", MessageHelper.getMessage(returnCode));
								logger.debug("data failed insert");
								navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementPostingFilePost);
							}
						}
					}
				});
			}
		};
	}
	
	/**
	 * A DraritorException from the engine is rethrown as it is. Any other exception is logged and
	 * wrapped in a DraritorException with the ERROR_MANAGER code, so callers only see that one
	 * checked type.
	 */
	private ReturnCode doPost(SettlementProcess settlementProcess) throws DraritorException {
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("UTPostingFileEngine");
		ReturnCode returnCode = null;
		try{
			returnCode = postingFileEngine.postingFilePost(TransactionType.POST_UT_SUBSCRIPTION_SETTLEMENT_BATCH, settlementProcess);
		} catch (DraritorException ex){
			throw ex;
		} catch (Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
}
