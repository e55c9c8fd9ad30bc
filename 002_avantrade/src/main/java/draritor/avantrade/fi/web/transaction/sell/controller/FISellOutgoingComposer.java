/*
 * Shows the sell transactions (type CREATE_FI_SELL_TRANSACTION) waiting for the logged-in approver
 * as a paged grid, with totals of face value and settlement amount for the page on screen.
 * doAfterCompose fetches the whole pending list once, takes the page size from a system parameter
 * and fills the first page. The paging listener turns the chosen page into an offset and calls
 * refreshModel, which rebuilds the grid and totals from the same cached list. Each grid row is
 * built by the row renderer, which deserializes the stored Transaction, looks up its customer and
 * product, and adds a link that opens the detail page.
 */
package draritor.avantrade.fi.web.transaction.sell.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FISellOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by casting the window's parent, so this page must sit inside an
	 * AbstractMainWindowApproval or doAfterCompose fails with a ClassCastException.
	 */
	private AbstractMainWindowApproval parent;

	private Window winFISellOutgoing;
	private Label lblTotalFaceValue;
	private Label lblTotalProceed;
	/**
	 * Row number shown in the first column. Each rendered row increments it, and refreshModel
	 * resets it to offset + 1.
	 */
	private int index = 1;
	/**
	 * Page totals. They start at zero here and are reset only in refreshModel before it sums the
	 * new page.
	 */
	private BigDecimal totalFaceValue = BigDecimal.ZERO;
	private BigDecimal totalProceed = BigDecimal.ZERO;

	private Grid gridResult;
	private ListModelList modelList;
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);

	private static final String ZUL_APPROVE_PAGE_NAME = "zul.fiSellOutgoingDetail";

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

	private final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());

	private Paging paging;
	/**
	 * Position in resultList of the first row shown. With limit 10, page index 2 gives offset 20,
	 * so entries 20 to 29 are shown.
	 */
	private int offset;
	private int limit;

	private static final Logger logger = LogManager
			.getLogger(FISellOutgoingComposer.class);

	/**
	 * Fetched only in doAfterCompose. Paging only slices this list and never queries the engine
	 * again.
	 */
	List<AVMApplicationData> resultList;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winFISellOutgoing.getParent();
		// Registers this window as the summary window of the enclosing approval window.
		parent.setWinSummary(winFISellOutgoing);

		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		resultList = avmEngine.getPendingTransactions(approverId,
				TransactionType.CREATE_FI_SELL_TRANSACTION.getCode());

		// The page size must be known before the paging control is sized and before the first page
		// is sliced.
		limit = getRecordSize();
		offset = 0;
		paging.setTotalSize(resultList.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		List<AVMApplicationData> displayedTrx = new ArrayList<AVMApplicationData>();
		// Totals are summed over the shown page only, not over every pending transaction. The
		// bound `i < resultList.size()` keeps the last, shorter page (or an empty list) in range.
		for (int i = offset; i < offset + limit && i < resultList.size(); i++) {
			displayedTrx.add(resultList.get(i));
			// Each entry is deserialized here for the totals, and again in the row renderer for
			// display.
			Transaction trx = (Transaction) Serialization
					.deserializedObject(resultList.get(i).getSerializedData());
			totalFaceValue = totalFaceValue.add(trx.getFaceValue());
			totalProceed = totalProceed.add(trx.getSettlementAmount());
		}

		lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
		lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));

		modelList = new ListModelList(displayedTrx);
		// The model is set before the renderer, and later paging replaces only the model, so this
		// renderer stays in use for every page.
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());

	}

	/**
	 * Builds a link whose text is the transaction number. A click resolves zulName through the FI
	 * resources and navigates to that page with args, relative to this window.
	 */
	private A createDataLink(Transaction transaction, final String zulName,
			final Map<String, Object> args) {
		A link = new A(transaction.getTrxNo());
		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = 630009125417171695L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {

					navigateTo(ResourceHelper.getFiResource(zulName), args,
							winFISellOutgoing);
				}
			}
		});
		return link;
	}

	/**
	 * Looks up the customer by the transaction's customer id and shows its bank CIF. If no
	 * customer is found, it returns a Label built with a null value.
	 */
	private Label bindCIF(Transaction transaction) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		Customer customer = fiReferenceLookupEngine.getCustomerById(transaction
				.getCustomerId());
		if (customer != null)
			return new Label(customer.getCifBank());
		else
			return new Label(null);
	}

	/**
	 * Same lookup pattern as bindCIF, but it shows the product code of the transaction's product.
	 */
	private Label bindProductCode(Transaction transaction) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		Product product = fiReferenceLookupEngine.getProductById(transaction
				.getProductId());
		if (product != null)
			return new Label(product.getProductCode());
		else
			return new Label(null);
	}

	/* setting isi row di grid */
	protected SerializableRowRenderer createGridRowRenderer() {
		// Columns are added in this order: row number, transaction link, CIF, product code, final
		// price, face value, settlement amount and submit time. The grid's columns must match this
		// order.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4847978964268278180L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (AVMApplicationData) data);
			}

			private void renderDataRow(Row row, AVMApplicationData data)
					throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data
						.getSerializedData());
				if (serializedData instanceof Transaction) {
					new Label(index++ + "").setParent(row);
					Transaction sellOutgoingTrx = (Transaction) serializedData;
					createDataLink(sellOutgoingTrx,
							ZUL_APPROVE_PAGE_NAME, getArgs(data))
							.setParent(row);
					bindCIF(sellOutgoingTrx).setParent(row);
					bindProductCode(sellOutgoingTrx).setParent(row);
					// The final price is scaled by BondsConstant.ONE_HUNDREDS before it is
					// formatted with the percent pattern.
					new Label(numberFormatPercentage.format(sellOutgoingTrx
							.getFinalPrice().multiply(
									BondsConstant.ONE_HUNDREDS)))
							.setParent(row);
					new Label(numberFormatDecimal.format(sellOutgoingTrx
							.getFaceValue())).setParent(row);
					new Label(numberFormatDecimal.format(sellOutgoingTrx
							.getSettlementAmount())).setParent(row);
					new Label(format.format(data.getSubmitTime()))
							.setParent(row);

				} else {
					// Data that is not a Transaction gets no cells, and its row is detached from
					// the grid.
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	/**
	 * The detail page receives the whole AVM record under the key AVMData.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("AVMData", data);
		return args;
	}

	/**
	 * Reads the rows-per-page system parameter. A non-numeric value makes Integer.valueOf throw
	 * NumberFormatException, which is not caught here.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// The default of 10 is kept only when the lookup throws DraritorException.
		int i = 10;
		try {
			SysParam sysParam = referenceLookupEngine
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			i = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return i;
	}

	/**
	 * PagingEvent pages are zero-based. With limit 10, choosing page 3 gives offset 30.
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {
		private static final long serialVersionUID = 7571797255564424789L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offset = (pageNo) * limit;
			refreshModel(offset);
		}

	}

	/**
	 * Rebuilds the page starting at offset from the cached resultList. It resets the totals and
	 * row numbering first, so nothing carries over from the previous page.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		totalFaceValue = BigDecimal.ZERO;
		totalProceed = BigDecimal.ZERO;
		this.offset = offset;
		// row numbers of the new page start after the rows of previous pages
		index = offset + 1;
		List<AVMApplicationData> displayedTrx = new ArrayList<AVMApplicationData>();
		for (int i = offset; i < offset + limit && i < resultList.size(); i++) {
			displayedTrx.add(resultList.get(i));

			Transaction trx = (Transaction) Serialization
					.deserializedObject(resultList.get(i).getSerializedData());
			totalFaceValue = totalFaceValue.add(trx.getFaceValue());
			totalProceed = totalProceed.add(trx.getSettlementAmount());
		}

		lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
		lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));
		paging.setTotalSize(resultList.size());
		// Installs a fresh model holding only the new page's entries, which replaces the model
		// cleared above.
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

}
