/*
 * Shows the cash accounts of the selling agent opened from the outgoing summary, and returns to
 * that summary on Back. On compose it registers itself as the parent's detail window and wraps the
 * "cashAccountList" argument in a list model. Each account is rendered with a running row number.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationSellingAgentOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private Window winFoundationSellingAgentOutgoingDetail;
	private AbstractMainWindowApproval parent;

	private Grid grdCashAccount;
	/**
	 * Row counter that starts at 0, goes up by one per rendered row, and is never reset here.
	 */
	private int indexSetTable;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winFoundationSellingAgentOutgoingDetail.getParent();
		parent.setWinDetail(winFoundationSellingAgentOutgoingDetail);
		
		// Unchecked cast of the list that getArgs put in from SellingAgent.getCashAccounts.
		ListModelList cashAccountModelList = new ListModelList((List<CashAccount>)arg.get("cashAccountList"));
		grdCashAccount.setModel(cashAccountModelList);
		grdCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
	}

	/**
	 * Goes back to the summary window that the outgoing composer stored on the parent.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winFoundationSellingAgentOutgoingDetail);
	}
	
	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CashAccount) data);
			}
			
			private void renderDataRow(Row row, CashAccount cashAccount) {
				// The displayed number is the counter plus one, so the first rendered row shows 1.
				// Numbering follows render calls, not model indexes.
				Integer ind = indexSetTable;
				new Label((ind+1) + "").setParent(row);
				new Label(cashAccount.getCashAccountNo()).setParent(row);
				new Label(cashAccount.getHolderName()).setParent(row);
				new Label(cashAccount.getBankCode()).setParent(row);
				new Label(cashAccount.getCurrencyCode()).setParent(row);
				new Label(BooleanStatus.fromInt(cashAccount.getAllowForAllProducts().shortValue()).getDescription()).setParent(row);
				// A product code is shown only when the account is not allowed for all products;
				// otherwise the cell is blank.
				new Label(cashAccount.getAllowForAllProducts().shortValue() == BooleanStatus.No.getCode() ? cashAccount.getProductCode() : "").setParent(row);
				indexSetTable++;
			}
		};
	}
	
}
