/*
 * Lists the adjustment requests that wait for the logged-in user's approval. doAfterCompose
 * registers this window with the enclosing approval window as its summary. It then loads the
 * pending AVM application data for the user and the create-adjustment transaction type into the
 * grid. The row renderer deserializes each stored OrderAdjustment and shows it as one row. The
 * account-number link on each row opens the detail page and passes it the arguments built by
 * getArgs.
 */
package draritor.avantrade.ut.web.adjustment.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Adjustment;
import draritor.avantrade.ut.model.domain.OrderAdjustment;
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

public class AdjustmentApprovalComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	/**
	 * The enclosing window, cast in doAfterCompose; a parent of any other type throws
	 * ClassCastException there.
	 */
	private AbstractMainWindowApproval parent;
	
	private Window winAdjustmentApproval;
	private Grid grdAdjustment;

	private SimpleListModel adjustmentModel;

	/**
	 * A resource key, turned into a page path by ResourceHelper.getUtResource when a link is
	 * clicked.
	 */
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.AdjustmentApprovalDetail";
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());


	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winAdjustmentApproval.getParent();
		// Registering as the summary lets the detail page come back here through
		// parent.getWinSummary() when its Back button is pressed.
		parent.setWinSummary(winAdjustmentApproval);

		grdAdjustment.setRowRenderer(getRowRenderer());

		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_UT_ADJUSTMENT.getCode();
	
		List<AVMApplicationData> resultList = 	avmEngine.getPendingApprovalByApproverIdAndTrxType(
				approverId, trxType);
		adjustmentModel = new SimpleListModel(resultList);
		
		grdAdjustment.setModel(adjustmentModel);

	}
	
	/**
	 * The payload is deserialized again here, separately from renderRow.
	 * AdjustmentApprovalDetailComposer reads the keys "orderAdjustmetn", "AdjusmentDateDetail" and
	 * "AVMData" under these exact spellings, so the two files must change together.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		OrderAdjustment orderAdjustment = (OrderAdjustment) serializedData;
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("orderAdjustmetn", orderAdjustment);
		args.put("lblCustomerCIFDetail", orderAdjustment.getCustomerCIF());
		args.put("lblCustomerNameDetail", orderAdjustment.getCustomerName());
		args.put("lblInvestmentAccountNoDetail",orderAdjustment.getInvAccountNo());
		args.put("branchNameDetail", orderAdjustment.getBranchName());
		args.put("AdjusmentDateDetail",orderAdjustment.getAdjustmentDate());
		args.put("SellingAgentName",orderAdjustment.getSellingAgentName());
		args.put("AVMData", data);
		
		return args;
		
	}
	

	/**
	 * The link text is the investment account number. The args map is built once, when the row
	 * renders, and the click listener captures it, so a click carries the data as it was at render
	 * time.
	 */
	private A createDataLink(OrderAdjustment orderAdjustment, String zulName,
			final Map<String, Object> args) throws DraritorException {
		A link = new A(orderAdjustment.getInvAccountNo());
		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = -8718639355249690807L;

			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					navigateTo(ResourceHelper.getUtResource(zulName),
							args, winAdjustmentApproval);
				}
			}
		});
		return link;
	}
	
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1400468251869970694L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
				
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				// Only OrderAdjustment payloads produce a visible row.
				if (serializedData instanceof OrderAdjustment) {
					OrderAdjustment orderAdjustment = (OrderAdjustment) serializedData;
					// getArgs deserializes the same payload a second time to build the detail-page
					// arguments.
					createDataLink(orderAdjustment, ZUL_OUTGOING_DETAIL_PAGE_NAME,
							getArgs(data)
							).setParent(row);
							
						new Label(orderAdjustment.getCustomerCIF()).setParent(row);
						new Label(orderAdjustment.getCustomerName()).setParent(row);
						// The creator shown is that of the first adjustment line only. An empty
						// adjustment list throws IndexOutOfBoundsException here.
						new Label(orderAdjustment.getAdjustment().get(0).getCreatedBy()).setParent(row);
						new Label(format.format(orderAdjustment.getAdjustmentDate())).setParent(row);
				} else {
					// Detaching removes the row from the grid instead of leaving it blank. Setting
					// the local variable to null has no effect outside this method.
					row.setParent(null);
					row = null;
				}
				
			}
		};
	}

}
