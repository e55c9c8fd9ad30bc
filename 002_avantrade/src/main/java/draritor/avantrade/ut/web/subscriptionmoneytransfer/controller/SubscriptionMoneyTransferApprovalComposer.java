/*
 * Shows the logged-in approver's pending subscription money transfers, one grid row per investment
 * manager, with a link, a total amount and a transaction count. doAfterCompose registers the
 * window with its parent, installs the row renderer and loads the summary maps from the transfer
 * engine, keyed by approver id and transaction type. Clicking a manager's link rebuilds that
 * manager's transfer list from the AVM pending approvals and opens the detail page with it. The
 * approver id and transaction type are set in doAfterCompose and read again by getArgs, so
 * composition must finish before any link is clicked.
 */
package draritor.avantrade.ut.web.subscriptionmoneytransfer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.InvestmentManager;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.SubscriptionMoneyTransfer;
import draritor.avantrade.ut.model.domain.SubscriptionMoneyTransferOrder;
import draritor.avantrade.ut.model.engine.SubscriptionMoneyTransferEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Controller Class For Subscription Money Transfer Approval Summary
 *
 */
public class SubscriptionMoneyTransferApprovalComposer extends CommonComposer {

	private static final Logger log = LogManager.getLogger(SubscriptionMoneyTransferApprovalComposer.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Key under which the detail page receives the manager's filtered list of
	 * SubscriptionMoneyTransfer objects.
	 */
	public static final String ARGS_LST_TRANSFER = "lstTransfer";
	
	private AbstractMainWindowApproval parent;
	private Window winSubscriptionMoneyTransferApproval;
	private Grid grid;
	private ListModelList modelList;
	private UUID approverId;
	private int trxType;
	private static final String ZUL_APPROVAL_DETAIL_PAGE_NAME = "zul.subscriptionMoneyTransferApprovalDetail";
	/**
	 * The field is static, so the bean is fetched once when the class is initialised and shared by
	 * every instance of this composer.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * The pattern is read when the page opens.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		// The cast requires the window's parent to be an AbstractMainWindowApproval, or a
		// ClassCastException is thrown. This window is then registered as the parent's summary
		// window.
		parent = (AbstractMainWindowApproval) winSubscriptionMoneyTransferApproval.getParent();
		parent.setWinSummary(winSubscriptionMoneyTransferApproval);
		grid.setRowRenderer(getRowRenderer());

		// The approver and transaction type are kept in fields because getArgs reuses them when a
		// link is clicked.
		approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		trxType = TransactionType.CREATE_SUBSCRIPTION_MONEY_TRANSFER.getCode();
		
		SubscriptionMoneyTransferEngine transferEngine = (SubscriptionMoneyTransferEngine) ContextHelper.getApplicationContext().getBean("subscriptionMoneyTransferEngine");
		// Each map becomes one grid row, and the renderer reads the keys INVMANAGER (the manager
		// id as byte[]), TOTALAMOUNT and TOTALTRANSACTION.
		List<Map<String, Object>> subsMoneyTrf = transferEngine.subsMoneyTransferSummaryByInvManager(approverId, trxType);
		modelList = new ListModelList(subsMoneyTrf);
		grid.setModel(modelList);
		
	}
	
	/**
	 * method for getting arguments when detail page open
	 * @param investmentManager
	 * @return map of arguments
	 * @throws DraritorException
	 */
	private Map<String, Object> getArgs(InvestmentManager investmentManager) throws DraritorException{
		// Runs again on every click, so the list reflects whatever is pending at that moment
		// rather than at page load.
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		List<SubscriptionMoneyTransfer> lstTransfer = new ArrayList<SubscriptionMoneyTransfer>();
		for(AVMApplicationData data :resultList){
			// Each entry's payload is deserialized, and entries that are not
			// SubscriptionMoneyTransfer are skipped.
			Object serializedData = Serialization.deserializedObject(data.getSerializedData());
			if(serializedData instanceof SubscriptionMoneyTransfer){
				SubscriptionMoneyTransfer moneyTrf = (SubscriptionMoneyTransfer) serializedData;
				// Keeps only the clicked manager's transfers. A transfer with a null manager id
				// would throw a NullPointerException here. If nothing matches, the detail page
				// gets an empty list.
				if(moneyTrf.getInvManagerId().equals(investmentManager.getInvManagerId()))
					lstTransfer.add(moneyTrf);
			}
		}
		
		Map<String, Object> args = new HashMap<String, Object>();
		// Passes only the manager's display name, not the InvestmentManager object.
		args.put("invManager", investmentManager.getFullName());
		args.put(ARGS_LST_TRANSFER, lstTransfer);
		return args;
	}

	/**
	 * method for creating link
	 * @param invManager
	 * @return Anchor component
	 * @throws DraritorException
	 */
	private A createDataLink(InvestmentManager invManager) throws DraritorException {
		// The anonymous listener captures invManager, so each link opens the detail for its own
		// row's manager.
		A link = new A(invManager.getFullName());
		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = -8718639355249690807L;

			@Override
			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();

				if (eventName.equals("onClick")) {
					// getArgs is evaluated at click time, not when the row is rendered.
					navigateTo(ResourceHelper.getUtResource(ZUL_APPROVAL_DETAIL_PAGE_NAME),
							getArgs(invManager), winSubscriptionMoneyTransferApproval);
				}
			}

		});

		return link;
	}
	
	private SerializableRowRenderer getRowRenderer() {
		SerializableRowRenderer renderer = new SerializableRowRenderer() {
			private static final long serialVersionUID = 1400468251869970694L;

			public void render(Row arg0, Object arg1) throws Exception {
				// Unchecked cast; the model holds the maps loaded in doAfterCompose.
				renderRow(arg0, (Map<String, Object>) arg1);
			}

			private void renderRow(Row row, Map<String, Object> data) throws DraritorException {
				// The bean is looked up again for every row, so each row costs a bean lookup plus
				// one manager lookup by id.
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");
				InvestmentManager invManager = referenceLookupEngine.getInvManagerById((byte[]) data.get("INVMANAGER"));
				createDataLink(invManager).setParent(row);
				// Both totals are shown through toString without number formatting. A missing
				// value throws a NullPointerException that aborts rendering.
				new Label(data.get("TOTALAMOUNT").toString()).setParent(row);
				new Label(data.get("TOTALTRANSACTION").toString()).setParent(row);
				
			}
		};
		return renderer;
	}
	
	/**
	 * Sums nominal per currency and prints one line per currency. For example, IDR 100, IDR 50 and
	 * USD 10 give an IDR line of 150 and a USD line of 10, each formatted with the nominal
	 * pattern.
	 */
	private String getAmount(SubscriptionMoneyTransferOrder transferOrder){
		HashMap<String, BigDecimal> mapResult = new HashMap<>();
		for(SubscriptionMoneyTransfer transfer : transferOrder.getSubscriptionMoneyTransferList()){
			BigDecimal currAmount = mapResult.get(transfer.getCurrency());
			// The first transfer seen in a currency starts from zero.
			if(currAmount == null){
				currAmount = BigDecimal.ZERO;
			}			
			mapResult.put(transfer.getCurrency(), currAmount.add(transfer.getNominal()));
		}
		
		StringBuffer sb = new StringBuffer();
		// HashMap iteration order is unspecified, so currency lines may appear in any order, and
		// every line, including the last, ends with a newline.
		for(String key : mapResult.keySet()){
			sb.append(key).append(" ").append(numberFormatDecimal.format(mapResult.get(key))).append("\n");
		}
		
		return sb.toString();
	}
}
