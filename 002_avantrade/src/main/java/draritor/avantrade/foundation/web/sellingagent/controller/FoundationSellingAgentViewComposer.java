/*
 * Shows one selling agent read-only. The cash accounts passed in as cashAccountList are listed in
 * a numbered grid. The OK button returns to the search window registered with the parent.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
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

public class FoundationSellingAgentViewComposer extends CommonComposer {

	private static final long serialVersionUID = -2158811248618694464L;
	private Window winFoundationSellingAgentView;
	private AbstractMainWindowSearch parent;
	private Grid grdCashAccount;
	/**
	 * Zero-based counter of the rows rendered so far, shown plus one. It is raised after each row
	 * and never reset within this composer.
	 */
	private int indexSetTable;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch)winFoundationSellingAgentView.getParent();
		
		// The list comes from the cashAccountList argument that the search composer's getArgs
		// builds from the agent.
		ListModelList cashAccountModelList = new ListModelList((List<CashAccount>)arg.get("cashAccountList"));
		grdCashAccount.setModel(cashAccountModelList);
		grdCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
	}

	public void onClick$btnOk(Event e) {
		// Returns to the search window that the search composer registered with the shared parent
		// through setWinSearch.
		backTo(parent.getWinSearch(), winFoundationSellingAgentView);
	}
	
	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CashAccount)data);
			}
			
			private void renderDataRow(Row row, CashAccount cashAccount){
				Integer ind =indexSetTable;
				new Label(ind+1 + "").setParent(row);
				new Label(cashAccount.getCashAccountNo()).setParent(row);
				new Label(cashAccount.getHolderName()).setParent(row);
				new Label(cashAccount.getBankCode()).setParent(row);
				new Label(cashAccount.getCurrencyCode()).setParent(row);
				new Label(BooleanStatus.fromInt(cashAccount.getAllowForAllProducts()).getDescription()).setParent(row);
				// The product code shows only when the account is not allowed for all products.
				// Otherwise the cell is empty, so a value equal to BooleanStatus.No's code shows
				// the code.
				new Label(cashAccount.getAllowForAllProducts() == BooleanStatus.No.getCode() ? cashAccount.getProductCode() : "").setParent(row);
				
				indexSetTable++;
			}
		};
	}
}
