/*
 * Lists the signed-in user's pending mass-switching transactions in a grid and links each one to
 * its outgoing detail page. doAfterCompose registers the window as the parent's summary, installs
 * the row renderer and loads the AVMApplicationData list from AVMEngine.getPendingTransactions as
 * the model. For each row, the renderer deserializes the order and looks up its from and to
 * products into the shared productFrom and productTo fields. It then builds the link and its
 * arguments from those fields, so the lookups must run first.
 */
package draritor.avantrade.ut.web.mass.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.OrderMassSwitching;
import draritor.avantrade.ut.model.domain.Product;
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

public class UtMassSwitchingOutGoingComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1L;

	/* Constants */
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.MassSwitchingOutGoingDetail";
	/**
	 * Resolved once when the class is initialised, so the application context must already be
	 * available when this composer class first loads.
	 */
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);
	
	/* Component Variable */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private AbstractMainWindowApproval parent;
	private Window winUTMassSwitchingOutGoing;
	private Grid grdMassSwitching;
    private SimpleListModel massSwitchingModel;
    /**
     * These hold only the products of the row being rendered; each render overwrites them before
     * getArgs and createDataLink read them.
     */
    private Product productFrom;
	private Product productTo;
    
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winUTMassSwitchingOutGoing.getParent();
		// As the summary window, this is where a detail page returns when its Back uses
		// parent.getWinSummary.
		parent.setWinSummary(winUTMassSwitchingOutGoing);
		// set Row Renderer
		grdMassSwitching.setRowRenderer(getRowRenderer());
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_UT_MASS_SWITCHING.getCode();
		// Fetches items of the create-mass-switching type for this user's id, whereas the approval
		// list asks by approver.
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
		massSwitchingModel = new SimpleListModel(resultListCreate);
		grdMassSwitching.setModel(massSwitchingModel);
	}
	
	/**
	 * Unlike the approval list's version, this map also carries the deserialized order under order
	 * and leaves out AVMData; the date is the first outgoing transaction's price date.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		OrderMassSwitching orderMassSwitching = (OrderMassSwitching) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("order", orderMassSwitching);
		args.put("product", this.productFrom);
		args.put("productNameFrom", this.productFrom.getProductName());
		// The order's total outstanding, as the approval list passes it.
		args.put("totalOutstanding", orderMassSwitching.getTotalOutStanding());
		args.put("productNameTo", this.productTo.getProductName());
		args.put("massSwitchingDate", orderMassSwitching.getTransactionsOut().get(0).getPriceDate());
		return args;
	}

	private A createDataLink(final OrderMassSwitching orderMassSwitching, final String zulName,
			final Map<String, Object> args) throws DraritorException {
		A link = new A(this.productFrom.getProductName());
		// The listener keeps this row's args, built at render time, so a click opens that row's
		// values even after later rows overwrite the product fields.
		link.addEventListener("onClick", new SerializableEventListener() {

			private static final long serialVersionUID = -8718639355249690807L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					navigateTo(ResourceHelper.getUtResource(zulName), args, winUTMassSwitchingOutGoing);
				}
			}
		});

		return link;
	}

	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1400468251869970694L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData)data);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				// Data that does not deserialize to an OrderMassSwitching gets no cells, and its
				// row is detached from the grid.
				if (serializedData instanceof OrderMassSwitching) {
					OrderMassSwitching orderMassSwitching = (OrderMassSwitching) serializedData;
					TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
							.getApplicationContext().getBean("UTTransactionEngine");
					// Both lookups use index 0, so an order with an empty outgoing or incoming
					// transaction list throws IndexOutOfBoundsException here.
					productFrom = transactionEngine.getProductById(orderMassSwitching
							.getTransactionsOut().get(0).getProductId());
                    productTo = transactionEngine.getProductById(orderMassSwitching
							.getTransactionsIn().get(0).getProductId());
                    
                    createDataLink(orderMassSwitching,
							ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(productTo.getProductName()).setParent(row);
					new Label(orderMassSwitching.getTransactionsOut().get(0).getCreatedBy())
							.setParent(row);
					// Created-by and created-date both come from the first outgoing transaction;
					// the date uses the configured date-time pattern.
					new Label(format.format(orderMassSwitching.getTransactionsOut().get(0)
							.getCreatedDate())).setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
