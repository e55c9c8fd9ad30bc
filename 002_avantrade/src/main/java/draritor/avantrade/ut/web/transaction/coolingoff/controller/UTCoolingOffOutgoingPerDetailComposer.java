/*
 * Shows a paged grid of the cooling-off transactions that the previous screen passes under
 * "listTrx", one row per transaction with customer, account and refund amounts. Compose reads the
 * application type, switches the branch or selling-agent header rows and the sales-code column,
 * and binds the first page. The paging listener calls refreshModel, which slices the full list
 * again for the chosen page. The field offset is shared: paging sets it to the page start, and the
 * renderer increments it once per rendered row to number the rows. The back button returns to the
 * per-product window held by the enclosing main window.
 */
package draritor.avantrade.ut.web.transaction.coolingoff.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SettlementTo;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.CoolingOffEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Auxheader;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Column;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * Detail composer that registers itself with the main window as the detail view.
 */
public class UTCoolingOffOutgoingPerDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = 8359332462576025556L;

	private Window winUTCoolingOffOutgoingPerDetail;

	private AbstractMainWindowAuthorizeAndSettle parent;

	private Checkbox chkSelectAll;

	private static final Logger logger = LogManager
			.getLogger(UTCoolingOffOutgoingPerDetailComposer.class);

	private Div divTransaction;
	private Paging paging;
	/**
	 * Start index of the current page; the renderer also advances it once per rendered row for row
	 * numbering.
	 */
	private int offset;
	/**
	 * Page size, taken from the RECORD_PER_PAGE system parameter.
	 */
	private int limit;
	/**
	 * Full transaction list for all pages; the grid model only ever holds one page of it.
	 */
	private List<Transaction> transactions;

	private Auxheader aux;
	private Row rowBranch;
	private Row rowSellingAgent;
	private Column colSalesCode;
	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinUTCoolingOffOutgoing) winUTCoolingOffOutgoingPerDetail
				.getParent();
		parent.setWinDetail(winUTCoolingOffOutgoingPerDetail);

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		appType = Short
				.valueOf((referenceLookupEngine.getSysParamById(
						SysParamId.APPLICATION_TYPE).getParamValue()));

		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowBranch.setVisible(true);
			rowSellingAgent.setVisible(false);
			colSalesCode.setVisible(true);
			// The auxiliary header spans 9 columns when the sales-code column is shown and 8 when
			// it is hidden, so it stays aligned with the visible columns.
			aux.setColspan(9);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowBranch.setVisible(false);
			rowSellingAgent.setVisible(true);
			colSalesCode.setVisible(false);
			aux.setColspan(8);
		}

		// The caller must put the transaction list in the arguments under "listTrx".
		transactions = (List<Transaction>) arg.get("listTrx");
		gridResult.setRowRenderer(createGridRowRenderer());
		limit = getRecordSize();
		offset = 0;
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);

		// Takes the first page. For example, with limit 10 and 4 transactions, indexes 0 to 3 are
		// kept and the index guard skips 4 to 9.
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		for (int i = offset; i < (offset + limit); i++) {
			if (i < transactions.size()) {
				displayedTrx.add(transactions.get(i));
			}
		}
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);

	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 9170782164850502129L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(final Row row,
					final Transaction transaction) throws DraritorException {

				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"UTReferenceLookupEngine");

				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"ReferenceLookupEngine");

				CoolingOffEngine coolingOffEngine = (CoolingOffEngine) ContextHelper
						.getApplicationContext().getBean("UTCoolingOffEngine");
				// running row number, continuing from the page offset
				new Label(++offset + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				new Label(sdf.format(transaction.getTrxDate())).setParent(row);

				if (appType == ApplicationType.SELLINGAGENT.getCode()
						&& transaction.getSalesId() != null) {
					String salesCode = referenceLookupEngine.getSalesById(
							transaction.getSalesId()).getSalesCode();
					new Label(salesCode).setParent(row);
				} else if (appType == ApplicationType.SELLINGAGENT.getCode()
						&& transaction.getSalesId() == null) {
					new Label("-").setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					// Custodian rows get an empty cell here, which keeps the column count aligned
					// while the sales-code column is hidden.
					new Label("").setParent(row);
				}

				String cif = utReferenceLookupEngine.getCustomerById(
						transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);
				InvestmentAccount invAcc = referenceLookupEngine
						.getInvestmentAccountById(transaction.getInvAccountId());
				String invAccNo = invAcc.getInvAccountNo();
				new Label(invAccNo).setParent(row);
				new Label(invAcc.getInvAccountName()).setParent(row);
				// The selling agent comes from the screen arguments and is read only in custodian
				// mode below.
				SellingAgent sa = (SellingAgent) arg.get("sellingAgent");

				
				SettlementAccount setAcc = utReferenceLookupEngine
						.getSettlementAccountLookupbyTrxId(transaction.getTrxId());
				
				CashAccount cashAcc = utReferenceLookupEngine
				.getCashAccountLookupbyTrxId(transaction.getTrxId());

				if (appType == ApplicationType.CUSTODIAN.getCode()) {

					// The agent's settlement setting picks which account is shown: the customer's
					// settlement account or the cash account.
					if (sa.getSettlementTo() == SettlementTo.CUSTOMER.getCode()) {
						new Label(setAcc.getStlAccountNo()).setParent(row);
						new Label(setAcc.getHolderName()).setParent(row);
					} else {
						new Label(cashAcc.getCashAccountNo()).setParent(row);
						new Label(cashAcc.getHolderName()).setParent(row);
					}
				} else if (appType == ApplicationType.SELLINGAGENT.getCode()) {
							
					new Label(setAcc.getStlAccountNo()).setParent(row);
					new Label(setAcc.getHolderName()).setParent(row);
				}

				// The decimal pattern depends on the "amountDecimal" argument, which must be a
				// Short.
				String formatAmount = FormatterUtil
						.getDecimalFormat((Short) arg.get("amountDecimal"));
				NumberFormat numberFormatAmount = new DecimalFormat(
						formatAmount.toString());

				// amounts of the customer's first subscription to this product
				List<Transaction> trans = coolingOffEngine.getTrxByFirstSubs(
						transaction.getCustomerId(),
						transaction.getProductId());
				for (Transaction translist : trans) {
					if (translist.getProductId().equals(
							transaction.getProductId())) {

						new Label(numberFormatAmount.format(translist
								.getNetAmount())).setParent(row);
						new Label(numberFormatAmount.format(translist
								.getFeeAmount())).setParent(row);
						new Label(numberFormatAmount.format(translist
								.getTaxAmount())).setParent(row);

						BigDecimal Total = translist
								.getNetAmount()
								.add(translist.getFeeAmount().add(
										translist.getTaxAmount()));
						new Label(numberFormatAmount.format(Total))
								.setParent(row);

					}

				}

				// The row ends with this transaction's own net amount, refund fee, refund tax and
				// transaction amount.
				new Label(numberFormatAmount.format(transaction.getNetAmount()))
						.setParent(row);
				new Label(numberFormatAmount.format(transaction
						.getRefundFeeAmount())).setParent(row);
				new Label(numberFormatAmount.format(transaction
						.getRefundTaxAmount())).setParent(row);
				new Label(numberFormatAmount.format(transaction.getTrxAmount()))
						.setParent(row);
			}

		};
	}

	/**
	 * Handles page changes by moving offset to the start of the selected page.
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {
		private static final long serialVersionUID = 8754158657344870135L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// For example, with limit 10, page index 2 gives offset 20.
			offset = pageNo * limit;
			refreshModel(offset);
			// Clears the select-all box because the rows it referred to have been replaced.
			chkSelectAll.setChecked(false);
		}
	}

	/**
	 * Rebuilds the model from the offset to offset plus limit, or to the end of the list,
	 * whichever comes first. For example, with 25 transactions and limit 10, offset 20 yields 5
	 * rows.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		this.offset = offset;
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		for (int i = offset; i < (offset + limit); i++) {
			if (i < transactions.size()) {
				displayedTrx.add(transactions.get(i));
			}
		}
		paging.setTotalSize(transactions.size());
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

	/**
	 * Any DraritorException is logged and 10 is used. A non-numeric parameter value is not caught.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;
		try {
			SysParam sysParam = referenceLookupEngine
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}

	/**
	 * Returns to the per-product window that the main window holds, leaving this detail window.
	 */
	public void onClick$btnBack(Event e) {

		backTo(parent.getWinPerProduct(), winUTCoolingOffOutgoingPerDetail);

	}

}
