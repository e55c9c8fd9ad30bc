/*
 * Lists stamp duty fee settlement processes that are ready for posting in a grid, and lets the
 * user post them one at a time. On compose, the window registers itself with its
 * AbstractMainWindowCreate parent, and init fills the grid from the engine's list. The row
 * renderer builds a file name label, a generate date label and a "Post" link for each process. A
 * click on the link calls doPost for that row's process and then navigates to the settlement
 * notify page with the message for the returned code. btnHome closes the active desktop window.
 */
package draritor.avantrade.ut.web.postingfilestampdutyfee.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.StampDutyFeeSettlementProcesses;
import draritor.avantrade.ut.model.engine.StampDutyFeePostingFileEngine;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class StampDutyFeePostingFilePostComposer extends CommonGridComposer{
	private static final long serialVersionUID = 7474702093202401729L;
	private Window winUTStampDutyFeePostingFilePost;
	/**
	 * Typed as the general AbstractMainWindowCreate rather than the post main composer, so any
	 * main window of that kind can host this grid; it also supplies the create zul passed on after
	 * posting.
	 */
	private AbstractMainWindowCreate parent;
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
			.getDateTimeFormat());
	  private static final Logger logger = Logger
				.getLogger(StampDutyFeePostingFilePostComposer.class);
	  
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = ((AbstractMainWindowCreate) winUTStampDutyFeePostingFilePost
				.getParent());
		// Registers this window as the parent's create window before the grid is loaded.
		parent.setWinCreate(winUTStampDutyFeePostingFilePost);
		
		init();
	}
	public void init() throws DraritorException {
		StampDutyFeePostingFileEngine postingEngine = (StampDutyFeePostingFileEngine) ContextHelper
				.getApplicationContext().getBean("stampDutyFeePostingFileEngine");
		List<StampDutyFeeSettlementProcesses> list = new ArrayList<StampDutyFeeSettlementProcesses>();
		
		list = postingEngine.getStampdutyfeeProcessForPost();
		// A new ListModelList wraps the fetched list on every init call, so the grid shows the
		// engine's current set; an empty list yields an empty grid.
		modelList = new ListModelList(list);
		gridResult.setModel(modelList);
	}
	 public void onClick$btnHome(Event e) {
	        DefaultDesktop dt = (DefaultDesktop) (Object) SessionManager.getAppDesktop();
	        dt.closeActiveWindow();
	    }
	/**
	 * The renderer receives each model element as Object and casts it to
	 * StampDutyFeeSettlementProcesses, so the model must hold only that type.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6179065296710931340L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (StampDutyFeeSettlementProcesses) data);
			}

			private void renderDataRow(Row row,
					final StampDutyFeeSettlementProcesses sdfProcess) {
				new Label(sdfProcess.getPostingFileName()).setParent(row);
				// Uses the date-time format here, whereas the generate screen shows a date-only
				// value.
				new Label(sdf.format(sdfProcess.getGenerateDate()))
						.setParent(row);
				final A code = new A("Post");
				code.setParent(row);
				code.addEventListener("onClick",
						new SerializableEventListener() {
							private static final long serialVersionUID = -2369467626555803570L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								// The listener is attached only for "onClick", so this check
								// passes for every event it receives.
								if (eventName.equals("onClick")) {
									// Disabling the link blocks a second click on the same row
									// while doPost runs; both branches enable it again before
									// navigating, but if doPost throws, neither branch runs and
									// the link stays disabled.
									code.setDisabled(true);
									ReturnCode returnCode = null;
									Map<String, Object> args = new HashMap<>();
									args.put("zul", parent.getCreateZul());
									returnCode = doPost(sdfProcess);
									if (!returnCode.isError()) {
										code.setDisabled(false);
										args.put("Notification",
												MessageHelper.getMessage(returnCode));
										logger.debug("data successfully update");
										navigateTo(ResourceHelper
												.getUtResource("zul.utSettlementNotify"),
												args,
												winUTStampDutyFeePostingFilePost);
									} else {
										code.setDisabled(false);
										args.put("Notification",
												MessageHelper.getMessage(returnCode));
										logger.debug("data failed insert");
										navigateTo(ResourceHelper
												.getUtResource("zul.utSettlementNotify"),
												args,
												winUTStampDutyFeePostingFilePost);
									}
								}
							}
						});

			}
		};
	}
	/**
	 * A DraritorException is rethrown unchanged. Any other exception is logged and wrapped with the
	 * ERROR_MANAGER code.
	 */
	private ReturnCode doPost(StampDutyFeeSettlementProcesses sdfProcess) throws DraritorException {
		StampDutyFeePostingFileEngine postingEngine = (StampDutyFeePostingFileEngine) ContextHelper
				.getApplicationContext().getBean("stampDutyFeePostingFileEngine");
		ReturnCode returnCode = null;
		try {
			// The engine's ReturnCode goes back to the link listener unchanged, and the listener
			// chooses the notification message from it.
			returnCode = postingEngine.PostingFileStampDutyFee(sdfProcess);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
}
