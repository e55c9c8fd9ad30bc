/*
 * Backs the list of buy contracts awaiting authorization inside an FI authorize-and-settle main
 * window. On compose it registers its window with the parent as the parent window, then binds the
 * result grid to a model built from a new empty list. Each rendered Transaction row looks up its
 * customer and product through the FIReferenceLookupEngine bean. The row shows a link labelled
 * with the contract number, and clicking it navigates away from this window with the transaction
 * in an argument map.
 */
package draritor.avantrade.fi.web.transactionauthorization.contractauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIContractAuthorizationBuyComposer extends CommonComposer{
	private static final long serialVersionUID = 1891332408291498173L;
	private static Logger log = LogManager.getLogger(FIContractAuthorizationBuyComposer.class);
	private Window winFIContractAuthorization;
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	private static final String ZUL_BUY_DETAIL = "";
	private Grid gridResult;
	private ListModelList modelList;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIContractAuthorization.getParent();
		// Registering here lets the detail screen's Back button return to this window through
		// parent.getWinParent().
		parent.setWinParent(winFIContractAuthorization);
		
		show();
	}
	
	private Map<String, Object> getArgs(Transaction transaction){
		Map<String, Object> args = new HashMap<>();
		args.put("transaction", transaction);
		return args;
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3189349031592570793L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction)data);
			}
			
			private void renderDataRow(Row row, final Transaction transaction) {
				Customer customer = getCustomerById(transaction.getCustomerId());
				Product product = getProductById(transaction.getProductId());
				
				// Each row gets its own argument map from getArgs, so a link always carries the
				// transaction it was rendered for.
				A code = createDataLink(ZUL_BUY_DETAIL, getArgs(transaction));
				code.setLabel(transaction.getContractNo());
				code.setParent(row);
				// The row is built from six cells in this order: the contract link, the getCifBank
				// value, the customer name, the product name, the face value and an empty label.
				// Reordering them shifts every column after the moved one.
				new Label(customer.getCifBank()).setParent(row);
				new Label(customer.getCustomerName()).setParent(row);
				new Label(product.getProductName()).setParent(row);
				// toString gives the face value's own string form, with no locale or number
				// formatting.
				new Label(transaction.getFaceValue().toString()).setParent(row);
				new Label().setParent(row);
			}
		};
	}
	
	private void show(){
		List<Transaction> list = new ArrayList<>();
		// The grid renders whatever this model holds; with a new empty list it shows no rows until
		// transactions are added to modelList.
		modelList = new ListModelList(list);
		gridResult.setModel(modelList);
	}
	
	/**
	 * Fetches the engine bean on every call. A DraritorException is logged and the method returns
	 * null instead of throwing.
	 */
	private Customer getCustomerById(UUID customerId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		
		Customer customer = null;
		try {
			customer = fiReferenceLookupEngine.getCustomerById(customerId);
		} catch (DraritorException e) {
			log.error(e);
		}
		return customer;
	}
	
	/**
	 * This works the same way as getCustomerById: the engine bean is fetched from the application
	 * context on every call, and a DraritorException is logged and becomes a null return.
	 */
	private Product getProductById(UUID productId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		
		Product product = null;
		try {
			product = fiReferenceLookupEngine.getProductById(productId);
		} catch (DraritorException e) {
			log.error(e);
		}
		return product;
	}
	
	/**
	 * Builds a link whose click navigates to the FI resource named by zulName, passing args, with
	 * winFIContractAuthorization as the window navigated from. The caller sets the link's label
	 * and parent.
	 */
	private A createDataLink(final String zulName, final Map<String, Object> args){
		A link = new A();

		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 6897975127380246248L;
			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {					
					navigateTo(ResourceHelper.getFiResource(zulName), args, winFIContractAuthorization);
				}
			}
		});
		return link;
	}
}
