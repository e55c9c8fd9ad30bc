/*
 * Lists transactions from the FITransactionEngine bean in a grid, one row per transaction, and
 * opens a sell detail page when a row's contract number is clicked. doAfterCompose first registers
 * this window with the enclosing AbstractMainWindowFIAuthorizeAndSettle as its parent window,
 * which the detail composer later reads to go back. It then calls show to fill the grid model. The
 * row renderer numbers rows from the shared counter field and looks up each row's customer and
 * product through the FIReferenceLookupEngine bean.
 */
package draritor.avantrade.fi.web.maturityauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIMaturityAuthorizationSellComposer extends CommonGridComposer {
	
	private static final long serialVersionUID = 1891332408291498173L;
	
	private static Logger log = LogManager.getLogger(FIMaturityAuthorizationSellComposer.class);
	
	private Window winFIMaturityAuthorization;
	
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	
	/**
	 * Running row counter shared by every render call; show resets it to 0 and each rendered row
	 * pre-increments it, so the first row shows 1 and the second shows 2.
	 */
	private int number;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		 
		// The cast throws ClassCastException if this window's parent is not an
		// AbstractMainWindowFIAuthorizeAndSettle.
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIMaturityAuthorization.getParent();
		parent.setWinParent(winFIMaturityAuthorization);
		
		show();
		
	}
	
	/**
	 * Puts the clicked transaction under the key "transaction", the same key the detail composer
	 * reads from its arg map.
	 */
	private Map<String, Object> getArgs(Transaction transaction) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("transaction", transaction);
		
		return args;
	}
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -2139069321914779499L;
			
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}
			
			// Adds six cells in column order: row number, contract link, customer CIF, customer
			// name, product name and face value.
			private void renderDataRow(Row row, Transaction transaction) {
				new Label(++number + "").setParent(row);
				
				createDataLink(transaction).setParent(row);
				
				Customer customer = getCustomerById(transaction.getCustomerId());
				
				new Label(customer.getCifBank()).setParent(row);
				
				new Label(customer.getCustomerName()).setParent(row);
				
				Product product = getProductById(transaction.getProductId());
				
				new Label(product.getProductName()).setParent(row);
				
				// toEngineeringString keeps exponents a multiple of three, so a face value held as
				// 1.5E+7 prints as 15E+6, while one with zero scale such as 15000000 prints as
				// plain digits.
				new Label(transaction.getFaceValue().toEngineeringString()).setParent(row);
			}
		};
	}
	
	private A createDataLink(Transaction transaction) {
		A link = new A();
		link.setLabel(transaction.getContractNo());
		link.addEventListener("onClick", new SerializableEventListener() {
			
			private static final long serialVersionUID = -3123783845676860927L;
			
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					// Opens the sell detail page with this row's transaction, passing the list
					// window as the window being left.
					navigateTo(ResourceHelper.getFiResource("zul.fiMaturityAuthorizationSellDetail"),
							getArgs(transaction), winFIMaturityAuthorization);
				}
			}
		});
		
		return link;
	}
	
	/**
	 * Returns null when the lookup throws DraritorException; the error is only logged.
	 */
	private Customer getCustomerById(UUID customerId) {
		// The engine bean is fetched from the application context on every call, so each rendered
		// row does one bean lookup for its customer and one for its product.
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		Customer customer = null;
		try {
			customer = fiReferenceLookupEngine.getCustomerById(customerId);
		} catch (DraritorException e) {
			log.error(e);
		}
		
		return customer;
	}
	
	/**
	 * Same contract as getCustomerById: on DraritorException the error is logged and null is
	 * returned.
	 */
	private Product getProductById(UUID productId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		Product product = null;
		try {
			product = fiReferenceLookupEngine.getProductById(productId);
		} catch (DraritorException e) {
			log.error(e);
		}
		
		return product;
	}
	
	private void show() {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("FITransactionEngine");
		// Reset before the model is set, so the numbers the renderer gives to rows restart at 1.
		number = 0;
		List<Transaction> transactionList = null;
		
		try {
			transactionList = transactionEngine.getAllTransactionList();
		} catch (DraritorException e) {
			log.error(e);
		}
		
		log.debug("transactionList : " + transactionList);
		
		// The list stays null when the engine threw, and an empty list adds nothing, so in both
		// cases modelList is left as it was.
		if ((transactionList != null) && (transactionList.size() > 0)) {
			modelList.addAll(transactionList);
		}
		
		// The model is assigned even when nothing was added, so the grid always receives
		// modelList.
		gridResult.setModel(modelList);
	}
	
}
