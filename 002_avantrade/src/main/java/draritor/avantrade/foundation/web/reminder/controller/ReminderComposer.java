/*
 * Lists the signed-in user's workspace messages in a grid, one row per message with a running
 * number, type, text and expiry date. search asks the notification engine for messages addressed
 * to the current user's id and binds them, with a row renderer, to grdWorkspace. It runs once on
 * compose and again on each refresh click.
 */
package draritor.avantrade.foundation.web.reminder.controller;

import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.notification.engine.NotificationEngine;
import draritor.avantrade.notification.message.WorkspaceMessage;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;

public class ReminderComposer extends CommonSearchComposer {

	private Grid grdWorkspace;

	private int index = 1;
	
	private static final Logger log = LogManager.getLogger(ReminderComposer.class);

	private static final long serialVersionUID = -8079407776100614852L;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		search();
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -6762822036489545985L;
			@Override
			public void render(Row row, Object obj) throws Exception {
				renderDataRow(row, (WorkspaceMessage) obj);
			}

			private void renderDataRow(Row row, WorkspaceMessage pt) {
				// Post-increment: the label shows the current index and the counter then moves on,
				// so after search resets it the first row shows 1.
				new Label(index++ + "").setParent(row);
				new Label(pt.getMessageType()).setParent(row);
				new Label(pt.getMessage()).setParent(row);
				// The expiry date must be non-null, as toString is called on it directly.
				new Label(pt.getExpiredDate().toString()).setParent(row);
			}
		};
	}

	protected void search() {
		index = 1;
		Set<UUID> receiver = new HashSet<UUID>();
		// The receiver set holds only the authenticated user's id.
		receiver.add(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		List<WorkspaceMessage> list = null;

		try {
			NotificationEngine notificationEngine = (NotificationEngine) ContextHelper.getApplicationContext()
					.getBean("notificationEngine");
			// Called with 0 and 20 as fixed arguments; no paging state of this composer feeds into
			// them.
			list = notificationEngine.getWorkspaceMessage(receiver, 0, 20);
			modelList = new ListModelList(list);
			grdWorkspace.setModel(modelList);
			grdWorkspace.setRowRenderer(createGridRowRenderer());
		} catch (Exception e) {
			// Any failure, including the bean lookup, is logged and not rethrown; if it happens
			// before setModel, the grid keeps its previous model.
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Reruns search, which resets numbering to 1 and fetches the messages again.
	 */
	public void onClick$btnRefresh(Event e) {
		search();
	}
	
	/**
	 * Empty handler, so a click on popUpRedo changes nothing.
	 */
	public void onClick$popUpRedo(Event e){
		
	}

}
