/*
 * Shows the investment accounts of one customer in a grid and opens the adjustment detail page for
 * the account the user clicks. doAfterCompose registers this window with the enclosing transaction
 * window, loads the accounts for the customer id passed in arg and installs the row renderer.
 * Clicking an account number builds an argument map with getArg and navigates to the detail page.
 * The appType argument decides whether the selling agent column is shown and whether each row
 * looks up a selling agent name. The back button returns to the search window held by the parent.
 */
package draritor.avantrade.ut.web.adjustment.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.InvHolderType;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.engine.AdjustmentEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Column;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class AdjustmentCustomerSelectionComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private Window winAdjustmentCustomerSelection;
	private AbstractMainWindowTransaction parent;
	/**
	 * Running row number shown in the first column; the renderer increments it once per rendered
	 * row and nothing in this class resets it.
	 */
	private int id = 0;
	private Label lblCustomerName;
	private Label lblCustomerCIF;
	private Grid grdAdjustmentSelection;
	private Column colSAName; 
	/**
	 * Application type code taken from arg; only the SELLINGAGENT and CUSTODIAN codes change
	 * behaviour, and any other code leaves the column visibility as the page declares it.
	 */
	private short appType;
	
	@Override
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);
		AdjustmentEngine adjustmentEngine = (AdjustmentEngine) ContextHelper.getApplicationContext().getBean("AdjustmentEngine");
		// The window's parent must be an AbstractMainWindowTransaction; recording this window as
		// its account window is what lets the detail page's back button return here.
		parent = (AbstractMainWindowTransaction) winAdjustmentCustomerSelection.getParent();
		parent.setWinAccount(winAdjustmentCustomerSelection);
		// Customer id supplied by the caller under "lblCustomerId"; getArg forwards the same value
		// to the detail page as "customerID".
		UUID custId = (UUID) arg.get("lblCustomerId");
		List<InvestmentAccountExt> invHolder = adjustmentEngine.listInvHolder(custId);
		ListModelList modelList = new ListModelList(invHolder);
		grdAdjustmentSelection.setModel(modelList);
		grdAdjustmentSelection.setRowRenderer(createGridRowRenderer());
		// Unboxing the Short throws NullPointerException if the caller passed no "appType".
		appType = (Short)arg.get("appType");
		if(appType == ApplicationType.SELLINGAGENT.getCode()) {
			colSAName.setVisible(false);
		}
		else if(appType == ApplicationType.CUSTODIAN.getCode()) {
			colSAName.setVisible(true);
		}
	}
	
	/**
	 * Builds the argument map for the detail page from one account row and this page's own arg. If
	 * the selling agent lookup throws DraritorException, the notification page is shown and the
	 * map is still returned, without a "sellingAgent" entry and with a null "SellingAgentName".
	 * The keys "AdjusmentDate", "appType" and "invAccountID" are the ones the detail composer
	 * reads, so their spelling must stay as it is.
	 */
	public Map<String, Object> getArg(InvestmentAccountExt obj) {
		Map<String, Object> args = new HashMap<String, Object>();
		SellingAgent sa = null;
		SellingAgentEngine saEngine;
		try {
			saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
			sa = saEngine.getSellingAgentById(obj.getSellingAgentId());
			args.put("sellingAgent", sa);
		} catch (DraritorException je) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(je.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError, winAdjustmentCustomerSelection);
		}
		args.put("customerID", arg.get("lblCustomerId"));
		args.put("lblCustomerCIF", lblCustomerCIF.getValue());
		args.put("lblCustomerName", lblCustomerName.getValue());
		args.put("lblInvestmentAccountNo", obj.getInvAccountNo());
		args.put("lblInvestmentAccountCurrency", obj.getCurrencyCode());
		args.put("invAccountID", obj.getInvAccountId());
		args.put("appType", appType);
		// The adjustment date is the moment the account was clicked, not a date chosen by the
		// user.
		args.put("AdjusmentDate", new Date());
		args.put("branchID", arg.get("branchID"));
		args.put("branchName", arg.get("lblBranchName"));
		args.put("salesId", arg.get("salesId"));
		args.put("salesBranchId", arg.get("salesBranchId"));
		args.put("SellingAgentName", sa == null ? null : sa.getDisplayName());
		args.put("SellingAgentID", obj.getSellingAgentId());
		return args;
	}
	
	/**
	 * Each row gets, in order: running number, clickable account number, account name, selling
	 * agent name or an empty label, joint status, settlement account number and currency; this
	 * order must match the grid's columns.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1804644081000259709L;

			public void render(Row row, Object data) throws Exception {			
				renderDataRow(row, (InvestmentAccountExt)data);
			}
			
			private void renderDataRow(Row row, final InvestmentAccountExt InvestmentModelObj) {
				Label label;
				id++;
				label = new Label(id + "");
				row.appendChild(label);
				A code = new A(InvestmentModelObj.getInvAccountNo());
				// The listener captures this row's account, so a click navigates with that
				// account's arguments rather than whichever row was rendered last.
				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 6861281917016519285L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							navigateTo(ResourceHelper.getUtResource("zul.adjustmentDetail"), getArg(InvestmentModelObj), winAdjustmentCustomerSelection);
						}
					}
				});
				row.appendChild(code);
				label = new Label(InvestmentModelObj.getInvAccountName());
				row.appendChild(label);
				if(appType == ApplicationType.SELLINGAGENT.getCode()) {
					// An empty label still fills the hidden selling agent column so the following
					// cells stay under their headers.
					new Label().setParent(row);
				}
				else if(appType == ApplicationType.CUSTODIAN.getCode()) {
					// One selling agent lookup per rendered row; if it throws, the notification
					// page is shown and no label is added for this column in this row.
					try {
						SellingAgentEngine saEngine;
						saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
						SellingAgent sa = saEngine.getSellingAgentById(InvestmentModelObj.getSellingAgentId());
						new Label(sa == null ? null : sa.getDisplayName()).setParent(row);
					} catch (DraritorException je) {
						Map<String, Object> argError = new HashMap<String, Object>();
						argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
						argError.put("Notification", MessageHelper.getMessage(je.getCode(), new Object[] {}));
						navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError, winAdjustmentCustomerSelection);
					}
				}
				// The stored holder type code is mapped to its enum, and that enum's joint status
				// text is what the column displays.
				Short temp =InvestmentModelObj.getInvHolderType();
				InvHolderType invHolderType = InvHolderType.getInvHolderType(temp);
				String status = invHolderType.getInvJointStatus();
				label = new Label(status);
				row.appendChild(label);
				label = new Label(InvestmentModelObj.getStlAccountNo());
				row.appendChild(label);
				label = new Label(InvestmentModelObj.getCurrencyCode());
				row.appendChild(label);
			}	
		};
	}
	
	/**
	 * Returns to the search window that the parent transaction window holds.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winAdjustmentCustomerSelection);
	}
}
