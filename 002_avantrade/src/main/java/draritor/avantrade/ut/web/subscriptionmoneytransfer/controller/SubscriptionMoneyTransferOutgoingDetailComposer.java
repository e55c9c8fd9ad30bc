/*
 * Shows one investment manager's outgoing subscription money transfers in a read-only grid, with a
 * running row number, and provides a way back. doAfterCompose registers this window as the parent
 * approval window's confirm window, installs the renderer and builds the model from the list
 * passed in the navigation args under "lstTransfer". The back button returns to the summary window
 * that the outgoing summary composer registered with the same parent.
 */
package draritor.avantrade.ut.web.subscriptionmoneytransfer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.ut.model.domain.SubscriptionMoneyTransfer;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class SubscriptionMoneyTransferOutgoingDetailComposer extends CommonComposer {

	private static final Logger logger = LogManager.getLogger(SubscriptionMoneyTransferOutgoingDetailComposer.class);
	private static final long serialVersionUID = 1L;
	public static final String ARGS_LST_TRANSFER = "lstTransfer";

	private AbstractMainWindowApproval parent;
	private Window winSubscriptionMoneyTransferOutgoingDetail;
	private Grid grid;
	/**
	 * The running row number; the renderer pre-increments it for each row it draws, so the first
	 * rendered row shows 1.
	 */
	private int ctr = 0;
	
	ArrayList<SubscriptionMoneyTransfer> lstTransfer;

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast requires the parent to be an AbstractMainWindowApproval, the same parent whose
		// summary window btnBack returns to.
		parent = (AbstractMainWindowApproval) winSubscriptionMoneyTransferOutgoingDetail.getParent();
		parent.setWinConfirm(winSubscriptionMoneyTransferOutgoingDetail);

		grid.setRowRenderer(createGridRowRenderer());

		// arg is the navigation args map; the value under "lstTransfer" must be an ArrayList,
		// otherwise the cast throws ClassCastException.
		lstTransfer = (ArrayList) arg.get(ARGS_LST_TRANSFER);
		ListModelList lstModel = new ListModelList(lstTransfer);
		
		grid.setModel(lstModel);
		
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3543102066774887215L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SubscriptionMoneyTransfer) data);
			}

			private void renderDataRow(Row row, SubscriptionMoneyTransfer data) throws DraritorException {
				// Pre-increment, so with ctr starting at 0 the rows read 1, 2, 3 in render order.
				new Label("" + ++ctr).setParent(row);
				new Label(data.getSubsAccountNo()).setParent(row);
				new Label(data.getSubsAccountName()).setParent(row);
				// The nominal is formatted with the decimal pattern from the UT resource key
				// format.decimal.nom; the same value fills two columns.
				new Label(numberFormatDecimal.format(data.getNominal())).setParent(row);
				new Label(data.getFundCashAccountNo()).setParent(row);
				new Label(data.getFundCashAccountName()).setParent(row);
				new Label(numberFormatDecimal.format(data.getNominal())).setParent(row);
				new Label("KSEIIDJ1").setParent(row);
				new Label("DMN69").setParent(row);
				new Label(data.getSettlementStatus()).setParent(row);

			}
		};
	}
	
	public void onClick$btnBack() {
		// Shows the summary window stored by the parent and hides this detail window.
		backTo(parent.getWinSummary(), winSubscriptionMoneyTransferOutgoingDetail);
	}
	

}
