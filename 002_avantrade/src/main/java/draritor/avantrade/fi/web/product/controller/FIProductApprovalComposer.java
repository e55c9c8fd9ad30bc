/*
 * Lists the FI product changes awaiting the logged-in user's approval. Create, update and delete
 * requests are fetched from the approval engine by transaction type and shown in three grids. Each
 * row deserializes the request's stored payload. A Product payload is shown as a product-code
 * link, the submitter and the action time; any other payload removes the row. Clicking the link
 * navigates to an approval detail page, passing the product, submitter, request, title and
 * formatted date. Create and delete rows open the create detail page; edit rows open the edit
 * detail page.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

@SuppressWarnings({ "rawtypes", "serial" })
public class FIProductApprovalComposer extends draritor.avantrade.common.controller.CommonComposer {
	private static final long serialVersionUID = 308339472877955580L;

	// Enclosing approval window, which is given this window as its summary on compose.
	private AbstractMainWindowApproval parent;
	private Window winFIProductApproval;
	// Fetched once from the application context when the class loads, and shared by all instances.
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);
	private static Logger log = LogManager
			.getLogger(FIProductApprovalComposer.class);
	private Grid grdFIProductCreate;
	private Grid grdFIProductEdit;
	private Grid grdFIProductDelete;
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	private final static String ZUL_APPROVE_CREATE_PAGE_NAME = "zul.fiProductApprovalCreateDetail";
	private final static String ZUL_APPROVE_EDIT_PAGE_NAME = "zul.fiProductApprovalEditDetail";
	// Date-time format shared by the grid labels and the trxDate navigation argument.
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil
			.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The composed window must sit inside an AbstractMainWindowApproval; otherwise the cast
		// throws ClassCastException.
		parent = (AbstractMainWindowApproval) winFIProductApproval.getParent();
		parent.setWinSummary(winFIProductApproval);

		log.debug("doAfterCompose");
		grdFIProductCreate.setRowRenderer(getSubmitRowRenderer());
		grdFIProductEdit.setRowRenderer(getEditRowRenderer());
		// Delete requests reuse the submit renderer, so their links open the create detail page.
		grdFIProductDelete.setRowRenderer(getSubmitRowRenderer());

		// Only requests assigned to the authenticated user as approver are listed.
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		List<AVMApplicationData> createList = avmEngine
				.getPendingApprovalByApproverIdAndTrxType(approverId,
						TransactionType.CREATE_FI_PRODUCT.getCode());
		List<AVMApplicationData> editList = avmEngine
				.getPendingApprovalByApproverIdAndTrxType(approverId,
						TransactionType.UPDATE_FI_PRODUCT.getCode());
		List<AVMApplicationData> deleteList = avmEngine
				.getPendingApprovalByApproverIdAndTrxType(approverId,
						TransactionType.DELETE_FI_PRODUCT.getCode());
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);

		grdFIProductCreate.setModel(createModel);
		grdFIProductEdit.setModel(editModel);
		grdFIProductDelete.setModel(deleteModel);
	}

	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6235367508708468723L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) {
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());

				if (serializedData instanceof Product) {
					Product product = (Product) serializedData;
					// Edit rows always credit the last updater as submitter.
					String submitterName = product.getLastUpdatedBy();
					createDataLink(product, ZUL_APPROVE_EDIT_PAGE_NAME,
							getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime()))
							.setParent(row);
				} else {
					// A payload that is not a Product detaches the row, so nothing shows for that
					// request.
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1135767721808384210L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) {
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());

				if (serializedData instanceof Product) {
					Product product = (Product) serializedData;
					String submitterName = null;

					// The creator is shown for create requests and the last updater for any other
					// type, for example delete requests.
					if (data.getTrxType() == TransactionType.CREATE_FI_PRODUCT
							.getCode()) {
						submitterName = product.getCreatedBy();
					} else {
						submitterName = product.getLastUpdatedBy();
					}
					createDataLink(product, ZUL_APPROVE_CREATE_PAGE_NAME,
							getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime()))
							.setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	private Map<String, Object> getArgs(AVMApplicationData data) {
		// The payload is deserialized again here. The renderers call this only inside their
		// Product branch, so the cast holds.
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		Product product = (Product) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();

		if (product != null) {
			args.put("product", product);
			if (data.getTrxType() == TransactionType.CREATE_FI_PRODUCT
					.getCode()) {
				args.put("submitterName", product.getCreatedBy());
			} else {
				args.put("submitterName", product.getLastUpdatedBy());
			}
		}

		// AVMData, title and trxDate are set even when the product is null.
		args.put("AVMData", data);
		args.put("title",
				CommonFns.getLabel("lbl.fi.fiproduct.title.approval"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}

	private A createDataLink(final Product product, final String zulName,
			final Map<String, Object> args) {
		// The link text is the product code. zulName is a resource key that is resolved to a page
		// path only when the link is clicked.
		A link = new A(product.getProductCode());
		link.addEventListener("onClick",
				new SerializableEventListener() {
					private static final long serialVersionUID = 3667443582681137548L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						// Only onClick events navigate, with this window as the navigation origin.
						if (eventName.equals("onClick")) {
							navigateTo(ResourceHelper
									.getFiResource(zulName), args,
									winFIProductApproval);
						}
					}
				});
		return link;
	}

}
