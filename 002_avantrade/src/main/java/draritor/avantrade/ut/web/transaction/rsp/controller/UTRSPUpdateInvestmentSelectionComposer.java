/*
 * Lists a customer's RSPs in a grid and offers links to view, edit or delete each one.
 * doAfterCompose registers this window as the parent transaction's account window, loads the plans
 * for the customer id in the creation arguments and installs a row renderer. For each plan, the
 * renderer looks up the investment account number and product name. It then builds links whose
 * click handlers merge getArg with that account number and currency and open the view, edit or
 * delete page. Edit and delete appear only when the principal's context id equals the plan's
 * branch id, and the back button returns to the parent's search window.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.engine.RSPEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Separator;
import org.zkoss.zul.Window;

public class UTRSPUpdateInvestmentSelectionComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(UTRSPUpdateInvestmentSelectionComposer.class);

	private Window winUTRSPUpdateInvestmentSelection;
	private AbstractMainWindowTransaction parent;

	/**
	 * Running row number for the first grid column. It is incremented before use, so the first
	 * rendered row shows 1, and nothing here resets it, so rows rendered again keep counting on
	 * from the last value.
	 */
	private int id = 0;

	private Label lblCustomerName;
	private Label lblCustomerCIF;

	private Grid grdInvestmentSelection;

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    /**
     * The pattern is read from the UT resource key format.decimal.nom. Each instance has its own
     * formatter, since a DecimalFormat must not be shared between sessions.
     */
    private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	@Override
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);

		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");

		// The window's parent is cast to the transaction frame. Registering this window as its
		// account window lets the view page's back button return here.
		parent = (AbstractMainWindowTransaction) winUTRSPUpdateInvestmentSelection.getParent();
		parent.setWinAccount(winUTRSPUpdateInvestmentSelection);

		// The customer id arrives under the key lblCustomerId and is passed on to child pages as
		// customerID by getArg.
		UUID custId = (UUID) arg.get("lblCustomerId");
		List<RSP> listRSP = rspEngine.listRSPByCustomer(custId);

		// Each RSP in the list becomes one grid row, and the renderer set next decides every cell
		// of it.
		ListModelList modelList = new ListModelList(listRSP);
		grdInvestmentSelection.setModel(modelList);
		grdInvestmentSelection.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Builds the argument map for the view, edit and delete pages from the creation arguments, the
	 * two customer labels and the selected plan. The click handlers then add the account number
	 * and currency on top.
	 */
	public Map<String, Object> getArg(RSP obj) {
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("customerID", arg.get("lblCustomerId"));
		args.put("lblCustomerCIF", lblCustomerCIF.getValue());
		args.put("lblCustomerName", lblCustomerName.getValue());
		args.put("rsp", obj);
		args.put("invAccountID", obj.getInvAccountId());

		return args;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4280222956044712651L;

			public void render(final Row row, Object data) throws Exception {
				renderDataRow(row, (RSP) data);
			}

			private void renderDataRow(final Row row, final RSP rsp) {
				// Both lookup beans are fetched from the application context again for every row
				// rendered.
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				Label label = null;
				String productName;
				try {
					label = new Label("" + ++id);
					row.appendChild(label);

					UUID invAccId = rsp.getInvAccountId();
					// A DraritorException here or in the product lookup jumps to the catch block. The
					// row then keeps only the cells already appended, for example just the row
					// number.
					final String invAccNo = referenceLookupEngine.getInvestmentAccountById(invAccId).getInvAccountNo();

					UUID productId = rsp.getProductId();
					productName = utReferenceLookupEngine.getProductById(productId).getProductName();

					final String currency = rsp.getTrxCurrency();

					// The plan number is shown as a link. Its handler builds the arguments only
					// when clicked, using the rsp, invAccNo and currency values captured for this
					// row.
					A rspNo = new A(rsp.getRspNo());
					rspNo.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = 5805562941826769913L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();

							Map<String, Object> map = getArg(rsp);
							map.put("lblInvestmentAccountNo", invAccNo);
							map.put("lblInvestmentAccountCurrency", currency);

							// Navigation happens only for an event named onClick, and this window
							// is passed to navigateTo along with the argument map.
							if (eventName.equals("onClick")) {
								navigateTo(ResourceHelper.getUtResource("zul.utRSPView"), map, winUTRSPUpdateInvestmentSelection);
							}
						}
					});
					row.appendChild(rspNo);

					label = new Label(invAccNo);
					row.appendChild(label);

					label = new Label(productName);
					row.appendChild(label);

					label = new Label(currency);
					row.appendChild(label);

					BigDecimal regularInstallmentAmount = rsp.getTrxAmount();
					// The amount text follows the format.decimal.nom pattern; with a pattern such
					// as #,##0.00, an amount of 1234.5 would show as 1,234.50.
					label = new Label(numberFormatDecimal.format(regularInstallmentAmount));
					row.appendChild(label);

					Hbox hbox = new Hbox();
					A subs = new A(CommonFns.getLabel("lbl.ut.rsp.edit.edit"));
					subs.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = 7920782833132987596L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();

							Map<String, Object> map = getArg(rsp);
							map.put("lblInvestmentAccountNo", invAccNo);
							map.put("lblInvestmentAccountCurrency", currency);

							if (eventName.equals("onClick")) {
								navigateTo(ResourceHelper.getUtResource("zul.utRSPEdit"), map, winUTRSPUpdateInvestmentSelection);
							}
						}
					});

					// edit and delete links are only offered in the branch that owns the RSP
					UUID currentBranch = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
					if (currentBranch.compareTo(rsp.getTrxBranchId()) == 0) {
						hbox.appendChild(subs);
					}

					// The separator is added to the box whichever links are present, so a plan
					// from another branch gets a box holding only the separator.
					Separator separator = new Separator("vertical");
					separator.setWidth("10px");
					separator.setParent(hbox);

					A delete = new A(CommonFns.getLabel("lbl.ut.rsp.edit.delete"));
					delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = 7920782833132987596L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();

							Map<String, Object> map = getArg(rsp);
							map.put("lblInvestmentAccountNo", invAccNo);
							map.put("lblInvestmentAccountCurrency", currency);

							if (eventName.equals("onClick")) {
								navigateTo(ResourceHelper.getUtResource("zul.utRSPDelete"), map, winUTRSPUpdateInvestmentSelection);
							}
						}
					});

					// Same branch comparison as for the edit link; compareTo returning zero means
					// the two UUIDs are equal.
					if (currentBranch.compareTo(rsp.getTrxBranchId()) == 0) {
						hbox.appendChild(delete);
					}

					// The action box is the last cell and is reached only if both lookups above
					// succeeded.
					row.appendChild(hbox);

				} catch (DraritorException e) {
					// The failure is logged and not rethrown, so render returns normally and the
					// remaining plans are still rendered.
					logger.error(e.getMessage(), e);
				}
			}
		};
	}

	/**
	 * Returns to the search window held by the parent transaction.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winUTRSPUpdateInvestmentSelection);
	}

}
