/*
 * Lists subscription orders that are pending cancellation for the signed-in approver, and opens
 * the approval detail page for a chosen one. On compose, the window registers with its parent
 * approval window, fetches the incoming summaries from the order management engine and binds them
 * to the grid. Each row shows the product name as a link, followed by the investment manager's
 * name. Clicking the link gathers the product's details and the click-time date and time into
 * arguments, then navigates to the approval detail page.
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTOrderManagementApprovalComposer extends CommonGridComposer {

	/**
	 * JDK generated serial version UID
	 */
	private static final long serialVersionUID = -2718634005252702251L;

	private AbstractMainWindowApproval parent;
	private Window winOrderManagementApproval;
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.utOrderManagementApprovalDetail";
	private static final Logger logger = LogManager.getLogger(UTOrderManagementApprovalComposer.class);
	
	/**
	 * Fetched once when the class is initialised and shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper
	.getBean(AVMEngine.class); 
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper.getApplicationContext().getBean("OrderManagementEngine");
		
		// The window must be a direct child of an AbstractMainWindowApproval, or this cast throws
		// ClassCastException.
		parent = (AbstractMainWindowApproval) winOrderManagementApproval.getParent();
		parent.setWinSummary(winOrderManagementApproval);
		
		// The current user's ID is passed to the engine as the approver ID.
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		// The list is narrowed by three codes together: the subscription trxType, the
		// PENDING_CANCELLATION status and the cancellation-of-subscription transaction type.
		int trxType = TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_SUBSCRIPTION.getCode();
		List<OrderManagementSummary> transactions = new ArrayList<OrderManagementSummary>();
		short trxTypeApproval = TrxType.SUBSCRIPTION.getCode();
		
		
		// This replaces the empty list created above with the engine's result.
		transactions = orderManagementEngine.listOrderManagementSummaryApprovalIncoming(trxTypeApproval, ProcessStatus.PENDING_CANCELLATION.getCode(), approverId, trxType);
		
		// Logs the product name of each fetched summary at info level.
		for(int i = 0; i < transactions.size(); i++){
			logger.info("transaction id app = " + transactions.get(i).getProductName());
		}
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -9116480085636469721L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (OrderManagementSummary) data);
			}

			private void renderDataRow(Row row, final OrderManagementSummary transaction)
					throws DraritorException {

				UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"UTReferenceLookupEngine");
				// The formatters are created for each row and captured by that row's click
				// listener, so each listener formats with its own instances.
				final SimpleDateFormat sdf = new SimpleDateFormat(
						FormatterUtil.getDateFormat());
				final SimpleDateFormat stf = new SimpleDateFormat(
						FormatterUtil.getTimeFormat());

				// Product and investment manager are fetched for each row, and a DraritorException
				// here propagates out of render.
				final Product product = engineRef.getProductById(transaction.getProductId());
				final String productName = product.getProductName();
				// Cells are added as the link first, then the issuer label; the click handler is
				// attached to the link after both cells exist.
				A code = new A(productName);
				code.setParent(row);
				final String issuerName = engineRef
						.getInvestmentManagerByProductId(transaction.getProductId())
						.getFullName();
				new Label(issuerName).setParent(row);
				code.addEventListener("onClick", new SerializableEventListener() {
					
					private static final long serialVersionUID = 3513433844427189912L;

					public void onEvent (Event event)
						throws java.lang.Exception {
						String eventName = event.getName();
						// The listener acts only on onClick events; any other event name passes
						// through without doing anything.
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							Calendar calTime = Calendar.getInstance();
							// Date and time are taken at the moment of the click, not when the row
							// was rendered; "dateValue" is the same instant in milliseconds.
							Date now = new Date();
							calTime.setTime(now);
							
							args.put("date", sdf.format(now.getTime()));
							args.put("dateValue", now.getTime());
							args.put("time", stf.format(calTime.getTime()));
							// The transaction type is fixed to the subscription description, which
							// matches the subscription trxType used to build the list.
							args.put("transactionType", TrxType.SUBSCRIPTION.getDescription());
							args.put("productCode", product.getProductCode());
							args.put("productName", productName);
							args.put("issuerName", issuerName);
							args.put("isinCode", product.getIsinCode());
							// The product must have a daily cut-off time set, since it is
							// formatted here without any null check.
							args.put("cutOffTime", stf.format(product.getDailyCutOffTime()));
							args.put("currency", product.getCurrency());
							args.put("productId", product.getProductId());
							args.put("title", (CommonFns.getLabel("lbl.ut.ordermanagement.approval.title")));

							// The detail page is opened from this approval window, with the
							// collected arguments.
							navigateTo(ResourceHelper.getUtResource(ZUL_APPROVE_SUBMIT_PAGE_NAME), args, winOrderManagementApproval );
						}
					}
				});

			}
		};
	}
	

}
