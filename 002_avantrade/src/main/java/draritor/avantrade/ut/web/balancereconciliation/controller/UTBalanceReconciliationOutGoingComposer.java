/*
 * Lists the signed-in user's pending balance reconciliation create transactions in a grid, and
 * each row links to a detail page. doAfterCompose registers its window as the summary window of
 * the enclosing approval main window. It then fetches the pending items from the AVM engine and
 * binds them to the grid through the row renderer. For each row the renderer deserializes the
 * stored payload, builds a link through createDataLink with arguments from getArgs, and adds
 * labels for the creator and the submit time. Clicking the link opens the detail page, passing the
 * AVMData entry that the detail and preview pages read.
 */
package draritor.avantrade.ut.web.balancereconciliation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.BalanceReconciliationExt;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UTBalanceReconciliationOutGoingComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private AbstractMainWindowApproval parent;

	private Window winBalanceReconciliationOutGoing;

	private Grid grdBalanceReconciliation;

	private SimpleListModel balanceReconciliationModel;

	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.utBalanceReconciliationOutGoingDetail";

	/**
	 * Looked up once from the application context when the class loads, and shared by every
	 * instance of this composer.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

	/**
	 * Formats submit times in the grid using the application's configured date-time pattern; each
	 * composer instance has its own formatter.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast fails unless the window's direct parent is an AbstractMainWindowApproval.
		// Registering the window as the summary lets the detail page's Back button return here.
		parent = (AbstractMainWindowApproval) winBalanceReconciliationOutGoing.getParent();
		parent.setWinSummary(winBalanceReconciliationOutGoing);

		// Renderer and model are both set on the grid; each model element, an AVMApplicationData,
		// reaches renderRow through this renderer.
		grdBalanceReconciliation.setRowRenderer(getRowRenderer());
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_BALANCE_RECONCILIATION.getCode();
		// Only pending transactions of the create balance reconciliation type for this user are
		// fetched; an empty list leaves the grid without rows.
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
		balanceReconciliationModel = new SimpleListModel(resultListCreate);
		grdBalanceReconciliation.setModel(balanceReconciliationModel);

	}

	/**
	 * Builds the argument map for the detail page by deserializing the payload again, separately
	 * from renderRow. If the payload is not a BalanceReconciliationExt, the returned map is empty.
	 * invCount is always 1 because each pending item carries a single reconciliation record.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		if (serializedData instanceof BalanceReconciliationExt) {
			BalanceReconciliationExt balanceReconciliationExt = (BalanceReconciliationExt) serializedData;
			args.put("balanceReconciliationExt", balanceReconciliationExt);
			args.put("invCount", 1);
			args.put("fileName", balanceReconciliationExt.getFileName());
			args.put("submitterName", balanceReconciliationExt.getCreatedBy());
			args.put("submitedDate", balanceReconciliationExt.getCreatedDate());
			args.put("AVMData", data);
		}
		return args;
	}

	/**
	 * The link text is the investment account number. The args map is built when the row renders
	 * and is captured by the listener, so a click navigates with the data as it stood at render
	 * time.
	 */
	private A createDataLink(final BalanceReconciliationExt balanceReconciliation, final String zulName,
			final Map<String, Object> args) throws DraritorException {
		final A link = new A(balanceReconciliation.getInvAccountNo());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -8718639355249690807L;

			@Override
			public void onEvent(Event event) throws Exception {
				
				String eventName = event.getName();
                if (eventName.equals(Events.ON_CLICK)) {
                	navigateTo(ResourceHelper.getUtResource(zulName), args, winBalanceReconciliationOutGoing);
                }
				
			}
		});
		return link;
	}

	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1400468251869970694L;

			@Override
			public void render(org.zkoss.zul.Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);

			}

			// Deserializes the pending item's payload and fills three cells in order: the detail
			// link, the creator, and the submit time formatted with the shared formatter.
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof BalanceReconciliationExt) {
					BalanceReconciliationExt balanceReconciliation = (BalanceReconciliationExt) serializedData;
					createDataLink(balanceReconciliation, ZUL_OUTGOING_DETAIL_PAGE_NAME,
							getArgs(data)).setParent(row);
					new Label(balanceReconciliation.getCreatedBy()).setParent(row);
					new Label(format.format(data.getSubmitTime())).setParent(row);
				} else {
					// pending data of another kind is not shown in this grid
					row.setParent(null);
					row = null;
				}
			}

		};
	}
}
