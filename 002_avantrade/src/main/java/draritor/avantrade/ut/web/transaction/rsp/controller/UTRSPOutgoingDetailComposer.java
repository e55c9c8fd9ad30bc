/*
 * Paged detail grid for a list of RSP transactions handed in through the "listTrx" argument.
 * Paging is done in memory: each page is a slice of that list, at most limit entries long, wrapped
 * in a new ListModelList. Each row resolves sales code, customer CIF and account numbers through
 * the lookup engines and computes the fee from the stored rate. Amounts are formatted with the
 * decimal count given in the "amountDecimal" argument. The window registers itself with its parent
 * as the detail window, and Back returns to the parent's per-product window.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.AppliedCalculationType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.transactionauthorization.subscription.controller.UTTransactionSubscriptionDetailComposer;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UTRSPOutgoingDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = 8359332462576025556L;
	
	private Window winUTRSPOutgoingPerDetail;
	
	/**
	 * Both engines are fetched once per class load and shared by every row renderer.
	 */
	private static final UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
	private static final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private AbstractMainWindowAuthorizeAndSettle parent;
	private static final Logger logger = LogManager.getLogger(UTTransactionSubscriptionDetailComposer.class);

	private Div divTransaction;
	
	private Paging paging;
	
	/**
	 * offset is the index of the first transaction on the current page, and also serves as the
	 * running row number: the renderer pre-increments it for each rendered row.
	 */
	private int offset, limit;
	
	private List<RSP> transactions;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Default from the UT "format.decimal.nom" pattern. doAfterCompose replaces it with a format
	 * built from the "amountDecimal" argument.
	 */
	private NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8505981818837343905L;
	
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (RSP) data);
			}
			
			private void renderDataRow(Row row, RSP transaction) throws DraritorException {
				// Pre-increment gives 1-based numbering that continues across pages. With limit 10
				// and page index 1, offset starts at 10, so the rows read 11 to 20.
				new Label(++offset+"").setParent(row);
				new Label(transaction.getRspNo()).setParent(row);
				new Label(sdf.format(transaction.getRspDate())).setParent(row);
				// Every row makes separate lookups for sales, customer, investment account,
				// settlement account and product.
				String salesCode = referenceLookupEngine.getSalesById(transaction.getSalesId()).getSalesCode();
				new Label(salesCode).setParent(row);
				String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);
				InvestmentAccount invAcc = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId());
				String invAccNo = invAcc.getInvAccountNo();
				new Label(invAccNo).setParent(row);
				SettlementAccount settlementAccount = referenceLookupEngine.getSettlementAccountById(transaction.getStlAccountId());
				new Label(settlementAccount.getStlAccountNo()).setParent(row);
				// The account name shown comes from the investment account, not the settlement
				// account.
				new Label(invAcc.getInvAccountName()).setParent(row);
				new Label(AppliedCalculationType.fromShort(transaction.getCalculationType().shortValue()).getValue()).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				
				// The product's amount decimal count sets the rounding scale for the gross-style
				// fee below.
				int scale = utReferenceLookupEngine.getProductById(transaction.getProductId()).getAmountDecimal().shortValue();
				BigDecimal actualFee = null;
				// NET: fee = rate × net amount, not rounded. For example, 0.02 × 1000 = 20.00.
				if (transaction.getCalculationType().shortValue() == AppliedCalculationType.NET.getCode()) {
					actualFee = transaction.getOrigFeeRate().multiply(transaction.getNetAmount());
				} else {
					// Otherwise the settlement amount is treated as including the fee: fee =
					// settlement × rate ÷ (1 + rate), rounded HALF_UP to the product scale. For
					// example, 1020 × 0.02 ÷ 1.02 = 20 at scale 2.
					actualFee = transaction.getSettlementAmount().multiply(transaction.getOrigFeeRate()).divide((transaction.getOrigFeeRate().add(BigDecimal.ONE)), scale, RoundingMode.HALF_UP);
				}
				new Label(numberFormatDecimal.format(actualFee)).setParent(row);
				
				new Label(AppliedFeeType.fromShort(transaction.getAppliedFeeType().shortValue()).getValue()).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				
				// When no new fee rate is set, the cell shows "-".
				if (transaction.getNewFeeRate() == null) {
					new Label("-").setParent(row);
				} else {
					// Shown as a percentage without the decimal format. For example, a rate of
					// 0.015 × 100 displays as "1.500".
					new Label(transaction.getNewFeeRate().multiply(new BigDecimal(100)).toString()).setParent(row);
				}
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
			}
		};
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must be the RSP outgoing main window. This window is recorded on it as the
		// detail window.
		parent = (MainWinUTRSPOutgoing) winUTRSPOutgoingPerDetail.getParent();
		parent.setWinDetail(winUTRSPOutgoingPerDetail);
		// The caller must pass the transactions as a List<RSP> under "listTrx"; the cast is
		// unchecked.
		transactions = (List<RSP>) arg.get("listTrx");
		
		gridResult.setRowRenderer(createGridRowRenderer());
		// Page size comes from the RECORD_PER_PAGE system parameter. offset is reset so numbering
		// starts at 1.
		limit = getRecordSize();
		offset = 0;

		// The total size is the full in-memory list, so the Paging control can count pages without
		// any further queries.
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);
		
		// First page: indexes from 0 up to limit − 1, stopping early if the list is shorter.
		List<RSP> displayedTrx = new ArrayList<RSP>();
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}
		
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
		
		// Unboxed from Short, so the "amountDecimal" argument must be present and must be a Short.
		short amountDecimal = (Short) arg.get("amountDecimal");
		String format = FormatterUtil.getDecimalFormat(amountDecimal);
		numberFormatDecimal = new DecimalFormat(format.toString());
	}
	
	public void onClick$btnBack(Event e) {
		// Returns to the per-product window that the parent recorded earlier.
		backTo(parent.getWinPerProduct(), winUTRSPOutgoingPerDetail);
	}
	
	public final class OnPagingEventListener implements
			SerializableEventListener {

		private static final long serialVersionUID = 1L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// Converts the 0-based page index to a list index. For example, page 2 with limit 10
			// gives offset 20.
			offset = pageNo * limit;
			refreshModel(offset);
		}

	}
	
	void refreshModel(int offset) {
		// The old model is cleared and then replaced by a new one holding only the slice for the
		// requested page.
		modelList.clear();
		// Resets the row counter to the page start before rendering, so the row numbers match the
		// page.
		this.offset = offset;
		List<RSP> displayedTrx = new ArrayList<RSP>();
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}
		// The list is not reloaded, so re-setting the total keeps the same count as before.
		paging.setTotalSize(transactions.size());
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}
	
	private int getRecordSize() {
		// Falls back to 10 rows when the system parameter lookup throws DraritorException. A
		// non-numeric value instead throws NumberFormatException, which is not caught here.
		int size = 10;

		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;
	}
}
