/*
 * Lists transactions in a chosen date range that have no ICBS record yet, lets the user tick some
 * of them and sends the ticked rows to the ICBS view page. Clicking View loads a new grid model.
 * The row renderer builds ten cells per row in a fixed order, and onClick$btnGenerate reads those
 * cells back by position, so the two must change together. Each row checkbox gets the transaction
 * id as its component id. The select-all box and the per-row listener find the checkboxes through
 * that id while walking the same modelList. Selling agents are loaded once and kept for later
 * rows.
 */
package draritor.avantrade.ut.web.icbs.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.SettlementType;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTIcbsCreateComposer extends CommonComposer {

	private static final long serialVersionUID = -2103069923836440239L;

	private Window utIcbsCreate;
	
	// Search Criteria
	private Listbox cmbTransactionType;
	private DateboxRefined dtTransactionDateFrom;
	private DateboxRefined dtTransactionDateTo;

	private Button btnView;
	private Button btnGenerate;

	private Div divSearchResult;

	private Grid grdInvestmentSelection;

	private Checkbox chkSelectAll;

	/**
	 * Cache filled by fillSellingAgent on first use and never cleared here. It stays null until a
	 * load succeeds, so a failed load is tried again on the next row.
	 */
	private List<SellingAgent> sellingAgents = null;

	/**
	 * Replaced on each successful search and null until then. The select-all handler and the row
	 * check listener walk it to find every row checkbox by transaction id.
	 */
	private ListModelList modelList;

	/**
	 * Base name of the resource bundle that gives the path of the zul.icbsView page.
	 */
	private String UT = "ut";

	private Label errUnchecked;
	
	private AbstractMainWindowBatch parent;

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The window must sit directly inside an AbstractMainWindowBatch, or this cast throws when
		// the page is built.
		parent =  (AbstractMainWindowBatch) utIcbsCreate.getParent();
		parent.setWinConfirm(utIcbsCreate);

		dtTransactionDateFrom.setFormat(FormatterUtil.getDateFormat());
		// Both dates default to today with the time removed, so the first search covers the
		// current day only.
		dtTransactionDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		dtTransactionDateTo.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDateTo.setValue(DateUtil.getDateOnly(new Date()));

		// Set once here, so every model that a later search installs is drawn by this renderer.
		grdInvestmentSelection.setRowRenderer(createGridRowRenderer());
		
		// Generate stays disabled until a search has filled the grid.
		btnGenerate.setDisabled(true);

		loadSettlementType();

	}

	/**
	 * Adds one list item per SettlementType constant in declaration order, with toString as the
	 * label and the code as the value. Whichever constant comes first sits at index 0, and
	 * onClick$btnGenerate sends "ALL" for that index instead of its label. The selected type does
	 * not filter the search; it is only passed on as trxType.
	 */
	private void loadSettlementType() throws DraritorException {
		SettlementType[] settlementTypes = SettlementType.class.getEnumConstants();

		for (SettlementType settlementType : settlementTypes) {
			Listitem listitem = new Listitem();
			listitem.setLabel(settlementType.toString());
			listitem.setValue(settlementType.getCode());
			listitem.setParent(cmbTransactionType);
		}
		cmbTransactionType.setSelectedIndex(0);

	}
	
	/**
	 * Each search replaces the grid model; on a DraritorException the error is only printed and the
	 * earlier grid stays as it was.
	 */
	public void onClick$btnView(Event e) {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean(
				"UTTransactionEngine");
		try {
			// Only the two dates go to the engine, and the result list becomes a fresh model, so
			// rows ticked earlier are dropped.
			modelList = new ListModelList(transactionEngine.listNonICBSTransactionByDateRange(dtTransactionDateFrom.getValue(), dtTransactionDateTo.getValue()));
			grdInvestmentSelection.setModel(modelList);
			// Reached only if the query did not throw, so Generate and the result area open only
			// after a search that worked.
			btnGenerate.setDisabled(false);
			divSearchResult.setVisible(true);
		} catch (DraritorException e1) {
			e1.printStackTrace();
		}
	}

	public void onClick$btnGenerate(Event e) {
		// Rows are taken from the grid's components rather than from modelList, so only rows the
		// renderer has built can be read.
		List<Row> rows = grdInvestmentSelection.getRows().getChildren();
		if (doValidate(rows)) {
			List<Map<String, Object>> transArgs = new ArrayList<Map<String, Object>>();
			for (Row row : rows) {
				// The first child is the checkbox because the renderer adds it before any label.
				if (((Checkbox) row.getFirstChild()).isChecked()) {
					try {
						Map<String, Object> transArg = new HashMap<String, Object>();
						// TrxID comes from the checkbox value, which holds the transaction id.
						// Children 1 to 9 are, in order: transaction number, account number,
						// account name, selling agent, amount, CIF, branch, currency and action.
						// For example, child 2 is the account number because the renderer parents
						// inv_no before inv_name.
						transArg.put("TrxID", ((Checkbox) row.getFirstChild()).getValue());
						transArg.put("TrxNo", ((Label) row.getChildren().get(1)).getValue());
						transArg.put("InvNo", ((Label) row.getChildren().get(2)).getValue());
						transArg.put("InvName", ((Label) row.getChildren().get(3)).getValue());
						transArg.put("SellingAgent", ((Label) row.getChildren().get(4)).getValue());
						transArg.put("TrxAmount", ((Label) row.getChildren().get(5)).getValue());
						transArg.put("TrxCIF", ((Label) row.getChildren().get(6)).getValue());
						transArg.put("TrxBranch", ((Label) row.getChildren().get(7)).getValue());
						transArg.put("TrxCurrency", ((Label) row.getChildren().get(8)).getValue());
						transArg.put("TrxAction", ((Label) row.getChildren().get(9)).getValue());
						transArgs.add(transArg);
					} catch (Exception er) {
						String error = er.getMessage();
						System.out.println(error);
					}
				}
			}
			
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put("arg", transArgs);
			// Index 0 sends the literal "ALL"; any other choice sends the item's label, not its
			// code.
			if (cmbTransactionType.getSelectedIndex() == 0) {
				arg.put("trxType", "ALL");
			} else {
				arg.put("trxType", cmbTransactionType.getSelectedItem().getLabel());
			}
			arg.put("dateFrom",dtTransactionDateFrom.getValue());
			arg.put("dateTo",dtTransactionDateTo.getValue());
			// The target page receives the ticked rows under "arg", plus trxType and the two dates
			// that were on screen when Generate was clicked.
			navigateTo(ResourceBundle.getBundle(UT).getString("zul.icbsView"), arg, utIcbsCreate);
		} else {
			errUnchecked.setVisible(true);
		}
	}

	/**
	 * Scans every row and returns true when at least one row has a Checkbox as its first child and
	 * that box is ticked. An empty list or a grid with nothing ticked gives false, and rows whose
	 * first child is not a Checkbox are ignored.
	 */
	public boolean doValidate(List<Row> rows) {
		boolean checked = false;
		for (Row row : rows) {
			if (row.getFirstChild() instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) row.getFirstChild();
				if (checkbox.isChecked()) {
					checked = true;
				} 
			}
		}
		return checked;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 2072339702675984214L;

			// The model must hold Transaction objects; any other element fails this cast.
			public void render(Row row, Object data) throws Exception {
				renderData(row, (Transaction) data);
			}

			protected void renderData(Row row, Transaction transaction) {

				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");
				
				Checkbox chk = new Checkbox();
				// The transaction id is used as the component id so the check handlers can find
				// this box. Two rows with the same transaction id in one result would clash over
				// that id.
				chk.setId(transaction.getTrxId().toString());
				chk.setValue(transaction.getTrxId().toString());
				chk.addEventListener("onCheck", listenerOnCheck());
				chk.setParent(row);

				Label trxNo = new Label();
				trxNo.setValue(transaction.getTrxNo());
				trxNo.setParent(row);

				Label inv_name = new Label();
				Label inv_no = new Label();

				// When no account is found, both labels are still added empty, so every later cell
				// keeps its position.
				InvestmentAccount investmentAccount = getInvestmentAccount(transaction.getInvAccountId());
				if (investmentAccount != null) {
					inv_no.setValue(investmentAccount.getInvAccountNo());
					inv_name.setValue(investmentAccount.getInvAccountName());
				} 
				inv_no.setParent(row);
				inv_name.setParent(row);
				
				Label sellingAgent = new Label();
				// The agent is looked up only when the account was found; otherwise, or when no
				// agent matches, the cell shows "-".
				SellingAgent sellingAgentData = investmentAccount != null
						? getSellingAgentById(investmentAccount.getSellingAgentId()) : null;
				if (sellingAgentData != null) {
					sellingAgent.setValue(sellingAgentData.getFullName());
				} else {
					sellingAgent.setValue("-");
				}
				sellingAgent.setParent(row);

				Label lblAmount = new Label();
				// The amount must be non-null, since toString is called on it directly.
				lblAmount.setValue(transaction.getTrxAmount().toString());
				lblAmount.setParent(row);

				Label cif = new Label();
				// A null customer id or a failed lookup leaves the CIF cell empty but still in
				// place.
				Customer customer = getCustomerById(transaction.getCustomerId());
				if (customer != null) {
					cif.setValue(customer.getCifBank());
				} 
				cif.setParent(row);

				Label lblBranch = new Label();
				try {
					// If the branch lookup throws a DraritorException, the branch cell stays empty.
					lblBranch.setValue(referenceLookupEngine.getBranchById(transaction.getTrxBranchId())
							.getBranchName());
				} catch (DraritorException e) {
					e.printStackTrace();
				}
				lblBranch.setParent(row);

				Label lblCurrency = new Label();
				if (transaction
						.getTrxCurrency() != null) {
					lblCurrency.setValue(transaction.getTrxCurrency());
				}
				lblCurrency.setParent(row);

				Label lblAction = new Label();
				// Every row shows the fixed text "Subscription", whatever the transaction is.
				lblAction.setValue("Subscription");
				lblAction.setParent(row);
			}
		};
	}

	/**
	 * After any row box changes, ticks the select-all box only if every transaction in modelList
	 * has a ticked box. For example, with three rows and two ticked, the AND chain ends false and
	 * select-all is cleared.
	 */
	private SerializableEventListener listenerOnCheck() {
		return new SerializableEventListener() {

			private static final long serialVersionUID = 6005830310799661581L;

			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onCheck")) {
					boolean isChecked = true;

					for (Object object : modelList) {
						Transaction transaction = (Transaction) object;
						Checkbox chk = (Checkbox) grdInvestmentSelection.getFellowIfAny(transaction.getTrxId()
								.toString());
						isChecked = isChecked && chk.isChecked();
					}
					chkSelectAll.setChecked(isChecked);
				}
			}
		};
	}

	/**
	 * Sets every row box to the select-all state, finding each box by its transaction id.
	 */
	public void onCheck$chkSelectAll() {
		for (Object object : modelList) {
			Transaction transaction = (Transaction) object;
			Checkbox chk = (Checkbox) grdInvestmentSelection.getFellowIfAny(transaction.getTrxId().toString());
			chk.setChecked(chkSelectAll.isChecked());
		}
	}
	
	/**
	 * Returns null for a null id or when the lookup throws a DraritorException.
	 */
	private Customer getCustomerById(UUID customerId) {
		Customer customer = null;
		try {
			if (customerId != null) {
				UTReferenceLookupEngine referenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				customer = referenceLookupEngine.getCustomerById(customerId);
			}
		} catch (DraritorException e) {
			
		}

		return customer;
	}
	
	/**
	 * Returns the first cached agent whose id equals the given one. It returns null when the id is
	 * null, when the list could not be loaded, or when nothing matches.
	 */
	private SellingAgent getSellingAgentById(UUID sellingAgentId) {
		SellingAgent sellingAgent = null;
		if (sellingAgentId != null && fillSellingAgent()) {
			for (SellingAgent sa : sellingAgents) {
				if (sellingAgentId.equals(sa.getId())) {
					sellingAgent = sa;
					break;
				}
			}
		}

		return sellingAgent;
	}
	
	/**
	 * Loads the agent list only while the cache is null. Any exception returns false and leaves
	 * the cache null, so the next call tries the load again.
	 */
	private boolean fillSellingAgent() {
		
		if (sellingAgents == null) {
			UTReferenceLookupEngine referenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("UTReferenceLookupEngine");
			try {
				sellingAgents = referenceLookupEngine.getSellingAgents();
			} catch (Exception er) {
				er.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns null for a null id or when the load throws a DraritorException.
	 */
	private InvestmentAccount getInvestmentAccount(UUID invAccountId) {
		InvestmentAccount investmentAccount = null;

		try {
			if (invAccountId != null) {
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean(
						"accountEngine");
				investmentAccount = accountEngine.loadInvestmentAccount(invAccountId);
			}
		} catch (DraritorException e) {
		}

		return investmentAccount;
	}

}
