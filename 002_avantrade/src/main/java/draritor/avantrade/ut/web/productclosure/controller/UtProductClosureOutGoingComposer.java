/*
 * Lists the signed-in user's pending product-closure creation transactions and opens a detail page
 * for any one of them. doAfterCompose registers this window as the summary window of its approval
 * parent, installs the row renderer, and loads the pending list from the AVM engine into the grid.
 * For each row, the renderer deserializes the payload and looks up the product of its first
 * transaction into the shared product field. It then adds a link and two labels, and the link's
 * click handler navigates with arguments built by getArgs. getArgs and createDataLink both read
 * that field, so they must run after the lookup in renderRow.
 */
package draritor.avantrade.ut.web.productclosure.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.OrderProductClosure;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.TransactionEngine;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UtProductClosureOutGoingComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set in doAfterCompose from the window's parent; the cast throws ClassCastException if the
	 * enclosing component is not an AbstractMainWindowApproval.
	 */
	private AbstractMainWindowApproval parent;
	private Window  winProductClosureOutGoing;
	private Grid grdProductClosure;
	private SimpleListModel productClosureModel;
	/**
	 * Overwritten each time a row is rendered, so at any moment it holds the product of the last
	 * rendered row, not of a chosen one.
	 */
	private Product product;
	
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.ProductClosureOutGoingDetail";
	
	/**
	 * Static, so the engine bean is resolved once when the class is initialised and shared by
	 * every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winProductClosureOutGoing.getParent();
        // The detail composer's back button returns to whatever window is registered here, so this
        // must happen before any detail page opens.
        parent.setWinSummary(winProductClosureOutGoing);
        
        grdProductClosure.setRowRenderer(getRowRenderer());
        
        UUID userId =  SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        final int trxType = TransactionType.CREATE_UT_PRODUCT_CLOSURE.getCode();
        
        // Only transactions for this user and of the product-closure creation type come back; an
        // empty list simply yields an empty grid.
        List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
        productClosureModel = new SimpleListModel(resultListCreate);
	    	
    	grdProductClosure.setModel(productClosureModel);
    	
	}
	
	/**
	 * Builds the argument map for the detail page, whose composer reads the "product",
	 * "totalOutstanding" and "productClosureDate" keys. It deserializes the payload again and
	 * casts it, which is only reached for rows renderRow has already found to be
	 * OrderProductClosure.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException
    {
    	Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		
		OrderProductClosure orderProductClosure = (OrderProductClosure)serializedData;
		
		Map<String, Object> arg = new HashMap<String, Object>();
    	
    	arg.put("order", orderProductClosure);
    	arg.put("product", product);
    	arg.put("productName", product.getProductName());
    	arg.put("totalOutstanding", orderProductClosure.getTotalOutstanding());
    	arg.put("productClosureDate", orderProductClosure.getProductClosureDate());
    	
		return arg;
    }
	
	@SuppressWarnings("unchecked")
	private A createDataLink(final OrderProductClosure orderProductClosure,
			final String zulName,final Map<String, Object> args) throws DraritorException {
		
		// Link text comes from the product field, so renderRow must set it first.
		A link = new A(product.getProductName());
		
        link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = -8718639355249690807L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
	
		        if (eventName.equals(Events.ON_CLICK))
		        {
		        	// The args map was built when the row was rendered, so each link opens its own
		        	// row's order and product even after the field has moved on to later rows.
		        	navigateTo(ResourceHelper.getUtResource(zulName), args,winProductClosureOutGoing);
		        }
				
			}
		});
        
		return link;
	}
     
	
	@SuppressWarnings("unchecked")
	private SerializableRowRenderer getRowRenderer() {
		
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 1400468251869970694L;
			
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			@SuppressWarnings("deprecation")
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				
				if(serializedData instanceof OrderProductClosure)
				{
					OrderProductClosure orderProductClosure = (OrderProductClosure)serializedData;
					
					TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
					
					// Only the first transaction of the order decides which product the row shows;
					// an order with no transactions makes get(0) throw.
					product = transactionEngine.getProductById(orderProductClosure.getTransactions().get(0).getProductId());
					
					createDataLink(orderProductClosure, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
					
					new Label(orderProductClosure.getTransactions().get(0).getCreatedBy()).setParent(row);
					// Date and time use the application's date-time pattern from FormatterUtil.
					new Label(format.format(orderProductClosure.getTransactions().get(0).getCreatedDate())).setParent(row);
					
				}else
				{
					// Rows whose payload is not an OrderProductClosure are detached from the grid,
					// so they are not shown.
					row.setParent(null);
					row = null;
				}
				
			}
		};
		return rowRenderer;
	}
	
	
	
}
