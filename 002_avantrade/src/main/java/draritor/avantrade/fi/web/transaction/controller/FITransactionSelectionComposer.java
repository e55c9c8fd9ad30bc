/*
 * Shows one customer's investment accounts and, for each account, links that start a buy, sell or
 * IPO entry. The customer comes in the window arguments put there by the search page, and the
 * investment accounts come from the transaction engine's listInvHolder. Each row's links call
 * navigateTo with the map from getArg, which carries the customer, the labels and the chosen
 * account to the next page. The back button returns to the search window that the search composer
 * registered on the shared parent window.
 */
package draritor.avantrade.fi.web.transaction.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.InvHolderType;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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
import org.zkoss.zul.Separator;
import org.zkoss.zul.Window;

public class FITransactionSelectionComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1L;
	
	private static Logger log = LogManager.getLogger(FITransactionSelectionComposer.class);

	//WINDOW
	private Window winFITransactionSelection;

	//MAIN WINDOW
	private AbstractMainWindowTransaction parent;
	/**
	 * Row counter for the first column; it starts at 0 and goes up once per rendered row, so the
	 * first row shows 1.
	 */
	private int id = 0 ;
	
	// Component
	private Label lblCustomerName;
	private Label lblCustomerCIF;
	private Grid grdInvestmentSelection; 
	
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("FITransactionEngine"); 
		
		parent = (AbstractMainWindowTransaction) winFITransactionSelection
				.getParent();
		// Registers this window on the shared parent as its account window, next to the search
		// window registered by the search page.
		parent.setWinAccount(winFITransactionSelection);
		
		// Comes from the search page's getArgs; when it is null the labels and grid stay empty.
		Customer customer = (Customer) arg.get("customer");
		if (customer != null)
		{
			// fill labels
			if ( customer.getCifBank() != null ) {
				// The CIF label keeps its earlier value when the customer has no CIF.
				lblCustomerCIF.setValue(customer.getCifBank());
			}
			lblCustomerName.setValue(customer.getCustomerName());
			
			//fill grid
			List<InvestmentAccountExt> InvHolder = transactionEngine.listInvHolder(customer.getCustomerId());
			ListModelList modelList = new ListModelList(InvHolder);
			grdInvestmentSelection.setModel(modelList);
			// The renderer is set after the model; the rows show the counter, account number,
			// name, holder-type status, settlement account, currency name and the action links.
			grdInvestmentSelection.setRowRenderer(createGridRowRenderer());
		}
	}
	
	/**
	 * Builds the arguments for the buy, sell and IPO pages from the current label values and the
	 * chosen account, and passes on the original customer object unchanged.
	 */
	public Map<String, Object> getArg(InvestmentAccountExt obj) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("lblCustomerCIF", lblCustomerCIF.getValue());
		args.put("lblCustomerName", lblCustomerName.getValue());
		// This key and invAccountID both carry the account id from getInvAccountId.
		args.put("lblInvestmentAccountNo", obj.getInvAccountId());
		args.put("lblInvestmentAccountCurrency", obj.getCurrencyCode());
		args.put("invAccountID", obj.getInvAccountId());
		log.debug("customer : " + arg.get("customer"));
		args.put("customer", arg.get("customer"));
		args.put("investmentAccountExt", obj);
		return args;
	}
	
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1718180057993678538L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (InvestmentAccountExt) data);
			}

			private void renderDataRow(final Row row, final InvestmentAccountExt InvestmentModelObj) {
				id += 1 ;
				
				Label label = new Label(""+id);
				row.appendChild(label);
				
				label = new Label(InvestmentModelObj.getInvAccountNo());
				row.appendChild(label);
				
				label = new Label(InvestmentModelObj.getInvAccountName());
				row.appendChild(label);
				
				Short temp = InvestmentModelObj.getInvHolderType();
				// The holder type is stored as a short and turned into an InvHolderType, whose
				// joint-status text fills this column.
				InvHolderType invHolderType = InvHolderType.getInvHolderType(temp);
				String status = invHolderType.getInvJointStatus();
				
				label = new Label(status);
				row.appendChild(label);
				
				label = new Label(InvestmentModelObj.getStlAccountNo());
				row.appendChild(label);
				
				label = new Label();
				// The currency column stays blank when getCurrency returns null.
				Currency currency = getCurrency(InvestmentModelObj.getCurrencyCode());
				if (currency != null) {
					label.setValue(currency.getCurrencyName());
				}
				row.appendChild(label);
				
				//Create Buy, Sell, IPO links
				Hbox hbox = new Hbox();
				
				//BUY
				A buy = new A(CommonFns.getLabel("lbl.fi.fitransaction.buy"));
				buy.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 2726307190666012319L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)){
							navigateTo(
									ResourceHelper.getFiResource("zul.fiBuyCreate"), 
									getArg(InvestmentModelObj),
									winFITransactionSelection);
						}
					}
				});
				hbox.appendChild(buy);
				
				//SELL if The Principal is not PLEDGE
				BooleanStatus isPledge = BooleanStatus.fromInt(InvestmentModelObj.getPledgeStatus().shortValue());
				// The sell link and the separator before it are added only when the pledge status
				// maps to BooleanStatus.No; for any other status the row offers just buy and IPO.
				if (isPledge == BooleanStatus.No) {
					//SEPARATOR
					Separator separator = new Separator("vertical");
					separator.setWidth("10px");
					separator.setParent(hbox);
					
					A sell = new A(CommonFns.getLabel("lbl.fi.fitransaction.sell"));
					sell.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 5680895575895846548L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)){
								navigateTo(
										ResourceHelper.getFiResource("zul.fiSellCreate"), 
										getArg(InvestmentModelObj),
										winFITransactionSelection);
								
							}
						}
					});
					hbox.appendChild(sell);
				}
				
				//SEPERATOR BETWEEN SELL AND IPO
				Separator separator2 = new Separator("vertical");
				separator2.setWidth("10px");
				separator2.setParent(hbox);
				
				//IPO
				A ipo = new A(CommonFns.getLabel("lbl.fi.fitransaction.ipo"));
				ipo.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 2244697091785576066L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)){
							navigateTo(
									ResourceHelper.getFiResource("zul.fiIpoCreate"), 
									getArg(InvestmentModelObj),
									winFITransactionSelection);
							
						}
					}
				});
				hbox.appendChild(ipo);
				
				row.appendChild(hbox);
			}

		};
	}
	
	public void onClick$btnBack (Event e){
		// Returns to the search window that the search composer registered on the parent when it
		// was composed.
		backTo(parent.getWinSearch(), winFITransactionSelection);	
	}
	
	public void onClick$btnCancel (Event e){
		
	}
	
	/**
	 * Returns null when the code is null or the lookup throws DraritorException, and the caller then
	 * leaves the currency label empty.
	 */
	private Currency getCurrency (String currencyCode){
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Currency currency = null;
		
		try {
			if (currencyCode != null) {
				currency = refEngine.getCurrencyByCode(currencyCode);
			}
		} catch (DraritorException e){
			log.error(e);
		}
		
		log.debug("currency : " + currency);
		
		return currency;
	}

}
