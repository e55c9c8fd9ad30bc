/*
 * Drives the search page where a user picks a date, issuer, product and transaction type, loads
 * matching transactions from ManualReconcileEngine into a paged grid, and forwards them for
 * confirmation. doAfterCompose looks up the engines, registers the window with its parent,
 * installs the row renderer and paging listener, then fills the three dropdowns; choosing an
 * issuer reloads the products. A valid search builds a ManualReconcile that holds the rows and
 * their amounts as first loaded, and submit passes that object to the confirmation page. getMeta
 * picks the column layout, by transaction type for the grid header and per row for the cells drawn
 * by TransactionRowRenderer.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.order.model.domain.ManualReconcile;
import draritor.avantrade.order.model.engine.ManualReconcileEngine;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Window;

public class ManualReconcileCreationComposer extends CommonSearchComposer
		implements TransactionGridHolder {
	private static final long serialVersionUID = -8946497614689862985L;

	/**
	 * Dropdown values; the selected string is sent as the transaction type to loadUTTransactions
	 * and drives both getMeta overloads.
	 */
	public static final String[] TRANSACTION_TYPE_UT_LIST_ITEMS = new String[] {"SUBSCRIPTION", "REDEMPTION", "SWITCHING", "DISBURSEMENT", "REDEEMED_DIVIDEND"};
	/**
	 * Each row describes one grid column as a label key, a key into the transaction map, and a
	 * cell kind for the renderer; here amount and fee are INPUT_DECIMAL while unit is
	 * LABEL_DECIMAL.
	 */
	private static final String[][] UT_SUBSCRIPTION_META = new String[][] {
		{"lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.amount", "AMOUNT", "INPUT_DECIMAL"},
		{"lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL"},
		{"lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "INPUT_DECIMAL"},
	};
	/**
	 * Chosen by getMeta(Map) for redemption-like rows whose REDEMPTION_TYPE is partial by unit or
	 * redeem all.
	 */
	private static final String[][] UT_REDEMPTION_META_BY_UNIT = new String[][] {
		{"lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.amount", "AMOUNT", "INPUT_DECIMAL"},
		{"lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL"},
		{"lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "INPUT_DECIMAL"},
	};
	/**
	 * Chosen per row for partial-by-amount redemptions, and also used as the grid header for every
	 * redemption-like type.
	 */
	private static final String[][] UT_REDEMPTION_META_BY_AMOUNT = new String[][] {
		{"lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.amount", "AMOUNT", "INPUT_DECIMAL"},
		{"lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL"},
		{"lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "INPUT_DECIMAL"},
	};
	/**
	 * Differs from the other creation layouts only in FEE_AMOUNT being LABEL_DECIMAL instead of
	 * INPUT_DECIMAL; it is also the header layout for SWITCHING.
	 */
	private static final String[][] UT_SWITCHING_IN_META = new String[][] {
		{"lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.amount", "AMOUNT", "INPUT_DECIMAL"},
		{"lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL"},
		{"lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "LABEL_DECIMAL"},
	};
	/**
	 * Switch-out rows pick between this and the next layout by REDEMPTION_TYPE, the same way
	 * redemption rows do.
	 */
	private static final String[][] UT_SWITCHING_OUT_META_BY_UNIT = new String[][] {
		{"lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.amount", "AMOUNT", "INPUT_DECIMAL"},
		{"lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL"},
		{"lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "INPUT_DECIMAL"},
	};
	private static final String[][] UT_SWITCHING_OUT_META_BY_AMOUNT = new String[][] {
		{"lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.amount", "AMOUNT", "INPUT_DECIMAL"},
		{"lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL"},
		{"lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "INPUT_DECIMAL"},
	};

	private AbstractMainWindowSearch parent;
	private Window winManualReconcileCreation;
	private Label errorMessage;
	private Datebox transactionDate;
	/**
	 * Fixed category passed to the issuer and product lookups and stored on the ManualReconcile.
	 */
	private final String productCategory = "UT";
	private final byte[] custody = null; // There is no custody value in UT.
	private Listbox issuer;
	private Listbox productName;
	private Listbox transactionType;
	private Paging paging;
	private Button btnSubmit;
	
	private Label errorEmptyTransactionDate;
	private Label errorEmptyInvestmentManager;
	private Label errorEmptyProductName;
	private Label errorEmptyTransactionType;

	/**
	 * Created at most once in doAfterCompose; search replaces its data with each new result list.
	 */
	private StaticDataPagingEventListener<Map<String, Object>> pagingEventListener = null;
	/**
	 * Rows from the last successful search; submit requires this to be non-empty.
	 */
	private List<Map<String,Object>> transactions = new ArrayList<>();
	/**
	 * Transaction number to AMOUNT as loaded, filled by search before any grid edit, so
	 * ManualReconcile receives the original values alongside the rows; two rows with the same
	 * transaction number keep the last row's amount.
	 */
	private Map<String, Object> oldNetAmount = new HashMap<String, Object>();
	/**
	 * Non-null only after a valid search; onClick$btnSubmit does nothing while it is null.
	 */
	private ManualReconcile manualReconcile = null;

	private ManualReconcileEngine manualReconcileEngine;

	private UTReferenceLookupEngine utReferenceLookupEngine;

    private final static Logger log = LogManager.getLogger(ManualReconcileCreationComposer.class);
    
    @Override
	public void doAfterCompose(Component comp) throws Exception {
		// The window, listboxes, paging and grid fields read below are the composed components, so
		// this call comes first.
		super.doAfterCompose(comp);
		manualReconcileEngine = ContextHelper.getApplicationContext().getBean("ManualReconcileEngine", ManualReconcileEngine.class);
		
		utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		// The containing window must be an AbstractMainWindowSearch or the cast fails; this window
		// becomes its search window.
		parent = (AbstractMainWindowSearch)winManualReconcileCreation.getParent();
		parent.setWinSearch(winManualReconcileCreation);
		
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		paging.setDetailed(true);
		paging.setPageSize(ManualReconcileUiUtils.getPageSize());

		// Reuses an existing listener instead of replacing the one that search feeds data to.
		if (pagingEventListener == null) {
			pagingEventListener = new StaticDataPagingEventListener<Map<String, Object>>(gridSearchResult, paging);
		}
		paging.addEventListener("onPaging", pagingEventListener);
		
		//Load Dropdown Issuer Name
		loadIssuer();
		
		//Load Dropdown Product Name
		loadProductName();
		
		//Load Dropdown Transaction Type
		loadTransactionType();
		
	}

	/**
	 * The renderer receives this composer as its TransactionGridHolder, whose getMeta(Map)
	 * supplies the columns for each row.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new TransactionRowRenderer(this);
	}
	
	private void loadIssuer() throws Exception {
		ManualReconcileUiUtils.loadListboxItems(issuer, manualReconcileEngine.loadIssuerNames(productCategory));
	}
	
	/**
	 * Filters products by the issuer selected at call time; at startup that is whatever selection
	 * the issuer listbox holds after loadIssuer.
	 */
	private void loadProductName() throws Exception {
		ManualReconcileUiUtils.loadListboxItems(productName, manualReconcileEngine.loadProductNames(productCategory, ManualReconcileUiUtils.bytesFromListboxSelection(issuer)));
	}
	
	private void loadTransactionType() {
		ManualReconcileUiUtils.loadListboxItems(transactionType, TRANSACTION_TYPE_UT_LIST_ITEMS);
	}

	/**
	 * An engine failure here is only logged and leaves the existing product items in place,
	 * because it throws before the listbox is reloaded.
	 */
	public void onSelect$issuer() {
		try {
			loadProductName();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Search needs a date and a selection in all three dropdowns; otherwise each missing field's
	 * own error label is shown with the general message, results are hidden, and manualReconcile
	 * is dropped so an older result cannot be submitted.
	 */
	public void onClick$btnSearch(Event e) {
		if (transactionDate.getValue() != null &&
				StringUtils.isNotEmpty(ManualReconcileUiUtils.stringFromListboxSelection(issuer)) &&
				StringUtils.isNotEmpty(ManualReconcileUiUtils.stringFromListboxSelection(productName)) &&
				StringUtils.isNotEmpty(ManualReconcileUiUtils.stringFromListboxSelection(transactionType))){
			
			errorMessage.setVisible(false);
			
			search();
		}else {
			if (transactionDate.getValue() == null) {
				errorEmptyTransactionDate.setVisible(true);
			}
			
			if (!StringUtils.isNotEmpty(ManualReconcileUiUtils.stringFromListboxSelection(issuer))) {
				errorEmptyInvestmentManager.setVisible(true);
			}
			
			if (!StringUtils.isNotEmpty(ManualReconcileUiUtils.stringFromListboxSelection(productName))) {
				errorEmptyProductName.setVisible(true);
			}
			
			if (!StringUtils.isNotEmpty(ManualReconcileUiUtils.stringFromListboxSelection(transactionType))) {
				errorEmptyTransactionType.setVisible(true);
			}
			
			errorMessage.setVisible(true);
			
			divSearchResult.setVisible(false);
			divSearchResult.setVisible(false);
			manualReconcile = null;
		}
		
	}

	protected void search() {
		Date transactionDate = this.transactionDate.getValue();
		String issuer = ManualReconcileUiUtils.stringFromListboxSelection(this.issuer);
		String productName = ManualReconcileUiUtils.stringFromListboxSelection(this.productName);
		byte[] productId = ManualReconcileUiUtils.bytesFromListboxSelection(this.productName);
		String transactionType = ManualReconcileUiUtils.stringFromListboxSelection(this.transactionType);
		
		// The header is drawn from the chosen type before loading, so it changes even if the load
		// below fails.
		ManualReconcileUiUtils.renderGridHeader(gridSearchResult, getMeta(transactionType));
		
		try {			
			// On an exception the rest of this block is skipped and only logged, so transactions,
			// manualReconcile and the grid data keep their previous values.
			transactions = manualReconcileEngine.loadUTTransactions(transactionDate, productId, transactionType);			
			for (Map<String, Object> transaction : transactions) {
				// For example, rows T1 with AMOUNT 100 and T2 with AMOUNT 250 give {T1=100,
				// T2=250}; a TRANSACTION_NO that is not a String throws ClassCastException, which
				// is caught below.
				oldNetAmount.put((String)transaction.get("TRANSACTION_NO"), transaction.get("AMOUNT"));
			}
			manualReconcile = new ManualReconcile(transactionDate, productCategory, issuer, productName, productId, transactionType, transactions, oldNetAmount);
			pagingEventListener.setData(transactions);
			divSearchResult.setVisible(true);
			
			// Submit is shown only when there is at least one row, matching the check in
			// onClick$btnSubmit.
			if (transactions.isEmpty()) {
				btnSubmit.setVisible(false);
			} else {
				btnSubmit.setVisible(true);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * The key MANUAL_RECONCILE must match the one the confirmation composer reads from its arg
	 * map.
	 */
	public void onClick$btnSubmit(Event event) {
		if (manualReconcile != null && !transactions.isEmpty()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("MANUAL_RECONCILE", manualReconcile);
			
			// To pass ManualReconcile to confirmation page.
			navigateTo(ResourceHelper.getOrderResource("zul.manualReconcileCreationConfirmation"), map, winManualReconcileCreation);
		}
	}

	/**
	 * Per-row layout: redemption-like and switching rows are refined by their numeric
	 * REDEMPTION_TYPE and TRANSACTION_TYPE_CODE, compared as short against the enum codes, while
	 * other types use the header layout. A redemption or switch row with a missing or unmatched
	 * code, or a switch that is neither in nor out, gets null. For example, a SWITCHING row whose
	 * code equals SWITCHING_OUT and whose REDEMPTION_TYPE equals Partial_By_Unit gets
	 * UT_SWITCHING_OUT_META_BY_UNIT.
	 */
	@Override
	public String[][] getMeta(Map<String, Object> transaction) {
		String transactionType = (String)transaction.get("TRANSACTION_TYPE");
		if ("REDEMPTION".equals(transactionType) || "REDEEMED_DIVIDEND".equals(transactionType) || "DISBURSEMENT".equals(transactionType)) {
			// The cast requires the value to be a BigDecimal, and shortValue drops any fractional
			// part before the comparison.
			java.math.BigDecimal redemptionType = (java.math.BigDecimal)transaction.get("REDEMPTION_TYPE");
			if (redemptionType != null) {
				if (redemptionType.shortValue() == RedemptionType.Partial_By_Unit.getCode() || redemptionType.shortValue() == RedemptionType.Redemption_All.getCode()) {
					return UT_REDEMPTION_META_BY_UNIT;
				} else if (redemptionType.shortValue() == RedemptionType.Partial_By_Amount.getCode()) {
					return UT_REDEMPTION_META_BY_AMOUNT;
				}				
			}
		} else if ("SWITCHING".equals(transactionType)) {
			java.math.BigDecimal transactionTypeCode = (java.math.BigDecimal)transaction.get("TRANSACTION_TYPE_CODE");
			if (transactionTypeCode != null) {
				if (transactionTypeCode.shortValue() == TrxType.SWITCHING_IN.getCode()) {
					return UT_SWITCHING_IN_META;
				} else if (transactionTypeCode.shortValue() == TrxType.SWITCHING_OUT.getCode()) {
					java.math.BigDecimal redemptionType = (java.math.BigDecimal)transaction.get("REDEMPTION_TYPE");
					if (redemptionType != null) {
						if (redemptionType.shortValue() == RedemptionType.Partial_By_Unit.getCode() || redemptionType.shortValue() == RedemptionType.Redemption_All.getCode()) {
							return UT_SWITCHING_OUT_META_BY_UNIT;
						} else if (redemptionType.shortValue() == RedemptionType.Partial_By_Amount.getCode()) {
							return UT_SWITCHING_OUT_META_BY_AMOUNT;
						}				
					}
				}
			}
		} else {
			return getMeta(transactionType);
		}
		
		return null;		
	}
	
	/**
	 * Header layout by type alone: redemption-like types get the by-amount layout and switching
	 * gets the switch-in layout, whatever the individual rows use; an unknown type returns null.
	 */
	public String[][] getMeta(String transactionType) {
		if ("SUBSCRIPTION".equals(transactionType)) {
			return UT_SUBSCRIPTION_META;
		} else  if ("REDEMPTION".equals(transactionType) || "REDEEMED_DIVIDEND".equals(transactionType) || "DISBURSEMENT".equals(transactionType)) {
			return UT_REDEMPTION_META_BY_AMOUNT;
		} else if ("SWITCHING".equals(transactionType)) {
			return UT_SWITCHING_IN_META;
		}
		
		return null;		
	}

}
