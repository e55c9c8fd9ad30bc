/*
 * Lists the product-closure requests waiting on the signed-in user's approval and links each one
 * to its detail page. After compose, this window is registered as the summary of the enclosing
 * approval window, the row renderer is installed and the pending entries are loaded into the grid.
 * For each entry, the renderer deserializes the stored OrderProductClosure and puts the product of
 * its first transaction into the shared product field. Only then does it build the link and its
 * arguments, because getArgs and createDataLink both read that field. Each row shows the link, the
 * creator and the creation time.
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

public class UtProductClosureApprovalComposer extends CommonComposer{


	private static final long serialVersionUID = 1L;
	
	/* declaration UI */
	private AbstractMainWindowApproval parent;
	private Window winProductClosureApproval;
	private Grid grdProductClosureCreate;
	
	/* declaration zul component */
	
	private SimpleListModel productClosureModel;
	private Product product;
	
	/* static variable */
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.ProductClosureApprovalDetail";
	/**
	 * Resolved once when the class loads and shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	/* override method */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The enclosing window must be an AbstractMainWindowApproval; registering this window as
		// its summary lets the detail page return here.
		parent = (AbstractMainWindowApproval) winProductClosureApproval.getParent();
		parent.setWinSummary(winProductClosureApproval);		
		grdProductClosureCreate.setRowRenderer(getRowRenderer());
		
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_UT_PRODUCT_CLOSURE.getCode();
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		productClosureModel = new SimpleListModel(resultList);
		grdProductClosureCreate.setModel(productClosureModel);
		
	}

	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException  {

		// The cast below assumes an OrderProductClosure, which renderRow checks before it calls
		// this method.
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
			
			OrderProductClosure orderProductClosure = (OrderProductClosure) serializedData;
			 
			Map<String, Object> args = new HashMap<String, Object>();
			// Product and its name come from the field set by the current row's render, so these
			// arguments belong to that row.
			args.put("product", product);
			args.put("productName", product.getProductName());
			args.put("totalOutstanding", orderProductClosure.getTotalOutstanding());
			args.put("productClosureDate", orderProductClosure.getProductClosureDate());
			args.put("AVMData", data);
			
			return args;

	}

	private A createDataLink(final OrderProductClosure orderProductClosure, final String zulName, final Map<String, Object> args) throws DraritorException{
		

		A link = new A(product.getProductName());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -8718639355249690807L;

			@Override
			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();
				if(eventName.equals(Events.ON_CLICK)) {
					// The arguments were built at render time, so a click opens the detail page
					// with that row's product and closure data.
					UtProductClosureApprovalComposer.this.navigateTo(ResourceHelper.getUtResource(zulName), args, winProductClosureApproval);
				}
			}
		});
		return link;
	}
	
	private SerializableRowRenderer getRowRenderer() {

		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 1400468251869970694L;

			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData) arg1);
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof OrderProductClosure) {
					OrderProductClosure orderProductClosure = (OrderProductClosure) serializedData;
					
					TransactionEngine transactionEngine = (TransactionEngine)ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
					
					// Only the first transaction is read, so the list must hold at least one.
					product = transactionEngine.getProductById(orderProductClosure.getTransactions().get(0).getProductId());
					createDataLink(orderProductClosure, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(orderProductClosure.getTransactions().get(0).getCreatedBy()).setParent(row);
					new Label(format.format(orderProductClosure.getTransactions().get(0).getCreatedDate())).setParent(row);
				} else {
					// Entries whose data is not an OrderProductClosure are detached from the grid
					// instead of being shown.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
