/*
 * Lists asset transfer requests awaiting the current user's approval and links each one to its
 * detail page. After composition it asks the approval engine for pending items of the
 * create-asset-transfer type for the logged-in user, wraps them in a list model and renders each
 * item with an inner renderer. Each item's serialized payload is deserialized to build an
 * order-number link, the submitter name and the action time. Clicking the link opens the detail
 * page, passing the order, the raw approval data and these display values as arguments.
 */
package draritor.avantrade.order.web.controller.transactionauthorization.assettransfer;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.order.model.domain.OrderAssetTransfer;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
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

public class AssetTransferApprovalComposer extends CommonComposer {
	private static final long serialVersionUID = 4523634760514473401L;
	private static final Logger logger = LogManager
			.getLogger(AssetTransferApprovalComposer.class);

	private Window winAssetTransferApproval;

	private AbstractMainWindowApproval parent;

	/**
	 * Engine shared by all instances, fetched from the application context once when the class
	 * loads.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

	/**
	 * Formats action times for both the grid cells and the detail-page arguments, using the
	 * application's date-time pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	private Grid grdApprovalModel;

	private SimpleListModel model;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowApproval) winAssetTransferApproval.getParent();
		// Registers this window as the parent's summary window.
		parent.setWinSummary(winAssetTransferApproval);

		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_ASSET_TRANSFER.getCode();
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);

		// The renderer is set before the model, so the rows produced from the model are drawn by
		// this renderer.
		grdApprovalModel.setRowRenderer(getRowRenderer());

		model = new SimpleListModel(resultList);
		grdApprovalModel.setModel(model);
	}

	private SerializableRowRenderer getRowRenderer() {

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1885616924967157743L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) {
				// A payload that deserializes to anything other than an OrderAssetTransfer
				// produces no cells, and the row is detached from the grid instead.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof OrderAssetTransfer) {
					OrderAssetTransfer order = (OrderAssetTransfer) serializedData;
					String submitterName = "";

					// A failed credential lookup is logged and leaves the submitter name blank;
					// the row is still rendered.
					try {
						CredentialManager credentialManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
						submitterName = credentialManager.getCredential(data.getSubmitterId()).getCredentialName();
					} catch (Exception e1) {
						logger.error(e1.getMessage(), e1);
					}

					// getArgs deserializes the payload a second time and repeats the credential
					// lookup. Its cast holds because this branch has already checked the type.
					Map<String, Object> args = getArgs(data);
					args.put("title", CommonFns.getLabel("lbl.order.assettransfer.title.approval.detail"));
					
					// Cells are added in this order: order-number link, submitter name, then
					// action time.
					createDataLink(order, "zul.assetTransferApprovalDetail", args).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	/**
	 * Builds the arguments for the detail page. order and AVM_DATA are added only when the payload
	 * is non-null. submitterName is always added and is blank if the lookup fails. trxDate is
	 * formatted with the shared formatter.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		OrderAssetTransfer order = (OrderAssetTransfer) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		if (order != null) {
			args.put("order", order);
			args.put("AVM_DATA", data);
		}

		String submitterName = "";
		try {
			CredentialManager credentialManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
			submitterName = credentialManager.getCredential(data.getSubmitterId()).getCredentialName();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		args.put("submitterName", submitterName);

		args.put("trxDate", format.format(data.getActionTime()));

		return args;
	}

	/**
	 * The link text is the order number. zulName is a resource key that is resolved only on click,
	 * and the args map is captured here and passed unchanged to the navigation.
	 */
	private A createDataLink(final OrderAssetTransfer order, final String zulName, final Map<String, Object> args) {
		A link = new A(order.getOrderNo());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 5868899497503388110L;

			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				// The event name is checked here even though the listener is registered only for
				// clicks.
				if (eventName.equals(Events.ON_CLICK)) {
					// Navigates to the detail page, passing this list window as the window being
					// left.
					navigateTo(ResourceHelper.getOrderResource(zulName), args, winAssetTransferApproval);
				}
			}

		});
		return link;
	}
}
