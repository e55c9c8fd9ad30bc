/*
 * Builds the approval screen for transaction cancellations, grouped by product. On compose, it
 * fetches per-product summaries for the signed-in approver and reads the application-type system
 * parameter into appType. It then binds the summaries to the grid through a row renderer. Each row
 * shows a product-name link and a transaction count. Clicking the link builds an argument map from
 * the product's incoming cancellation transactions and product details, then navigates to the
 * detail page inside this window. appType is set only in doAfterCompose and read later by getArgs.
 */
package draritor.avantrade.ut.web.transactioncancellation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeTransaction;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionCancellationByProduct;
import draritor.avantrade.ut.model.engine.TransactionCancellationEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTTransactionCancellationApprovalComposer extends CommonGridComposer {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(UTTransactionCancellationApprovalComposer.class);
	private static final String ZUL_APPROVAL_DETAIL = "zul.utTransactionCancellationApprovalDetail";

	/**
	 * Holds the window's parent composer. The cast in doAfterCompose throws ClassCastException
	 * unless the parent is a UTTransactionCancellationMainApprovalComposer.
	 */
	private AbstractMainWindowAuthorizeTransaction parent;
	/**
	 * Supplies the parent composer and serves as the container the detail page is navigated into.
	 */
	private Window winUTTransactionCancellationApproval;
	/**
	 * Stays 0 unless the APPLICATION_TYPE parameter matches the selling-agent or custodian code.
	 * It is passed to the detail page unchanged.
	 */
	private short appType;

	private static final String TRANSACTION_CANCELLATION_ENGINE = "UTTransactionCancellationEngine";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";

	/**
	 * Each composer instance holds its own formatter.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	/**
	 * Formats times (the cut-off and the click time), while sdf2 formats dates. Both use patterns
	 * taken from FormatterUtil.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	private SimpleDateFormat sdf2 = new SimpleDateFormat(FormatterUtil.getDateFormat());

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		TransactionCancellationEngine trxCanEngine = (TransactionCancellationEngine) ContextHelper.getApplicationContext().getBean(TRANSACTION_CANCELLATION_ENGINE);
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		AVMEngine engine = ContextHelper.getBean(AVMEngine.class);
		parent = (UTTransactionCancellationMainApprovalComposer) winUTTransactionCancellationApproval.getParent();
		// Registers this per-product window with the parent composer.
		parent.setWinPerProduct(winUTTransactionCancellationApproval);

		try {

			UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			int trxType = TransactionType.CREATE_TRANSACTION_CANCELLATION.getCode();
			List<TransactionCancellationByProduct> listTrxCanSummaryByProduct;
			// Only summaries of the create-cancellation transaction type, for the current
			// approver, are listed.
			listTrxCanSummaryByProduct = trxCanEngine.listTrxCanSummaryByProduct(approverId, trxType);

			// Wraps the summaries in the inherited modelList that the grid renders from.
			modelList = new ListModelList(listTrxCanSummaryByProduct);
			
			SysParam sysParamAppType = referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
			// Both sides unbox to short, so this compares values rather than references. A
			// non-numeric parameter throws NumberFormatException, which the DraritorException handler
			// below does not catch. Any other code leaves appType at 0.
			if(Short.valueOf(sysParamAppType.getParamValue()) == ApplicationType.SELLINGAGENT.getCode()) {
				appType = ApplicationType.SELLINGAGENT.getCode();
			}else if(Short.valueOf(sysParamAppType.getParamValue()) == ApplicationType.CUSTODIAN.getCode()) {
				appType = ApplicationType.CUSTODIAN.getCode();
			}

			gridResult.setVisible(true);
			gridResult.setModel(modelList);
			// Each model element is drawn by the renderer below, one row per product summary.
			gridResult.setRowRenderer(createGridRowRenderer());

		} catch (DraritorException ex) {
			// The exception is logged with its stack trace, then rethrown so composing still
			// fails.
			logger.error(ex.getMessage(), ex);
			throw ex;
		}

	}

	@SuppressWarnings({ "unchecked", "serial" })
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
				// The cast relies on the model holding only TransactionCancellationByProduct
				// items, as set in doAfterCompose.
				renderDataRow(row, (TransactionCancellationByProduct) data);
			}

			private void renderDataRow(Row row, final TransactionCancellationByProduct data) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
			
				// The product is fetched once per rendered row to get its display name.
				Product product = utReferenceLookupEngine.getProductById(data.getProductId());
				logger.info("product : " + product);
				String productName = product.getProductName();
				logger.info("productName : " + productName);

				
				A code = new A(productName);
				// The listener captures this row's summary, so a click opens the detail for that
				// row's product.
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -7220173603770405612L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals(Events.ON_CLICK)) {
							// The argument map is built at click time, so the detail page gets the
							// transaction list as it is at the moment of the click.
							navigateTo(ResourceHelper.getUtResource(ZUL_APPROVAL_DETAIL), getArgs(data),
									UTTransactionCancellationApprovalComposer.this.winUTTransactionCancellationApproval);
						}
					}
				});
				code.setParent(row);
				// The second cell is the summary's total transaction count, formatted with the
				// format.decimal.int pattern.
				new Label(numberFormatInteger.format(data.getTotalTransaction())).setParent(row);

			}

		};
	}

	/**
	 * Collects everything the detail page shows for one product. Values are keyed by the label
	 * names it expects, plus the transaction list and product settings.
	 */
	private Map<String, Object> getArgs(final TransactionCancellationByProduct data) throws DraritorException {
		TransactionCancellationEngine trxCanEngine = (TransactionCancellationEngine) ContextHelper.getApplicationContext().getBean(TRANSACTION_CANCELLATION_ENGINE);
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");

		Map<String, Object> args = new HashMap<String, Object>();
		List<Transaction> trxs;
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_TRANSACTION_CANCELLATION.getCode();
		trxs = new ArrayList<Transaction>();
		// Lists incoming cancellations for the current user, the create-cancellation type and this
		// product.
		trxs = trxCanEngine.listTrxCanByProductIncoming(userId, trxType, data.getProductId());
		args.put("listTrx", trxs);
		
		Product product = utReferenceLookupEngine.getProductById(data.getProductId());
		Branch branch = null;
		// The branch is loaded only when the summary carries a branch id. Otherwise branchName is
		// put as null.
		if(data.getTrxBranchId() != null){
			BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
			branch = branchEngine.loadBranchDetail(data.getTrxBranchId());
		}
		

		String productCode = product.getProductCode();
		String issinCode = product.getIsinCode();
		String productName = product.getProductName();
		// The daily cut-off is rendered with the time pattern, so only its time part appears.
		String cutOffTime = sdf.format(product.getDailyCutOffTime());
		UUID invManagerId = product.getInvManagerId();
		// The investment manager is resolved by the product's manager id to get a display name.
		String invManager = utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName();
		String currency = product.getCurrency();


		// The date and time record when the link was clicked, not when the transactions were
		// entered.
		args.put("lblTransactionDate", sdf2.format(new Date()));
		args.put("lblTransactionTime", sdf.format(new Date()));
		args.put("lblProductCode", productCode);
		args.put("lblIsinCode", issinCode);
		args.put("lblProductName", productName);
		args.put("lblCutOffTime", cutOffTime);
		args.put("branchName", branch != null ? branch.getBranchName() : null);
		args.put("lblInvManager", invManager);
		args.put("lblCurrency", currency);
		// This count comes from the list fetched above, not from the summary's total shown in the
		// grid.
		args.put("lblNumberOfTransaction", String.valueOf(trxs.size()));
		args.put("productId", data.getProductId());
		args.put("amountDecimal", product.getAmountDecimal());
		args.put("unitDecimal", product.getUnitDecimal());
		// The value is 0 when the system parameter matched neither selling agent nor custodian.
		args.put("appType", appType);

		return args;
	}

}
