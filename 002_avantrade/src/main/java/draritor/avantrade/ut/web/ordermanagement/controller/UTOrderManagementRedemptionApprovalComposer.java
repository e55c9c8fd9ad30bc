/*
 * Lists redemption order-management summaries in pending-cancellation status, fetched with the
 * signed-in user's id as approverId, and opens an approval detail page for each product.
 * doAfterCompose registers this window as the approval parent's summary window, fetches the
 * incoming summaries, logs each product name and binds the list to the grid inherited from
 * CommonGridComposer. Each row shows the product name as a link and the investment manager's full
 * name. Clicking the link builds an argument map of product details plus the current date and
 * time, then navigates to the redemption approval detail page.
 */
package draritor.avantrade.ut.web.ordermanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.OrderManagementSummary;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.OrderManagementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTOrderManagementRedemptionApprovalComposer extends CommonGridComposer {

	private static final long serialVersionUID = 7838882298803044847L;

	/**
	 * Approval main window that contains this page; the cast in doAfterCompose throws
	 * ClassCastException if the parent is of any other type.
	 */
	private AbstractMainWindowApproval parent;

	private Window winOrderManagementRedemptionApproval;

	/**
	 * Resource key of the page opened when a product link is clicked.
	 */
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.utOrderManagementRedemptionApprovalDetail";

	private static final Logger logger = LogManager.getLogger(UTOrderManagementApprovalComposer.class);

	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper.getApplicationContext()
		.getBean("OrderManagementEngine");

		parent = (AbstractMainWindowApproval) winOrderManagementRedemptionApproval.getParent();
		// Stored as the summary window so a detail page can navigate back to it through the
		// parent.
		parent.setWinSummary(winOrderManagementRedemptionApproval);
		
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		// The list is filtered by redemption as approval type, pending-cancellation status, the
		// approver's id and the cancellation-of-redemption transaction code.
		int trxType = TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_REDEMPTION.getCode();
		List<OrderManagementSummary> transactions = new ArrayList<OrderManagementSummary>();
		short trxTypeApproval = TrxType.REDEMPTION.getCode();
		
		transactions = orderManagementEngine.listOrderManagementSummaryApprovalIncoming(trxTypeApproval, ProcessStatus.PENDING_CANCELLATION.getCode(), approverId, trxType);

		// Writes each summary's product name at info level; the list itself is left unchanged.
		for (int i = 0; i < transactions.size(); i++ ) {
			logger.info("transaction id app = " + transactions.get(i).getProductName());
		}
		
		// modelList and gridResult are inherited from CommonGridComposer; the whole list is bound
		// at once, without paging.
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		
		gridResult.setRowRenderer(createGridRowRenderer());
		
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1316703894330564265L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (OrderManagementSummary) data);
			}
			
		
			
			// Each summary yields two cells, product name link then issuer name, and arms the link
			// to open the approval detail page.
			private void renderDataRow(Row row, final OrderManagementSummary transaction) throws DraritorException {
				UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("UTReferenceLookupEngine");
				
				// Name, code and the product object all come from lookups by the summary's
				// productId rather than from fields on the summary.
				final String productName = engineRef.getProductById(transaction.getProductId()).getProductName();
				final String productCode = engineRef.getProductById(transaction.getProductId()).getProductCode();
				final UUID productId = transaction.getProductId();
				final Product product = engineRef.getProductById(transaction.getProductId());
				
				// The product name is an anchor so the click listener below can open the detail
				// page.
				A code = new A(productName);
				code.setParent(row);
				
				final String issuerName = engineRef.getInvestmentManagerByProductId(transaction.getProductId()).getFullName();
				
				Label issuer = new Label(issuerName);
				issuer.setParent(row);
				
				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -2699780567394786653L;
					
					@Override
			    	public void onEvent(Event event) throws Exception {
			    		String eventName = event.getName();
			    		// The listener is only registered for onClick, so this branch runs on
			    		// every click of the link.
			    		if(eventName.equals("onClick")) {
			    		Map<String, Object> args = new HashMap<String, Object>();
						
						// get current time
						final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
						final SimpleDateFormat stf = new SimpleDateFormat(FormatterUtil.getTimeFormat());

						final Calendar calTime = Calendar.getInstance();

						// date, dateValue and time all derive from the single instant now, so they
						// agree; dateValue keeps the raw milliseconds.
						Date now = new Date();
						calTime.setTime(now);
						
						args.put("date", sdf.format(now.getTime()));
						args.put("dateValue", now.getTime());
						args.put("time", stf.format(calTime.getTime()));
			    		// transactionType carries the redemption description; the outgoing
			    		// subscription page passes the subscription one.
			    		args.put("transactionType", TrxType.REDEMPTION.getDescription());
			    		args.put("productCode",productCode);
			    		args.put("productName", productName);
			    		args.put("issuerName", issuerName);
			    		args.put("isinCode", product.getIsinCode());
			    		// The daily cut-off is formatted with the time pattern, so only its time
			    		// of day is shown.
			    		args.put("cutOffTime", stf.format(product.getDailyCutOffTime()));
			    		args.put("currency", product.getCurrency());
			    		// productId lets the detail page look up this product's transactions and
			    		// formats.
			    		args.put("productId", productId);
			    		args.put("title", CommonFns.getLabel("lbl.ut.ordermanagement.approval.title"));
			    		// Navigates to the redemption approval detail page, handing it args as
			    		// page arguments.
			    		navigateTo(ResourceHelper.getUtResource(ZUL_APPROVE_SUBMIT_PAGE_NAME), args, winOrderManagementRedemptionApproval);
			    		
			    		}
			    	}
			    });

			}
		};

	}


}
