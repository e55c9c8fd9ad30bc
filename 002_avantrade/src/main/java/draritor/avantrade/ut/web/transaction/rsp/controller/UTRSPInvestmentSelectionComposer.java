/*
 * Lists the investment accounts of the customer whose id arrives as "lblCustomerId", fetched
 * through the "UTTransactionEngine" bean. Each grid row shows a running number, the account's
 * number, name, holder status, settlement account and currency, plus a subscription link. The link
 * opens the RSP create page in place of this window, passing the customer and the chosen account.
 * Back returns to the parent's search window.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.InvHolderType;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTRSPInvestmentSelectionComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	
	private Window winUTRSPInvestmentSelection;
	private AbstractMainWindowTransaction parent;

	/**
	 * Running row number shared by all rendered rows. It is incremented before use, so the first
	 * row shows 1.
	 */
	private int id = 0;

	private Label lblCustomerName;
	private Label lblCustomerCIF;
	private Grid grdInvestmentSelection;


	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		parent = (AbstractMainWindowTransaction) winUTRSPInvestmentSelection.getParent();
		// Registers this window as the parent's account step, which the parent uses for
		// navigation.
		parent.setWinAccount(winUTRSPInvestmentSelection);
		
		UUID custId = (UUID) arg.get("lblCustomerId");

		List<InvestmentAccountExt> invHolder = transactionEngine
				.listInvHolder(custId);
		
		ListModelList modelList = new ListModelList(invHolder);
		grdInvestmentSelection.setModel(modelList);
		grdInvestmentSelection.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Builds the arguments for the create page. The customer CIF and name are read from the labels
	 * when the link is clicked, so they hold whatever those labels show at that moment.
	 */
	public Map<String, Object> getArg(final InvestmentAccountExt obj) {
		final Map<String, Object> args = new HashMap<String, Object>();
		args.put("customerID", arg.get("lblCustomerId"));
		args.put("lblCustomerCIF", lblCustomerCIF.getValue());
		args.put("lblCustomerName", lblCustomerName.getValue());
		args.put("lblInvestmentAccountNo", obj.getInvAccountNo());
		args.put("lblInvestmentAccountCurrency", obj.getCurrencyCode());
		args.put("invAccountID", obj.getInvAccountId());
		return args;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 5114776717083983286L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (InvestmentAccountExt) data);
			}

			private void renderDataRow(Row row,final InvestmentAccountExt InvestmentModelObj) {
				Label label;
				id++;

				label = new Label("" + id);

				row.appendChild(label);

				label = new Label(InvestmentModelObj.getInvAccountNo());
				row.appendChild(label);

				label = new Label(InvestmentModelObj.getInvAccountName());
				row.appendChild(label);

				// The stored holder-type code is mapped to its enum, and the enum's joint-status
				// text is shown.
				Short temp = InvestmentModelObj.getInvHolderType();
				InvHolderType invHolderType = InvHolderType.getInvHolderType(temp);
				String status = invHolderType.getInvJointStatus();

				label = new Label(status);
				row.appendChild(label);

				label = new Label(InvestmentModelObj.getStlAccountNo());
				row.appendChild(label);

				label = new Label(InvestmentModelObj.getCurrencyCode());
				row.appendChild(label);
				
				Hbox hbox1 = new Hbox();
				A subs = new A(CommonFns.getLabel("lbl.ut.transaction.subscription"));
				// Each row's link captures its own account through the final parameter, so the
				// click opens that row's account.
				subs.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -1897612949016162747L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// The create page replaces this window and receives this row's
							// account.
							navigateTo(ResourceHelper.getUtResource("zul.utRSPCreate"), getArg(InvestmentModelObj), winUTRSPInvestmentSelection);
						}
					}
				});
				hbox1.appendChild(subs);
				row.appendChild(hbox1);
			}
		};
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winUTRSPInvestmentSelection);
	}
}
