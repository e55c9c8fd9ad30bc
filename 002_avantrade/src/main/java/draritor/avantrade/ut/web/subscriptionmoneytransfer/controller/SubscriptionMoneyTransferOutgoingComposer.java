/*
 * Shows the logged-in user's outgoing subscription money transfers as a summary grid with one row
 * per investment manager, where each manager name is a link to a detail page. doAfterCompose
 * registers this window as the parent approval window's summary window, installs the row renderer
 * and loads the summary rows into the grid. The renderer turns each row map into a link plus two
 * total labels. Clicking a link calls getArgs, which filters the user's pending AVM transactions
 * down to that manager's transfers and passes them to the detail page under "lstTransfer". userId
 * and trxType are set in doAfterCompose and only read later by getArgs, so a click must come after
 * composition.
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
import draritor.avantrade.ut.model.engine.SubscriptionMoneyTransferEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class SubscriptionMoneyTransferOutgoingComposer extends CommonComposer {

	private static final Logger log = LogManager.getLogger(SubscriptionMoneyTransferOutgoingComposer.class);
	private static final long serialVersionUID = 1L;
	/**
	 * The key under which getArgs stores the filtered transfer list; the detail composer reads the
	 * same literal key.
	 */
	public static final String ARGS_LST_TRANSFER = "lstTransfer";

	/**
	 * The enclosing approval main window, which keeps the summary window reference that the detail
	 * page's back button uses.
	 */
	private AbstractMainWindowApproval parent;
	private Window winSubscriptionMoneyTransferOutgoing;
	private Grid grid;

	private ListModelList modelList;
	/**
	 * Set once in doAfterCompose and reused by getArgs on every link click, so pending
	 * transactions are always read for the logged-in user.
	 */
	private UUID userId;
	private int trxType;

	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.subscriptionMoneyTransferOutgoingDetail";
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast assumes this window sits inside an AbstractMainWindowApproval; any other parent
		// throws ClassCastException here.
		parent = (AbstractMainWindowApproval) winSubscriptionMoneyTransferOutgoing.getParent();
		// Registering as the summary window is what lets the detail composer return here through
		// parent.getWinSummary().
		parent.setWinSummary(winSubscriptionMoneyTransferOutgoing);
		
		// The renderer is installed before the model is set, so every row is drawn through it.
		grid.setRowRenderer(getRowRenderer());

		userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		trxType = TransactionType.CREATE_SUBSCRIPTION_MONEY_TRANSFER.getCode();

		SubscriptionMoneyTransferEngine transferEngine = (SubscriptionMoneyTransferEngine) ContextHelper.getApplicationContext()
				.getBean("subscriptionMoneyTransferEngine");

		// Each map is one grid row; the renderer reads the keys INVMANAGER (manager id as byte[]),
		// TOTALAMOUNT and TOTALTRANSACTION.
		List<Map<String, Object>> subsMoneyTrf = transferEngine.subsMoneyTransferSummaryByInvManagerOutgoing(userId,
				trxType);
		modelList = new ListModelList(subsMoneyTrf);
		grid.setModel(modelList);
	}
	
	/**
	 * Re-reads all of the user's pending transactions of trxType on each call, deserializes each
	 * payload and keeps only SubscriptionMoneyTransfer objects whose manager id equals the clicked
	 * manager's; other payload types are skipped. For example, with three pending transfers, two
	 * for manager A and one for B, clicking A passes a list of two.
	 */
	private Map<String, Object> getArgs(InvestmentManager investmentManager) throws DraritorException {
		List<AVMApplicationData> resultList = avmEngine.getPendingTransactions(userId, trxType);

		List<SubscriptionMoneyTransfer> lstTransfer = new ArrayList<SubscriptionMoneyTransfer>();
		for (AVMApplicationData data : resultList) {
			Object serializedData = Serialization.deserializedObject(data.getSerializedData());
			if (serializedData instanceof SubscriptionMoneyTransfer) {
				SubscriptionMoneyTransfer moneyTrf = (SubscriptionMoneyTransfer) serializedData;
				if (moneyTrf.getInvManagerId().equals(investmentManager.getInvManagerId())) {
					lstTransfer.add(moneyTrf);
				}
			}
		}
		
		log.info("subs money trf length per inv manager: "+lstTransfer.size());

		Map<String, Object> args = new HashMap<String, Object>();
		// The manager's full name goes under "invManager" alongside the filtered list.
		args.put("invManager", investmentManager.getFullName());
		args.put(ARGS_LST_TRANSFER, lstTransfer);

		return args;
	}

	/**
	 * Builds an anchor labelled with the manager's name. The listener captures this row's manager,
	 * so each link opens its own manager's details. Because getArgs runs at click time, the list
	 * reflects pending transactions at the moment of the click, not when the row was rendered.
	 */
	private A createDataLink(final InvestmentManager investmentManager) throws DraritorException {
		A link = new A(investmentManager.getFullName());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = -8718639355249690807L;

			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();

				if (eventName.equals(Events.ON_CLICK)) {
					// Opens the detail zul named in the UT resources, passing the args map and
					// this window so navigation can hide it.
					navigateTo(ResourceHelper.getUtResource(ZUL_OUTGOING_DETAIL_PAGE_NAME), getArgs(investmentManager),
							winSubscriptionMoneyTransferOutgoing);
				}
			}
		});

		return link;
	}
	
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1400468251869970694L;

			public void render(Row row, Object data) throws Exception {
				// data is one of the maps returned by the summary query in doAfterCompose.
				renderRow(row, (Map) data);
			}

			private void renderRow(Row row, Map<String, Object> data) throws DraritorException {
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");

				// The INVMANAGER value is passed as raw byte[] to the lookup, which returns the
				// InvestmentManager used for the link label and for getArgs filtering.
				InvestmentManager invManager = referenceLookupEngine.getInvManagerById((byte[]) data.get("INVMANAGER"));

				createDataLink(invManager).setParent(row);
				// Totals are shown through plain toString rather than numberFormatDecimal; a row
				// with a null TOTALAMOUNT or TOTALTRANSACTION throws NullPointerException here.
				new Label(data.get("TOTALAMOUNT").toString()).setParent(row);
				new Label(data.get("TOTALTRANSACTION").toString()).setParent(row);

			}

		};
	}
}
