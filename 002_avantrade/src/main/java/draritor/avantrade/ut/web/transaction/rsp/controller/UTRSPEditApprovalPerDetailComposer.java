/*
 * Lists edited RSP transactions awaiting approval, paging through the list passed in as "listTrx"
 * in memory. doAfterCompose registers the window with its parent approval window, reads the page
 * size from a system parameter and binds the first slice to the grid. Each rendered row is
 * numbered from the shared offset. Clicking an RSP number builds a map that pairs the currently
 * approved version's values with the edited version's values, then navigates to the per-RSP
 * approval page. Paging events and refreshModel reset offset to the page start before rebinding,
 * so row numbers continue across pages.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.engine.RSPEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.transactionauthorization.subscription.controller.UTTransactionSubscriptionDetailComposer;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

public class UTRSPEditApprovalPerDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = 6013415666311562455L;

	private Window winUTRSPEditApprovalPerDetail;

	/**
	 * Formats RSP dates in grid rows and the date values placed in the navigation arguments.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());

	private AbstractMainWindowAuthorizeAndSettle parent;
	
	private static final Logger logger = LogManager
			.getLogger(UTTransactionSubscriptionDetailComposer.class);

	private Div divTransaction;

	private Paging paging;

	/**
	 * Holds the index of the first item on the current page. The renderer also increments it once
	 * per row, so it doubles as the row number; with limit 10 on the second page it starts at 10
	 * and rows show 11 to 20.
	 */
	private int offset;

	private int limit;

	/**
	 * The full transaction list; each page shows a slice of it.
	 */
	private List<RSP> transactions;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * draritor.avantrade.common.controller.CommonGridComposer#createGridRowRenderer
	 * ()
	 */
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -2142557531072798557L;

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.zkoss.zul.RowRenderer#render(org.zkoss.zul.Row,
			 * java.lang.Object)
			 */
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (RSP) data);
			}

			// Cells are added in column order: row number, RSP number link, RSP date, sales code,
			// CIF and customer name.
			private void renderDataRow(final Row row, final RSP transaction)
					throws DraritorException {

				final UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"UTReferenceLookupEngine");

				final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"ReferenceLookupEngine");

				// The pre-increment makes the first row of a page at offset 0 show 1. This relies
				// on offset being set to the page start just before the model is bound.
				new Label(++offset + "").setParent(row);

				A code = new A(transaction.getRspNo());
				code.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -8995029784482086069L;

					public void onEvent(Event event) throws Exception {

						final String eventName = event.getName();

						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							// The empty map is replaced by the one getArgs builds for the clicked
							// transaction.
							args = getArgs(transaction);

							navigateTo(
									ResourceBundle.getBundle("ut").getString(
											"zul.utRSPEditApprovalPerRSP"),
									args, winUTRSPEditApprovalPerDetail);
						}
					}
				});
				code.setParent(row);

				new Label(sdf.format(transaction.getRspDate())).setParent(row);

				String salesCode = referenceLookupEngine.getSalesById(
						transaction.getSalesId()).getSalesCode();
				new Label(salesCode).setParent(row);

				Customer cust = utReferenceLookupEngine
						.getCustomerById(transaction.getCustomerId());
				new Label(cust.getCifBank()).setParent(row);
				new Label(cust.getCustomerName()).setParent(row);

			}
		};
	}

	/**
	 * Builds the arguments for the per-RSP approval page. Header fields come from the passed RSP.
	 * The old values come from the APPROVED RSP with the same number, and the new values from the
	 * RSP reloaded by id. productName and the new reason fields are copied from this page's own
	 * arguments.
	 */
	public Map<String, Object> getArgs(RSP rsp) throws DraritorException {

		Map<String, Object> args = new HashMap<String, Object>();

		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext()
				.getBean("RSPEngine");

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");

		BusinessUtil businessUtil = (BusinessUtil) ContextHelper
				.getApplicationContext().getBean("BusinessUtil");

		args.put("rsp", rsp);
		args.put("rspNo", rsp.getRspNo());
		args.put("transactionDate", sdf.format(rsp.getRspDate()));

		String salesName = referenceLookupEngine
				.getSalesById(rsp.getSalesId()).getSalesName();
		args.put("salesName", salesName);

		Customer cust = utReferenceLookupEngine.getCustomerById(rsp
				.getCustomerId());
		args.put("cif", cust.getCifBank());
		args.put("custName", cust.getCustomerName());

		args.put("productName", arg.get("productName"));

		// The promo code is always passed as an empty string.
		args.put("promoCode", "");
		
		
		/*
		 * old data: the currently approved RSP with the same number
		 */
		RSP oldRsp = rspEngine.getRspByNumberAndStatus(rsp.getRspNo(),
				TransactionStatus.APPROVED.getCode());

		salesName = referenceLookupEngine.getSalesById(oldRsp.getSalesId())
				.getSalesName();
		args.put("oldSalesName", salesName);

		args.put("oldRspAmount", oldRsp.getTrxAmount());

		args.put("oldFeeAmount", oldRsp.getFeeAmount());

		args.put("oldAdminFee", oldRsp.getAdminFee());

		args.put("oldInstallmentPeriod", oldRsp.getInstallmentPeriod());

		args.put("oldInstallmentDate", oldRsp.getInstallmentDate());

		// The old due date is the end schedule date plus RSP_DUE_DAYS days, moved to the next
		// business day if it falls on a holiday. For example, an end date of the 10th with 5 due
		// days gives the 15th, and a holiday on the 15th moves it to the following business day.
		SysParam oldDueDaysLookup = referenceLookupEngine
				.getSysParamById(SysParamId.RSP_DUE_DAYS);
		int oldDueDays = Integer.parseInt(oldDueDaysLookup.getParamValue());

		Date oldDueDate = DateUtil.addDays(oldRsp.getEndScheduleDate(),
				oldDueDays);

		if (businessUtil.isHoliday(oldDueDate)) {
			oldDueDate = businessUtil.getNextBusinessDay(oldDueDate);
		}
		args.put("oldDueDate", sdf.format(oldDueDate));

		SettlementAccount oldStlAccount = referenceLookupEngine
				.getSettlementAccountById(oldRsp.getStlAccountId());
		args.put("oldSettlementAccount", oldStlAccount.getStlAccountNo());
		
		// When the reason id resolves, its lookup value is used; otherwise the reasonName from
		// this page's arguments fills in. oldReasonOthers comes from the approved RSP in both
		// cases.
		LookupDetail lookupDetail = referenceLookupEngine.getLookupById(oldRsp.getReasonId());
		if(lookupDetail != null){
			args.put("oldReasonName", lookupDetail.getLookupValue());
			args.put("oldReasonOthers", oldRsp.getReasonOthers());
		}else{
			args.put("oldReasonName", arg.get("reasonName"));
			args.put("oldReasonOthers", oldRsp.getReasonOthers());
		}

		/*
		 * new Data
		 */

		RSP newRsp = rspEngine.getRspById(rsp.getRspId());
		args.put("rspAmount", newRsp.getTrxAmount());

		args.put("feeAmount", newRsp.getFeeAmount());

		args.put("adminFee", newRsp.getAdminFee());

		args.put("installmentPeriod", newRsp.getInstallmentPeriod());

		args.put("installmentDate", newRsp.getInstallmentDate());

		// Applies the same due-date rule to the edited RSP's end schedule date.
		SysParam dueDaysLookup = referenceLookupEngine
				.getSysParamById(SysParamId.RSP_DUE_DAYS);
		int dueDays = Integer.parseInt(dueDaysLookup.getParamValue());

		Date dueDate = DateUtil.addDays(newRsp.getEndScheduleDate(), dueDays);

		if (businessUtil.isHoliday(dueDate)) {
			dueDate = businessUtil.getNextBusinessDay(dueDate);
		}
		args.put("dueDate", sdf.format(dueDate));

		SettlementAccount stlAccount = referenceLookupEngine
				.getSettlementAccountById(newRsp.getStlAccountId());
		args.put("settlementAccount", stlAccount.getStlAccountNo());

		args.put("reasonName", arg.get("reasonName"));

		args.put("reasonOthers", arg.get("reasonOthers"));

		return args;
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Hands this window to the parent approval composer; the back button returns through the
		// same parent.
		parent = (UTRSPMainApprovalComposer) winUTRSPEditApprovalPerDetail
				.getParent();
		parent.setWinDetail(winUTRSPEditApprovalPerDetail);

		transactions = (List<RSP>) arg.get("listTrx");

		gridResult.setRowRenderer(createGridRowRenderer());
		// The page size comes from RECORD_PER_PAGE. Paging starts on the first page at offset 0
		// and covers the whole list size.
		limit = getRecordSize();
		offset = 0;
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener(ZulEvents.ON_PAGING,
				new OnPagingEventListener());
		paging.setParent(divTransaction);

		// The first page holds items 0 to limit-1, or fewer if the list is shorter.
		List<RSP> displayedTrx = new ArrayList<RSP>();
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPerProduct(), winUTRSPEditApprovalPerDetail);
	}

	/**
	 * Reads the page size from the RECORD_PER_PAGE system parameter.
	 */
	private int getRecordSize() {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// The default of 10 applies when the parameter lookup throws DraritorException. A non-numeric
		// value still throws NumberFormatException from Integer.valueOf.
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

	public final class OnPagingEventListener implements
			SerializableEventListener {

		private static final long serialVersionUID = -7409614782372669751L;

		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// Page numbers are zero-based, so page 2 with limit 10 starts at item 20.
			offset = pageNo * limit;
			refreshModel(offset);
		}
	}

	/**
	 * Rebuilds the visible slice from the given offset and rebinds a new model. With 25 items,
	 * limit 10 and offset 20, it shows items 20 to 24.
	 */
	void refreshModel(int offset) {

		modelList.clear();
		// offset is stored before the model is set, so the renderer numbers the rows from this
		// page's start.
		this.offset = offset;
		List<RSP> displayedTrx = new ArrayList<RSP>();

		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}

		paging.setTotalSize(transactions.size());
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

}
