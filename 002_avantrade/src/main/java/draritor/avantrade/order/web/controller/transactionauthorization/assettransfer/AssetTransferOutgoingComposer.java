/*
 * Builds the list of pending asset-transfer approvals for the signed-in approver and lets them
 * open each one. On compose it registers its window as the parent's summary window. It then asks
 * the AVM engine for pending create-asset-transfer transactions for the current user and binds
 * them to a grid. Each row deserializes the stored payload: asset-transfer orders get an
 * order-number link, the submitter and the submit time, and any other payload has its row
 * detached. Clicking a link navigates to the outgoing detail page with the order, the AVM data,
 * the submitter name and the formatted date as arguments.
 */
package draritor.avantrade.order.web.controller.transactionauthorization.assettransfer;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.order.model.domain.AssetTransfer;
import draritor.avantrade.order.model.domain.OrderAssetTransfer;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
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

public class AssetTransferOutgoingComposer extends CommonComposer {
	
	private static final long	serialVersionUID		= 4282259733988552159L;

	private static final Logger logger = LogManager.getLogger(AssetTransferOutgoingComposer.class);
	
	/**
	 * Its parent window is cast to AbstractMainWindowApproval in doAfterCompose, so this window
	 * must sit inside such a window.
	 */
	private Window		winAssetTransferOutgoing;
	private AbstractMainWindowApproval parent;

	/**
	 * Static, so it is looked up once when the class loads and shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

	/**
	 * The grid's submit-time column and the "trxDate" argument both use this formatter, so both
	 * show the same pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	private Grid grdApprovalModel;

	private SimpleListModel model;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The base composer setup runs before the window and grid fields are used below.
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowApproval) winAssetTransferOutgoing.getParent();
		// The detail screen's back button returns to the window registered here through
		// parent.getWinSummary().
		parent.setWinSummary(winAssetTransferOutgoing);

		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		// Only transactions of this type, pending for this approver, reach the grid.
		int trxType = TransactionType.CREATE_ASSET_TRANSFER.getCode();
		List<AVMApplicationData> resultList = avmEngine.getPendingTransactions(approverId, trxType);

		// The renderer is set before the model, so rows are drawn by it as soon as the model is
		// attached.
		grdApprovalModel.setRowRenderer(getRowRenderer());
		model = new SimpleListModel(resultList);
		grdApprovalModel.setModel(model);
	}
	
	/**
	 * Get a row renderer
	 * 
	 * @return a row renderer (never <code>null</code>)
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8638674306844238643L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			/**
			 * Render row with specified parameters
			 *
			 * @param row the row
			 * @param data the row data
			 */
			@SuppressWarnings("unused")
			private void renderRow(Row row, final AVMApplicationData data) {
				// The payload is deserialized here, and getArgs deserializes it again for the same
				// row.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());

				if (serializedData instanceof OrderAssetTransfer) {
					OrderAssetTransfer order = (OrderAssetTransfer) serializedData;

					// The name stays empty if the order has no transfers or the lookup throws; the
					// error is logged and the row is still rendered.
					String submitterName = "";
					try {
						submitterName = order.getAssetTransfers().get(0).getCreatedBy();
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
					
					Map<String, Object> args = getArgs(data);
					args.put("title", CommonFns.getLabel("lbl.order.assettransfer.title.outgoing.detail"));
					// The link text is the order number, and clicking it opens the outgoing detail
					// page.
					A link = createDataLink(order, "zul.assetTransferOutgoingDetail", args);
					link.setParent(row);

					// Cells are appended in this order: the order-number link, the submitter, then
					// the submit time.
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime())).setParent(row);
				} else {
					// A payload that is not an asset-transfer order detaches its row, so it shows
					// nothing in the grid.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
	
	/**
	 * Get string arguments
	 * 
	 * @param data the pending approval data
	 * 
	 * @return the string arguments
	 */
	private Map<String, Object> getArgs(final AVMApplicationData data) {
		// Here this is called only after renderRow has confirmed the payload is an
		// OrderAssetTransfer, so the cast holds; a null payload yields an empty map.
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());

		OrderAssetTransfer order = (OrderAssetTransfer) serializedData;

		Map<String, Object> args = new HashMap<>();
		if (order != null) {
			args.put("order", order);
			args.put("AVM_DATA", data);

			String submitterName = "";
			try {
				submitterName = order.getAssetTransfers().get(0).getCreatedBy();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}

			args.put("submitterName", submitterName);
			// The date is passed already formatted, so the detail page receives a string rather
			// than the raw submit time.
			args.put("trxDate", format.format(data.getSubmitTime()));
		}
		
		return args;
	}
	
	/**
	 * Create data link
	 * 
	 * @param order the transaction order
	 * @param zulName the zul name
	 * @param args the string arguments
	 * 
	 * @return a link (never <code>null</code>)
	 */
	private A createDataLink(final OrderAssetTransfer order, final String zulName, final Map<String, Object> args) {
		A link = new A(order.getOrderNo());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = 7492690786343849977L;

			@Override
			public void onEvent(Event event) throws Exception {
				// The click passes the args built for this row and the summary window to
				// navigateTo, with the resource resolved from zulName.
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getOrderResource(zulName), args, winAssetTransferOutgoing);
				}
			}
		});

		return link;
	}
}
