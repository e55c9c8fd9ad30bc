/*
 * Shows a one-row grid that previews the balance reconciliation held in the AVMData argument and
 * whether it matches. doAfterCompose registers the window as the edit-detail window of the main
 * approval window, deserializes the payload and wraps it in a single-element list model for the
 * grid. Each rendered row gets a running number from the no field, then the record's fields as
 * labels. The trailing cells hold either two blanks and Match, or the adjustment direction, the
 * reconciliation value and Not Match. Back returns to the registered detail window.
 */
package draritor.avantrade.ut.web.balancereconciliation.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.ut.model.constant.AdjustmentType;
import draritor.avantrade.ut.model.domain.BalanceReconciliationExt;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTBalanceReconciliationOutGoingDetailPreviewComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winUTBalanceReconciliationOutGoingDetailPreview;

	private AbstractMainWindowApproval parent;

	private Div divFileResult;
	private Grid gridResult;
	private ListModelList balRecModelList;
	private static final String AVM_DATA = "AVMData";
	/**
	 * Balance dates are shown as a four-digit year, a two-digit month and a two-digit day, with no
	 * separators.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

	private static final Logger logger = LogManager.getLogger(UTBalanceReconciliationOutGoingDetailPreviewComposer.class);
	/**
	 * Running row number shown in the first column. doAfterCompose sets it to 1, and renderRow
	 * increments it after each use.
	 */
	private int no;

	private static final String MATCH = "Match";

	private static final String NOT_MATCH = "Not Match";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winUTBalanceReconciliationOutGoingDetailPreview.getParent();
		parent.setWinEditDetail(winUTBalanceReconciliationOutGoingDetailPreview);

		// Expects the AVMData entry forwarded by the detail page. Unlike the list page, this code
		// casts the payload to BalanceReconciliationExt without checking its type first.
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
		BalanceReconciliationExt balanceReconciliationExt = (BalanceReconciliationExt) serializedData;
		logger.info("balanceReconciliationExt : "+balanceReconciliationExt);

		List<BalanceReconciliationExt> listBalRecExt = new ArrayList<BalanceReconciliationExt>();

		listBalRecExt.add(balanceReconciliationExt);
		
		logger.info("listBalRecExt : "+listBalRecExt);
			
		balRecModelList = new ListModelList(listBalRecExt);
		gridResult.setModel(balRecModelList);
		gridResult.setRowRenderer(getFileResultRowRenderer());

		no = 1;
	}

	private SerializableRowRenderer getFileResultRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -823487652845980089L;

			@Override
			public void render(org.zkoss.zul.Row row, Object data) throws Exception {
				renderRow(row, (BalanceReconciliationExt) data);
			}

			private void renderRow(Row row, BalanceReconciliationExt balExt) {
				new Label(no++ + "").setParent(row);
				new Label(sdf.format(balExt.getBalanceDate())).setParent(row);
				new Label(balExt.getCifBank()).setParent(row);
				new Label(balExt.getCustomerName()).setParent(row);
				new Label(balExt.getInvAccountNo()).setParent(row);
				new Label(balExt.getProductName()).setParent(row);
				new Label(balExt.getTrxBranchName()).setParent(row);
				new Label(balExt.getFundCode()).setParent(row);
				new Label(balExt.getFundName()).setParent(row);
				new Label(balExt.getCurrentUnit().toString()).setParent(row);
				new Label(balExt.getOutstandingUnitSinvest().toString()).setParent(row);

				// A record matches only when three checks pass: both fund unit account numbers are
				// equal, the issuer product code equals the fund code, and current units compare
				// equal to outstanding units. The units check uses compareTo, so values that order
				// as equal pass. A match puts blanks in the adjustment and reconciliation cells,
				// so every row has the same number of cells.
				if (balExt.getInvFundUnitAccount().equals(balExt.getInvestorFundUnitAccNo())
						&& balExt.getIssuerProductCode().equals(balExt.getFundCode())
						&& balExt.getCurrentUnit().compareTo(balExt.getOutstandingUnitSinvest()) == 0) {
					new Label("").setParent(row);
					new Label("").setParent(row);
					new Label(MATCH).setParent(row);
				} else {
					// Any adjustment type code other than the ADJ_UP code is shown with the
					// ADJ_DOWN label.
					if(balExt.getAdjustmentType().equals(AdjustmentType.ADJ_UP.getCode())) {
						new Label(AdjustmentType.ADJ_UP.getLabel()).setParent(row);
					} else {
						new Label(AdjustmentType.ADJ_DOWN.getLabel()).setParent(row);
					}
					// The not-match branch fills the same three trailing cells as the match
					// branch: direction, then reconciliation value, then the result.
					new Label(balExt.getBalanceReconciliation().toString()).setParent(row);
					new Label(NOT_MATCH).setParent(row);
				}
			}

		};
	}
	
	public void onClick$btnBack(Event e) {
		// Returns to the window that the detail composer registered as the detail window.
		backTo(parent.getWinDetail(), winUTBalanceReconciliationOutGoingDetailPreview);
	}

}
