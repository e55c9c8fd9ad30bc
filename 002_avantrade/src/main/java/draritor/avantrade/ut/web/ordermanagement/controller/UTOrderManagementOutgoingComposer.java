/*
 * Lists subscription order-management summaries in pending-cancellation status, fetched for the
 * signed-in user's id, and opens a detail page for each product. doAfterCompose registers this
 * window as the approval parent's summary window, installs the row renderer, fetches the summaries
 * from OrderManagementEngine and binds them to the grid. Each row shows the product name as a link
 * and the investment manager's full name. Clicking the link packs the product's details and the
 * current date and time into an argument map and navigates to the outgoing detail page, which
 * reads productId from that map.
 */
package draritor.avantrade.ut.web.ordermanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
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

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTOrderManagementOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 7059976884484829684L;

	/**
	 * Approval main window that contains this page; the cast in doAfterCompose throws
	 * ClassCastException if the parent is of any other type.
	 */
	private AbstractMainWindowApproval parent;

	private Window winUTOrderManagementOutgoing;

	private Grid grdOrderManagementCreate;

	/**
	 * Grid model holding every returned summary at once, with no paging.
	 */
	private ListModelList createModel;

	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.utOrderManagementOutgoingDetail";

	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper.getApplicationContext()
		.getBean("OrderManagementEngine");

		// Registering this window as the summary lets the detail composer's back button return
		// here through parent.getWinSummary().
		parent = (AbstractMainWindowApproval) winUTOrderManagementOutgoing.getParent();
		parent.setWinSummary(winUTOrderManagementOutgoing);
		grdOrderManagementCreate.setRowRenderer(getRowRenderer());
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		// The list is filtered four ways: subscription as approval type, pending-cancellation
		// status, the current user's id, and the cancellation-of-subscription transaction code.
		int trxType = TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_SUBSCRIPTION.getCode();
		List<OrderManagementSummary> transactions = new ArrayList<OrderManagementSummary>();
		short trxTypeApproval = TrxType.SUBSCRIPTION.getCode();
		transactions = orderManagementEngine.listOrderManagementSummaryApprovalOutgoing(trxTypeApproval, ProcessStatus.PENDING_CANCELLATION.getCode(), userId, trxType);
		
		createModel = new ListModelList(transactions);
		grdOrderManagementCreate.setModel(createModel);
	}
	
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3749417350039212505L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (OrderManagementSummary) data);
			}

			// Each summary yields two cells, product name link then issuer name; the product and
			// its investment manager are looked up again for every rendered row.
			private void renderRow(Row row, final OrderManagementSummary transaction) throws DraritorException {
				UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("UTReferenceLookupEngine");

				final Product product = engineRef.getProductById(transaction.getProductId());
				final String productName = product.getProductName(); 
						
				final String productCode = product.getProductCode();
				final UUID productId = transaction.getProductId();

				
				
				// The product name is an anchor so the click listener below can open the detail
				// page.
				A code = new A(productName);
				code.setParent(row);
				
				final String issuerName = engineRef.getInvestmentManagerByProductId(transaction.getProductId()).getFullName();
				
				Label issuer = new Label(issuerName);
				issuer.setParent(row);

				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 7791515256569440182L;
					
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

						// date, dateValue and time all derive from the single instant now, so they
						// agree; dateValue keeps the raw milliseconds.
						final Calendar calTime = Calendar.getInstance();

						Date now = new Date();
						calTime.setTime(now);
						
						args.put("date", sdf.format(now.getTime()));
						args.put("dateValue", now.getTime());
						args.put("time", stf.format(calTime.getTime()));
			    		args.put("transactionType", TrxType.SUBSCRIPTION.getDescription());
			    		args.put("productCode",productCode);
			    		args.put("productName", productName);
			    		args.put("issuerName", issuerName);
			    		args.put("isinCode", product.getIsinCode());
			    		// The daily cut-off is formatted with the time pattern, so only its time
			    		// of day is shown.
			    		args.put("cutOffTime", stf.format(product.getDailyCutOffTime()));
			    		args.put("currency", product.getCurrency());
			    		// productId is the key the detail composer uses to list this product's
			    		// cancellations and to look up its decimal formats.
			    		args.put("productId", productId);
			    		args.put("title", CommonFns.getLabel("lbl.ut.ordermanagement.approval.title"));
			    		// Navigates to the page resolved from the detail resource key, handing it
			    		// args as page arguments.
			    		navigateTo(ResourceHelper.getUtResource(ZUL_OUTGOING_DETAIL_PAGE_NAME), args, winUTOrderManagementOutgoing);
			    		}
			    	}
			    });

			}
		};

	}


}
