/*
 * Lists the UT liquidation entries that avmEngine.getPendingTransactions returns for the
 * authenticated user's id and the liquidation transaction type, and links each one to a read-only
 * detail page. doAfterCompose registers this window as the parent's summary window, installs the
 * row renderer and loads the entries into the grid. The renderer deserializes each payload, looks
 * up the product from the closure's first transaction, and adds a link, the creator and the
 * created date. The link's click handler navigates to the detail page with the arguments from
 * getArgs.
 */
package draritor.avantrade.ut.web.liquidation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.OrderProductClosure;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionEngine;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UtLiquidationOutGoingComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1709619582892003255L;
	private AbstractMainWindowApproval parent;
	private Window winLiquidationOutGoing;
	private Grid grdLiquidation;
	private SimpleListModel productClosureModel;
	/**
	 * Holds the product of the row being rendered. The renderer sets it before getArgs and
	 * createDataLink read it, and each later row overwrites it.
	 */
	private Product product;
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.LiquidationOutGoingDetail";
	/**
	 * Resolved once when the class is initialised, and shared by all instances.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	/** Default constructor */
	public UtLiquidationOutGoingComposer() {
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winLiquidationOutGoing
				.getParent();
		// The detail page's back button returns to the window registered here.
		parent.setWinSummary(winLiquidationOutGoing);
		grdLiquidation.setRowRenderer(getRowRenderer());
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();	
		int trxType = TransactionType.CREATE_UT_LIQUIDATION.getCode();
		// Unlike the approval list, which is looked up by approver, this list comes from
		// getPendingTransactions for the same user id.
		List<AVMApplicationData> resultListCreate = avmEngine
				.getPendingTransactions(userId, trxType);	
		
		productClosureModel = new SimpleListModel(resultListCreate);
		grdLiquidation.setModel(productClosureModel);
	}

	/**
	 * Packs the deserialized closure under order, together with the product, its name, the total
	 * outstanding and the closure date. No AVM data is included. The detail page reads only
	 * product, totalOutstanding and productClosureDate.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) 
			throws DraritorException{
		Object serializedData = Serialization
				.deserializedObject(data.getSerializedData());
		OrderProductClosure orderProductClosure = (OrderProductClosure) serializedData;
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("order", orderProductClosure);		
		
		args.put("product", product);
		args.put("productName", product.getProductName());
		args.put("totalOutstanding", orderProductClosure.getTotalOutstanding());
		args.put("productClosureDate", orderProductClosure.getProductClosureDate());
		

		return args;
	}

	/**
	 * The link text and click target are fixed when the link is created: this row's product name
	 * and this row's own args map. A later row overwriting product does not change them.
	 */
	private A createDataLink(final OrderProductClosure orderProductClosure, final String zulName,
			final Map<String, Object> args)  throws DraritorException {
		A link = new A(product.getProductName());
		link.addEventListener("onClick",
				new SerializableEventListener() {
					private static final long serialVersionUID = -8718639355249690807L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							navigateTo(ResourceHelper.getUtResource(zulName), args,
									winLiquidationOutGoing);
						}
					}
				});
		return link;
	}

	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1400468251869970694L;

			public void render(Row row, Object value) throws Exception {
				AVMApplicationData data = (AVMApplicationData) value;
				renderRow(row, data);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {

				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				// Payloads that are not an OrderProductClosure leave the row without cells, and
				// the row is detached from the grid.
				if (serializedData instanceof OrderProductClosure) {
					OrderProductClosure orderProductClosure = (OrderProductClosure) serializedData;	
					TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
							.getApplicationContext().getBean("UTTransactionEngine");
					// The closure's first transaction supplies the product id, the creator and the
					// created date, so its transactions list must not be empty.
					product = transactionEngine.getProductById(orderProductClosure.getTransactions().get(0).getProductId());
					// getArgs runs before createDataLink and after product is set for this row.
					createDataLink(orderProductClosure,
							ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(orderProductClosure.getTransactions().get(0).getCreatedBy()).setParent(row);
					new Label(format.format(orderProductClosure.getTransactions().get(0).getCreatedDate())).setParent(row);
	
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
